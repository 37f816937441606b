/*
 * Stand-in for the IBM MQ client's MQEnvironment. It keeps the client connection settings that
 * MQFM sets; the file-backed stand-in reaches its queue folders whatever they say.
 */
package com.ibm.mq;

public class MQEnvironment
{
	public static String hostname = null;
	public static String channel = null;
	public static int port = 1414;
	public static String userID = null;
	public static String password = null;
	public static String sslCipherSuite = null;
	public static MQSecurityExit securityExit = null;

	private MQEnvironment()
	{
	}
}
