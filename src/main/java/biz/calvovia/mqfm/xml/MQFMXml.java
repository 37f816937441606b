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
 * Parses a job XML file into an ordered list of FMObject actions, an optional OnError handler and
 * a table of ${name} properties. Global settings act as defaults that each action may override in
 * its own MQ element. While an action is being built, its MQ settings are held in instance fields,
 * between the retrieveMQ call and the copy into the action object.
 */
public class MQFMXml extends FMXml
{
    private ArrayList<FMObject>     _actionAL       = null;
    private Hashtable<String,String> _properties    = new Hashtable<String,String>();
    private OnErrorObject           _onError        = null;
	
    private String                  mqXMLFile       = null;
    private String                  CCDTFile        = null;
    private String                  qMgrName        = null;
    private QueueObject             qObject         = null;
	
    private String                  defaultMQXmlFile   = null;
    private String                  defaultCCDTFile    = null;
    private String                  defaultQMgrName    = null;
    private QueueObject             defaultQObject     = null;
    private QueueObject             defaultBackOutQObject = null;
    private boolean                 defaultOnErrorFail = true;
	private Logger 					logger;

    public void setLogger(Logger logger) {
    	this.logger = logger;
    }
    
    public void readXMLFile(String xmlFileName) throws JDOMException, IOException
    {
    	// A validating builder, so the document must match its DTD. Parse and validation failures
    	// come out as JDOMException.
    	SAXBuilder saxb = new SAXBuilder(true);
    	// DTD validation stays on, but external general entities are not resolved
    	saxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
        Document document = saxb.build(xmlFileName);
        Element root = document.getRootElement();
        // Global must be read before the actions because it fills the defaults, the OnError object
        // and the property table that every retrieve method reads.
        if (root.getChild("Global") != null)
        {
            retrieveGlobal(root);
        }
        // Replaces any list from an earlier read. Actions nested under If or Else are held inside
        // their objects, not listed here.
        _actionAL = extractActions(root.getChild("Actions"));
        // Runs after all actions are built. Tokens.replace calls made while parsing therefore
        // never see the host keys; they reach callers only through getProperties.
        addServerSettings();
    }
    
    /**
     * Builds one object per child element, in document order. It is called again for the Actions
     * of If and Else, so nesting depth follows the document. Any tag not listed stops the whole
     * parse with JDOMException, so a new action type needs its own branch here.
     */
    public ArrayList<FMObject> extractActions(Element actions) throws JDOMException
    {
        ArrayList<FMObject> fmOb = new ArrayList<FMObject>();
        String actionTag = null;
        for (Object action : actions.getChildren())
        {
            actionTag = ((Element) action).getName();
            if ("Send".equals(actionTag))
            {
                fmOb.add(retrieveSend(((Element) action)));
            }
            else if ("Watch".equals(actionTag))
            {
                fmOb.add(retrieveWatch(((Element) action)));
            }
            else if ("Receive".equals(actionTag))
            {
                fmOb.add(retrieveReceive(((Element) action)));
            }
            else if ("PutQuit".equals(actionTag))
            {
                fmOb.add(retrievePutQuit(((Element) action)));
            }
            else if ("Execute".equals(actionTag))
            {
                fmOb.add(retrieveExecute(((Element) action)));
            }
            else if ("If".equals(actionTag))
            {
                fmOb.add(retrieveIf(((Element) action)));
            }
            else if ("Launch".equals(actionTag))
            {
                fmOb.add(retrieveLaunch(((Element) action)));
            }
            else if ("Schedule".equals(actionTag))
            {
                fmOb.add(retrieveSchedule(((Element) action)));
            }
            else if ("SendEmail".equals(actionTag))
            {
                fmOb.add(retrieveSendEmail(((Element) action)));
            }
            else if ("Sleep".equals(actionTag))
            {
                fmOb.add(retrieveSleep(((Element) action)));
            }
            else if ("Append".equals(actionTag))
            {
                fmOb.add(retrieveAppend(((Element) action)));
            }
            else if ("Copy".equals(actionTag))
            {
                fmOb.add(retrieveCopy(((Element) action)));
            }
            else if ("DecryptFile".equals(actionTag))
            {
                fmOb.add(retrieveDecryptFile(((Element) action)));
            }
            else if ("Delete".equals(actionTag))
            {
                fmOb.add(retrieveDelete(((Element) action)));
            }
            else if ("EncryptFile".equals(actionTag))
            {
                fmOb.add(retrieveEncryptFile(((Element) action)));
            }
            else if ("Merge".equals(actionTag))
            {
                fmOb.add(retrieveMerge(((Element) action)));
            }
            else if ("MergeSort".equals(actionTag))
            {
                fmOb.add(retrieveMergeSort(((Element) action)));
            }
            else if ("Move".equals(actionTag))
            {
                fmOb.add(retrieveMove(((Element) action)));
            }
            else if ("Rename".equals(actionTag))
            {
                fmOb.add(retrieveRename(((Element) action)));
            }
            else if ("ReplaceText".equals(actionTag))
            {
                fmOb.add(retrieveReplaceText(((Element) action)));
            }
            else if ("Sort".equals(actionTag))
            {
                fmOb.add(retrieveSort(((Element) action)));
            }
            else if ("Tar".equals(actionTag))
            {
                fmOb.add(retrieveTar(((Element) action)));
            }
            else if ("Touch".equals(actionTag))
            {
                fmOb.add(retrieveTouch(((Element) action)));
            }
            else if ("UnTar".equals(actionTag))
            {
                fmOb.add(retrieveUnTar(((Element) action)));
            }
            else if ("UnZip".equals(actionTag))
            {
                fmOb.add(retrieveUnZip(((Element) action)));
            }
            else if ("Zip".equals(actionTag))
            {
                fmOb.add(retrieveZip(((Element) action)));
            }
            else
            {
                throw new JDOMException("Unknown Action tag '" + actionTag + "'");
            }
        }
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
       Element logFileName = null;
       String logfileName = null;
       char useFileLocking = ' ';
       
       global = root.getChild("Global");
    
       // Read first so that every action parsed later inherits it as its onerror default.
       defaultOnErrorFail = getOnErrorFailAttribute(global, defaultOnErrorFail);
       
       // Only the first character counts, in either case. Y turns locking on and N turns it off.
       // Any other letter, or a missing attribute, leaves MQFM.useFileLocking unchanged. An empty
       // value throws StringIndexOutOfBoundsException.
       if ((global.getAttribute("usefilelocking") != null)) 
       {
           useFileLocking = global.getAttribute("usefilelocking").getValue().toUpperCase().charAt(0);
       }
       if (useFileLocking == 'Y')
       {
          MQFM.useFileLocking = true;
       }
       else if (useFileLocking == 'N')
       {
          MQFM.useFileLocking = false;
       }
       
       // The log file is set up before the Property elements are read. A ${name} in LogFile
       // therefore resolves only against entries already in the table from an earlier read.
       if ((global.getChild("LogFile") != null)) 
       {
           logFileName = global.getChild("LogFile");

           String logfileName2 = logFileName.getTextTrim();
           logfileName2 = Tokens.replace(logfileName2, _properties);

           Appender app = logger.getAppender("mqfm");
           // Example: "run.log" has no separator and becomes "log" + separator + "run.log",
           // relative to the working directory. A name that contains a separator is used as given.
           // The appender named "mqfm" is cast to FileAppender, and activateOptions makes log4j
           // open the new file.
           if (logfileName2.indexOf(File.separator) == -1)
           {
              logfileName = "log" + File.separator + logfileName2;
              ((FileAppender)app).setFile(logfileName);
           }
           else
           {
              ((FileAppender)app).setFile(logfileName2);  
           }
           ((FileAppender)app).activateOptions();
       }
       
       // Properties are resolved in document order: a value may use the ${name} of properties
       // defined above it, never of later ones. Each is stored under the key "${name}" so
       // Tokens.replace can match the token text directly. An entry with a missing or empty name
       // or value is skipped, and a repeated name overwrites the earlier value. Example:
       // name="dir" value="/data", then name="in" value="${dir}/in", stores ${in} as "/data/in".
       Iterator itr = global.getChildren("Property").iterator();
       while (itr.hasNext())
       {
          String name  = null;
          String value = null;
          
          Element property = (Element) itr.next();
          
          if ((property.getAttribute("name") != null))
          {
             name = property.getAttribute("name").getValue().trim();
          }
          
          if ((property.getAttribute("value") != null))
          {
             value = property.getAttribute("value").getValue().trim();
          }
          
          if ((name != null) && (value != null) && ("".equals(name) == false) && ("".equals(value) == false))
          {
             value = Tokens.replace(value, _properties);
             _properties.put("${" + name + "}", value);
          }
       }
       
       // An OnErrorObject is created only when Execute or SendEmail is present; otherwise
       // getOnError returns null. Both children may be set on the same object. Execute takes its
       // path from xmlfile and SendEmail from file, and both end up in xmlFile after token
       // replacement.
       onError = global.getChild("OnError");
       if (onError != null)
       {
          execute = onError.getChild("Execute");
          if (execute != null)
          {
             if (_onError == null)
             {
                _onError = new OnErrorObject();
             }
             _onError.eo = new ExecuteObject();
             if (execute.getAttribute("xmlfile") != null)
             {
                String xmlfile = execute.getAttribute("xmlfile").getValue().trim();
           	 	   xmlfile = Tokens.replace(xmlfile, _properties);
                _onError.eo.xmlFile = xmlfile;
             }
          }
          mail = onError.getChild("SendEmail");
          if (mail != null)
          {
             if (_onError == null)
             {
                _onError = new OnErrorObject();
             }
             _onError.seo = new SendEmailObject();
             if (mail.getAttribute("file") != null)
             {
                String xmlfile = mail.getAttribute("file").getValue().trim();
           	 	   xmlfile = Tokens.replace(xmlfile, _properties);
                _onError.seo.xmlFile = xmlfile;
             }
          }
       }
       
       // Global MQ values are stored raw, and token replacement happens per action in retrieveMQ;
       // only the backout queue, which retrieveMQ does not read, is replaced here. MQFile and
       // CCDTFile are mutually exclusive.
       mq = global.getChild("MQ");
       if (mq != null)
       {
          if (mq.getChild("MQFile") != null)
          {
             defaultMQXmlFile = mq.getChild("MQFile").getTextTrim();
          }
          if (mq.getChild("CCDTFile") != null)
          {
             defaultCCDTFile = mq.getChild("CCDTFile").getTextTrim();
          }
          if (defaultMQXmlFile != null && defaultCCDTFile != null)
          {
        	  throw new JDOMException("Error: Do not specify both MQFile and CCDTFile elements.");
          }
          if (mq.getChild("QMgrName") != null)
          {
             defaultQMgrName = mq.getChild("QMgrName").getTextTrim();
          }

          // Without a qmgrname attribute, qMgrName stays null.
          queue = mq.getChild("QueueName");
          if (queue != null)
          {
         	 defaultQObject = new QueueObject();
         	 defaultQObject.qName = queue.getTextTrim();
         	 if (queue.getAttribute("qmgrname") != null)
         	 {
         		 defaultQObject.qMgrName = queue.getAttribute("qmgrname").getValue().trim();
             }
         	 else
         	 {
         		 defaultQObject.qMgrName = null;
         	 }
         }
          
         // Only Receive uses this backout queue, and only when its own MQ element names no
         // BackOutQName.
         queue = mq.getChild("BackOutQName");
         if (queue != null)
         {
        	 defaultBackOutQObject = new QueueObject();
          	 defaultBackOutQObject.qName = Tokens.replace(queue.getTextTrim(), _properties);
          	 if (queue.getAttribute("qmgrname") != null)
          	 {
          		defaultBackOutQObject.qMgrName = Tokens.replace(queue.getAttribute("qmgrname").getValue().trim(), _properties);
              }
          	 else
          	 {
          		defaultBackOutQObject.qMgrName = null;
          	 }
         }
      }
   }

   /**
    * format, persistence and delete are read without a null check, so the Send element must carry
    * all three. An empty value throws from charAt(0). Of format, only the first letter,
    * upper-cased, is kept.
    */
   private FMObject retrieveSend(Element action) throws JDOMException
   {
       Element mq = null;
       Element file = null;
       Element execute = null;
       Element archive = null;
       Element remote = null;
       Element defaul = null;
       String format = " ";
       
       mq = retrieveMQ(action);
       
       SendObject so = new SendObject();
       so.mqXMLFile = mqXMLFile;
       so.CCDTFile = CCDTFile;
       so.qMgrName = qMgrName;
       so.qObject = qObject;
       so.labelName = getActionLabelAttribute(action);
       so.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);
       if ((action.getAttribute("priority") != null))
       {
           String priority = action.getAttribute("priority").getValue().trim();
           // An unparsable priority becomes -1. Without the attribute, the field keeps the value
           // the SendObject already has.
           so.priority = StringUtilities.stringToInt(priority, -1);
       }
       format = action.getAttribute("format").getValue().toUpperCase();
       so.format = format.charAt(0);
       if (action.getAttribute("persistence").getValue().toUpperCase().charAt(0) == 'Y')
       {
           so.persistence = true;
       }
       else
       {
           so.persistence = false;
       }
       if (action.getAttribute("delete").getValue().toUpperCase().charAt(0) == 'Y')
       {
           so.deleteFile = true;
       }
       // Cryptography is attached only when a passphrase is given, so keysize on its own is
       // ignored. An unparsable keysize becomes 128.
       if ((action.getAttribute("passphrase") != null))
       {
           so.crypto = new Cryptography();
           so.crypto.passPhrase = action.getAttribute("passphrase").getValue().trim();
           if ((action.getAttribute("keysize") != null))
           {
               String keySize = action.getAttribute("keysize").getValue().trim();
               so.crypto.keySize = StringUtilities.stringToInt(keySize, 128);
           }
       }
       file = action.getChild("File");
       if (file != null)
       {
       	   String srcFilename = file.getTextTrim();
       		   if ((file.getAttribute("dir") != null))
       		   {
           	       so.srcFilename = IO.apendFileToPath(file.getAttribute("dir").getValue().trim(), srcFilename);
       		   }
       		   else
       		   {
       		       so.srcFilename = srcFilename;
       		   }
       }
       execute = action.getChild("Execute");
       if (execute != null)
       {
          if (execute.getAttribute("xmlfile") != null)
          {
             so.jobXmlFile = execute.getAttribute("xmlfile").getValue().trim();
          }
       }
       archive = action.getChild("Archive");
       if (archive != null)
       {
          if ((archive.getAttribute("todir") != null))
          {
             so.archiveDirectory = archive.getAttribute("todir").getValue().trim();
          }
          if ((archive.getAttribute("tofile") != null))
          {
             so.archiveFileName = archive.getAttribute("tofile").getValue().trim();
          }
          // Unlike Watch, the archive createdir is read from the Send element itself, not from
          // Archive.
          if ((action.getAttribute("createdir") != null))
          {
             String createdir = action.getAttribute("createdir").getValue().toUpperCase();
             if (createdir.charAt(0) == 'Y' || createdir.charAt(0) == 'y')
             {
                so.archiveCreateDir = true;
             }
          }
          // The presence of Archive alone turns archiving on, even with neither todir nor tofile.
          so.archiveFile = true;
       }
       // Remote values are stored as written, with no property tokens replaced.
       remote = action.getChild("Remote");
       if (remote != null)
       {
          execute = remote.getChild("Execute");
          if (execute != null)
          {
             if (execute.getAttribute("xmlfile") != null)
             {
                so.remoteJobXmlFile = execute.getAttribute("xmlfile").getValue().trim();
             }
          }
          defaul = remote.getChild("Directory");
          if (defaul != null)
          {
             so.remoteDirectory = defaul.getTextTrim();
          }
          defaul = remote.getChild("FileName");
          if (defaul != null)
          {
             so.remoteFilename = defaul.getTextTrim();
          }
       }

       return so;
   }

   /**
    * Like Send, except that format is optional here. persistence and delete are still read without
    * a null check.
    */
   private FMObject retrieveWatch(Element action) throws JDOMException
   {
       Element mq = null;
       Element file = null;
       Element execute = null;
       Element archive = null;
       Element remote = null;
       Element defaul = null;
       String format = " ";

       mq = retrieveMQ(action);
       
       WatchObject wo = new WatchObject();
       wo.mqXMLFile = mqXMLFile;
       wo.CCDTFile = CCDTFile;
       wo.qMgrName = qMgrName;
       wo.qObject = qObject;
       wo.labelName = getActionLabelAttribute(action);
       wo.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);
       if ((action.getAttribute("priority") != null))
       {
           String priority = action.getAttribute("priority").getValue().trim();
           wo.priority = StringUtilities.stringToInt(priority, -1);
       }
       if ((action.getAttribute("format") != null))
       {
          format = action.getAttribute("format").getValue().toUpperCase();
          wo.format = format.charAt(0);
       }

       if (action.getAttribute("persistence").getValue().toUpperCase().charAt(0) == 'Y')
       {
           wo.persistence = true;
       }
       else
       {
           wo.persistence = false;
       }
       if (action.getAttribute("delete").getValue().toUpperCase().charAt(0) == 'Y')
       {
           wo.deleteFile = true;
       }
       if ((action.getAttribute("passphrase") != null))
       {
           wo.crypto = new Cryptography();
           wo.crypto.passPhrase = action.getAttribute("passphrase").getValue().trim();
           if ((action.getAttribute("keysize") != null))
           {
               String keySize = action.getAttribute("keysize").getValue().trim();
               wo.crypto.keySize = StringUtilities.stringToInt(keySize, 128);
           }
       }
       if ((action.getAttribute("xmlfile") != null))
       {
           wo.xmlFile = action.getAttribute("xmlfile").getValue().trim();
       }
       execute = action.getChild("Execute");
       if (execute != null)
       {
          if (execute.getAttribute("xmlfile") != null)
          {
             wo.jobXmlFile = execute.getAttribute("xmlfile").getValue().trim();
          }
       }
       archive = action.getChild("Archive");
       if (archive != null)
       {
          if ((archive.getAttribute("todir") != null))
          {
             wo.archiveDirectory = archive.getAttribute("todir").getValue().trim();
          }
          if ((archive.getAttribute("tofile") != null))
          {
             wo.archiveFileName = archive.getAttribute("tofile").getValue().trim();
          }
          if ((archive.getAttribute("createdir") != null))
          {
             String createdir = archive.getAttribute("createdir").getValue().toUpperCase();
             if (createdir.charAt(0) == 'Y' || createdir.charAt(0) == 'y')
             {
                wo.archiveCreateDir = true;
             }
          }
          wo.archiveFile = true;
       }

       remote = action.getChild("Remote");
       if (remote != null)
       {
          // The Remote Execute names the job that the receiver runs, as for Send.
          execute = remote.getChild("Execute");
          if (execute != null)
          {
             if (execute.getAttribute("xmlfile") != null)
             {
                wo.remoteJobXmlFile = execute.getAttribute("xmlfile").getValue().trim();
             }
          }
          defaul = remote.getChild("Directory");
          if (defaul != null)
          {
             wo.remoteDirectory = defaul.getTextTrim();
          }
          defaul = remote.getChild("FileName");
          if (defaul != null)
          {
             wo.remoteFilename = defaul.getTextTrim();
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
       Element mq = null;
       Element defaul = null;
       Element backout = null;
       String runType = "S";
       ReceiveObject ro = null;

       mq = retrieveMQ(action);
       
       ro = new ReceiveObject();
       ro.mqXMLFile = mqXMLFile;
       ro.CCDTFile = CCDTFile;
       ro.qMgrName = qMgrName;
       ro.qObject = qObject;
       ro.backOutQName = defaultBackOutQObject;
       ro.labelName = getActionLabelAttribute(action);
       ro.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);

       if (action.getAttribute("getwithconvert").getValue().toUpperCase().charAt(0) == 'Y')
       {
           ro.getWithConvert = true;
       }
       else
       {
           ro.getWithConvert = false;
       }
       // The run value is upper-cased here; its first letter is tested at the end of the method.
       if ((action.getAttribute("run") != null))
       {
           runType = action.getAttribute("run").getValue().toUpperCase();
       }
       if ((action.getAttribute("append") != null))
       {
          String append = action.getAttribute("append").getValue().toUpperCase();
          if (append.charAt(0) == 'Y' || append.charAt(0) == 'y')
          {
             ro.append = true;
          }
       }
       if ((action.getAttribute("createdir") != null))
       {
          String createdir = action.getAttribute("createdir").getValue().toUpperCase();
          if (createdir.charAt(0) == 'Y' || createdir.charAt(0) == 'y')
          {
             ro.createDir = true;
          }
       }
       if ((action.getAttribute("passphrase") != null))
       {
           ro.crypto = new Cryptography();
           ro.crypto.passPhrase = action.getAttribute("passphrase").getValue().trim();
           if ((action.getAttribute("keysize") != null))
           {
               String keySize = action.getAttribute("keysize").getValue().trim();
               ro.crypto.keySize = StringUtilities.stringToInt(keySize, 128);
           }
       }
       if (mq != null)
       {
          backout = mq.getChild("BackOutQName");
          if (backout != null)
          {
             ro.backOutQName = new QueueObject();
             ro.backOutQName.qName = Tokens.replace(backout.getTextTrim(), _properties);
             if (backout.getAttribute("qmgrname") != null)
             {
                ro.backOutQName.qMgrName = Tokens.replace(backout.getAttribute("qmgrname").getValue().trim(), _properties);
             }
             else
             {
                ro.backOutQName.qMgrName = null;
             }
          }
       }

       // Each Default child may carry override, and only a value starting with Y or y sets that
       // flag. The override flags are kept apart from the values, so an override can be set with
       // empty text.
       defaul = action.getChild("Default");
       if (defaul != null)
       {
          Element defultChild = defaul.getChild("Execute");
          if (defultChild != null)
          {
             if (defultChild.getAttribute("xmlfile") != null)
             {
                ro.defaultJobXmlFile = defultChild.getAttribute("xmlfile").getValue().trim();
             }
             if (defultChild.getAttribute("override") != null)
             {
                String mode = defultChild.getAttribute("override").getValue().trim();
                // This mode is not upper-cased, so both cases are tested.
                if (mode.charAt(0) == 'Y' || mode.charAt(0) == 'y')
                {
                   ro.overrideJobName = true;
                }
             }
          }
          defultChild = defaul.getChild("Directory");
          if (defultChild != null)
          {
             ro.defaultDirectory = defultChild.getTextTrim();
             if (defultChild.getAttribute("override") != null)
             {
                String mode = defultChild.getAttribute("override").getValue().trim();
                if (mode.charAt(0) == 'Y' || mode.charAt(0) == 'y')
                {
                   ro.overrideDirectoryName = true;
                }
             }
          }
          defultChild = defaul.getChild("FileName");
          if (defultChild != null)
          {
             ro.defaultFilename = defultChild.getTextTrim();
             if (defultChild.getAttribute("override") != null)
             {
                String mode = defultChild.getAttribute("override").getValue().trim();
                if (mode.charAt(0) == 'Y' || mode.charAt(0) == 'y')
                {
                   ro.overrideFileName = true;
                }
             }
          }
       }
       
       // E or D selects that type and anything else means S. An empty run attribute throws here
       // from charAt(0).
       if (runType.charAt(0) == 'E')
       {
           ro.processType = 'E';
       }
       else if (runType.charAt(0) == 'D')
       {
           ro.processType = 'D';
       }
       else
       {
           ro.processType = 'S';
       }
       
       return ro;
   }
   
   private FMObject retrievePutQuit(Element action) throws JDOMException
   {
       Element mq = null;

       mq = retrieveMQ(action);
       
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
    * Execute takes no label attribute, unlike most actions.
    */
   private FMObject retrieveExecute(Element action)
   {
       ExecuteObject eo = new ExecuteObject();
       
       eo.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);
       if (action.getAttribute("xmlfile") != null)
       {
          eo.xmlFile = action.getAttribute("xmlfile").getValue().trim();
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
       Element defultChild = null;
       IfObject io = new IfObject();
       
       io.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);
       if (action.getAttribute("labelname") != null)
       {
          io.ifLabelName = action.getAttribute("labelname").getValue().trim();
       }
       if (action.getAttribute("actionname") != null)
       {
          io.ifActionName = action.getAttribute("actionname").getValue().trim();
       }
       if (action.getAttribute("fieldname") != null)
       {
          io.ifFieldName = action.getAttribute("fieldname").getValue().trim();
       }
       if (action.getAttribute("operator") != null)
       {
          io.operator = action.getAttribute("operator").getValue().trim();
       }
       if (action.getAttribute("value") != null)
       {
          io.value = action.getAttribute("value").getValue().trim();
       }
       
       defultChild = action.getChild("Actions");
       if (defultChild != null)
       {
          io.actionAL = extractActions(defultChild);
       }
       
       defultChild = action.getChild("Else");
       if (defultChild != null)
       {
          io.eo = (ElseObject) retrieveElse(defultChild);
       }
       
       return io;
   }

   /**
    * Else takes no label. An unparsable exitrc becomes 0.
    */
   private FMObject retrieveElse(Element action) throws JDOMException
   {
       Element defultChild = null;
       ElseObject eo = new ElseObject();
       
       eo.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);
       if ((action.getAttribute("exitrc") != null))
       {
           String exitRC = action.getAttribute("exitrc").getValue().trim();
           eo.exitRC = StringUtilities.stringToInt(exitRC, 0);
       }
       
       defultChild = action.getChild("Actions");
       if (defultChild != null)
       {
          eo.actionAL = extractActions(defultChild);
       }
       
       return eo;
   }   
   
   
   private FMObject retrieveLaunch(Element action)
   {
       LaunchObject lo = new LaunchObject();
       
       lo.labelName = getActionLabelAttribute(action);
       lo.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);
       if (action.getAttribute("xmlfile") != null)
       {
          lo.xmlFile = action.getAttribute("xmlfile").getValue().trim();
       }
       
       return lo;
   }   

   private FMObject retrieveSchedule(Element action)
   {
       ScheduleObject scho = new ScheduleObject();
       
       scho.labelName = getActionLabelAttribute(action);
       scho.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);
       if (action.getAttribute("xmlfile") != null)
       {
          scho.xmlFile = action.getAttribute("xmlfile").getValue().trim();
       }
       
       return scho;
   }   

   private FMObject retrieveSendEmail(Element action)
   {
       SendEmailObject seo = new SendEmailObject();
       
       seo.labelName = getActionLabelAttribute(action);
       seo.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);
       if (action.getAttribute("xmlfile") != null)
       {
          seo.xmlFile = action.getAttribute("xmlfile").getValue().trim();
       }
       
       return seo;
   }   
   
   private FMObject retrieveSleep(Element action)
   {
       SleepObject so = new SleepObject();
       
       so.labelName = getActionLabelAttribute(action);
       so.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);
       if (action.getAttribute("hours") != null)
       {
          so.hours = StringUtilities.stringToInt(action.getAttribute("hours").getValue().trim(), 0);
       }
       if (action.getAttribute("minutes") != null)
       {
          so.minutes = StringUtilities.stringToInt(action.getAttribute("minutes").getValue().trim(), 0);
       }
       if (action.getAttribute("seconds") != null)
       {
          so.seconds = StringUtilities.stringToInt(action.getAttribute("seconds").getValue().trim(), 0);
       }
       if (action.getAttribute("milliseconds") != null)
       {
          so.milliseconds = StringUtilities.stringToInt(action.getAttribute("milliseconds").getValue().trim(), 0);
       }
       
       return so;
   }   
  
   private FMObject retrieveAppend(Element action)
   {
       Element defaulte = null;
   	
   	   AppendObject ao = new AppendObject();
   	
       ao.labelName = getActionLabelAttribute(action);
       ao.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);

       if ((action.getAttribute("createdir") != null))
       {
       	   String createdir = action.getAttribute("createdir").getValue().toUpperCase();
           if (createdir.charAt(0) == 'Y' || createdir.charAt(0) == 'y')
           {
              ao.createDir = true;
           }
       }
       
       // The target file attribute is read without a null check. The source comes from the File
       // child.
       ao.toFilename = action.getAttribute("file").getValue().trim();
       
       defaulte = action.getChild("File");
       if (defaulte != null)
       {
       	   String srcFilename = defaulte.getTextTrim();
       		   if (defaulte.getAttribute("dir") != null)
       		   {
       		      ao.srcFilename = IO.apendFileToPath(defaulte.getAttribute("dir").getValue().trim(), srcFilename);
       		   }
       		   else
       		   {
                  ao.srcFilename = srcFilename;
       		   }
       }
       
       return ao;
   }   

   private FMObject retrieveCopy(Element action)
   {
       Element defaulte = null;
   	
   	   CopyObject co = new CopyObject();
       
       co.labelName = getActionLabelAttribute(action);
       co.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);
   
       // todir is read without a null check, while tofile is optional.
       co.targetDir = action.getAttribute("todir").getValue().trim();
       
       if (action.getAttribute("tofile") != null)
       {
       	co.toFilename = action.getAttribute("tofile").getValue().trim();
       } 
       
       if ((action.getAttribute("createdir") != null))
       {
       	   String createdir = action.getAttribute("createdir").getValue().toUpperCase();
           if (createdir.charAt(0) == 'Y' || createdir.charAt(0) == 'y')
           {
              co.createDir = true;
           }
       }
       
       defaulte = action.getChild("File");
       if (defaulte != null)
       {
       	   String srcFilename = defaulte.getTextTrim();
       		   if (defaulte.getAttribute("dir") != null)
       		   {
       		      co.srcFilename = IO.apendFileToPath(defaulte.getAttribute("dir").getValue().trim(), srcFilename);
       		   }
       		   else
       		   {
                  co.srcFilename = srcFilename;
       		   }
       }
       
       return co;
   }
   
   private FMObject retrieveDecryptFile(Element action)
   {
       Element defaulte = null;
   	
       DecryptFileObject dfo = new DecryptFileObject();

       dfo.labelName = getActionLabelAttribute(action);
       dfo.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);
       // file is read without a null check. passphrase and keysize are written into the object's
       // crypto, which this method does not create, and an unparsable keysize becomes 128.
       dfo.toFilename = action.getAttribute("file").getValue().trim();
       
       if ((action.getAttribute("passphrase") != null))
       {
           dfo.crypto.passPhrase = action.getAttribute("passphrase").getValue().trim();
       }
       if ((action.getAttribute("keysize") != null))
       {
           String keySize = action.getAttribute("keysize").getValue().trim();
           dfo.crypto.keySize = StringUtilities.stringToInt(keySize, 128);
       }
       if ((action.getAttribute("createdir") != null))
       {
       	   String createdir = action.getAttribute("createdir").getValue().toUpperCase();
           if (createdir.charAt(0) == 'Y' || createdir.charAt(0) == 'y')
           {
        	   dfo.createDir = true;
           }
       }
       
       defaulte = action.getChild("File");
       if (defaulte != null)
       {
       	   String srcFilename = defaulte.getTextTrim();
       		   if (defaulte.getAttribute("dir") != null)
       		   {
       		      dfo.srcFilename = IO.apendFileToPath(defaulte.getAttribute("dir").getValue().trim(), srcFilename);
       		   }
       		   else
       		   {
       			  dfo.srcFilename = srcFilename;
       		   }
       }
       
       return dfo;
   }
   
   private FMObject retrieveDelete(Element action)
   {
       DeleteObject dfo = new DeleteObject();

       dfo.labelName = getActionLabelAttribute(action);
       dfo.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);
       // Every File child is a file to delete. With none, the array is empty.
       dfo.filenames = getXMLFileTags(action);
       
       return dfo;
   }

   private FMObject retrieveEncryptFile(Element action)
   {
       Element defaulte = null;
   	
       EncryptFileObject efo = new EncryptFileObject();

       efo.labelName = getActionLabelAttribute(action);
       efo.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);
       // file is read without a null check. passphrase and keysize go into the object's crypto,
       // which this method does not create, and an unparsable keysize becomes 128.
       efo.toFilename = action.getAttribute("file").getValue().trim();
       
       if ((action.getAttribute("passphrase") != null))
       {
           efo.crypto.passPhrase = action.getAttribute("passphrase").getValue().trim();
       }
       if ((action.getAttribute("keysize") != null))
       {
           String keySize = action.getAttribute("keysize").getValue().trim();
           efo.crypto.keySize = StringUtilities.stringToInt(keySize, 128);
       }
       if ((action.getAttribute("createdir") != null))
       {
       	   String createdir = action.getAttribute("createdir").getValue().toUpperCase();
           if (createdir.charAt(0) == 'Y' || createdir.charAt(0) == 'y')
           {
        	   efo.createDir = true;
           }
       }
       
       defaulte = action.getChild("File");
       if (defaulte != null)
       {
       	   String srcFilename = defaulte.getTextTrim();
       		   if (defaulte.getAttribute("dir") != null)
       		   {
       		      efo.srcFilename = IO.apendFileToPath(defaulte.getAttribute("dir").getValue().trim(), srcFilename);
       		   }
       		   else
       		   {
       		      efo.srcFilename = srcFilename;
       		   }
       }
       
       return efo;
   }

   private FMObject retrieveMerge(Element action)
   {
       MergeObject mo = new MergeObject();

       mo.labelName = getActionLabelAttribute(action);
       // Sources are every File child in document order. The target comes from the file attribute,
       // which must be present.
       mo.srcFilenames = getXMLFileTags(action);
       mo.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);
       mo.toFilename = action.getAttribute("file").getValue().trim();
       if ((action.getAttribute("createdir") != null))
       {
           String createdir = action.getAttribute("createdir").getValue().toUpperCase();
           if (createdir.charAt(0) == 'Y' || createdir.charAt(0) == 'y')
           {
              mo.createDir = true;
           }
       }
       
       return mo;
   }   
   
   private FMObject retrieveMergeSort(Element action)
   {
       MergeSortObject mso = new MergeSortObject();

       mso.labelName = getActionLabelAttribute(action);
       mso.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);

       // An unparsable column becomes 1. order keeps its first character as written, not
       // upper-cased, and an empty order throws.
       if ((action.getAttribute("column") != null))
       {
       	   mso.column = StringUtilities.stringToInt(action.getAttribute("column").getValue().trim(), 1);
       }

       if ((action.getAttribute("order") != null))
       {
       	   String order = action.getAttribute("order").getValue().trim();
       	   mso.order = order.charAt(0);
       }

       // Sources are every File child in document order, and the target file attribute must be
       // present.
       mso.srcFilenames = getXMLFileTags(action);
       mso.toFilename = action.getAttribute("file").getValue().trim();
       
       if ((action.getAttribute("createdir") != null))
       {
       	   String createdir = action.getAttribute("createdir").getValue().toUpperCase();
           if (createdir.charAt(0) == 'Y' || createdir.charAt(0) == 'y')
           {
       	      mso.createDir = true;
           }
       }
       
       return mso;
   }

   private FMObject retrieveMove(Element action)
   {
       Element defaulte = null;
   	
   	   MoveObject mo = new MoveObject();

       mo.labelName = getActionLabelAttribute(action);
       mo.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);
       
       defaulte = action.getChild("File");
       if (defaulte != null)
       {
       	   String srcFilename = defaulte.getTextTrim();
       		   if (defaulte.getAttribute("dir") != null)
       		   {
       		      mo.srcFilename = IO.apendFileToPath(defaulte.getAttribute("dir").getValue().trim(), srcFilename);
       		   }
       		   else
       		   {
                  mo.srcFilename = srcFilename;
       		   }
       }

       // todir is read without a null check, while tofile is optional.
       mo.targetDir = action.getAttribute("todir").getValue().trim();
       if (action.getAttribute("tofile") != null)
       {
       	   mo.toFilename = action.getAttribute("tofile").getValue().trim();
       }
       
       if (action.getAttribute("createdir") != null)
       {
       	   String createdir = action.getAttribute("createdir").getValue().toUpperCase();
           if (createdir.charAt(0) == 'Y' || createdir.charAt(0) == 'y')
           {
              mo.createDir = true;
           }
       }

       return mo;
   }   

   private FMObject retrieveRename(Element action)
   {
       Element defaulte = null;

       RenameObject ro = new RenameObject();

       ro.labelName = getActionLabelAttribute(action);
       ro.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);
       // tofile is read without a null check.
       ro.toFilename = action.getAttribute("tofile").getValue().trim();
       
       defaulte = action.getChild("File");
       if (defaulte != null)
       {
       	   String srcFilename = defaulte.getTextTrim();
       		   // When File has dir, the same dir is joined to tofile too, so the renamed file
       		   // stays in the source directory. Example: dir "/in", File "a.txt", tofile "b.txt"
       		   // gives source "/in/a.txt" and target "/in/b.txt", each joined by
       		   // IO.apendFileToPath. Without dir, tofile is used as given.
       		   if (defaulte.getAttribute("dir") != null)
       		   {
       		      ro.srcFilename = IO.apendFileToPath(defaulte.getAttribute("dir").getValue().trim(), srcFilename);
       		      ro.toFilename = IO.apendFileToPath(defaulte.getAttribute("dir").getValue().trim(), ro.toFilename);
       		   }
       		   else
       		   {
                  ro.srcFilename = srcFilename;
       		   }
       }
       
       return ro;
   }
   
   private FMObject retrieveReplaceText(Element action)
   {
   	   Element defaulte = null;

       ReplaceTextObject rto = new ReplaceTextObject();

       rto.labelName = getActionLabelAttribute(action);
       rto.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);
       // file is read without a null check. rows and columns are handed to convertRTValue together
       // with the object's row and column fields.
       rto.toFilename = action.getAttribute("file").getValue().trim();
       if ((action.getAttribute("rows") != null))
       {
       	   String value = action.getAttribute("rows").getValue().trim();
       	   rto.convertRTValue(value, rto.row);
       }
       if ((action.getAttribute("columns") != null))
       {
       	   String value = action.getAttribute("columns").getValue().trim();
       	   rto.convertRTValue(value, rto.column);
       }
       if ((action.getAttribute("createdir") != null))
       {
       	   String createdir = action.getAttribute("createdir").getValue().toUpperCase();
           if (createdir.charAt(0) == 'Y' || createdir.charAt(0) == 'y')
           {
              rto.createDir = true;
           }
       }
       
       defaulte = action.getChild("File");
       if (defaulte != null)
       {
       	   String srcFilename = defaulte.getTextTrim();
           if (defaulte.getAttribute("dir") != null)
           {
              rto.srcFilename = IO.apendFileToPath(defaulte.getAttribute("dir").getValue().trim(), srcFilename);
           }
           else
           {
              rto.srcFilename = srcFilename;
           }
       }

       defaulte = action.getChild("Find");
       if (defaulte != null)
       {
      	  // getText, not getTextTrim, so leading and trailing whitespace stays part of the search
      	  // and replacement text.
      	  rto.findText = defaulte.getText();
       }

       defaulte = action.getChild("Replace");
       if (defaulte != null)
       {
      	  rto.replaceText = defaulte.getText();
       }
       
       return rto;
   }   
 
   private FMObject retrieveSort(Element action)
   {
       Element defaulte = null;
   	
   	   SortObject so = new SortObject();
   	   
       so.labelName = getActionLabelAttribute(action);
       so.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);
       so.toFilename = action.getAttribute("file").getValue().trim();

       // An unparsable column becomes 1. order keeps its first character as written, and an empty
       // value throws.
       if ((action.getAttribute("column") != null))
       {
       	   so.column = StringUtilities.stringToInt(action.getAttribute("column").getValue().trim(), 1);
       }

       if ((action.getAttribute("order") != null))
       {
       	   String order = action.getAttribute("order").getValue().trim();
       	   so.order = order.charAt(0);
       }
       
       if ((action.getAttribute("createdir") != null))
       {
       	   String createdir = action.getAttribute("createdir").getValue().toUpperCase();
           if (createdir.charAt(0) == 'Y' || createdir.charAt(0) == 'y')
           {
              so.createDir = true;
           }
       }
       
       defaulte = action.getChild("File");
       if (defaulte != null)
       {
       	   String srcFilename = defaulte.getTextTrim();
       		   if (defaulte.getAttribute("dir") != null)
       		   {
       		      so.srcFilename = IO.apendFileToPath(defaulte.getAttribute("dir").getValue().trim(), srcFilename);
       		   }
       		   else
       		   {
       		      so.srcFilename = srcFilename;
       		   }
       }
       
       return so;
   }
   
   private FMObject retrieveTar(Element action)
   {
       Element defaulte = null;
   	
   	   TarObject to = new TarObject();
   	
       to.labelName = getActionLabelAttribute(action);
       to.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);
       // The archive name comes from the file attribute, which must be present.
       to.tarFilename = action.getAttribute("file").getValue().trim();
       
       if ((action.getAttribute("createdir") != null))
       {
       	   String createdir = action.getAttribute("createdir").getValue().toUpperCase();
           if (createdir.charAt(0) == 'Y' || createdir.charAt(0) == 'y')
           {
              to.createDir = true;
           }
       }
       
       defaulte = action.getChild("File");
       if (defaulte != null)
       {
       	   String srcFilename = defaulte.getTextTrim();
       	   if (defaulte.getAttribute("dir") != null)
       	   {
           	   to.srcFilename = IO.apendFileToPath(defaulte.getAttribute("dir").getValue().trim(), srcFilename);
       	   }
       	   else
       	   {
       	       to.srcFilename = srcFilename;
       	   }
       }
       
       return to;
   }   

   private FMObject retrieveTouch(Element action)
   {
   	   TouchObject to = new TouchObject();
   	
       to.labelName = getActionLabelAttribute(action);
       to.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);
       if ((action.getAttribute("createdir") != null))
       {
       	   String createdir = action.getAttribute("createdir").getValue().toUpperCase();
           if (createdir.charAt(0) == 'Y' || createdir.charAt(0) == 'y')
           {
        	  to.createDir = true;
           }
       }
       // Every File child is a file to touch. With none, the array is empty.
       to.filenames = getXMLFileTags(action);
       
       return to;
   }  

   private FMObject retrieveUnTar(Element action)
   {
       Element defaulte = null;

       UnTarObject uto = new UnTarObject();

       uto.labelName = getActionLabelAttribute(action);
       uto.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);

       // todir is read without a null check. The archive to unpack comes from the File child.
       uto.targetDir = action.getAttribute("todir").getValue().trim();
       
       if ((action.getAttribute("createdir") != null))
       {
       	   String createdir = action.getAttribute("createdir").getValue().toUpperCase();
           if (createdir.charAt(0) == 'Y' || createdir.charAt(0) == 'y')
           {
        		uto.createDir = true;
           }
       }
       
       defaulte = action.getChild("File");
       if (defaulte != null)
       {
       	   String tarFilename = defaulte.getTextTrim();
       		   if (defaulte.getAttribute("dir") != null)
       		   {
       		      uto.tarFilename = IO.apendFileToPath(defaulte.getAttribute("dir").getValue().trim(), tarFilename);
       		   }
       		   else
       		   {
       		      uto.tarFilename = tarFilename;
       		   }
       }
       
       return uto;
   }
   
   private FMObject retrieveUnZip(Element action)
   {
       Element defaulte = null;

       UnZipObject uzo = new UnZipObject();

       uzo.labelName = getActionLabelAttribute(action);
       uzo.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);
       
       // todir is read without a null check. The archive to unpack comes from the File child.
       uzo.targetDir = action.getAttribute("todir").getValue().trim();

       if ((action.getAttribute("createdir") != null))
       {
       	   String createdir = action.getAttribute("createdir").getValue().toUpperCase();
           if (createdir.charAt(0) == 'Y' || createdir.charAt(0) == 'y')
           {
       		  uzo.createDir = true;
           }
       }
       
       defaulte = action.getChild("File");
       if (defaulte != null)
       {
      	   String zipFilename = defaulte.getTextTrim();
      	   if (defaulte.getAttribute("dir") != null)
      	   {
           	   uzo.zipFilename = IO.apendFileToPath(defaulte.getAttribute("dir").getValue().trim(), zipFilename);
      	   }
      	   else
      	   {
      		   uzo.zipFilename = zipFilename;
      	   }
       }
       
       return uzo;
   }  
   
   private FMObject retrieveZip(Element action)
   {
   	   Element defaulte = null;
   	
   	   ZipObject zo = new ZipObject();
   	   
       zo.labelName = getActionLabelAttribute(action);
       zo.onErrorFail = getOnErrorFailAttribute(action, defaultOnErrorFail);
       
       // The archive name comes from the file attribute, which must be present.
       zo.zipFilename = action.getAttribute("file").getValue().trim();

       if ((action.getAttribute("createdir") != null))
       {
       	   String createdir = action.getAttribute("createdir").getValue().toUpperCase();
           if (createdir.charAt(0) == 'Y' || createdir.charAt(0) == 'y')
           {
              zo.createDir = true;
           }
       }
       
       defaulte = action.getChild("File");
       if (defaulte != null)
       {
      	   String srcFilename = defaulte.getTextTrim();
      		   if (defaulte.getAttribute("dir") != null)
      		   {
           	       zo.srcFilename = IO.apendFileToPath(defaulte.getAttribute("dir").getValue().trim(), srcFilename);
      		   }
      		   else
      		   {
      	           zo.srcFilename = srcFilename;
      		   }
       }

       return zo;
   }
   
   private Element retrieveMQ(Element action) throws JDOMException
   {
       Element mq = null;
       Element queue = null;

       // Each action starts again from the Global defaults. These four fields are shared working
       // state and still hold the previous action's values, so every caller must copy them into
       // its object right after this call returns.
       mqXMLFile = defaultMQXmlFile;
       CCDTFile = defaultCCDTFile;
       qMgrName = defaultQMgrName;
       qObject = defaultQObject;
       
       // Check the MQ attributes
       mq = action.getChild("MQ");
       if (mq != null)
       {
          if (mq.getChild("MQFile") != null)
          {
             mqXMLFile = Tokens.replace(mq.getChild("MQFile").getTextTrim(), _properties);
             // The existence check uses the name with its property tokens replaced. The path is
             // Constants.MQ_PATH followed directly by the name.
             File mqXmlFile = new File(Constants.MQ_PATH + mqXMLFile);
             if (!mqXmlFile.exists())
             {
                throw new JDOMException("Error: The MQ XML file does not exists : " + Constants.MQ_PATH + mqXMLFile);
             }
          }
          if (mq.getChild("CCDTFile") != null)
          {
        	  CCDTFile = mq.getChild("CCDTFile").getTextTrim();
          }
          // Defaults are loaded above, so an action's MQFile also conflicts with a Global
          // CCDTFile, and an action's CCDTFile with a Global MQFile.
          if (mqXMLFile != null && CCDTFile != null)
          {
        	  throw new JDOMException("Error: Do not specify both MQFile and CCDTFile elements.");
          }

          if (mq.getChild("QMgrName") != null)
          {
             qMgrName = mq.getChild("QMgrName").getTextTrim();
          }

          queue = mq.getChild("QueueName");
          if (queue != null)
          {
        	 qObject = new QueueObject();
        	 qObject.qName = queue.getTextTrim();
        	 if (queue.getAttribute("qmgrname") != null)
        	 {
             	qObject.qMgrName = queue.getAttribute("qmgrname").getValue().trim();
             }
        	 else
        	 {
        	 	qObject.qMgrName = null;
        	 }
         }
      }

      if (mqXMLFile != null)
      {
         mqXMLFile = Tokens.replace(mqXMLFile, _properties);
      }

      if (CCDTFile != null)
      {
    	  CCDTFile = Tokens.replace(CCDTFile, _properties);
      }

      if (qMgrName != null)
      {
         qMgrName = Tokens.replace(qMgrName, _properties);
      }


      // When the action has no QueueName of its own, qObject is the same instance as
      // defaultQObject. These replacements then write into the default object and into every
      // action that shares it.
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
    * Collects every File child in document order, each joined to its dir when one is given. With
    * no File children the result is an empty array, never null.
    */
   private String[] getXMLFileTags(Element action)
   {
       Element file = null;

       String[] array = null;
       ArrayList<String> al = new ArrayList<String>();

       Iterator<?> itrFile = action.getChildren("File").iterator();
       while (itrFile.hasNext())
       {
          file = (Element) itrFile.next();
       	  String srcFilename = file.getTextTrim();
           if (file.getAttribute("dir") != null)
           {
          	   al.add(IO.apendFileToPath(file.getAttribute("dir").getValue().trim(), srcFilename));
           }
           else
           {
        	   al.add(srcFilename);
           }
       }
      
       array = new String[al.size()];
       for (int j = 0; j < al.size(); j++)
       {
          array[j] = al.get(j);
       }
      
       return array;
   }
   
   /**
    * An action without a label attribute gets the label "default".
    */
   private String getActionLabelAttribute(Element action)
   {
       String labelname = "default";
    
       if (action.getAttribute("label") != null)
       {
          labelname = action.getAttribute("label").getValue().trim();
       }
    
       return labelname;
   }
   
   /**
    * Adds ${HOSTNAME} and ${IPADDRESS} to the property table. Each lookup has its own try, so a
    * failure leaves out only that key and does not stop the other.
    */
   private void addServerSettings()
   {
      try
      {
    	 String hostname = InetAddress.getLocalHost().getHostName();
         _properties.put("${HOSTNAME}", hostname);
      }
      catch (UnknownHostException e)
      {
         // ignore
      }
      
      try
      {
    	 String ipAddress = InetAddress.getLocalHost().getHostAddress();
         _properties.put("${IPADDRESS}", ipAddress);
      }
      catch (UnknownHostException e)
      {
         // ignore
      }
   }
   
   /**
    * Null until readXMLFile has run.
    */
   public ArrayList<FMObject> getActions()
   {
      return _actionAL;
   }
   
   public OnErrorObject getOnError()
   {
      return _onError;
   }
   
   /**
    * Returns the live table, so changes made by a caller are seen by any later token replacement
    * in this object.
    */
   public Hashtable<String,String> getProperties()
   {
      return _properties;
   }
}
