/*
 * Streams the bytes of a file stored in the shared MemFileSystem by delegating each read, skip and
 * available call to a ByteArrayInputStream over the stored array. A name never written makes the
 * constructor throw FileNotFoundException.
 */
package org.privozo.util.memfile;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class MemFileInputStream extends InputStream
{
	private ByteArrayInputStream bStream;

	public MemFileInputStream(String name) throws FileNotFoundException
	{
		MemFileSystem fs = MemFileSystem.getFileSystem();
		byte[] b = fs.readFile(name);
		bStream = new ByteArrayInputStream(b);
	}

	public int available()
	{
		return bStream.available();
	}

	public void close() throws IOException
	{
		bStream.close();
	}

	public int read()
	{
		return bStream.read();
	}

	public int read(byte[] b)
	{
		return bStream.read(b, 0, b.length);
	}

	public int read(byte[] b, int off, int len)
	{
		return bStream.read(b, off, len);
	}

	public long skip(long n)
	{
		return bStream.skip(n);
	}
}
