/*
 * A modal dialog that lets the user pick one column of the current dataset's trace table and asks
 * the dataset to export it. The constructor builds the layout once. loadAndShow reloads the column
 * list from RefractionModel and shows the dialog, blocking until it is hidden or disposed. The run
 * button exports and sets exported to true, which the caller can read once loadAndShow returns.
 * Button captions, labels, title and layout constraints all come from the strings table that the
 * static initializer builds.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class ColumnExportDialog extends JDialog implements ActionListener {
    protected JButton runButton,closeButton;
    protected ComboStringListWrapper columnCombo;
    /**
     * Reset to false by each loadAndShow and set true only after exportColumn returns without
     * throwing, so closing the window or a failed export leaves it false.
     */
    public boolean exported;

    public ColumnExportDialog()
    {
        runButton = new JButton(strings[2]);
        closeButton = new JButton(strings[0]);
        columnCombo = new ComboStringListWrapper();
        exported=false;
        try
        {
            getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            GridLayoutWidget specifyGridWidget = mainLayout.createGridLayoutWidget(3,  0);
            int row = 0;
            specifyGridWidget.addSimple(row++, new JLabel(strings[4]), columnCombo);
            // Set while the combo is still empty; loadAndShow supplies the items later.
            columnCombo.setPreferredSelected(strings[6]);
            mainLayout.addStretch(10);

            LinearLayoutWidget buttonRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3,null );
            buttonRow.addComponent(runButton,0);
            buttonRow.addComponent(closeButton,0);
            runButton.addActionListener(this);
            closeButton.addActionListener(this);
            buttonRow.addStretch(10);

            // Both panels are placed using BorderLayout constraints taken from the strings table;
            // an entry that is not a valid region name throws and ends construction in the catch
            // below.
            getContentPane().add(mainLayout,strings[5]);
            getContentPane().add(buttonRow,strings[3]);

            // Application modality makes setVisible(true) in loadAndShow block until this dialog
            // is hidden or disposed.
            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            // The window's close box only hides the dialog and never touches exported, so it stays
            // false.
            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            pack();
            // Widens the packed size by 100 pixels and keeps the packed height.
            setSize(this.getSize().width+100,this.getSize().height);
            this.setTitle(strings[1]);
            setLocationRelativeTo(null);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void loadAndShow() {
        try {
            // Cleared before showing so a flag from an earlier export does not carry over.
            this.exported=false;
            ITraceTable traces= RefractionModel.getInstance().getDataset().traceTable();
            ArrayList<String>allColumns = traces.columns();
            // Refilled on every call, so columns added to the trace table since the last open also
            // appear.
            columnCombo.setStringArray(allColumns);
            this.setVisible(true);
            this.requestFocus();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Returns true unconditionally; subclasses may override it.
     */
    protected boolean isConfirmable() {
        return true;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        try {
            if (actionEvent.getSource()==runButton) {
                RefractionModel.getInstance().getDataset().traceTable();
                String column = columnCombo.getSelectedString();
                // The wait cursor is restored below on success or in the catch block if
                // exportColumn throws.
                this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                RefractionModel.getInstance().getDataset().exportColumn(column,false);
                this.setCursor(Cursor.getDefaultCursor());
                this.exported=true;
                // Disposing ends the modal wait inside loadAndShow.
                this.dispose();
            }
            if (actionEvent.getSource()==closeButton) {
                this.dispose();
            }
        }
        catch (Exception ex) {
            this.setCursor(Cursor.getDefaultCursor());
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Filled once in the static initializer; the constructor reads it only through fixed indexes.
     */
    static private final String[] strings;

    static {
        // Pre-filled with empty strings so any slot the loop never reaches holds "" and not null.
        String[] strs = new String[7];
        java.util.Arrays.fill(strs, "");
        int i = 0;
        String source = "";
        int sourceLength = source.length();
        int chunkLength = 6;
        int pos = -1;
        int seed = 83;
        boolean secondPart = false;
        // the table is packed in two sources; each chunk is prefixed by its length
        while (true) {
            // Stops once the next chunk would run past the end of the current source.
            if (pos + 1 + chunkLength > source.length()) break;
            // The ++pos skips the length character. On the first pass pos is -1 and chunkLength is
            // 6, so this reads substring(0,6), and pos then becomes 6, the index of the next
            // length character.
            String chunk = source.substring(++pos, pos + chunkLength);
            strs[i++] = decodeChunk(chunk, seed);
            if ((pos += chunkLength) < sourceLength) {
                // The character's numeric code becomes the length of the next chunk.
                chunkLength = source.charAt(pos);
                continue;
            }
            // After the second source the table is complete; after the first, the loop restarts on
            // the second source with its own first length and seed.
            if (secondPart) {
                break;
            }
            source = "";
            sourceLength = source.length();
            chunkLength = 6;
            pos = -1;
            seed = 100;
            secondPart = true;
        }
        strings = strs;
    }

    /**
     * XORs each character with seed^mask, where mask cycles through seven constants by position
     * modulo 7; XOR undoes itself, so the same routine also encodes. The result is interned so
     * equal strings share one instance.
     */
    static private String decodeChunk(String chunk, int seed) {
        char[] data = chunk.toCharArray();
        for (int k = 0; k < data.length; k++) {
            int mask;
            switch (k % 7) {
                case 0:
                    mask = 75;
                    break;
                case 1:
                    mask = 88;
                    break;
                case 2:
                    mask = 63;
                    break;
                case 3:
                    mask = 1;
                    break;
                case 4:
                    mask = 13;
                    break;
                case 5:
                    mask = 122;
                    break;
                default:
                    mask = 33;
                    break;
            }
            data[k] = (char) (data[k] ^ (seed ^ mask));
        }
        return new String(data).intern();
    }
}
