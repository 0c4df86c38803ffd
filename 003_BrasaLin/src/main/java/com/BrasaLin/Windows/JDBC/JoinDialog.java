/*
 * A modal dialog that copies one numeric column from a table reached through one database
 * connection into a column of a table on another. Rows are matched through an integer ID column.
 * Choosing a table in either combo refreshes that side's column list. The primary and secondary
 * checkboxes decide which column list is offered and which grid codes the apply step joins.
 * showDialog refreshes both column lists and then shows the dialog. On apply, the target column is
 * checked against two reserved names and confirmed. joinTables then runs once per ticked box.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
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

/**
 * It listens to its own buttons and checkboxes (ActionListener) and to the two table combos
 * (GenericObjectListener), and tells sources apart by identity.
 */
public class JoinDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
   /**
    * Its enabled state is set only by updateSourceColumns: enabled while at least one of the two
    * checkboxes is ticked.
    */
   protected JButton	 	        applyButton	        = new JButton(strings[26]);
   protected JButton             closeButton       = new JButton(strings[12]);

   // the tables
   protected ComboStringListWrapper  sourceColumnCombo  = new ComboStringListWrapper();
   protected ComboStringListWrapper  sourceTableCombo   = new ComboStringListWrapper();
   protected JButton             reloadButton;

   protected ComboStringListWrapper  targetColumnCombo  = new ComboStringListWrapper();
   protected ComboStringListWrapper  targetTableCombo   = new ComboStringListWrapper();
   protected JButton             resetButton;

   /**
    * Both default to ticked in the constructor. Together they choose which column-name query runs
    * and which of the two grid codes apply passes to joinTables.
    */
   protected JCheckBox           primaryCheck        = new JCheckBox(strings[5]);
   protected JCheckBox           secondaryCheck      = new JCheckBox(strings[20]);

   /**
    * Builds a source panel and a target panel, each with a table and a column combo. It adds the
    * checkbox row, then the apply and close band below. Both table combos try to preselect
    * preferredName.
    */
   public JoinDialog(String preferredName)
     {
        try
        {
           getContentPane().setLayout(new BorderLayout());
           LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

           // Main content window
           {
              // The same local grid variable is reused for the second panel once the source panel
              // is populated.
              GridLayoutWidget grid = layout.createGridLayoutWidget(3, strings[1], 0);
              {
                 grid.addSimple(0, new JLabel(strings[14]), sourceTableCombo);
                 grid.addSimple(1, new JLabel(strings[23]), sourceColumnCombo);
              }
              grid = layout.createGridLayoutWidget(3, strings[24], 0);
              {
                 grid.addSimple(0, new JLabel(strings[9]), targetTableCombo);
                 grid.addSimple(1, new JLabel(strings[10]), targetColumnCombo);
              }

              // refresh the columns when a table changes
              sourceTableCombo.listener().addListener(this);
              // Registered before the table lists are filled, so the column lists can follow the
              // selected table from the start.
              targetTableCombo.listener().addListener(this);

              // pre-select the 'preferredName' object
              sourceTableCombo.setPreferredSelected(preferredName);
              // The preferred name is set before setStringArray, so it is in place when the list
              // is filled.
              targetTableCombo.setPreferredSelected(preferredName);

              // add the objects
              ArrayList<String> tables = RefractionModel.getInstance().getConnectionNames();
              // Both combos share one list of connection names, so source and target choose from
              // the same set.
              sourceTableCombo.setStringArray(tables);
              targetTableCombo.setStringArray(tables);

              LinearLayoutWidget horizontal = layout.createHorizontal(3, strings[0], 0);
              {
                 horizontal.addComponent(primaryCheck, 0);
                 horizontal.addComponent(secondaryCheck, 0);
                 // defaults
                 primaryCheck.setSelected(true);
                 secondaryCheck.setSelected(true);
                 primaryCheck.addActionListener(this);
                 secondaryCheck.addActionListener(this);
              }
           }

           // The trailing stretch pushes the two buttons to one end of the band.
           LinearLayoutWidget buttonWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
           {
              buttonWidget.addComponent(applyButton, 0 );
              buttonWidget.addComponent(closeButton, 0);
              applyButton.addActionListener(this);
              closeButton.addActionListener(this);
              buttonWidget.addStretch(10);
           }

           // main window
           getContentPane().add(layout, strings[16]);

           // button band
           getContentPane().add(buttonWidget, strings[17]);
           // Application-modal, so the setVisible(true) in showDialog blocks its caller until the
           // dialog is hidden or disposed.
           setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
           // The window's close control only hides the dialog, so it can be shown again. The close
           // button instead calls dispose.
           setDefaultCloseOperation(HIDE_ON_CLOSE);
           pack();
           // Widens the packed size by 100 pixels and keeps the packed height.
           setSize(getSize().width+100, getSize().height);
           setTitle(strings[25]);
           setLocationRelativeTo(null);
       }
       catch (Exception ex)
       {
          ExceptionMonitor.add(ex);
       }
    }

    // a table selection changed
    public void handleGenericObjectListener(Object who, Object data)
    {
       // Only a change of a table combo lands here; each side refreshes just its own column list.
       try
       {
           if (who == targetTableCombo)
              updateTargetColumns();
           else if (who == sourceTableCombo)
              updateSourceColumns();
      }
      catch (Exception ex)
      {
        ExceptionMonitor.add(ex);
      }
    }

    /**
     * Re-reads the connection names into both table combos. The shown code never calls it.
     */
    protected void reloadTables()
    {
       try
       {
           ArrayList<String> tables = RefractionModel.getInstance().getConnectionNames();
           sourceTableCombo.setStringArray(tables);
           targetTableCombo.setStringArray(tables);
       }
       catch (Exception ex)
       {
        ExceptionMonitor.add(ex);
      }
    }



    /**
     * Clears and refills the source column list for the selected table. It also sets the apply
     * button, so it must run whenever the checkboxes change.
     */
    protected void updateSourceColumns()
    {
       try
       {
           sourceColumnCombo.removeAllItems();

           String tableName = sourceTableCombo.getSelectedString();

           ArrayList<String> columns = null;
           // Both ticked: the combined query with true. Only primary: the first-table names. Only
           // secondary: the second-table names. Neither: columns stays null.
           if (primaryCheck.isSelected() && secondaryCheck.isSelected())
           {
              columns = RefractionModel.getInstance().getColumnNames(tableName, true);
           }
           else if (primaryCheck.isSelected() && !secondaryCheck.isSelected())
           {
              columns = RefractionModel.getInstance().getFirstTableColumnNames(tableName);
           }
           else if (!primaryCheck.isSelected() && secondaryCheck.isSelected())
           {
              columns = RefractionModel.getInstance().getSecondTableColumnNames(tableName);
           }

           // With neither box ticked the list stays empty and apply is disabled, so apply cannot
           // run a join with no grid code.
           if (columns != null)
              sourceColumnCombo.setStringArray(columns);
           // the apply button needs at least one checkbox selected
           applyButton.setEnabled(primaryCheck.isSelected() || secondaryCheck.isSelected());
       }
       catch (Exception ex)
       {
        ExceptionMonitor.add(ex);
      }
    }

    /**
     * Mirrors updateSourceColumns for the target side but leaves the apply button alone.
     */
    protected void updateTargetColumns()
    {
       try
       {
          targetColumnCombo.removeAllItems();

          String tableName = targetTableCombo.getSelectedString();
          ArrayList<String> columns = null;
          if (primaryCheck.isSelected() && secondaryCheck.isSelected())
          {
             columns = RefractionModel.getInstance().getColumnNames(tableName, true);
          }
          else if (primaryCheck.isSelected() && !secondaryCheck.isSelected())
          {
             columns = RefractionModel.getInstance().getFirstTableColumnNames(tableName);
          }
          else if (!primaryCheck.isSelected() && secondaryCheck.isSelected())
          {
             columns = RefractionModel.getInstance().getSecondTableColumnNames(tableName);
          }


          // A null result, from both boxes being cleared, leaves the target column list empty
          // after the earlier removeAllItems.
          if (columns != null)
             targetColumnCombo.setStringArray(columns);
       }
       catch (Exception ex)
       {
        ExceptionMonitor.add(ex);
      }
    }

    /**
     * Called first in showDialog, before the column lists are refreshed, so an override can change
     * state the refresh reads.
     */
    protected void beforeShow()
    {
       // hook for subclasses
    }

    /**
     * Call this rather than setVisible directly so that both column lists match the current table
     * selections and checkboxes before display.
     */
    public void showDialog()
    {
       try
       {
           beforeShow();
           // The source refresh also sets the apply button's enabled state, which the target
           // refresh does not.
           updateSourceColumns();
           updateTargetColumns();
           // Blocks here until the dialog closes, because of the modality set in the constructor.
           setVisible(true);
           requestFocus();
       }
       catch (Exception ex)
       {
        ExceptionMonitor.add(ex);
      }
    }

    /**
     * Reads the target table's ID and data columns, then maps each ID value to its target row. For
     * each source row it looks up the matching target row and overwrites the target value with the
     * source's double. Finally it saves the target column through the target connection.
     */
    protected void joinTables(String gridCode)
    {
       // when cleared, each copy loop stops after its first row
       boolean compareMode =  DatabaseTabbedPane.isInitialized();

       try
       {
           // Selections are read once at the start, so a later change in the combos cannot affect
           // a join already running.
           String targetMirrorColumn = targetColumnCombo.getSelectedString();
           String mirrorColumn = sourceColumnCombo.getSelectedString();
           String targetTable = targetTableCombo.getSelectedString();
           String mirrorTable = sourceTableCombo.getSelectedString();

           DatabaseConnection targetConnection = RefractionModel.getInstance().getConnection(targetTable);
           DatabaseConnection sourceConnection = RefractionModel.getInstance().getConnection(mirrorTable);

           // The same gridCode fills both the first and third placeholders of the query template,
           // alongside the chosen target column.
           String command = String.format(strings[21], gridCode, targetMirrorColumn, gridCode);
           // The third argument caps the query at 10,000,000 rows.
           Table_Abstract targetTableData = targetConnection.query(gridCode, command, 10000000);

           // the ID for the first table
           int targetIntXIndex = targetTableData.column_indexOfColumn(gridCode+ strings[8]);
           // The ID column's name is the grid code joined to a string-table suffix. The data
           // column is the chosen target column itself.
           int targetDataIndex = targetTableData.column_indexOfColumn(targetMirrorColumn);

           // Maps each ID value to its row index in the target table, so each source row finds its
           // destination with one lookup instead of a scan of the target.
           HashMap_Integer map = new HashMap_Integer();
           // for each row in table 1 record it's location in a map
           for (int row=0; row<targetTableData.row_count(); row++)
           {
             // The ID is read as an int, so IDs are compared as whole numbers.
             int x = targetTableData.getInt(row, targetIntXIndex);
             map.put(x, row);
             if (!compareMode)
                return;
           }

           // Builds the source query from a separate template, with the source column in place of
           // the target column.
           command = String.format(strings[4], gridCode, mirrorColumn, gridCode);
           Table_Abstract sourceTableData = sourceConnection.query(gridCode, command, 10000000);

           // the ID for the second table
           int mirrorIntXIndex = sourceTableData.column_indexOfColumn(gridCode+ strings[7]);
           // The source ID column name uses its own suffix entry, separate from the one used for
           // the target.
           int mirrorDataIndex = sourceTableData.column_indexOfColumn(mirrorColumn);

           // join between the two tables
           for (int row=0; row< sourceTableData.row_count(); row++)
           {
              // look up ID in map, move data to the first table
              int x = sourceTableData.getInt(row, mirrorIntXIndex);

              // find out where this x value goes in the first table
              int targetRow = map.get(x);

              // copy the source column value into the target column
              double d = sourceTableData.getDouble(row, mirrorDataIndex);
              // Writes only into the in-memory target table; nothing reaches the database until
              // saveColumn below.
              targetTableData.putDouble(targetRow, targetDataIndex, d);
              if (!compareMode)
                 return;
           }
           // Saves only the chosen target column, not the whole table.
           targetConnection.saveColumn(targetTableData, targetMirrorColumn);
       }
       catch (Exception ex)
       {
          ExceptionMonitor.add(ex);
       }
    }

    /**
     * Checkboxes refresh both column lists. Apply validates, confirms and runs the joins. Close
     * disposes the dialog.
     */
    @Override
    public void actionPerformed(ActionEvent ev)
    {
       try
       {
           /* coverage checkboxes */
           if (ev.getSource() == primaryCheck || ev.getSource() == secondaryCheck)
           {
              updateSourceColumns();
              updateTargetColumns();
           } /* apply button */
           else if (ev.getSource() == applyButton)
           {
              String targetColumn = targetColumnCombo.getSelectedString();
              // The name comparison ignores case, so a reserved column name in any capitalisation
              // is refused with an error before any confirmation.
              if (targetColumn.equalsIgnoreCase(strings[15]) || targetColumn.equalsIgnoreCase(strings[3]))
              {
                 JOptionPane.showMessageDialog(null, strings[18], strings[19], JOptionPane.ERROR_MESSAGE);
                 return;
              }
              // The chosen column name is appended to the prompt. Any answer except Yes, including
              // closing the prompt, cancels without touching data.
              int count = JOptionPane.showConfirmDialog(null,strings[13] + targetColumn, "", JOptionPane.YES_NO_OPTION);

              if (count != JOptionPane.YES_OPTION) return;

              // Each ticked box runs its own join with its own grid code, primary first. With both
              // ticked, the target column is written twice, once per code.
              if (primaryCheck.isSelected())
                 joinTables(strings[6]);
              if (secondaryCheck.isSelected())
                 joinTables(strings[22]);
              JOptionPane.showMessageDialog(null, strings[2], strings[11], JOptionPane.INFORMATION_MESSAGE);
           }
           else if (ev.getSource() == closeButton)
           {	dispose(); // close the dialog
              // Leaves at once, since the dialog has just been disposed.
              return;
           }
        }
        catch (Exception ex)
        {
          ExceptionMonitor.add(ex);
        }
    }
    /**
     * Filled once by the static initializer below. Every slot starts as the empty string, so
     * unfilled entries are never null.
     */
    private static final String[] strings;

    // decodes the string table
    static 
    {
        String[] toInit = new String[27];
        java.util.Arrays.fill(toInit, "");
        int toInitIndex = 0;
        String decrypted = "";
        int decryptedLength = decrypted.length();
        char delta = 24;
        int deltaOffset = -1;
        // Each pass cuts a piece of length delta, XORs each char with key^mask where mask cycles
        // on index%7, interns it and stores it in the next slot. The char after a piece gives the
        // next piece's length.
        create_array:
        while (true)
        {
            int key = 100;
            deltaOffset++;
            if (deltaOffset + delta > decrypted.length()) break;
            String decryptedSub = decrypted.substring(deltaOffset, deltaOffset + delta);
            int k = -1;
            while (true)
            {
                char[] chars = decryptedSub.toCharArray();
                for (int index = 0; index < chars.length; index++)
                {
                    int mask;
                    switch (index % 7)
                    {
                        case 0:
                            mask = 99;
                            break;
                        case 1:
                            mask = 73;
                            break;
                        case 2:
                            mask = 37;
                            break;
                        case 3:
                            mask = 119;
                            break;
                        case 4:
                            mask = 65;
                            break;
                        case 5:
                            mask = 88;
                            break;
                        default:
                            mask = 10;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (k)
                {
                    case 0:
                        toInit[toInitIndex++] = value;
                        deltaOffset += delta;
                        if (deltaOffset < decryptedLength)
                        {
                            delta = decrypted.charAt(deltaOffset);
                            break;
                        }
                        break create_array;
                    default:
                        toInit[toInitIndex++] = value;
                        deltaOffset += delta;
                        if (deltaOffset < decryptedLength)
                        {
                            delta = decrypted.charAt(deltaOffset);
                            continue create_array;
                        }
                        // When the first source is used up, the loop moves to a second source with
                        // its own starting length. The following key change applies to it, and
                        // case 0 ends the initializer at that source's end.
                        decrypted = "";
                        decryptedLength = decrypted.length();
                        delta = 46;
                        deltaOffset = -1;
                        break;
                }
                // Every piece after the first of a source is processed with this second key.
                key = 48;
                deltaOffset++;
                decryptedSub = decrypted.substring(deltaOffset, deltaOffset + delta);
                k = 0;
            }
        }
        strings = toInit;
    }
}
