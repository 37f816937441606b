package biz.calvovia.mqfm.action.objects;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.handlers.Tokens;
import biz.calvovia.mqfm.objects.Constants;
import biz.calvovia.mqfm.objects.Cryptography;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds the settings of an EncryptFile action, with key size and passphrase stored in the
 * Cryptography object.
 */
public class EncryptFileObject
extends FMFileObject
{
    /*
     * <EncryptFile file="??" keysize="{128|192|256}" passphrase="??">
     *   <File>??</File>
     * </EncryptFile>
     */
	public String srcFilename = null;    
	public String toFilename = null;
	public Cryptography crypto = new Cryptography();
	public boolean createDir = false;
	
    public void performTokenization()
    {
		if (srcFilename != null)
		{
		    srcFilename = Tokens.replace(srcFilename, MQFM.userProperties);
		}
		
		if (toFilename != null)
		{
			toFilename = Tokens.replace(toFilename, MQFM.userProperties);
		}
    }

    /**
     * Same rules as DecryptFile: the output's directory is toFilename before the last separator.
     * It is created with createDir, or must already exist.
     */
    public void checkObject()
    {
    	String targetDir = null;
    	
    	if (toFilename != null && toFilename.indexOf(File.separator) != -1)
    	{
    		targetDir = toFilename.substring(0, toFilename.lastIndexOf(File.separator));
    	}
    	
    	// A toFilename without a separator skips the directory step entirely.
    	if (targetDir != null)
    	{
            if (createDir)
            {
    	        if (!new File(targetDir).exists())
    	        {
                    if (new File(targetDir).mkdirs() == false)
                    {
                        throw new IllegalArgumentException("Error: Cannot create directory: "+targetDir);
                    }
                    else
                    {
                	    MQFM.logger.info("Successfully created directory: "+targetDir);
                    }
    	        }
            }
            else
            {
                if (!new File(targetDir).exists())
                {
                    throw new IllegalArgumentException("Target directory '"+targetDir+"' does not exit.");
                }
            }
    	}
    	
        // Required-field checks come after directory handling, so a missing source is reported
        // only after any directory was created.
        if (srcFilename == null)
        {
            throw new IllegalArgumentException("Error: You must specify a filename for the EncryptFile action.");
        }
    	
        if (toFilename == null)
        {
            throw new IllegalArgumentException("Error: You must specify a toFilename for the EncryptFile action.");
        }
        
        // Any key size other than 128, 192 or 256 is rejected.
        if ((crypto.keySize != 128) && (crypto.keySize != 192) && (crypto.keySize != 256))
        {
            throw new IllegalArgumentException("Error: You must specify a keysize attribute that is 128 or 192 or 256 for the EncryptFile action.");
        }
        
        // Only an exactly empty passphrase fails here; whitespace alone passes.
        if ("".equals(crypto.passPhrase))
        {
            throw new IllegalArgumentException("Error: PassPhrase attribute cannot be blank for the EncryptFile action.");
        }
    }
    
    public void printValues()
    {
		MQFM.logger.info("     FileName             = "+srcFilename);
		MQFM.logger.info("     ToFileName           = "+toFilename);
		MQFM.logger.info("     KeySize              = "+crypto.keySize);
		// The passphrase value is masked in the log.
		MQFM.logger.info("     PassPhrase           = ********");
		MQFM.logger.info("     Create Directory     = "+createDir);		
    }
    
    public ArrayList<String> toStringArray()
    {
    	ArrayList<String> sAL = new ArrayList<String>();

	    String file = null;
	   
		if (srcFilename.indexOf(File.separator) != -1)
		{
			int pos = srcFilename.lastIndexOf(File.separator);
			String dirString = srcFilename.substring(0, pos);
			String fileString = srcFilename.substring(pos+1);
		    file = "<File dir=\""+dirString+"\">"+fileString+"</"+Constants.FILE_ELEMENT+">";
		}
		else
		{
		    file = "<File>"+srcFilename+"</"+Constants.FILE_ELEMENT+">";
		}

		// This output holds the real passphrase in the passphrase attribute, not the masked form
		// that printValues logs.
		sAL.add("<EncryptFile file=\""+toFilename+"\" "+Constants.KEY_SIZE_ATTRIBUTE+"=\""+crypto.keySize+"\" "+Constants.PASS_PHRASE_ATTRIBUTE+"=\""+crypto.passPhrase+"\">"+LINE_SEPARATOR);

		sAL.add("  "+file+LINE_SEPARATOR);
    	
    	sAL.add("</EncryptFile>"+LINE_SEPARATOR);
    	
    	return sAL;
    }

}
