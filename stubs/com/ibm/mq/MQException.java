/*
 * Stand-in for the IBM MQ client's MQException, written for MQFM from its callers: a failed call
 * with its completion and reason codes.
 */
package com.ibm.mq;

public class MQException extends Exception
{
	private static final long serialVersionUID = 1L;

	public int completionCode;
	public int reasonCode;

	public MQException(int completionCode, int reasonCode)
	{
		super("MQ call failed: completion code " + completionCode + ", reason " + reasonCode);
		this.completionCode = completionCode;
		this.reasonCode = reasonCode;
	}
}
