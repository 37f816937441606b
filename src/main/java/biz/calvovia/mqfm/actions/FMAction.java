package biz.calvovia.mqfm.actions;

import biz.calvovia.mqfm.MQFM;

/**
 *  FMAction
 *  
 *  This abstract class defines the interface for all actions to implement. 
 */
public abstract class FMAction
{
	/**
	 * Runs before the subclass stores its object, so each doWork's printValues output follows this
	 * header.
	 */
	public FMAction (String name)
	{
        MQFM.logger.info ("");
        MQFM.logger.info (name + " action now being performed.");
        MQFM.logger.info ("User Supplied parameters:");
	}

	abstract public int doWork ();
}
