/*
 * Describes one Delete action over a list of file paths. performTokenization resolves each path in
 * place through Tokens.replace with MQFM.userProperties, and checkObject requires the array to be
 * set. printValues logs the paths as one aligned block, and toStringArray writes one File element
 * per path inside a Delete element.
 */
package biz.calvovia.mqfm.action.objects;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.handlers.Tokens;
import biz.calvovia.mqfm.objects.Constants;

import java.io.File;
import java.util.ArrayList;

public class DeleteObject
extends FMFileObject
{
    /*
     * <Delete>
     *   <File>??</File>
     *   <File>??</File>
     *   <File>??</File>
     *   ...
     * </Delete>
     */
	public String[] filenames = null;
	
    public void performTokenization()
    {
    	// Each entry is replaced in its own slot, so the array keeps its order and length.
    	for (int i=0; i < filenames.length; i++)
    	{
    		filenames[i] = Tokens.replace(filenames[i], MQFM.userProperties);
    	}
    }

    public void checkObject()
    {
        if (filenames == null)
        {
            throw new IllegalArgumentException("Error: You must specify a filename for the Delete action.");
        }
    }
    
    public void printValues()
    {
		// The first path goes on the labelled line and the rest are indented to line up under it.
		MQFM.logger.info("     FileName             = "+filenames[0]);
		for (int i=1; i < filenames.length; i++)
		{
	        MQFM.logger.info("                            "+filenames[i]);
		}
    }

    public ArrayList<String> toStringArray()
    {
    	ArrayList<String> sAL = new ArrayList<String>();
    	
    	sAL.add("<Delete>"+LINE_SEPARATOR);
    	
    	for (int i = 0; i < filenames.length; i++)
    	{
    	    String file = null;
    	   
    		if (filenames[i].indexOf(File.separator) != -1)
    		{
    			int pos = filenames[i].lastIndexOf(File.separator);
    			String dirString = filenames[i].substring(0, pos);
    			String fileString = filenames[i].substring(pos+1);
    		    file = "<File dir=\""+dirString+"\">"+fileString+"</"+Constants.FILE_ELEMENT+">";
    		}
    		else
    		{
    		    file = "<File>"+filenames[i]+"</"+Constants.FILE_ELEMENT+">";
    		}
	    	
	    	sAL.add("  "+file+LINE_SEPARATOR);
    	}

    	sAL.add("</Delete>"+LINE_SEPARATOR);
    	
    	return sAL;
    }
}
