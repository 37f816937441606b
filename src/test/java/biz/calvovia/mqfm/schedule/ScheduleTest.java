/*
 * Checks the Schedule action in three ways. A child MQFM process given a schedule for a past year
 * must report PastDateException in its console output. ScheduleXml must turn entry text into int
 * arrays, with null for "*" and for absent fields. ScheduleManager.fire must call listeners only
 * for the calendar minutes each entry names, on the calling thread.
 */
package biz.calvovia.mqfm.schedule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import biz.calvovia.mqfm.WorkflowTest;
import biz.calvovia.mqfm.xml.ScheduleXml;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

/**
 * The Schedule action, and the parsing and matching rules of its entries.
 */
public class ScheduleTest extends WorkflowTest
{
	@Test
	public void aPastYearFailsTheActionAndAKillEndsIt() throws Exception
	{
		String d = dir("schedule");
		File f = new File(HOME, d);
		copyHome(f);
		write(d + "/schedule/s.xml", doc("MQFM_Schedule", "schedule.dtd",
				"<Schedule xmlfile=\"x.xml\"><Minute>0</Minute><Year>2001</Year></Schedule>"));
		write(d + "/sched.xml", workflow("<Actions><Schedule xmlfile=\"s.xml\"/></Actions>"));
		Process p = start(f, "sched.xml");
		String log = "";
		// Polls console.txt for up to 10 s until the run either begins or reports the past date.
		for (int i = 0; i < 100 && !log.contains("Beginning") && !log.contains("PastDateException"); i++)
		{
			Thread.sleep(100);
			log = read(d + "/console.txt");
		}
		p.destroy();
		exitCode(p);
		assertTrue(read(d + "/console.txt").contains("PastDateException: The schedule for 'x.xml' is for the year 2001"));
	}

	@Test
	public void entriesAreReadFromNamesNumbersAndStars() throws Exception
	{
		write("schedule/parse.xml", doc("MQFM_Schedule", "schedule.dtd",
				"<Schedule xmlfile=\"a.xml\"><Minute>0,15, 30</Minute><Hour>*</Hour><Month>Jan,march,12</Month>"
				+ "<DayOfWeek>Sun,Saturday,7,1</DayOfWeek><Year>2031</Year></Schedule><Schedule xmlfile=\"b.xml\"/>"));
		ScheduleXml xml = new ScheduleXml();
		xml.readXMLFile("parse.xml");
		Schedule[] s = xml.getSchedules();
		assertEquals(2, s.length);
		assertEquals("a.xml", s[0].xmlFile);
		// The space after a comma is accepted.
		assertArrayEquals(new int[] { 0, 15, 30 }, s[0].minutes);
		// "*" and absent fields both give null.
		assertNull(s[0].hours);
		assertNull(s[0].daysOfMonth);
		// Month names are matched without regard to case and may be full or short; Jan, march and
		// 12 give 1, 3 and 12.
		assertArrayEquals(new int[] { 1, 3, 12 }, s[0].months);
		// Days count from Sunday as 0. 7 also gives 0, and the duplicate is kept as listed.
		assertArrayEquals(new int[] { 0, 6, 0, 1 }, s[0].daysOfWeek);
		assertEquals(2031, s[0].year);
		assertNull(s[1].minutes);
		// An entry without a year gets -1.
		assertEquals(-1, s[1].year);
		s[0].checkObject();
		s[1].checkObject();
	}

	@Test
	public void eachEntryRunsInTheMinutesItNamesOnly() throws Exception
	{
		final List<String> fired = new ArrayList<String>();
		final Thread caller = Thread.currentThread();
		ScheduleEventListener listener = new ScheduleEventListener()
		{
			public void handleEvent(ScheduleEntry e)
			{
				// a run's state is static in MQFM: runs due together must not overlap
				fired.add(e.getName() + ":" + e.getFile() + (Thread.currentThread() == caller ? "" : " on another thread"));
			}
		};
		ScheduleManager sm = new ScheduleManager();
		// 2026-12-17 was a Thursday
		sm.addSchedule("quarter", new int[] { 0, 15 }, new int[] { 10 }, null, null, null, -1, "q.xml", listener);
		sm.addSchedule("thursdays", new int[] { 15 }, null, null, new int[] { 12 }, new int[] { 4 }, 2026, "t.xml", listener);
		sm.addSchedule("sundays", null, null, null, null, new int[] { 0 }, -1, "s.xml", listener);

		// At 10:15, quarter matches on minute 15 and hour 10, and thursdays matches on minute 15,
		// December, Thursday and 2026.
		sm.fire(at(2026, 12, 17, 10, 15));
		sm.fire(at(2026, 12, 17, 10, 16));
		// Hour 11 is outside quarter's hour list, so nothing fires.
		sm.fire(at(2026, 12, 17, 11, 0));
		// 16 December 2027 is also a Thursday, so only the year keeps thursdays from firing;
		// quarter fires again.
		sm.fire(at(2027, 12, 16, 10, 15));
		// No sundays entry fires, because no fired date is a Sunday.
		assertEquals("[quarter:q.xml, thursdays:t.xml, quarter:q.xml]", fired.toString());
	}

	private static Calendar at(int year, int month, int day, int hour, int minute)
	{
		Calendar c = Calendar.getInstance();
		// clear zeroes the seconds and milliseconds; Calendar months count from 0, hence month -
		// 1.
		c.clear();
		c.set(year, month - 1, day, hour, minute);
		return c;
	}
}
