package biz.calvovia.mqfm.schedule;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.objects.PastDateException;

import java.util.Arrays;
import java.util.Calendar;

/**
 * One entry of a schedule file: the workflow to run and the minutes, hours, days of the month,
 * months (1 to 12) and days of the week (0 or 7 Sunday to 6 Saturday) it runs in. A null list,
 * from "*" or an absent element, means every value; a year of -1 means every year.
 */
public class Schedule
{
	private static final String[] MONTHS = { "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC" };
	private static final String[] DAYS = { "SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT" };

	public String xmlFile = null;
	public int[] minutes = null;
	public int[] hours = null;
	public int[] daysOfMonth = null;
	public int[] months = null;
	public int[] daysOfWeek = null;
	public int year = -1;

	/**
	 * Parses a comma-separated list of numbers such as "0,15,30,45"; "*" or "" gives null.
	 */
	public int[] formatStringToInts(String text)
	{
		return parse(text, null, 0);
	}

	/**
	 * Like formatStringToInts, with month names (Jan or January) besides the numbers 1 to 12.
	 */
	public int[] formatMonthToInts(String text)
	{
		return parse(text, MONTHS, 1);
	}

	/**
	 * Like formatStringToInts, with day names (Sun or Sunday) besides the numbers; 7 is Sunday.
	 */
	public int[] formatDayOfWeekToInts(String text)
	{
		int[] days = parse(text, DAYS, 0);
		for (int i = 0; days != null && i < days.length; i++)
		{
			days[i] = days[i] % 7;
		}
		return days;
	}

	/**
	 * A single number; "*" or "" gives -1.
	 */
	public int formatStringToInt(String text)
	{
		int[] values = parse(text, null, 0);
		return (values == null) ? -1 : values[0];
	}

	private int[] parse(String text, String[] names, int firstValue)
	{
		if (text == null || "".equals(text.trim()) || "*".equals(text.trim()))
		{
			return null;
		}
		String[] parts = text.split(",");
		int[] values = new int[parts.length];
		for (int i = 0; i < parts.length; i++)
		{
			String part = parts[i].trim().toUpperCase();
			int named = (names == null || part.length() < 3) ? -1 : Arrays.asList(names).indexOf(part.substring(0, 3));
			values[i] = (named == -1) ? Integer.parseInt(part) : named + firstValue;
		}
		return values;
	}

	public void printValues()
	{
		MQFM.logger.info("     XML File             = " + xmlFile);
		MQFM.logger.info("     Minutes              = " + show(minutes));
		MQFM.logger.info("     Hours                = " + show(hours));
		MQFM.logger.info("     Days of Month        = " + show(daysOfMonth));
		MQFM.logger.info("     Months               = " + show(months));
		MQFM.logger.info("     Days of Week         = " + show(daysOfWeek));
		MQFM.logger.info("     Year                 = " + ((year == -1) ? "*" : String.valueOf(year)));
	}

	private static String show(int[] values)
	{
		return (values == null) ? "*" : Arrays.toString(values);
	}

	/**
	 * @throws PastDateException when the schedule's year has passed, so it can never run again
	 */
	public void checkObject() throws PastDateException
	{
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		if (year != -1 && year < thisYear)
		{
			throw new PastDateException("The schedule for '" + xmlFile + "' is for the year " + year + ", which is past.");
		}
	}
}
