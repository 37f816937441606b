/*
 * Decrypts one file with AES into a destination whose name comes from toFilename after token
 * replacement against the source file's name. The passphrase and key size come from the
 * DecryptFileObject's crypto settings. On success the shared fileCount is raised and the result is
 * logged. Every caught exception logs its message and any attached cause and sets return code 8,
 * which is kept only when onErrorFail is set.
 */
package biz.calvovia.mqfm.actions;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.action.objects.DecryptFileObject;
import biz.calvovia.mqfm.handlers.AES;
import biz.calvovia.mqfm.handlers.IO;
import biz.calvovia.mqfm.handlers.Tokens;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class DecryptFileAction extends FMAction
{
	private DecryptFileObject efo = null;
	
	public DecryptFileAction (DecryptFileObject efo)
	{
		super (efo.actionName);
		
		this.efo = efo;
	}
	
	public int doWork ()
	{
		int rc = 0;
		
		efo.printValues ();
		
	    String toFile = efo.toFilename;

		// IO.getFileName of the source path is the name passed in, with sequence number 1 because
		// exactly one file is handled.
		toFile = Tokens.replace (efo.actionName, toFile, IO.getFileName(efo.srcFilename), 1, MQFM.userProperties);
	    
    	try
    	{
            AES aes = new AES (efo.crypto.passPhrase, efo.crypto.keySize);
            // Arguments are evaluated left to right, so a missing source throws
            // FileNotFoundException before the destination FileOutputStream is opened or created.
            aes.decrypt (new FileInputStream (efo.srcFilename), new FileOutputStream (toFile));
    		efo.fileCount++;
    		// fileCount and this message are reached only when decrypt returns without throwing.
    		MQFM.logger.info ("Successfully decrypted '" +efo.srcFilename+ "' to file '" +toFile+ "'");
    	}
        catch (InvalidKeyException e)
        {
           	MQFM.logger.fatal ("InvalidKeyException: " + e.getLocalizedMessage ());
           	if (e.getCause() != null)
           	{
           		MQFM.logger.fatal (e.getCause ().toString ());
           	}
           	rc = 8;
        }
        catch (NoSuchAlgorithmException e)
        {
           	MQFM.logger.fatal ("NoSuchAlgorithmException: " + e.getLocalizedMessage ());
           	if (e.getCause() != null)
           	{
           		MQFM.logger.fatal (e.getCause ().toString ());
           	}
           	rc = 8;
        }
        catch (NoSuchPaddingException e)
        {
           	MQFM.logger.fatal ("NoSuchPaddingException: " + e.getLocalizedMessage ());
           	if (e.getCause() != null)
           	{
           		MQFM.logger.fatal (e.getCause ().toString ());
           	}
           	rc = 8;
        }
        catch (InvalidAlgorithmParameterException e)
        {
           	MQFM.logger.fatal ("InvalidAlgorithmParameterException: " + e.getLocalizedMessage ());
           	if (e.getCause() != null)
           	{
           		MQFM.logger.fatal (e.getCause ().toString ());
           	}
           	rc = 8;
        }
        catch (UnsupportedEncodingException e)
        {
           	MQFM.logger.fatal ("UnsupportedEncodingException: " + e.getLocalizedMessage ());
           	if (e.getCause() != null)
           	{
           		MQFM.logger.fatal (e.getCause ().toString ());
           	}
           	rc = 8;
        }
        catch (FileNotFoundException e)
        {
           	// FileNotFoundException and UnsupportedEncodingException are subclasses of
           	// IOException, so their handlers must stay above the IOException handler or the code
           	// will not compile.
           	MQFM.logger.fatal ("FileNotFoundException: " + e.getLocalizedMessage ());
           	if (e.getCause() != null)
           	{
           		MQFM.logger.fatal (e.getCause ().toString ());
           	}
           	rc = 8;
		}
        catch (IOException e)
        {
           	MQFM.logger.fatal ("IOException: " + e.getLocalizedMessage ());
           	if (e.getCause() != null)
           	{
           		MQFM.logger.fatal (e.getCause ().toString ());
           	}
           	rc = 8;
        }

    	// Clearing rc here makes any failure above non-fatal to the caller unless onErrorFail is
    	// set.
    	if (!efo.onErrorFail)
    	{
    		rc = 0;
    	}

    	return rc;
	}
}
