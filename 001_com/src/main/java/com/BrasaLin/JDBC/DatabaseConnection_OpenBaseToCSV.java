/*
 * Opens the named file through the CSV connection base, with its first flag false.
 */
package com.BrasaLin.JDBC;

public class DatabaseConnection_OpenBaseToCSV extends DatabaseConnection_CSV
{
    public DatabaseConnection_OpenBaseToCSV(String filename) throws Exception
    {
        super(false, filename);
    }
}
