/*
 * Sends local files as IBM MQ messages to either one queue or a distribution list, as chosen by
 * the inherited MQObject settings. simplePut1 and putManyMsgs open the target, pass each file to
 * putMsg and close the target; they turn some failures into a return code of 99. putMsg picks a
 * single-message put or a chunked, grouped put from the file size. Both put paths build the
 * message descriptor through createMQFMMessage, which carries the remote file name, the directory
 * and an optional remote job either in descriptor fields or in an XML header at the start of the
 * body; the file bytes are then optionally compressed and then encrypted. After a successful put,
 * handlePostCommon runs a local job and archives or deletes the source file, while SendObject
 * counters and names are updated in place and errors are also recorded in MQFM.globalErrorText.
 */
package biz.calvovia.mqfm.mq;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.action.objects.SendObject;
import biz.calvovia.mqfm.handlers.AES;
import biz.calvovia.mqfm.handlers.IO;
import biz.calvovia.mqfm.handlers.JZip;
import biz.calvovia.mqfm.handlers.RunJob;
import biz.calvovia.mqfm.handlers.Tokens;
import biz.calvovia.mqfm.mq.objects.MQObject;
import biz.calvovia.mqfm.objects.Constants;
import biz.calvovia.mqfm.objects.MQFMException;

import com.ibm.mq.MQC;
import com.ibm.mq.MQDistributionList;
import com.ibm.mq.MQException;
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

/**
 * Uses the inherited mqo settings, the _qMgr queue manager and MyMQ's open, close and backout
 * helpers; it declares no fields of its own.
 */
public class MQPutFile extends MyMQ 
{

    /**
     * The MQObject supplies the target queue or distribution list name and the user ID placed in
     * every message.
     */
    public MQPutFile(MQObject mqo)
    {
        super(mqo);
    }
    
    /**
     * Issue a simple put of one file.
     * 
     * @param so A send object to send a file.
     * @return The number of reason code from MQ opens and puts.
     * @throws MQFMException 
     */
    public int simplePut1(SendObject so) throws MQFMException
    {
        // 0 means the file was sent; 99 means no target handle was opened or a JDOM or
        // cryptographic error occurred. MQ and IO failures arrive as MQFMException from putMsg and
        // propagate to the caller instead of becoming 99.
        int retCode = 0;
        MQQueue outQ = null;
        MQDistributionList outDL = null;
        
        // A non-null distribution list name takes precedence, and qObject is then ignored.
        if (mqo.disListOfQNames != null)
        {
            MQFM.logger.info("simplePut1: Attempting to open distribution list '" + mqo.disListOfQNames + "'");
            outDL = openOutDL(mqo.disListOfQNames);
        }
        else
        {
            MQFM.logger.info("simplePut1: Attempting to open queue '" + mqo.qObject + "'");
            outQ = openOutQ(mqo.qObject);
        }
        
        try
        {
            // Both handles null means the open helper returned none, so no put is tried.
            if (outQ != null || outDL != null)
            {
                putMsg(so, outQ, outDL);
            }
            else
            {
                retCode = 99;
            }
            
            return retCode;
        }
        catch (JDOMException e)
        {
            MQFM.logger.fatal("JDOMException: " + e.getLocalizedMessage());
            if (e.getCause() != null)
            {
                MQFM.logger.fatal(e.getCause().toString());
            }
            // Keeps the failure text where callers can read it after this method returns 99; the
            // other catch blocks do the same.
            MQFM.globalErrorText = e.getLocalizedMessage();
            return 99;
        }
        catch (InvalidKeyException e)
        {
            MQFM.logger.fatal("InvalidKeyException: " + e.getLocalizedMessage());
            if (e.getCause() != null)
            {
                MQFM.logger.fatal(e.getCause().toString());
            }
            MQFM.globalErrorText = e.getLocalizedMessage();
            return 99;
        }
        catch (NoSuchAlgorithmException e)
        {
            MQFM.logger.fatal("NoSuchAlgorithmException: " + e.getLocalizedMessage());
            if (e.getCause() != null)
            {
                MQFM.logger.fatal(e.getCause().toString());
            }
            MQFM.globalErrorText = e.getLocalizedMessage();
            return 99;
        }
        catch (NoSuchPaddingException e)
        {
            MQFM.logger.fatal("NoSuchPaddingException: " + e.getLocalizedMessage());
            if (e.getCause() != null)
            {
                MQFM.logger.fatal(e.getCause().toString());
            }
            MQFM.globalErrorText = e.getLocalizedMessage();
            return 99;
        }
        catch (InvalidAlgorithmParameterException e)
        {
            MQFM.logger.fatal("InvalidAlgorithmParameterException: " + e.getLocalizedMessage());
            if (e.getCause() != null)
            {
                MQFM.logger.fatal(e.getCause().toString());
            }
            MQFM.globalErrorText = e.getLocalizedMessage();
            return 99;
        }
        catch (IllegalBlockSizeException e)
        {
            MQFM.logger.fatal("IllegalBlockSizeException: " + e.getLocalizedMessage());
            if (e.getCause() != null)
            {
                MQFM.logger.fatal(e.getCause().toString());
            }
            MQFM.globalErrorText = e.getLocalizedMessage();
            return 99;
        }
        catch (BadPaddingException e)
        {
            MQFM.logger.fatal("BadPaddingException: " + e.getLocalizedMessage());
            if (e.getCause() != null)
            {
                MQFM.logger.fatal(e.getCause().toString());
            }
            MQFM.globalErrorText = e.getLocalizedMessage();
            return 99;
        }
        finally
        {
            // Runs on each exit path, including a propagated MQFMException, so the handle opened
            // above is closed after any outcome.
            if (outQ != null)
            {
                closeQ(outQ);
            }
            
            if (outDL != null)
            {
                closeDL(outDL);
            }
        }
    }

    /**
     * Issue a put of many file.
     * 
     * @param so A send object to send a file.
     * @return The number of reason code from MQ opens and puts.
     * @throws MQFMException 
     */
    public int putManyMsgs(SendObject so) throws MQFMException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException
    {
        // Unlike simplePut1, cryptographic exceptions are not caught here and reach the caller;
        // only JDOM and listing IO failures become 99.
        int retCode = 0;
        MQQueue outQ = null;
        MQDistributionList outDL = null;

        if (mqo.disListOfQNames != null)
        {
            MQFM.logger.info("putManyMsgs: Attempting to open distribution list '" + mqo.disListOfQNames + "'");
            outDL = openOutDL(mqo.disListOfQNames);
        }
        else
        {
            MQFM.logger.info("putManyMsgs: Attempting to open queue '" + mqo.qObject + "'");
            outQ = openOutQ(mqo.qObject);
        }

        try
        {
            if (outQ != null || outDL != null)
            {
                // The incoming srcFilename is passed to the file listing, and each match is sent;
                // an empty result sends nothing and returns 0.
                File[] files = IO.getFilteredFileList(so.srcFilename);
                
                for (int i = 0; i < files.length; i++)
                {
                    // The same SendObject is reused for every file: its source and remote names
                    // are overwritten in place, so after the loop they hold the last file's
                    // values, and its counters accumulate across files.
                    so.srcFilename = files[i].toString();
                    so.remoteFilename = files[i].getName();
                    // A failure on one file ends the loop; files already put stay sent and later
                    // files are not tried.
                    putMsg(so, outQ, outDL);
                }
            }
            else
            {
                retCode = 99;
            }

            return retCode;
        }
        catch (JDOMException e)
        {
            MQFM.logger.fatal("JDOMException: " + e.getLocalizedMessage());
            if (e.getCause() != null)
            {
                MQFM.logger.fatal(e.getCause().toString());
            }
            MQFM.globalErrorText = e.getLocalizedMessage();
            return 99;
        }
        catch (IOException e)
        {
            // putMsg declares no IOException, so this can only come from building the file list.
            MQFM.logger.fatal("IOException: " + e.getLocalizedMessage());
            if (e.getCause() != null)
            {
                MQFM.logger.fatal(e.getCause().toString());
            }
            MQFM.globalErrorText = e.getLocalizedMessage();
            return 99;
        }
        finally
        {
            if (outQ != null)
            {
                closeQ(outQ);
            }

            if (outDL != null)
            {
                closeDL(outDL);
            }
        }
    }
    
    /**
     * @param so A send object to send a file.
     * 
     * @throws JDOMException
     * @throws InvalidKeyException 
     * @throws NoSuchAlgorithmException 
     * @throws NoSuchPaddingException 
     * @throws InvalidAlgorithmParameterException 
     * @throws BadPaddingException 
     * @throws IllegalBlockSizeException 
     * @throws MQFMException 
     */
    public void putMsg(SendObject so, MQQueue queue, MQDistributionList dl) throws JDOMException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, MQFMException
    {
        File sFile = new File(so.srcFilename);
        // File.length is the raw size on disk, before compression or encryption, so a file of
        // exactly MAX_GROUP_MSG_SIZE bytes still goes as one message.
        if (sFile.length() <= Constants.MAX_GROUP_MSG_SIZE) // the largest message size for MQFM at the moment
        {
            putMsgLess4MB(so, queue, dl);
        }
        else
        {
            putMsgGreater4MB(so, queue, dl);
        }
    }
    
    /**
     * @param so A send object to send a file.
     * 
     * @throws JDOMException
     * @throws InvalidKeyException 
     * @throws NoSuchAlgorithmException 
     * @throws NoSuchPaddingException 
     * @throws InvalidAlgorithmParameterException 
     * @throws BadPaddingException 
     * @throws IllegalBlockSizeException 
     * @throws MQFMException 
     */
    public void putMsgLess4MB(SendObject so, MQQueue outQ, MQDistributionList outDL) throws JDOMException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, MQFMException
    {
        MQPutMessageOptions pmo = new MQPutMessageOptions();
        // SET_IDENTITY_CONTEXT makes the put keep the userId, accountingToken and
        // applicationIdData set by createMQFMMessage; FAIL_IF_QUIESCING makes it fail while the
        // queue manager is shutting down. No SYNCPOINT is requested, so there is no commit step,
        // unlike the grouped path.
        pmo.options = MQC.MQPMO_SET_IDENTITY_CONTEXT + MQC.MQPMO_FAIL_IF_QUIESCING;

        MQFM.logger.info("putMsgLess4MB: Attempting to send a file '" + so.srcFilename);
        try
        {
            // Create the message with the appropriate handlers
            MQMessage mq_msg = createMQFMMessage(so);

            // File data is appended after anything createMQFMMessage already wrote, so an embedded
            // XML header stays first and untransformed. Compression always precedes encryption,
            // matching the feedback value chosen there, and the whole file is read into memory at
            // once.
            if (so.crypto != null && so.format == Constants.FORMAT_ZIP)
            {
                AES aes = new AES(so.crypto.passPhrase, so.crypto.keySize);
                byte[] compressedBody = JZip.compressData(IO.readFile(so.srcFilename));
                byte[] encryptedBody = aes.encrypt(compressedBody);
                mq_msg.write(encryptedBody); // write our encrypted byte array to the MQMessage
            }
            else if (so.crypto != null)
            {
                AES aes = new AES(so.crypto.passPhrase, so.crypto.keySize);
                byte[] encryptedBody = aes.encrypt(IO.readFile(so.srcFilename));
                mq_msg.write(encryptedBody); // write our encrypted byte array to the MQMessage
            }
            else if (so.format == Constants.FORMAT_ZIP)
            {
                byte[] compressedBody = JZip.compressData(IO.readFile(so.srcFilename));
                mq_msg.write(compressedBody); // write our compressed byte array to the MQMessage
            }
            else // Worry free send
            {
                mq_msg.write(IO.readFile(so.srcFilename));
            }

            // put the whole file out in one message
            if (outDL != null)
            {
                outDL.put(mq_msg, pmo);
                MQFM.logger.info("Put file '" + so.srcFilename + "' as a message to distribution list: '" + mqo.disListOfQNames + "'");
            }
            else
            {
                outQ.put(mq_msg, pmo);
                MQFM.logger.info("Put file '" + so.srcFilename + "' as a message to queue: '" + mqo.qObject + "'");
            }
            
            // Both counters move by one because the whole file went as a single message.
            so.fileCount++;
            so.msgCount++;
            
            // If the job, archive or delete fails here, the message has already been put, yet the
            // IOException still becomes an MQFMException for the caller.
            handlePostCommon(so);
        }
        catch (MQException e)
        {
            // MQ and IO failures are logged, recorded in globalErrorText and rethrown, so the
            // caller fails. A file whose put failed is not archived or deleted.
            MQFM.logger.fatal("MQException: " + e.getLocalizedMessage() + " : QObject: " + mqo.qObject);
            MQFM.logger.fatal("MQCC=" + e.completionCode + " : MQRC=" + e.reasonCode);
            MQFM.globalErrorText = e.getLocalizedMessage();
            throw new MQFMException(e.getLocalizedMessage());
        }
        catch (IOException e)
        {
            MQFM.logger.fatal("IOException: " + e.getLocalizedMessage());
            MQFM.globalErrorText = e.getLocalizedMessage();
            throw new MQFMException(e.getLocalizedMessage());
        }
    }

    /**
     * @param so A send object to send a file.
     * 
     * @throws JDOMException
     * @throws InvalidKeyException 
     * @throws NoSuchAlgorithmException 
     * @throws NoSuchPaddingException 
     * @throws InvalidAlgorithmParameterException 
     * @throws BadPaddingException 
     * @throws IllegalBlockSizeException 
     * @throws MQFMException 
     */
    public void putMsgGreater4MB(SendObject so, MQQueue outQ, MQDistributionList outDL) throws JDOMException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, MQFMException
    {
        int i;
        // Set only after the commit succeeds; it gates handlePostCommon after the finally block.
        boolean commitFlag = false;
        RandomAccessFile fromFile = null;
        FileChannel fc = null;
        FileLock fl = null;
        MQMessage mq_msg = null;
        long sentTotal = 0L;

        MQPutMessageOptions pmo = new MQPutMessageOptions();
        // LOGICAL_ORDER lets the queue manager assign the group ID and sequence numbers across
        // successive puts on this handle; SYNCPOINT places every chunk in one unit of work that
        // takes effect only at the commit below.
        pmo.options = MQC.MQPMO_LOGICAL_ORDER + MQC.MQPMO_SET_IDENTITY_CONTEXT + MQC.MQPMO_SYNCPOINT + MQC.MQPMO_FAIL_IF_QUIESCING;

        MQFM.logger.info("putMsgGreater4MB: Attempting to send a file '" + so.srcFilename);

        File sFile = new File(so.srcFilename);
        long filenameLen = sFile.length();
        // Example: a file of 2 × MAX_GROUP_MSG_SIZE + 5 bytes gives numOfRecords 2 and residualLen
        // 5, so two full chunks and then a 5-byte last chunk; a file of exactly 2 ×
        // MAX_GROUP_MSG_SIZE gives residualLen 0, and the second full chunk is flagged last.
        long numOfRecords = filenameLen / Constants.MAX_GROUP_MSG_SIZE;
        // The remainder is smaller than MAX_GROUP_MSG_SIZE, an int, so the cast keeps its value.
        int residualLen = (int) (filenameLen % Constants.MAX_GROUP_MSG_SIZE);

        // One buffer is reused for every full chunk.
        byte[] buffer = new byte[Constants.MAX_GROUP_MSG_SIZE];

        try
        {
            // Create the message with the appropriate handlers
            mq_msg = createMQFMMessage(so);

            // The first chunk's message also carries any embedded XML header from
            // createMQFMMessage ahead of its data.
            mq_msg.messageFlags = MQC.MQMF_MSG_IN_GROUP;

            fromFile = new RandomAccessFile(so.srcFilename, "r");
            fc = fromFile.getChannel();
            // Requests a shared lock over the whole length. tryLock returns null instead of
            // waiting when another program holds an overlapping lock, and the exception below is
            // raised before any put, so there is nothing to back out.
            fl = fc.tryLock(0, filenameLen, true);
            if (null == fl)
            {
                MQFM.logger.fatal("putMsgGreater4MB cannot acquire lock for file: " + so.srcFilename);
                MQFM.globalErrorText = "putMsgGreater4MB cannot acquire lock for file: " + so.srcFilename;
                throw new MQFMException("putMsgGreater4MB cannot acquire lock for file: " + so.srcFilename);
            }
            
            for (i = 0; i < numOfRecords; i++)
            {
                // Only the final full chunk gets the last-in-group flag, and only when no
                // remainder chunk follows.
                if (i == (numOfRecords - 1) && residualLen == 0)
                {
                    mq_msg.messageFlags = MQC.MQMF_LAST_MSG_IN_GROUP;
                }
                else
                {
                    mq_msg.messageFlags = MQC.MQMF_MSG_IN_GROUP;
                }

                fromFile.read(buffer);

                // Each chunk is compressed and encrypted on its own with a fresh AES instance, so
                // each message body is transformed independently of the others.
                if (so.crypto != null && so.format == Constants.FORMAT_ZIP)
                {
                    AES aes = new AES(so.crypto.passPhrase, so.crypto.keySize);
                    byte[] compressedBody = JZip.compressData(buffer);
                    byte[] encryptedBody = aes.encrypt(compressedBody);
                    mq_msg.write(encryptedBody);
                }
                else if (so.crypto != null)
                {
                    AES aes = new AES(so.crypto.passPhrase, so.crypto.keySize);
                    byte[] encryptedBody = aes.encrypt(buffer);
                    mq_msg.write(encryptedBody);
                }
                else if (so.format == Constants.FORMAT_ZIP)
                {
                    byte[] compressedBody = JZip.compressData(buffer);
                    mq_msg.write(compressedBody);
                }
                else
                {
                    // Worry free write
                    mq_msg.write(buffer);
                }
                
                // Counts raw file bytes read per chunk, not the compressed or encrypted size
                // written.
                sentTotal += buffer.length;
                
                if (outDL != null)
                {
                    outDL.put(mq_msg, pmo);
                }
                else
                {
                    outQ.put(mq_msg, pmo);
                }
                so.msgCount++;
                MQFM.logger.info("Putting message # " + (i + 1) + " in group from file '" + so.srcFilename);

                // clearMessage empties the body so the next chunk starts fresh, while descriptor
                // fields such as feedback, correlationId and userId stay. Resetting messageId
                // makes the queue manager generate a new ID rather than reuse the one filled in by
                // the last put.
                mq_msg.clearMessage();
                mq_msg.messageId = MQC.MQMI_NONE; // indicate no dup msg for the next put
            } // for

            if (residualLen != 0)
            {
                // When a remainder exists, its chunk is the one that closes the group.
                mq_msg.messageFlags = MQC.MQMF_LAST_MSG_IN_GROUP;

                byte[] residualBuffer = new byte[residualLen];
                fromFile.read(residualBuffer);

                if (so.crypto != null && so.format == Constants.FORMAT_ZIP)
                {
                    AES aes = new AES(so.crypto.passPhrase, so.crypto.keySize);
                    byte[] compressedBody = JZip.compressData(residualBuffer);
                    byte[] encryptedBody = aes.encrypt(compressedBody);
                    mq_msg.write(encryptedBody);
                }
                else if (so.crypto != null)
                {
                    AES aes = new AES(so.crypto.passPhrase, so.crypto.keySize);
                    byte[] encryptedBody = aes.encrypt(residualBuffer);
                    mq_msg.write(encryptedBody);
                }
                else if (so.format == Constants.FORMAT_ZIP)
                {
                    byte[] compressedBody = JZip.compressData(residualBuffer);
                    mq_msg.write(compressedBody);
                }
                else
                {
                    // Worry free write
                    mq_msg.write(residualBuffer);
                }
                
                sentTotal += residualBuffer.length;
                
                if (outDL != null)
                {
                    outDL.put(mq_msg, pmo);
                }
                else
                {
                    outQ.put(mq_msg, pmo);
                }
                so.msgCount++;
                // After the loop i equals numOfRecords, so i + 1 numbers this last message
                // correctly, e.g. 3 after two full chunks.
                MQFM.logger.info("Putting message # " + (i + 1) + " (last) in group from file '" + so.srcFilename);
            }
            
            // fileCount rises once per file, while msgCount rose once per chunk.
            so.fileCount++;
            MQFM.logger.info("Put group of messages to queue " + mqo.qObject + " : Filesize is " + sentTotal);

            // The commit makes all chunks of the group take effect together; without it nothing
            // put here is delivered.
            _qMgr.commit();
            MQFM.logger.info("Issued commit.");
            commitFlag = true;
        }
        catch (MQException e)
        {
            MQFM.logger.fatal("MQException: " + e.getLocalizedMessage() + " : QName=" + mqo.qObject);
            MQFM.logger.fatal("MQCC=" + e.completionCode + " : MQRC=" + e.reasonCode);
            MQFM.globalErrorText = e.getLocalizedMessage();
            // Rolls back any chunks already put in this unit of work, so no partial group is left
            // behind, and the caller fails.
            backout();
            throw new MQFMException(e.getLocalizedMessage());
        }
        catch (IOException e)
        {
            MQFM.logger.fatal("IOException: " + e.getLocalizedMessage());
            MQFM.globalErrorText = e.getLocalizedMessage();
            backout();
            throw new MQFMException(e.getLocalizedMessage());
        }
        finally
        {
            // Each resource is released in its own try so one failure does not stop the others;
            // the lock goes before its channel and file are closed, and close errors are only
            // logged.
            try
            {
                if (fl != null)
                    fl.release();        
            }
            catch (IOException ioe)
            {
                MQFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
            }
            try
            {
                if (fc !=  null)
                    fc.close();
            }
            catch (IOException ioe)
            {
                MQFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
            }     
            try
            {
                if (fromFile !=  null)
                    fromFile.close();
            }
            catch (IOException ioe)
            {
                MQFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
            }     
        }
        
        try
        {
            // Runs after the finally block, so the file is already unlocked and closed when it may
            // be archived or deleted.
            if (commitFlag)
            {
                handlePostCommon(so);
            }
        }
        catch (IOException e)
        {
            MQFM.logger.fatal("IOException: " + e.getLocalizedMessage());
            MQFM.globalErrorText = e.getLocalizedMessage();
            throw new MQFMException(e.getLocalizedMessage());
        }
    }

    /**
     * @param so A send object to send a file.
     * 
     * @return MQMessage object with the appropriate MQMD set.
     * 
     * @throws JDOMException
     * @throws IOException
     */
    public MQMessage createMQFMMessage(SendObject so) throws JDOMException, IOException
    {
        MQFM.logger.info("Creating MQMessage for MQFM.");

        // Builds only the descriptor and, when names do not fit, an XML header in the body;
        // callers append the file data.
        MQMessage mq_msg = new MQMessage();
        
        // MQMI_NONE and MQGI_NONE ask the queue manager to generate the message and group IDs.
        mq_msg.messageId = MQC.MQMI_NONE;       // request new msg ID for each message
        // Cloned because bytes are written into correlationId below, and the shared constant must
        // stay unchanged.
        mq_msg.correlationId = MQC.MQCI_NONE.clone();
        mq_msg.groupId = MQC.MQGI_NONE;
        mq_msg.persistence = so.persistence ? MQC.MQPER_PERSISTENT : MQC.MQPER_NOT_PERSISTENT;
        mq_msg.priority = so.priority;
        mq_msg.messageType = MQC.MQMT_DATAGRAM;
        mq_msg.format = MQC.MQFMT_NONE;
        // Starting feedback value; it is replaced below only for compressed or encrypted sends,
        // and flags are OR-ed into it later.
        mq_msg.feedback = Constants.MQFM_MSG;              // plain MQFM file

        if (mqo.userID != null)
        {
            mq_msg.userId = mqo.userID;
        }
        else
        {
            // Without a configured user ID, the JVM's user.name is sent, and the identity-context
            // put options keep it on the message.
            mq_msg.userId = System.getProperty("user.name");
        }
        
        // The same order of checks as in the put methods, so feedback records which
        // transformations the body went through. The string format is set only when there is
        // neither compression nor encryption.
        if (so.crypto != null && so.format == Constants.FORMAT_ZIP)
        {
            mq_msg.feedback = Constants.MQFM_ZIP_ENCRYPT_MSG; 	// Compressed and Encrypted MQFM file
        }
        else if (so.crypto != null)
        {
            mq_msg.feedback = Constants.MQFM_ENCRYPT_MSG;  // Encrypted MQFM file
        }
        else if (so.format == Constants.FORMAT_ZIP)
        {
            mq_msg.feedback = Constants.MQFM_ZIP_MSG;  // Compressed MQFM file
        }
        else if (so.format == Constants.FORMAT_STRING)
        {
            mq_msg.format = MQC.MQFMT_STRING;
        }

        // Do the simple token replacement for the filenames clean up directory tokens, etc.
        String remoteFilename = Tokens.replace(so.actionName, so.remoteFilename, IO.getFileName(so.srcFilename));
        // Both names are token-expanded before the length test, so whether they fit depends on the
        // expanded lengths.
        String remoteDirectory = Tokens.replace(so.actionName, so.remoteDirectory, IO.getPath(so.srcFilename));
        
        // The limits match the MQMD field sizes: 32 characters of applicationIdData, 32 bytes of
        // accountingToken and 24 bytes of correlationId. Lengths are counted in chars.
        if (remoteFilename.length() <= 32 && remoteDirectory.length() <= 32
                && (so.remoteJobXmlFile == null || so.remoteJobXmlFile.length() <= 24))
        {
            // it will fit into the tokens
            mq_msg.applicationIdData = remoteFilename;

            // Parse the remote directory and set the accountingToken
            remoteDirectory = remoteDirectory + "                                ";
            
            // The padding makes every one of the 32 token bytes a space past the end of the name.
            for (int i = 0; i < remoteDirectory.length() && i < 32; i++)
            {
                // Each char is cast to a byte, keeping only its low 8 bits; bytes 0 to 31 are
                // written.
                mq_msg.accountingToken[i] = (byte) remoteDirectory.charAt(i);
            }

            // set the correlId to the remoteJobXmlFile without the .xml
            if (so.remoteJobXmlFile != null)
            {
                // OR keeps the base bits: MQFM_MSG is 0x110000, so a plain file with an action
                // becomes 0x110002, and compressed plus encrypted (0x110009) with an action
                // becomes 0x11000B.
                mq_msg.feedback |= Constants.MQFM_START_JOB;          	// Request that MQFM performs an action
                String correlId;
                // Since the name ends with the suffix, lastIndexOf finds that trailing copy, so
                // only it is removed.
                if (so.remoteJobXmlFile.endsWith(Constants.XML_SUFFIX))
                {
                    int idx = so.remoteJobXmlFile.lastIndexOf(Constants.XML_SUFFIX);
                    correlId = so.remoteJobXmlFile.substring(0, idx);
                }
                else
                {
                    correlId = so.remoteJobXmlFile;
                }
                // Example: "job1.xml" becomes "job1", and at most 24 chars are copied. The rest of
                // correlationId stays zero.
                for (int i = 0; i < correlId.length() && i < 24; i++)
                {
                    mq_msg.correlationId[i] = (byte) correlId.charAt(i);
                }
            }
        }
        else
        {
            // If the names are too long to fit into the msg fields then put the info into
            // the msg body and flag this in the feedback
            mq_msg.feedback |= Constants.MQFM_XML_EMBEDDED_MSG;                    // MQFM control info is contained in the body of the message
            // Static XML header
            StringBuffer xml = new StringBuffer();
            // In this branch applicationIdData and accountingToken are not set; all names travel
            // in the header, escaped so that quotes or angle brackets in them cannot break its
            // structure.
            xml.append(Constants.XML_PROLOG);
            xml.append("<MQFM_Msg>");
            xml.append("<Remote>");

            if (so.remoteJobXmlFile != null)
            {
                // Here the job file name is kept whole, suffix included, unlike the correlationId
                // route above.
                xml.append("<Execute xmlfile=\"" + escapeXml(so.remoteJobXmlFile) + "\" />");
                mq_msg.feedback |= Constants.MQFM_START_JOB;                  // Request that MQFM performs an action
            }

            // This part is variable
            xml.append("<Directory>" + escapeXml(remoteDirectory) + "</Directory>");
            xml.append("<File>" + escapeXml(remoteFilename) + "</File>");
            
            // Finish the static XML
            xml.append("</Remote>");
            xml.append("</MQFM_Msg>");

            // the length of the XML header is stored big-endian in the first 4 bytes of the correlId
            byte[] msgArray = xml.toString().getBytes("ISO-8859-1");
            // ISO-8859-1 gives one byte per char, so headerLength equals the number of bytes
            // written; chars outside that set are replaced by the encoder.
            int headerLength = msgArray.length;
            // Example: a 300-byte header stores 0x00 0x00 0x01 0x2C in bytes 0 to 3, recording
            // where the header ends and the file data written after it begins; the other
            // correlationId bytes stay as cloned.
            mq_msg.correlationId[0] = (byte)((headerLength >>> 24) & 0xFF);
            mq_msg.correlationId[1] = (byte)((headerLength >>> 16) & 0xFF);
            mq_msg.correlationId[2] = (byte)((headerLength >>>  8) & 0xFF);
            mq_msg.correlationId[3] = (byte)((headerLength >>>  0) & 0xFF);
            // The header goes first in the body, so file data written by the callers follows it
            // directly.
            mq_msg.write(msgArray);
        }
        
        return mq_msg;
    }

    /**
     * Escape the XML special characters of a value placed in the control XML.
     */
    private static String escapeXml(String value)
    {
        // A null value is returned unchanged rather than escaped.
        if (value == null)
        {
            return value;
        }
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            // Example: R&D "x" becomes R&amp;D &quot;x&quot;; every other char, including
            // non-ASCII, is copied as is.
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Runs after a file was fully put: first a local job named by jobXmlFile, then either archive
     * or delete of the source, with archive taking precedence when both are set. Any failure
     * propagates even though the message is already sent.
     */
    private void handlePostCommon(SendObject so) throws JDOMException, IOException, MQFMException
    {
        if (so.jobXmlFile != null)
        {
            new RunJob().launch(so.jobXmlFile);
        }

        if (so.archiveFile)
        {
            // Do the simple token replacement for the archive directory
            String archiveDirectory = Tokens.replace(so.archiveDirectory, MQFM.userProperties);
            String archiveFilename = null;
            
            if (so.archiveFileName != null)
            {
                // The archive name pattern is token-expanded against the source file name; without
                // a pattern, the source's own name is kept.
                archiveFilename = Tokens.replace(so.actionName, so.archiveFileName, IO.getFileName(so.srcFilename));
            }
            else
            {
                archiveFilename = IO.getFileName(so.srcFilename);
            }
            
            // Checked before the move, so a missing directory is created first when
            // archiveCreateDir allows.
            handleDirectoryCheck(so.archiveCreateDir, archiveDirectory);
            
            IO.archiveFile(so.srcFilename, archiveDirectory, archiveFilename);
        }
        else if (so.deleteFile)
        {
            IO.deleteFile(so.srcFilename);
        }
    }
    
    /***********************************************************************************************************
     * Archive directory check - create the directory if allowed
     * 
     * @param createFlag
     * @param directory
     * @throws IOException
     **********************************************************************************************************/
    private void handleDirectoryCheck(boolean createFlag, String directory) throws IOException 
    {
        // A missing directory with createFlag false is left alone and raises no error here; an
        // existing path is accepted without checking that it is a directory.
        if (!(new File(directory).exists()) && createFlag) 
        {
            // mkdirs also creates missing parent directories; false from it becomes the
            // IOException below.
            boolean success = (new File(directory)).mkdirs();
            
            if (success)
            {
                MQFM.logger.info("Successfully created archive directory: " + directory);
            }
            else
            {
                String msg = "Cannot create archive directory: " + directory;
                MQFM.logger.fatal(msg);
                MQFM.globalErrorText = msg;
                throw new IOException ("createArchiveDirectory: " + msg);
            }
        } 
    } 

}
