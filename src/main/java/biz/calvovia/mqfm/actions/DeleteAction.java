/*
 * Expands the configured file names with buildStringArrayOfFiles, stores the expanded list back,
 * and deletes each file, counting successes.
 */
package biz.calvovia.mqfm.actions;

import biz.calvovia.mqfm.action.objects.DeleteObject;
import biz.calvovia.mqfm.handlers.IO;
import biz.calvovia.mqfm.objects.MQFMException;

public class DeleteAction extends FMAction
{
	private DeleteObject	ddo = null;
	
	public DeleteAction (DeleteObject ddo)
	{
		super (ddo.actionName);
		
		this.ddo = ddo;
	}
	
	public int doWork ()
	{
		int rc = 0;
		
		ddo.printValues ();
		
    	try
    	{
      		ddo.filenames = IO.buildStringArrayOfFiles (ddo.filenames);
      		// The loop sits inside the try, so the first failed delete skips the remaining files;
      		// that failure gives 8 only with onErrorFail.
      		for (int ii=0;ii<ddo.filenames.length;ii++)
          	{
    		    IO.deleteFile (ddo.filenames[ii]);
    		    ddo.fileCount++;
          	}        		
    	}
    	catch (MQFMException e)
    	{
    		if (ddo.onErrorFail)
    		{
    			rc = 8;
    		}
    	}
    	
    	return rc;
	}
}
