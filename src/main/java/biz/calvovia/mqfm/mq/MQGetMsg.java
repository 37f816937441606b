/*
 * Receives files from an MQ queue and writes them to disk. retrieveMsg opens the input queue and
 * an optional backout queue, then loops on syncpoint gets. It sends each message to
 * handleGroupOfMsgs when it belongs to a group, or to handleOutputtingSingleFile otherwise. Both
 * handlers decrypt and/or decompress according to the feedback flags, write to the path
 * RemoteValuesInMsg derives from the message, and commit. Every failure goes through
 * handleProblem, which either moves the message to the backout queue and commits, or backs out and
 * stops the loop. The static loopAgain flag, cleared by stopIt, ends the outer loop.
 */
package biz.calvovia.mqfm.mq;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.action.objects.ReceiveObject;
import biz.calvovia.mqfm.handlers.AES;
import biz.calvovia.mqfm.handlers.IO;
import biz.calvovia.mqfm.handlers.JZip;
import biz.calvovia.mqfm.handlers.RemoteValuesInMsg;
import biz.calvovia.mqfm.handlers.RunJob;
import biz.calvovia.mqfm.mq.objects.MQObject;
import biz.calvovia.mqfm.objects.Constants;
import biz.calvovia.mqfm.objects.MQFMException;

import com.ibm.mq.MQC;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.jdom.JDOMException;

/*
 * The message feedback field carries MQFM flags:
 * 0x110008 = encrypted, 0x110001 = compressed, 0x110009 = encrypted and compressed,
 * 0x110004 = XML header data precedes the file data in the message.
 */
public class MQGetMsg extends MyMQ
{
	/**
	 * Static, so stopIt on any instance ends the receive loop of every instance. retrieveMsg sets
	 * it back to true at its start, so a stop requested before that call is lost.
	 */
	private static boolean loopAgain = true;
	/**
	 * Counts messages whose data was read and written, with each group piece counted. It is passed
	 * to RemoteValuesInMsg.processValues and reported when retrieveMsg ends.
	 */
	private int msgCounter;
	
	public MQGetMsg(MQObject mqo)
	{
		super(mqo);		
		this.msgCounter = 0;
	}
	
	public void stopIt()
	{
		MQGetMsg.loopAgain = false;
	}
	
     /**
      * Returns 0, or 99 once handleProblem could not move a failed message to the backout queue.
      * Gets run under syncpoint, so a message leaves the queue only when a handler or
      * handleProblem commits.
      */
     public int retrieveMsg(ReceiveObject recvObj) throws MQFMException
     {
    	 int rc = 0;    	
    	 MQGetMsg.loopAgain = true;
    	 MQGetMessageOptions gmo = new MQGetMessageOptions();
    	 // No matching on message or correlation id, so each get takes whatever message is next in
    	 // logical order.
    	 gmo.matchOptions = MQC.MQMO_NONE;

    	 // MQGMO
    	 gmo.options = MQC.MQGMO_SYNCPOINT + MQC.MQGMO_FAIL_IF_QUIESCING + MQC.MQGMO_LOGICAL_ORDER;
    	 
    	 if (recvObj.getWithConvert)
    	 {
    		 gmo.options += MQC.MQGMO_CONVERT;
    	 }
    	 
    	 if (recvObj.processType == Constants.DAEMON) 
    	 {    		
    		// Add Wait to MQGMO
    		gmo.options += MQC.MQGMO_WAIT;
    		// A daemon blocks up to 60 seconds per get. When nothing arrives, the get throws
    		// MQRC_NO_MSG_AVAILABLE, which the daemon branch below only logs, so the loop waits
    		// again. The other process types do not wait, so an empty queue ends their loop at
    		// once.
    		gmo.waitInterval = 60 * 1000;    		
    	 }  
    	 
 		MQQueue inQueue = openInQ(mqo.qObject);
		MQQueue backOutQueue = null;
		if (recvObj.backOutQName != null)
		{
			backOutQueue = openOutQ(recvObj.backOutQName);
		}
		
		// If either queue open yields null, the loop below never runs; the finally block still
		// closes both.
		if (inQueue == null || (recvObj.backOutQName != null && backOutQueue == null))
		{
			MQGetMsg.loopAgain = false;
		}
 		
		MQMessage msg = new MQMessage();
		// Reset so the first get is not tied to ids left over from a previous use of this message
		// object.
		msg.messageId = MQC.MQMI_NONE;
		msg.correlationId = MQC.MQCI_NONE;
		msg.groupId = MQC.MQGI_NONE;
		
		try
		{
			while (MQGetMsg.loopAgain)
			{
				try
				{		
					// Call API 
					inQueue.get(msg, gmo);
					recvObj.msgCount++;	
					
					// A message with MQFB_QUIT feedback ends the loop without being written to a
					// file.
					if (msg.feedback == MQC.MQFB_QUIT)
					{
						MQGetMsg.loopAgain = false;
						break;
					}
					
					// Only the first piece of a group is got here; handleGroupOfMsgs gets the
					// remaining pieces itself.
					if ((msg.messageFlags & MQC.MQMF_MSG_IN_GROUP) == MQC.MQMF_MSG_IN_GROUP)
		    		{
		    			handleGroupOfMsgs(recvObj, msg, inQueue, backOutQueue);
		    		}
		    		else
		    		{
		    			handleOutputtingSingleFile(recvObj, msg, backOutQueue);
		    		}
					// Clears the data and ids so the reused message object carries nothing from
					// this message into the next get.
					msg.clearMessage();
					msg.messageId = MQC.MQMI_NONE;
					msg.correlationId = MQC.MQCI_NONE;
					msg.groupId = MQC.MQGI_NONE;
				}        	
		    	catch (JDOMException e)
		    	{
		    		MQFM.logger.fatal("JDOMException: " + e.getLocalizedMessage());
		    		if (e.getCause() != null)
		    		{
		    			MQFM.logger.fatal(e.getCause().toString());
		    		}
		    		MQFM.globalErrorText = e.getLocalizedMessage();
		    		// Every catch block follows the same pattern: record the error text, then let
		    		// handleProblem decide. A true result means the message went to the backout
		    		// queue and the loop goes on; false ends the loop with rc 99.
		    		MQGetMsg.loopAgain = handleProblem(recvObj, msg, backOutQueue);
		    		if (MQGetMsg.loopAgain == false)
		    		{
		    			rc = 99;
		    		}
		    	}
				catch (MQException mqe)
				{
					// For triggered, one-pass and run-until-empty runs, an empty queue is the
					// normal end and leaves rc unchanged. Any other MQ failure is treated as a
					// problem with the current message.
					if (recvObj.processType == Constants.TRIGGERED && 
						mqe.completionCode == MQC.MQCC_FAILED && mqe.reasonCode == MQC.MQRC_NO_MSG_AVAILABLE)
					{
						MQFM.logger.info("Triggering loop : no more messages.");
						MQGetMsg.loopAgain = false;
					}
					else if (recvObj.processType == Constants.ONE_PASS && 
							mqe.completionCode == MQC.MQCC_FAILED && mqe.reasonCode == MQC.MQRC_NO_MSG_AVAILABLE)
					{
						MQFM.logger.info("One Pass loop : no more messages.");
						MQGetMsg.loopAgain = false;
					}
					else if (recvObj.processType == Constants.RUN_UNTIL_EMPTY && 
							mqe.completionCode == MQC.MQCC_FAILED && mqe.reasonCode == MQC.MQRC_NO_MSG_AVAILABLE)
					{
						MQFM.logger.info("RunUntilEmpty loop : no more messages.");
						MQGetMsg.loopAgain = false;
					}
					else if (recvObj.processType == Constants.DAEMON && 
							mqe.completionCode == MQC.MQCC_FAILED && mqe.reasonCode == MQC.MQRC_NO_MSG_AVAILABLE)
					{
						// just finished waiting for a msg
						MQFM.logger.info("Daemon loop : no message found.");
					}
					else
					{
						MQFM.logger.fatal("MQException: " + mqe.getMessage() + " : QName=" + mqo.qObject);
						MQFM.logger.fatal("MQCC=" + mqe.completionCode + " : MQRC=" + mqe.reasonCode);
			    		MQFM.globalErrorText = mqe.getLocalizedMessage();
			    		MQGetMsg.loopAgain = handleProblem(recvObj, msg, backOutQueue);
			    		if (MQGetMsg.loopAgain == false)
			    		{
			    			rc = 99;
			    		}
					}
				}			
				catch (MQFMException mqfme)
		    	{
		    		MQGetMsg.loopAgain = handleProblem(recvObj, msg, backOutQueue);
		    		if (MQGetMsg.loopAgain == false)
		    		{
		    			rc = 99;
		    		}
		    	}        	
		    	catch (IOException e)
		    	{
		    		MQFM.logger.fatal("IOException: " + e.getMessage());
		    		MQFM.globalErrorText = e.getLocalizedMessage();
		    		MQGetMsg.loopAgain = handleProblem(recvObj, msg, backOutQueue);
		    		if (MQGetMsg.loopAgain == false)
		    		{
		    			rc = 99;
		    		}
		    	}
			    catch (InvalidKeyException ike)
			    {
			    	MQFM.logger.fatal("InvalidKeyException: " + ike.getMessage());
		    		MQFM.globalErrorText = ike.getLocalizedMessage();
			    	MQGetMsg.loopAgain = handleProblem(recvObj, msg, backOutQueue);
			    	if (MQGetMsg.loopAgain == false)
		    		{
		    			rc = 99;
		    		}
			    }
			    catch (NoSuchAlgorithmException nsae)
			    {
			    	MQFM.logger.fatal("NoSuchAlgorithmException: " + nsae.getMessage());
		    		MQFM.globalErrorText = nsae.getLocalizedMessage();
			    	MQGetMsg.loopAgain = handleProblem(recvObj, msg, backOutQueue);
			    	if (MQGetMsg.loopAgain == false)
		    		{
		    			rc = 99;
		    		}
			    }
			    catch (NoSuchPaddingException nspe)
			    {
			    	MQFM.logger.fatal("NoSuchPaddingException: " + nspe.getMessage());
		    		MQFM.globalErrorText = nspe.getLocalizedMessage();
			    	MQGetMsg.loopAgain = handleProblem(recvObj, msg, backOutQueue);
			    	if (MQGetMsg.loopAgain == false)
		    		{
		    			rc = 99;
		    		}
			    }
			    catch (InvalidAlgorithmParameterException iape)
			    {
			    	MQFM.logger.fatal("InvalidAlgorithmParameterException: " + iape.getMessage());
		    		MQFM.globalErrorText = iape.getLocalizedMessage();
			    	MQGetMsg.loopAgain = handleProblem(recvObj, msg, backOutQueue);
			    	if (MQGetMsg.loopAgain == false)
		    		{
		    			rc = 99;
		    		}
			    }
			    catch (IllegalBlockSizeException ibse)
			    {
			    	MQFM.logger.fatal("IllegalBlockSizeException: " + ibse.getMessage());
		    		MQFM.globalErrorText = ibse.getLocalizedMessage();
			    	MQGetMsg.loopAgain = handleProblem(recvObj, msg, backOutQueue);
			    	if (MQGetMsg.loopAgain == false)
		    		{
		    			rc = 99;
		    		}
			    }
			    catch (BadPaddingException bpe)
			    {
			    	MQFM.logger.fatal("BadPaddingException: " + bpe.getMessage());
		    		MQFM.globalErrorText = bpe.getLocalizedMessage();
			    	MQGetMsg.loopAgain = handleProblem(recvObj, msg, backOutQueue);
			    	if (MQGetMsg.loopAgain == false)
		    		{
		    			rc = 99;
		    		}
			    }  
				
				// A one-pass run handles at most one message, whether or not it succeeded.
				if (recvObj.processType == Constants.ONE_PASS)
				{
					MQGetMsg.loopAgain = false;
				}
			}
		}	
		finally
		{
			// Runs even when an unchecked exception leaves the loop, so the queues are always
			// closed.
			closeQ(inQueue);
			closeQ(backOutQueue);
		}
		
		MQFM.logger.info("Receive Action processed " + this.msgCounter + " messages.");
		return rc;
     }
	
	/**
	 * msg already holds the first piece of the group. Each piece is read, decoded, appended to one
	 * locked file and committed on its own. Later pieces come from gets matched on the group id.
	 * The loop ends when no further piece arrives within the 5-second wait, or when handleProblem
	 * returns false.
	 */
	private void handleGroupOfMsgs(ReceiveObject recvObj, MQMessage msg, MQQueue inQueue, MQQueue backOutQueue) throws JDOMException, IOException, MQFMException
	{
		boolean loopAgain = true;
		boolean processMsg = true;
		int msgNumber = 1;
		long totalBytesWritten = 0L;
		byte[] msgData = null;

		RemoteValuesInMsg rvim = new RemoteValuesInMsg();
		rvim.processValues(recvObj, msg, this.msgCounter);
		
		MQGetMessageOptions gmo = new MQGetMessageOptions();
		// The group id stays as the first get set it, because the reset inside the loop leaves
		// groupId alone. Matching on it keeps every later get within this group, and LOGICAL_ORDER
		// returns the pieces in sequence.
		gmo.matchOptions = MQC.MQMO_MATCH_GROUP_ID;
		gmo.waitInterval = 5 * 1000; // wait 5 seconds
		gmo.options = MQC.MQGMO_SYNCPOINT + MQC.MQGMO_FAIL_IF_QUIESCING + MQC.MQGMO_LOGICAL_ORDER + MQC.MQGMO_WAIT;
		
		if (recvObj.getWithConvert)
		{
			gmo.options += MQC.MQGMO_CONVERT;
		}
		
		if (recvObj.createDir)
		{
			boolean status = false;
			if (new File(rvim.getDirectory()).exists() == false)
			{
				status = new File(rvim.getDirectory()).mkdirs();
				if (!status)
				{
					throw new IOException("handleGroupOfMsgs(): Cannot create directory: " + rvim.getDirectory());
				}
				MQFM.logger.info("Successfully created directory: " + rvim.getDirectory());
			}
		}
		
		// Mode "rw" creates the file when it does not exist.
		RandomAccessFile targetRAF = new RandomAccessFile(rvim.getToPathAndFilename(), "rw");
		FileChannel targetChannel = targetRAF.getChannel();
		// tryLock returns null when another program holds an overlapping lock. The file is then
		// closed and the MQFMException reaches retrieveMsg, which passes the message to
		// handleProblem.
		FileLock lock = targetChannel.tryLock();
		if (lock == null)
		{
			MQFM.logger.fatal("handleGroupOfMsgs cannot acquire lock for file: " + rvim.getToPathAndFilename());
			MQFM.globalErrorText = "handleGroupOfMsgs cannot acquire lock for file: " + rvim.getToPathAndFilename();
			targetRAF.close();
			throw new MQFMException("handleGroupOfMsgs cannot acquire lock for file: " + rvim.getToPathAndFilename());
		}
		// For an existing 500-byte file, append starts writing at offset 500; otherwise the file
		// is cut to 0 bytes before the first piece is written.
		if (recvObj.append)
		{
			targetRAF.seek(targetRAF.length());
		}
		else
		{
			targetRAF.setLength(0);
		}
		
		// An encrypted piece with no crypto settings cannot be decoded. If handleProblem moved it
		// to the backout queue, processMsg is cleared so the write is skipped and the loop goes
		// straight to the next get.
		if (((msg.feedback & Constants.MQFM_ENCRYPT_MSG) == Constants.MQFM_ENCRYPT_MSG) && recvObj.crypto == null)
		{
			MQFM.logger.error("Message is encrypted but the Receive Action is does not contain KeySize and Passphrase.");
			loopAgain = handleProblem(recvObj, msg, backOutQueue);
			if (loopAgain == false)
			{
				throw new MQFMException("Message is encrypted but the Receive Action is does not contain KeySize and Passphrase.");
			}
			processMsg = false;
		}
		
		while (loopAgain)
		{
			try
			{
				if (processMsg)
				{
					// A message that fails below has been dealt with by handleProblem, so the
					// next pass gets the next message instead of reading this one again.
					processMsg = false;
					// Only the first piece can carry the XML header, which is not file data. For
					// example, a 1000-byte first piece with 200 bytes of XML gives an 800-byte
					// buffer.
					if (msgNumber == 1 && ((msg.feedback & Constants.MQFM_XML_EMBEDDED_MSG) == Constants.MQFM_XML_EMBEDDED_MSG))
					{
						msgData = new byte[msg.getMessageLength() - rvim.getXmlDataLength()];
					}
					else
					{
						msgData = new byte[msg.getMessageLength()];
					}	
					
					msg.readFully(msgData);
					this.msgCounter++;
			    	
			    	// The combined flag is tested first. With the values in the class comment,
			    	// 0x110009 also passes the encrypt-only test (0x110009 & 0x110008 = 0x110008),
			    	// which would skip decompression.
			    	if ((msg.feedback & Constants.MQFM_ZIP_ENCRYPT_MSG) == Constants.MQFM_ZIP_ENCRYPT_MSG)
			    	{		    		
			    		AES aes = new AES(recvObj.crypto.passPhrase, recvObj.crypto.keySize);			    		
			    		byte[] zipFileInBytes = aes.decrypt(msgData);
			    		msgData = JZip.decompressData(zipFileInBytes);
			    	}
			    	else if ((msg.feedback & Constants.MQFM_ENCRYPT_MSG) == Constants.MQFM_ENCRYPT_MSG)
			    	{
			    		AES aes = new AES(recvObj.crypto.passPhrase, recvObj.crypto.keySize);
			    		msgData = aes.decrypt(msgData);
			    	}
			    	else if ((msg.feedback & Constants.MQFM_ZIP_MSG) == Constants.MQFM_ZIP_MSG)
			    	{
			    		msgData = JZip.decompressData(msgData);
			    	}		
					
					targetRAF.write(msgData);
					totalBytesWritten += msgData.length;
					
					// Each piece is committed on its own. A failure later in the group therefore
					// leaves the earlier pieces already removed from the queue and written to the
					// file.
					_qMgr.commit();
					
					if ((msg.messageFlags & MQC.MQMF_LAST_MSG_IN_GROUP) == MQC.MQMF_LAST_MSG_IN_GROUP)
					{
						MQFM.logger.info("Retrieved last message # " + msgNumber + 
										 " and wrote it to '" + rvim.getToPathAndFilename() + "'");
					}
					else
					{
						MQFM.logger.info("Retrieved message # " + msgNumber + 
								 " and wrote it to '" + rvim.getToPathAndFilename() + "'");
					}
				}
			
				// Set so the next piece is written unless the encryption check below clears it.
				processMsg = true;

				// groupId is deliberately not reset, so the matched get below stays in the same
				// group.
				msg.clearMessage();
		    	msg.messageId = MQC.MQMI_NONE;
		    	msg.correlationId = MQC.MQCI_NONE;
		    	
		    	// Call API 
				inQueue.get(msg, gmo);
				// Counts pieces got, with the first piece as number 1, for the log lines.
				msgNumber++;
				recvObj.msgCount++;
		
				if (((msg.feedback & Constants.MQFM_ENCRYPT_MSG) == Constants.MQFM_ENCRYPT_MSG) && recvObj.crypto == null)
				{
					MQFM.logger.error("Message is encrypted but the Receive Action is does not contain KeySize and Passphrase.");
					loopAgain = handleProblem(recvObj, msg, backOutQueue);
					if (loopAgain == false)
					{
						throw new MQFMException("Message is encrypted but the Receive Action is does not contain KeySize and Passphrase.");
					}
					processMsg = false;
				}
			}
			catch (MQException mqe)
			{
				// No message within the 5-second wait is the normal end, reached once no further
				// piece of the group remains.
				if (mqe.reasonCode == MQC.MQRC_NO_MSG_AVAILABLE)
				{
					loopAgain = false;
				}
				else
				{
					MQFM.logger.fatal("MQException: " + mqe.getMessage() + " : QName=" + mqo.qObject);
					MQFM.logger.fatal("MQCC=" + mqe.completionCode + " : MQRC=" + mqe.reasonCode);
		    		MQFM.globalErrorText = mqe.getLocalizedMessage();
					loopAgain = handleProblem(recvObj, msg, backOutQueue);
				}
			}
			catch (IOException e)
		    {
				MQFM.logger.fatal("IOException: " + e.getMessage());
	    		MQFM.globalErrorText = e.getLocalizedMessage();
				loopAgain = handleProblem(recvObj, msg, backOutQueue);
		    }
			catch (InvalidKeyException ike)
		    {
				MQFM.logger.fatal("InvalidKeyException: " + ike.getMessage());
	    		MQFM.globalErrorText = ike.getLocalizedMessage();
				loopAgain = handleProblem(recvObj, msg, backOutQueue);
		    }
		    catch (NoSuchAlgorithmException nsae)
		    {
		    	MQFM.logger.fatal("NoSuchAlgorithmException: " + nsae.getMessage());
	    		MQFM.globalErrorText = nsae.getLocalizedMessage();
				loopAgain = handleProblem(recvObj, msg, backOutQueue);
		    }
		    catch (NoSuchPaddingException nspe)
		    {
		    	MQFM.logger.fatal("NoSuchPaddingException: " + nspe.getMessage());
	    		MQFM.globalErrorText = nspe.getLocalizedMessage();				
				loopAgain = handleProblem(recvObj, msg, backOutQueue);
		    }
		    catch (InvalidAlgorithmParameterException iape)
		    {
		    	MQFM.logger.fatal("InvalidAlgorithmParameterException: " + iape.getMessage());
	    		MQFM.globalErrorText = iape.getLocalizedMessage();
				loopAgain = handleProblem(recvObj, msg, backOutQueue);
		    }
		    catch (IllegalBlockSizeException ibse)
		    {
		    	MQFM.logger.fatal("IllegalBlockSizeException: " + ibse.getMessage());
	    		MQFM.globalErrorText = ibse.getLocalizedMessage();
				loopAgain = handleProblem(recvObj, msg, backOutQueue);
		    }
		    catch (BadPaddingException bpe)
		    {
		    	MQFM.logger.fatal("BadPaddingException: " + bpe.getMessage());
	    		MQFM.globalErrorText = bpe.getLocalizedMessage();
				loopAgain = handleProblem(recvObj, msg, backOutQueue);
		    }
		}
		
		// The lock and file are released only after the loop; the exceptions declared by this
		// method bypass these lines.
		if (lock != null)
		{
			lock.release();
		}
		
		if (targetChannel != null)
		{
			targetChannel.close();
		}
		
		targetRAF.close();
		
		// A whole group counts as a single file.
		recvObj.fileCount++;
		MQFM.logger.info("Retrieved group of messages and they were written to '" + rvim.getToPathAndFilename() + 
		                 "' and filesize is " + totalBytesWritten);
	}
	
	/**
	 * Handles a message that is not part of a group. It writes the whole decoded payload with one
	 * IO.writeFile call, commits, and then launches the job named in the message's values if one
	 * is requested.
	 */
	private void handleOutputtingSingleFile(ReceiveObject recvObj, MQMessage msg, MQQueue backOutQueue) throws IOException, MQException,
			                                JDOMException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, 
			                                InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, MQFMException
	{
		boolean processMsg = true;		
		RemoteValuesInMsg rvim = new RemoteValuesInMsg();
		rvim.processValues(recvObj, msg, this.msgCounter);
		
		// If handleProblem moved the undecodable message to the backout queue, the method returns
		// without writing anything.
		if (((msg.feedback & Constants.MQFM_ENCRYPT_MSG) == Constants.MQFM_ENCRYPT_MSG) && recvObj.crypto == null)
		{
			MQFM.logger.error("Message is encrypted but the Receive Action is does not contain KeySize and Passphrase.");
			boolean loopAgain = handleProblem(recvObj, msg, backOutQueue);
			if (loopAgain == false)
			{
				throw new MQFMException("Message is encrypted but the Receive Action is does not contain KeySize and Passphrase.");
			}
			processMsg = false;
		}
		
		if (processMsg)
		{
			if (recvObj.createDir)
			{
				boolean status = false;
				if (new File(rvim.getDirectory()).exists() == false)
				{
					status = new File(rvim.getDirectory()).mkdirs();
					if (!status)
					{
						throw new IOException("handleOutputtingSingleFile(): Cannot create directory: " + rvim.getDirectory());
					}
					MQFM.logger.info("Successfully created directory: " + rvim.getDirectory());
				}
			}			
	
			byte[] msgData = null;
			// As for the first group piece, XML header bytes are excluded. For example, a
			// 1000-byte message with 200 XML bytes yields 800 file bytes.
			if ((msg.feedback & Constants.MQFM_XML_EMBEDDED_MSG) == Constants.MQFM_XML_EMBEDDED_MSG)
			{
				msgData = new byte[msg.getMessageLength() - rvim.getXmlDataLength()];
			}
			else
			{
				msgData = new byte[msg.getMessageLength()];
			}	
			msg.readFully(msgData);
			
	    	// The combined flag is tested first for the same reason as in handleGroupOfMsgs.
	    	if ((msg.feedback & Constants.MQFM_ZIP_ENCRYPT_MSG) == Constants.MQFM_ZIP_ENCRYPT_MSG)
	    	{	    		
	    		AES aes = new AES(recvObj.crypto.passPhrase, recvObj.crypto.keySize);
				IO.writeFile(rvim.getToPathAndFilename(), JZip.decompressData(aes.decrypt(msgData)), recvObj.append);
	    	}
	    	else if ((msg.feedback & Constants.MQFM_ENCRYPT_MSG) == Constants.MQFM_ENCRYPT_MSG)
	    	{
	    		AES aes = new AES(recvObj.crypto.passPhrase, recvObj.crypto.keySize);	    		
				IO.writeFile(rvim.getToPathAndFilename(), aes.decrypt(msgData), recvObj.append);
	    	}
	    	else if ((msg.feedback & Constants.MQFM_ZIP_MSG) == Constants.MQFM_ZIP_MSG)
	    	{
				IO.writeFile(rvim.getToPathAndFilename(), JZip.decompressData(msgData), recvObj.append);
	    	}
	    	else
	    	{
				IO.writeFile(rvim.getToPathAndFilename(), msgData, recvObj.append);
	    	}
			MQFM.logger.info("Retrieved message written to '" + rvim.getToPathAndFilename() + "'");
			this.msgCounter++;
			recvObj.fileCount++;
			// The commit comes only after the file is written, so a failed write leaves the get
			// uncommitted for handleProblem to deal with.
			_qMgr.commit();
			
			// The job runs only after the commit has succeeded.
			if (rvim.isRunJob())
			{
				RunJob rj = new RunJob();
				rj.launch(rvim.getJobXmlFile());
			}
		}
	}
	
	/**
	 * Returns true only when the message was put to the backout queue and the commit succeeded.
	 * That commit also completes the syncpoint get, so the message leaves the input queue. Without
	 * a backout queue, or when the put or commit fails, it calls backout() and returns false,
	 * which stops the caller's loop.
	 */
	private boolean handleProblem(ReceiveObject recvObj, MQMessage msg, MQQueue backOutQueue)
	{
		boolean loopAgain = true;
		if (backOutQueue != null)
		{
			MQFM.logger.info("Attempting to move the message to the backout queue: " + recvObj.backOutQName);
			MQPutMessageOptions pmo = new MQPutMessageOptions();
			// SET_IDENTITY_CONTEXT makes the put use the identity context fields already in msg
			// instead of values the queue manager would generate, so the backed-out copy keeps the
			// sender's identity.
			pmo.options = MQC.MQPMO_SET_IDENTITY_CONTEXT + MQC.MQPMO_FAIL_IF_QUIESCING;
			
			try
			{
				backOutQueue.put(msg, pmo);
				_qMgr.commit();
				MQFM.logger.info("Successfully moved the message to the backout queue: " + recvObj.backOutQName);
			}
			catch (MQException me)
			{
				MQFM.logger.fatal("MQException: " + me.getMessage() + " : QName=" + mqo.qObject);
				MQFM.logger.fatal("MQCC=" + me.completionCode + " : MQRC=" + me.reasonCode);
	    		MQFM.globalErrorText = me.getLocalizedMessage();
	    		
				backout();
				loopAgain = false;
			}
		}
		else
		{
			backout();
			loopAgain = false;
		}
		
		return loopAgain;
	}
}
