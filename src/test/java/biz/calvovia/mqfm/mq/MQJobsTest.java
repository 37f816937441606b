package biz.calvovia.mqfm.mq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.WorkflowTest;
import biz.calvovia.mqfm.handlers.JZip;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.StandardOpenOption;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;

/**
 * Send, Receive, PutQuit and Watch through the file-backed MQ stand-in.
 */
public class MQJobsTest extends WorkflowTest
{
	private static String mq(String queue)
	{
		// The queue name is spliced in without escaping, so it must be text that is valid inside
		// an XML element.
		return "<MQ><QMgrName>QM1</QMgrName><QueueName>" + queue + "</QueueName></MQ>";
	}

	private static String receive(String queue, String attributes, String inner)
	{
		// Every receive built here turns off get-with-convert and sets createdir; attributes such
		// as the run mode or passphrase go in raw, and inner comes after the MQ element, for
		// example a Default directory override.
		return "<Receive getwithconvert=\"N\" createdir=\"Y\" " + attributes + ">" + mq(queue) + inner + "</Receive>";
	}

	private static byte[] randomFile(String path, int size) throws Exception
	{
		byte[] data = new byte[size];
		// Seeding Random with the size makes the content repeatable per size: two calls with 3000
		// give the same 3000 bytes.
		new Random(size).nextBytes(data);
		write(path, "");
		// Files.write truncates whatever the empty write left, so the file holds exactly size
		// bytes.
		Files.write(new File(HOME, path).toPath(), data);
		return data;
	}

	private static byte[] bytes(String path) throws Exception
	{
		return Files.readAllBytes(new File(HOME, path).toPath());
	}

	@Test
	public void aSentFileArrivesUnderItsRemoteNames() throws Exception
	{
		String d = dir("send1");
		byte[] data = randomFile(d + "/out/data.bin", 3000);
		// The remote name ${FILE_PREFIX}.got turns data.bin into data.got, as the assertion after
		// the receive checks.
		assertEquals(0, runActions("send1", "<Send format=\"S\" persistence=\"Y\" delete=\"N\">" + mq("SEND1")
				+ "<File dir=\"" + d + "/out\">data.bin</File><Remote><Directory>" + d + "/in</Directory>"
				+ "<FileName>${FILE_PREFIX}.got</FileName></Remote></Send>"));
		// Run mode S takes one message, which is enough because only one was put.
		assertEquals(0, runActions("recv1", receive("SEND1", "run=\"S\"", "")));
		assertArrayEquals(data, bytes(d + "/in/data.got"));

		// an archive folder that cannot be made fails the send, though its message went
		assertEquals(99, runActions("send2", "<Send format=\"S\" persistence=\"Y\" delete=\"N\" createdir=\"Y\">" + mq("SEND1")
				+ "<File dir=\"" + d + "/out\">data.bin</File><Archive todir=\"" + d + "/out/data.bin/sub\"/></Send>"));
		// The archive target lies under data.bin, which is a plain file, so the folder cannot be
		// made even with createdir; run mode E still finds the message.
		assertEquals(0, runActions("recv2", receive("SEND1", "run=\"E\"", "")));
		// With delete="N", out/data.bin must still hold the bytes written at the start.
		assertArrayEquals(data, bytes(d + "/out/data.bin"));
	}

	@Test(timeout = 60000)
	public void aFileOverTheMessageLimitGoesAsAZippedEncryptedGroup() throws Exception
	{
		String d = dir("group");
		// The size is 8,380,010 bytes, just over twice 4,190,000. Random bytes barely compress, so
		// the zipped file still exceeds the message limit and must go as a group.
		byte[] data = randomFile(d + "/out/big.bin", 4190000 * 2 + 10);
		assertEquals(0, runActions("group1", "<Send format=\"Z\" persistence=\"Y\" delete=\"Y\" passphrase=\"pw\" keysize=\"192\">"
				+ mq("GROUP") + "<File dir=\"" + d + "/out\">big.bin</File><Remote><Directory>" + d + "/in</Directory></Remote></Send>"));
		// delete="Y" removes the source file once the group has been put.
		assertFalse(exists(d + "/out/big.bin"));
		// with the wrong passphrase each message of the group goes to the backout queue once
		assertEquals(0, runActions("group2", "<Receive getwithconvert=\"N\" createdir=\"Y\" run=\"E\" passphrase=\"no\" keysize=\"192\">"
				+ "<MQ><QMgrName>QM1</QMgrName><QueueName>GROUP</QueueName><BackOutQName>GROUP.BAD</BackOutQName></MQ></Receive>"));
		// This older target is about 9,000,054 characters, longer than the 8,380,010-byte group,
		// so the comparison below fails if the receive writes over the file without truncating it.
		write(d + "/in/big.bin", "an older and longer file would otherwise keep its tail" + new String(new byte[9000000]));
		// Reading GROUP.BAD with the right passphrase must rebuild the whole file, so the
		// backed-out messages keep their group together.
		assertEquals(0, runActions("group3", receive("GROUP.BAD", "run=\"E\" passphrase=\"pw\" keysize=\"192\"", "")));
		assertArrayEquals(data, bytes(d + "/in/big.bin"));
	}

	@Test
	public void appendAddsEachMessageAndGroupToTheExistingFile() throws Exception
	{
		String d = dir("append");
		write(d + "/in/joined.txt", "old;");
		write(d + "/out/a.txt", "A;");
		// At 4,190,010 bytes, big.bin is the case the test name calls a group; a.txt is a single
		// message.
		byte[] big = randomFile(d + "/out/big.bin", 4190000 + 10);
		String send = "";
		// Both sends name the same remote file, joined.txt, so the receive appends their contents
		// in put order.
		for (String f : new String[] { "a.txt", "big.bin" })
		{
			send += "<Send format=\"S\" persistence=\"Y\" delete=\"N\">" + mq("APPEND") + "<File dir=\"" + d + "/out\">" + f
					+ "</File><Remote><Directory>" + d + "/in</Directory><FileName>joined.txt</FileName></Remote></Send>";
		}
		assertEquals(0, runActions("append1", send));
		assertEquals(0, runActions("append2", receive("APPEND", "run=\"E\" append=\"Y\"", "")));
		byte[] got = bytes(d + "/in/joined.txt");
		// The first 6 bytes are "old;" followed by "A;", so the message from a.txt lands after the
		// existing text and before the group. Every remaining byte must equal big.
		assertEquals("old;A;", new String(got, 0, 6));
		assertArrayEquals(big, java.util.Arrays.copyOfRange(got, 6, got.length));
	}

	@Test
	public void aWildcardSendReachesEveryQueueOfADistributionList() throws Exception
	{
		String d = dir("dl");
		write(d + "/out/a.txt", "A");
		write(d + "/out/b.txt", "B");
		// The MQ settings file lists two target queues, the second on QM2; the send names it
		// through ${mq}.xml, which resolves to dl.xml from the Global property.
		write("mq/dl.xml", doc("MQFM_MQ", "mqfm_mq.dtd", "<QMgrName>QM1</QMgrName><DistributionList>"
				+ "<QueueName>DL.ONE</QueueName><QueueName qmgrname=\"QM2\">DL.TWO</QueueName></DistributionList>"));
		assertEquals(0, run("dl1", "<Global><Property name=\"mq\" value=\"dl\"/></Global><Actions><Send format=\"S\" persistence=\"Y\" "
				+ "delete=\"N\"><MQ><MQFile>${mq}.xml</MQFile></MQ><File dir=\"" + d + "/out\">*.txt</File><Remote><Directory>" + d
				+ "/one</Directory></Remote></Send></Actions>"));
		// Both copies carry the remote directory /one. The second receive therefore uses a Default
		// Directory override to put its files under /two.
		assertEquals(0, runActions("dl2", receive("DL.ONE", "run=\"E\"", "")
				+ "<Receive getwithconvert=\"N\" run=\"E\" createdir=\"Y\"><MQ><QMgrName>QM2</QMgrName><QueueName>DL.TWO</QueueName></MQ>"
				+ "<Default><Directory override=\"Y\">" + d + "/two</Directory></Default></Receive>"));
		for (String to : new String[] { "one", "two" })
		{
			assertEquals("A", read(d + "/" + to + "/a.txt"));
			assertEquals("B", read(d + "/" + to + "/b.txt"));
		}
	}

	@Test
	public void theRemoteJobOfEachMessageRuns() throws Exception
	{
		String d = dir("remotejob");
		write(d + "/out/f.txt", "F");
		String longDirectory = d + "/in/a/directory/name/too/long/for/the/descriptor";
		// Each pair is a job name and the remote directory of its send; the third case uses the
		// long directory path as it stands.
		String[][] sends = { { "touchlongername", d + "/in" }, { "tj", d + "/in2" }, { "header", longDirectory } };
		String actions = "";
		for (String[] send : sends)
		{
			// Each job touches <name>.ran under the absolute path of d, so the marker lands there
			// whatever directory the job runs in.
			write("jobs/" + send[0] + ".xml", doc("MQFM_Job", "job.dtd", "<Job name=\"" + send[0] + "\"><Command wait=\"Y\">/bin/sh"
					+ "</Command><Parm>-c</Parm><Parm>touch " + new File(HOME, d).getAbsolutePath() + "/" + send[0] + ".ran</Parm></Job>"));
			actions += "<Send format=\"S\" persistence=\"N\" delete=\"N\">" + mq("REMOTEJOB") + "<File dir=\"" + d + "/out\">f.txt</File>"
					+ "<Remote><Execute xmlfile=\"" + send[0] + ".xml\"/><Directory>" + send[1] + "</Directory></Remote></Send>";
		}
		assertEquals(0, runActions("remotejob1", actions));
		assertEquals(0, runActions("remotejob2", receive("REMOTEJOB", "run=\"E\"", "")));
		for (String[] send : sends)
		{
			// The marker file shows that job ran; the assertion message names the job if it is
			// missing.
			assertTrue(send[0], exists(d + "/" + send[0] + ".ran"));
			assertEquals("F", read(send[1] + "/f.txt"));
		}
	}

	@Test
	public void runSTakesOneMessageEEmptiesTheQueueAndDEndsOnPutQuit() throws Exception
	{
		String d = dir("runmodes");
		String send = "";
		for (int i = 1; i <= 5; i++)
		{
			write(d + "/out/" + i + ".txt", "" + i);
			send += "<Send format=\"S\" persistence=\"N\" delete=\"N\">" + mq("RUNMODES") + "<File dir=\"" + d + "/out\">" + i
					+ ".txt</File><Remote><Directory>" + d + "/in</Directory></Remote></Send>";
		}
		assertEquals(0, runActions("runmodes1", send));
		assertEquals(0, runActions("runmodes2", receive("RUNMODES", "run=\"S\"", "")));
		// Run mode S took exactly one of the five messages.
		assertEquals(1, new File(HOME, d + "/in").list().length);
		assertEquals(0, runActions("runmodes3", receive("RUNMODES", "run=\"E\"", "")));
		// Run mode E drained the other four, so five files are now present.
		assertEquals(5, new File(HOME, d + "/in").list().length);

		write(d + "/out/6.txt", "6");
		// The replacement strings have equal length, so the index found in the original send still
		// ends the first Send, which now names 6.txt. "1.txt" occurs only in that first Send; the
		// PutQuit is appended after it.
		assertEquals(0, runActions("runmodes4", send.replace("1.txt", "6.txt").substring(0, send.indexOf("</Send>") + 7)
				+ "<PutQuit>" + mq("RUNMODES") + "</PutQuit>"));
		long start = System.currentTimeMillis();
		assertEquals(0, runActions("runmodes5", receive("RUNMODES", "run=\"D\"", "")));
		// Run mode D waits for messages until the PutQuit arrives, so it must return well under 30
		// seconds.
		assertTrue(System.currentTimeMillis() - start < 30000);
		assertEquals("6", read(d + "/in/6.txt"));
	}

	@Test
	public void anEncryptedMessageReceivedWithoutPassphraseGoesToTheBackOutQueue() throws Exception
	{
		String d = dir("backout");
		write(d + "/out/s.txt", "secret");
		assertEquals(0, runActions("backout1", "<Send format=\"S\" persistence=\"Y\" delete=\"N\" passphrase=\"pw\">" + mq("BACKOUT.IN")
				+ "<File dir=\"" + d + "/out\">s.txt</File><Remote><Directory>" + d + "/in</Directory></Remote></Send>"));
		// This receive has no passphrase and no createdir.
		assertEquals(0, runActions("backout2", "<Receive getwithconvert=\"N\" run=\"E\"><MQ><QMgrName>QM1</QMgrName>"
				+ "<QueueName>BACKOUT.IN</QueueName><BackOutQName>BACKOUT.BAD</BackOutQName></MQ></Receive>"));
		assertFalse(exists(d + "/in/s.txt"));
		// The backout queue still holds the encrypted message, and the right passphrase restores
		// it.
		assertEquals(0, runActions("backout3", receive("BACKOUT.BAD", "run=\"E\" passphrase=\"pw\"", "")));
		assertEquals("secret", read(d + "/in/s.txt"));
	}

	/**
	 * The timeout fails the test if decompressing bad data loops instead of throwing.
	 */
	@Test(timeout = 20000)
	public void cutOffOrCorruptCompressedDataIsAnError() throws Exception
	{
		byte[] zipped = JZip.compressData(new byte[100000]);
		byte[] corrupt = zipped.clone();
		corrupt[0] = 0;
		// There are two bad inputs: the first half of the compressed data, and the whole of it
		// with its first byte zeroed. Each must raise IOException.
		for (byte[] bad : new byte[][] { Arrays.copyOf(zipped, zipped.length / 2), corrupt })
		{
			try
			{
				JZip.decompressData(bad);
				fail();
			}
			catch (IOException expected)
			{
			}
		}
	}

	@Test
	public void mqSettingsWithoutAQueueFailTheAction() throws Exception
	{
		String d = dir("noqueue");
		write(d + "/f.txt", "F");
		// The MQ element names only a queue manager, so the send fails with 99 and the global
		// error text mentions the queue name.
		assertEquals(99, runActions("noqueue", "<Send format=\"S\" persistence=\"Y\" delete=\"N\"><MQ><QMgrName>QM1</QMgrName></MQ>"
				+ "<File dir=\"" + d + "\">f.txt</File></Send>"));
		assertTrue(MQFM.globalErrorText.contains("queue name"));
	}

	@Test
	public void aWatchSendsNewFilesOfADirectoryAndAChangedFile() throws Exception
	{
		String d = dir("watch");
		File home = new File(HOME, d + "/home");
		copyHome(home);
		new File(home, "drop").mkdirs();
		new File(home, "gone").mkdirs();
		write(d + "/home/single.txt", "v1");
		write(d + "/home/mq/wd.xml", doc("MQFM_MQ", "mqfm_mq.dtd", "<QMgrName>QM1</QMgrName>"));
		String send = "<WatchSend priority=\"1\" format=\"S\" persistence=\"Y\" delete=\"Y\">";
		// There are four watches: "gone" is deleted once the watches are read; "locked" sends at
		// startup; the drop folder sends only .dat files to WATCH.DIR, with the queue manager
		// taken from wd.xml; and single.txt is zipped and kept (delete N).
		write(d + "/home/watch/w.xml", doc("MQFM_Watch", "watch.dtd", "<PollInterval>5</PollInterval>"
				+ "<Watch type=\"D\"><Directory sendonstartup=\"N\">gone</Directory>" + send + mq("WATCH.GONE") + "</WatchSend></Watch>"
				+ "<Watch type=\"D\"><Directory sendonstartup=\"Y\">locked</Directory>" + send + mq("WATCH.LOCKED") + "</WatchSend></Watch>"
				+ "<Watch type=\"D\"><Directory sendonstartup=\"N\">${drop}</Directory><Extension>dat</Extension>"
				+ send + "<MQ><MQFile>${mq}.xml</MQFile><QueueName>WATCH.DIR</QueueName></MQ></WatchSend></Watch>"
				+ "<Watch type=\"F\"><File>single.txt</File>"
				+ "<WatchSend priority=\"1\" format=\"Z\" persistence=\"Y\" delete=\"N\"><MQ><QueueName>WATCH.FILE</QueueName></MQ></WatchSend></Watch>"));
		// The Watch action supplies the settings the watches leave out: a passphrase, the default
		// queue, and a Remote with a job and an absolute directory.
		write(d + "/home/watch.xml", workflow("<Global><Property name=\"drop\" value=\"drop\"/><Property name=\"mq\" value=\"wd\"/></Global>"
				+ "<Actions><Watch xmlfile=\"w.xml\" persistence=\"Y\" delete=\"N\" passphrase=\"pw\">" + mq("WATCH.DEFAULT") + "<Remote>"
				+ "<Execute xmlfile=\"remote.xml\"/><Directory>" + new File(HOME, d).getAbsolutePath() + "/in</Directory></Remote></Watch></Actions>"));
		write("jobs/remote.xml", doc("MQFM_Job", "job.dtd", "<Job name=\"remote\"><Command wait=\"Y\">/bin/sh</Command><Parm>-c</Parm>"
				+ "<Parm>touch " + new File(HOME, d).getAbsolutePath() + "/remote.ran</Parm></Job>"));
		// files that this process holds locked when the watch first sees them
		List<FileLock> locks = new ArrayList<FileLock>();
		for (String name : new String[] { "a.dat", "b.dat", "c.dat" })
		{
			// Locking a channel opened for writing takes an exclusive lock, which stays until the
			// channel is closed.
			locks.add(FileChannel.open(write(d + "/home/locked/" + name, name).toPath(), StandardOpenOption.WRITE).lock());
		}
		// The child process is given the stub's queue folder under HOME, so the receives in this
		// test read what it put.
		Process p = start(home, "-Dmqstub.dir=" + new File(HOME, "mqstub").getAbsolutePath(), "watch.xml");
		try
		{
			// once the watches are read, a watched directory goes away
			for (int i = 0; i < 300 && !(exists(d + "/home/log/mqfm.log") && read(d + "/home/log/mqfm.log").contains("PollInterval")); i++)
			{
				Thread.sleep(100);
			}
			// The folder is empty, so delete returns true; a false return would mean it could not
			// be removed.
			assertTrue(new File(home, "gone").delete());
			write(d + "/home/drop/new.dat", "dropped");
			// skip.txt lacks the dat extension, so it must not be sent.
			write(d + "/home/drop/skip.txt", "not watched");
			// the send deletes the dropped file; the file watch sends in the same poll
			for (int i = 0; i < 300 && exists(d + "/home/drop/new.dat"); i++)
			{
				Thread.sleep(100);
			}
			// the locked files failed in that poll; released, all of them go in the next
			for (FileLock lock : locks)
			{
				lock.channel().close();
			}
			// delete="Y" empties the locked folder once all three files are sent.
			for (int i = 0; i < 300 && new File(home, "locked").list().length > 0; i++)
			{
				Thread.sleep(100);
			}
		}
		finally
		{
			// Destroying the process in finally means the child does not outlive a failed
			// assertion.
			p.destroy();
		}
		exitCode(p);
		assertFalse(exists(d + "/home/drop/new.dat"));
		assertEquals(0, new File(home, "locked").list().length);
		// the watched files went encrypted: without the passphrase they are backed out
		assertEquals(0, runActions("watch2", receive("WATCH.DIR", "run=\"E\" onerrorfail=\"N\"", "")));
		assertFalse(exists(d + "/in/new.dat"));
		// new.dat is still on WATCH.DIR for this second receive. Each queue gets its own override
		// folder, so the listings below tell the two watches apart.
		assertEquals(0, runActions("watch3", receive("WATCH.DIR", "run=\"E\" passphrase=\"pw\"", "<Default><Directory override=\"Y\">"
				+ d + "/dir</Directory></Default>") + receive("WATCH.FILE", "run=\"E\" passphrase=\"pw\"", "<Default>"
				+ "<Directory override=\"Y\">" + d + "/file</Directory></Default>")));
		// Only new.dat arrived: skip.txt was filtered out, and the locked files went to their own
		// queue.
		assertEquals("[new.dat]", java.util.Arrays.toString(new File(HOME, d + "/dir").list()));
		assertEquals("[single.txt]", java.util.Arrays.toString(new File(HOME, d + "/file").list()));
		assertEquals("dropped", read(d + "/dir/new.dat"));
		assertEquals("v1", read(d + "/file/single.txt"));
		// The watches name no Remote of their own, so the marker shows that the Watch action's
		// Remote job reached their messages.
		assertTrue(exists(d + "/remote.ran"));
	}
}
