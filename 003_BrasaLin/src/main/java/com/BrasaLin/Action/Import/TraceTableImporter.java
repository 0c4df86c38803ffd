/*
 * Imports a keyword-tagged text file into a new project directory and derives trace records from
 * it. execute reads the grid size, projection, input file and project name from the parameters,
 * checks the paths and defines the tables, in that order. loadInputFile then turns each recognised
 * line into rows of in-memory tables: the start and end lines are expanded into one row per
 * sampled row. These tables are saved as files and into two JDBC database files. buildTraces then
 * pairs node rows with segment rows of the same track, and through the start and end grid lookups
 * turns each pair into a trace row, buffered and streamed to a huge trace table. Finally the grid
 * and a parameter tree summarising the import are saved beside them.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcExportHelper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;

public class TraceTableImporter extends BaseAction {


    /**
     * Root directory read from the parameters; the project path is this plus projectName.
     */
    protected String        rootDir                         = "";
    protected String        projectName                     = "";
    protected String        projectPath                     = "";
    /**
     * Trace table subdirectory of projectPath, created by defineTables and reopened by the wrapper
     * at the end of buildTraces.
     */
    protected String        traceTableDir                   = "";
    /**
     * Path of the text file parsed by loadInputFile; it stays null until readInputFile has
     * confirmed that the file exists.
     */
    protected String        inputFile                       = null;

    /**
     * Holds either one accepted name or a fallback name; readGridSize turns it into the bin size
     * of grid.
     */
    protected String        gridSizeName                    = "";
    protected String        projection                      = "";
    /**
     * Converts world coordinates to crossline and inline cells in addTracePoint. It is saved
     * beside the project in execute after buildTraces.
     */
    protected Grid3D_Conversion grid                        = new Grid3D_Conversion();

    /**
     * Each table below is paired with int fields that hold the column indexes returned by
     * column_append in defineTables. Every later get or put goes through those indexes, so
     * defineTables must run before any row is written.
     */
    protected Table_Abstract sampleTable                 = new Table_Memory();
    protected int             sampleTrack;
    protected int             sampleRow;
    protected int             sampleCol;
    protected int             sampleWeight;
    protected int             sampleFlag;

    protected Table_Abstract pointTable                  = new Table_Memory();
    protected int             pointId;
    protected int             pointStart;
    protected int             pointEnd;
    protected int             pointLength;
    protected int             pointType;
    protected int             pointLabel;

    protected Table_Abstract segmentTable                = new Table_Memory();
    protected int             segmentTrack;
    protected int             segmentStart;
    protected int             segmentRow;
    protected int             segmentCol;
    protected int             segmentWeight;

    protected Table_Abstract nodeTable                   = new Table_Memory();
    protected int             nodeTrack;
    protected int             nodeStart;
    protected int             nodeRow;
    protected int             nodeCol;
    protected int             nodeWeight;


    protected Table_Abstract startTable                  = new Table_Memory();
    protected HashMap_Integer startIdLookup              = new HashMap_Integer();
    /**
     * Maps a (col, row) grid cell to a start table row index; buildTraces fills it before any
     * trace is built.
     */
    protected HashMap_Integers<Integer> startGridLookup  = new HashMap_Integers<Integer>();
    protected int             startTrack;
    protected int             startRow;
    protected int             startCol;
    protected int             startType;
    protected int             startX;
    protected int             startY;
    protected int             startWeight;

    protected Table_Abstract endTable                    = new Table_Memory();
    protected HashMap_Integer endIdLookup                = new HashMap_Integer();
    /**
     * Maps a (col, row) grid cell to an end table row index, filled in buildTraces just like
     * startGridLookup.
     */
    protected HashMap_Integers<Integer> endGridLookup    = new HashMap_Integers<Integer>();
    protected int             endTrack;
    protected int             endRow;
    protected int             endCol;
    protected int             endType;
    protected int             endX;
    protected int             endY;
    protected int             endWeight;

    /**
     * Buffer for trace rows; addTracePoint moves it into traceWriter once it holds more than 5000
     * rows, and buildTraces flushes whatever remains.
     */
    protected Table_Abstract  traceTable                 = new Table_Memory();
    protected int             traceTrack;
    protected int             traceStart;
    protected int             traceEnd;
    protected int             traceGridX;
    protected int             traceGridY;
    protected int             traceWeight;
    /**
     * Number of trace rows created in the current buildTraces run, recorded in the parameter tree
     * by execute.
     */
    protected int             traceCount                 = 0;

    /**
     * Last trace id handed out; it is incremented before each use, so after the reset to 999 the
     * ids run 1000, 1001 and so on.
     */
    protected int             traceIdCounter             = 999;
    /**
     * Disk-backed trace table created in defineTables; buildTraces closes it with
     * finishedAppending and then drops the reference.
     */
    protected TraceTable_Huge traceWriter;

    /**
     * Text table filled once by the static block; every table name, column name, parameter key and
     * message below is taken from it by index.
     */
    private static final String[] strings7;

  // Builds the string table used by this class
  static {
    String[] decoded = new String[93];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char partLength = '\t';
    int pos = -1;
    int key = 113;
    boolean secondBlock = false;
    for (;;) {
      pos++;
      if (pos + partLength > packed.length()) break;
      char[] chars = packed.substring(pos, pos + partLength).toCharArray();
      for (int k = 0; k < chars.length; k++) {
        int mask;
        switch (k % 7) {
          case 0:
            mask = 41;
            break;
          case 1:
            mask = 45;
            break;
          case 2:
            mask = 79;
            break;
          case 3:
            mask = 57;
            break;
          case 4:
            mask = 86;
            break;
          case 5:
            mask = 98;
            break;
          default:
            mask = 32;
            break;
        }
        chars[k] = (char) (chars[k] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      if ((pos += partLength) < packedLength) {
        partLength = packed.charAt(pos);
        continue;
      }
      if (secondBlock)
        break;
      packed = "";
      packedLength = "".length();
      partLength = '\u0017';
      pos = -1;
      key = 63;
      secondBlock = true;
    }
    strings7 = decoded;
  }

  /**
   * Takes the action name from the text table and sets the inherited buffer size to 1024.
   */
  public TraceTableImporter()
  {
    actionName = strings7[18];
    bufferSize = 1024;
  }

  @Override
  protected void onParametersLoaded() {}

  /**
   * Appends every column to the tables and keeps the returned indexes in the matching int fields.
   * It also creates the trace subdirectory under projectPath, so it must follow checkInputPaths,
   * which builds that path. Any exception is recorded, sets failed and failureReason, and returns
   * false.
   */
  protected boolean defineTables()
  {
    try
    {
      Table_Abstract t = pointTable;
      t.setName(strings7[24]);
      pointId = pointTable.column_append(strings7[86], DataType.Int);
      pointStart = pointTable.column_append(strings7[27], DataType.Int);
      pointEnd = pointTable.column_append(strings7[43], DataType.Int);
      pointLength = pointTable.column_append(strings7[2], DataType.Float);
      pointType = pointTable.column_append(strings7[25], DataType.Int);
      pointLabel = pointTable.column_append(strings7[31], DataType.Text);

      sampleTable.setName(strings7[88]);
      sampleTrack = sampleTable.column_append(strings7[89], DataType.Int);
      sampleRow = sampleTable.column_append(strings7[49], DataType.Int);
      sampleCol = sampleTable.column_append(strings7[50], DataType.Int);
      sampleWeight = sampleTable.column_append(strings7[71], DataType.Float);
      sampleFlag = sampleTable.column_append(strings7[46], DataType.Int);

      segmentTable.setName(strings7[12]);
      segmentTrack = segmentTable.column_append(strings7[76], DataType.Int);
      segmentStart = segmentTable.column_append(strings7[89], DataType.Int);
      segmentRow = segmentTable.column_append(strings7[49], DataType.Int);
      segmentCol = segmentTable.column_append(strings7[50], DataType.Int);
      segmentWeight = segmentTable.column_append(strings7[71], DataType.Float);

      nodeTable.setName(strings7[10]);
      nodeTrack = nodeTable.column_append(strings7[76], DataType.Int);
      nodeStart = nodeTable.column_append(strings7[89], DataType.Int);
      nodeRow = nodeTable.column_append(strings7[49], DataType.Int);
      nodeCol = nodeTable.column_append(strings7[50], DataType.Int);
      nodeWeight = nodeTable.column_append(strings7[71], DataType.Float);

      // The trace table layout has to exist before TraceTable_Huge is built, because the writer is
      // handed this table.
      traceTable.setName(strings7[84]);
      traceTrack = traceTable.column_append(strings7[39], DataType.Int);
      traceStart = traceTable.column_append(strings7[77], DataType.Int);
      traceEnd = traceTable.column_append(strings7[79], DataType.Int);

      traceGridX = traceTable.column_append(strings7[61], DataType.Int);
      traceGridY = traceTable.column_append(strings7[38], DataType.Int);
      traceWeight = traceTable.column_append(strings7[57], DataType.Float);

      // Creates the subdirectory if it is missing and returns its path.
      traceTableDir = Tools_FileSystem.confirmSubDirectoryExists(projectPath, strings7[8]);
      traceWriter = new TraceTable_Huge(traceTableDir, strings7[54], traceTable, 8);

      endTable.setName(strings7[36]);
      endTrack = endTable.column_append(strings7[37], DataType.Int);
      endRow = endTable.column_append(strings7[26], DataType.Int);
      endCol = endTable.column_append(strings7[68], DataType.Int);
      endType = endTable.column_append(strings7[78], DataType.Int);
      endX = endTable.column_append(strings7[13], DataType.Double);
      endY = endTable.column_append(strings7[51], DataType.Double);
      endWeight = endTable.column_append(strings7[3], DataType.Double);

      startTable.setName(strings7[74]);
      startTrack = startTable.column_append(strings7[20], DataType.Int);
      startRow = startTable.column_append(strings7[62], DataType.Int);
      startCol = startTable.column_append(strings7[33], DataType.Int);
      startType = startTable.column_append(strings7[81], DataType.Int);
      startX = startTable.column_append(strings7[48], DataType.Double);
      startY = startTable.column_append(strings7[82], DataType.Double);
      startWeight = startTable.column_append(strings7[47], DataType.Double);
      return true;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
      failureReason = ex.getMessage();
      failed = true;
    }
    return false;
  }

  /**
   * Builds projectPath from rootDir and projectName, so readSuffix must already have set
   * projectName. It fails when the root directory is missing or when the project directory already
   * exists, so an earlier import is never written over.
   */
  protected boolean checkInputPaths()
  {
    try
    {
      if (!this.parameters.string_exists(strings7[59]))
      {
        this.failureReason = strings7[65];
        failed = true;
        return false;
      }
      rootDir = this.parameters.string_get(strings7[9]);
      if (!Tools_FileSystem.exists_path(rootDir))
      {
        failureReason = strings7[19];
        failed = true;
        return false;
      }
      // Plain concatenation with no separator added, for example root "/data/" and name "P1" give
      // "/data/P1".
      projectPath = rootDir + "" + projectName;
      if (Tools_FileSystem.exists_path(projectPath))
      {
        failureReason = strings7[66];
        failed = true;
        return false;
      }
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
      failureReason = ex.getMessage();
      failed = true;
      return false;
    }

    return true;
  }

  /**
   * Reads the projection parameter; any value other than the one accepted name (compared ignoring
   * case) is replaced by the default name, so later steps only ever see one of two values.
   */
  protected boolean readProjection()
  {
    try
    {
      if (!this.parameters.string_exists(strings7[73]))
      {
        this.failureReason = strings7[55];
        failed = true;
        return false;
      }

      try
      {
        projection = this.parameters.string_get(strings7[72]);
        if (!projection.equalsIgnoreCase(strings7[45]))
          projection = strings7[4];
        return true;
      }
      catch (Exception e) { throw wrapException(e); }
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
      failureReason = ex.getMessage();
      failed = true;
      return false;
    }
  }

  /**
   * Reduces the grid size name to one of two values, in the same way as readProjection, and sets
   * square bins of the size Pecos gives for that name.
   */
  protected boolean readGridSize()
  {
    try
    {
      if (!this.parameters.string_exists(strings7[22]))
      {
        this.failureReason = strings7[16];
        failed = true;
        return false;
      }

      try
      {
        gridSizeName = this.parameters.string_get(strings7[22]);
        if (!gridSizeName.equalsIgnoreCase(strings7[42]))
          gridSizeName = strings7[30];
      }
      catch (Exception e) { throw wrapException(e); }

      double elementSize = Pecos.gridSize(gridSizeName);
      // Both axes get the same size, so each grid cell is square.
      grid.setBinSize(elementSize, elementSize);

      return true;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
      this.failureReason = ex.getMessage();
      failed = true;
      return false;
    }
  }

  /**
   * Succeeds only when the parameter exists and names an existing file; on success inputFile is
   * set for loadInputFile.
   */
  protected boolean readInputFile()
  {
    try
    {
      if (!this.parameters.string_exists(strings7[32]))
      {
        failureReason = strings7[63];
        failed = true;
        return false;
      }
      inputFile = this.parameters.string_get(strings7[83]);
      if (!Tools_FileSystem.exists_file(inputFile))
      {
        failureReason = strings7[35];
        failed = true;
        return false;
      }
      return true;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
      failureReason = ex.getMessage();
      failed = true;
    }
    return false;
  }

  /**
   * Reads the project name that is appended to rootDir; a name of zero or one character is
   * rejected, so "A" fails and "AB" passes.
   */
  protected boolean readSuffix()
  {
    try
    {
      if (!this.parameters.string_exists(strings7[17]))
      {
        failureReason = strings7[44];
        failed = true;
        return false;
      }
      projectName = this.parameters.string_get(strings7[85]);
      if (projectName.length() <= 1)
      {
        failureReason = strings7[15];
        failed = true;
        return false;
      }
      return true;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
      failureReason = ex.getMessage();
      failed = true;
    }
    return false;
  }

  /**
   * Runs the whole import and returns true on completion. The readers go first because
   * checkInputPaths needs projectName, and defineTables needs projectPath. Failures inside
   * loadInputFile and buildTraces are only recorded in ExceptionMonitor, so execute can still
   * return true after them. Any other exception sets failed and failureReason and returns false.
   */
  @Override
  public boolean execute(IProgressMonitor monitor)
  {
    try
    {
      if (!readGridSize())
        return false;
      if (!readProjection())
        return false;
      if (!readInputFile())
        return false;
      if (!readSuffix())
        return false;
      if (!checkInputPaths())
        return false;
      if (!defineTables())
        return false;

      // Fills the sample, point, node, segment, start and end tables; all of the saving below
      // depends on this having run first.
      loadInputFile(monitor);
      String importDir = this.projectPath;
      String utilsDir = Tools_FileSystem.confirmSubDirectoryExists(importDir, strings7[28]);
      String dataDir = Tools_FileSystem.confirmSubDirectoryExists(utilsDir, strings7[56]);
      DatabaseConnection writer;

      nodeTable.saveToPath(this.projectPath);
      segmentTable.saveToPath(this.projectPath);
      sampleTable.saveToPath(this.projectPath);
      pointTable.saveToPath(this.projectPath);

      // Start and end tables go into a data directory nested two levels under the project; the
      // other four tables go into the project directory itself.
      startTable.saveToPath(dataDir);
      endTable.saveToPath(dataDir);

      String dbPath = this.projectPath + strings7[67];
      // First database file: each table is created and then all rows are inserted from index 0.
      writer = JdbcExportHelper.createFileHandler(strings7[64], false, dbPath);
      writer.createTable(nodeTable);
      writer.insertRows(nodeTable, 0);
      writer.createTable(segmentTable);
      writer.insertRows(segmentTable, 0);
      writer.createTable(sampleTable);
      writer.insertRows(sampleTable, 0);
      writer.createTable(pointTable);
      writer.insertRows(pointTable, 0);

      dbPath = dataDir + strings7[53];
      writer = JdbcExportHelper.createFileHandler(strings7[40], false, dbPath);

      // Only the start and end inserts are timed; the elapsed milliseconds are printed to standard
      // output.
      long ms1 = System.currentTimeMillis();
      writer.createTable(startTable);
      writer.insertRows(startTable, 0);
      writer.createTable(endTable);
      writer.insertRows(endTable, 0);
      long ms2 = System.currentTimeMillis();
      long ms = ms2 - ms1;
      String timeStr = Long.toString(ms);
      System.out.println(strings7[29] + timeStr);

      // Must follow the saves above, because it reads the start, end, node and segment tables, and
      // it needs traceWriter from defineTables.
      buildTraces(monitor);
      String gridPath = this.projectPath + strings7[90];
      grid.save(gridPath);

      ParameterTree tree = new ParameterTree();
      Date date = new Date();
      String dateStr = date.toString();

      tree.string_put(strings7[41], gridSizeName);
      tree.string_put(strings7[72], projection);
      tree.bool_put(strings7[14], false);

      tree.bool_put(strings7[69], true);
      tree.bool_put(strings7[70], true);

      // Stores the row counts of the expanded start and end tables and the number of traces made
      // by buildTraces.
      tree.int_put(strings7[0], startTable.row_count());
      tree.int_put(strings7[87], endTable.row_count());
      tree.int_put(strings7[80], traceCount);

      tree.string_put(strings7[60], strings7[23]);
      tree.string_put(strings7[34], dateStr);
      String xmlPath = this.projectPath + strings7[91];
      tree.save(xmlPath);

      return true;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
      failureReason = ex.getMessage();
      failed = true;
    }
    return false;

  }

  /**
   * Creates one trace row for a start cell (col1, row1) and an end cell (col2, row2), and does
   * nothing when either cell is absent from its grid lookup. The trace's grid cell is taken from
   * the midpoint of the two world positions. Exceptions are recorded and swallowed, so one bad
   * pair does not stop buildTraces.
   */
  protected void addTracePoint(int col1, int row1, int col2, int row2)
  {
    try
    {
      if (!startGridLookup.containsKey(col1, row1))
        return;
      if (!endGridLookup.containsKey(col2, row2))
        return;
      int startIndex = startGridLookup.get(col1, row1);
      int endIndex = endGridLookup.get(col2, row2);

      int startTrackId = startTable.getInt(startIndex, startTrack);
      int endTrackId = endTable.getInt(endIndex, endTrack);

      double x1 = startTable.getDouble(startIndex, startX);
      double y1 = startTable.getDouble(startIndex, startY);
      double x2 = endTable.getDouble(endIndex, endX);
      double y2 = endTable.getDouble(endIndex, endY);
      // Midpoint of the two positions: start (100, 200) and end (300, 400) give (200, 300), which
      // grid then maps to a cell.
      double px = 0.5 * (x1 + x2);
      double py = 0.5 * (y1 + y2);

      grid.setWorldLocation(px, py);
      int col = grid.crosslineCoord;
      int row = grid.inlineCoord;
      // The id and the count are advanced before the row is written, so a write that throws still
      // uses up an id.
      traceIdCounter++;
      traceCount++;
      int newRowIndex = traceTable.row_increment();
      try
      {
        traceTable.putInt(newRowIndex, traceTrack, traceIdCounter);
        traceTable.putInt(newRowIndex, traceStart, startTrackId);
        traceTable.putInt(newRowIndex, traceEnd, endTrackId);
        traceTable.putInt(newRowIndex, traceGridX, col);
        traceTable.putInt(newRowIndex, traceGridY, row);
        // Weight is filled with the fixed value -9999 rather than computed.
        traceTable.putFloat(newRowIndex, traceWeight, -9999.0F);

        // Flushes once the buffer passes 5000 rows, that is on the 5001st row, and clears it so
        // memory stays bounded.
        if (traceTable.row_count() > 5000)
        {
          traceWriter.appendTable(traceTable);
          traceTable.row_clear(false);
        }
      }
      catch (Exception e) { throw wrapException(e); }
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Builds the two grid lookups from the start and end tables, then for each node row scans every
   * segment row with the same track id and calls addTracePoint for each row pairing. It reports
   * progress and the running trace total, flushes the remaining buffered rows, closes the writer
   * and opens a wrapper over the trace directory. Exceptions are recorded only.
   */
  protected void buildTraces(IProgressMonitor statusMonitor)
  {
    // Loop control flags
    String[] x = ImportAction.getFlags();
    try
    {
      statusMonitor.setMessage_Level1(strings7[11]);
      // Resetting here makes each run number its traces from 1000 and count them from zero.
      traceIdCounter = 999; // Start at 999, so the first trace id is 1000
      traceCount = 0;
      int i = 0;
      for (;;) {

        // Keys each start row by its (col, row) cell so addTracePoint can find it in constant
        // time.
        if (i < startTable.row_count()) {

          int col = startTable.getInt(i, startCol);
          int row = startTable.getInt(i, startRow);

          try {
            startGridLookup.put(new Integer(i), col, row);
            i++;
            if (x == null)
              break;
            if (x != null)
              continue;

          } catch (Exception e) {
            throw wrapException(e);
          }
        }
        i = 0;
        break;
      }

      for (;;) {

        // i was reset to 0 above, so this pass indexes the end table from its first row in the
        // same way.
        if (i < endTable.row_count()) {

          int col = endTable.getInt(i, endCol);
          int row = endTable.getInt(i, endRow);

          try {
            endGridLookup.put(new Integer(i), col, row);
            i++;
            if (x == null)
              break;
            if (x != null)
              continue;

          } catch (Exception e) {
            throw wrapException(e);
          }
        }
        i = 0;
        break;
      }

      int pendingRows;
      rows:
      for (;;) {
        node:
        {
          if (i < nodeTable.row_count()) {

            // Computed in double, so i = 250 of 1000 rows gives 25.0 with no integer truncation.
            double pct = 100.0 * i / nodeTable.row_count();
            statusMonitor.setPercentDone(pct);

            int trackId = nodeTable.getInt(i, nodeTrack);
            // Node columns are used as loadInputFile filled them: nodeStart is the start-grid
            // column, and nodeRow and nodeCol are the first and last start-grid rows.
            int col1 = nodeTable.getInt(i, nodeStart);
            int rowFrom = nodeTable.getInt(i, nodeRow);
            int rowTo = nodeTable.getInt(i, nodeCol);
            float skip = nodeTable.getFloat(i, nodeWeight);
            // The node weight is the row step: it is rounded and clamped to at least 1, so 0.4
            // becomes 1 and 2.6 becomes 3, and the row loop below always advances.
            int skipInt = Math.round(skip);
            skipInt = Math.max(skipInt, 1);
            pendingRows = 0;
            if (x != null) {

              // Each node row scans the segment table from index 0, so every node is compared with
              // every segment.
              int segment = pendingRows;
              for (;;) {
                int cursor = segment;
                segments:
                for (;;) {
                  int lhs;
                  int rhs;
                  counted:
                  {
                    if (cursor < segmentTable.row_count()) {

                      // Only segments whose track id equals the node's track id produce pairs; the
                      // others fall through to segment++.
                      int track = segmentTable.getInt(segment, segmentTrack);
                      skipSegment:
                      {
                        try {
                          lhs = track;
                          rhs = trackId;
                          if (x == null)
                            break counted;
                          if (lhs != rhs)
                            break skipSegment;
                        } catch (Exception e) {
                          throw wrapException(e);
                        }

                        // As with nodes, segmentStart is the end-grid column and segmentRow and
                        // segmentCol are the first and last end-grid rows, with the weight rounded
                        // and clamped to at least 1 as the step.
                        int col2 = segmentTable.getInt(segment, segmentStart);
                        int row2From = segmentTable.getInt(segment, segmentRow);
                        int row2To = segmentTable.getInt(segment, segmentCol);
                        float skip2 = segmentTable.getFloat(segment, segmentWeight);
                        int skipInt2 = Math.round(skip2);
                        skipInt2 = Math.max(skipInt2, 1);

                        // Every row1 from rowFrom to rowTo in steps of skipInt is paired with
                        // every row2 from row2From to row2To in steps of skipInt2. Node rows
                        // 10..12 with step 1 against segment rows 5..9 with step 2 give row1 in
                        // {10, 11, 12} × row2 in {5, 7, 9}, nine calls.
                        int row1 = rowFrom;
                        while (row1 <= rowTo) {
                          cursor = row2From;
                          if (x == null)
                            continue segments;
                          int row2 = cursor;
                          for (;;) {
                            if (row2 <= row2To) {
                              addTracePoint(col1, row1, col2, row2);
                              row2 += skipInt2;
                              try {
                                if (x == null)
                                  break;
                                if (x != null)
                                  continue;
                              } catch (Exception e) {
                                throw wrapException(e);
                              }
                            }
                            row1 += skipInt;
                            break;
                          }
                          if (x == null)
                            break;
                        }
                      }
                      segment++;
                      if (x != null)
                        break;
                    }
                    // Once all segments are scanned, traceIdCounter + 1 - 1000 equals
                    // traceIdCounter - 999, the number of ids issued in this run, which is then
                    // printed and shown.
                    lhs = 1 + traceIdCounter;
                    rhs = 1000;
                  }

                  int traceTotal = lhs - rhs;
                  String msg = String.format(strings7[52], Integer.valueOf(traceTotal));
                  System.out.println(msg);
                  statusMonitor.setMessage_Level2(msg);

                  i++;
                  if (x == null)
                    break node;

                  continue rows;
                }
              }
            }
            break;
          }
        }
        pendingRows = traceTable.row_count();
        break;
      }

      try
      {
        // Appends rows still buffered below the 5000-row flush threshold so that none are lost
        // before the writer is closed.
        if (pendingRows > 0) {
          traceWriter.appendTable(traceTable);
          traceTable.row_clear(false);
        }
      }
      catch (Exception e) { throw wrapException(e); }

      // Closes the disk table; traceWriter is cleared afterwards, so a second buildTraces run
      // needs defineTables again.
      traceWriter.finishedAppending(null);
      traceWriter = null;
      statusMonitor.setMessage_Level1(strings7[7]);

      new TraceTable_Huge_Wrapper(traceTableDir);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Parses the input file one line at a time, until the end of the file or until the inherited
   * initialized flag is set. Token 0 of each line is matched, ignoring case, against each keyword
   * in turn, together with a minimum token count, and a line that matches no keyword adds nothing.
   * A non-numeric token throws out to the outer catch, which stops the load but keeps the rows
   * already added.
   */
  protected void loadInputFile(IProgressMonitor statusMonitor)
  {
    // Loop control flags
    String[] t = ImportAction.getFlags();
    try
    {
      BufferedReader fileReader = new BufferedReader(new FileReader(this.inputFile));
      String line = fileReader.readLine();
      // Node and segment lines take the track id from the latest header line of their kind; lines
      // before any header get -9999.
      int nodeTrackId = -9999;
      int segmentTrackId = -9999;
      // Start and end ids are incremented before use, so they run from 1000 upward across all
      // lines of each kind.
      int startTrackId = 999;
      int endTrackId = 999;

      while (line != null && !initialized)
      {
        ArrayList<String> mwParams = Tools_Strings.tokenizer(line);

        sample:
        {
          try {
            // A sample line needs at least 6 tokens: track, row, col, weight and flag.
            if (mwParams.size() < 6 || !mwParams.get(0).equalsIgnoreCase(strings7[58]))
              break sample;
          } catch (Exception e) {
            throw wrapException(e);
          }
          int track = Integer.parseInt(mwParams.get(1));
          int row = Integer.parseInt(mwParams.get(2));
          int col = Integer.parseInt(mwParams.get(3));
          float weight = Float.parseFloat(mwParams.get(4));
          int flag = Integer.parseInt(mwParams.get(5));

          int rowIndex = sampleTable.row_increment();
          sampleTable.putInt(rowIndex, sampleTrack, track);
          sampleTable.putInt(rowIndex, sampleRow, row);
          sampleTable.putInt(rowIndex, sampleCol, col);
          sampleTable.putFloat(rowIndex, sampleWeight, weight);
          sampleTable.putInt(rowIndex, sampleFlag, flag);
        }

        point:
        {
          try {
            // A point line needs at least 7 tokens; the seventh is kept as text for the label
            // column.
            if (mwParams.size() < 7 || !mwParams.get(0).equalsIgnoreCase(strings7[5]))
              break point;
          } catch (Exception e) {
            throw wrapException(e);
          }
          int id = Integer.parseInt(mwParams.get(1));
          int start = Integer.parseInt(mwParams.get(2));
          int end = Integer.parseInt(mwParams.get(3));
          float length = Float.parseFloat(mwParams.get(4));
          int type = Integer.parseInt(mwParams.get(5));
          String label = mwParams.get(6);

          int rowIndex = pointTable.row_increment();
          pointTable.putInt(rowIndex, pointId, id);
          pointTable.putInt(rowIndex, pointStart, start);
          pointTable.putInt(rowIndex, pointEnd, end);
          pointTable.putFloat(rowIndex, pointLength, length);
          pointTable.putInt(rowIndex, pointType, type);
          pointTable.putString(rowIndex, pointLabel, label);
        }

        nodeHeader:
        {
          try {
            // A header line only sets the current node track id for the node lines that follow it;
            // it adds no row.
            if (mwParams.size() < 2 || !mwParams.get(0).equalsIgnoreCase(strings7[92]))
              break nodeHeader;
          } catch (Exception e) {
            throw wrapException(e);
          }
          nodeTrackId = Integer.parseInt(mwParams.get(1));
        }

        node:
        {
          try {
            // The four values go into nodeStart, nodeRow, nodeCol and nodeWeight, which
            // buildTraces reads back as column, first row, last row and row step.
            if (mwParams.size() < 5 || !mwParams.get(0).equalsIgnoreCase(strings7[1]))
              break node;
          } catch (Exception e) {
            throw wrapException(e);
          }
          int start = Integer.parseInt(mwParams.get(1));
          int row = Integer.parseInt(mwParams.get(2));
          int col = Integer.parseInt(mwParams.get(3));
          float weight = Float.parseFloat(mwParams.get(4));

          int rowIndex = nodeTable.row_increment();
          nodeTable.putInt(rowIndex, nodeTrack, nodeTrackId);
          nodeTable.putInt(rowIndex, nodeStart, start);
          nodeTable.putInt(rowIndex, nodeRow, row);
          nodeTable.putInt(rowIndex, nodeCol, col);
          nodeTable.putFloat(rowIndex, nodeWeight, weight);
        }

        segmentHeader:
        {
          try {
            // Sets the current segment track id, which buildTraces compares with the node track
            // id.
            if (mwParams.size() < 2 || !mwParams.get(0).equalsIgnoreCase(strings7[76]))
              break segmentHeader;
          } catch (Exception e) {
            throw wrapException(e);
          }
          segmentTrackId = Integer.parseInt(mwParams.get(1));
        }

        segment:
        {
          try {
            // The tokens go into segmentStart, segmentRow, segmentCol and segmentWeight, which
            // buildTraces reads back as end column, first row, last row and row step.
            if (mwParams.size() < 5 || !mwParams.get(0).equalsIgnoreCase(strings7[21]))
              break segment;
          } catch (Exception e) {
            throw wrapException(e);
          }
          int startVal = Integer.parseInt(mwParams.get(1));
          int endVal = Integer.parseInt(mwParams.get(2));
          int col = Integer.parseInt(mwParams.get(3));
          float weight = Float.parseFloat(mwParams.get(4));

          int rowIndex = segmentTable.row_increment();
          segmentTable.putInt(rowIndex, this.segmentTrack, segmentTrackId);
          segmentTable.putInt(rowIndex, this.segmentStart, startVal);
          segmentTable.putInt(rowIndex, this.segmentRow, endVal);
          segmentTable.putInt(rowIndex, this.segmentCol, col);
          segmentTable.putFloat(rowIndex, this.segmentWeight, weight);
        }

        nextLine:
        {
          endLine:
          {
            try {
              // An end line has 10 tokens: column, first and last row, step, two endpoint
              // coordinates and a weight. It is expanded into one end row per sampled row, with
              // positions interpolated linearly between the endpoints.
              if (mwParams.size() < 10 || !mwParams.get(0).equalsIgnoreCase(strings7[75]))
                break endLine;
            } catch (Exception e) {
              throw wrapException(e);
            }
            int col = Integer.parseInt(mwParams.get(1));
            int firstRow = Integer.parseInt(mwParams.get(2));
            int lastRow = Integer.parseInt(mwParams.get(3));
            float skipFloat = Float.parseFloat(mwParams.get(4));
            int skip = Math.round(skipFloat);
            skip = Math.max(skip, 1);
            double x1 = Double.parseDouble(mwParams.get(5));
            double y1 = Double.parseDouble(mwParams.get(6));
            double x2 = Double.parseDouble(mwParams.get(7));
            double y2 = Double.parseDouble(mwParams.get(8));
            double weight = Double.parseDouble(mwParams.get(9));

            double dx = 0.0;
            double dy = 0.0;
            // The per-row increment is only computed for a span of more than one row; with lastRow
            // equal to firstRow it stays 0 and the single record sits at (x1, y1).
            if (lastRow > firstRow) {
              dx = (x2 - x1) / (lastRow - firstRow);
              dy = (y2 - y1) / (lastRow - firstRow);
            }

            // Integer division: first 100, last 110 and step 3 give 1 + 10/3 = 4 rows at 100, 103,
            // 106 and 109, and row 103 lies at x1 + 3·dx. A last row before the first can give 0
            // or 1 records, for example -5/3 gives 0 records and -2/3 gives 1.
            int records = 1 + (lastRow - firstRow) / skip;
            int i = 0;
            while (i < records) {
              endTrackId++;
              int row = firstRow + i * skip;
              double x = x1 + dx * (row - firstRow);
              double y = y1 + dy * (row - firstRow);

              int rowIndex = endTable.row_increment();
              try
              {
                endTable.putInt(rowIndex, this.endTrack, endTrackId);
                endTable.putInt(rowIndex, this.endRow, row);
                endTable.putInt(rowIndex, this.endCol, col);
                // The type column is always 1 for rows made from these lines.
                endTable.putInt(rowIndex, this.endType, 1);
                endTable.putDouble(rowIndex, this.endX, x);
                endTable.putDouble(rowIndex, this.endY, y);
                endTable.putDouble(rowIndex, this.endWeight, weight);
                i++;

                if (t == null)
                  break nextLine;

                if (t == null)
                  break;
              } catch (Exception e) {
                throw wrapException(e);
              }
            }
          }

          startLine:
          {
            try {
              // A start line has the same 10-token layout and expansion as an end line, and fills
              // startTable with its own id sequence.
              if (mwParams.size() < 10 || !mwParams.get(0).equalsIgnoreCase(strings7[6]))
                break startLine;
            } catch (Exception e) {
              throw wrapException(e);
            }
            int col = Integer.parseInt(mwParams.get(1));
            int firstRow = Integer.parseInt(mwParams.get(2));
            int lastRow = Integer.parseInt(mwParams.get(3));
            float skipFloat = Float.parseFloat(mwParams.get(4));
            int skip = Math.round(skipFloat);
            skip = Math.max(skip, 1);
            double x1 = Double.parseDouble(mwParams.get(5));
            double y1 = Double.parseDouble(mwParams.get(6));
            double x2 = Double.parseDouble(mwParams.get(7));
            double y2 = Double.parseDouble(mwParams.get(8));
            double weight = Double.parseDouble(mwParams.get(9));

            double dx = 0.0;
            double dy = 0.0;
            if (lastRow > firstRow) {
              dx = (x2 - x1) / (lastRow - firstRow);
              dy = (y2 - y1) / (lastRow - firstRow);
            }

            int records = 1 + (lastRow - firstRow) / skip;
            int i = 0;
            while (i < records) {
              startTrackId++;
              int row = firstRow + i * skip;
              double x = x1 + dx * (row - firstRow);
              double y = y1 + dy * (row - firstRow);

              int rowIndex = startTable.row_increment();
              try
              {
                startTable.putInt(rowIndex, this.startTrack, startTrackId);
                startTable.putInt(rowIndex, this.startRow, row);
                startTable.putInt(rowIndex, this.startCol, col);
                startTable.putInt(rowIndex, this.startType, 1);
                startTable.putDouble(rowIndex, this.startX, x);
                startTable.putDouble(rowIndex, this.startY, y);
                startTable.putDouble(rowIndex, this.startWeight, weight);
                i++;

                if (t == null)
                  break nextLine;

                if (t == null)
                  break;
              } catch (Exception e) {
                throw wrapException(e);
              }
            }
          }

          // Advances to the next line only after every keyword block has been tried on the current
          // one.
          line = fileReader.readLine();
        }

        if (t == null) {
          break;
        }

      }
      fileReader.close();
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Returns the exception unchanged, so each rethrow reaches the enclosing catch as the original
   * exception.
   */
  private static Exception wrapException(Exception e) {
    return e;
  }

}
