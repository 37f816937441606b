/*
 * Stand-in for the IBM MQ client's MQMessage, written for MQFM from its callers: the descriptor
 * fields MQFM uses and a body that is written and read through one cursor.
 */
package com.ibm.mq;

import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

public class MQMessage
{
	public byte[] messageId = new byte[24];
	public byte[] correlationId = new byte[24];
	public byte[] groupId = new byte[24];
	public byte[] accountingToken = new byte[32];
	public int feedback = 0;
	public String format = MQC.MQFMT_NONE;
	public int messageFlags = 0;
	public String userId = "";
	public String applicationIdData = "";
	public int persistence = 2; // as the queue's default
	public int priority = -1;
	public int messageType = MQC.MQMT_DATAGRAM;

	private byte[] body = new byte[0];
	private int length = 0;
	private int cursor = 0;

	public void write(byte[] data) throws IOException
	{
		if (cursor + data.length > body.length)
		{
			body = Arrays.copyOf(body, Math.max(cursor + data.length, body.length * 2));
		}
		System.arraycopy(data, 0, body, cursor, data.length);
		cursor += data.length;
		length = Math.max(length, cursor);
	}

	public void readFully(byte[] data) throws IOException
	{
		if (cursor + data.length > length)
		{
			throw new EOFException("Only " + (length - cursor) + " bytes are left in the message.");
		}
		System.arraycopy(body, cursor, data, 0, data.length);
		cursor += data.length;
	}

	public int getMessageLength()
	{
		return length;
	}

	public void clearMessage() throws IOException
	{
		body = new byte[0];
		length = 0;
		cursor = 0;
	}

	byte[] getBody()
	{
		return Arrays.copyOf(body, length);
	}

	void setBody(byte[] data)
	{
		body = data;
		length = data.length;
		cursor = 0;
	}
}
