package com.BrasaLin;

import java.sql.Connection;

// A JDBC connection to a project database file: the URL it was made from (prefix, file name) and its state.
public abstract class AbstractDatabaseConnection
{
	protected String urlPrefix = "", fileName = "", connectionString = "";
	protected Connection connection;
	protected boolean connected = false;

	public Connection getConnection() { return connection; }
	public boolean isConnected() { return connected; }
	public String getFileName() { return fileName; }

	public void close() throws Exception
	{
		if (connection != null && connected)
		{
			connection.commit();
			connection.close();
		}
		connected = false;
	}
}
