package org.privozo.util.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

public class ConnectionPool
{
	private int iIncrement;
	private String sConnectionString;
	private String sUsername;
	private String sPassword;
	private Hashtable hConnections;
	
	public ConnectionPool(String sConnectionString, String sUsername, String sPassword, String sDriverClassName, int iInitialConnections, int iIncrement) throws SQLException, ClassNotFoundException
	{
		Class.forName(sDriverClassName);
		this.sConnectionString = sConnectionString;
		this.sUsername = sUsername;
		this.sPassword = sPassword;
		this.iIncrement = iIncrement;
		this.hConnections = new Hashtable();
		
		for(int i=0; i<iInitialConnections; i++)
		{
			Connection con = DriverManager.getConnection(sConnectionString, sUsername, sPassword);
			hConnections.put(con, Boolean.FALSE);
		}
	}

	public Connection getConnection() throws SQLException
	{
		Connection con = null;
		Enumeration cons = hConnections.keys();
		synchronized (hConnections)
		{
			while(cons.hasMoreElements())
			{
				con = (Connection)cons.nextElement();
				Boolean b = (Boolean)hConnections.get(con);
				if (b == Boolean.FALSE)
				{
					try
					{
						con.setAutoCommit(true);
					}
					catch (SQLException e)
					{
						// this Connection must be invalid, like a Server that was restarted, so we have to get a new one.
						hConnections.remove(con);
						try
						{
							con.close();
						}
						catch (SQLException se) {}
						con = DriverManager.getConnection(sConnectionString, sUsername, sPassword);
					}
					hConnections.put(con, Boolean.TRUE);
					return con;
				}
			}
		}
		
		// add more connections as in iIncrement
		for(int i=0; i<iIncrement; i++)
		{
			con = DriverManager.getConnection(sConnectionString, sUsername, sPassword);
			hConnections.put(con, Boolean.FALSE);
		}
		
		// Client should try again after adding more connections
		return getConnection(); // might be a false positive, since we might
								// exit the method without finding
								// a valid connection if another threads uses
								// the newly added connections
	} 

	public void returnConnection(Connection returned)
	{
		Enumeration cons = hConnections.keys();
		while(cons.hasMoreElements())
		{
			Connection con = (Connection)cons.nextElement();
			
			if (con == returned)
			{
				hConnections.put(con, Boolean.FALSE);
				break;
			}
		}
	}
}
