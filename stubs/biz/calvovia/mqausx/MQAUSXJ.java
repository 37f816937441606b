/*
 * Stand-in for the MQAUSXJ security exit that CWSX hands to the MQ client. The file-backed MQ
 * stand-in signs no one in, so it only keeps what it is given.
 */
package biz.calvovia.mqausx;

import com.ibm.mq.MQSecurityExit;

public class MQAUSXJ implements MQSecurityExit
{
	private String data = null;
	private String user = null;
	private String password = null;

	public MQAUSXJ()
	{
	}

	public MQAUSXJ(String data)
	{
		this.data = data;
	}

	public MQAUSXJ(String user, String password)
	{
		this.user = user;
		this.password = password;
	}
}
