/*
 * Holds the settings of a ReplaceText action: source and target file, the text to find, the text
 * to put in its place, and row and column ranges. performTokenization expands tokens in the two
 * filenames. checkObject then prepares the target directory and validates every field, and
 * printValues and toStringArray log or serialize the result. convertRTValue turns a range string
 * into a StartEnd and is how row and column get their values from text. A range end of -1 stands
 * for an open end and appears as "*" in logs and output.
 */
package biz.calvovia.mqfm.action.objects;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.handlers.StringUtilities;
import biz.calvovia.mqfm.handlers.Tokens;
import biz.calvovia.mqfm.objects.Constants;
import biz.calvovia.mqfm.objects.StartEnd;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * The ReplaceTextObject class.
 */
public class ReplaceTextObject extends FMFileObject {
	public String srcFilename = null;
	public String toFilename = null;
	public String findText = null;
	public String replaceText = null;
	/**
	 * Row and column ranges. An end of -1 is open-ended, and any other end must be at least 1.
	 * After checkObject, start is at least 1 in both.
	 */
	public StartEnd	row = new StartEnd();
	public StartEnd	column = new StartEnd();
	public boolean createDir = false;

	/**
	 * Instantiates a new replace text object.
	 */
	public ReplaceTextObject() {
		super();
	}

	/* (non-Javadoc)
	 * @see biz.calvovia.mqfm.action.objects.FMObject#performTokenization()
	 */
	@Override
	public void performTokenization() {
		// Only the two filenames are expanded against MQFM.userProperties and stored back.
		// findText and replaceText are kept exactly as given.
		if (srcFilename != null) {
			srcFilename = Tokens.replace(srcFilename, MQFM.userProperties);
		}		
		if (toFilename != null) {
			toFilename = Tokens.replace(toFilename, MQFM.userProperties);
		}		
	}
	
	/* (non-Javadoc)
	 * @see biz.calvovia.mqfm.action.objects.FMObject#checkObject()
	 */
	@Override
	public void checkObject() {
		String dirname = null;
		
		// The directory is the part of toFilename before its last File.separator, so a Unix path
		// like out/data/a.txt gives out/data. A bare filename needs no directory check.
		if (toFilename != null && (toFilename.indexOf(File.separator)) != -1) {
			dirname = toFilename.substring(0, toFilename.lastIndexOf(File.separator));
		}

		// This runs before the required-field checks below, so with createDir set a missing
		// directory can be created even when a later check then throws.
		if (dirname != null) {
			if (createDir) {
				if (!new File(dirname).exists()) {
					if (!new File(dirname).mkdirs()) {
						throw new IllegalArgumentException("Error: Cannot create directory: " + dirname);
					} else {
						MQFM.logger.info("Successfully created directory: " + dirname);
					}
				}
			} else {
				if (!new File(dirname).exists()) {
					throw new IllegalArgumentException("Target directory '" + dirname + "' does not exit.");
				}
			}
		}
		
		if (srcFilename == null) {
			throw new IllegalArgumentException("Error: You must specify a filename for the ReplaceText action.");			
		}	
		
		if (toFilename == null) {
			throw new IllegalArgumentException("Error: You must specify a toFilename for the ReplaceText action.");			
		}	
		
		if (findText == null || "".equals(findText)) {
			throw new IllegalArgumentException("Error: You must specify a find for the ReplaceText action.");
		}	
		
		if (replaceText == null || "".equals(replaceText)) {
			throw new IllegalArgumentException("Error: You must specify a replace for the ReplaceText action.");
		}
		
		if (row.start < 1) {
			throw new IllegalArgumentException("Error: You must specify a row start value that is greater then zero for the ReplaceText action.");
		}
		
		// Accepted ends are -1 (open) or any value of 1 or more; 0 and anything below -1 are
		// rejected. The column end below follows the same rule.
		if (row.end < -1 || row.end == 0) {
			throw new IllegalArgumentException("Error: You must specify a row end value that is greater then zero for the ReplaceText action.");
		}		
		
		if (column.start < 1) {
			throw new IllegalArgumentException("Error: You must specify a column start value that is greater then zero for the ReplaceText action.");
		}
		
		if (column.end < -1 || column.end == 0) {
			throw new IllegalArgumentException("Error: You must specify a column end value that is greater then zero for the ReplaceText action.");
		}
	}
	
	/* (non-Javadoc)
	 * @see biz.calvovia.mqfm.action.objects.FMObject#printValues()
	 */
	@Override
	public void printValues() {
		MQFM.logger.info("     FileName             = " + srcFilename);
		MQFM.logger.info("     ToFileName           = " + toFilename);
		MQFM.logger.info("     Find                 = " + findText);
		MQFM.logger.info("     Replace              = " + replaceText);
		MQFM.logger.info("     Rows                 = " + row.start + ":" + ((row.end == -1) ? "*" : row.end));
		MQFM.logger.info("     Columns              = " + column.start + ":" + ((column.end == -1) ? "*" : column.end));
		MQFM.logger.info("     Create Directory     = " + createDir);
	}
	
	/**
	 * Convert RT value to start/end.
	 *
	 * @param rtValue the rt value
	 * @param startEnd the start end
	 */
	public void convertRTValue(String rtValue, StartEnd startEnd) {
		// Examples: "*" and "1:*" give start 1 and end -1 directly, and "3:10" gives start 3 and
		// end 10. "5" gives start 5 and end -1. An empty string or ":" yields no tokens from
		// StringTokenizer and falls to the last branch, giving 1 and -1.
		if ("*".equals(rtValue) || "1:*".equals(rtValue)) {
			startEnd.start = 1;
			startEnd.end = -1;
		} else {
	        StringTokenizer stringTokenizer = new StringTokenizer(rtValue, ":");
	        if (stringTokenizer.hasMoreTokens() ) {
	        	// The second argument to stringToInt is 1 for the start and -1 for the end, the
	        	// same values this method uses when a part is absent.
	        	startEnd.start = StringUtilities.stringToInt(stringTokenizer.nextToken(), 1);
	        	
	        	if (stringTokenizer.hasMoreTokens() ) {
	        		startEnd.end = StringUtilities.stringToInt(stringTokenizer.nextToken(), -1);
	        	} else {
	        		startEnd.end = -1;
	        	}
	        } else {
	        	startEnd.start = 1;
	        	startEnd.end = -1;	        
	        }
		}
	}
	
	/* (non-Javadoc)
	 * @see biz.calvovia.mqfm.action.objects.FMObject#toStringArray()
	 */
	@Override
	public ArrayList<String> toStringArray() {
		ArrayList<String> lines = new ArrayList<String>();
		String file = null;
		// Builds the rows and columns attributes with -1 rendered as "*". For example, row 2 to -1
		// and column 1 to 10 give rows="2:*" columns="1:10".
		String rt = "rows=\"" + row.start + ":" + ((row.end == -1) ? "*" : row.end) + "\" " + "columns=\"" + column.start + ":" + ((column.end == -1) ? "*" : column.end) + "\"";
		
		// srcFilename must be non-null here, which checkObject guarantees. A path is split at its
		// last separator into a dir attribute and the element text. The opening tag is written
		// literally while the closing tag uses Constants.FILE_ELEMENT.
		if (srcFilename.indexOf(File.separator) != -1) {
			int pos = srcFilename.lastIndexOf(File.separator);
			String path = srcFilename.substring(0, pos);
			String fname = srcFilename.substring(pos + 1);
			file = "<File dir=\"" + path + "\">" + fname + "</" + Constants.FILE_ELEMENT + ">";
		} else {
			file = "<File>" + srcFilename + "</" + Constants.FILE_ELEMENT + ">";
		}
		
		// The target file goes in the outer element's file attribute, and the source file is
		// nested as a File child after Find and Replace.
		lines.add("<ReplaceText " + "file=\"" + toFilename	+ "\" " + rt + ">" + LINE_SEPARATOR);
		lines.add("  <Find>" + findText + "</" + Constants.FIND_ELEMENT + ">" + LINE_SEPARATOR);
		lines.add("  <Replace>" + replaceText + "</" + Constants.REPLACE_ELEMENT + ">" + LINE_SEPARATOR);
		lines.add("  " + file + LINE_SEPARATOR);
		lines.add("</ReplaceText>" + LINE_SEPARATOR);
		return lines;
	}
}
