/*
 * Holds a Sleep action's duration split into hours, minutes, seconds and milliseconds. checkObject
 * limits each part to a clock-style range, and printValues logs all four. toStringArray writes a
 * Sleep element carrying only the parts that are not zero. No part is a string, so
 * performTokenization has nothing to expand.
 */
package biz.calvovia.mqfm.action.objects;

import biz.calvovia.mqfm.MQFM;

import java.util.ArrayList;

/**
 * The SleepObject class.
 */
public class SleepObject extends FMObject {
	public int milliseconds = 0;
	public int seconds = 0;
	public int minutes = 0;
	public int hours = 0;

	/**
	 * Instantiates a new sleep object.
	 */
	public SleepObject() {
		super();
	}

	/* (non-Javadoc)
	 * @see biz.calvovia.mqfm.action.objects.FMObject#performTokenization()
	 */
	@Override
	public void performTokenization() {
		
	}
	
	/* (non-Javadoc)
	 * @see biz.calvovia.mqfm.action.objects.FMObject#checkObject()
	 */
	@Override
	public void checkObject() {
		// Milliseconds accept 0 to 999, seconds and minutes each 0 to 59, and hours 0 to 23.
		// Negative values are rejected.
		if (milliseconds < 0 || milliseconds > 999) {
			throw new IllegalArgumentException("Error: The milliseconds value is invalid. Use a number between 0 and 999.");			
		}
		
		if (seconds < 0 || seconds > 59) {
			throw new IllegalArgumentException("Error: The seconds value is invalid. Use a number between 0 and 59.");			
		}
		
		if (minutes < 0 || minutes > 59) {
			throw new IllegalArgumentException("Error: The minutes value is invalid. Use a number between 0 and 59.");			
		}
		
		if (hours < 0 || hours > 23) {
			throw new IllegalArgumentException("Error: The hours value is invalid. Use a number between 0 and 23.");			
		}			
	}
	
	/* (non-Javadoc)
	 * @see biz.calvovia.mqfm.action.objects.FMObject#printValues()
	 */
	@Override
	public void printValues() {
		// All four parts are logged, largest unit first, even when they are zero.
		MQFM.logger.info("     Hours                = " + hours);
		MQFM.logger.info("     Minutes              = " + minutes);
		MQFM.logger.info("     Seconds              = " + seconds);
		MQFM.logger.info("     MilliSeconds         = " + milliseconds);
	}
	
	/* (non-Javadoc)
	 * @see biz.calvovia.mqfm.action.objects.FMObject#toStringArray()
	 */
	@Override
	public ArrayList<String> toStringArray() {
		ArrayList<String> lines = new ArrayList<String>();
		String sleepStr = "";
		
		// Zero parts are left out: minutes 5 and milliseconds 250 give <Sleep minutes="5"
		// milliseconds="250" />, and all zeros give <Sleep />. Each attribute ends with a space,
		// so the element always has a space before />.
		if (hours != 0) {
			sleepStr += "hours=\"" + hours + "\" ";
		}
		
		if (minutes != 0) {
			sleepStr += "minutes=\"" + minutes + "\" ";
		}
		
		if (seconds != 0) {
			sleepStr += "seconds=\"" + seconds + "\" ";
		}		

		if (milliseconds != 0) {
			sleepStr += "milliseconds=\"" + milliseconds + "\" ";
		}
		
		lines.add("<Sleep " + sleepStr + "/>" + LINE_SEPARATOR);
		return lines;
	}
}
