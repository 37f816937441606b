/*
 * Holds the name of a workflow XML file to launch; tokenization replaces tokens in that name,
 * validation only requires it to be set, and output is a single self-closing Launch element.
 */
package biz.calvovia.mqfm.action.objects;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.handlers.Tokens;

import java.util.ArrayList;

public class LaunchObject extends FMObject
{
	public String xmlFile = null;
	
	@Override
	public void performTokenization()
	{
		if (xmlFile != null)
		{
			xmlFile = Tokens.replace(xmlFile, MQFM.userProperties);
		}
	}
	
	@Override
	public void checkObject()
	{
		// An empty string passes this check; only null is rejected.
		if (xmlFile == null)
		{
			throw new IllegalArgumentException("Error: You must specify an MQFM Workflow XML filename for the Sechdule action.");
		}
	}

	@Override
	public void printValues()
	{
		MQFM.logger.info("     MQFM Workflow XML    = " + xmlFile);
	}

	@Override
	public ArrayList<String> toStringArray()
	{
		ArrayList<String> list = new ArrayList<>();
		
		list.add("<Launch" + " xmlfile=\"" + xmlFile + "\"" + " />" + LINE_SEPARATOR);
		
		return list;
	}
}
