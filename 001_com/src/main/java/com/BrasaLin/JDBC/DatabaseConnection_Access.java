/*
 * Connects to an Access database file through the UCanAccess JDBC URL, asking for the 2010 file
 * format.
 */
package com.BrasaLin.JDBC;

public class DatabaseConnection_Access extends DatabaseConnection_File
{
    public DatabaseConnection_Access(boolean autoCommit, String filename) throws Exception
    {
        super(autoCommit, filename, "jdbc:ucanaccess://" + filename + ";newDatabaseVersion=V2010");
    }
}
