package com.BrasaLin;

import com.SoldeBex.Data.Table_Abstract;
import com.BrasaLin.JDBC.DatabaseConnection;

import java.util.ArrayList;

// Tables in an SQL database: stores tables, runs statements on them and reads query results back as tables.
public class DataManager
{
	protected final DatabaseConnection database;

	public DataManager(DatabaseConnection database)
	{
		this.database = database;
	}

	public DatabaseConnection database() { return database; }

	public Table_Abstract query(String tableName, String sql, int maxRows) throws Exception
	{
		return database.queryTable(tableName, sql, maxRows);
	}

	// creates the table's structure (replacing a table of that name)
	public void addTable(Table_Abstract table) throws Exception
	{
		if (database.tableExists(table.name()))
			database.dropTable(table.name());
		database.createTable(table);
	}

	// inserts the table's rows from startRow on
	public void bindTable(Table_Abstract table, int startRow) throws Exception
	{
		database.insertRows(table, startRow);
	}

	// stores the whole table under the name
	public void store(Table_Abstract table, String tableName) throws Exception
	{
		table.setName(tableName);
		addTable(table);
		bindTable(table, 0);
	}

	public void removeTable(String tableName) throws Exception
	{
		if (database.tableExists(tableName))
			database.dropTable(tableName);
	}

	// runs a statement that changes the stored tables
	public void loadSource(String sql) throws Exception
	{
		database.executeUpdate(sql);
	}

	// reads the result of a query back, as a table of the name
	public Table_Abstract evaluate(String tableName, String sql, int maxRows) throws Exception
	{
		return query(tableName, sql, maxRows);
	}

	// the distinct values of the table's column
	public ArrayList<String> listValues(String tableName, String column) throws Exception
	{
		Table_Abstract values = query(tableName, "SELECT DISTINCT " + column + " FROM " + tableName, 0);
		ArrayList<String> list = new ArrayList<String>();
		for (int row = 0; row < values.row_count(); row++)
			list.add(values.getString(row, 0));
		return list;
	}

	public void freeData()
	{
		database.close();
	}
}
