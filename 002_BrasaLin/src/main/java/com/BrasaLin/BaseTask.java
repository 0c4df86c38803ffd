package com.BrasaLin;

import java.sql.Connection;

// A JDBC connection to an SQL schema: the URL it was made from (prefix, schema name) and its state.
public abstract class BaseTask
{
	protected String urlPrefix = "", schemaName = "", connectionUrl = "";
	protected Connection connection;
	protected boolean connected = false;

	public Connection getConnection() { return connection; }
	public boolean isConnected() { return connected; }
	public String getSchemaName() { return schemaName; }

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
