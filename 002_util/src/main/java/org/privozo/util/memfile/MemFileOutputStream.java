/*
 * Collects written bytes in memory and, only on close, stores them under its name in the shared
 * MemFileSystem, replacing any earlier file of that name, so readers see nothing until close.
 */
package org.privozo.util.memfile;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MemFileOutputStream extends OutputStream
{
	private boolean	debugDump = false;
	private ByteArrayOutputStream bStream = new ByteArrayOutputStream();
	private String name;

	public MemFileOutputStream(String name)
	{
		this.name = name;
	}

	public MemFileOutputStream(String name, boolean _debugDump)
	{
		this(name);
		debugDump = _debugDump;
	}

	public void close() throws IOException
	{
		MemFileSystem fs = MemFileSystem.getFileSystem();
		byte[] bArray = bStream.toByteArray();
		fs.writeFile(name, bArray);

		// The in-memory file is stored before dumping, so a dump failure still leaves it readable;
		// File.createTempFile needs a name of at least three characters.
		if(debugDump)
		{
			// additionally dump the contents to a temporary file
			File file = File.createTempFile(name, "dump");
			OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
			os.write(bArray);
			os.close();
		}
	}

	public void write(byte[] b)
	{
		bStream.write(b, 0, b.length);
	}

	public void write(byte[] b, int start, int len)
	{
		bStream.write(b, start, len);
	}

	public void write(int i)
	{
		bStream.write(i);
	}
}
