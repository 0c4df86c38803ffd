/*
 * Writes SEG-Y files with the program's own exporter and reads them back through
 * SegyImportAction.processSegy and SegyImporter.importSegy. Each file has one trace more than a
 * whole number of blocks, and the checks require both the processed count and the trace table's
 * rows to equal the file's trace count. The action needs its tables, columns and parsers assigned
 * by hand and its trace table's appender created first. The importer makes its tables with
 * createOutputTables once outputDirectory is set.
 */
package com.BrasaLin.Action.Import;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The SEG-Y imports read a file in blocks of traces; a last block of a single trace is imported like any other.
class SegyImportBlocksTest
{
	@TempDir
	Path folder;

	/**
	 * Ignores every progress update.
	 */
	static final IProgressMonitor monitor = new IProgressMonitor()
	{
		public void setDescription(String message) { }
		public void setMessage_Level1(String message) { }
		public void setMessage_Level2(String message) { }
		public void setPercentDone(double percentDone) { }
	};

	// a file of that many traces of 3 samples, written by the program's exporter, its FFID the trace's number
	Segy segy(int traces) throws Exception
	{
		Ensemble ensemble = new Ensemble();
		// The index this returns is the header column each trace's record number goes in.
		int record = ensemble.dictionary().addEntry("Segy", "FieldRecord", DataType.Int);
		for (int t = 0; t < traces; t++)
		{
			EnsembleTrace trace = ensemble.addTrace();
			// Record numbers run from 1: 2001 traces get 1 to 2001.
			trace.header().putDouble(record, t + 1);
			// Three samples, the first equal to the trace's index.
			trace.data().insertArray(new float[] { t, 1f, 2f }, 3);
			trace.data().setSampleInterval(2f);
		}
		Segy_Exporter exporter = new Segy_Exporter();
		exporter.fileName = folder.resolve(traces + ".sgy").toString();
		exporter.numSamples = 3;
		exporter.sampleInterval = 2f;
		// Maps FieldRecord to an Int field of the file so each trace header carries it.
		exporter.dictionary.addEntry("Segy", "FieldRecord", DataType.Int, DataType.Int, 8, Segy_Dictionary.Modification.None, 1);
		exporter.prepareFile();
		exporter.appendEnsemble(ensemble, false);
		Segy segy = new Segy();
		segy.setFileName(exporter.fileName);
		return segy;
	}

	// SegyImportAction reads blocks of 2000 traces: 2001 traces leave one in the last
	@Test
	void importActionAppendsTheLastTraceAlone() throws Exception
	{
		SegyImportAction action = new SegyImportAction();
		action.headerTable = new Table_Memory();
		action.fileColumn = action.headerTable.column_append("File", DataType.Int);
		action.nameColumn = action.headerTable.column_append("Name", DataType.Text);
		action.pathColumn = action.headerTable.column_append("Path", DataType.Text);
		action.indexTable = new Table_Memory();
		action.indexNameColumn = action.indexTable.column_append("Name", DataType.Text);
		action.indexPathColumn = action.indexTable.column_append("Path", DataType.Text);
		action.shotTable = new Table_Memory();
		action.receiverTable = new Table_Memory();
		action.shotParser = new TableParser(action.shotTable, false);
		action.receiverParser = new TableParser(action.receiverTable, false);
		action.traceTable = new TraceTable_Huge(folder.toString(), "Trace", new Table_Memory(), 8);
		// The appender must exist before processSegy appends rows.
		action.traceTable.createAppender();
		action.totalTraceCount = 2001;
		// 2001 = 2000 + 1, so the last block holds a single trace.
		action.processSegy(segy(2001), monitor);
		assertEquals(2001, action.processedTraces);
		assertEquals(2001, action.traceTable.rowCount());
	}

	// SegyImporter reads blocks of 1024 traces: 1025 traces leave one in the last
	@Test
	void importerAppendsTheLastTraceAlone() throws Exception
	{
		SegyImporter importer = new SegyImporter();
		importer.outputDirectory = folder.toString();
		importer.createOutputTables();
		importer.totalTraceCount = 1025;
		// 1025 = 1024 + 1: one full block and a last one of a single trace.
		importer.importSegy(segy(1025), monitor);
		assertEquals(1025, importer.tracesProcessed);
		assertEquals(1025, importer.traceTable.rowCount());
	}
}
