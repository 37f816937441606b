/*
 * Extracts the archive named by tarFilename into targetDir with Tar.extractFiles. The archive name
 * is first resolved through Tokens.replace, using targetDir rather than a source name. An
 * IOException is logged and stored in globalErrorText, and gives rc 8 only when onErrorFail is
 * set.
 */
package biz.calvovia.mqfm.actions;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.action.objects.UnTarObject;
import biz.calvovia.mqfm.handlers.Tokens;

import com.ice.tar.Tar;

import java.io.File;
import java.io.IOException;

/**
 * <b>UnTarAction</b><br/>
 * <br/>
 * UnTarAction will untar a file.
 * 
 * 
 */
public class UnTarAction extends FMAction 
{
	private UnTarObject uto;
	
   /**
    * Constructor for UnTarAction.
    * @param uto UnTarObject
    */
	public UnTarAction(UnTarObject uto) 
	{
		super(uto.actionName);
		this.uto = uto;
	}
	
	
   /**
    * This method untars a file.
    */
	public int doWork()
	{
		int rc = 0;
		
      uto.printValues();
		
      // The resolved name overwrites uto.tarFilename, so the extract and the log line use the
      // resolved form.
      uto.tarFilename = Tokens.replace(uto.actionName, uto.tarFilename, uto.targetDir, 1, MQFM.userProperties);
      
		try
		{
			Tar.extractFiles(new File(uto.tarFilename), new File(uto.targetDir));
			// Counts one per archive extracted, not one per file inside it.
			uto.fileCount++;
         MQFM.logger.info("Successfully extracted archive '" + uto.tarFilename + "' to '" + uto.targetDir + "'");
		}
		catch(IOException ioe)
		{
	      MQFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
         
         MQFM.globalErrorText = ioe.getLocalizedMessage();
         
         if (uto.onErrorFail)
         {
	         rc = 8;
         }
		}

		return rc;
	}
}
