/*
 * Describes one Touch action over a list of file names and whether their parent directories may be
 * created. checkObject requires the array and, entry by entry, creates or verifies the directory
 * before each name's last separator. printValues and toStringArray walk the same array in order;
 * toStringArray writes a Touch element with one File child per name.
 */
package biz.calvovia.mqfm.action.objects;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.handlers.Tokens;

import java.io.File;
import java.util.ArrayList;

public class TouchObject extends FMFileObject
{
	public String[] filenames = null; // Filenames
	public boolean createDir = false; // Create directory if missing
	
	/**
	 * Every entry is replaced in place; without filenames there is nothing to replace, and
	 * checkObject reports it.
	 */
	public void performTokenization()
	{
		for (int i=0; filenames != null && i < filenames.length; i++)
		{
			filenames[i] = Tokens.replace(filenames[i], MQFM.userProperties);
		}
	}
	
	public void checkObject() throws IllegalArgumentException
	{
		if (filenames == null)
		{
			throw new IllegalArgumentException("Error: You must specify a filename for the Touch action.");
		}
		
		for (int i=0; i < filenames.length; i++)
		{
			String targetDir = null;
			
			// Each entry's directory is found separately, so names in different directories each
			// get their own check. For example, "/tmp/a/x" checks "/tmp/a" and "y" checks nothing.
			if (filenames[i].indexOf(File.separator) != -1)
			{
				targetDir = filenames[i].substring(0, filenames[i].lastIndexOf(File.separator));
			}
			
			if (targetDir != null)
			{
				if (createDir)
				{
					if (!new File(targetDir).exists())
					{
						// The first entry whose directory is missing without createDir, or cannot
						// be made, stops the loop with an exception. Directories already made for
						// earlier entries stay in place.
						if (!new File(targetDir).mkdirs())
						{
							throw new IllegalArgumentException("Error: Cannot create directory: " + targetDir + " from " + filenames[i]);
						}
						
						MQFM.logger.info("Successfully created directory: " + targetDir);
					}
				}
				else if (!new File(targetDir).exists())
				{
					throw new IllegalArgumentException("Target directory '" + targetDir + "' does not exit.");
				}
			}
		}
	}
	
	public void printValues()
	{
		// Needs at least one entry. The first name carries the label, and each later one is
		// indented to line up under it.
		MQFM.logger.info("     FileName             = " + filenames[0]);
		
		for (int i=1; i < filenames.length; i++)
		{
			MQFM.logger.info("                            " + filenames[i]);
		}
		MQFM.logger.info("     Create Directory     = " + createDir);
	}
	
	public ArrayList<String> toStringArray()
	{
		ArrayList<String> lines = new ArrayList<String>();
		
		lines.add("<Touch>" + LINE_SEPARATOR);
		for (int i=0; i < filenames.length; i++)
		{
			// The same split is used as for single-file actions: "/tmp/a/x" becomes dir "/tmp/a"
			// and text "x".
			if (filenames[i].indexOf(File.separator) != -1)
			{
				int lastIndex = filenames[i].lastIndexOf(File.separator);
				String srcDir = filenames[i].substring(0, lastIndex);
				String srcFile = filenames[i].substring(lastIndex+1);
				lines.add("  <File dir=\"" + srcDir + "\">" + srcFile + "</File>" + LINE_SEPARATOR);
			}
			else
			{
				lines.add("  <File>" + filenames[i] + "</File>" + LINE_SEPARATOR);
			}
		}
		lines.add("</Touch>" + LINE_SEPARATOR);
			
		return lines;
	}
}
