/*
 * Describes one Execute action that names another XML file. The name is resolved through
 * Tokens.replace with MQFM.userProperties, required by checkObject, logged by printValues, and
 * written back by toStringArray as a single self-closing Execute element.
 */
package biz.calvovia.mqfm.action.objects;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.handlers.Tokens;

import java.util.ArrayList;

public class ExecuteObject
extends FMObject
{
    /*
     * <Execute xmlfile="??"/>
     */
	public String xmlFile = null;
	
    public void performTokenization()
    {
		if (xmlFile != null)
		{
			xmlFile = Tokens.replace(xmlFile, MQFM.userProperties);
		}
    }

    public void checkObject()
    {
        if (xmlFile == null)
        {
            throw new IllegalArgumentException("Error: You must specify a xmlFile for the Execute action.");
        }
    }

    public void printValues()
    {
		MQFM.logger.info("     XML File             = "+xmlFile);
    }
    
    public ArrayList<String> toStringArray()
    {
    	ArrayList<String> sAL = new ArrayList<String>();
    	
	    sAL.add("<Execute xmlfile=\""+xmlFile+"\" />"+LINE_SEPARATOR);
    	    	
    	return sAL;
    }

}
