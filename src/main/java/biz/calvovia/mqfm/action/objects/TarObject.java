/*
 * Describes one Tar action: a source file, the archive to write and whether the archive's parent
 * directory may be created. performTokenization rewrites both paths through Tokens.replace with
 * MQFM.userProperties. checkObject then prepares or verifies that directory and requires both
 * paths. toStringArray, which expects a passed check, writes a Tar element whose File child splits
 * the source path.
 */
package biz.calvovia.mqfm.action.objects;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.handlers.Tokens;

import java.io.File;
import java.util.ArrayList;

public class TarObject extends FMFileObject
{
	public String srcFilename = null; // Source Filename
	public String tarFilename = null;      // Target Filename
	public boolean createDir = false;   // Create directory if missing
	
	public void performTokenization()
	{
		if (srcFilename != null)
		{
			srcFilename = Tokens.replace(srcFilename, MQFM.userProperties);
		}
		
		if (tarFilename != null)
		{
			tarFilename = Tokens.replace(tarFilename, MQFM.userProperties);
		}
	}
	
	public void checkObject() throws IllegalArgumentException
	{
		String targetDir = null;
		
		// The directory is everything before the last File.separator, so "/out/arc/a.tar" gives
		// "/out/arc". A bare name such as "a.tar" sets no directory, and nothing is checked or
		// created.
		if (tarFilename != null && tarFilename.indexOf(File.separator) != -1)
		{
			targetDir = tarFilename.substring(0, tarFilename.lastIndexOf(File.separator));
		}
		
		if (targetDir != null)
		{
			if (createDir)
			{
				// exists() is tested first because mkdirs() also returns false when the directory
				// is already there, which would otherwise be reported as a failure.
				if (!new File(targetDir).exists())
				{
					if (!new File(targetDir).mkdirs())
					{
						throw new IllegalArgumentException("Error: Cannot create directory: " + targetDir);
					}
					
					MQFM.logger.info("Successfully created directory: " + targetDir);
				}
			}
			else if (!new File(targetDir).exists())
			{
				throw new IllegalArgumentException("Target directory '" + targetDir + "' does not exit.");
			}
		}
		
		// The required-field checks run after the directory step, so a directory may already have
		// been created when a missing FileName is reported.
		if (srcFilename == null)
		{
			throw new IllegalArgumentException("Error: You must specify a FileName for the Tar action.");
		}
		
		if (tarFilename == null)
		{
			throw new IllegalArgumentException("Error: You must specify a ToFileName for the Tar action.");
		}
	}

	public void printValues()
	{
		MQFM.logger.info("     Tar FileName         = " + tarFilename);
		MQFM.logger.info("     FileName             = " + srcFilename);
		MQFM.logger.info("     Create Directory     = " + createDir);
	}
	
	public ArrayList<String> toStringArray()
	{
		ArrayList<String> lines = new ArrayList<String>();
		String line = null;
		
		// srcFilename is split at its last separator: "/data/in/a.txt" gives lastIndex 8, dir
		// "/data/in" and text "a.txt". A name with no separator gets a File element without a dir
		// attribute.
		if (srcFilename.indexOf(File.separator) != -1)
		{
			int lastIndex = srcFilename.lastIndexOf(File.separator);
			String srcDir = srcFilename.substring(0, lastIndex);
			String srcFile = srcFilename.substring(lastIndex+1);
			line = "<File dir=\"" + srcDir + "\">" + srcFile + "</File>";
		}
		else
		{
			line = "<File>" + srcFilename + "</File>";
		}
		lines.add("<Tar file=\"" + tarFilename + "\">" + LINE_SEPARATOR);
		lines.add("  " + line + LINE_SEPARATOR);
		lines.add("</Tar>" + LINE_SEPARATOR);
		
		return lines;
	}
}
