/*
 * Stand-in for the IBM MQ client's MQQueueManager and for the queue manager itself, written for
 * MQFM from its callers. Each queue manager is a folder under the system property mqstub.dir
 * (default "mqstub" in the working directory) and each queue a folder in it, made when first
 * opened. Puts and gets under syncpoint take effect at commit and are undone by backout; a
 * disconnect commits.
 */
package com.ibm.mq;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MQQueueManager
{
	private final String name;
	private final List<File[]> unit = new ArrayList<File[]>();

	public MQQueueManager(String name) throws MQException
	{
		if (!isValidName(name))
		{
			throw new MQException(MQC.MQCC_FAILED, MQC.MQRC_Q_MGR_NAME_ERROR);
		}
		this.name = name;
	}

	public MQQueueManager(String name, URL ccdt) throws MQException
	{
		this(name);
	}

	public MQQueue accessQueue(String queueName, int openOptions, String queueManagerName, String dynamicQueueName,
			String alternateUserId) throws MQException
	{
		String owner = (queueManagerName == null || queueManagerName.isEmpty()) ? name : queueManagerName;
		if (!isValidName(queueName) || !isValidName(owner))
		{
			throw new MQException(MQC.MQCC_FAILED, MQC.MQRC_UNKNOWN_OBJECT_NAME);
		}
		File dir = new File(new File(System.getProperty("mqstub.dir", "mqstub"), owner), queueName);
		if (!dir.isDirectory() && !dir.mkdirs())
		{
			throw new MQException(MQC.MQCC_FAILED, MQC.MQRC_RESOURCE_PROBLEM);
		}
		return new MQQueue(this, dir);
	}

	public MQDistributionList accessDistributionList(MQDistributionListItem[] items, int openOptions) throws MQException
	{
		MQQueue[] queues = new MQQueue[items.length];
		for (int i = 0; i < items.length; i++)
		{
			queues[i] = accessQueue(items[i].queueName, openOptions, items[i].queueManagerName, null, null);
		}
		return new MQDistributionList(queues);
	}

	/**
	 * Each entry is a pair: the file held in the unit of work and its queued name. A held put
	 * (".NAME.msg") takes that name at commit; a held get (".NAME.msg.TAG") goes back to it at
	 * backout.
	 */
	synchronized void addUnit(File held, File target)
	{
		unit.add(new File[] { held, target });
	}

	public synchronized void commit() throws MQException
	{
		for (File[] pair : unit)
		{
			boolean put = pair[0].getName().endsWith(".msg");
			if (put)
			{
				pair[0].renameTo(pair[1]);
			}
			else
			{
				pair[0].delete();
			}
		}
		unit.clear();
	}

	public synchronized void backout() throws MQException
	{
		for (File[] pair : unit)
		{
			boolean put = pair[0].getName().endsWith(".msg");
			if (put)
			{
				pair[0].delete();
			}
			else
			{
				pair[0].renameTo(pair[1]);
			}
		}
		unit.clear();
	}

	public void disconnect() throws MQException
	{
		commit();
	}

	private static boolean isValidName(String s)
	{
		return s != null && s.matches("[A-Za-z0-9._%]{1,48}");
	}
}
