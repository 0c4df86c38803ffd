/*
 * Connects to a SQLite database file through the jdbc:sqlite URL, passing autoCommit on.
 */
package com.BrasaLin.JDBC;

public class DatabaseConnection_SQLite extends DatabaseConnection_File
{
    public DatabaseConnection_SQLite(boolean autoCommit, String filename) throws Exception
    {
        super(autoCommit, filename, "jdbc:sqlite:" + filename);
    }
}
