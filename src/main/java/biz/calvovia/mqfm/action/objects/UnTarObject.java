/*
 * Describes one UnTar action: a tar file and the directory it is unpacked into, with an option to
 * create that directory. performTokenization rewrites both paths through Tokens.replace when they
 * are set. checkObject requires the target directory, creates or verifies it, and then requires
 * the tar file name. toStringArray emits an UnTar element with a todir attribute and a File child
 * built from the tar path.
 */
package biz.calvovia.mqfm.action.objects;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.handlers.Tokens;

import java.io.File;
import java.util.ArrayList;

public class UnTarObject extends FMFileObject
{
	public String targetDir = null;   // Target directory
	public String tarFilename = null;      // Tar Filename
	public boolean createDir = false;   // Create directory if missing
	
	public void performTokenization()
	{
		if (tarFilename != null)
		{
			tarFilename = Tokens.replace(tarFilename, MQFM.userProperties);
		}
		
		if (targetDir != null)
		{
			targetDir = Tokens.replace(targetDir, MQFM.userProperties);
		}
	}
	
	public void checkObject() throws IllegalArgumentException
	{
		if (targetDir == null)
		{
			throw new IllegalArgumentException("Error: You must specify a TargetDirectory for the UnTar action.");
		}
		
		// Unlike Tar and Zip, the directory tested here is targetDir itself rather than the parent
		// of a file path.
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
		
		// tarFilename is checked only after the directory step, so a missing name is reported
		// after the directory may already have been created.
		if (tarFilename == null)
		{
			throw new IllegalArgumentException("Error: You must specify a ToFileName for the UnTar action.");
		}
	}

	public void printValues()
	{
		MQFM.logger.info("     Tar FileName         = " + tarFilename);
		MQFM.logger.info("     Target Directory     = " + targetDir);
		MQFM.logger.info("     Create Directory     = " + createDir);
	}
	
	public ArrayList<String> toStringArray()
	{
		ArrayList<String> lines = new ArrayList<String>();
		String line = null;
		
		// tarFilename must be non-null here. "/in/b.tar" gives dir "/in" and text "b.tar", while
		// "b.tar" alone gives a File element with no dir attribute.
		if (tarFilename.indexOf(File.separator) != -1)
		{
			int lastIndex = tarFilename.lastIndexOf(File.separator);
			String srcDir = tarFilename.substring(0, lastIndex);
			String srcFile = tarFilename.substring(lastIndex+1);
			line = "<File dir=\"" + srcDir + "\">" + srcFile + "</File>";
		}
		else
		{
			line = "<File>" + tarFilename + "</File>";
		}
		lines.add("<UnTar todir=\"" + targetDir + "\">" + LINE_SEPARATOR);
		lines.add("  " + line + LINE_SEPARATOR);
		lines.add("</UnTar>" + LINE_SEPARATOR);
		
		return lines;
	}
}
