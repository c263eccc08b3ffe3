package org.privozo.filelister;

import java.io.File;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

import junit.framework.TestCase;

/**
 * Test helper: runs the web app (web.xml and the JSP views) in an embedded Jetty on localhost,
 * against a config and an index made for a temporary tree, and drives it over HTTP with a
 * cookie store, as a browser does.
 */
abstract class WebTestSupport extends TestCase
{
	static Server server;
	static String sBaseURL;

	HttpClient client;

	WebTestSupport(String sTestName)
	{
		super(sTestName);
	}

	/**
	 * Starts the web app on the config in confDir, once per test class.
	 */
	static void startServer(File confDir) throws Exception
	{
		File override = TestEnvironment.writeFile(TestEnvironment.makeDirectory("flweb"), "override-web.xml",
			"<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"3.1\"><context-param>" +
			"<param-name>filelister.configdir</param-name><param-value>" + confDir.getPath() +
			"</param-value></context-param></web-app>");
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("localhost");
		server.addConnector(connector);
		Configuration.ClassList.setServerDefault(server).addBefore(
			"org.eclipse.jetty.webapp.JettyWebXmlConfiguration", "org.eclipse.jetty.annotations.AnnotationConfiguration");
		WebAppContext context = new WebAppContext("src/main/webapp", "/filelister");
		context.addOverrideDescriptor(override.getPath());
		context.setParentLoaderPriority(true);
		context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/apache-jsp-[^/]*\\.jar$");
		server.setHandler(context);
		server.start();
		sBaseURL = "http://localhost:" + connector.getLocalPort() + "/filelister/";
	}

	protected void setUp() throws Exception
	{
		// a new cookie store is a new browser session
		client = HttpClient.newBuilder().cookieHandler(new CookieManager())
			.followRedirects(HttpClient.Redirect.NORMAL).build();
	}

	HttpResponse get(String sPath) throws Exception
	{
		return client.send(HttpRequest.newBuilder(URI.create(sBaseURL + sPath)).build(),
			HttpResponse.BodyHandlers.ofByteArray());
	}

	String getPage(String sPath) throws Exception
	{
		return new String((byte[])get(sPath).body(), "UTF-8");
	}

	/**
	 * Posts a form; sParams holds pairs of name and value.
	 */
	String post(String sPath, String[] sParams) throws Exception
	{
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < sParams.length; i += 2)
			sb.append(i == 0 ? "" : "&").append(URLEncoder.encode(sParams[i], "UTF-8")).append('=')
				.append(URLEncoder.encode(sParams[i + 1], "UTF-8"));
		HttpResponse response = client.send(HttpRequest.newBuilder(URI.create(sBaseURL + sPath))
			.header("Content-Type", "application/x-www-form-urlencoded")
			.POST(HttpRequest.BodyPublishers.ofString(sb.toString())).build(),
			HttpResponse.BodyHandlers.ofString());
		return (String)response.body();
	}

	/**
	 * Opens the search form of window 0 (made on the first call) and runs a search from it; sParams are added to the defaults
	 * (all entries of both types below the virtual root in archive mode) and override them.
	 */
	String search(String[] sParams) throws Exception
	{
		String sForm = getPage("FileListerControllerServlet?window=0");
		String[] sDefaults = {"definesearch", "true", "timestamp", find(sForm, "name=\"timestamp\" value=\"(\\d+)\""),
			"search", "null", "searchwhat", "", "searchwhere", "both", "searchmode", "archive", "directory", "/"};
		java.util.ArrayList all = new java.util.ArrayList(java.util.Arrays.asList(sParams));
		for(int i = 0; i < sDefaults.length; i += 2)
			if(!all.contains(sDefaults[i]))
			{
				all.add(sDefaults[i]);
				all.add(sDefaults[i + 1]);
			}
		String[] sUsed = (String[])all.toArray(new String[0]);
		return post("results.jsp?window=0", sUsed);
	}

	/**
	 * Returns the names in the result table, in the order shown.
	 */
	static String names(String sPage)
	{
		StringBuffer sb = new StringBuffer();
		Matcher m = Pattern.compile("<td>(?:File|Folder)</td>\\s*<td>(?:<a [^>]*>)?([^<]*)").matcher(sPage);
		while(m.find())
			sb.append(sb.length() == 0 ? "" : ",").append(m.group(1));
		return sb.toString();
	}

	/**
	 * Returns the index of an entry's tick box in the result table.
	 */
	static String indexOf(String sPage, String sName)
	{
		return find(sPage, "value=\"(\\d+)\"[^>]*></td>\\s*<td>(?:File|Folder)</td>\\s*<td>(?:<a [^>]*>)?"
			+ Pattern.quote(sName) + "<");
	}

	static String find(String sText, String sRegExp)
	{
		Matcher m = Pattern.compile(sRegExp).matcher(sText);
		return m.find() ? m.group(1) : null;
	}
}
