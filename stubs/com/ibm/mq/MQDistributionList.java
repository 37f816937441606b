/*
 * Stand-in for the IBM MQ client's MQDistributionList: each put stores one copy of the message on
 * every queue of the list.
 */
package com.ibm.mq;

public class MQDistributionList
{
	private final MQQueue[] queues;

	MQDistributionList(MQQueue[] queues)
	{
		this.queues = queues;
	}

	public synchronized void put(MQMessage msg, MQPutMessageOptions pmo) throws MQException
	{
		// the first queue's handle keeps the list's message and group identifiers
		queues[0].stamp(msg, pmo.options);
		for (MQQueue q : queues)
		{
			q.store(msg, pmo.options);
		}
	}

	public void close() throws MQException
	{
	}
}
