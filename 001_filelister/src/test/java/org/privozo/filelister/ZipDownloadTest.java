package org.privozo.filelister;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import junit.framework.Assert;

public class ZipDownloadTest extends WebTestSupport
{
	static File root;
	/**
	 * zipDir is watched by testCancelThroughViewer to see that a cancelled archive is removed.
	 */
	static File zipDir;

	public ZipDownloadTest(String sTestName)
	{
		super(sTestName);
	}

	protected void setUp() throws Exception
	{
		super.setUp();
		if(server != null)
			return;
		root = TestEnvironment.makeDirectory("flzip");
		TestEnvironment.writeFile(root, "docs/alpha.txt", "alpha");
		TestEnvironment.writeFile(root, "docs/beta.log", "beta");
		TestEnvironment.writeFile(root, "docs/sub/gamma.txt", "gamma");
		// The tree then has 18 entries: docs, sub and many, plus 15 files; at 10 per page the last
		// site is 11 to 18.
		for(int i = 0; i < 12; i++)
			TestEnvironment.writeFile(root, "many/f" + (i < 10 ? "0" : "") + i + ".txt", "f" + i);
		zipDir = TestEnvironment.makeDirectory("flzipout");
		File confDir = TestEnvironment.writeConfig(new String[]{"virtualroot", root.getPath(), "tablename", "zip_test",
			"creationdirectory", zipDir.getPath(), "showabsolutepaths", "true", "prefix", "file://"});
		new InitialIndexer(confDir.getPath(), true);
		startServer(confDir);
	}

	public void testZipOfTickedEntriesAcrossPages() throws Exception
	{
		String sPage = search(new String[]{});
		// alpha.txt is ticked on site 1 while moving to the last site; the zip later holds it, so
		// the tick must be kept across pages.
		sPage = post("results.jsp?window=0", new String[]{"selectedforzip", indexOf(sPage, "alpha.txt"),
			"jumptosite", "1", "resultscount", "10", "navlast", "x"});
		Assert.assertTrue(sPage.indexOf("Results: 11 - 18 out of 18") > 0);
		// Ticking both gamma.txt and its folder sub lets the next lines check that gamma.txt is
		// added only once.
		HttpResponse zip = downloadZip(new String[]{"download", indexOf(sPage, "gamma.txt"), "download", indexOf(sPage, "sub"),
			"download", indexOf(sPage, "f11.txt")});
		Assert.assertEquals("application/zip", zip.headers().firstValue("Content-Type").get());
		ArrayList names = readNames(zip);
		Assert.assertTrue(names.contains("docs/alpha.txt"));
		Assert.assertTrue(names.contains("many/f11.txt"));
		Assert.assertTrue(names.contains("docs/sub/gamma.txt"));
		Assert.assertEquals("ticked folder's file added twice", names.indexOf("docs/sub/gamma.txt"), names.lastIndexOf("docs/sub/gamma.txt"));
		// beta.log was never ticked, so it must not be in the zip.
		Assert.assertFalse(names.contains("docs/beta.log"));
	}

	public void testSelectAll() throws Exception
	{
		search(new String[]{"directory", "/docs"});
		String sPage = getPage("FileListerDownloadServlet?window=0&zipmode=selectall");
		// Select all ticks the four /docs entries, and links use the prefix plus the absolute
		// path.
		Assert.assertEquals(4, sPage.split(" checked>").length - 1);
		Assert.assertTrue(sPage.indexOf("<a href=\"file://" + root.getPath() + "/docs/alpha.txt\">alpha.txt</a>") > 0);
		ArrayList names = readNames(downloadZip(new String[0]));
		// readNames skips folder entries, so the three files remain.
		Assert.assertEquals(3, names.size());
		Assert.assertTrue(names.contains("docs/alpha.txt"));
		Assert.assertTrue(names.contains("docs/beta.log"));
		Assert.assertTrue(names.contains("docs/sub/gamma.txt"));
		sPage = getPage("FileListerDownloadServlet?window=0&zipmode=deselectall");
		Assert.assertTrue(sPage.indexOf(" checked>") < 0);
	}

	public void testCancelThroughViewer() throws Exception
	{
		String sPage = search(new String[]{"directory", "/docs"});
		sPage = post("FileListerDownloadServlet?window=0", new String[]{"download", indexOf(sPage, "beta.log")});
		// The post returns a progress page with a refresh rather than the archive itself.
		Assert.assertTrue(sPage.indexOf("http-equiv=\"refresh\"") > 0);
		sPage = getPage("FileListerViewerServlet?window=0");
		Assert.assertEquals("alpha.txt,beta.log,gamma.txt,sub", names(sPage));
		// Polls up to 50 × 100 ms for the zip directory to empty after the viewer is opened.
		for(int i = 0; i < 50 && zipDir.list().length > 0; i++)
			Thread.sleep(100);
		Assert.assertEquals("the cancelled archive is deleted", 0, zipDir.list().length);
		// The new download gets no ticks, yet beta.log is in it, so the earlier tick is still
		// held.
		Assert.assertEquals("docs/beta.log", readNames(downloadZip(new String[0])).get(0));
	}

	public void testEmptySelectionShowsErrorPage() throws Exception
	{
		String sPage = search(new String[]{"directory", "/docs"});
		// Posting no ticks gives error 42's message with a link back to the viewer.
		String sError = post("FileListerDownloadServlet?window=0", new String[0]);
		Assert.assertTrue(sError.indexOf(new FileListerException(42).getMessage()) > 0);
		Assert.assertTrue(sError.indexOf("FileListerViewerServlet?window=0") > 0);
		ArrayList names = readNames(downloadZip(new String[]{"download", indexOf(sPage, "alpha.txt")}));
		Assert.assertEquals("docs/alpha.txt", names.get(0));
	}

	/**
	 * Posts the tick boxes to the download servlet and follows the progress page's refreshes
	 * until the archive is streamed.
	 */
	private HttpResponse downloadZip(String[] sTicks) throws Exception
	{
		String sPage = post("FileListerDownloadServlet?window=0", sTicks);
		// Follows at most 30 refreshes; the pattern takes the URL from the meta refresh content,
		// and a zip Content-Type ends the loop.
		for(int i = 0; i < 30; i++)
		{
			String sRefresh = find(sPage, "content=\"\\d+; URL=([^\"]+)\"");
			Assert.assertNotNull("no progress page: " + sPage, sRefresh);
			HttpResponse response = get(sRefresh);
			if(response.headers().firstValue("Content-Type").orElse("").startsWith("application/zip"))
				return response;
			sPage = new String((byte[])response.body(), "UTF-8");
		}
		// fail throws, so the return below is never reached.
		fail("the archive was never streamed");
		return null;
	}

	private ArrayList readNames(HttpResponse response) throws Exception
	{
		ArrayList names = new ArrayList();
		ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream((byte[])response.body()));
		for(ZipEntry entry; (entry = zis.getNextEntry()) != null; )
			if(!entry.isDirectory())
				names.add(entry.getName());
		return names;
	}
}
