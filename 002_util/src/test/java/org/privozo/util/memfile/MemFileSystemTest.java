/*
 * Checks that opening a name never written to the in-memory file system throws
 * FileNotFoundException, as a missing disk file does with java.io.
 */
package org.privozo.util.memfile;

import java.io.FileNotFoundException;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class MemFileSystemTest extends TestCase
{
	public MemFileSystemTest(String sTestName)
	{
		super(sTestName);
	}

	/**
	 * The library's own self-test, MemFileTest, runs in this suite too.
	 */
	public static Test suite()
	{
		// An explicit suite replaces JUnit's default, which collects only this class's test
		// methods.
		TestSuite suite = new TestSuite();
		suite.addTestSuite(MemFileTest.class);
		suite.addTestSuite(MemFileSystemTest.class);
		return suite;
	}

	public void testMissingFile()
	{
		try
		{
			new MemFileInputStream("never written");
			Assert.fail("no FileNotFoundException");
		}
		catch(FileNotFoundException fnfe)
		{
		}
	}
}
