/*
 * Connects to an HSQLDB file database at filename, which shuts down when its last connection
 * closes.
 */
package com.BrasaLin.JDBC;

public class DatabaseConnection_OpenBase extends DatabaseConnection_File
{
    public DatabaseConnection_OpenBase(String filename) throws Exception
    {
        super(false, filename, "jdbc:hsqldb:file:" + filename + ";shutdown=true");
    }
}
