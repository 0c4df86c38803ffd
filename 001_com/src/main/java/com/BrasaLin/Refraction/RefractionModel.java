package com.BrasaLin.Refraction;

import com.BrasaLin.Action.ActionQueue;
import com.BrasaLin.Action.ActionWorker;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Action.ThreadPool;
import com.BrasaLin.Action.Tomography.TomographyInversion;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.DatabaseConnection_File;
import com.BrasaLin.Refraction.DelayTime.DelayTimeMethod;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.FWI.FwiModel;
import com.BrasaLin.Refraction.GLI.GLIModel;
import com.BrasaLin.Refraction.Tomography.TomographyModel;
import com.BrasaLin.Refraction.Tomography.VNS.SlownessField;
import com.BrasaLin.Refraction.HybridGLI.HybridGliModel;
import com.BrasaLin.Math.CoordinateTransform;
import com.BrasaLin.Math.GeometryMapper;
import com.BrasaLin.Math.ExecutionFlags;
import com.BrasaLin.Math.GridModel;
import com.BrasaLin.Math.RotatedGrid;
import com.BrasaLin.Refraction.DelayTime.DelayTimeFile;
import com.BrasaLin.Refraction.DelayTime.DelayTimeLayer;
import com.BrasaLin.Refraction.DelayTime.DelayTimeAnalyzer;
import com.BrasaLin.Refraction.GLI.GLISession;
import com.BrasaLin.Refraction.HybridGLI.HybridGLIRunner;
import com.BrasaLin.Refraction.Tomography.VNS.TomographyStaticsData;
import com.BrasaLin.Refraction.Uphole.RefractionPlot;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Math.AzimuthSelector;
import com.BrasaLin.Stack.InterpolatorRegistry;
import com.BrasaLin.Stack.StackCollection;
import com.BrasaLin.Windows.Java2D.Paintables.CurvePaintable;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Column_Long;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.History;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Refraction.IRefractionStaticsProject;
import com.SoldeBex.Seismic.CompressedSeismicFile;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Component;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

// The open refraction project: a folder in the projects folder holding its settings, its database with the shot
// and receiver tables, the trace table and the trace files; the program has one open at a time.
public class RefractionModel implements IRefractionStaticsProject
{
   public static final String ParameterFile = "Parameters.xml", DatabaseFile = "Database.db", HistoryFile = "History.txt";
   public static final String TraceFolder = "Traces", SparseFolder = "SparseGathers", StackFolder = "Stacks";
   public static final String GridFile = "Grid.dat", CurveFile = "Curve.txt", TomographyFile = "Tomography.txt";
   public static final String ShotTableName = "Shot", ReceiverTableName = "Receiver", FilesTableName = "Files";
   public static final String DatabaseKind = "SQLite", DatabaseType = "DatabaseType", UnitsFeet = "UnitsFeet", Advanced = "Advanced", BatchMode = "BatchMode";
   public static final String SessionSupport = "SessionSupport", JobControl = "JobControl";
   public static final String DelayMode = "DelayTimeMode", EnsembleAuto = "EnsembleAuto", EnsembleCheck = "EnsembleCheck";
   public static final String EnsembleValue = "EnsembleValue", EnsembleLimit = "EnsembleLimit", EnsembleAngle = "EnsembleAngle";
   public static final String EnsembleMinAngle = "EnsembleMinAngle", EnsembleMaxAngle = "EnsembleMaxAngle";
   public static final String PickModeKey = "PickMode", TransformFile = "Transform.properties";
   public static final String CorrectionVelocity = "CorrectionVelocity";

   public static class TraceFileInfo
   {
      public int index;
      public String fileName;
      public String filePath;
      public ISeismicFile data;

      public TraceFileInfo(int index, String fileName, String filePath, ISeismicFile data)
      {
         this.index = index;
         this.fileName = fileName;
         this.filePath = filePath;
         this.data = data;
      }
   }

   protected static RefractionModel theModel = null;

   protected String projectsPath = null;
   protected String projectName = "";
   protected String projectPath = "";
   protected ParameterTree parameters = new ParameterTree();
   protected DatabaseConnection database = null;
   protected Table_Abstract shotTable = null;
   protected Table_Abstract receiverTable = null;
   protected HashMap_Integer shotIndexMap = new HashMap_Integer();
   protected HashMap_Integer receiverIndexMap = new HashMap_Integer();
   protected TraceTable_Huge_Wrapper traceData = null;
   protected ArrayList<TraceFileInfo> traceFiles = new ArrayList<TraceFileInfo>();
   protected SparseCmpGatherManager sparseGathers = null;
   protected InterpolatorRegistry interpolatorRegistry = null;
   protected EnsembleWorker_Sequence sequenceWorker = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
   protected CurvePaintable curve = new CurvePaintable();
   protected DelayTimeModel delayTimeModel = new DelayTimeModel();
   protected GLIModel gliModel = new GLIModel();
   protected TomographyModel tomographyModel = null;
   protected FwiModel fwiModel = null;
   protected SlownessField slownessField = null;
   protected HybridGliModel hybridGliModel = new HybridGliModel();
   protected MoveoutTrendGrid moveoutTrend = null;
   protected GeometryMapper geometryMapper = null;
   public boolean autoMode = false, muted = false;
   protected Grid3D_Conversion gridConversion = new Grid3D_Conversion();
   protected History history = null;
   protected boolean modified = false;
   public boolean optionEnabled = false;

   public RefractionModel()
   {
      sequenceWorker.setRefractionStaticsProject(this);
   }

   // opens the project of that name in the projects folder, its traces too when withTraces is set
   public RefractionModel(String projectName, boolean withTraces) throws Exception
   {
      this();
      open(projectName, withTraces);
   }

   public static RefractionModel getInstance()
   {
      if (theModel == null)
         theModel = new RefractionModel();
      return theModel;
   }

   public static RefractionModel instance() { return getInstance(); }
   public static RefractionModel singleton() { return getInstance(); }
   public static RefractionModel current() { return getInstance(); }
   public static RefractionModel getModel() { return getInstance(); }
   public static RefractionModel getCurrent() { return getInstance(); }
   public static RefractionModel getSettings() { return getInstance(); }

   // ---- the project folder --------------------------------------------------------------------

   // the folder that holds the projects, one sub-folder each
   public String getDatabasePath()
   {
      if (projectsPath == null)
         projectsPath = SharedApplicationData.staticsProjectPath();
      return projectsPath;
   }

   public String projectName() { return projectName; }
   public String projectPath() { return projectPath; }
   public String getDatabaseType() { return parameters.string_get(DatabaseType, DatabaseKind); }
   public boolean isReady() { return database != null && shotTable != null && receiverTable != null; }
   public void setModified(boolean modified) { this.modified = modified; }

   public void open(String name, boolean withTraces) throws Exception
   {
      File folder = new File(getDatabasePath(), name);
      if (!folder.isDirectory())
         throw new Exception(folder.getPath());
      closeDatabase();
      projectName = name;
      projectPath = folder.getPath() + File.separator;
      stackCollection = null;
      parameters.read(projectPath + ParameterFile);
      history = new History(projectPath + HistoryFile);
      gridConversion = new Grid3D_Conversion();
      if (new File(projectPath + GridFile).isFile())
         try (RandomAccessFile f = new RandomAccessFile(projectPath + GridFile, "r")) { gridConversion.read(f); }
      curve.clear();
      if (new File(projectPath + CurveFile).isFile())
         curve.load(projectPath + CurveFile);
      database = DatabaseConnection_File.open(getDatabaseType(), projectPath + DatabaseFile);
      refresh();
      delayTimeModel = new DelayTimeModel();
      gliModel = new GLIModel();
      fwiModel = null;
      tomographyData = null;
      gridModel = velocityModel = null;
      hitGrid = travelTimeGrid = null;
      delayTimeLayer = null;
      hybridGliRunner = new HybridGLIRunner();
      gliSession = new GLISession();
      openModel();
      modelData = null; timeModel = null; tomographyStatics = null;
      moveoutTrend = null;
      geometryMapper = null;
      interpolatorRegistry = new InterpolatorRegistry(projectPath + StackFolder);
      if (withTraces)
         reloadTraceTable();
      modified = false;
   }

   // opens another project of the projects folder in place of the open one
   public void openDatabase(String name)
   {
      try { open(name, true); }
      catch (Exception e) { ExceptionMonitor.add(e); }
   }

   public void closeDatabase()
   {
      try {
         if (database != null && modified)
            save();
         closeTraceTable();
         if (database != null)
            database.close();
      }
      catch (Exception e) { ExceptionMonitor.add(e); }
      database = null;
      shotTable = receiverTable = null;
      shotIndexMap = new HashMap_Integer();
      receiverIndexMap = new HashMap_Integer();
      interpolatorRegistry = null;
   }

   // the shot and receiver tables: the database's copy, else the file a new project was made with (copied to the database)
   public boolean refresh()
   {
      try {
         if (database == null)
            return false;
         shotTable = readTable(ShotTableName);
         receiverTable = readTable(ReceiverTableName);
         shotIndexMap = shotTable.createMapID();
         receiverIndexMap = receiverTable.createMapID();
         return true;
      }
      catch (Exception e) { ExceptionMonitor.add(e); return false; }
   }

   // a statement of the user created a table in the project's database: the project reads its tables anew
   public void onCreateExecuted() { refresh(); }

   // a statement of the user dropped a table: the project's shot or receiver table that the database no longer holds
   // is emptied, so that saving does not write it back
   public void onDropExecuted()
   {
      try {
         if (database != null && !database.tableExists(ShotTableName)) {
            shotTable = new Table_Memory();
            shotTable.setName(ShotTableName);
            shotIndexMap = new HashMap_Integer();
         }
         if (database != null && !database.tableExists(ReceiverTableName)) {
            receiverTable = new Table_Memory();
            receiverTable.setName(ReceiverTableName);
            receiverIndexMap = new HashMap_Integer();
         }
      }
      catch (Exception e) { ExceptionMonitor.add(e); }
   }

   protected Table_Abstract readTable(String name) throws Exception
   {
      Table_Abstract table;
      if (database.tableExists(name))
         table = database.queryTable(name, "SELECT * FROM " + name, 0);
      else if (new File(projectPath + name).isFile()) {
         table = Table_Memory.readTable(projectPath, name);
         database.createTable(table);
         database.insertRows(table, 0);
      }
      else
         table = new Table_Memory();
      table.setName(name);
      return table;
   }

   // reads the tables if the project has not done so yet
   public void initialize()
   {
      if (database != null && shotTable == null)
         refresh();
   }

   // writes the shot and receiver tables to the database, the settings, grid, curve and history to their files
   public void save()
   {
      try {
         for (Table_Abstract table : new Table_Abstract[] { shotTable, receiverTable })
            if (table != null && table.column_count() > 0) {
               database.dropTable(table.name());
               database.createTable(table);
               database.insertRows(table, 0);
            }
         saveParameters();
         try (RandomAccessFile f = new RandomAccessFile(projectPath + GridFile, "rw")) { f.setLength(0); gridConversion.save(f); }
         curve.save(projectPath + CurveFile);
         if (history != null)
            history.save();
         modified = false;
      }
      catch (Exception e) { ExceptionMonitor.add(e); }
   }

   public void saveParameters()
   {
      parameters.save(projectPath + ParameterFile);
   }

   public ParameterTree getParameters() { return parameters; }
   public ParameterTree parameters() { return parameters; }
   public History getHistory() { return history; }
   public Grid3D_Conversion gridConversion() { return gridConversion; }
   public CurvePaintable getCurve() { return curve; }
   public InterpolatorRegistry getInterpolatorRegistry() { return interpolatorRegistry; }
   public InterpolatorRegistry getStackModel() { return interpolatorRegistry; }
   public EnsembleWorker_Sequence getSequenceWorker() { return sequenceWorker; }
   public DelayTimeModel getDelayTimeModel() { return delayTimeModel; }
   public DelayTimeModel getDelayTimeProvider() { return delayTimeModel; }
   public DelayTimeModel getDelayTimeData() { return delayTimeModel; }
   // the delay-time data changed: the correction grids go and the delay grid is interpolated anew
   public void recompute() { delayTimeModel.invalidate(); if (delayTimeLayer != null) delayTimeLayer.rebuildGridTable(); }
   public GLIModel getGLIModel() { return gliModel; }
   public TomographyModel tomographyModel() { return tomographyModel; }
   public FwiModel fwiModel() { return fwiModel; }
   public void setFwiModel(FwiModel model) { fwiModel = model; }
   public SlownessField getSlownessField() { return slownessField; }
   public void setSlownessField(SlownessField field) { slownessField = field; }
   public HybridGliModel getHybridGliModel() { return hybridGliModel; }

   // the event that first-break picks snap to
   public PickMode getPickMode() { return PickMode.valueOf(parameters.string_get(PickModeKey, PickMode.Peak.name())); }

   // the moveout trend of the project's picks (the pick column of the picking views), made on first use: each picked
   // trace adds its offset and time at the midpoint of its shot and receiver
   public MoveoutTrendGrid getMoveoutTrend()
   {
      if (moveoutTrend == null) {
         moveoutTrend = new MoveoutTrendGrid(5000.0, 30000.0, 1000.0);
         try {
            TraceTable_Huge table = traceData.traceTable();
            int pick = table.column_indexOfColumn(AppContext.getInstance().pickColumn), offset = table.column_indexOfColumn(Tools_Ensemble.OffsetColumn);
            int shot = table.column_indexOfColumn(shotTable.column_name(0)), receiver = table.column_indexOfColumn(receiverTable.column_name(0));
            int sx = shotTable.column_indexOfColumn(Tools_Ensemble.XColumn), sy = shotTable.column_indexOfColumn(Tools_Ensemble.YColumn);
            int rx = receiverTable.column_indexOfColumn(Tools_Ensemble.XColumn), ry = receiverTable.column_indexOfColumn(Tools_Ensemble.YColumn);
            for (long row = 0; row < table.rowCount(); row++) {
               double time = table.getFloat(row, pick);
               int s = shotIndexMap.get(table.getInt(row, shot)), r = receiverIndexMap.get(table.getInt(row, receiver));
               if (time > 4.0 && time < 20000.0 && s >= 0 && r >= 0)
                  moveoutTrend.addSample(0.5 * (shotTable.getDouble(s, sx) + receiverTable.getDouble(r, rx)), 0.5 * (shotTable.getDouble(s, sy) + receiverTable.getDouble(r, ry)),
                        Math.abs(table.getFloat(row, offset)), time, false);
            }
            moveoutTrend.flushAll();
         }
         catch (Exception e) { ExceptionMonitor.add(e); MoveoutTrendGrid partial = moveoutTrend; moveoutTrend = null; return partial; }
      }
      return moveoutTrend;
   }

   // the velocity (m/s) of the moveout trend of the picks at a location and offset
   public double computeVelocity(double x, double y, double offset) throws Exception { return getMoveoutTrend().getVelocity(x, y, (float) offset); }

   // the project's coordinate transform (TransformFile), if it has one
   public GeometryMapper getGeometryMapper()
   {
      if (geometryMapper == null && new File(projectPath + TransformFile).isFile()) {
         geometryMapper = new CoordinateTransform();
         geometryMapper.loadFromFile(projectPath + TransformFile);
      }
      return geometryMapper;
   }

   public boolean usesGeometryMapper() { return getGeometryMapper() != null; }
   // the project grid as a grid that can be filled and drawn
   public ExecutionFlags getGrid() { return new ExecutionFlags(gridConversion); }

   // hands the action to the project's queue
   public void runAction(BaseAction action)
   {
      execute(action);
   }
   // a grid import walks the bins of the project's grid when it has one
   public boolean isGridMode() { return hasGrid(); }
   public void setMuted(boolean muted) { this.muted = muted; }
   // set by a grid import while it makes its ensembles
   public boolean snapUnsnapped = false;
   public void setSnapUnsnapped(boolean snap) { snapUnsnapped = snap; }
   // scores how the picks of an ensemble fit the delay-time model
   public DelayTimeAnalyzer analyzer() { return DelayTimeAnalyzer.getInstance(); }

   // the window the project's dialogs belong to
   public Component parentComponent() { return SharedApplicationData.singleton().appFrame(); }

   // a 3D survey has bins along the crossline too
   public boolean is3D() { return gridConversion.numCrossline() > 1; }
   public boolean hasGrid() { return gridConversion.numInline() > 0; }

   public boolean units_feet() { return parameters.bool_get(UnitsFeet, false); }
   public void setFeetUnits() { parameters.bool_put(UnitsFeet, true); }
   public void clearFeetUnits() { parameters.bool_put(UnitsFeet, false); }
   public boolean isAdvanced() { return parameters.bool_get(Advanced, false); }
   public boolean isBatchMode() { return parameters.bool_get(BatchMode, false); }
   // the application's own settings (the user's parameter file) offer the session and task-queue items unless they say no
   public boolean hasSessionSupport() { return SharedApplicationData.singleton().getParameterTree().bool_get(SessionSupport, true); }
   public boolean isJobControlEnabled() { return SharedApplicationData.singleton().getParameterTree().bool_get(JobControl, true); }
   // the velocity that turns a depth below the surface into the weathering correction's time
   public double getCorrectionVelocity() { return parameters.double_get(CorrectionVelocity, 2000.0); }
   // the project tree that part 002's main panel shows
   protected com.BrasaLin.ProjectTree projectTree = new com.BrasaLin.ProjectTree();
   public com.BrasaLin.ProjectTree getProjectTree() { return projectTree; }

   public DelayTimeMethod.DelayTimeMode getDelayTimeMode() { return DelayTimeMethod.fromIndex(parameters.int_get(DelayMode, 0)); }
   public void setDelayTimeMode(DelayTimeMethod.DelayTimeMode mode) { parameters.int_put(DelayMode, DelayTimeMethod.toIndex(mode)); }

   // the ensemble settings: offset range and azimuth range of the traces, and whether they apply
   public boolean isAutoEnabled() { return parameters.bool_get(EnsembleAuto, false); }
   public void setAutoEnabled(boolean enabled) { parameters.bool_put(EnsembleAuto, enabled); }
   public boolean isCheckEnabled() { return parameters.bool_get(EnsembleCheck, false); }
   public void setCheckEnabled(boolean enabled) { parameters.bool_put(EnsembleCheck, enabled); }
   public double getValue() { return parameters.double_get(EnsembleValue, 0.0); }
   public void setValue(double value) { parameters.double_put(EnsembleValue, value); }
   public double getLimit() { return parameters.double_get(EnsembleLimit, 100.0); }
   public void setLimit(double limit) { parameters.double_put(EnsembleLimit, limit); }
   public boolean isAngleEnabled() { return parameters.bool_get(EnsembleAngle, false); }
   public void setAngleEnabled(boolean enabled) { parameters.bool_put(EnsembleAngle, enabled); }
   public double getMinAngle() { return parameters.double_get(EnsembleMinAngle, 0.0); }
   public void setMinAngle(double angle) { parameters.double_put(EnsembleMinAngle, angle); }
   public double getMaxAngle() { return parameters.double_get(EnsembleMaxAngle, Math.PI / 4); }
   public void setMaxAngle(double angle) { parameters.double_put(EnsembleMaxAngle, angle); }
   public void apply() { saveParameters(); }

   // ---- database and tables -------------------------------------------------------------------

   public DatabaseConnection getDatabase() { return database; }
   public DatabaseConnection database() { return database; }
   public DatabaseConnection getDatabaseConnection() { return database; }
   public DatabaseConnection getConnection() { return database; }
   // the velocity commands of the delay-time dialogs are SQL run on the project's database
   public DatabaseConnection getCommandProcessor() { return database; }
   // the tables an import brings in, the lines of picked reference points and the columns a loader writes are all in
   // the project's one database
   public DatabaseConnection importConnection() { return database; }
   public DatabaseConnection getFirstPicks() { return database; }
   public DatabaseConnection getTableWriter() { return database; }

   // the columns of a database table, only those holding numbers when numericOnly is set
   public ArrayList<String> getColumnNames(String tableName, boolean numericOnly) throws Exception
   {
      Table_Abstract table = database.queryTable(tableName, "SELECT * FROM " + tableName, 1);
      ArrayList<String> names = new ArrayList<String>();
      for (int column = 0; column < table.column_count(); column++)
         if (!numericOnly || table.column_type(column) != DataType.Text)
            names.add(table.column_name(column));
      return names;
   }

   // the numeric columns of a table that the shot (first) or the receiver (second) table also holds
   public ArrayList<String> getFirstTableColumnNames(String tableName) throws Exception { return columnsAlsoIn(tableName, ShotTableName); }
   public ArrayList<String> getSecondTableColumnNames(String tableName) throws Exception { return columnsAlsoIn(tableName, ReceiverTableName); }
   protected ArrayList<String> columnsAlsoIn(String tableName, String other) throws Exception
   {
      ArrayList<String> names = getColumnNames(tableName, true);
      names.retainAll(getColumnNames(other, true));
      return names;
   }

   public Table_Abstract shotTable() { return shotTable; }
   public Table_Abstract receiverTable() { return receiverTable; }
   public HashMap_Integer shotIndexMap() { return shotIndexMap; }
   public HashMap_Integer receiverIndexMap() { return receiverIndexMap; }

   // adds a column filled with value to the table unless it is there; save() writes it to the database
   protected void ensureColumn(Table_Abstract table, String column, double value)
   {
      if (table.column_exists(column))
         return;
      int index = table.column_append(column, DataType.Double);
      for (int row = 0; row < table.row_count(); row++)
         table.putDouble(row, index, value);
      modified = true;
   }

   public void ensureShotColumn(String column, double value) { ensureColumn(shotTable, column, value); }
   public void ensureReceiverColumn(String column, double value) { ensureColumn(receiverTable, column, value); }

   // ---- traces --------------------------------------------------------------------------------

   public TraceTable_Huge_Wrapper getTraceData() { return traceData; }
   public TraceTable_Huge_Wrapper traceData() { return traceData; }
   public TraceTable_Huge_Wrapper getDataset() { return traceData; }
   public TraceTable_Huge_Wrapper getTraceTableWrapper() { return traceData; }
   public TraceTable_Huge_Wrapper getSeismicData() { return traceData; }
   // the project's sparse gathers; a manager without gathers (not valid) where it has none
   public SparseCmpGatherManager getSparseCmpGatherManager()
   {
      if (sparseGathers == null)
         sparseGathers = new SparseCmpGatherManager(projectPath + SparseFolder);
      return sparseGathers;
   }
   public ArrayList<TraceFileInfo> traceFiles() { return traceFiles; }
   public boolean hasSeismicData() { return traceData != null && !traceFiles.isEmpty(); }

   public TraceFileInfo getTraceFile(int index)
   {
      for (TraceFileInfo file : traceFiles)
         if (file.index == index)
            return file;
      return null;
   }

   // the longest trace of the trace files
   public int getSampleCount()
   {
      int count = 0;
      for (TraceFileInfo file : traceFiles)
         count = Math.max(count, file.data.samplesPerTrace());
      return count;
   }

   // opens the trace table, the trace files that the files table lists and the sparse gathers
   public void reloadTraceTable()
   {
      try {
         closeTraceTable();
         File folder = new File(projectPath + TraceFolder);
         File[] tables = folder.listFiles((dir, file) -> file.endsWith(TraceTable_Huge.HeaderExtension));
         if (tables != null && tables.length > 0)
            traceData = new TraceTable_Huge_Wrapper(folder.getPath());
         if (new File(projectPath + FilesTableName).isFile()) {
            Table_Abstract files = Table_Memory.readTable(projectPath, FilesTableName);
            for (int row = 0; row < files.row_count(); row++) {
               int index = files.getInt(row, 0);
               String path = new File(files.getString(row, 2), files.getString(row, 1)).getPath();
               ISeismicFile data;
               if (index == CompressedSeismicFile.FILE_INDEX_VALUE) {
                  CompressedSeismicFile file = new CompressedSeismicFile();
                  file.setFileName(path);
                  data = file;
               }
               else {
                  Segy file = new Segy();
                  file.setFileName(path);
                  data = file;
               }
               traceFiles.add(new TraceFileInfo(index, files.getString(row, 1), path, data));
            }
         }
         if (new File(projectPath + SparseFolder).isDirectory())
            sparseGathers = new SparseCmpGatherManager(projectPath + SparseFolder);
      }
      catch (Exception e) { ExceptionMonitor.add(e); }
   }

   // the traces are read in order from here on (SortAction): the trace table and its files are loaded if they aren't
   public void prepareTraces()
   {
      if (traceData == null)
         reloadTraceTable();
   }

   // the reading is over: the section of the trace table in memory goes to its file
   public void finishTraces()
   {
      try {
         if (traceData != null)
            traceData.traceTable().saveCurrentSection();
      }
      catch (Exception e) { ExceptionMonitor.add(e); }
   }

   // imports SEG-Y files into the project: the import dialog queues the import of the files chosen in it
   public void importTraces()
   {
      new com.BrasaLin.Windows.Refraction.SegyImportDialog().showDialog();
   }

   // the trace table after an import: opened anew, and the hit grid counts its traces in each bin
   public void rebuildCoverage()
   {
      reloadTraceTable();
      resetHitGrid();
      hitGrid.setMode(1);
      try {
         TraceTable_Huge table = traceData.traceTable();
         int i = table.column_indexOfColumn(Tools_Ensemble.InlineColumn), c = table.column_indexOfColumn(Tools_Ensemble.CrosslineColumn);
         for (long row = 0; i >= 0 && c >= 0 && row < table.rowCount(); row++)
            hitGrid.addPoint(gridConversion.getWorldX(table.getInt(row, i), table.getInt(row, c)), gridConversion.getWorldY(table.getInt(row, i), table.getInt(row, c)), 1f, 1f);
         hitGrid.finish();
      }
      catch (Exception e) { ExceptionMonitor.add(e); }
   }

   public void closeTraceTable()
   {
      try {
         if (traceData != null)
            traceData.traceTable().saveCurrentSection();
      }
      catch (Exception e) { ExceptionMonitor.add(e); }
      traceData = null;
      traceFiles.clear();
      sparseGathers = null;
   }

   // fills the samples of the ensemble's traces from the trace files
   protected void loadTraceData(Ensemble ensemble)
   {
      for (TraceFileInfo file : traceFiles)
         file.data.populateEnsembleWithData(ensemble, file.index);
   }

   // the traces of a shot with the trace table's pick columns, the samples too when withData is set
   public void ensemble_Shot(Ensemble ensemble, int shot, boolean withData) throws Exception
   {
      ensemble.clearTraces(false);
      traceData.populateEnsemble(ensemble, shotTable.column_name(0), shot, shot);
      for (String column : traceData.traceTable().columns()) {
         ensemble.pickPlotData().addRequiredPick(column);
         if (!isAdvanced() && ensemble.pickPlotData().isPickRequired(column))
            ensemble.pickPlotData().add(column, java.awt.Color.red, 9, com.SoldeBex.Windows.Java2D.Java2D_PointSymbol.FilledOval);
      }
      if (withData)
         loadTraceData(ensemble);
   }

   // the traces of the listed trace-table rows
   public void ensemble_Indices(Ensemble ensemble, long[] rows, int count, boolean withData) throws Exception
   {
      ensemble.clearTraces(false);
      Column_Long list = new Column_Long();
      for (int i = 0; i < count; i++)
         list.putLong(i, rows[i]);
      traceData.traceTable().populateEnsemble(ensemble, list, count);
      if (withData)
         loadTraceData(ensemble);
   }

   // the traces of count trace-table rows from first on
   public void readEnsemble(Ensemble ensemble, long first, int count, boolean withData) throws Exception
   {
      long[] rows = new long[count];
      int n = 0;
      for (long row = first; row < first + count && row < traceData.traceTable().rowCount(); row++)
         rows[n++] = row;
      ensemble_Indices(ensemble, rows, n, withData);
      com.BrasaLin.Action.Refraction.HybridGliDt.HybridGliAction.addPositions(ensemble, shotTable, shotIndexMap, Tools_Ensemble.ShotTable);
      com.BrasaLin.Action.Refraction.HybridGliDt.HybridGliAction.addPositions(ensemble, receiverTable, receiverIndexMap, Tools_Ensemble.ReceiverTable);
   }

   // ---- what the windows, actions and workers ask of the project --------------------------------

   public static final String AnisotropicKey = "Anisotropic", FlipXKey = "FlipX", ThreadCountKey = "ThreadCount";
   public static final String DelayParameterKey = "DelayParameter", DelayCountKey = "DelayCount", GridModelFile = "Grid2D.txt", VelocityModelFile = "VelocityGrid.txt";

   protected ActionQueue actionQueue = new ActionQueue();
   protected ThreadPool threadPool = new ThreadPool();
   protected HybridGLIRunner hybridGliRunner = new HybridGLIRunner();
   protected GLISession gliSession = new GLISession();
   protected DelayTimeLayer delayTimeLayer = null;
   protected RefractionPlot plot = new RefractionPlot();
   protected GridModel gridModel = null, velocityModel = null;
   protected ExecutionFlags hitGrid = null, travelTimeGrid = null;
   protected TomographyStaticsData tomographyData = null;
   protected boolean writeEnabled = true;
   public boolean updateDelaysEachIteration = false;

   // the open project is the project its windows work on
   public RefractionModel getProject() { return this; }
   public RefractionModel project() { return this; }
   public ITraceTable traceTable() { return traceData == null ? null : traceData.traceTable(); }
   // the station table the column dialogs list
   public Table_Abstract getActiveTable() { return shotTable; }
   public String getDataTableName() { return ShotTableName; }

   // the stack lines of the project, one folder each under its stack folder
   public StackCollection getStackCollection()
   {
      if (stackCollection == null && !projectPath.isEmpty())
         stackCollection = new StackCollection(projectPath + StackFolder);
      return stackCollection;
   }
   protected StackCollection stackCollection = null;
   // the table the delay-time pages pick their columns from
   public String getHierarchy() { return ReceiverTableName; }
   public String getShotTableName() { return ShotTableName; }
   public DelayTimeModel getSession() { return delayTimeModel; }
   public DelayTimeFile getDelayTimeFile() { return delayTimeModel.getDelaySteps(); }
   public HybridGLIRunner getHybridGliRunner() { return hybridGliRunner; }
   public GLISession gliSession() { return gliSession; }
   public void setGuard(GLISession session) { gliSession = session; }
   public RefractionPlot getPlot() { return plot; }
   public ArrayList<String> getLayerNames() { return ColumnLogger.getLayerNames(); }
   public String path(String folder) { return projectPath + folder + File.separator; }

   public DelayTimeLayer getLayer()
   {
      if (delayTimeLayer == null)
         delayTimeLayer = new DelayTimeLayer();
      return delayTimeLayer;
   }

   // the tables changed in memory: save() will write them
   public void update() { modified = true; }

   // the selection polygon, when it is closed
   public CurvePaintable getSelection() { return curve.isClosed() ? curve : null; }

   // the selection polygon was edited: it is kept in the project folder
   public void updateModel()
   {
      try { curve.save(projectPath + CurveFile); }
      catch (Exception e) { ExceptionMonitor.add(e); }
   }

   // the shot and receiver tables as a store of station attributes: one column per attribute
   public RefractionModel getAttributeStore() { return this; }

   // the hand-made first-arrival model (RefractionAnalysis) of the project, kept in its database table
   public static final String AnalysisTableName = "RefractionAnalysis";
   protected Table_Abstract modelData = null;
   protected RefractionAnalysis timeModel = null;
   protected com.BrasaLin.Refraction.Tomography.FftAmplitudeAttribute tomographyStatics = null;
   protected com.BrasaLin.Windows.Java2D.Paintables.TomographyLayer tomographyLayer = new com.BrasaLin.Windows.Java2D.Paintables.TomographyLayer();

   public Table_Abstract getModelData()
   {
      if (modelData == null)
      {
         try { modelData = hasTable(AnalysisTableName) ? database.queryTable(AnalysisTableName, "SELECT * FROM " + AnalysisTableName, 0) : new Table_Memory(); }
         catch (Exception e) { ExceptionMonitor.add(e); modelData = new Table_Memory(); }
         modelData.setName(AnalysisTableName);
      }
      return modelData;
   }

   public RefractionModel getModelStore() { return this; }
   public RefractionModel getStore() { return this; }
   public Table_Abstract getSource() { return getModelData(); }

   // writes a table to the project database in place of the one of its name
   public void store(Table_Abstract table) throws Exception
   {
      database.dropTable(table.name());
      database.createTable(table);
      database.insertRows(table, 0);
   }

   // the store takes the table as it now is
   public void update(Table_Abstract table) throws Exception { store(table); }

   public RefractionAnalysis getTimeModel()
   {
      if (timeModel == null)
      {
         timeModel = new RefractionAnalysis();
         timeModel.attach(getModelData());
      }
      return timeModel;
   }

   public com.BrasaLin.Refraction.Tomography.FftAmplitudeAttribute getFftAmplitudeAttribute()
   {
      if (tomographyStatics == null && tomographyModel != null)
         tomographyStatics = new com.BrasaLin.Refraction.Tomography.FftAmplitudeAttribute(tomographyModel);
      return tomographyStatics;
   }

   public com.BrasaLin.Windows.Java2D.Paintables.TomographyLayer getTomography() { return tomographyLayer; }
   public RefractionModel getDisplay() { return this; }

   public void setDefault(String table, String column, double value)
   {
      ensureColumn(table.equalsIgnoreCase(ShotTableName) ? shotTable : receiverTable, column, value);
   }

   public void setValue(String table, String column, int station, double value)
   {
      boolean shots = table.equalsIgnoreCase(ShotTableName);
      Table_Abstract t = shots ? shotTable : receiverTable;
      int row = (shots ? shotIndexMap : receiverIndexMap).get(station);
      if (row >= 0 && t.column_exists(column)) {
         t.putDouble(row, t.column_indexOfColumn(column), value);
         modified = true;
      }
   }

   // the 2D line grid (indexed bins along a rotated axis) of a 2D project
   public GridModel getGridModel()
   {
      if (gridModel == null && new File(projectPath + GridModelFile).isFile()) {
         gridModel = new RotatedGrid();
         gridModel.load(projectPath + GridModelFile);
      }
      return gridModel;
   }

   public void setGrid(RotatedGrid grid)
   {
      gridModel = grid;
      grid.save(projectPath + GridModelFile);
   }

   // ---- after a SEG-Y import: the tables it wrote, and the line its locations lie along ------------
   // the line a 2D project bins along: angle of its axis (radians), bin spacing, origin
   public double gridAngle = 0, gridSpacing = 25, gridOriginX = 0, gridOriginY = 0;

   // reads the shot and receiver tables the import wrote; withTraces reopens the trace table too
   public void populateLocations(boolean withTraces)
   {
      refresh();
      if (withTraces)
         reloadTraceTable();
   }

   // a project without a 3D grid bins along a rotated line
   public boolean isRotatedGrid() { return !is3D(); }

   // fits the line to the shot and receiver locations: its angle, its origin at the first location along it, the grid's bin size as spacing
   public void performConversions()
   {
      CoordinateTransform line = new CoordinateTransform();
      ArrayList<double[]> points = new ArrayList<double[]>();
      for (Table_Abstract table : new Table_Abstract[] { shotTable, receiverTable }) {
         int x = table.column_indexOfColumn(Tools_Ensemble.XColumn), y = table.column_indexOfColumn(Tools_Ensemble.YColumn);
         for (int row = 0; x >= 0 && y >= 0 && row < table.row_count(); row++) {
            points.add(new double[] { table.getDouble(row, x), table.getDouble(row, y) });
            line.accumulate(table.getDouble(row, x), table.getDouble(row, y));
         }
      }
      if (points.isEmpty())
         return;
      line.fit();
      gridAngle = Math.atan(line.slope);
      gridSpacing = gridConversion.inlineBinSize();
      double first = Double.MAX_VALUE;
      for (double[] p : points) {
         line.transform(p[0], p[1]);
         if (line.distanceAlongLine < first) {
            first = line.distanceAlongLine;
            gridOriginX = line.projectedX;
            gridOriginY = line.projectedY;
         }
      }
   }

   // the inline and crossline of each shot and receiver location on the project grid, into their tables
   public void computeInlineCrossline()
   {
      for (Table_Abstract table : new Table_Abstract[] { shotTable, receiverTable }) {
         int x = table.column_indexOfColumn(Tools_Ensemble.XColumn), y = table.column_indexOfColumn(Tools_Ensemble.YColumn);
         if (x < 0 || y < 0)
            continue;
         int inline = table.column_exists(Tools_Ensemble.InlineColumn) ? table.column_indexOfColumn(Tools_Ensemble.InlineColumn) : table.column_append(Tools_Ensemble.InlineColumn, DataType.Int);
         int crossline = table.column_exists(Tools_Ensemble.CrosslineColumn) ? table.column_indexOfColumn(Tools_Ensemble.CrosslineColumn) : table.column_append(Tools_Ensemble.CrosslineColumn, DataType.Int);
         for (int row = 0; row < table.row_count(); row++) {
            gridConversion.setWorldLocation(table.getDouble(row, x), table.getDouble(row, y));
            table.putInt(row, inline, gridConversion.inlineCoord);
            table.putInt(row, crossline, gridConversion.crosslineCoord);
         }
      }
      modified = true;
   }

   // 2D bins are located by the line grid's index
   public boolean isIndexed() { return !is3D() && getGridModel() != null; }

   // the velocity model of an anisotropic project
   public boolean isAnisotropic() { return parameters.bool_get(AnisotropicKey, false); }

   public GridModel getVelocityModel()
   {
      if (velocityModel == null) {
         velocityModel = new RotatedGrid();
         if (new File(projectPath + VelocityModelFile).isFile())
            velocityModel.load(projectPath + VelocityModelFile);
      }
      return velocityModel;
   }

   public void setVelocityModel(GridModel model)
   {
      velocityModel = model.clone();
      velocityModel.save(projectPath + VelocityModelFile);
   }

   // the traces are binned anew: the sparse gathers of the old bins no longer hold
   public void beginRebin()
   {
      sparseGathers = null;
      modified = true;
   }

   // the count of traces per bin of the last rebinning, and the travel-time map: grids over the project grid
   public void resetHitGrid() { hitGrid = new ExecutionFlags(gridConversion); }

   public ExecutionFlags getHitGrid()
   {
      if (hitGrid == null)
         resetHitGrid();
      return hitGrid;
   }

   public ExecutionFlags getTravelTimeGrid()
   {
      if (travelTimeGrid == null)
         travelTimeGrid = new ExecutionFlags(gridConversion);
      return travelTimeGrid;
   }

   public boolean isSparseReady() { return sparseGathers != null && sparseGathers.size() > 0; }

   // the tomography model as statics data: a cell column per model cell, its velocities down from the model top
   public TomographyStaticsData getTomographyData()
   {
      TomographyModel m = tomographyModel;
      if (tomographyData == null && m != null) {
         float[] depths = new float[m.countZ];
         for (int z = 0; z < m.countZ; z++)
            depths[z] = (float) (z * m.spacing);
         tomographyData = new TomographyStaticsData(m.countX, m.countY, m.originX, m.originY, m.spacing, 0.0, depths);
         float[] velocities = new float[m.countZ];
         for (int x = 0; x < m.countX; x++)
            for (int y = 0; y < m.countY; y++) {
               for (int z = 0; z < m.countZ; z++)
                  velocities[z] = m.velocity[x + m.countX * (y + m.countY * z)];
               tomographyData.setCell(x, y, (float) m.originZ, velocities);
            }
         tomographyData.refreshShots();
         tomographyData.refreshReceivers();
      }
      return tomographyData;
   }

   // the project's tables live in its one database: a table name maps to that connection
   public DatabaseConnection getConnection(String tableName) { return database; }
   public ArrayList<String> getConnectionNames() throws Exception { return database.getTableNames(); }
   public boolean hasTable(String tableName) throws Exception { return database != null && database.tableExists(tableName); }

   public int getThreadCount() { return parameters.int_get(ThreadCountKey, Runtime.getRuntime().availableProcessors()); }
   public void setThreadCount(int count) { parameters.int_put(ThreadCountKey, count); }
   public double getDelayParameter() { return parameters.double_get(DelayParameterKey, 5000.0); }
   public void setDelayParameter(double value) { parameters.double_put(DelayParameterKey, value); }
   public int getCountSetting() { return parameters.int_get(DelayCountKey, 4); }
   public void setCountSetting(int count) { parameters.int_put(DelayCountKey, count); }
   public boolean isFlipXEnabled() { return parameters.bool_get(FlipXKey, false); }
   public boolean isOptionEnabled() { return optionEnabled; }

   // a stack run keeps the settings it starts with; while writing is off, the tables it changes are not saved when it ends
   public boolean isWriteEnabled() { return writeEnabled; }
   public void setWriteEnabled(boolean enabled) { writeEnabled = enabled; }
   public void beginRun() { saveParameters(); }

   public void endRun()
   {
      if (writeEnabled && modified)
         save();
   }

   // ---- actions: queued, then handed to a worker thread -------------------------------------------

   public ActionQueue getActionQueue() { return actionQueue; }
   public ThreadPool getThreadPool() { return threadPool; }

   // the worker takes the queued actions, under a progress dialog when one of them asks for it; later actions go to a fresh queue
   public void runActions()
   {
      ActionQueue queue = actionQueue;
      actionQueue = new ActionQueue();
      for (int i = 0; i < queue.getActionCount(); i++)
         if (queue.getAction(i).withProgressDialog()) {
            new com.BrasaLin.Windows.Action.ActionDialog(queue);
            return;
         }
      ActionWorker worker = new ActionWorker();
      worker.setQueue(queue);
      threadPool.add(worker);
      worker.startActions();
   }

   // an action that doesn't start on its own waits in the queue for the next run
   public void execute(BaseAction action)
   {
      actionQueue.add(action);
      if (action.autoStart)
         runActions();
   }

   // ---- ensembles of a bin, and what the ensemble settings do to them ---------------------------

   // the traces whose inline (and, unless twoD, crossline) lies within radius bins of the bin
   protected void ensemble_Bin(Ensemble ensemble, int inline, int crossline, int radius, boolean twoD, boolean withData) throws Exception
   {
      TraceTable_Huge table = traceData.traceTable();
      int i = table.column_indexOfColumn(Tools_Ensemble.InlineColumn), c = twoD ? -1 : table.column_indexOfColumn(Tools_Ensemble.CrosslineColumn);
      Column_Long rows = new Column_Long();
      int count = 0;
      for (long row = 0; row < table.rowCount(); row++)
         if (Math.abs(table.getInt(row, i) - inline) <= radius && (c < 0 || Math.abs(table.getInt(row, c) - crossline) <= radius))
            rows.putLong(count++, row);
      ensemble.clearTraces(false);
      table.populateEnsemble(ensemble, rows, count);
      if (withData)
         loadTraceData(ensemble);
   }

   public void ensemble_Bin3D(Ensemble ensemble, int inline, int crossline, int radius, boolean withData) throws Exception
   {
      ensemble_Bin(ensemble, inline, crossline, radius, false, withData);
   }

   public void ensemble_Bin2D(Ensemble ensemble, int bin, int radius, boolean withData) throws Exception
   {
      ensemble_Bin(ensemble, bin, 0, radius, true, withData);
   }

   // loads the samples of the selected traces, then keeps those inside the offset and azimuth ranges of the settings
   public void prepareEnsemble(Ensemble ensemble, boolean withData, boolean applySettings)
   {
      if (withData)
         loadTraceData(ensemble);
      if (!applySettings || !Tools_Ensemble.computeAzimuthAndOffset(ensemble))
         return;
      if (isCheckEnabled())
         ensemble.filter(Tools_Ensemble.TraceTable, Tools_Ensemble.OffsetColumn, getValue(), getLimit());
      if (isAngleEnabled()) {
         AzimuthSelector selector = new AzimuthSelector();
         selector.setLimits(0.5 * (getMinAngle() + getMaxAngle()), getMaxAngle() - getMinAngle(), true);
         ensemble.filterAzimuth(selector);
      }
   }

   // runs the processing sequence on the ensemble when the settings apply it automatically
   public void finishEnsemble(Ensemble ensemble)
   {
      if (!isAutoEnabled())
         return;
      Ensemble result = sequenceWorker.work(ensemble);
      if (result != null && result != ensemble)
         result.copyToOtherEnsemble(ensemble);
   }

   // prepares the ensemble (prepareEnsemble, same flags), then shifts each trace by the statics of its shot and of its
   // receiver: the statics columns the tomography inversion writes into the shot and receiver tables (ms)
   public void correctStatics(Ensemble ensemble, boolean withData, boolean applySettings)
   {
      prepareEnsemble(ensemble, withData, applySettings);
      try {
         int shot = headerEntry(ensemble, shotTable.column_name(0)), receiver = headerEntry(ensemble, receiverTable.column_name(0));
         for (int t = 0; t < ensemble.traceCount(); t++) {
            Column_Abstract header = ensemble.trace(t).header();
            double shift = stationStatic(shotTable, shotIndexMap, TomographyInversion.ShotStaticsColumn, shot < 0 ? 0 : header.getInt(shot))
                  + stationStatic(receiverTable, receiverIndexMap, TomographyInversion.ReceiverStaticsColumn, receiver < 0 ? 0 : header.getInt(receiver));
            ensemble.trace(t).data().addShiftToFirstSampleCoord((float) shift);
         }
      }
      catch (Exception e) { ExceptionMonitor.add(e); }
   }

   public void applyCorrections(Ensemble ensemble, boolean withData, boolean applySettings) { correctStatics(ensemble, withData, applySettings); }

   // what follows the statics: the project's processing sequence when the settings apply it automatically
   public void correctTraces(Ensemble ensemble) { finishEnsemble(ensemble); }
   public void prepareEnsemble(Ensemble ensemble) { finishEnsemble(ensemble); }

   // the header entry of the ensemble that holds the column, from whichever table it came; -1 without one
   protected static int headerEntry(Ensemble ensemble, String column) throws Exception
   {
      for (String table : ensemble.dictionary().getListOfTableNames())
         if (ensemble.dictionary().containsEntry(table, column))
            return ensemble.dictionary().getEntryIndex(table, column);
      return -1;
   }

   // the static (ms) of a station in a statics column of its table; 0 without the column or the station
   protected static double stationStatic(Table_Abstract table, HashMap_Integer rows, String column, int station)
   {
      int row = rows.get(station);
      return row < 0 || !table.column_exists(column) ? 0 : table.getDouble(row, table.column_indexOfColumn(column));
   }

   // ---- picking and delay-time settings ---------------------------------------------------------

   public static final String DelayGuideKey = "DelayGuide", PickSourceKey = "PickSource", TraceIncrementKey = "TraceIncrement";
   public static final String TraceCountKey = "TraceCount", ShotSpacingKey = "ShotSpacing", MaximumKey = "Maximum.", MinimumKey = "Minimum.";
   protected com.BrasaLin.Refraction.Tomography.InteractiveModel.PickModel pickModel = new com.BrasaLin.Refraction.Tomography.InteractiveModel.PickModel();
   protected RefractionCalculator calculator = new RefractionCalculator();

   public com.BrasaLin.Refraction.Tomography.InteractiveModel.PickModel getPickModel() { return pickModel; }
   public RefractionCalculator getCalculator() { return calculator; }
   public String getPickSource() { return parameters.string_get(PickSourceKey, null); }
   public com.BrasaLin.Refraction.DelayTime.DelayGuide.GuideType getDelayGuideType() { return com.BrasaLin.Refraction.DelayTime.DelayGuide.fromIndex(parameters.int_get(DelayGuideKey, 0)); }
   public void setDelayGuideType(com.BrasaLin.Refraction.DelayTime.DelayGuide.GuideType type) { parameters.int_put(DelayGuideKey, com.BrasaLin.Refraction.DelayTime.DelayGuide.indexOf(type)); }
   public double[] createTraceParams(double a, double b, double c) { return new double[] { a, b, c }; }
   public double[] createVector(double a, double b, double c) { return new double[] { a, b, c }; }
   public void setMaximum(String column, double value) { parameters.double_put(MaximumKey + column, value); }
   public void setMinimum(String column, double value) { parameters.double_put(MinimumKey + column, value); }

   // the limits a trace-table build keeps to: trace increment, largest trace count, shot spacing
   public void setTraceLimits(double increment, double traceCount, double shotSpacing)
   {
      parameters.double_put(TraceIncrementKey, increment);
      parameters.double_put(TraceCountKey, traceCount);
      parameters.double_put(ShotSpacingKey, shotSpacing);
      saveParameters();
   }

   // reads the tomography model of the project again from its file, and the near-surface slowness field of it
   public void openModel() throws Exception
   {
      tomographyModel = new File(projectPath + TomographyFile).isFile() ? new TomographyModel(projectPath + TomographyFile) : null;
      slownessField = tomographyModel == null ? null : new SlownessField(tomographyModel);
   }

   // ---- leftovers: static arrays the callers set and test against null ------------------------

   protected static RefractionModel[] models = null, contexts = null, instances = null, sharedModels = null, tokens = null;
   protected static RefractionModel[] sharedArray = null, registered = null;
   protected static RefractionModel[] handles = null, contextTable = null, activeArray = null;
   protected static RefractionModel[] sessions = null, refractionLayers = null;
   protected static RefractionModel[] pendingError = null, stringTable = null, strings = null, table = null, currentState = null;
   protected static RefractionModel[] guard = null, active = null, peekInstance = null, activeInstance = null, existingInstance = null;
   protected static RefractionModel[] activeModel = null, currentModel = null, activeSession = null, sharedArgs = null;
   protected static RefractionModel[] cachedLabel = null, currentSelection = null, currentInstance = null, activeInstances = null;
   protected static String[] flags = null;

   public static boolean toggle, toggleFlag, countInstances, stateToggle, stateFlag, traceEnabled, trackCounts, flowToggle, flagToggled;

   public static void setModels(RefractionModel[] m) { models = m; }
   public static RefractionModel[] getModels() { return models; }
   public static String[] getFlags() { return flags; }
   public static void setContexts(RefractionModel[] m) { contexts = m; }
   public static RefractionModel[] getContexts() { return contexts; }
   public static void setInstances(RefractionModel[] m) { instances = m; }
   public static RefractionModel[] getInstances() { return instances; }
   public static void setSharedModels(RefractionModel[] m) { sharedModels = m; }
   public static RefractionModel[] getSharedModels() { return sharedModels; }
   public static void setTokens(RefractionModel[] m) { tokens = m; }
   // the work of their names on each model of the array (the callers hand in arrays whose slots may be empty):
   // prepare and initialize read the tables, process runs the queued actions, release, dispose and reset close the
   // project, store saves it; an empty slot is passed over without a report, so reportMissing does nothing
   protected static void each(RefractionModel[] m, java.util.function.Consumer<RefractionModel> work) { for (RefractionModel model : m) if (model != null) work.accept(model); }
   public static void prepare(RefractionModel[] m) { each(m, RefractionModel::initialize); }
   public static void initialize(RefractionModel[] m) { each(m, RefractionModel::initialize); }
   public static void process(RefractionModel[] m) { each(m, RefractionModel::runActions); }
   public static void release(RefractionModel[] m) { each(m, RefractionModel::closeDatabase); }
   public static void disposeAll(RefractionModel[] m) { each(m, RefractionModel::closeDatabase); }
   public static void processAll(RefractionModel[] m) { each(m, RefractionModel::runActions); }
   public static void resetModels(RefractionModel[] m) { each(m, RefractionModel::closeDatabase); }
   public static void setSharedArray(RefractionModel[] m) { sharedArray = m; }
   public static void reportMissing(RefractionModel[] m) { }
   public static void register(RefractionModel[] m) { registered = m; }
   public static void reset(RefractionModel[] m) { each(m, RefractionModel::closeDatabase); }
   public static void store(RefractionModel[] m) { each(m, RefractionModel::save); }
   public static void setHandles(RefractionModel[] m) { handles = m; }
   public static void setContextTable(RefractionModel[] m) { contextTable = m; }
   public static void setActive(RefractionModel[] m) { activeArray = m; }
   public static void resetAll(RefractionModel[] m) { each(m, RefractionModel::closeDatabase); }
   public static void setSessions(RefractionModel[] m) { sessions = m; }
   public static void setRefractionLayers(RefractionModel[] m) { refractionLayers = m; }
   public static RefractionModel[] getPendingError() { return pendingError; }
   public static RefractionModel[] getStringTable() { return stringTable; }
   public static RefractionModel[] getStrings() { return strings; }
   public static RefractionModel[] getTable() { return table; }
   public static RefractionModel[] currentState() { return currentState; }
   public static RefractionModel[] getGuard() { return guard; }
   public static RefractionModel[] getActive() { return active; }
   public static RefractionModel[] peekInstance() { return peekInstance; }
   public static RefractionModel[] activeInstance() { return activeInstance; }
   public static RefractionModel[] getExistingInstance() { return existingInstance; }
   public static RefractionModel[] getActiveModel() { return activeModel; }
   public static RefractionModel[] currentModel() { return currentModel; }
   public static RefractionModel[] getActiveSession() { return activeSession; }
   public static RefractionModel[] activeSession() { return activeSession; }
   public static RefractionModel[] getSharedArgs() { return sharedArgs; }
   public static RefractionModel[] cachedLabel() { return cachedLabel; }
   public static RefractionModel[] currentSelection() { return currentSelection; }
   public static RefractionModel[] currentInstance() { return currentInstance; }
   public static RefractionModel[] getActiveInstance() { return activeInstances; }
}
