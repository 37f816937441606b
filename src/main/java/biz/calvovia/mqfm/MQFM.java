/*
 * Runs one file-management workflow: main works out the workflow XML file name from the command
 * line, a service properties file or an MQ trigger message, optionally applies a process lock
 * file, then calls doWork. doWork parses the XML, logs the header and global values, stores the
 * user properties, and passes the action list to ProcessActions.doWork. A non-zero result or an
 * exception runs the OnError actions. These steps share state through static fields, so
 * xmlFilename must be set before doWork runs. A shutdown hook deletes the lock file, but only if
 * this run created it.
 */
package biz.calvovia.mqfm;

import biz.calvovia.mqfm.action.handlers.ProcessActions;
import biz.calvovia.mqfm.action.objects.FMObject;
import biz.calvovia.mqfm.action.objects.OnErrorObject;
import biz.calvovia.mqfm.actions.SendEmailAction;
import biz.calvovia.mqfm.handlers.IO;
import biz.calvovia.mqfm.handlers.RunJob;
import biz.calvovia.mqfm.mq.MQTrigger;
import biz.calvovia.mqfm.objects.Constants;
import biz.calvovia.mqfm.objects.MQFMException;
import biz.calvovia.mqfm.other.GeneralInfo;
import biz.calvovia.mqfm.xml.MQFMXml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.jdom.JDOMException;

/**
 * This is the main controller for the MQFM application.
 *
 */
public class MQFM
{
    private static final String MQFM_XML_FILENAME = "mqfm.xml";
    public static final String WHO_AM_I = "MQFM";

    public static Logger logger = Logger.getLogger(WHO_AM_I);
    
    /**
     * Static, so main, isTrigger and setXmlFilename all write the single name that doWork later
     * reads.
     */
    private static String xmlFilename = null;

    /**
     * Holds the latest failure message. It is written by doWork's catch blocks and by
     * ProcessActions, which clears it before each action, and handleOnError passes it to the
     * OnError Execute job.
     */
    public static String globalErrorText = null;

    /**
     * Filled from the parsed XML in doWork, so it stays null until a workflow file has been read
     * successfully.
     */
    public static Hashtable<String, String> userProperties = null;

    /**
     * ProcessActions adds each action object here after running it, keyed as labelName + "_" +
     * actionName.
     */
    public static Hashtable<String, FMObject> actionObjectValues = new Hashtable<String, FMObject>();

    // for process file locking
    public static String processFileLock = null;
    /**
     * Set to true only after main has created the lock file itself; ShutdownThread checks it so
     * that it never deletes a lock file owned by another instance.
     */
    public static boolean processLock = false;
    public static boolean useFileLocking = true;

    /**
     * Writes a static field through an instance, so the new name applies to every MQFM object and
     * to the next doWork call.
     */
    public void setXmlFilename(String s)
    {
        xmlFilename = s;
    }

    /**
     * Entry point of the MQFM application.
     * 
     * @param args - command-line arguments
     */
    public static void main(String[] args)
    {
        int exitCode = 0;
        boolean ready2go = true;
        boolean isService = false;
        // 'S' (normal start) or 'T' (trigger start).
        char reportType = 'S';

        MQFM mqfm = new MQFM();

        // More than three arguments stops the run with exit code 99 before any lock file is
        // touched or any work is done.
        if (args.length > 3) 
        {
            GeneralInfo.DumpHeader();
            logger.fatal("Invalid number of command-line parameters");
            mqfm.usage();
            exitCode = 99;
            System.exit(exitCode);
        }
        else if (args.length == 0)
        {
            // With no arguments, the default workflow file name is read from the working
            // directory.
            xmlFilename = MQFM_XML_FILENAME;
        }
        else if ("WindowsService".equals(args[0]))
        {
            isService = true;
            // A service start ends with exit code 0 later, whatever doWork returns.
            xmlFilename = mqfm.handleServiceStartup();
        }
        else if (mqfm.isTrigger(args))
        {
            // isTrigger sets xmlFilename as a side effect. If the argument is not a valid trigger,
            // control falls to the else branch and the argument itself is used as the file name.
            reportType = 'T';
        }
        else
        {
            xmlFilename = args[0];
        }
        
        // With three arguments, args[0] is a file name or "WindowsService", because isTrigger
        // accepts only one or two arguments. args[1] is the lock file path and args[2] is the
        // inverse flag, which is true only for the text "true" in any letter case.
        if (args.length == 3)
        {
            processFileLock = args[1];

            File lockFile = new File(processFileLock);
            
            boolean inverse = Boolean.parseBoolean(args[2].toLowerCase());
            // The four branches combine "lock file exists" with "inverse". Exists and inverse runs
            // without taking the lock. Exists and not inverse ends. Missing and inverse ends.
            // Missing and not inverse creates the lock and runs. For example, "app.xml lock.tmp
            // false" with lock.tmp already present ends without running.
            if (lockFile.exists() && inverse) 
            {
                // another instance is running and MQFM must run then continue working
                ready2go = true;
            }
            else if (lockFile.exists() && !inverse) 
            {
                // another instance is running then MQFM should not run then end
                ready2go = false;
                logger.info("MQFM is now ending as another instance is running.");
            }
            else if (!lockFile.exists() && inverse) 
            {
                // another instance is NOT running and MQFM requires an instance running then end
                ready2go = false;
                logger.info("MQFM is now ending a lock file does not exist and inverse locking is enabled.");
            }
            else
            {
                // another instance is not running and MQFM should run so run
                try 
                {
                    // createNewFile returns false if the file appeared after the exists() check,
                    // so two instances cannot both take the lock.
                    if (lockFile.createNewFile())
                    {
                        logger.info("Process lock file " + processFileLock + " created");
                        processLock = true;
                        ready2go = true;
                    }
                    else
                    {
                        ready2go = false;
                        logger.fatal("Cannot create file for process lock: " + processFileLock);
                    }
                }
                catch (IOException e) 
                {
                    ready2go = false;
                    logger.fatal("IOException: " + e.getLocalizedMessage());
                    if (e.getCause() != null)
                    {
                        logger.fatal(e.getCause().toString());
                    }
                }
            }
        }
        
        if (ready2go)
        {
            // The hook is registered only when work goes ahead. System.exit below runs it, and
            // that removes a lock file this run created.
            Runtime.getRuntime().addShutdownHook(new ShutdownThread());
            exitCode = mqfm.doWork(reportType, true);
        }
        logger.info("MQFM is now ending.");
        
        // If ready2go is false, exitCode is still 0 here, so a run skipped because of the lock
        // also exits with 0.
        if (isService)
        {
            System.exit(0);
        }

        System.exit(exitCode);
    }

    /**
     * Sequence as follows:
     * 1> XML Parsing
     * 2> Tokenization
     * 3> Checking
     * 4> Action processing
     * 
     * @param reportType - how MQFM was started ('S' or 'T')
     * @param isHeader - whether to dump the header and global values
     * @return exit code
     */
    public int doWork(char reportType, boolean isHeader)
    {
        OnErrorObject oeo = null;
        int exitCode = 0;

        try 
        {
            // Parse the MQFM XML file
            MQFMXml xml = new MQFMXml();
            xml.setLogger(logger);
            // Parsing comes first. If it fails, the catch blocks below run while oeo is still
            // null, so handleOnError only logs and no OnError action runs.
            xml.readXMLFile(xmlFilename);
            
            if (isHeader)
            {
                // The header is written only after the file parses, so a parse failure is logged
                // without a header.
                GeneralInfo.DumpHeader();
            }
            logger.info("MQFM has processed " + xmlFilename);
            
            oeo = xml.getOnError();
            userProperties = xml.getProperties();
            if (isHeader)
            {
                GeneralInfo.GlobalValues(userProperties);
            }
            
            //////////
            // Process EVERYTHING else...
            //////////
            exitCode = ProcessActions.doWork(xml.getActions());
            logger.info("");
            if (exitCode != 0)
            {
                handleOnError(oeo);
            }
        }
        catch (JDOMException e)
        {
            logger.fatal("JDOMException: " + e.getLocalizedMessage());
            if (e.getCause() != null)
            {
                logger.fatal(e.getCause().toString());
            }
            globalErrorText = e.getLocalizedMessage();
            handleOnError(oeo);
            exitCode = 99;
        }
        catch (FileNotFoundException e)
        {
            logger.fatal("FileNotFoundException: " + e.getLocalizedMessage());
            if (e.getCause() != null)
            {
                logger.fatal(e.getCause().toString());
            }
            globalErrorText = e.getLocalizedMessage();
            handleOnError(oeo);
            exitCode = 99;
        }
        catch (IOException e)
        {
            logger.fatal("IOException: " + e.getLocalizedMessage());
            if (e.getCause() != null)
            {
                logger.fatal(e.getCause().toString());
            }
            globalErrorText = e.getLocalizedMessage();
            handleOnError(oeo);
            exitCode = 99;
        }
        catch (Exception e)
        {
            logger.fatal("Exception: " + e.getLocalizedMessage());
            if (e.getCause() != null)
            {
                logger.fatal(e.getCause().toString());
            }
            globalErrorText = e.getLocalizedMessage();
            handleOnError(oeo);
            exitCode = 99;
        }

        return exitCode;
    }

    /**
     * This processes the 'OnError' tag based on its content.
     * 
     * @param oeo - the on error object
     */
    private void handleOnError(OnErrorObject oeo)
    {
        // The OnError steps run in a fixed order: Execute first, then SendEmail. Both sit in one
        // try, so an exception from the Execute job skips the email.
        logger.fatal("MQFM Workflow XML file is abnormally terminating.");

        try
        {
            if (oeo != null)
            {
                if (oeo.eo != null)
                {
                    logger.fatal("OnError 'Execute Action' is now being performed.");
                    // The Execute job receives globalErrorText, so it sees the message of the
                    // failure that started OnError.
                    new RunJob().launch(oeo.eo.xmlFile, globalErrorText);
                }

                if (oeo.seo != null)
                {
                    logger.fatal("OnError 'SendEmail Action' is now being performed.");
                    // The int returned by the OnError email is ignored, so a failed email does not
                    // change the exit code.
                    new SendEmailAction(oeo.seo).doWork();
                }
            }
        }
        catch (JDOMException e)
        {
            logger.fatal("JDOMException: OnError: " + e.getLocalizedMessage());
            if (e.getCause() != null)
            {
                logger.fatal(e.getCause().toString());
            }
        }
        catch (FileNotFoundException e)
        {
            logger.fatal("FileNotFoundException: " + e.getLocalizedMessage());
            if (e.getCause() != null)
            {
                logger.fatal(e.getCause().toString());
            }
        }
        catch (IOException e)
        {
            logger.fatal("IOException: OnError: " + e.getLocalizedMessage());
            if (e.getCause() != null)
            {
                logger.fatal(e.getCause().toString());
            }
        }
    }
    
    /**
     * The assumption is that the 'args' array contains an MQ trigger message of at least 684 characters.
     * The first 4 characters of a trigger message are 'TMC '.
     * 
     * @param args command line arguments
     * @return true if a trigger or false otherwise
     */
    private boolean isTrigger(String[] args)
    {
        boolean result = false;
        
        int length = 0;
        
        // Only one or two arguments can form a trigger. A message shorter than
        // Constants.MQTMC_V1_LENGTH, or one that does not start with "TMC ", is rejected before
        // any parsing.
        if (args.length == 1 || args.length == 2)
        {
            length = args[0].length();
            if (length < Constants.MQTMC_V1_LENGTH)
            {
                return false;
            }
            else if (!args[0].startsWith("TMC "))
            {
                return false;
            }
            
            try
            {
                MQTrigger tgr = new MQTrigger(args[0]);
                if (!"".equals(tgr.getUserData()))
                {
                    xmlFilename = tgr.getUserData();
                    logger.info("UserData=" + xmlFilename);
                }
                // TriggerData is checked after UserData, so it wins when both are non-empty. For
                // example, UserData "a.xml" with TriggerData "b.xml" leaves xmlFilename as
                // "b.xml".
                if (!"".equals(tgr.getTriggerData()))
                {
                    xmlFilename = tgr.getTriggerData();
                    logger.info("TriggerData=" + xmlFilename);
                }
                result = true;
            }
            catch (Exception e)
            {
                // A trigger that cannot be parsed returns false, and main then uses the raw
                // argument as the file name.
                logger.fatal("Exception: " + e.getLocalizedMessage());
                result = false;
            }
        }

        return result;
    }

    private String handleServiceStartup()
    {
        // Starts at the default name, and every failure path below falls back to it.
        String result = MQFM_XML_FILENAME;
        Properties props = new Properties();
        
        try
        {
            File file = new File(Constants.SERVICE_FILE_NAME);
            logger.info("service.properties absolute path is '" + file.getAbsolutePath() + "'");
            FileInputStream fin = new FileInputStream(file);
            try
            {
                props.load(fin);
            }
            finally
            {
                // The stream is closed in finally, so it is released even when load throws.
                fin.close();
            }
            
            // the service name maps to the Workflow XML file in service.properties
            String applicationInstance = System.getProperty("exe4j.launchName");
            
            if (applicationInstance != null)
            {
                // The launcher's system property is the key into the properties file. A missing
                // key gives the default name, and a missing property uses the default without
                // reading any entry.
                result = props.getProperty(applicationInstance, MQFM_XML_FILENAME);
                logger.info("Found '" + result + "' for service name '" + applicationInstance + "'");
            }
            else
            {
                logger.info("Using default value of '" + result + "'");
            }
        }
        catch (FileNotFoundException e)
        {
            logger.fatal("FileNotFoundException: " + e.getLocalizedMessage());
            if (e.getCause() != null)
            {
                logger.fatal(e.getCause().toString());
            }
            result = MQFM_XML_FILENAME;
            logger.info("Using default value of '" + result + "'");
        }
        catch (Exception e)
        {
            logger.fatal("Exception: " + e.getLocalizedMessage());
            if (e.getCause() != null)
            {
                logger.fatal(e.getCause().toString());
            }
            result = MQFM_XML_FILENAME;
            logger.info("Using default value of '" + result + "'");
        }

        return result;
    }

    /**
     * Dump out the usage information.
     */
    private void usage()
    {
        // The message goes to both the log and stderr, so a user sees it even without a log setup.
        logger.fatal("Usage : MQFM mqfm_filename.xml");
        System.err.println("");
        System.err.println("Usage : MQFM mqfm_filename.xml");
        System.err.println("");
    }
    
    /**
     * Runs when the JVM shuts down, including through main's System.exit calls, and deletes the
     * lock file only if processLock was set.
     */
    private static class ShutdownThread extends Thread
    {
        public ShutdownThread()
        {
        }

        public void run()
        {
            logger.debug(WHO_AM_I + ": ShutdownThread.");
            try
            {
                if (processLock)
                {
                    logger.info(WHO_AM_I + ": Shutdown - handle process file lock.");
                    IO.deleteFile(processFileLock);
                }
            } 
            catch (MQFMException e)
            {
                // A failure to delete is only logged, because the JVM is already exiting.
                logger.fatal("IOException: " + e.getLocalizedMessage());
            }            
        }
    }
}
