/*
 * Runs MultipleStringReplacer.main on a temporary tree that setUp makes fresh for each test, then
 * checks both the rewritten files and the text main prints, which run captures. The tree holds
 * x.txt at the top, sub/x.txt, sub/y.txt and sub/z/x.txt, the last without any foo.
 */
package org.privozo.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import junit.framework.Assert;
import junit.framework.TestCase;

public class MultipleStringReplacerTest extends TestCase
{
	private File dir;

	public MultipleStringReplacerTest(String sTestName)
	{
		super(sTestName);
	}

	protected void setUp() throws Exception
	{
		dir = Files.createTempDirectory("replacer").toFile();
		write("x.txt", "one foo\nfoo two\n");
		write("sub/x.txt", "deep foo\n");
		write("sub/y.txt", "other foo\n");
		write("sub/z/x.txt", "nothing here\n");
	}

	public void testRecursiveWithFileNameFilter() throws Exception
	{
		// With -r and -f x.txt, three files named x.txt are found and only the two containing foo
		// change; sub/y.txt is skipped by its name despite its foo.
		String sOutput = run(new String[]{"-r", "-f", "x.txt", "-v", "foo", "bar", dir.getPath()});
		Assert.assertEquals("one bar\nbar two\n", read("x.txt"));
		Assert.assertEquals("deep bar\n", read("sub/x.txt"));
		Assert.assertEquals("other foo\n", read("sub/y.txt"));
		Assert.assertEquals("nothing here\n", read("sub/z/x.txt"));
		Assert.assertTrue(sOutput.indexOf("Found 3 files named:") >= 0);
		Assert.assertTrue(sOutput.indexOf("within 2 files out of 3") >= 0);
	}

	public void testNotRecursiveWithoutOptions() throws Exception
	{
		// Without -r only the top level is processed, so sub/x.txt keeps its foo.
		run(new String[]{"foo", "bar", dir.getPath()});
		Assert.assertEquals("one bar\nbar two\n", read("x.txt"));
		Assert.assertEquals("deep foo\n", read("sub/x.txt"));
	}

	public void testMissingPathWritesNothing() throws Exception
	{
		// One missing path stops the run before any file is written, even the existing x.txt; too
		// few arguments print the usage line.
		String sOutput = run(new String[]{"foo", "bar", new File(dir, "x.txt").getPath(), new File(dir, "missing").getPath()});
		Assert.assertTrue(sOutput.indexOf("doesn't exist!") >= 0);
		Assert.assertEquals("one foo\nfoo two\n", read("x.txt"));
		Assert.assertTrue(run(new String[]{"foo", "bar"}).startsWith("java org.privozo.util.MultipleStringReplacer"));
	}

	private String run(String[] args)
	{
		// The old stream is restored in finally, so a throw from main cannot leave System.out
		// captured.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try
		{
			MultipleStringReplacer.main(args);
		}
		finally
		{
			System.setOut(out);
		}
		return buffer.toString();
	}

	private void write(String sName, String sContent) throws Exception
	{
		File file = new File(dir, sName);
		file.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(sContent.getBytes());
		fos.close();
	}

	private String read(String sName) throws Exception
	{
		// Platform line separators are turned into \n so the expected text holds on any system.
		return new String(Files.readAllBytes(new File(dir, sName).toPath())).replace(System.getProperty("line.separator"), "\n");
	}
}
