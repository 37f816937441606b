/*
 * Matches file names against a pattern split at its last '*' into a prefix and suffix, fixed once
 * by the constructor and then tested by accept for each regular file in a directory.
 */
package biz.calvovia.mqfm.handlers;

import java.io.File;
import java.io.FilenameFilter;

public class FilterFiles implements FilenameFilter
{
	private String prefix;
	private String suffix;

	/**
	 * Constructor.
	 * 
	 * @param pattern
	 */
	public FilterFiles(String pattern)
	{
		// Any earlier '*' stays literal in the prefix; "data*.txt" gives prefix "data" and suffix
		// ".txt".
		int offset = pattern.lastIndexOf('*');
		if (offset == 0)
		{
			// A lone "*" leaves the suffix empty, so every regular file matches.
			this.prefix = null;
			this.suffix = pattern.substring(1);
		}
		else if (offset == -1)
		{
			this.prefix = pattern;
			this.suffix = null;
		}
		else if (offset == pattern.length())
		{
			this.prefix = pattern.substring(0, offset);
			this.suffix = null;
		}
		else
		{
			this.prefix = pattern.substring(0, offset);
			this.suffix = pattern.substring(offset + 1);
		}
	}

	/**
	 * accept
	 * 
	 * @param dir
	 * @param name
	 * @return true / false
	 */
	public boolean accept(File dir, String name)
	{
		boolean retval = false;
		File  f = new File(dir, name);
		// Directories and other non-regular files are always rejected.
		if (f.isFile())
		{
			if (this.prefix == null)
			{
				retval = name.endsWith(this.suffix);
			}
			else
			{
				if (this.suffix == null)
				{
					// a pattern without '*' names one file
					retval = name.equals(this.prefix);
				}
				else
				{
					// The length check stops the prefix and suffix from overlapping, so "ab*ba"
					// rejects "aba".
					retval = name.startsWith(this.prefix) && name.endsWith(this.suffix)
							&& name.length() >= this.prefix.length() + this.suffix.length();
				}
			}
		}
		return retval;
	}
}
