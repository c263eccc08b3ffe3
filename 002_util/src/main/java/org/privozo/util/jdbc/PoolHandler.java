package org.privozo.util.jdbc;

import java.sql.SQLException;

final class PoolHandler
{
	private static ConnectionPool pool;

	/**
	 * private constructor - do not allow instantiation of this class!
	 */
	private PoolHandler()
	{

	}

	/**
	 * method getPool - returns a reference to the standard ConnectionPool,
	 * throws a NullPointerException if it has not been initialized yet
	 */
	static ConnectionPool getPool() throws NullPointerException
	{
		if(pool == null)
			throw new NullPointerException();

		return pool;
	}

	/**
	 * method initializePool - creates the standard connection pool if it does not exist
	 */
	static void initializePool(String sConnectionString, String sUsername, String sPassword, String sDriverClassName, int iInitialConnections, int iIncrement) throws ClassNotFoundException, SQLException
	{
		if(pool != null)
			return;

		pool = new ConnectionPool(sConnectionString, sUsername, sPassword, sDriverClassName, iInitialConnections, iIncrement);
	}
}
