/*
 * Reads a watch configuration file from Constants.WATCH_PATH and turns each Watch element into a
 * FileWatch (type F) or a DirectoryWatch (type D). Each watch gets a SendObject that starts as a
 * copy of the default WatchObject's fields, which the element's WatchSend child then overrides.
 * setWatchObject must be called before readXMLFile, because retrieveWatchSend reads _wo for every
 * watch. Paths, names and job files pass through Tokens.replace with MQFM.userProperties. The
 * results are read back through getPollInterval and getWatches.
 */
package biz.calvovia.mqfm.xml;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.action.objects.SendObject;
import biz.calvovia.mqfm.action.objects.WatchObject;
import biz.calvovia.mqfm.handlers.IO;
import biz.calvovia.mqfm.handlers.StringUtilities;
import biz.calvovia.mqfm.handlers.Tokens;
import biz.calvovia.mqfm.mq.objects.QueueObject;
import biz.calvovia.mqfm.objects.Constants;
import biz.calvovia.mqfm.watch.DirectoryWatch;
import biz.calvovia.mqfm.watch.FileWatch;
import biz.calvovia.mqfm.watch.Watch;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * This class is responsible for the Watch XML file(s).
 */
public class WatchXml extends FMXml 
{
	// instance variables
	private int _pollInterval;
	/**
	 * Sized to the number of Watch elements and filled in document order; each read replaces the
	 * whole array.
	 */
	private Watch[] _watches;
	private WatchObject _wo = null; // watch object holding the default values
	
	public WatchXml()
	{
		super();
	}
	
	/**
	 * Set the WatchObject (this is used to copy over default values).
	 * 
	 * @param wo - WatchObject object
	 */
	public void setWatchObject(WatchObject wo)
	{
		// Only the reference is stored, and retrieveWatchSend reads its fields each time it builds
		// a SendObject.
		_wo = wo;
	}
	
	/**
	 * Read the specified XML config file.
	 * 
	 * @param file - filename
	 * @throws JDOMException
	 * @throws IOException
	 */
	public void readXMLFile(String file) throws JDOMException, IOException
	{
		Element rootElement = null;
		Element interval = null;
		SendObject send = null;
		SAXBuilder	saxBuilder = new SAXBuilder(true);
		
		// create JDOM tree
		Document jdomDocument = saxBuilder.build(Constants.WATCH_PATH + file);
			
		// Get the root element
		rootElement = jdomDocument.getRootElement();
		
		// get the polling interval
		interval = rootElement.getChild(Constants.POLL_INTERVAL_ELEMENT);

		// The interval is kept in seconds, and 15 is the fallback value passed to
		// StringUtilities.stringToInt.
		_pollInterval = StringUtilities.stringToInt(interval.getTextTrim(), 15);
		// The value 5 is accepted and 4 throws; a rejected interval stops the read before any
		// watch is built.
		if (_pollInterval < 5)
			throw new JDOMException("The PollInterval must be bigger than 5 seconds");
		
		List children = rootElement.getChildren(Constants.WATCH_ELEMENT);
		// count is the next free slot, so the array ends up fully filled in the same order as the
		// Watch elements.
		_watches = new Watch[children.size()];			
		int count = 0;
		
		for (Iterator i = children.iterator(); i.hasNext();) 
		{
			Element child = (Element) i.next();
			// Matched without regard to case, so "f" and "F" both build a FileWatch.
			String type = child.getAttribute(Constants.TYPE_ATTRIBUTE).getValue();
			Watch w = null;
			
			if ("F".equalsIgnoreCase(type))
			{
				Element fileElement = child.getChild(Constants.FILE_ELEMENT);
				String name = fileElement.getTextTrim();
				String path = null;
				
				// With a dir attribute, the file name is joined to that directory; without one,
				// the element text is the path. Tokens are replaced after the join, so tokens in
				// either part are expanded.
				if (fileElement.getAttribute(Constants.DIR_ATTRIBUTE) != null)
				{
					path = IO.apendFileToPath(fileElement.getAttribute(Constants.DIR_ATTRIBUTE).getValue(), name);						
				}
				else
					path = name;
				
				// are tokens used?
				path = Tokens.replace(path, MQFM.userProperties);				
				
				w = new FileWatch(path);
			}
			else if ("D".equalsIgnoreCase(type))
			{
				Element extElem = null;
				String[] extensions = null;
				Element directoryElement = child.getChild(Constants.DIRECTORY_ELEMENT);
				String name = directoryElement.getTextTrim();				
				boolean isSendOnStartup = false;
					
				String sendOnStartup = directoryElement.getAttribute(Constants.SEND_ON_STARTUP).getValue();
				// Only the first letter counts after upper-casing, so "yes" and "y" both turn
				// startup sending on and any other value leaves it off.
				if (sendOnStartup.toUpperCase().charAt(0) == 'Y')
				{
					isSendOnStartup = true;
				}
							
				// are tokens used?
				name = Tokens.replace(name, MQFM.userProperties);								
				
				// see if the directory exists
				File fFile = new File(name);
				// The check runs on the token-replaced name. FileNotFoundException is an
				// IOException, so one missing directory ends the whole read.
				if (!fFile.exists())
				{
					throw new FileNotFoundException("Watch: " + name + " not found!");
				}

				// Extensions keep their element order. With no Extension elements, the single
				// pattern "*" is used.
				List suffixes = child.getChildren(Constants.EXTENSION_ELEMENT);
				// does the suffix exists?
				if (suffixes.size() > 0)
				{
					extensions = new String[suffixes.size()];
					int extensionCount = 0;
					for (Iterator i2 = suffixes.iterator(); i2.hasNext();)
					{
						extElem = (Element) i2.next();
						extensions[extensionCount++] = extElem.getTextTrim();
					}
				}
				else
				{
					extensions = new String[1];						
					extensions[0] = "*";
				}
				
				w = new DirectoryWatch(name, extensions, isSendOnStartup);
			}
			
			// get the WatchSend element
			send = retrieveWatchSend(child);
			
			// Every watch, of either type, gets its own SendObject built from the same defaults.
			w.setSendObject(send);						
			_watches[count++] = w;
		}	
	}

	/**
	 * Retrieve the Watch-Send element.
	 * 
	 * @param child - Element object
	 * @return SendObject - send object
	 * @throws JDOMException
	 */
	private SendObject retrieveWatchSend(Element child) 
		throws JDOMException
	{
		// Defaults are copied field by field, and per-watch values from WatchSend replace them
		// only when that element exists. Token replacement at the end runs on the job and remote
		// fields in both cases.
		SendObject send = new SendObject();
		// copy over the defaults
		send.mqXMLFile = _wo.mqXMLFile;
		send.CCDTFile = _wo.CCDTFile;
		send.qMgrName = _wo.qMgrName;
		send.qObject = _wo.qObject;
		send.format = _wo.format;
		send.jobXmlFile = _wo.jobXmlFile;
		send.remoteJobXmlFile = _wo.remoteJobXmlFile;
		send.remoteDirectory = _wo.remoteDirectory;
		send.remoteFilename = _wo.remoteFilename;
		send.archiveDirectory = _wo.archiveDirectory;
		send.archiveFileName = _wo.archiveFileName;
		send.archiveCreateDir = _wo.archiveCreateDir;
		send.priority = _wo.priority;
		send.persistence = _wo.persistence;
		send.deleteFile = _wo.deleteFile;
		send.archiveFile = _wo.archiveFile;
		send.crypto = _wo.crypto;
		
		if (child.getChild(Constants.WATCH_SEND_ELEMENT) != null)
		{
			Element watchSend = child.getChild(Constants.WATCH_SEND_ELEMENT);
														
			// The default's onErrorFail is passed as the fallback, so this field changes only when
			// a WatchSend element exists.
			send.onErrorFail = getOnErrorFailAttribute(watchSend, _wo.onErrorFail);
			
			if (watchSend.getChild(Constants.MQ_ELEMENT) != null)
			{
				Element mq = watchSend.getChild(Constants.MQ_ELEMENT);
	
				if (mq.getChild(Constants.MQFILE_ELEMENT) != null)
				{
					// Tokens are replaced before the existence check, so the check tests the real
					// file name under Constants.MQ_PATH.
					send.mqXMLFile = Tokens.replace(mq.getChild(Constants.MQFILE_ELEMENT).getTextTrim(), MQFM.userProperties);
					// The named MQ file, its tokens replaced, must exist under Constants.MQ_PATH, or
					// reading fails.
					File fFile = new File(Constants.MQ_PATH + send.mqXMLFile);
					if (!fFile.exists())
					{
						throw new JDOMException("Error: The MQ XML file does not exists : " + Constants.MQ_PATH + send.mqXMLFile);
					}
				}
				if (mq.getChild(Constants.CCDTFILE_ELEMENT) != null)
				{
					send.CCDTFile = mq.getChild(Constants.CCDTFILE_ELEMENT).getTextTrim();
				}
				// This runs after both possible overrides. A default mqXMLFile copied from _wo
				// plus a CCDTFile given here also throws, just as two explicit values do.
				if (send.mqXMLFile != null && send.CCDTFile != null)
				{
					throw new JDOMException("Error: Do not specify both MQFile and CCDTFile elements.");
				}
				if (mq.getChild(Constants.QMGRNAME_ELEMENT) != null)
				{
					send.qMgrName = mq.getChild(Constants.QMGRNAME_ELEMENT).getTextTrim();
				}
				
				Element queueNameElement = null;
				if ((queueNameElement = mq.getChild(Constants.QUEUENAME_ELEMENT)) != null)
				{
					// A new QueueObject is made here, so the default's queue object is not changed
					// by this element.
					send.qObject = new QueueObject();
					send.qObject.qName = queueNameElement.getTextTrim();

					if (queueNameElement.getAttribute(Constants.QMGRNAME_ATTRIBUTE) != null)
						send.qObject.qMgrName = queueNameElement.getAttribute(Constants.QMGRNAME_ATTRIBUTE).getValue().trim();
					else 
						send.qObject.qMgrName = null;
				}
				
				// are any tokens used?
				if (send.mqXMLFile != null)
					send.mqXMLFile = Tokens.replace(send.mqXMLFile, MQFM.userProperties);				
				if (send.CCDTFile != null)
					send.CCDTFile = Tokens.replace(send.CCDTFile, MQFM.userProperties);				
				if (send.qMgrName != null)
					send.qMgrName = Tokens.replace(send.qMgrName, MQFM.userProperties);				
				// When no QueueName element was given, send.qObject is the same object as
				// _wo.qObject, so this replacement writes into the shared default.
				if (send.qObject != null)
					send.qObject.qName = Tokens.replace(send.qObject.qName, MQFM.userProperties);		
				if (send.qObject != null && send.qObject.qMgrName != null)
					send.qObject.qMgrName = Tokens.replace(send.qObject.qMgrName, MQFM.userProperties);					
			} // end-if "MQ" element exists
				
			if (watchSend.getChild(Constants.EXECUTE_ELEMENT) != null)
			{
				Element execute = watchSend.getChild(Constants.EXECUTE_ELEMENT);
				
				if (execute.getAttribute(Constants.XML_FILE_ATTRIBUTE) != null)
					send.jobXmlFile = execute.getAttribute(Constants.XML_FILE_ATTRIBUTE).getValue();
			}
			
			if (watchSend.getChild(Constants.ARCHIVE_ELEMENT) != null)
			{
				Element archive = watchSend.getChild(Constants.ARCHIVE_ELEMENT);
				
				if (archive.getAttribute(Constants.TO_DIR_ATTRIBUTE) != null)
					send.archiveDirectory = archive.getAttribute(Constants.TO_DIR_ATTRIBUTE).getValue();
				
				if (archive.getAttribute(Constants.TO_FILE_ATTRIBUTE) != null)
					send.archiveFileName = archive.getAttribute(Constants.TO_FILE_ATTRIBUTE).getValue();
				
				if (archive.getAttribute(Constants.CREATE_DIR_ATTRIBUTE) != null)
				{
					String createDir = archive.getAttribute(Constants.CREATE_DIR_ATTRIBUTE).getValue().toUpperCase();
					
					// Only the first character counts: "yes" sets archiveCreateDir. Any other
					// value leaves the copied default in place.
					if (createDir.charAt(0) == 'Y' || createDir.charAt(0) == 'y')
						send.archiveCreateDir = true;
				}
				
				// An Archive element turns archiving on by its presence alone, even with no
				// attributes.
				send.archiveFile = true;
			}
			
			if (watchSend.getChild(Constants.REMOTE_ELEMENT) != null)
			{
				Element remote = watchSend.getChild(Constants.REMOTE_ELEMENT);
				
				if (remote.getChild(Constants.EXECUTE_ELEMENT) != null)
				{								
					Element execute = remote.getChild(Constants.EXECUTE_ELEMENT);
					
					if (execute.getAttribute(Constants.XML_FILE_ATTRIBUTE) != null)
						send.remoteJobXmlFile = execute.getAttribute(Constants.XML_FILE_ATTRIBUTE).getValue();
				}
				
				if (remote.getChild(Constants.DIRECTORY_ELEMENT) != null)										
					send.remoteDirectory = remote.getChild(Constants.DIRECTORY_ELEMENT).getTextTrim();
				
				if (remote.getChild(Constants.FILENAME_ELEMENT) != null)										
					send.remoteFilename = remote.getChild(Constants.FILENAME_ELEMENT).getTextTrim();
			}
			
			// -1 is the fallback passed for a priority that is not a number. Format keeps only the
			// first letter, upper-cased, so "text" is stored as 'T'.
			send.priority = StringUtilities.stringToInt(watchSend.getAttribute(Constants.PRIORITY_ATTRIBUTE).getValue(), -1);
			send.format = watchSend.getAttribute(Constants.FORMAT_ATTRIBUTE).getValue().toUpperCase().charAt(0);
			
			String persistence = watchSend.getAttribute(Constants.PERSISTENCE_ATTRIBUTE).getValue().toUpperCase();
			// Persistence is always set here, to true or false, replacing the default either way.
			if (persistence.charAt(0) == 'Y')
			{
				send.persistence = true;
			}
			else
			{
				send.persistence = false;
			}
			
			String delete = watchSend.getAttribute(Constants.DELETE_ATTRIBUTE).getValue().toUpperCase();
			// Deletion can only be switched on. A default deleteFile of true stays true even when
			// the attribute starts with 'N'.
			if (delete.charAt(0) == 'Y')
			{
				send.deleteFile = true;
			}
		}
		
		// are any tokens used?
		if (send.srcFilename != null)
			send.srcFilename = Tokens.replace(send.srcFilename, MQFM.userProperties);			
		// These replacements run outside the WatchSend branch, so values copied from _wo also get
		// their tokens expanded.
		if (send.jobXmlFile != null)
			send.jobXmlFile = Tokens.replace(send.jobXmlFile, MQFM.userProperties);			
		if (send.remoteDirectory != null)
			send.remoteDirectory = Tokens.replace(send.remoteDirectory, MQFM.userProperties);			
		if (send.remoteFilename != null)
			send.remoteFilename = Tokens.replace(send.remoteFilename, MQFM.userProperties);			
		if (send.remoteJobXmlFile != null)
			send.remoteJobXmlFile = Tokens.replace(send.remoteJobXmlFile, MQFM.userProperties);			
		
		return send;
	}
	
	/**
	 * Get the polling interval.
	 * 
	 * @return int - polling interval in milliseconds
	 */
	public int getPollInterval()
	{
		// Converts the stored seconds to milliseconds, so the fallback of 15 is returned as 15000.
		return _pollInterval * 1000;
	}
	
	/**
	 * Get the Watch objects.
	 * 
	 * @return Watch[] - array of Watch objects
	 */
	public Watch[] getWatches()
	{
		return _watches;
	}
}
