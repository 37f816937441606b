/*
 * Reads a schedule XML file, registers each schedule with a ScheduleManager under a numbered id,
 * then blocks the calling thread until JVM shutdown. Each listener, when fired, runs a fresh MQFM
 * instance on that schedule's own XML file. A shutdown hook interrupts the blocked thread and
 * waits on its Thread object; doWork notifies that monitor after the wait loop ends so the hook
 * can finish. Load errors set 8 but do not skip the wait.
 */
package biz.calvovia.mqfm.actions;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.action.objects.ScheduleObject;
import biz.calvovia.mqfm.objects.PastDateException;
import biz.calvovia.mqfm.schedule.Schedule;
import biz.calvovia.mqfm.schedule.ScheduleEntry;
import biz.calvovia.mqfm.schedule.ScheduleEventListener;
import biz.calvovia.mqfm.schedule.ScheduleManager;
import biz.calvovia.mqfm.xml.ScheduleXml;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Date;

import org.jdom.JDOMException;

public class ScheduleAction extends FMAction
{
	private ScheduleObject so;

	public ScheduleAction(ScheduleObject so)
	{
		super(so.actionName);
		this.so = so;
	}

	public int doWork()
	{
		int rc  = 0;
		Schedule[] schedules = null;
		Schedule s = null;
		// Four-digit zero padding: the third schedule becomes Schedule_0003.
		DecimalFormat idf = new DecimalFormat("0000");

		so.printValues();

		ScheduleManager sm = new ScheduleManager();
		ScheduleXml sxml = new ScheduleXml();
		try
		{
			sxml.readXMLFile(so.xmlFile);
			schedules = sxml.getSchedules();
			for (int i = 0; i < schedules.length; i++)
			{
				s = schedules[i];
				String sid = "Schedule_" + idf.format(i + 1);
				MQFM.logger.info("Schedule Action: " + sid);
				s.printValues();
				// A PastDateException from here or from addSchedule ends the loop; schedules
				// already added stay registered and later ones are skipped.
				s.checkObject();
				sm.addSchedule(sid, s.minutes, s.hours, s.daysOfMonth, s.months, s.daysOfWeek, s.year, s.xmlFile, new ScheduleEventListener()
				{
					@Override
					public void handleEvent(ScheduleEntry e)
					{
						MQFM.logger.info("Schedule Action is starting: " + e.getName() + " [" + e.getFile() + "]");

						// Each event builds its own MQFM, so separate runs share no instance
						// state.
						MQFM sMQFM = new MQFM();
						sMQFM.setXmlFilename(e.getFile());
						sMQFM.doWork('S', false);
					}
				});
			}
		}
		catch(PastDateException e)
		{
			MQFM.logger.fatal("PastDateException: " + e.getLocalizedMessage());
			MQFM.globalErrorText = e.getLocalizedMessage();
			rc = 8;
		}
		catch (JDOMException e)
		{
			MQFM.logger.fatal("JDOMException: " + e.getLocalizedMessage());
			MQFM.globalErrorText = e.getLocalizedMessage();
			rc = 8;
		}
		catch (IOException e)
		{
			MQFM.logger.fatal("IOException: " + e.getLocalizedMessage());
			MQFM.globalErrorText = e.getLocalizedMessage();
			rc = 8;
		}

		// Reached even after a load error, so the method returns only once shutdown is requested.
		Thread myThread = Thread.currentThread();
		Runtime.getRuntime().addShutdownHook(new ShutdownThread(myThread));

		try
		{
			while (true)
			{
				// An interrupt arriving during sleep lands in the catch; one arriving between
				// sleeps is caught by this check.
				if (myThread.isInterrupted())
				{
					break;
				}
				Thread.sleep(1000);
			}
		}
		catch (InterruptedException e)
		{
			MQFM.logger.info("Watch wait loop was interrupted.");
		}

		MQFM.logger.info("Beginning cleanup to exit.");
		// notify must be called while holding this Thread object's monitor, the same one the hook
		// waits on.
		synchronized (myThread)
		{
			myThread.notify();
		}

		if (so.onErrorFail == false)
			rc = 0;

		return (rc);
	}

	/**
	 * Shutdown hook that ends the doWork wait loop and holds back JVM shutdown until doWork has
	 * logged its cleanup and notified.
	 */
	private static class ShutdownThread extends Thread
	{
		private Thread workerThread;

		public ShutdownThread(Thread wt)
		{
			super();
			workerThread = wt;
		}

		public void run()
		{
			MQFM.logger.info("ScheduleAction: shutdown requested at " + new Date());

			// Interrupts the waiting doWork thread, then waits on that Thread object until doWork
			// notifies it after its cleanup. The monitor is held from before the interrupt, so
			// the notify cannot come first.
			try
			{
				synchronized (workerThread)
				{
					workerThread.interrupt();
					workerThread.wait();
				}
			}
			catch (InterruptedException e)
			{
				// guess they are done already
			}

			MQFM.logger.info("ScheduleAction: shutdown at " + new Date());
		}
	}
}
