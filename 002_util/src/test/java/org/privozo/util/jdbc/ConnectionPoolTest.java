/*
 * Needs a MariaDB server on localhost with a filelister database. A pool built with 1 and 1 as its
 * last two arguments hands out a connection and takes it back, and then that connection is closed,
 * as after a server drop. The next requests must still get working connections, and the private
 * hConnections table, read by reflection, must hold only the replacement.
 */
package org.privozo.util.jdbc;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.util.Hashtable;

import junit.framework.Assert;
import junit.framework.TestCase;

public class ConnectionPoolTest extends TestCase
{
	public ConnectionPoolTest(String sTestName)
	{
		super(sTestName);
	}

	public void testDeadConnectionIsReplaced() throws Exception
	{
		ConnectionPool pool = new ConnectionPool("jdbc:mariadb://localhost:3306/filelister", "filelister", "filelister",
			"org.mariadb.jdbc.Driver", 1, 1);
		Connection first = pool.getConnection();
		pool.returnConnection(first);
		// as after a server restart
		first.close();
		// Four rounds show that the one replacement is reused rather than built anew each time.
		for (int i = 0; i < 4; i++)
		{
			Connection con = pool.getConnection();
			Assert.assertTrue(con.createStatement().executeQuery("select 1").next());
			pool.returnConnection(con);
		}
		Field connections = ConnectionPool.class.getDeclaredField("hConnections");
		connections.setAccessible(true);
		Hashtable hConnections = (Hashtable)connections.get(pool);
		Assert.assertFalse(hConnections.containsKey(first));
		Assert.assertEquals(1, hConnections.size());
	}
}
