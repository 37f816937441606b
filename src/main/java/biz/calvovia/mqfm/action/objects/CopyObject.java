/*
 * Describes one Copy action: a source file copied into a target directory, optionally under a new
 * file name, with an option to create that directory. performTokenization passes all three paths
 * through Tokens.replace with MQFM.userProperties. checkObject then tests or creates the directory
 * and requires both source and directory, printValues logs the values, and toStringArray writes
 * the Copy XML back. The checks see resolved paths only if tokenization ran first.
 */
package biz.calvovia.mqfm.action.objects;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.handlers.Tokens;
import biz.calvovia.mqfm.objects.Constants;

import java.io.File;
import java.util.ArrayList;

public class CopyObject
extends FMFileObject
{
    /*
     * <Copy todir="??" tofile="??">
     *   <File>??</File>
     * </Copy>
     */
	public String srcFilename = null;
	/**
	 * Optional new name for the copy; when null, toStringArray leaves the tofile attribute out and
	 * printValues logs an empty value.
	 */
	public String toFilename = null;
	/**
	 * Target directory; it is required by checkObject and written as the todir attribute.
	 */
	public String targetDir = null;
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
    	
    	if (targetDir != null)
    	{
    		targetDir = Tokens.replace(targetDir, MQFM.userProperties);
    	}
    }

    public void checkObject()
    {
    	// A missing directory is created only when createDir is set; otherwise a named but missing
    	// directory is rejected, and a null directory falls through to the required-field check
    	// below.
    	if (targetDir != null && createDir)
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
            if (targetDir != null && !new File(targetDir).exists())
            {
                throw new IllegalArgumentException("Target directory '"+targetDir+"' does not exit.");
            }
    	}
    	
        // Required fields are checked after the directory step, so a null targetDir skips both
        // branches above and fails only here.
        if (srcFilename == null)
        {
            throw new IllegalArgumentException("Error: You must specify a filename for the Copy action.");
        }
    	
        if (targetDir == null)
        {
            throw new IllegalArgumentException("Error: You must specify a TargetDirectory for the Copy action.");
        }
    }

    public void printValues()
    {
		MQFM.logger.info("     FileName             = "+srcFilename);
		MQFM.logger.info("     Target Directory     = "+targetDir);	
		MQFM.logger.info("     ToFileName           = "+(toFilename == null?"":toFilename));
		MQFM.logger.info("     Create Directory     = "+createDir);			
    }

    public ArrayList<String> toStringArray()
    {
    	ArrayList<String> sAL = new ArrayList<String>();

    	String file = null;
    	
		// The source is split at its last File.separator, so in/data.txt becomes dir in and text
		// data.txt; a bare name gets no dir attribute.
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
		
		// The tofile attribute, whose name comes from Constants.TO_FILE_ATTRIBUTE, appears only
		// when a new name was given.
		if (toFilename == null)
		{
	    	sAL.add("<Copy todir=\""+targetDir+"\">"+LINE_SEPARATOR);
		}
		else
		{
	    	sAL.add("<Copy todir=\""+targetDir+"\" "+Constants.TO_FILE_ATTRIBUTE+"=\""+toFilename+"\">"+LINE_SEPARATOR);
		}
    	
		sAL.add("  "+file+LINE_SEPARATOR);
    	
    	sAL.add("</Copy>"+LINE_SEPARATOR);
    	
    	return sAL;
    }
}
