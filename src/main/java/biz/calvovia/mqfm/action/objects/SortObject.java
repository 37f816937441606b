/*
 * Holds the settings of a Sort action: source and target file, a sort column and an order.
 * performTokenization expands tokens in the two filenames. checkObject prepares the target
 * directory and validates the fields, and toStringArray writes a Sort element with the source
 * nested as a File child. The directory and filename handling follow the same steps as
 * ReplaceTextObject.
 */
package biz.calvovia.mqfm.action.objects;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.handlers.Tokens;
import biz.calvovia.mqfm.objects.Constants;

import java.io.File;
import java.util.ArrayList;

/**
 * The SortObject class.
 */
public class SortObject extends FMFileObject {
	public String srcFilename = null;
	public String toFilename = null;
	/**
	 * Column counting starts at 1; checkObject rejects anything lower.
	 */
	public int column = 1;
	/**
	 * Order accepts A, a, D or d, and the value is stored and written with its case unchanged.
	 */
	public char order = 'A';
	public boolean createDir = false;

	/**
	 * Instantiates a new sort object.
	 */
	public SortObject() {
		super();
	}

	/* (non-Javadoc)
	 * @see biz.calvovia.mqfm.action.objects.FMObject#performTokenization()
	 */
	@Override
	public void performTokenization() {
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
		
		// The directory is the text of toFilename before its last File.separator. With createDir
		// set, a missing one is created with mkdirs and a failure throws; otherwise it must
		// already exist.
		if (toFilename != null && (toFilename.indexOf(File.separator)) != -1) {
			dirname = toFilename.substring(0, toFilename.lastIndexOf(File.separator));
		}

		// This runs before the null checks below, so the directory can be created even when a
		// later check throws.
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
			throw new IllegalArgumentException("Error: You must specify a filename for the Sort action.");			
		}	
		
		if (toFilename == null) {
			throw new IllegalArgumentException("Error: You must specify a toFilename for the Sort action.");			
		}

		if (column < 1) {
			throw new IllegalArgumentException("Error: You must specify a column attribute that is greater then zero for the Sort action.");			
		}		
		
		if (order != 'A' && order != 'a' && order != 'D' && order != 'd') {
			throw new IllegalArgumentException("Error: You must specify 'A' or 'D' for order attribute for the Sort action.");			
		}			
	}
	
	/* (non-Javadoc)
	 * @see biz.calvovia.mqfm.action.objects.FMObject#printValues()
	 */
	@Override
	public void printValues() {
		MQFM.logger.info("     FileName             = " + srcFilename);
		MQFM.logger.info("     ToFileName           = " + toFilename);
		MQFM.logger.info("     Sort Column          = " + column);
		MQFM.logger.info("     Sort Order           = " + order);
		MQFM.logger.info("     Create Directory     = " + createDir);
	}
	
	/* (non-Javadoc)
	 * @see biz.calvovia.mqfm.action.objects.FMObject#toStringArray()
	 */
	@Override
	public ArrayList<String> toStringArray() {
		ArrayList<String> lines = new ArrayList<String>();
		String file = null;
		
		// srcFilename must be non-null here, which checkObject guarantees. A path becomes a dir
		// attribute plus the filename as element text.
		if (srcFilename.indexOf(File.separator) != -1) {
			int pos = srcFilename.lastIndexOf(File.separator);
			String path = srcFilename.substring(0, pos);
			String fname = srcFilename.substring(pos + 1);
			file = "<File dir=\"" + path + "\">" + fname + "</" + Constants.FILE_ELEMENT + ">";
		} else {
			file = "<File>" + srcFilename + "</" + Constants.FILE_ELEMENT + ">";
		}				
		
		// The target file goes in the file attribute, followed by the column and order attributes
		// named by Constants.
		lines.add("<Sort " + "file=\"" + toFilename + "\" " + Constants.COLUMN_ATTRIBUTE + "=\"" + column + "\" " + Constants.ORDER_ATTRIBUTE + "=\"" + order + "\">" + LINE_SEPARATOR);
		lines.add("  " + file + LINE_SEPARATOR);
		lines.add("</Sort>" + LINE_SEPARATOR);
		return lines;
	}
}
