/*
 * Imports a list of seismic trace files into the current project. It validates the request, drops
 * unreadable files and files whose name is already listed in the project, then reads each
 * remaining file in batches of 2000 traces, computes amplitudes, fills geometry headers, parses
 * shots and receivers and appends the traces to a large trace table. execute drives the sequence,
 * and openTables must run before processSegyFile because it loads the tables, column indexes,
 * parsers, header range and trace table appender that the per-batch code writes to. In append mode
 * each batch is also compressed and appended to a compressed sample file. After all files, null
 * markers are replaced in the shot and receiver tables, tables are saved to disk and to the
 * database, and summary parameters are stored.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Seismic.CompressedSeismicFile;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Ensemble.Worker.Amplitude.RmsWorker;
import com.BrasaLin.Refraction.RefractionModel;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Work state lives in fields shared by execute, processSegyFile and prepareAndAppendEnsemble;
 * counters such as totalTraceCount and tracesProcessed only grow, so reusing an instance carries
 * its totals into the next run.
 */
public class SegyImporter extends BaseAction {
	/**
	 * Read from the project parameters in execute; when true, no header table rows are added,
	 * trace offsets continue after existingTraceCount and samples are also written to the
	 * compressed file.
	 */
	public boolean appendMode = false;

	protected Table_Abstract shotTable;
	protected Table_Abstract receiverTable;

	protected com.SoldeBex.Geometry.TableParser shotParser;
	protected com.SoldeBex.Geometry.TableParser receiverParser;

	protected com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper traceTableWrapper;
	protected TraceTable_Huge traceTable;
	protected String projectDirectory;
	protected java.util.ArrayList<String> fileNames;

	protected ArrayList<Segy> segyFiles = new ArrayList<Segy>();

	protected Table_Abstract headerTable;
	protected Table_Abstract fileListTable;
	/**
	 * Column indexes start at -1 and are resolved in openTables; processSegyFile writes through
	 * them, so it must not run before openTables.
	 */
	protected int sequenceColumn = -1;
	protected int fileNameColumn = -1;
	protected int directoryColumn = -1;
	protected int listNameColumn = -1;
	protected int listDirectoryColumn = -1;

	/**
	 * Running file number: openTables sets it to 999 plus the header table row count and
	 * processSegyFile increments it before each file, so with 3 existing rows the first new file
	 * gets 1003.
	 */
	protected int fileSequence;

	protected Segy_Dictionary segyDictionary = new Segy_Dictionary();
	protected Grid3D_Conversion gridConversion;

	/**
	 * Sum of the trace counts of accepted files, used as the denominator of the progress
	 * percentage.
	 */
	protected long totalTraceCount = 0;
	protected long tracesProcessed = 0;
	/**
	 * Counts traces the trace table reports as appended; saveParameters adds it to the stored
	 * trace total.
	 */
	protected long tracesAppended = 0;
	/**
	 * Running range of an integer trace header; the opposite extremes let the first value seen set
	 * both bounds, and openTables replaces them with stored values so the range spans earlier
	 * imports.
	 */
	protected int maxHeaderValue = Integer.MIN_VALUE;
	protected int minHeaderValue = Integer.MAX_VALUE;

	/**
	 * Compression working state, set by initializeCompression and consumed by
	 * writeCompressedSamples.
	 */
	protected float[] sampleBuffer;
	protected float[] interpolatedSamples;
	protected int sampleCount;
	protected float sampleInterval;
	protected int samplesPerTrace;
	protected float compressedSampleInterval;
	protected float traceLength;
	protected int sampleCapacity;
	protected int interpolatedSampleCount;
	/**
	 * Each group of this many interpolated samples shares one float scalar in the compressed
	 * layout.
	 */
	protected int samplesPerGroup = 10;
	protected int groupCount;
	protected int groupStride;
	protected int bytesPerTrace;
	/**
	 * Trace table row count at start in append mode; it grows by each file's appended count so
	 * later files continue numbering after earlier ones.
	 */
	protected long existingTraceCount;

	protected RmsWorker amplitudeWorker = new RmsWorker();
	protected CubicTraceInterpolator interpolator = new CubicTraceInterpolator();

	private static final String[] STRINGS;

	// Decodes the encoded string table: chunks are length-prefixed and XOR-masked
	static {
		// Fixed room for 89 decoded entries; count is the next free slot.
		String[] decoded = new String[89];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\n';
		int position = -1;
		int key = 63;
		boolean secondPart = false;
		// Each pass walks its encoded text chunk by chunk, and the character right after a chunk
		// gives the next chunk's length.
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				// The mask cycles through seven values by position inside the chunk and is
				// combined with the pass key.
				switch (i % 7) {
					case 0:
						mask = 97;
						break;
					case 1:
						mask = 16;
						break;
					case 2:
						mask = 99;
						break;
					case 3:
						mask = 95;
						break;
					case 4:
						mask = 51;
						break;
					case 5:
						mask = 93;
						break;
					default:
						mask = 24;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			// When the first text is used up, a second pass restarts with its own key and starting
			// chunk length; finishing that pass ends the loop.
			if (secondPart) {
				break;
			}
			secondPart = true;
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\b';
			position = -1;
			key = 42;
		}
		STRINGS = decoded;
	}

	/**
	 * Sets the base action state; the action name comes from the decoded string table.
	 */
	public SegyImporter() {
		paused = true;
		actionName = STRINGS[59];
		finished = false;
		bufferSize = 512;
		reportable = true;
		aborted = false;
	}

	@Override
	public boolean execute(IProgressMonitor progressMonitor) {
		try {
			// Validation and file collection finish before any table is opened, so a rejected
			// request leaves project files untouched.
			if (!checkInputFile()) {
				return false;
			}

			if (!collectSegyFiles()) {
				return false;
			}

			try {
				// The append flag defaults to false; in append mode the current trace table size
				// becomes the base for new trace offsets.
				appendMode = RefractionModel.getInstance().getParameters().bool_get(STRINGS[64], false);

				if (appendMode) {
					existingTraceCount = RefractionModel.getInstance().getTraceData().traceTable().rowCount();
				}
			} catch (Exception e) {
				throw rethrow(e);
			}

			RefractionModel refractionContext = RefractionModel.getInstance();
			projectDirectory = refractionContext.projectPath();
			if (!openTables()) {
				return false;
			}

			// Files are processed in list order; once initialized is set, the remaining files are
			// skipped and execute reports failure below.
			for (Segy segyFile : segyFiles) {
				try {
					if (!this.initialized) {
						processSegyFile(segyFile, progressMonitor);
					}
				} catch (Exception e) {
					throw rethrow(e);
				}

			}
			// Appending is closed and the model's trace table reloaded and reindexed even when the
			// run stops early, so the model reflects traces already appended.
			traceTable.finishedAppending(null);
			RefractionModel.getInstance().reloadTraceTable();
			RefractionModel.getInstance().getTraceData().recreateIndexers();
			if (this.initialized) {
				failureReason = STRINGS[17];
				failed = true;
				return false;
			}

			// Header and file list tables are saved only after a run that was not stopped.
			headerTable.saveToPath(RefractionModel.getInstance().projectPath());
			fileListTable.saveToPath(RefractionModel.getInstance().projectPath());

			// Null markers are replaced before the database write so the stored shot and receiver
			// tables carry the substituted values.
			replaceNullValues(shotTable);
			replaceNullValues(receiverTable);

			writeTablesToDatabase();
			saveParameters();
			RefractionModel.getInstance().setModified(false);
			refractionContext.updateGeometry();
			// When the project has a grid, it is recomputed after the geometry update and a
			// coordinate transform built from its rotation, scale and origin is installed.
			if (refractionContext.hasGrid()) {
				refractionContext.computeGrid();
				com.BrasaLin.Math.CoordinateTransform coordinateTransform = new com.BrasaLin.Math.CoordinateTransform();
				coordinateTransform.setRotation(refractionContext.gridRotation);
				coordinateTransform.setScale(refractionContext.gridScale);
				coordinateTransform.setOrigin(refractionContext.gridOriginX, refractionContext.gridOriginY);
				refractionContext.setCoordinateTransform(coordinateTransform);
			}

			new com.BrasaLin.Windows.Refraction.SelectionPanelDialog(false, true);
			return true;
		} catch (Exception exception) {
			com.SoldeBex.Shared.ExceptionMonitor.add(exception);
			return false;
		}

	}

	/**
	 * Loads every table and helper the per-file code writes to, failing with a message if the
	 * header table, one of its three required columns or a required project file is missing. The
	 * trace table is opened last and left positioned at its end, so appended traces follow the
	 * existing ones.
	 */
	protected boolean openTables() {
		try {
			String projectPath = RefractionModel.getInstance().projectPath() + "";
			try {
				headerTable = Table_Memory.readTable(projectPath, STRINGS[53]);
				if (headerTable == null) {
					throw new Exception(STRINGS[31]);
				}
			} catch (Exception e) {
				throw rethrow(e);
			}

			try {
				fileSequence = 999 + headerTable.row_count();
				sequenceColumn = headerTable.column_indexOfColumn(STRINGS[50]);
				fileNameColumn = headerTable.column_indexOfColumn(STRINGS[52]);
				directoryColumn = headerTable.column_indexOfColumn(STRINGS[66]);

				// All three columns are required because processSegyFile writes each of them for
				// every file outside append mode.
				if (sequenceColumn < 0 || fileNameColumn < 0 || directoryColumn < 0) {
					throw new Exception(STRINGS[15]);
				}

			} catch (Exception e) {
				throw rethrow(e);
			}

			String filePath;
			try {
				String actionName = STRINGS[1];
				filePath = RefractionModel.getInstance().projectPath() + "" + actionName;
				// Only the file's existence is checked here; it is not read.
				if (!com.SoldeBex.Tools.Tools_FileSystem.exists_file(filePath)) {
					throw new Exception(STRINGS[12]);
				}
			} catch (Exception e) {
				throw rethrow(e);
			}

			fileListTable = Table_Memory.readTable(projectPath, STRINGS[79]);
			listNameColumn = fileListTable.column_indexOfColumn(STRINGS[19]);
			listDirectoryColumn = fileListTable.column_indexOfColumn(STRINGS[48]);

			shotTable = RefractionModel.getInstance().shotTable();
			receiverTable = RefractionModel.getInstance().receiverTable();
			shotParser = new TableParser(shotTable, false);
			receiverParser = new TableParser(receiverTable, false);
			filePath = RefractionModel.getInstance().projectPath() + STRINGS[18];
			com.SoldeBex.Data.ParameterTree parameterTree = new com.SoldeBex.Data.ParameterTree();
			parameterTree.read(filePath);
			// Stored range values override the defaults; if a key is absent the current field
			// value is kept.
			maxHeaderValue = parameterTree.int_get(STRINGS[4], maxHeaderValue);
			minHeaderValue = parameterTree.int_get(STRINGS[0], minHeaderValue);
			gridConversion = RefractionModel.getInstance().gridConversion();
			filePath = RefractionModel.getInstance().projectPath() + STRINGS[70];
			traceTable = new com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge(filePath, STRINGS[71]);
			// createAppender and seekToEnd must both happen before processSegyFile appends through
			// this table.
			traceTable.createAppender();
			traceTable.seekToEnd();
			return true;
		} catch (Exception exception) {
			com.SoldeBex.Shared.ExceptionMonitor.add(exception);
			failureReason = exception.getMessage();
			failed = true;
			return false;
		}
	}

	/**
	 * Builds segyFiles from the parameter's file list, keeping only files the reader accepts and
	 * whose short name is not already in the project's file table, compared case-insensitively.
	 * totalTraceCount accumulates the kept files' trace counts. Fails when the list is absent or
	 * empty, no file survives, or the survivors hold no traces.
	 */
	protected boolean collectSegyFiles() {
		try {
			if (!this.parameters.stringList_exists(STRINGS[88])) {
				failureReason = STRINGS[75];
				failed = true;
				return false;
			}

			fileNames = this.parameters.stringList_get(STRINGS[88]);
			segyFiles.clear();
			if (fileNames.size() < 1) {
				failureReason = STRINGS[10];
				failed = true;
				return false;
			}

			for (String fileName : fileNames) {
				boolean duplicate = false;
				String endFileName = fileName.substring(fileName.lastIndexOf("") + 1, fileName.length());
				try {
					if (endFileName.length() < 1) {
						String beforeEndFileName = fileName.substring(0, fileName.length() - 1);
						endFileName = beforeEndFileName.substring(fileName.lastIndexOf(""), beforeEndFileName.length());
					}
				} catch (Exception e) {
					throw rethrow(e);
				}

				String dir = RefractionModel.getInstance().projectPath() + "";
				String listName = STRINGS[58];
				// The existing file table is read again for every candidate file.
				Table_Abstract existingFilesTable = Table_Memory.readTable(dir, listName);
				int nameColumn = existingFilesTable.column_indexOfColumn(STRINGS[19]);
				for (int i = 0; i < existingFilesTable.row_count(); ++i) {
					String n = existingFilesTable.getString(i, nameColumn);
					try {
						if (n.equalsIgnoreCase(endFileName)) {
							duplicate = true;
						}
					} catch (Exception e) {
						throw rethrow(e);
					}
				}

				Segy segy = new Segy();
				try {
					segy.setFileName(fileName);
					// An unreadable or duplicate file is dropped without a message; only the count
					// checks below report a problem.
					if (segy.isFileOK() && !duplicate) {
						segy.setSegyDictionary(segyDictionary);
						segyFiles.add(segy);
						totalTraceCount = totalTraceCount + segy.traceCount();
					}
				} catch (Exception e) {
					throw rethrow(e);
				}
			} 
			
			if (segyFiles.size() < 1) {
				failureReason = STRINGS[55];
				failed = true;
				return false;
			}

			if (totalTraceCount < 1) {
				failureReason = STRINGS[47];
				failed = true;
				return false;
			}

			return true;
		} catch (Exception exception) {
			com.SoldeBex.Shared.ExceptionMonitor.add(exception);
			failureReason = exception.getMessage();
			failed = true;
			return false;
		}
	}

	/**
	 * Checks that the request names a dictionary file and that the dictionary loaded from it is
	 * valid for pre-stack data; each failure sets its own reason.
	 */
	protected boolean checkInputFile() {
		try {
			if (!this.parameters.string_exists(STRINGS[13])) {
				failureReason = STRINGS[41];
				failed = true;
				return false;
			}

			String fileName = this.parameters.string_get(STRINGS[27]);
			segyDictionary.setOpenFileName(fileName);
			if (!segyDictionary.isFileNameValid()) {
				failureReason = STRINGS[28];
				failed = true;
				return false;
			}

			if (!segyDictionary.isValidPreStack()) {
				failureReason = STRINGS[56];
				failed = true;
				return false;
			}

			return true;
		} catch (Exception exception) {
			com.SoldeBex.Shared.ExceptionMonitor.add(exception);
			failureReason = exception.getMessage();
			failed = true;
			return false;
		}
	}

	/**
	 * Records the file in the header table (outside append mode) and in the file list table, then
	 * reads its traces in fixed batches of 2000 indexes. Each batch is filled, passed through the
	 * RMS amplitude worker whose output replaces the ensemble, appended when it has more than one
	 * trace, and reported to the progress monitor. An exception ends only this file's processing
	 * and goes to the exception monitor, so execute continues with the next file.
	 */
	protected void processSegyFile(Segy segyFile, IProgressMonitor progressMonitor) {
		try {
			if (this.initialized)
				return;

			{
				// The path is converted to Unix form before it is split into name and parent
				// directory.
				String fileName = com.SoldeBex.Tools.Tools_FileSystem.convertToUnixFileName(segyFile.fileName());
				File file = new File(fileName);
				fileSequence = fileSequence + 1;
				if (!appendMode) {
					int row = headerTable.row_increment();
					headerTable.putInt(row, sequenceColumn, fileSequence);
					headerTable.putString(row, fileNameColumn, file.getName());
					headerTable.putString(row, directoryColumn, file.getParent());
				}

				int row = fileListTable.row_increment();
				fileListTable.putString(row, listNameColumn, file.getName());
				fileListTable.putString(row, listDirectoryColumn, file.getParent());
				segyFile.setSegyDictionary(segyDictionary);
			}

			{
				Ensemble ensemble = new Ensemble();
				int traceIdx = 0;
				long appendedCount = 0;
				int progressSampleSize = 2000;
				long[] traceIndexes = new long[progressSampleSize];
				while (traceIdx < segyFile.traceCount()) {
					if (this.initialized)
						break;

					int availableTraceCount = 0;
					// The array always holds 2000 consecutive indexes; for 4500 traces batches
					// start at 0, 2000 and 4000, and in the last one only 500 indexes are below
					// the trace count.
					for (int i = 0; i < traceIndexes.length; ++i) {
						traceIndexes[i] = i + traceIdx;
						if (traceIndexes[i] < segyFile.traceCount()) {
							++availableTraceCount;
						}
					}

					ensemble.clearTraces(false);
					segyFile.populateEnsemble(ensemble, traceIndexes, traceIndexes.length, true, appendMode);
					// The worker's output ensemble is used from here on, so header filling and
					// appending work on the amplitude-processed traces.
					amplitudeWorker.performWork(ensemble);
					ensemble = amplitudeWorker.output(0);
					if (ensemble.traceCount() > 1) {
						prepareAndAppendEnsemble(traceIdx, ensemble);
					}

					// Counts come from the worker output, so a batch skipped by the size check
					// still advances progress.
					tracesProcessed += ensemble.traceCount();
					appendedCount += ensemble.traceCount();
					progressMonitor.setMessage_Level1(String.format(STRINGS[83], tracesProcessed, shotTable.row_count(), receiverTable.row_count()));
					progressMonitor.setMessage_Level2(String.format(STRINGS[69], shotParser.totalConflicts(), receiverParser.totalConflicts()));
					// The percentage spans the whole import because totalTraceCount covers all
					// accepted files; 3000 of 12000 traces gives 25.
					progressMonitor.setPercentDone(100.0 * tracesProcessed / totalTraceCount);
					traceIdx += progressSampleSize;
				}

				// Moving existingTraceCount forward makes the next file's offsets start after this
				// file's traces.
				if (appendMode) {
					existingTraceCount += appendedCount;
				}
			}
		} catch (Exception exception) {
			com.SoldeBex.Shared.ExceptionMonitor.add(exception);
		}

	}

	/**
	 * Fills the batch headers in a fixed order: range tracking, zeroed and file-identifying
	 * headers, trace offset, shot and receiver parsing, -9999 defaults for several float headers
	 * and inline/crossline from the grid conversion, then the trace table append. In append mode
	 * the file number header gets the fixed value 1000 instead of fileSequence, and the offset
	 * goes to a different header shifted by existingTraceCount. traceOffset is the batch start
	 * within the file, so with 50000 existing traces the batch at 2000 is written with 52000.
	 */
	protected void prepareAndAppendEnsemble(long traceOffset, Ensemble ensemble) {
		try {
			updateSampleRange(ensemble);
			Tools_Ensemble.setHeaderValue(ensemble, STRINGS[38], STRINGS[74], 0, 0, 0);
			if (appendMode) {
				Tools_Ensemble.setHeaderValue(ensemble, STRINGS[38], STRINGS[20], 0, 1000, 0);
			} else {
				Tools_Ensemble.setHeaderValue(ensemble, STRINGS[38], STRINGS[20], 0, fileSequence, 0);
			}

			if (appendMode) {
				traceOffset = existingTraceCount + traceOffset;
				Tools_Ensemble.setHeaderLong(ensemble, STRINGS[38], STRINGS[22], 0, traceOffset, 1L);
			} else {
				Tools_Ensemble.setHeaderLong(ensemble, STRINGS[38], STRINGS[32], 0, traceOffset, 1L);
			}

			Tools_Ensemble.setHeaderValue(ensemble, STRINGS[38], STRINGS[85], 0, 0, 0);
			// Parsers run after the identifying headers are set; they update the shot and receiver
			// tables whose row counts the progress message shows.
			shotParser.handleEnsemble(ensemble);
			receiverParser.handleEnsemble(ensemble);

			// A missing dictionary entry or a missing ensemble entry both lead to the same -9999
			// default for this header.
			if (!segyDictionary.hasEntry(STRINGS[38], STRINGS[8])) {
				Tools_Ensemble.setHeaderFloat(ensemble, STRINGS[38], STRINGS[7], -9999.0f);
			}

			if (!ensemble.dictionary().containsEntry(STRINGS[38], STRINGS[7])) {
				Tools_Ensemble.setHeaderFloat(ensemble, STRINGS[38], STRINGS[7], -9999.0f);
			}

			Tools_Ensemble.setHeaderFloat(ensemble, STRINGS[38], STRINGS[43], -9999.0f);
			Tools_Ensemble.setHeaderFloat(ensemble, STRINGS[38], STRINGS[51], -9999.0f);
			Tools_Ensemble.setHeaderFloat(ensemble, STRINGS[38], STRINGS[84], -9999.0f);
			Tools_Ensemble.setHeaderFloat(ensemble, STRINGS[38], STRINGS[6], -9999.0f);
			Tools_Ensemble.setHeaderFloat(ensemble, STRINGS[38], STRINGS[78], -9999.0f);
			Tools_Ensemble.setHeaderFloat(ensemble, STRINGS[38], STRINGS[68], -9999.0f);
			Tools_Ensemble.computeInlineCrossline(ensemble, gridConversion);

			int appendedTraces = traceTable.appendEnsemble(ensemble);

			// In append mode compression is reinitialized for every appended batch, and it must
			// come before writeCompressedSamples, which relies on bytesPerTrace, groupCount and
			// the buffers it sets.
			if (appendMode) {
				initializeCompression(ensemble);
				writeCompressedSamples(ensemble);
			}

			tracesAppended += appendedTraces;
		} catch (Exception exception) {
			com.SoldeBex.Shared.ExceptionMonitor.add(exception);
		}

	}

	/**
	 * Widens minHeaderValue and maxHeaderValue over an integer header of every trace, but only
	 * when the ensemble dictionary contains the gating entry. With a range of 100..200 and traces
	 * holding 90 and 150, the range becomes 90..200.
	 */
	protected void updateSampleRange(Ensemble ensemble) {
		try {
			if (!ensemble.dictionary().containsEntry(STRINGS[38], STRINGS[44]))
				return;

			int inlineIndex = ensemble.dictionary().getEntryIndex(STRINGS[38], STRINGS[34]);

			for (int i = 0; i < ensemble.traceCount(); ++i) {
				int inline = ensemble.trace(i).header().getInt(inlineIndex);

				try {
					maxHeaderValue = Math.max(maxHeaderValue, inline);
					minHeaderValue = Math.min(minHeaderValue, inline);
				} catch (Exception e) {
					throw rethrow(e);
				}
			}
		} catch (Exception exception) {
			com.SoldeBex.Shared.ExceptionMonitor.add(exception);
		}

	}

	/**
	 * Writes a timestamp, the shot and receiver counts, the trace total and the header range into
	 * the project parameter tree and saves it to a project file. The trace total adds this run's
	 * tracesAppended to the value read under its key, so 10000 stored plus 4500 appended gives
	 * 14500.
	 */
	protected void saveParameters() {
		try {
			com.SoldeBex.Data.ParameterTree parameterTree = RefractionModel.getInstance().getParameters();
			java.util.Date date = new java.util.Date();
			String sdate = date.toString();

			String key = STRINGS[76];
			long existingTraces = parameterTree.long_get(key);
			parameterTree.string_put(STRINGS[65], sdate);
			parameterTree.int_put(STRINGS[72], shotTable.row_count());
			parameterTree.int_put(STRINGS[23], receiverTable.row_count());
			parameterTree.long_put(STRINGS[67], existingTraces + tracesAppended);
			parameterTree.int_put(STRINGS[2], maxHeaderValue);
			parameterTree.int_put(STRINGS[54], minHeaderValue);

			String fileName = RefractionModel.getInstance().projectPath() + STRINGS[86];
			parameterTree.save(fileName);
		} catch (Exception exception) {
			com.SoldeBex.Shared.ExceptionMonitor.add(exception);
		}

	}

	/**
	 * Replaces four database tables in turn: each is dropped, recreated from the in-memory table's
	 * layout and filled from row 0. An exception stops at that table and leaves the later ones
	 * unwritten; the elapsed milliseconds go to standard output.
	 */
	protected void writeTablesToDatabase() {
		try {
			com.BrasaLin.JDBC.DatabaseConnection jDatabaseConnection = RefractionModel.getInstance().database();
			long time = System.currentTimeMillis();
			jDatabaseConnection.dropTable(STRINGS[5]);
			jDatabaseConnection.createTable(shotTable);
			jDatabaseConnection.insertRows(shotTable, 0);

			jDatabaseConnection.dropTable(STRINGS[3]);
			jDatabaseConnection.createTable(receiverTable);
			jDatabaseConnection.insertRows(receiverTable, 0);

			jDatabaseConnection.dropTable(STRINGS[88]);
			jDatabaseConnection.createTable(headerTable);
			jDatabaseConnection.insertRows(headerTable, 0);

			jDatabaseConnection.dropTable(STRINGS[58]);
			jDatabaseConnection.createTable(fileListTable);
			jDatabaseConnection.insertRows(fileListTable, 0);

			long timeElapsed = System.currentTimeMillis() - time;
			System.out.println(STRINGS[21] + Long.toString(timeElapsed));
		} catch (Exception exception) {
			com.SoldeBex.Shared.ExceptionMonitor.add(exception);
		}

	}

	/**
	 * Treats any value below -900000 as a null marker and replaces it row by row: the two
	 * coordinate columns take the row's grid coordinate values, one optional column becomes 1 and
	 * the other optional columns become 0. Optional column indexes stay -1 unless the checked
	 * column name exists in the table.
	 */
	protected void replaceNullValues(Table_Abstract table) {
		try {
			int sxColumn = table.column_indexOfColumn(STRINGS[77]);
			int syColumn = table.column_indexOfColumn(STRINGS[33]);
			int gridxColumn = table.column_indexOfColumn(STRINGS[73]);
			int gridyColumn = table.column_indexOfColumn(STRINGS[16]);
			table.column_indexOfColumn(STRINGS[60]);
			int scalarColumn = -1;
			int scalarColumn2 = -1;
			int timeColumn = -1;
			int staticColumn = -1;
			int datumColumn = -1;
			int derive1Column = -1;
			int derive2Column = -1;
			int derive3Column = -1;
			int derive4Column = -1;
			int header1Column = -1;

			if (table.column_exists(STRINGS[36]))
				scalarColumn = table.column_indexOfColumn(STRINGS[87]);
			if (table.column_exists(STRINGS[26]))
				scalarColumn2 = table.column_indexOfColumn(STRINGS[57]);
			if (table.column_exists(STRINGS[11]))
				timeColumn = table.column_indexOfColumn(STRINGS[82]);
			if (table.column_exists(STRINGS[63]))
				staticColumn = table.column_indexOfColumn(STRINGS[29]);
			if (table.column_exists(STRINGS[46]))
				datumColumn = table.column_indexOfColumn(STRINGS[45]);
			if (table.column_exists(STRINGS[24]))
				derive1Column = table.column_indexOfColumn(STRINGS[9]);
			if (table.column_exists(STRINGS[37]))
				derive2Column = table.column_indexOfColumn(STRINGS[39]);
			if (table.column_exists(STRINGS[35]))
				derive3Column = table.column_indexOfColumn(STRINGS[14]);
			if (table.column_exists(STRINGS[61]))
				derive4Column = table.column_indexOfColumn(STRINGS[81]);
			if (table.column_exists(STRINGS[30]))
				header1Column = table.column_indexOfColumn(STRINGS[25]);

			for (int i = 0; i < table.row_count(); i = i + 1) {
				double sx = table.getDouble(i, sxColumn);
				double sy = table.getDouble(i, syColumn);

				try {
					// A row with sx -999999 and gridx 5200.0 ends with sx 5200.0; -900000 itself
					// is left alone because the test is strict.
					if (sx < -900000) {
						double gridx = table.getDouble(i, gridxColumn);
						table.putDouble(i, sxColumn, gridx);
					}
				} catch (Exception e) {
					throw rethrow(e);
				}

				if (sy < -900000) {
					double gridy = table.getDouble(i, gridyColumn);
					table.putDouble(i, syColumn, gridy);
				}

				if (table.column_exists(STRINGS[87])) {
					sx = table.getDouble(i, scalarColumn);
					try {
						if (sx < -900000) {
							table.putDouble(i, scalarColumn, 1);
						}
					} catch (Exception e) {
						throw rethrow(e);
					}
				}

				if (table.column_exists(STRINGS[57])) {
					sx = table.getDouble(i, scalarColumn2);
					try {
						if (sx < -900000) {
							table.putDouble(i, scalarColumn2, 0);
						}
					} catch (Exception e) {
						throw rethrow(e);
					}
				}

				if (table.column_exists(STRINGS[82])) {
					// These two columns are read and written as integers rather than doubles.
					int sxInt = table.getInt(i, timeColumn);
					try {
						if (sxInt < -900000) {
							table.putInt(i, timeColumn, 0);
						}
					} catch (Exception e) {
						throw rethrow(e);
					}
				}

				if (table.column_exists(STRINGS[29])) {
					int sxInt = table.getInt(i, staticColumn);
					try {
						if (sxInt < -900000) {
							table.putInt(i, staticColumn, 0);
						}
					} catch (Exception e) {
						throw rethrow(e);
					}
				}

				if (table.column_exists(STRINGS[45])) {
					sx = table.getDouble(i, datumColumn);
					try {
						if (sx < -900000) {
							table.putDouble(i, datumColumn, 0);
						}
					} catch (Exception e) {
						throw rethrow(e);
					}
				}

				if (table.column_exists(STRINGS[9])) {
					sx = table.getDouble(i, derive1Column);
					try {
						if (sx < -900000) {
							table.putDouble(i, derive1Column, 0);
						}
					} catch (Exception e) {
						throw rethrow(e);
					}
				}

				if (table.column_exists(STRINGS[39])) {
					sx = table.getDouble(i, derive2Column);
					try {
						if (sx < -900000) {
							table.putDouble(i, derive2Column, 0);
						}
					} catch (Exception e) {
						throw rethrow(e);
					}
				}

				if (table.column_exists(STRINGS[14])) {
					sx = table.getDouble(i, derive3Column);
					try {
						if (sx < -900000) {
							table.putDouble(i, derive3Column, 0);
						}
					} catch (Exception e) {
						throw rethrow(e);
					}
				}

				if (table.column_exists(STRINGS[81])) {
					sx = table.getDouble(i, derive4Column);
					try {
						if (sx < -900000) {
							table.putDouble(i, derive4Column, 0);
						}
					} catch (Exception e) {
						throw rethrow(e);
					}
				}

				if (table.column_exists(STRINGS[25])) {
					sx = table.getDouble(i, header1Column);
					try {
						if (sx < -900000) {
							table.putDouble(i, header1Column, 0);
						}

					} catch (Exception e) {
						throw rethrow(e);
					}
				}
			}

		} catch (Exception exception) {
			com.SoldeBex.Shared.ExceptionMonitor.add(exception);
		}
	}

	/**
	 * Converts every trace of the batch to a compact byte form and appends the whole batch to the
	 * end of a project file in one write. Each trace is resampled to compressedSampleInterval and
	 * laid out as a leading float 0, then per group a float scalar followed by samplesPerGroup
	 * signed bytes. Requires initializeCompression to have run for the same batch.
	 */
	protected void writeCompressedSamples(Ensemble ensemble) {
		try {
			if (ensemble.traceCount() < 1)
				return;

			int traceCount = ensemble.traceCount();
			// With 1404 bytes per trace a 2000-trace batch needs 2808000 bytes; the shared buffer
			// supplies the backing array.
			int fileSize = traceCount * bytesPerTrace;
			ByteBuffer byteBuffer_Shared = ByteBuffer_Shared.buffer(1, fileSize);
			byte[] bytes = byteBuffer_Shared.array();

			for (int i = 0; i < traceCount; ++i) {
				EnsembleTrace trace = ensemble.trace(i);
				FloatArrayWrapper data = trace.data();
				try {
					// The buffer only grows, to the longest trace seen.
					if (sampleBuffer.length < data.length()) {
						sampleBuffer = new float[data.length()];
					}
				} catch (Exception e) {
					throw rethrow(e);
				}

				data.copyToArray(sampleBuffer);
				interpolator.prepareInput(sampleBuffer, 0, sampleInterval);
				interpolator.interpolate(interpolatedSamples, 0, compressedSampleInterval);
				int pointer = i * bytesPerTrace;
				byteBuffer_Shared.putFloat(pointer, 0.0F);
				pointer += 4;

				for (int j = 0; j < groupCount; ++j) {
					// The tiny floor keeps the scalar finite for an all-zero group.
					float maxAmp = 1.0E-20F;

					for (int k = 0; k < samplesPerGroup; ++k) {
						int index = k + j * samplesPerGroup;
						float sample = interpolatedSamples[index];
						maxAmp = Math.max(maxAmp, Math.abs(sample));
					}

					// Scaling the peak to 125 keeps every byte within -125..125, inside the signed
					// byte range; a peak of 250 gives scalar 0.5, so -250 is stored as -125 and
					// 100 as 50.
					float scalar = 125.0F / maxAmp;
					byteBuffer_Shared.putFloat(pointer, scalar);
					pointer += 4;

					for (int k = 0; k < samplesPerGroup; ++k) {
						int index = k + j * samplesPerGroup;
						float sample = interpolatedSamples[index];

						try {
							// The int cast truncates toward zero before narrowing to a byte.
							bytes[pointer++] = (byte) ((int) (scalar * sample));
						} catch (Exception e) {
							throw rethrow(e);
						}
					}
				}
			}

			String path = RefractionModel.getInstance().projectPath();
			String fileName = RefractionModel.getInstance().projectName();
			String singleFileName = path + STRINGS[49] + fileName + STRINGS[80];
			// Seeking to the current length before writing appends batches in call order.
			java.io.RandomAccessFile randomAccessFile = new java.io.RandomAccessFile(singleFileName, STRINGS[62]);
			long fileLength = randomAccessFile.length();
			randomAccessFile.seek(fileLength);
			randomAccessFile.write(byteBuffer_Shared.array(), 0, fileSize);
			randomAccessFile.close();
		} catch (Exception exception) {
			com.SoldeBex.Shared.ExceptionMonitor.add(exception);
		}

	}

	/**
	 * Takes the sample count and interval from the batch's first trace, reads the target samples
	 * per trace and sample interval from the compressed file's header, and derives the group
	 * layout. With 1000 samples at interval 4 the trace length is 4000, giving 1000 interpolated
	 * samples, 100 groups, a 14-byte group stride and 1404 bytes per trace. The ensemble must hold
	 * at least one trace.
	 */
	public void initializeCompression(Ensemble ensemble) {
		try {
			int traceLength = ensemble.trace(0).data().length();
			float sampleInterval = ensemble.trace(0).data().getSampleInterval();
			try {
				sampleCount = traceLength;
				this.sampleInterval = sampleInterval;

				sampleBuffer = new float[sampleCapacity];
				// The input interval is floored at 0.1 before writeCompressedSamples hands it to
				// the interpolator.
				if (this.sampleInterval < 0.1F) {
					this.sampleInterval = 0.1F;
				}

			} catch (Exception e) {
				throw rethrow(e);
			}
			CompressedSeismicFile compressedSeismicFile = new CompressedSeismicFile();
			String path = RefractionModel.getInstance().projectPath();
			String fileName = RefractionModel.getInstance().projectName();
			String singleFileName = path + STRINGS[40] + fileName + STRINGS[42];

			try {
				compressedSeismicFile.setFileName(singleFileName);
				samplesPerTrace = compressedSeismicFile.samplesPerTrace();
				compressedSampleInterval = compressedSeismicFile.sampleInterval();
				this.traceLength = samplesPerTrace * compressedSampleInterval;
				if (this.traceLength < 0.0F) {
					this.traceLength = 0.0F;
				}
			} catch (Exception e) {
				throw rethrow(e);
			}
			// Rounds to the nearest sample count, then down to whole groups with at least one;
			// 1005 samples gives 100 groups of 10, while 7 samples still gives one group of 10.
			interpolatedSampleCount = (int) (0.5 + this.traceLength / compressedSampleInterval);
			groupCount = interpolatedSampleCount / samplesPerGroup;
			groupCount = Math.max(groupCount, 1);
			interpolatedSampleCount = samplesPerGroup * groupCount;
			interpolatedSamples = new float[interpolatedSampleCount];
			// A group is a 4-byte float scalar plus one byte per sample; the extra 4 bytes per
			// trace hold the leading float.
			groupStride = 4 + samplesPerGroup;
			bytesPerTrace = 4 + groupStride * groupCount;
		} catch (Exception exception) {
			com.SoldeBex.Shared.ExceptionMonitor.add(exception);
		}
	}

	/**
	 * Returns its argument so callers can write throw rethrow(e), which rethrows the same
	 * exception to the enclosing handler.
	 */
	private static Exception rethrow(Exception paramException)
	{
	    return paramException;
	}
}
