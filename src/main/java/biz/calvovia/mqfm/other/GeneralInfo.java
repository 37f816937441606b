/*
 * Static helpers that log the program version, the Java runtime and the operating system, and then
 * each user property as a key and value pair; the private constructor stops instantiation.
 */
package biz.calvovia.mqfm.other;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.objects.Constants;

import java.util.Hashtable;

/**
 * Writes the run's header and the user properties to the log.
 */
public class GeneralInfo
{
	private GeneralInfo()
	{
	}

	public static void DumpHeader()
	{
		MQFM.logger.info("MQFM version " + Constants.VERSION);
		MQFM.logger.info("Java " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")");
		MQFM.logger.info("OS " + System.getProperty("os.name") + " " + System.getProperty("os.version") + " (" + System.getProperty("os.arch") + ")");
	}

	public static void GlobalValues(Hashtable<String, String> userProperties)
	{
		MQFM.logger.info("User properties:");
		// Hashtable key order is unspecified, so the properties may be logged in any order.
		for (String key : userProperties.keySet())
		{
			MQFM.logger.info("     " + key + " = " + userProperties.get(key));
		}
	}
}
