/*
 * Holds one queue manager connection per instance, built from an MQObject, and gives subclasses
 * helpers that open a queue for input, open a queue or distribution list for output, and close
 * them. Callers run connect before any open, then close their handles and call disconnect; backout
 * rolls back the unit of work on the same connection. Failures in the open, close, disconnect and
 * backout helpers go through logFailure, which leaves their text in MQFM.globalErrorText for
 * callers such as MQPutQuit.
 */
package biz.calvovia.mqfm.mq;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.mq.objects.MQObject;
import biz.calvovia.mqfm.mq.objects.QueueObject;

import com.ibm.mq.MQC;
import com.ibm.mq.MQDistributionList;
import com.ibm.mq.MQDistributionListItem;
import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Base of the MQ handlers: the connection to the queue manager that the MQObject names, and the
 * opening and closing of its queues. An open that fails is logged, sets MQFM.globalErrorText and
 * returns null.
 */
public class MyMQ
{
	protected MQObject mqo = null;
	/**
	 * Null until connect succeeds and again after disconnect; the open helpers use it without a
	 * check.
	 */
	protected MQQueueManager _qMgr = null;

	public MyMQ(MQObject mqo)
	{
		this.mqo = mqo;
	}

	/**
	 * A client connection through Hostname, ChannelName and Port when they are set, else through
	 * the CCDT file, else a local connection.
	 */
	public void connect() throws MQException, IOException
	{
		// MQEnvironment is static and shared by the whole JVM; the hostname is assigned even when
		// null, so an earlier client connection's hostname does not carry into a CCDT or local
		// one.
		MQEnvironment.hostname = mqo.hostname;
		if (mqo.hostname != null)
		{
			MQEnvironment.channel = mqo.channelName;
			MQEnvironment.port = mqo.port;
			MQEnvironment.userID = mqo.userID;
			MQEnvironment.password = mqo.password;
			MQEnvironment.sslCipherSuite = mqo.cipherSuiteName;
			// The security exit is built only when one is named; otherwise any earlier exit is
			// cleared.
			MQEnvironment.securityExit = (mqo.securityExit == null) ? null : CWSX.getMQAUSXJ(mqo);
			_qMgr = new MQQueueManager(mqo.qMgrName);
		}
		else if (mqo.CCDTFile != null)
		{
			_qMgr = new MQQueueManager(mqo.qMgrName, new File(mqo.CCDTFile).toURI().toURL());
		}
		else
		{
			_qMgr = new MQQueueManager(mqo.qMgrName);
		}
		MQFM.logger.info("Connected to queue manager '" + mqo.qMgrName + "'");
	}

	public void disconnect()
	{
		if (_qMgr != null)
		{
			try
			{
				_qMgr.disconnect();
				MQFM.logger.info("Disconnected from queue manager '" + mqo.qMgrName + "'");
			}
			catch (MQException e)
			{
				logFailure(e, "disconnect from '" + mqo.qMgrName + "'");
			}
			// Cleared even after a failed disconnect, so a second call does nothing.
			_qMgr = null;
		}
	}

	public void backout()
	{
		if (_qMgr != null)
		{
			try
			{
				_qMgr.backout();
				MQFM.logger.info("Issued backout.");
			}
			catch (MQException e)
			{
				logFailure(e, "backout");
			}
		}
	}

	protected MQQueue openInQ(QueueObject q)
	{
		try
		{
			// The option constants are distinct bits, so adding them equals OR-ing them.
			return _qMgr.accessQueue(q.qName, MQC.MQOO_INPUT_AS_Q_DEF + MQC.MQOO_FAIL_IF_QUIESCING, null, null, null);
		}
		catch (MQException e)
		{
			logFailure(e, "open queue '" + q + "' for input");
			return null;
		}
	}

	protected MQQueue openOutQ(QueueObject q)
	{
		try
		{
			// Passing the queue's own queue manager name lets the put reach a queue owned by
			// another queue manager; SET_IDENTITY_CONTEXT lets the put carry identity fields set
			// on the message.
			return _qMgr.accessQueue(q.qName, MQC.MQOO_OUTPUT + MQC.MQOO_SET_IDENTITY_CONTEXT + MQC.MQOO_FAIL_IF_QUIESCING,
					q.qMgrName, null, null);
		}
		catch (MQException e)
		{
			logFailure(e, "open queue '" + q + "' for output");
			return null;
		}
	}

	protected MQDistributionList openOutDL(ArrayList<QueueObject> list)
	{
		// One item per QueueObject, in list order.
		MQDistributionListItem[] items = new MQDistributionListItem[list.size()];
		for (int i = 0; i < items.length; i++)
		{
			items[i] = new MQDistributionListItem();
			items[i].queueName = list.get(i).qName;
			items[i].queueManagerName = list.get(i).qMgrName;
		}
		try
		{
			return _qMgr.accessDistributionList(items, MQC.MQOO_OUTPUT + MQC.MQOO_SET_IDENTITY_CONTEXT + MQC.MQOO_FAIL_IF_QUIESCING);
		}
		catch (MQException e)
		{
			logFailure(e, "open distribution list '" + list + "'");
			return null;
		}
	}

	protected void closeQ(MQQueue q)
	{
		if (q != null)
		{
			try
			{
				q.close();
			}
			catch (MQException e)
			{
				logFailure(e, "close queue");
			}
		}
	}

	protected void closeDL(MQDistributionList dl)
	{
		if (dl != null)
		{
			try
			{
				dl.close();
			}
			catch (MQException e)
			{
				logFailure(e, "close distribution list");
			}
		}
	}

	private void logFailure(MQException e, String what)
	{
		MQFM.logger.fatal("MQException: cannot " + what + ": " + e.getLocalizedMessage());
		MQFM.logger.fatal("MQCC=" + e.completionCode + " : MQRC=" + e.reasonCode);
		MQFM.globalErrorText = "Cannot " + what + ": " + e.getLocalizedMessage();
	}
}
