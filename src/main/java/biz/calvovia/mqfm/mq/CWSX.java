/*
 * Builds the security exit for an MQObject's connection. It picks the J2EE variant when
 * securityExit names that class and the plain one otherwise. Each is built from securityExitData
 * if set, else from a user ID and password pair when both are set, else with no arguments.
 */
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
				msa = new MQAUSXJ2EE(mqo.securityExitData);
			}
			else if (mqo.userID != null && mqo.password != null)
			{
				msa = new MQAUSXJ2EE(mqo.userID, mqo.password);
			}
			else
			{
				msa = new MQAUSXJ2EE();
			}
		}
		else
		{
			if (mqo.securityExitData != null)
			{
				msa = new MQAUSXJ(mqo.securityExitData);
			}
			else if (mqo.userID != null && mqo.password != null)
			{
				msa = new MQAUSXJ(mqo.userID, mqo.password);
			}
			else
			{
				msa = new MQAUSXJ();
			}
		}
		
		return msa;
	}
}
