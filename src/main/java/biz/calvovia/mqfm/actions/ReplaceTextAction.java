/*
 * Copies a text file line by line to a token-named destination, applying a regex replacement
 * inside a configured row and column window. doWork takes a shared lock over the source's full
 * length and an exclusive lock on the destination, truncates the destination, then hands both
 * files to loopThroughFile. Lock failures and I/O errors give 8. The finally block releases the
 * locks first, then closes channels and files, each in its own try so one failure does not skip
 * the rest. onErrorFail decides whether 8 is returned or cleared.
 */
package biz.calvovia.mqfm.actions;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.action.objects.ReplaceTextObject;
import biz.calvovia.mqfm.handlers.IO;
import biz.calvovia.mqfm.handlers.Tokens;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class ReplaceTextAction extends FMAction
{
	/**
	 * Appended to every written line, so output line endings follow the host platform, not the
	 * source file.
	 */
	private static final String LineSeparator = System.getProperty("line.separator");
	private ReplaceTextObject rto;

	public ReplaceTextAction(ReplaceTextObject rto)
	{
		super(rto.actionName);
		this.rto = rto;
	}

	public int doWork()
	{
		int rc = 0;

		RandomAccessFile srcFile = null;
		RandomAccessFile dstFile = null;
		FileChannel srcFileChannel = null;
		FileChannel dstFileChannel = null;
		FileLock srcFileLock = null;
		FileLock dstFileLock = null;

		rto.printValues();

		String filename = IO.getFileName(rto.srcFilename);
		String dstFilename = Tokens.replace(rto.actionName, rto.toFilename, filename, 1, MQFM.userProperties);

		try
		{
			srcFile = new RandomAccessFile(rto.srcFilename, "r");
			srcFileChannel = srcFile.getChannel();
			// tryLock returns null instead of waiting when another process holds a conflicting
			// lock, which leads to the branch at the else below.
			srcFileLock = srcFileChannel.tryLock(0L, srcFile.length(), true);

			if (srcFileLock != null)
			{
				// Opened only after the source lock is held, so a locked source never causes the
				// destination to be created.
				dstFile = new RandomAccessFile(dstFilename, "rw");
				dstFileChannel = dstFile.getChannel();
				dstFileLock = dstFileChannel.tryLock();

				if (dstFileLock != null)
				{
					// Mode "rw" keeps existing content; without truncation, a shorter output would
					// leave trailing bytes of the old file.
					dstFile.setLength(0);
					loopThroughFile(srcFile, dstFile);

					rto.fileCount++;
					MQFM.logger.info("Successfully replaced text in '" + rto.srcFilename + "' to file '" + dstFilename + "'");
				}
				else
				{
					MQFM.logger.fatal("ReplaceTextAction cannot acquire lock for file: " + dstFilename);
					MQFM.globalErrorText = "ReplaceTextAction cannot acquire lock for file: " + dstFilename;
					rc = 8;
				}
			}
			else
			{
				MQFM.logger.fatal("ReplaceTextAction cannot acquire lock for file: " + rto.srcFilename);
				MQFM.globalErrorText = "ReplaceTextAction cannot acquire lock for file: " + rto.srcFilename;
				rc = 8;
			}
		}
		catch (FileNotFoundException e)
		{
			MQFM.logger.fatal("FileNotFoundException: " + e.getLocalizedMessage());
			MQFM.globalErrorText = e.getLocalizedMessage();
			rc = 8;
		}
		catch (IOException e)
		{
			MQFM.logger.fatal("IOException: " + e.getLocalizedMessage());
			MQFM.globalErrorText = e.getLocalizedMessage();
			rc = 8;
		}
		finally
		{
			try
			{
				if (dstFileLock != null)
				{
					dstFileLock.release();
				}
			}
			catch (IOException e2)
			{
				MQFM.logger.fatal("IOException: " + e2.getLocalizedMessage());
				rc = 8;
			}

			try
			{
				if (srcFileLock != null)
				{
					srcFileLock.release();
				}
			}
			catch (IOException e2)
			{
				MQFM.logger.fatal("IOException: " + e2.getLocalizedMessage());
				rc = 8;
			}

			try
			{
				if (srcFileChannel != null)
				{
					srcFileChannel.close();
				}
			}
			catch (IOException e)
			{
				MQFM.logger.fatal("IOException: " + e.getLocalizedMessage());
				rc = 8;
			}
			try
			{
				if (dstFileChannel != null)
				{
					dstFileChannel.close();
				}
			}
			catch (IOException e)
			{
				MQFM.logger.fatal("IOException: " + e.getLocalizedMessage());
				rc = 8;
			}
			try
			{
				if (srcFile != null)
				{
					srcFile.close();
				}
			}
			catch (IOException e)
			{
				MQFM.logger.fatal("IOException: " + e.getLocalizedMessage());
				rc = 8;
			}
			try
			{
				if (dstFile != null)
				{
					dstFile.close();
				}
			}
			catch (IOException e)
			{
				MQFM.logger.fatal("IOException: " + e.getLocalizedMessage());
				rc = 8;
			}
		}

		if (!rto.onErrorFail)
			rc = 0;

		return (rc);
	}

	/**
	 * Rows are 1-based and inclusive: with start 3 and end 5 the zero-based counter passes for 2,
	 * 3 and 4, the third to fifth lines; end -1 means to the last line. readLine maps each byte to
	 * one char and writeBytes writes each char's low byte, so bytes pass through unchanged but
	 * multi-byte characters count as several columns.
	 */
	private void loopThroughFile(RandomAccessFile srcFile, RandomAccessFile dstFile) throws IOException
	{
		int row = 0;
		String inputLine;

		while ((inputLine = srcFile.readLine()) != null)
		{
			String outputLine = inputLine;

			if (row >= rto.row.start - 1)
			{
				if (rto.row.end == -1 ||
				   (rto.row.end != -1 && row < rto.row.end))
				{
					// Start 1 with end -1 means the whole line, so the regex runs over it
					// directly.
					if (rto.column.start == 1 && rto.column.end == -1)
					{
						outputLine = inputLine.replaceAll(rto.findText, rto.replaceText);
					}
					else
					{
						// Columns are 1-based and inclusive: start 3, end 5 on "abcdefg" gives
						// part1 "ab", part2 "cde", part3 "fg".
						long len = inputLine.length();
						// A line shorter than the start column is written unchanged.
						if (rto.column.start <= len)
						{
							String part1 = inputLine.substring(0, rto.column.start - 1);
							String part3, part2;

							if (rto.column.end < len && rto.column.end != -1)
								part3 = inputLine.substring(rto.column.end);
							else
								part3 = "";

							// An end past the line length is clipped to the end of the line.
							if (rto.column.end == -1 || rto.column.end > len)
								part2 = inputLine.substring(rto.column.start - 1);
							else
								part2 = inputLine.substring(rto.column.start - 1, rto.column.end);

							// findText is a regular expression and replaceText follows replaceAll
							// rules, so a match cannot span the window boundary.
							part2 = part2.replaceAll(rto.findText, rto.replaceText);
							outputLine = part1 + part2 + part3;
						}
					}
				}
			}

			dstFile.writeBytes(outputLine + LineSeparator);

			row += 1;
		}
	}
}
