package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Java2D.Paintables.CurvePaintable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class TableValueDialog extends JDialog implements GenericObjectListener.Listener, ActionListener {

    private static final String[] STRINGS;

    // Decodes the dialog's text table: length-prefixed chunks, each XOR-ed with a rotating key
    static {
        String[] decoded = new String[31];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String[] sources = { "", "" };
        char[] firstChunkLengths = { '\u0005', '\u0019' };
        int[] keys = { 68, 82 };
        int[] rotation = { 77, 120, 85, 115, 105, 106, 47 };
        for (int pass = 0; pass < sources.length; pass++) {
            String data = sources[pass];
            int dataLength = data.length();
            char chunkLength = firstChunkLengths[pass];
            int position = -1;
            while (true) {
                position++;
                char[] chars = (position + chunkLength <= data.length() ? data.substring(position, position + chunkLength) : "").toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    chars[index] = (char) (chars[index] ^ (keys[pass] ^ rotation[index % 7]));
                }
                decoded[count++] = new String(chars).intern();
                position += chunkLength;
                if (position >= dataLength) break;
                chunkLength = data.charAt(position);
            }
        }
        STRINGS = decoded;
    }

    protected RefractionModel refraction;


    protected JButton cancelButton = new JButton(STRINGS[18]);
    protected JButton applyButton = new JButton(STRINGS[23]);

    protected JCheckBox shotCheckBox = new JCheckBox(STRINGS[10]);
    protected JCheckBox receiverCheckBox = new JCheckBox(STRINGS[29]);
    protected ComboStringListWrapper columnCombo = new ComboStringListWrapper();
    protected JTextField valueField = new JTextField(STRINGS[0]);
    protected JLabel statusLabel = new JLabel(STRINGS[15]);

    //============================================================//
    //=======>>>>>>>> CONSTRUCTOR                <<<<<============//
    //============================================================//
    public TableValueDialog () {
        try {
            refraction = RefractionModel.getInstance();

            getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget outerLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            LinearLayoutWidget inputLayout = outerLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, STRINGS[27],0);

            {
                inputLayout.addComponent(columnCombo,0);
                inputLayout.addComponent(statusLabel,0);
                columnCombo.listener().addListener(this);
                columnCombo.setPreferredSelected(STRINGS[19]);
            }

            inputLayout = outerLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3,STRINGS[13] ,0);
            {
                GridLayoutWidget gridLayout = inputLayout.createGridLayoutWidget(3,0);
                gridLayout.addSimple(0,new JLabel(STRINGS[3]),valueField);
            }

            inputLayout = outerLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, STRINGS[5],0);
            {
                inputLayout.addComponent(shotCheckBox,0);
                inputLayout.addComponent(receiverCheckBox,0);
                shotCheckBox.addActionListener(this);
                shotCheckBox.setSelected(true);
                receiverCheckBox.addActionListener(this);
                receiverCheckBox.setSelected(true);
            }

            {
                LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3,null);
                buttonLayout.addStretch(10);
                buttonLayout.addComponent(applyButton,0);
                buttonLayout.addComponent(cancelButton,0);
                buttonLayout.addStretch(10);
                applyButton.addActionListener(this);
                cancelButton.addActionListener(this);

                getContentPane().add(outerLayout,STRINGS[4]);
                getContentPane().add(buttonLayout,STRINGS[20]);
            }

            setModalityType(ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            pack();

            refreshColumns();

            setTitle(STRINGS[1]);
            setLocationRelativeTo(null);
            setVisible(true);
            requestFocus();

        }catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void refreshColumns() {
        try {

            boolean rec = receiverCheckBox.isSelected();
            boolean shot = shotCheckBox.isSelected();

            ArrayList<String> columnNames = null;
            if (shot && !rec) columnNames = getDatabase().getColumnNames(STRINGS[6]);
            if (!shot && rec) columnNames = getDatabase().getColumnNames(STRINGS[24]);
            if (shot && rec) columnNames = getDatabase().getCommonColumnNames(STRINGS[9], STRINGS[11]);

            columnCombo.setEnabled(columnNames != null);

            if (columnNames != null) columnCombo.setStringArray(columnNames);
            validateInput();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void applyValues() {
        try {

            if (!validateInput()) return;

            String column = columnCombo.getSelectedString();

            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            //update receiver table---------------------------------
            if (receiverCheckBox.isSelected()) {
                applyToTable(refraction.receiverTable());
                getDatabase().writeColumn(refraction.receiverTable(), column);
            }

            //update shot table-------------------------------------
            if (shotCheckBox.isSelected()) {
                applyToTable(refraction.shotTable());
                getDatabase().writeColumn(refraction.shotTable(),column);
            }

            refraction.refresh();

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void applyToTable(Table_Abstract table) {
        RefractionModel[] projectList = ProjectPathDialog.getProjects();
        try {
            RefractionModel refractionModel = refraction;

            CurvePaintable curve = refractionModel.getCurve();
            String column = columnCombo.getSelectedString();

            table.name();


            double value = Tools_Widget.extractDouble(valueField,0.0, -1.0E30, 1.0E30);

            int column_x = table.column_indexOfColumn(STRINGS[14]);
            int column_y = table.column_indexOfColumn(STRINGS[17]);
            int valueColumn = table.column_indexOfColumn(column);

            for (int row = 0; row < table.row_count(); row++) {

                table.getDouble(row,valueColumn);

                double x = table.getDouble(row,column_x);
                double y = table.getDouble(row,column_y);

                if (projectList == null) return;

                if (curve.contains(x,y)) {
                    table.putDouble(row,valueColumn,value);
                }
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected boolean validateInput() {
        try {
            boolean anySelected = receiverCheckBox.isSelected() || shotCheckBox.isSelected();
            applyButton.setEnabled(false);
            if (!anySelected) {
                statusLabel.setText(STRINGS[7]);
                statusLabel.setForeground(Color.red);
                return false;
            }

            if (!columnCombo.isEnabled()) {
                statusLabel.setText(STRINGS[25]);
                statusLabel.setForeground(Color.red);
                return false;
            }

            String columnName = columnCombo.getSelectedString();

            boolean notAllowed = columnName.equalsIgnoreCase(STRINGS[16]) ||
                                 columnName.equalsIgnoreCase(STRINGS[12]) ||
                                 columnName.equalsIgnoreCase(STRINGS[28]) ||
                                 columnName.equalsIgnoreCase(STRINGS[8]) ||
                                 columnName.equalsIgnoreCase(STRINGS[2]) ||
                                 columnName.equalsIgnoreCase(STRINGS[26]) ||
                                 columnName.equalsIgnoreCase(STRINGS[22]);

            if (notAllowed) {
                statusLabel.setText(STRINGS[21]);
                statusLabel.setForeground(Color.red);
                return false;
            }

            statusLabel.setText(STRINGS[30]);
            statusLabel.setForeground(Color.blue);
            applyButton.setEnabled(true);

            return true;


        } catch (Exception e) {ExceptionMonitor.add(e);}
        return false;
    }

    protected DatabaseConnection getDatabase() {
        try {
            return RefractionModel.getInstance().getDatabaseConnection();
        } catch (Exception e) {ExceptionMonitor.add(e);}
        return null;
    }


    //============================================================//
    //=======>>>>>>>> GENERIC LISTENER METHODS 	<<<<<============//
    //============================================================//
    public void handleGenericObjectListener(Object sender, Object userData) {
        try {
            validateInput();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    //============================================================//
    //=======>>>>>>>> JAVA DEFAULT LISTENER METHODS	<<<<<============//
    //============================================================//
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        try {
            if (actionEvent.getSource() == receiverCheckBox || actionEvent.getSource() == shotCheckBox) {
                refreshColumns();
            } else if (actionEvent.getSource() == applyButton) {
                applyValues();
            } else if (actionEvent.getSource() == cancelButton) {
                dispose();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
}
