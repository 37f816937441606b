/*
 * Describes one Zip action: a source file, the zip file to produce and whether the zip's parent
 * directory may be created. performTokenization rewrites the two paths through Tokens.replace.
 * checkObject derives the directory from zipFilename, creates or verifies it, and then requires
 * both paths. toStringArray, which expects a passed check, writes a Zip element whose File child
 * carries the source path split at its last separator.
 */
package biz.calvovia.mqfm.action.objects;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.handlers.Tokens;

import java.io.File;
import java.util.ArrayList;

public class ZipObject extends FMFileObject
{
	public String srcFilename = null; // Source Filename
	public String zipFilename = null;      // Zip Filename
	public boolean createDir = false;   // Create directory if missing
	
	public void performTokenization()
	{
		if (srcFilename != null)
		{
			srcFilename = Tokens.replace(srcFilename, MQFM.userProperties);
		}
		
		if (zipFilename != null)
		{
			zipFilename = Tokens.replace(zipFilename, MQFM.userProperties);
		}
	}
	
	public void checkObject() throws IllegalArgumentException
	{
		String targetDir = null;
		
		// A zip name without a separator, such as "out.zip", leaves targetDir null and skips the
		// directory step. "/out/z.zip" checks "/out".
		if (zipFilename != null && zipFilename.indexOf(File.separator) != -1)
		{
			targetDir = zipFilename.substring(0, zipFilename.lastIndexOf(File.separator));
		}
		
		if (targetDir != null)
		{
			if (createDir)
			{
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
		
		// The required-field checks come after the directory step, so a directory can be created
		// even when a later check throws.
		if (srcFilename == null)
		{
			throw new IllegalArgumentException("Error: You must specify a FileName for the Zip action.");
		}
		
		if (zipFilename == null)
		{
			throw new IllegalArgumentException("Error: You must specify a ToFileName for the Zip action.");
		}
	}

	public void printValues()
	{
		MQFM.logger.info("     Zip FileName         = " + zipFilename);
		MQFM.logger.info("     FileName             = " + srcFilename);
		MQFM.logger.info("     Create Directory     = " + createDir);
	}
	
	public ArrayList<String> toStringArray()
	{
		ArrayList<String> lines = new ArrayList<String>();
		String line = null;
		
		// "/data/in/a.txt" gives lastIndex 8, dir "/data/in" and text "a.txt"; srcFilename must be
		// non-null here.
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
		lines.add("<Zip file=\"" + zipFilename + "\">" + LINE_SEPARATOR);
		lines.add("  " + line + LINE_SEPARATOR);
		lines.add("</Zip>" + LINE_SEPARATOR);
		
		return lines;
	}
}
