/*
 * Writes project folders by hand (a settings file, shot and receiver tables, a trace table) and
 * opens them with a fresh RefractionModel. It checks what an open project reads, that saved tables
 * come back from its database once their files are gone, and that a missing project fails to open.
 */
package com.BrasaLin.Refraction;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RefractionModelTest
{
   @TempDir
   Path dir;

   /**
    * Makes count rows with stations first, first + 1, and so on, and elevations 100.0, 101.0, and
    * so on.
    */
   Table_Abstract stations(String name, int first, int count)
   {
      Table_Abstract table = new Table_Memory();
      table.setName(name);
      table.column_append("Station", DataType.Int);
      table.column_append("Elevation", DataType.Double);
      for (int i = 0; i < count; i++) {
         int row = table.row_increment();
         table.putInt(row, 0, first + i);
         table.putDouble(row, 1, 100.0 + i);
      }
      return table;
   }

   // a project folder as a new project is made: settings, shot and receiver table files, a trace table
   File makeProject(String name) throws Exception
   {
      File folder = new File(dir.toFile(), name);
      new File(folder, RefractionModel.TraceFolder).mkdirs();
      ParameterTree parameters = new ParameterTree();
      parameters.bool_put(RefractionModel.UnitsFeet, true);
      parameters.save(new File(folder, RefractionModel.ParameterFile).getPath());
      stations(RefractionModel.ShotTableName, 10, 3).saveToPath(folder.getPath());
      stations(RefractionModel.ReceiverTableName, 500, 4).saveToPath(folder.getPath());
      Table_Abstract traces = new Table_Memory();
      traces.column_append("Station", DataType.Int);
      traces.column_append("Receiver", DataType.Int);
      // Six traces, two per shot: shots 10, 10, 11, 11, 12, 12, each paired with receiver 500 and
      // then 501.
      for (int i = 0; i < 6; i++) {
         int row = traces.row_increment();
         traces.putInt(row, 0, 10 + i / 2);
         traces.putInt(row, 1, 500 + i % 2);
      }
      TraceTable_Huge table = new TraceTable_Huge(new File(folder, RefractionModel.TraceFolder).getPath(), "Trace", traces, 1);
      table.appendTable(traces);
      table.finishedAppending(null);
      return folder;
   }

   RefractionModel open(String name) throws Exception
   {
      RefractionModel model = new RefractionModel();
      // The projects path must be set before open, because open looks up name under it.
      model.projectsPath = dir.toString();
      model.open(name, true);
      return model;
   }

   @Test
   void openingAProjectReadsItsTablesSettingsTracesAndDatabase() throws Exception
   {
      makeProject("Line1");
      RefractionModel model = open("Line1");
      assertTrue(model.isReady());
      assertTrue(model.getDatabase().isOpen());
      assertTrue(model.units_feet());
      assertEquals(3, model.shotTable().row_count());
      assertEquals(4, model.receiverTable().row_count());
      // Shots 10, 11 and 12 sit in rows 0 to 2, so station 12 maps to row 2.
      assertEquals(2, model.shotIndexMap().get(12));
      assertEquals(6, model.getTraceData().traceTable().rowCount());

      Ensemble ensemble = new Ensemble();
      // Shot 11 owns trace rows 2 and 3, so its gather holds 2 traces.
      model.ensemble_Shot(ensemble, 11, false);
      assertEquals(2, ensemble.traceCount());
   }

   @Test
   void savedTablesComeBackFromTheDatabase() throws Exception
   {
      File folder = makeProject("Line2");
      RefractionModel model = open("Line2");
      model.shotTable().putDouble(0, 1, 321.5);
      model.ensureReceiverColumn("Static", 4.0);
      model.save();
      model.closeDatabase();
      // With the table files deleted, the reopened values below can only come from the database
      // the save wrote to.
      new File(folder, RefractionModel.ShotTableName).delete();
      new File(folder, RefractionModel.ReceiverTableName).delete();

      model = open("Line2");
      assertTrue(model.getDatabase().tableExists(RefractionModel.ShotTableName));
      assertEquals(321.5, model.shotTable().getDouble(0, 1));
      // Receiver row 3 is station 503, and the Static column added before the save holds 4.0 there
      // as well.
      assertEquals(4.0, model.receiverTable().getDouble(3, model.receiverTable().column_indexOfColumn("Static")));
      model.closeDatabase();
      // After closeDatabase, the model no longer reports ready.
      assertFalse(model.isReady());
   }

   @Test
   void aMissingProjectDoesNotOpen()
   {
      // No folder named "none" exists under dir, so open throws.
      assertThrows(Exception.class, () -> open("none"));
   }
}
