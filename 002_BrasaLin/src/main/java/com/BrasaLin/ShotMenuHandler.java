/*
 * Builds a menu on the given menu bar and routes every item's clicks through actionPerformed. That
 * method compares the event source with the stored item fields, then opens a named panel through
 * the shared component manager, runs a calibration dialog and shows the resulting ensemble, or
 * writes shot ensembles to a chosen file. Captions and names come from a static string table
 * filled when the class loads, before any instance field reads it. Exceptions in construction and
 * handling are recorded in ExceptionMonitor instead of propagating. Flags2.mode, read once per
 * call, switches actionPerformed and exportEnsemble to alternate behaviour.
 */
package com.BrasaLin;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import com.BrasaLin.Refraction.RefractionModel;

public class ShotMenuHandler implements ActionListener {
    /**
     * Fourteen entries, filled in order by the static block. They supply captions, panel titles,
     * writer header arguments, a column name and a progress format.
     */
    private static final String[] strings;

    /**
     * Reading strings[2] here is possible only because the static block runs at class
     * initialisation, before any instance field initializer.
     */
    protected JMenu menu = new JMenu(strings[2]);
    protected JMenuItem processingItem;
    protected JMenuItem exportItem;
    protected JMenuItem placeholderItem;
    protected JMenuItem settingsItem;
    protected JMenuItem headerSelectItem;
    protected JMenuItem shotTableItem;
    protected JMenuItem traceDisplayItem;
    protected JMenuItem exportTraceItem;
    protected JMenuItem skipItem;
    protected JMenuItem nearestItem;
    protected JMenuItem ensembleFileItem;

    public ShotMenuHandler(JMenuBar menuBar) {
        // Items appear in the order added, with the first four above the separator.
        try {
            menuBar.add(this.menu);
            this.processingItem = addMenuItem(this.menu, strings[3]);
            this.exportItem = addMenuItem(this.menu, strings[4]);
            this.exportTraceItem = addMenuItem(this.menu, "");
            this.skipItem = addMenuItem(this.menu, "");
            this.menu.addSeparator();
            this.traceDisplayItem = addMenuItem(this.menu, strings[1]);
            this.shotTableItem = addMenuItem(this.menu, strings[6]);
            this.headerSelectItem = addMenuItem(this.menu, strings[8]);
            this.settingsItem = addMenuItem(this.menu, strings[5]);
            this.nearestItem = addMenuItem(this.menu, "");
            this.ensembleFileItem = addMenuItem(this.menu, "");
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Every item is wired to this one handler, which is why actionPerformed must tell items apart
     * by comparing event.getSource() with the fields. After logging a failure it returns null.
     */
    protected JMenuItem addMenuItem(JMenu menu, String title) {
        try {
            JMenuItem item = new JMenuItem(title);
            menu.add(item);
            item.addActionListener(this);
            return item;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    /**
     * The exception built from strings[0] is caught locally and recorded in ExceptionMonitor, so
     * callers see a normal return.
     */
    protected void raiseError() throws Exception {
        try {
            throw new Exception(strings[0]);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Asks for a file name and finds the shot column by name in the model's shot table. It builds
     * the first row's shot once to learn the trace length, then writes shots in row order,
     * rebuilding the same Ensemble object each time.
     */
    protected void exportEnsemble() {
        int mode = Flags2.mode;
        try {
            String fileName = Tools_Chooser.getFileName();
            Table_Abstract shotTable = RefractionModel.current().shotTable();
            int shotColumn = shotTable.column_indexOfColumn(strings[12]);
            int shot = shotTable.getInt(0, shotColumn);
            Ensemble ensemble = new Ensemble();
            RefractionModel.current().ensemble_Shot(ensemble, shot, true);
            // The writer is sized once from trace 0 of the first shot, and that size is used for
            // every ensemble written after it.
            int sampleCount = ensemble.trace(0).data().length();
            // Caps the export at 100 shots: a 250-row table writes rows 0 to 99, and a 40-row
            // table writes all 40.
            int count = Math.min(100, shotTable.row_count());
            TraceFileWriter writer = new TraceFileWriter(fileName, sampleCount);
            writer.writeHeader(strings[11], strings[12], count);
            int index = 0;
            while (index < count) {
                shot = shotTable.getInt(index, shotColumn);
                RefractionModel.current().ensemble_Shot(ensemble, shot, true);
                writer.writeEnsemble(ensemble, shot, -9999, -9999);
                // Prints the zero-based row index against the full row count, so a 250-row table
                // reports up to 99 of 250.
                System.out.println(String.format(strings[13], index, shotTable.row_count()));
                index++;
                // With Flags2.mode nonzero, only the first shot is written before the method
                // returns.
                if (mode != 0) {
                    return;
                }
            }
            writer.close();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Empty here; skipItem does nothing in normal mode unless a subclass overrides this.
     */
    protected void onSkip() {}

    @Override
    public void actionPerformed(ActionEvent event) {
        // Mode is read once on entry, so one event never mixes the two dispatch paths.
        int mode = Flags2.mode;
        try {
            IComponentManager componentManager = SharedApplicationData.singleton().getComponentManager();
            Object source = event.getSource();

            // Alternate dispatch taken when the mode flag is set.
            if (mode != 0) {
                // Only skipItem and shotTableItem react in this mode. The skip item runs the
                // export, and the shot-table item opens the settings panel under strings[5]. Every
                // other item is ignored.
                if (source == this.skipItem) {
                    exportEnsemble();
                } else if (source == this.shotTableItem) {
                    componentManager.showComponent(SettingsPanel.class.getName(), strings[5], strings[5], true);
                }
                return;
            }

            // Each branch returns after its work, so at most one action runs per event.
            if (source == this.skipItem) {
                onSkip();
                return;
            }
            if (source == this.exportTraceItem) {
                exportEnsemble();
                return;
            }
            if (source == this.shotTableItem) {
                componentManager.showComponent(ShotTablePanel.class.getName(), strings[6], strings[6], true);
                return;
            }
            if (source == this.headerSelectItem) {
                componentManager.showComponent(HeaderSelectPanel.class.getName(), strings[8], strings[8], true);
                return;
            }
            if (source == this.traceDisplayItem) {
                componentManager.showComponent(TraceDisplayPanel.class.getName(), strings[10], strings[10], true);
                return;
            }
            if (source == this.exportItem) {
                componentManager.showComponent(ExportPanel.class.getName(), strings[7], strings[7], true);
                return;
            }
            if (source == this.processingItem) {
                componentManager.showComponent(ProcessingPanel.class.getName(), strings[9], strings[9], true);
                return;
            }
            if (source == this.settingsItem) {
                componentManager.showComponent(SettingsPanel.class.getName(), strings[5], strings[5], true);
                return;
            }
            if (source == this.nearestItem) {
                // Built with no owner and empty strings; nothing further happens unless the user
                // accepts the dialog.
                CalibrationDialog dialog = new CalibrationDialog(null, "", "", "", "", "");
                dialog.showDialog();
                if (!dialog.accepted) {
                    return;
                }
                // The four dialog fields feed NearestTraceSelector in order. The filled ensemble
                // is shown in a new EnsembleTablePane titled strings[10].
                Ensemble ensemble = new Ensemble();
                NearestTraceSelector.selectNearestTraces(ensemble, dialog.getValue(0, 0.0, -1.0E9, 1.0E9), dialog.getValue(1, 0.0, -1.0E9, 1.0E9),
                        dialog.getValue(2, 100.0, 0.0, 1.0E9), dialog.getInt(3, 24, 1, 100000));
                EnsembleTablePane pane = new EnsembleTablePane();
                pane.setEnsemble(ensemble);
                componentManager.showComponent(pane, strings[10], strings[10]);
                return;
            }
            if (source == this.ensembleFileItem) {
                String fileName = Tools_Chooser.getFileName();
                // A null name from the chooser ends the action before any model access.
                if (fileName == null) {
                    return;
                }
                Ensemble ensemble = new Ensemble();
                // Uses the shot number at row 0, column 0 of the shot table, whereas
                // exportEnsemble finds the shot column by name.
                RefractionModel.current().ensemble_Shot(ensemble, RefractionModel.current().shotTable().getInt(0, 0), true);
                FloatArrayWrapper data = ensemble.trace(0).data();
                // First-sample coordinate, sample interval and length all come from trace 0, so
                // the written layout follows that trace.
                new EnsembleFileIO().writeFile(fileName, ensemble, data.getFirstSampleCoord_WithShifts(), data.getSampleInterval(), data.length());
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    static {
        // Decodes the string table.
        strings = new String[14];
        // The first pass has cap -1 and takes the default branch, writing slot 0. Each later case
        // k writes slot k+1 and sets cap to k+1. Case 12 writes slot 13 and leaves the loop, so
        // all fourteen slots are filled exactly once.
        int index = 0;
        int cap = -1;
        String block = "";
        decode:
        while (true) {
            int li = cap;
            char[] chars = block.toCharArray();
            int i = chars.length, ci = 0;
            // Each character is XORed with one of five keys chosen by its position modulo 5, so
            // the keys repeat every five characters.
            while (i > ci) {
                char c = chars[ci];
                switch (ci % 5) {
                case 0: c ^= 114; break;
                case 1: c ^= 52;  break;
                case 2: c ^= 112; break;
                case 3: c ^= 14;  break;
                default:
                        c ^= 105; break;
                }
                chars[ci++] = c;
            }
            // intern() returns the pooled instance, so equal entries share one String object.
            String value = new String(chars).intern();
            switch (li) {
            case 0: strings[index] = value; index = 2; block = ""; cap = 1; break;
            case 1: strings[index] = value; index = 3; block = ""; cap = 2; break;
            case 2: strings[index] = value; index = 4; block = ""; cap = 3; break;
            case 3: strings[index] = value; index = 5; block = ""; cap = 4; break;
            case 4: strings[index] = value; index = 6; block = ""; cap = 5; break;
            case 5: strings[index] = value; index = 7; block = ""; cap = 6; break;
            case 6: strings[index] = value; index = 8; block = ""; cap = 7; break;
            case 7: strings[index] = value; index = 9; block = ""; cap = 8; break;
            case 8: strings[index] = value; index = 10; block = ""; cap = 9; break;
            case 9: strings[index] = value; index = 11; block = ""; cap = 10; break;
            case 10: strings[index] = value; index = 12; block = ""; cap = 11; break;
            case 11: strings[index] = value; index = 13; block = ""; cap = 12; break;
            case 12: strings[index] = value; break decode;
            default: strings[index] = value; index = 1; block = ""; cap = 0; break;
            }
        }
    }
}
