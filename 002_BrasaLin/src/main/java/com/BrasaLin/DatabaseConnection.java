/*
 * Opens a JDBC connection to a named file, using a connection string built from a stored prefix,
 * the file name and a stored suffix, with auto-commit turned off. Any exception while connecting
 * is reported and then ends the program, so a constructor that returns has set connected to true.
 */
package com.BrasaLin;

import java.sql.DriverManager;

import javax.swing.JOptionPane;

public class DatabaseConnection
    extends AbstractDatabaseConnection
{

    /**
     * Entries are decoded once at class load. Entry 0 is the URL prefix and entry 3 the suffix;
     * entries 2 and 1 are the dialog's message and title.
     */
    private static final String[] __localizationTable = new String[]
    {
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };

    public DatabaseConnection(
        String aFileName)
        throws Exception
    {
        try
        {
            // urlPrefix, fileName, connectionString, connection and connected are inherited from
            // AbstractDatabaseConnection and are set here in that order.
            urlPrefix =
                DatabaseConnection.__localizationTable[0];
            fileName =
                aFileName;
            connectionString =
                urlPrefix + fileName;
            connectionString =
                connectionString + DatabaseConnection.__localizationTable[3];

            connection = DriverManager.getConnection(connectionString);

            // With auto-commit off, statements on this connection stay in one transaction until
            // commit or rollback is called on it.
            connection.setAutoCommit(false);

            // mark the database as connected
            connected = true;
        }
        catch (Exception anException)
        {
            anException.printStackTrace();

            JOptionPane.showMessageDialog(
                null,
                DatabaseConnection.__localizationTable[2],
                DatabaseConnection.__localizationTable[1]
                    + aFileName,
                JOptionPane.ERROR_MESSAGE);

            // Exits with status 1 instead of rethrowing, so callers do not receive an exception
            // from a failed connect.
            System.exit(1);
        }
    }

    // strings are stored XOR-encoded with a five-byte key
    private static String decode(String text)
    {
        // Each character is XORed with a key value chosen by its position mod 5, so the key
        // repeats every five characters. Because XOR undoes itself, the same routine both encodes
        // and decodes. The result is interned.
        char[] chars = text.toCharArray();

        for (int i = 0; i < chars.length; ++i)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 105;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 11;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
