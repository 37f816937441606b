/*
 * Describes one Append action: a source file, a target file, and an option to create the target's
 * directory. performTokenization resolves both paths through Tokens.replace with
 * MQFM.userProperties. checkObject then tests or creates the directory and requires both paths,
 * printValues logs the values, and toStringArray writes the action back as Append XML lines.
 * checkObject reads the fields as they stand, so it tests resolved paths only if
 * performTokenization has run first.
 */
package biz.calvovia.mqfm.action.objects;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.handlers.Tokens;
import biz.calvovia.mqfm.objects.Constants;

import java.io.File;
import java.util.ArrayList;

public class AppendObject
extends FMFileObject
{
    /*
     * <Append file="??">
     *   <File>??</File>
     * </Append>
     */
    public String srcFilename = null;
    /**
     * Target file; the part before its last File.separator is the directory that checkObject tests
     * or creates.
     */
    public String toFilename = null;
    /**
     * When true, checkObject makes a missing target directory instead of rejecting it.
     */
    public boolean createDir = false;
   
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
   
    public void checkObject()
    {
	    String targetDir = null;
	   
	    // Only a path containing a separator yields a directory to test: with / as separator,
	    // out/a.txt gives out, while a.txt gives none and skips the directory checks.
	    if (toFilename != null && toFilename.indexOf(File.separator) != -1)
	    {
		    targetDir = toFilename.substring(0, toFilename.lastIndexOf(File.separator));
	    }
	   
	    if (targetDir != null)
	    {
		    // With createDir set, a missing directory is made with mkdirs, parents included, and a
		    // failed mkdirs aborts with an exception; without it, a missing directory is an error.
		    if (createDir)
		    {
    	        if (!new File(targetDir).exists())
    	        {
                    if (new File(targetDir).mkdirs() == false)
                    {
                        throw new IllegalArgumentException("Error: Cannot create directory: "+targetDir);
                    }
                    else
                    {
                	    MQFM.logger.info("Successfully created directory: "+targetDir);
                    }
    	        }
		    }
		    else
		    {
	            if (!new File(targetDir).exists())
	            {
	                throw new IllegalArgumentException("Target directory '"+targetDir+"' does not exit.");
	            }
		    }
	    }
	   
	    // These required-field checks run after any directory creation, so a directory can already
	    // have been made when the object is rejected here.
	    if (srcFilename == null)
	    {
	        throw new IllegalArgumentException("Error: You must specify a FileName for the Append action.");
	    }
	   
	    if (toFilename == null)
	    {
	        throw new IllegalArgumentException("Error: You must specify a ToFileName for the Append action.");
	    }
    }
   
    public void printValues()
    {
		MQFM.logger.info("     FileName             = "+srcFilename);
		MQFM.logger.info("     ToFileName           = "+toFilename);
		MQFM.logger.info("     Create Directory     = "+createDir);
    }
   
    public ArrayList<String> toStringArray()
    {
    	ArrayList<String> sAL = new ArrayList<String>();

	    String file = null;
	   
		// The source is split at its last separator: with / as separator, in/data.txt splits at
		// position 2 into dir in and text data.txt, while a name with no separator is written
		// without a dir attribute.
		if (srcFilename.indexOf(File.separator) != -1)
		{
			int pos = srcFilename.lastIndexOf(File.separator);
			String dirString = srcFilename.substring(0, pos);
			String fileString = srcFilename.substring(pos+1);
		    file = "<File dir=\""+dirString+"\">"+fileString+"</"+Constants.FILE_ELEMENT+">";
		}
		else
		{
		    file = "<File>"+srcFilename+"</"+Constants.FILE_ELEMENT+">";
		}
		
		sAL.add("<Append file=\""+toFilename+"\">"+LINE_SEPARATOR);
    	
		sAL.add("  "+file+LINE_SEPARATOR);

		sAL.add("</Append>"+LINE_SEPARATOR);
	   
	    return sAL;
    }

}
