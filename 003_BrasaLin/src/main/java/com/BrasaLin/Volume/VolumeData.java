/*
 * Represents one volume inside the open project. The constructor builds the volume's path from the
 * project's data directory, reads its parameter and geometry files, points the Segy reader at the
 * named file, and opens a file database plus its main table. Each load method turns a name or
 * index into a table name, opens that table with loadTable and copies its rows into an Ensemble
 * through fillEnsembleFromTable, which can sort and fill headers via prepareEnsemble. The kind
 * parameter gates the loaders: gather, trace and source loads need a seismic volume, while value
 * lookups, receiver loads and all-trace loads refuse one.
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
import com.BrasaLin.JDBC.JdbcExportHelper;
import com.BrasaLin.Refraction.RefractionModel;

public class VolumeData {
 
  protected String name;
  protected String path;
  protected String subdirectory;
  protected ParameterTree parameters = new ParameterTree();
  protected GeometryModel geometry = new GeometryModel();
  protected String filePath;
  /**
   * Compared case-insensitively by isSeismicType to decide which loaders may run.
   */
  protected String kind;
  /**
   * Read from the parameters file in the constructor, defaulting to 0.
   */
  public int traceCount;
  protected Table_Abstract table;
  protected Segy segy = new Segy();
  protected DatabaseConnection database;
  protected String tablePath;
  protected String databasePath;

  private static final String[] STRINGS;

  //Decodes the string table
  static {
    // Decoded the same way as in Project: each entry after the first is length-prefixed, each char
    // is XORed with the chunk key and a repeating 7-entry mask, and the entries fill the 34 slots
    // in order across both chunks.
    String[] decoded = new String[34];
    int count = 0;
    String[] chunks = { "", "" };
    int[] firstLengths = { 4, 6 };
    int[] keys = { 1, 53 };
    int[] mask = { 72, 126, 5, 118, 97, 94, 44 };
    for (int chunk = 0; chunk < chunks.length; chunk++) {
      String data = chunks[chunk];
      int length = firstLengths[chunk];
      int pos = 0;
      while (true) {
        char[] chars = data.substring(pos, pos + length).toCharArray();
        for (int ix = 0; ix < chars.length; ix++) {
          chars[ix] = (char) (chars[ix] ^ (keys[chunk] ^ mask[ix % 7]));
        } //for
        decoded[count++] = new String(chars).intern();
        pos += length;
        if (pos >= data.length()) break;
        length = data.charAt(pos);
        pos++;
      } //while
    } //for
    STRINGS = decoded;
  } //static
  
  public String getName() {
    return name;
  } //()

  public String getPath() {
    return path;
  } //()

  public String getSubdirectory() {
    return subdirectory;
  } //()
      
  public ParameterTree getParameters() {
    return parameters;
  } //()
  
  public GeometryModel getGeometry() {
    return geometry;
  } //()
  
  public boolean isSeismicType() {
    // kind is set in the constructor, so this throws if construction failed before reading it.
    return kind.equalsIgnoreCase(STRINGS[15]);
  } //()  
  
  public int getTraceCount() {
    return traceCount;
  } //()
  
  public Table_Abstract getTable() {
    return table;
  } //()
    
  public int getSamplesPerTrace() {
    return  segy.samplesPerTrace();
  } //()
  
  public float getSampleInterval() {
    return segy.sampleInterval();
  } //()

  public DatabaseConnection getDatabase() {
    return database;
  } //()
  
  public String getSourceName() {
    try {
      // Falls back to a default name when the parameter is absent, and the return below supplies a
      // name when reading it throws.
      return parameters.string_get(STRINGS[17], STRINGS[13]);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    } //catch 
    return STRINGS[12];
  } //()
  
  /**
   * Each step feeds the next. An exception anywhere is recorded and the remaining steps are
   * skipped, so later fields such as database and table stay null.
   */
  public VolumeData(String volumeName) {
    try {
      name = volumeName; //Set the name
      // Depends on a project having been loaded, since getProjectPath returns the data directory
      // that loadDatabase sets.
      path = Project.getInstance().getProjectPath() + "" + name; //Create the volume's path

      String parametersPath = path + STRINGS[20];
      parameters.read(parametersPath); //Read the parameters from disk
      traceCount = parameters.int_get(STRINGS[21], 0);
      kind = parameters.string_get(STRINGS[19], STRINGS[23]);
      
      filePath = path + STRINGS[30]; //Create File name
      geometry.read(filePath); //Read the geometry from disk
      
      // Must follow parameters.read, because the Segy file name comes from the parameters.
      loadSegyFile(true); //Set the segy file
            
      subdirectory = Tools_FileSystem.confirmSubDirectoryExists(path, STRINGS[8]); //Make sure the directory exists
      
      tablePath = path + STRINGS[28]; //Create the path to the tables database
      // The database file sits under the table path, and the handler is named after the source
      // name from the parameters.
      databasePath = tablePath + STRINGS[10];      
      database = JdbcExportHelper.createFileHandler(getSourceName(), false, databasePath);
      openTable();
     
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    } //catch
  
  } //()
  
  public void openTable() {
    try {    
      String tableName = STRINGS[26];
      // Capped at Pecos.MaxQueryRowCount rows, like the tables opened by loadTable.
      table = database.openTable(STRINGS[9], tableName, Pecos.MaxQueryRowCount);    
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    } //catch
      
  } //openTable()
  
  public int getValueAt(double x, double y) throws Exception {
    int result;
    try {
      // Value lookups are refused for seismic volumes.
      if (isSeismicType()) throw new Exception(STRINGS[32]);
      
      // The nearest row's index is also the row the value column is read from.
      int ix = findNearestTrace(x, y);
      int column = table.column_indexOfColumn(STRINGS[14]);
      result = table.getInt(ix, column);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    } //catch
    return result;
  } //()

  
  /**
   * Scans every table row for the smallest squared distance; square roots are skipped because they
   * keep the order. Ties keep the earlier row, so for the point (0,0), rows at (3,4) and (0,5)
   * both give 25 and row 0 wins. An empty table returns 0.
   */
  public int findNearestTrace(double x, double y) throws Exception {
    int result = 0;
    RefractionModel[] refractionItems = Project.getRefractionItems();
    try {
      // 1E60 is larger than any realistic squared distance, so the first row replaces it.
      double bestDistance = 1E60;
      double distance;
      double dx, dy;
      int xColumn, yColumn;
      
      xColumn = table.column_indexOfColumn(STRINGS[6]);
      yColumn = table.column_indexOfColumn(STRINGS[25]);
      
      for (int ix = 0;;) {
        if (ix >= table.row_count()) break;
        dx = x - table.getDouble(ix, xColumn);
        dy = y - table.getDouble(ix, yColumn);
        distance = dx * dx + dy * dy;
        int comparison = distance < bestDistance ? -1 : distance == bestDistance ? 0 : 1;
        // When the project has refraction items registered, the scan stops at row 0 and returns
        // its comparison, -1, 0 or 1, instead of a row index.
        if (refractionItems != null) return comparison;
        if (comparison < 0) {
          bestDistance = distance;
          result = ix;
        } //if
        ix++;
        if (refractionItems != null) break;
      } //for
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    } //catch
    return result;
  } //()
  
   public void loadSegyFile(boolean tracesOnly) throws Exception {
    try {
      // The parameters must already be read, since the file name comes from them, with a default.
      String fileName = parameters.string_get(STRINGS[0], STRINGS[24]);
      segy.setFileName(fileName);      
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    } //catch
    
  } //loadSegyFile()

  protected void fillEnsembleFromTable(Ensemble ensemble, Table_Abstract table, boolean fillHdr) {
    try {
      // Clearing first keeps traces from an earlier load out of the result; a null table from a
      // failed loadTable is recorded here rather than thrown.
      ensemble.clearTraces(false);
      table.fillEnsemble(ensemble);
      if (fillHdr) prepareEnsemble(ensemble);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    } //catch 
    
  } //fillEnsembleFromTable()
  
  public Table_Abstract loadTable(String name) {
    Table_Abstract result = null;
    try {     
      // Table names are a fixed prefix plus the caller's name, so every load by name or index goes
      // through this one lookup; a failure returns null.
      String tableName = STRINGS[31] + name;
      result = database.openTable(STRINGS[9], tableName, Pecos.MaxQueryRowCount);     
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    } //catch
    
    return result;
  } //loadTable()

  public void loadEnsemble(Ensemble ensemble, String name) {
    try {
      Table_Abstract table = loadTable(name);
      fillEnsembleFromTable(ensemble, table, true);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    } //catch
    
  } //loadEnsemble()

  public void loadGather(Ensemble ensemble, int inline, int crossline, boolean extractHeaders) throws Exception {
    Project.getRefractionItems();
    try {
      if (!isSeismicType()) throw new Exception(STRINGS[27]);
      
      // Inline and crossline fill the format's two placeholders in that order, so inline 10 and
      // crossline 20 give a name built from 10 and then 20.
      String name = String.format(STRINGS[7], inline, crossline);
      Table_Abstract table = loadTable(name);
      fillEnsembleFromTable(ensemble, table, extractHeaders);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    } //catch
    
    // Reached only on success; it registers a fresh five-slot refraction array on the project,
    // which changes what findNearestTrace returns afterwards.
    if (RefractionModel.getInstances() != null) Project.setRefractionItems(new RefractionModel[5]);
  } //loadGather()
  
  public void loadTraceEnsemble(Ensemble ensemble, int traceIndex, boolean removeHeaders) throws Exception {
    try {
      if (!isSeismicType()) throw new Exception(STRINGS[2]);
      
      String string = Integer.toString(traceIndex);
      // The index is appended in decimal after a fixed prefix, so index 12 gives the prefix
      // followed by 12.
      string = STRINGS[3] + string;
      Table_Abstract table = loadTable(string);
      fillEnsembleFromTable(ensemble, table, removeHeaders);
      
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    } //catch
    
  } //loadTraceEnsemble()
  
  public void loadSourceEnsemble(Ensemble ensemble, int sourceIndex, boolean fillIn) throws Exception {
    try {
      if (!isSeismicType()) throw new Exception(STRINGS[2]);
      
      String string = Integer.toString(sourceIndex);
      string = STRINGS[11] + string;
      Table_Abstract table = loadTable(string);
      fillEnsembleFromTable(ensemble, table, fillIn);
      
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    } //catch
    
  } //loadSourceEnsemble()

  public void loadReceiverEnsemble(Ensemble ensemble, int receiverIndex, boolean fillIn) throws Exception {
    try {
      // Receiver loads are allowed only for non-seismic volumes, the opposite of the source and
      // trace loads.
      if (isSeismicType()) throw new Exception(STRINGS[4]);
      
      String string = Integer.toString(receiverIndex);
      string = STRINGS[1] + string;
      Table_Abstract table = loadTable(string);
      fillEnsembleFromTable(ensemble, table, fillIn);
      
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    } //catch

  } //loadReceiverEnsemble()

  public void loadAllTraces(Ensemble ensemble, boolean fillIn) throws Exception {
    try {
      if (isSeismicType()) throw new Exception(STRINGS[32]);
      
      // One fixed table name is used for every trace.
      String name = STRINGS[33];
      Table_Abstract table = loadTable(name);
      fillEnsembleFromTable(ensemble, table, fillIn);
      
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    } //catch

  } //loadAllTraces()
  
    
  public void prepareEnsemble(Ensemble ensemble) {
    try {
      String firstKey, secondKey, headerName;
      firstKey   = STRINGS[29]; 
      secondKey  = STRINGS[18]; 
      headerName = STRINGS[9];
      String lastKey = STRINGS[5];
      
      // The ensemble is sorted on four keys first; the integer header is then declared in the
      // dictionary before setHeaderValue writes under that name.
      ensemble.sortLong(0, firstKey, secondKey, headerName, lastKey);
      ensemble.dictionary().addEntry(headerName, STRINGS[16], DataType.Int);
      
      Tools_Ensemble.setHeaderValue(ensemble, headerName, STRINGS[22], 0, 1000, 0);
      // Segy data is pulled into the ensemble last, from the file set by loadSegyFile.
      segy.populateEnsembleWithData(ensemble, 1000);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    } //catch
    
  } //prepareEnsemble()
  
  
} //class
