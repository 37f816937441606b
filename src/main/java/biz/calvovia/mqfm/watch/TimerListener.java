package biz.calvovia.mqfm.watch;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.action.objects.SendObject;
import biz.calvovia.mqfm.handlers.IO;
import biz.calvovia.mqfm.handlers.Tokens;
import biz.calvovia.mqfm.mq.MQPutFile;
import biz.calvovia.mqfm.objects.MQFMException;
import biz.calvovia.mqfm.other.GeneralInfo;

import com.ibm.mq.MQException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;

/**
 * <br>
 * The TimerListener class implements the ActionListener.  This
 * class receives a timer event and calls the appropriate 
 * handling logic based on the type of timer events.
 * 
 * 
 */
public class TimerListener implements ActionListener 
{
	private Watch[] watch = null;
	private boolean working = false;
	
	public TimerListener(Watch[] watch)
	{
		this.watch = watch;
	}
	
	/** 
	 * Listener method called when timer goes off.
	 * 
	 * @param ae        ActionEvent
	 */
	public void actionPerformed(ActionEvent ae) 
	{
		ArrayList<String> changedFiles;
		// Stays null until a changed file is taken from the list. resetLastModified treats null as
		// "reset the whole batch".
		String singleFile = null;
		
		MQFM.logger.debug("TimerListener: actionPerformed");
		
		// Set true only while a watch with changes is being sent; isWorking reports it.
		working = false;
		
		for (int i = 0; i < watch.length; i++) 
		{
			changedFiles = watch[i].check();

			if (changedFiles.size() > 0) 
			{
				MQFM.logger.info("There is/are " + changedFiles.size() + " item(s) to send.");
				working = true;
				// no file of this watch's batch has been taken yet
				singleFile = null;
				MQPutFile mqh = null;
				try
				{
					// One connection serves the whole batch for this watch. It is closed in the
					// finally block on success and on every failure.
					mqh = new MQPutFile(watch[i].getMQObject());
					mqh.connect();
					for (int j = 0; j < changedFiles.size(); j++) 
					{
						singleFile = changedFiles.get(j);
					    
						MQFM.logger.info("Watched file found: " + singleFile);
					    
					    SendObject newSO = createSendObject(singleFile, watch[i].getSendObject());

					    mqh.simplePut1(newSO);
					    
					    // When the send archives or deletes the file, the stored time is reset. A
					    // file later found under the same name is then reported again even if its
					    // time has not moved forward.
					    if (newSO.archiveFile ||
					    	newSO.deleteFile)
					    {
					    	watch[i].resetLastModified(singleFile);
					    }
					}
				}
				catch (IOException ioe)
				{
				    GeneralInfo.DumpHeader();
				    MQFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
				    if (ioe.getCause() != null)
				    {
				    	MQFM.logger.fatal(ioe.getCause().toString());
				    }
				    // On failure the stored times of the failed file and of the files after it are
				    // reset, so they are picked up again on a later timer tick. If no file was
				    // reached yet, the whole batch is reset.
				    resetLastModified(singleFile, i, changedFiles);
				}
				catch (MQException mqe)
				{
				    MQFM.logger.fatal("MQException: " + mqe.getLocalizedMessage());
				    if (mqe.getCause() != null)
				    {
				    	MQFM.logger.fatal("MQException: " + mqe.getCause());
				    }
				    MQFM.logger.fatal("MQCC=" + mqe.completionCode + " : MQRC=" + mqe.reasonCode);	
				    resetLastModified(singleFile, i, changedFiles);
				}
				catch (MQFMException mqfme)
				{
				    MQFM.logger.fatal("MQFMException: " + mqfme.getLocalizedMessage());	
				    resetLastModified(singleFile, i, changedFiles);
				}
				catch (Exception e)
				{
				    MQFM.logger.fatal(e.getLocalizedMessage());
				    if (e.getCause() != null)
				    {
				    	MQFM.logger.fatal(e.getCause().toString());
				    }	
				    if (singleFile != null)
				    {
				    	watch[i].resetLastModified(singleFile);
				    }
				    resetLastModified(singleFile, i, changedFiles);
				}
				finally
				{
					if (mqh != null)
					{
						mqh.disconnect();
					}
					MQFM.logger.debug("TimerListener: actionPerformed: mqh.disconnect()");
				}
				MQFM.logger.debug("TimerListener: actionPerformed: after try/catch");
			}
		}

		working = false;
		
		MQFM.logger.debug("TimerListener: actionPerformed: end");
	}
	
	/**
	 * A null singleFile means the failure came before any file was taken, so every file in
	 * changedFiles is reset. Otherwise the given file and the files after it, which were not
	 * sent, are reset.
	 */
	public void resetLastModified(String singleFile, int i, ArrayList<String> changedFiles)
	{
		MQFM.logger.debug("TimerListener: resetLastModified");
		
		if (singleFile == null)
		{
			for (int j = 0; j < changedFiles.size(); j++) 
			{
				singleFile = changedFiles.get(j);
				watch[i].resetLastModified(singleFile);
			}
		}
		else
		{
			for (int j = changedFiles.indexOf(singleFile); j < changedFiles.size(); j++) 
			{
				watch[i].resetLastModified(changedFiles.get(j));
			}
		}
	}
	
	public boolean isWorking() 
	{
		return working;
	}
	
	/**
	 * Builds a per-file copy of the watch's template, field by field. Token replacement and the
	 * default remote name then touch only the copy, and the template keeps its tokens for the next
	 * file.
	 */
	private SendObject createSendObject(String filename, SendObject mainSendObject)
	{
		SendObject newSO = new SendObject();
		
		newSO.actionName = "Watch";
		newSO.srcFilename = filename;
		newSO.mqXMLFile = mainSendObject.mqXMLFile;
		newSO.CCDTFile = mainSendObject.CCDTFile;
		newSO.qMgrName = mainSendObject.qMgrName;
		newSO.qObject = mainSendObject.qObject;
		newSO.format = mainSendObject.format;
		newSO.jobXmlFile = mainSendObject.jobXmlFile;
		newSO.remoteJobXmlFile = mainSendObject.remoteJobXmlFile;
		newSO.remoteDirectory = mainSendObject.remoteDirectory;
		newSO.remoteFilename = mainSendObject.remoteFilename;
		newSO.archiveDirectory = mainSendObject.archiveDirectory;
		newSO.archiveFileName = mainSendObject.archiveFileName;
		newSO.priority = mainSendObject.priority;
		newSO.persistence = mainSendObject.persistence;
		newSO.deleteFile = mainSendObject.deleteFile;
		newSO.archiveFile = mainSendObject.archiveFile;
		newSO.archiveCreateDir = mainSendObject.archiveCreateDir;
		newSO.crypto = mainSendObject.crypto;
		
		// The remote name defaults to the local file's name when the template leaves it unset.
		if (newSO.remoteFilename == null)
		{
			newSO.remoteFilename = IO.getFileName(filename);
		}
		
		// Each field is replaced only when set, so null settings stay null.
		if (newSO.srcFilename != null)
		{
			newSO.srcFilename          = Tokens.replace(newSO.srcFilename,          MQFM.userProperties);
		}

		if (newSO.remoteFilename != null)
		{
			newSO.remoteFilename       = Tokens.replace(newSO.remoteFilename,       MQFM.userProperties);
		}
		
		if (newSO.archiveDirectory != null)
		{
			newSO.archiveDirectory     = Tokens.replace(newSO.archiveDirectory,     MQFM.userProperties);
		}
		
		if (newSO.archiveFileName != null)
		{
			newSO.archiveFileName      = Tokens.replace(newSO.archiveFileName,      MQFM.userProperties);
		}
		
		return newSO;
	}
}
