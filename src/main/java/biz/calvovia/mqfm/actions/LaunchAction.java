package biz.calvovia.mqfm.actions;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.action.objects.LaunchObject;

import java.util.Hashtable;

/**
 * Runs another configuration file through a new MQFM instance and returns its result.
 */
public class LaunchAction extends FMAction
{
	private LaunchObject	lo = null;
	
	public LaunchAction (LaunchObject lo)
	{
		super (lo.actionName);
		
		this.lo = lo;
	}
	
	public int doWork ()
	{
		int rc = 0;
		
		lo.printValues ();
		
		MQFM.logger.info ("Launch Action is starting: " + lo.xmlFile);
		MQFM mqfm = new MQFM ();
		mqfm.setXmlFilename (lo.xmlFile);
		// The launched workflow replaces the shared properties with its own; this one's come back after it.
		Hashtable<String, String> properties = MQFM.userProperties;
		rc = mqfm.doWork ('S', false);
		MQFM.userProperties = properties;
		
		// The nested run's failure code is kept only when onErrorFail is set.
		if (!lo.onErrorFail)
		{
			rc = 0;
		}

		return rc;
	}
}
