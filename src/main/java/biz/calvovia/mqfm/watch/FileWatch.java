/*
 * Reports one file as changed when its modification time moves past the last time seen, which is
 * the only state kept between checks.
 */
package biz.calvovia.mqfm.watch;

import biz.calvovia.mqfm.MQFM;

import java.io.File;
import java.util.ArrayList;

/**
 * <br>
 * The FileWatch class contains all of the logic for 
 * monitoring a file.
 * 
 * 
 */
public class FileWatch extends Watch 
{
	/**
	 * Starts at 0, so the first check reports any existing file.
	 */
	private long lastModified;
	
	public FileWatch(String filename)
	{
		super(filename);
	}
	
	@Override
	public ArrayList<String> check()
	{
		ArrayList<String> result = new ArrayList<String>();
		
		File file = new File(this._completePathToTarget);
		long newModified = file.lastModified();
		// A missing file reads as 0 and is never reported.
		if (newModified > this.lastModified) 
		{
			result.add(this._completePathToTarget);
			this.lastModified = newModified;
		}
		
		return result;
	}
	
	@Override
	public void printValues()
	{
		MQFM.logger.info("     Filename to be monitored = " + this._completePathToTarget);	
	}
	
	@Override
	public void resetLastModified(String filename)
	{
		// With the stored time back at 0, the next check reports the file again if it still
		// exists.
		this.lastModified = 0;
	}
}
