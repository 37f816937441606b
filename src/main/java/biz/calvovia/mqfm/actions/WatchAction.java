package biz.calvovia.mqfm.actions;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.action.objects.SendObject;
import biz.calvovia.mqfm.action.objects.WatchObject;
import biz.calvovia.mqfm.mq.objects.MQObject;
import biz.calvovia.mqfm.watch.TimerListener;
import biz.calvovia.mqfm.watch.Watch;
import biz.calvovia.mqfm.xml.WatchXml;

import java.io.IOException;
import java.util.Date;

import javax.swing.Timer;

import org.jdom.JDOMException;

/**
 * <b>WatchAction</b><br/>
 * <br/>
 * WatchAction is a class that extends FMAction and executes all the method
 * calls in it.
 * 
 *
 */
public class WatchAction extends FMAction 
{
	private WatchObject wo;
	private Timer timer;
	private TimerListener timerListener;
	
   /**
    * Constructor for WatchAction.
    * @param wo  WatchObject
    */
	public WatchAction(WatchObject wo) 
	{
		super(wo.actionName);
		this.wo = wo;
	}

	
   /**
    * this method is the heart of the action. It executes all the method calls
    * in a particular action.
    * 
    * @return int return code
    */
	public int doWork() 
	{
		int rc = 0;
		Thread t = null;

		try 
		{
			WatchXml wx = new WatchXml();
			wx.setWatchObject(wo);
			wx.readXMLFile(wo.xmlFile);
			Watch[] watches = wx.getWatches();
      	
			wo.printValues();
			// The poll interval is held in milliseconds and logged in seconds.
			MQFM.logger.info("     PollInterval         = " + wx.getPollInterval()/1000);
			// Every watch's queue manager is checked before the timer starts, so a bad
			// configuration fails before any polling happens.
			for (int i=0; i<watches.length; i++)
			{
				MQFM.logger.info("     ---- Watching #" + (i+1) + " ----");
				SendObject so = watches[i].getSendObject();
		      MQObject mq = new MQObject(so.qMgrName, so.qObject, so.mqXMLFile, so.CCDTFile);
				mq.checkQM();
				mq.DumpUserParms();
				so.printValues(false);
	         watches[i].printValues();
		   	watches[i].setMQObject(mq);
			}
			
			// Use a separate thread to be notified of the JVM shutdown.
			t = Thread.currentThread();
			// The hook interrupts this thread, then blocks until the finally block notifies it, so
			// JVM exit waits for cleanup.
			Runtime.getRuntime().addShutdownHook(new ShutdownThread(t));
         timerListener = new TimerListener(watches);
			// javax.swing.Timer runs timerListener on the Swing event thread, not on this one.
			timer = new Timer(wx.getPollInterval(), timerListener);
			timer.start();
			 
			// Wait here "indefinitely". When the shutdown hook executes it will
			// interrupt this thread to signal that it's time to exit.
			try 
			{
				// The loop ends only on interrupt. If the interrupt lands during sleep, it arrives
				// as InterruptedException instead.
				while (!t.isInterrupted()) 
				{
					Thread.sleep(1000);
				}
			} 
			catch (InterruptedException ex) 
			{
				MQFM.logger.info("Watch wait loop was interrupted.");
			}
			MQFM.logger.info("Beginning cleanup to exit.");
			timer.stop();
			
			// spin up to 3 seconds if the timerListener is still working
			for (int i=0; i<3 && timerListener.isWorking(); i++)
			{
				if (timerListener.isWorking())
				{
					try 
					{
						Thread.sleep(1000);
		         } 
		         catch (InterruptedException e1) 
	            {
	            }
				}
			}
		} 
		catch (JDOMException jde) 
		{
			MQFM.logger.fatal("JDOMException: " + jde.getLocalizedMessage());
			if (jde.getCause() != null) 
			{
				MQFM.logger.fatal(jde.getCause().toString());
			}
			MQFM.globalErrorText = jde.getLocalizedMessage();
			rc = 99;
		} 
		catch (IOException ioe) 
		{
			MQFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
			if (ioe.getCause() != null) 
			{
				MQFM.logger.fatal(ioe.getCause().toString());
			}
			MQFM.globalErrorText = ioe.getLocalizedMessage();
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
			MQFM.logger.info("Sending notifiction.");
			if (t != null)
			{
				// notify requires holding t's monitor; it wakes the shutdown hook waiting on the
				// same object.
				synchronized(t)
				{
					t.notify();
					MQFM.logger.info("Sent notifiction.");
				}
			}
		}
		MQFM.logger.info("All done - time to exit.");
		if (!wo.onErrorFail) 
		{
			rc = 0;
		}
		return rc;
	}
	

	private static class ShutdownThread extends Thread 
	{

		private Thread workerThread;

		public ShutdownThread(Thread wt) 
		{
			workerThread = wt;
		}

		public void run() 
		{
			MQFM.logger.info("WatchAction: Shutdown requested at " + new Date());
			
			try 
			{
				synchronized(workerThread)
				{
					// The interrupt is sent while the monitor is held, so doWork's finally cannot
					// notify before the hook waits here for it.
					workerThread.interrupt();
					workerThread.wait();
				}
			}
			catch (InterruptedException e1) 
			{
			}
			
			MQFM.logger.info("WatchAction: Shutdown at " + new Date());
		}
	}
}
