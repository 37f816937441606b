/*
 * Stand-in for the IBM MQ client's security exit type. The file-backed stand-in never calls an
 * exit, so the type has no members.
 */
package com.ibm.mq;

public interface MQSecurityExit
{
}
