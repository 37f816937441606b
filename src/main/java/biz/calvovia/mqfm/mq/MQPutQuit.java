/*
 * Connects through the inherited MyMQ state to a single queue or to a distribution list, puts one
 * string message with quit feedback and the QUIT text, and then closes whatever it opened. The
 * caller must run connect first, because both opens use the queue manager that connect sets.
 */
package biz.calvovia.mqfm.mq;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.action.objects.PutQuitObject;
import biz.calvovia.mqfm.mq.objects.MQObject;
import biz.calvovia.mqfm.objects.Constants;
import biz.calvovia.mqfm.objects.MQFMException;

import com.ibm.mq.MQC;
import com.ibm.mq.MQDistributionList;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;

import java.io.IOException;

/**
 * Puts the QUIT message that ends a daemon Receive on the same queue.
 */
public class MQPutQuit extends MyMQ
{
	public MQPutQuit(MQObject mqo)
	{
		super(mqo);
	}

	public void simplePut1(PutQuitObject pqo) throws MQException, IOException, MQFMException
	{
		MQQueue outQ = null;
		MQDistributionList outDL = null;

		if (mqo.disListOfQNames != null)
		{
			outDL = openOutDL(mqo.disListOfQNames);
		}
		else
		{
			outQ = openOutQ(mqo.qObject);
		}
		try
		{
			// Both opens return null after logging and setting MQFM.globalErrorText, so that text
			// becomes the exception's message.
			if (outQ == null && outDL == null)
			{
				throw new MQFMException(MQFM.globalErrorText);
			}
			MQMessage msg = new MQMessage();
			msg.feedback = MQC.MQFB_QUIT;
			msg.format = MQC.MQFMT_STRING;
			msg.write(Constants.QUIT_MSG.getBytes("ISO-8859-1"));
			if (outDL != null)
			{
				outDL.put(msg, new MQPutMessageOptions());
			}
			else
			{
				outQ.put(msg, new MQPutMessageOptions());
			}
			MQFM.logger.info("Put the QUIT message to '" + (outDL != null ? mqo.disListOfQNames : mqo.qObject) + "'");
		}
		finally
		{
			// closeQ and closeDL ignore null, so calling both works whichever handle was opened,
			// or if neither was.
			closeQ(outQ);
			closeDL(outDL);
		}
	}
}
