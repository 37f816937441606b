/*
 * Stand-in for the com.ice.tar.Tar helper that MQFM's TarAction and UnTarAction call and that
 * javatar 2.5 does not ship, written from those callers on javatar's own TarOutputStream and
 * TarArchive. Entries are named relative to the source's parent folder.
 */
package com.ice.tar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Tar
{
	private Tar()
	{
	}

	public static void createTar(String src, String tarFile) throws IOException
	{
		File source = new File(src);
		if (!source.exists())
		{
			throw new FileNotFoundException(src + " (No such file or directory)");
		}
		TarOutputStream out = new TarOutputStream(new FileOutputStream(tarFile));
		try
		{
			addEntry(out, source, source.getName());
		}
		finally
		{
			out.close();
		}
	}

	private static void addEntry(TarOutputStream out, File file, String name) throws IOException
	{
		TarEntry entry = new TarEntry(file);
		entry.setName(file.isDirectory() ? name + "/" : name);
		out.putNextEntry(entry);
		if (file.isFile())
		{
			InputStream in = new FileInputStream(file);
			try
			{
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;)
				{
					out.write(buffer, 0, n);
				}
			}
			finally
			{
				in.close();
			}
		}
		out.closeEntry();
		if (file.isDirectory())
		{
			for (File child : file.listFiles())
			{
				addEntry(out, child, name + "/" + child.getName());
			}
		}
	}

	public static void extractFiles(File tar, File destDir) throws IOException
	{
		TarArchive archive = new TarArchive(new FileInputStream(tar));
		try
		{
			archive.extractContents(destDir);
		}
		finally
		{
			archive.closeArchive();
		}
	}
}
