/*
 * Concatenates several source files into one target through IO.mergeFiles. The target name is
 * token-replaced using the first source as listed, before buildStringArrayOfFiles expands the
 * source list. A failure in either step gives return code 8, which is kept only when onErrorFail
 * is set.
 */
package biz.calvovia.mqfm.actions;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.action.objects.MergeObject;
import biz.calvovia.mqfm.handlers.IO;
import biz.calvovia.mqfm.handlers.Tokens;
import biz.calvovia.mqfm.objects.MQFMException;

public class MergeAction extends FMAction
{
	private MergeObject mo = null;
	
	public MergeAction (MergeObject mo)
	{
		super (mo.actionName);
		
		this.mo = mo;
	}
	
	public int doWork ()
	{
		int rc = 0;
		
		mo.printValues ();
		
		mo.toFilename = Tokens.replace (mo.actionName, mo.toFilename, mo.srcFilenames[0], 1, MQFM.userProperties);
		
    	try
    	{
      		mo.srcFilenames = IO.buildStringArrayOfFiles (mo.srcFilenames);
    	    try
    	    {
                IO.mergeFiles (mo.srcFilenames, mo.toFilename);
    	    	
           		// fileCount rises by one per merge, not per source file.
           		mo.fileCount++;
           		MQFM.logger.info ("Successfully merged files into " +mo.toFilename);
    	    }
    	    catch (MQFMException e)
        	{
    			rc = 8;
        	}
    	}
    	catch (MQFMException e)
    	{
			rc = 8;
    	}

    	if (!mo.onErrorFail)
    	{
    		rc = 0;
    	}

    	return rc;
	}
}
