/*
 * Checks that a BIGINT column queried through the SQLite connection keeps a value above the int
 * range.
 */
package com.BrasaLin.JDBC;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.Table_Abstract;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JdbcTypeFaultsTest
{
	@TempDir
	Path dir;

	// a 64-bit key column reads back whole
	@Test
	void bigintColumnReadsBackBeyondTheIntRange() throws Exception
	{
		DatabaseConnection db = new DatabaseConnection_SQLite(false, dir.resolve("k.db").toString());
		db.executeUpdate("CREATE TABLE keys (k BIGINT)");
		db.executeUpdate("INSERT INTO keys VALUES (5000000000)");
		Table_Abstract read = db.queryTable("keys", "SELECT k FROM keys", 10);
		// 5000000000 exceeds 2147483647, so it must come back through getLong without narrowing.
		assertEquals(5000000000L, read.getLong(0, 0));
		db.close();
	}
}
