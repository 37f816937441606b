/*
 * Stand-in for the IBM MQ client's distribution list item: one target queue.
 */
package com.ibm.mq;

public class MQDistributionListItem
{
	public String queueName = null;
	public String queueManagerName = null;
}
