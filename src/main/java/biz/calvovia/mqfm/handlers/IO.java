/*
 * Static helpers that read, write, append, copy, merge, download, delete, touch and archive files,
 * plus path-string helpers and wildcard expansion. The byte-moving methods share one pattern: open
 * the files, try a lock without waiting when MQFM.useFileLocking is set (shared for sources,
 * exclusive for targets), do the work only if the needed locks were granted or locking is off,
 * then release locks and close channels in finally. Most failures are logged as fatal, their text
 * stored in the shared MQFM.globalErrorText, and a local flag makes finally throw one generic
 * MQFMException after all cleanup has run. archiveFile chains getFileName, apendFileToPath,
 * copyFile and deleteFile.
 */
package biz.calvovia.mqfm.handlers;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.objects.MQFMException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.Date;

/**
 * Utility class to perform I/O functions.
 */
public class IO
{
	/**
	 * No instances are made; every member is static.
	 */
	private IO()
	{
		// block
	}

	/**
	 * Returns the whole file as one array whose size is the file length read once at open. Any
	 * open, read or close failure is logged, its message stored in MQFM.globalErrorText, and an
	 * MQFMException thrown from finally after cleanup.
	 */
	public static byte[] readFile(String aFileName) throws MQFMException
	{
		RandomAccessFile raf = null;
		byte			 b[] = null;
		FileChannel		fc = null;
		FileLock		fl = null;
		int          errorflg = 0;
		
		MQFM.logger.debug("readFile()");
		
		try
		{
			raf = new RandomAccessFile(aFileName, "r");
		
			long length = raf.length();
			
			if (MQFM.useFileLocking == true)
			{
				fc = raf.getChannel();
				// tryLock does not wait: it returns null when another program holds a conflicting
				// lock. The last argument true makes the lock shared, so other readers can hold it
				// too, and it spans bytes 0 to length.
				fl = fc.tryLock(0L, length, true);
			}
			
			// Reading goes ahead when locking is off, or when it is on and the lock was granted.
			if ( (fl != null && MQFM.useFileLocking == true) || (MQFM.useFileLocking == false) )
			{
				b = new byte[(int) length];
				
				raf.read(b);
				
				MQFM.logger.info("Read completed.");
			}
			else
			{
				MQFM.logger.fatal("IO.readFile cannot acquire lock for file: " + aFileName);
				
				MQFM.globalErrorText = "IO.readFile cannot acquire lock for file: " + aFileName;
			}
		}
		catch (FileNotFoundException ex)
		{
			MQFM.logger.fatal("FileNotFoundException: " + ex.getLocalizedMessage());
			MQFM.globalErrorText = ex.getLocalizedMessage();
			errorflg = 1;
		}
		catch (IOException e)
		{
			MQFM.logger.fatal("IOException: " + e.getLocalizedMessage());
			MQFM.globalErrorText = e.getLocalizedMessage();
			errorflg = 1;
		}
		catch (Exception e)
		{
			MQFM.logger.fatal("Exception: " + e.getLocalizedMessage());
			MQFM.globalErrorText = e.getLocalizedMessage();
			errorflg = 1;
		}
		finally
		{
			// Cleanup runs in reverse order of acquisition: lock, then channel, then file, since
			// releasing a lock after its channel is closed would throw. Each step has its own try,
			// so one failing close does not skip the rest.
			try 
			{
				if (fl != null)
					fl.release();
			}
			catch (IOException e1)
			{
				MQFM.logger.fatal("IOException: " + e1.getLocalizedMessage());
				errorflg = 1;
			}
			
			try 
			{
				if (fc != null)
					fc.close();
			}
			catch (IOException e1)
			{
				MQFM.logger.fatal("IOException: " + e1.getLocalizedMessage());
				errorflg = 1;
			}
			
			try 
			{
				if (raf != null)
					raf.close();
			}
			catch (IOException e1)
			{
				MQFM.logger.fatal("IOException: " + e1.getLocalizedMessage());
				errorflg = 1;
			}
			
			// Callers see only this generic message; the specific cause is in the log and in
			// MQFM.globalErrorText, except for cleanup failures, which are only logged.
			if (errorflg == 1)
			{
				throw new MQFMException("IO.readFile had an error. Please check log for more details.");
			}
		}

		return b;
	}

	/**
	 * Writes aData to aFileName, replacing the file unless append is true, in which case the bytes
	 * go after its current end. A refused lock, like any I/O failure, ends in an MQFMException
	 * after cleanup.
	 */
	public static void writeFile(String aFileName, byte[] aData, boolean append) throws MQFMException
	{
		RandomAccessFile raf = null;
		FileChannel		fc = null;
		FileLock		fl = null;
		int          errorflg = 0;
		
		MQFM.logger.debug("writeFile()");
		
		// check to see if this file already exists
		// if it does and we are not appending, delete it first
        File f = new File(aFileName);
        
        // Without append, an existing file is deleted before it is reopened, so a shorter file
        // leaves no old bytes behind. If the delete fails, deleteFile throws before the try, and
        // the finally below does not run.
        if (f.exists() == true && append == false)
        {
        	IO.deleteFile(aFileName);
        }        
        
		try
		{
			// Mode rw creates the file if absent, so after the delete above a non-append write
			// starts from an empty file at offset 0.
			raf = new RandomAccessFile(aFileName, "rw");
			
			if (MQFM.useFileLocking == true)
			{
				fc = raf.getChannel();
				// The no-argument tryLock asks for an exclusive lock over the whole file and
				// returns null rather than waiting if another program holds a lock on it.
				fl = fc.tryLock();
			}
						
			if ( (fl != null && MQFM.useFileLocking == true) || (MQFM.useFileLocking == false) )
			{
				if (append == true)
				{
					// Moves the file pointer to the end so write adds after the existing bytes; a
					// 10-byte file given 4 new bytes ends at 14 bytes.
					raf.seek(raf.length());
				}
				
				raf.write(aData);
				MQFM.logger.info("Successfully completed write to file: " + aFileName);
			}
			else
			{
				MQFM.logger.fatal("IO.writeFile cannot acquire lock for file: " + aFileName);
				
				MQFM.globalErrorText = "IO.writeFile cannot acquire lock for file: " + aFileName;
				errorflg = 1;
			}
		}
		catch (FileNotFoundException ex)
		{
			MQFM.logger.fatal("FileNotFoundException: " + ex.getLocalizedMessage());
			MQFM.globalErrorText = ex.getLocalizedMessage();
			errorflg = 1;
		}
		catch (IOException e)
		{
			MQFM.logger.fatal("IOException: " + e.getLocalizedMessage());
			MQFM.globalErrorText = e.getLocalizedMessage();
			errorflg = 1;
		}
		catch (Exception e)
		{
			MQFM.logger.fatal("Exception: " + e.getLocalizedMessage());
			MQFM.globalErrorText = e.getLocalizedMessage();
			errorflg = 1;
		}
		finally
		{
			try 
			{
				if (fl != null)
					fl.release();
			}
			catch (IOException e1)
			{
				MQFM.logger.fatal("IOException: " + e1.getLocalizedMessage());
				errorflg = 1;
			}
			
			try 
			{
				if (fc != null)
					fc.close();
			}
			catch (IOException e1)
			{
				MQFM.logger.fatal("IOException: " + e1.getLocalizedMessage());
				errorflg = 1;
			}
			
			try 
			{
				if (raf != null)
					raf.close();
			}
			catch (IOException e1)
			{
				MQFM.logger.fatal("IOException: " + e1.getLocalizedMessage());
				errorflg = 1;
			}
			
			if (errorflg == 1)
			{
				throw new MQFMException("IO.writeFile had an error. Please check log for more details.");
			}
		}
	}

	/**
	 * Appends the bytes of source to the end of destination, creating destination if it is
	 * missing; source is only read.
	 */
	public static void appendFile(String source, String destination) throws MQFMException
	{
		FileChannel targetc = null;
		FileChannel sourcec = null;
		FileLock	tfl = null;
		FileLock	sfl = null;
		int          errorflg = 0;
		
		MQFM.logger.debug("appendFile()");
		
		String lockError = null;
		
		try 
		{
			// FileOutputStream in append mode opens or creates destination without truncating it;
			// only its channel is kept and closed in finally.
			targetc = new FileOutputStream(destination, true).getChannel();
			
			if (MQFM.useFileLocking == true)
			{
				tfl = targetc.tryLock();
			}
			
			// The copy offset is the destination size before the transfer: with 500 bytes already
			// there, the source lands at bytes 500 onward.
			long targetOffset = targetc.size();

			// The source is opened only after the destination lock attempt; if it is missing, the
			// FileNotFoundException path still releases the destination lock in finally.
			sourcec = new FileInputStream(source).getChannel();
			long sourceSize = sourcec.size();

			if (MQFM.useFileLocking == true)
			{
				sfl = sourcec.tryLock(0L, sourceSize, true);
			}

			// With locking on, both the exclusive destination lock and the shared source lock must
			// be held.
			if ( (tfl != null && sfl != null && MQFM.useFileLocking == true) || (MQFM.useFileLocking == false) )
			{
			    targetc.transferFrom(sourcec, targetOffset, sourceSize);
				MQFM.logger.info("Successfully appended file: " + source + " to " + destination);
			}
			else
			{
				// When both locks were refused, only the destination is named in the message.
				if (tfl == null)
					lockError = "IO.appendFile cannot acquire lock for file: " + destination;
				else
					lockError = "IO.appendFile cannot acquire lock for file: " + source;
				
				MQFM.logger.fatal(lockError);
				
				MQFM.globalErrorText = lockError;
				errorflg = 1;
			}
		}
		catch (FileNotFoundException fnf)
		{
			MQFM.logger.fatal("FileNotFoundException: " + fnf.getLocalizedMessage());
			MQFM.globalErrorText = fnf.getLocalizedMessage();
			errorflg = 1;
		}
		catch (IOException io)
		{
			MQFM.logger.fatal("IOException: " + io.getLocalizedMessage());
			MQFM.globalErrorText = io.getLocalizedMessage();
			errorflg = 1;
		}
		catch (Exception e)
		{
			MQFM.logger.fatal("Exception: " + e.getLocalizedMessage());
			MQFM.globalErrorText = e.getLocalizedMessage();
			errorflg = 1;
		}
		finally
		{
			// Both locks are released before either channel is closed, since releasing a lock on a
			// closed channel throws.
			try 
			{
				if (tfl != null)
					tfl.release();
			}
			catch (IOException e1)
			{
				MQFM.logger.fatal("IOException: " + e1.getLocalizedMessage());
				errorflg = 1;
			}
			
			try 
			{
				if (sfl != null)
					sfl.release();
			}
			catch (IOException e1)
			{
				MQFM.logger.fatal("IOException: " + e1.getLocalizedMessage());
				errorflg = 1;
			}
			
			try 
			{
				if (sourcec != null)
					sourcec.close();
			}
			catch (IOException e1)
			{
				MQFM.logger.fatal("IOException: " + e1.getLocalizedMessage());
				errorflg = 1;
			}
			
			try 
			{
				if (targetc != null)
					targetc.close();
			}
			catch (IOException e1)
			{
				MQFM.logger.fatal("IOException: " + e1.getLocalizedMessage());
				errorflg = 1;
			}
			
			if (errorflg == 1)
			{
				throw new MQFMException("IO.appendFile had an error. Please check log for more details.");
			}
		}
	}

	/**
	 * Replaces destination's content with a copy of source, creating destination if needed.
	 */
	public static void copyFile(String source, String destination) throws MQFMException
	{
		FileChannel sourcec = null;
		FileChannel targetc = null;
		FileLock	sfl = null;
		FileLock	tfl = null;
		int          errorflg = 0;
		
		MQFM.logger.debug("copyFile()");
		
		String lockError = null;

		try 
		{
			sourcec = new FileInputStream(source).getChannel();
			long sourceSize = sourcec.size();
			
			if (MQFM.useFileLocking == true)
			{
				// Shared lock over the whole source; it comes back null if another program holds a
				// conflicting lock on it.
				sfl = sourcec.tryLock(0L, sourceSize, true);
			}

			// The destination is opened without truncation and emptied only once its lock is held,
			// so a destination locked elsewhere keeps its content.
			targetc = new RandomAccessFile(destination, "rw").getChannel();
			
			if (MQFM.useFileLocking == true)
			{
				tfl = targetc.tryLock();
			}
			
			if ( (tfl != null && sfl != null && MQFM.useFileLocking == true) || (MQFM.useFileLocking == false) )
			{
				// Truncating first matters when destination was longer than source: without it,
				// its old trailing bytes would remain after the copied ones.
				targetc.truncate(0L);
				targetc.transferFrom(sourcec, 0L, sourcec.size());
				MQFM.logger.info("Successfully copied file: " + source + " to " + destination);
			}
			else
			{
				if (tfl == null)
					lockError = "IO.copyFile cannot acquire lock for file: " + destination;
				else
					lockError = "IO.copyFile cannot acquire lock for file: " + source;
				
				MQFM.logger.fatal(lockError);
				
				MQFM.globalErrorText = lockError;
				errorflg = 1;
			}
		}
		catch (FileNotFoundException fnf)
		{
			MQFM.logger.fatal("FileNotFoundException: " + fnf.getLocalizedMessage());
			MQFM.globalErrorText = fnf.getLocalizedMessage();
			errorflg = 1;
		}
		catch (IOException io)
		{
			MQFM.logger.fatal("IOException: " + io.getLocalizedMessage());
			MQFM.globalErrorText = io.getLocalizedMessage();
			errorflg = 1;
		}
		catch (Exception e)
		{
			MQFM.logger.fatal("Exception: " + e.getLocalizedMessage());
			MQFM.globalErrorText = e.getLocalizedMessage();
			errorflg = 1;
		}
		finally
		{
			try 
			{
				if (tfl != null)
					tfl.release();
			}
			catch (IOException e1)
			{
				MQFM.logger.fatal("IOException: " + e1.getLocalizedMessage());
				errorflg = 1;
			}
			
			try 
			{
				if (sfl != null)
					sfl.release();
			}
			catch (IOException e1)
			{
				MQFM.logger.fatal("IOException: " + e1.getLocalizedMessage());
				errorflg = 1;
			}
			
			try 
			{
				if (sourcec != null)
					sourcec.close();
			}
			catch (IOException e1)
			{
				MQFM.logger.fatal("IOException: " + e1.getLocalizedMessage());
				errorflg = 1;
			}
			
			try 
			{
				if (targetc != null)
					targetc.close();
			}
			catch (IOException e1)
			{
				MQFM.logger.fatal("IOException: " + e1.getLocalizedMessage());
				errorflg = 1;
			}
			
			if (errorflg == 1)
			{
				throw new MQFMException("IO.copyFile had an error. Please check log for more details.");
			}
		}
	}
	
	/**
	 * Downloads the resource at url into destination, replacing its content; a malformed URL or a
	 * network error is an IOException here and ends in an MQFMException after cleanup.
	 */
	public static void copyFileFromURL(String url, String destination) throws MQFMException
	{
		FileChannel targetc = null;
		FileLock	tfl = null;
		int          errorflg = 0;
		
		MQFM.logger.debug("copyFileFromURL()");
		
		String lockError = null;

		try 
		{
			targetc = new RandomAccessFile(destination, "rw").getChannel();
			
			if (MQFM.useFileLocking == true)
			{
				tfl = targetc.tryLock();
			}
			
			if ( (tfl != null && MQFM.useFileLocking == true) || (MQFM.useFileLocking == false) )
			{
				// The URL is only opened, and the destination emptied, after the destination lock
				// is held. A refused lock therefore never touches the network or the file.
				targetc.truncate(0L);
				URL urlObj = new URL(url); 
				// openStream connects and wraps the response body in a channel so transferFrom can
				// read it.
				ReadableByteChannel rbc = Channels.newChannel(urlObj.openStream());
				targetc.transferFrom(rbc, 0, 1024L * 1024L * 16L); // at most 16 MB are copied
				MQFM.logger.info("Successfully copied file: " + url + " to " + destination);
			}
			else
			{
				lockError = "IO.copyFileFromURL cannot acquire lock for file: " + destination;
				
				MQFM.logger.fatal(lockError);
				
				MQFM.globalErrorText = lockError;
				errorflg = 1;
			}
		}
		catch (FileNotFoundException fnf)
		{
			MQFM.logger.fatal("FileNotFoundException: " + fnf.getLocalizedMessage());
			MQFM.globalErrorText = fnf.getLocalizedMessage();
			errorflg = 1;
		}
		catch (IOException io)
		{
			MQFM.logger.fatal("IOException: " + io.getLocalizedMessage());
			MQFM.globalErrorText = io.getLocalizedMessage();
			errorflg = 1;
		}
		catch (Exception e)
		{
			MQFM.logger.fatal("Exception: " + e.getLocalizedMessage());
			MQFM.globalErrorText = e.getLocalizedMessage();
			errorflg = 1;
		}
		finally
		{
			try 
			{
				if (tfl != null)
					tfl.release();
			}
			catch (IOException e1)
			{
				MQFM.logger.fatal("IOException: " + e1.getLocalizedMessage());
				errorflg = 1;
			}
			
			try 
			{
				if (targetc != null)
					targetc.close();
			}
			catch (IOException e1)
			{
				MQFM.logger.fatal("IOException: " + e1.getLocalizedMessage());
				errorflg = 1;
			}
			
			if (errorflg == 1)
			{
				throw new MQFMException("IO.copyFileFromURL had an error. Please check log for more details.");
			}
		}
	}
	
	/**
	 * Concatenates the source files, in array order, into destination, replacing what was there.
	 * Each source is opened, locked, copied and closed in turn, so normally only one source
	 * channel is open at a time.
	 */
	public static void mergeFiles(String[] source, String destination) throws MQFMException
	{
		FileChannel sourcec = null;
		FileChannel targetc = null;
		FileLock	sfl = null;
		FileLock	tfl = null;
		int          errorflg = 0;
		
		MQFM.logger.debug("mergeFiles()");

		long targetOffset = 0;
		
		try 
		{
			targetc = new RandomAccessFile(destination, "rw").getChannel();
			
			if (MQFM.useFileLocking == true)
			{
				tfl = targetc.tryLock();
			}
			
			if ( (tfl != null && MQFM.useFileLocking == true) || (MQFM.useFileLocking == false) )
			{
				// The destination is emptied once, before the loop, so the sources are laid end to
				// end from offset 0.
				targetc.truncate(0L);
				for (int i = 0; i < source.length; i++)
				{ 
					sourcec = new FileInputStream(source[i]).getChannel();
					long sourceSize = sourcec.size();
		
					if (MQFM.useFileLocking == true)
					{
						sfl = sourcec.tryLock(0L, sourceSize, true);
					}
					
					// If a source cannot be locked, it is skipped, the loop goes on, and
					// targetOffset does not move; the method then throws at the end.
					if ( (sfl != null && MQFM.useFileLocking == true) || (MQFM.useFileLocking == false) )
					{
						// Each source goes at the running targetOffset: sources of 100 and 250
						// bytes are written at 0 and 100, leaving a 350-byte destination.
						targetc.transferFrom(sourcec, targetOffset, sourceSize);
						targetOffset += sourceSize; // sets new target offset
		
						if (sfl != null)
							sfl.release();
		
						// sourcec still refers to this closed channel afterwards; closing it again
						// in finally has no effect.
						sourcec.close();
					}
					else
					{
						MQFM.logger.fatal("IO.mergeFiles cannot acquire lock for file: " + source[i]);
						
						MQFM.globalErrorText = "IO.mergeFiles cannot acquire lock for file: " + source[i];
						errorflg = 1;
						sourcec.close();
					}
				} 
			}
			else
			{
				MQFM.logger.fatal("IO.mergeFiles cannot acquire lock for file: " + destination);
				
				MQFM.globalErrorText = "IO.mergeFiles cannot acquire lock for file: " + destination;
				errorflg = 1;
			}
		}
		catch (FileNotFoundException fnf)
		{
			MQFM.logger.fatal("FileNotFoundException: " + fnf.getLocalizedMessage());
			MQFM.globalErrorText = fnf.getLocalizedMessage();
			errorflg = 1;
		}
		catch (IOException io)
		{
			MQFM.logger.fatal("IOException: " + io.getLocalizedMessage());
			MQFM.globalErrorText = io.getLocalizedMessage();
			errorflg = 1;
		}
		catch (Exception e)
		{
			MQFM.logger.fatal("Exception: " + e.getLocalizedMessage());
			MQFM.globalErrorText = e.getLocalizedMessage();
			errorflg = 1;
		}
		finally
		{
			try 
			{
				if (tfl != null)
					tfl.release();
			}
			catch (IOException e1)
			{
				MQFM.logger.fatal("IOException: " + e1.getLocalizedMessage());
				errorflg = 1;
			}
			
			try 
			{
				// A source whose transfer threw is still open; closing it also drops its lock.
				if (sourcec != null)
					sourcec.close();
			}
			catch (IOException e1)
			{
				MQFM.logger.fatal("IOException: " + e1.getLocalizedMessage());
				errorflg = 1;
			}
			
			try 
			{
				if (targetc != null)
					targetc.close();
			}
			catch (IOException e1)
			{
				MQFM.logger.fatal("IOException: " + e1.getLocalizedMessage());
				errorflg = 1;
			}
			
			if (errorflg == 1)
			{
				throw new MQFMException("IO.mergeFiles had an error. Please check log for more details.");
			}
		}
	}
	
	/**
	 * Deletes one file or empty directory. It throws MQFMException rather than returning false, so
	 * a caller that gets a result always gets true.
	 */
	public static boolean deleteFile(String aFileName) throws MQFMException
	{
		MQFM.logger.debug("deleteFile()");
		
		File f = new File(aFileName);
		
		if (f.delete() == true)
		{
			MQFM.logger.info("Successfully deleted file: " + aFileName);
		}
		else
		{
			MQFM.logger.fatal("Error: Cannot delete file: " + aFileName);
			
			throw new MQFMException("IO.deleteFile had an error. Please check log for more details.");
		}
		return true;
	}
	
	/**
     * Delete the specified directory.
     * 
     * @param aDir File object for a directory to delete
     * @return <code>true</code> if the directory was deleted
     */
    public static boolean deleteDir(File aDir)
    {
		MQFM.logger.debug("deleteDir()");
		
		// A plain file skips the loop and is deleted directly; a directory first has each child
		// removed recursively, depth first.
		if (aDir.isDirectory())
		{
			String[] children = aDir.list();

			// An unreadable directory lists as null; its delete below then fails.
			for (int i=0; children != null && i<children.length; i++)
			{
				boolean success = deleteDir(new File(aDir, children[i]));

				if (!success)
				{
					// The first child that cannot be deleted stops the walk, leaving it, the
					// children after it and this directory in place.
					return false;
				}
			}
		}

		// The directory is now empty, so delete it
		return aDir.delete();
	}
    
    /**
     * Touch a file.
     * 
     * @param aFileName The file name
     * @return flag saying if successful or not
     * @throws MQFMException
     */
    public static boolean touchFile(String aFileName) throws MQFMException
    {
    	boolean flag = false;
		
		MQFM.logger.debug("touchFile()");
		
		File f = new File(aFileName);
		
		// An existing file gets its modification time set to now; flag is whatever setLastModified
		// reports.
		if (f.exists() == true)
		{
			flag = f.setLastModified(new Date().getTime());
			MQFM.logger.info("Successfully touched file: " + aFileName);
		}
		else
		{
			try
			{
				// createNewFile returns false if the file appeared between the exists check and
				// this call, and that false is returned as flag.
				flag = f.createNewFile();
				MQFM.logger.info("Successfully touched (created) file: " + aFileName);
			}
			catch (IOException e)
			{
				MQFM.logger.fatal("Error: Cannot touch (create) file: " + aFileName + " : " + e.getLocalizedMessage());
				
				throw new MQFMException("IO.touchFile had an error. Please check log for more details.");
			}
		}
		return flag;
    }
	
	/**
	 * archives the specified input file name to the destination path.
	 * @param inputFileName The input file name to archive.
	 * @param destinationPath The destination path to archive to. 
	 * @param newName The new name of the file (optional).
	 * @throws MQFMException
	 */
	public static void archiveFile(String inputFileName, String destinationPath, String newName) throws MQFMException
	{
		MQFM.logger.debug("archiveFile()");
		
		// Keeps the name without its directory, so /in/a.txt gives a.txt, which is used unless
		// newName is given.
		String saveFile = IO.getFileName(inputFileName);
		
		String saveFileName = apendFileToPath(destinationPath, 
				(newName == null ? saveFile : newName));
		
		try
		{
			// copyFile throws on any failure, so the source is deleted only after the copy has
			// completed.
			IO.copyFile(inputFileName, saveFileName);
		}
		catch (MQFMException e)
		{
			throw new MQFMException(e.getLocalizedMessage());
		}
		
		// If this delete fails, the copy at the destination remains and deleteFile's MQFMException
		// propagates.
		IO.deleteFile(inputFileName);
	}
	
	public static String[] buildStringArrayOfFiles(String[] fileNames) throws MQFMException
	{
		ArrayList<String> data = new ArrayList<String>();
		
		MQFM.logger.debug("buildStringArrayOfFiles()");
		
		for (int i = 0; i < fileNames.length; i++)
		{
			if (fileNames[i].indexOf('*') != -1)
			{
				// filtered file list
				File[] fileList = null;
				
				try
				{
					fileList = IO.getFilteredFileList(fileNames[i]);
					for (int j = 0; j < fileList.length; j++)
					{
						data.add(fileList[j].toString());
					}
				} 
				catch (IOException e)
				{
					MQFM.logger.fatal("IOException: " + e.getLocalizedMessage());
					if (e.getCause() != null)
						MQFM.logger.fatal(e.getCause().toString());
					
					// A missing directory in any wildcard entry aborts the whole build.
					throw new MQFMException("IO.buildStringArrayOfFiles had an error. Please check log for more details.");
				}
			}
			else
			{
				data.add(fileNames[i]);
			}
		}
		
		// Copies the list into an array of exactly data.size() entries; an empty input gives an
		// empty array.
		String[] list = new String[data.size()];
	
		for (int i = 0; i < data.size(); i++)
		{
			list[i] = data.get(i);
		}
		
		return list;
	}
	
	/**
	 * get the name of the file with out the directory path.
	 * @param fullPath The full path to the file.
	 * @return The name of the file.
	 */
	public static String getFileName(String fullPath)
	{
		MQFM.logger.debug("getFileName()");
		
		String fileName = fullPath;
		// Splits at the last platform separator; with / as separator, /data/in/a.txt gives a.txt,
		// a name without a separator comes back whole, and a path ending in the separator gives an
		// empty string.
		int ndx = fileName.lastIndexOf(File.separator); 
		
		if (ndx != -1)
		{
			fileName = fileName.substring(ndx + 1);
		}
		
		return fileName;
	}
	
	/**
	 * get the path to the file.
	 * @param fullPath The full path to the file.
	 * @return The path of the file.
	 */
	public static String getPath(String fullPath)
	{
		String path = null;
		
		MQFM.logger.debug("getPath()");
		
		if (fullPath.indexOf(File.separator) != -1)
			path = fullPath.substring(0, fullPath.lastIndexOf(File.separator));
		
		return path;
	}
	
	/**
	 * Joins path and fileName with a platform separator between them unless path already ends in
	 * one, so /data and /data/ both give /data/a.txt. A null path returns fileName alone.
	 */
	public static String apendFileToPath(String path, String fileName)
	{
		String newFileWithPath = null;
		
		MQFM.logger.debug("apendFileToPath()");
		
		if (path != null)
		{
			if (path.endsWith(File.separator) == true)
				newFileWithPath = path + fileName;
			else
				newFileWithPath = path + File.separator + fileName;
		}
		else
		{
			newFileWithPath = fileName;
		}
		return newFileWithPath;
	}
	
	/**
	 * Same joining as the two-argument form, but with a caller-supplied separator, so the result
	 * does not depend on the local platform.
	 */
	public static String apendFileToPath(String path, String fileName, String separator)
	{
		String newFileWithPath = null;
		
		MQFM.logger.debug("apendFileToPath()");
		
		if (path != null)
		{
			if (path.endsWith(separator) == true)
				newFileWithPath = path + fileName;
			else
				newFileWithPath = path + separator + fileName;
		}
		else
		{
			newFileWithPath = fileName;
		}
		return newFileWithPath;
	}
	
	public static File[] getFilteredFileList(String filePath) throws IOException
	{
		String inpath = null;
		String infile = null;

		MQFM.logger.debug("getFilteredFileList()");
		
		// The text after the last separator is the name passed to FilterFiles and the text before
		// it the directory; an entry without a separator is looked up in the working directory
		// from user.dir.
		if (filePath.lastIndexOf(File.separator) != -1)
		{
			inpath = filePath.substring(0, filePath.lastIndexOf(File.separator));
			infile = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
		}
		else
		{
			inpath = System.getProperty("user.dir");
			infile = filePath;
		}
		
		File f = new File(inpath);
		
		// Only existence is checked here; the result is whatever listFiles returns with the
		// FilterFiles filter applied.
		if (!f.exists())
			throw new IOException("Invalid directory : " + inpath);

		return f.listFiles(new FilterFiles(infile));
	}
	
	/**
	 * Copies in to out in 4 KB chunks until read returns -1, writing only the bytesRead filled
	 * bytes of each chunk. Neither stream is closed; the caller owns both. Holding both monitors
	 * keeps other code that synchronizes on these streams from reading or writing them mid-copy.
	 */
	public static void streamCopier(InputStream in, OutputStream out) throws IOException
	{
		MQFM.logger.debug("streamCopier()");
		
		synchronized (in) 
		{
			synchronized (out)
			{
				byte[] buffer = new byte[4096];
				
				for (;;)
				{
					int bytesRead = in.read(buffer);
					
					if (bytesRead == -1)
						break;
					
					out.write(buffer, 0, bytesRead);
				}
			}
		}
	}
}
