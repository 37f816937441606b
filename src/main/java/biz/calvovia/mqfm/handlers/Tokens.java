/*
 * Expands ${...} placeholders in strings such as output paths, job file names and job parameters.
 * Each public replace overload returns the source untouched when it holds no '$'. Otherwise it
 * chains the private helpers in a fixed order: file-name tokens, user properties, date and time
 * tokens, the action name, and for the indexed overload the ${INDEX} counter last. Every
 * substitution goes through StringUtilities.replaceAll, so a token is matched as literal text and
 * all its occurrences are replaced. Because each step scans the output of the step before, a value
 * inserted early may itself be expanded by a later step.
 */
package biz.calvovia.mqfm.handlers;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class Tokens
{
	// Supported date and time tokens
    private static final String DATE_TOKEN               = "${DATE}";
    private static final String DATE_TIME_TOKEN          = "${DATETIME}";
    private static final String DATE_TOKEN_M              = "${DATEM}";    
    /**
     * Never replaced in text; it is looked up as a user-property key whose value gives the day
     * offset for ${DATEM}.
     */
    private static final String USER_DATE_TOKEN_MINUS    = "${DATEMINUS}";       
    /**
     * Entry z stands for z+1 days back, so ${DATE-3}, at index 2, is formatted as the date three
     * days before now.
     */
    private static final String[] DATE_TOKEN_MINUS        =
        {"${DATE-1}", "${DATE-2}", "${DATE-3}", "${DATE-4}", "${DATE-5}", "${DATE-6}", "${DATE-7}"};
    private static final String DATE_TOKEN_P              = "${DATEP}";	
    private static final String USER_DATE_TOKEN_PLUS     = "${DATEPLUS}";     
    private static final String[] DATE_TOKEN_PLUS         =
        {"${DATE+1}", "${DATE+2}", "${DATE+3}", "${DATE+4}", "${DATE+5}", "${DATE+6}", "${DATE+7}"};
    private static final String TIME_TOKEN               = "${TIME}";
    private static final String YEAR_TOKEN               = "${YYYY}";
    private static final String MONTH_TOKEN              = "${MM}";
    private static final String DAY_TOKEN                = "${DD}";
    private static final String HOUR_TOKEN               = "${HH}";
    /**
     * Unlike ${HH}, this gives the current minute rounded down to a half hour, not an hour.
     */
    private static final String HALF_HOUR_TOKEN          = "${hh}";
    private static final String MINUTE_TOKEN             = "${MIN}";
    private static final String SECOND_TOKEN             = "${SS}";
    
	// Supported MQFM tokens
    private static final String FILE_TOKEN               = "${FILE}";
    private static final String FILE_PREFIX_TOKEN        = "${FILE_PREFIX}";
    private static final String FILE_EXTENSION_TOKEN     = "${FILE_EXT}";
    private static final String INDEX_TOKEN              = "${INDEX}";
    private static final String ACTION_TOKEN             = "${ACTION}";
    private static final String MQFM_ERROR_TEXT_TOKEN    = "${MQFM_ERROR_TEXT}";
    
    /*-------------------------------------------------------------------
     * Convenience methods
     *-------------------------------------------------------------------
     */ 
	private Tokens() 
	{
	}
	
    /**
     * Substitutes only the error text; RunJob passes each job parameter through here with the
     * error buffer it may hold. A null buffer leaves the token in place. The source must not be
     * null, since indexOf is called on it first.
     */
    public static String replace(String source, StringBuffer errorSB)
    {
    	String newLine = source;
    	
    	if ( newLine.indexOf('$') != -1 )
    	{
    		// Substitute the MQ error text, if any
        	if (	(errorSB != null) 
        			&& (newLine.indexOf(MQFM_ERROR_TEXT_TOKEN) != -1) )
        	{
            	newLine = StringUtilities.replaceAll(newLine, MQFM_ERROR_TEXT_TOKEN, errorSB.toString() );
        	}    		
    	}    	
   	
    	return newLine;
    }
    
    /**
     * Expands file-name tokens and ${ACTION} only; user properties, dates and ${INDEX} are left as
     * they are.
     */
    public static String replace(String actionName, String source, String baseFileName)
    {
    	String newLine = source;
    	
    	if ( newLine.indexOf('$') != -1 )
    	{
    		newLine = replaceFile(newLine, baseFileName);
    		newLine = replaceMQFM(actionName, newLine);
    	}    	
   	
    	return newLine;
    }
    
	public static String replace(String actionName, String source, String baseFileName, int index, Hashtable<String, String> userProperties)
	{
	    // Eight-digit zero padding: an index of 3 becomes 00000003, while a value longer than
	    // eight digits prints in full.
	    DecimalFormat myFormatter = new DecimalFormat("00000000");
	    
	    String newLine = source;
	    
	    if ( newLine.indexOf('$') != -1 )
	    {
	    	// A null base name skips the file tokens, leaving ${FILE}, ${FILE_PREFIX} and
	    	// ${FILE_EXT} in the text. RemoteValuesInMsg calls this overload with null and passes
	    	// index+1, so the first message gets 00000001.
	    	if (baseFileName != null)
	    	{
	    		newLine = replaceFile(newLine, baseFileName);
	    	}

	    	// Replace user properties and date tokens, then the MQFM action name
	    	newLine = replaceMQFM(actionName, replace(newLine, userProperties));

	        // ${INDEX} is expanded last, so it is also replaced when a user-property value
	        // supplied it.
	        if ( newLine.indexOf(INDEX_TOKEN ) != -1 )
	        {
	        	newLine = StringUtilities.replaceAll(newLine, INDEX_TOKEN, myFormatter.format(index) );
	        }
	    }

	    return newLine;
	}

	/**
	 * Same chain as the indexed overload without file or index tokens; RemoteValuesInMsg uses it
	 * for the job XML name.
	 */
	public static String replace(String actionName, String source, Hashtable<String, String> userProperties)
	{    
	    String newLine = source;
	    
	    if ( newLine.indexOf('$') != -1 )
	    {
	    	// Replace user properties and date tokens, then the MQFM action name
	    	newLine = replaceMQFM(actionName, replace(newLine, userProperties));
	    }

	    return newLine;
	}

	public static String replace(String source, Hashtable<String, String> userProperties)
	{
	    String newLine = source;
	    
	    if ( newLine.indexOf('$') != -1 )
	    {
	    	// Keys are matched as literal text, so a key only acts as a token if it is written in
	    	// the source exactly as stored, braces included.
	    	if ( (userProperties != null) && (userProperties.isEmpty() == false) )
	    	{
	    	   	String curKey = null;
	        	String curTokenValue = null;
	        	// Hashtable enumeration order is unspecified, so if one property value contains
	        	// another key, whether that key is then expanded depends on which key is visited
	        	// first.
	        	Enumeration<String> e = userProperties.keys();
	        	while (e.hasMoreElements()) 
	        	{
	        	    curKey = e.nextElement();
	        	    if (newLine.indexOf(curKey) != -1)
	        	    {
	            	    // Obtain a user-defined token and its value
	        	    	curTokenValue = userProperties.get(curKey);
		            	newLine = StringUtilities.replaceAll(newLine, curKey,  curTokenValue);       	    	
	        	    }
	        	}
	    	}
	    	// Runs even when the table is null or empty; date tokens need no properties, and a
	    	// missing table only removes the ${DATEMINUS} and ${DATEPLUS} offsets.
	    	newLine = replaceDateAndTime(newLine, userProperties);
	    }
	    
        return newLine;
	}
	
	private static String replaceDateAndTime(String source, Hashtable<String, String> userProperties)
    {
	    Calendar  cal = null;
	    
	    String newLine = source;

	    SimpleDateFormat date_sdf = new SimpleDateFormat("yyyy_MM_dd");	    
	    SimpleDateFormat date_time_sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss.SSS");
	    SimpleDateFormat time_sdf = new SimpleDateFormat("HH_mm_ss.SSS");
	    SimpleDateFormat year_sdf = new SimpleDateFormat("yyyy");
	    SimpleDateFormat month_sdf = new SimpleDateFormat("MM");
	    SimpleDateFormat day_sdf = new SimpleDateFormat("dd");
	    SimpleDateFormat hour_sdf = new SimpleDateFormat("HH");
	    SimpleDateFormat min_sdf = new SimpleDateFormat("mm");
	    SimpleDateFormat ss_sdf = new SimpleDateFormat("ss");	        	            	
    	
        // One Date serves all the absolute tokens, so ${DATE}, ${TIME} and the field tokens in one
        // string agree. The relative-date and half-hour tokens read the clock again through
        // Calendar.
        Date date = new Date();
        
        // perform date and time field replacement
        if ( newLine.indexOf(DATE_TOKEN) != -1)
        {
        	newLine = StringUtilities.replaceAll(newLine, DATE_TOKEN, date_sdf.format(date));
        }
        if (newLine.indexOf(DATE_TIME_TOKEN) != -1 )
        {
        	newLine = StringUtilities.replaceAll(newLine, DATE_TIME_TOKEN, date_time_sdf.format(date));
        }
        if ( newLine.indexOf(DATE_TOKEN_M) != -1)        
        {
        	cal = Calendar.getInstance();
        	if ( userProperties != null && userProperties.containsKey(USER_DATE_TOKEN_MINUS))
        	{
        		// A value that does not parse as an integer yields 0, so ${DATEM} then shows
        		// today. A negative value moves the date forward: -2 gives two days ahead.
        		cal.add(Calendar.DAY_OF_MONTH, -1 * StringUtilities.stringToInt(userProperties.get(USER_DATE_TOKEN_MINUS), 0));
        	}        	
        	newLine = StringUtilities.replaceAll(newLine, DATE_TOKEN_M, date_sdf.format(cal.getTime()) );
        }
        // Do the minus dates
        for (int z = 0; z < DATE_TOKEN_MINUS.length; z++)
        {
        	if ( newLine.indexOf( DATE_TOKEN_MINUS[z]) != -1)
        	{
        		cal = Calendar.getInstance();
        		cal.add(Calendar.DAY_OF_MONTH, -1 * (z + 1));
            	newLine = StringUtilities.replaceAll(newLine, DATE_TOKEN_MINUS[z], date_sdf.format(cal.getTime()) );
        	}
        }
        if ( newLine.indexOf(DATE_TOKEN_P) != -1)        
        {
        	cal = Calendar.getInstance();
        	if ( userProperties != null && userProperties.containsKey(USER_DATE_TOKEN_PLUS))
        	{
        		// Mirrors ${DATEM} but adds days: a value of 5 gives the date five days ahead, and
        		// an unparsable one gives today.
        		cal.add(Calendar.DAY_OF_MONTH, StringUtilities.stringToInt(userProperties.get(USER_DATE_TOKEN_PLUS), 0));
        	}        	
        	newLine = StringUtilities.replaceAll(newLine, DATE_TOKEN_P, date_sdf.format(cal.getTime()) );
        }
        // Do the plus dates
        for (int z = 0; z < DATE_TOKEN_PLUS.length; z++)
        {
        	if ( newLine.indexOf( DATE_TOKEN_PLUS[z]) != -1)
        	{
        		cal = Calendar.getInstance();
        		cal.add(Calendar.DAY_OF_MONTH, z + 1);
            	newLine = StringUtilities.replaceAll(newLine, DATE_TOKEN_PLUS[z], date_sdf.format(cal.getTime()) );
        	}
        }        
        if ( newLine.indexOf(TIME_TOKEN) != -1)
        {
        	newLine = StringUtilities.replaceAll(newLine, TIME_TOKEN, time_sdf.format(date) );
        }
        if ( newLine.indexOf(YEAR_TOKEN) != -1)
        {
        	newLine = StringUtilities.replaceAll(newLine, YEAR_TOKEN, year_sdf.format(date) );
        }
        if ( newLine.indexOf(MONTH_TOKEN) != -1)
        {
        	newLine = StringUtilities.replaceAll(newLine, MONTH_TOKEN, month_sdf.format(date) );
        }
        if ( newLine.indexOf(DAY_TOKEN) != -1)
        {
        	newLine = StringUtilities.replaceAll(newLine, DAY_TOKEN, day_sdf.format(date) );
        }
        if ( newLine.indexOf(HOUR_TOKEN) != -1)
        {
        	newLine = StringUtilities.replaceAll(newLine, HOUR_TOKEN, hour_sdf.format(date) );
        }
        if ( newLine.indexOf(HALF_HOUR_TOKEN) != -1)
        {
        	cal = Calendar.getInstance();
        	// For example, minute 45 gives 30 and minute 10 gives 00; the hour itself comes only
        	// from ${HH}.
        	if ( cal.get(Calendar.MINUTE) >= 30)
        	{
            	newLine = StringUtilities.replaceAll(newLine, HALF_HOUR_TOKEN, "30" );        		
        	}
        	else
        	{
            	newLine = StringUtilities.replaceAll(newLine, HALF_HOUR_TOKEN, "00" );        		
        	}
        }
        if ( newLine.indexOf(MINUTE_TOKEN) != -1)
        {
        	newLine = StringUtilities.replaceAll(newLine, MINUTE_TOKEN, min_sdf.format(date) );
        }
        if ( newLine.indexOf(SECOND_TOKEN) != -1)        
        {
        	newLine = StringUtilities.replaceAll(newLine, SECOND_TOKEN, ss_sdf.format(date) );
        }        
        
        return newLine;
    }
    
	/**
	 * Handles only ${ACTION}. Callers run it after user properties, so a property value containing
	 * ${ACTION} is expanded too.
	 */
	private static String replaceMQFM(String actionName, String source)
    {
    	String newLine = source;
    	
        // perform MQFM internal field replacement
        if (newLine.indexOf(ACTION_TOKEN ) != -1)
        {
        	newLine = StringUtilities.replaceAll(newLine, ACTION_TOKEN, actionName);
        }

        return newLine;
    }
	
	private static String replaceFile(String source, String fileName)
    {
    	String newLine = source;
    	String prefix = "";
    	String extension = "";
    	
        if (fileName != null)
        {
            // The split is at the last dot: report.tar.gz gives prefix report.tar and extension
            // gz. A name with no dot becomes the whole prefix with an empty extension, and
            // .profile gives an empty prefix.
            int index = fileName.lastIndexOf('.');
            if (index != -1)
            {
            	prefix = fileName.substring(0, index);
            	extension = fileName.substring(index+1);
            }
            else
            {
            	prefix = fileName;
            }
        }
        
        // ${FILE_PREFIX} and ${FILE_EXT} do not contain the text ${FILE}, so replacing ${FILE}
        // first leaves them intact for the steps below.
        if (newLine.indexOf(FILE_TOKEN ) != -1)
        {
        	newLine = StringUtilities.replaceAll(newLine, FILE_TOKEN, fileName);
        }
        
        if (newLine.indexOf(FILE_PREFIX_TOKEN ) != -1)
        {
        	newLine = StringUtilities.replaceAll(newLine, FILE_PREFIX_TOKEN, prefix);
        }
        
        if (newLine.indexOf(FILE_EXTENSION_TOKEN ) != -1)
        {
        	newLine = StringUtilities.replaceAll(newLine, FILE_EXTENSION_TOKEN, extension);
        }
        
        return newLine;
    }	
}
