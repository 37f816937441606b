/*
 * Starts MQFM as a separate Java process in a fresh folder that holds the shipped DTDs and
 * one-line workflows. Each test then checks the exit code and the files, log and console output
 * left behind. Each workflow passed to folder touches name.ran, so the presence of that file shows
 * which workflow ran.
 */
package biz.calvovia.mqfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * Each way of starting MQFM, in a process of its own as a user starts it, and the workflows that
 * it refuses.
 */
public class StartFormsTest extends WorkflowTest
{
	private static File folder(String name, String... workflows) throws Exception
	{
		// dir empties any folder left by an earlier run, so stale .ran files cannot satisfy a
		// check.
		String d = dir("start_" + name);
		copyHome(new File(HOME, d));
		for (String w : workflows)
		{
			write(d + "/" + w + ".xml", workflow("<Actions><Touch><File>" + w + ".ran</File></Touch></Actions>"));
		}
		return new File(HOME, d);
	}

	@Test
	public void withoutArgumentsItRunsMqfmXmlAndLogsTheHeader() throws Exception
	{
		File f = folder("noargs", "mqfm");
		// Replaces the plain mqfm.xml with one whose Touch name comes from a Global property, so
		// v.ran proves that the property was expanded.
		write("work/start_noargs/mqfm.xml", workflow("<Global><Property name=\"p\" value=\"v\"/></Global>"
				+ "<Actions><Touch><File>${p}.ran</File></Touch></Actions>"));
		assertEquals(0, exitCode(start(f)));
		assertTrue(new File(f, "v.ran").exists());
		String log = read("work/start_noargs/log/mqfm.log");
		assertTrue(log.contains("MQFM version"));
		// User properties are logged with their key in ${} form.
		assertTrue(log.contains("${p} = v"));
	}

	@Test
	public void aLockFileIsMadeAndRemovedUnlessOneIsThereAndTheInverseFlagIsOff() throws Exception
	{
		File f = folder("lock", "wf");
		File lock = new File(f, "run.lock");
		// With no lock file and the flag false, the workflow runs and the lock is removed at the
		// end; with the flag true, a lock must already exist, so nothing runs.
		assertEquals(0, exitCode(start(f, "wf.xml", "run.lock", "false")));
		assertTrue(new File(f, "wf.ran").delete());
		assertFalse(lock.exists());

		assertEquals(0, exitCode(start(f, "wf.xml", "run.lock", "true")));
		assertFalse(new File(f, "wf.ran").exists());

		// Once a lock exists the cases swap: false skips the run, and true runs it and leaves the
		// lock in place; every case still exits 0.
		lock.createNewFile();
		assertEquals(0, exitCode(start(f, "wf.xml", "run.lock", "false")));
		assertFalse(new File(f, "wf.ran").exists());
		assertEquals(0, exitCode(start(f, "wf.xml", "run.lock", "true")));
		assertTrue(new File(f, "wf.ran").exists());
		assertTrue(lock.exists());
	}

	@Test
	public void asAWindowsServiceItRunsTheWorkflowMappedToItsName() throws Exception
	{
		File f = folder("service", "mapped", "mqfm");
		write("work/start_service/service.properties", "MQFM_One=mapped.xml\n");
		// start places the leading -D argument before the class name, making it a JVM system
		// property that the service mapping looks up; a name with no mapping falls back to
		// mqfm.xml.
		assertEquals(0, exitCode(start(f, "-Dexe4j.launchName=MQFM_One", "WindowsService")));
		assertTrue(new File(f, "mapped.ran").exists());
		assertFalse(new File(f, "mqfm.ran").exists());
		assertEquals(0, exitCode(start(f, "-Dexe4j.launchName=Other", "WindowsService")));
		assertTrue(new File(f, "mqfm.ran").exists());
	}

	@Test
	public void anMQTriggerMessageRunsTheWorkflowItsDataNames() throws Exception
	{
		File f = folder("trigger", "fromtrigger", "fromuser");
		// StrucId "TMC " and version "   2" take 8 characters, and the padded fields add 676 more,
		// giving the 684 of a first-version message.
		StringBuilder tmc = new StringBuilder("TMC    2");
		tmc.append(String.format("%-48s%-48s%-64s%-4s%-256s%-128s%-128s", "FILES.IN", "PROC", "fromtrigger.xml", "6", "java", "", "fromuser.xml"));
		assertEquals(684, tmc.length());
		assertEquals(0, exitCode(start(f, tmc.toString())));
		assertTrue(new File(f, "fromtrigger.ran").exists());
		assertFalse(new File(f, "fromuser.ran").exists());

		// Blanking TriggerData, characters 104 to 168, lets UserData choose the workflow; the 48
		// appended characters are QMgrName, giving the 732-character form.
		tmc.replace(104, 168, String.format("%-64s", ""));
		assertEquals(0, exitCode(start(f, tmc.toString() + String.format("%-48s", "QM1"))));
		assertTrue(new File(f, "fromuser.ran").exists());
	}

	@Test
	public void moreThanThreeArgumentsPrintTheUsage() throws Exception
	{
		File f = folder("usage");
		// start sends output to console.txt, which is where the usage text is read from.
		assertEquals(99, exitCode(start(f, "a", "b", "c", "d")));
		assertTrue(read("work/start_usage/console.txt").contains("Usage : MQFM"));
	}

	@Test
	public void anUnknownActionOrABrokenDtdEndsWith99AndTheReason() throws Exception
	{
		assertEquals(99, runActions("unknown", "<Bogus/>"));
		assertTrue(MQFM.globalErrorText.contains("Bogus"));
		assertEquals(99, runActions("broken", "<Copy><File>x</File></Copy>"));
		assertTrue(MQFM.globalErrorText.contains("todir"));
	}
}
