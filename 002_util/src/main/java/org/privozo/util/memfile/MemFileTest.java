/*
 * Round-trips text through the in-memory file system: writes four lines joined by newlines through
 * a buffered MemFileOutputStream, reads them back through a buffered MemFileInputStream and
 * compares each line with the original. main runs the test in the JUnit Swing runner.
 */
package org.privozo.util.memfile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.swingui.TestRunner;

public class MemFileTest extends TestCase
{
	public MemFileTest(String sTestName)
	{
		super(sTestName);
	}

	public void testMemFile()
	{

		String fName = "gaga";
		String[] someContent = {"kjsalkfjsdlkfjlsdkjf", "\tkjsldkfjslfkjsdf", "", "kjklsjflskdjfsdfsd!!!"};

		// create an output stream to the virtual file 'gaga'
		BufferedOutputStream os = new BufferedOutputStream(new MemFileOutputStream(fName));
		// Closing flushes the buffer and closes the MemFileOutputStream, which is what stores the
		// bytes under fName for the read below.
		try
		{
			// write some content using raw byte arrays
			os.write(
					new StringBuffer(someContent[0]).append("\n").
					append(someContent[1]).append("\n").
					append(someContent[2]).append("\n").
					append(someContent[3]).
					toString().getBytes());

			// close the output stream
			os.close();
		}
		catch(IOException ioe)
		{
			// Asserting false fails the test with the exception message attached.
			Assert.assertTrue(new StringBuffer("Writing to buffered MemFileOutputStream failed: ").append(ioe.getMessage()).toString(), false);
		}

		// ------------------------------------------------------------

		// read the content back and compare it line by line
		InputStream is = null;
		try
		{
			is = new BufferedInputStream(new MemFileInputStream(fName));
		}
		catch(FileNotFoundException fnfe)
		{
			Assert.assertTrue(new StringBuffer("Reading from the previously created virtual file using a buffered MemFileInputStream failed: ").append(fnfe.getMessage()).toString(), false);
		}
		// getBytes and InputStreamReader both use the platform default charset, so the decoded
		// text matches what was written.
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		String line = null;

		int iLineCount=0;
		try
		{
			while((line=br.readLine()) != null)
			{
				// The message is built before the increment, so it shows the same index being
				// compared.
				Assert.assertEquals(new StringBuffer("Comparing input and output lines #").append(iLineCount).toString(), someContent[iLineCount++], line);
			}
		}
		catch(IOException ioe)
		{
			Assert.assertTrue(new StringBuffer("Reading line by life from the buffered MemFileInputStream failed: ").append(ioe.getMessage()).toString(), false);
		}
	}

	public static void main(String[] args)
	{
		TestRunner.run(MemFileTest.class);
	}
}
