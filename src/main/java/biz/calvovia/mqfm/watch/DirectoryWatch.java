package biz.calvovia.mqfm.watch;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.handlers.DirectoryWatchFilter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * <br>
 * The DirectoryWatch class contains all of the logic for 
 * monitoring a directory.
 * 
 * 
 */
public class DirectoryWatch extends Watch 
{
	private String mainFilename;
	/**
	 * Keys are bare file names, not paths. Each value is the last-modified time seen at the
	 * previous check. A name missing from the map is reported as new.
	 */
	private HashMap<String, Long> fileList;
	private String[] filter;
	private FileFilter dirWatchFilter;
	private File file;
	
	public DirectoryWatch(String filename, String[] filter, boolean sendOnStartup)
	{
		super(filename);
		
		this.filter = filter;
		this.mainFilename = filename;
		this.dirWatchFilter = new DirectoryWatchFilter(filter);
		this.file = new File(filename);
		this.fileList = new HashMap<String, Long>(100);
		// When sendOnStartup is false, files already present are recorded, so the first check
		// does not report them. When it is true, the map starts empty and every matching file is
		// reported on the first check.
		if (! sendOnStartup)
		{
			File[] tempFileList = file.listFiles(dirWatchFilter);

			for (int i = 0; i < tempFileList.length; i++) 
			{
				String file = tempFileList[i].getName();
				Long lastModified = Long.valueOf(tempFileList[i].lastModified());
				fileList.put(file, lastModified);
			}
		}
	}
	
	@Override
	public ArrayList<String> check()
	{
		ArrayList<String> changedFiles = new ArrayList<String>();
		
		File[] tempFileList = file.listFiles(dirWatchFilter);
			
		// A directory that is missing or cannot be read lists as null and reports nothing.
		for (int i = 0; tempFileList != null && i < tempFileList.length; i++) 
		{
			String file = tempFileList[i].getName();
			Long prevLastModified = this.fileList.get(file);
			long lastModified = 0;
			if (prevLastModified != null)
			{
				lastModified = prevLastModified.longValue();
			}
			
			// Any different time, earlier or later, counts as a change, unlike FileWatch which
			// only reports a newer time.
			if (prevLastModified == null) 
			{
				Long newModified = Long.valueOf(tempFileList[i].lastModified());
				fileList.put(file, newModified);
				changedFiles.add(tempFileList[i].getAbsolutePath());
			}
			else
			if (lastModified != tempFileList[i].lastModified()) 
			{
				Long newModified = Long.valueOf(tempFileList[i].lastModified());
				fileList.put(file, newModified);
				changedFiles.add(tempFileList[i].getAbsolutePath());
			}
		}

		// Entries whose file no longer exists are dropped, so a file re-created under the same
		// name is reported as new. Removing through the iterator avoids a
		// ConcurrentModificationException.
		Iterator<String> it = fileList.keySet().iterator();
		while (it.hasNext())
		{
			String filename = it.next();
			
			String verifyFile = mainFilename + File.separator + filename;
			File checkFile = new File(verifyFile);
			if (! checkFile.exists())
			{
				it.remove();
			}
		}
		
		return changedFiles;
	}

	@Override
	public void printValues()
	{
		MQFM.logger.info("     Directory to be monitored = " + mainFilename);	
		for (int i = 0; i < filter.length; i++) 
		{
			MQFM.logger.info("     Extension to be monitored = " + filter[i]);
		}
	}
	
	@Override
	public void resetLastModified(String filename)
	{
		File file = new File(filename);
		String key = file.getName();
		// Storing 0 makes the next check see a different time and report the file again.
		fileList.put(key, Long.valueOf(0));	
	}
}
