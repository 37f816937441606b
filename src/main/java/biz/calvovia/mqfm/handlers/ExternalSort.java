package biz.calvovia.mqfm.handlers;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

public class ExternalSort
{
	/**
	 * estimateBestSizeOfBlocks
	 * 
	 * @param file
	 * @return best size of blocks
	 */
	public static long estimateBestSizeOfBlocks(File file) 
	{
		long retval = file.length()/1024;

		long freeMemory = Runtime.getRuntime().freeMemory();
		if (retval < (freeMemory/2))
		{
			retval = (freeMemory/2);
		}
		else
		{
			if (retval >= freeMemory) 
			{
				System.err.println("We expect to run out of memory. ");
			}
		}
		return retval;
	}

	/**
	 * Splits the file into blocks, sorts each block and saves it to a temporary file.
	 * 
	 * @param file
	 * @param cmp
	 * @return list of File(s)
	 * @throws IOException
	 */
	public static List<File> sortInBatch(File file, Comparator<String> cmp) throws IOException
	{
		List<File> files = new ArrayList<File>();
		BufferedReader bufferedReader = new BufferedReader(new FileReader(file));

		long bestSizeOfBlocks = estimateBestSizeOfBlocks(file);

		try
		{
			String line = "";
			List<String> tempList = new ArrayList<String>();

			try
			{
				while(line != null)
				{
					long currentBlockSize = 0;
					while((currentBlockSize < bestSizeOfBlocks) 
							&& ((line = bufferedReader.readLine()) != null))
					{
						tempList.add(line);
						currentBlockSize += line.length() * 2; // java uses 16 bits per character memory
					}
					if (tempList.size() > 0)
					{
						files.add(sortAndSave(tempList, cmp));
					}
					tempList.clear();
				}
			}
			catch(EOFException eof)
			{
				if (tempList.size() > 0)
				{
					files.add(sortAndSave(tempList, cmp));
					tempList.clear();
				}
			}
		}
		finally
		{
			bufferedReader.close();
		}
		return files;
	}

	/**
	 * Sorts the lines and writes them to a new temporary file.
	 * 
	 * @param tempList
	 * @param cmp
	 * @return a file
	 * @throws IOException
	 */
	public static File sortAndSave(List<String> tempList, Comparator<String> cmp) throws IOException
	{
		Collections.sort(tempList, cmp);  
		File newTmpFile = File.createTempFile("sortInBatch", "flatfile");
		newTmpFile.deleteOnExit();
		BufferedWriter bufWriter = new BufferedWriter(new FileWriter(newTmpFile));
		try
		{
			for(String r : tempList)
			{
				bufWriter.write(r);
				bufWriter.newLine();
			}
		}
		finally
		{
			bufWriter.close();
		}
		return newTmpFile;
	}

	/**
	 * Merges the sorted files into the output file, deleting each input file once consumed.
	 * 
	 * @param files
	 * @param outputfile
	 * @param cmp
	 * @return number of rows written
	 * @throws IOException
	 */
	public static int mergeSortedFiles(List<File> files, File outputfile, final Comparator<String> cmp) throws IOException
	{
		PriorityQueue<BinaryFileBuffer> pq = new PriorityQueue<BinaryFileBuffer>(11, 
				new Comparator<BinaryFileBuffer>() 
		{
			public int compare(BinaryFileBuffer i, BinaryFileBuffer j) 
			{
				return cmp.compare(i.peek(), j.peek());
			}
		});

		BufferedWriter bufWriter = null;
		int rowCounter = 0;
		try
		{
			for(File f : files) 
			{
				BinaryFileBuffer bfb = new BinaryFileBuffer(f);
				pq.add(bfb);
			}
			bufWriter = new BufferedWriter(new FileWriter(outputfile));

			while(pq.size() > 0) 
			{
				BinaryFileBuffer bfb = pq.poll();
				String r = bfb.pop();
				bufWriter.write(r);
				bufWriter.newLine();
				++rowCounter;
				if(bfb.empty()) 
				{
					bfb.fbr.close();
					bfb.originalfile.delete(); // we don't need you anymore
				} 
				else 
				{
					pq.add(bfb); // add it back
				}
			}
		}
		finally
		{ 
			if (bufWriter != null)
				bufWriter.close();
			for(BinaryFileBuffer bfb : pq)
			{
				bfb.close();
			}
		}
		return rowCounter;
	}
}
