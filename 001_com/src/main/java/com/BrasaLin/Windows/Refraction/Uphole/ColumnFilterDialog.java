/*
 * Builds a modal dialog for defining a list of column filter rows against the active table of the
 * refraction project. Each row holds three combo boxes, all filled with the same sorted list of
 * the table's column names, with a blank entry first and a few reserved names left out. The add
 * and remove buttons grow or shrink the grid one row at a time, up to twenty rows, and rebuild the
 * OK, cancel and spacer widgets below the last row. A caller runs display(), which blocks until OK
 * or cancel disposes the dialog, and then reads accepted, selectAllFlag and rows.
 */
package com.BrasaLin.Windows.Refraction.Uphole;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ColumnFilterDialog extends JDialog implements ActionListener, GenericObjectListener.Listener  {

    protected GridLayoutWidget controlGrid;
    protected ComboStringListWrapper headerCombo;
    protected JCheckBox enableCheck = new JCheckBox(strings[10]);
    protected JButton addButton = new JButton(strings[3]);
    protected JButton removeButton = new JButton("");
    protected JLabel spacerLabel = new JLabel(" ");
    protected JButton okButton = new JButton(strings[16]);
    protected JButton cancelButton = new JButton(strings[11]);
    protected JLabel headerLabel = new JLabel(" ");
    /**
     * Set true only after OK passes validation and false on cancel, so a caller checks it after
     * display() returns.
     */
    public boolean accepted = false;
    /**
     * Copies the check box state at the moment OK is accepted.
     */
    public boolean selectAllFlag = false;
    /**
     * Holds the filter rows in grid order, so list index i sits on grid row i+1; the constructor
     * adds the first row and OK validates every entry.
     */
    public ArrayList<FilterRow> rows = new ArrayList<>();
    private static final String[] strings;

    // Decodes the encoded string table, read in length-prefixed chunks from two blocks
    static {
        // Slots that the loop never writes keep the fill value, so lookups into the table never
        // return null.
        String[] decoded = new String[24];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = 8;
        int pos = -1;
        int key = 59;
        boolean lastBlock = false;
        while (true) {
            pos++;
            // A chunk that would run past the end of the current block gives an empty array, which
            // is stored as an empty string.
            char[] chars = (pos + chunkLength <= data.length() ? data.substring(pos, pos + chunkLength) : "").toCharArray();
            for (int n = 0; n < chars.length; n++) {
                int mask;
                // The mask cycles over seven positions within a chunk and is combined with the
                // block key before the XOR.
                switch (n % 7) {
                    case 0:
                        mask = 40;
                        break;
                    case 1:
                        mask = 96;
                        break;
                    case 2:
                        mask = 118;
                        break;
                    case 3:
                        mask = 93;
                        break;
                    case 4:
                        mask = 45;
                        break;
                    case 5:
                        mask = 108;
                        break;
                    default:
                        mask = 68;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            // The character just after a chunk holds the length of the next chunk, so the loop
            // reads lengths and text in turn.
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            // After the second block is read, the loop ends; the first time through it switches to
            // the second block with its own chunk length and key.
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = 6;
            pos = -1;
            key = 37;
            lastBlock = true;
        }
        strings = decoded;
    }

    public ColumnFilterDialog()
    {
        super();

        try
        {
            setTitle(strings[17]);
            getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget vLayout = LinearLayoutWidget.vert(3, null);
            getContentPane().add(vLayout, strings[7]);

            vLayout.createHorizontal(3, strings[19], 0);

            GridLayoutWidget headerLayout = vLayout.createGridLayoutWidget(3, 0);
            headerLayout.addSimple(0, new JLabel(strings[5]), headerCombo);

            GridLayoutWidget addLayout = vLayout.createGridLayoutWidget(3, 0);

            enableCheck.setSelected(false);
            enableCheck.addActionListener(this);
            addButton.addActionListener(this);
            addLayout.addSimple(0, headerLabel, new JLabel(" "),new JLabel(" "),new JLabel(" "),  addButton);

            ArrayList<String> columnNames = new ArrayList<>();
            // A column named after the active table plus a suffix is excluded, as are three other
            // fixed names, matched without regard to case.
            String test = RefractionModel.getInstance().getProject().getActiveTable().name()+strings[15];

            Iterator<String> columnNameIterator = RefractionModel.getInstance().getProject().getActiveTable().column_listOfNames().iterator();
            while( columnNameIterator.hasNext() )
            {
                String cname = columnNameIterator.next();
                if ( !cname.equalsIgnoreCase(test) && !cname.equalsIgnoreCase(strings[2]) && !cname.equalsIgnoreCase(strings[6]) && !cname.equalsIgnoreCase(strings[8]))
                    columnNames.add(cname);
            }
            // Sorting comes before the blank is inserted, so index 0 is always the blank entry,
            // which the OK check reads as nothing chosen.
            Collections.sort(columnNames);
            columnNames.add(0," ");

            // Grid row 0 holds the four header labels; filter rows start at grid row 1.
            controlGrid = vLayout.createGridLayoutWidget(0, 10);
            controlGrid.addComponent(new JLabel(strings[21]), 0, 0, 1, 10);
            controlGrid.addComponent(new JLabel(strings[18]), 0, 1, 1, 6);
            controlGrid.addComponent( new JLabel(strings[14]), 0, 2, 1, 6);
            controlGrid.addComponent( new JLabel(strings[0]), 0, 3, 1, 6);

            FilterRow row = new FilterRow();
            row.rowLabel.setText("");
            row.columnCombo.setStringArray(columnNames);
            row.operatorCombo.setStringArray(columnNames);
            row.valueCombo.setStringArray(columnNames);
            // The first row gets no remove button, so it can never be removed.
            controlGrid.addComponent( row.rowLabel,1,0, 0, 10);
            controlGrid.addComponent( row.columnCombo,1,1, 0, 6);
            controlGrid.addComponent( row.operatorCombo, 1, 2, 0, 6);
            controlGrid.addComponent( row.valueCombo, 1, 3, 0, 6);
            rows.add(row);
            row.columnCombo.listener().addListener(this);
            row.operatorCombo.listener().addListener(this);
            row.valueCombo.listener().addListener(this);

            // The value combo is usable only while the check box is selected, matching the OK
            // check, which tests it only in that case.
            row.valueCombo.setEnabled(enableCheck.isSelected());

            spacerLabel = new JLabel(" ");
            okButton = new JButton(strings[16]);
            cancelButton = new JButton(strings[11]);
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            // Grid row 2 is left as a gap and the OK and cancel buttons go on row 3, just below
            // the single filter row.
            controlGrid.addComponent(new JLabel(" "),2,1,0,6);
            controlGrid.addComponent(okButton,3,1, 0, 6);
            controlGrid.addComponent(cancelButton,3,3, 0, 6);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

    }

    public void display()
    {
        try
        {
            // Because the dialog is application modal, setVisible blocks until an OK or cancel
            // action disposes it or the window is hidden.
            setModalityType(ModalityType.APPLICATION_MODAL);
            // Closing from the title bar fires no button action, so accepted keeps its value and a
            // caller reads that as not confirmed.
            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            pack();
            setLocationRelativeTo(null);
            setVisible(true);
            requestFocus();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected void reloadColumnNames()
    {
        try
        {
            ArrayList<String> columnNames = new ArrayList<>();
            // Here the blank entry goes in first and the names that follow stay in table order,
            // without sorting.
            columnNames.add(" ");
            String test = RefractionModel.getInstance().getProject().getActiveTable().name()+strings[15];

            Iterator<String> columnNameIterator = RefractionModel.getInstance().getProject().getActiveTable().column_listOfNames().iterator();
            while( columnNameIterator.hasNext() )
            {
                String cname = columnNameIterator.next();
                if ( !cname.equalsIgnoreCase(test) && !cname.equalsIgnoreCase(strings[2]) && !cname.equalsIgnoreCase(strings[6]) && !cname.equalsIgnoreCase(strings[8]))
                    columnNames.add(cname);
            }

        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * The row argument is both the grid row and the label text; with one row present, the add
     * action passes 2, so the new row sits on grid row 2, the spacer on 3 and the buttons on 4.
     */
    public void addRow( int row )
    {
        try
        {
            ArrayList<String> columnNames = new ArrayList<>();
            String test = RefractionModel.getInstance().getProject().getActiveTable().name()+strings[12];

            Iterator<String> columnNameIterator = RefractionModel.getInstance().getProject().getActiveTable().column_listOfNames().iterator();
            while( columnNameIterator.hasNext() )
            {
                String cname = columnNameIterator.next();
                if ( !cname.equalsIgnoreCase(test) && !cname.equalsIgnoreCase(strings[20]) && !cname.equalsIgnoreCase(strings[13]) && !cname.equalsIgnoreCase(strings[4]))
                    columnNames.add(cname);
            }
            Collections.sort(columnNames);
            columnNames.add(0," ");

            FilterRow row2 = new FilterRow();
            row2.rowLabel.setText(Integer.toString(row));
            row2.columnCombo.setStringArray(columnNames);
            row2.operatorCombo.setStringArray(columnNames);
            row2.valueCombo.setStringArray(columnNames);

            // The trailing widgets are taken off so they can be placed again below the new row;
            // the remove button moves to the newest row, so only the last row can ever be removed.
            controlGrid.remove(okButton);
            controlGrid.remove(cancelButton);
            controlGrid.remove(spacerLabel);
            controlGrid.remove(removeButton);
            removeButton = new JButton("");

            removeButton.addActionListener(this);
            controlGrid.addComponent( row2.rowLabel,row,0, 0, 10);
            controlGrid.addComponent( row2.columnCombo,row,1, 0, 6);
            controlGrid.addComponent( row2.operatorCombo, row, 2, 0, 6);
            controlGrid.addComponent( row2.valueCombo, row, 3, 0, 6);
            controlGrid.addComponent(removeButton, row, 4, 0, 6);

            rows.add(row2);

            row2.columnCombo.listener().addListener(this);
            row2.operatorCombo.listener().addListener(this);
            row2.valueCombo.listener().addListener(this);
            row2.valueCombo.setEnabled(enableCheck.isSelected());

            spacerLabel = new JLabel(" ");
            // New buttons need this listener again, because actionPerformed tells buttons apart by
            // comparing the source with the current field objects.
            okButton = new JButton(strings[22]);
            cancelButton = new JButton(strings[9]);
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            controlGrid.addComponent(spacerLabel,row+1,1, 0, 6);
            controlGrid.addComponent(okButton,row+2,1, 0, 6);
            controlGrid.addComponent(cancelButton,row+2,3, 0, 6);


            // pack resizes the dialog so the added grid row is visible.
            pack();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected void removeLastRow()
    {
        try
        {
            controlGrid.remove(okButton);
            controlGrid.remove(cancelButton);
            controlGrid.remove(spacerLabel);

            controlGrid.remove(removeButton  );

            removeButton = new JButton("");
            removeButton.addActionListener(this);

            // row is the count before removal and so equals the grid row of the last filter row;
            // with 3 rows, grid row 3 is cleared, the remove button goes back on row 2, the spacer
            // on 3 and the buttons on 4.
            int row = rows.size();
            FilterRow lastRow = rows.get(row-1);
            controlGrid.remove(lastRow.rowLabel);
            controlGrid.remove(lastRow.columnCombo);
            controlGrid.remove(lastRow.operatorCombo);
            controlGrid.remove(lastRow.valueCombo);

            rows.remove(row-1);
            // The remove button is placed again only while more than one row remains, so the first
            // row is never offered for removal.
            if( rows.size() > 1)
                controlGrid.addComponent(removeButton, row-1, 4, 0, 6);
            spacerLabel = new JLabel(" ");
            okButton = new JButton(strings[16]);
            cancelButton = new JButton(strings[11]);
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            controlGrid.addComponent(spacerLabel,row,1, 0, 6);
            controlGrid.addComponent(okButton,row+1,1, 0, 6);
            controlGrid.addComponent(cancelButton,row+1,3, 0, 6);

            pack();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // The source is compared by identity, and buttons are rebuilt on every row change, so
            // only the current OK, cancel and remove objects match.
            if (e.getSource() == enableCheck)
            {
                for (FilterRow row : rows)
                {
                    row.valueCombo.setEnabled(enableCheck.isSelected());
                }
            }
            else if (e.getSource() == addButton)
            {
                // The add button does nothing once twenty rows exist.
                if(rows.size() < 20)    //at most 20 filter rows
                {
                    addRow(rows.size() + 1);
                }
            } else if (e.getSource() == removeButton)
            {
                removeLastRow();
            } else if (e.getSource() == okButton)
            {

                // Rows are checked in order and the first row with a blank selection shows the
                // warning and returns, so the dialog stays open and accepted is unchanged.
                for (FilterRow row : rows)
                {
                    if (row.columnCombo.getSelectedIndex() == 0)
                    {
                        showWarning();
                        return;
                    } else if (row.operatorCombo.getSelectedIndex() == 0) {
                        showWarning();
                        return;
                    } else if (enableCheck.isSelected() && row.valueCombo.getSelectedIndex() == 0) {
                        showWarning();
                        return;
                    }
                }
                selectAllFlag = enableCheck.isSelected();
                accepted = true;
                dispose();
            }
            else if (e.getSource() == cancelButton)
            {
                accepted = false;
                dispose();
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }



    /**
     * Shows a modal error message box; callers return right after it, so the user can correct the
     * rows.
     */
    protected void showWarning()
    {
        JOptionPane.showMessageDialog( null, strings[1], strings[23],JOptionPane.ERROR_MESSAGE);
    }

    /**
     * The combos register this listener, but selection changes are not acted on; their values are
     * read directly when OK is pressed.
     */
    @Override
    public void handleGenericObjectListener(Object obj, Object userArg)
    {
    }

    /**
     * An inner class, so each row is tied to its dialog; it groups the widgets that make up one
     * grid row.
     */
    public class FilterRow
    {
        /**
         * Shows the row number, which is empty for the first row and set from the grid row for
         * rows that are added.
         */
        public JLabel rowLabel = new JLabel();
        public ComboStringListWrapper columnCombo = new ComboStringListWrapper();
        public ComboStringListWrapper operatorCombo = new ComboStringListWrapper();
        public ComboStringListWrapper valueCombo = new ComboStringListWrapper();
        public boolean pending = false;
    }
}
