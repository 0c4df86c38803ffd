package com.BrasaLin.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.util.ArrayList;

/**
 * Export/config helpers for JDBC tables.
 */
public class JdbcExportHelper
{
	/**
	 * Read a string entry from a config file.
	 * 
	 * @param configFilename Config file path
	 * @return Config string value or a default value on failure
	 */
	public static String readConfigString(String configFilename)
	{
		try
		{
			String configPath = configFilename + stringTable[25];
			ParameterTree config = new ParameterTree();
			config.read(configPath);
			return config.string_get(stringTable[34], stringTable[27]);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return stringTable[27];
		}
	}

	/**
	 * Create a file-backed database using one of the supported formats.
	 * 
	 * @param format Format name
	 * @param append Flag passed to the created handler
	 * @param filename File name
	 * @return Connection interface or null on failure
	 */
	public static DatabaseConnection createFileHandler(String format, boolean append, String filename)
	{
		try
		{
			if (format.equalsIgnoreCase(stringTable[37]))
				return new DatabaseConnection_Access(append, filename);
			else if (format.equalsIgnoreCase(stringTable[23]))
				return new DatabaseConnection_SQLite(append, filename);
			else if (format.equalsIgnoreCase(stringTable[27]))
				return new DatabaseConnection_SQLite(append, filename);
			else if (format.equalsIgnoreCase(stringTable[12]))
				return new DatabaseConnection_CSV(append, filename);
			else if (format.equalsIgnoreCase(stringTable[21]))
			{
				if (append)
					return new DatabaseConnection_OpenBase(filename);
				else
					return new DatabaseConnection_OpenBaseToCSV(filename);
			}
			return null;
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}
	
	/**
	 * Export selected tables from a database to CSV files.
	 * 
	 * @param database Source database
	 * @param exportName Unused
	 * @param directory Output directory
	 * @param overwrite Whether to overwrite existing files
	 */
	public static void exportTablesToCsv(DatabaseConnection database, String exportName, String directory, boolean overwrite)
	{
		int flag = getExportFlag();
		try
		{
			String query = stringTable[8];
			ArrayList<String> tableNames = database.getTableNames();
			for (String tableName : tableNames)
			{
				if (flag == 0) return;

				// Only these two tables are exported.
				if (!tableName.equalsIgnoreCase(stringTable[31]) && !tableName.equalsIgnoreCase(stringTable[7]))
					continue;

				String outputName = directory + "" + tableName + stringTable[22];
				if (!overwrite && Tools_FileSystem.exists_file(outputName))
					continue;

				String queryToUse = query;
				if (database.hasColumn(tableName, stringTable[32]))
					queryToUse += stringTable[3];
				if (database.hasColumn(tableName, stringTable[29]))
					queryToUse += stringTable[13];
				if (database.hasColumn(tableName, stringTable[17]))
					queryToUse += stringTable[24];
				if (database.hasColumn(tableName, stringTable[33]))
					queryToUse += stringTable[42];
				if (database.hasColumn(tableName, stringTable[0]))
					queryToUse += stringTable[10];
				if (database.hasColumn(tableName, stringTable[36]))
					queryToUse += stringTable[6];
				queryToUse += stringTable[14] + tableName;

				try
				{
					Table_Abstract table = database.queryTable(tableName, queryToUse, 1000000000);
					System.out.println(stringTable[20] + tableName + stringTable[26] + table.row_count());
					table.exportCSV(outputName);
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
				if (flag == 0) return;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Append a type suffix to a column name.
	 * 
	 * @param columnName Column name
	 * @param dataType Data type
	 * @return Column name with suffix
	 */
	public static String appendTypeSuffix(String columnName, DataType dataType)
	{
		try
		{
			int sqlType = toSqlType(dataType);
			if (sqlType == java.sql.Types.BIGINT)
				return columnName + stringTable[28];
			else if (sqlType == java.sql.Types.BOOLEAN)
				return columnName + stringTable[4];
			else if (sqlType == java.sql.Types.SMALLINT)
				return columnName + stringTable[44];
			else if (sqlType == java.sql.Types.INTEGER)
				return columnName + stringTable[16];
			else if (sqlType == java.sql.Types.VARCHAR)
				return columnName + stringTable[19];
			else if (sqlType == java.sql.Types.DOUBLE)
				return columnName + stringTable[11];
			else if (sqlType == java.sql.Types.FLOAT)
				return columnName + stringTable[18];
			return columnName + stringTable[1];
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add(e);
			return stringTable[41];
		}
	}

	/**
	 * Convert a SQL type to a human-readable name.
	 * 
	 * @param sqlType JDBC SQL type
	 * @return Type name
	 */
	public static String sqlTypeName(int sqlType)
	{
		try
		{
			if (sqlType == java.sql.Types.BIGINT)
				return stringTable[9];
			else if (sqlType == java.sql.Types.BOOLEAN)
				return stringTable[43];
			else if (sqlType == java.sql.Types.SMALLINT)
				return stringTable[30];
			else if (sqlType == java.sql.Types.INTEGER)
				return stringTable[15];
			else if (sqlType == java.sql.Types.VARCHAR)
				return stringTable[40];
			else if (sqlType == java.sql.Types.DOUBLE)
				return stringTable[5];
			else if (sqlType == java.sql.Types.FLOAT)
				return stringTable[2];
			return stringTable[39];
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add(e);
			return stringTable[38];
		}
	}

	/**
	 * Convert Pecos data type to JDBC SQL type.
	 * 
	 * @param dataType Pecos data type
	 * @return JDBC SQL type
	 */
	public static int toSqlType(DataType dataType) throws Exception
	{
		if (dataType == DataType.Bool)
			return java.sql.Types.BOOLEAN;
		if (dataType == DataType.Short)
			return java.sql.Types.SMALLINT;
		if (dataType == DataType.Int)
			return java.sql.Types.INTEGER;
		if (dataType == DataType.Long)
			return java.sql.Types.BIGINT;
		if (dataType == DataType.Float)
			return java.sql.Types.FLOAT;
		if (dataType == DataType.Double)
			return java.sql.Types.DOUBLE;
		if (dataType == DataType.Text)
			return java.sql.Types.VARCHAR;
		throw new Exception(stringTable[35]);
	}

	/**
	 * Convert JDBC SQL type to Pecos data type.
	 * 
	 * @param sqlType JDBC SQL type
	 * @return Pecos data type
	 */
	public static DataType toDataType(int sqlType) throws Exception
	{
		if (sqlType == java.sql.Types.BIGINT)
			return DataType.Long;
		if (sqlType == java.sql.Types.BOOLEAN)
			return DataType.Bool;
		if (sqlType == java.sql.Types.DOUBLE)
			return DataType.Double;
		if (sqlType == java.sql.Types.FLOAT)
			return DataType.Float;
		if (sqlType == java.sql.Types.REAL)
			return DataType.Float;
		if (sqlType == java.sql.Types.INTEGER)
			return DataType.Int;
		if (sqlType == java.sql.Types.SMALLINT)
			return DataType.Short;
		if (sqlType == java.sql.Types.VARCHAR)
			return DataType.Text;
		return DataType.Text;
	}

	/**
	 * Set the global export flag; a value of 0 makes exports stop early.
	 * 
	 * @param flag New export flag value
	 */
	public static void setExportFlag(int flag) { exportFlag = flag; }
	
	/**
	 * Get the current export flag value.
	 * 
	 * @return Current export flag
	 */
	public static int getExportFlag() { return exportFlag; }

	/**
	 * Export code derived from the export flag.
	 * 
	 * @return 57 when the export flag is 0, otherwise 0
	 */
	public static int exportCode()
	{
		if (getExportFlag() == 0) return 57;
		return 0;
	}

	//private data_________________________________________________________________
	private static int exportFlag;
	
	private static final String[] stringTable;
	
	// Decodes the string table at class load; the data is stored in two XOR-encoded parts.
	static
	{
		String[] decoded = new String[45];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\n';
		setExportFlag(68);
		int position = -1;
		int key = 25;
		boolean secondPart = false;
		while (true)
		{
			position++;
			if (position + chunkLength > dataLength)
				break;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++)
			{
				int mask;
				switch (k % 7)
				{
					case 0: mask = 51; break;
					case 1: mask = 64; break;
					case 2: mask = 88; break;
					case 3: mask = 100; break;
					case 4: mask = 108; break;
					case 5: mask = 125; break;
					default: mask = 5; break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataLength)
			{
				chunkLength = data.charAt(position);
				continue;
			}
			if (secondPart)
				break;
			data = "";
			dataLength = "".length();
			chunkLength = '\u0017';
			position = -1;
			key = 96;
			secondPart = true;
		}
		stringTable = decoded;
	}
}
