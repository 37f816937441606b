package biz.calvovia.mqfm.handlers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * One sorted batch file of ExternalSort, read a line ahead so that its next line can be compared
 * before it is taken.
 */
public class BinaryFileBuffer
{
	public BufferedReader fbr;
	public File originalfile;
	private String next;

	public BinaryFileBuffer(File f) throws IOException
	{
		this.originalfile = f;
		this.fbr = new BufferedReader(new FileReader(f));
		this.next = this.fbr.readLine();
	}

	public boolean empty()
	{
		return this.next == null;
	}

	public String peek()
	{
		return this.next;
	}

	public String pop() throws IOException
	{
		String line = this.next;
		this.next = this.fbr.readLine();
		return line;
	}

	public void close() throws IOException
	{
		this.fbr.close();
	}
}
