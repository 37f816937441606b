/*
 * Sends one message through MQ. It builds an MQObject from the queue manager, queue, XML file and
 * CCDT file in the PutQuitObject, checks and logs it, connects an MQPutQuit handler and calls
 * simplePut1. Any exception is logged, its text kept in MQFM.globalErrorText and turned into 99.
 * msgCount rises only when the put returns normally.
 */
package biz.calvovia.mqfm.actions;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.action.objects.PutQuitObject;
import biz.calvovia.mqfm.mq.MQPutQuit;
import biz.calvovia.mqfm.mq.objects.MQObject;

import com.ibm.mq.MQException;

import java.io.IOException;

import org.jdom.JDOMException;

public class PutQuitAction extends FMAction
{
	private PutQuitObject pqo;
	private MQObject      mq;

	public PutQuitAction(PutQuitObject pqo)
	{
		super(pqo.actionName);
		this.pqo = pqo;
	}

	public int doWork()
	{
		int rc = 0;

		pqo.printValues();

		MQPutQuit mqh = null;

		try
		{
			mq = new MQObject(pqo.qMgrName, pqo.qObject, pqo.mqXMLFile, pqo.CCDTFile);

			mq.checkQM();

			mq.DumpUserParms();

			mqh = new MQPutQuit(mq);

			mqh.connect();

			mqh.simplePut1(pqo);

			pqo.msgCount++;
		}
		catch (JDOMException e)
		{
			MQFM.logger.fatal("" +
					"JDOMException: " + e.getLocalizedMessage());
			if (e.getCause() != null)
			{
				MQFM.logger.fatal(e.getCause().toString());
			}
			MQFM.globalErrorText = e.getLocalizedMessage();
			rc = 99;
		}
		catch (IOException e)
		{
			MQFM.logger.fatal("IOException: " + e.getLocalizedMessage());
			if (e.getCause() != null)
			{
				MQFM.logger.fatal(e.getCause().toString());
			}
			MQFM.globalErrorText = e.getLocalizedMessage();
			rc = 99;
		}
		catch (MQException e)
		{
			MQFM.logger.fatal("MQException: " + e.getLocalizedMessage());
			if (e.getCause() != null)
			{
				MQFM.logger.fatal("MQException: " + e.getCause());
			}

			MQFM.logger.fatal("MQCC=" + e.completionCode +
			               " : MQRC=" + e.reasonCode);

			MQFM.globalErrorText = e.getLocalizedMessage();
			rc = 99;
		}
		catch(Exception e)
		{
			MQFM.logger.fatal("Exception: " + e.getLocalizedMessage());
			if (e.getCause() != null)
			{
				MQFM.logger.fatal(e.getCause().toString());
			}
			MQFM.globalErrorText = e.getLocalizedMessage();
			rc = 99;
		}
		finally
		{
			// mqh is still null if anything before its construction threw, so disconnect runs only
			// once a handler exists, including when connect itself failed.
			if (mqh != null)
			{
				mqh.disconnect();
			}
		}

		// With onErrorFail off, errors are logged and recorded but 99 becomes 0.
		if (!pqo.onErrorFail)
			rc = 0;

		return (rc);
	}
}
