package biz.calvovia.mqfm.actions;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.action.objects.SleepObject;

/**
 * <b>SleepAction</b><br/>
 * <br/>
 * SleepAction is a class which sleeps for a specified
 * amount of time.
 * 
 *
 */
public class SleepAction extends FMAction 
{
   private SleepObject      so;
   
   /**
    * Constructor for SleepAction.
    * @param so SleepObject
    */
   public SleepAction(SleepObject so) 
   {
      super(so.actionName);
      this.so = so;
   }

   
   /**
    * This method sleeps for the specified time.
    */
   public int doWork() 
   {
      int rc = 0;
      
      so.printValues();
      
      // All four fields are summed into one delay; for example, 1 minute, 30 seconds and 500 ms
      // give 90500 ms. A negative total makes Thread.sleep throw IllegalArgumentException, which
      // is not caught here.
      long sleepMs = so.milliseconds + (so.seconds * 1000) + (so.minutes * 1000 * 60) + (so.hours * 1000 * 60 * 60);
      try 
      {
         MQFM.logger.info("Now sleeping for " + sleepMs + " milliseconds.");
         Thread.sleep(sleepMs);
      }
      catch (InterruptedException e) 
      {
         // the wake-up is logged and the interrupt kept for the caller, such as a shutdown
         MQFM.logger.info("Sleep was interrupted.");
         Thread.currentThread().interrupt();
      }

      if (!so.onErrorFail)
      {
         rc = 0;
      } 
      return rc;
   }
}
