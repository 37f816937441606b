/*
 * Sends files to a WebSphere MQ queue. doWork builds an MQObject from the SendObject's queue
 * manager, queue, MQ XML file and CCDT file, checks and dumps it, then connects an MQPutFile. It
 * then puts either a wildcard set of files or one file. Each caught exception is logged, its
 * message is stored in MQFM.globalErrorText and the result becomes 99. The put connection is
 * disconnected in finally whenever it was created, and onErrorFail false turns any result into 0.
 */
package biz.calvovia.mqfm.actions;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.action.objects.SendObject;
import biz.calvovia.mqfm.mq.MQPutFile;
import biz.calvovia.mqfm.mq.objects.MQObject;
import biz.calvovia.mqfm.objects.MQFMException;

import com.ibm.mq.MQException;

import java.io.IOException;

import org.jdom.JDOMException;

/**
 * <b>SendAction</b><br/>
 * <br/>
 * SendAction is a class which contains the ability to send files to a WebSphere MQ queue.
 * 
 *
 */
public class SendAction extends FMAction 
{
   private SendObject     so;
   /**
    * Replaced with a new MQObject on every doWork call.
    */
   private MQObject       mq;
   
   /**
    * Constructor for SendAction. 
    * @param so SendObject
    */
   public SendAction(SendObject so) 
   {
   	super(so.actionName);
      this.so = so;
   }
   

   /**
    * This method sends one or more messages to a WebSphere MQ queue.
    */
   public int doWork() 
   {
      int               rc = 0;
      MQPutFile         pf = null;
      
      so.printValues();
      
      // Built before the try, so anything this constructor throws is not handled by the catch
      // blocks below and goes straight to the caller.
      mq = new MQObject(so.qMgrName, so.qObject, so.mqXMLFile, so.CCDTFile);
      
      try
      {
         // The queue manager is checked and the user parameters dumped before any connection is
         // opened.
         mq.checkQM();
         mq.DumpUserParms();
         
         // pf is assigned before connect, so a failing connect still reaches disconnect in the
         // finally block.
         pf = new MQPutFile(mq);
         pf.connect();

         if (so.srcFilename.indexOf('*') != -1)
         {
            rc = pf.putManyMsgs(so);              		// we have a filename with wildcard(s) bulk put or puts
         }
         else
         {
            rc = pf.simplePut1(so);                		// simple put of a single file
         }
      }
      catch (JDOMException jde)
      {
         MQFM.logger.fatal("JDOMException: " + jde.getLocalizedMessage());
         
         if (jde.getCause() != null)
         {
            MQFM.logger.fatal(jde.getCause().toString());
         }
         MQFM.globalErrorText = jde.getLocalizedMessage();
         rc = 99;
      }
      catch (IOException ioe)
      {
         MQFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
         
         if (ioe.getCause() != null)
         {
            MQFM.logger.fatal(ioe.getCause().toString());
         }
         MQFM.globalErrorText = ioe.getLocalizedMessage();
         rc = 99;
      }
      catch (MQException mqe)
      {
         // Caught ahead of the MQFMException and general Exception handlers; its completion and
         // reason codes are logged as well as the message.
         MQFM.logger.fatal("MQException: " + mqe.getLocalizedMessage());
         
         if (mqe.getCause() != null)
         {
            MQFM.logger.fatal("MQException: " + mqe.getCause());
         }
         MQFM.logger.fatal("MQCC=" + mqe.completionCode + " : MQRC=" + mqe.reasonCode);
         MQFM.globalErrorText = mqe.getLocalizedMessage();
         rc = 99;
      }
      catch (MQFMException mqfme)
      {
         MQFM.logger.fatal("MQFMException: " + mqfme.getLocalizedMessage());
         
         MQFM.globalErrorText = mqfme.getLocalizedMessage();
         rc = 99;
      }
      catch (Exception e)
      {
         // Last handler, so it also takes runtime exceptions from the MQ calls.
         MQFM.logger.fatal(e.getLocalizedMessage());
         
         if (e.getCause() != null)
         {
            MQFM.logger.fatal(e.getCause().toString());
         }
         MQFM.globalErrorText = e.getLocalizedMessage();
         rc = 99;
      }
      finally
      {
         // pf is still null when the failure happened before the MQPutFile was created, so there
         // is nothing to disconnect.
         if (pf != null)
         {
            pf.disconnect();
         }
      }
      
      // With onErrorFail false, a failure still logs and sets globalErrorText but reports 0, so
      // the caller carries on.
      if (!so.onErrorFail)
      {
         rc = 0;
      } 
      return rc;
   }
}
