package biz.calvovia.mqfm.schedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps the schedules and, at the start of each minute, calls the listener of every one that
 * names that minute, one after another on the timer's thread, while the program runs. A run
 * that outlasts the minute delays the next ones; the timer then catches up on the minutes missed.
 */
public class ScheduleManager
{
	private final List<ScheduleEntry> entries = new ArrayList<ScheduleEntry>();
	private Timer timer = null;

	public synchronized void addSchedule(String id, int[] minutes, int[] hours, int[] daysOfMonth, int[] months,
			int[] daysOfWeek, int year, String file, ScheduleEventListener listener)
	{
		entries.add(new ScheduleEntry(id, minutes, hours, daysOfMonth, months, daysOfWeek, year, file, listener));
		if (timer == null)
		{
			timer = new Timer("ScheduleManager", true);
			long now = System.currentTimeMillis();
			timer.scheduleAtFixedRate(new TimerTask()
			{
				@Override
				public void run()
				{
					Calendar minute = Calendar.getInstance();
					minute.setTimeInMillis(scheduledExecutionTime());
					fire(minute);
				}
			}, 60000 - (now % 60000), 60000);
		}
	}

	synchronized void fire(Calendar minute)
	{
		for (ScheduleEntry entry : entries)
		{
			if (entry.matches(minute))
			{
				entry.listener.handleEvent(entry);
			}
		}
	}
}
