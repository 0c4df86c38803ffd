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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class TableJoinDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
    @Override public void handleGenericObjectListener(Object genericObject_1, Object genericObject_2)
    {
        try
        {
            if(genericObject_1 == targetTableCombo)
            {
                refreshTargetColumns();
                return;
            }

            if(genericObject_1 != sourceTableCombo)
                return;

            refreshSourceColumns();
            return;
        }
        catch(Exception exception) { ExceptionMonitor.add(exception); }
    }

    protected void refreshTables()
    {
        try
        {
            ArrayList<String> s = RefractionModel.getInstance().getConnectionNames();

            sourceTableCombo.setStringArray(s);
            targetTableCombo.setStringArray(s);
        }
        catch(Exception exception) { ExceptionMonitor.add(exception);}
    }

    protected void refreshSourceColumns()
    {
        JButton jbutton;

        try
        {
            sourceColumnCombo.removeAllItems();

            String s = sourceTableCombo.getSelectedString();

            ArrayList<String> columnNames = null;

            try { if (overwriteCheckBox.isSelected() && appendCheckBox.isSelected()) columnNames = RefractionModel.getInstance().getColumnNames(s, true); } catch (RuntimeException ex) { throw ex; } catch (Exception ex) { throw new RuntimeException(ex); }

            try { if (overwriteCheckBox.isSelected() && !appendCheckBox.isSelected()) columnNames = RefractionModel.getInstance().getFirstTableColumnNames(s); } catch (RuntimeException ex) { throw ex; } catch (Exception ex) { throw new RuntimeException(ex); }

            try { if (!overwriteCheckBox.isSelected() && appendCheckBox.isSelected()) columnNames = RefractionModel.getInstance().getSecondTableColumnNames(s); }catch (RuntimeException ex) { throw ex; }catch (Exception ex) { throw new RuntimeException(ex); }

            try { if (columnNames != null) sourceColumnCombo.setStringArray(columnNames); }catch (RuntimeException ex) { throw ex; }catch (Exception ex) { throw new RuntimeException(ex); }

            try { jbutton = runButton; jbutton.setEnabled(overwriteCheckBox.isSelected() || appendCheckBox.isSelected()); }catch (RuntimeException ex) { throw ex; }catch (Exception ex) { throw new RuntimeException(ex); }
        }
        catch(Exception exception) { ExceptionMonitor.add(exception); }
    }

    protected void refreshTargetColumns()
    {
        try
        {
            targetColumnCombo.removeAllItems();

            String s = targetTableCombo.getSelectedString();

            ArrayList<String> columnNames = null;

            try { if (overwriteCheckBox.isSelected() && appendCheckBox.isSelected()) columnNames = RefractionModel.getInstance().getColumnNames(s, true);}catch (RuntimeException ex) { throw ex; }catch (Exception ex) { throw new RuntimeException(ex); }

            try { if (overwriteCheckBox.isSelected() && !appendCheckBox.isSelected()) columnNames = RefractionModel.getInstance().getFirstTableColumnNames(s); }catch (RuntimeException ex) { throw ex; }catch (Exception ex) { throw new RuntimeException(ex); }

            try { if (!overwriteCheckBox.isSelected() && appendCheckBox.isSelected()) columnNames = RefractionModel.getInstance().getSecondTableColumnNames(s); }catch (RuntimeException ex) { throw ex; }catch (Exception ex) { throw new RuntimeException(ex); }

            try { if (columnNames != null) targetColumnCombo.setStringArray(columnNames); }catch (RuntimeException ex) { throw ex; }catch (Exception ex) { throw new RuntimeException(ex); }
        }
        catch(Exception exception) { ExceptionMonitor.add(exception); }
    }

    protected void referenceList()
    {
    }

    public void showDialog()
    {
        try
        {
            referenceList();

            refreshSourceColumns();

            refreshTargetColumns();

            setVisible(true);

            requestFocus();
        }
        catch(Exception exception) { ExceptionMonitor.add(exception); }
    }

    protected void runThread(String s)
    {
        HashMap_Integer indexMap = null;
        int targetColumnIndex;
        int targetRecordIndex;
        int targetProcedureID;
        int sourceColumnIndex;
        int sourceRecordIndex;
        int sourceProcedureID;
        DatabaseConnection targetConnection;
        DatabaseConnection sourceConnection;
        String s_target_table_name;
        String s_target_column_name = null;
        String s_source_column_name = null;
        String s_target_connection_name = null;
        String s_source_connection_name = null;

        boolean bDebugAt = FeatureFlags.isEnabled();

        try
        {
            s_target_column_name = targetColumnCombo.getSelectedString();

            s_source_column_name = sourceColumnCombo.getSelectedString();

            s_target_connection_name = targetTableCombo.getSelectedString();

            s_source_connection_name = sourceTableCombo.getSelectedString();

            targetConnection = RefractionModel.getInstance().getConnection(s_target_connection_name);

            sourceConnection = RefractionModel.getInstance().getConnection(s_source_connection_name);

            s_target_table_name = String.format(labels[13], s, s_target_column_name, s);

            Table_Abstract table_target = targetConnection.queryTable(s, s_target_table_name, 10000000);

            targetProcedureID = table_target.column_indexOfColumn(s + labels[0]);

            targetColumnIndex = table_target.column_indexOfColumn(s_target_column_name);

            indexMap = new HashMap_Integer();

            // map each target id to its row
            for(targetRecordIndex = 0; targetRecordIndex < table_target.row_count(); targetRecordIndex++)
            {
                int targetIndex = table_target.getInt(targetRecordIndex, targetProcedureID);

                try { indexMap.put(targetIndex, targetRecordIndex); if(bDebugAt) return; }catch (RuntimeException ex) { throw ex; }catch (Exception ex) { throw new RuntimeException(ex); }
            }

            String s_source_table_name = String.format(labels[2], s, s_source_column_name, s);

            Table_Abstract table_source = sourceConnection.queryTable(s, s_source_table_name, 10000000);

            sourceProcedureID = table_source.column_indexOfColumn(s + labels[12]);

            sourceColumnIndex = table_source.column_indexOfColumn(s_source_column_name);

            // copy source values into the matching target rows
            for(sourceRecordIndex = 0; sourceRecordIndex < table_source.row_count(); sourceRecordIndex++)
            {
                int sourceIndex = table_source.getInt(sourceRecordIndex, sourceProcedureID);

                int targetIndex = indexMap.get(sourceIndex);

                double sourceValue = table_source.getDouble(sourceRecordIndex, sourceColumnIndex);

                try { table_target.putDouble(targetIndex, targetColumnIndex, sourceValue); if(bDebugAt) return; }catch (RuntimeException ex) { throw ex; }catch (Exception ex) { throw new RuntimeException(ex); }
            }

            targetConnection.saveColumn(table_target, s_target_column_name);
        }
        catch(Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

    protected JButton runButton = new JButton(labels[18]); //Run button
    protected JButton cancelButton = new JButton(labels[10]); //Cancel button
    protected ComboStringListWrapper sourceColumnCombo = new ComboStringListWrapper(); //Source column combo
    protected ComboStringListWrapper sourceTableCombo = new ComboStringListWrapper(); //Source table combo
    protected JButton reserveButton; //Unused button
    protected ComboStringListWrapper targetColumnCombo = new ComboStringListWrapper(); //Target column combo
    protected ComboStringListWrapper targetTableCombo = new ComboStringListWrapper(); //Target table combo
    protected JButton placeholderButton; //Placeholder button
    protected JCheckBox overwriteCheckBox = new JCheckBox(labels[1]); //Overwrite checkbox
    protected JCheckBox appendCheckBox = new JCheckBox(labels[22]); //Append checkbox

    public TableJoinDialog(String s)
    {
        try
        {
            getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget linearLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

            GridLayoutWidget gridLayout = linearLayout.createGridLayoutWidget(3, labels[24], 0);

            gridLayout.addSimple(0, new JLabel(labels[3]), sourceTableCombo);
            gridLayout.addSimple(1, new JLabel(labels[19]), sourceColumnCombo);

            gridLayout = linearLayout.createGridLayoutWidget(3, labels[7], 0);

            gridLayout.addSimple(0, new JLabel(labels[20]), targetTableCombo);
            gridLayout.addSimple(1, new JLabel(labels[21]), targetColumnCombo);

            sourceTableCombo.listener().addListener(this);

            targetTableCombo.listener().addListener(this);

            sourceTableCombo.setPreferredSelected(s);

            targetTableCombo.setPreferredSelected(s);

            ArrayList<String> TableList = RefractionModel.getInstance().getConnectionNames();

            sourceTableCombo.setStringArray(TableList);

            targetTableCombo.setStringArray(TableList);

            LinearLayoutWidget horizontalLayout = linearLayout.createHorizontal(3, labels[4], 0);

            horizontalLayout.addComponent(overwriteCheckBox, 0);

            horizontalLayout.addComponent(appendCheckBox, 0);

            overwriteCheckBox.setSelected(true);

            appendCheckBox.setSelected(true);

            overwriteCheckBox.addActionListener(this);

            appendCheckBox.addActionListener(this);

            LinearLayoutWidget horizontalRootLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

            horizontalRootLayout.addComponent(runButton, 0);

            horizontalRootLayout.addComponent(cancelButton, 0);

            runButton.addActionListener(this);

            cancelButton.addActionListener(this);

            horizontalRootLayout.addStretch(10);

            getContentPane().add(linearLayout, labels[11]);

            getContentPane().add(horizontalRootLayout, labels[25]);

            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

            setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

            pack();

            setSize(getSize().width + 100, getSize().height);

            setTitle(labels[9]);

            setLocationRelativeTo(null);
        }
        catch(Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

    @Override public void actionPerformed(ActionEvent actionEvent)
    {
        String s = null;

        try
        {
            try { if (actionEvent.getSource() == overwriteCheckBox || actionEvent.getSource() == appendCheckBox) { refreshSourceColumns(); refreshTargetColumns(); return; } }
            catch (RuntimeException ex) { throw ex; }
            catch (Exception ex)        { throw new RuntimeException(ex); }

            if(actionEvent.getSource() == runButton)
            {

                s = targetColumnCombo.getSelectedString();

                try { if(!s.equalsIgnoreCase(labels[8]) && !s.equalsIgnoreCase(labels[16])) { int option; option = JOptionPane.showConfirmDialog(null, labels[17] + s, "", JOptionPane.YES_NO_OPTION); if(option != JOptionPane.YES_OPTION) return; } else { JOptionPane.showMessageDialog(null, labels[23], labels[26], JOptionPane.ERROR_MESSAGE); return; } }
                catch (RuntimeException ex) { throw ex; }
                catch (Exception ex)        { throw new RuntimeException(ex); }

                try { if(overwriteCheckBox.isSelected()) runThread(labels[5]); }
                catch (RuntimeException ex) { throw ex; }
                catch (Exception ex)        { throw new RuntimeException(ex); }

                try { if(appendCheckBox.isSelected()) runThread(labels[6]); }
                catch (RuntimeException ex) { throw ex; }
                catch (Exception ex)        { throw new RuntimeException(ex); }

                JOptionPane.showMessageDialog(null, labels[14], labels[15], JOptionPane.INFORMATION_MESSAGE);
            }

            if(actionEvent.getSource() == cancelButton)
            {
                dispose();
                return;
            }

        }

        catch(Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }
    private static final String[] labels;

    static
    {
        String[] s = new String[27];
        java.util.Arrays.fill(s, "");
        int i = 0;
        // two encoded blocks; every entry after the first of a block is prefixed by its length
        String[] blocks = {"", ""};
        char[] firstLengths = {'\u0002', '\u0005'};
        int[] keys = {14, 72};

        for (int block = 0; block < blocks.length; block++)
        {
            String encoded = blocks[block];
            int pos = 0;
            int len = firstLengths[block];

            while (true)
            {
                char[] c = (pos + len <= encoded.length() ? encoded.substring(pos, pos + len) : "").toCharArray();

                for (int k = 0; k < c.length; k++)
                {
                    char c2 = c[k];
                    char c1;
                    switch (k % 7)
                    {
                        case 0:  c1 = ')'; break;
                        case 1:  c1 = 's'; break;
                        case 2:  c1 = 't'; break;
                        case 3:  c1 = '\026'; break;
                        case 4:  c1 = '\024'; break;
                        case 5:  c1 = '}'; break;
                        default: c1 = '['; break;
                    }
                    c[k] = (char)(c2 ^ (keys[block] ^ c1));
                }

                s[(i++)] = new String(c).intern();

                pos += len;
                if (pos >= encoded.length())
                    break;
                len = encoded.charAt(pos);
                pos++;
            }
        }
        labels = s;
    }
}
