/*
 * Moves files by copying each source to a destination built from the target directory and a
 * token-expanded name, then deleting the source. doWork picks the single-file path or, when the
 * source name holds an asterisk anywhere, the filtered-list path. Each moved file bumps fileCount
 * on the shared MoveObject. Failures give 8, which doWork clears to 0 unless onErrorFail is set.
 */
package biz.calvovia.mqfm.actions;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.action.objects.MoveObject;
import biz.calvovia.mqfm.handlers.IO;
import biz.calvovia.mqfm.handlers.Tokens;
import biz.calvovia.mqfm.objects.MQFMException;

import java.io.File;
import java.io.IOException;

public class MoveAction extends FMAction
{
	private MoveObject	mo;

	public MoveAction(MoveObject mo)
	{
		super(mo.actionName);
		this.mo = mo;
	}

	public int doWork()
	{
		int rc = 0;

		mo.printValues();

		if (mo.srcFilename.indexOf('*') != -1)
		{
			rc = handleManyFile();
		}
		else
		{
			rc = handleOneFile();
		}

		if (!mo.onErrorFail)
			rc = 0;

		return (rc);
	}

	private int handleOneFile()
	{
		int rc = 0;

		String toFilename = mo.toFilename;
		if (toFilename == null)
		{
			// use the default filename
			toFilename = IO.getFileName(mo.srcFilename);
		}

		// handle the targetDir now
		toFilename = IO.apendFileToPath(mo.targetDir, toFilename);
		// The counter passed for token expansion is always 1 here; in the loop it is i + 1, so the
		// third matched file gets 3.
		String dstFilename = Tokens.replace(mo.actionName, toFilename, IO.getFileName(mo.srcFilename), 1, MQFM.userProperties);
		try
		{
			IO.copyFile(mo.srcFilename, dstFilename);
			// The source is deleted only after the copy returns, so a copy failure leaves it in
			// place.
			IO.deleteFile(mo.srcFilename);
			mo.fileCount++;
		}
		catch (MQFMException e)
		{
			rc = 8;
		}

		return (rc);
	}

	private int handleManyFile()
	{
		int rc = 0;

		try
		{
			File [] fileList = IO.getFilteredFileList(mo.srcFilename);
			// The first failing file ends the loop; files already moved stay moved and counted.
			for (int i = 0; i < fileList.length; i++)
			{
				String toFilename = null;

				if (mo.toFilename == null)
				{
					// use the default filename
					toFilename = fileList[i].getName();
				}
				else
				{
					toFilename = mo.toFilename;
				}

				// handle the targetDir now
				toFilename = IO.apendFileToPath(mo.targetDir, toFilename);
				String dstFilename = Tokens.replace(mo.actionName, toFilename, fileList[i].getName(), i + 1, MQFM.userProperties);
				IO.copyFile(fileList[i].toString(), dstFilename);
				IO.deleteFile(fileList[i].toString());
				mo.fileCount += 1;
			}
		}
		catch (IOException e)
		{
			MQFM.logger.fatal("IOException: " + e.getLocalizedMessage());
			MQFM.globalErrorText = e.getLocalizedMessage();
			rc = 8;
		}
		catch (MQFMException e)
		{
			rc = 8;
		}

		return (rc);
	}
}
