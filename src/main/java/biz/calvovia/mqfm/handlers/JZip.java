/*
 * Compresses a byte array in memory with Deflater at best compression and restores it with
 * Inflater, each collecting output through a 64 KB work buffer into a ByteArrayOutputStream;
 * decompressData takes the zlib-format data that compressData produces.
 */
package biz.calvovia.mqfm.handlers;

import biz.calvovia.mqfm.MQFM;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class JZip
{
	private JZip()
	{
		// block
	}

	public static byte[] compressData(byte[] input)
	{
	    Deflater compresser = new Deflater();
	    
	    compresser.setLevel(Deflater.BEST_COMPRESSION);
	    compresser.setInput(input);
	    // finish marks the input as complete; without it deflate keeps waiting for more input and
	    // finished never becomes true.
	    compresser.finish();
	    
	    ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length);
	    byte[] buf = new byte[1024 * 64];
	    
	    while (!compresser.finished()) 
	    {
	        int count = compresser.deflate(buf);
	        bos.write(buf, 0, count);
	    }
	    // end releases the compressor's resources as soon as the output is complete.
	    compresser.end();
	    
	    try
		{
			bos.close();
		}
		catch (IOException e)
		{
			MQFM.logger.fatal("IOException: " + e.getLocalizedMessage());
		}
	    
	    // An empty input still yields a short zlib stream, not an empty array.
	    return bos.toByteArray();
	}

	/**
	 * Reverses compressData; any format error is logged, the Inflater ended, and the error
	 * rethrown as IOException.
	 */
	public static byte[] decompressData(byte[] input) throws IOException
	{
		Inflater decompresser = new Inflater();
		
	    decompresser.setInput(input);
	    
	    ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length);
	    byte[] buf = new byte[1024 * 64];
	    
	    // Each inflate call fills at most one 64 KB buffer. The output stream grows beyond its
	    // initial size of input.length as needed. Corrupt or cut-off input throws, since it never
	    // finishes.
	    while (!decompresser.finished()) 
	    {
	        try
			{
				int count = decompresser.inflate(buf);
				// A zero-byte inflate that needs input or a dictionary means the stream stopped
				// short; treating it as a format error stops the loop from spinning forever.
				if (count == 0 && (decompresser.needsInput() || decompresser.needsDictionary()))
				{
					throw new DataFormatException("the compressed data ends before its end of stream");
				}
				bos.write(buf, 0, count);
			}
			catch (DataFormatException e)
			{
				MQFM.logger.fatal("DataFormatException: " + e.getLocalizedMessage());
				decompresser.end();
				throw new IOException("DataFormatException: " + e.getLocalizedMessage());
			}
	    }
	    decompresser.end();
	    
	    try
		{
			bos.close();
		}
		catch (IOException e)
		{
			MQFM.logger.fatal("IOException: " + e.getLocalizedMessage());
		}
	    
	    return bos.toByteArray();
	}
}
