/*
 * Reads a job definition file from the jobs directory with a validating parser and builds one
 * JobObject from its name, command, parameters, working directory and wait setting. Every text
 * value except wait goes through Tokens.replace with the user properties before it is stored and
 * logged. getJob returns null until readXMLFile has run, and each later read replaces the job.
 */
package biz.calvovia.mqfm.xml;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.handlers.Tokens;
import biz.calvovia.mqfm.objects.Constants;
import biz.calvovia.mqfm.objects.JobObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * 
 * The JobXml class is responsible for accessing, manipulating,
 * maintaining, and providing this data through get methods for
 * execution.
 * 
 * 
 */
public class JobXml extends FMXml 
{
	private JobObject _job;
	
	/**
	 * Constructor
	 */
	public JobXml() 
	{
		super();
	}
	
	/**
	 * Method to read the XML Job Action file.
	 * 
	 * @param xmlFile The XML Job Action file
	 * 
	 * @throws JDOMException Thrown by XML Parser
	 * @throws IOException Thrown by XML Parser
	 */
	@Override
	public void readXMLFile(String xmlFile) throws JDOMException, IOException 
	{
		SAXBuilder sb = new SAXBuilder(true);
		Document doc = sb.build(Constants.JOBS_PATH + xmlFile);
		Element root = doc.getRootElement();
		// The job element, the command and the wait attribute are expected to be present; only the
		// name and the directory are checked for absence.
		Element jobRoot = root.getChild(Constants.JOB_ELEMENT);
		
		String jobName = null;
		if (jobRoot.getAttribute(Constants.NAME_ATTRIBUTE) != null)
		{
			jobName = jobRoot.getAttribute(Constants.NAME_ATTRIBUTE).getValue();
			jobName = Tokens.replace("Execute", jobName, MQFM.userProperties);
		}
		
		Element xCmd = jobRoot.getChild(Constants.COMMAND_ELEMENT);	
		String command = Tokens.replace("Execute", xCmd.getTextTrim(), MQFM.userProperties);
		// The wait value is passed on as read, without token replacement.
		String wait = xCmd.getAttribute(Constants.WAIT_ATTRIBUTE).getValue();
		String dir = null;
		if (jobRoot.getChild(Constants.DIRECTORY_ELEMENT) != null)
		{
			dir = Tokens.replace("Execute", jobRoot.getChild(Constants.DIRECTORY_ELEMENT).getTextTrim(), MQFM.userProperties);
		}
		
		// Parameters keep document order, and a job with no parameter elements gets an empty list.
		List<Element>xParmList = jobRoot.getChildren(Constants.PARM_ELEMENT);
		ArrayList<String> parmList = new ArrayList<String>();
		for (Element parmElement : xParmList) 
		{
			String parm = Tokens.replace("Execute", parmElement.getTextTrim(), MQFM.userProperties);
			parmList.add(parm);
		}
		_job = new JobObject(jobName, command, parmList, dir, wait);
		
		MQFM.logger.info("Values used for this Job:");	
		// An absent name or directory is logged as empty text, and parameters are numbered from 1.
		MQFM.logger.info("    Job Name            = " + ((jobName == null) ? "" : jobName));	
		MQFM.logger.info("    Command             = " + command);	
		for (int i = 0; i < parmList.size(); i++) 
		{
			MQFM.logger.info("    Parm[" + (i + 1) + "]             = " + parmList.get(i));	
		}
		MQFM.logger.info("    Working Directory   = " + ((dir == null) ? "" : dir));	
		MQFM.logger.info("    Wait for job        = " + wait);	
	}

	public JobObject getJob() 
	{
		return _job;
	}
}
