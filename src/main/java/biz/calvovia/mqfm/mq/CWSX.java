package biz.calvovia.mqfm.mq;

import biz.calvovia.mqausx.MQAUSXJ;
import biz.calvovia.mqausx.MQAUSXJ2EE;
import biz.calvovia.mqfm.mq.objects.MQObject;

import com.ibm.mq.MQSecurityExit;

public class CWSX
{	
	private CWSX()
	{
		// no op
	}	
	
	public static MQSecurityExit getMQAUSXJ(MQObject mqo)
	{
		MQSecurityExit msa = null;
		
		if ("biz.calvovia.mqausx.MQAUSXJ2EE".equals(mqo.securityExit))
		{
			if (mqo.securityExitData != null)
			{
				MQAUSXJ2EE m = new MQAUSXJ2EE(mqo.securityExitData);
				msa = m;
			}
			else if (mqo.userID != null && mqo.password != null)
			{
				MQAUSXJ2EE m = new MQAUSXJ2EE(mqo.userID, mqo.password);
				msa = m;
			}
			else
			{
				MQAUSXJ2EE m = new MQAUSXJ2EE();
				msa = m;
			}
		}
		else
		{
			if (mqo.securityExitData != null)
			{
				MQAUSXJ m = new MQAUSXJ(mqo.securityExitData);
				msa = m;
			}
			else if (mqo.userID != null && mqo.password != null)
			{
				MQAUSXJ m = new MQAUSXJ(mqo.userID, mqo.password);
				msa = m;
			}
			else
			{
				MQAUSXJ m = new MQAUSXJ();
				msa = m;
			}
		}
		
		return msa;
	}
}
