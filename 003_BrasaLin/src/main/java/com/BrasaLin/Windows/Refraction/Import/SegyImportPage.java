/*
 * Provides a wizard page that previews a seismic-file import: the Run button reads the start of
 * every file the current plugin accepts, routes each ensemble through two TableParser instances,
 * and fills tabs showing the raw tables, the parsed tables, a point map and an editable header
 * table. The radio buttons and itemStateChanged rewrite a shortened line-number column in both
 * tables, and saveValues pushes the chosen length and the header-table edits back to shared state
 * and the plugin. runImport must run first: until then primaryTable, secondaryTable and the header
 * model are null or empty, and the truncation and header-edit paths do nothing. The text shown in
 * the page comes from the labels array, which is filled once in the static initializer.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Java2D.AxisStyle;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;
import com.BrasaLin.Windows.Java2D.CanvasPanel;
import com.BrasaLin.Windows.Plugins.PluginSelector;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyWizardSettings;
import com.BrasaLin.Windows.Shared.ScrollableTablePanel;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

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
import javax.swing.table.TableModel;

/**
 * A vertical layout widget that acts as its own action, item and focus listener; every handler
 * wraps its body in try/catch and hands failures to ExceptionMonitor instead of letting them reach
 * Swing.
 */
public class SegyImportPage extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener, ItemListener, FocusListener
{
    // internal widgets
    protected JRadioButton threeDigitButton = new JRadioButton("");
    protected JRadioButton fourDigitButton = new JRadioButton("");
    /**
     * Makes the two radio buttons exclusive, so exactly one of the line-number lengths 3 or 4 is
     * in effect at any time.
     */
    protected ButtonGroup lineLengthGroup = new ButtonGroup();

    // state values
    protected SegyWizardSettings settings;
    
    // top level content
    protected LinearLayoutWidget contentPanel;
    protected PluginSelector pluginSelector;

    // import status
    protected JButton runButton;
    /**
     * The bar is given the range 0..1000 in buildPanel, so importFile scales its progress to
     * per-mille rather than percent.
     */
    protected JProgressBar progressBar = new JProgressBar();
    protected JLabel statusLabel = new JLabel("", SwingConstants.CENTER);

    // info area
    protected JTextField infoField = new JTextField(labels[7]);
    protected JTable primaryTableView = new JTable();
    protected JTable secondaryTableView = new JTable();
    protected JTable primaryParsedTableView = new JTable();
    protected JTable secondaryParsedTableView = new JTable();
    protected ScrollableTablePanel headerTablePanel = new ScrollableTablePanel();
    /**
     * Created in buildPanel and refilled by buildMapLayers after each import run.
     */
    protected CanvasPanel mapWidget;

    // built in memory
    protected Table_Abstract primaryTable;
    /**
     * Each parser writes into the table created just before it in runImport, so a table and its
     * parser are always replaced together.
     */
    protected TableParser primaryParser;
    protected Table_Abstract secondaryTable;
    protected TableParser secondaryParser;

    // for import progress meter
    protected long bytesRead = 0;
    /**
     * Denominator of the progress ratio in importFile; runImport resets it and bytesRead to zero
     * before each run.
     */
    protected long totalBytes = 0;

    /**
     * Builds the page top to bottom: three blue labels, the two length buttons, then the
     * run/status row and the tab panel from buildPanel.
     */
    public SegyImportPage(SegyWizardSettings settings0)
    {
        super(Direction.Vertical, 3, null);
        try
        {
            settings = settings0;
            
            JLabel optionalLabel1 = new JLabel(labels[23]);
            JLabel optionalLabel2 = new JLabel(labels[17]);
            JLabel optionalLabel3 = new JLabel(labels[10]);
            optionalLabel1.setForeground(Color.BLUE);
            optionalLabel2.setForeground(Color.BLUE);
            optionalLabel3.setForeground(Color.BLUE);
            addComponent(optionalLabel1, 0);
            addComponent(optionalLabel2, 0);
            addComponent(optionalLabel3, 0);

            addComponent(threeDigitButton, 0);
            addComponent(fourDigitButton, 0);
            lineLengthGroup.add(threeDigitButton);
            lineLengthGroup.add(fourDigitButton);
            // Selected before the item listeners are attached, so the default choice fires no
            // itemStateChanged at construction time.
            threeDigitButton.setSelected(true);
            threeDigitButton.addItemListener(this);
            fourDigitButton.addItemListener(this);

            addComponent(buildPanel(), 0);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /**
     * Only the run button starts an import; any other action source falls through to the empty
     * generic handler.
     */
    @Override
    public void actionPerformed(ActionEvent evt)
    {
        try
        {
            if (evt.getSource() == runButton) runImport();
            else handleGenericObjectListener(null, null);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    public void handleGenericObjectListener(Object sender, Object object) { }

    @Override
    public void saveValues()
    {
        try
        {
            // Saves the current radio choice as the shared line-number length; any button state
            // other than three-digit is stored as 4.
            if (threeDigitButton.isSelected()) SharedApplicationData.singleton().setLineNumberLength(3);
            else SharedApplicationData.singleton().setLineNumberLength(4);

            // cancels current edit
            if (headerTablePanel.getTable().isEditing()) headerTablePanel.getTable().getCellEditor().stopCellEditing();
            
            // Runs after the editor is stopped so a value the user was still typing has reached
            // the model and is seen by applyHeaderEdits.
            applyHeaderEdits();
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    @Override
    public void refresh() { try { isComplete(); } catch (Exception e) { ExceptionMonitor.add(e); } }
    
    @Override
    public boolean isComplete() { return true; }

    @Override
    public void reset() { }

    @Override
    public GenericObjectListener getListener() { return null; }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
        // A radio switch fires for both the deselected and the selected button, so this can run
        // twice per click; both calls store the same length and give the same truncation.
        try
        {
            // re-do truncation
            if (threeDigitButton.isSelected()) SharedApplicationData.singleton().setLineNumberLength(3);
            else SharedApplicationData.singleton().setLineNumberLength(4);
            // Nothing to truncate before the first import; truncation needs both tables to exist.
            if (primaryTable == null) return;
            if (secondaryTable != null)
            {
                truncateLineNumbers();
            }
        }
        catch (Exception e2) { ExceptionMonitor.add(e2); }
    }

    protected JComponent buildPanel()
    {
        try
        {
            LinearLayoutWidget vboxPanel = LinearLayoutWidget.vert(0, null);

            LinearLayoutWidget topHboxPanel = vboxPanel.createHorizontal(3, null, 0);
            runButton = topHboxPanel.createButton(labels[14], this, 0);
            topHboxPanel.addComponent(progressBar, 4);
            topHboxPanel.addComponent(statusLabel, 12);
            // 1000 matches the scale factor used for the ratio in importFile.
            progressBar.setMaximum(1000);
            progressBar.setMinimum(0);

            JTabbedPane infoTabs = new JTabbedPane();
            infoTabs.addTab(labels[4], new JScrollPane(primaryTableView));
            primaryTableView.setGridColor(Color.black);
            primaryTableView.setShowGrid(true);
            infoTabs.addTab(labels[15], new JScrollPane(secondaryTableView));
            secondaryTableView.setGridColor(Color.black);
            secondaryTableView.setShowGrid(true);
            infoTabs.addTab(labels[18], new JScrollPane(primaryParsedTableView));
            primaryParsedTableView.setGridColor(Color.black);
            primaryParsedTableView.setShowGrid(true);
            infoTabs.addTab(labels[11], new JScrollPane(secondaryParsedTableView));
            secondaryParsedTableView.setGridColor(Color.black);
            secondaryParsedTableView.setShowGrid(true);
            mapWidget = new CanvasPanel(false);
            mapWidget.setAxesVisible(true, true);
            infoTabs.addTab(labels[13], mapWidget);
            // Header table whose three columns are filled and made editable by runImport after
            // each import.
            infoTabs.addTab(labels[28], new JScrollPane(headerTablePanel));
            headerTablePanel.getTable().setGridColor(Color.black);
            headerTablePanel.getTable().setShowGrid(true);


            vboxPanel.addComponent(infoTabs, 10);

            return vboxPanel;
        }
        catch (Exception e) { ExceptionMonitor.add(e); return null; }
    }

    protected void runImport()
    {
        try
        {
            // Empty models are installed first so the views never show the previous run's tables
            // while the new ones are being built.
            primaryTableView.setModel(new DefaultTableModel());
            secondaryTableView.setModel(new DefaultTableModel());
            primaryParsedTableView.setModel(new DefaultTableModel());
            secondaryParsedTableView.setModel(new DefaultTableModel());
            headerTablePanel.getTable().setModel(new DefaultTableModel());
            progressBar.setValue(0);

            primaryTable = new Table_Memory();
            primaryTable.setName(labels[3]);
            primaryParser = new TableParser(primaryTable);
            secondaryTable = new Table_Memory();
            secondaryTable.setName(labels[25]);
            secondaryParser = new TableParser(secondaryTable);
            List<String> availableFiles = new ArrayList<String>();
            totalBytes = 0;
            bytesRead = 0;
            statusLabel.setForeground(Color.red);

            // set up list of available files
            for (String file : settings.stringValues)
            {
                // Files the current plugin rejects in its quick check are dropped before any
                // reading starts.
                if (PluginManager.singleton().currentPlugin().quickCheckFile(file))
                {
                    availableFiles.add(file);
                }
            }

            for (String file : availableFiles)
            {
                // Stops opening further files once the two parsers together report 100000
                // conflicts; importFile checks the same cap inside its read loop.
                if (secondaryParser.totalConflicts() + primaryParser.totalConflicts() >= 100000) break;
                importFile(file);
            }
            progressBar.setValue(0);
            long numConflicts = primaryParser.totalConflicts() + secondaryParser.totalConflicts();

            // With zero conflicts the status line is blue and formats the two row counts and the
            // byte count into labels[26]; any conflict turns it red with a fixed message.
            if (numConflicts < 1)
            {
                statusLabel.setForeground(Color.blue);
                statusLabel.setText(String.format(labels[26], primaryTable.row_count(), secondaryTable.row_count(), (int) bytesRead));
            }
            else
            {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(labels[20]);
            }

            Table_Memory headerTable = PluginManager.singleton().currentPlugin().getHeaderTable();
            primaryTableView.setModel(new TableModelAdapter(primaryTable));
            secondaryTableView.setModel(new TableModelAdapter(secondaryTable));
            // The parsed views show the simple tables each parser builds from what it has read,
            // next to the raw tables.
            primaryParsedTableView.setModel(new TableModelAdapter(primaryParser.createSimpleTable()));
            secondaryParsedTableView.setModel(new TableModelAdapter(secondaryParser.createSimpleTable()));
            
            JComboBox<String> testCombo = new JComboBox<>();
            testCombo.addItem(labels[9]);
            testCombo.addItem(labels[30]);
            testCombo.addItem(labels[19]);
            
            // Column 0 of the header table is locked, column 1 is edited through a combo offering
            // labels 9, 30 and 12, and column 2 is free text.
            TableModelAdapter testModel = new TableModelAdapter(headerTable);
            headerTablePanel.getTable().setModel(testModel);
            List<String> usableList = new ArrayList<String>();
            usableList.add(labels[9]);
            usableList.add(labels[30]);
            usableList.add(labels[12]);
            TableModelAdapter.ComboEditor editor = testModel.createComboEditor(usableList);
            TableModelAdapter.ComboRenderer renderer = testModel.createComboRenderer();

            // The combo editor and renderer are attached to column 1, the column that
            // applyHeaderEdits reads as the switch value.
            headerTablePanel.getTable().getColumnModel().getColumn(1).setCellEditor(editor);
            headerTablePanel.getTable().getColumnModel().getColumn(1).setCellRenderer(renderer);
            testModel.setColumnEditable(1, true);
            testModel.setColumnEditable(2, true);

            // Rows whose column-2 value already has more than one character are locked, so only
            // rows with an empty or one-character value can be edited.
            for (int r=0; r<testModel.getRowCount(); ++r)
            {
                String value = (String) testModel.getValueAt(r, 2);
                if (value.length() > 1) testModel.setRowEditable(r, false);
            }
            testModel.setColumnEditable(0, false);
            
            headerTablePanel.setColumnWidth(0, 300);
            headerTablePanel.setColumnWidth(1, 300);
            headerTablePanel.setColumnWidth(2, 300);

            // Trackers are reset after the tables are built and before the map layers read them.
            PluginManager.singleton().currentPlugin().resetTrackers();
            buildMapLayers();
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    protected void importFile(String file)
    {
        try
        {
            // Opens one file, fills the plugin dictionary and reads ensembles until bytesRead
            // reaches 10000 or the conflict cap is hit, then closes it; bytesRead is not reset per
            // file, so later files read less once the total passes 10000.
            PluginManager.singleton().currentPlugin().openDataset(file);
            boolean success = PluginManager.singleton().currentPlugin().populateDictionary(settings.interpolate);
            // When the dictionary cannot be built the file is closed and skipped; nothing from it
            // reaches the parsers.
            if (!success)
            {
                PluginManager.singleton().currentPlugin().closeDataset(file);
                return;
            }

            // The ensemble gets its own exact copy of the plugin dictionary and is reused for
            // every read of this file.
            Ensemble ensemble = new Ensemble(PluginManager.singleton().currentPlugin().getDictionary().createExactCopy());
            long numConflicts = secondaryParser.totalConflicts() + primaryParser.totalConflicts();
            while (bytesRead < 10000 && numConflicts < 100000)
            {
                long result = PluginManager.singleton().currentPlugin().readEnsemble(ensemble);
                // Two fixed header values are written into each ensemble before parsing, so both
                // parsers see them on every record.
                Tools_Ensemble.setHeaderValue(ensemble, labels[12], labels[1], 0, 1, 0);
                Tools_Ensemble.setHeaderLong(ensemble, labels[12], labels[21], 0, 1L, 1L);
                primaryParser.handleEnsemble(ensemble);
                secondaryParser.handleEnsemble(ensemble);
                numConflicts = secondaryParser.totalConflicts() + primaryParser.totalConflicts();
                bytesRead += result;
                // Example: with totalBytes 40000 and bytesRead 10000, ratio is 1000 * 10000 /
                // 40000 = 250, a quarter of the bar.
                double ratio = 1000.0 * bytesRead / totalBytes; // max value set to 1000
                progressBar.setValue((int) ratio);
                // The loop runs on the event thread that delivered the button click, so a normal
                // repaint would wait until the import ends; this paints the bar at once.
                progressBar.paintImmediately(0, 0, 1000, 40);
            }

            PluginManager.singleton().currentPlugin().closeDataset(file);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    protected void buildMapLayers()
    {
        try
        {
            // clear all layers
            mapWidget.getCanvas().clearLayers();
            // Replaces all layers with two point layers in one group: secondary rows drawn as plus
            // signs and primary rows as crosses, each with its own X and Y columns.
            mapWidget.setTitle(labels[8]);

            PointPaintable layer = new PointPaintable();
            layer.setTable(secondaryTable);
            layer.setGroupName(labels[16]);
            layer.showPoints = true;
            layer.symbolSize = 3;
            layer.pointSymbol = Java2D_PointSymbol.Plus;
            layer.setXColumn(labels[24]);
            layer.setYColumn(labels[6]);
            // Both layers are added with the same order value of -9999.
            mapWidget.getCanvas().addLayer(layer, -9999);

            PointPaintable source = new PointPaintable();
            source.setTable(primaryTable);
            source.setGroupName(labels[16]);
            source.showPoints = true;
            source.symbolSize = 3;
            source.pointSymbol = Java2D_PointSymbol.X;
            source.setXColumn(labels[5]);
            source.setYColumn(labels[29]);
            mapWidget.getCanvas().addLayer(source, -9999);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }

        // Kept in a separate try so the basemap setting and canvas refresh still run when building
        // a layer throws.
        try
        {
            mapWidget.getCanvas().getAxisStyle().setBasemapKind(AxisStyle.BasemapKind.Basemap);
            mapWidget.getCanvas().refresh();
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    public void truncateLineNumbers()
    {
        try
        {
            // Writes into a second column of each table the first lineNumberLength digits of a
            // source column, only for tables whose line index the plugin reports as non-negative.
            int lineNumberLength = SharedApplicationData.singleton().lineNumberLength();
            if (PluginManager.singleton().currentPlugin().getIndexShotLine() >= 0) // valid shot index
            {
                int sourceIndex = primaryTable.column_indexOfColumn(labels[27]);
                int unitIndex = primaryTable.column_indexOfColumn(labels[0]);
                for (int r=0; r<primaryTable.row_count(); ++r)
                {
                    int value = primaryTable.getInt(r, sourceIndex);
                    String name = Integer.toString(value);
                    // Example with length 3: 123456 becomes "123" and then 123; a negative value
                    // keeps its sign, so -12345 gives -12. A value with fewer characters than the
                    // length makes substring throw, which ends the loop and skips the rest of the
                    // method.
                    name = name.substring(0, lineNumberLength);
                    int newValue = Integer.parseInt(name);
                    primaryTable.putInt(r, unitIndex, newValue);
                }
            }
            if (PluginManager.singleton().currentPlugin().getIndexReceiverLine() >= 0) // valid receiver index
            {
                int sourceIndex = secondaryTable.column_indexOfColumn(labels[2]);
                int unitIndex = secondaryTable.column_indexOfColumn(labels[22]);
                for (int r=0; r<secondaryTable.row_count(); ++r)
                {
                    int value = secondaryTable.getInt(r, sourceIndex);
                    String name = Integer.toString(value);
                    name = name.substring(0, lineNumberLength);
                    int newValue = Integer.parseInt(name);
                    secondaryTable.putInt(r, unitIndex, newValue);
                }
            }

            // Fresh adapters are installed so the views show the rewritten column values.
            primaryTableView.setModel(new TableModelAdapter(primaryTable));
            secondaryTableView.setModel(new TableModelAdapter(secondaryTable));
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }
    
    // doesn't change status
    public void applyHeaderEdits()
    {
        try
        {
            // Does nothing unless runImport has installed a TableModelAdapter; the default model
            // left before the first run is skipped.
            TableModel nativeModel = headerTablePanel.getTable().getModel();
            if (nativeModel instanceof TableModelAdapter)
            {
                TableModelAdapter model = (TableModelAdapter) nativeModel;
                Table_Abstract modelTable = model.getTable();
                for (int r=0; r<modelTable.row_count(); ++r)
                {
                    String switchValue = modelTable.getString(r, 1);

                    // Only rows whose column-1 switch matches, ignoring case, one of the three
                    // combo choices are considered.
                    if (switchValue.equalsIgnoreCase(labels[9]) || switchValue.equalsIgnoreCase(labels[30]) || switchValue.equalsIgnoreCase(labels[12]))
                    {
                        String userValueString = modelTable.getString(r, 2);
                        String unit = modelTable.getString(r, 0);
                        if (userValueString.length() > 1)
                        {
                            // A header is added only when the user value has more than one
                            // character and the dictionary lacks that switch/value pair, so
                            // repeated saves do not add duplicates.
                            if (!PluginManager.singleton().currentPlugin().getDictionary().containsEntry(switchValue, userValueString))
                            {
                                PluginManager.singleton().currentPlugin().addAdditionalHeader(switchValue, unit, userValueString);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    @Override
    public void focusLost(FocusEvent e)
    {
        try
        {
            if (e.getSource() == headerTablePanel)
            {
            }
        }
        catch (Exception e2) { ExceptionMonitor.add(e2); }
    }

    @Override
    public void focusGained(FocusEvent e) { }
    
    private static final String labels[];

    // the string table is unpacked from two packed sources, each with its own key
    static
    {
        // Thirty-one slots; the second source starts at the index the first one returned, so the
        // two sources fill the array back to back.
        String[] decoded = new String[31];
        int count = unpackLabels("", '\n', 16, decoded, 0);
        unpackLabels("", '\b', 81, decoded, count);
        labels = decoded;
    }

    // a packed source is a run of chunks, each after the first prefixed by its length
    private static int unpackLabels(String packed, int firstLength, int key, String[] target, int count)
    {
        // pos points at the start of the current chunk and length at its size; the first size
        // comes from the caller, later ones from the source.
        int pos = 0;
        int length = firstLength;
        while (true)
        {
            // Each chunk is decoded into a new array, leaving the packed source untouched.
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            for (int n = 0; n < chars.length; ++n)
            {
                // Each character is XORed with the caller's key combined with a mask that repeats
                // every seven positions, counted from the start of the chunk.
                chars[n] = (char) (chars[n] ^ (key ^ maskFor(n)));
            }
            // The decoded text is interned and stored at the next free slot; the returned count is
            // the next slot to use.
            target[count++] = new String(chars).intern();
            pos += length;
            if (pos >= packed.length()) return count;
            // The character after a chunk holds the length of the following chunk, and pos then
            // moves past it.
            length = packed.charAt(pos);
            pos++;
        }
    }

    private static int maskFor(int position)
    {
        // Maps a position to one of seven fixed masks; the cycle restarts every seven positions,
        // so positions 0, 7 and 14 share the same mask.
        switch (position % 7)
        {
            case 0: return 76;
            case 1: return 111;
            case 2: return 45;
            case 3: return 108;
            case 4: return 94;
            case 5: return 120;
            default: return 88;
        }
    }
}
