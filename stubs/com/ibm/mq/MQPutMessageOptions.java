/*
 * Stand-in for the IBM MQ client's put options: MQPMO_SYNCPOINT and MQPMO_LOGICAL_ORDER are
 * honoured.
 */
package com.ibm.mq;

public class MQPutMessageOptions
{
	public int options = 0;
}
