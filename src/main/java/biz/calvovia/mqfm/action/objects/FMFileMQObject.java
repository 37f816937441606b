package biz.calvovia.mqfm.action.objects;

import biz.calvovia.mqfm.mq.objects.QueueObject;

import java.util.ArrayList;

/**
 * Base for file actions that also carry MQ connection settings and remote details, written as the
 * MQ and Remote elements.
 */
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

	/**
	 * Returns an empty list when no MQ setting is present, so no empty MQ element is written. Each
	 * null setting omits its child element.
	 */
	public ArrayList<String> createMQTag()
	{
		ArrayList<String> results = new ArrayList<String>();
		
		if ((mqXMLFile == null) &&
			(CCDTFile == null) &&
			(qMgrName == null) &&
			(qObject == null))
		{
			return results;
		}
		
		// Two spaces for MQ and four for its children place them inside the enclosing action
		// element.
		results.add("  <"+"MQ"+">"+LINE_SEPARATOR);
		
		if (mqXMLFile != null)
		{
			results.add("    <"+"MQFile"+">"+mqXMLFile+"</"+"MQFile"+">"+LINE_SEPARATOR);
		}
		
		if (CCDTFile != null)
		{
			results.add("    <"+"CCDTFile"+">"+CCDTFile+"</"+"CCDTFile"+">"+LINE_SEPARATOR);
		}
		
		if (qMgrName != null)
		{
			results.add("    <"+"QMgrName"+">"+qMgrName+"</"+"QMgrName"+">"+LINE_SEPARATOR);
		}
		
		// A queue object without a queue name is skipped entirely; the qmgrname attribute is
		// written only when set.
		if ((qObject != null) && (qObject.qName != null))
		{
			if (qObject.qMgrName != null)
			{
			    results.add("    <"+"QueueName"+" "+"qmgrname"+"=\""+qObject.qMgrName+"\">"+qObject.qName+"</"+"QueueName"+">"+LINE_SEPARATOR);				
			}
			else
			{
			    results.add("    <"+"QueueName"+">"+qObject.qName+"</"+"QueueName"+">"+LINE_SEPARATOR);
			}
		}
			
		results.add("  </"+"MQ"+">"+LINE_SEPARATOR);
		
		return results;
	}
	
	/**
	 * Returns an empty list when all three values are null. Otherwise each null value omits its
	 * child element.
	 */
	public ArrayList<String> createRemoteTag(String executable, String directory, String filename)
	{
		ArrayList<String> results = new ArrayList<String>();
		
		if ((executable == null) &&
			(directory == null) &&
			(filename == null))
		{
			return results;
		}
		
		results.add("  <"+"Remote"+">"+LINE_SEPARATOR);
		
		if (executable != null)
		{
			results.add("    <"+"Execute"+">"+executable+"</"+"Execute"+">"+LINE_SEPARATOR);
		}
		
		if (directory != null)
		{
			results.add("    <"+"Directory"+">"+directory+"</"+"Directory"+">"+LINE_SEPARATOR);
		}
		
		if (filename != null)
		{
			results.add("    <"+"FileName"+">"+filename+"</"+"FileName"+">"+LINE_SEPARATOR);
		}
			
		results.add("  </"+"Remote"+">"+LINE_SEPARATOR);
		
		return results;
	}
	
}
