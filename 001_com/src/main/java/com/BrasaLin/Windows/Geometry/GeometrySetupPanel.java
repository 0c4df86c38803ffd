/*
 * Builds a split panel that assigns geometry to SEG-Y traces from ASCII tables. The left side
 * holds four file lists, and their contents are saved to the project settings on every change. The
 * right side holds the output path, a run button, a progress bar and six table tabs. A run loads
 * three ASCII tables and joins the primary to the tertiary table. It checks secondary rows against
 * the tertiary table, then streams traces from the listed SEG-Y files in blocks. Matched traces
 * get rewritten headers and go to the output file, and unmatched traces are logged to an output
 * table. The scale fields, writers, matcher and counters are shared state that runProcessing sets
 * up before it calls matchTrace and fillTraceHeader.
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
import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.Geometry.OffsetValidator;
import com.BrasaLin.Geometry.TableIndexJoin;
import com.BrasaLin.Windows.ASCII.AsciiHeaderFormat;
import com.BrasaLin.Windows.Shared.StringListWidget;
import com.BrasaLin.Windows.Shared.TableScrollPane;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * GeometrySetupPanel - GUI for batch SEGY geometry assignment.
 *
 * Allows selecting ASCII files for Primary, Secondary, and Tertiary
 * geometry tables, run batch processing to match traces, and write
 * the matched traces with updated headers to a SEGY output file.
 */
public class GeometrySetupPanel extends JSplitPane implements GenericObjectListener.Listener, ActionListener {

  // ==================== Resource strings ====================

  private static final String[] resourceStrings;
  static {
    // Decodes the packed resource strings
    String[] decoded = new String[48];
    // Pre-fills every slot with an empty string so that any index the decoding loop never reaches
    // is not null.
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    // The first segment length and XOR seed for the first pass; the second pass sets its own pair
    // near the bottom of the loop.
    int segmentLength = 19;
    int position = -1;
    int seed = 122;
    boolean lastBlock = false;
    while (true) {
      position = position + 1;
      // Takes the next segment of segmentLength chars starting at position, or nothing when the
      // segment would run past the end of the packed text.
      char[] chars = (position + segmentLength <= packed.length() ? packed.substring(position, position + segmentLength) : "").toCharArray();
      for (int index = 0; index < chars.length; index++) {
        int key;
        // Each char is XORed with the seed combined with one of seven keys, picked by its index
        // mod 7; index 8, for example, uses the key from case 1.
        switch (index % 7) {
          case 0:
            key = 92;
            break;
          case 1:
            key = 76;
            break;
          case 2:
            key = 58;
            break;
          case 3:
            key = 48;
            break;
          case 4:
            key = 53;
            break;
          case 5:
            key = 96;
            break;
          default:
            key = 104;
            break;
        }
        chars[index] = (char) (chars[index] ^ (seed ^ key));
      }
      decoded[count++] = new String(chars).intern();
      // After a segment, the char that follows it holds the next segment length; the +1 at the top
      // of the loop then steps past that length char.
      if ((position = position + segmentLength) < packedLength) {
        segmentLength = packed.charAt(position);
        continue;
      }
      // Once the first packed text is used up, the loop runs a second pass with a new seed and
      // initial length, and lastBlock stops it after that pass.
      if (lastBlock) break;
      packed = "";
      packedLength = packed.length();
      segmentLength = 10;
      position = -1;
      seed = 81;
      lastBlock = true;
    }
    resourceStrings = decoded;
  }

  // ==================== Panels & tabs ====================

  protected GeometryIndex project;

  /**
   * The four input file lists. handleGenericObjectListener saves their items under four settings
   * keys, and buildInputLayout restores them from the same keys.
   */
  protected StringListWidget firstPanel, secondPanel, thirdPanel, fourthPanel;
  protected TableScrollPane primaryTablePanel, secondaryTablePanel, tertiaryTablePanel;
  protected TableScrollPane geometryTablePanel, offsetTablePanel, outputTablePanel;

  protected LinearLayoutWidget leftLayout, rightLayout;

  // ==================== GUI components ====================

  protected JTextField outputPathField = new JTextField("");

  protected JButton browseButton;
  protected JProgressBar progressBar = new JProgressBar();
  protected JButton runButton = new JButton(resourceStrings[38]);
  protected JLabel errorLabel = new JLabel(resourceStrings[28]);
  protected JLabel summaryLabel = new JLabel(resourceStrings[12]);

  public String pendingText = "";

  // ==================== Data tables ====================

  protected Table_Abstract primaryTable;
  protected Table_Abstract secondaryTable;
  protected Table_Abstract tertiaryTable;

  protected TableIndexJoin geometryMatcher;

  protected OffsetValidator offsetValidator;

  /**
   * Maps each loaded file path to the 1-based file index that loadTable writes into its rows.
   * These maps are passed to the join and validator so rows can be traced to their file.
   */
  protected HashMap_Integers<String> primaryFiles = new HashMap_Integers<String>();
  protected HashMap_Integers<String> secondaryFiles = new HashMap_Integers<String>();
  protected HashMap_Integers<String> tertiaryFiles = new HashMap_Integers<String>();

  // ==================== Scalars ====================

  protected double primaryScale = 1.;
  protected short primaryShift = 0;
  protected int coordScalarOffset = 70;
  /**
   * The multiplier for fields flagged useSecondaryScale. secondaryShift is stored at zero-based
   * offset 68 (standard bytes 69-70, the elevation scalar). For example, 12.5 with scale 10 is
   * stored as 125 with scalar -10, which a reader divides back to 12.5.
   */
  protected double secondaryScale = 1.;
  protected short secondaryShift = 0;
  protected int elevationScalarOffset = 68;

  // ==================== Output format ====================

  protected AsciiHeaderFormat primaryWriter = null;
  protected AsciiHeaderFormat secondaryWriter = null;
  protected Table_Abstract outputTable;
  /**
   * Column indices into outputTable, assigned in runProcessing before any call to matchTrace
   * writes rows with them.
   */
  protected int sourceFileColumn, lineColumn, primaryKeyColumn, secondaryKeyColumn;

  // ==================== Trace counting ====================

  protected String currentFileName = "";
  protected int currentTraceIndex = 0;
  protected int totalMismatches = 0;
  protected int primaryMismatches = 0;
  protected int secondaryMismatches = 0;

  /**
   * Constructor creates the GeometrySetupPanel.
   *
   * @param project GeometryIndex project containing configuration state.
   */
  public GeometrySetupPanel(GeometryIndex project) {
    super(JSplitPane.HORIZONTAL_SPLIT);

    try {
      this.project = project;

      // Creates vertical layout widgets for left and right side
      leftLayout = LinearLayoutWidget.vert(3, null);
      rightLayout = LinearLayoutWidget.vert(3, null);

      // Builds input file panel
      this.buildInputLayout();

      // Builds output panel
      this.buildOutputLayout();

      // Creates split
      this.setLeftComponent(leftLayout);
      this.setRightComponent(rightLayout);
    }
    catch (Exception E1) { ExceptionMonitor.add(E1); }
  }

  /** Creates output and progress tab panels. */
  protected void buildOutputLayout() {
    try {
      // Everything on the right goes into one vertical section of rightLayout; the table tabs are
      // added after it with weight 11.
      LinearLayoutWidget outputPaneLayout = rightLayout.createVertical(3, resourceStrings[7], 0);

      // Output file selector
      outputPaneLayout.createLabel(resourceStrings[44], 2, 0);
      LinearLayoutWidget pathLayout = outputPaneLayout.createHorizontal(0, null, 0);
      pathLayout.addComponent(new JLabel(resourceStrings[34]), 0);
      pathLayout.addComponent(outputPathField, 10);
      // createButton registers this panel as listener, so actionPerformed sees browse clicks by
      // comparing the source with browseButton.
      this.browseButton = pathLayout.createButton(resourceStrings[1], this, 0);
      // Restores the last output path from the settings; an unset key gives an empty field.
      String path = project.getSettings().string_get(resourceStrings[23], "");
      this.outputPathField.setText(path);

      // Progress bar, run button, messages
      GridLayoutWidget inputLayoutWidget = outputPaneLayout.createGridLayoutWidget(0, 0);
      // Three grid rows: the run button beside the progress bar, then the error and summary labels
      // under blank spacers.
      inputLayoutWidget.addSimple(0, runButton, progressBar);
      inputLayoutWidget.addSimple(1, new JLabel(" "), errorLabel);
      inputLayoutWidget.addSimple(2, new JLabel(" "), summaryLabel);
      runButton.addActionListener(this);

      // Tabbed table viewers
      JTabbedPane tableTabs = new JTabbedPane();
      // Six empty viewers; runProcessing later gives each one a model for the table it builds.
      this.primaryTablePanel = new TableScrollPane();
      this.secondaryTablePanel = new TableScrollPane();
      this.tertiaryTablePanel = new TableScrollPane();
      this.geometryTablePanel = new TableScrollPane();
      this.offsetTablePanel = new TableScrollPane();
      this.outputTablePanel = new TableScrollPane();

      tableTabs.addTab(resourceStrings[24], primaryTablePanel);
      tableTabs.addTab(resourceStrings[2], secondaryTablePanel);
      tableTabs.addTab(resourceStrings[31], tertiaryTablePanel);
      tableTabs.addTab(resourceStrings[33], geometryTablePanel);
      tableTabs.addTab(resourceStrings[30], offsetTablePanel);
      tableTabs.addTab(resourceStrings[5], outputTablePanel);
      rightLayout.addComponent(tableTabs, 11);
    }
    catch (Exception E1) { ExceptionMonitor.add(E1); }
  }

  /** Creates input file selection tabs. */
  protected void buildInputLayout() {
    try {
      JTabbedPane inputTabs = new JTabbedPane();

      // Each list is read-only and reports its changes to this panel; handleGenericObjectListener
      // then saves all four lists.
      firstPanel = new StringListWidget(resourceStrings[26]);
      firstPanel.getGenericObjectListener().addListener(this);
      firstPanel.isPrimary = true;
      firstPanel.isEditable = false;
      ArrayList<String> fileList = project.getSettings().stringList_get(resourceStrings[27]);
      firstPanel.setItems(fileList, false);
      inputTabs.addTab(resourceStrings[22], firstPanel);

      secondPanel = new StringListWidget(resourceStrings[32]);
      secondPanel.getGenericObjectListener().addListener(this);
      secondPanel.isPrimary = false;
      secondPanel.isEditable = false;
      fileList = project.getSettings().stringList_get(resourceStrings[45]);
      secondPanel.setItems(fileList, false);
      inputTabs.addTab(resourceStrings[24], secondPanel);

      thirdPanel = new StringListWidget(resourceStrings[20]);
      thirdPanel.getGenericObjectListener().addListener(this);
      thirdPanel.isPrimary = false;
      thirdPanel.isEditable = false;
      fileList = project.getSettings().stringList_get(resourceStrings[39]);
      thirdPanel.setItems(fileList, false);
      inputTabs.addTab(resourceStrings[2], thirdPanel);

      fourthPanel = new StringListWidget(resourceStrings[37]);
      fourthPanel.getGenericObjectListener().addListener(this);
      fourthPanel.isPrimary = false;
      fourthPanel.isEditable = false;
      fileList = project.getSettings().stringList_get(resourceStrings[17]);
      fourthPanel.setItems(fileList, false);
      inputTabs.addTab(resourceStrings[35], fourthPanel);

      leftLayout.addComponent(inputTabs, 10);
    }
    catch (Exception E1) { ExceptionMonitor.add(E1); }
  }

  /**
   * Event handler for input file list changes.
   */
  @Override
  public void handleGenericObjectListener(Object source, Object object) {
    try {
      // Source and object are ignored: all four lists are written back and saved together,
      // whichever list changed.
      project.getSettings().stringList_put(resourceStrings[27], firstPanel.getItems());
      project.getSettings().stringList_put(resourceStrings[45], secondPanel.getItems());
      project.getSettings().stringList_put(resourceStrings[39], thirdPanel.getItems());
      project.getSettings().stringList_put(resourceStrings[17], fourthPanel.getItems());
      project.saveSettings();
    }
    catch (Exception E1) { ExceptionMonitor.add(E1); }
  }

  /**
   * Event handler routine triggered by interaction with GUI.
   *
   * @param event The event object passed by AWT system.
   */
  @Override
  public void actionPerformed(ActionEvent event) {
    try {
      // The chooser returns null when cancelled, and the field then keeps its current text.
      if (event.getSource() == browseButton) {
        String outputPath = Tools_Chooser.getSaveFileName(resourceStrings[6]);
        if (outputPath != null) {
          outputPathField.setText(outputPath);
        }
      }

      // Only the run button starts processing. That work runs on the Swing event thread, which is
      // why runProcessing repaints the progress bar with paintImmediately.
      if (event.getSource() != runButton) return;
      this.runProcessing();
    }
    catch (Exception E1) { ExceptionMonitor.add(E1); }
  }

  /**
   * Loads ASCII geometry files into a table.
   *
   * @param title Table title.
   * @param settingsKey Settings key for file array.
   * @param filter Line filter prefix.
   * @param fileMap Map for file indices.
   * @return Table_Abstract containing loaded data.
   */
  protected Table_Abstract loadTable(String title, String settingsKey, String filter, HashMap_Integers<String> fileMap) {
    // The flag is read once on entry. When it is set, the table comes back with its columns but
    // without rows from further files or lines.
    boolean B = RuntimeFlags.isHalted();
    try {
      Table_Abstract inputTable = new Table_Memory();
      inputTable.setName(title);
      AsciiHeaderFormat inputColumns = project.getHeaderFormat(title);
      // Columns come from the project's header format for this title. Two int columns are then
      // added to record each row's file index and its line number in that file.
      inputColumns.addColumns(inputTable);
      int orderColumn = inputTable.column_append(resourceStrings[8], DataType.Int);
      int indexColumn = inputTable.column_append(resourceStrings[9], DataType.Int);

      // Runs through files
      int fileIndex = 1;
      for (String filePath : project.getSettings().stringList_get(settingsKey)) {
        if (B) return inputTable;
        // Paths that do not exist are skipped without using up an index, so indices stay
        // consecutive among existing files. For example, [a, missing b, c] gives a=1 and c=2.
        if (!Tools_FileSystem.exists_file(filePath)) continue;
        fileMap.put(filePath, fileIndex);
        File textFileHandle = new File(filePath);

        // Opens text file
        BufferedReader fileReader = new BufferedReader(new FileReader(filePath));

        // Runs through all lines
        int lineNumber = 1;
        String lineText = fileReader.readLine();
        while (lineText != null) {
          if (!B && lineText.startsWith(filter)) {
            // Relies on parseLine adding exactly one row, since the new row is addressed as
            // row_count() - 1.
            inputColumns.parseLine(inputTable, lineText, 0);
            int rowIndex = inputTable.row_count();
            inputTable.putInt(rowIndex - 1, orderColumn, fileIndex);
            inputTable.putInt(rowIndex - 1, indexColumn, lineNumber);
          }
          lineText = fileReader.readLine();
          // Counts every line read, including those the filter skips, so the stored number is the
          // 1-based line in the file.
          lineNumber = lineNumber + 1;
          if (B) break;
        }

        // Closes file
        fileReader.close();

        fileIndex = fileIndex + 1;
      }

      System.out.println(String.format(resourceStrings[40], title, inputTable.row_count()));
      return inputTable;
    }
    catch (Exception E1) { ExceptionMonitor.add(E1); return null; }
  }

  /**
   * Sets coordinate and elevation scale factors and header scalars from the settings.
   */
  protected void applyScaling() {
    try {
      // Each mode picks 10^mode as the multiplier and its negative as the header scalar. Mode 2,
      // for example, gives scale 100 and scalar -100. Mode 0 and any value other than 1-3 leave 1
      // and 0.
      int primaryScaleMode = project.getSettings().int_get(resourceStrings[41], 0);
      int secondaryScaleMode = project.getSettings().int_get(resourceStrings[46], 0);

      secondaryScale = 1.0;
      secondaryShift = 0;
      if (secondaryScaleMode == 1) {
        secondaryScale = 10.0;
        secondaryShift = -10;
      }
      if (secondaryScaleMode == 2) {
        secondaryScale = 100.0;
        secondaryShift = -100;
      }
      if (secondaryScaleMode == 3) {
        secondaryScale = 1000.0;
        secondaryShift = -1000;
      }

      primaryScale = 1.0;
      primaryShift = 0;
      if (primaryScaleMode == 1) {
        primaryScale = 10.0;
        primaryShift = -10;
      }
      if (primaryScaleMode == 2) {
        primaryScale = 100.0;
        primaryShift = -100;
      }
      if (primaryScaleMode == 3) {
        primaryScale = 1000.0;
        primaryShift = -1000;
      }
    }
    catch (Exception E1) { ExceptionMonitor.add(E1); }
  }

  /**
   * Main block for batch reading, processing, and writing traces.
   */
  protected void runProcessing() {
    boolean SZ1, L3;
    boolean B = RuntimeFlags.isEnabled();
    int R, S, V, Y, Q;
    String L1, L2;

    try {
      // Clears messages
      errorLabel.setText(" ");
      summaryLabel.setText(" ");
      this.primaryTablePanel.getTable().setModel(new DefaultTableModel());
      this.secondaryTablePanel.getTable().setModel(new DefaultTableModel());
      this.tertiaryTablePanel.getTable().setModel(new DefaultTableModel());
      this.geometryTablePanel.getTable().setModel(new DefaultTableModel());
      this.offsetTablePanel.getTable().setModel(new DefaultTableModel());
      this.outputTablePanel.getTable().setModel(new DefaultTableModel());

      // Gets output filename
      L1 = this.outputPathField.getText();
      // Saves the output path before loading begins, so it is kept even if the run fails later.
      project.getSettings().string_put(resourceStrings[13], L1);
      this.project.saveSettings();

      // Loads ASCII files
      primaryTable = loadTable(GeometryIndex.PRIMARY_TABLE_NAME, resourceStrings[19], "", primaryFiles);
      secondaryTable = loadTable(GeometryIndex.SECONDARY_TABLE_NAME, resourceStrings[0], "", secondaryFiles);
      tertiaryTable = loadTable(GeometryIndex.TERTIARY_TABLE_NAME, resourceStrings[36], "", tertiaryFiles);
      primaryTablePanel.getTable().setModel(new TableModelAdapter(primaryTable));
      secondaryTablePanel.getTable().setModel(new TableModelAdapter(secondaryTable));
      tertiaryTablePanel.getTable().setModel(new TableModelAdapter(tertiaryTable));

      // Matches primary geometry to tertiary rows
      geometryMatcher = new TableIndexJoin(primaryTable, tertiaryTable, primaryFiles);
      geometryTablePanel.getTable().setModel(new TableModelAdapter(geometryMatcher.getResultTable()));
      if (!geometryMatcher.isLoaded()) {
        errorLabel.setText(resourceStrings[3] + geometryMatcher.getErrorMessage());
        errorLabel.setForeground(Color.red);
        return;
      }

      // Assembles offset table
      offsetValidator = new OffsetValidator(secondaryTable, tertiaryTable, secondaryFiles);
      offsetTablePanel.getTable().setModel(new TableModelAdapter(offsetValidator.getResultTable()));
      if (!offsetValidator.isLoaded()) {
        errorLabel.setText(resourceStrings[14] + offsetValidator.getErrorMessage());
        errorLabel.setForeground(Color.red);
        return;
      }

      // Creates output columns
      outputTable = new Table_Memory();
      outputTable.setName(resourceStrings[21]);
      primaryKeyColumn = outputTable.column_append(resourceStrings[29], DataType.Int);
      secondaryKeyColumn = outputTable.column_append(resourceStrings[18], DataType.Int);
      sourceFileColumn = outputTable.column_append(resourceStrings[43], DataType.Text);
      lineColumn = outputTable.column_append(resourceStrings[16], DataType.Int);

      // Optionally applies scaling multipliers and shifts
      applyScaling();

      // Gets writers for primary and secondary geometry tables
      primaryWriter = project.getHeaderFormat(resourceStrings[25]);
      secondaryWriter = project.getHeaderFormat(resourceStrings[15]);
      // Binds each writer's column specs to columns of its source table. Specs left with a
      // negative columnIndex are later skipped by fillTraceHeader.
      primaryWriter.resolveColumns(primaryTable);
      secondaryWriter.resolveColumns(secondaryTable);

      // Gathers files to read
      ArrayList<String> filesToRead = project.getSettings().stringList_get(resourceStrings[4]);

      // Finds indexable SEGY files in list
      ArrayList<Segy> segyFiles = new ArrayList<Segy>();
      int totalTraceCount = 0;
      // Files that fail isFileOK are dropped. The trace counts of the rest are summed as the
      // progress maximum, narrowed to int.
      for (String filePath : filesToRead) {
        Segy segyFile = new Segy();
        segyFile.setFileName(filePath);
        if (!B) return;
        if (!segyFile.isFileOK()) continue;
        segyFiles.add(segyFile);
        totalTraceCount = (int) (totalTraceCount + segyFile.traceCount());
      }

      // Sets up file for output
      RandomAccessFile outputRaf = new RandomAccessFile(L1, resourceStrings[10]);
      if (outputRaf == null) return;

      // Initializes other variables
      int samplesPerTrace = 0;
      int bytesPerTrace = 0;
      // Replaced by a buffer sized for one block of traces when the first usable file is handled.
      ByteBuffer inputBuffer = ByteBuffer_Shared.buffer(0, 111);
      ByteBuffer outputBuffer = null;
      // Traces are read in blocks of 2000, so each buffer holds 2000 * bytesPerTrace bytes.
      int tracesPerMapping = 2000;
      byte[] inputBufferArray = null;
      byte[] outputBufferArray = null;
      boolean S3 = true;
      int tracesRead = 0;

      // Reads files and writes output
      progressBar.setMaximum(totalTraceCount);
      progressBar.setMinimum(0);
      progressBar.setValue(0);
      progressBar.paintImmediately(0, 0, 400, 30);
      primaryMismatches = 0;
      totalMismatches = 0;
      secondaryMismatches = 0;
      int traceIndex = 0;
      int outputIndex = 0;
      for (Segy segyFile : segyFiles) {

        // Gets first file headers; later files must have the same trace length
        SZ1 = true;
        // Only the first usable file provides the 3200-byte textual and 400-byte binary headers of
        // the output. Its trace length fixes the buffer sizes, and its binary-header byte order
        // makes getInt and putShort read header fields correctly.
        if (S3) {
          byte[] byteSZ7 = segyFile.ebcdicBytes();
          byte[] byteSZ9 = segyFile.headerBytes();
          outputRaf.write(byteSZ7, 0, 3200);
          outputRaf.write(byteSZ9, 0, 400);
          samplesPerTrace = segyFile.samplesPerTrace();
          bytesPerTrace = segyFile.bytesPerTrace();
          int inputSize = bytesPerTrace * tracesPerMapping;
          inputBuffer = ByteBuffer_Shared.buffer(0, inputSize);
          inputBuffer.order(segyFile.binaryHeader().byteOrder);
          inputBufferArray = inputBuffer.array();
          outputBuffer = ByteBuffer.allocate(inputSize);
          outputBuffer.order(segyFile.binaryHeader().byteOrder);
          outputBufferArray = outputBuffer.array();
        }
        else {
          // A later file whose trace byte length differs from the first is skipped entirely, since
          // its traces would not fit the fixed block layout.
          SZ1 = segyFile.bytesPerTrace() == bytesPerTrace;
        }

        // Reads and writes blocks from SEGY
        if (SZ1) {
          currentFileName = segyFile.fileName();
          RandomAccessFile inputRaf = new RandomAccessFile(segyFile.fileName(), resourceStrings[42]);

          // Skips textual and binary headers
          inputRaf.read(inputBuffer.array(), 0, 3600);

          // Runs through blocks of traces
          S = 0;
          while (S < segyFile.traceCount()) {
            // Y is the last trace of the block, clamped to the file. With 4500 traces the blocks
            // start at 0, 2000 and 4000, and the last has Y = 4499 and R = 500.
            Y = S + tracesPerMapping - 1;
            Y = Math.min(Y, (int) segyFile.traceCount() - 1);
            R = Y - S + 1;
            tracesRead = tracesRead + R;
            V = R * bytesPerTrace;
            inputRaf.read(inputBuffer.array(), 0, V);
            int blockOutputCount = 0;

            // Runs through traces in current map
            Q = 0;
            while (Q < R) {
              traceIndex = traceIndex + 1;
              // Zero-based trace number within the current file; matchTrace logs it as a 1-based
              // value.
              currentTraceIndex = Q + S;

              // Calculates offset of trace header in ByteBuffer
              Y = Q * bytesPerTrace;

              // Calculates key values and attempts match to primary and secondary tables
              L3 = matchTrace(inputBuffer.getInt(Y + 8), inputBuffer.getInt(Y + 12), inputBuffer, Y);

              // Copies trace to output block if match was successful
              if (L3) {
                V = blockOutputCount * bytesPerTrace;
                for (int byteIndex = 0; byteIndex < bytesPerTrace; byteIndex++) {
                  outputBufferArray[byteIndex + V] = inputBufferArray[byteIndex + Y];
                }
                outputIndex = outputIndex + 1;
                blockOutputCount = blockOutputCount + 1;
              }
              Q = Q + 1;
            }

            // Updates progress bar
            progressBar.setValue(tracesRead);
            progressBar.paintImmediately(0, 0, 400, 30);

            // Steps to next block
            S = S + tracesPerMapping;

            // Writes current block to file
            if (blockOutputCount > 0) {
              outputRaf.write(outputBuffer.array(), 0, blockOutputCount * bytesPerTrace);
            }
          }
          inputRaf.close();
        }
        // Cleared after the first file, so the headers and buffers are set up only once per run.
        S3 = false;
      }
      outputRaf.close();

      // Summary message
      progressBar.setValue(0);
      progressBar.paintImmediately(0, 0, 400, 30);
      outputTablePanel.getTable().setModel(new TableModelAdapter(outputTable));
      // Reports the traces examined (traceIndex) and the traces written (outputIndex); traces of
      // skipped files count in neither.
      L1 = String.format(resourceStrings[47], traceIndex, outputIndex);

      // Mismatch numbers
      L2 = "";
      summaryLabel.setForeground(Color.blue);
      // The label turns red and breaks down the primary and secondary mismatch counts when at
      // least one trace failed.
      if (totalMismatches >= 1) {
        L2 = String.format(resourceStrings[11], primaryMismatches, secondaryMismatches);
        summaryLabel.setForeground(Color.red);
      }

      summaryLabel.setText(L1 + L2);
    }
    catch (Exception E1) { ExceptionMonitor.add(E1); }
  }

  /**
   * Fills SEGY trace header fields from a data row into the output buffer.
   *
   * @param tableWriter AsciiHeaderFormat with the field specifications.
   * @param tableData Table_Abstract with data.
   * @param rowNumber Row number in the source table.
   * @param dataBuffer ByteBuffer containing trace data.
   * @param dataBufferIndex Offset to trace header in buffer.
   * @return true if the fields were written, false on error.
   */
  protected boolean fillTraceHeader(AsciiHeaderFormat tableWriter, Table_Abstract tableData, int rowNumber, ByteBuffer dataBuffer, int dataBufferIndex) {
    boolean B = RuntimeFlags.isEnabled();
    try {
      // Each spec names a 1-based byte position in the trace header, hence the -1. When both scale
      // flags are set, the secondary scale wins because it is applied last. Casts truncate, so
      // 12.345 at scale 100 is written as 1234; a short value that does not fit wraps around.
      for (AsciiHeaderFormat.ColumnSpec J : tableWriter.getColumns()) {
        if (!B) return ((J.columnIndex & 1) != 0);
        // Specs that resolveColumns could not bind to a table column are skipped.
        if (J.columnIndex < 0) continue;

        // Only Short, Float and Int specs write anything; specs of any other type leave the header
        // unchanged.
        if (J.dataType == DataType.Short) {
          short D2 = (short) tableData.getInt(rowNumber, J.columnIndex);
          if (J.usePrimaryScale) D2 = (short) (primaryScale * tableData.getDouble(rowNumber, J.columnIndex));
          if (J.useSecondaryScale) D2 = (short) (secondaryScale * tableData.getDouble(rowNumber, J.columnIndex));
          dataBuffer.putShort(dataBufferIndex + J.bytePosition - 1, D2);
        }

        if (J.dataType == DataType.Float) {
          float F3 = tableData.getFloat(rowNumber, J.columnIndex);
          if (J.usePrimaryScale) F3 = (float) (primaryScale * tableData.getDouble(rowNumber, J.columnIndex));
          if (J.useSecondaryScale) F3 = (float) (secondaryScale * tableData.getDouble(rowNumber, J.columnIndex));
          dataBuffer.putFloat(dataBufferIndex + J.bytePosition - 1, F3);
        }

        if (J.dataType == DataType.Int) {
          int Q = tableData.getInt(rowNumber, J.columnIndex);
          if (J.usePrimaryScale) Q = (int) (primaryScale * tableData.getDouble(rowNumber, J.columnIndex));
          if (J.useSecondaryScale) Q = (int) (secondaryScale * tableData.getDouble(rowNumber, J.columnIndex));
          dataBuffer.putInt(dataBufferIndex + J.bytePosition - 1, Q);
        }
      }
      // matchTrace ignores this result, so a failed write still counts as a match.
      return true;
    }
    catch (Exception E1) { ExceptionMonitor.add(E1); return false; }
  }

  /**
   * Looks up geometry for a trace by matching primary and secondary keys.
   *
   * @param primaryKey Primary key value.
   * @param secondaryKey Secondary key value.
   * @param dataBuffer ByteBuffer containing trace data.
   * @param dataBufferIndex Offset to trace header in buffer.
   * @return true if geometry was found and assigned, false otherwise.
   */
  protected boolean matchTrace(int primaryKey, int secondaryKey, ByteBuffer dataBuffer, int dataBufferIndex) {
    try {
      // Looks up primary key in combined table
      if (!geometryMatcher.getGroupsById().containsKey(primaryKey)) {
        totalMismatches = totalMismatches + 1;
        primaryMismatches = primaryMismatches + 1;
        if (outputTable.row_count() >= 10000) return false;

        // Creates new output row
        int rowIndex = outputTable.row_increment();

        // Appends information about trace to output table
        outputTable.putString(rowIndex, sourceFileColumn, currentFileName);
        outputTable.putInt(rowIndex, lineColumn, currentTraceIndex + 1);
        outputTable.putInt(rowIndex, primaryKeyColumn, primaryKey);
        outputTable.putInt(rowIndex, secondaryKeyColumn, secondaryKey);
        return false;
      }

      // Looks up offset location in tertiary table
      TableIndexJoin.Group S2 = (TableIndexJoin.Group) geometryMatcher.getGroupsById().get(primaryKey);
      // Searches only this group's rows for the secondary key; a negative result means no row
      // matched.
      int Q = offsetValidator.findRow(S2.rowIndices, secondaryKey);
      if (Q < 0) {
        totalMismatches = totalMismatches + 1;
        secondaryMismatches = secondaryMismatches + 1;
        if (outputTable.row_count() >= 10000) return false;

        // Creates new output row
        int rowIndex = outputTable.row_increment();

        // Appends information about trace to output table
        outputTable.putString(rowIndex, sourceFileColumn, currentFileName);
        outputTable.putInt(rowIndex, lineColumn, currentTraceIndex + 1);
        outputTable.putInt(rowIndex, primaryKeyColumn, primaryKey);
        outputTable.putInt(rowIndex, secondaryKeyColumn, secondaryKey);
        return false;
      }

      // Writes new trace header from table data
      fillTraceHeader(primaryWriter, primaryTable, S2.firstRow, dataBuffer, dataBufferIndex);
      fillTraceHeader(secondaryWriter, secondaryTable, Q, dataBuffer, dataBufferIndex);

      // Sets scalar values
      dataBuffer.putShort(dataBufferIndex + coordScalarOffset, primaryShift);
      dataBuffer.putShort(dataBufferIndex + elevationScalarOffset, secondaryShift);

      return true;
    }
    catch (Exception E1) { ExceptionMonitor.add(E1); return false; }
  }
}
