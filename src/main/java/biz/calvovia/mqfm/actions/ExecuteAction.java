/*
 * Runs a nested job described by an XML file by handing eo.xmlFile to RunJob.launch. A
 * JDOMException from the JDOM XML library or an IOException is logged with any cause and yields
 * return code 8, which is reset to 0 unless onErrorFail is set.
 */
package biz.calvovia.mqfm.actions;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.action.objects.ExecuteObject;
import biz.calvovia.mqfm.handlers.RunJob;

import java.io.IOException;

import org.jdom.JDOMException;

public class ExecuteAction extends FMAction
{
   	private ExecuteObject eo = null;
	
	public ExecuteAction (ExecuteObject eo)
	{
		super (eo.actionName);
		
		this.eo = eo;
	}
	
	public int doWork ()
	{
		int rc = 0;
		
		eo.printValues ();
		
		RunJob aj = new RunJob ();
		try
		{
			aj.launch (eo.xmlFile);
        }
        catch (JDOMException e)
        {
           	MQFM.logger.fatal ("JDOMException: " + e.getLocalizedMessage ());
           	if (e.getCause() != null)
           	{
           		MQFM.logger.fatal (e.getCause ().toString ());
           	}
           	rc = 8;
        }
        catch (IOException e)
        {
           	MQFM.logger.fatal ("IOException: " + e.getLocalizedMessage ());
           	if (e.getCause() != null)
           	{
           		MQFM.logger.fatal (e.getCause ().toString ());
           	}
           	rc = 8;
        }

    	// With onErrorFail off, a failed launch is only logged and 0 is returned to the caller.
    	if (!eo.onErrorFail)
    	{
    		rc = 0;
    	}

    	return rc;
	}
}
