/*
 * Stand-in for the IBM MQ client's MQC constants, written for MQFM from its callers because no
 * queue manager can run here. It holds only the constants that MQFM and this stand-in name, with
 * their real values.
 */
package com.ibm.mq;

public interface MQC
{
	byte[] MQMI_NONE = new byte[24];
	byte[] MQCI_NONE = new byte[24];
	byte[] MQGI_NONE = new byte[24];

	String MQFMT_NONE = "        ";
	String MQFMT_STRING = "MQSTR   ";

	int MQFB_QUIT = 256;
	int MQMT_DATAGRAM = 8;
	int MQPER_NOT_PERSISTENT = 0;
	int MQPER_PERSISTENT = 1;

	int MQMF_MSG_IN_GROUP = 8;
	int MQMF_LAST_MSG_IN_GROUP = 16;

	int MQMO_NONE = 0;
	int MQMO_MATCH_GROUP_ID = 4;

	int MQGMO_WAIT = 1;
	int MQGMO_SYNCPOINT = 2;
	int MQGMO_FAIL_IF_QUIESCING = 8192;
	int MQGMO_CONVERT = 16384;
	int MQGMO_LOGICAL_ORDER = 32768;

	int MQPMO_SYNCPOINT = 2;
	int MQPMO_SET_IDENTITY_CONTEXT = 1024;
	int MQPMO_FAIL_IF_QUIESCING = 8192;
	int MQPMO_LOGICAL_ORDER = 32768;

	int MQOO_INPUT_AS_Q_DEF = 1;
	int MQOO_OUTPUT = 16;
	int MQOO_SET_IDENTITY_CONTEXT = 1024;
	int MQOO_FAIL_IF_QUIESCING = 8192;

	int MQCC_FAILED = 2;
	int MQRC_NO_MSG_AVAILABLE = 2033;
	int MQRC_Q_MGR_NAME_ERROR = 2058;
	int MQRC_UNKNOWN_OBJECT_NAME = 2085;
	int MQRC_RESOURCE_PROBLEM = 2102;
}
