/*
 * Holds a single file to move, the destination directory and an optional new name. Tokenization
 * rewrites all three names in place; checkObject creates or verifies the destination directory,
 * then requires the source name and the directory; toStringArray writes a Move element around one
 * file element.
 */
package biz.calvovia.mqfm.action.objects;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.handlers.Tokens;
import biz.calvovia.mqfm.objects.Constants;

import java.io.File;
import java.util.ArrayList;

public class MoveObject extends FMFileObject
{
	public String srcFilename = null;
	public String toFilename = null;
	/**
	 * Given directly rather than derived from a file path, and required by checkObject.
	 */
	public String targetDir = null;
	public boolean createDir = false;

	@Override
	public void performTokenization()
	{
		if (srcFilename != null)
		{
			srcFilename = Tokens.replace(srcFilename, MQFM.userProperties);
		}
		
		if (toFilename != null)
		{
			toFilename = Tokens.replace(toFilename, MQFM.userProperties);
		}

		if (targetDir != null)
		{
			targetDir = Tokens.replace(targetDir, MQFM.userProperties);
		}
	}
	
	@Override
	public void checkObject()
	{
		// When createDir is set, a missing directory is created with its parents; otherwise it
		// must already exist. Both branches need targetDir non-null, so a null directory falls
		// through to the error below.
		if (targetDir != null && createDir)
		{
			File dirs = new File(targetDir);
			if (!dirs.exists())
			{
				boolean status = dirs.mkdirs();
				if (!status)
				{
					throw new IllegalArgumentException("Error: Cannot create directory: " + targetDir);						
				}
				else
				{
					MQFM.logger.info("Successfully created directory: " + targetDir);
				}
			}
		}
		else if (targetDir != null)
		{
			File dirs = new File(targetDir);
			if (!dirs.exists())
			{
				throw new IllegalArgumentException("Target directory '" + targetDir + "' does not exit."); 
			}
		}
		
		if (srcFilename == null)
		{
			throw new IllegalArgumentException("Error: You must specify a filename for the Move action.");
		}

		// Because this check comes last, a missing source name is reported before a missing
		// directory.
		if (targetDir == null)
		{
			throw new IllegalArgumentException("Error: You must specify a TargetDirectory for the Move action.");
		}		
	}

	@Override
	public void printValues()
	{
		MQFM.logger.info("     FileName             = " + srcFilename);
		MQFM.logger.info("     Target Directory     = " + targetDir);
		MQFM.logger.info("     ToFileName           = " + (toFilename == null ? "" : toFilename));
		MQFM.logger.info("     Create Directory     = " + createDir);
	}

	@Override
	public ArrayList<String> toStringArray()
	{
		ArrayList<String> list = new ArrayList<>();
		
		String output = null;

		// Expects srcFilename to be non-null; "/in/a.txt" becomes a file element with dir="/in"
		// and text a.txt.
		if (srcFilename.indexOf(File.separator) != -1)
		{
			int pos = srcFilename.lastIndexOf(File.separator);				
			
			String dir = srcFilename.substring(0, pos);
			String file_name = srcFilename.substring(pos + 1);

			output = "<" + Constants.FILE_ELEMENT + " dir=\"" + dir + "\">" + file_name + "</" + Constants.FILE_ELEMENT + ">";		
		}
		else
		{
			output = "<" + Constants.FILE_ELEMENT + ">" + srcFilename + "</" + Constants.FILE_ELEMENT + ">";
		}
		
		// The to-file attribute is left out entirely when no new name is set.
		if (toFilename == null)
		{
			list.add("<Move todir=\"" + targetDir + "\">" + LINE_SEPARATOR);
		}
		else
		{
			list.add("<Move" + " todir=\"" + targetDir + "\"" + " " + Constants.TO_FILE_ATTRIBUTE + "=\"" + toFilename + "\">" + LINE_SEPARATOR);
		}
		
		list.add("  " + output + LINE_SEPARATOR);
		
		list.add("</Move>" + LINE_SEPARATOR);
		
		return list;
	}
}
