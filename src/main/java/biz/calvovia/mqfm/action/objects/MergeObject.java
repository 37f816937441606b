/*
 * Holds the source files to merge and the target file. performTokenization rewrites the target and
 * every source name in place through Tokens.replace; checkObject prepares or verifies the target's
 * directory before checking that sources and target are set; toStringArray writes a Merge element
 * with one file element per source.
 */
package biz.calvovia.mqfm.action.objects;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.handlers.Tokens;
import biz.calvovia.mqfm.objects.Constants;

import java.io.File;
import java.util.ArrayList;

public class MergeObject extends FMFileObject
{
	public String[] srcFilenames = null;
	public String toFilename = null;
	public boolean createDir = false;

	@Override
	public void performTokenization()
	{
		if (toFilename != null)
		{
			toFilename = Tokens.replace(toFilename, MQFM.userProperties);
		}
		
		// The null test sits in the loop condition so a missing source array is skipped instead of
		// failing.
		for (int i = 0; srcFilenames != null && i < srcFilenames.length; i++)
		{
			srcFilenames[i] = Tokens.replace(srcFilenames[i], MQFM.userProperties);
		}
	}
	
	@Override
	public void checkObject()
	{
		String toDir = null;

		// The directory is everything before the last File.separator: where the separator is "/",
		// "/data/out/all.txt" gives "/data/out", and a bare name such as "all.txt" skips the
		// directory handling.
		if (toFilename != null && toFilename.indexOf(File.separator) != -1)
		{
			int pos = toFilename.lastIndexOf(File.separator);
			
			toDir = toFilename.substring(0, pos);
		}

		if (toDir != null)
		{
			// With createDir set, a missing directory is created along with its parents; otherwise
			// a missing one is an error. This runs before the null checks below, so the directory
			// can be created even when validation then throws.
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
			throw new IllegalArgumentException("Error: You must specify at least one source FileName for the Merge action.");
		}

		if (toFilename == null)
		{
			throw new IllegalArgumentException("Error: You must specify a ToFileName for the Merge action.");
		}
	}

	@Override
	public void printValues()
	{
		// Expects srcFilenames to hold at least one entry; later names go on continuation lines
		// aligned under the first.
		MQFM.logger.info("     Source File Names    = " + srcFilenames[0]);

		for (int i = 1; i < srcFilenames.length; i++)
		{
			MQFM.logger.info("                            " + srcFilenames[i]);			
		}
		MQFM.logger.info("     To FileName          = " + toFilename);			
		MQFM.logger.info("     Create Directory     = " + createDir);			
	}

	@Override
	public ArrayList<String> toStringArray()
	{
		ArrayList<String> list = new ArrayList<>();
		
		list.add("<Merge file=\"" + toFilename + "\">" + LINE_SEPARATOR);
		
		String output = null;
		
		for (int i = 0; i < srcFilenames.length; i++)
		{
			// Each source path is split at its last separator into a dir attribute and the bare
			// name, e.g. "/in/a.txt" gives dir="/in" and text a.txt.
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

		list.add("</Merge>" + LINE_SEPARATOR);
		
		return list;
	}
}
