package biz.calvovia.mqfm.actions;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.action.objects.ZipObject;
import biz.calvovia.mqfm.handlers.DirectoryRecurser;
import biz.calvovia.mqfm.handlers.IO;
import biz.calvovia.mqfm.handlers.StringUtilities;
import biz.calvovia.mqfm.handlers.Tokens;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipAction extends FMAction
{
	private ZipObject zo;
	private String osName;

	/**
	 * Constructor.
	 * 
	 * @param zo
	 *            the ZipObject (xml node) to work on
	 */
	public ZipAction(ZipObject zo)
	{
		super(zo.actionName);
		this.zo = zo;
		osName = System.getProperty("os.name");
	}

	/**
	 * Work based on the information passed into the constructor.
	 * 
	 * @return the rc of the operation (0=success, non-zero is failure)
	 * @see biz.calvovia.mqfm.actions.FMAction#doWork()
	 */
	@Override
	public int doWork()
	{
		int rc = 0;
		zo.printValues();

		zo.zipFilename = Tokens.replace(zo.actionName, zo.zipFilename, zo.srcFilename, 1, MQFM.userProperties);

		File file = new File(zo.srcFilename);

		try
		{
			if (file.isDirectory())
			{
				zipDirectoryOfFiles();
			}
			else
			{
				int offset = zo.srcFilename.indexOf('*');
				if (offset != -1)
				{
					zipManyFiles(zo.srcFilename);
				}
				else
				{
					zipOneFile();
				}
			}
			zo.fileCount++;
			MQFM.logger.info("Successfully created archive '" + zo.zipFilename + "' from '" + zo.srcFilename + "'");
		}
		catch(IOException e)
		{
			MQFM.logger.fatal("IOException: " + e.getLocalizedMessage());
			MQFM.globalErrorText = e.getLocalizedMessage();
			if (zo.onErrorFail)
			{
				rc = 8;
			}
		}
		return rc;
	}

	/**
	 * Zips every file found under the source directory, recursively.
	 * 
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	private void zipDirectoryOfFiles() throws IOException, FileNotFoundException
	{
		DirectoryRecurser dr = null;
		FileOutputStream fos = null;
		FileInputStream fis = null;
		ZipOutputStream zos = null;
		ZipEntry ze = null;
		File file = null;

		try
		{
			dr = new DirectoryRecurser(new File(zo.srcFilename));

			fos = new FileOutputStream(zo.zipFilename);
			zos = new ZipOutputStream(fos);
			zos.setLevel(9);

			while (dr.hasMoreElements())
			{
				file = dr.nextElement();
				if (file.isFile())
				{
					ze = new ZipEntry(handleFileName(file.getPath()));
					fis = new FileInputStream(file);

					if (isFileLockable(fis, file.getPath()))
					{
						zos.putNextEntry(ze);
						IO.streamCopier(fis, zos);
					}

					fis.close();
					zos.closeEntry();
				}
			}
			zos.close();
			fos.close();
		}
		finally
		{
			try
			{
				zos.close();
			}
			catch(Exception e1)
			{}

			try
			{
				fis.close();
			}
			catch(Exception e1)
			{}

			try
			{
				fos.close();
			}
			catch(Exception e1)
			{}
		}
	}

	/**
	 * Zips every file matching the wildcard pattern.
	 * 
	 * @param ziplist
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	private void zipManyFiles(String ziplist) throws IOException, FileNotFoundException
	{
		FileOutputStream fos = null;
		FileInputStream fis = null;
		ZipOutputStream zos = null;
		ZipEntry ze = null;
		File file = null;

		File[] fileList = IO.getFilteredFileList(ziplist);

		try
		{
			fos = new FileOutputStream(zo.zipFilename);
			zos = new ZipOutputStream(fos);
			zos.setLevel(9);

			for (int i = 0; i < fileList.length; i++)
			{
				file = new File((fileList[i]).toString());

				if (file.isFile())
				{
					ze = new ZipEntry(handleFileName(file.getPath()));
					fis = new FileInputStream(file);

					if (isFileLockable(fis, file.getPath()))
					{
						zos.putNextEntry(ze);
						IO.streamCopier(fis, zos);
					}

					fis.close();
					zos.closeEntry();
				}
			}
			zos.close();
			fos.close();
		}
		finally
		{
			try
			{
				zos.close();
			}
			catch(Exception e1)
			{}

			try
			{
				fis.close();
			}
			catch(Exception e1)
			{}

			try
			{
				fos.close();
			}
			catch(Exception e1)
			{}
		}
	}

	/**
	 * Zips the single source file.
	 * 
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	private void zipOneFile() throws IOException, FileNotFoundException
	{
		File file = new File(zo.srcFilename);
		FileOutputStream fos = null;
		FileInputStream fis = null;
		ZipOutputStream zos = null;
		ZipEntry ze = null;

		try
		{
			fos = new FileOutputStream(zo.zipFilename);
			zos = new ZipOutputStream(fos);
			zos.setLevel(9);
			ze = new ZipEntry(handleFileName(file.getPath()));
			fis = new FileInputStream(file);

			if (isFileLockable(fis, file.getPath()))
			{
				zos.putNextEntry(ze);
				IO.streamCopier(fis, zos);
			}

			fis.close();
			zos.closeEntry();
			zos.close();
			fos.close();
		}
		finally
		{
			try
			{
				zos.close();
			}
			catch(Exception e1)
			{}

			try
			{
				fis.close();
			}
			catch(Exception e1)
			{}

			try
			{
				fos.close();
			}
			catch(Exception e1)
			{}
		}
	}

	/**
	 * Builds the zip entry name: strips a Windows drive letter (converting
	 * backslashes to slashes) and any leading slashes.
	 * 
	 * @param filename
	 * @return the entry name
	 */
	private String handleFileName(String filename)
	{
		String retval = filename;

		if (osName != null)
		{
			if (osName.toLowerCase().startsWith("windows"))
			{
				if (retval.length() > 2)
				{
					char c = retval.charAt(0);
					char d = retval.charAt(1);
					if ((d == ':')
							&& ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')))
					{
						retval = retval.substring(2);
						retval = StringUtilities.replaceAll(retval, "\\", "/");
					}
				}
			}
		}

		while(retval.startsWith("/"))
		{
			retval = retval.substring(1);
		}

		return retval;
	}

	/**
	 * Checks whether a shared lock can be obtained on the file; logs a warning if not.
	 * 
	 * @param fis
	 * @param pathname
	 * @return true if the file could be locked
	 * @throws IOException
	 */
	private boolean isFileLockable(FileInputStream fis, String pathname) throws IOException
	{
		boolean retval = false;
		FileLock target = null;
		try
		{
			target = fis.getChannel().tryLock(0, Long.MAX_VALUE, true);
			if (target != null)
			{
				retval = true;
			}
			else
			{
				MQFM.logger.warn("Warning: File is locked by another process - skipping file: " + pathname);
			}
		}
		finally
		{
			if (target != null)
			{
				target.release();
			}
		}
		return retval;
	}
}
