package biz.calvovia.mqfm.handlers;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;

public class DirectoryWatchFilter implements FileFilter
{
	private HashMap<String, String> extHM;
	private boolean acceptAll = false;
	private boolean acceptDirs = false;

	/**
	 * Constructor.
	 * 
	 * @param exts
	 * @param acceptDirs
	 */
	public DirectoryWatchFilter(String[] exts, boolean acceptDirs)
	{
		this.acceptDirs = acceptDirs;
		this.extHM = new HashMap<String, String>(exts.length + 1);
		String extension = null;
		for(int i = 0; i < exts.length; i++)
		{
			extension = exts[i].toLowerCase();
			this.extHM.put(extension, extension);
			if (extension.equalsIgnoreCase("*"))
			{
				this.acceptAll = true;
			}
		}
	}

	/**
	 * Constructor.
	 * 
	 * @param extensions
	 */
	public DirectoryWatchFilter(String[] extensions)
	{
		this(extensions, false);
	}

	/**
	 * Returns the lower-cased extension of the file name, or an empty string.
	 * 
	 * @param f
	 * @return String
	 */
	private String getExtension(File f)
	{
		String ext = "";
		String s = f.getName();
		int i = s.lastIndexOf(".");
		if (i > 0)
		{
			ext = s.substring(i + 1);
		}
		return ext.toLowerCase();
	}

	/**
	 * accept
	 * 
	 * @param f
	 * @return true or false
	 */
	public boolean accept(File f)
	{
		boolean retval = this.acceptAll;
		if ((retval == false) && (this.extHM.get(getExtension(f)) != null))
		{
			retval = true;
		}
		if (f.isDirectory())
		{
			retval = this.acceptDirs;
		}
		return retval;
	}
}
