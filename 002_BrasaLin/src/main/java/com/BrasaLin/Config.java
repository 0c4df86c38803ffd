package com.BrasaLin;

import com.BrasaLin.JDBC.DatabaseConnection_SQLite;

// Opens data managers: an SQLite database file, or a database in memory.
public class Config
{
	public static DataManager open(boolean inMemory, String path) throws Exception
	{
		return new DataManager(new DatabaseConnection_SQLite(true, inMemory ? ":memory:" : path));
	}
}
