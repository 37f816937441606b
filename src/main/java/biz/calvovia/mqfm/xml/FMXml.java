package biz.calvovia.mqfm.xml;

import biz.calvovia.mqfm.objects.Constants;

import java.io.IOException;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * 
 * The FMXml is an abstract base class with methods that are
 * generalized for use by any XML object. 
 * 
 * 
 */
public abstract class FMXml 
{
	/**
	 * Default Constructor
	 */
	public FMXml()
	{
		super();
	}
	
	/**
	 * Method to read the XML file.
	 * 
	 * @param xmlFile The XML file
	 * 
	 * @throws JDOMException Thrown by XML Parser
	 * @throws IOException Thrown by XML Parser
	 */
	public abstract void readXMLFile(String xmlFile) throws JDOMException, IOException;

	/**
	 * This method gets and returns the "onerrorfail" attribute of the 
	 * given Element.
	 * @param element        Element
	 * @param orgValue       Value used when the attribute is not set
	 * 
	 * @return               the "onerrorfail" flag
	 */
	protected boolean getOnErrorFailAttribute(Element element, boolean orgValue)
	{
		// A missing attribute yields orgValue. A value whose first character, after upper-casing,
		// is neither Y nor N yields true, not orgValue.
		boolean result = true;
		
		// A space marks "not set", so a value starting with a space also yields orgValue. An empty
		// value makes charAt(0) throw.
		char onerrorfailFlag = ' ';
		if (element.getAttribute(Constants.ON_ERROR_FAIL_ATTRIBUTE) != null)
		{
			onerrorfailFlag = element.getAttribute(Constants.ON_ERROR_FAIL_ATTRIBUTE).getValue().toUpperCase().charAt(0);    					
		}
		if (onerrorfailFlag == ' ')
		{
			result = orgValue;    					
		}
		else
		if (onerrorfailFlag == 'Y')
		{
			result = true;
		}
		else
		if (onerrorfailFlag == 'N')
		{
			result = false;
		}
		
		return result;
	}
}
