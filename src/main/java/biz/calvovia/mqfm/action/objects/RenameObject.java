/*
 * Holds a file to rename and its new name. Tokenization rewrites both in place, checkObject
 * requires both to be set, and toStringArray writes a File element whose tofile attribute is the
 * new name, wrapping one file element for the source.
 */
package biz.calvovia.mqfm.action.objects;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.handlers.Tokens;
import biz.calvovia.mqfm.objects.Constants;

import java.io.File;
import java.util.ArrayList;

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
		// Only null is rejected; empty names pass.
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
		// The source path is split at its last separator: "/tmp/old.txt" gives dir="/tmp" and text
		// old.txt, while a bare name is written as plain element text.
		if (srcFilename.indexOf(File.separator) != -1)
		{
			int pos = srcFilename.lastIndexOf(File.separator);

			String dir = srcFilename.substring(0, pos);
			String file_name = srcFilename.substring(pos + 1);

			output = "<" + Constants.FILE_ELEMENT + " dir=\"" + dir + "\">" + file_name + "</" + Constants.FILE_ELEMENT + ">";		
		}
		else
		{
			output = 
			"<" + Constants.FILE_ELEMENT + ">" + srcFilename + "</" + Constants.FILE_ELEMENT + ">";
		}		

		list.add("<File" + " tofile=\"" + toFilename + "\">" + LINE_SEPARATOR);

		list.add("  " + output + LINE_SEPARATOR);

		list.add("</File>" + LINE_SEPARATOR);

		return list;
	}
}
