/*
 * A singleton modal dialog that overwrites a chosen target column of the dataset's trace table
 * with base + factor × second, computed row by row. open resets the flags, reloads the three
 * column lists and shows the dialog. Run asks for confirmation, walks every row writing floats and
 * reports progress through setPercentDone, which comes from the scanner-monitor interface. Close
 * calls RefractionManager.updatePicks only if a run has finished since the dialog was opened. All
 * captions, labels, messages and layout constraints come from the strings table built in the
 * static initializer.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.RefractionManager;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class ColumnFormulaDialog extends JDialog implements ActionListener, ITraceTableScannerMonitor {
    protected JButton runButton,closeButton;
    protected JTextField factorField;
    protected JTextField offsetField;
    protected ComboStringListWrapper baseColumnCombo, secondColumnCombo, targetColumnCombo;
    protected JProgressBar progressBar;
    protected JCheckBox skipNonPositiveBox;

    public boolean finished;

    /**
     * Created lazily by getInstance; the protected constructor keeps code outside this package and
     * its subclasses on that method.
     */
    protected static ColumnFormulaDialog instance;

    protected ColumnFormulaDialog()
    {
        runButton = new JButton(strings[5]);
        closeButton = new JButton(strings[15]);
        factorField = new JTextField(strings[12]);
        offsetField = new JTextField("");
        baseColumnCombo = new ComboStringListWrapper();
        secondColumnCombo = new ComboStringListWrapper();
        targetColumnCombo = new ComboStringListWrapper();
        progressBar = new JProgressBar();
        skipNonPositiveBox = new JCheckBox(strings[17]);
        finished=false;
        hasResult=false;
        try
        {
            getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            GridLayoutWidget specifyGridWidget = mainLayout.createGridLayoutWidget(3, strings[2], 0);
            int row = 0;
            specifyGridWidget.addSimple(row++, new JLabel(strings[4]), baseColumnCombo);
            specifyGridWidget.addSimple(row++, new JLabel(strings[8]), secondColumnCombo);
            specifyGridWidget.addSimple(row++, new JLabel(strings[16]), factorField);
            specifyGridWidget.addSimple(row++, new JLabel(strings[3]), targetColumnCombo);
            specifyGridWidget.addSimple(row++, new JLabel(strings[6]), offsetField);
            mainLayout.createLabel(strings[13], 2, 0);
            mainLayout.addComponent(skipNonPositiveBox, 0);
            // Checked by default, so unless the user unticks it, rows where either input is 0 or
            // negative are written with the offset instead of the formula result.
            skipNonPositiveBox.setSelected(true);
            // A maximum of 1000 gives tenths of a percent; setPercentDone multiplies by 10 to
            // match.
            progressBar.setMaximum(1000);
            mainLayout.addComponent(progressBar, 0);

            LinearLayoutWidget buttonRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3,null );
            buttonRow.addComponent(runButton,0);
            buttonRow.addComponent(closeButton,0);
            runButton.addActionListener(this);
            closeButton.addActionListener(this);
            buttonRow.addStretch(10);

            getContentPane().add(mainLayout,strings[10]);
            getContentPane().add(buttonRow,strings[9]);

            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            pack();
            setSize(this.getSize().width+100,this.getSize().height);
            this.setTitle(strings[0]);
            setLocationRelativeTo(null);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Returns the shared dialog and builds it on the first call; it returns null only if
     * construction throws past the constructor's own catch, after printing the stack trace.
     */
    public static ColumnFormulaDialog getInstance()
    {
        try {
            if (instance==null) {
                instance = new ColumnFormulaDialog();
            }
            return instance;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * True once a run has written every row; read by close to decide whether picks must be
     * refreshed, and cleared by close and open.
     */
    protected boolean hasResult;
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        try {
            // Close is handled before any field is parsed, so text in the factor or offset field
            // can never keep the dialog from closing.
            if (actionEvent.getSource()==closeButton) {
                if (hasResult) {
                    RefractionManager.getInstance().updatePicks();
                }
                hasResult=false;
                this.dispose();
                return;
            }
            // Both values are parsed for every non-close event, with 0 passed as the default and
            // ±2E07 as the bounds, then narrowed to float because the table is written with
            // putFloat.
            float factor=(float)Tools_Widget.extractDouble(factorField,0,-2E07,2E07);
            float offset=(float)Tools_Widget.extractDouble(offsetField,0,-2E07,2E07);

            if (actionEvent.getSource()==runButton) {
                boolean skipNonPostive=skipNonPositiveBox.isSelected();
                ITraceTable traces= RefractionModel.getInstance().getDataset().traceTable();
                String baseName = baseColumnCombo.getSelectedString();
                String secondName=secondColumnCombo.getSelectedString();
                String otherName=targetColumnCombo.getSelectedString();
                // Names the target column; any answer other than OK leaves the table untouched.
                int choice=JOptionPane.showConfirmDialog(this, strings[11] +otherName+"",strings[1], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
                if (choice==JOptionPane.OK_OPTION) {
                    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                    int colBase=traces.column_indexOfColumn(baseName);
                    int colSecond=traces.column_indexOfColumn(secondName);
                    int colOffsets =traces.column_indexOfColumn(otherName);

                    long traceIndex=0;
                    // Visits every row from 0 and re-reads rowCount on each test.
                    while (traceIndex<traces.rowCount()) {
                        float baseValue=traces.getFloat(traceIndex,colBase);
                        float secondValue=traces.getFloat(traceIndex,colSecond);
                        // skipped rows receive the offset value
                        float newValue=offset;
                        // Example with factor 0.5: base 2 and second 3 give 2 + 0.5 × 3 = 3.5;
                        // with skipping on, base 0 fails the test. With skipping off, every row
                        // gets the formula result.
                        if ((!skipNonPostive) || ((baseValue>0) && (secondValue>0)) ) {
                            newValue=baseValue+(factor*secondValue);
                        }
                        traces.putFloat(traceIndex,colOffsets,newValue);
                        // Updates on row 0 and every 100000th row after it; with 250000 rows the
                        // bar shows 0, 40 and 80 percent.
                        if ((traceIndex%100000)==0) {
                            double percent=(100.0*traceIndex)/traces.rowCount();
                            this.setPercentDone(percent);
                        }
                        traceIndex++;
                    }
                    // Set only after the loop ends, so a run that throws partway leaves earlier
                    // rows written but does not cause close to refresh picks.
                    hasResult=true;

                    this.setCursor(Cursor.getDefaultCursor());
                    // Cleared so the next run starts from an empty bar.
                    progressBar.setValue(0);
                    JOptionPane.showMessageDialog(null, strings[14] +otherName, strings[18], JOptionPane.ERROR_MESSAGE);
                }
            }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void setPercentDone(double pct) {
        try {
            // Clamping to 0..99.99 keeps the bar value between 0 and 999: 40.0 becomes 400, and
            // 150 becomes 999.
            pct=Math.max(pct,0);
            pct=Math.min(pct,99.99);

            progressBar.setValue((int) (pct*10));
            // actionPerformed runs the whole loop on the Swing event thread, so a normal repaint
            // request would not be handled until the loop ended; painting immediately makes
            // progress visible during the run.
            progressBar.paintImmediately(0,0,500,30);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Required by the monitor interface; messages are ignored.
     */
    public void setMessage(String s) {

    }

    protected void loadColumnChoices() {
        try {
            ITraceTable traces=RefractionModel.getInstance().getDataset().traceTable();
            // One list feeds all three combos, so base, second and target may be the same column.
            ArrayList<String> allColumns=traces.columns(strings[7]);
            this.baseColumnCombo.setStringArray(allColumns);
            this.secondColumnCombo.setStringArray(allColumns);
            this.targetColumnCombo.setStringArray(allColumns);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

    }

    /**
     * Resets both flags so that closing without running does not refresh picks; the dialog is
     * modal, so this call blocks until it is hidden or disposed.
     */
    public void open(String preferredType) {
        try {
            hasResult=false;
            finished=false;
            loadColumnChoices();
            progressBar.setValue(0);
            this.setVisible(true);
            this.requestFocus();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Filled once by the static initializer; the constructor and actionPerformed read it only
     * through fixed indexes.
     */
    static private final String[] strings;

    static {
        // Nineteen slots, pre-filled with empty strings so any slot the loop does not reach holds
        // "" and not null.
        String[] strs = new String[19];
        java.util.Arrays.fill(strs, "");
        int i = 0;
        String source = "";
        int sourceLength = source.length();
        int chunkLength = 17;
        int pos = -1;
        int seed = 97;
        boolean secondPart = false;
        // the table is packed in two sources; each chunk is prefixed by its length
        while (true) {
            // Stops once the next chunk would run past the end of the current source.
            if (pos + 1 + chunkLength > source.length()) break;
            String chunk = source.substring(++pos, pos + chunkLength);
            strs[i++] = decodeChunk(chunk, seed);
            if ((pos += chunkLength) < sourceLength) {
                // The character's numeric code becomes the length of the next chunk.
                chunkLength = source.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            source = "";
            sourceLength = source.length();
            // The second source starts with a chunk of 33 characters and uses its own seed.
            chunkLength = 33;
            pos = -1;
            seed = 54;
            secondPart = true;
        }
        strings = strs;
        instance = null;
    }

    /**
     * Uses the same scheme as the export dialog, XORing each character with seed^mask, with seven
     * masks chosen by position modulo 7, but with different mask values; the result is interned.
     */
    static private String decodeChunk(String chunk, int seed) {
        char[] data = chunk.toCharArray();
        for (int k = 0; k < data.length; k++) {
            int mask;
            switch (k % 7) {
                case 0:
                    mask = 62;
                    break;
                case 1:
                    mask = 40;
                    break;
                case 2:
                    mask = 59;
                    break;
                case 3:
                    mask = 52;
                    break;
                case 4:
                    mask = 66;
                    break;
                case 5:
                    mask = 93;
                    break;
                default:
                    mask = 66;
                    break;
            }
            data[k] = (char) (data[k] ^ (seed ^ mask));
        }
        return new String(data).intern();
    }

    }
