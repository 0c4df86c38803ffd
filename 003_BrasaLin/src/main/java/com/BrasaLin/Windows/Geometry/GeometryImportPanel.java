/*
 * Builds a two-sided Swing panel that stamps geometry from ASCII tables into SEG-Y trace headers
 * and writes one merged output file. The left side holds four editable file lists, which are
 * written back to the document parameters and saved on every change. The right side holds the
 * output path, a run button with progress and status, and tabs that show each table built during a
 * run. A run first reads the source, receiver and bin tables and joins them. It then streams each
 * SEG-Y file in blocks of traces, looks up each trace's source and receiver id, overwrites header
 * fields and keeps only matched traces. Unmatched traces are counted and listed in an output
 * table.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Geometry.GeometryFeatureLoader;
import com.BrasaLin.Geometry.GeometryTableJoiner;
import com.BrasaLin.Geometry.OffsetValidator;
import com.BrasaLin.Windows.ASCII.AsciiHeaderFormat;
import com.BrasaLin.Windows.Shared.FileListWidget;
import com.BrasaLin.Windows.Shared.ScrollableTablePanel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * Acts as the listener for all four file lists and for both buttons, so every callback arrives
 * here and is told apart by its source.
 */
public class GeometryImportPanel extends JSplitPane implements GenericObjectListener.Listener, ActionListener
{
	/**
	 * Supplies the parameters that persist the lists and output name, the ASCII header formats,
	 * and the save call used after each edit.
	 */
	protected GeometryFeatureLoader document;

	/**
	 * File lists edited on the left; any change to one of them rewrites all four parameter lists.
	 */
	protected FileListWidget sourceSettingsPanel;
	protected FileListWidget receiverSettingsPanel;
	protected FileListWidget binSettingsPanel;
	protected FileListWidget offsetSettingsPanel;

	protected ScrollableTablePanel sourceTablePanel;
	protected ScrollableTablePanel receiverTablePanel;
	protected ScrollableTablePanel binTablePanel;
	protected ScrollableTablePanel sourceGeometryTablePanel;
	protected ScrollableTablePanel receiverGeometryTablePanel;
	protected ScrollableTablePanel outputTablePanel;

	protected LinearLayoutWidget leftLayout;
	protected LinearLayoutWidget rightLayout;
	protected JTextField fileNameField = new JTextField("");
	protected JButton browseButton;
	protected JProgressBar progressBar = new JProgressBar();
	protected JButton runButton = new JButton(strings[14]);
	protected JLabel errorLabel = new JLabel(strings[23]);
	protected JLabel statusLabel = new JLabel(strings[5]);

	public String title = "";

	/**
	 * Rebuilt on every run by readTable; the joiners and processTrace read rows from these tables
	 * by row index.
	 */
	protected Table_Abstract sourceTable;
	protected Table_Abstract receiverTable;
	protected Table_Abstract binTable;
	protected GeometryTableJoiner sourceGeometry;
	protected OffsetValidator receiverGeometry;
	/**
	 * Maps each existing input file name to the 1-based index stored in the table's file index
	 * column.
	 */
	protected HashMap_Integers<String> sourceFileIds = new HashMap_Integers<>();
	protected HashMap_Integers<String> receiverFileIds = new HashMap_Integers<>();
	protected HashMap_Integers<String> binFileIds = new HashMap_Integers<>();

	/**
	 * Set by applyScaleFactors before any trace is processed; the factors multiply coordinates and
	 * the offsets are written as shorts into each kept trace header.
	 */
	protected double xScaleFactor = 1;
	protected short xScaleOffset = 0;
	/**
	 * Added to a trace's start offset, so these are zero-based byte positions inside the trace
	 * where the y and x scale shorts go.
	 */
	protected int xHeaderOffset = 70;
	protected double yScaleFactor = 1;
	protected short yScaleOffset = 0;
	protected int yHeaderOffset = 68;
	protected AsciiHeaderFormat sourceHeaderFormat = null;
	protected AsciiHeaderFormat receiverHeaderFormat = null;

	protected Table_Abstract outputTable;
	/**
	 * Column indexes of the missing-trace table, assigned in runConversion before processTrace
	 * uses them.
	 */
	protected int fileNameColumn, traceNumberColumn, sourceIdColumn, receiverIdColumn;

	/**
	 * Set by the trace loop in runConversion and read by processTrace, so a missing trace can be
	 * reported with its file and trace number.
	 */
	protected String currentFileName = "";
	protected int currentTraceIndex = 0;
	protected int missingCount = 0;
	protected int missingSourceCount = 0;
	protected int missingReceiverCount = 0;

	/**
	 * Builds the settings side, then the table side, then attaches both; an exception is passed to
	 * ExceptionMonitor and leaves the panel partly built.
	 */
	public GeometryImportPanel(GeometryFeatureLoader document)
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		try
		{
			this.document = document;

			leftLayout = LinearLayoutWidget.vert(3, null);
			rightLayout = LinearLayoutWidget.vert(3, null);
			buildSettingsPanel();
			buildTablePanels();

			this.setLeftComponent(leftLayout);
			this.setRightComponent(rightLayout);
		}
		catch (Exception E)
		{
			ExceptionMonitor.add(E);
		}
	}
	/**
	 * Lays out the output row, the run grid and six result tabs; the tables are empty until
	 * runConversion fills their models.
	 */
	protected void buildTablePanels()
	{
		try
		{
			LinearLayoutWidget vl = rightLayout.createVertical(3, strings[0], 0);
			vl.createLabel(strings[16], 2, 0);
			LinearLayoutWidget hlRun = vl.createHorizontal(0, null, 0);

			JLabel fileNameLabel = new JLabel(strings[12]);
			hlRun.addComponent(fileNameLabel, 0);
			hlRun.addComponent(fileNameField, 10);
			// The button reports to this panel, and actionPerformed tells it apart from runButton
			// by comparing the event source.
			browseButton = hlRun.createButton(strings[2], this, 0);

			// Prefills the output path from the stored parameters, or leaves it empty when none is
			// stored.
			String outputNameFromParams = document.getParameters().string_get(strings[34], "");
			fileNameField.setText(outputNameFromParams);

			GridLayoutWidget runGrid = vl.createGridLayoutWidget(0, 0);
			runGrid.addSimple(0, runButton, progressBar);
			runGrid.addSimple(1, new JLabel(" "), errorLabel);
			runGrid.addSimple(2, new JLabel(" "), statusLabel);

			runButton.addActionListener(this);

			JTabbedPane tabbedPane = new JTabbedPane();

			sourceTablePanel = new ScrollableTablePanel();
			receiverTablePanel = new ScrollableTablePanel();
			binTablePanel = new ScrollableTablePanel();
			sourceGeometryTablePanel = new ScrollableTablePanel();
			receiverGeometryTablePanel = new ScrollableTablePanel();
			outputTablePanel = new ScrollableTablePanel();

			tabbedPane.addTab(strings[28], sourceTablePanel);
			tabbedPane.addTab(strings[43], receiverTablePanel);
			tabbedPane.addTab(strings[31], binTablePanel);
			tabbedPane.addTab(strings[11], sourceGeometryTablePanel);
			tabbedPane.addTab(strings[37], receiverGeometryTablePanel);
			tabbedPane.addTab(strings[20], outputTablePanel);

			rightLayout.addComponent(tabbedPane, 11);
		}
		catch (Exception E)
		{
			ExceptionMonitor.add(E);
		}
	}
	/**
	 * Creates the four file lists, loads each from its own parameter key and registers this panel
	 * for their change events.
	 */
	protected void buildSettingsPanel()
	{
		try
		{
			JTabbedPane tabbedPane = new JTabbedPane();
			ArrayList<String> stringList;

			sourceSettingsPanel = new FileListWidget(strings[33]);
			sourceSettingsPanel.getGenericObjectListener().addListener(this);
			// Only the source list is flagged primary; all four lists get the same non-editable
			// setting.
			sourceSettingsPanel.isPrimary = true;
			sourceSettingsPanel.isEditable = false;
			stringList = document.getParameters().stringList_get(strings[22]);
			sourceSettingsPanel.setItems(stringList, false);
			tabbedPane.addTab(strings[8], sourceSettingsPanel);

			receiverSettingsPanel = new FileListWidget(strings[4]);
			receiverSettingsPanel.getGenericObjectListener().addListener(this);
			receiverSettingsPanel.isPrimary = false;
			receiverSettingsPanel.isEditable = false;
			stringList = document.getParameters().stringList_get(strings[27]);
			receiverSettingsPanel.setItems(stringList, false);
			tabbedPane.addTab(strings[45], receiverSettingsPanel);

			binSettingsPanel = new FileListWidget(strings[26]);
			binSettingsPanel.getGenericObjectListener().addListener(this);
			binSettingsPanel.isPrimary = false;
			binSettingsPanel.isEditable = false;
			stringList = document.getParameters().stringList_get(strings[46]);
			binSettingsPanel.setItems(stringList, false);
			tabbedPane.addTab(strings[18], binSettingsPanel);

			offsetSettingsPanel = new FileListWidget(strings[41]);
			offsetSettingsPanel.getGenericObjectListener().addListener(this);
			offsetSettingsPanel.isPrimary = false;
			offsetSettingsPanel.isEditable = false;
			stringList = document.getParameters().stringList_get(strings[36]);
			offsetSettingsPanel.setItems(stringList, false);
			tabbedPane.addTab(strings[10], offsetSettingsPanel);

			leftLayout.addComponent(tabbedPane, 10);
		}
		catch (Exception E)
		{
			ExceptionMonitor.add(E);
		}
	}

	/**
	 * Ignores which list fired and writes all four lists back before a single save, so the stored
	 * parameters always match the widgets.
	 */
	@Override
	public void handleGenericObjectListener(Object object, Object arg)
	{
		try
		{
			document.getParameters().stringList_put(strings[22], sourceSettingsPanel.getItems());
			document.getParameters().stringList_put(strings[27], receiverSettingsPanel.getItems());
			document.getParameters().stringList_put(strings[46], binSettingsPanel.getItems());
			document.getParameters().stringList_put(strings[36], offsetSettingsPanel.getItems());
			document.save();
		}
		catch (Exception E)
		{
			ExceptionMonitor.add(E);
		}
	}

	/**
	 * Browse only fills the path field when a file is chosen; a null from the chooser keeps the
	 * old text.
	 */
	@Override
	public void actionPerformed(ActionEvent E)
	{
		try
		{
			if (E.getSource() == browseButton)
			{
				String filePath = Tools_Chooser.getSaveFileName(strings[47]);
				if (filePath != null)
				{
					fileNameField.setText(filePath);
				}
			}
			else if (E.getSource() == runButton)
			{
				runConversion();
			}
		}
		catch (Exception E2)
		{
			ExceptionMonitor.add(E2);
		}
	}

	/**
	 * Builds an in-memory table whose columns come from the named ASCII format, plus a file index
	 * and a line number column. Only files that exist get an index, so indexes run 1, 2, 3 over
	 * the existing files. Returns null if any step throws.
	 */
	protected Table_Abstract readTable(String outputTitle, String paramKey, String linePrefix, HashMap_Integers<String> fileIndexMap)
	{
		try
		{
			Table_Abstract outMain = new Table_Memory();
			outMain.setName(outputTitle);

			AsciiHeaderFormat mainFormat = document.getAsciiFile(outputTitle);
			mainFormat.addColumns(outMain);

			int fileIndexColumn = outMain.column_append(strings[1], DataType.Int);
			int lineCountColumn = outMain.column_append(strings[15], DataType.Int);

			ArrayList<String> fileList = document.getParameters().stringList_get(paramKey);
			int fileIndex = 1;
			// Every call in runConversion passes an empty prefix, which String.startsWith accepts
			// for every line, so all lines are parsed.
			for (String fileName : fileList)
			{
				if (Tools_FileSystem.exists_file(fileName))
				{
					fileIndexMap.put(fileName, fileIndex);
					new File(fileName);

					int lineCount = 1;
					BufferedReader reader = new BufferedReader(new FileReader(fileName));
					String stringLine = reader.readLine();
					while (stringLine != null)
					{
						if (stringLine.startsWith(linePrefix))
						{
							mainFormat.parseLine(outMain, stringLine, 0);
							// The row just written by parseLine is taken to be the last row of the
							// table.
							int newRow = outMain.row_count() - 1;
							outMain.putInt(newRow, fileIndexColumn, fileIndex);
							outMain.putInt(newRow, lineCountColumn, lineCount);
						}
						stringLine = reader.readLine();
						// The count advances for every physical line, matched or not, so the
						// stored number is the line's 1-based position in its file.
						lineCount += 1;
					}

					reader.close();
					fileIndex += 1;
				}
			}

			System.out.println(String.format(strings[19], outputTitle, outMain.row_count()));
			return outMain;
		}
		catch (Exception E)
		{
			ExceptionMonitor.add(E);
			return null;
		}
	}
	/**
	 * Maps each stored setting to a factor and an offset: 0 or any unknown value gives 1 and 0; 1,
	 * 2 and 3 give 10/-10, 100/-100 and 1000/-1000. For example, setting 2 turns a coordinate of
	 * 12.5 into 1250 in an int header field and writes -100 as its scale short.
	 */
	protected void applyScaleFactors()
	{
		try
		{
			int xScaleParam = document.getParameters().int_get(strings[32], 0);
			int yScaleParam = document.getParameters().int_get(strings[29], 0);
			yScaleFactor = 1;
			yScaleOffset = 0;
			if (yScaleParam == 1)
			{
				yScaleFactor = 10;
				yScaleOffset = -10;
			}
			if (yScaleParam == 2)
			{
				yScaleFactor = 100;
				yScaleOffset = -100;
			}
			if (yScaleParam == 3)
			{
				yScaleFactor = 1000;
				yScaleOffset = -1000;
			}
			xScaleFactor = 1;
			xScaleOffset = 0;
			if (xScaleParam == 1)
			{
				xScaleFactor = 10;
				xScaleOffset = -10;
			}
			if (xScaleParam == 2)
			{
				xScaleFactor = 100;
				xScaleOffset = -100;
			}
			if (xScaleParam == 3)
			{
				xScaleFactor = 1000;
				xScaleOffset = -1000;
			}
		}
		catch (Exception E)
		{
			ExceptionMonitor.add(E);
		}
	}
	/**
	 * Runs the whole conversion on the calling thread. It clears all six views, saves the output
	 * name, reads and shows the three tables, and builds the source and receiver joins, returning
	 * early with a red error if either fails. It then copies matched traces from every SEG-Y file
	 * into the output and reports the counts.
	 */
	protected void runConversion()
	{
		try
		{
			errorLabel.setText(" ");
			statusLabel.setText(" ");
			// Empty models are set first so a run that stops early never shows tables left over
			// from the previous run.
			this.sourceTablePanel.getTable().setModel(new DefaultTableModel());
			this.receiverTablePanel.getTable().setModel(new DefaultTableModel());
			this.binTablePanel.getTable().setModel(new DefaultTableModel());
			this.sourceGeometryTablePanel.getTable().setModel(new DefaultTableModel());
			this.receiverGeometryTablePanel.getTable().setModel(new DefaultTableModel());
			this.outputTablePanel.getTable().setModel(new DefaultTableModel());

			String fileNameText = fileNameField.getText();
			document.getParameters().string_put(strings[7], fileNameText);
			document.save();

			sourceTable = readTable(GeometryFeatureLoader.SOURCE_TABLE, strings[24], "", sourceFileIds);
			receiverTable = readTable(GeometryFeatureLoader.RECEIVER_TABLE, strings[6], "", receiverFileIds);
			binTable = readTable(GeometryFeatureLoader.BIN_TABLE, strings[44], "", binFileIds);
			sourceTablePanel.getTable().setModel(new TableModelAdapter(sourceTable));
			receiverTablePanel.getTable().setModel(new TableModelAdapter(receiverTable));
			binTablePanel.getTable().setModel(new TableModelAdapter(binTable));

			// The source join must succeed before the receiver join is built, because processTrace
			// looks up receivers inside each source group.
			sourceGeometry = new GeometryTableJoiner(sourceTable, binTable, sourceFileIds);
			this.sourceGeometryTablePanel.getTable().setModel(new TableModelAdapter(sourceGeometry.getResultTable()));
			if (sourceGeometry.isReady() == false)
			{
				errorLabel.setText(strings[30] + sourceGeometry.getErrorMessage());
				errorLabel.setForeground(Color.red);
				return;
			}

			receiverGeometry = new OffsetValidator(receiverTable, binTable, receiverFileIds);
			this.receiverGeometryTablePanel.getTable().setModel(new TableModelAdapter(receiverGeometry.getResultTable()));
			if (receiverGeometry.isLoaded() == false)
			{
				errorLabel.setText(strings[17] + receiverGeometry.getErrorMessage());
				errorLabel.setForeground(Color.red);
				return;
			}

			// Collects one row per unmatched trace with its ids, file name and trace number; it is
			// shown in the last tab after the run.
			outputTable = new Table_Memory();
			outputTable.setName(strings[38]);
			sourceIdColumn = outputTable.column_append(strings[3], DataType.Int);
			receiverIdColumn = outputTable.column_append(strings[9], DataType.Int);
			fileNameColumn = outputTable.column_append(strings[21], DataType.Text);
			traceNumberColumn = outputTable.column_append(strings[25], DataType.Int);

			applyScaleFactors();
			sourceHeaderFormat = document.getAsciiFile(strings[45]);
			receiverHeaderFormat = document.getAsciiFile(strings[18]);
			// Resolves each format column to a table column index; columns left negative are
			// skipped when header fields are written.
			sourceHeaderFormat.resolveColumns(sourceTable);
			receiverHeaderFormat.resolveColumns(receiverTable);

			// Only files that pass isFileOK take part, and their trace counts are summed to size
			// the progress bar.
			ArrayList<String> segyList = document.getParameters().stringList_get(strings[35]);
			ArrayList<Segy> segys = new ArrayList<>();
			int traceCount = 0;
			Iterator<String> iterFiles = segyList.iterator();
			while (iterFiles.hasNext())
			{
				Segy segy = new Segy();
				segy.setFileName(iterFiles.next());
				if (segy.isFileOK())
				{
					segys.add(segy);
					traceCount += segy.traceCount();
				}
			}

			RandomAccessFile outFile = new RandomAccessFile(fileNameText, strings[42]);
			if (outFile == null)
			{
				return;
			}

			int samplesPerTrace = 0;
			int bytesPerTrace = 0;
			int bytesToRead = 0;
			// Placeholder buffer that is replaced once the first file sets the trace size.
			ByteBuffer inBuffer = ByteBuffer_Shared.buffer(0, 111);
			ByteBuffer outBuffer = null;
			// Traces are read and written 2000 at a time, so both buffers hold bytesPerTrace *
			// 2000 bytes; with 4240 bytes per trace that is 8,480,000 bytes each.
			int traceBlockSize = 2000;
			byte[] inAr = null;
			byte[] outAr = null;
			boolean b1stFile = true;
			int readCount = 0;
			progressBar.setMaximum(traceCount);
			progressBar.setMinimum(0);
			progressBar.setValue(0);
			progressBar.paintImmediately(0, 0, 400, 30);
			missingSourceCount = 0;
			missingCount = 0;
			missingReceiverCount = 0;
			int countReadTracesPresent = 0;
			int countWriteTraces = 0;
			Iterator<Segy> iterSegys = segys.iterator();
			while (iterSegys.hasNext())
			{
				Segy segy = iterSegys.next();

				boolean fileSizeMatch = true;
				if (b1stFile)
				{
					// the first file supplies the textual and binary headers of the output file
					byte[] EMParray = segy.ebcdicBytes();
					byte[] BMParray = segy.headerBytes();
					outFile.write(EMParray, 0, 3200);
					outFile.write(BMParray, 0, 400);
					samplesPerTrace = segy.samplesPerTrace();
					bytesPerTrace = segy.bytesPerTrace();
					bytesToRead = (bytesPerTrace * traceBlockSize);
					inBuffer = ByteBuffer_Shared.buffer(0, bytesToRead);
					// Both buffers take their byte order from the first file's binary header,
					// which governs every later getInt and putShort on them.
					inBuffer.order(segy.binaryHeader().byteOrder);
					inAr = inBuffer.array();
					outBuffer = ByteBuffer.allocate(bytesToRead);
					outBuffer.order(segy.binaryHeader().byteOrder);
					outAr = outBuffer.array();
				}
				else
				{
					// files with a different trace length are skipped
					if (segy.bytesPerTrace() != bytesPerTrace)
					{
						fileSizeMatch = false;
					}
				}

				if (fileSizeMatch)
				{
					currentFileName = segy.fileName();
					RandomAccessFile inFile = new RandomAccessFile(segy.fileName(), strings[39]);
					// Reads past the 3200-byte text header and the 400-byte binary header so the
					// next read starts at the first trace.
					inFile.read(inBuffer.array(), 0, 3600);
					int traceIndex0 = 0;
					while (traceIndex0 < segy.traceCount())
					{
						// Each block ends at the last trace of the file or after 2000 traces; 4500
						// traces give blocks 0-1999, 2000-3999 and 4000-4499, the last one 500
						// traces long.
						int traceIndex1 = traceIndex0 + traceBlockSize - 1;
						traceIndex1 = Math.min(traceIndex1, (int) segy.traceCount() - 1);
						int traceCountRead = traceIndex1 - traceIndex0 + 1;
						readCount += traceCountRead;
						bytesToRead = (traceCountRead * bytesPerTrace);
						inFile.read(inBuffer.array(), 0, bytesToRead);
						int traceCountOutput = 0;
						int traceOffset0 = 0;
						int traceOffset1 = 0;
						int sourceId = 0;
						int receiverId = 0;
						boolean processOK = false;

						for (int traceIndex = 0; traceIndex < traceCountRead; traceIndex++)
						{
							countReadTracesPresent += 1;
							currentTraceIndex = traceIndex + traceIndex0;
							traceOffset0 = (traceIndex * bytesPerTrace);
							// The ids are the 4-byte ints at offsets 8 and 12 of each trace, read
							// in the file's byte order.
							sourceId = inBuffer.getInt(traceOffset0 + 8);
							receiverId = inBuffer.getInt(traceOffset0 + 12);
							// processTrace writes the geometry into this trace's header inside
							// inBuffer, so the copy below takes the updated bytes.
							processOK = processTrace(sourceId, receiverId, inBuffer, traceOffset0);
							if (processOK)
							{
								// keep only traces whose geometry was found
								traceOffset1 = (traceCountOutput * bytesPerTrace);
								for (int k = 0; k < bytesPerTrace; k++)
								{
									outAr[traceOffset1 + k] = inAr[traceOffset0 + k];
								}
								countWriteTraces += 1;
								traceCountOutput += 1;
							}
						}

						// The run blocks the Swing event thread, so the bar is repainted directly
						// instead of waiting for a normal repaint.
						progressBar.setValue(readCount);
						progressBar.paintImmediately(0, 0, 400, 30);

						if (traceCountOutput > 0)
						{
							// Only the packed matched traces are written; a block with no matches
							// writes nothing.
							outFile.write(outBuffer.array(), 0, traceCountOutput * bytesPerTrace);
						}

						traceIndex0 += traceBlockSize;
					}
					inFile.close();
				}
				b1stFile = false;
			}
			outFile.close();
			progressBar.setValue(0);
			progressBar.paintImmediately(0, 0, 400, 30);
			outputTablePanel.getTable().setModel(new TableModelAdapter(outputTable));

			// Reports traces read and traces written, and appends the missing source and receiver
			// counts in red when any trace was dropped.
			String statText = String.format(strings[40], countReadTracesPresent, countWriteTraces);
			String statMissing = "";
			statusLabel.setForeground(Color.blue);
			if (missingCount >= 1)
			{
				statMissing = String.format(strings[13], missingSourceCount, missingReceiverCount);
				statusLabel.setForeground(Color.red);
			}
			statusLabel.setText(statText + statMissing);
		}
		catch (Exception E)
		{
			ExceptionMonitor.add(E);
		}
	}
	/**
	 * Copies each resolved format column from one table row into the trace header at its 1-based
	 * bytePosition. Short, Float and Int columns are written at their own width; other types are
	 * skipped. A secondary-scale flag overrides a primary-scale one, and casts to short or int
	 * truncate the scaled value. Returns false only when an exception is caught.
	 */
	protected boolean writeTraceFields(AsciiHeaderFormat format, Table_Abstract mainTable, int mainRow, ByteBuffer buffer, int traceOffset)
	{
		try
		{
			for (AsciiHeaderFormat.ColumnSpec lc : format.getColumns())
			{
				if (lc.columnIndex >= 0)
				{
					if (lc.dataType == DataType.Short)
					{
						short value = (short) mainTable.getInt(mainRow, lc.columnIndex);
						if (lc.usePrimaryScale)
						{
							value = (short) (xScaleFactor * mainTable.getDouble(mainRow, lc.columnIndex));
						}
						if (lc.useSecondaryScale)
						{
							value = (short) (yScaleFactor * mainTable.getDouble(mainRow, lc.columnIndex));
						}
						buffer.putShort(traceOffset + lc.bytePosition - 1, value);
					}
					if (lc.dataType == DataType.Float)
					{
						float value = mainTable.getFloat(mainRow, lc.columnIndex);
						if (lc.usePrimaryScale)
						{
							value = (float) (xScaleFactor * mainTable.getDouble(mainRow, lc.columnIndex));
						}
						if (lc.useSecondaryScale)
						{
							value = (float) (yScaleFactor * mainTable.getDouble(mainRow, lc.columnIndex));
						}
						buffer.putFloat(traceOffset + lc.bytePosition - 1, value);
					}
					if (lc.dataType == DataType.Int)
					{
						int value = mainTable.getInt(mainRow, lc.columnIndex);
						if (lc.usePrimaryScale)
						{
							value = (int) (xScaleFactor * mainTable.getDouble(mainRow, lc.columnIndex));
						}
						if (lc.useSecondaryScale)
						{
							value = (int) (yScaleFactor * mainTable.getDouble(mainRow, lc.columnIndex));
						}
						buffer.putInt(traceOffset + lc.bytePosition - 1, value);
					}
				}
			}
			return true;
		}
		catch (Exception E)
		{
			ExceptionMonitor.add(E);
		}
		return false;
	}
	/**
	 * Writes the source and receiver geometry into the trace header.
	 * Traces whose ids are not found are counted and listed in the output table (at most 10000 rows).
	 */
	protected boolean processTrace(int inputSourceId, int inputReceiverId, ByteBuffer buffer, int traceOffset)
	{
		try
		{
			// A source id missing from the groups drops the trace and counts it as a missing
			// source.
			if (!sourceGeometry.getGroups().containsKey(inputSourceId))
			{
				missingCount += 1;
				missingSourceCount += 1;
				// Missing traces are always counted, but rows are only added until the table holds
				// 10000.
				if (outputTable.row_count() < 10000)
				{
					int rowNew = outputTable.row_increment();
					outputTable.putString(rowNew, fileNameColumn, currentFileName);
					// Stored as a 1-based trace number within the current file.
					outputTable.putInt(rowNew, traceNumberColumn, currentTraceIndex + 1);
					outputTable.putInt(rowNew, sourceIdColumn, inputSourceId);
					outputTable.putInt(rowNew, receiverIdColumn, inputReceiverId);
				}
			}
			else
			{
				GeometryTableJoiner.GroupEntry sourceGroup = (GeometryTableJoiner.GroupEntry) sourceGeometry.getGroups().get(inputSourceId);
				// The receiver is searched only among the rows of this source's group; a negative
				// result means no match.
				int mainRow = receiverGeometry.findRow(sourceGroup.rows, inputReceiverId);
				if (mainRow >= 0)
				{
					// Source fields are written before receiver fields, so where both formats use
					// the same bytes the receiver value is the one kept.
					writeTraceFields(sourceHeaderFormat, sourceTable, sourceGroup.mainRow, buffer, traceOffset);
					writeTraceFields(receiverHeaderFormat, receiverTable, mainRow, buffer, traceOffset);
					// The scale shorts go last and overwrite any field that shares their bytes.
					buffer.putShort(traceOffset + xHeaderOffset, xScaleOffset);
					buffer.putShort(traceOffset + yHeaderOffset, yScaleOffset);
					return true;
				}
				// The source was found but the receiver was not, so the trace is dropped and
				// counted as a missing receiver.
				missingCount += 1;
				missingReceiverCount += 1;
				if (outputTable.row_count() < 10000)
				{
					int rowNew = outputTable.row_increment();
					outputTable.putString(rowNew, fileNameColumn, currentFileName);
					outputTable.putInt(rowNew, traceNumberColumn, currentTraceIndex + 1);
					outputTable.putInt(rowNew, sourceIdColumn, inputSourceId);
					outputTable.putInt(rowNew, receiverIdColumn, inputReceiverId);
				}
			}
		}
		catch (Exception E)
		{
			ExceptionMonitor.add(E);
		}
		return false;
	}

	/**
	 * Shared table of 48 texts used for labels, parameter keys, formats and file modes; it is
	 * built once when the class loads, before any instance fields read it.
	 */
	private static final String[] strings = decodeStrings();

	/**
	 * Fills 48 slots that all start empty by walking chunks of packed text. Each chunk's length
	 * comes from the character just before it. Every character is XORed with the seed combined
	 * with a key picked by its index modulo 7, and the result is interned into the next slot.
	 * After the first packed block, a second block with its own seed and length is read, and the
	 * method returns when that block ends.
	 */
	private static String[] decodeStrings()
	{
		String[] decoded = new String[48];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0012';
		int position = -1;
		int seed = 100;
		boolean lastBlock = false;
		position++;
		// If the first block is too short for its first chunk, the method returns with every slot
		// still empty.
		if (position + chunkLength > packed.length()) return decoded;
		String chunk = packed.substring(position, position + chunkLength);
		while (true)
		{
			char[] chars = chunk.toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				int key;
				switch (index % 7)
				{
				case 0:
					key = 65;
					break;
				case 1:
					key = 62;
					break;
				case 2:
					key = 104;
					break;
				case 3:
					key = 90;
					break;
				case 4:
					key = 96;
					break;
				case 5:
					key = 43;
					break;
				default:
					key = 101;
					break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ key));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength)
			{
				chunkLength = packed.charAt(position);
			}
			else if (lastBlock)
			{
				return decoded;
			}
			else
			{
				packed = "";
				packedLength = "".length();
				chunkLength = '\u0013';
				position = -1;
				seed = 63;
				lastBlock = true;
			}
			position++;
			chunk = packed.substring(position, position + chunkLength);
		}
	}
}
