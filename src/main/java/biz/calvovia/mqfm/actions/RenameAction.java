/*
 * Renames one file to a token-expanded name with File.renameTo and counts the success. A failed
 * rename is logged and gives 8 only when onErrorFail is set, otherwise 0.
 */
package biz.calvovia.mqfm.actions;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.action.objects.RenameObject;
import biz.calvovia.mqfm.handlers.Tokens;

import java.io.File;

public class RenameAction extends FMAction
{
	private RenameObject ro;

	public RenameAction(RenameObject ro)
	{
		super(ro.actionName);
		this.ro = ro;
	}

	public int doWork()
	{
		int rc = 0;

		String toFilename = ro.toFilename;

		ro.printValues();

		File srcFile = new File(ro.srcFilename);

		// The full source path, not just its file name, is passed as the token value, and no
		// target directory is applied.
		String dstFilename = Tokens.replace(ro.actionName, toFilename, ro.srcFilename, 1, MQFM.userProperties);
		File dstFile = new File(dstFilename);

		// renameTo signals failure by returning false rather than throwing.
		if (srcFile.renameTo(dstFile))
		{
			ro.fileCount++;
			MQFM.logger.info("Successfully renamed file: " + ro.srcFilename + " to " + dstFilename);
		}
		else
		{
			MQFM.logger.fatal("Cannot rename file: " + ro.srcFilename);
			if (ro.onErrorFail)
			{
				rc = 8;
			}
		}

		return (rc);
	}
}
