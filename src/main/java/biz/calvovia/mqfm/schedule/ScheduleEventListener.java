package biz.calvovia.mqfm.schedule;

/**
 * Called by the ScheduleManager in each minute that its entry names.
 */
public interface ScheduleEventListener
{
	void handleEvent(ScheduleEntry e);
}
