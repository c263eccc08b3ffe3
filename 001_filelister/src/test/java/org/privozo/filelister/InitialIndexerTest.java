/*
 * Runs the command-line indexer end to end and checks config loading. Each database test builds a
 * temporary tree and a config copy with TestEnvironment, runs InitialIndexer.main with "-q" and
 * the config directory, then reads the resulting table over JDBC and checks its rows. The other
 * tests check the usage text printed for wrong argument counts, and that PropertyFileParameters
 * rejects bad values with coded exceptions or reads some values back changed. The database tests
 * need the MariaDB server that TestEnvironment.getConnection opens.
 */
package org.privozo.filelister;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

import junit.framework.Assert;
import junit.framework.TestCase;

public class InitialIndexerTest extends TestCase
{
	public InitialIndexerTest(String sTestName)
	{
		super(sTestName);
	}

	public void testIndexesTreeIntoNewTable() throws Exception
	{
		// File sizes are chosen so that folder sums can be checked: notes.txt is 5 bytes,
		// readme.md 3, top.txt 1 and hidden.txt 6.
		File root = TestEnvironment.makeDirectory("flindex");
		TestEnvironment.writeFile(root, "docs/deep/notes.txt", "12345");
		TestEnvironment.writeFile(root, "docs/readme.md", "abc");
		TestEnvironment.writeFile(root, "top.txt", "x");
		TestEnvironment.writeFile(root, "secret/hidden.txt", "hidden");
		// Listing secret as a no-go area means neither that folder nor hidden.txt may appear among
		// the rows.
		File confDir = TestEnvironment.writeConfig(new String[]{"virtualroot", root.getPath(),
			"nogoarea", new File(root, "secret").getPath(), "tablename", "indexer_test"});

		Connection con = TestEnvironment.getConnection();
		con.createStatement().executeUpdate("drop table if exists indexer_test");
		// A table of this name exists with an unrelated layout when the indexer starts; the query
		// below reads directory, name, node_id, size and type, which this layout lacks, so the
		// test expects the indexer to rebuild the table.
		con.createStatement().executeUpdate("create table indexer_test (id int)");

		InitialIndexer.main(new String[]{"-q", confDir.getPath()});

		// Rows are keyed by directory plus "/" plus name, so every entry is found under its full
		// path, including the virtual root itself.
		HashMap rows = new HashMap();
		ResultSet rs = con.createStatement().executeQuery("select * from indexer_test");
		while(rs.next())
			rows.put(rs.getString("directory") + "/" + rs.getString("name"),
				new String[]{rs.getString("node_id"), rs.getString("size"), rs.getString("type")});
		con.createStatement().executeUpdate("drop table indexer_test");
		con.close();

		String sRoot = root.getPath();
		String[] rootRow = (String[])rows.get(sRoot);
		String[] docs = (String[])rows.get(sRoot + "/docs");
		String[] deep = (String[])rows.get(sRoot + "/docs/deep");
		String[] notes = (String[])rows.get(sRoot + "/docs/deep/notes.txt");
		Assert.assertNotNull("the virtual root", rootRow);
		Assert.assertNotNull(notes);
		Assert.assertNotNull(rows.get(sRoot + "/docs/readme.md"));
		Assert.assertNotNull(rows.get(sRoot + "/top.txt"));
		Assert.assertNull("no-go area indexed", rows.get(sRoot + "/secret"));
		Assert.assertNull("no-go area indexed", rows.get(sRoot + "/secret/hidden.txt"));
		// The type column holds "D" for folders and "F" for files.
		Assert.assertEquals("D", docs[2]);
		Assert.assertEquals("F", notes[2]);
		// docs holds notes.txt (5 bytes, via deep) and readme.md (3 bytes), so 5 + 3 = 8; deep
		// holds only notes.txt, so 5.
		Assert.assertEquals("folder size is the sum below it", "8", docs[1]);
		Assert.assertEquals("5", deep[1]);
		// Node ids are checked as a prefix chain: each child's id starts with its parent's id
		// followed by "0", down to notes.txt.
		Assert.assertTrue(docs[0].startsWith(rootRow[0] + "0"));
		Assert.assertTrue(deep[0].startsWith(docs[0] + "0"));
		Assert.assertTrue(notes[0].startsWith(deep[0] + "0"));
		// top.txt sits beside docs, not above notes.txt, so its id plus "0" must not prefix the id
		// of notes.txt.
		Assert.assertFalse(notes[0].startsWith(((String[])rows.get(sRoot + "/top.txt"))[0] + "0"));
	}

	public void testLargeTreeIsIndexedCompletely() throws Exception
	{
		// with the smallest object limit, dumpers run while the tree is still searched
		File root = TestEnvironment.makeDirectory("flbig");
		// i % 2 puts 1000 empty files in d0 and 1000 in d1, far more than the object limit of 100.
		for(int i = 0; i < 2000; i++)
			TestEnvironment.writeFile(root, "d" + i % 2 + "/f" + i, "");
		File confDir = TestEnvironment.writeConfig(new String[]{"virtualroot", root.getPath(),
			"tablename", "indexer_big", "maxfilelisterobjects", "100"});

		InitialIndexer.main(new String[]{"-q", confDir.getPath()});

		Connection con = TestEnvironment.getConnection();
		// MariaDB evaluates each comparison as 0 or 1, so each sum counts the rows that match.
		PreparedStatement pst = con.prepareStatement("select sum(type = 'F'), sum(directory = ?) from indexer_big");
		pst.setString(1, root.getParent());
		ResultSet rs = pst.executeQuery();
		rs.next();
		Assert.assertEquals(2000, rs.getInt(1));
		// Only the root's own row has the root's parent as its directory, so exactly one row
		// matches.
		Assert.assertEquals("the virtual root", 1, rs.getInt(2));
		con.createStatement().executeUpdate("drop table indexer_big");
		con.close();
	}

	public void testUsageOnBadArguments() throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// main writes the usage text to System.out, so the stream is swapped for a buffer; the
		// finally block restores it even when main throws.
		System.setOut(new PrintStream(buffer));
		try
		{
			InitialIndexer.main(new String[0]);
			InitialIndexer.main(new String[]{"dir1", "dir2"});
		}
		finally
		{
			System.setOut(out);
		}
		String sOutput = buffer.toString();
		// Splitting on the marker gives one more part than it has matches, so 2 means one usage
		// message for no arguments and one for two arguments.
		Assert.assertEquals(2, sOutput.split("Usage: InitialIndexer").length - 1);
	}

	public void testConfigurationChecks() throws Exception
	{
		// Each call writes a config with one element changed, or removed when the value is null,
		// and expects the constructor to throw with that code's message.
		assertConfigError(27, new String[]{"tablename", ""});
		assertConfigError(13, new String[]{"aging", null});
		assertConfigError(18, new String[]{"initialconnectionpoolsize", "0"});
		assertConfigError(18, new String[]{"pooledconnectionincrement", null});
		assertConfigError(29, new String[]{"querybuilderclass", "org.privozo.filelister.NoSuchBuilder"});

		PropertyFileParameters params = new PropertyFileParameters(
			TestEnvironment.writeConfig(new String[]{"maxfilelisterobjects", "250", "aging", "-5"}).getPath());
		// The values are not read back as written: 250 comes back as 200, 50 as 100, and aging -5
		// as 0.
		Assert.assertEquals(200, params.getMaxFileListerObjects(false));
		Assert.assertEquals(0, params.getIndexAging(false));
		params = new PropertyFileParameters(
			TestEnvironment.writeConfig(new String[]{"maxfilelisterobjects", "50"}).getPath());
		Assert.assertEquals(100, params.getMaxFileListerObjects(false));

		// a changed file that fails to load leaves every value as it was
		File confDir = TestEnvironment.writeConfig(new String[]{"nogoarea", "/tmp"});
		params = new PropertyFileParameters(confDir.getPath());
		File broken = new File(TestEnvironment.writeConfig(new String[]{"nogoarea", "", "querybuilderclass", "org.privozo.filelister.NoSuchBuilder"}), "filelister.xml");
		File configFile = new File(confDir, "filelister.xml");
		Files.copy(broken.toPath(), configFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Files.copy gives the copy the current time, which can match the original's time when
		// both were written in the same second; moving it 10 seconds back keeps the two times
		// apart.
		configFile.setLastModified(configFile.lastModified() - 10000);
		// The broken file has an empty no-go area and an unknown builder class, yet the single
		// /tmp area from the first load is still returned.
		Assert.assertEquals(1, params.getNoGoAreas(true).size());
	}

	private void assertConfigError(int iCode, String[] sValues) throws Exception
	{
		try
		{
			new PropertyFileParameters(TestEnvironment.writeConfig(sValues).getPath());
			Assert.fail("no error " + iCode);
		}
		catch(FileListerException fle)
		{
			// The codes are compared through the message of a new exception built with the same
			// code, so only the message text per code matters.
			Assert.assertEquals(new FileListerException(iCode).getMessage(), fle.getMessage());
		}
	}
}
