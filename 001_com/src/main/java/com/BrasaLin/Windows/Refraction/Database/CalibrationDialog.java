/*
 * Modal Swing dialog that takes three reference points (x, y and a target value) and a chosen
 * table column, fits a plane through the points, and writes the plane's value at each shot and
 * receiver row into that column. Construction reads stored point values from the model's parameter
 * tree into a three-row grid of text fields and fills the column combo from the database. Both
 * buttons first write the fields back into the parameters. Apply then runs the fit, updates both
 * tables in memory, writes the column to the database and refreshes the model, closing only on
 * success. All label text, parameter keys and column names come from a string table built once by
 * decodeStrings, and failures at each stage go to ExceptionMonitor.add rather than propagating.
 */
package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.PlaneFit;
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
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class CalibrationDialog extends JDialog implements 
GenericObjectListener.Listener, ActionListener {
	/**
	 * Filled once at class load; every label, key and column name below indexes into it, so moving
	 * an entry changes what each use refers to.
	 */
	private static final String[] strings = decodeStrings();

	/**
	 * Captured in the constructor; saveFields and applyCalibration rely on it being set, while
	 * getDatabase fetches the instance again itself.
	 */
	protected RefractionModel session;
    protected JButton saveButton = new JButton(strings[1]);
    protected JButton applyButton = new JButton(strings[22]);
    protected ComboStringListWrapper columnCombo = new ComboStringListWrapper();
    /**
     * One field per reference row, indices 0 to 2, kept in step across the three lists so index i
     * in each belongs to the same point.
     */
    protected ArrayList<JTextField> xFields = new ArrayList<JTextField>();
    protected ArrayList<JTextField> yFields = new ArrayList<JTextField>();
    protected ArrayList<JTextField> zFields = new ArrayList<JTextField>();

    private static String[] decodeStrings() {
        // Thirty slots prefilled with empty strings so any slot the blocks do not reach is never
        // null; the second block continues at the count returned by the first.
        String[] decoded = new String[30];
        java.util.Arrays.fill(decoded, "");
        int count = decodeBlock("", (char) 6, 20, decoded, 0);
        decodeBlock("", (char) 4, 39, decoded, count);
        return decoded;
    }

    // Each segment is XOR-masked and followed by the length of the next one.
    private static int decodeBlock(String blob, char firstLength, int key,
            String[] out, int count) {
        int length = blob.length();
        char segmentLength = firstLength;
        // Starts at -1 so the increment at the top of each pass lands on the first segment, and on
        // later passes steps over the length character read at the end of the previous pass.
        int pos = -1;
        while (true) {
            pos++;
            // A segment that would run past the end of the blob becomes empty instead of throwing.
            char[] chars = (pos + segmentLength <= blob.length() ? blob.substring(pos, pos + segmentLength) : "")
                    .toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 71;
                        break;
                    case 1:
                        mask = 72;
                        break;
                    case 2:
                        mask = 111;
                        break;
                    case 3:
                        mask = 35;
                        break;
                    case 4:
                        mask = 63;
                        break;
                    case 5:
                        mask = 45;
                        break;
                    default:
                        mask = 81;
                        break;
                }
                // Each character is XORed with key ^ mask, where mask cycles with period seven by
                // position within the segment; for key 20 the first character uses 20 ^ 71 = 83.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            out[count++] = new String(chars).intern();
            pos += segmentLength;
            // Stops once the cursor reaches or passes the end, returning the next free slot index
            // so a caller can append another block.
            if (pos >= length) {
                return count;
            }
            segmentLength = blob.charAt(pos);
        }
    }

    public CalibrationDialog() {
        try {
            // The whole constructor runs inside one try, so a failure here leaves a partly built
            // dialog that is never shown.
            session = RefractionModel.getInstance();
            ParameterTree tree = session.getParameters()
                    .ParameterTree_get(strings[14]);

            getContentPane().setLayout(new BorderLayout());
            GridLayoutWidget pointGrid;
            LinearLayoutWidget buttonsLayout;
            LinearLayoutWidget columnsLayout = new
                    LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            LinearLayoutWidget inputLayout = columnsLayout
                    .createLinearLayoutWidget(
                            LinearLayoutWidget.Direction.Vertical, 3, strings[
                                    17], 0);
            inputLayout.addComponent(columnCombo, 0);
            columnCombo.listener().addListener(this);

            pointGrid = columnsLayout.createGridLayoutWidget(3, 0);
            int rowIt = 0;
            // Rows are labelled 1 to 3 for display while parameter keys use suffixes 0 to 2; the
            // first row shows label suffix 1 and reads key suffix 0.
            while (rowIt < 3) {
                String row = String.valueOf(rowIt + 1);
                String label = strings[15] + row;
                JTextField xField = new JTextField("");
                JTextField yField = new JTextField("");
                JTextField zField = new JTextField("");

                pointGrid.addSimple(rowIt, new JLabel(label), xField,
                        yField, zField);
                xFields.add(xField);
                yFields.add(yField);
                zFields.add(zField);

                // Missing keys default to empty text, which later fails number parsing in
                // applyCalibration.
                xField.setText(tree.string_get(strings[9] + rowIt, ""));
                yField.setText(tree.string_get(strings[8] + rowIt, ""));
                zField.setText(tree.string_get(strings[18] + rowIt, ""));
                rowIt++;
            }

            buttonsLayout = new LinearLayoutWidget(LinearLayoutWidget
                    .Direction.Horizontal, 3, null);
            buttonsLayout.addStretch(10);
            buttonsLayout.addComponent(applyButton, 0);
            buttonsLayout.addComponent(saveButton, 0);
            buttonsLayout.addStretch(10);

            applyButton.addActionListener(this);
            saveButton.addActionListener(this);

            getContentPane().add(columnsLayout, strings[23]);
            getContentPane().add(buttonsLayout, strings[20]);
            // Because the dialog is application modal, setVisible(true) below blocks until the
            // dialog is closed, so requestFocus runs only afterwards.
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            pack();
            // Called after pack, so the dialog's size is computed before the combo holds any
            // column names.
            populateColumnCombo();
            setTitle(strings[21]);
            setLocationRelativeTo(null);
            setVisible(true);
            requestFocus();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void populateColumnCombo() {
        try {
            boolean editMode = true;
            boolean replaceMode = true;

            DatabaseConnection database = getDatabase();
            ArrayList<String> columnNames = null;
            if (editMode && !replaceMode) {
                columnNames = database.getColumnNames(strings[11]);
            }
            if (!editMode && replaceMode) {
                columnNames = database.getColumnNames(strings[2]);
            }
            // With both flags true, this branch is the one that runs, offering the list
            // getCommonColumnNames returns for the tables named by strings[10] and strings[3].
            if (editMode && replaceMode) {
                columnNames = database.getCommonColumnNames(strings[10], strings[3]);
            }

            // Without a column list the combo is disabled and its contents are left unchanged.
            boolean enableFlag = columnNames != null;
            columnCombo.setEnabled(enableFlag);

            // Names in this list are removed from the offered choices; ArrayList.remove drops only
            // the first match, so a name the database returns twice stays once.
            ArrayList<String> system = new ArrayList<String>();
            system.add(strings[19]);
            system.add(strings[16]);
            system.add(strings[24]);
            system.add(strings[26]);
            system.add(strings[29]);
            system.add(strings[6]);
            system.add(strings[28]);
            system.add(strings[0]);
            system.add(strings[27]);

            if (columnNames != null) {
                for (String systemName : system) {
                    if (columnNames.contains(systemName)) {
                        columnNames.remove(systemName);
                    }
                }
                columnCombo.setStringArray(columnNames);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Stores the nine field texts unparsed under the subtree named by strings[25], with keys
     * suffixed 0 to 2, then persists the parameters through the model.
     */
    protected void saveFields() {
        try {
            ParameterTree tree = session.getParameters().
                    ParameterTree_get(strings[25]);

            int rowIt = 0;
            while (rowIt < 3) {
                String row;
                tree.string_put(strings[12] + rowIt, xFields.get(rowIt)
                        .getText());

                row = String.valueOf(rowIt);
                tree.string_put(strings[4] + row, yFields
                        .get(rowIt).getText());

                row = String.valueOf(rowIt);
                tree.string_put(strings[13] + row, zFields
                        .get(rowIt).getText());
                rowIt++;
            }

            session.saveParameters();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Returns true only if every step from parsing to refresh succeeds; on any exception it
     * reports it, resets the cursor to default and returns false so the dialog stays open.
     */
    protected boolean applyCalibration() {
        try {
            PlaneFit fit = new PlaneFit();
            int rowIt = 0;
            while (rowIt < 3) {
                // Double.valueOf throws on empty or non-numeric text, so one bad field aborts the
                // apply before any table is touched.
                double localX = Double.valueOf(xFields.get(rowIt)
                        .getText());
                double localY = Double.valueOf(yFields.get(rowIt)
                        .getText());
                double worldZ = Double.valueOf(zFields.get(rowIt)
                        .getText());

                fit.addRow(localX, localY, worldZ);
                rowIt++;
            }
            // After fit, coefX, coefY and intercept give value = coefX*x + coefY*y + intercept,
            // evaluated below.
            fit.fit();

            // Evaluate the fitted plane for every shot and receiver row.
            Table_Abstract table;
            String column = columnCombo.getSelectedString();
            int tableIt = 0;
            // Pass 0 uses the shot table and pass 1 swaps in the receiver table, so both receive
            // the same plane.
            while (tableIt <= 1) {
                table = session.shotTable();
                if (tableIt == 1) {
                    table = session.receiverTable();
                }

                int xCol = table.column_indexOfColumn(strings[5]);
                int yCol = table.column_indexOfColumn(strings[7]);
                int colIt = table.column_indexOfColumn(column);
                int rowIt1 = 0;
                while (rowIt1 < table.row_count()) {
                    double localX1 = table.getDouble(rowIt1, xCol);
                    double localY1 = table.getDouble(rowIt1, yCol);
                    // Example: with coefX 0.5, coefY -0.2 and intercept 100, a row at x 10, y 20
                    // gets 5 - 4 + 100 = 101.
                    double elevation = fit.coefX * localX1 + fit
                            .coefY * localY1 + fit.intercept;

                    // Only the in-memory table changes here; the database receives the new values
                    // through writeColumn below.
                    table.putDouble(rowIt1, colIt, elevation);
                    rowIt1++;
                }
                tableIt++;
            }

            // If writing the receiver column throws after the shot column was written, only the
            // shot column is stored and the method returns false.
            DatabaseConnection database = session.getDatabase();
            database.writeColumn(session.shotTable(), column);
            database.writeColumn(session.receiverTable(), column);
            session.refresh();

            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            try {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            } catch (Exception e2) {
                ExceptionMonitor.add(e2);
            }
        }
        return false;
    }

    /**
     * Returns null after reporting the exception when the model cannot be reached;
     * populateColumnCombo then throws on that null and reports it too.
     */
    protected DatabaseConnection getDatabase() {
        DatabaseConnection database = null;
        try {
            database = RefractionModel.getInstance().getDatabase();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return database;
    }

    public void handleGenericObjectListener(Object subject, Object message) {

    }

    public void actionPerformed(ActionEvent event) {
        try {
            // Apply saves the fields first, so typed values are kept even when calibration fails
            // and the dialog stays open for correction.
            if (event.getSource() == applyButton) {
                saveFields();
                if (!applyCalibration()) {
                    return;
                }
                dispose();
            } else if (event.getSource() == saveButton) {
                // Save persists the fields and closes without touching either table.
                saveFields();
                dispose();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

}
