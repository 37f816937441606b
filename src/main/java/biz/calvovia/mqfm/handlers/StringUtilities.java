package biz.calvovia.mqfm.handlers;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class StringUtilities 
{
	/**
	 * Constructor
	 */
	private StringUtilities()
	{
	}
	
    /**
     * Replace all occurrences of needle with value in haystack.
     * 
     * @param haystack
     * @param needle
     * @param value 
     * @return String
     */    
    static public String replaceAll(String haystack, String needle, String value)
    {
    	String newLine = haystack;
    	String workLine = null;
    	int startIndex = newLine.indexOf(needle);
    	while (startIndex >= 0)
    	{
    		workLine = newLine.substring(0, startIndex);
    		workLine += value;
    		newLine = workLine + newLine.substring(startIndex + needle.length());
            startIndex = newLine.indexOf(needle, workLine.length());
    	}
    	return newLine;
    }

    /**
     * Pad a string to minimum length by replacing the left side of the
     * string with the specified padding character.
     * 
     * @param source String to pad
     * @param padChar The character to prepend
     * @param minLen Minimum length of output string
     * @return String of at least minLen characters
     */
    static public String padLeft(String source, String padChar, int minLen)
    {
        // if any of our method parameters are null, then return the string as-is
        if (  source == null || 
              padChar == null ||
              minLen < 1  )
        {
            return source;
        }
        
        // if no padding is needed, then return labe as-is
        if (source.length() >= minLen) 
        {
            return source;
        }
        
        if (padChar.length() > 1) 
        {
            padChar = padChar.substring(0, 1);
        }

        while (source.length() < minLen ) 
        {
            source = padChar + source;
        }

        return source;
    }

    /**
     * Pad a string to minimum length by replacing the right side of the
     * string with the specified padding character.
     * 
     * @param source String to pad
     * @param padChar The character to append
     * @param minLen Minimum length of output string
     * @return String of at least minLen characters
     */
    static public String padRight(String source, String padChar, int minLen)
    {
        // if any of our method parameters are null, then return the string as-is    	
        if (  source == null || 
              padChar == null ||
              minLen < 1  )
        {
            return source;
        }
        
        // if no padding is needed, then return labe as-is
        if (source.length() >= minLen)
        {
            return source;
        }
        
        if (padChar.length() > 1) 
        {
            padChar = padChar.substring(0, 1);
        }
        
        while (source.length() < minLen) 
        {
           source = source + padChar ;
        }

        return source;        
    } 
    
    /**
     * Remove any null or empty strings from the passed in array.
     * 
     * If the returning string array is the same size as the passed in array
     * then the original array is returned.  If not, then a new array is
     * returned.
     * 
     * @param unFilteredStrings
     * @return null if unFilteredStrings is null
     */
    static public String[] removeEmptyStrings(String[] unFilteredStrings)
    {
    	String[] workList = null;
    	String[] returningList = null;
    	int keepers = 0;
    	
    	try  // Capture the NullPointerException
    	{
			// set up an array with as many elements as the original array
			workList = new String[unFilteredStrings.length];
			
		    // collect the strings into the first elements that are NOT 
		    // null or empty...
			for (int i = 0; i < unFilteredStrings.length; i++) 
			{
			    if ((unFilteredStrings[i] != null) && (unFilteredStrings[i].length() > 0)) 
			    {
			    	workList[keepers++] = unFilteredStrings[i];
			    }
			}				
    	}
    	catch (NullPointerException npe)
    	{
    		return null;
    	}			

		// Are there NULLs and or empty strings?
	    if (keepers == unFilteredStrings.length)
	    {
	    	// no changes needed -- return the original array
	    	returningList = unFilteredStrings;
	    }
	    else
	    {
			// make a new array & assign only non-null & non-empty elements
			returningList = new String[keepers];
			System.arraycopy(workList,0,returningList,0,keepers);
	    }

		return returningList;
    }   
    
    /**
     * Retain only digits in the passed in string
     * 
     * @param inString
     * @return String containing only digits
     */
    static public String toDigitsOnly(String inString)
    {
    	if (inString == null || inString.length() < 1)
    	{
    		return inString;
    	}
    	int newStringCount = 0;
    	String localCopy = inString.trim();
    	
    	// During first loop through, count how many digits we have
    	for (int i = 0; i < localCopy.length(); i++) 
    	{
    		if (Character.isDigit(localCopy.charAt(i)))
    		{
    			newStringCount++;
    		}
    	}

    	// If no digits were found, return the original string
    	if (newStringCount == 0)
    	{
    		return inString;
    	}
    	
    	char[] temp = new char[newStringCount];
    	int j = 0;
    	
    	// During second loop through, build the character array
    	for (int i = 0; i < localCopy.length(); i++) 
    	{
    		char workChar = localCopy.charAt(i);
    		if (Character.isDigit(workChar))
    		{
    			temp[j++] = workChar;
    		}
    		if (j >= newStringCount)
    		{
    			break;
    		}
    	}
        return new String(temp);
    }   
    
	/**
	 * Build a StringBuffer containing the specified string, but set 
	 * to a specified length by padding the right side with null characters.
	 *
	 * @param source
	 * @param newLen
	 * @return StringBuffer
	 */
	static public StringBuffer getFixedSB(String source, int newLen)
	{
	    StringBuffer working_sb = new StringBuffer(newLen);
	    
	    working_sb.append(source);
	    // setLength pads with null characters
	    working_sb.setLength(newLen);

	    return working_sb;
	}	

	/**
	 * Turn a string buffer into an array of strings.  Each line in the string buffer
	 * will be a separate string in the returned array.
	 * 
	 * @param multiLineSB
	 * @return array of String
	 * @throws IOException
	 */
	public static String[] toArrayOfString(StringBuffer multiLineSB) 
		throws IOException 
	{
		String workLine = null;
		ByteArrayInputStream bais = new ByteArrayInputStream(multiLineSB.toString().getBytes());
		DataInputStream dis = new DataInputStream(bais);
		Vector<String> v = new Vector<String>();

		while ((workLine = dis.readLine()) != null) 
		{
			v.addElement(workLine);
		}

		String[] tempArray = new String[v.size()];
		v.copyInto(tempArray);
		return tempArray;
	}   
	
	/**
	 * Convert a string to an integer
	 * 
	 * @param stringData - String to convert
	 * @param errorValue - default value if stringData can not be converted
	 * @return integer
	 */
	static public int stringToInt(String stringData, int errorValue)
	{
	    try
		{
	    	return Integer.parseInt(stringData);
		}
	    catch (Exception e)
		{
			return errorValue;
		}
	}
	
    /**
     * This method converts a byte array to a hexadecimal string.
     * 
     * @param b
     * @return string composed of hex characters
     */
    public static String byteArrayToHexString(byte b[])
    {
        int		length = b.length;
        int		number;
        char	work_char;
        StringBuffer strBuffer = new StringBuffer();

        for (int i = 0; i < length; i++)
        {
	    	number = b[i];
	    	work_char = (char)number;
	    	strBuffer.append(byteToHex(work_char));
        }
        return strBuffer.toString();
    }

    private static final String charCode =
	    "0123456789ABCDEF";

    /**
     * This method returns the hexadecimal representation of a char.
     * 
     * @param b
     * @return hexadecimal string containing two characters
     */
	private static String byteToHex(char b)
	{
	    return "" + charCode.charAt((b & 0xF0) >> 4) + 
	    		charCode .charAt(b & 0x0F);
	}    
}
