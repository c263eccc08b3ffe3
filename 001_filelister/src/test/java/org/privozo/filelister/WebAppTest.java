/*
 * Drives the web app over HTTP against one temporary tree. The first setUp builds the tree and a
 * config with a no-go area, aging 0 and zipping off, indexes it into web_test with InitialIndexer
 * and starts the embedded server. Every later test reuses that server and index, each with a fresh
 * cookie session from WebTestSupport.setUp. The tests cover the search form and its modes, archive
 * and directory searches, paging, column sorting, searching within results, and error messages
 * carried to the next page, and they check results through the names listed in the result table.
 */
package org.privozo.filelister;

import java.io.File;
import java.util.GregorianCalendar;

import junit.framework.Assert;

public class WebAppTest extends WebTestSupport
{
	/**
	 * JUnit makes a new instance for each test method, so the tree has to live in a static field
	 * to outlast the first test.
	 */
	static File root;

	public WebAppTest(String sTestName)
	{
		super(sTestName);
	}

	protected void setUp() throws Exception
	{
		super.setUp();
		// server is static, so only the first test builds the tree; later tests see the same
		// files, including ones an earlier test has added.
		if(server != null)
			return;
		root = TestEnvironment.makeDirectory("flweb");
		TestEnvironment.writeFile(root, "docs/alpha.txt", "0123456789");
		TestEnvironment.writeFile(root, "docs/beta.log", "b");
		// gamma.txt is the only file over 20 bytes besides notes.txt, and the only one dated
		// before 2010.
		TestEnvironment.writeFile(root, "docs/sub/gamma.txt", "this file is old, and 49 bytes long............");
		// GregorianCalendar months start at 0, so 4 is the fifth month.
		new File(root, "docs/sub/gamma.txt").setLastModified(new GregorianCalendar(2001, 4, 1, 12, 0).getTimeInMillis()); // May 2001
		TestEnvironment.writeFile(root, "notes.txt", "thirty bytes of notes.........");
		TestEnvironment.writeFile(root, "secret/hidden.txt", "hidden");
		// fresh is empty when indexed; testDirectoryModeRescan adds a file afterwards to tell
		// archive searches from directory searches.
		new File(root, "fresh").mkdir();
		// Zero-padding f00 to f29 makes name order match number order, which the page checks rely
		// on (f25 to f29 on page two).
		for(int i = 0; i < 30; i++)
			TestEnvironment.writeFile(root, "many/f" + (i < 10 ? "0" : "") + i + ".txt", "f");
		// 105 entries make a last page of 101 to 105 at 25 per page.
		for(int i = 0; i < 105; i++)
			TestEnvironment.writeFile(root, "lots/l" + i + ".txt", "l");
		// The three misc names check that "_" is literal: if it matched any one character,
		// myxa.txt would also be found for my_a.txt and my_*.txt.
		TestEnvironment.writeFile(root, "misc/my_a.txt", "m");
		TestEnvironment.writeFile(root, "misc/myxa.txt", "m");
		TestEnvironment.writeFile(root, "misc/xmy_b.txt", "m");
		File confDir = TestEnvironment.writeConfig(new String[]{"virtualroot", root.getPath(), "tablename", "web_test",
			"nogoarea", new File(root, "secret").getPath(), "aging", "0", "isallowedtozip", "false"});
		// Indexing runs before the server starts, so archive-mode searches find this tree.
		new InitialIndexer(confDir.getPath(), true);
		startServer(confDir);
	}

	public void testSearchFormAndModeSwitch() throws Exception
	{
		String sForm = getPage("FileListerControllerServlet");
		Assert.assertTrue(sForm.indexOf("name=\"searchwhat\"") > 0);
		// The first form is the simple one, without the regexp field.
		Assert.assertTrue(sForm.indexOf("name=\"useregexp\"") < 0);
		String[] sFields = {"definesearch", "true", "searchwhat", "abc", "searchwhere", "files",
			"searchmode", "archive", "directory", "/docs", "mode", "advanced"};
		// Posting mode=advanced redraws the form in advanced mode and keeps the entered values;
		// the directory comes back with a trailing slash, and the mode control then offers
		// "simple".
		sForm = post("FileListerControllerServlet?window=0", sFields);
		Assert.assertTrue(sForm.indexOf("name=\"useregexp\"") > 0);
		Assert.assertTrue(sForm.indexOf("name=\"sort5\"") > 0);
		Assert.assertTrue(sForm.indexOf("name=\"searchwhat\" size=\"40\" value=\"abc\"") > 0);
		Assert.assertTrue(sForm.indexOf("value=\"/docs/\"") > 0);
		Assert.assertTrue(sForm.indexOf("name=\"mode\" value=\"simple\"") > 0);
		// Only the last value, the mode, changes, so the next post asks for the simple form again.
		sFields[sFields.length - 1] = "simple";
		sForm = post("FileListerControllerServlet?window=0", sFields);
		Assert.assertTrue(sForm.indexOf("name=\"useregexp\"") < 0);
	}

	public void testArchiveSearch() throws Exception
	{
		// With multipliers 1 and 1024 the size range is 20 to 1024 bytes, which leaves out
		// alpha.txt (10 bytes) and keeps gamma.txt and notes.txt.
		String sPage = search(new String[]{"searchwhat", "*.txt", "searchwhere", "files", "size_min", "20",
			"size_min_multiplier", "1", "size_max", "1", "size_max_multiplier", "1024"});
		Assert.assertEquals("gamma.txt,notes.txt", names(sPage));
		sPage = search(new String[]{"searchwhat", "*.txt", "searchwhere", "files", "size_min", "20",
			"size_min_multiplier", "1", "startingdate", "01/01/10"});
		Assert.assertEquals("notes.txt", names(sPage));
		Assert.assertTrue(sPage.indexOf("Results: 1 out of 1") > 0);
		Assert.assertEquals("gamma.txt", names(search(new String[]{"endingdate", "05/01/01"})));
		// "?" matches one character, and searchwhere=directories keeps folders only.
		Assert.assertEquals("docs", names(search(new String[]{"searchwhat", "do?s", "searchwhere", "directories"})));
		Assert.assertEquals("alpha.txt", names(search(new String[]{"searchwhat", "^al.*t$", "useregexp", "true"})));
		// A case-sensitive search for ALPHA finds nothing; the exact-match searches show that the
		// whole name must match but case does not.
		Assert.assertEquals("", names(search(new String[]{"searchwhat", "ALPHA", "casesensitive", "true"})));
		Assert.assertEquals("", names(search(new String[]{"searchwhat", "alpha", "exactmatch", "true"})));
		Assert.assertEquals("alpha.txt", names(search(new String[]{"searchwhat", "ALPHA.TXT", "exactmatch", "true"})));
		Assert.assertEquals("my_a.txt", names(search(new String[]{"searchwhat", "my_a.txt", "exactmatch", "true"})));
		Assert.assertEquals("my_a.txt", names(search(new String[]{"searchwhat", "my_*.txt"})));
	}

	public void testDirectoryModeRescan() throws Exception
	{
		// The file is added after indexing, so archive mode must miss it while directory mode,
		// which reads the disk, finds it.
		TestEnvironment.writeFile(root, "fresh/added.txt", "n");
		String sPage = search(new String[]{"searchwhat", "added", "searchmode", "archive"});
		Assert.assertEquals("", names(sPage));
		sPage = search(new String[]{"searchwhat", "added", "searchmode", "directory", "directory", "/fresh"});
		Assert.assertEquals("added.txt", names(sPage));
		// The directory-mode search runs twice in one session, and each run must find notes.txt
		// and leave out the no-go area.
		for(int i = 0; i < 2; i++)
		{
			sPage = search(new String[]{"searchwhat", "*e*", "searchmode", "directory"});
			Assert.assertTrue(names(sPage).indexOf("notes.txt") >= 0);
			Assert.assertTrue("no-go area listed", names(sPage).indexOf("secret") < 0);
			Assert.assertTrue("no-go area listed", names(sPage).indexOf("hidden.txt") < 0);
		}
	}

	public void testPaging() throws Exception
	{
		String sPage = search(new String[]{"directory", "/many"});
		// 30 entries at the default 25 per page give two sites, shown as "of 2,".
		Assert.assertTrue(sPage.indexOf("Results: 1 - 25 out of 30") > 0);
		Assert.assertTrue(sPage.indexOf("of 2,") > 0);
		Assert.assertTrue(names(sPage).startsWith("f00.txt,"));
		// navigate posts the current site, the page size and the button's name; "navnext" from
		// site 1 shows 26 to 30.
		sPage = navigate("1", "25", "navnext");
		Assert.assertTrue(sPage.indexOf("Results: 26 - 30 out of 30") > 0);
		Assert.assertEquals("f25.txt,f26.txt,f27.txt,f28.txt,f29.txt", names(sPage));
		Assert.assertTrue(navigate("2", "25", "navprevious").indexOf("Results: 1 - 25 out of 30") > 0);
		Assert.assertTrue(navigate("1", "25", "navlast").indexOf("Results: 26 - 30 out of 30") > 0);
		Assert.assertTrue(navigate("2", "25", "navfirst").indexOf("Results: 1 - 25 out of 30") > 0);
		Assert.assertTrue(navigate("2", "25", "go").indexOf("Results: 26 - 30 out of 30") > 0);
		// At 10 per page the 30 entries make three sites, and site 3 starts at f20.txt.
		sPage = navigate("1", "10", "go");
		Assert.assertTrue(sPage.indexOf("Results: 1 - 10 out of 30") > 0);
		Assert.assertTrue(sPage.indexOf("of 3,") > 0);
		sPage = navigate("3", "10", "go");
		Assert.assertEquals("f20.txt", names(sPage).substring(0, 7));
		// A site that is not a number gives error 12's message on the page.
		Assert.assertTrue(navigate("x", "10", "go").indexOf(new FileListerException(12).getMessage()) > 0);
		search(new String[]{"directory", "/lots"});
		Assert.assertTrue(navigate("1", "25", "navlast").indexOf("Results: 101 - 105 out of 105") > 0);
		// a search form from before, sent again, keeps the site
		sPage = post("results.jsp?window=0", new String[]{"definesearch", "true", "timestamp", "1", "search", "null",
			"searchwhat", "", "searchwhere", "both", "searchmode", "archive", "directory", "/lots"});
		Assert.assertTrue(sPage.indexOf("Results: 101 - 105 out of 105") > 0);
	}

	private String navigate(String sSite, String sResultsCount, String sButton) throws Exception
	{
		// Buttons are sent by name with the dummy value "x", as a browser sends the clicked submit
		// button.
		return post("results.jsp?window=0", new String[]{"selectedforzip", "", "jumptosite", sSite,
			"resultscount", sResultsCount, sButton, "x"});
	}

	public void testSortByColumn() throws Exception
	{
		String sPage = search(new String[]{"directory", "/docs"});
		// By default the listing is sorted by name ascending as sort key 1, with the sub folder
		// sorted among the files.
		Assert.assertEquals("alpha.txt,beta.log,gamma.txt,sub", names(sPage));
		Assert.assertTrue(sPage.indexOf("column=namedesc\">Name</a> 1<img src=\"images/asc.gif\"") > 0);
		sPage = getPage("results.jsp?window=0&column=namedesc");
		Assert.assertEquals("sub,gamma.txt,beta.log,alpha.txt", names(sPage));
		Assert.assertTrue(sPage.indexOf("column=namenone\">Name</a> 1<img src=\"images/desc.gif\"") > 0);
		// Sorting by size descending adds size as sort key 2 behind name.
		sPage = getPage("results.jsp?window=0&column=sizedesc");
		Assert.assertTrue(sPage.indexOf("column=sizenone\">Size</a> 2<img src=\"images/desc.gif\"") > 0);
		sPage = getPage("results.jsp?window=0&column=namenone");
		// Dropping the name sort leaves size as key 1, descending: alpha.txt (10 bytes) and
		// beta.log (1 byte) come last.
		Assert.assertTrue(names(sPage).endsWith(",alpha.txt,beta.log"));
		Assert.assertTrue(sPage.indexOf("column=sizenone\">Size</a> 1<img") > 0);
		sPage = getPage("results.jsp?window=0&column=sizenone");
		// With no sort column left, the listing returns to the order of the first search.
		Assert.assertEquals("alpha.txt,beta.log,gamma.txt,sub", names(sPage));
	}

	public void testWithinResultsAndSearchAgain() throws Exception
	{
		Assert.assertEquals("alpha.txt,beta.log,gamma.txt,sub", names(search(new String[]{"directory", "/docs"})));
		String sForm = getPage("FileListerControllerServlet?window=0&search=withinresults");
		// A within-results search on a folder that does not exist shows error 16's message.
		Assert.assertTrue(post("results.jsp?window=0", new String[]{"definesearch", "true",
			"timestamp", find(sForm, "name=\"timestamp\" value=\"(\\d+)\""), "search", "withinresults",
			"searchwhat", "*.log", "searchwhere", "both", "searchmode", "archive", "directory", "/missing"})
			.indexOf(new FileListerException(16).getMessage()) > 0);
		sForm = getPage("FileListerControllerServlet?window=0&search=withinresults");
		Assert.assertTrue(sForm.indexOf("name=\"search\" value=\"withinresults\"") > 0);
		String sPage = post("results.jsp?window=0", new String[]{"definesearch", "true",
			"timestamp", find(sForm, "name=\"timestamp\" value=\"(\\d+)\""), "search", "withinresults",
			"searchwhat", "*.txt", "searchwhere", "both", "searchmode", "archive",
			"directory", find(sForm, "name=\"directory\" size=\"40\" value=\"([^\"]*)\"")});
		// Filtering the /docs results with *.txt leaves alpha.txt and gamma.txt, and the page
		// shows the chain of search strings.
		Assert.assertEquals("alpha.txt,gamma.txt", names(sPage));
		Assert.assertTrue(sPage.indexOf("Search String: (none) / *.txt") > 0);
		sForm = getPage("FileListerControllerServlet?window=0&search=searchagain");
		// Search again fills the form with the last search string.
		Assert.assertTrue(sForm.indexOf("name=\"searchwhat\" size=\"40\" value=\"*.txt\"") > 0);
		sPage = post("results.jsp?window=0", new String[]{"definesearch", "true",
			"timestamp", find(sForm, "name=\"timestamp\" value=\"(\\d+)\""), "search", "searchagain",
			"searchwhat", "*.log", "searchwhere", "both", "searchmode", "archive", "directory", "/"});
		// Searching again replaces the old results, so *.log from the root finds only beta.log.
		Assert.assertEquals("beta.log", names(sPage));
		Assert.assertTrue(sPage.indexOf("Search String: *.log<") > 0);
	}

	public void testStoredErrors() throws Exception
	{
		// A non-numeric minimum size shows error 44's message with a link back to the search-again
		// form.
		String sPage = search(new String[]{"size_min", "abc", "size_min_multiplier", "1024"});
		Assert.assertTrue(sPage.indexOf(new FileListerException(44).getMessage()) > 0);
		Assert.assertTrue(sPage.indexOf("FileListerControllerServlet?window=0&search=searchagain") > 0);
		Assert.assertTrue("error cleared once shown",
			getPage("results.jsp?window=0").indexOf(new FileListerException(44).getMessage()) < 0);
		search(new String[]{"directory", "/docs"});
		String sForm = getPage("FileListerControllerServlet?window=0&search=searchagain");
		Assert.assertTrue(post("results.jsp?window=0", new String[]{"definesearch", "true",
			"timestamp", find(sForm, "name=\"timestamp\" value=\"(\\d+)\""), "search", "searchagain",
			"searchwhere", "both", "searchmode", "archive", "directory", "/.."}).indexOf(new FileListerException(17).getMessage()) > 0);
		sForm = getPage("FileListerControllerServlet?window=0&search=searchagain");
		// The failed search leaves the form's directory at that of the last good search, /docs/.
		Assert.assertTrue("previous directory kept", sForm.indexOf("name=\"directory\" size=\"40\" value=\"/docs/\"") > 0);
		Assert.assertTrue(search(new String[]{"directory", "/missing"}).indexOf(new FileListerException(16).getMessage()) > 0);
	}
}
