/*
 * Holds the settings of a SendEmail action: the path of an XML file plus a message count. The path
 * is token-expanded, required to be non-null, logged, and written as a self-closing SendEmail
 * element. msgCount takes part in none of these steps.
 */
package biz.calvovia.mqfm.action.objects;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.handlers.Tokens;

import java.util.ArrayList;

/**
 * The SendEmailObject class.
 */
public class SendEmailObject extends FMObject {
	public String xmlFile = null;
	public int msgCount = 0; 

	/**
	 * Instantiates a new SendEmail object.
	 */
	public SendEmailObject() {
		super();
	}

	/* (non-Javadoc)
	 * @see biz.calvovia.mqfm.action.objects.FMObject#performTokenization()
	 */
	@Override
	public void performTokenization() {
		// The expanded path replaces the stored one, so printValues and toStringArray both see it.
		if (xmlFile != null) {
			xmlFile = Tokens.replace(xmlFile, MQFM.userProperties);
		}
	}
	
	/* (non-Javadoc)
	 * @see biz.calvovia.mqfm.action.objects.FMObject#checkObject()
	 */
	@Override
	public void checkObject() {
		// Only null is rejected; an empty path passes, and the file's existence is not checked
		// here.
		if (xmlFile == null) {
			throw new IllegalArgumentException("Error: You must specify a xmlFile for the SendEmail action.");			
		}
	}
	
	/* (non-Javadoc)
	 * @see biz.calvovia.mqfm.action.objects.FMObject#printValues()
	 */
	@Override
	public void printValues() {
		MQFM.logger.info("     XML File             = " + xmlFile);
	}
	
	/* (non-Javadoc)
	 * @see biz.calvovia.mqfm.action.objects.FMObject#toStringArray()
	 */
	@Override
	public ArrayList<String> toStringArray() {
		ArrayList<String> lines = new ArrayList<String>();
		// The xmlfile attribute holds the path as left by performTokenization.
		lines.add("<SendEmail xmlfile=\"" + xmlFile + "\" />" + LINE_SEPARATOR);
		return lines;
	}
}
