/*
 * Creates a tar archive from srcFilename with Tar.createTar after resolving the archive name
 * through Tokens.replace. The replacement uses the action name, the source name and user
 * properties. An IOException is logged and stored in globalErrorText, and gives rc 8 only when
 * onErrorFail is set.
 */
package biz.calvovia.mqfm.actions;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.action.objects.TarObject;
import biz.calvovia.mqfm.handlers.Tokens;

import com.ice.tar.Tar;

import java.io.IOException;

/**
 * <b>TarAction</b><br/>
 * <br/>
 * TarAction will tar a file.
 * 
 *
 */
public class TarAction extends FMAction 
{
	private TarObject to;
	
   /**
    * Constructor for TarAction.
    * @param to TarObject
    */
	public TarAction(TarObject to) 
	{
		super(to.actionName);
		this.to = to;
	}

	
   /**
    * This method tars a file.
    */
	public int doWork()
	{
		int rc = 0;
		
      to.printValues();
		
      // The resolved name is written back into the TarObject, so the tar call and the log line use
      // it.
      to.tarFilename = Tokens.replace(to.actionName, to.tarFilename, to.srcFilename, 1, MQFM.userProperties);
      
		try
		{
			Tar.createTar(to.srcFilename, to.tarFilename);
         // Counts one archive per success.
         to.fileCount++;
         MQFM.logger.info("Successfully created archive '" + to.tarFilename + "' from '" + to.srcFilename + "'");
		}
		catch(IOException ioe)
		{
	      MQFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
         
         MQFM.globalErrorText = ioe.getLocalizedMessage();
         
         if (to.onErrorFail)
         {
	         rc = 8;
         }
		}

		return rc;
	}
}
