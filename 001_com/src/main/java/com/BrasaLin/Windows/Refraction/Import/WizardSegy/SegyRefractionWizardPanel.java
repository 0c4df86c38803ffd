/*
 * A wizard page that previews SEG-Y refraction files and scans their trace headers into two tables
 * with conflict summaries and a plot. The Preview tab's refresh button fills a file combo box from
 * importContext.extraKeys, and choosing an entry shows that file in the preview panel. The run
 * button calls scanFiles, which checks every file and then calls loadTraces on each one.
 * loadTraces reads traces in batches and feeds each batch to both TableParsers. After that the
 * tables, summaries and plot are rebuilt from the parsers' results. Page completeness is
 * re-checked through isComplete whenever the shared dictionary notifies this panel as a listener.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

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
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.LinePlot;
import com.BrasaLin.Windows.Segy.SegyDataPanel;
import com.BrasaLin.Windows.Segy.SegyHeaderPanel;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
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
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

public class SegyRefractionWizardPanel
    extends LinearLayoutWidget
    implements WizardPage, ActionListener, GenericObjectListener.Listener, ItemListener
{
    /**
     * Shared import settings; its dictionary is the one used to decode headers, to drive the
     * header panel and to decide completeness.
     */
    protected   ImportSettings                  importContext;

    // Listeners
    protected   GenericObjectListener           listener                        = new GenericObjectListener();

    protected   SegyHeaderPanel                 segyHeaderPanel;
    /**
     * The Segy object given to the header panel; scans and previews each build their own Segy
     * instances instead.
     */
    protected   Segy                            segy                            = new Segy();

    protected   JLabel                          messageLabel                    = new JLabel(" ", SwingConstants.CENTER);
    protected   JLabel                          fileNameLabel                   = new JLabel(" ");
    protected   JButton                         runButton;
    protected   JProgressBar                    progressBar                     = new JProgressBar();
    protected   JLabel                          statusLabel                     = new JLabel("", SwingConstants.CENTER);

    protected   JRadioButton                    unlimitedRadio;
    protected   JRadioButton                    limitedRadio;
    protected   ButtonGroup                     radioGroup;
    protected   JTextField                      limitField;

    protected   JTable                          headerTable;
    protected   JTable                          dataTable;
    protected   Table_Abstract                  headerData;
    protected   TableParser                     headerParser;
    protected   Table_Abstract                  traceData;
    protected   TableParser                     traceParser;
    /**
     * Running count of traces loaded across all files in one scan, used with totalTraces to scale
     * the progress bar.
     */
    protected   long                            tracesProcessed;
    /**
     * Sum of traceCount over all files that passed the check in scanFiles; it is the denominator
     * for progress.
     */
    protected   long                            totalTraces;

    protected   JTable                          headerSummaryTable;
    protected   JTable                          dataSummaryTable;

    protected PlotPanel           plotPanel;
    protected SegyDataPanel       segyPreviewPanel;

    protected JButton           refreshButton;

    protected JComboBox<String> fileComboBox;

    /**
     * Per-file cap on how far batch starts may advance in loadTraces; scanFiles sets it from the
     * limit field only when the limited option is selected.
     */
    protected   int                             maxTraces;

    private static final String[] texts;

    // Decodes the packed label texts
    static
    {
        // Holds 33 entries, matching the highest index read from texts, which is 32; unfilled
        // entries stay empty strings.
        String[] decoded = new String[33];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 14;
        int position = -1;
        int key = 9;
        boolean lastPart = false;
        while (true)
        {
            position++;
            // A chunk is taken only if it fits entirely within the packed string; after each
            // chunk, the character at the new position gives the length of the next chunk.
            char[] chars = (position + chunkLength <= packed.length() ? packed.substring(position, position + chunkLength) : "").toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
                int mask;
                // The mask cycles with the character index modulo 7, and each character is XORed
                // with the block key combined with that mask.
                switch (index % 7)
                {
                    case 0:
                        mask = 18;
                        break;
                    case 1:
                        mask = 96;
                        break;
                    case 2:
                        mask = 127;
                        break;
                    case 3:
                        mask = 35;
                        break;
                    case 4:
                        mask = 55;
                        break;
                    case 5:
                        mask = 73;
                        break;
                    default:
                        mask = 16;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            // Each chunk becomes the next entry in order, so the array index of a text depends on
            // the order of its chunk in the blocks.
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength)
            {
                chunkLength = packed.charAt(position);
                continue;
            }
            // The loop handles exactly two blocks; the second pass sets lastPart, so the next time
            // a block runs out the loop stops.
            if (lastPart)
            {
                break;
            }
            // The second packed block has its own first chunk length and key
            packed = "";
            packedLength = packed.length();
            chunkLength = 6;
            position = -1;
            key = 116;
            lastPart = true;
        }
        texts = decoded;
    }

    public SegyRefractionWizardPanel(ImportSettings context)
    {
        // If any step in the try block throws, the exception is recorded and the page stays partly
        // built, so later calls may meet null components.
        super(LinearLayoutWidget.Direction.Vertical, 3, null);

        String [] text = texts;

        unlimitedRadio = new JRadioButton(text[8]);
        limitedRadio =  new JRadioButton(text[21]);
        radioGroup = new ButtonGroup();
        limitField = new JTextField(text[32]);

        headerTable = new JTable();
        dataTable = new JTable();
        tracesProcessed = 0;
        totalTraces = 0;

        headerSummaryTable = new JTable();
        dataSummaryTable = new JTable();

        fileComboBox = new JComboBox<String>();

        // Stays at this large value until scanFiles reads the limit options.
        maxTraces = 1000000000; // large max always...

        try
        {
            importContext = context;
            // Forces prestack mode on the shared dictionary, which isComplete later checks through
            // isValidPreStack.
            importContext.dictionary.postStack = false;
            // Registers for dictionary changes so that handleGenericObjectListener can re-run the
            // completeness check.
            importContext.dictionary.getListenerController().addListener(this);

            segyHeaderPanel =  new SegyHeaderPanel(segy, importContext.dictionary, true);

            JTabbedPane tabs = new JTabbedPane();
            tabs.addTab(text[23], segyHeaderPanel);
            tabs.addTab(text[14], createTablesPanel());

            LinearLayoutWidget vertLayout = LinearLayoutWidget.vert(0, null);
            LinearLayoutWidget horizLayout = vertLayout.createHorizontal(3, null, 0);
            refreshButton = horizLayout.createButton(text[25], this, 0);
            horizLayout.addComponent(fileComboBox, 10);
            // The item listener is what loads the preview, so refreshFileList only has to fill and
            // select items.
            fileComboBox.addItemListener(this);

            segyPreviewPanel = new SegyDataPanel(new Segy(), importContext.dictionary);
            vertLayout.addComponent(segyPreviewPanel, 10);
            tabs.addTab(text[5], vertLayout);

            addComponent(tabs, 10);

            LinearLayoutWidget messageLayout = createHorizontal(0, null, 0);
            messageLayout.addComponent(messageLabel, 10);

            int hugeSize = 3;
            Tools_FontChanger.changeSizeOfFont(messageLabel,hugeSize);
            messageLabel.setForeground(Color.red);
            messageLabel.setText(text[6]);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected JComponent createTablesPanel()
    {
        try
        {
            LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);
            LinearLayoutWidget buttons = layout.createHorizontal(3, null, 0);

            radioGroup.add(unlimitedRadio);
            radioGroup.add(limitedRadio);
            buttons.addComponent(unlimitedRadio, 0);
            buttons.addComponent(limitedRadio, 0);
            buttons.addComponent(limitField, 2);
            // The limited option is the default, so a scan honours the limit field unless the user
            // chooses otherwise.
            limitedRadio.setSelected(true);
            String [] text = texts;
            runButton = buttons.createButton(text[9], this, 0);
            buttons.addComponent(progressBar, 4);
            buttons.addComponent(statusLabel, 12);
            // The range 0 to 1000 matches loadTraces, which scales progress as a fraction of 1000
            // to give finer steps than percent.
            progressBar.setMaximum(1000);
            progressBar.setMinimum(0);

            JTabbedPane tabs = new JTabbedPane();

            tabs.addTab(text[28], new JScrollPane(headerTable));
            headerTable.setGridColor(Color.black);
            headerTable.setShowGrid(true);

            tabs.addTab(text[0], new JScrollPane(dataTable));
            dataTable.setGridColor(Color.black);
            dataTable.setShowGrid(true);

            tabs.addTab(text[2], new JScrollPane(headerSummaryTable));
            headerSummaryTable.setGridColor(Color.black);
            headerSummaryTable.setShowGrid(true);

            tabs.addTab(text[10], new JScrollPane(dataSummaryTable));
            dataSummaryTable.setGridColor(Color.black);
            dataSummaryTable.setShowGrid(true);

            plotPanel = new PlotPanel(false);
            plotPanel.setToolsVisible(true,true);
            tabs.addTab(text[3], plotPanel);

            layout.addComponent(tabs, 10);

            return layout;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

        return null;
    }

    protected void refreshFileList()
    {
        try
        {
            fileComboBox.removeAllItems();

            // With no files listed, the preview is reset to an empty Segy so that it does not keep
            // showing a file that has been removed.
            if (importContext.extraKeys.size() < 1)
            {
                segyPreviewPanel.setSegy(new Segy());
                return;
            }

            for (String fileName: importContext.extraKeys)
            {
                fileComboBox.addItem(fileName);
            }

            // Selecting the first entry fires itemStateChanged, which builds the preview for that
            // file.
            fileComboBox.setSelectedIndex(0);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    protected void scanFiles()
    {
        String[] text = texts;
        try
        {
            // Empty models are set first so that results from a previous scan are not shown if
            // this scan stops early.
            headerTable.setModel(new DefaultTableModel());
            dataTable.setModel(new DefaultTableModel());
            headerSummaryTable.setModel(new DefaultTableModel());
            dataSummaryTable.setModel(new DefaultTableModel());
            progressBar.setValue(0);

            // New tables and parsers are created for each scan, so conflicts and rows never carry
            // over from an earlier run.
            headerData = new Table_Memory();
            headerData.setName(text[22]);
            headerParser = new TableParser(headerData);
            traceData = new Table_Memory();
            traceData.setName(text[24]);
            traceParser = new TableParser(traceData);

            ArrayList<Segy> openedFiles = new ArrayList<>();

            totalTraces = 0;
            tracesProcessed = 0;
            statusLabel.setForeground(Color.red);

            // See if files are OK
            for (String fileName: importContext.extraKeys)
            {
                Segy file = new Segy();
                file.setFileName(fileName);
                // Every file is checked before any is loaded; the first bad file writes its name
                // to the status label and ends the scan with the tables left empty.
                if (file.isFileOK())
                {
                    openedFiles.add(file);
                    totalTraces += file.traceCount();
                }
                else
                {
                    statusLabel.setText(fileName + text[11]);
                    return;
                }
            }

            // Start
            boolean limit = false;
            maxTraces = 1000000000;
            limit = limitedRadio.isSelected();
            // When the unlimited option is selected, maxTraces keeps the large default.
            maxTraces = limit ? Tools_Widget.extractInteger(limitField, 100000, 1000, 1000000000) : maxTraces;

            long conflicts = 0;
            for (Segy file: openedFiles)
            {
                // Conflicts are summed across both parsers before each file, and a file is skipped
                // once the total reaches 100000, so one bad file can stop the rest.
                conflicts = traceParser.totalConflicts() + headerParser.totalConflicts();
                if (conflicts < 100000)
                {
                    loadTraces(file);
                }
            }

            progressBar.setValue(0);

            conflicts = traceParser.totalConflicts() + headerParser.totalConflicts();
            // Blue status with row counts only when both parsers report zero conflicts; any
            // conflict turns the status red.
            if (conflicts < 1)
            {
                statusLabel.setForeground(Color.blue);
                statusLabel.setText(String.format(text[16], headerData.row_count(), traceData.row_count(), (int) totalTraces));
            }
            else
            {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(text[27]);
            }

            headerTable.setModel(new TableModelAdapter(headerData));
            dataTable.setModel(new TableModelAdapter(traceData));
            // The summary tabs show each parser's own summary table, while the other two tabs show
            // the raw rows.
            headerSummaryTable.setModel(new TableModelAdapter(headerParser.createSimpleTable()));
            dataSummaryTable.setModel(new TableModelAdapter(traceParser.createSimpleTable()));
            updatePlot();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Plots trace rows and header rows against the same X column as two point series that differ
     * by symbol.
     */
    protected void updatePlot()
    {
        String [] text = texts;
        try
        {
            // Clearing first keeps repeated scans from stacking old series on the canvas.
            plotPanel.getCanvas().clear();
            plotPanel.setTitle(text[29]);

            LinePlot lp = new LinePlot();
            lp.setTable(traceData);
            lp.setXColumn(text[12]);
            lp.showSymbols = true;
            lp.symbolSize = 3;
            lp.symbol = Java2D_PointSymbol.Plus;
            lp.setYColumn(text[1]);
            lp.setLabel(text[7]);
            plotPanel.getCanvas().addPaintable(lp,-9999);

            lp = new LinePlot();
            lp.setTable(headerData);
            lp.setXColumn(text[12]);
            lp.showSymbols = true;
            lp.symbolSize = 3;
            lp.symbol = Java2D_PointSymbol.X;
            lp.setYColumn(text[4]);
            lp.setLabel(text[15]);
            plotPanel.getCanvas().addPaintable(lp,-9999);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

        // A separate try block means that the layer kind and refresh still run even if building a
        // series failed.
        try
        {
            plotPanel.getCanvas().getStyles().setLayerKind(ChartStyles.LayerKind.Basemap);
            plotPanel.getCanvas().refresh();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Reads one file in batches of 2000 traces into a shared buffer, decodes each trace header,
     * and passes each batch to both parsers.
     */
    protected void loadTraces(Segy file)
    {
        try
        {
            //  Process Traces
            Ensemble e = new Ensemble();
            importContext.dictionary.prepareSeismicHeaderDictionary(e.dictionary());
            int gnfi = 0;
            int BATCH_SIZE = 2000;
            int traceSize = file.bytesPerTrace();
            // The buffer holds exactly one batch; the byte order comes from the file's binary
            // header so that multi-byte header fields decode correctly.
            ByteBuffer shorts = ByteBuffer_Shared.buffer(0,traceSize * BATCH_SIZE);
            shorts.order(file.binaryHeader().byteOrder);
            RandomAccessFile randomAccess = new RandomAccessFile(file.fileName(), "");

            long conflicts = traceParser.totalConflicts() + headerParser.totalConflicts();
            long traceCount = file.traceCount();
            // Stops at the end of the file, at maxTraces, or once combined conflicts reach 100000;
            // the limits are checked only at batch starts, so with maxTraces 1000 the first batch
            // still covers up to 2000 traces.
            while (((gnfi < maxTraces) && (gnfi < (int) traceCount))
                    && (conflicts < (100000)))
            {
                int indexMax = gnfi+BATCH_SIZE-1;
                // The last batch is clipped to the file; for example, with 4500 traces the batch
                // starting at 4000 ends at 4499 and holds 500 traces.
                indexMax = Math.min(indexMax, (int) traceCount-1);
                int traceTotal = indexMax - gnfi + 1;
                // Traces are cleared on each pass so that an ensemble holds only the current
                // batch.
                e.clearTraces(false);
                if (traceTotal >= 1)
                {
                    // Read data into main memory file
                    RandomAccessFile f = randomAccess;
                    // Skips the 3600 bytes of SEG-Y textual and binary headers, then moves by
                    // whole traces; the long cast keeps large files from overflowing int.
                    long offset = 3600L + ((long) gnfi * traceSize);
                    f.seek(offset);
                    int traceExtent = traceTotal * file.bytesPerTrace();
                    f.read(shorts.array(), 0, traceExtent);

                    // Separate traces from each other in headers
                    for (int ix = 0; ix < traceTotal; ix++)
                    {
                        EnsembleTrace eTrace = e.addTrace();

                        // Each trace header starts at a multiple of bytesPerTrace inside the batch
                        // buffer, the same stride used for the file offset.
                        int byteOffset = ix * file.bytesPerTrace();
                        importContext.dictionary.fillTraceHeader(shorts, byteOffset, eTrace.header());
                    }

                    String [] text = texts;
                    // Two header fields are set on the whole ensemble through Tools_Ensemble
                    // before either parser sees the batch, so both parsers get identical input.
                    Tools_Ensemble.setHeaderValue(e, text[20], text[31], 0, 1, 0);
                    Tools_Ensemble.setHeaderLong(e, text[30], text[18], 0, 1L, 1L);
                    headerParser.handleEnsemble(e);
                    traceParser.handleEnsemble(e);

                    // Refreshing the conflict total here lets the loop condition stop the file
                    // part-way through.
                    conflicts = traceParser.totalConflicts() + headerParser.totalConflicts();
                }
                
                tracesProcessed += e.traceCount();
                // Progress is scaled to 1000 over all files; for example, 5000 of 20000 traces
                // gives 250.
                double completion = (tracesProcessed * 1000.0 /totalTraces);
                progressBar.setValue((int) completion);
                // The scan runs inside the button's action handler on the Swing event thread, so
                // the bar is painted immediately because a normal repaint would wait until the
                // scan ends.
                progressBar.paintImmediately(0, 0, 1000, 40);
                gnfi += BATCH_SIZE;
            }
            randomAccess.close();
            System.gc();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }


    /**
     * Combo boxes report both deselection and selection, so this can run twice per change, and
     * each time it previews the currently selected item with a new Segy.
     */
    @Override
    public void itemStateChanged(ItemEvent ie) {
        try
        {
            if (ie.getSource() != fileComboBox) {return;}
            // Guards the empty list that removeAllItems leaves, when there is no item to preview.
            if (fileComboBox.getItemCount() < 1) {return;}
            String selectedFile = (String) fileComboBox.getSelectedItem();
            Segy segy = new Segy();
            segy.setFileName(selectedFile);
            segyPreviewPanel.setSegy(segy);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Any notification from the dictionary just re-runs the completeness check, which refreshes
     * the message labels as a side effect.
     */
    @Override
    public void handleGenericObjectListener(Object source, Object hint)
    {
        try
        {
            isComplete();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void reset()
    {
    }

    @Override
    public GenericObjectListener getListener()
    {
        return listener;
    }

    /**
     * Checks in order: first the file name, then prestack validity. Only a valid name together
     * with valid prestack settings returns true, and each outcome sets the message label and its
     * colour.
     */
    @Override
    public boolean isComplete()
    {
        String[] text = texts;
        try
        {
            messageLabel.setText("");

            if (!importContext.dictionary.isFileNameValid())
            {
                fileNameLabel.setForeground(Color.red);
                fileNameLabel.setText(text[26]);
                messageLabel.setForeground(Color.red);
                messageLabel.setText(text[17]);
                return false;
            }
            fileNameLabel.setText(" ");

            if (importContext.dictionary.isValidPreStack())
            {
                messageLabel.setForeground(Color.blue);
                messageLabel.setText(text[13]);
                return true;
            }

            messageLabel.setForeground(Color.red);
            messageLabel.setText(text[19]);
            return false;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
        // Reached only after an exception, so a failure always reports the page as incomplete.
        return false;
    }

    @Override
    public void saveValues()
    {
    }

    @Override
    public void refresh()
    {
        try
        {
            isComplete();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent ae)
    {
        try
        {
            // The refresh button rebuilds the file list, and the run button starts a full scan;
            // other sources are ignored.
            if (ae.getSource() == refreshButton)
            {
                refreshFileList();
                return;
            }
            if (ae.getSource() != runButton) {return;}
            scanFiles();
        }

        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
