/*
 * Represents one named volume stored on disk. The constructor reads a parameter file and a
 * geometry file from the volume's folder under the project data directory, gives the Segy reader
 * its file name, then opens a CSV-backed database source and loads a main table from it.
 * findNearestIndex and getValueAt search that table by x/y position. The populateEnsemble* methods
 * build a query key, open a table through the same database, fill an Ensemble from its rows and
 * can then prepare it with sorting, a header entry and trace samples from the Segy reader. Every
 * literal name and message is read by index from stringTable_internal, which the static
 * initializer builds once.
 */
package com.BrasaLin.Volume;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Geometry.GeometryModel;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcCsvExporter;
import com.BrasaLin.Refraction.RefractionModel;

public class VolumeData {
	
	protected String volumeName;
	protected String volumeDirectory;
	protected String cacheDirectory;
	protected ParameterTree parameters = new ParameterTree();
	protected GeometryModel geometry = new GeometryModel();
	protected String geometryFile;
	protected String dataType;
	/**
	 * Read from the parameter file in the constructor, with 0 as the default when the key is
	 * absent.
	 */
	public int traceCount;
	protected Table_Abstract table;
	protected Segy segy = new Segy();
	protected DatabaseConnection database;
	protected String tableDirectory;
	protected String tableFile;
	/**
	 * Filled once by the static initializer. File names, parameter keys, query names and exception
	 * messages are all read from it by fixed index, so the order of its entries must not change.
	 */
	private static final String[] stringTable_internal;

	public String getVolumeName() {
		return this.volumeName;
	}
	
	public String getVolumeDirectory() {
		return this.volumeDirectory;
	}
	
	public String getCacheDirectory() {
		return this.cacheDirectory;
	}
	
	public ParameterTree getParameters() {
		return this.parameters;
	}
	
	public GeometryModel getGeometry() {
		return this.geometry;
	}
	
	/**
	 * Compares dataType with one table entry, ignoring case. dataType is set only in the
	 * constructor, so if construction failed before that point this call throws a
	 * NullPointerException.
	 */
	public boolean isDataTypeSupported() {
		return this.dataType.equalsIgnoreCase(VolumeData.stringTable_internal[19]);
	}
	
	public int getTraceCount() {
		return this.traceCount;
	}
	
	public Table_Abstract getTable() {
		return this.table;
	}
	
	/**
	 * Sample count and interval come straight from the Segy reader, which loadSegyFile gives only
	 * a file name.
	 */
	public int getSampleCount() {
		return this.segy.samplesPerTrace();
	}
	
	public float getSampleInterval() {
		return this.segy.sampleInterval();
	}
	
	public DatabaseConnection getDatabase() {
		return this.database;
	}
	
	/**
	 * Reads the data-format parameter with a table default. If the lookup throws, the error is
	 * logged and a separate fallback entry is returned, so the caller always gets a string.
	 */
	public String readDataFormat() {
		try {
			return this.parameters.string_get(VolumeData.stringTable_internal[33], VolumeData.stringTable_internal[10]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return VolumeData.stringTable_internal[15];
	}
	
	/**
	 * The order of steps matters. Parameters are read first because traceCount, dataType and
	 * loadSegyFile all read from them. The database is created before loadTable queries it. Any
	 * exception skips the remaining steps and is only logged, so the object can be left with a
	 * null database or table.
	 */
	public VolumeData(final String volName) {
		try {
            this.volumeName = volName;
            // Depends on the VolumeProject singleton having been loaded. Before that,
            // getDataDirectory returns null and Java string concatenation puts the text "null" in
            // front of the volume name.
            this.volumeDirectory = VolumeProject.getInstance().getDataDirectory() + "" + this.volumeName;
            final String string = this.volumeDirectory + VolumeData.stringTable_internal[28];
            this.parameters.read(string);
            this.traceCount = this.parameters.int_get(VolumeData.stringTable_internal[25], 0);
            this.dataType = this.parameters.string_get(VolumeData.stringTable_internal[2], VolumeData.stringTable_internal[24]);
            this.geometryFile = this.volumeDirectory + VolumeData.stringTable_internal[7];
            this.geometry.read(this.geometryFile);
            this.loadSegyFile(true);
            // Creates the cache subdirectory if it is missing and keeps the path that is returned.
            this.cacheDirectory = Tools_FileSystem.confirmSubDirectoryExists(this.volumeDirectory, VolumeData.stringTable_internal[20]);
            this.tableDirectory = this.volumeDirectory + VolumeData.stringTable_internal[18];
            this.tableFile = this.tableDirectory + VolumeData.stringTable_internal[0];
            this.database = JdbcCsvExporter.createSource(this.readDataFormat(), false, this.tableFile);
            this.loadTable();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Replaces table with a query result capped at Pecos.MaxQueryRowCount rows. If the query
	 * throws, the previous table is kept.
	 */
	public void loadTable() {
		try {
			final String tableName = VolumeData.stringTable_internal[22];
			this.table = this.database.query(VolumeData.stringTable_internal[16], tableName, Pecos.MaxQueryRowCount);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Throws when isDataTypeSupported returns true. Otherwise it finds the row nearest to (x, y)
	 * and returns one int column from that row.
	 */
	public int getValueAt(final double x, final double y) throws Exception {
		try {
			if (this.isDataTypeSupported()) {
				throw new Exception(VolumeData.stringTable_internal[11]);
			}
			final int nearestIndex = this.findNearestIndex(x, y);
            final int column_indexOfColumn = this.table.column_indexOfColumn(VolumeData.stringTable_internal[21]);
            return this.table.getInt(nearestIndex, column_indexOfColumn);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	/**
	 * Scans every row of the loaded table in a straight line and compares squared distances from
	 * (x, y) to each row's two coordinate columns. The square root is skipped because it does not
	 * change which row is closest.
	 */
	public int findNearestIndex(final double x, final double y) throws Exception {
        final RefractionModel[] tasks = VolumeProject.getRefractionTasks();
		try {
			int nearest = 0;
			// The starting value is so large that the first row almost always replaces it.
			double bestDistance = 1.0E60;
            final Table_Abstract table = this.table;
            final String s = VolumeData.stringTable_internal[3];
            final int column_indexOfColumn = table.column_indexOfColumn(s);
            final int column_indexOfColumn2 = this.table.column_indexOfColumn(VolumeData.stringTable_internal[6]);
            for (int i = 0; i < this.table.row_count(); ++i) {
                final double n4 = x - this.table.getDouble(i, column_indexOfColumn);
                final double n5 = y - this.table.getDouble(i, column_indexOfColumn2);
                // Example: for a query at (3, 4) and a row at (0, 0), the squared distance is 9 +
                // 16 = 25.
                final double n6 = n4 * n4 + n5 * n5;
                // A three-way comparison gives -1, 0 or 1. Only -1 updates the best row, so on a
                // tie the earlier row is kept.
                final int n7 = (n6 < bestDistance) ? -1 : ((n6 == bestDistance) ? 0 : 1);
                if (tasks != null) {
                    return n7;
                }
                if (n7 < 0) {
                    bestDistance = n6;
                    nearest = i;
                }
            }
            // On an empty table the result is 0, which getValueAt still uses as a row index.
            return nearest;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
	}
	
	/**
	 * Reads the file-name parameter, using a table default, and hands it to the Segy reader.
	 * Failures are logged and rethrown, and the constructor catches them.
	 */
	public void loadSegyFile(final boolean b) throws Exception {
		try {
            final String string = this.parameters.string_get(VolumeData.stringTable_internal[1], VolumeData.stringTable_internal[29]);
            this.segy.setFileName(string);
		}
		catch (Exception ex3)
		{
			ExceptionMonitor.add(ex3);
			throw ex3;
		}
	}
	
	/**
	 * Clears the old traces first so the table rows do not add to an earlier ensemble. When
	 * openTable returned null, fillEnsemble fails, the error is logged, and the ensemble is left
	 * empty.
	 */
	protected void populateEnsemble(final Ensemble ensemble, final Table_Abstract table_Abstract, final boolean b) {
		try {
			ensemble.clearTraces(false);
			table_Abstract.fillEnsemble(ensemble);
			if (b) {
				this.prepareEnsemble(ensemble);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	/**
	 * Puts a fixed prefix in front of the key and runs the query with the same row cap as
	 * loadTable. Returns null on any failure instead of throwing.
	 */
	public Table_Abstract openTable(final String s) {
		try {
            final String string = VolumeData.stringTable_internal[26] + s;
            return this.database.query(VolumeData.stringTable_internal[32], string, Pecos.MaxQueryRowCount);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}
	
	/**
	 * Always prepares the ensemble (passes true), and logs errors without rethrowing them.
	 */
	public void populateEnsembleByKey(final Ensemble ensemble, final String s) {
		try {
			final Table_Abstract table = this.openTable(s);
			this.populateEnsemble(ensemble, table, true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public void populateEnsembleByPair(final Ensemble ensemble, final int n, final int n2, final boolean b) throws Exception {
		VolumeProject.getRefractionTasks();
		try {
			if (!this.isDataTypeSupported()) {
				throw new Exception(VolumeData.stringTable_internal[17]);
			}
            // Formats the key from both integers using a pattern taken from the string table.
            final String format = String.format(VolumeData.stringTable_internal[12], n, n2);
            final Table_Abstract table = this.openTable(format);
            this.populateEnsemble(ensemble, table, b);
		}
		catch (Exception ex2)
		{
			ExceptionMonitor.add(ex2);
			throw ex2;
		}
		if (RefractionModel.getInstances() != null) {
			VolumeProject.setRefractionTasks(new RefractionModel[5]);
		}
	}
	
	/**
	 * Requires isDataTypeSupported to be true. The key is a fixed prefix followed by the decimal
	 * form of n.
	 */
	public void populateEnsembleByNumber(final Ensemble ensemble, final int n, final boolean b) throws Exception {
		try {
			if (!this.isDataTypeSupported()) {
				throw new Exception(VolumeData.stringTable_internal[8]);
			}
            final String string = Integer.toString(n);
            final String string2 = VolumeData.stringTable_internal[27] + string;
            final Table_Abstract table = this.openTable(string2);
            this.populateEnsemble(ensemble, table, b);
		}
		catch (Exception ex2)
		{
			ExceptionMonitor.add(ex2);
			throw ex2;
		}
	}
	
	/**
	 * Same checks and flow as populateEnsembleByNumber, but with a different key prefix.
	 */
	public void populateEnsembleByGroup(final Ensemble ensemble, final int n, final boolean b) throws Exception {
		try {
			if (!this.isDataTypeSupported()) {
				throw new Exception(VolumeData.stringTable_internal[8]);
			}
            final String string = Integer.toString(n);
            final String string2 = VolumeData.stringTable_internal[31] + string;
            final Table_Abstract table = this.openTable(string2);
            this.populateEnsemble(ensemble, table, b);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	/**
	 * Unlike the number and group variants, this one throws when isDataTypeSupported is true.
	 */
	public void populateEnsembleByTrace(final Ensemble ensemble, final int n, final boolean b) throws Exception {
		try {
			if (this.isDataTypeSupported()) {
				throw new Exception(VolumeData.stringTable_internal[11]);
			}
            final String string = Integer.toString(n);
            final String string2 = VolumeData.stringTable_internal[5] + string;
            final Table_Abstract table = this.openTable(string2);
            this.populateEnsemble(ensemble, table, b);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	/**
	 * Uses one fixed key with no number in it. It throws when isDataTypeSupported is true.
	 */
	public void populateEnsembleAll(final Ensemble ensemble, final boolean b) throws Exception {
		try {
			if (this.isDataTypeSupported()) {
				throw new Exception(VolumeData.stringTable_internal[30]);
			}
            final String s = VolumeData.stringTable_internal[4];
            final Table_Abstract table = this.openTable(s);
            this.populateEnsemble(ensemble, table, b);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	/**
	 * Sorts the traces, adds an Int header entry to the dictionary before setHeaderValue writes
	 * into it, then loads sample data from the Segy reader. Each step depends on the one before. A
	 * failure is logged and leaves the ensemble partly prepared.
	 */
	public void prepareEnsemble(final Ensemble ensemble) {
		try {
			ensemble.sortLong(0, VolumeData.stringTable_internal[32], VolumeData.stringTable_internal[13], VolumeData.stringTable_internal[32], VolumeData.stringTable_internal[14]);
			ensemble.dictionary().addEntry(VolumeData.stringTable_internal[32], VolumeData.stringTable_internal[23], DataType.Int);
			Tools_Ensemble.setHeaderValue(ensemble, VolumeData.stringTable_internal[32], VolumeData.stringTable_internal[9], 0, 1000, 0);
			this.segy.populateEnsembleWithData(ensemble, 1000);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	static {
        // Builds the 34-entry name table. Each decoded chunk goes into the next slot in turn,
        // first through every chunk of the first source and then the second, so slot numbers
        // depend on the chunk order.
        final String[] table = new String[34];
        java.util.Arrays.fill(table, "");
        int count = 0;
        // Each source holds XOR-masked chunks; after every chunk a character gives the next chunk's length.
        final String[] sources = { "", "" };
        final int[] firstLengths = { 14, 5 };
        final int[] keys = { 8, 6 };
        for (int pass = 0; pass < sources.length; pass++) {
            final String source = sources[pass];
            int chunkLength = firstLengths[pass];
            int position = 0;
            while (true) {
                // Math.min clamps both ends, so a last chunk shorter than chunkLength is simply
                // cut short and does not throw.
                final char[] chars = source.substring(Math.min(position, source.length()), Math.min(position + chunkLength, source.length())).toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    int mask;
                    switch (i % 7) {
                        case 0:
                            mask = 38;
                            break;
                        case 1:
                            mask = 22;
                            break;
                        case 2:
                            mask = 88;
                            break;
                        case 3:
                            mask = 110;
                            break;
                        case 4:
                            mask = 115;
                            break;
                        case 5:
                            mask = 77;
                            break;
                        default:
                            mask = 76;
                            break;
                    }
                    // Each character is XORed with the pass key combined with a mask chosen by its
                    // position modulo 7, so the mask pattern repeats every seven characters within
                    // a chunk.
                    chars[i] = (char) (chars[i] ^ (keys[pass] ^ mask));
                }
                table[count++] = new String(chars).intern();
                position += chunkLength;
                if (position >= source.length()) {
                    break;
                }
                // The character right after a chunk gives the next chunk's length as its numeric
                // value. position then moves past that character.
                chunkLength = source.charAt(position);
                position++;
            }
        }
        stringTable_internal = table;
	}
}
