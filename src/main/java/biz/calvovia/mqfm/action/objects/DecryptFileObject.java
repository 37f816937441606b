/*
 * Describes one DecryptFile action: a source file, a target file, and a Cryptography holder for
 * key size and pass phrase. performTokenization resolves both paths through Tokens.replace with
 * MQFM.userProperties but leaves the crypto settings untouched. checkObject then tests or creates
 * the target's directory, requires both paths and restricts the key size and pass phrase.
 * printValues logs everything with the pass phrase masked, and toStringArray writes the
 * DecryptFile XML back with key size and pass phrase as attributes.
 */
package biz.calvovia.mqfm.action.objects;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.handlers.Tokens;
import biz.calvovia.mqfm.objects.Constants;
import biz.calvovia.mqfm.objects.Cryptography;

import java.io.File;
import java.util.ArrayList;

public class DecryptFileObject
extends FMFileObject
{
    /*
     * <DecryptFile file="??" keysize="{128|192|256}" passphrase="??">
     *   <File>??</File>
     * </DecryptFile>
     */
	public String srcFilename = null;    
	/**
	 * Target file; the part before its last File.separator is the directory that checkObject tests
	 * or creates.
	 */
	public String toFilename = null;
	/**
	 * Created with the object, so checkObject, printValues and toStringArray can read its keySize
	 * and passPhrase without a null test.
	 */
	public Cryptography crypto = new Cryptography();
	/**
	 * When true, checkObject makes a missing target directory instead of rejecting it.
	 */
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

    public void checkObject()
    {
    	String targetDir = null;
    	
    	// The directory is the part of toFilename before the last File.separator: with / as
    	// separator, out/plain.txt gives out, while a bare name gives no directory and no check.
    	if (toFilename != null && toFilename.indexOf(File.separator) != -1)
    	{
    		targetDir = toFilename.substring(0, toFilename.lastIndexOf(File.separator));
    	}
    	
    	if (targetDir != null)
    	{
            // createDir decides whether a missing directory is made with mkdirs, failing with an
            // exception if that returns false, or is treated as an error straight away.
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
    	
        // Required fields are checked only after any directory has been created.
        if (srcFilename == null)
        {
            throw new IllegalArgumentException("Error: You must specify a filename for the DecryptFile action.");
        }
    	
        if (toFilename == null)
        {
            throw new IllegalArgumentException("Error: You must specify a toFilename for the DecryptFile action.");
        }
        
        // Only the three listed sizes pass; for example 64 or 512 is rejected.
        if ((crypto.keySize != 128) && (crypto.keySize != 192) && (crypto.keySize != 256))
        {
            throw new IllegalArgumentException("Error: You must specify a keysize attribute that is 128 or 192 or 256 for the DecryptFile action.");
        }
        
        // An empty pass phrase is rejected.
        if ("".equals(crypto.passPhrase))
        {
            throw new IllegalArgumentException("Error: PassPhrase attribute cannot be blank for the DecryptFile action.");
        }
    }
    
    public void printValues()
    {
		MQFM.logger.info("     FileName             = "+srcFilename);
		MQFM.logger.info("     ToFileName           = "+toFilename);
		MQFM.logger.info("     KeySize              = "+crypto.keySize);
		// A fixed mask is printed in place of the pass phrase.
		MQFM.logger.info("     PassPhrase           = ********");
		MQFM.logger.info("     Create Directory     = "+createDir);
    }
    
    public ArrayList<String> toStringArray()
    {
    	ArrayList<String> sAL = new ArrayList<String>();

	    String file = null;
	   
		// The source is split at its last separator, so in/secret.bin becomes dir in and text
		// secret.bin; a bare name gets no dir attribute.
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

		// Attribute names for key size and pass phrase come from Constants, and the pass phrase is
		// written exactly as stored.
		sAL.add("<DecryptFile file=\""+toFilename+"\" "+Constants.KEY_SIZE_ATTRIBUTE+"=\""+crypto.keySize+"\" "+Constants.PASS_PHRASE_ATTRIBUTE+"=\""+crypto.passPhrase+"\">"+LINE_SEPARATOR);

		sAL.add("  "+file+LINE_SEPARATOR);
    	
    	sAL.add("</DecryptFile>"+LINE_SEPARATOR);
    	
    	return sAL;
    }

}
