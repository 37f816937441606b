package biz.calvovia.mqfm.handlers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This is the AES (Advanced Encryption Standard) handler.
 *
 */
public class AES
{
	private static final String NUMBER_PAD = "12345678901234567890123456789012";
	private byte[] streamBuffer = new byte[4096];
	private Cipher ecipher;
	private Cipher dcipher;

	/**
	 * Constructor.
	 * 
	 * @param passPhrase the raw pass phrase
	 * @param bitStrength the security bit strength
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeyException
	 * @throws InvalidAlgorithmParameterException
	 * @throws UnsupportedEncodingException
	 */
	public AES(String passPhrase, int bitStrength) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, UnsupportedEncodingException          
	{
    	int bufLen = bitStrength/8;  // 128/192/256 bits are converted to 16/24/32 bytes      
    	
    	String paddedPassPhrase = passPhrase + NUMBER_PAD;
    	byte[] keyStartBytes = new byte[bufLen]; 

    	byte[] md5 = getMD5(paddedPassPhrase.substring(0,16));
   	  
    	for (int i=0; i<16; i++) 
    	{
    		keyStartBytes[i] = md5[i];
    	}   
    	//Extend key to required length  
    	if (bitStrength == 128) 
    	{
    		// nothing more to do
    	}
    	else if (bitStrength == 192) 
    	{
    		md5 = getMD5(paddedPassPhrase.substring(16,24));

    		for (int i=0; i<8; i++) 
    		{
    			keyStartBytes[16+i] = md5[i];
    		}  
    	}
    	else if (bitStrength == 256)
    	{
    		md5 = getMD5(paddedPassPhrase.substring(16,32));

    		for (int i=0; i<16; i++)
    		{
    			keyStartBytes[16+i] = md5[i];
    		}  
    	}
    	// setup the key
    	SecretKeySpec key = new SecretKeySpec(keyStartBytes, "AES");
      	// Initialize the 16-byte Initialization Vector to the values 0 to 15
      	byte[] iv = new byte[]{(byte)0x00, (byte)0x01, (byte)0x02, (byte)0x03, (byte)0x04, (byte)0x05, (byte)0x06, (byte)0x07, (byte)0x08, (byte)0x09, (byte)0x0a, (byte)0x0b, (byte)0x0c, (byte)0x0d, (byte)0x0e, (byte)0x0f};
      	IvParameterSpec paramSpec = new IvParameterSpec(iv);

      	ecipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      	dcipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

      	// CBC (cipher block chaining) requires an IV (Initialization Vector)
      	ecipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
      	dcipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
	}

	/**
	 * Computes the MD5 digest of the UTF-8 bytes of a string.
	 * 
	 * @param str
	 * @return an array of bytes
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchAlgorithmException
	 */
	private byte[] getMD5 (String str) throws UnsupportedEncodingException, NoSuchAlgorithmException 
	{
		byte[] bytes = str.getBytes("UTF-8");
		MessageDigest md5 = MessageDigest.getInstance("MD5");

		return md5.digest(bytes);
	}

	/**
	 * Encrypt a stream
	 * 
	 * @param is input stream
	 * @param os output stream
	 * @throws IOException
	 */
	public void encrypt(InputStream is, OutputStream os) throws IOException
	{
		CipherOutputStream cos = null;
		int numBytes = 0;
		try
		{
			cos = new CipherOutputStream(os, ecipher);
			while((numBytes = is.read(this.streamBuffer)) >= 0) 
			{
				cos.write(this.streamBuffer, 0, numBytes);
			}
			// Closed here as well, so a failure to write the final padded block is thrown.
			cos.close();
		}
		finally
		{
			try
			{
				if (cos != null)
				{
					cos.close();
				}
			}
			catch(Exception ignoreMe)
			{}
			try
			{
				if (is != null)
				{
					is.close();
				}
			}
			catch(Exception ignoreMe)
			{}
			try
			{
				if (os != null)
				{
					os.close();
				}
			}
			catch(Exception ignoreMe)
			{}
		}
	}

	/**
	 * Encrypt a string
	 * 
	 * @param str the string to encrypt
	 * @return the encrypted bytes
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws UnsupportedEncodingException
	 */
	public byte[] encrypt(String str) throws IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException 
	{
			byte[] data = str.getBytes("UTF-8");
			return this.ecipher.doFinal(data);
	}

	/**
	 * Encrypt an array of bytes
	 * 
	 * @param buf the array of bytes to encrypt
	 * @return the new encrypted array of bytes
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws UnsupportedEncodingException
	 */
	public byte[] encrypt(byte[] buf) throws IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException 
	{
		return this.ecipher.doFinal(buf);
	}

	/**
	 * Decrypt a stream
	 * 
	 * @param is input stream
	 * @param os output stream
	 * @throws IOException
	 */
	public void decrypt(InputStream is, OutputStream os) throws IOException
	{
		CipherInputStream cis = null;
		int numBytes = 0;
		try
		{
			cis = new CipherInputStream(is, dcipher);
			while((numBytes = cis.read(this.streamBuffer)) >= 0) 
			{
				os.write(this.streamBuffer, 0, numBytes);
			}
		}
		finally
		{
			try
			{
				if (cis != null)
				{
					cis.close();
				}
			}
			catch(Exception ignoreMe)
			{}
			try
			{
				if (is != null)
				{
					is.close();
				}
			}
			catch(Exception ignoreMe)
			{}
			try
			{
				if (os != null)
				{
					os.close();
				}
			}
			catch(Exception ignoreMe)
			{}
		}
	}

	/**
	 * Decrypt an array of bytes
	 * 
	 * @param buf the array of bytes to decrypt
	 * @return the new decrypted array of bytes
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 */
	public byte[] decrypt(byte[] buf) throws IllegalBlockSizeException, BadPaddingException 
	{
		return this.dcipher.doFinal(buf);
	}
}
