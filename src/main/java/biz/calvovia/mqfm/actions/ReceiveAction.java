/*
 * Retrieves messages from MQ. It builds and checks an MQObject from the ReceiveObject settings,
 * creates an MQGetMsg handler, registers a JVM shutdown hook that asks it to stop, connects, and
 * takes its result from retrieveMsg. Exceptions are logged, copied to MQFM.globalErrorText and
 * mapped to 99, and the handler is disconnected in finally. onErrorFail decides whether the code
 * is passed on or forced to 0.
 */
package biz.calvovia.mqfm.actions;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.action.objects.ReceiveObject;
import biz.calvovia.mqfm.mq.MQGetMsg;
import biz.calvovia.mqfm.mq.objects.MQObject;
import biz.calvovia.mqfm.objects.MQFMException;

import com.ibm.mq.MQException;

import java.util.Date;

import org.jdom.JDOMException;

public class ReceiveAction extends FMAction
{
	private ReceiveObject 	ro;
	private MQObject      	mq;

	public ReceiveAction(ReceiveObject ro)
	{
		super(ro.actionName);
		this.ro = ro;
	}

	@Override
	public int doWork()
	{
		int rc = 0;

		MQGetMsg mqh = null;

		ro.printValues();

		try
		{
			mq = new MQObject(ro.qMgrName, ro.qObject, ro.mqXMLFile, ro.CCDTFile);

			mq.checkQM();

			mq.DumpUserParms();

			mqh = new MQGetMsg(mq);

			// Registered before connect so a shutdown during a long retrieval reaches the handler;
			// the hook is not removed here, so it still runs at JVM exit after this call returns.
			Runtime.getRuntime().addShutdownHook(new ShutdownThread(mqh));

			mqh.connect();

			// On success the code from retrieveMsg is returned unchanged, apart from the
			// onErrorFail rule below.
			rc = mqh.retrieveMsg(ro);
		}
		catch (JDOMException e)
		{
			MQFM.logger.fatal("JDOMException: " + e.getLocalizedMessage());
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

			MQFM.globalErrorText =  e.getLocalizedMessage();
			rc = 99;
		}
		catch (MQFMException e)
		{
			MQFM.logger.fatal("MQFMException: " + e.getLocalizedMessage());
			MQFM.globalErrorText = e.getLocalizedMessage();
			rc = 99;
		}
		catch (Exception e)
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
			if (mqh != null)
			{
				mqh.disconnect();
			}
		}

		if (ro.onErrorFail == false)
			rc = 0;

		return (rc);
	}

	/**
	 * Shutdown hook that logs the time and calls stopIt on the handler; disconnecting is left to
	 * the finally block in doWork.
	 */
	private static class ShutdownThread extends Thread
	{
		private MQGetMsg	mqh;

		/**
		 * Create ShutdownThread object.
		 *
		 * @param mqh the MQGetMsg object
		 */
		public ShutdownThread(MQGetMsg mqh)
		{
			this.mqh = mqh;
		}

		/**
		 * The method that actually performs the work.
		 */
		public void run()
		{
			MQFM.logger.info("ReceiveAction: Shutdown requested at " + new Date());

			mqh.stopIt();

		}
	}
}
