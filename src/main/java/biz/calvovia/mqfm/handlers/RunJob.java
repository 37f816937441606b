package biz.calvovia.mqfm.handlers;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.objects.JobObject;
import biz.calvovia.mqfm.xml.JobXml;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.JDOMException;

public class RunJob 
{
    private JobObject job    = null;
    private String    jobName = null;
    private StringBuffer errorSB = null;
    
	/**
	 * Constructor
	 */
	public RunJob() 
	{
		super();
	}

    /**
     * Launch the job
     * @param jobXmlName - the job XML file
     * @throws JDOMException
     * @throws IOException
     */
	public void launch(String jobXmlName) 
		throws JDOMException, IOException
	{
		this.jobName = jobXmlName;
    	JobXml jobXml = new JobXml();
    	jobXml.readXMLFile(this.jobName);
    	this.job = jobXml.getJob();

        // See if the job is set to wait for the completion
        if (this.job.isWait() == true)
        {
            // Synchronous - Run within the current thread
            executeCmd();
        }
        else
        {
            // Asynchronous - Run with a new thread
            Thread jobThread = new Thread(new Runner());
            jobThread.start();
        }
	}
	
    /**
     * Launch the job
     * @param jobXmlName - the job XML file
     * @param errorText - the text of the MQ error
     * @throws JDOMException
     * @throws IOException
     */
	public void launch(String jobXmlName, String errorText) 
		throws JDOMException, IOException
	{
		this.jobName = jobXmlName;
    	JobXml jobXml = new JobXml();
    	jobXml.readXMLFile(this.jobName);
    	this.job = jobXml.getJob();
        if (errorText != null)
        {
        	this.errorSB = new StringBuffer(errorText);
        }
        // See if the job is set to wait for the completion
        if (this.job.isWait() == true)
        {
            // Synchronous - Run within the current thread
            executeCmd();
        }
        else
        {
            // Asynchronous - Run with a new thread
            Thread jobThread = new Thread(new Runner());
            jobThread.start();
        }
	}

	/**
	 * Execute the command specified
	 * @throws IOException
	 */
	private void executeCmd() 
	    throws IOException
	{
		List<String> listOfCommands = new ArrayList<String>();
		
		// Get the command
		listOfCommands.add(this.job.getCmd());
		
		// Get the runtime parameters (if any)
		String[] parms = this.job.getParms();
		for (int i=0; i < parms.length; i++)
		{
			listOfCommands.add(Tokens.replace(parms[i], this.errorSB));
	    }
		MQFM.logger.info("CMD: " + listOfCommands.toString());
		
		ProcessBuilder builder = new ProcessBuilder(listOfCommands);
		// See if the user provided a working directory
		if (this.job.getWorkingDirectory() != null)
		{
			builder.directory(new File(this.job.getWorkingDirectory()));
		}
		// Standard error is read with the output, so a program that writes much of it cannot fill
		// an unread pipe and block.
		builder.redirectErrorStream(true);
		Process process = builder.start();
		InputStream   is = process.getInputStream();
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr);
		String line;
		try
		{
			while ((line = br.readLine()) != null)
			{
				MQFM.logger.info("<Output> " + line);
			}
		}
		finally
		{
			br.close();
		}
        MQFM.logger.info("External program for '" + this.jobName + "' terminated.");	
	}
	
    // Runs the external program on its own thread
    class Runner implements Runnable
    {
        public Runner()
    	{    		
    	}

        /**
         * Run the thread
         */
        public void run()
        {
        	MQFM.logger.info("Starting a new thread to run the external program.");

        	try
			{
				executeCmd();
			}
			catch (IOException e)
			{
				MQFM.logger.fatal("IOException: " + e.getLocalizedMessage());
				if (e.getCause() != null)
				{
					MQFM.logger.fatal(e.getCause().toString());
				}
			}
        }
    }
}
