package biz.calvovia.mqfm.actions;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.action.objects.UnZipObject;
import biz.calvovia.mqfm.handlers.IO;
import biz.calvovia.mqfm.handlers.Tokens;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * <b>UnZipAction</b><br/>
 * <br/>
 * UnZipAction will unzip the contents of a zip file to 
 * a specified directory.
 * 
 *
 */
public class UnZipAction extends FMAction 
{
	private UnZipObject uzo;
	
   /**
    * Constructor for UnZipAction.
    * @param uzo UnZipObject
    */
	public UnZipAction(UnZipObject uzo) 
	{
		super(uzo.actionName);
		this.uzo = uzo;
	}

	
   /**
    * This method unzips the contents of a zip file 
    * to a specified directory.
    */
	public int doWork()
	{
		int rc = 0;
		ZipFile zip = null;
		InputStream in = null;
		
      uzo.printValues();
		
		uzo.zipFilename = Tokens.replace(uzo.actionName, uzo.zipFilename, uzo.targetDir, 1, MQFM.userProperties);
		
      File tmpZipFile = new File(uzo.zipFilename);
      
		try 
	   {
	       // open the zip file
	       zip = new ZipFile(tmpZipFile);

	       // The base directory is canonicalised so that ".." segments and links are resolved
	       // before entries are compared against it.
	       File baseDir = new File(uzo.targetDir + File.separatorChar).getCanonicalFile();

	       // get all entries
	       Enumeration<? extends ZipEntry> zipEntries = zip.entries();
	       
	       // for each file in the zip
	       while (zipEntries.hasMoreElements()) 
	       {
	       	// get the zip entry
	         ZipEntry entry = zipEntries.nextElement();

	         // get a file pointer for the destination
	         File destination = new File(uzo.targetDir + File.separatorChar + entry.getName());
	         // An entry such as "../x" that resolves outside targetDir aborts the whole
	         // extraction. Entries already written stay on disk.
	         if (!isInsideDir(baseDir, destination))
	         {
	            throw new IOException("Zip entry '" + entry.getName() + "' is outside of the target directory '" + uzo.targetDir + "'");
	         }
	
	         // if the entry is a directory, create it
	         if (entry.isDirectory()) 
	         {
	            destination.mkdirs();
	         } 
	         else 
	         {
	            // if the file's directory does not exist, create it
	        	 	File path = new File(IO.getPath(destination.getAbsolutePath()));
		 	      // Parent directories are created on demand because entries need not list their
		 	      // directories first.
		 	      if (!path.exists()) 
		      	{
		 	      	path.mkdirs();
		 	      }

		      	//get an input stream from the zip
	        	 	in = zip.getInputStream(entry);

		 	      // write the file to the disk
		 	      write(in, destination);
	         }
	       }
	       // fileCount is per archive, not per entry.
	       uzo.fileCount++;
         MQFM.logger.info("Successfully created archive '" + uzo.zipFilename + "' from '" + uzo.targetDir + "'");
		}
		catch(IOException ioe)
		{
	      MQFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
         
         MQFM.globalErrorText = ioe.getLocalizedMessage();
         rc = 8;
		}
		finally
		{
			try
			{
				if (zip != null)
				{
					zip.close();
				}
			}
			catch(IOException ioe)
			{
		      MQFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
	         
	         MQFM.globalErrorText = ioe.getLocalizedMessage();
		      rc = 8;
			}

			try
			{
				if (in != null)
				{
					in.close();
				}
			}
			catch(IOException ioe)
			{
		      MQFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
	         
	         MQFM.globalErrorText = ioe.getLocalizedMessage();
		      rc = 8;
			}
		}

      // With onErrorFail off, even a failure from a rejected entry returns 0.
      if (!uzo.onErrorFail)
      {
         rc = 0;
      } 
      return rc;
	}

	
   private static boolean isInsideDir(File baseDir, File file) throws IOException 
   {
      String base = baseDir.getCanonicalPath();
      String path = file.getCanonicalPath();
      // The base directory itself counts as inside.
      if (path.equals(base))
      {
         return true;
      }
      // The trailing separator stops a sibling passing the prefix test; for example, "/out2/a"
      // must not match base "/out".
      if (!base.endsWith(File.separator))
      {
         base = base + File.separator;
      }
      return path.startsWith(base);
   }

	
   /**
    * Copies the entry to dest byte by byte through buffers. Closing bos first flushes the buffered
    * bytes, and closing bis also closes the zip entry stream passed in.
    */
   private static void write(InputStream in, File dest) throws IOException 
   {
   	BufferedInputStream bis = new BufferedInputStream(in);
      FileOutputStream out = new FileOutputStream(dest);

      BufferedOutputStream bos = new BufferedOutputStream(out);
      int i;
      try
      {
         while ((i = bis.read()) != -1) 
         {
            bos.write((byte) i);
         }
      }
      finally
      {
         bos.close();
      }
      out.close();
      bis.close();
   }
}
