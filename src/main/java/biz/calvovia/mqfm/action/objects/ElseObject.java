/*
 * Holds the exit code and the nested actions of an Else branch. It has nothing to tokenize, and
 * checkObject only rejects a negative exit code. printValues and toStringArray both walk the
 * nested action list in order.
 */
package biz.calvovia.mqfm.action.objects;

import biz.calvovia.mqfm.MQFM;

import java.util.ArrayList;

public class ElseObject
extends FMObject
{
    /*
     * <Else exitrc="??">
     *   <ACTION />
     * </Else>
     */
	public int exitRC = 0;
	/**
	 * Nested actions; when null, no names are logged and the Else element is written with no
	 * children.
	 */
	public ArrayList<FMObject> actionAL = null;
	
    public void performTokenization()
    {
    	
    }

    public void checkObject()
    {
        // Zero passes; only negative values such as -1 are rejected.
        if (exitRC < 0)
        {
            throw new IllegalArgumentException("Error: The exitrc attribute must be greater than 0.");
        }
    }
    
    public void printValues()
    {
		MQFM.logger.info("     exitrc               = "+exitRC);

		if (actionAL != null)
		{
			MQFM.logger.info("     Else Action Names:");
			
			for (int i = 0; i < actionAL.size(); i++)
			{
				FMObject fmObject = actionAL.get(i);
				MQFM.logger.info("       Action             = "+fmObject.actionName);
			}			
		}
    }

    public ArrayList<String> toStringArray()
    {
    	ArrayList<String> sAL = new ArrayList<String>();
    	
	    sAL.add("<Else exitrc=\""+exitRC+"\">"+LINE_SEPARATOR);
	    
	    if (actionAL != null)
	    {
	    	for (int i = 0; i < actionAL.size(); i++)
	    	{
	    		FMObject fmObject = actionAL.get(i);
	    		
	    		// Each nested action builds its own lines, so a nested Else expands recursively.
	    		ArrayList<String> object =	fmObject.toStringArray();  
	    		
	    		for (int j=0; j < object.size(); j++)
	    		{
	    			// Each line of a nested action gets two more leading spaces, so nesting depth
	    			// shows in the output.
	    			sAL.add("  "+object.get(j));
	    		}
	    	}
	    }
	    
    	sAL.add("</Else>"+LINE_SEPARATOR);
    	
    	return sAL;
    }

}
