package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class NearestShotDialog extends JDialog implements GenericObjectListener.Listener, ActionListener {

    protected String tableName;
    protected com.BrasaLin.Refraction.RefractionModel refraction;

    protected JButton cancelButton = new JButton(labels[3]);
    protected JButton okButton = new JButton(labels[13]);

    protected ComboStringListWrapper sourceAttributeCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper targetColumnCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper xColumnCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper yColumnCombo = new ComboStringListWrapper();

    public NearestShotDialog(String tableName) {
        try {
            this.tableName = tableName;
            refraction = com.BrasaLin.Refraction.RefractionModel.getInstance();

            getContentPane().setLayout( new BorderLayout() );

            LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            GridLayoutWidget picker = mainLayout.createGridLayoutWidget(3, labels[4], 0);
            int rowIndex = 0;
            picker.addSimple(rowIndex++, new JLabel(labels[14]), xColumnCombo);
            picker.addSimple(rowIndex++, new JLabel(labels[17]), yColumnCombo);
            picker.addSimple(rowIndex++, new JLabel(labels[15]), targetColumnCombo);

            LinearLayoutWidget comboPanel = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, labels[6], 0);
            comboPanel.addComponent(sourceAttributeCombo, 0);

            LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttons.addStretch(10);
            buttons.addComponent(okButton, 0);
            buttons.addComponent(cancelButton, 0);
            buttons.addStretch(10);
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            getContentPane().add(mainLayout, labels[16]);
            getContentPane().add(buttons, labels[8]);
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            pack();

            loadChoices();

            setSize(getSize().width + 200, getSize().height);
            setTitle(labels[11]);
            this.setLocationRelativeTo(null);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void display() {
        try {
            try {
                loadChoices();
            } catch (Exception ignored) {
            }
            setVisible(true);
            this.requestFocus();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void loadChoices() {
        try {
            String defaultShotTable = refraction.getShotTableName();
            ArrayList<String> stringList = refraction.getColumnNames(defaultShotTable, true);
            sourceAttributeCombo.setStringArray(stringList);

            stringList = refraction.getDatabase().getColumnNames(tableName);
            targetColumnCombo.setStringArray(stringList);
            xColumnCombo.setStringArray(stringList);
            yColumnCombo.setStringArray(stringList);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected com.BrasaLin.JDBC.DatabaseConnection getConnection() {
        try {
            return com.BrasaLin.Refraction.RefractionModel.getInstance().getConnection();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return null;
    }

    @Override
    public void handleGenericObjectListener(Object source, Object event) {
    }

    protected boolean fillNearestAttributes() {
        try {
            String sourceColumn = sourceAttributeCombo.getSelectedString();
            String targetColumn = targetColumnCombo.getSelectedString();
            String xColumn = xColumnCombo.getSelectedString();
            String yColumn = yColumnCombo.getSelectedString();

            String SQL = String.format(labels[9],
                    xColumn, yColumn, targetColumn, tableName + labels[5], tableName);

            Table_Abstract nearestShotTable = refraction.getDatabase().queryTable(tableName, SQL, Pecos.MaxQueryRowCount);
            int nxc = nearestShotTable.column_indexOfColumn(xColumn);
            int nyc = nearestShotTable.column_indexOfColumn(yColumn);
            int ntc = nearestShotTable.column_indexOfColumn(targetColumn);

            Table_Abstract shotTable = refraction.shotTable();
            int sxc = shotTable.column_indexOfColumn(labels[2]);
            int syc = shotTable.column_indexOfColumn(labels[0]);
            int sac = shotTable.column_indexOfColumn(sourceColumn);
            shotTable.column_indexOfColumn(labels[12]);

            Table_Abstract receiverTable = refraction.receiverTable();
            int rxc = receiverTable.column_indexOfColumn(labels[10]);
            int ryc = receiverTable.column_indexOfColumn(labels[7]);
            int rac = receiverTable.column_indexOfColumn(sourceColumn);
            receiverTable.column_indexOfColumn(labels[1]);

            int ni, si, ri;
            // loop through nearest shot table
            for (ni = 0; ni < nearestShotTable.row_count(); ni++ ) {
                double na = 0;
                double md = 1.0e50;
                // get the x and y values of this point
                double x = nearestShotTable.getDouble(ni, nxc);
                double y = nearestShotTable.getDouble(ni, nyc);
                // find the nearest shot point to x,y
                for (si = 0; si < shotTable.row_count(); si++) {
                    double dx = (x - shotTable.getDouble(si, sxc));
                    double dy = (y - shotTable.getDouble(si, syc));
                    double d = dx*dx + dy*dy;
                    if (d < md) {
                        md = d;
                        na = shotTable.getDouble(si, sac);
                    }
                }
                // find the nearest receiver point to x,y
                for (ri = 0; ri < receiverTable.row_count(); ri++) {
                    double dx = (x - receiverTable.getDouble(ri, rxc));
                    double dy = (y - receiverTable.getDouble(ri, ryc));
                    double d = dx*dx + dy*dy;
                    if (d < md) {
                        md = d;
                        na = receiverTable.getDouble(ri, rac);
                    }
                }
                // set the value of the target column to the value from the nearest point
                nearestShotTable.putDouble(ni, ntc, na);
            }

            // write the target column back to the database
            refraction.getDatabase().updateColumn(nearestShotTable, targetColumn);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
        return true;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == okButton) {
                if (fillNearestAttributes()) {
                    dispose();
                }
            } else if (e.getSource() == cancelButton) {
                dispose();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    private static final String[] labels;
    static {
        String[] decoded = new String[18];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\b';
        int position = -1;
        readChunks:
        while (true) {
            int key = 94;
            position++;
            if (position + chunkLength > encoded.length()) break;
            String chunk = encoded.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int k = 0; k < chars.length; k++) {
                    int mask;
                    switch (k % 7) {
                        case 0:
                            mask = 62;
                            break;
                        case 1:
                            mask = 71;
                            break;
                        case 2:
                            mask = 60;
                            break;
                        case 3:
                            mask = 53;
                            break;
                        case 4:
                            mask = 76;
                            break;
                        case 5:
                            mask = 15;
                            break;
                        default:
                            mask = 50;
                            break;
                    }
                    chars[k] = (char) (chars[k] ^ (key ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                position += chunkLength;
                if (stage == 0) {
                    if (position < encodedLength) {
                        chunkLength = encoded.charAt(position);
                    } else {
                        break readChunks;
                    }
                } else {
                    if (position < encodedLength) {
                        chunkLength = encoded.charAt(position);
                        continue readChunks;
                    }
                    // switch to the second encoded block
                    encoded = "";
                    encodedLength = "".length();
                    chunkLength = '\u0006';
                    position = -1;
                }
                key = 97;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                stage = 0;
            }
        }
        labels = decoded;
    }

}
