package org.privozo.filelister;

import java.sql.SQLException;

import org.privozo.util.jdbc.ConnectionPool;

/**
 * Holds the one connection pool shared by the whole process.
 */
public final class PoolHandler {

	private static ConnectionPool pool;
	
	// Disallow instances.
	private PoolHandler(){
		super();
	}
	
	/**
	 * Returns the {@link ConnectionPool} instance that can be instantiated by using the
	 * {@link #initializePool} method.
	 * 
	 * @return	the {@link ConnectionPool} object.
	 */
	public static ConnectionPool getPool() throws FileListerException{
		// Code 33 means the pool was requested before initializePool ran.
		if(pool == null)
			throw new FileListerException(33);
		return pool;
	}
	
	/**
	 * Instantiates the {@link ConnectionPool} object. If the pool already exists, then this call does nothing.
	 * Hence, you may with safety invoke this method every time your application is initializing.
	 * 
	 * @param	parameters	the {@link PropertyFileParameters} object that will be used for parameter reading.
	 */
	static void initializePool(PropertyFileParameters parameters) throws FileListerException{
		// Later calls keep the first pool, even when given other parameters.
		if(pool != null)
			return;
		try{
			// Passing true makes these reads check the XML file for changes first.
			pool = new ConnectionPool(parameters.getConnectionString(), parameters.getUserName(), parameters.getPassword(),
					parameters.getDriverClassName(), parameters.getInitialConnections(true),
					parameters.getConnectionIncrement(true));
		}catch(ClassNotFoundException cnfe){
			throw new FileListerException(9, cnfe);
		}catch(SQLException sqle){
			throw new FileListerException(19, sqle);
		}
	}
}
