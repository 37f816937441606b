/*
 * Stand-in for the MQAUSXJ2EE security exit that CWSX hands to the MQ client; like the MQAUSXJ
 * stand-in, it only keeps what it is given.
 */
package biz.calvovia.mqausx;

public class MQAUSXJ2EE extends MQAUSXJ
{
	public MQAUSXJ2EE()
	{
	}

	public MQAUSXJ2EE(String data)
	{
		super(data);
	}

	public MQAUSXJ2EE(String user, String password)
	{
		super(user, password);
	}
}
