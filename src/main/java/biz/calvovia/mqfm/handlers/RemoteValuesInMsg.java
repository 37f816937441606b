package biz.calvovia.mqfm.handlers;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.action.objects.ReceiveObject;
import biz.calvovia.mqfm.objects.Constants;
import biz.calvovia.mqfm.xml.EmbeddedMsgXml;

import com.ibm.mq.MQMessage;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

import org.jdom.JDOMException;

public class RemoteValuesInMsg
{
	private int    xmlDataLength    = 0;
	private String jobFileInMsg     = null;
 	private String directoryInMsg   = null;
 	private String filenameInMsg    = null;
	private boolean _runJob         = false;
	private String  _jobXmlFile     = null;
	private String  _toPathAndFilename = null;
 	private String  _directory      = null;

	/**
	 * Constructor
	 */
	public RemoteValuesInMsg() 
	{
	}

	/**
	 * Process the values from the message.
	 *
	 * @param obj	    - ReceiveObject
	 * @param message   - MQMessage
	 * @param index     - int
	 * @throws JDOMException
	 * @throws IOException
	 */
	public int processValues(ReceiveObject obj, MQMessage message, int index) 
		throws JDOMException, IOException   
	{
		DecimalFormat myFormatter = new DecimalFormat("0000");

		// Initialize local variables
		boolean bOverrideJobName = obj.overrideJobName;
		boolean bOverrideDirectoryName = obj.overrideDirectoryName;
		boolean bOverrideFileName = obj.overrideFileName;

		_directory = obj.defaultDirectory;
		_runJob = false;
		_jobXmlFile = obj.defaultJobXmlFile;
		_toPathAndFilename = null;
		xmlDataLength = 0;
	    jobFileInMsg = null;
	    directoryInMsg = null;
	    filenameInMsg = null;
	    // The feedback field flags whether the message carries remote values
	    if ((message.feedback & Constants.MQFM_MSG) == Constants.MQFM_MSG)
		{
	    	this.extractRemoteValues(message);
		}
	    else
	    {
	    	// Default to local settings because there are no remote values
	    	bOverrideJobName = true;
	    	bOverrideDirectoryName = true;
	    	bOverrideFileName = true;
	    }
        if (bOverrideJobName)
        {
        	// Use local setting to determine if the job should run
        	if (obj.defaultJobXmlFile != null)
        	{
        		_runJob = true;
        	}
        }
        else
        {
        	_jobXmlFile = jobFileInMsg;
        	if ( ("".equals(_jobXmlFile)) || (_jobXmlFile == null) )
        	{
        		_runJob = false;
        	}
        	else
        	{
        		_runJob = true;
        	}
        }
        if (bOverrideDirectoryName)
        {
        	// _directory is already set
        }
        else
        {
        	_directory = directoryInMsg;
        }
        _directory = Tokens.replace(_directory, MQFM.userProperties);
        if (bOverrideFileName)
        {
        	if ( (obj.defaultFilename == null ) || ( "".equals(obj.defaultFilename) ) )
        	{
	    	    _toPathAndFilename = IO.apendFileToPath(_directory, "MQFM_" + myFormatter.format(index+1) + ".txt");
        	}
        	else
        	{
	    	    _toPathAndFilename = IO.apendFileToPath(_directory, obj.defaultFilename);
        	}
        }
        else
        {
    	    _toPathAndFilename = IO.apendFileToPath(_directory, filenameInMsg);
        }
        _toPathAndFilename = Tokens.replace(obj.actionName, _toPathAndFilename, null, (index + 1), MQFM.userProperties);
        if (_runJob == true)
        {        
        	_jobXmlFile = Tokens.replace(obj.actionName, _jobXmlFile, MQFM.userProperties);    	
        }
        return 0;
	}
	
	/**
	 * Extract the values from the message
	 * 
	 * @param message
	 * @throws IOException
	 * @throws JDOMException
	 */
	private void extractRemoteValues(MQMessage message) 
		throws IOException, JDOMException
	{
	    // Check if the message carries the remote values as embedded XML
        if ((message.feedback & Constants.MQFM_XML_EMBEDDED_MSG) == Constants.MQFM_XML_EMBEDDED_MSG)
        {
        	// Get the length because the data contains the XML
            xmlDataLength  = ((( 0xff & message.correlationId[0] ) << 24 ) |
            		               (( 0xff & message.correlationId[1] ) << 16 ) |
            					   (( 0xff & message.correlationId[2] ) << 8  ) | 
            					    ( 0xff & message.correlationId[3] ) );				            		
    	    byte[] xmlData = new byte[xmlDataLength]; 		            
            // Extract the embedded XML data from the MQ message
    	    message.readFully(xmlData);

        	EmbeddedMsgXml   embeddedMsgXml = new EmbeddedMsgXml();

        	embeddedMsgXml.readXMLFile(xmlData);
        	if ((message.feedback & Constants.MQFM_START_JOB) == Constants.MQFM_START_JOB)
        	{
        	    jobFileInMsg = embeddedMsgXml.getJobFile();
        	}        	
    	    directoryInMsg = embeddedMsgXml.getDirectory();
    	    filenameInMsg = embeddedMsgXml.getFilename();
        }
        else
        {
        	if ((message.feedback & Constants.MQFM_START_JOB) == Constants.MQFM_START_JOB)
        	{	
        		jobFileInMsg = (new String(message.correlationId, "ISO-8859-1")).trim() + ".xml"; 
        	}
        	directoryInMsg = (new String(message.accountingToken, "ISO-8859-1")).trim();
        	filenameInMsg = message.applicationIdData.trim();
        }
        // See if the directory string has the file separator on the end
        if (directoryInMsg.endsWith(File.separator) == false)
        {
        	directoryInMsg += File.separator;
        }
        MQFM.logger.info("Remote values:");
	    MQFM.logger.info("    JobFile             = " + (jobFileInMsg == null ? "" : jobFileInMsg));
	    MQFM.logger.info("    Directory           = " + directoryInMsg);
	    MQFM.logger.info("    File Name           = " + filenameInMsg);
	}

	/**
	 * @return the _runJob
	 */
	public boolean isRunJob() 
	{
		return _runJob;
	}

	/**
	 * @return the _jobXmlFile
	 */
	public String getJobXmlFile() 
	{
		return _jobXmlFile;
	}

	/**
	 * @return the _toPathAndFilename
	 */
	public String getToPathAndFilename() 
	{
		return _toPathAndFilename;
	}

	/**
	 * @return the _directory
	 */
	public String getDirectory() 
	{
		return _directory;
	}
	
	/**
	 * @return the xmlDataLength
	 */
	public int getXmlDataLength() 
	{
		return xmlDataLength;
	}
}
