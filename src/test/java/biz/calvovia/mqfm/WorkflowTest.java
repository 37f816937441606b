/*
 * Shared test base that installs the home/ folder into the working directory once per test class.
 * It offers helpers to make fresh folders, write and read files as ISO-8859-1 and build workflow
 * XML. A workflow runs either in process through MQFM.doWork or as a child process through start
 * and exitCode. Paths given to the helpers are relative to the working directory.
 */
package biz.calvovia.mqfm;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.BeforeClass;

/**
 * Runs workflows as MQFM does, from the working directory (target/), which gets the shipped DTDs
 * of home/ as a user's folder would.
 */
public abstract class WorkflowTest
{
	protected static final File HOME = new File(System.getProperty("user.dir"));

	@BeforeClass
	public static void installHome() throws IOException
	{
		copyHome(HOME);
	}

	protected static void copyHome(File target) throws IOException
	{
		// The basedir system property gives the project root; without it, the parent of the
		// working directory is used.
		Path from = new File(System.getProperty("basedir", ".."), "home").toPath();
		try (Stream<Path> paths = Files.walk(from))
		{
			// Files.walk lists a directory before its contents, so each folder exists before files
			// are copied into it.
			for (Path p : (Iterable<Path>) paths::iterator)
			{
				Path to = target.toPath().resolve(from.relativize(p).toString());
				if (Files.isDirectory(p))
				{
					Files.createDirectories(to);
				}
				else
				{
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	/** A fresh folder under the working directory, named relative to it. */
	protected static String dir(String name) throws IOException
	{
		File d = new File(HOME, "work/" + name);
		if (d.exists())
		{
			try (Stream<Path> paths = Files.walk(d.toPath()))
			{
				// Child paths sort after their parents, so the reversed order deletes files and
				// subfolders before the folders that hold them, since File.delete cannot remove a
				// non-empty folder.
				paths.sorted((a, b) -> b.compareTo(a)).map(Path::toFile).forEach(File::delete);
			}
		}
		d.mkdirs();
		return "work/" + name;
	}

	protected static File write(String path, String text) throws IOException
	{
		File f = new File(HOME, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
		return f;
	}

	protected static String read(String path) throws IOException
	{
		return new String(Files.readAllBytes(new File(HOME, path).toPath()), StandardCharsets.ISO_8859_1);
	}

	protected static boolean exists(String path)
	{
		return new File(HOME, path).exists();
	}

	protected static String workflow(String body)
	{
		// The DTD is named relatively, so parsing needs mqfm.dtd in the working directory, which
		// installHome and copyHome provide.
		return "<?xml version=\"1.0\"?>\n<!DOCTYPE MQFM SYSTEM \"mqfm.dtd\">\n<MQFM>" + body + "</MQFM>\n";
	}

	protected static String doc(String root, String dtd, String body)
	{
		return "<?xml version=\"1.0\"?>\n<!DOCTYPE " + root + " SYSTEM \"" + dtd + "\">\n<" + root + ">" + body + "</" + root + ">\n";
	}

	/** Writes the workflow as name.xml in the working directory and runs it through MQFM.doWork. */
	protected static int run(String name, String body) throws IOException
	{
		write(name + ".xml", workflow(body));
		// MQFM keeps these as statics, so results from a previous run, and a Global that turned
		// file locking off, would otherwise carry over.
		MQFM.actionObjectValues.clear();
		MQFM.useFileLocking = true;
		MQFM mqfm = new MQFM();
		mqfm.setXmlFilename(name + ".xml");
		return mqfm.doWork('S', true);
	}

	/** Runs the actions of a workflow without a Global element. */
	protected static int runActions(String name, String actions) throws IOException
	{
		return run(name, "<Actions>" + actions + "</Actions>");
	}

	/** Starts MQFM as a user does, in its own process, in the given folder. */
	protected static Process start(File dir, String... args) throws IOException
	{
		List<String> cmd = new ArrayList<String>();
		cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		// Only a first argument that starts with -D goes to the JVM; the rest are passed to MQFM.
		if (args.length > 0 && args[0].startsWith("-D"))
		{
			cmd.add(args[0]);
			args = Arrays.copyOfRange(args, 1, args.length);
		}
		cmd.add("biz.calvovia.mqfm.MQFM");
		cmd.addAll(Arrays.asList(args));
		// Standard error is merged into console.txt, so a test can read the usage and error text
		// there.
		return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, "console.txt")).start();
	}

	protected static int exitCode(Process p) throws InterruptedException
	{
		// A hanging run is killed after 60 seconds and fails the test instead of blocking the
		// build.
		if (!p.waitFor(60, TimeUnit.SECONDS))
		{
			p.destroyForcibly();
			throw new AssertionError("MQFM did not end");
		}
		return p.exitValue();
	}
}
