/*
 * Loads a job definition XML file and turns it into an ordered list of FMObject action beans, an
 * optional on-error handler and a table of ${name} property tokens. readXMLFile parses the file
 * with a validating SAXBuilder and runs retrieveGlobal before anything else, so Global defaults,
 * properties and log file settings are in place before the Actions element reaches extractActions.
 * extractActions maps each child tag to one retrieveX builder and keeps document order. Builders
 * that talk to MQ call retrieveMQ first, which fills shared scratch fields that the builder copies
 * straight away. If and Else blocks call extractActions again for their nested actions, and
 * results are read back through getActions, getOnError and getProperties.
 */
package biz.calvovia.mqfm.xml;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.action.objects.AppendObject;
import biz.calvovia.mqfm.action.objects.CopyObject;
import biz.calvovia.mqfm.action.objects.DecryptFileObject;
import biz.calvovia.mqfm.action.objects.DeleteObject;
import biz.calvovia.mqfm.action.objects.ElseObject;
import biz.calvovia.mqfm.action.objects.EncryptFileObject;
import biz.calvovia.mqfm.action.objects.ExecuteObject;
import biz.calvovia.mqfm.action.objects.FMObject;
import biz.calvovia.mqfm.action.objects.IfObject;
import biz.calvovia.mqfm.action.objects.LaunchObject;
import biz.calvovia.mqfm.action.objects.MergeObject;
import biz.calvovia.mqfm.action.objects.MergeSortObject;
import biz.calvovia.mqfm.action.objects.MoveObject;
import biz.calvovia.mqfm.action.objects.OnErrorObject;
import biz.calvovia.mqfm.action.objects.PutQuitObject;
import biz.calvovia.mqfm.action.objects.ReceiveObject;
import biz.calvovia.mqfm.action.objects.RenameObject;
import biz.calvovia.mqfm.action.objects.ReplaceTextObject;
import biz.calvovia.mqfm.action.objects.ScheduleObject;
import biz.calvovia.mqfm.action.objects.SendEmailObject;
import biz.calvovia.mqfm.action.objects.SendObject;
import biz.calvovia.mqfm.action.objects.SleepObject;
import biz.calvovia.mqfm.action.objects.SortObject;
import biz.calvovia.mqfm.action.objects.TarObject;
import biz.calvovia.mqfm.action.objects.TouchObject;
import biz.calvovia.mqfm.action.objects.UnTarObject;
import biz.calvovia.mqfm.action.objects.UnZipObject;
import biz.calvovia.mqfm.action.objects.WatchObject;
import biz.calvovia.mqfm.action.objects.ZipObject;
import biz.calvovia.mqfm.handlers.IO;
import biz.calvovia.mqfm.handlers.StringUtilities;
import biz.calvovia.mqfm.handlers.Tokens;
import biz.calvovia.mqfm.mq.objects.QueueObject;
import biz.calvovia.mqfm.objects.Constants;
import biz.calvovia.mqfm.objects.Cryptography;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Parse state lives on the instance and is never cleared: a second readXMLFile on the same object
 * starts with the properties, Global defaults and on-error object left by the first call, and
 * overwrites only what the new Global element sets. getOnErrorFailAttribute is not declared here
 * and comes from FMXml; every builder passes it the current Global default as its fallback
 * argument.
 */
public class MQFMXml extends FMXml
{
    /**
     * Null until readXMLFile finishes; getActions returns whatever is held here, so a caller that
     * reads it before loading gets null.
     */
    private ArrayList<FMObject>     _actionAL       = null;
    /**
     * Keys are stored wrapped as "${" + name + "}", so a Property named dir is held under the key
     * ${dir}. The same table is passed to every Tokens.replace call, and addServerSettings adds
     * the host name and IP address tokens to it.
     */
    private Hashtable<String,String> _properties    = new Hashtable<String,String>();
    /**
     * Created lazily by retrieveGlobal, and only when Global has an OnError child holding an
     * Execute or SendEmail element; otherwise it stays null.
     */
    private OnErrorObject           _onError        = null;
	
    /**
     * Scratch values written by retrieveMQ on each call and copied by the calling builder right
     * after. A nested If block runs retrieveMQ again for its inner actions, so a builder must copy
     * these four fields before it parses any child that could reach extractActions.
     */
    private String                  mqXMLFile       = null;
    private String                  CCDTFile        = null;
    private String                  qMgrName        = null;
    private QueueObject             qObject         = null;
	
    /**
     * Filled only from the Global MQ element and left null when it is absent. retrieveMQ copies
     * them into the scratch fields at the start of every MQ action, so they act as per-action
     * fallbacks.
     */
    private String                  defaultMQXmlFile   = null;
    private String                  defaultCCDTFile    = null;
    private String                  defaultQMgrName    = null;
    private QueueObject             defaultQObject     = null;
    /**
     * Read only by retrieveReceive, which hands this same instance to every Receive action without
     * its own BackOutQName.
     */
    private QueueObject             defaultBackOutQObject = null;
    /**
     * Starts true and can be changed by a Global OnErrorFail setting. Every action, including
     * nested If and Else blocks, passes this value as the fallback for its own setting.
     */
    private boolean                 defaultOnErrorFail = true;
	/**
	 * retrieveGlobal dereferences this when Global has a LogFile element, so setLogger has to run
	 * before readXMLFile in that case.
	 */
	private Logger 					logger;

    public void setLogger(Logger logger) {
    	this.logger = logger;
    }
    
    /**
     * Order matters: Global must be read first so properties, defaults and defaultOnErrorFail
     * exist when the actions are built. addServerSettings runs only after every action has been
     * built, so the host name and IP tokens are in the table for callers of getProperties but not
     * during any Tokens.replace call made while parsing.
     */
    public void readXMLFile(String xmlFileName) throws JDOMException, IOException
    {
    	SAXBuilder saxb = new SAXBuilder(true);
    	// DTD validation stays on, but external general entities are not resolved
    	saxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
        // The name is passed to SAXBuilder.build as a system identifier. A document that fails DTD
        // validation or is not well formed raises JDOMException, and I/O failures raise
        // IOException; nothing is stored in either case.
        Document document = saxb.build(xmlFileName);
        Element root = document.getRootElement();
        // Global is optional. Without it, all MQ defaults stay null, the backout queue stays null
        // and defaultOnErrorFail keeps its current value.
        if (root.getChild(Constants.GLOBAL_ELEMENT) != null)
        {
            retrieveGlobal(root);
        }
        // The Actions child is passed on without a null check, so the load depends on the document
        // containing one.
        _actionAL = extractActions(root.getChild(Constants.ACTIONS_ELEMENT));
        addServerSettings();
    }
    
    public ArrayList<FMObject> extractActions(Element actions) throws JDOMException
    {
        ArrayList<FMObject> fmOb = new ArrayList<FMObject>();
        String actionTag = null;
        // JDOM getChildren returns only child elements, so text and comments between actions are
        // skipped. The list keeps document order, which becomes the run order of the returned
        // actions.
        for (Object action : actions.getChildren())
        {
            actionTag = ((Element) action).getName();
            if (Constants.SEND_ELEMENT.equals(actionTag))
            {
                fmOb.add(retrieveSend(((Element) action)));
            }
            else if (Constants.WATCH_ELEMENT.equals(actionTag))
            {
                fmOb.add(retrieveWatch(((Element) action)));
            }
            else if (Constants.RECEIVE_ELEMENT.equals(actionTag))
            {
                fmOb.add(retrieveReceive(((Element) action)));
            }
            else if (Constants.PUTQUIT_ELEMENT.equals(actionTag))
            {
                fmOb.add(retrievePutQuit(((Element) action)));
            }
            else if (Constants.EXECUTE_ELEMENT.equals(actionTag))
            {
                fmOb.add(retrieveExecute(((Element) action)));
            }
            else if (Constants.IF_ELEMENT.equals(actionTag))
            {
                fmOb.add(retrieveIf(((Element) action)));
            }
            else if (Constants.LAUNCH_ELEMENT.equals(actionTag))
            {
                fmOb.add(retrieveLaunch(((Element) action)));
            }
            else if (Constants.SCHEDULE_ELEMENT.equals(actionTag))
            {
                fmOb.add(retrieveSchedule(((Element) action)));
            }
            else if (Constants.SEND_EMAIL_ELEMENT.equals(actionTag))
            {
                fmOb.add(retrieveSendEmail(((Element) action)));
            }
            else if (Constants.SLEEP_ELEMENT.equals(actionTag))
            {
                fmOb.add(retrieveSleep(((Element) action)));
            }
            else if (Constants.APPEND_ELEMENT.equals(actionTag))
            {
                fmOb.add(retrieveAppend(((Element) action)));
            }
            else if (Constants.COPY_ELEMENT.equals(actionTag))
            {
                fmOb.add(retrieveCopy(((Element) action)));
            }
            else if (Constants.DECRYPT_FILE_ELEMENT.equals(actionTag))
            {
                fmOb.add(retrieveDecryptFile(((Element) action)));
            }
            else if (Constants.DELETE_ELEMENT.equals(actionTag))
            {
                fmOb.add(retrieveDelete(((Element) action)));
            }
            else if (Constants.ENCRYPT_FILE_ELEMENT.equals(actionTag))
            {
                fmOb.add(retrieveEncryptFile(((Element) action)));
            }
            else if (Constants.MERGE_ELEMENT.equals(actionTag))
            {
                fmOb.add(retrieveMerge(((Element) action)));
            }
            else if (Constants.MERGE_SORT_ELEMENT.equals(actionTag))
            {
                fmOb.add(retrieveMergeSort(((Element) action)));
            }
            else if (Constants.MOVE_ELEMENT.equals(actionTag))
            {
                fmOb.add(retrieveMove(((Element) action)));
            }
            else if (Constants.RENAME_ELEMENT.equals(actionTag))
            {
                fmOb.add(retrieveRename(((Element) action)));
            }
            else if (Constants.REPLACE_TEXT_ELEMENT.equals(actionTag))
            {
                fmOb.add(retrieveReplaceText(((Element) action)));
            }
            else if (Constants.SORT_ELEMENT.equals(actionTag))
            {
                fmOb.add(retrieveSort(((Element) action)));
            }
            else if (Constants.TAR_ELEMENT.equals(actionTag))
            {
                fmOb.add(retrieveTar(((Element) action)));
            }
            else if (Constants.TOUCH_ELEMENT.equals(actionTag))
            {
                fmOb.add(retrieveTouch(((Element) action)));
            }
            else if (Constants.UNTAR_ELEMENT.equals(actionTag))
            {
                fmOb.add(retrieveUnTar(((Element) action)));
            }
            else if (Constants.UNZIP_ELEMENT.equals(actionTag))
            {
                fmOb.add(retrieveUnZip(((Element) action)));
            }
            else if (Constants.ZIP_ELEMENT.equals(actionTag))
            {
                fmOb.add(retrieveZip(((Element) action)));
            }
            else
            {
                // One unknown tag aborts the whole list: the exception escapes before anything is
                // returned, so partly built actions are discarded.
                throw new JDOMException("Unknown Action tag '" + actionTag + "'");
            }
        }
        // An Actions element with no children yields an empty list, not null.
        return fmOb;
    }
    
   private void retrieveGlobal(Element root) throws JDOMException
   {
       Element global = null;
       Element onError = null;
       Element execute = null;
       Element mail = null;
       Element mq = null;
       Element queue = null;
       Element logFileElement = null;
       String logfileName = null;
       char useFileLocking = ' ';
       
       global = root.getChild(Constants.GLOBAL_ELEMENT);
    
       // Done first so the later reads in this method and all builders see the Global OnErrorFail
       // setting.
       defaultOnErrorFail = getOnErrorFailAttribute(global, defaultOnErrorFail);
       
       if ((global.getAttribute(Constants.USE_FILE_LOCKING) != null)) 
       {
           // Only the first character of the upper-cased value counts, so "yes", "Y" and "yellow"
           // all mean true. An empty value throws StringIndexOutOfBoundsException from charAt(0).
           useFileLocking = global.getAttribute(Constants.USE_FILE_LOCKING).getValue().toUpperCase().charAt(0);
       }
       // Any first character other than Y or N, or a missing attribute (which leaves the blank '
       // '), leaves the static MQFM.useFileLocking unchanged. Because the flag is static, it
       // affects every user of MQFM, not just this parser.
       if (useFileLocking == 'Y')
       {
          MQFM.useFileLocking = true;
       }
       else if (useFileLocking == 'N')
       {
          MQFM.useFileLocking = false;
       }
       
       if ((global.getChild(Constants.LOGFILE_ELEMENT) != null)) 
       {
           logFileElement = global.getChild(Constants.LOGFILE_ELEMENT);

           String logFileText = logFileElement.getTextTrim();
           // This runs before the Property loop below, so the table holds only entries left from
           // an earlier readXMLFile on this instance; Property elements in this Global element are
           // not yet available to the log file name.
           logFileText = Tokens.replace(logFileText, _properties);

           // The appender is found by name on the injected logger and cast to FileAppender, so the
           // logger must carry an appender of that type under Constants.LOG4J_APPENDER_MQFM.
           Appender app = logger.getAppender(Constants.LOG4J_APPENDER_MQFM);
           // A bare name is placed under a relative "log" directory: "job.log" becomes "log" +
           // File.separator + "job.log", which is log/job.log on Unix. Any name that already
           // contains the platform separator is used as given.
           if (logFileText.indexOf(File.separator) == -1)
           {
              logfileName = "log" + File.separator + logFileText;
              ((FileAppender)app).setFile(logfileName);
           }
           else
           {
              ((FileAppender)app).setFile(logFileText);  
           }
           ((FileAppender)app).activateOptions();
       }
       
       // Properties are processed in document order, and each value has its tokens replaced
       // against the table as it stands. A value can therefore draw on properties declared above
       // it but not on ones declared below.
       Iterator itr = global.getChildren(Constants.PROPERTY_ELEMENT).iterator();
       while (itr.hasNext())
       {
          String name  = null;
          String value = null;
          
          Element property = (Element) itr.next();
          
          if ((property.getAttribute(Constants.NAME_ATTRIBUTE) != null))
          {
             name = property.getAttribute(Constants.NAME_ATTRIBUTE).getValue().trim();
          }
          
          if ((property.getAttribute(Constants.VALUE_ATTRIBUTE) != null))
          {
             value = property.getAttribute(Constants.VALUE_ATTRIBUTE).getValue().trim();
          }
          
          // A property with a missing or blank name or value, after trimming, is silently skipped.
          if ((name != null) && (value != null) && ("".equals(name) == false) && ("".equals(value) == false))
          {
             value = Tokens.replace(value, _properties);
             // Hashtable.put replaces an existing key, so when a name is declared twice the later
             // value wins, including over entries from an earlier readXMLFile.
             _properties.put("${" + name + "}", value);
          }
       }
       
       onError = global.getChild(Constants.ON_ERROR_ELEMENT);
       if (onError != null)
       {
          execute = onError.getChild(Constants.EXECUTE_ELEMENT);
          if (execute != null)
          {
             // Execute and SendEmail under OnError share one OnErrorObject; whichever is read
             // first creates it, and the second only adds its own field.
             if (_onError == null)
             {
                _onError = new OnErrorObject();
             }
             // A fresh ExecuteObject is attached even when the XmlFile attribute is missing, in
             // which case its xmlFile keeps whatever default ExecuteObject gives it.
             _onError.eo = new ExecuteObject();
             if (execute.getAttribute(Constants.XML_FILE_ATTRIBUTE) != null)
             {
                String xmlfile = execute.getAttribute(Constants.XML_FILE_ATTRIBUTE).getValue().trim();
           	 	   xmlfile = Tokens.replace(xmlfile, _properties);
                _onError.eo.xmlFile = xmlfile;
             }
          }
          mail = onError.getChild(Constants.SEND_EMAIL_ELEMENT);
          if (mail != null)
          {
             if (_onError == null)
             {
                _onError = new OnErrorObject();
             }
             _onError.seo = new SendEmailObject();
             // The SendEmail handler takes its file from the FILE attribute, not the XmlFile
             // attribute used by Execute, but stores it in the same-named xmlFile field.
             if (mail.getAttribute(Constants.FILE_ATTRIBUTE) != null)
             {
                String xmlfile = mail.getAttribute(Constants.FILE_ATTRIBUTE).getValue().trim();
           	 	   xmlfile = Tokens.replace(xmlfile, _properties);
                _onError.seo.xmlFile = xmlfile;
             }
          }
       }
       
       // Global MQ values are stored raw, and token replacement happens per action in retrieveMQ;
       // only the backout queue, which retrieveMQ does not read, is replaced here. MQFile and
       // CCDTFile are mutually exclusive.
       mq = global.getChild(Constants.MQ_ELEMENT);
       if (mq != null)
       {
          if (mq.getChild(Constants.MQFILE_ELEMENT) != null)
          {
             defaultMQXmlFile = mq.getChild(Constants.MQFILE_ELEMENT).getTextTrim();
          }
          if (mq.getChild(Constants.CCDTFILE_ELEMENT) != null)
          {
             defaultCCDTFile = mq.getChild(Constants.CCDTFILE_ELEMENT).getTextTrim();
          }
          // Example: Global with both MQFile and CCDTFile throws here. Because retrieveMQ starts
          // from these defaults, a Global MQFile also makes any action that sets only CCDTFile
          // throw.
          if (defaultMQXmlFile != null && defaultCCDTFile != null)
          {
        	  throw new JDOMException("Error: Do not specify both MQFile and CCDTFile elements.");
          }
          if (mq.getChild(Constants.QMGRNAME_ELEMENT) != null)
          {
             defaultQMgrName = mq.getChild(Constants.QMGRNAME_ELEMENT).getTextTrim();
          }

          // This single QueueObject is handed by reference to every MQ action that has no
          // QueueName of its own. retrieveMQ replaces tokens inside it in place, so all those
          // actions see the same object.
          queue = mq.getChild(Constants.QUEUENAME_ELEMENT);
          if (queue != null)
          {
         	 defaultQObject = new QueueObject();
         	 defaultQObject.qName = queue.getTextTrim();
         	 if (queue.getAttribute(Constants.QMGRNAME_ATTRIBUTE) != null)
         	 {
         		 defaultQObject.qMgrName = queue.getAttribute(Constants.QMGRNAME_ATTRIBUTE).getValue().trim();
             }
         	 else
         	 {
         		 defaultQObject.qMgrName = null;
         	 }
         }
          
         // Reuses the queue variable for the backout element. Unlike QueueName, its tokens are
         // replaced once here against the properties read above.
         queue = mq.getChild(Constants.BACKOUTQNAME_ELEMENT);
         if (queue != null)
         {
        	 defaultBackOutQObject = new QueueObject();
          	 defaultBackOutQObject.qName = Tokens.replace(queue.getTextTrim(), _properties);
          	 if (queue.getAttribute(Constants.QMGRNAME_ATTRIBUTE) != null)
          	 {
          		defaultBackOutQObject.qMgrName = Tokens.replace(queue.getAttribute(Constants.QMGRNAME_ATTRIBUTE).getValue().trim(), _properties);
              }
          	 else
          	 {
          		defaultBackOutQObject.qMgrName = null;
          	 }
         }
      }
   }

   /**
    * Builds a Send action from the shared MQ settings plus its own attributes: message options,
    * optional encryption, the local source file, an optional local job to execute, optional
    * archiving of the sent file, and Remote values for the receiving side.
    */
   private FMObject retrieveSend(Element action) throws JDOMException
   {
       Element file = null;
       Element execute = null;
       Element archive = null;
       Element remote = null;
       Element defaultElement = null;
       String format = " ";
       
       // Must run before the copies below; it resets the scratch MQ fields to the Global defaults,
       // overlays this action's MQ element and can throw JDOMException for a missing MQ file or
       // for both MQFile and CCDTFile.
       retrieveMQ(action);
       
       SendObject so = new SendObject();
       so.mqXMLFile = mqXMLFile;
       so.CCDTFile = CCDTFile;
       so.qMgrName = qMgrName;
       so.qObject = qObject;
       so.labelName = getActionLabelAttribute(action);
       so.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);
       if ((action.getAttribute(Constants.PRIORITY_ATTRIBUTE) != null))
       {
           String priority = action.getAttribute(Constants.PRIORITY_ATTRIBUTE).getValue().trim();
           // The raw string goes to StringUtilities.stringToInt with -1 as its fallback argument.
           // Without a Priority attribute, so.priority keeps whatever SendObject starts with.
           so.priority = StringUtilities.stringToInt(priority, -1);
       }
       // Format, Persistence and Delete are read without a null check, so this parse depends on
       // all three being present. Only the first upper-cased character of Format is kept.
       format = action.getAttribute(Constants.FORMAT_ATTRIBUTE).getValue().toUpperCase();
       so.format = format.charAt(0);
       // Any first character other than Y (after upper-casing), such as "N" or "false", turns
       // persistence off.
       if (action.getAttribute(Constants.PERSISTENCE_ATTRIBUTE).getValue().toUpperCase().charAt(0) == 'Y')
       {
           so.persistence = true;
       }
       else
       {
           so.persistence = false;
       }
       // deleteFile is only ever set to true here; a non-Y value leaves SendObject's own default
       // in place.
       if (action.getAttribute(Constants.DELETE_ATTRIBUTE).getValue().toUpperCase().charAt(0) == 'Y')
       {
           so.deleteFile = true;
       }
       // Encryption settings are created only when a PassPhrase is given. KeySize is looked at
       // only in that case, with 128 as the fallback argument to stringToInt.
       if ((action.getAttribute(Constants.PASS_PHRASE_ATTRIBUTE) != null))
       {
           so.crypto = new Cryptography();
           so.crypto.passPhrase = action.getAttribute(Constants.PASS_PHRASE_ATTRIBUTE).getValue().trim();
           if ((action.getAttribute(Constants.KEY_SIZE_ATTRIBUTE) != null))
           {
               String keySize = action.getAttribute(Constants.KEY_SIZE_ATTRIBUTE).getValue().trim();
               so.crypto.keySize = StringUtilities.stringToInt(keySize, 128);
           }
       }
       // The Dir attribute, when present, is joined with the element text through
       // IO.apendFileToPath; otherwise the text alone is the source path.
       file = action.getChild(Constants.FILE_ELEMENT);
       if (file != null)
       {
       	   String srcFilename = file.getTextTrim();
       		   if ((file.getAttribute(Constants.DIR_ATTRIBUTE) != null))
       		   {
           	       so.srcFilename = IO.apendFileToPath(file.getAttribute(Constants.DIR_ATTRIBUTE).getValue().trim(), srcFilename);
       		   }
       		   else
       		   {
       		       so.srcFilename = srcFilename;
       		   }
       }
       execute = action.getChild(Constants.EXECUTE_ELEMENT);
       if (execute != null)
       {
          if (execute.getAttribute(Constants.XML_FILE_ATTRIBUTE) != null)
          {
             so.jobXmlFile = execute.getAttribute(Constants.XML_FILE_ATTRIBUTE).getValue().trim();
          }
       }
       archive = action.getChild(Constants.ARCHIVE_ELEMENT);
       if (archive != null)
       {
          if ((archive.getAttribute(Constants.TO_DIR_ATTRIBUTE) != null))
          {
             so.archiveDirectory = archive.getAttribute(Constants.TO_DIR_ATTRIBUTE).getValue().trim();
          }
          if ((archive.getAttribute(Constants.TO_FILE_ATTRIBUTE) != null))
          {
             so.archiveFileName = archive.getAttribute(Constants.TO_FILE_ATTRIBUTE).getValue().trim();
          }
          // The CreateDir flag for archiving is taken from the Send element itself, and only when
          // an Archive element exists.
          if ((action.getAttribute(Constants.CREATE_DIR_ATTRIBUTE) != null))
          {
             String createdir = action.getAttribute(Constants.CREATE_DIR_ATTRIBUTE).getValue().toUpperCase();
             if (createdir.charAt(0) == 'Y' || createdir.charAt(0) == 'y')
             {
                so.archiveCreateDir = true;
             }
          }
          // Archiving is switched on by the presence of the Archive element alone, even if it sets
          // neither ToDir nor ToFile.
          so.archiveFile = true;
       }
       // Remote values are stored for the receiving side: a job file, a directory and a file name,
       // each left unset when its child is missing.
       remote = action.getChild(Constants.REMOTE_ELEMENT);
       if (remote != null)
       {
          execute = remote.getChild(Constants.EXECUTE_ELEMENT);
          if (execute != null)
          {
             if (execute.getAttribute(Constants.XML_FILE_ATTRIBUTE) != null)
             {
                so.remoteJobXmlFile = execute.getAttribute(Constants.XML_FILE_ATTRIBUTE).getValue().trim();
             }
          }
          defaultElement = remote.getChild(Constants.DIRECTORY_ELEMENT);
          if (defaultElement != null)
          {
             so.remoteDirectory = defaultElement.getTextTrim();
          }
          defaultElement = remote.getChild(Constants.FILENAME_ELEMENT);
          if (defaultElement != null)
          {
             so.remoteFilename = defaultElement.getTextTrim();
          }
       }

       return so;
   }

   /**
    * Builds a Watch action much like Send, with these differences: Format is optional, the action
    * has its own XmlFile attribute, there is no File child, and the archive CreateDir flag is read
    * from the Archive element rather than the action.
    */
   private FMObject retrieveWatch(Element action) throws JDOMException
   {
       Element execute = null;
       Element archive = null;
       Element remote = null;
       Element defaultElement = null;
       String format = " ";

       retrieveMQ(action);
       
       WatchObject wo = new WatchObject();
       wo.mqXMLFile = mqXMLFile;
       wo.CCDTFile = CCDTFile;
       wo.qMgrName = qMgrName;
       wo.qObject = qObject;
       wo.labelName = getActionLabelAttribute(action);
       wo.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);
       if ((action.getAttribute(Constants.PRIORITY_ATTRIBUTE) != null))
       {
           String priority = action.getAttribute(Constants.PRIORITY_ATTRIBUTE).getValue().trim();
           wo.priority = StringUtilities.stringToInt(priority, -1);
       }
       // Without a Format attribute, wo.format keeps the WatchObject default.
       if ((action.getAttribute(Constants.FORMAT_ATTRIBUTE) != null))
       {
          format = action.getAttribute(Constants.FORMAT_ATTRIBUTE).getValue().toUpperCase();
          wo.format = format.charAt(0);
       }

       // Persistence and Delete are read without a null check, so the document has to supply both;
       // as in Send, only a leading Y turns them on.
       if (action.getAttribute(Constants.PERSISTENCE_ATTRIBUTE).getValue().toUpperCase().charAt(0) == 'Y')
       {
           wo.persistence = true;
       }
       else
       {
           wo.persistence = false;
       }
       if (action.getAttribute(Constants.DELETE_ATTRIBUTE).getValue().toUpperCase().charAt(0) == 'Y')
       {
           wo.deleteFile = true;
       }
       if ((action.getAttribute(Constants.PASS_PHRASE_ATTRIBUTE) != null))
       {
           wo.crypto = new Cryptography();
           wo.crypto.passPhrase = action.getAttribute(Constants.PASS_PHRASE_ATTRIBUTE).getValue().trim();
           if ((action.getAttribute(Constants.KEY_SIZE_ATTRIBUTE) != null))
           {
               String keySize = action.getAttribute(Constants.KEY_SIZE_ATTRIBUTE).getValue().trim();
               wo.crypto.keySize = StringUtilities.stringToInt(keySize, 128);
           }
       }
       // Stored as given, with no token replacement at this stage.
       if ((action.getAttribute(Constants.XML_FILE_ATTRIBUTE) != null))
       {
           wo.xmlFile = action.getAttribute(Constants.XML_FILE_ATTRIBUTE).getValue().trim();
       }
       execute = action.getChild(Constants.EXECUTE_ELEMENT);
       if (execute != null)
       {
          if (execute.getAttribute(Constants.XML_FILE_ATTRIBUTE) != null)
          {
             wo.jobXmlFile = execute.getAttribute(Constants.XML_FILE_ATTRIBUTE).getValue().trim();
          }
       }
       archive = action.getChild(Constants.ARCHIVE_ELEMENT);
       if (archive != null)
       {
          if ((archive.getAttribute(Constants.TO_DIR_ATTRIBUTE) != null))
          {
             wo.archiveDirectory = archive.getAttribute(Constants.TO_DIR_ATTRIBUTE).getValue().trim();
          }
          if ((archive.getAttribute(Constants.TO_FILE_ATTRIBUTE) != null))
          {
             wo.archiveFileName = archive.getAttribute(Constants.TO_FILE_ATTRIBUTE).getValue().trim();
          }
          // Unlike Send, CreateDir here sits on the Archive element itself.
          if ((archive.getAttribute(Constants.CREATE_DIR_ATTRIBUTE) != null))
          {
             String createdir = archive.getAttribute(Constants.CREATE_DIR_ATTRIBUTE).getValue().toUpperCase();
             if (createdir.charAt(0) == 'Y' || createdir.charAt(0) == 'y')
             {
                wo.archiveCreateDir = true;
             }
          }
          wo.archiveFile = true;
       }

       remote = action.getChild(Constants.REMOTE_ELEMENT);
       if (remote != null)
       {
          // The Remote Execute names the job that the receiver runs, as for Send.
          execute = remote.getChild(Constants.EXECUTE_ELEMENT);
          if (execute != null)
          {
             if (execute.getAttribute(Constants.XML_FILE_ATTRIBUTE) != null)
             {
                wo.remoteJobXmlFile = execute.getAttribute(Constants.XML_FILE_ATTRIBUTE).getValue().trim();
             }
          }
          defaultElement = remote.getChild(Constants.DIRECTORY_ELEMENT);
          if (defaultElement != null)
          {
             wo.remoteDirectory = defaultElement.getTextTrim();
          }
          defaultElement = remote.getChild(Constants.FILENAME_ELEMENT);
          if (defaultElement != null)
          {
             wo.remoteFilename = defaultElement.getTextTrim();
          }
       }

       return wo;
   } 
   
   /**
    * getwithconvert is read without a null check. The backout queue starts as the shared Global
    * default instance. It is replaced by a new object only when this action's own MQ element has
    * BackOutQName, and both have their property tokens replaced.
    */
   private FMObject retrieveReceive(Element action) throws JDOMException
   {
       // Builds a Receive action: MQ settings and backout queue, GetWithConvert, the run mode,
       // append and createDir flags, optional encryption, and Default values with override flags
       // for the job, directory and file name of incoming messages.
       Element mq = null;
       Element defaultElement = null;
       Element backout = null;
       String runType = "S";
       ReceiveObject ro = null;

       // The returned MQ element, null when the action has none, is kept so the action's own
       // BackOutQName can be read further down.
       mq = retrieveMQ(action);
       
       ro = new ReceiveObject();
       ro.mqXMLFile = mqXMLFile;
       ro.CCDTFile = CCDTFile;
       ro.qMgrName = qMgrName;
       ro.qObject = qObject;
       // Set to the Global default first, so an action-level BackOutQName replaces it below and
       // its absence keeps the Global value, possibly null.
       ro.backOutQName = defaultBackOutQObject;
       ro.labelName = getActionLabelAttribute(action);
       ro.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);

       if (action.getAttribute(Constants.GETWITHCONVERT_ATTRIBUTE).getValue().toUpperCase().charAt(0) == 'Y')
       {
           ro.getWithConvert = true;
       }
       else
       {
           ro.getWithConvert = false;
       }
       if ((action.getAttribute(Constants.RUN_ATTRIBUTE) != null))
       {
           // Upper-cased so its first character can be matched against the run-mode constants
           // below. Without a Run attribute the value stays "S".
           runType = action.getAttribute(Constants.RUN_ATTRIBUTE).getValue().toUpperCase();
       }
       if ((action.getAttribute(Constants.APPEND_ATTRIBUTE) != null))
       {
          String append = action.getAttribute(Constants.APPEND_ATTRIBUTE).getValue().toUpperCase();
          // The value is upper-cased, so the 'y' check never matches; 'Y' alone decides. An empty
          // attribute value throws from charAt(0).
          if (append.charAt(0) == 'Y' || append.charAt(0) == 'y')
          {
             ro.append = true;
          }
       }
       if ((action.getAttribute(Constants.CREATE_DIR_ATTRIBUTE) != null))
       {
          String createdir = action.getAttribute(Constants.CREATE_DIR_ATTRIBUTE).getValue().toUpperCase();
          if (createdir.charAt(0) == 'Y' || createdir.charAt(0) == 'y')
          {
             ro.createDir = true;
          }
       }
       if ((action.getAttribute(Constants.PASS_PHRASE_ATTRIBUTE) != null))
       {
           ro.crypto = new Cryptography();
           ro.crypto.passPhrase = action.getAttribute(Constants.PASS_PHRASE_ATTRIBUTE).getValue().trim();
           if ((action.getAttribute(Constants.KEY_SIZE_ATTRIBUTE) != null))
           {
               String keySize = action.getAttribute(Constants.KEY_SIZE_ATTRIBUTE).getValue().trim();
               ro.crypto.keySize = StringUtilities.stringToInt(keySize, 128);
           }
       }
       if (mq != null)
       {
          backout = mq.getChild(Constants.BACKOUTQNAME_ELEMENT);
          if (backout != null)
          {
             ro.backOutQName = new QueueObject();
             ro.backOutQName.qName = Tokens.replace(backout.getTextTrim(), _properties);
             if (backout.getAttribute(Constants.QMGRNAME_ATTRIBUTE) != null)
             {
                ro.backOutQName.qMgrName = Tokens.replace(backout.getAttribute(Constants.QMGRNAME_ATTRIBUTE).getValue().trim(), _properties);
             }
             else
             {
                ro.backOutQName.qMgrName = null;
             }
          }
       }

       // Each Default child may carry Override; only a value whose first character is Y or y sets
       // the matching override flag. The value is trimmed but not upper-cased, so "yes" works and
       // an empty value throws from charAt(0).
       defaultElement = action.getChild(Constants.DEFAULT_ELEMENT);
       if (defaultElement != null)
       {
          Element defaultChild = defaultElement.getChild(Constants.EXECUTE_ELEMENT);
          if (defaultChild != null)
          {
             if (defaultChild.getAttribute(Constants.XML_FILE_ATTRIBUTE) != null)
             {
                ro.defaultJobXmlFile = defaultChild.getAttribute(Constants.XML_FILE_ATTRIBUTE).getValue().trim();
             }
             if (defaultChild.getAttribute(Constants.OVERRIDE_ATTRIBUTE) != null)
             {
                String mode = defaultChild.getAttribute(Constants.OVERRIDE_ATTRIBUTE).getValue().trim();
                if (mode.charAt(0) == 'Y' || mode.charAt(0) == 'y')
                {
                   ro.overrideJobName = true;
                }
             }
          }
          defaultChild = defaultElement.getChild(Constants.DIRECTORY_ELEMENT);
          if (defaultChild != null)
          {
             // The directory and file name texts are stored as written, without token replacement.
             ro.defaultDirectory = defaultChild.getTextTrim();
             if (defaultChild.getAttribute(Constants.OVERRIDE_ATTRIBUTE) != null)
             {
                String mode = defaultChild.getAttribute(Constants.OVERRIDE_ATTRIBUTE).getValue().trim();
                if (mode.charAt(0) == 'Y' || mode.charAt(0) == 'y')
                {
                   ro.overrideDirectoryName = true;
                }
             }
          }
          defaultChild = defaultElement.getChild(Constants.FILENAME_ELEMENT);
          if (defaultChild != null)
          {
             ro.defaultFilename = defaultChild.getTextTrim();
             if (defaultChild.getAttribute(Constants.OVERRIDE_ATTRIBUTE) != null)
             {
                String mode = defaultChild.getAttribute(Constants.OVERRIDE_ATTRIBUTE).getValue().trim();
                if (mode.charAt(0) == 'Y' || mode.charAt(0) == 'y')
                {
                   ro.overrideFileName = true;
                }
             }
          }
       }
       
       // Any first character that matches neither RUN_UNTIL_EMPTY nor DAEMON falls back to
       // ONE_PASS, so a misspelt Run value still produces a one-pass receive instead of an error.
       if (runType.charAt(0) == Constants.RUN_UNTIL_EMPTY)
       {
           ro.processType = Constants.RUN_UNTIL_EMPTY;
       }
       else if (runType.charAt(0) == Constants.DAEMON)
       {
           ro.processType = Constants.DAEMON;
       }
       else
       {
           ro.processType = Constants.ONE_PASS;
       }
       
       return ro;
   }
   
   /**
    * Builds a PutQuit action that carries only MQ connection and queue settings plus label and
    * OnErrorFail; retrieveMQ may throw for the same reasons as in Send.
    */
   private FMObject retrievePutQuit(Element action) throws JDOMException
   {
       retrieveMQ(action);
       
       PutQuitObject pqo = new PutQuitObject();
       pqo.mqXMLFile = mqXMLFile;
       pqo.CCDTFile = CCDTFile;
       pqo.qMgrName = qMgrName;
       pqo.qObject = qObject;
       pqo.labelName = getActionLabelAttribute(action);
       pqo.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);
       
       return pqo;
   }

   /**
    * Builds an Execute action from the XmlFile attribute. No label is read here, unlike Launch,
    * Schedule and the file actions, so labelName keeps ExecuteObject's default.
    */
   private FMObject retrieveExecute(Element action)
   {
       ExecuteObject eo = new ExecuteObject();
       
       eo.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);
       if (action.getAttribute(Constants.XML_FILE_ATTRIBUTE) != null)
       {
          eo.xmlFile = action.getAttribute(Constants.XML_FILE_ATTRIBUTE).getValue().trim();
       }
       
       return eo;
   }   

   /**
    * If reads labelname, not label: it names the label of the earlier action to test, "default"
    * when absent. The nested Actions and Else are parsed with the same defaults as top-level
    * actions.
    */
   private FMObject retrieveIf(Element action) throws JDOMException
   {
       Element defaultChild = null;
       // The condition attributes (label name, action name, field name, operator, value) are
       // stored as trimmed strings; each one left out keeps IfObject's default.
       IfObject io = new IfObject();
       
       io.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);
       if (action.getAttribute(Constants.LABEL_NAME_ATTRIBUTE) != null)
       {
          io.ifLabelName = action.getAttribute(Constants.LABEL_NAME_ATTRIBUTE).getValue().trim();
       }
       if (action.getAttribute(Constants.ACTION_NAME_ATTRIBUTE) != null)
       {
          io.ifActionName = action.getAttribute(Constants.ACTION_NAME_ATTRIBUTE).getValue().trim();
       }
       if (action.getAttribute(Constants.FIELD_NAME_ATTRIBUTE) != null)
       {
          io.ifFieldName = action.getAttribute(Constants.FIELD_NAME_ATTRIBUTE).getValue().trim();
       }
       if (action.getAttribute(Constants.OPERATOR_ATTRIBUTE) != null)
       {
          io.operator = action.getAttribute(Constants.OPERATOR_ATTRIBUTE).getValue().trim();
       }
       if (action.getAttribute(Constants.VALUE_ATTRIBUTE) != null)
       {
          io.value = action.getAttribute(Constants.VALUE_ATTRIBUTE).getValue().trim();
       }
       
       // Recursion: nested Actions go through the same dispatcher, so an unknown tag inside an If
       // aborts the whole load, and nested MQ actions overwrite the shared scratch MQ fields.
       defaultChild = action.getChild(Constants.ACTIONS_ELEMENT);
       if (defaultChild != null)
       {
          io.actionAL = extractActions(defaultChild);
       }
       
       defaultChild = action.getChild(Constants.ELSE_ELEMENT);
       if (defaultChild != null)
       {
          // The cast holds because retrieveElse always returns an ElseObject.
          io.eo = (ElseObject) retrieveElse(defaultChild);
       }
       
       return io;
   }

   /**
    * Builds the Else branch of an If: its own OnErrorFail, an optional exit code (fallback
    * argument 0 to stringToInt) and an optional nested Actions list parsed through extractActions.
    */
   private FMObject retrieveElse(Element action) throws JDOMException
   {
       Element defaultChild = null;
       ElseObject eo = new ElseObject();
       
       eo.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);
       if ((action.getAttribute(Constants.EXIT_RC_ATTRIBUTE) != null))
       {
           String exitRC = action.getAttribute(Constants.EXIT_RC_ATTRIBUTE).getValue().trim();
           eo.exitRC = StringUtilities.stringToInt(exitRC, 0);
       }
       
       defaultChild = action.getChild(Constants.ACTIONS_ELEMENT);
       if (defaultChild != null)
       {
          eo.actionAL = extractActions(defaultChild);
       }
       
       return eo;
   }   
   
   
   /**
    * Builds a Launch action from label, OnErrorFail and XmlFile; the file name is stored trimmed
    * and without token replacement.
    */
   private FMObject retrieveLaunch(Element action)
   {
       LaunchObject lo = new LaunchObject();
       
       lo.labelName = getActionLabelAttribute(action);
       lo.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);
       if (action.getAttribute(Constants.XML_FILE_ATTRIBUTE) != null)
       {
          lo.xmlFile = action.getAttribute(Constants.XML_FILE_ATTRIBUTE).getValue().trim();
       }
       
       return lo;
   }   

   /**
    * Builds a Schedule action in the same way as Launch: label, OnErrorFail and an optional
    * trimmed XmlFile.
    */
   private FMObject retrieveSchedule(Element action)
   {
       ScheduleObject scho = new ScheduleObject();
       
       scho.labelName = getActionLabelAttribute(action);
       scho.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);
       if (action.getAttribute(Constants.XML_FILE_ATTRIBUTE) != null)
       {
          scho.xmlFile = action.getAttribute(Constants.XML_FILE_ATTRIBUTE).getValue().trim();
       }
       
       return scho;
   }   

   /**
    * Builds a SendEmail action; the XmlFile attribute names the mail definition, unlike the Global
    * OnError mail, which reads the FILE attribute.
    */
   private FMObject retrieveSendEmail(Element action)
   {
       SendEmailObject seo = new SendEmailObject();
       
       seo.labelName = getActionLabelAttribute(action);
       seo.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);
       if (action.getAttribute(Constants.XML_FILE_ATTRIBUTE) != null)
       {
          seo.xmlFile = action.getAttribute(Constants.XML_FILE_ATTRIBUTE).getValue().trim();
       }
       
       return seo;
   }   
   
   /**
    * Each of hours, minutes, seconds and milliseconds is read on its own with fallback argument 0;
    * an attribute left out keeps SleepObject's own value for that unit.
    */
   private FMObject retrieveSleep(Element action)
   {
       SleepObject so = new SleepObject();
       
       so.labelName = getActionLabelAttribute(action);
       so.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);
       if (action.getAttribute(Constants.HOURS_ATTRIBUTE) != null)
       {
          so.hours = StringUtilities.stringToInt(action.getAttribute(Constants.HOURS_ATTRIBUTE).getValue().trim(), 0);
       }
       if (action.getAttribute(Constants.MINUTES_ATTRIBUTE) != null)
       {
          so.minutes = StringUtilities.stringToInt(action.getAttribute(Constants.MINUTES_ATTRIBUTE).getValue().trim(), 0);
       }
       if (action.getAttribute(Constants.SECONDS_ATTRIBUTE) != null)
       {
          so.seconds = StringUtilities.stringToInt(action.getAttribute(Constants.SECONDS_ATTRIBUTE).getValue().trim(), 0);
       }
       if (action.getAttribute(Constants.MILLISECONDS_ATTRIBUTE) != null)
       {
          so.milliseconds = StringUtilities.stringToInt(action.getAttribute(Constants.MILLISECONDS_ATTRIBUTE).getValue().trim(), 0);
       }
       
       return so;
   }   
  
   /**
    * Builds an Append action: the File attribute names the target, and the File child, optionally
    * joined with its Dir attribute, names the source.
    */
   private FMObject retrieveAppend(Element action)
   {
       Element fileElement = null;
   	
   	   AppendObject ao = new AppendObject();
   	
       ao.labelName = getActionLabelAttribute(action);
       ao.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);

       if ((action.getAttribute(Constants.CREATE_DIR_ATTRIBUTE) != null))
       {
       	   String createdir = action.getAttribute(Constants.CREATE_DIR_ATTRIBUTE).getValue().toUpperCase();
           if (createdir.charAt(0) == 'Y' || createdir.charAt(0) == 'y')
           {
              ao.createDir = true;
           }
       }
       
       // Read without a null check, so every Append must carry the File attribute.
       ao.toFilename = action.getAttribute(Constants.FILE_ATTRIBUTE).getValue().trim();
       
       fileElement = action.getChild(Constants.FILE_ELEMENT);
       if (fileElement != null)
       {
       	   String srcFilename = fileElement.getTextTrim();
       		   if (fileElement.getAttribute(Constants.DIR_ATTRIBUTE) != null)
       		   {
       		      ao.srcFilename = IO.apendFileToPath(fileElement.getAttribute(Constants.DIR_ATTRIBUTE).getValue().trim(), srcFilename);
       		   }
       		   else
       		   {
                  ao.srcFilename = srcFilename;
       		   }
       }
       
       return ao;
   }   

   /**
    * Builds a Copy action. ToDir is required and read without a null check, ToFile is optional,
    * and the source comes from the File child joined with its Dir when given.
    */
   private FMObject retrieveCopy(Element action)
   {
       Element fileElement = null;
   	
   	   CopyObject co = new CopyObject();
       
       co.labelName = getActionLabelAttribute(action);
       co.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);
   
       co.targetDir = action.getAttribute(Constants.TO_DIR_ATTRIBUTE).getValue().trim();
       
       if (action.getAttribute(Constants.TO_FILE_ATTRIBUTE) != null)
       {
       	co.toFilename = action.getAttribute(Constants.TO_FILE_ATTRIBUTE).getValue().trim();
       } 
       
       if ((action.getAttribute(Constants.CREATE_DIR_ATTRIBUTE) != null))
       {
       	   String createdir = action.getAttribute(Constants.CREATE_DIR_ATTRIBUTE).getValue().toUpperCase();
           if (createdir.charAt(0) == 'Y' || createdir.charAt(0) == 'y')
           {
              co.createDir = true;
           }
       }
       
       fileElement = action.getChild(Constants.FILE_ELEMENT);
       if (fileElement != null)
       {
       	   String srcFilename = fileElement.getTextTrim();
       		   if (fileElement.getAttribute(Constants.DIR_ATTRIBUTE) != null)
       		   {
       		      co.srcFilename = IO.apendFileToPath(fileElement.getAttribute(Constants.DIR_ATTRIBUTE).getValue().trim(), srcFilename);
       		   }
       		   else
       		   {
                  co.srcFilename = srcFilename;
       		   }
       }
       
       return co;
   }
   
   /**
    * Builds a DecryptFile action: the File attribute is the output, and the File child (with
    * optional Dir) is the encrypted input. PassPhrase and KeySize are each read independently, and
    * KeySize is applied even without a PassPhrase, with 128 as the fallback argument.
    */
   private FMObject retrieveDecryptFile(Element action)
   {
       Element fileElement = null;
   	
       DecryptFileObject dfo = new DecryptFileObject();

       dfo.labelName = getActionLabelAttribute(action);
       dfo.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);
       dfo.toFilename = action.getAttribute(Constants.FILE_ATTRIBUTE).getValue().trim();
       
       if ((action.getAttribute(Constants.PASS_PHRASE_ATTRIBUTE) != null))
       {
           dfo.crypto.passPhrase = action.getAttribute(Constants.PASS_PHRASE_ATTRIBUTE).getValue().trim();
       }
       if ((action.getAttribute(Constants.KEY_SIZE_ATTRIBUTE) != null))
       {
           String keySize = action.getAttribute(Constants.KEY_SIZE_ATTRIBUTE).getValue().trim();
           dfo.crypto.keySize = StringUtilities.stringToInt(keySize, 128);
       }
       if ((action.getAttribute(Constants.CREATE_DIR_ATTRIBUTE) != null))
       {
       	   String createdir = action.getAttribute(Constants.CREATE_DIR_ATTRIBUTE).getValue().toUpperCase();
           if (createdir.charAt(0) == 'Y' || createdir.charAt(0) == 'y')
           {
        	   dfo.createDir = true;
           }
       }
       
       fileElement = action.getChild(Constants.FILE_ELEMENT);
       if (fileElement != null)
       {
       	   String srcFilename = fileElement.getTextTrim();
       		   if (fileElement.getAttribute(Constants.DIR_ATTRIBUTE) != null)
       		   {
       		      dfo.srcFilename = IO.apendFileToPath(fileElement.getAttribute(Constants.DIR_ATTRIBUTE).getValue().trim(), srcFilename);
       		   }
       		   else
       		   {
       			  dfo.srcFilename = srcFilename;
       		   }
       }
       
       return dfo;
   }
   
   /**
    * Builds a Delete action from every File child; no File children give an empty array, not null.
    */
   private FMObject retrieveDelete(Element action)
   {
       DeleteObject dfo = new DeleteObject();

       dfo.labelName = getActionLabelAttribute(action);
       dfo.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);
       dfo.filenames = getXMLFileTags(action);
       
       return dfo;
   }

   /**
    * Builds an EncryptFile action with the same layout as DecryptFile: File attribute as output,
    * File child as input, and PassPhrase and KeySize read independently.
    */
   private FMObject retrieveEncryptFile(Element action)
   {
       Element fileElement = null;
   	
       EncryptFileObject efo = new EncryptFileObject();

       efo.labelName = getActionLabelAttribute(action);
       efo.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);
       efo.toFilename = action.getAttribute(Constants.FILE_ATTRIBUTE).getValue().trim();
       
       if ((action.getAttribute(Constants.PASS_PHRASE_ATTRIBUTE) != null))
       {
           efo.crypto.passPhrase = action.getAttribute(Constants.PASS_PHRASE_ATTRIBUTE).getValue().trim();
       }
       if ((action.getAttribute(Constants.KEY_SIZE_ATTRIBUTE) != null))
       {
           String keySize = action.getAttribute(Constants.KEY_SIZE_ATTRIBUTE).getValue().trim();
           efo.crypto.keySize = StringUtilities.stringToInt(keySize, 128);
       }
       if ((action.getAttribute(Constants.CREATE_DIR_ATTRIBUTE) != null))
       {
       	   String createdir = action.getAttribute(Constants.CREATE_DIR_ATTRIBUTE).getValue().toUpperCase();
           if (createdir.charAt(0) == 'Y' || createdir.charAt(0) == 'y')
           {
        	   efo.createDir = true;
           }
       }
       
       fileElement = action.getChild(Constants.FILE_ELEMENT);
       if (fileElement != null)
       {
       	   String srcFilename = fileElement.getTextTrim();
       		   if (fileElement.getAttribute(Constants.DIR_ATTRIBUTE) != null)
       		   {
       		      efo.srcFilename = IO.apendFileToPath(fileElement.getAttribute(Constants.DIR_ATTRIBUTE).getValue().trim(), srcFilename);
       		   }
       		   else
       		   {
       		      efo.srcFilename = srcFilename;
       		   }
       }
       
       return efo;
   }

   /**
    * Builds a Merge action: every File child, in document order, becomes a source, and the
    * required File attribute is the merged output.
    */
   private FMObject retrieveMerge(Element action)
   {
       MergeObject mo = new MergeObject();

       mo.labelName = getActionLabelAttribute(action);
       mo.srcFilenames = getXMLFileTags(action);
       mo.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);
       mo.toFilename = action.getAttribute(Constants.FILE_ATTRIBUTE).getValue().trim();
       if ((action.getAttribute(Constants.CREATE_DIR_ATTRIBUTE) != null))
       {
           String createdir = action.getAttribute(Constants.CREATE_DIR_ATTRIBUTE).getValue().toUpperCase();
           if (createdir.charAt(0) == 'Y' || createdir.charAt(0) == 'y')
           {
              mo.createDir = true;
           }
       }
       
       return mo;
   }   
   
   /**
    * Builds a MergeSort action: the sort column uses fallback argument 1, and the order is the
    * first character of the trimmed value, not upper-cased; an empty Order value throws from
    * charAt(0).
    */
   private FMObject retrieveMergeSort(Element action)
   {
       MergeSortObject mso = new MergeSortObject();

       mso.labelName = getActionLabelAttribute(action);
       mso.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);

       if ((action.getAttribute(Constants.COLUMN_ATTRIBUTE) != null))
       {
       	   mso.column = StringUtilities.stringToInt(action.getAttribute(Constants.COLUMN_ATTRIBUTE).getValue().trim(), 1);
       }

       if ((action.getAttribute(Constants.ORDER_ATTRIBUTE) != null))
       {
       	   String order = action.getAttribute(Constants.ORDER_ATTRIBUTE).getValue().trim();
       	   mso.order = order.charAt(0);
       }

       // All File children become sources in document order, and the File attribute, read without
       // a null check, is the output.
       mso.srcFilenames = getXMLFileTags(action);
       mso.toFilename = action.getAttribute(Constants.FILE_ATTRIBUTE).getValue().trim();
       
       if ((action.getAttribute(Constants.CREATE_DIR_ATTRIBUTE) != null))
       {
       	   String createdir = action.getAttribute(Constants.CREATE_DIR_ATTRIBUTE).getValue().toUpperCase();
           if (createdir.charAt(0) == 'Y' || createdir.charAt(0) == 'y')
           {
       	      mso.createDir = true;
           }
       }
       
       return mso;
   }

   /**
    * Builds a Move action: the source comes from the File child, ToDir is required, and ToFile is
    * optional, so without it toFilename keeps MoveObject's default.
    */
   private FMObject retrieveMove(Element action)
   {
       Element fileElement = null;
   	
   	   MoveObject mo = new MoveObject();

       mo.labelName = getActionLabelAttribute(action);
       mo.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);
       
       fileElement = action.getChild(Constants.FILE_ELEMENT);
       if (fileElement != null)
       {
       	   String srcFilename = fileElement.getTextTrim();
       		   if (fileElement.getAttribute(Constants.DIR_ATTRIBUTE) != null)
       		   {
       		      mo.srcFilename = IO.apendFileToPath(fileElement.getAttribute(Constants.DIR_ATTRIBUTE).getValue().trim(), srcFilename);
       		   }
       		   else
       		   {
                  mo.srcFilename = srcFilename;
       		   }
       }

       mo.targetDir = action.getAttribute(Constants.TO_DIR_ATTRIBUTE).getValue().trim();
       if (action.getAttribute(Constants.TO_FILE_ATTRIBUTE) != null)
       {
       	   mo.toFilename = action.getAttribute(Constants.TO_FILE_ATTRIBUTE).getValue().trim();
       }
       
       if (action.getAttribute(Constants.CREATE_DIR_ATTRIBUTE) != null)
       {
       	   String createdir = action.getAttribute(Constants.CREATE_DIR_ATTRIBUTE).getValue().toUpperCase();
           if (createdir.charAt(0) == 'Y' || createdir.charAt(0) == 'y')
           {
              mo.createDir = true;
           }
       }

       return mo;
   }   

   /**
    * Builds a Rename action. The required ToFile attribute is first stored as given; when the File
    * child has a Dir, both source and target are joined with that same directory, so a Dir of /in,
    * text a.txt and ToFile b.txt rename within /in.
    */
   private FMObject retrieveRename(Element action)
   {
       Element fileElement = null;

       RenameObject ro = new RenameObject();

       ro.labelName = getActionLabelAttribute(action);
       ro.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);
       ro.toFilename = action.getAttribute(Constants.TO_FILE_ATTRIBUTE).getValue().trim();
       
       fileElement = action.getChild(Constants.FILE_ELEMENT);
       if (fileElement != null)
       {
       	   String srcFilename = fileElement.getTextTrim();
       		   if (fileElement.getAttribute(Constants.DIR_ATTRIBUTE) != null)
       		   {
       		      ro.srcFilename = IO.apendFileToPath(fileElement.getAttribute(Constants.DIR_ATTRIBUTE).getValue().trim(), srcFilename);
       		      ro.toFilename = IO.apendFileToPath(fileElement.getAttribute(Constants.DIR_ATTRIBUTE).getValue().trim(), ro.toFilename);
       		   }
       		   else
       		   {
                  // Without Dir, the target keeps the raw ToFile value and is not joined with any
                  // directory.
                  ro.srcFilename = srcFilename;
       		   }
       }
       
       return ro;
   }
   
   /**
    * Builds a ReplaceText action: the File attribute is the output, the File child the input, Rows
    * and Columns go through convertRTValue with the object's own row and column fields, and Find
    * and Replace supply the texts.
    */
   private FMObject retrieveReplaceText(Element action)
   {
   	   Element fileElement = null;

       ReplaceTextObject rto = new ReplaceTextObject();

       rto.labelName = getActionLabelAttribute(action);
       rto.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);
       rto.toFilename = action.getAttribute(Constants.FILE_ATTRIBUTE).getValue().trim();
       if ((action.getAttribute(Constants.ROWS_ATTRIBUTE) != null))
       {
       	   String value = action.getAttribute(Constants.ROWS_ATTRIBUTE).getValue().trim();
       	   // The raw trimmed string and the object's row field are handed to convertRTValue, which
       	   // does the conversion.
       	   rto.convertRTValue(value, rto.row);
       }
       if ((action.getAttribute(Constants.COLUMNS_ATTRIBUTE) != null))
       {
       	   String value = action.getAttribute(Constants.COLUMNS_ATTRIBUTE).getValue().trim();
       	   rto.convertRTValue(value, rto.column);
       }
       if ((action.getAttribute(Constants.CREATE_DIR_ATTRIBUTE) != null))
       {
       	   String createdir = action.getAttribute(Constants.CREATE_DIR_ATTRIBUTE).getValue().toUpperCase();
           if (createdir.charAt(0) == 'Y' || createdir.charAt(0) == 'y')
           {
              rto.createDir = true;
           }
       }
       
       fileElement = action.getChild(Constants.FILE_ELEMENT);
       if (fileElement != null)
       {
       	   String srcFilename = fileElement.getTextTrim();
           if (fileElement.getAttribute(Constants.DIR_ATTRIBUTE) != null)
           {
              rto.srcFilename = IO.apendFileToPath(fileElement.getAttribute(Constants.DIR_ATTRIBUTE).getValue().trim(), srcFilename);
           }
           else
           {
              rto.srcFilename = srcFilename;
           }
       }

       fileElement = action.getChild(Constants.FIND_ELEMENT);
       if (fileElement != null)
       {
      	  // getText, not getTextTrim, so leading and trailing whitespace in Find and Replace is
      	  // kept as part of the text to match and insert.
      	  rto.findText = fileElement.getText();
       }

       fileElement = action.getChild(Constants.REPLACE_ELEMENT);
       if (fileElement != null)
       {
      	  rto.replaceText = fileElement.getText();
       }
       
       return rto;
   }   
 
   /**
    * Builds a Sort action for one source file: the required File attribute is the output, the
    * column uses fallback argument 1, and Order keeps only its first character without
    * upper-casing.
    */
   private FMObject retrieveSort(Element action)
   {
       Element fileElement = null;
   	
   	   SortObject so = new SortObject();
   	   
       so.labelName = getActionLabelAttribute(action);
       so.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);
       so.toFilename = action.getAttribute(Constants.FILE_ATTRIBUTE).getValue().trim();

       if ((action.getAttribute(Constants.COLUMN_ATTRIBUTE) != null))
       {
       	   so.column = StringUtilities.stringToInt(action.getAttribute(Constants.COLUMN_ATTRIBUTE).getValue().trim(), 1);
       }

       if ((action.getAttribute(Constants.ORDER_ATTRIBUTE) != null))
       {
       	   String order = action.getAttribute(Constants.ORDER_ATTRIBUTE).getValue().trim();
       	   so.order = order.charAt(0);
       }
       
       if ((action.getAttribute(Constants.CREATE_DIR_ATTRIBUTE) != null))
       {
       	   String createdir = action.getAttribute(Constants.CREATE_DIR_ATTRIBUTE).getValue().toUpperCase();
           if (createdir.charAt(0) == 'Y' || createdir.charAt(0) == 'y')
           {
              so.createDir = true;
           }
       }
       
       fileElement = action.getChild(Constants.FILE_ELEMENT);
       if (fileElement != null)
       {
       	   String srcFilename = fileElement.getTextTrim();
       		   if (fileElement.getAttribute(Constants.DIR_ATTRIBUTE) != null)
       		   {
       		      so.srcFilename = IO.apendFileToPath(fileElement.getAttribute(Constants.DIR_ATTRIBUTE).getValue().trim(), srcFilename);
       		   }
       		   else
       		   {
       		      so.srcFilename = srcFilename;
       		   }
       }
       
       return so;
   }
   
   /**
    * Builds a Tar action: the required File attribute names the archive to write, and the File
    * child, with optional Dir, names what goes into it.
    */
   private FMObject retrieveTar(Element action)
   {
       Element fileElement = null;
   	
   	   TarObject to = new TarObject();
   	
       to.labelName = getActionLabelAttribute(action);
       to.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);
       to.tarFilename = action.getAttribute(Constants.FILE_ATTRIBUTE).getValue().trim();
       
       if ((action.getAttribute(Constants.CREATE_DIR_ATTRIBUTE) != null))
       {
       	   String createdir = action.getAttribute(Constants.CREATE_DIR_ATTRIBUTE).getValue().toUpperCase();
           if (createdir.charAt(0) == 'Y' || createdir.charAt(0) == 'y')
           {
              to.createDir = true;
           }
       }
       
       fileElement = action.getChild(Constants.FILE_ELEMENT);
       if (fileElement != null)
       {
       	   String srcFilename = fileElement.getTextTrim();
       	   if (fileElement.getAttribute(Constants.DIR_ATTRIBUTE) != null)
       	   {
           	   to.srcFilename = IO.apendFileToPath(fileElement.getAttribute(Constants.DIR_ATTRIBUTE).getValue().trim(), srcFilename);
       	   }
       	   else
       	   {
       	       to.srcFilename = srcFilename;
       	   }
       }
       
       return to;
   }   

   /**
    * Builds a Touch action over every File child, with Dir joined where present; the CreateDir
    * flag applies to all of them.
    */
   private FMObject retrieveTouch(Element action)
   {
   	   TouchObject to = new TouchObject();
   	
       to.labelName = getActionLabelAttribute(action);
       to.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);
       if ((action.getAttribute(Constants.CREATE_DIR_ATTRIBUTE) != null))
       {
       	   String createdir = action.getAttribute(Constants.CREATE_DIR_ATTRIBUTE).getValue().toUpperCase();
           if (createdir.charAt(0) == 'Y' || createdir.charAt(0) == 'y')
           {
        	  to.createDir = true;
           }
       }
       to.filenames = getXMLFileTags(action);
       
       return to;
   }  

   /**
    * Builds an UnTar action: ToDir, read without a null check, is where the entries go, and the
    * File child with optional Dir is the archive to read.
    */
   private FMObject retrieveUnTar(Element action)
   {
       Element fileElement = null;

       UnTarObject uto = new UnTarObject();

       uto.labelName = getActionLabelAttribute(action);
       uto.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);

       uto.targetDir = action.getAttribute(Constants.TO_DIR_ATTRIBUTE).getValue().trim();
       
       if ((action.getAttribute(Constants.CREATE_DIR_ATTRIBUTE) != null))
       {
       	   String createdir = action.getAttribute(Constants.CREATE_DIR_ATTRIBUTE).getValue().toUpperCase();
           if (createdir.charAt(0) == 'Y' || createdir.charAt(0) == 'y')
           {
        		uto.createDir = true;
           }
       }
       
       fileElement = action.getChild(Constants.FILE_ELEMENT);
       if (fileElement != null)
       {
       	   String tarFilename = fileElement.getTextTrim();
       		   if (fileElement.getAttribute(Constants.DIR_ATTRIBUTE) != null)
       		   {
       		      uto.tarFilename = IO.apendFileToPath(fileElement.getAttribute(Constants.DIR_ATTRIBUTE).getValue().trim(), tarFilename);
       		   }
       		   else
       		   {
       		      uto.tarFilename = tarFilename;
       		   }
       }
       
       return uto;
   }
   
   /**
    * Builds an UnZip action in the same shape as UnTar: required ToDir as the destination and the
    * File child as the zip to read.
    */
   private FMObject retrieveUnZip(Element action)
   {
       Element fileElement = null;

       UnZipObject uzo = new UnZipObject();

       uzo.labelName = getActionLabelAttribute(action);
       uzo.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);
       
       uzo.targetDir = action.getAttribute(Constants.TO_DIR_ATTRIBUTE).getValue().trim();

       if ((action.getAttribute(Constants.CREATE_DIR_ATTRIBUTE) != null))
       {
       	   String createdir = action.getAttribute(Constants.CREATE_DIR_ATTRIBUTE).getValue().toUpperCase();
           if (createdir.charAt(0) == 'Y' || createdir.charAt(0) == 'y')
           {
       		  uzo.createDir = true;
           }
       }
       
       fileElement = action.getChild(Constants.FILE_ELEMENT);
       if (fileElement != null)
       {
      	   String zipFilename = fileElement.getTextTrim();
      	   if (fileElement.getAttribute(Constants.DIR_ATTRIBUTE) != null)
      	   {
           	   uzo.zipFilename = IO.apendFileToPath(fileElement.getAttribute(Constants.DIR_ATTRIBUTE).getValue().trim(), zipFilename);
      	   }
      	   else
      	   {
      		   uzo.zipFilename = zipFilename;
      	   }
       }
       
       return uzo;
   }  
   
   /**
    * Builds a Zip action: the required File attribute is the zip to write, and the File child with
    * optional Dir is the source.
    */
   private FMObject retrieveZip(Element action)
   {
   	   Element fileElement = null;
   	
   	   ZipObject zo = new ZipObject();
   	   
       zo.labelName = getActionLabelAttribute(action);
       zo.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);
       
       zo.zipFilename = action.getAttribute(Constants.FILE_ATTRIBUTE).getValue().trim();

       if ((action.getAttribute(Constants.CREATE_DIR_ATTRIBUTE) != null))
       {
       	   String createdir = action.getAttribute(Constants.CREATE_DIR_ATTRIBUTE).getValue().toUpperCase();
           if (createdir.charAt(0) == 'Y' || createdir.charAt(0) == 'y')
           {
              zo.createDir = true;
           }
       }
       
       fileElement = action.getChild(Constants.FILE_ELEMENT);
       if (fileElement != null)
       {
      	   String srcFilename = fileElement.getTextTrim();
      		   if (fileElement.getAttribute(Constants.DIR_ATTRIBUTE) != null)
      		   {
           	       zo.srcFilename = IO.apendFileToPath(fileElement.getAttribute(Constants.DIR_ATTRIBUTE).getValue().trim(), srcFilename);
      		   }
      		   else
      		   {
      	           zo.srcFilename = srcFilename;
      		   }
       }

       return zo;
   }
   
   /**
    * Resolves the MQ settings for one action into the scratch fields and returns the action's MQ
    * element, or null. Values start from the Global defaults, are overlaid by the action's MQ
    * children, checked for the MQFile and CCDTFile conflict, and then have their tokens replaced.
    */
   private Element retrieveMQ(Element action) throws JDOMException
   {
       Element mq = null;
       Element queue = null;

       // Reset on every call, so one action's MQ element never carries over to the next; an action
       // without MQ gets exactly the Global defaults.
       mqXMLFile = defaultMQXmlFile;
       CCDTFile = defaultCCDTFile;
       qMgrName = defaultQMgrName;
       qObject = defaultQObject;
       
       // Check the MQ attributes
       mq = action.getChild(Constants.MQ_ELEMENT);
       if (mq != null)
       {
          if (mq.getChild(Constants.MQFILE_ELEMENT) != null)
          {
             mqXMLFile = Tokens.replace(mq.getChild(Constants.MQFILE_ELEMENT).getTextTrim(), _properties);
             // The existence check uses the name with its property tokens replaced. The path is
             // Constants.MQ_PATH followed directly by the name.
             File mqXmlFile = new File(Constants.MQ_PATH + mqXMLFile);
             if (!mqXmlFile.exists())
             {
                throw new JDOMException("Error: The MQ XML file does not exists : " + Constants.MQ_PATH + mqXMLFile);
             }
          }
          if (mq.getChild(Constants.CCDTFILE_ELEMENT) != null)
          {
        	  CCDTFile = mq.getChild(Constants.CCDTFILE_ELEMENT).getTextTrim();
          }
          // The check covers inherited values too. Example: Global MQFile a.xml plus an action
          // CCDTFile x.tab leaves both fields non-null and throws, even though the action named
          // only one.
          if (mqXMLFile != null && CCDTFile != null)
          {
        	  throw new JDOMException("Error: Do not specify both MQFile and CCDTFile elements.");
          }

          if (mq.getChild(Constants.QMGRNAME_ELEMENT) != null)
          {
             qMgrName = mq.getChild(Constants.QMGRNAME_ELEMENT).getTextTrim();
          }

          queue = mq.getChild(Constants.QUEUENAME_ELEMENT);
          if (queue != null)
          {
        	 // An action-level QueueName gets a fresh QueueObject, so the shared Global default is
        	 // not touched. A missing QMgrName attribute gives a null qMgrName, not the action's
        	 // QMgrName element.
        	 qObject = new QueueObject();
        	 qObject.qName = queue.getTextTrim();
        	 if (queue.getAttribute(Constants.QMGRNAME_ATTRIBUTE) != null)
        	 {
             	qObject.qMgrName = queue.getAttribute(Constants.QMGRNAME_ATTRIBUTE).getValue().trim();
             }
        	 else
        	 {
        	 	qObject.qMgrName = null;
        	 }
         }
      }

      if (mqXMLFile != null)
      {
         // Applies to inherited and action-level values alike; an action-level MQFile has already
         // gone through Tokens.replace above and passes through it again here.
         mqXMLFile = Tokens.replace(mqXMLFile, _properties);
      }

      if (CCDTFile != null)
      {
    	  CCDTFile = Tokens.replace(CCDTFile, _properties);
      }

      // The Global QMgrName and QueueName defaults, stored raw by retrieveGlobal, get their tokens
      // replaced here for each action that uses them.
      if (qMgrName != null)
      {
         qMgrName = Tokens.replace(qMgrName, _properties);
      }


      // When qObject is still the Global default, these assignments change the shared instance in
      // place, so every action holding it sees the replaced names.
      if (qObject != null)
      {
         if (qObject.qName != null)
         {
            qObject.qName = Tokens.replace(qObject.qName, _properties);
         }
         if (qObject.qMgrName != null)
         {
        	qObject.qMgrName = Tokens.replace(qObject.qMgrName, _properties);
         }
      }

      return mq;
   }  
   
   /**
    * Collects every File child, in document order, into a String array, joining each one with its
    * own Dir attribute when present; no File children give a zero-length array.
    */
   private String[] getXMLFileTags(Element action)
   {
       Element file = null;

       String[] array = null;
       ArrayList<String> al = new ArrayList<String>();

       Iterator<?> itrFile = action.getChildren(Constants.FILE_ELEMENT).iterator();
       while (itrFile.hasNext())
       {
          file = (Element) itrFile.next();
       	  String srcFilename = file.getTextTrim();
           if (file.getAttribute(Constants.DIR_ATTRIBUTE) != null)
           {
          	   al.add(IO.apendFileToPath(file.getAttribute(Constants.DIR_ATTRIBUTE).getValue().trim(), srcFilename));
           }
           else
           {
        	   al.add(srcFilename);
           }
       }
      
       // Copies the list element by element into a plain array sized to match, so the array length
       // equals the number of File children.
       array = new String[al.size()];
       for (int j = 0; j < al.size(); j++)
       {
          array[j] = al.get(j);
       }
      
       return array;
   }
   
   /**
    * Returns the trimmed Label attribute, or the literal "default" when it is absent, so
    * unlabelled actions all share that label for If lookups.
    */
   private String getActionLabelAttribute(Element action)
   {
       String labelname = "default";
    
       if (action.getAttribute(Constants.LABEL_ATTRIBUTE) != null)
       {
          labelname = action.getAttribute(Constants.LABEL_ATTRIBUTE).getValue().trim();
       }
    
       return labelname;
   }
   
   /**
    * Adds the local host name and IP address tokens to the property table. Each lookup is tried on
    * its own, so a failure leaves only that token out, and existing entries with the same keys are
    * overwritten.
    */
   private void addServerSettings()
   {
      try
      {
    	 String hostname = InetAddress.getLocalHost().getHostName();
         _properties.put(Constants.HOSTNAME_TOKEN, hostname);
      }
      catch (UnknownHostException e)
      {
         // ignore
      }
      
      try
      {
    	 String ipAddress = InetAddress.getLocalHost().getHostAddress();
         _properties.put(Constants.IPADDRESS_TOKEN, ipAddress);
      }
      catch (UnknownHostException e)
      {
         // ignore
      }
   }
   
   /**
    * Returns the live list, not a copy; changes by the caller affect this parser's result.
    */
   public ArrayList<FMObject> getActions()
   {
      return _actionAL;
   }
   
   /**
    * Null when Global had no OnError child with an Execute or SendEmail element.
    */
   public OnErrorObject getOnError()
   {
      return _onError;
   }
   
   /**
    * Returns the live table holding ${name} keys, the host name and IP tokens, and anything kept
    * from earlier loads on this instance.
    */
   public Hashtable<String,String> getProperties()
   {
      return _properties;
   }
}
