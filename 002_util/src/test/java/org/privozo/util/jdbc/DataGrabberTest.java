/*
 * Needs a local MariaDB filelister database: the test creates a table over plain JDBC, reads it
 * back through DataGrabber, and drops it again in finally.
 */
package org.privozo.util.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;

import junit.framework.Assert;
import junit.framework.TestCase;

public class DataGrabberTest extends TestCase
{
	public DataGrabberTest(String sTestName)
	{
		super(sTestName);
	}

	public void testReadsRows() throws Exception
	{
		Connection con = DriverManager.getConnection("jdbc:mariadb://localhost:3306/filelister", "filelister", "filelister");
		con.createStatement().executeUpdate("drop table if exists grabber_test");
		con.createStatement().executeUpdate("create table grabber_test (name varchar(20), note varchar(20))");
		con.createStatement().executeUpdate("insert into grabber_test values ('beta', ''), ('alpha', 'first')");

		// The URL ends before the database name, which is passed separately; rows come back
		// ordered by the last argument, name, so alpha is read before beta even though it was
		// inserted second.
		DataGrabber grabber = new DataGrabber("org.mariadb.jdbc.Driver", "jdbc:mariadb://localhost:3306/",
			"filelister", "filelister", "filelister", "grabber_test", "name");
		try
		{
			Assert.assertEquals(2, grabber.getColumnCount());
			// Column names come back upper-cased.
			Assert.assertEquals("NAME", grabber.getColumnName(0));
			Assert.assertEquals("NOTE", grabber.getColumnName(1));
			// hasMoreRows moves to the next row, so it must be called before reading that row's
			// values; after the last row it returns false.
			Assert.assertTrue(grabber.hasMoreRows());
			Assert.assertEquals("alpha", grabber.getColumnValue(0));
			Assert.assertEquals("first", grabber.getColumnValue(1));
			Assert.assertTrue(grabber.hasMoreRows());
			Assert.assertEquals("beta", grabber.getColumnValue(0));
			// An empty value is returned as &nbsp;, the HTML non-breaking space.
			Assert.assertEquals("&nbsp;", grabber.getColumnValue(1));
			Assert.assertFalse(grabber.hasMoreRows());
		}
		finally
		{
			grabber.shutdown();
			con.createStatement().executeUpdate("drop table grabber_test");
			con.close();
		}
	}
}
