package biz.calvovia.mqfm.xml;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.handlers.Tokens;
import biz.calvovia.mqfm.objects.Constants;
import biz.calvovia.mqfm.schedule.Schedule;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * This class is responsible for the Schedule XML file(s).
 */
public class ScheduleXml extends FMXml 
{
	// instance variables
	private Schedule[] _schedules = null;
	
	public ScheduleXml()
	{
		super();
	}
	
	/**
	 * Read the specified XML config file.
	 * 
	 * @param file - filename
	 * @throws JDOMException
	 * @throws IOException
	 */
	public void readXMLFile(String file) throws JDOMException, IOException
	{
		Element subChild = null;
		Element rootElement = null;
		// A validating parser, so a schedule file that breaks its DTD fails before any Schedule is
		// built.
		SAXBuilder	saxBuilder = new SAXBuilder(true);
		
		// create JDOM tree
		Document jdomDocument = saxBuilder.build(Constants.SCHEDULE_PATH + file);
			
		// Get the root element
		rootElement = jdomDocument.getRootElement();
		// Only direct Schedule children of the root count. The array is sized to that list, so
		// count never passes its length.
		List scheduleList = rootElement.getChildren(Constants.SCHEDULE_ELEMENT);
		_schedules = new Schedule[scheduleList.size()];		
		int count = 0;
		Schedule s = null;
		
		for (Iterator i = scheduleList.iterator(); i.hasNext();)
		{
			Element scheduleElement = (Element) i.next();
			s = new Schedule();
			
			// xmlfile is optional. Token substitution runs only when it was given.
			if (scheduleElement.getAttribute(Constants.XML_FILE_ATTRIBUTE) != null)
				s.xmlFile = scheduleElement.getAttribute(Constants.XML_FILE_ATTRIBUTE).getValue().trim();
				
			// are tokens used?
			if (s.xmlFile != null)
				s.xmlFile = Tokens.replace(s.xmlFile, MQFM.userProperties);
			
			// get the minute element
			if ((subChild = scheduleElement.getChild(Constants.MINUTE_ELEMENT)) != null)
			{
				// An absent element leaves that Schedule field at its default. Month and DayOfWeek
				// use their own format methods instead of formatStringToInts.
				s.minutes = s.formatStringToInts(subChild.getTextTrim());
			}
			
			// get the hour element
			if ((subChild = scheduleElement.getChild(Constants.HOUR_ELEMENT)) != null)
			{
				s.hours = s.formatStringToInts(subChild.getTextTrim());
			}
			
			// get the day of month element
			if ((subChild = scheduleElement.getChild(Constants.DAYOFMONTH_ELEMENT)) != null)
			{
				s.daysOfMonth = s.formatStringToInts(subChild.getTextTrim());
			}
			
			// get the month element
			if ((subChild = scheduleElement.getChild(Constants.MONTH_ELEMENT)) != null)
			{
				s.months = s.formatMonthToInts(subChild.getTextTrim());
			}
			
			// get the day of week element
			if ((subChild = scheduleElement.getChild(Constants.DAYOFWEEK_ELEMENT)) != null)
			{
				s.daysOfWeek = s.formatDayOfWeekToInts(subChild.getTextTrim());
			}
			
			// get the year element
			if ((subChild = scheduleElement.getChild(Constants.YEAR_ELEMENT)) != null)
			{
				// Year is parsed as a single value, not a list.
				s.year = s.formatStringToInt(subChild.getTextTrim());
			}
		
			_schedules[count++] = s;
		}
	}

	/**
	 * Get the Schedule objects.
	 * 
	 * @return Schedule[] - array of Schedule objects
	 */
	public Schedule[] getSchedules()
	{
		// Null before readXMLFile. Empty when the file has no Schedule elements.
		return _schedules;
	}
}
