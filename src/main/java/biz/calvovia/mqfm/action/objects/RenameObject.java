package biz.calvovia.mqfm.action.objects;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.handlers.Tokens;

import java.io.File;
import java.util.ArrayList;

/**
 * Rename action: one source file is given a new name.
 */
public class RenameObject extends FMFileObject
{
	public String srcFilename = null;
	public String toFilename = null;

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
	}
	
	@Override
	public void checkObject()
	{
		if (srcFilename == null)
		{
			throw new IllegalArgumentException("Error: You must specify a FileName for the Rename action.");
		}

		if (toFilename == null)
		{
			throw new IllegalArgumentException("Error: You must specify a ToFileName for the Rename action.");
		}
	}

	@Override
	public void printValues()
	{
		MQFM.logger.info("     FileName             = " + srcFilename);
		MQFM.logger.info("     ToFileName           = " + toFilename);
	}

	@Override
	public ArrayList<String> toStringArray()
	{
		ArrayList<String> list = new ArrayList<>();

		String output = null;
		// The source is split at its last platform separator into a dir attribute and a file name,
		// e.g. "/in/old.txt" gives dir "/in" and "old.txt".
		if (srcFilename.indexOf(File.separator) != -1)
		{
			int x = srcFilename.lastIndexOf(File.separator);

			String dir = srcFilename.substring(0, x);
			String file_name = srcFilename.substring(x + 1);

			output = "<" + "File" + " dir=\"" + dir + "\">" + file_name + "</" + "File" + ">";		
		}
		else
		{
			output = 
			"<" + "File" + ">" + srcFilename + "</" + "File" + ">";
		}		

		// Output is an outer File element with a tofile attribute, wrapping an inner File element
		// that holds the source.
		list.add("<File" + " tofile=\"" + toFilename + "\">" + LINE_SEPARATOR);

		list.add("  " + output + LINE_SEPARATOR);

		list.add("</File>" + LINE_SEPARATOR);

		return list;
	}
}
