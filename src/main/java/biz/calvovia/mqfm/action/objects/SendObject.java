/*
 * Holds the settings of a Send action: a local source file or single-wildcard pattern, message
 * format, priority and persistence, a remote target, an optional job file, delete or archive
 * handling, and optional encryption. performTokenization expands tokens in the path fields.
 * checkObject then validates them and fills in remoteDirectory and remoteFilename from the source
 * path when they were not given. printValues logs the settings with the pass phrase masked.
 * toStringArray serializes them as a Send element that includes the MQ and remote tags built by
 * the inherited createMQTag and createRemoteTag, so checkObject must run first for the remote tag
 * to get its default directory and filename.
 */
package biz.calvovia.mqfm.action.objects;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.handlers.IO;
import biz.calvovia.mqfm.handlers.Tokens;
import biz.calvovia.mqfm.objects.Constants;
import biz.calvovia.mqfm.objects.Cryptography;

import java.io.File;
import java.util.ArrayList;

public class SendObject 
extends 
FMFileMQObject
{
	/**
	 * Starts as an empty string rather than null; checkObject rejects both.
	 */
	public String	srcFilename = "";
	/**
	 * A single format character; the blank default is logged and written as is.
	 */
	public char		format = ' ';
	public String	jobXmlFile = null;
	public String	remoteJobXmlFile = null;	
	public String	remoteDirectory = null;
	public String	remoteFilename = null;
	/**
	 * Defaults to Constants.ARCHIVE_PATH and is serialized only when archiveFile is set.
	 */
	public String	archiveDirectory = Constants.ARCHIVE_PATH;
	public String	archiveFileName = null;
	/**
	 * -1 means no explicit priority. printValues shows it as MQPRI_PRIORITY_AS_Q_DEF, while
	 * toStringArray writes -1.
	 */
	public int		priority = -1;
	public boolean	persistence = true;
	public boolean	deleteFile = false;
	public boolean	archiveFile = false;
	public boolean	archiveCreateDir = false;
	/**
	 * Null means no encryption; when set, its key size and pass phrase are checked and serialized.
	 */
	public Cryptography crypto = null;

	public SendObject() {
		super();
	}

	@Override
	public void performTokenization() {
		if (srcFilename != null) {
			srcFilename = Tokens.replace(srcFilename, MQFM.userProperties);
		}		
		if (jobXmlFile != null) {
			jobXmlFile = Tokens.replace(jobXmlFile, MQFM.userProperties);
		}		
		if (remoteDirectory != null) {
			remoteDirectory = Tokens.replace(remoteDirectory, MQFM.userProperties);
		}		
		if (remoteFilename != null) {
			remoteFilename = Tokens.replace(remoteFilename, MQFM.userProperties);
		}		
		if (remoteJobXmlFile != null) {
			remoteJobXmlFile = Tokens.replace(remoteJobXmlFile, MQFM.userProperties);
		}		
		if (archiveDirectory != null) {
			archiveDirectory = Tokens.replace(archiveDirectory, MQFM.userProperties);
		}		
		if (archiveFileName != null) {
			archiveFileName = Tokens.replace(archiveFileName, MQFM.userProperties);
		}		
	}
	
	@Override
	public void checkObject() {
		if (remoteDirectory != null) {
			// This is a prefix test, so any remote directory whose text begins with jobs, such as
			// jobs or jobsArchive, is rejected.
			if (remoteDirectory.startsWith("jobs")) {
				throw new IllegalArgumentException("Security risk. Remote directory cannot be the \"jobs\" directory.");
			}
		}
		
		if ("".equals(srcFilename) || srcFilename == null) {
			throw new IllegalArgumentException("Missing a required tag: File");			
		}
		
		// A pattern with exactly one '*' is accepted without an existence check, e.g. *.txt or
		// ab*.txt. a*b*.txt fails because the first and last '*' positions differ. A name without
		// '*' must exist on disk.
		if (srcFilename.indexOf('*') != -1) {
			int pos = srcFilename.indexOf('*');
			int lastpos = srcFilename.lastIndexOf('*');
			
			if (pos != lastpos) {
				throw new IllegalArgumentException("Invalid filename wildcard: '" + srcFilename + "'. Send action only supports a single wildcard '*'. i.e. '*.txt' or 'tr*' or 'ab*.txt'");
			}
		} else {
			if (!(new File(srcFilename)).exists()) {
				throw new IllegalArgumentException("InputFileName '" + srcFilename + "' does not exit.");
			}
		}
		
		if (deleteFile && archiveFile) {
			throw new IllegalArgumentException("Error: User cannot specify both delete and archive together.");			
		}
		
		if (jobXmlFile != null) {
			// The job file is looked up by appending its name directly to Constants.JOBS_PATH.
			if (!(new File(Constants.JOBS_PATH + jobXmlFile)).exists()) {
				throw new IllegalArgumentException("JobFile '" + jobXmlFile + "' does not exit.");
			}
		}
		
		if (crypto != null) {
			// Only key sizes of 128, 192 and 256 are accepted, and an empty pass phrase is
			// rejected.
			if (crypto.keySize != 128 && crypto.keySize != 192 && crypto.keySize != 256) {
				throw new IllegalArgumentException("Error: You must specify a keysize attribute that is 128 or 192 or 256 for the Send action.");			
			}		
			
			if ("".equals(crypto.passPhrase)) {
				throw new IllegalArgumentException("Error: PassPhrase attribute cannot be blank for the Send action.");			
			}
		}
		
		// Defaults for the remote side: a bare filename maps to Constants.HOME_PATH plus the same
		// name, while a path is split by IO.getPath and IO.getFileName.
		String rdir = Constants.HOME_PATH;
		String rfile = srcFilename;
		
		if (srcFilename.lastIndexOf(File.separator) != -1) {
			rdir = IO.getPath(srcFilename);
			rfile = IO.getFileName(srcFilename);
		}
    	
		// Only null fields are filled, so remote values given in the action are kept. This makes
		// checkObject change the object, not just validate it.
		if (remoteDirectory == null) {
			remoteDirectory = rdir;
		}
		
		if (remoteFilename == null) {
			remoteFilename = rfile;
		}
	}
	
	@Override
	public void printValues() {
		MQFM.logger.info("     Format               = " + format);
		MQFM.logger.info("     Priority             = " + ((priority == -1) ? "MQPRI_PRIORITY_AS_Q_DEF" : priority));
		MQFM.logger.info("     Persistence          = " + ((persistence) ? "Yes" : "No"));
		MQFM.logger.info("     Input Path & Filename= " + srcFilename);
		MQFM.logger.info("     JobFile              = " + ((jobXmlFile == null) ? "" : jobXmlFile));
		MQFM.logger.info("     Delete File          = " + ((deleteFile) ? "Yes" : "No"));
		MQFM.logger.info("     Archive File         = " + ((archiveFile) ? "Yes" : "No"));
		MQFM.logger.info("     Archive Create Dir   = " + ((archiveCreateDir) ? "Yes" : "No"));
		MQFM.logger.info("     Archive Directory    = " + archiveDirectory);
		MQFM.logger.info("     Archive Filename     = " + ((archiveFileName == null) ? "" : archiveFileName));
		MQFM.logger.info("     Remote JobXmlFile    = " + ((remoteJobXmlFile == null) ? "" : remoteJobXmlFile));
		MQFM.logger.info("     Remote Directory     = " + remoteDirectory);
		MQFM.logger.info("     Remote Filename      = " + remoteFilename);
		
		if (crypto != null) {
			MQFM.logger.info("     KeySize              = " + crypto.keySize);
			MQFM.logger.info("     PassPhrase           = ********");
		}
	}
	
	/**
	 * Same output as printValues(), except that with showfilenames false the input path and remote
	 * filename lines are left out.
	 */
	public void printValues(boolean showfilenames) {
		MQFM.logger.info("     Format               = " + format);
		MQFM.logger.info("     Priority             = " + ((priority == -1) ? "MQPRI_PRIORITY_AS_Q_DEF" : priority));
		MQFM.logger.info("     Persistence          = " + ((persistence) ? "Yes" : "No"));
		if (showfilenames) {
			MQFM.logger.info("     Input Path & Filename= " + srcFilename);
		}
		MQFM.logger.info("     JobFile              = " + ((jobXmlFile == null) ? "" : jobXmlFile));
		MQFM.logger.info("     Delete File          = " + ((deleteFile) ? "Yes" : "No"));
		MQFM.logger.info("     Archive File         = " + ((archiveFile) ? "Yes" : "No"));
		MQFM.logger.info("     Archive Create Dir   = " + ((archiveCreateDir) ? "Yes" : "No"));
		MQFM.logger.info("     Archive Directory    = " + archiveDirectory);
		MQFM.logger.info("     Archive Filename     = " + ((archiveFileName == null) ? "" : archiveFileName));
		MQFM.logger.info("     Remote JobXmlFile    = " + ((remoteJobXmlFile == null) ? "" : remoteJobXmlFile));
		MQFM.logger.info("     Remote Directory     = " + remoteDirectory);
		if (showfilenames) {
			MQFM.logger.info("     Remote Filename      = " + remoteFilename);
		}
		
		if (crypto != null) {
			MQFM.logger.info("     KeySize              = " + crypto.keySize);
			MQFM.logger.info("     PassPhrase           = ********");
		}
	}
	
	@Override
	public ArrayList<String> toStringArray() {
		ArrayList<String> lines = new ArrayList<String>();
		String file = null;
		
		// The two branches differ only in the key size and pass phrase attributes, which are added
		// when crypto is set. delete and persistence are written as Y or N.
		if (crypto != null) {
			lines.add("<Send delete=\"" + (deleteFile ? "Y" : "N") + "\" " + Constants.FORMAT_ATTRIBUTE + "=\"" + format + "\" " + Constants.PRIORITY_ATTRIBUTE + "=\"" + priority + "\" " + Constants.PERSISTENCE_ATTRIBUTE + "=\"" + (persistence ? "Y" : "N") + "\" " + Constants.KEY_SIZE_ATTRIBUTE + "=\"" + crypto.keySize + "\" " + Constants.PASS_PHRASE_ATTRIBUTE + "=\"" + crypto.passPhrase + "\">" + LINE_SEPARATOR);			
		} else {
			lines.add("<Send delete=\"" + (deleteFile ? "Y" : "N") + "\" " + Constants.FORMAT_ATTRIBUTE + "=\"" + format + "\" " + Constants.PRIORITY_ATTRIBUTE + "=\"" + priority + "\" " + Constants.PERSISTENCE_ATTRIBUTE + "=\"" + (persistence ? "Y" : "N") + "\">" + LINE_SEPARATOR);
		}
		
		// The source path is split at its last separator into a dir attribute and the element
		// text; a bare name becomes the element text alone.
		if (srcFilename.indexOf(File.separator) != -1) {
			int pos = srcFilename.lastIndexOf(File.separator);
			String path = srcFilename.substring(0, pos);
			String fname = srcFilename.substring(pos + 1);
			file = "  <File dir=\"" + path + "\">" + fname + "</" + Constants.FILE_ELEMENT + ">";
		} else {
			file = "  <File>" + srcFilename + "</" + Constants.FILE_ELEMENT + ">";
		}
		
		lines.add(file + LINE_SEPARATOR);
		
		// Child elements follow in a fixed order: File, the MQ lines, the remote lines, then
		// Execute and Archive when they apply.
		ArrayList<String> mqLines = createMQTag();		
		for (int i = 0; i < mqLines.size(); i++) {
			lines.add(mqLines.get(i));
		}
	
		ArrayList<String> remLines = createRemoteTag(remoteJobXmlFile, remoteDirectory, remoteFilename);
		for (int i = 0; i < remLines.size(); i++) {
			lines.add(remLines.get(i));
		}
		
		if (jobXmlFile != null) {
			lines.add("  <Execute xmlfile=\"" + jobXmlFile + "\" />" + LINE_SEPARATOR);			
		}
		
		// tofile is added only when archiveFileName is set, and archiveDirectory goes into the
		// Constants.TO_DIR_ATTRIBUTE attribute.
		if (archiveFile) {
			lines.add("  <Archive createdir=\"" + (archiveCreateDir ? 'Y' : 'N') + "\" " + " " + Constants.TO_DIR_ATTRIBUTE + "=\"" + archiveDirectory + "\"" + ((archiveFileName == null) ? "" : " tofile=\"" + archiveFileName + "\"") + " />" + LINE_SEPARATOR);
		}
		
		lines.add("    </Send>" + LINE_SEPARATOR);
		return lines;
	}
}
