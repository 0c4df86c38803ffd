/*
 * Builds a Swing picking menu, with header and pick submenus, on a given menu bar, and sends every
 * item's clicks to one listener. The constructor reads model settings once to decide whether the
 * extra view items and the trace import/export pair exist. actionPerformed then matches the event
 * source against the stored item fields and does one of four things: opens a dialog or panel, runs
 * a header reader, processes the trace table in a helper, or hands an action object to the model
 * to execute. The log-ratio and statics helpers prompt for numbers first, while the amplitude
 * helper runs without prompting. All labels and setting keys come from a text table that a static
 * initializer fills once, when the class loads.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.Export.ColumnExport;
import com.BrasaLin.Action.Export.DirectoryExport;
import com.BrasaLin.Action.Export.FileExport;
import com.BrasaLin.Action.Export.FileExportAlt;
import com.BrasaLin.Action.Export.SimpleDirectoryExport;
import com.BrasaLin.Action.Export.SyntheticExport;
import com.BrasaLin.Action.Import.TraceImport;
import com.BrasaLin.Action.QC.QualityCheck;
import com.BrasaLin.Action.TraceTable.TraceTableBuild;
import com.BrasaLin.Action.TraceTable.TraceTableOffsets;
import com.BrasaLin.Data.TraceTable.LogRatioProcessor;
import com.BrasaLin.Data.TraceTable.StaticsProcessor;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Refraction.ScreenCaptureDialog;
import com.BrasaLin.Windows.Refraction.ScreenCaptureDialogAlt;
import com.BrasaLin.Windows.Segy.SegyDialog;
import com.BrasaLin.Windows.Shared.InputDialog;
import com.BrasaLin.Windows.Synthetic.SyntheticSettingsDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Every item made through createItem registers this object as its listener, so all click handling
 * is in actionPerformed rather than in separate listeners for each item.
 */
public class PickingMenu implements ActionListener {

    /**
     * Item fields stay null when their item is never created: extras or readWrite were off,
     * createItem failed, or the constructor's try block stopped early. actionPerformed only
     * compares these fields by reference against a real event source, so a null field simply never
     * matches.
     */
    protected JMenu menu;
    protected JMenuItem modelItem;
    protected JMenuItem viewItem1;
    protected JMenuItem viewItem2;
    protected JMenuItem viewItem3;
    protected JMenuItem viewItem4;
    protected JMenuItem pickSettingsItem;
    protected JMenuItem pickPanelItem;
    protected JMenuItem toolPanelItem;
    protected JMenuItem timeShiftItem;
    protected JMenuItem screenCaptureAltItem;
    protected JMenuItem screenCaptureItem;
    protected JMenuItem importItem;
    protected JMenuItem settingsItem;
    protected JMenuItem qcItem;
    protected JMenuItem shotReceiverItem;
    protected JMenuItem offsetItem;
    protected JMenuItem exportFileItem;
    protected JMenuItem exportFileAltItem;
    protected JMenuItem exportDirItem;
    protected JMenuItem simpleExportDirItem;
    protected JMenuItem syntheticItem;
    protected JMenuItem segyItem;
    protected JMenuItem exportTracesItem;
    protected JMenuItem importTracesItem;
    protected JMenuItem histogramItem;
    protected JMenuItem tracePickerItem;
    protected JMenuItem pickingPanelItem;

    protected JMenu headerMenu;
    protected JMenuItem gliItem;
    protected JMenuItem coordsItem;
    protected JMenuItem coordsCheckItem;
    protected JMenuItem coordsNoCheckItem;
    protected JMenuItem ffidItem;
    protected JMenuItem ffidCheckItem;
    protected JMenuItem ffidPointItem;
    protected JMenuItem ffidPointCheckItem;
    protected JMenuItem combinedItem;
    protected JMenuItem combinedCheckItem;
    protected JMenuItem linePointItem;
    protected JMenuItem linePointCheckItem;

    protected JMenu pickMenu;
    protected JMenuItem addColumnItem;
    protected JMenuItem columnPickItem;
    protected JMenuItem combineItem;
    protected JMenuItem exportColumnItem;
    protected JMenuItem traceTableItem;
    protected JMenuItem rangePickItem;
    protected JMenuItem doubleAmplitudeItem;
    protected JMenuItem logRatioItem;
    protected JMenuItem staticsItem;

    /**
     * These four dialogs are built eagerly in the constructor and reused on every click, so each
     * keeps its state between uses. The two pick dialogs share a class and differ only in the
     * boolean passed when they are built.
     */
    protected AddColumnDialog addColumnDialog;
    protected ExportColumnDialog exportColumnDialog;
    protected TraceTablePickDialog traceDialog;
    protected TraceTablePickDialog rangeDialog;

    /**
     * These are built lazily, the first time their item is clicked, and are kept for later clicks.
     */
    protected SyntheticSettingsDialog syntheticDialog;
    protected SegyDialog segyDialog;
    protected ImportDialog importDialog;
    /**
     * These two fields are package-private, unlike their neighbours. applyLogRatio and
     * applyStatics each build their own dialog on first use and reuse it afterwards.
     */
    InputDialog scaleInputDialog;
    InputDialog staticsInputDialog;
    protected PickingSettingsDialog settingsDialog;


    public PickingMenu(JMenuBar menuBar) {

        // The three menus and four dialogs are created before the try block, so they exist even if
        // reading the model throws. Adding the menu to the bar and creating the items both depend
        // on that read succeeding.
        menu = new JMenu(stringTable[109]);
        headerMenu = new JMenu(stringTable[38]);
        pickMenu = new JMenu(stringTable[70]);

        addColumnDialog = new AddColumnDialog();
        exportColumnDialog = new ExportColumnDialog();
        traceDialog = new TraceTablePickDialog(false);
        rangeDialog = new TraceTablePickDialog(true);
        try {

            RefractionModel model = RefractionModel.getInstance();

            ParameterTree settings = model.getParameters();
            // readWrite is computed once, here. It decides whether the trace export/import pair is
            // added to the menu, so a later change to the setting does not add or remove those
            // items.
            String pickForm = settings.string_get(stringTable[39], stringTable[127]);
            boolean readWrite = pickForm.equalsIgnoreCase(stringTable[60]);
            // extras controls only viewItem3 and viewItem4; when it is false, both fields stay
            // null.
            boolean extras = model.isAdvanced();

            // The menu joins the bar only after the model and its parameters have been read. If
            // either read throws, the bar is left unchanged and the exception goes to
            // ExceptionMonitor.
            menuBar.add(menu);

            modelItem = createItem(menu, stringTable[84]);

            menu.addSeparator();

            viewItem1 = createItem(menu, stringTable[74]);
            viewItem2 = createItem(menu, stringTable[66]);
            if (extras) {
                viewItem3 = createItem(menu, stringTable[116]);
                viewItem4 = createItem(menu, stringTable[68]);
            }

            menu.addSeparator();

            pickSettingsItem = createItem(menu, stringTable[96]);
            pickPanelItem = createItem(menu, stringTable[46]);
            toolPanelItem = createItem(menu, stringTable[124]);
            histogramItem = createItem(menu, "");
            tracePickerItem = createItem(menu, "");
            pickingPanelItem = createItem(menu, "");
            importItem = createItem(menu, "");


            menu.addSeparator();

            shotReceiverItem = createItem(menu, stringTable[40]);

            menu.addSeparator();

            screenCaptureAltItem = createItem(menu, stringTable[53]);
            screenCaptureItem = createItem(menu, stringTable[36]);

            menu.addSeparator();
            timeShiftItem = createItem(menu, stringTable[73]);

            menu.addSeparator();

            // The header submenu is nested inside the main menu. Its entries are grouped by
            // separators, and most groups pair a header reader entry with a checked variant of the
            // same mode.
            menu.add(headerMenu);

            gliItem = createItem(headerMenu, stringTable[101]);
            coordsItem = createItem(headerMenu, stringTable[18]);
            coordsCheckItem = createItem(headerMenu, stringTable[108]);
            coordsNoCheckItem = createItem(headerMenu, stringTable[11]);

            headerMenu.addSeparator();

            ffidItem = createItem(headerMenu, stringTable[61]);
            ffidCheckItem = createItem(headerMenu, stringTable[20]);
            headerMenu.addSeparator();

            ffidPointItem = createItem(headerMenu, stringTable[126]);
            ffidPointCheckItem = createItem(headerMenu, stringTable[54]);
            headerMenu.addSeparator();

            combinedItem = createItem(headerMenu, stringTable[107]);
            combinedCheckItem = createItem(headerMenu, "");
            headerMenu.addSeparator();
            linePointItem = createItem(headerMenu, stringTable[99]);


            linePointCheckItem = createItem(headerMenu, stringTable[1]);

            // The pick submenu is also nested in the main menu. Its handlers either open column or
            // pick dialogs, or run the log-ratio, statics and amplitude helpers.
            menu.add(pickMenu);

            addColumnItem = createItem(pickMenu, stringTable[63]);
            columnPickItem = createItem(pickMenu, stringTable[16]);
            combineItem = createItem(pickMenu, stringTable[7]);
            exportColumnItem = createItem(pickMenu, stringTable[111]);
            traceTableItem = createItem(pickMenu, stringTable[8]);
            rangePickItem = createItem(pickMenu, stringTable[4]);

            pickMenu.addSeparator();
            logRatioItem = createItem(pickMenu, stringTable[112]);
            staticsItem = createItem(pickMenu, stringTable[21]);
            doubleAmplitudeItem = createItem(pickMenu, "");


            menu.addSeparator();

            offsetItem = createItem(menu, stringTable[122]);
            settingsItem = createItem(menu, stringTable[86]);
            qcItem = createItem(menu, stringTable[31]);
            exportFileItem = createItem(menu, stringTable[95]);
            exportFileAltItem = createItem(menu, stringTable[78]);
            exportDirItem = createItem(menu, stringTable[5]);
            simpleExportDirItem = createItem(menu, stringTable[47]);
            syntheticItem = createItem(menu, stringTable[59]);

            menu.addSeparator();

            segyItem = createItem(menu, stringTable[67]);

            // This is the only place the export/import trace items are created, so both fields
            // stay null unless the pick form setting matched.
            if (readWrite) {
                menu.addSeparator();
                exportTracesItem = createItem(menu, stringTable[92]);
                importTracesItem = createItem(menu, stringTable[97]);
            }
        } catch (Exception e) {
            // If an exception happens partway through, the items added before it stay in the menu
            // and the later item fields stay null.
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Adds a labelled item to the given parent and registers this menu as its listener. On any
     * exception it reports the error and returns null, so the field that stores the result may be
     * null.
     */
    protected JMenuItem createItem(JMenu parent, String label) {
        try {
            JMenuItem item;
            item = new JMenuItem(label);
            parent.add(item);
            item.addActionListener(this);

            return item;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return null;
    }

    protected void doubleAmplitudes() {
        // The stop flag is read once, before the loop starts. If it was set at that point, the
        // first row is read and then the method returns without writing anything or saving.
        boolean restorable = RuntimeFlags.isStopped();
        try {

            ITraceTable table;
            float value;
            int ampIndex;
            table = RefractionModel.getInstance().getTraceData().traceTable();

            if (!table.column_exists(stringTable[71])) {
                return;
            }
            // The amplitude column index is looked up once and reused for every row.
            ampIndex = table.column_indexOfColumn(stringTable[76]);
            // Rows are counted with a long, so the loop can walk a table whose row count does not
            // fit in an int.
            for (long row = 0; row < table.rowCount(); ++row) {

                try {
                    value = table.getFloat(row, ampIndex);

                    if (restorable == true) {
                        return;
                    }

                    // negative amplitudes are left unchanged
                    if (value >= 0.0) {
                        // For example, 1.25 becomes 2.5 and 0.0 stays 0.0, while -3.0 fails the
                        // test above and keeps its value.
                        table.putFloat(row, ampIndex, value * 2.0f);
                    }

                    // A progress line is printed at rows 0, 200000, 400000 and so on.
                    if (row % 200000 == 0) {
                        System.out.println(stringTable[100]+row);
                    }
                } catch (Exception e) {
                    // The exception is rethrown to the outer handler, which reports it. This ends
                    // the loop and skips the save below.
                    throw e;
                }
                if (restorable == true) {
                    break;
                }
            }
            // Writes the changed data back. It is reached only when the loop finishes without
            // returning early or throwing.
            table.saveCurrentSection();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Asks for confirmation, then reads three numbers from a dialog that is built once, turns them
     * into a step count and origin, and runs a LogRatioProcessor over the model's trace table.
     * Cancelling either dialog returns without changing anything.
     */
    protected void applyLogRatio() {
        try {


            int status = JOptionPane.showConfirmDialog(null,
                    stringTable[82],
                    stringTable[22],
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    null);

            // Cancel and closing the dialog both give a status other than OK_OPTION, so either one
            // ends the method.
            if (status != JOptionPane.OK_OPTION) {
                return;
            }
            // The dialog's labels are set only when it is created, so later calls show the same
            // dialog again.
            if (scaleInputDialog == null) {

                scaleInputDialog = new InputDialog(null,
                        stringTable[106],
                        stringTable[94],
                        stringTable[125],
                        stringTable[29]);

            }
            scaleInputDialog.showDialog();
            if (scaleInputDialog.accepted == false) {
                return;
            }

            // Each value is read by field index with three numeric arguments. These reads must
            // stay in this order, because the gate width arguments are computed from gain.
            double gain = scaleInputDialog.getValue(0
                    , 3000.0, 500.0, 10000.0);
            double gainDelay = scaleInputDialog.getValue(1,
                    500.0, 100.0, 2000.0);
            double gateWidth = scaleInputDialog.getValue(2,
                    gain + 100.0,
                    gain + 50.0,
                    30000.0);

            // The step count is (gate width minus gain) divided by the delay. For example, gain
            // 3000, gate width 3100 and delay 500 give 100 / 500 = 0.2. A delay of 0 makes this
            // double division yield infinity or NaN instead of throwing.
            double range = gateWidth - gain;
            range /= gainDelay;

            LogRatioProcessor runner =
                    new LogRatioProcessor();

            // The processor receives only the step count and the gain as its origin; the gate
            // width reaches it only through the step count.
            runner.steps = range;
            runner.origin = gain;
            ITraceTable table =
                    RefractionModel.getInstance().getTraceData().traceTable();

            // The completion message is shown only if apply returns without throwing; otherwise
            // the outer catch reports the error.
            runner.apply(table, null);
            JOptionPane.showMessageDialog(null,
                    stringTable[83],
                    stringTable[83],
                    JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Asks for confirmation, then reads five numbers and loads them into the time and shift arrays
     * of a StaticsProcessor, which runs over the model's trace table. Each step that asks the user
     * can end the method, leaving the table untouched.
     */
    protected void applyStatics() {
        try {


            int status = JOptionPane.showConfirmDialog(null,
                    stringTable[102],
                    stringTable[105],
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    null);

            if (status != JOptionPane.OK_OPTION) {
                return;
            }
            if (staticsInputDialog == null) {

                staticsInputDialog = new InputDialog(null,
                        stringTable[15],
                        stringTable[33],
                        stringTable[57],
                        stringTable[41],
                        stringTable[24],
                        stringTable[28]);

            }

            InputDialog dialog =
                    staticsInputDialog;

            // Fields 0 to 4 are given their texts before every showing, so values entered last
            // time are replaced each time the dialog opens.
            dialog.setText(0, stringTable[91]);
            dialog.setText(1, stringTable[3]);
            dialog.setText(2, stringTable[58]);

            dialog.setText(3, "");
            dialog.setText(4, stringTable[77]);

            dialog.showDialog();

            if (dialog.accepted == false) {
                return;
            }

            double gain = dialog.getValue(0
                    , 3000.0, 500.0, 10000.0);
            // This read must come before field 3, because the numeric arguments for field 3 are
            // computed from it.
            double gainDelay = dialog.getValue(1,
                    100.0, -100.0, 100000.0);
            double gateWidth = dialog.getValue(2,
                    gain + 100.0,
                    gain + 50.0,
                    30000.0);
            // With a delay of 100, the arguments for this read are -300, -4900 and 50; they change
            // with whatever value field 1 returned.
            double gain2 = dialog.getValue(3,
                    gainDelay - 400.0,
                    gainDelay - 5000.0,
                    gainDelay - 50.0);
            // The arguments here are offset from gateWidth, so this read must follow field 2.
            double gateWidth2 = dialog.getValue(4,
                    gateWidth + 100.0,
                    gateWidth + 50.0,
                    30000.0);


            StaticsProcessor runner =
                    new StaticsProcessor();

            // Times take gain, gateWidth and gateWidth2 in slots 0 to 2. Shifts take gainDelay and
            // gain2 in slots 1 and 2; slot 0 of shifts is not written here.
            runner.times[0] = gain;
            runner.times[1] = gateWidth;
            runner.times[2] = gateWidth2;
            runner.shifts[1] = gainDelay;
            runner.shifts[2] = gain2;

            ITraceTable table =
                    RefractionModel.getInstance().getTraceData().traceTable();

            // The finish message is shown only if apply returns normally.
            runner.apply(table, null);
            JOptionPane.showMessageDialog(null,
                    stringTable[25],
                    stringTable[83],
                    JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Finds the clicked item by comparing the event source with each item field in turn and runs
     * that item's branch. Most branches return once done. Any exception from any branch is caught
     * at the bottom and reported to ExceptionMonitor, so a failed action never propagates to
     * Swing.
     */
    @Override
    public void actionPerformed(ActionEvent ae) {

        try {

            RefractionModel model = RefractionModel.getInstance();

            ParameterTree settingsTree = model.getParameters();
            // This readWrite value is read fresh on every event, and only the column export branch
            // uses it.
            String pickForm = settingsTree.string_get(
                    stringTable[110],
                    stringTable[6]);
            boolean readWrite = pickForm.equalsIgnoreCase(stringTable[114]);

            // The manager is fetched for every event, though only the panel branches use it.
            IComponentManager manager =
                    SharedApplicationData.singleton().getComponentManager();

            if (ae.getSource() == shotReceiverItem) {

                InputDialog dialog = new InputDialog(null,
                        stringTable[90],
                        stringTable[26],
                        stringTable[10],
                        stringTable[32]);

                dialog.setText(0, stringTable[93]);
                dialog.setText(1, stringTable[19]);
                dialog.setText(2, stringTable[23]);
                // Fields 0 to 2 are given their texts before open is called.
                dialog.open(stringTable[42]);

                if (dialog.accepted == false) {
                    return;
                }
                double increment = dialog.getValue(0, 5000.0, 500.0, 20000.0);
                double shotSpacing = dialog.getValue(1, 1000.0, 100.0, 10000.0);
                double traceCount = dialog.getValue(2, 30000.0, 2000.0, 100000.0);

                // The arguments are passed in a different order from the reads: increment, then
                // trace count, then shot spacing.
                model.setTraceLimits(increment, traceCount, shotSpacing);

                // The trace table build runs only after the new limits have been set on the model.
                model.execute(new TraceTableBuild());


                return;
            }
            if (ae.getSource() == staticsItem) {

                applyStatics();

                return;
            }
            if (ae.getSource() == logRatioItem) {

                applyLogRatio();
                return;
            }

            if (ae.getSource() == modelItem) {

                model.openModel();
                return;
            }

            if (ae.getSource() == ffidPointItem) {

                // These plain header entries pass false as the first argument and true as the
                // third. The Check entries further down reuse the same modes but pass true as the
                // first argument.
                HeaderReader reader = new HeaderReader(false,
                        HeaderReader.Mode.FFIDPointNumber,
                        true);

                reader.run();
                return;
            }
            if (ae.getSource() == ffidItem) {

                HeaderReader reader = new HeaderReader(false,
                        HeaderReader.Mode.FFID,
                        true);

                reader.run();
                return;
            }
            if (ae.getSource() == gliItem) {
                HeaderReader reader = new HeaderReader(false,
                        HeaderReader.Mode.GLI3D,
                        true);

                reader.run();
                return;
            }
            if (ae.getSource() == coordsItem) {

                HeaderReader reader = new HeaderReader(false,
                        HeaderReader.Mode.Coords,
                        true);

                reader.run();
                return;
            }
            if (ae.getSource() == combinedItem) {

                HeaderReader reader = new HeaderReader(false,
                        HeaderReader.Mode.CombinedLinePoint,
                        true);
                reader.run();
                return;
            }
            if (ae.getSource() == linePointItem) {

                HeaderReader reader = new HeaderReader(false,
                        HeaderReader.Mode.LinePoint,
                        true);

                reader.run();
                return;
            }
            if (ae.getSource() == importTracesItem) {

                // Before asking for a file, the import checks two things in order: a shot table
                // column, then a trace table column. Each missing column shows its own error and
                // stops the import.
                if (model.shotTable().column_exists(stringTable[43]) == false) {

                    JOptionPane.showMessageDialog(null,
                            stringTable[65],
                            stringTable[115],
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                ITraceTable table =
                        model.getTraceData().traceTable();
                if (table.column_exists(stringTable[13]) == false) {
                    JOptionPane.showMessageDialog(null,
                            stringTable[45],
                            stringTable[48],
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                String name = Tools_Chooser.getFileName();

                // A null name means the chooser was cancelled, so nothing is imported.
                if (name == null) {
                    return;
                }
                InputDialog dialog = new InputDialog(null,
                        stringTable[2],
                        stringTable[34]);
                dialog.setText(0, "");
                dialog.open(stringTable[49]);

                if (dialog.accepted == false) {
                    return;
                }
                TraceImport action = new TraceImport();

                action.fileName = name;
                // The offset is read from field 0 with the numeric arguments 0, -10000 and 10000
                // before the import action runs.
                action.offset = dialog.getValue(0, 0.0, -10000.0, 10000.0);


                model.execute(action);



                return;
            }

            if (ae.getSource() == exportTracesItem) {

                // The export requires this shot table column; if it is missing, an error is shown
                // and no file is requested.
                if (model.shotTable().column_exists(
                        stringTable[72]) == false) {

                    JOptionPane.showMessageDialog(null,
                            stringTable[50],
                            stringTable[27],
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }

                String name = Tools_Chooser.getSaveFileName(stringTable[79]);

                if (name == null) {
                    return;
                }

                ColumnExport action =
                        new ColumnExport();
                action.fileName = name;
                // The exported column name comes from the same text table entry that
                // doubleAmplitudes uses to find its column index.
                action.columnName = stringTable[76];
                model.execute(action);

                return;
            }
            if (ae.getSource() == coordsNoCheckItem) {

                // This is the only header entry that passes false as the third argument.
                HeaderReader reader = new HeaderReader(true,
                        HeaderReader.Mode.Coords,
                        false);

                reader.run();
                return;
            }

            if (ae.getSource() == coordsCheckItem) {

                HeaderReader reader = new HeaderReader(true,
                        HeaderReader.Mode.Coords,
                        true);

                reader.run();
                return;
            }

            if (ae.getSource() == ffidPointCheckItem) {
                // This checked entry requires a shot table column to exist before the reader runs.
                if (model.shotTable().column_exists(stringTable[103]) == false) {

                    JOptionPane.showMessageDialog(null,
                            stringTable[80],
                            stringTable[121],
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                HeaderReader reader = new HeaderReader(true,
                        HeaderReader.Mode.FFIDPointNumber,
                        true);

                reader.run();
                return;
            }
            if (ae.getSource() == ffidCheckItem) {
                // This entry checks two columns, first in the shot table and then in the trace
                // table, before the reader runs.
                if (model.shotTable().column_exists(stringTable[44]) == false) {

                    JOptionPane.showMessageDialog(null,
                            stringTable[0],
                            stringTable[121],
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                ITraceTable table =
                        model.getTraceData().traceTable();
                if (table.column_exists(stringTable[35]) == false) {
                    JOptionPane.showMessageDialog(null,
                            stringTable[51],
                            stringTable[121],
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                HeaderReader reader = new HeaderReader(true,
                        HeaderReader.Mode.FFID,
                        true);

                reader.run();
                return;
            }
            if (ae.getSource() == combinedCheckItem) {
                HeaderReader reader = new HeaderReader(true,
                        HeaderReader.Mode.CombinedLinePoint,
                        true);

                reader.run();
                return;
            }
            if (ae.getSource() == linePointCheckItem) {
                HeaderReader reader = new HeaderReader(true,
                        HeaderReader.Mode.LinePoint,
                        true);

                reader.run();
                return;
            }
            if (ae.getSource() == doubleAmplitudeItem) {

                doubleAmplitudes();
                return;
            }
            if (ae.getSource() == importItem) {

                // The import dialog is created on first use. runImport is called only if the
                // dialog reports that it was confirmed.
                if (importDialog == null) {
                    importDialog = new ImportDialog();
                }
                importDialog.showDialog();
                if (importDialog.confirmed == true) {
                    importDialog.runImport();

                }
                return;
            }

            if (ae.getSource() == screenCaptureItem) {

                // The capture dialog is constructed and then dropped; no reference is kept here.
                new ScreenCaptureDialog();

                return;
            }
            if (ae.getSource() == screenCaptureAltItem) {

                new ScreenCaptureDialogAlt(false);

                return;
            }
            if (ae.getSource() == timeShiftItem) {

                String className = PickTimeShift.class.getName();
                String title = stringTable[62];
                // Panels are requested from the shared component manager by class name, along with
                // two title strings and a flag.
                manager.showComponent(className, title,title, true);
                return;
            }
            if (ae.getSource() == toolPanelItem) {

                String className = ToolPanel.class.getName();
                String title = stringTable[124];
                manager.showComponent(className, title, stringTable[123],
                        false);
                return;
            }

            if (ae.getSource() == viewItem4) {

                // The shared string is set first and the panel is shown afterwards. All four view
                // items open the same ViewPanel class and differ only in this string and their
                // titles.
                SharedApplicationData.singleton().
                        SharedString = stringTable[85];
                manager.showComponent(ViewPanel.class.getName(), stringTable[9], stringTable[104],
                        false);
                return;
            }
            if (ae.getSource() == viewItem3) {

                SharedApplicationData.singleton().
                        SharedString = stringTable[117];
                manager.showComponent(ViewPanel.class.getName(), stringTable[119], stringTable[64],
                        false);
                return;
            }
            if (ae.getSource() == viewItem2) {

                SharedApplicationData.singleton().
                        SharedString = stringTable[52];
                manager.showComponent(ViewPanel.class.getName(), stringTable[120], stringTable[88],
                        false);
                return;
            }
            if (ae.getSource() == viewItem1) {

                SharedApplicationData.singleton().
                        SharedString = stringTable[75];
                manager.showComponent(ViewPanel.class.getName(), stringTable[113], stringTable[37],
                        false);
                return;
            }
            if (ae.getSource() == pickSettingsItem) {

                String className = PickSettingsPanel.class.getName();
                String title = stringTable[55];
                manager.showComponent(className, title, stringTable[87], false);
                return;
            }
            if (ae.getSource() == pickPanelItem) {

                String className = PickPanel.class.getName();
                String title = stringTable[14];
                manager.showComponent(className, title, stringTable[118], false);
                return;
            }
            if (ae.getSource() == histogramItem) {

                // The histogram is requested by class name with empty titles.
                manager.showComponent(TraceHistogramPanel.class.getName(), "", "", true);
                return;
            }
            if (ae.getSource() == tracePickerItem) {

                // The trace picker and picking panel are passed as new instances, using the
                // three-argument form of showComponent.
                manager.showComponent(new TracePicker(true, false), "", "");
                return;
            }
            if (ae.getSource() == pickingPanelItem) {

                manager.showComponent(new PickingPanel(null), "", "");
                return;
            }
            if (ae.getSource() == addColumnItem) {

                // If the trace table would need more memory for another float column, an error is
                // shown and the dialog is not opened.
                if (model.getTraceData().traceTable().
                            needToExpandTableMemory(DataType.Float)) {
                    JOptionPane.showMessageDialog(null,
                            stringTable[129],
                            stringTable[69],
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                addColumnDialog.showDialog();
                if (addColumnDialog.confirmed == true) {
                    // The broadcast is sent only when the dialog was confirmed, so cancelling
                    // leaves listeners unaware of any change.
                    Messenger.broadcast(Messenger.Message.PickColumnAdded, null, null);
                }
                return;
            }
            if (ae.getSource() == rangePickItem) {

                rangeDialog.showDialog();
                // PicksChanged is broadcast only when the range scan completed; the trace table
                // branch below follows the same rule.
                if (rangeDialog.scanComplete) {
                    Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
                }
                return;
            }
            if (ae.getSource() == traceTableItem) {

                traceDialog.showDialog();
                if (traceDialog.scanComplete) {
                    Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
                }
                return;
            }
            if (ae.getSource() == columnPickItem) {

                // The column pick and combine dialogs are shared instances. Their done and applied
                // flags are checked right after open returns.
                ColumnPickDialog.getInstance().open(null);
                if (ColumnPickDialog.getInstance().done) {
                    Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
                }
                return;
            }

            if (ae.getSource() == combineItem) {

                CombineColumnsDialog.getInstance().open(null);
                if (CombineColumnsDialog.getInstance().applied) {
                    Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
                }
                return;
            }

            if (ae.getSource() == exportColumnItem) {

                // Column export is refused with a warning unless the setting read at the start of
                // this event matched.
                if (readWrite == false) {
                    JOptionPane.showMessageDialog(null,
                            stringTable[89],
                            stringTable[17],
                            JOptionPane.WARNING_MESSAGE);
                    return;
                }
                exportColumnDialog.open();

                return;
            }
            if (ae.getSource() == offsetItem) {

                // Offsets and quality check each hand a new action object to the model to execute.
                model.execute(new TraceTableOffsets());
                return;
            }
            if (ae.getSource() == qcItem) {

                model.execute(new QualityCheck());
                return;
            }

            if (ae.getSource() == settingsItem) {

                // From this branch onward, branches do not return after acting. Control continues
                // through the remaining source checks, which compare against other items, so only
                // the matching branch does any work.
                if (settingsDialog == null) {
                    settingsDialog = new PickingSettingsDialog();
                }
                settingsDialog.showDialog();
                // Settings are applied only when the dialog reports that it was accepted.
                if (settingsDialog.accepted) {
                    settingsDialog.apply();
                }
            }

            if (ae.getSource() == simpleExportDirItem) {

                String name = Tools_Chooser.getDirectory(stringTable[128]);
                // A null directory means the chooser was cancelled, so nothing is exported.
                if (name == null) {
                    return;
                }

                SimpleDirectoryExport action =
                        new SimpleDirectoryExport();
                action.directory = name;
                model.execute(action);
            }

            if (ae.getSource() == exportDirItem) {

                String name = Tools_Chooser.getDirectory(stringTable[56]);
                if (name == null) {
                    return;
                }

                DirectoryExport action =
                        new DirectoryExport();
                // The prompt appears only when the model has a selection. Yes sets useSelection,
                // while No or closing the prompt clears it; the selection is attached in either
                // case.
                if (model.getSelection() != null) {

                    int status = JOptionPane.showConfirmDialog(null,
                            stringTable[12],
                            "",
                            JOptionPane.YES_NO_OPTION);

                    action.useSelection = (status == JOptionPane.YES_OPTION);
                    action.selection = model.getSelection();

                }

                action.directory = name;
                model.execute(action);
            }
            if (ae.getSource() == syntheticItem) {

                if (syntheticDialog == null) {
                    syntheticDialog = new SyntheticSettingsDialog();
                }
                syntheticDialog.showDialog();
                // If the dialog was not accepted, no export runs. Otherwise the dialog's directory
                // and parameters are copied onto the action.
                if (syntheticDialog.accepted == false) {
                    return;
                }

                SyntheticExport action =
                        new SyntheticExport();
                action.fileName = syntheticDialog.getDirectory();
                action.options = syntheticDialog.getParameters();
                model.execute(action);

            }

            if (ae.getSource() == segyItem) {

                if (segyDialog == null) {
                    // The SEG-Y dialog is created once, with false, and shown again on later
                    // clicks.
                    segyDialog = new SegyDialog(false);
                }
                segyDialog.setVisible(true);
                if (segyDialog.accepted == false) {
                    return;
                }
            }

            if (ae.getSource() == exportFileAltItem) {

                String name = Tools_Chooser.getSaveFileName(stringTable[81]);
                if (name == null) {
                    return;
                }

                FileExportAlt action =
                        new FileExportAlt();
                // This uses the same selection prompt and text as exportFileItem below; only the
                // action class and the save-dialog title differ.
                if (model.getSelection() != null) {
                    int status = JOptionPane.showConfirmDialog(null,
                            stringTable[30],
                            "",
                            JOptionPane.YES_NO_OPTION);

                    action.useSelection = (status == JOptionPane.YES_OPTION);
                    action.selection = model.getSelection();

                }

                action.fileName = name;

                model.execute(action);
            }
            if (ae.getSource() == exportFileItem) {

                String name = Tools_Chooser.getSaveFileName(stringTable[98]);
                if (name == null) {
                    return;
                }

                FileExport action =
                        new FileExport();
                if (model.getSelection() != null) {
                    int status = JOptionPane.showConfirmDialog(null,
                            stringTable[30],
                            "",
                            JOptionPane.YES_NO_OPTION);

                    action.useSelection = (status == JOptionPane.YES_OPTION);
                    action.selection = model.getSelection();

                }

                action.fileName = name;
                model.execute(action);
                return;
            }

        } catch (Exception e) {
            // Every exception from any branch ends up here and is reported to ExceptionMonitor;
            // nothing is shown to the user at this point.
            ExceptionMonitor.add(e);
        }
    }


    /**
     * This is the number of slots in the text table. Entries are filled in decoding order,
     * starting at slot 0.
     */
    private static final int len = 130;
    /**
     * This is the key for the first part of the text. The second part switches to 52.
     */
    private static final int DEFAULT_KEY = 100;

    /**
     * These seven masks are chosen by character position modulo 7: position 0 uses KEY_7, and so
     * on down to position 6, which uses KEY_1.
     */
    private static final int KEY_7 = 70;
    private static final int KEY_6 = 16;
    private static final int KEY_5 = 87;
    private static final int KEY_4 = 31;
    private static final int KEY_3 = 62;
    private static final int KEY_2 = 103;
    private static final int KEY_1 = 78;

    private static final String[] stringTable;

    static {
        // Filling the slots with "" first means any slot no entry reaches reads as an empty string
        // instead of null.
        String[] strings = new String[len];
        java.util.Arrays.fill(strings, "");
        int count = 0;
        String s = "";
        int length = "".length();
        char chunk = ' ';
        // Position starts at -1 because the loop increments it before reading. The first entry is
        // read from 0, with the length given by the space character's code.
        int position = -1;
        int key = DEFAULT_KEY;
        boolean lastPart = false;

        while (true) {
            position++;
            // If an entry would run past the end of the source, an empty array is used, so that
            // slot gets an empty string.
            char[] chars = (position + chunk <= s.length() ? s.substring(position, position + chunk) : "").toCharArray();

            // each character is masked with the part key and a seven-step pattern
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = KEY_7;
                        break;
                    case 1:
                        mask = KEY_6;
                        break;
                    case 2:
                        mask = KEY_5;
                        break;
                    case 3:
                        mask = KEY_4;
                        break;
                    case 4:
                        mask = KEY_3;
                        break;
                    case 5:
                        mask = KEY_2;
                        break;
                    default:
                        mask = KEY_1;
                        break;
                }
                // Each character is XORed with key ^ mask. For the first character of an entry in
                // the first part, that is 100 ^ 70 = 34; in the second part it is 52 ^ 70 = 114.
                // Position 7 wraps back to KEY_7.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            // Each entry, even an empty one, uses up one slot. intern makes equal entries share a
            // single instance.
            strings[count++] = new String(chars).intern();

            // the character after each entry holds the length of the next one
            if ((position += chunk) < length) {
                chunk = s.charAt(position);
                continue;
            }
            // The first time a part runs out, the second part is set up below; the second time,
            // decoding stops.
            if (lastPart) {
                break;
            }

            // the second part starts with a fixed length and uses another key
            lastPart = true;
            s = "";
            length = "".length();
            // The first length of this part is set directly here, not read from a length
            // character. Position is reset to -1 so that the increment starts the read at 0.
            chunk = '\u001e';
            position = -1;
            key = 52;
        }

        // The table is assigned once, after both parts are decoded, and only read after that.
        stringTable = strings;
    }

}
