/*
 * Loads a table that saveBinary wrote to directory/tableName; the name stored in the file is then
 * replaced by tableName.
 */
package com.SoldeBex.Data;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

public class Table_Memory extends Table_Abstract
{
	public static Table_Memory readTable(String directory, String tableName) throws Exception
	{
		Table_Memory table = new Table_Memory();
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(new File(directory, tableName)))))
		{
			table.readBinary(in);
		}
		table.setName(tableName);
		return table;
	}
}
