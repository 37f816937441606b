/*
 * Holds one schedule's five value lists in the order minute, hour, day of month, month and day of
 * week, and checks a time against them and against the year.
 */
package biz.calvovia.mqfm.schedule;

import java.util.Calendar;

/**
 * A schedule kept by the ScheduleManager, with the listener it calls.
 */
public class ScheduleEntry
{
	private final String name;
	private final String file;
	private final int[][] lists;
	private final int year;
	final ScheduleEventListener listener;

	ScheduleEntry(String name, int[] minutes, int[] hours, int[] daysOfMonth, int[] months, int[] daysOfWeek, int year,
			String file, ScheduleEventListener listener)
	{
		this.name = name;
		this.file = file;
		// This order must match the values array in matches, which compares the two by index.
		this.lists = new int[][] { minutes, hours, daysOfMonth, months, daysOfWeek };
		this.year = year;
		this.listener = listener;
	}

	public String getName()
	{
		return name;
	}

	public String getFile()
	{
		return file;
	}

	/**
	 * True when every field of the given time is one the entry names.
	 */
	boolean matches(Calendar time)
	{
		// MONTH counts from 0 and DAY_OF_WEEK from 1 for Sunday, so a Tuesday, 5 March at 14:30
		// becomes {30, 14, 5, 3, 2}, the 1 to 12 months and 0 to 6 days that Schedule parses.
		int[] values = { time.get(Calendar.MINUTE), time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.DAY_OF_MONTH),
				time.get(Calendar.MONTH) + 1, time.get(Calendar.DAY_OF_WEEK) - 1 };
		for (int i = 0; i < values.length; i++)
		{
			if (!contains(lists[i], values[i]))
			{
				return false;
			}
		}
		return year == -1 || year == time.get(Calendar.YEAR);
	}

	private static boolean contains(int[] list, int value)
	{
		// A null list, from "*", matches every value.
		if (list == null)
		{
			return true;
		}
		for (int v : list)
		{
			if (v == value)
			{
				return true;
			}
		}
		return false;
	}
}
