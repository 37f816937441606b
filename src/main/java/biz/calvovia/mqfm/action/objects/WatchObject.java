/*
 * Holds the settings of one Watch: the watch file, an optional job file to execute, remote target,
 * archive or delete handling, message priority and persistence, and optional encryption.
 * performTokenization deliberately does nothing, so paths are used as written. checkObject
 * validates these fields against Constants paths and fills in a default remote directory.
 * printValues logs the settings with the passphrase masked. toStringArray serialises everything
 * into a Watch element with nested MQ, remote, Execute and Archive parts.
 */
package biz.calvovia.mqfm.action.objects;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.objects.Constants;
import biz.calvovia.mqfm.objects.Cryptography;

import java.io.File;
import java.util.ArrayList;

/**
 * The Class WatchObject keeps track of all of the attributes for a Watch.
 */
public class WatchObject extends FMFileMQObject
{
	/** The watch xml file. */
	public String xmlFile = null;
	
	/** The format. */
	public char format = ' ';
	
	/** The job xml file to execute. */
	public String jobXmlFile = null;
	
	/** The remoteJobXmlFile. */
	public String remoteJobXmlFile = null;
	
	/** The remote directory. */
	public String remoteDirectory = null;
	
	/** The remote filename. */
	public String remoteFilename = null;
	
	/** The archiveDirectory. */
	public String archiveDirectory = Constants.ARCHIVE_PATH;
	
	/** The archiveFileName. */
	public String archiveFileName = null;
	
	/** The priority. */
	public int priority = -1;
	
	/** The persistence. */
	public boolean persistence = true;
	
	/** The deleteFlag. */
	public boolean deleteFile = false;
	
	/** The archiveFlag. */
	public boolean archiveFile = false;
	
	/** The archiveCreateDirFlag. */
	public boolean archiveCreateDir = false;
	
	/** The Cryptography object. */
	public Cryptography crypto = null;
	
	

	/* (non-Javadoc)
	 * @see biz.calvovia.mqfm.action.objects.FMFileMQObject#performTokenization()
	 */
	public void performTokenization()
	{
		// we will not tokenize the xml files on the watch
	}

	/**
	 *  Sanity check object.
	 *  
	 *  @throws IllegalArgumentException
	 */
	public void checkObject() throws IllegalArgumentException
	{
		// This runs before the xmlFile test, so it applies even when the watch file is missing.
		// Any value beginning with "jobs" is refused, e.g. "jobs/x" and also "jobsOld".
		if (remoteDirectory != null)
		{
			if (remoteDirectory.startsWith("jobs"))
			{
				throw new IllegalArgumentException("Security risk. Remote directory cannot be the \"jobs\" directory.");
			}
		}
		
		if (xmlFile != null)
		{
			// The name is joined directly to Constants.WATCH_PATH, so xmlFile is a name inside
			// that directory and no separator is inserted between them.
			if (!new File(Constants.WATCH_PATH + xmlFile).exists())
			{
				throw new IllegalArgumentException("Watch file name '" + xmlFile + "' does not exit in directory '" + Constants.WATCH_PATH + "'.");
			}
			
			// Delete and archive exclude each other; either one alone, or neither, passes.
			if ((deleteFile) && (archiveFile))
			{
				throw new IllegalArgumentException("Error: User cannot specify both delete and archive together.");
			}
			
			if (jobXmlFile != null)
			{
				// The job file is resolved under Constants.JOBS_PATH in the same way. A null
				// jobXmlFile skips this check, and toStringArray then writes no Execute element.
				if (!new File(Constants.JOBS_PATH + jobXmlFile).exists())
				{
					throw new IllegalArgumentException("JobFile '" + jobXmlFile + "' does not exit.");
				}
			}
			
			// checkObject also changes state here: a null remoteDirectory becomes
			// Constants.HOME_PATH, so after a passed check printValues and toStringArray see a
			// value.
			if (remoteDirectory == null)
			{
				remoteDirectory = Constants.HOME_PATH;
			}
			
			if (crypto != null)
			{
				// Only 128, 192 or 256 pass; a keySize of 512 or 0 is rejected.
				if ((crypto.keySize != 128) && (crypto.keySize != 192) && (crypto.keySize != 256))
				{
					throw new IllegalArgumentException("Error: You must specify a keysize attribute that is 128 or 192 or 256 for the Send action.");
				}
				
				// The constant comes first, so a null passPhrase does not throw here; only the
				// exact empty string is rejected.
				if ("".equals(crypto.passPhrase))
				{
					throw new IllegalArgumentException("Error: PassPhrase attribute cannot be blank for the Send action.");
				}
			}
		}
		else
		{
			// A missing xmlFile is the only case that fails for a null field; every other field
			// here is optional or defaulted.
			throw new IllegalArgumentException("Missing Watch file name.");
		}
	}

	/* (non-Javadoc)
	 * @see biz.calvovia.mqfm.action.objects.FMFileMQObject#printValues()
	 */
	public void printValues()
	{
		// Optional strings that are null are shown as empty, and flags are shown as Yes or No.
		MQFM.logger.info("     ---- Global Watch values ---- ");
		MQFM.logger.info("     Watch Path & Filename= " + xmlFile);
		MQFM.logger.info("     JobFile              = " + ((jobXmlFile == null) ? "" : jobXmlFile));
		MQFM.logger.info("     Delete File          = " + ((deleteFile) ? "Yes" : "No"));
		MQFM.logger.info("     Archive File         = " + ((archiveFile) ? "Yes" : "No"));
		MQFM.logger.info("     Archive Create Dir   = " + ((archiveCreateDir) ? "Yes" : "No"));
		MQFM.logger.info("     Archive Directory    = " + archiveDirectory);
		MQFM.logger.info("     Archive Filename     = " + ((archiveFileName == null) ? "" : archiveFileName));
		MQFM.logger.info("     Remote JobXmlFile    = " + ((remoteJobXmlFile == null) ? "" : remoteJobXmlFile));
		MQFM.logger.info("     Remote Directory     = " + remoteDirectory);
		MQFM.logger.info("     Remote Filename      = " + ((remoteFilename == null) ? "" : remoteFilename));
		MQFM.logger.info("     Format               = " + format);
		// -1 is the unset default and is logged by name rather than as a number.
		MQFM.logger.info("     Priority             = " + ((priority == -1) ? "MQPRI_PRIORITY_AS_Q_DEF" : priority));
		MQFM.logger.info("     Persistence          = " + ((persistence) ? "Yes" : "No"));
		if (crypto != null)
		{
			MQFM.logger.info("     KeySize              = " + crypto.keySize);
			// A fixed mask is printed whatever the passphrase's length, so the passphrase itself
			// never reaches the log.
			MQFM.logger.info("     PassPhrase           = ********");
		}
	}
	
	/* (non-Javadoc)
	 * @see biz.calvovia.mqfm.action.objects.FMFileMQObject#toStringArray()
	 */
	public ArrayList<String> toStringArray()
	{
		ArrayList<String> lines = new ArrayList<String>();
		
		// There are two header forms. With crypto, keysize and passphrase attributes follow
		// persistence; without it, the element carries only delete, format, priority and
		// persistence. Priority is written raw, so an unset value appears as "-1".
		if (crypto != null)
		{
			lines.add("<Watch delete=\"" + ((deleteFile) ? "Y" : "N") + "\" " +
					"format=\"" + format + "\" " +
					"priority=\"" + priority + "\" " +
					"persistence=\"" + ((persistence) ? "Y" : "N") + "\" " +
					"keysize=\"" + crypto.keySize + "\" " +
					"passphrase=\"" + crypto.passPhrase + "\">" + LINE_SEPARATOR);
		}
		else
		{
			lines.add("<Watch delete=\"" + ((deleteFile) ? "Y" : "N") + "\" " +
					"format=\"" + format + "\" " +
					"priority=\"" + priority + "\" " +
					"persistence=\"" + ((persistence) ? "Y" : "N") + "\">" + LINE_SEPARATOR);
		}
		
		// The inherited MQ tag lines follow the header, then the remote tag lines, each copied in
		// order.
		ArrayList<String> mqList = createMQTag();
		
		for (int i=0; i < mqList.size(); i++)
		{
			lines.add(mqList.get(i));
		}
		
		// This is called after checkObject has defaulted remoteDirectory, so the remote tag
		// normally carries Constants.HOME_PATH when none was given.
		ArrayList<String> remoteList = createRemoteTag(remoteJobXmlFile, remoteDirectory, remoteFilename);
		
		for (int i=0; i < remoteList.size(); i++)
		{
			lines.add(remoteList.get(i));
		}
		
		if (jobXmlFile != null)
		{
			// The bare jobXmlFile name is written, not the JOBS_PATH-prefixed path that
			// checkObject tested.
			lines.add("  <Execute xmlfile=\"" + jobXmlFile + "\" />" + LINE_SEPARATOR);
		}
		
		if (archiveFile)
		{
			// Written only when archiveFile is true; archiveDirectory defaults to
			// Constants.ARCHIVE_PATH, and tofile is left out when no name is set.
			lines.add("  <Archive " +
					"createdir=\"" + ((archiveCreateDir) ? 'Y':'N') + "\" " +
					" todir=\"" + archiveDirectory + "\" " +
					((archiveFileName == null) ? "" : "tofile=\"" + archiveFileName + "\" ") + "/>" + LINE_SEPARATOR);
		}
		
		// The closing tag is added last so that every nested element sits inside it.
		lines.add("</Watch>" + LINE_SEPARATOR);
		 
		return lines;
	}
}
