/*
 * Serves as the base for file actions that also carry queue manager settings, turning those
 * settings into XML lines for subclasses to add to their output. createMQTag builds an MQ block
 * from the four connection fields, and createRemoteTag builds a Remote block from its three
 * arguments. Each returns an empty list when nothing is set, and otherwise includes only the
 * non-null parts, indented two spaces for the wrapper and four for its children.
 */
package biz.calvovia.mqfm.action.objects;

import biz.calvovia.mqfm.mq.objects.QueueObject;
import biz.calvovia.mqfm.objects.Constants;

import java.util.ArrayList;

public abstract class FMFileMQObject
extends FMFileObject
{
    /*
     * <MQ>
     *   <MQFile>??</MQFile>
     *   <CCDTFile>??</CCDTFile>
     *   <QMgrName>??</QMgrName>
     *   <QueueName qmgrname="??">??</QueueName>
     * </MQ>
     */
	public String mqXMLFile = null;	
	public String CCDTFile = null;	
	public String qMgrName = null;
	public QueueObject qObject = null;
	public int msgCount = 0;

	public ArrayList<String> createMQTag()
	{
		ArrayList<String> results = new ArrayList<String>();
		
		// With all four fields null, no MQ element is written at all.
		if ((mqXMLFile == null) &&
			(CCDTFile == null) &&
			(qMgrName == null) &&
			(qObject == null))
		{
			return results;
		}
		
		results.add("  <"+Constants.MQ_ELEMENT+">"+LINE_SEPARATOR);
		
		if (mqXMLFile != null)
		{
			results.add("    <"+Constants.MQFILE_ELEMENT+">"+mqXMLFile+"</"+Constants.MQFILE_ELEMENT+">"+LINE_SEPARATOR);
		}
		
		if (CCDTFile != null)
		{
			results.add("    <"+Constants.CCDTFILE_ELEMENT+">"+CCDTFile+"</"+Constants.CCDTFILE_ELEMENT+">"+LINE_SEPARATOR);
		}
		
		if (qMgrName != null)
		{
			results.add("    <"+Constants.QMGRNAME_ELEMENT+">"+qMgrName+"</"+Constants.QMGRNAME_ELEMENT+">"+LINE_SEPARATOR);
		}
		
		// A queue is written only when it has a name, and a queue manager set on the queue becomes
		// a qmgrname attribute; if qObject is the only field set but has no name, the MQ element
		// is written with no children.
		if ((qObject != null) && (qObject.qName != null))
		{
			if (qObject.qMgrName != null)
			{
			    results.add("    <"+Constants.QUEUENAME_ELEMENT+" "+Constants.QMGRNAME_ATTRIBUTE+"=\""+qObject.qMgrName+"\">"+qObject.qName+"</"+Constants.QUEUENAME_ELEMENT+">"+LINE_SEPARATOR);				
			}
			else
			{
			    results.add("    <"+Constants.QUEUENAME_ELEMENT+">"+qObject.qName+"</"+Constants.QUEUENAME_ELEMENT+">"+LINE_SEPARATOR);
			}
		}
			
		results.add("  </"+Constants.MQ_ELEMENT+">"+LINE_SEPARATOR);
		
		return results;
	}
	
	public ArrayList<String> createRemoteTag(String executable, String directory, String filename)
	{
		ArrayList<String> results = new ArrayList<String>();
		
		// The same rule applies as in createMQTag: with no arguments there is no element, and with
		// only a directory the Remote wrapper holds one directory line.
		if ((executable == null) &&
			(directory == null) &&
			(filename == null))
		{
			return results;
		}
		
		results.add("  <"+Constants.REMOTE_ELEMENT+">"+LINE_SEPARATOR);
		
		if (executable != null)
		{
			results.add("    <"+Constants.EXECUTE_ELEMENT+">"+executable+"</"+Constants.EXECUTE_ELEMENT+">"+LINE_SEPARATOR);
		}
		
		if (directory != null)
		{
			results.add("    <"+Constants.DIRECTORY_ELEMENT+">"+directory+"</"+Constants.DIRECTORY_ELEMENT+">"+LINE_SEPARATOR);
		}
		
		if (filename != null)
		{
			results.add("    <"+Constants.FILENAME_ELEMENT+">"+filename+"</"+Constants.FILENAME_ELEMENT+">"+LINE_SEPARATOR);
		}
			
		results.add("  </"+Constants.REMOTE_ELEMENT+">"+LINE_SEPARATOR);
		
		return results;
	}
	
}
