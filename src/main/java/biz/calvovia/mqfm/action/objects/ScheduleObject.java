/*
 * Holds the single setting of a Schedule action, the path of an XML file. The path is
 * token-expanded, required to be non-null, logged, and written as a self-closing Schedule element
 * whose xmlfile attribute carries it.
 */
package biz.calvovia.mqfm.action.objects;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.handlers.Tokens;

import java.util.ArrayList;

/**
 * The ScheduleObject class.
 */
public class ScheduleObject extends FMObject {
	public String xmlFile = null;

	/**
	 * Instantiates a new schedule object.
	 */
	public ScheduleObject() {
		super();
	}

	/* (non-Javadoc)
	 * @see biz.calvovia.mqfm.action.objects.FMObject#performTokenization()
	 */
	@Override
	public void performTokenization() {
		// The path is expanded against MQFM.userProperties and stored back, so later calls see the
		// expanded value.
		if (xmlFile != null) {
			xmlFile = Tokens.replace(xmlFile, MQFM.userProperties);
		}
	}
	
	/* (non-Javadoc)
	 * @see biz.calvovia.mqfm.action.objects.FMObject#checkObject()
	 */
	@Override
	public void checkObject() {
		// Only null is rejected; an empty path passes.
		if (xmlFile == null) {
			throw new IllegalArgumentException("Error: You must specify a xmlFile for the Schedule action.");			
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
		lines.add("<Schedule xmlfile=\"" + xmlFile + "\" />" + LINE_SEPARATOR);
		return lines;
	}
}
