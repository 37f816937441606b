/*
 * Stand-in for the IBM MQ client's get options: MQGMO_WAIT with waitInterval (milliseconds, -1
 * for no limit), MQGMO_SYNCPOINT and MQMO_MATCH_GROUP_ID are honoured.
 */
package com.ibm.mq;

public class MQGetMessageOptions
{
	public int options = 0;
	public int matchOptions = MQC.MQMO_NONE;
	public int waitInterval = 0;
}
