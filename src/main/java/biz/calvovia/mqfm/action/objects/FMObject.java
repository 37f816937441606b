/*
 * Serves as the common base of the action classes: a label, an action name derived from the class
 * name, an onErrorFail flag defaulting to true, and the abstract tokenize, check, print and
 * serialize steps. toStringForFile indents each line from toStringArray by four spaces and joins
 * the lines.
 */
package biz.calvovia.mqfm.action.objects;

import java.util.ArrayList;

public abstract class FMObject
implements Cloneable
{
	protected static final String LINE_SEPARATOR = java.lang.System.getProperty("line.separator");
	public String labelName = "default";
	public String actionName = null;
	public boolean onErrorFail = true;

	public FMObject()
	{
		// Action name is the simple class name without the "Object" suffix
		int pos1 = this.getClass().getName().lastIndexOf(".");
		// For example, biz.calvovia.mqfm.action.objects.CopyObject has its last dot just before
		// Copy and Object right after it, giving Copy.
		int pos2 = this.getClass().getName().lastIndexOf("Object");
		
		if (pos1 != -1)
		{
		    actionName = this.getClass().getName().substring(pos1+1, pos2);
		}
		else
		{
		    actionName = this.getClass().getName().substring(0, pos2);
		}
	}
	
	/**
	 * Object.clone gives a shallow copy, so arrays and lists such as a nested action list are
	 * shared with the copy; null is returned if cloning is refused.
	 */
	public Object clone()
	{
        try 
        {
            return super.clone();
        } 
        catch (CloneNotSupportedException e)
        {
            return null;
        }
    }
	
    public abstract void performTokenization();
    
    public abstract void checkObject();
	
	public abstract void printValues();
	
	public abstract ArrayList<String> toStringArray();
	
    public String toStringForFile()
    {
    	StringBuffer buf = new StringBuffer();
    	
    	ArrayList<String> list = toStringArray();
    	
    	for (int i=0; i < list.size(); i++)
    	{
    		// The lines already end with LINE_SEPARATOR, so they are joined without adding one.
    		buf.append("    "+list.get(i));	
    	}
    	
    	return buf.toString();
    }
}
