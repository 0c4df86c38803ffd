/*
 * Lets the user check an echo source and then scan a set of SEG-Y files trace by trace, building a
 * data table and an error table from the trace headers. The constructor wires the header format
 * and the echo panel so that any change re-runs isComplete, which updates the status labels and
 * tells the wizard whether the page may advance. Pressing the run button calls processFiles, which
 * validates every file, totals their traces, and then calls readTraces on each file in turn.
 * readTraces feeds chunks of headers to the two parsers, and the results are shown in table and
 * plot tabs. The trace counters and conflict totals are shared across these calls within one run.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Echos.EchoPanel;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.LinePlot;
import com.BrasaLin.Windows.Segy.SegyDataPanel;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class SegyImportPanel
  extends LinearLayoutWidget
  implements WizardPage, ActionListener, GenericObjectListener.Listener, ItemListener, PropertyChangeListener
{
  /**
   * Wizard settings shared with the other pages; the header format, echo source and file list are
   * all read from here.
   */
  protected EchoImportSettings wizard;
  protected GenericObjectListener listeners;
  protected EchoPanel echoPanel;
  protected JLabel topStatusLabel;
  protected JLabel messageLabel;
  protected JButton runButton;
  protected JProgressBar progressBar;
  protected JLabel statusLabel;
  protected JRadioButton unlimitedRadio;
  protected JRadioButton limitRadio;
  protected ButtonGroup radioGroup;
  protected JTextField limitField;
  protected JTable dataTableView;
  protected JTable errorTableView;
  protected Table_Abstract dataTable;
  protected TableParser dataParser;
  protected Table_Abstract errorTable;
  protected TableParser errorParser;
  /**
   * Running count of traces handled across all files in the current run; together with totalTraces
   * it drives the progress bar.
   */
  protected long tracesProcessed;
  /**
   * Sum of traceCount over every file accepted by processFiles; it is the denominator of the
   * progress ratio.
   */
  protected long totalTraces;
  protected JTable dataSummaryView;
  protected JTable errorSummaryView;
  protected PlotPanel plotPanel;
  protected SegyDataPanel segyViewer;
  protected JButton selectFileButton;
  protected JComboBox<String> fileCombo;
  /**
   * Upper bound on traces read per file; it starts at 1,000,000,000, so there is effectively no
   * limit until processFiles applies the limit field.
   */
  protected int maxTraces;
  
  public SegyImportPanel(EchoImportSettings wizard)
  {
    super(LinearLayoutWidget.Direction.Vertical, 3, null);
    this.listeners = new GenericObjectListener();
    this.topStatusLabel = new JLabel(" ", 0);
    this.messageLabel = new JLabel(" ");
    this.progressBar = new JProgressBar();
    this.statusLabel = new JLabel("", 0);
    this.unlimitedRadio = new JRadioButton(strings[10]);
    this.limitRadio = new JRadioButton(strings[6]);
    this.radioGroup = new ButtonGroup();
    this.limitField = new JTextField(strings[16]);
    this.dataTableView = new JTable();
    this.errorTableView = new JTable();
    this.tracesProcessed = 0L;
    this.totalTraces = 0L;
    this.dataSummaryView = new JTable();
    this.errorSummaryView = new JTable();
    this.fileCombo = new JComboBox<>();
    this.maxTraces = 1000000000;
    try
    {
      this.wizard = wizard;
      // The header format is read-only here, so edits made on other pages are not undone on this
      // page. Its listener still fires, which re-checks completeness through
      // handleGenericObjectListener.
      this.wizard.headerFormat.editable = false;
      this.wizard.headerFormat.getListenerController().addListener(this);
      
      this.echoPanel = new EchoPanel(this.wizard.echoSource, true, strings[9]);
      // Property changes on the echo panel reach propertyChange, which re-runs isComplete.
      this.echoPanel.addPropertyChangeListener(this);
      JTabbedPane tabs = new JTabbedPane();
      tabs.addTab(strings[13], this.echoPanel);
      addComponent(tabs, 10);
      
      LinearLayoutWidget hor = createHorizontal(0, null, 0);
      hor.addComponent(this.topStatusLabel, 10);
      Tools_FontChanger.changeSizeOfFont(this.topStatusLabel, 3);
      this.topStatusLabel.setForeground(Color.red);
      this.topStatusLabel.setText(strings[25]);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  /**
   * Builds the run controls and the five result tabs: data, errors, two parser summaries and a
   * plot. The method returns null if building fails, so a caller must handle that case.
   */
  protected JComponent createResultsPanel()
  {
    try
    {
      LinearLayoutWidget vert = LinearLayoutWidget.vert(0, null);
      
      LinearLayoutWidget hor = vert.createHorizontal(3, null, 0);
      this.radioGroup.add(this.unlimitedRadio);
      this.radioGroup.add(this.limitRadio);
      hor.addComponent(this.unlimitedRadio, 0);
      hor.addComponent(this.limitRadio, 0);
      hor.addComponent(this.limitField, 2);
      // The limit option starts selected, so a run honours the limit field unless the user picks
      // the unlimited option.
      this.limitRadio.setSelected(true);
      this.runButton = hor.createButton(strings[26], this, 0);
      hor.addComponent(this.progressBar, 4);
      hor.addComponent(this.statusLabel, 12);
      // A range of 0 to 1000 matches the per-mille ratio computed in readTraces.
      this.progressBar.setMaximum(1000);
      this.progressBar.setMinimum(0);
      
      JTabbedPane tabs = new JTabbedPane();
      tabs.addTab(strings[2], new JScrollPane(this.dataTableView));
      this.dataTableView.setGridColor(Color.black);
      this.dataTableView.setShowGrid(true);
      tabs.addTab(strings[11], new JScrollPane(this.errorTableView));
      this.errorTableView.setGridColor(Color.black);
      this.errorTableView.setShowGrid(true);
      tabs.addTab(strings[4], new JScrollPane(this.dataSummaryView));
      this.dataSummaryView.setGridColor(Color.black);
      this.dataSummaryView.setShowGrid(true);
      tabs.addTab(strings[0], new JScrollPane(this.errorSummaryView));
      this.errorSummaryView.setGridColor(Color.black);
      this.errorSummaryView.setShowGrid(true);
      
      this.plotPanel = new PlotPanel(false);
      this.plotPanel.setToolsVisible(true, true);
      tabs.addTab(strings[1], this.plotPanel);
      
      vert.addComponent(tabs, 10);
      return vert;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
    return null;
  }
  
  /**
   * Fills the file combo from the wizard's file names and selects the first entry. With no files,
   * it gives the viewer an empty Segy so that no stale trace data stays on screen.
   */
  protected void refreshFileList()
  {
    String tag = EchoImportSettings.currentTag();
    try
    {
      this.fileCombo.removeAllItems();
      if (this.wizard.fileNames.size() < 1)
      {
        this.segyViewer.setSegy(new Segy());
        return;
      }
      for (String fileName : this.wizard.fileNames)
      {
        this.fileCombo.addItem(fileName);
        if (tag == null) {
          return;
        }
      }
      this.fileCombo.setSelectedIndex(0);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  /**
   * Runs a full import. It resets the views and tables, opens each file to check it and sum its
   * traces, decides the trace limit, and reads each file while total conflicts stay under 100000.
   * It then publishes the tables and summaries.
   */
  protected void processFiles()
  {
    String tag = EchoImportSettings.currentTag();
    try
    {
      // Views get empty models first, so the tables from the previous run are not shown while the
      // new tables are being filled.
      this.dataTableView.setModel(new DefaultTableModel());
      this.errorTableView.setModel(new DefaultTableModel());
      this.dataSummaryView.setModel(new DefaultTableModel());
      this.errorSummaryView.setModel(new DefaultTableModel());
      
      this.progressBar.setValue(0);
      this.dataTable = new Table_Memory();
      this.dataTable.setName(strings[17]);
      // Each table has its own parser. Both parsers receive every ensemble, and their conflict
      // counts are added together for the stop and success tests.
      this.dataParser = new TableParser(this.dataTable);
      this.errorTable = new Table_Memory();
      this.errorTable.setName(strings[21]);
      this.errorParser = new TableParser(this.errorTable);
      
      ArrayList<Segy> files = new ArrayList<>();
      this.totalTraces = 0L;
      this.tracesProcessed = 0L;
      boolean ok = true;
      boolean scanComplete = true;
      this.statusLabel.setForeground(Color.red);
      for (String fileName : this.wizard.fileNames)
      {
        Segy segy = new Segy();
        segy.setFileName(fileName);
        ok = segy.isFileOK();
        if (tag == null)
        {
          scanComplete = false;
          break;
        }
        // One unreadable file stops the whole run before any trace is read, and the status label
        // names that file.
        if (!ok)
        {
          this.statusLabel.setText(fileName + strings[28]);
          return;
        }
        files.add(segy);
        this.totalTraces += segy.traceCount();
      }
      // The limit field is used only when the limit option is selected; otherwise maxTraces stays
      // at 1,000,000,000. The field value falls back to 100000 and is held between 1000 and
      // 1,000,000,000.
      if (scanComplete)
      {
        this.maxTraces = 1000000000;
        ok = this.limitRadio.isSelected();
      }
      if (ok) {
        this.maxTraces = Tools_Widget.extractInteger(this.limitField, 100000, 1000, 1000000000);
      }
      
      boolean success = false;
      boolean interrupted = false;
      for (Segy segy : files)
      {
        // Conflicts are checked before each file. Once the combined count reaches 100000, later
        // files are skipped, but the loop still visits them.
        long conflicts = this.errorParser.totalConflicts() + this.dataParser.totalConflicts();
        if (tag == null)
        {
          success = conflicts < 100000L;
          interrupted = true;
          break;
        }
        if (conflicts < 100000L) {
          readTraces(segy);
        }
      }
      if (!interrupted)
      {
        this.progressBar.setValue(0);
        // A run that finishes counts as successful only when neither parser reported any conflict.
        success = this.errorParser.totalConflicts() + this.dataParser.totalConflicts() < 1L;
      }
      if (success)
      {
        this.statusLabel.setForeground(Color.blue);
        // Shows the data row count, the error row count and the total trace count. The total is
        // cast to int, so counts above Integer.MAX_VALUE would wrap.
        this.statusLabel.setText(String.format(strings[18], Integer.valueOf(this.dataTable.row_count()), Integer.valueOf(this.errorTable.row_count()), Integer.valueOf((int)this.totalTraces)));
      }
      if (!success || tag == null)
      {
        this.statusLabel.setForeground(Color.red);
        this.statusLabel.setText(strings[12]);
      }
      
      this.dataTableView.setModel(new TableModelAdapter(this.dataTable));
      this.errorTableView.setModel(new TableModelAdapter(this.errorTable));
      // The summary tabs show the parsers' own simplified tables rather than the raw rows.
      this.dataSummaryView.setModel(new TableModelAdapter(this.dataParser.createSimpleTable()));
      this.errorSummaryView.setModel(new TableModelAdapter(this.errorParser.createSimpleTable()));
      updatePlot();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  /**
   * Redraws the plot from the current tables as two point-marked line plots with the same x
   * column: error rows marked with plus signs and data rows marked with crosses.
   */
  protected void updatePlot()
  {
    try
    {
      this.plotPanel.getCanvas().clear();
      this.plotPanel.setTitle(strings[23]);
      LinePlot lp = new LinePlot();
      lp.setTable(this.errorTable);
      lp.setXColumn(strings[7]);
      lp.showSymbols = true;
      lp.symbolSize = 3;
      
      lp.symbol = Java2D_PointSymbol.Plus;
      lp.setYColumn(strings[15]);
      lp.setLabel(strings[29]);
      
      this.plotPanel.getCanvas().addPaintable(lp, -9999);
      lp = new LinePlot();
      lp.setTable(this.dataTable);
      lp.setXColumn(strings[7]);
      
      lp.showSymbols = true;
      lp.symbolSize = 3;
      lp.symbol = Java2D_PointSymbol.X;
      lp.setYColumn(strings[30]);
      lp.setLabel(strings[22]);
      this.plotPanel.getCanvas().addPaintable(lp, -9999);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
    // A separate try block means the layer kind is set and the canvas refreshed even if building
    // the plots threw an exception.
    try
    {
      this.plotPanel.getCanvas().getStyles().setLayerKind(ChartStyles.LayerKind.Basemap);
      this.plotPanel.getCanvas().refresh();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  /**
   * Reads one file in chunks of 2000 traces. For each chunk it fills a reused Ensemble with the
   * trace headers, tags the chunk, passes it to both parsers and advances the progress bar.
   * Reading stops at the trace limit or once the combined conflicts reach 100000.
   */
  protected void readTraces(Segy segy)
  {
    String tag = EchoImportSettings.currentTag();
    try
    {
      Ensemble ensemble = new Ensemble();
      // The header dictionary is prepared once, and the same ensemble is cleared and refilled for
      // every chunk.
      this.wizard.headerFormat.prepareSeismicHeaderDictionary(ensemble.dictionary());
      int firstTraceNumber = 0;
      int traceCountPerEnsemble = 2000;
      int traceSize = segy.bytesPerTrace();
      // The buffer holds one full chunk. For example, 2000 traces of 1000 bytes each need
      // 2,000,000 bytes.
      int bufferSize = traceSize * traceCountPerEnsemble;
      ByteBuffer buffer = ByteBuffer_Shared.buffer(0, bufferSize);
      // Header values are decoded using the byte order given in the file's binary header.
      buffer.order(segy.binaryHeader().byteOrder);
      
      RandomAccessFile raf = new RandomAccessFile(segy.fileName(), "");
      
      long errorTotal = this.errorParser.totalConflicts() + this.dataParser.totalConflicts();
      // The limit is checked only at the start of each chunk, and a chunk is clamped to the file's
      // last trace rather than to the limit. With a limit of 1000 and 4500 traces, traces 0 to
      // 1999 are read and then reading stops.
      int endTrace = Math.min((int)segy.traceCount(), this.maxTraces);
      while ((firstTraceNumber < endTrace) && (errorTotal < 100000L))
      {
        int lastTraceNumber = firstTraceNumber + traceCountPerEnsemble - 1;
        // Clamps the final chunk. For 4500 traces the chunks are 0–1999, 2000–3999 and 4000–4499,
        // and the last one holds 500 traces.
        lastTraceNumber = Math.min(lastTraceNumber, (int)segy.traceCount() - 1);
        int traceCount = lastTraceNumber - firstTraceNumber + 1;
        ensemble.clearTraces(false);
        if (traceCount >= 1)
        {
          // traces follow the 3600 byte file header
          long startPosition = 3600L + (long)firstTraceNumber * traceSize;
          // For example, with 1000-byte traces the chunk starting at trace 2000 begins at byte
          // 3600 + 2,000,000 = 2,003,600.
          raf.seek(startPosition);
          
          int byteCount = traceCount * segy.bytesPerTrace();
          raf.read(buffer.array(), 0, byteCount);
          boolean filled = true;
          for (int i = 0; i < traceCount; i++)
          {
            EnsembleTrace trace = ensemble.addTrace();
            // The buffer is filled from index 0, so trace i of the chunk starts at i times the
            // trace size.
            int offset = i * segy.bytesPerTrace();
            this.wizard.headerFormat.fillTraceHeader(buffer, offset, trace.header());
            if (tag == null)
            {
              filled = false;
              break;
            }
          }
          if (filled)
          {
            // Every trace in the chunk is stamped with fixed header values before parsing, so the
            // parsers see the same values on every row.
            Tools_Ensemble.setHeaderValue(ensemble, strings[8], strings[27], 0, 1, 0);
            Tools_Ensemble.setHeaderLong(ensemble, strings[24], strings[3], 0, 1L, 1L);
            this.dataParser.handleEnsemble(ensemble);
            this.errorParser.handleEnsemble(ensemble);
          }
          errorTotal = this.errorParser.totalConflicts() + this.dataParser.totalConflicts();
        }
        this.tracesProcessed += ensemble.traceCount();
        // Per-mille progress across all files. For example, 3000 of 12000 traces gives 250 on the
        // 0–1000 bar.
        double ratio = 1000.0D * this.tracesProcessed / this.totalTraces;
        this.progressBar.setValue((int)ratio);
        // Paints the bar at once, because this loop runs on the calling thread and a queued
        // repaint would not appear until the import ends.
        this.progressBar.paintImmediately(0, 0, 1000, 40);
        firstTraceNumber += traceCountPerEnsemble;
        if (tag == null) {
          break;
        }
      }
      raf.close();System.gc();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  /**
   * When the combo selection changes, the chosen file is loaded into the SEG-Y viewer. Events from
   * other sources, or from an empty combo, are ignored.
   */
  @Override
  public void itemStateChanged(ItemEvent e)
  {
    try
    {
      if (e.getSource() != this.fileCombo) {
        return;
      }
      if (this.fileCombo.getItemCount() < 1) {
        return;
      }
      String fileName = (String)this.fileCombo.getSelectedItem();
      Segy segy = new Segy();
      segy.setFileName(fileName);
      this.segyViewer.setSegy(segy);
    }
    catch (Exception x)
    {
      ExceptionMonitor.add(x);
    }
  }
  
  /**
   * Called when the header format changes; it only refreshes the completeness labels.
   */
  public void handleGenericObjectListener(Object sender, Object args)
  {
    try
    {
      isComplete();
    }
    catch (Exception x)
    {
      ExceptionMonitor.add(x);
    }
  }
  
  @Override
  public void saveValues() {}
  
  @Override
  public GenericObjectListener getListener()
  {
    return this.listeners;
  }
  
  /**
   * Decides whether the page may advance. A source with no data shows red messages and returns
   * false. A complete source shows blue text and returns true. Any other state shows red text and
   * returns false. The top label is cleared first, so each call replaces the previous message.
   */
  @Override
  public boolean isComplete()
  {
    String tag = EchoImportSettings.currentTag();
    try
    {
      this.topStatusLabel.setText("");
      if (!this.wizard.echoSource.hasData())
      {
        this.messageLabel.setForeground(Color.red);
        this.messageLabel.setText(strings[19]);
        this.topStatusLabel.setForeground(Color.red);
        this.topStatusLabel.setText(strings[5]);
        return false;
      }
      this.messageLabel.setText(" ");
      if (this.wizard.echoSource.isComplete())
      {
        this.topStatusLabel.setForeground(Color.blue);
        this.topStatusLabel.setText(strings[14]);
        if (tag != null) {
          return true;
        }
      }
      this.topStatusLabel.setForeground(Color.red);
      this.topStatusLabel.setText(strings[20]);
      return false;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
    return false;
  }
  
  @Override
  public void reset() {}
  
  @Override
  public void refresh()
  {
    try
    {
      // Reloads the echo panel from the current wizard settings and options before re-checking
      // completeness, so the labels match the refreshed panel.
      this.echoPanel.refresh(this.wizard.echoSettings, this.wizard.echoOptions);
      isComplete();
    }
    catch (Exception x)
    {
      ExceptionMonitor.add(x);
    }
  }
  
  @Override
  public void actionPerformed(ActionEvent e)
  {
    try
    {
      // The file button only reloads the file list. Only the run button starts processFiles, and
      // any other source is ignored.
      if (e.getSource() == this.selectFileButton)
      {
        refreshFileList();
        return;
      }
      if (e.getSource() != this.runButton) {
        return;
      }
      processFiles();
    }
    catch (Exception x)
    {
      ExceptionMonitor.add(x);
    }
  }
  
  /**
   * Panel text looked up by fixed index throughout the class; it is filled once by the static
   * initializer below.
   */
  private static final String[] strings;
  
  // Decodes the obfuscated UI strings.
  static
  {
    String[] decoded = new String[31];
    // Every slot starts as an empty string, so an index the loop never reaches still gives a
    // non-null value.
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String data = "";
    int dataLength = data.length();
    int segmentLength = '\u0018';
    int position = -1;
    int key = 110;
    boolean lastPart = false;
    while (true)
    {
      position++;
      char[] chars = (position + segmentLength <= data.length() ? data.substring(position, position + segmentLength) : "").toCharArray();
      for (int n = 0; n < chars.length; n++)
      {
        int mask;
        // The XOR mask cycles through seven values by character position within a segment, and the
        // mask is combined with the current key.
        switch (n % 7)
        {
          case 0:
            mask = 55;
            break;
          case 1:
            mask = 117;
            break;
          case 2:
            mask = 35;
            break;
          case 3:
            mask = 49;
            break;
          case 4:
            mask = 9;
            break;
          case 5:
            mask = 49;
            break;
          default:
            mask = 4;
            break;
        }
        chars[n] = (char)(chars[n] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      position += segmentLength;
      if (position < dataLength)
      {
        // After each segment, the character at the new position gives the length of the next
        // segment.
        segmentLength = data.charAt(position);
        continue;
      }
      if (lastPart) {
        break;
      }
      // the second block uses its own key
      data = "";
      dataLength = data.length();
      segmentLength = '\b';
      position = -1;
      key = 18;
      lastPart = true;
    }
    strings = decoded;
  }
  
  @Override
  public void propertyChange(PropertyChangeEvent e)
  {
    try
    {
      Object obj = e.getSource();
      // Only property changes from the echo panel matter; they re-check completeness.
      if (obj == this.echoPanel) {
        isComplete();
      }
    }
    catch (Exception x)
    {
      ExceptionMonitor.add(x);
    }
  }
}
