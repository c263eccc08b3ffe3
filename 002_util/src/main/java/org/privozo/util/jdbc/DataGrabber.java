/*
 * Runs one SELECT * FROM query over its own JDBC connection in the constructor and exposes the
 * result row by row. Callers loop on hasMoreRows, read columns by zero-based index, then call
 * shutdown to close the result set, statement and connection. Indices are shifted by one to match
 * JDBC's one-based column numbering.
 */
package org.privozo.util.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import org.privozo.util.StringUtils;

public class DataGrabber
{
	private ResultSet rs;
	private ResultSetMetaData rsmd;
	private Connection con;
	private Statement st;

	public DataGrabber(String sDriverClassName, String sConnectionString, String sUserName, String sPassword, String sCatalogName, String sTableName, String sOrderBy) throws ClassNotFoundException, SQLException
	{
		Class.forName(sDriverClassName);
		con = DriverManager.getConnection(sConnectionString, sUserName, sPassword);
		try
		{
			if(!StringUtils.isEmpty(sCatalogName))
			{
				con.setCatalog(sCatalogName);
			}
			st = con.createStatement();
			// For table ITEMS and order NAME this yields SELECT * FROM ITEMS ORDER BY NAME; when
			// StringUtils.isEmpty reports the order as empty, no ORDER BY clause is appended.
			String sSQL = new StringBuffer("SELECT * FROM ").append(sTableName).append(!StringUtils.isEmpty(sOrderBy) ? new StringBuffer(" ORDER BY ").append(sOrderBy).toString() : "").toString();
			rs = st.executeQuery(sSQL);
			rsmd = rs.getMetaData();
		}
		catch(SQLException se)
		{
			// no object is returned, so what was opened is closed here
			shutdown();
			throw se;
		}
	}

	public int getColumnCount() throws SQLException
	{
		return rsmd.getColumnCount();
	}
	
	/**
	 * Index 0 reads JDBC column 1, and the name is returned upper-cased.
	 */
	public String getColumnName(int iColumnID) throws SQLException
	{
		return rsmd.getColumnName(iColumnID+1).toUpperCase();
	}
	
	public ResultSet getResultSet()
	{
		return rs;
	}

	/**
	 * Each call moves the cursor forward one row, so it must be called once before reading the
	 * first row.
	 */
	public boolean hasMoreRows() throws SQLException
	{
		return getResultSet().next();
	}
	
	public String getColumnValue(int iColumnID) throws SQLException
	{
		// get the information from the current row
		String sColumnValue = getResultSet().getString(iColumnID+1);
	
		// display a placeholder for non-existing value
		return StringUtils.isEmpty(sColumnValue) ? "&nbsp;" : sColumnValue;
	}
	
	/**
	 * Each close has its own try so one failure still lets the rest run; from the constructor's
	 * catch, st or rs may still be null, and the resulting exceptions are swallowed here.
	 */
	public void shutdown()
	{
		try
		{
			getResultSet().close();
		}
		catch(Exception e){}
		try
		{
			// the statement also closes the current resultset
			st.close();
		}
		catch(Exception e) {}
		try
		{
			con.close();
		}
		catch(Exception e) {}
	}
}
