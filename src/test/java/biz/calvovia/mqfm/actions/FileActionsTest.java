/*
 * Runs each file action as a workflow in its own fresh folder, mostly in process through
 * runActions. Each test checks the files left behind and the exit code, which is 0 on success and
 * 8 when an action fails. Move's lock case runs MQFM as a child process, so that a lock held by
 * the test belongs to another process.
 */
package biz.calvovia.mqfm.actions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.WorkflowTest;

import java.io.File;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

import org.junit.Test;

/**
 * Each file action run from a workflow, and the rules they rest on.
 */
public class FileActionsTest extends WorkflowTest
{
	@Test
	public void touchCreatesMissingFilesAndDirectory() throws Exception
	{
		String d = dir("touch");
		// createdir Y lets Touch make the missing new folder before it creates both files.
		assertEquals(0, runActions("touch", "<Touch createdir=\"Y\"><File dir=\"" + d + "/new\">a.txt</File>"
				+ "<File dir=\"" + d + "/new\">b.txt</File></Touch>"));
		assertTrue(exists(d + "/new/a.txt"));
		assertTrue(exists(d + "/new/b.txt"));
	}

	@Test
	public void appendAddsTheSourceToTheTarget() throws Exception
	{
		String d = dir("append");
		write(d + "/to.txt", "one\n");
		write(d + "/from.txt", "two\n");
		assertEquals(0, runActions("append", "<Append file=\"" + d + "/to.txt\"><File dir=\"" + d + "\">from.txt</File></Append>"));
		// Append keeps the target's content first and adds the source's bytes after it.
		assertEquals("one\ntwo\n", read(d + "/to.txt"));
	}

	@Test
	public void copyWildcardNamesEachTargetFromTokens() throws Exception
	{
		String d = dir("copy");
		write(d + "/a.txt", "A");
		write(d + "/b.txt", "B");
		write(d + "/c.log", "C");
		// ${INDEX} is the file's eight-digit, zero-padded number counting from 1, and
		// ${FILE_PREFIX} is its name without the extension, so a.txt can become 00000001_a.bak;
		// c.log does not match *.txt.
		assertEquals(0, runActions("copy", "<Copy todir=\"" + d + "/out\" tofile=\"${INDEX}_${FILE_PREFIX}.bak\" createdir=\"Y\">"
				+ "<File dir=\"" + d + "\">*.txt</File></Copy>"));
		// each matched file gets its own index, in the order the folder lists them
		String[] names = new File(HOME, d + "/out").list();
		// Sorting makes the checks independent of the folder's listing order.
		Arrays.sort(names);
		assertEquals(2, names.length);
		assertEquals("00000001", names[0].substring(0, 8));
		assertEquals("00000002", names[1].substring(0, 8));
		for (String name : names)
		{
			assertTrue(name, name.matches("0000000[12]_[ab]\\.bak"));
			// Character 9 of each name is the source's prefix letter, and its upper case is that
			// file's content.
			assertEquals(name.substring(9, 10).toUpperCase(), read(d + "/out/" + name));
		}
	}

	@Test
	public void moveCopiesThenDeletesTheSource() throws Exception
	{
		String d = dir("move");
		write(d + "/m.txt", "M");
		// The target folder is made beforehand; this Move sets no createdir.
		new File(HOME, d + "/to").mkdirs();
		assertEquals(0, runActions("move", "<Move todir=\"" + d + "/to\"><File dir=\"" + d + "\">m.txt</File></Move>"));
		assertEquals("M", read(d + "/to/m.txt"));
		assertFalse(exists(d + "/m.txt"));

		// a target locked by another process is kept whole, and so is the source
		write(d + "/m.txt", "M2");
		// The child process runs in d, so it needs the DTDs there and takes paths relative to d.
		copyHome(new File(HOME, d));
		write(d + "/move.xml", workflow("<Actions><Move todir=\"to\"><File>m.txt</File></Move></Actions>"));
		// The test JVM holds the lock while the child runs, so the child cannot write the target
		// and exits with 8.
		try (FileChannel held = FileChannel.open(new File(HOME, d + "/to/m.txt").toPath(), StandardOpenOption.WRITE);
				FileLock lock = held.lock())
		{
			assertEquals(8, exitCode(start(new File(HOME, d), "move.xml")));
		}
		assertEquals("M2", read(d + "/m.txt"));
		assertEquals("M", read(d + "/to/m.txt"));
	}

	@Test
	public void renameKeepsTheFileInItsDirectory() throws Exception
	{
		String d = dir("rename");
		write(d + "/old.txt", "R");
		assertEquals(0, runActions("rename", "<Rename tofile=\"new.txt\"><File dir=\"" + d + "\">old.txt</File></Rename>"));
		assertEquals("R", read(d + "/new.txt"));
		assertFalse(exists(d + "/old.txt"));
	}

	@Test
	public void deleteRemovesEveryMatchingFile() throws Exception
	{
		String d = dir("delete");
		write(d + "/x1.tmp", "");
		write(d + "/x2.tmp", "");
		write(d + "/keep.txt", "");
		assertEquals(0, runActions("delete", "<Delete><File dir=\"" + d + "\">*.tmp</File></Delete>"));
		// Only keep.txt is left, so both .tmp files matched the wildcard.
		assertArrayEquals(new String[] { "keep.txt" }, new File(HOME, d).list());
	}

	@Test
	public void mergeJoinsTheSourcesInOrder() throws Exception
	{
		String d = dir("merge");
		write(d + "/1.txt", "first\n");
		write(d + "/2.txt", "second\n");
		assertEquals(0, runActions("merge", "<Merge file=\"" + d + "/all.txt\"><File dir=\"" + d + "\">2.txt</File>"
				+ "<File dir=\"" + d + "\">1.txt</File></Merge>"));
		// The output follows the order of the File elements, not the order of the file names.
		assertEquals("second\nfirst\n", read(d + "/all.txt"));
	}

	@Test
	public void sortOrdersByTheColumnInEitherCaseOfOrder() throws Exception
	{
		String d = dir("sort");
		write(d + "/in.txt", "c 1\na 3\nb 2\n");
		// Order a and d are accepted in lower case; the second Sort orders descending by column 3,
		// the digit, so 3, 2, 1 gives the same lines as the first Sort.
		assertEquals(0, runActions("sort", "<Sort file=\"" + d + "/asc.txt\" order=\"a\"><File dir=\"" + d + "\">in.txt</File></Sort>"
				+ "<Sort file=\"" + d + "/desc.txt\" column=\"3\" order=\"d\"><File dir=\"" + d + "\">in.txt</File></Sort>"));
		// Sorted output ends its lines with the platform separator, unlike the \n of the input.
		String nl = System.lineSeparator();
		assertEquals("a 3" + nl + "b 2" + nl + "c 1" + nl, read(d + "/asc.txt"));
		assertEquals("a 3" + nl + "b 2" + nl + "c 1" + nl, read(d + "/desc.txt"));
	}

	@Test
	public void sortOfAnEmptyFileGivesAnEmptyFile() throws Exception
	{
		String d = dir("sortempty");
		write(d + "/empty.txt", "");
		assertEquals(0, runActions("sortempty", "<Sort file=\"" + d + "/s.txt\"><File dir=\"" + d + "\">empty.txt</File></Sort>"));
		// An empty source still creates the target, holding no bytes.
		assertEquals("", read(d + "/s.txt"));
	}

	@Test
	public void mergeSortSortsTheMergedSources() throws Exception
	{
		String d = dir("mergesort");
		write(d + "/s1.txt", "d\nb\n");
		write(d + "/s2.txt", "c\na\n");
		// s*.txt picks up both sources; their four lines are merged and then sorted descending.
		assertEquals(0, runActions("mergesort", "<MergeSort file=\"" + d + "/out.txt\" order=\"D\"><File dir=\"" + d + "\">s*.txt</File></MergeSort>"));
		String nl = System.lineSeparator();
		assertEquals("d" + nl + "c" + nl + "b" + nl + "a" + nl, read(d + "/out.txt"));
	}

	@Test
	public void replaceTextEditsOnlyTheRowsAndColumnsAskedAndTruncatesTheTarget() throws Exception
	{
		String d = dir("replace");
		write(d + "/in.txt", "aa aa\naa aa\naa aa\n");
		write(d + "/out.txt", "an older, longer target\nwith more lines\nthan the new one\nwill have\n");
		assertEquals(0, runActions("replace", "<ReplaceText file=\"" + d + "/out.txt\" rows=\"2:3\" columns=\"1:2\">"
				+ "<File dir=\"" + d + "\">in.txt</File><Find>aa</Find><Replace>bb</Replace></ReplaceText>"));
		String nl = System.lineSeparator();
		assertEquals("aa aa" + nl + "bb aa" + nl + "bb aa" + nl, read(d + "/out.txt"));
	}

	@Test
	public void zipThenUnZipGivesBackTheFiles() throws Exception
	{
		String d = dir("zip");
		write(d + "/src/one.txt", "1");
		write(d + "/src/two.txt", "2");
		assertEquals(0, runActions("zip", "<Zip file=\"" + d + "/z.zip\"><File dir=\"" + d + "/src\">*.txt</File></Zip>"
				+ "<UnZip todir=\"" + d + "/out\" createdir=\"Y\"><File dir=\"" + d + "\">z.zip</File></UnZip>"));
		// Zip stores entries under the path given by dir, so UnZip rebuilds d/src beneath out.
		assertEquals("2", read(d + "/out/" + d + "/src/two.txt"));
	}

	@Test
	public void tarThenUnTarGivesBackTheFolder() throws Exception
	{
		String d = dir("tar");
		write(d + "/src/one.txt", "1");
		write(d + "/src/sub/two.txt", "22");
		// Tar stores src and its subfolder relative to dir, so UnTar recreates out/src/sub.
		assertEquals(0, runActions("tar", "<Tar file=\"" + d + "/t.tar\"><File dir=\"" + d + "\">src</File></Tar>"
				+ "<UnTar todir=\"" + d + "/out\" createdir=\"Y\"><File dir=\"" + d + "\">t.tar</File></UnTar>"));
		assertEquals("1", read(d + "/out/src/one.txt"));
		assertEquals("22", read(d + "/out/src/sub/two.txt"));
	}

	@Test
	public void encryptThenDecryptGivesBackTheBytesForEachKeySize() throws Exception
	{
		String d = dir("crypt");
		byte[] data = new byte[10000];
		// A fixed seed makes the 10000 bytes the same on every run.
		new java.util.Random(7).nextBytes(data);
		Files.write(new File(HOME, d + "/plain.bin").toPath(), data);
		StringBuilder actions = new StringBuilder();
		// Each key size encrypts plain.bin and then decrypts the result within one workflow.
		for (int keySize : new int[] { 128, 192, 256 })
		{
			actions.append("<EncryptFile file=\"" + d + "/e" + keySize + ".bin\" passphrase=\"secret\" keysize=\"" + keySize + "\">"
					+ "<File dir=\"" + d + "\">plain.bin</File></EncryptFile>"
					+ "<DecryptFile file=\"" + d + "/d" + keySize + ".bin\" passphrase=\"secret\" keysize=\"" + keySize + "\">"
					+ "<File dir=\"" + d + "\">e" + keySize + ".bin</File></DecryptFile>");
		}
		assertEquals(0, runActions("crypt", actions.toString()));
		for (int keySize : new int[] { 128, 192, 256 })
		{
			// The encrypted file must differ from the input, and the decrypted file must equal it.
			assertFalse(Arrays.equals(data, Files.readAllBytes(new File(HOME, d + "/e" + keySize + ".bin").toPath())));
			assertArrayEquals(data, Files.readAllBytes(new File(HOME, d + "/d" + keySize + ".bin").toPath()));
		}
		// a short file is written out only when the stream closes, and that failure counts
		write(d + "/short.txt", "short");
		// Writes to /dev/full fail for lack of space, so this encryption must end with 8.
		assertEquals(8, runActions("cryptfull", "<EncryptFile file=\"/dev/full\" passphrase=\"secret\">"
				+ "<File dir=\"" + d + "\">short.txt</File></EncryptFile>"));
	}

	@Test
	public void aMissingSourceFailsTheActionUnlessOnErrorFailIsN() throws Exception
	{
		String d = dir("missing");
		// onerrorfail N on the Copy lets the workflow go on to the Touch and end with 0.
		assertEquals(0, runActions("missing1", "<Copy todir=\"" + d + "\" onerrorfail=\"N\"><File dir=\"" + d + "\">none.txt</File></Copy>"
				+ "<Touch><File dir=\"" + d + "\">after.txt</File></Touch>"));
		assertTrue(exists(d + "/after.txt"));

		// By default the failure ends the workflow with 8 before the Touch runs, and the error
		// text names the missing file.
		assertEquals(8, runActions("missing2", "<Copy todir=\"" + d + "\"><File dir=\"" + d + "\">none.txt</File></Copy>"
				+ "<Touch><File dir=\"" + d + "\">never.txt</File></Touch>"));
		assertTrue(MQFM.globalErrorText.contains("none.txt"));
		assertFalse(exists(d + "/never.txt"));
	}
}
