/*
 * Appends the source file onto the target file through IO.appendFile and counts each success in
 * the shared AppendObject.
 */
package biz.calvovia.mqfm.actions;

import biz.calvovia.mqfm.action.objects.AppendObject;
import biz.calvovia.mqfm.handlers.IO;
import biz.calvovia.mqfm.objects.MQFMException;

public class AppendAction extends FMAction
{
	private AppendObject	ao = null;
	
	public AppendAction (AppendObject ao)
	{
		super (ao.actionName);
		
		this.ao = ao;
	}
	
	public int doWork ()
	{
		int rc = 0;
		
		ao.printValues ();
    	try
    	{
    		IO.appendFile (ao.srcFilename, ao.toFilename);
    		ao.fileCount++;
    	}
    	catch (MQFMException e)
    	{
    		// A failed append is dropped silently unless onErrorFail is set, which turns it into
    		// return code 8.
    		if (ao.onErrorFail)
    		{
    			rc = 8;
    		}
    	}
    	
    	return rc;
	}
}
