/*
 * Runs control actions in process against a local test SMTP server and /bin/sh jobs written into
 * jobs/ and email/. Each test then checks the files left behind, the exit codes,
 * MQFM.globalErrorText and the mail received. Each job hands ${MQFM_ERROR_TEXT} to its script as
 * $1. Each mail goes to two recipients, so one SendEmail adds two received messages.
 */
package biz.calvovia.mqfm.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.WorkflowTest;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.net.ServerSocket;

import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Execute, Launch, If and Else, Sleep, SendEmail, and the Global settings with OnError.
 */
public class ControlJobsTest extends WorkflowTest
{
	private static GreenMail smtp;
	private static int port;

	@BeforeClass
	public static void startSmtp() throws Exception
	{
		// Binding port 0 gets a free port from the system; the socket is closed first so the mail
		// server can bind that port.
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
	}

	@AfterClass
	public static void stopSmtp()
	{
		smtp.stop();
	}

	private static void job(String name, String wait, String script) throws Exception
	{
		// The script runs as sh -c with "sh" as $0, so the substituted error text arrives as $1.
		write("jobs/" + name + ".xml", doc("MQFM_Job", "job.dtd", "<Job name=\"" + name + "\"><Command wait=\"" + wait
				+ "\">/bin/sh</Command><Directory>" + HOME.getAbsolutePath() + "</Directory><Parm>-c</Parm><Parm>" + script
				+ "</Parm><Parm>sh</Parm><Parm>${MQFM_ERROR_TEXT}</Parm></Job>"));
	}

	private static void mail(String name) throws Exception
	{
		// The subject combines a workflow property with HOSTNAME, so the mail shows which value of
		// who was in force.
		write("email/" + name + ".xml", doc("MQFM_Email", "email.dtd", "<SmtpHost>127.0.0.1</SmtpHost><SmtpPort>" + port
				+ "</SmtpPort><FromEmailAddress>mqfm@example.com</FromEmailAddress><ToEmailAddress>a@example.com, b@example.com"
				+ "</ToEmailAddress><Subject>${who} on ${HOSTNAME}</Subject><MessageText>Error: ${MQFM_ERROR_TEXT}</MessageText>"));
	}

	@Test(timeout = 60000)
	public void executeRunsTheJobWaitingOrNot() throws Exception
	{
		String d = dir("execute");
		// 70000 bytes on standard error exceed what a 65536-byte pipe buffer holds, so this job
		// can finish only if its error output is read while MQFM waits; &amp; is the XML escape of
		// &.
		job("waits", "Y", "head -c 70000 /dev/zero | tr '\\0' e >&amp;2; echo waited > " + d + "/waited.txt");
		job("nowait", "N", "sleep 1; echo later > " + d + "/later.txt");
		// nowait starts first but sleeps a second, so its file should not exist yet when waits has
		// finished.
		assertEquals(0, runActions("execute", "<Execute xmlfile=\"nowait.xml\"/><Execute xmlfile=\"waits.xml\"/>"));
		assertEquals("waited\n", read(d + "/waited.txt"));
		assertFalse(exists(d + "/later.txt"));
		// Polls up to 50 times at 100 ms, five seconds in all, for the job that was not waited on.
		for (int i = 0; i < 50 && !exists(d + "/later.txt"); i++)
		{
			Thread.sleep(100);
		}
		assertEquals("later\n", read(d + "/later.txt"));
	}

	@Test
	public void launchRunsAnotherWorkflowAndReturnsItsExitCode() throws Exception
	{
		String d = dir("launch");
		write("child_ok.xml", workflow("<Actions><Touch><File dir=\"" + d + "\">child.txt</File></Touch></Actions>"));
		write("child_bad.xml", workflow("<Actions><Copy todir=\"" + d + "\"><File>none.txt</File></Copy></Actions>"));
		assertEquals(0, runActions("launch1", "<Launch xmlfile=\"child_ok.xml\"/>"));
		assertTrue(exists(d + "/child.txt"));
		// A child whose Copy finds no source ends with 8, and Launch returns that code.
		assertEquals(8, runActions("launch2", "<Launch xmlfile=\"child_bad.xml\"/>"));
	}

	@Test
	public void ifTestsAFieldOfALabelledActionAndElseSetsTheExitCode() throws Exception
	{
		String d = dir("if");
		write(d + "/s.txt", "b\na\n");
		// Touch makes two files, so its fileCount is 2; Sort keeps order D for the text comparison
		// below.
		String touched = "<Touch label=\"t\"><File dir=\"" + d + "\">1</File><File dir=\"" + d + "\">2</File></Touch>"
				+ "<Sort label=\"s\" file=\"" + d + "/sorted.txt\" order=\"D\"><File dir=\"" + d + "\">s.txt</File></Sort>";
		// GE 2 holds, so its Actions run and its Else does not; order EQ D holds on a text field;
		// LT 2 fails and, having no Else, does nothing.
		assertEquals(0, runActions("if1", touched
				+ "<If labelname=\"t\" actionname=\"Touch\" fieldname=\"fileCount\" operator=\"GE\" value=\"2\">"
				+ "<Actions><Touch><File dir=\"" + d + "\">yes</File></Touch></Actions>"
				+ "<Else><Actions><Touch><File dir=\"" + d + "\">no</File></Touch></Actions></Else></If>"
				+ "<If labelname=\"s\" actionname=\"Sort\" fieldname=\"order\" operator=\"EQ\" value=\"D\">"
				+ "<Actions><Touch><File dir=\"" + d + "\">char</File></Touch></Actions></If>"
				+ "<If labelname=\"t\" actionname=\"Touch\" fieldname=\"fileCount\" operator=\"LT\" value=\"2\">"
				+ "<Actions><Touch><File dir=\"" + d + "\">never</File></Touch></Actions></If>"));
		assertTrue(exists(d + "/yes"));
		assertTrue(exists(d + "/char"));
		assertFalse(exists(d + "/no"));
		assertFalse(exists(d + "/never"));

		// NE 2 fails, so the Else runs its Actions and its exitrc of 12 becomes the workflow's
		// result.
		assertEquals(12, runActions("if2", touched
				+ "<If labelname=\"t\" actionname=\"Touch\" fieldname=\"fileCount\" operator=\"NE\" value=\"2\">"
				+ "<Else exitrc=\"12\"><Actions><Touch><File dir=\"" + d + "\">else</File></Touch></Actions></Else></If>"));
		assertTrue(exists(d + "/else"));

		// A negative exitrc gives 16 before the Touch ahead of it runs, so n is never created.
		assertEquals(16, runActions("if3", "<Touch label=\"n\"><File dir=\"" + d + "\">n</File></Touch>"
				+ "<If labelname=\"n\" actionname=\"Touch\" fieldname=\"fileCount\" operator=\"EQ\" value=\"5\"><Else exitrc=\"-3\"/></If>"));
		assertTrue(MQFM.globalErrorText.contains("The exitrc attribute must be greater than 0."));
		assertFalse(exists(d + "/n"));

		// a field of a type that cannot be compared fails the If, and its Else does not run
		assertEquals(16, runActions("if4", touched + "<If labelname=\"t\" actionname=\"Touch\" fieldname=\"filenames\" operator=\"EQ\" "
				+ "value=\"x\"><Else><Actions><Touch><File dir=\"" + d + "\">array</File></Touch></Actions></Else></If>"));
		assertFalse(exists(d + "/array"));
	}

	@Test
	public void sleepWaitsTheGivenTime() throws Exception
	{
		long start = System.currentTimeMillis();
		// The two attributes add up: 1 s plus 500 ms means at least 1500 ms.
		assertEquals(0, runActions("sleep", "<Sleep seconds=\"1\" milliseconds=\"500\"/>"));
		assertTrue(System.currentTimeMillis() - start >= 1500);
	}

	@Test
	public void sendEmailFillsInTheCallersPropertiesAfterALaunch() throws Exception
	{
		mail("note");
		write("child_props.xml", workflow("<Global><Property name=\"who\" value=\"child\"/></Global><Actions><Sleep/></Actions>"));
		int before = smtp.getReceivedMessages().length;
		// The child sets who to child, so a subject starting with parent shows that the caller's
		// properties are back in force after the Launch.
		assertEquals(0, run("sendemail", "<Global><Property name=\"who\" value=\"parent\"/></Global>"
				+ "<Actions><Launch xmlfile=\"child_props.xml\"/><SendEmail xmlfile=\"note.xml\"/></Actions>"));
		MimeMessage[] got = smtp.getReceivedMessages();
		assertEquals(before + 2, got.length);
		assertTrue(got[got.length - 1].getSubject().startsWith("parent on "));
	}

	@Test
	public void onErrorRunsItsJobAndMailWithTheErrorText() throws Exception
	{
		String d = dir("onerror");
		job("onerror", "Y", "echo \"$1\" > " + d + "/error.txt");
		mail("onerror");
		int before = smtp.getReceivedMessages().length;
		// The Copy's missing source fails the run with 8, and OnError then runs the job and sends
		// the mail; both get the error text, which names missing.txt.
		assertEquals(8, run("onerror", "<Global><Property name=\"who\" value=\"tester\"/>"
				+ "<OnError><Execute xmlfile=\"onerror.xml\"/><SendEmail file=\"onerror.xml\"/></OnError></Global>"
				+ "<Actions><Copy todir=\"" + d + "\"><File dir=\"" + d + "\">missing.txt</File></Copy></Actions>"));
		assertTrue(read(d + "/error.txt").contains("missing.txt"));
		MimeMessage[] got = smtp.getReceivedMessages();
		assertEquals(before + 2, got.length);
		assertTrue(((String) got[got.length - 1].getContent()).contains("missing.txt"));
	}

	@Test
	public void globalSettingsApplyToEveryAction() throws Exception
	{
		String d = dir("global");
		// onerrorfail N lets the failed Copy pass so the Touch still runs; sub is built from an
		// earlier property; usefilelocking N clears MQFM.useFileLocking, which run resets before
		// each workflow.
		assertEquals(0, run("global1", "<Global onerrorfail=\"N\" usefilelocking=\"N\"><LogFile>global.log</LogFile>"
				+ "<Property name=\"dir\" value=\"" + d + "\"/><Property name=\"sub\" value=\"${dir}/sub\"/></Global>"
				+ "<Actions><Copy todir=\"${dir}\"><File>none.txt</File></Copy>"
				+ "<Touch createdir=\"Y\"><File dir=\"${sub}\">after.txt</File></Touch></Actions>"));
		assertTrue(exists(d + "/sub/after.txt"));
		assertFalse(MQFM.useFileLocking);
		assertTrue(read("log/global.log").contains("after.txt"));

		// An action's onerrorfail Y overrides the Global N, so the failed Copy ends the run with
		// 8.
		assertEquals(8, run("global2", "<Global onerrorfail=\"N\"><LogFile>mqfm.log</LogFile></Global>"
				+ "<Actions><Copy todir=\"" + d + "\" onerrorfail=\"Y\"><File>none.txt</File></Copy></Actions>"));
		assertTrue(new File(HOME, "log/mqfm.log").length() > 0);
	}
}
