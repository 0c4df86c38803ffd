/*
 * Builds database connections by type name, reads one setting from a settings file, exports
 * selected tables of a connection to CSV files and converts between DataType values and
 * java.sql.Types codes. All literal text (type names, table and column names, query fragments,
 * file suffixes) comes from the static strings table, which decodeStrings fills once during class
 * initialization. That same initialization sets the shared state field, and exportTables reads
 * state through stateGuard before it exports anything. The type helpers cover the same seven JDBC
 * codes, so appendSqlType and sqlTypeName only work for what toJdbcType and toDataType map.
 */
package com.BrasaLin.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.PrintStream;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

public class JdbcCsvExporter {
    /**
     * Shared flag read by stateGuard. Its initializer is declared before strings, so it runs first
     * and the setState call inside decodeStrings is not overwritten afterwards.
     */
    private static int state = 0;
    /**
     * Filled once at class load, and every method indexes it by fixed position. If decoding
     * throws, class initialization fails with ExceptionInInitializerError.
     */
    private static final String[] strings = decodeStrings();

    // Decodes the string table from two encoded parts, each a run of length-prefixed chunks
    private static String[] decodeStrings() {
        String[] result = new String[45];
        // Pre-filling means any slot that decoding does not reach holds the fill value rather than
        // null.
        java.util.Arrays.fill(result, "");
        int resultIndex = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // The first chunk of each part has no length prefix. Its length comes from this starting
        // value: 10 here, and 8 for the second part.
        char chunkLength = '\n';
        setState(68);
        // Starting at -1 lets the increment at the top of the loop land on index 0 for the first
        // chunk. For later chunks the same increment steps over the one-char length prefix.
        int i = -1;
        int key = 91;
        boolean lastPart = false;
        while (true) {
            i = i + 1;
            // A chunk that would run past the end stops all decoding at once, including the second
            // part. No partial chunk is ever stored.
            if (i + chunkLength > encodedLength)
                break;
            String chunk = encoded.substring(i, i + chunkLength);

            char[] charArray = chunk.toCharArray();
            for (int j = 0; j < charArray.length; j++) {
                int mask;
                // The mask cycles with the position inside the chunk, not the position in the
                // whole string. For example, j = 9 gives 9 % 7 = 2, so mask 113 applies.
                switch (j % 7) {
                    case 0:
                        mask = 8;
                        break;
                    case 1:
                        mask = 40;
                        break;
                    case 2:
                        mask = 113;
                        break;
                    case 3:
                        mask = 33;
                        break;
                    case 4:
                        mask = 58;
                        break;
                    case 5:
                        mask = 60;
                        break;
                    default:
                        mask = 35;
                        break;
                }
                // Each char is XORed with the part key combined with the position mask, so the
                // same char decodes differently in the two parts.
                charArray[j] = (char) (charArray[j] ^ (key ^ mask));
            }

            // Chunks fill result in order across both parts. More than 45 chunks in total would
            // overflow the array and fail class initialization.
            result[resultIndex++] = new String(charArray).intern();
            i = i + chunkLength;

            if (i < encodedLength) {
                // The char right after a chunk is read as the length of the next chunk.
                chunkLength = encoded.charAt(i);
                continue;
            }

            // Reached once the current part is used up. The second time, lastPart is already set,
            // so the loop ends.
            if (lastPart)
                break;

            // The second part has its own key and first chunk length
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '\b';
            i = -1;
            key = 79;
            lastPart = true;
        }
        return result;
    }

    /**
     * Appends a fixed suffix to the given path, reads that file as a ParameterTree and returns the
     * value found under a fixed label and child name.
     */
    public static String readSetting(String settings_path) {
        try {
            String sFileSuffix = strings[38];
            String sName = settings_path + sFileSuffix;

            ParameterTree pTree = new ParameterTree();
            pTree.read(sName);
            String[] L = strings;
            String sLabel = L[0];
            String sChild = L[42];
            String sReturn = pTree.string_get(sLabel, sChild);
            return sReturn;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        // Reached only after an exception, such as the file failing to read. The fallback is the
        // same table entry that was passed as the child name.
        return strings[42];
    }

    /**
     * Picks a connection class by comparing connectionType case-insensitively against fixed names,
     * in this order. A null connectionType throws NullPointerException inside the try, which is
     * logged, and the method returns null.
     */
    public static DatabaseConnection createSource(
        String connectionType,
        boolean useFlagDrivenSettings,
        String extra
    ) {
        try {
            String[] L = strings;
            if (connectionType.equalsIgnoreCase(L[33]))
                return new DatabaseConnection_Access(useFlagDrivenSettings, extra);

            String sConnectionType2 = L[25];
            if (connectionType.equalsIgnoreCase(sConnectionType2))
                return new DatabaseConnection_SQLite(useFlagDrivenSettings, extra);

            String sConnectionType3 = L[42];
            // Two different names both lead to the SQLite connection.
            if (connectionType.equalsIgnoreCase(sConnectionType3))
                return new DatabaseConnection_SQLite(useFlagDrivenSettings, extra);

            String sConnectionType4 = L[21];
            if (connectionType.equalsIgnoreCase(sConnectionType4))
                return new DatabaseConnection_CSV(useFlagDrivenSettings, extra);

            String sConnectionType5 = L[4];
            // For this name the flag chooses between two classes instead of being passed to the
            // constructor, and only extra is forwarded.
            if (connectionType.equalsIgnoreCase(sConnectionType5))
                return useFlagDrivenSettings
                    ? new DatabaseConnection_OpenBase(extra)
                    : new DatabaseConnection_OpenBaseToCSV(extra);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        // Returned when no name matches or when a constructor throws.
        return null;
    }

    /**
     * For each table of dbc whose name matches one of two fixed names, builds a query, runs it and
     * writes the rows to a CSV file named from savePath, the table name and a fixed suffix.
     * Failures for one table are printed and the loop moves on to the next table. Failures outside
     * the per-table step, such as getTableNames throwing, go to ExceptionMonitor.
     */
    public static void exportTables(
        DatabaseConnection dbc,
        String tname,
        String savePath,
        boolean overwrite
    ) {
        // Read once, before the loop. When state is 0, the guard is non-zero and the method
        // returns without exporting any table.
        int gd = stateGuard();
        try {
            String[] L = strings;
            String sQuery = L[26];
            ArrayList<String> tn = dbc.getTableNames();

            Iterator<String> iterator = tn.iterator();
            // A continue inside this do-while jumps to the condition, and since gd does not
            // change, that acts as a plain next-table step.
            do {
                if (!iterator.hasNext())
                    return;
                String s = iterator.next();
                if (gd != 0)
                    return;

                // Only the tables matching these two names are exported
                if (!s.equalsIgnoreCase(L[24]) && !s.equalsIgnoreCase(L[43]))
                    continue;

                // savePath is joined directly to the table name, so it must already end with a
                // path separator if a directory is meant.
                String tCurr = savePath + "" + s + L[16];

                // An existing file is left untouched unless overwrite is set.
                if (!overwrite && Tools_FileSystem.exists_file(tCurr))
                    continue;

                String sTableQuery = sQuery;

                // The query grows by one fragment for each of six optional columns the table
                // actually has. Missing columns are left out of the select instead of making the
                // query fail.
                if (dbc.columnExists(s, L[5]))
                    sTableQuery = sTableQuery + L[22];

                if (dbc.columnExists(s, L[2]))
                    sTableQuery = sTableQuery + L[39];

                if (dbc.columnExists(s, L[3]))
                    sTableQuery = sTableQuery + L[23];

                if (dbc.columnExists(s, L[30]))
                    sTableQuery = sTableQuery + L[9];

                if (dbc.columnExists(s, L[11]))
                    sTableQuery = sTableQuery + L[40];

                if (dbc.columnExists(s, L[15]))
                    sTableQuery = sTableQuery + L[12];

                // The source clause and the table name go last, after all column fragments.
                sTableQuery = sTableQuery + L[6] + s;

                try {
                    // The large row limit lets queryTable return all rows of any table of
                    // realistic size.
                    Table_Abstract table =
                        dbc.queryTable(s, sTableQuery, 1000000000);

                    PrintStream printStream = System.out;
                    int row_count = table.row_count();
                    printStream.println(L[29] + s + L[18] + row_count);

                    table.exportCSV(tCurr);
                } catch (Exception ex) {
                    // Catching here keeps one failing table from stopping the export of the rest.
                    ex.printStackTrace();
                }
            } while (gd == 0);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Appends a type-specific fragment to line for one of seven DataType values, found through
     * toJdbcType. An unmapped DataType makes toJdbcType throw, and then a fixed string is returned
     * on its own, without line.
     */
    public static String appendSqlType(String line, DataType t) {
        try {
            int type = toJdbcType(t);
            if (type != Types.BIGINT) {
                if (type != Types.BOOLEAN) {
                    if (type != Types.SMALLINT) {
                        if (type != Types.INTEGER) {
                            if (type != Types.VARCHAR) {
                                if (type != Types.DOUBLE) {
                                    if (type != Types.FLOAT) {
                                        String sA = strings[19];
                                        line = line + sA;
                                    } else {
                                        String sLine = line;
                                        String sA = strings[44];
                                        line = sLine + sA;
                                    }
                                } else {
                                    String sLine = line;
                                    String sA = strings[34];
                                    line = sLine + sA;
                                }
                            } else {
                                String sLine = line;
                                String sA = strings[27];
                                line = sLine + sA;
                            }
                        } else {
                            String sLine = line;
                            String sA = strings[13];
                            line = sLine + sA;
                        }
                    } else {
                        String sLine = line;
                        String sA = strings[1];
                        line = sLine + sA;
                    }
                } else {
                    String sLine = line;
                    String sA = strings[36];
                    line = sLine + sA;
                }
            } else {
                String sLine = line;
                String sA = strings[28];
                line = sLine + sA;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            String sA = strings[35];
            return sA;
        }
        return line;
    }

    /**
     * Returns a fixed name for each of seven JDBC type codes, checked in the same order as
     * appendSqlType.
     */
    public static String sqlTypeName(int sqlType) {
        try {
            if (sqlType != Types.BIGINT) {
                if (sqlType != Types.BOOLEAN) {
                    if (sqlType != Types.SMALLINT) {
                        if (sqlType != Types.INTEGER) {
                            if (sqlType != Types.VARCHAR) {
                                if (sqlType != Types.DOUBLE) {
                                    if (sqlType != Types.FLOAT) {
                                        // Used for any code outside the seven, including REAL,
                                        // which toDataType does accept.
                                        String sA = strings[20];
                                        return sA;
                                    } else {
                                        String sA = strings[37];
                                        return sA;
                                    }
                                } else {
                                    String sA = strings[10];
                                    return sA;
                                }
                            } else {
                                String sA = strings[41];
                                return sA;
                            }
                        } else {
                            String sA = strings[17];
                            return sA;
                        }
                    } else {
                        String sA = strings[31];
                        return sA;
                    }
                } else {
                    String sA = strings[7];
                    return sA;
                }
            } else {
                String sA = strings[8];
                return sA;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            String sA = strings[14];
            return sA;
        }
    }

    /**
     * Maps each of the seven DataType values to one JDBC code. This is the only direction that
     * rejects unknown input.
     */
    public static int toJdbcType(DataType type) throws Exception {
        if (type == DataType.Bool)
            return Types.BOOLEAN;

        if (type == DataType.Short)
            return Types.SMALLINT;

        if (type == DataType.Int)
            return Types.INTEGER;

        if (type == DataType.Long)
            return Types.BIGINT;

        if (type == DataType.Float)
            return Types.FLOAT;

        if (type == DataType.Double)
            return Types.DOUBLE;

        if (type == DataType.Text)
            return Types.VARCHAR;

        // Callers appendSqlType and others see this as a thrown Exception carrying a fixed
        // message.
        throw new Exception(strings[32]);
    }

    public static DataType toDataType(int sqlType) throws Exception {
        // Maps a java.sql.Types code to a DataType; unknown codes fall back to Text

        if (sqlType == Types.BIGINT)
            return DataType.Long;

        if (sqlType == Types.BOOLEAN)
            return DataType.Bool;

        if (sqlType == Types.DOUBLE)
            return DataType.Double;

        if (sqlType == Types.FLOAT)
            return DataType.Float;

        // Both FLOAT and REAL become Float, so converting back through toJdbcType always yields
        // FLOAT.
        if (sqlType == Types.REAL)
            return DataType.Float;

        if (sqlType == Types.INTEGER)
            return DataType.Int;

        if (sqlType == Types.SMALLINT)
            return DataType.Short;

        if (sqlType == Types.VARCHAR)
            return DataType.Text;

        return DataType.Text;
    }

    public static void setState(int value) {
        state = value;
    }

    public static int getState() {
        return state;
    }

    /**
     * Returns 57 when state is 0 and 0 otherwise. exportTables treats non-zero as "do not run".
     */
    public static int stateGuard() {
        int guard = 0;
        if (getState() == guard)
            return 57;

        return guard;
    }
}
