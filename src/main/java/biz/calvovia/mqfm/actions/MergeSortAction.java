/*
 * Merges the source files into a temporary file, sorts that file in batches with ExternalSort
 * using a comparator built from the MergeSortObject, and merges the sorted batches into the
 * target. The target name passes through Tokens.replace twice: first with the first source as
 * listed, then with IO.getFileName of the first expanded source. IO and MQFM failures give return
 * code 8, which is cleared unless onErrorFail is set.
 */
package biz.calvovia.mqfm.actions;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.action.objects.MergeSortObject;
import biz.calvovia.mqfm.handlers.ExternalSort;
import biz.calvovia.mqfm.handlers.ExternalSortComparator;
import biz.calvovia.mqfm.handlers.IO;
import biz.calvovia.mqfm.handlers.Tokens;
import biz.calvovia.mqfm.objects.MQFMException;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class MergeSortAction extends FMAction
{
	private MergeSortObject mso = null;
	
	public MergeSortAction (MergeSortObject mso)
	{
		super (mso.actionName);
		
		this.mso = mso;
	}
	
	public int doWork ()
	{
		int rc = 0;
		
		mso.printValues ();
		
		mso.toFilename = Tokens.replace (mso.actionName, mso.toFilename, mso.srcFilenames[0], 1, MQFM.userProperties);
		
    	try
    	{
      		mso.srcFilenames = IO.buildStringArrayOfFiles (mso.srcFilenames);
    	    try
    	    {
        		// Create temp file.
        		File temp = File.createTempFile ("MQFM_" +mso.actionName+ "_", ".tmp");
        		
        		// deleteOnExit is a fallback; the explicit delete below removes the file once the
        		// sorted output has been written.
        		temp.deleteOnExit ();
        		
                IO.mergeFiles (mso.srcFilenames, temp.getAbsolutePath ());
                
        		String actionToFile = Tokens.replace (mso.actionName, mso.toFilename, IO.getFileName(mso.srcFilenames[0]), 1, MQFM.userProperties);
                
         		ExternalSortComparator esc = new ExternalSortComparator (mso);
         		
                List <File> listSorted = ExternalSort.sortInBatch (new File (temp.getAbsolutePath ()), esc);

                // This will simply load the files in the list together by picking from each file the least record till all the files are exhausted
                ExternalSort.mergeSortedFiles (listSorted, new File (actionToFile), esc);
                
                // A failed delete is only logged and does not change rc or the count.
                if (!temp.delete ())
                {
                	MQFM.logger.fatal ("Error: Cannot delete temporary file: " +temp.getAbsolutePath ());
                }
                
           		mso.fileCount++;
           		MQFM.logger.info ("Successfully merged and sortd files into " +mso.toFilename);
    	    }
    	    catch (IOException e)
    	    {
    	   	   	MQFM.logger.fatal ("IOException: " + e.getLocalizedMessage ());

    	   	   	MQFM.globalErrorText = e.getLocalizedMessage ();

    	   	   	rc = 8;
    	    }
    	    catch (MQFMException e)
        	{
    			// An MQFMException from mergeFiles lands here, and one from expanding the list
    			// lands in the outer handler; both give the same result.
    			rc = 8;
        	}
    	}
    	catch (MQFMException e)
    	{
			rc = 8;
    	}

    	if (!mso.onErrorFail)
    	{
    		rc = 0;
    	}

    	return rc;
	}
}
