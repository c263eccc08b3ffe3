/*
 * Holds named byte arrays in one process-wide Hashtable, reached through getFileSystem, as the
 * shared store behind MemFileInputStream and MemFileOutputStream. readFile returns the stored
 * array itself.
 */
package org.privozo.util.memfile;

import java.io.FileNotFoundException;
import java.util.Hashtable;

/**
 * I manage a file system in memory.
 */
public class MemFileSystem
{
	private Hashtable files = new Hashtable();
	private static volatile MemFileSystem fileSystem = null;

	protected MemFileSystem()
		{}

	public static MemFileSystem getFileSystem()
	{
		// Creating object needs to be synchronized
		if (fileSystem == null)
		{
			// The re-check inside the lock stops two threads that both saw null from creating two
			// instances.
			synchronized (MemFileSystem.class)
			{
				if (fileSystem == null)
				{
					fileSystem=new MemFileSystem();
				}
			}
		}
		return fileSystem;
	}

	public void writeFile(String name, byte[] contents)
	{
		files.put(name, contents);
	}

	public byte[] readFile(String name) throws FileNotFoundException
	{
		byte[] contents = (byte[])files.get(name);
		if(contents == null)
			throw new FileNotFoundException(name);
		else
			return	contents;
	}
}
