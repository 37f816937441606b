/*
 * Sorts srcFilename into an output file whose name comes from Tokens.replace over toFilename. The
 * replacement uses the action name, the source file's name from IO.getFileName and
 * MQFM.userProperties. sortInBatch's result and the output file go to mergeSortedFiles, and both
 * calls take the same ExternalSortComparator built from the SortObject. An IOException is logged
 * and stored in globalErrorText.
 */
package biz.calvovia.mqfm.actions;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.action.objects.SortObject;
import biz.calvovia.mqfm.handlers.ExternalSort;
import biz.calvovia.mqfm.handlers.ExternalSortComparator;
import biz.calvovia.mqfm.handlers.IO;
import biz.calvovia.mqfm.handlers.Tokens;

import java.io.File;
import java.io.IOException;

/**
 * <b>SortAction</b><br/>
 * <br/>
 * Sort object is used to sort a file using a key.
 *
 */
public class SortAction extends FMAction 
{
	private SortObject so;
	
   /**
    * Constructor for SortAction.
    * @param so SortObject
    */
	public SortAction(SortObject so) 
	{
		super(so.actionName);
		this.so = so;
	}

	
   /**
    * This method sorts a file using a key.
    */
	public int doWork()
	{
		int rc = 0;
		
      so.printValues();
		
		String tmpSortFilename = null;
		// The resolved name goes into a local, so so.toFilename keeps its token form.
		tmpSortFilename = Tokens.replace(so.actionName, so.toFilename, IO.getFileName(so.srcFilename), 1, MQFM.userProperties);
		
		try
		{
	      ExternalSortComparator comparator = new ExternalSortComparator(so);
	      ExternalSort.mergeSortedFiles(ExternalSort.sortInBatch(new File(so.srcFilename), comparator), new File(tmpSortFilename), comparator);
	      // Counts one per successful sort.
	      so.fileCount++;
         MQFM.logger.info("Successfully sorted '" + so.srcFilename + "' to file '" + tmpSortFilename + "'");
		}
		catch(IOException ioe)
		{
	      MQFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
         
         MQFM.globalErrorText = ioe.getLocalizedMessage();
         
         // rc is set to 8 only when onErrorFail is true; otherwise a failure returns 0.
         if (so.onErrorFail)
         {
	         rc = 8;
         }
		}

		return rc;
	}
}
