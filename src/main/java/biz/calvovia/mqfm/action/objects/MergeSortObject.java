/*
 * Holds the sources to merge, the target file, a sort column and a sort order. Tokenization
 * rewrites the target and every source name in place; checkObject prepares or verifies the
 * target's directory, then requires sources and target, a column of at least 1 and a valid order
 * letter; toStringArray writes a MergeSort element carrying file, column and order, with one file
 * element per source.
 */
package biz.calvovia.mqfm.action.objects;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.handlers.Tokens;
import biz.calvovia.mqfm.objects.Constants;

import java.io.File;
import java.util.ArrayList;

public class MergeSortObject extends FMFileObject
{
	public String[] srcFilenames = null;
	public String toFilename = null;
	/**
	 * Defaults to 1, the smallest value checkObject accepts.
	 */
	public int column = 1;
	/**
	 * checkObject accepts A, a, D or d.
	 */
	public char order = 'A'; // Ascending
	public boolean createDir = false;
	
	@Override
	public void performTokenization()
	{
		if (toFilename != null)
		{
			toFilename = Tokens.replace(toFilename, MQFM.userProperties);
		}
		
		for (int i = 0; srcFilenames != null && i < srcFilenames.length; i++)
		{
			srcFilenames[i] = Tokens.replace(srcFilenames[i], MQFM.userProperties);
		}
	}
	
	@Override
	public void checkObject()
	{
		String toDir = null;

		// The directory is the text before the last File.separator, so "/data/out/sorted.txt"
		// yields "/data/out" where the separator is "/"; a bare name skips this handling.
		if (toFilename != null && toFilename.indexOf(File.separator) != -1)
		{
			int pos = toFilename.lastIndexOf(File.separator);
			
			toDir = toFilename.substring(0, pos);
		}

		if (toDir != null)
		{
			// createDir decides between creating the missing directory tree and rejecting it; this
			// happens before the remaining checks, so a directory may be created even if a later
			// check throws.
			if (createDir)
			{
				File dirs = new File(toDir);
				if (!dirs.exists())
				{
					boolean status = dirs.mkdirs();
					if (!status)
					{
						throw new IllegalArgumentException("Error: Cannot create directory: " + toDir);						
					}
					else
					{
						MQFM.logger.info("Successfully created directory: " + toDir);
					}
				}
			}
			else
			{
				File dirs = new File(toDir);
				if (!dirs.exists())
				{
					throw new IllegalArgumentException("Target directory '" + toDir + "' does not exit."); 
				}
			}
		}

		if (srcFilenames == null)
		{
			throw new IllegalArgumentException("Error: You must specify at least one source FileName for the MergeSort action.");
		}

		if (toFilename == null)
		{
			throw new IllegalArgumentException("Error: You must specify a ToFileName for the MergeSort action.");
		}
		
		if (column < 1)
		{
			throw new IllegalArgumentException("Error: You must specify a sortColumn that is greater then zero for the Sort action.");
		}
		
		// Lower-case letters pass, and toStringArray writes the character exactly as stored.
		if (order != 'A' &&
			order != 'a' &&
			order != 'D' &&
			order != 'd'	)
		{
			throw new IllegalArgumentException("Error: You must specify 'A' or 'D' for order attribute for the Sort action.");
		}
	}

	@Override
	public void printValues()
	{
		MQFM.logger.info("     Source File Names    = " + srcFilenames[0]);

		for (int i = 1; i < srcFilenames.length; i++)
		{
			MQFM.logger.info("                            " + srcFilenames[i]);			
		}
		MQFM.logger.info("     To FileName          = " + toFilename);			
		MQFM.logger.info("     Sort Column          = " + column);			
		MQFM.logger.info("     Sort Order           = " + order);			
		MQFM.logger.info("     Create Directory     = " + createDir);					
	}

	@Override
	public ArrayList<String> toStringArray()
	{
		ArrayList<String> list = new ArrayList<>();
		
		list.add("<MergeSort" + " file" + "=\"" + toFilename + "\" column=\"" + column + "\"" + " order=\"" 
				+ order + "\">" + LINE_SEPARATOR);

		String output = null;

		// Each source is split at its last separator into a dir attribute and a file name; names
		// without a separator are written as plain element text.
		for (int i = 0; i < srcFilenames.length; i++)
		{
			if (srcFilenames[i].indexOf(File.separator) != -1)
			{
				int pos = srcFilenames[i].lastIndexOf(File.separator);				
				
				String dir = srcFilenames[i].substring(0, pos);
				String file_name = srcFilenames[i].substring(pos + 1);
	
				output = 
				"  <" + Constants.FILE_ELEMENT + " dir=\"" + dir + "\">" + file_name + "</" + Constants.FILE_ELEMENT + ">" + LINE_SEPARATOR;				
			}
			else
			{
				output = 
				"  <" + Constants.FILE_ELEMENT + ">" + srcFilenames[i] + "</" + Constants.FILE_ELEMENT + ">" + LINE_SEPARATOR;
			}			
			
			list.add(output);
		}

		list.add("</MergeSort>" + LINE_SEPARATOR);
		
		return list;
	}
}
