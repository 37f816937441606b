/*
 * Stand-in for the IBM MQ client's MQQueue, written for MQFM from its callers. A queue is a
 * folder and each message one file in it; file names sort in put order, so gets are first in,
 * first out, and separate processes share the queue.
 */
package com.ibm.mq;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;

public class MQQueue
{
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final String PROCESS_TAG = Long.toHexString(RANDOM.nextLong());
	private static long lastStamp = 0;

	private final MQQueueManager qMgr;
	private final File dir;
	private byte[] openGroupId = null;

	MQQueue(MQQueueManager qMgr, File dir)
	{
		this.qMgr = qMgr;
		this.dir = dir;
	}

	public synchronized void put(MQMessage msg, MQPutMessageOptions pmo) throws MQException
	{
		stamp(msg, pmo.options);
		store(msg, pmo.options);
	}

	/**
	 * Gives the message a new identifier in place of MQMI_NONE and, under logical order, the
	 * identifier of the group it belongs to, one per group.
	 */
	void stamp(MQMessage msg, int options)
	{
		if (Arrays.equals(msg.messageId, MQC.MQMI_NONE))
		{
			msg.messageId = newId();
		}
		if ((options & MQC.MQPMO_LOGICAL_ORDER) != 0
				&& (msg.messageFlags & (MQC.MQMF_MSG_IN_GROUP | MQC.MQMF_LAST_MSG_IN_GROUP)) != 0)
		{
			if (openGroupId == null)
			{
				openGroupId = newId();
			}
			msg.groupId = openGroupId.clone();
			if ((msg.messageFlags & MQC.MQMF_LAST_MSG_IN_GROUP) != 0)
			{
				openGroupId = null;
			}
		}
	}

	void store(MQMessage msg, int options) throws MQException
	{
		String name = nextName();
		File done = new File(dir, name);
		File pending = new File(dir, "." + name);
		int flags = msg.messageFlags;
		if ((flags & MQC.MQMF_LAST_MSG_IN_GROUP) != 0)
		{
			flags |= MQC.MQMF_MSG_IN_GROUP;
		}
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(pending))))
		{
			out.write(msg.groupId);
			out.write(msg.messageId);
			out.write(msg.correlationId);
			out.write(msg.accountingToken);
			out.writeInt(msg.feedback);
			out.writeInt(flags);
			out.writeInt(msg.persistence);
			out.writeInt(msg.priority);
			out.writeInt(msg.messageType);
			out.writeUTF(msg.format == null ? "" : msg.format);
			out.writeUTF(msg.userId == null ? "" : msg.userId);
			out.writeUTF(msg.applicationIdData == null ? "" : msg.applicationIdData);
			byte[] body = msg.getBody();
			out.writeInt(body.length);
			out.write(body);
		}
		catch (IOException e)
		{
			pending.delete();
			throw new MQException(MQC.MQCC_FAILED, MQC.MQRC_RESOURCE_PROBLEM);
		}
		if ((options & MQC.MQPMO_SYNCPOINT) != 0)
		{
			qMgr.addUnit(pending, done);
		}
		else if (!pending.renameTo(done))
		{
			throw new MQException(MQC.MQCC_FAILED, MQC.MQRC_RESOURCE_PROBLEM);
		}
	}

	/**
	 * In this stub, messages come back strictly in put order, and get options other than wait,
	 * syncpoint and group matching are ignored, so MQGMO_CONVERT converts nothing. In the IBM MQ
	 * client, the queue manager can convert message data and can deliver by priority.
	 */
	public void get(MQMessage msg, MQGetMessageOptions gmo) throws MQException
	{
		long deadline = System.currentTimeMillis();
		if ((gmo.options & MQC.MQGMO_WAIT) != 0)
		{
			deadline = gmo.waitInterval < 0 ? Long.MAX_VALUE : deadline + gmo.waitInterval;
		}
		boolean matchGroup = (gmo.matchOptions & MQC.MQMO_MATCH_GROUP_ID) != 0;
		while (true)
		{
			String[] names = dir.list((d, n) -> !n.startsWith(".") && n.endsWith(".msg"));
			Arrays.sort(names);
			for (String name : names)
			{
				File file = new File(dir, name);
				try
				{
					if (matchGroup && !Arrays.equals(readId(file), msg.groupId))
					{
						continue;
					}
					// renaming claims the message; another process that took it first makes this fail
					File claimed = new File(dir, "." + name + "." + PROCESS_TAG + Thread.currentThread().getId());
					if (!file.renameTo(claimed))
					{
						continue;
					}
					load(claimed, msg);
					if ((gmo.options & MQC.MQGMO_SYNCPOINT) != 0)
					{
						qMgr.addUnit(claimed, file);
					}
					else
					{
						claimed.delete();
					}
					return;
				}
				catch (IOException e)
				{
					// taken by another process meanwhile
				}
			}
			if (System.currentTimeMillis() >= deadline)
			{
				throw new MQException(MQC.MQCC_FAILED, MQC.MQRC_NO_MSG_AVAILABLE);
			}
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				throw new MQException(MQC.MQCC_FAILED, MQC.MQRC_NO_MSG_AVAILABLE);
			}
		}
	}

	/**
	 * Closing releases nothing in this stub, unlike the IBM MQ client, where close ends the queue
	 * handle.
	 */
	public void close() throws MQException
	{
	}

	private static byte[] readId(File file) throws IOException
	{
		try (DataInputStream in = new DataInputStream(new FileInputStream(file)))
		{
			byte[] id = new byte[24];
			in.readFully(id);
			return id;
		}
	}

	private static void load(File file, MQMessage msg) throws IOException
	{
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file))))
		{
			msg.groupId = new byte[24];
			msg.messageId = new byte[24];
			msg.correlationId = new byte[24];
			msg.accountingToken = new byte[32];
			in.readFully(msg.groupId);
			in.readFully(msg.messageId);
			in.readFully(msg.correlationId);
			in.readFully(msg.accountingToken);
			msg.feedback = in.readInt();
			msg.messageFlags = in.readInt();
			msg.persistence = in.readInt();
			msg.priority = in.readInt();
			msg.messageType = in.readInt();
			msg.format = in.readUTF();
			msg.userId = in.readUTF();
			msg.applicationIdData = in.readUTF();
			byte[] body = new byte[in.readInt()];
			in.readFully(body);
			msg.setBody(body);
		}
	}

	private static byte[] newId()
	{
		byte[] id = new byte[24];
		RANDOM.nextBytes(id);
		return id;
	}

	private static synchronized String nextName()
	{
		lastStamp = Math.max(System.currentTimeMillis() * 1000, lastStamp + 1);
		return String.format("%019d-%s.msg", lastStamp, PROCESS_TAG);
	}
}
