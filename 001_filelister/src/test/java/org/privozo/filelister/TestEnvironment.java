package org.privozo.filelister;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.regex.Matcher;

/**
 * Test helper: makes temporary trees and copies of the shipped filelister.xml pointing at them.
 */
public class TestEnvironment
{
	public static final String SHIPPEDCONFIG = "src/main/webapp/WEB-INF/filelister.xml";

	/**
	 * Creates a fresh temporary directory.
	 */
	public static File makeDirectory(String sPrefix) throws IOException
	{
		return Files.createTempDirectory(sPrefix).toFile().getCanonicalFile();
	}

	/**
	 * Writes a file with the given content, creating its parent directories.
	 */
	public static File writeFile(File dir, String sRelativePath, String sContent) throws IOException
	{
		File file = new File(dir, sRelativePath);
		file.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(sContent.getBytes("UTF-8"));
		fos.close();
		return file;
	}

	/**
	 * Copies the shipped config into a new directory with the given element values replaced;
	 * sValues holds pairs of element name and value, a null value removes the element.
	 */
	public static File writeConfig(String[] sValues) throws IOException
	{
		String sXML = new String(Files.readAllBytes(Paths.get(SHIPPEDCONFIG)), "UTF-8");
		for(int i = 0; i < sValues.length; i += 2)
			sXML = setValue(sXML, sValues[i], sValues[i + 1]);
		File confDir = makeDirectory("flconf");
		writeFile(confDir, "filelister.xml", sXML);
		return confDir;
	}

	public static String setValue(String sXML, String sElement, String sValue)
	{
		if(sValue == null)
			return sXML.replaceFirst("(?s)<" + sElement + "\\b.*?</" + sElement + ">", "");
		return sXML.replaceFirst("(<" + sElement + "\\b[^>]*\\bvalue=\")[^\"]*(\")",
			"$1" + Matcher.quoteReplacement(sValue) + "$2");
	}

	public static Connection getConnection() throws SQLException
	{
		return DriverManager.getConnection("jdbc:mariadb://localhost:3306/filelister", "filelister", "filelister");
	}
}
