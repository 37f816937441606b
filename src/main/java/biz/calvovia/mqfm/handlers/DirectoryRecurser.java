package biz.calvovia.mqfm.handlers;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class recurses thru the directory structure underneath the passed in directory and it has methods
 * to go thru the files/directories.
 *
 */
public class DirectoryRecurser implements Enumeration<File>
{
	private Vector<File> fileVector = new Vector<File>();
	private Enumeration<File> elements;

	/**
	 * Constructor.
	 * 
	 * @param parentDirectory
	 * @throws IOException
	 */
	public DirectoryRecurser(File parentDirectory) throws IOException
	{
		this.getFiles(parentDirectory);
		this.elements = this.fileVector.elements();
	}

	/**
	 * Adds the directory and, recursively, everything beneath it to the list.
	 * 
	 * @param directory
	 * @throws IOException if the given file is not a directory or cannot be listed
	 */
	private void getFiles(File directory) throws IOException
	{
		if (directory.isDirectory())
		{
			this.fileVector.addElement(directory);
		} 
		else
		{
			throw new IOException("Not a directory: " + directory);
		}
		File[] files = directory.listFiles();
		if (files == null)
		{
			throw new IOException("Cannot list directory: " + directory);
		}
		for (int i = 0; i < files.length; i++)
		{
			if (files[i].isDirectory())
			{
				this.getFiles(files[i]);
			} 
			else
			{
				this.fileVector.addElement(files[i]);
			}
		}
	}

	/**
	 * hasMoreElements
	 * 
	 * @see java.util.Enumeration#hasMoreElements()
	 * @return true or false
	 */
	public boolean hasMoreElements()
	{
		return this.elements.hasMoreElements();
	}

	/**
	 * nextElement
	 * 
	 * @see java.util.Enumeration#nextElement()
	 * @return the next element
	 */
	public File nextElement()
	{
		return this.elements.nextElement();
	}
}
