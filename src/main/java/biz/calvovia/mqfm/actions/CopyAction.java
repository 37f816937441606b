/*
 * Copies one file, or every file matched by a wildcard pattern, into the configured target
 * directory. doWork picks the path by whether srcFilename contains '*'. Each path builds the
 * destination from targetDir plus either toFilename or the source's own name, runs it through
 * Tokens.replace, and copies it with IO.copyFile. Successful copies are counted in the shared
 * CopyObject, and return code 8 survives only when onErrorFail is set.
 */
package biz.calvovia.mqfm.actions;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.action.objects.CopyObject;
import biz.calvovia.mqfm.handlers.IO;
import biz.calvovia.mqfm.handlers.Tokens;
import biz.calvovia.mqfm.objects.MQFMException;

import java.io.File;
import java.io.IOException;

public class CopyAction extends FMAction
{
	private CopyObject	co = null;
	
	public CopyAction (CopyObject co)
	{
		super (co.actionName);
		
		this.co = co;
	}
	
	public int doWork ()
	{
		int rc = 0;
		
		co.printValues ();
		
		/*
		 * If the srcFilename has a wildcard, use handleManyFile()
		 */
	    if (co.srcFilename.indexOf ('*') != -1)
	    {
	    	rc = handleManyFile ();
	    }
	    else
	    {
	    	rc = handleOneFile ();
	    }

    	// Both helpers report 8 on failure; this clears it, so a failed copy is not passed back to
    	// the caller unless onErrorFail is set.
    	if (!co.onErrorFail)
    	{
    		rc = 0;
    	}

    	return rc;
	}
	
	private int handleOneFile ()
	{
		int rc = 0;

		String toFile = co.toFilename;
	    if (toFile == null)
	    {
			/*
			 * The toFilename was not set, so this means to use the srcFilename.
			 */
	        toFile = IO.getFileName (co.srcFilename);
	    }
	    String actionToFile = IO.apendFileToPath (co.targetDir, toFile);

	    actionToFile = Tokens.replace (co.actionName, actionToFile, IO.getFileName(co.srcFilename), 1, MQFM.userProperties);

    	try
    	{
       		IO.copyFile (co.srcFilename, actionToFile);
    		co.fileCount++;
    	}
    	catch (MQFMException e)
    	{
			rc = 8;
    	}
    
		return rc;
	}

	private int handleManyFile ()
	{
		int rc = 0;
		
    	try
    	{
    		File files[] = IO.getFilteredFileList (co.srcFilename);
    		for (int ii=0;ii<files.length;ii++)
    		{
	    		String toFile = null;

	    		if (co.toFilename == null)
	    		{
		    		toFile = files[ii].getName();
	    		}
	    		else
	    		{
	    			toFile = co.toFilename;
	    		}
    		
	    		String actionToFile = IO.apendFileToPath (co.targetDir, toFile);
	    		
	    	    // The sequence number is 1-based, so the third matched file passes 3;
	    	    // handleOneFile always passes 1.
	    	    actionToFile = Tokens.replace (co.actionName, actionToFile, files[ii].getName(), ii+1, MQFM.userProperties);
	    	    
		    	try
		    	{
		    		IO.copyFile (files[ii].toString(), actionToFile);
		    		co.fileCount++;
		    	}
		    	catch (MQFMException e)
		    	{
					// A failed copy marks the result, but the loop goes on to the remaining files.
					rc = 8;
		    	}
    		}
        }
        catch (IOException e)
    	{
			MQFM.logger.fatal ("IOException: " + e.getLocalizedMessage());

	    	MQFM.globalErrorText = e.getLocalizedMessage ();

			rc = 8;
    	}
    	
    	return rc;
	}
}
