/*
 * Modal Swing dialog that fills one column of a table taken from the shared RefractionModel
 * (shotTable or receiverTable, picked by tableType). For each row it finds the nearest row of a
 * database table the user picks, copies a value from that row, and then writes the column back
 * through the database connection. The constructor builds the combos and decides which match
 * fields to show, based on whether two target columns each hold a single value. Changing the
 * source table refreshes the column combos through handleGenericObjectListener. Apply runs
 * applyLookup, which picks one of three nearest-match methods and closes the dialog only when that
 * method succeeds. Labels, column names and the format strings passed to readTable all come from
 * labelStrings, which is built once by the static initializer, and exceptions are logged to
 * ExceptionMonitor instead of being thrown to callers.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget.Direction;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class LookupDialog extends javax.swing.JDialog implements GenericObjectListener.Listener, ActionListener
{
    /**
     * Selects the target table in the constructor by a case-insensitive match against entries 13
     * and 17 of labelStrings.
     */
    protected String tableType;

    protected RefractionModel dataContext;
    /**
     * Target table whose rows are matched and whose output column is filled and written back; it
     * stays null if tableType matched neither entry.
     */
    protected Table_Abstract table;
    /**
     * True when the target column named by entry 1 holds a single value; the quaternary match row
     * and the override box are then hidden, and applyLookup treats the lookup as nearest-only.
     */
    protected boolean hasSingleValueA;
    /**
     * True when the target column named by entry 20 holds a single value; the tertiary row is then
     * hidden, and applyLookup only picks methods that never read the tertiary combo.
     */
    protected boolean hasSingleValueB;
    protected int valueIndexB;
    protected int valueIndexA;

    protected JButton cancelButton = new javax.swing.JButton(labelStrings[23]);
    protected JButton applyButton = new javax.swing.JButton(labelStrings[16]);
    /**
     * Lists the database's table names; its selection decides which columns the four match combos
     * offer.
     */
    protected ComboStringListWrapper sourceCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper primaryColumnCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper secondaryColumnCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper tertiaryColumnCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper quaternaryColumnCombo = new ComboStringListWrapper();
    /**
     * Lists the target table's columns; the chosen column receives the looked-up values.
     */
    protected ComboStringListWrapper outputColumnCombo = new ComboStringListWrapper();
    /**
     * Forces the nearest-only path even when column A varies, and disables the quaternary combo
     * while it is checked.
     */
    protected JCheckBox overrideCheckBox = new JCheckBox(labelStrings[22]);

    public LookupDialog(String tableType)
    {
        try
        {
            this.tableType = tableType;
            this.dataContext = RefractionModel.getInstance();

            getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget panel = new LinearLayoutWidget( Direction.Vertical, 3, null );

            // The two tests run independently; if tableType matches neither entry, table stays
            // null, the next use of it throws, and the catch below logs this, leaving the dialog
            // partly built.
            if ( this.tableType.equalsIgnoreCase( LookupDialog.labelStrings[13] ) == true )
            {
                this.table = this.dataContext.shotTable();
            }

            if ( this.tableType.equalsIgnoreCase( LookupDialog.labelStrings[17] ) == true )
            {
                this.table = this.dataContext.receiverTable();
            }


            LinearLayoutWidget groupBox = panel.createLinearLayoutWidget(Direction.Vertical, 3, labelStrings[6], 0);
            groupBox.addComponent(this.outputColumnCombo, 0);
            this.outputColumnCombo.setStringArray(this.table.column_listOfNames());

            // Both flags are read once here; they fix which match rows the grid shows and which
            // fill method applyLookup chooses later.
            this.hasSingleValueA = this.table.columnHasSingleValue( labelStrings[1] );
            this.hasSingleValueB = this.table.columnHasSingleValue( labelStrings[20] );

            GridLayoutWidget gridLayout = panel.createGridLayoutWidget(1 + 1 + 1, labelStrings[19], 0);

            int row = 0;
            JLabel label = new javax.swing.JLabel(labelStrings[14]);
            gridLayout.addSimple(row++, label, sourceCombo);

            label = new JLabel( labelStrings[12] );
            gridLayout.addSimple( row++, label, primaryColumnCombo );

            // The tertiary combo is read only by fillNearestTwoDimensions, which applyLookup
            // chooses only when hasSingleValueB is false, so the row is shown only then.
            if ( !this.hasSingleValueB )
            {
                label = new JLabel( labelStrings[24] );
                gridLayout.addSimple( row++, label, tertiaryColumnCombo );
            }

            // The quaternary combo and the override box appear only when column A varies; the
            // listener lets actionPerformed grey out the quaternary combo when override is
            // checked.
            if ( !this.hasSingleValueA )
            {
                label = new JLabel( LookupDialog.labelStrings[11] );
                gridLayout.addSimple( row++, label, quaternaryColumnCombo );

                label = new JLabel( " " );
                gridLayout.addSimple( row++, label, overrideCheckBox );
                overrideCheckBox.addActionListener(this);
            }

            label = new JLabel( labelStrings[7] );
            gridLayout.addSimple( row++, label, secondaryColumnCombo );

            // The listener is registered before the list is filled, so if setStringArray raises a
            // selection event it already reaches handleGenericObjectListener.
            this.sourceCombo.listener().addListener(this);
            sourceCombo.setStringArray( dataContext.getDatabase().getTableNames() );

            String tableName = this.sourceCombo.getSelectedString();
            this.dataContext.getDatabase().getColumnNames( tableName );


            LinearLayoutWidget buttonPanel = new LinearLayoutWidget( Direction.Horizontal, 3, null );
            buttonPanel.addStretch(10);
            buttonPanel.addComponent(this.applyButton, 0);
            buttonPanel.addComponent(this.cancelButton, 0);
            buttonPanel.addStretch(10);

            applyButton.addActionListener(this);
            cancelButton.addActionListener(this);

            // The form panel goes in the BorderLayout position named by entry 9, and the button
            // row in the one named by entry 21.
            getContentPane().add( panel, labelStrings[9] );

            getContentPane().add( buttonPanel, labelStrings[21] );

            // Application-modal, so setVisible(true) in showDialog blocks until Apply succeeds or
            // the dialog is closed.
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);

            pack();

            // Widens the packed size by 200 pixels and keeps the packed height.
            setSize( getSize().width + 200, getSize().height );

            setTitle( labelStrings[26] );
            setLocationRelativeTo(null);

        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Reloads the table names and column lists on every show, so they follow the database's
     * current tables, then shows the dialog modally.
     */
    public void showDialog()
    {
        try
        {
            // This inner try lets the dialog still open when the lists cannot be loaded; the
            // failure is only logged.
            try
            {
                this.sourceCombo.setStringArray( this.dataContext.getDatabase().getTableNames() );
                this.refreshColumnLists();
            }
            catch(Exception ex)
            {
                ExceptionMonitor.add(ex);
            }

            setVisible(true);

            // Because the dialog is modal, this runs only after setVisible returns, that is, once
            // the dialog has been hidden or disposed.
            requestFocus();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

    }

    /**
     * Fills the four match-column combos with the columns of the table now selected in
     * sourceCombo; outputColumnCombo is left alone because it lists target-table columns.
     */
    protected void refreshColumnLists()
    {
        try
        {
            String tableName = this.sourceCombo.getSelectedString();
            ArrayList<String> listOfNames = this.dataContext.getDatabase().getColumnNames( tableName );

            this.secondaryColumnCombo.setStringArray(listOfNames);
            this.tertiaryColumnCombo.setStringArray(listOfNames);
            this.primaryColumnCombo.setStringArray(listOfNames);
            this.quaternaryColumnCombo.setStringArray(listOfNames);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

    }

    /**
     * Returns the model's database connection, or null after logging if getting it throws.
     */
    protected DatabaseConnection getTableWriter()
    {
        try
        {
            return RefractionModel.getInstance().getDatabase();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

        return null;
    }

    /**
     * Reacts only when id is sourceCombo itself (an identity compare, not equals); events from any
     * other sender are ignored.
     */
    public void handleGenericObjectListener(Object id, Object arg)
    {
        try
        {
            if (id == this.sourceCombo)
            {
                this.refreshColumnLists();
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Nearest match on one key: for each target row it takes the key from the target column named
     * by entry 3, scans every source row returned by the query, and copies the source value from
     * the row whose link column is closest within 0.5. Example: a key of 10.0 against source keys
     * 9.7 and 10.4 gives distances 0.3 and 0.4, so the 9.7 row wins; a key of 12.0 with no source
     * key within 0.5 keeps its old value.
     */
    protected boolean fillNearestSingleColumn()
    {
        // The flag is read once before the loop, so the check inside the loop cannot see a later
        // change; if it is inactive the method returns false at the first row and writes nothing.
        // With an empty target table the loop never runs, and the column is still written and true
        // is returned.
        boolean active = AppFlags.isActive();

        try
        {
            double targetCoordinate;
            double deltaNearest;
            double deltaCoordinate;
            double coordinate;
            boolean foundValue;
            int nearestRow;

            String outputColumnName = this.outputColumnCombo.getSelectedString();
            String tableName = this.sourceCombo.getSelectedString();
            String linkColumnName = this.primaryColumnCombo.getSelectedString();
            String sourceColumnName = this.secondaryColumnCombo.getSelectedString();

            String where;
            where = String.format(labelStrings[15], linkColumnName, sourceColumnName, tableName);

            Table_Abstract sourceTable = this.dataContext.getDatabase().readTable(  tableName,where, Pecos.MaxQueryRowCount);

            int coordinateColumnIndex = sourceTable.column_indexOfColumn(linkColumnName);
            int sourceColumnIndex = sourceTable.column_indexOfColumn( sourceColumnName );

            // Key column on the target side; the link column the user chose is looked up only in
            // the source result.
            int coordinateColumnIndex2 = this.table.column_indexOfColumn(labelStrings[3]);
            int outputColumnIndex = this.table.column_indexOfColumn(outputColumnName);

            for ( int tableRow = 0; tableRow < this.table.row_count(); tableRow++ )
            {
                nearestRow = 0;
                // 0.5 is the match window: a source row counts only if its distance is strictly
                // below it, and each hit narrows the window to that distance.
                deltaNearest = 0.5;
                coordinate = 0.0;
                targetCoordinate = this.table.getDouble(tableRow, coordinateColumnIndex2);
                foundValue = false;

                if ( !active ) return false;

                for ( int tableRow2 = 0; tableRow2 < sourceTable.row_count(); tableRow2++ )
                {
                    deltaCoordinate = targetCoordinate - sourceTable.getDouble(tableRow2, coordinateColumnIndex);
                    deltaCoordinate = Math.abs( deltaCoordinate );

                    // Strict less-than keeps the first of several equally close source rows.
                    if ( deltaCoordinate < deltaNearest )
                    {
                        nearestRow = tableRow2;
                        deltaNearest = deltaCoordinate;
                        foundValue = true;

                        coordinate = sourceTable.getDouble(nearestRow, sourceColumnIndex);
                    }
                }

                // Rows with no match keep their existing output value rather than receiving 0.0.
                if ( foundValue ) this.table.putDouble( tableRow, outputColumnIndex, coordinate );
            }

            // One write after the loop, so an early return or an exception before this point sends
            // nothing back through writeColumn.
            this.dataContext.getDatabase().writeColumn(this.table, outputColumnName );

            return true;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

        return false;
    }

    /**
     * Nearest match on two keys: the primary and quaternary source columns are compared against
     * the target columns named by entries 3 and 4, and each source row is scored by the sum of the
     * two absolute differences. Example: differences 0.2 and 0.2 sum to 0.4, which can match; 0.3
     * and 0.3 sum to 0.6, which cannot, because the window starts at 0.5.
     */
    protected boolean fillNearestWithSecondaryColumn()
    {
        // Unlike the other two fill methods, this one tests AppFlags.isLocked and stops when it is
        // true; the flag is read once, so it cannot change the outcome partway through the loop.
        boolean locked = AppFlags.isLocked();

        try
        {
            double targetCoordinateA;
            double targetCoordinateB;
            double deltaNearest;
            double deltaCoordinateB;
            double deltaCoordinateA;
            double totalDeltaCoordinate;
            double coordinate;
            boolean foundValue;
            int nearestRow;

            String outputColumnName = this.outputColumnCombo.getSelectedString();
            String tableName = this.sourceCombo.getSelectedString();
            String columnNameA = this.primaryColumnCombo.getSelectedString();
            String columnNameB = this.quaternaryColumnCombo.getSelectedString();
            String sourceColumnName = this.secondaryColumnCombo.getSelectedString();

            String where = labelStrings[18];
            where = String.format(where, columnNameA, columnNameB, sourceColumnName, tableName);

            Table_Abstract sourceTable = this.dataContext.getDatabase().readTable( tableName, where, Pecos.MaxQueryRowCount );

            int coordinateColumnIndexA = sourceTable.column_indexOfColumn(columnNameA);
            int coordinateColumnIndexB = sourceTable.column_indexOfColumn(columnNameB);
            int sourceColumnIndex = sourceTable.column_indexOfColumn( sourceColumnName );

            int coordinateColumnIndexA2 = this.table.column_indexOfColumn(labelStrings[3]);
            int coordinateColumnIndexB2 = this.table.column_indexOfColumn(labelStrings[4]);
            int outputColumnIndex = this.table.column_indexOfColumn(outputColumnName);

            for ( int tableRow = 0; tableRow < this.table.row_count(); tableRow++ )
            {
                nearestRow = 0;
                deltaNearest = 0.5;
                coordinate = 0.0;
                foundValue = false;
                targetCoordinateA = this.table.getDouble(tableRow, coordinateColumnIndexA2);
                targetCoordinateB = this.table.getDouble(tableRow, coordinateColumnIndexB2);

                if ( locked ) return false;

                for ( int tableRow2 = 0; tableRow2 < sourceTable.row_count(); tableRow2++ )
                {
                    deltaCoordinateA = targetCoordinateA - sourceTable.getDouble(tableRow2, coordinateColumnIndexA);
                    deltaCoordinateB = targetCoordinateB - sourceTable.getDouble(tableRow2, coordinateColumnIndexB);

                    deltaCoordinateA = Math.abs( deltaCoordinateA );
                    deltaCoordinateB = Math.abs( deltaCoordinateB );

                    // The summed distance is compared against the same shrinking 0.5 window as in
                    // the single-key search.
                    totalDeltaCoordinate = deltaCoordinateB + deltaCoordinateA;

                    if ( totalDeltaCoordinate < deltaNearest )
                    {
                        nearestRow = tableRow2;
                        deltaNearest = totalDeltaCoordinate;
                        foundValue = true;

                        coordinate = sourceTable.getDouble(nearestRow, sourceColumnIndex);
                    }
                }

                if ( foundValue ) this.table.putDouble( tableRow, outputColumnIndex, coordinate );
            }

            this.dataContext.getDatabase().writeColumn(this.table, outputColumnName );

            return true;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

        return false;
    }

    /**
     * Uses the same two-key scoring as fillNearestWithSecondaryColumn, but matches the primary and
     * tertiary source columns against the target columns named by entries 25 and 8, builds its
     * query from entry 0, and stops on an inactive AppFlags as fillNearestSingleColumn does.
     */
    protected boolean fillNearestTwoDimensions()
    {
        boolean active = AppFlags.isActive();

        try
        {
            double targetCoordinateA;
            double targetCoordinateB;
            double deltaNearest;
            double deltaCoordinateB;
            double deltaCoordinateA;
            double totalDeltaCoordinate;
            double coordinate;
            boolean foundValue;
            int nearestRow;

            String outputColumnName = this.outputColumnCombo.getSelectedString();
            String tableName = this.sourceCombo.getSelectedString();
            String columnNameA = this.primaryColumnCombo.getSelectedString();
            String columnNameB = this.tertiaryColumnCombo.getSelectedString();
            String sourceColumnName = this.secondaryColumnCombo.getSelectedString();

            String where = labelStrings[0];
            where = String.format(where, columnNameA, columnNameB, sourceColumnName, tableName);

            Table_Abstract sourceTable = this.dataContext.getDatabase().readTable( tableName, where, Pecos.MaxQueryRowCount );

            int coordinateColumnIndexA = sourceTable.column_indexOfColumn(columnNameA);
            int coordinateColumnIndexB = sourceTable.column_indexOfColumn(columnNameB);
            int sourceColumnIndex = sourceTable.column_indexOfColumn( sourceColumnName );

            int coordinateColumnIndexA2 = this.table.column_indexOfColumn(labelStrings[25]);
            int coordinateColumnIndexB2 = this.table.column_indexOfColumn(labelStrings[8]);
            int outputColumnIndex = this.table.column_indexOfColumn(outputColumnName);

            for ( int tableRow = 0; tableRow < this.table.row_count(); tableRow++ )
            {
                nearestRow = 0;
                deltaNearest = 0.5;
                coordinate = 0.0;
                foundValue = false;
                targetCoordinateA = this.table.getDouble(tableRow, coordinateColumnIndexA2);
                targetCoordinateB = this.table.getDouble(tableRow, coordinateColumnIndexB2);

                // Checked on every row but against a value read before the try, so it either stops
                // at the first row or never stops.
                if ( !active ) return false;

                for ( int tableRow2 = 0; tableRow2 < sourceTable.row_count(); tableRow2++ )
                {
                    deltaCoordinateA = targetCoordinateA - sourceTable.getDouble(tableRow2, coordinateColumnIndexA);
                    deltaCoordinateB = targetCoordinateB - sourceTable.getDouble(tableRow2, coordinateColumnIndexB);

                    deltaCoordinateA = Math.abs( deltaCoordinateA );
                    deltaCoordinateB = Math.abs( deltaCoordinateB );

                    totalDeltaCoordinate = deltaCoordinateA + deltaCoordinateB;

                    if ( totalDeltaCoordinate < deltaNearest )
                    {
                        nearestRow = tableRow2;
                        deltaNearest = totalDeltaCoordinate;
                        foundValue = true;

                        coordinate = sourceTable.getDouble(nearestRow, sourceColumnIndex);
                    }
                }

                if ( foundValue ) this.table.putDouble( tableRow, outputColumnIndex, coordinate );
            }

            // Written back only after every row has been scanned.
            this.dataContext.getDatabase().writeColumn(this.table, outputColumnName );

            return true;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

        return false;
    }

    /**
     * Checks the output column, then hands off to one fill method chosen by the override box and
     * the two single-value flags; its result decides whether the dialog closes.
     */
    protected boolean applyLookup()
    {
        try
        {
            String outputColumnName = this.outputColumnCombo.getSelectedString();
            // Rejects output columns named by entries 8, 3, 4, 2 or 5; entries 3, 4 and 8 are
            // among the target columns the fill methods read as match keys, so a fill can never
            // write into them.
            boolean isSCoordinate = outputColumnName.equalsIgnoreCase(labelStrings[8]) || outputColumnName.equalsIgnoreCase(labelStrings[3]) || outputColumnName.equalsIgnoreCase(labelStrings[4]) || outputColumnName.equalsIgnoreCase(labelStrings[2]) || outputColumnName.equalsIgnoreCase(labelStrings[5]);

            if(isSCoordinate)
            {
                // Message type 0 is JOptionPane.ERROR_MESSAGE; returning false keeps the dialog
                // open.
                JOptionPane.showMessageDialog(null, labelStrings[10], " ", 0);

                return false;
            }

            // nearest is true when override is checked or column A holds one value. Trace: A
            // single and B single gives fillNearestSingleColumn; A varying, override off and B
            // single gives fillNearestWithSecondaryColumn; nearest with B varying gives
            // fillNearestTwoDimensions. With nearest false and B varying no branch runs, and false
            // is returned.
            boolean nearest  = (overrideCheckBox.isSelected()) || (this.hasSingleValueA);

            if ( (nearest) && (this.hasSingleValueB) )
            {
                return fillNearestSingleColumn();
            }

            if ( (nearest == false) && (this.hasSingleValueB) )
            {
                return fillNearestWithSecondaryColumn();
            }

            if ( (nearest) && (!this.hasSingleValueB) )
            {
                return fillNearestTwoDimensions();
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

        return false;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // Closes only when the lookup reports success, so a rejected or failed lookup leaves
            // the dialog up for another try.
            if (e.getSource() == this.applyButton)
            {
                if ( !this.applyLookup() ) return;

                dispose();
            }
            else if (e.getSource() == this.overrideCheckBox)
            {
                // When override is checked the quaternary combo is never read: only
                // fillNearestWithSecondaryColumn uses it, and that path needs nearest to be false.
                quaternaryColumnCombo.setEnabled( !overrideCheckBox.isSelected() );
            }
            else if (e.getSource() == this.cancelButton)
            {
                // Closes without running any lookup or writing anything.
                dispose();
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * The 27 strings used by index as labels, column names and query formats; slots the
     * initializer never assigns keep the empty string set by Arrays.fill.
     */
    private static final String[] labelStrings;
    /**
     * Fills labelStrings in order by reading the source string s as length-prefixed segments. The
     * first segment has a fixed length, and after each segment the character at the next offset
     * gives the next segment's length. A segment that would run past the end is taken as an empty
     * string.
     */
    static
    {
        String[] strings = new String[27];
        java.util.Arrays.fill(strings, "");
        int i = 0;
        String s = ""; int k = "".length();
        char segmentLength = 25;
        int  n = -1;

        decode:
        while (true)
        {
            // n starts at -1 so this increment reads from offset 0; on later passes the increment
            // steps over the length character.
            int j = 50; n++; String segment = (n + segmentLength <= s.length() ? s.substring(n, n + segmentLength) : "");
            int mode = -1;

            while (true)
            {
                char[] chars = segment.toCharArray();
                int charCount = chars.length;

                for (int b = 0; charCount > b; b++)
                {
                    int key;
                    switch (b % 7)
                    {
                        case 0: key = 34; break;
                        case 1: key = 72; break;
                        case 2: key = 102; break;
                        case 3: key = 39; break;
                        case 4: key = 6; break;
                        case 5: key = 81; break;
                        default: key = 9; break;
                    }
                    // Each character is XORed with j combined with a key that cycles through seven
                    // values by b % 7, so the result depends both on j and on the character's
                    // position in the segment.
                    chars[b] ^= j ^ key;
                }

                // Interned, so identical decoded entries share one String instance.
                String decodedString = new String(chars).intern();

                // Mode -1 goes on to the next segment while text remains, then switches to a
                // second source whose first segment length is 11 and whose j is 100; mode 0 leaves
                // the outer loop once that source runs out.
                switch (mode)
                {
                    case 0:
                        strings[(i++)] = decodedString;

                        if ((n += segmentLength) < k)
                        {
                            segmentLength = s.charAt(n);

                            break;
                        }

                        break decode;

                    default:
                        strings[(i++)] = decodedString;

                        if ((n += segmentLength) < k)
                        {
                            segmentLength = s.charAt(n);

                            continue decode;
                        }

                        // Resets the offset, length and source for the second pass; the code after
                        // the switch then sets j to 100 and mode to 0.
                        s = ""; k = "".length(); segmentLength = 11; n = -1;
                }

                j = 100; n++; segment = (n + segmentLength <= s.length() ? s.substring(n, n + segmentLength) : "");
                mode = 0;
            }
        }

        // Assigned once, after every slot has been filled or left at its default.
        labelStrings = strings;
    }
}
