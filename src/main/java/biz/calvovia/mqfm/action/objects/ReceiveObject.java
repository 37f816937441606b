/*
 * Holds the settings for receiving messages: an optional backout queue, default job file,
 * directory and file name, override flags, a processing type, append and directory-creation flags,
 * and optional encryption settings. Tokenization only touches the backout queue and queue manager
 * names; checkObject requires each checked override to have its matching default and the
 * encryption settings to be usable; toStringArray writes a Receive element, the inherited MQ tag
 * lines and a Default block.
 */
package biz.calvovia.mqfm.action.objects;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.handlers.Tokens;
import biz.calvovia.mqfm.mq.objects.QueueObject;
import biz.calvovia.mqfm.objects.Constants;
import biz.calvovia.mqfm.objects.Cryptography;

import java.util.ArrayList;

public class ReceiveObject extends FMFileMQObject
{
	public QueueObject backOutQName = null;
	/**
	 * Starts at Constants.HOME_PATH, which toStringArray writes in the Default block whenever this
	 * field is non-null.
	 */
	public String defaultDirectory = Constants.HOME_PATH;
	public String defaultFilename = null;
	public String defaultJobXmlFile = null;
	/**
	 * Expected to be one of the Constants processing-type codes; printValues shows any other value
	 * as Invalid, and toStringArray writes the raw character.
	 */
	public char processType = Constants.ONE_PASS;
	public boolean getWithConvert = false;
	public boolean overrideDirectoryName = false;
	public boolean overrideFileName = false;	
	public boolean overrideJobName = false;	
	public boolean createDir = false;
	public boolean append = false;
	public Cryptography crypto = null;
	
	@Override
	public void performTokenization()
	{
		if (backOutQName != null)
		{
			if (backOutQName.qName != null)
			{
				backOutQName.qName = Tokens.replace(backOutQName.qName, MQFM.userProperties);
			}

			if (backOutQName.qMgrName != null)
			{
				backOutQName.qMgrName = Tokens.replace(backOutQName.qMgrName, MQFM.userProperties);
			}
		}
	}
	
	@Override
	public void checkObject()
	{
		// An override flag without its default throws here; overrideDirectoryName is not checked.
		if (overrideJobName == true &&
			this.defaultJobXmlFile == null)
		{
			throw new IllegalArgumentException("Error: You must specify a Default / XmlJobFile to use the 'override' attribute.");
		}

		if (overrideFileName == true &&
			this.defaultFilename == null)
		{
			throw new IllegalArgumentException("Error: You must specify a Default / FileName to use the 'override' attribute.");
		}
		
		if (crypto != null)
		{
			// A set crypto object needs a key size of exactly 128, 192 or 256 and a passphrase
			// that is not the empty string; a null passphrase passes, since the literal is the
			// receiver of equals.
			if (crypto.keySize != 128 &&
				crypto.keySize != 192 &&
				crypto.keySize != 256)
			{
				throw new IllegalArgumentException("Error: You must specify a keysize attribute that is 128 or 192 or 256 for the Send action.");
			}
			
			if ("".equals(crypto.passPhrase))
			{
				throw new IllegalArgumentException("Error: PassPhrase attribute cannot be blank for the Send action.");
			}
		}		
	}

	@Override
	public void printValues()
	{
		MQFM.logger.info("     GetWithConvert       = " + getWithConvert);
		MQFM.logger.info("     BackOutQName         = " + (backOutQName == null ? "" : backOutQName));
		MQFM.logger.info("     Default JobFile      = " + (defaultJobXmlFile == null ? "" : defaultJobXmlFile));
		MQFM.logger.info("     Default Directory Path= " + defaultDirectory);
		MQFM.logger.info("     Default Filename     = " + (defaultFilename == null ? "" : defaultFilename));
		MQFM.logger.info("     Override JobXmlFile  = " + overrideJobName);
		MQFM.logger.info("     Override Directory   = " + overrideDirectoryName);
		MQFM.logger.info("     Override File Name   = " + overrideFileName);
		MQFM.logger.info("     Append               = " + append);
		MQFM.logger.info("     Create Directory     = " + createDir);
	
		String processTypeName = "Invalid";
		if (processType == Constants.ONE_PASS)
		{
			processTypeName = "OnePass";
		}
		else if (processType == Constants.RUN_UNTIL_EMPTY)
		{
			processTypeName = "RunUntilEmpty";
		}
		else if (processType == Constants.TRIGGERED)
		{
			processTypeName = "Triggered";
		}
		else if (processType == Constants.DAEMON)
		{
			processTypeName = "Daemon";
		}
		
		MQFM.logger.info("     Processing Type      = " + processTypeName);

		if (crypto != null)
		{
			MQFM.logger.info("     KeySize            = " + crypto.keySize);
			// The passphrase is masked rather than written to the log.
			MQFM.logger.info("     PassPhrase         = ********");
		}
	}

	@Override
	public ArrayList<String> toStringArray()
	{
		ArrayList<String> list = new ArrayList<>();

		list.add("<Receive" + " getwithconvert=\"" + getWithConvert + "\"" + " " +
				 Constants.RUN_ATTRIBUTE + "=\"" + processType + "\"" + " " + 
				 Constants.APPEND_ATTRIBUTE + "=\"" + append + "\"" + " " + Constants.CREATE_DIR_ATTRIBUTE + "=\"" + createDir + "\"" + ">" + LINE_SEPARATOR);

		ArrayList<String> mq_list = createMQTag();
		
		for (int i = 0; i < mq_list.size(); i++)
		{
			list.add(mq_list.get(i));
		}
				
		// The Default block lists only the non-null defaults, each on its own indented line, and
		// is left out when all three are null.
		if (defaultJobXmlFile != null ||
			defaultDirectory != null ||
			defaultFilename != null)
		{
			list.add("  <Default>" + LINE_SEPARATOR);

			if (defaultJobXmlFile != null)
			{
				list.add("    <" + Constants.EXECUTE_ELEMENT + ">" + defaultJobXmlFile + "</" + Constants.EXECUTE_ELEMENT + ">" + LINE_SEPARATOR);
			}

			if (defaultDirectory != null)
			{
				list.add("    <" + Constants.DIRECTORY_ELEMENT + ">" + defaultDirectory + "</" + Constants.DIRECTORY_ELEMENT + ">" + LINE_SEPARATOR);
			}

			if (defaultFilename != null)
			{
				list.add("    <" + Constants.FILENAME_ELEMENT + ">" + defaultFilename + "</" + Constants.FILENAME_ELEMENT + ">" + LINE_SEPARATOR);	
			}
			
			list.add("  </Default>" + LINE_SEPARATOR);
		}

		list.add("</Receive>" + LINE_SEPARATOR);
		
		return list;
	}
}
