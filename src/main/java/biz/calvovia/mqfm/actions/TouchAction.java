package biz.calvovia.mqfm.actions;

import biz.calvovia.mqfm.action.objects.TouchObject;
import biz.calvovia.mqfm.handlers.IO;
import biz.calvovia.mqfm.objects.MQFMException;

/**
 * <b>TouchAction</b><br/>
 * <br/>
 * TouchAction is a class which contains the ability to touch a file.
 * 
 *
 */
public class TouchAction extends FMAction 
{
	private TouchObject to;
	
   /**
    * Constructor for TouchAction.
    * @param to TouchObject
    */
	public TouchAction(TouchObject to) 
	{
		super(to.actionName);
		this.to = to;
	}

	
   /**
    * This method touches a file.
    */
	public int doWork()
	{
		int rc = 0;
		
      to.printValues();
		
		try
		{
			// filenames is replaced by the list IO.buildStringArrayOfFiles builds from it before
			// touching.
			to.filenames = IO.buildStringArrayOfFiles(to.filenames);
			for (int i=0; i<to.filenames.length; i++)
			{
				IO.touchFile(to.filenames[i]);
				to.fileCount++;
			}
		}
		catch(MQFMException mqfme)
		{
         // A failure ends the loop at that file. Earlier files stay touched and counted, and
         // nothing is logged or stored in globalErrorText.
         if (to.onErrorFail)
         {
	         rc = 8;
         }
		}

		return rc;
	}
}
