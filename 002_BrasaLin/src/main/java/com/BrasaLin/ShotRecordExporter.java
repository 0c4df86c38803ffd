/*
 * Exports per-project shot, receiver and trace tables to files and builds a summary table with one
 * row per project. execute creates the summary columns, walks the subdirectories of the statics
 * project path and calls exportProject for each one. exportProject chooses or opens a DataManager
 * for that project and hands it to exportShotRecTrace. exportShotRecTrace runs five queries,
 * records each row count in the project's summary row and writes every non-empty result, then
 * calls exportTraceRows, which joins flagged traces to their shot and receiver rows. The summary
 * table and its column indices are set in execute and must exist before the count writes run.
 */
package com.BrasaLin;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.io.File;
import com.BrasaLin.Refraction.RefractionModel;

/**
 * A batch task that exports every project's tables and then a summary file under outputDirectory.
 */
public class ShotRecordExporter extends AbstractWorkerTask {
   /**
    * File paths are built as this value followed directly by the project name and a suffix, so it
    * needs its own trailing separator for files to land inside a directory.
    */
   public String outputDirectory = "";
   protected String shotPrefix = stringTable[32];
   protected String recPrefix = stringTable[33];
   protected String tracePrefix = stringTable[31];
   protected String fileSuffix = stringTable[29];
   /**
    * Summary table with one row per exported project, created anew on each execute call.
    */
   protected Table_Abstract resultTable;
   /**
    * Column indices into resultTable, assigned in execute before any project is exported.
    */
   protected int nameColumn;
   protected int shotRowsColumn;
   protected int recRowsColumn;
   protected int traceRowsColumn;
   protected int shotAltRowsColumn;
   protected int recAltRowsColumn;
   /**
    * Static, so it is shared by every instance; each method copies it into a local on entry, so a
    * change during a call does not affect that call.
    */
   public static boolean debugFlag;
   /**
    * Filled once by the static initializer; every name, query part and file suffix in the class is
    * taken from this array by fixed index.
    */
   private static final String[] stringTable;

   public ShotRecordExporter() {
      super();
      boolean debug = debugFlag;
      this.taskName = stringTable[30];
      this.batchSize = 1024;
      if (debug) {
         // Flips a static flag on RefractionModel that execute reads again on its failure path.
         RefractionModel.stateToggle = !RefractionModel.stateToggle;
      }

   }

   @Override
   protected void afterLoad() {
   }

   /**
    * Any exception thrown here goes to ExceptionMonitor and is not rethrown, so the caller cannot
    * tell whether the export succeeded.
    */
   public void exportShotRecTrace(
      String directory, String projectName, DataManager dataManager, IProgressMonitor monitor
   ) {
      boolean debug = debugFlag;

      try {
         Table_Abstract primaryTable = dataManager.query(
            stringTable[37], stringTable[48], Pecos.MaxQueryRowCount
         );
         Table_Abstract secondaryTable = dataManager.query(
            stringTable[41], stringTable[42], Pecos.MaxQueryRowCount
         );
         // This negative value stays in place when there is no summary table, so every resultRow
         // >= 0 guard below skips the count writes.
         int resultRow = -9999;

         if (debug) {
            this.resultTable.putString(resultRow, this.nameColumn, projectName);
         } else if (this.resultTable != null) {
            // The index returned for the new row becomes this project's summary row, so every
            // count written below lands on the same row.
            resultRow = this.resultTable.row_increment();
            this.resultTable.putString(resultRow, this.nameColumn, projectName);
         }

         String outputPrefix = directory + "";

         if (!debug) {
            if (monitor != null) {
               monitor.setMessage_Level2(stringTable[38]);
            }

            // Both tables are prepared and stored under the same name before the five queries
            // below run.
            GridLoader.prepare(secondaryTable);
            dataManager.store(secondaryTable, stringTable[45]);
            GridLoader.prepare(primaryTable);
            dataManager.store(primaryTable, stringTable[45]);
         }

         // The first three queries go to the first source and fill the shot, receiver and trace
         // count columns in that order.
         String query = this.shotPrefix + stringTable[40] + this.fileSuffix;
         Table_Abstract queried = dataManager.query(
            stringTable[37], query, Pecos.MaxQueryRowCount
         );

         if (!debug) {
            if (resultRow >= 0) {
               this.resultTable.putInt(resultRow, this.shotRowsColumn, queried.row_count());
            }

            // An empty result writes no file, but its zero count is still recorded in the summary.
            if (queried.row_count() > 0) {
               queried.exportColumn(outputPrefix + projectName + stringTable[43]);
            }

            query = this.recPrefix + stringTable[35];
            queried = dataManager.query(stringTable[37], query, Pecos.MaxQueryRowCount);

            if (resultRow >= 0) {
               this.resultTable.putInt(resultRow, this.recRowsColumn, queried.row_count());
            }

            if (queried.row_count() > 0) {
               queried.exportColumn(outputPrefix + projectName + stringTable[34]);
            }

            query = this.tracePrefix + stringTable[39];
            queried = dataManager.query(stringTable[37], query, Pecos.MaxQueryRowCount);

            if (resultRow >= 0) {
               this.resultTable.putInt(resultRow, this.traceRowsColumn, queried.row_count());
            }

            if (queried.row_count() > 0) {
               queried.exportColumn(outputPrefix + projectName + stringTable[36]);
            }

            // The last two queries go to the second source and fill the two alternate count
            // columns.
            query = this.shotPrefix + stringTable[46] + this.fileSuffix;
            queried = dataManager.query(stringTable[41], query, Pecos.MaxQueryRowCount);

            if (resultRow >= 0) {
               this.resultTable.putInt(resultRow, this.shotAltRowsColumn, queried.row_count());
            }

            if (queried.row_count() > 0) {
               queried.exportColumn(outputPrefix + projectName + stringTable[47]);
            }

            query = this.recPrefix + stringTable[49];
            queried = dataManager.query(stringTable[41], query, Pecos.MaxQueryRowCount);

            if (resultRow >= 0) {
               this.resultTable.putInt(resultRow, this.recAltRowsColumn, queried.row_count());
            }

            if (queried.row_count() > 0) {
               queried.exportColumn(outputPrefix + projectName + stringTable[44]);
            }
         }

         // Runs in debug mode too, but sits inside the same try, so a failed query above skips the
         // trace export for this project.
         this.exportTraceRows(outputPrefix, projectName);
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

   }

   /**
    * Picks the data source for one project directory and exports it; any exception goes to
    * ExceptionMonitor, so one bad project does not stop the loop in execute.
    */
   protected void exportProject(IProgressMonitor monitor, String projectName) {
      boolean debug = debugFlag;

      try {
         String currentProject = projectName;

         if (!debug) {
            // A directory whose name matches this fixed entry, compared ignoring case, is skipped
            // entirely and gets no summary row.
            if (currentProject.equalsIgnoreCase(stringTable[27])) {
               return;
            }

            monitor.setMessage_Level1(stringTable[25] + projectName);
            monitor.setMessage_Level2(stringTable[24]);
            System.out.println(stringTable[25] + projectName);
            // From here on currentProject holds the name of the model that is currently open, not
            // the directory name.
            currentProject = RefractionModel.getInstance().projectName();
         }

         String basePath = currentProject;
         DataManager dataManager;

         // If the directory is the open project, its existing data manager is reused; otherwise
         // the data is opened from files under the statics project path.
         if (!debug && basePath.equalsIgnoreCase(projectName)) {
            // the project that is open already has its data manager
            dataManager = ProjectSession.get().getDataManager();
         } else {
            if (!debug) {
               basePath = SharedApplicationData.staticsProjectPath();
            }

            // The parts are joined with nothing between them, so any separators must already be
            // present in the base path and in the table entries.
            String projectPath = basePath + "" + projectName;
            String parameterPath = projectPath + "" + stringTable[22];
            ParameterTree parameters = new ParameterTree();
            parameters.read(parameterPath);
            // The entry name read from the project's parameter file selects which subdirectory
            // entry is opened.
            String entryName = parameters.string_get(stringTable[21], stringTable[23]);
            String entryDirectory = projectPath + "" + stringTable[28];
            String entryPath = entryDirectory + "" + entryName;
            dataManager = Config.open(false, entryPath + "" + stringTable[26]);
         }

         this.exportShotRecTrace(this.outputDirectory, projectName, dataManager, monitor);
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

   }

   /**
    * Builds one output row per trace whose flag is 1, filled with the shot number and trace
    * number, the trace value and two values each from the matching shot and receiver rows.
    */
   protected void exportTraceRows(String directory, String projectName) {
      boolean debug = debugFlag;

      try {
         Table_Memory output = new Table_Memory();

         int outShotColumn = output.column_append(stringTable[8], DataType.Int);
         int outTraceColumn = output.column_append(stringTable[12], DataType.Int);
         int outFlagColumn = output.column_append(stringTable[18], DataType.Bool);
         int outTraceValueColumn = output.column_append(stringTable[17], DataType.Int);
         int outShotValueColumn = output.column_append(stringTable[16], DataType.Double);
         int outShotSecondValueColumn = output.column_append(stringTable[14], DataType.Double);
         int outRecValueColumn = output.column_append(stringTable[10], DataType.Double);
         int outRecSecondValueColumn = output.column_append(stringTable[20], DataType.Double);

         // Uses the open model when its name matches ignoring case; otherwise a new model is built
         // for the named project.
         RefractionModel project = RefractionModel.getInstance().projectName().equalsIgnoreCase(projectName) ? RefractionModel.getInstance() : new RefractionModel(projectName, true);
         Table_Abstract shotTable = project.shotTable();
         // The shot and receiver ID maps turn the IDs stored on each trace into row numbers in
         // those tables.
         HashMap_Integer shotRows = shotTable.createMapID();
         int shotNumberIndex = shotTable.column_indexOfColumn(stringTable[8]);
         int shotValueIndex = shotTable.column_indexOfColumn(stringTable[7]);
         int shotSecondValueIndex = shotTable.column_indexOfColumn(stringTable[9]);
         Table_Abstract recTable = project.receiverTable();
         HashMap_Integer recRows = recTable.createMapID();
         int recValueIndex = recTable.column_indexOfColumn(stringTable[7]);
         int recSecondValueIndex = recTable.column_indexOfColumn(stringTable[9]);
         ITraceTable traceTable = project.getTraceData().traceTable();
         int traceShotIdIndex = traceTable.column_indexOfColumn(stringTable[11]);
         int traceRecIdIndex = traceTable.column_indexOfColumn(stringTable[19]);
         int traceNumberIndex = traceTable.column_indexOfColumn(stringTable[12]);
         int traceFlagIndex = traceTable.column_indexOfColumn(stringTable[18]);
         int traceValueIndex = traceTable.column_indexOfColumn(stringTable[13]);
         int outRow = 0;

         // Trace rows are addressed with a long index, unlike the int rows of the shot and
         // receiver tables.
         for (long traceRow = 0L; traceRow < traceTable.rowCount(); ++traceRow) {
            int flag = traceTable.getInt(traceRow, traceFlagIndex);
            if (debug) {
               break;
            }

            // only traces whose flag column is set are exported
            if (flag == 1) {
               // outRow advances only together with row_increment, so it always names the row just
               // added; for flags 1, 0, 1 the output gets rows 0 and 1.
               output.row_increment();
               int shotId = traceTable.getInt(traceRow, traceShotIdIndex);
               int recId = traceTable.getInt(traceRow, traceRecIdIndex);
               int traceNumber = traceTable.getInt(traceRow, traceNumberIndex);
               int traceValue = traceTable.getInt(traceRow, traceValueIndex);
               int shotRow = shotRows.get(shotId);
               int shotNumber = shotTable.getInt(shotRow, shotNumberIndex);
               double shotValue = shotTable.getDouble(shotRow, shotValueIndex);
               double shotSecondValue = shotTable.getDouble(shotRow, shotSecondValueIndex);
               int recRow = recRows.get(recId);
               double recValue = recTable.getDouble(recRow, recValueIndex);
               double recSecondValue = recTable.getDouble(recRow, recSecondValueIndex);
               output.putInt(outRow, outShotColumn, shotNumber);
               output.putInt(outRow, outTraceColumn, traceNumber);
               // Always true, because only traces with flag 1 reach this point.
               output.putBool(outRow, outFlagColumn, true);
               output.putInt(outRow, outTraceValueColumn, traceValue);
               output.putDouble(outRow, outShotValueColumn, shotValue);
               output.putDouble(outRow, outShotSecondValueColumn, shotSecondValue);
               output.putDouble(outRow, outRecValueColumn, recValue);
               output.putDouble(outRow, outRecSecondValueColumn, recSecondValue);
               ++outRow;
            }
         }

         // Writes the file only when at least one trace was kept, or in debug mode.
         if (debug || output.row_count() > 0) {
            output.exportColumn(directory + projectName + stringTable[15]);
         }
      } catch (Exception e) {
      }

   }

   /**
    * Returns true after the summary file is written; on any exception it records the message, sets
    * failed and returns false.
    */
   @Override
   public boolean execute(IProgressMonitor monitor) {
      boolean debug = debugFlag;

      try {
         this.resultTable = new Table_Memory();
         this.nameColumn = this.resultTable.column_append(stringTable[1], DataType.Text);
         this.shotRowsColumn = this.resultTable.column_append(stringTable[6], DataType.Int);
         this.recRowsColumn = this.resultTable.column_append(stringTable[5], DataType.Int);
         this.traceRowsColumn = this.resultTable.column_append(stringTable[4], DataType.Int);
         this.shotAltRowsColumn = this.resultTable.column_append(stringTable[2], DataType.Int);
         this.recAltRowsColumn = this.resultTable.column_append(stringTable[3], DataType.Int);
         String projectsPath = SharedApplicationData.staticsProjectPath();
         File projectsDirectory = new File(projectsPath);
         // listFiles returns null when the path is not a readable directory; the length access
         // then throws and is handled by the catch below.
         File[] files = projectsDirectory.listFiles();

         for (int index = 0; index < files.length; ++index) {
            boolean directory = files[index].isDirectory();
            if (debug) {
               break;
            }

            // Plain files in the projects directory are ignored; only subdirectories are treated
            // as projects.
            if (directory) {
               this.exportProject(monitor, files[index].getName());
            }

            // The stop request is checked only after an entry is handled, so the project in
            // progress always finishes.
            if (this.stopRequested) {
               break;
            }
         }

         String summaryPath = this.outputDirectory + "" + stringTable[0];
         // The summary is written even when no project was exported, in which case it holds only
         // the column headers.
         this.resultTable.exportColumn(summaryPath);
         return true;
      } catch (Exception e) {
         ExceptionMonitor.add(e);
         this.failureReason = e.getMessage();
         this.failed = true;
         // Both branches return false; debugFlag is flipped only when the RefractionModel flag is
         // set.
         if (!RefractionModel.stateToggle) {
            return false;
         }

         debugFlag = !debug;
         return false;
      }
   }

   static {
      // Each of the 50 entries is built by XOR-ing every character of its source with a key that
      // repeats every five positions.
      String[] decoded = new String[50];

      for (int index = 0; index < decoded.length; ++index) {
         char[] chars = "".toCharArray();

         for (int position = 0; position < chars.length; ++position) {
            int key;
            // The key depends only on position % 5; for example, position 7 gives 7 % 5 = 2 and
            // uses key 40.
            switch (position % 5) {
            case 0:
               key = 96;
               break;
            case 1:
               key = 100;
               break;
            case 2:
               key = 40;
               break;
            case 3:
               key = 56;
               break;
            default:
               key = 49;
            }

            chars[position] = (char) (chars[position] ^ key);
         }

         // Interning lets equal entries share one String instance.
         decoded[index] = new String(chars).intern();
      }

      // The array is published only after all 50 entries are filled.
      stringTable = decoded;
   }
}
