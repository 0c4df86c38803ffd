package com.BrasaLin;

import com.BrasaLin.JDBC.DatabaseConnection_SQLite;

import java.io.File;

// Opens and creates data managers: an SQLite database file, or a database in memory.
public class Config
{
	public static DataManager open(boolean inMemory, String path) throws Exception
	{
		return new DataManager(new DatabaseConnection_SQLite(true, inMemory ? ":memory:" : path));
	}

	// a data manager over a new, empty database: in memory, or a database file at the path that replaces one there
	public static DataManager createDataManager(boolean inMemory, String path) throws Exception
	{
		if (!inMemory)
			new File(path).delete();
		return open(inMemory, path);
	}
}
