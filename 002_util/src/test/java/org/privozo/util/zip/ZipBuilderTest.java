/*
 * Builds a small tree in a temporary directory, runs ZipBuilder.main with the directory and an
 * archive name, and opens the result with ZipInputStream to check its entries and content.
 */
package org.privozo.util.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import junit.framework.Assert;
import junit.framework.TestCase;

public class ZipBuilderTest extends TestCase
{
	public ZipBuilderTest(String sTestName)
	{
		super(sTestName);
	}

	public void testZipsDirectoryIntoArchiveInsideIt() throws Exception
	{
		File dir = Files.createTempDirectory("zipbuilder").toFile();
		new File(dir, "sub").mkdir();
		write(new File(dir, "a.txt"), "alpha");
		write(new File(dir, "sub/b.txt"), "beta beta beta");

		// The archive is created inside the directory it packs.
		ZipBuilder.main(new String[]{dir.getPath(), "out.zip"});

		File archive = new File(dir, "out.zip");
		Assert.assertTrue(archive.isFile());
		ArrayList names = new ArrayList();
		ZipInputStream zis = new ZipInputStream(new FileInputStream(archive));
		for(ZipEntry entry; (entry = zis.getNextEntry()) != null; )
		{
			names.add(entry.getName());
			// readAllBytes reads only the current entry, stopping where the next one begins.
			if(entry.getName().endsWith("b.txt"))
				Assert.assertEquals("beta beta beta", new String(zis.readAllBytes()));
		}
		zis.close();
		// Two entries means there are no directory entries and no entry for out.zip itself; names
		// are the full paths File.getPath gives, not paths relative to the directory.
		Assert.assertEquals(2, names.size());
		Assert.assertTrue(names.contains(new File(dir, "a.txt").getPath()));
		Assert.assertTrue(names.contains(new File(dir, "sub/b.txt").getPath()));
	}

	private void write(File file, String sContent) throws Exception
	{
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(sContent.getBytes());
		fos.close();
	}
}
