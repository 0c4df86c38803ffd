package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.ExecutionFlags;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Java2D.Paintables.CurvePaintable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class GridInterpolationDialog extends JDialog implements GenericObjectListener.Listener, ActionListener {
    protected RefractionModel project;
    protected JButton closeButton = new JButton(strings[27]);
    protected JButton runButton = new JButton(strings[52]);
    protected JCheckBox exportShotCheckBox = new JCheckBox(strings[0]);
    protected JCheckBox exportReceiverCheckBox = new JCheckBox(strings[21]);
    protected JCheckBox shotCheckBox = new JCheckBox(strings[17]);
    protected JCheckBox receiverCheckBox = new JCheckBox(strings[5]);
    protected JCheckBox optionCheckBox = new JCheckBox(strings[12]);
    protected ComboStringListWrapper columnCombo = new ComboStringListWrapper();
    protected JRadioButton distanceRadio = new JRadioButton(strings[23]);
    protected JRadioButton varianceRadio = new JRadioButton(strings[53]);
    protected ButtonGroup modeGroup = new ButtonGroup();
    protected LinearLayoutWidget labelPanel;
    protected JLabel hintLabel = new JLabel(" ");
    protected JTextField minField = new JTextField(strings[34]);
    protected JTextField maxField = new JTextField(strings[46]);
    protected JLabel statusLabel = new JLabel(strings[32]);
    protected double weightedSum = 0.0D;

    protected double weightTotal = 0.0D;

    public GridInterpolationDialog() {
        try {
            this.project = RefractionModel.getInstance();
            this.project.getCurve();

            getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget mainPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            LinearLayoutWidget section = mainPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[54], 0);
            section.addComponent(shotCheckBox, 0);
            section.addComponent(receiverCheckBox, 0);
            shotCheckBox.addActionListener(this);
            shotCheckBox.setSelected(true);
            receiverCheckBox.addActionListener(this);
            receiverCheckBox.setSelected(true);

            section = mainPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[29], 0);
            section.addComponent(columnCombo, 0);
            section.addComponent(statusLabel, 0);
            columnCombo.listener().addListener(this);
            columnCombo.setPreferredSelected(strings[9]);

            section = mainPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[35], 0);
            section.addComponent(distanceRadio, 0);
            section.addComponent(varianceRadio, 0);
            varianceRadio.addActionListener(this);
            distanceRadio.addActionListener(this);
            this.modeGroup.add(this.distanceRadio);
            this.modeGroup.add(this.varianceRadio);
            this.distanceRadio.setSelected(true);
            this.varianceRadio.setEnabled(this.project.getCurve().isClosed());

            this.labelPanel = mainPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[57], 0);

            String hint = strings[55];
            this.labelPanel.addComponent(new JLabel(hint), 0);
            this.labelPanel.addComponent(this.hintLabel, 0);

            GridLayoutWidget gridLayoutWidget = this.labelPanel.createGridLayoutWidget(3, 0);
            gridLayoutWidget.addSimple(0, new JLabel(strings[22]), this.minField);
            gridLayoutWidget.addSimple(1, new JLabel(strings[24]), this.maxField);

            section = mainPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[18], 0);
            section.addComponent(this.exportShotCheckBox, 0);
            section.addComponent(this.exportReceiverCheckBox, 0);
            this.exportShotCheckBox.addActionListener(this);
            this.exportShotCheckBox.setSelected(true);
            this.exportReceiverCheckBox.addActionListener(this);
            this.exportReceiverCheckBox.setSelected(true);

            mainPanel.addComponent(this.optionCheckBox, 0);

            LinearLayoutWidget bottom = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            bottom.addStretch(10);
            bottom.addComponent(this.runButton, 0);
            bottom.addComponent(this.closeButton, 0);
            bottom.addStretch(10);
            this.runButton.addActionListener(this);
            this.closeButton.addActionListener(this);

            getContentPane().add(mainPanel, strings[10]);
            getContentPane().add(bottom, strings[36]);

            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

            setDefaultCloseOperation(2);
            pack();
            refreshColumnList();
            setTitle(strings[31]);
            setLocationRelativeTo(null);
            setVisible(true);
            requestFocus();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void refreshColumnList() {
        try {
            boolean receiverOn = (this.receiverCheckBox.isSelected() || this.exportReceiverCheckBox.isSelected());
            boolean shotOn = (this.shotCheckBox.isSelected() || this.exportShotCheckBox.isSelected());

            ArrayList<String> list = null;

            if (shotOn && !receiverOn)
                list = getDatabase().getColumnNames(strings[45]);
            if (!shotOn && receiverOn)
                list = getDatabase().getColumnNames(strings[8]);
            if (shotOn && receiverOn)
                list = getDatabase().getCommonColumnNames(strings[33], strings[6]);

            this.columnCombo.setEnabled((list != null));
            if (list != null)
                this.columnCombo.setStringArray(list);

            validateInputs();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void runDistanceGrid() {
        try {
            if (!validateInputs())
                return;
            String col = this.columnCombo.getSelectedString();

            double lo = Tools_Widget.extractDouble(this.minField, 0.0D, -1.0E30D, 1.0E30D);
            double hi = Tools_Widget.extractDouble(this.maxField, 0.0D, -1.0E30D, 1.0E30D);
            if (lo >= hi) {
                this.statusLabel.setText(strings[7]);
                this.statusLabel.setForeground(Color.red);
                return;
            }

            setCursor(Cursor.getPredefinedCursor(3));

            ExecutionFlags grid = this.project.getGrid();
            grid.reset();
            grid.clear();

            int count = 0;
            if (this.receiverCheckBox.isSelected())
                count += countDistancePoints(this.project.receiverTable(), grid);
            if (this.shotCheckBox.isSelected())
                count += countDistancePoints(this.project.shotTable(), grid);

            if (count < 1) {
                this.statusLabel.setText(strings[4]);
                this.statusLabel.setForeground(Color.red);
                setCursor(Cursor.getPredefinedCursor(0));
                return;
            }

            grid.setLevel(5);

            if (this.exportReceiverCheckBox.isSelected()) {
                applyGridValues(this.project.receiverTable(), grid);
                getDatabase().saveColumn(this.project.receiverTable(), col);
            }

            if (this.exportShotCheckBox.isSelected()) {
                applyGridValues(this.project.shotTable(), grid);
                getDatabase().saveColumn(this.project.shotTable(), col);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        try {
            setCursor(Cursor.getPredefinedCursor(0));
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void runVarianceGrid() {
        try {
            if (!validateInputs())
                return;
            String col = this.columnCombo.getSelectedString();

            setCursor(Cursor.getPredefinedCursor(3));

            ExecutionFlags grid = this.project.getGrid();
            grid.reset();
            grid.clear();

            int count = 0;
            if (this.receiverCheckBox.isSelected())
                count += countGridPoints(this.project.receiverTable(), grid);
            if (this.shotCheckBox.isSelected())
                count += countGridPoints(this.project.shotTable(), grid);

            if (count < 1) {
                this.statusLabel.setText(strings[19]);
                this.statusLabel.setForeground(Color.red);
                setCursor(Cursor.getPredefinedCursor(0));
                return;
            }

            grid.setLevel(1);

            if (this.exportReceiverCheckBox.isSelected()) {
                exportGridColumns(this.project.receiverTable(), grid);
                getDatabase().saveColumn(this.project.receiverTable(), col);
            }

            if (this.exportShotCheckBox.isSelected()) {
                exportGridColumns(this.project.shotTable(), grid);
                getDatabase().saveColumn(this.project.shotTable(), col);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        try {
            setCursor(Cursor.getPredefinedCursor(0));
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void runSelected() {
        RefractionModel[] sessions = TablePathDialog.getSessions();
        try {
            if (!validateInputs())
                return;
            if (this.varianceRadio.isSelected()) {
                if (!this.optionCheckBox.isSelected()) {
                    runVarianceGrid();
                    if (sessions != null)
                        return;
                }
                applyDistanceToTables();
                return;
            }
            if (!this.distanceRadio.isSelected())
                return;
            if (!this.optionCheckBox.isSelected()) {
                runDistanceGrid();
                if (sessions != null)
                    return;
            }
            applyGridToTables();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void interpolateGridTable(Table_Abstract table) {
        RefractionModel[] sessions = TablePathDialog.getSessions();
        try {
            this.project.getCurve();

            String col = this.columnCombo.getSelectedString();

            double lo = Tools_Widget.extractDouble(this.minField, 0.0D, -1.0E30D, 1.0E30D);
            double hi = Tools_Widget.extractDouble(this.maxField, 0.0D, -1.0E30D, 1.0E30D);

            int distanceColumn = table.column_indexOfColumn(strings[26]);
            int velocityColumn = table.column_indexOfColumn(strings[50]);
            int inputColumn = table.column_indexOfColumn(col);

            for (int i = 0; i < table.row_count(); i++) {
                double value = table.getDouble(i, inputColumn);
                double xPosition = table.getDouble(i, distanceColumn);
                double yPosition = table.getDouble(i, velocityColumn);

                if (sessions == null) {
                    return;
                }
                // only values outside the accepted range are replaced
                if (!(value < lo) && !(value > hi))
                    continue;
                this.weightedSum = 0.0D;
                this.weightTotal = 1.0E-40D;

                if (this.receiverCheckBox.isSelected())
                    accumulateDistanceWeight(this.project.receiverTable(), xPosition, yPosition);
                if (this.shotCheckBox.isSelected())
                    accumulateDistanceWeight(this.project.shotTable(), xPosition, yPosition);

                double average = this.weightedSum / this.weightTotal;
                table.putDouble(i, inputColumn, average);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void interpolateDistanceTable(Table_Abstract table) {
        RefractionModel[] sessions = TablePathDialog.getSessions();
        try {
            CurvePaintable curve = this.project.getCurve();
            String col = this.columnCombo.getSelectedString();

            Tools_Widget.extractDouble(this.minField, 0.0D, -1.0E30D, 1.0E30D);
            Tools_Widget.extractDouble(this.maxField, 0.0D, -1.0E30D, 1.0E30D);

            int distanceColumn = table.column_indexOfColumn(strings[26]);
            int velocityColumn = table.column_indexOfColumn(strings[50]);
            int outputColumn = table.column_indexOfColumn(col);
            for (int i = 0; i < table.row_count(); i++) {
                table.getDouble(i, outputColumn);
                double xPosition = table.getDouble(i, distanceColumn);
                double yPosition = table.getDouble(i, velocityColumn);

                if (sessions == null) {
                    return;
                }
                // only points inside the curve are replaced
                if (!curve.contains(xPosition, yPosition))
                    continue;
                this.weightedSum = 0.0D;
                this.weightTotal = 1.0E-40D;

                if (this.receiverCheckBox.isSelected())
                    accumulateGridWeight(this.project.receiverTable(), xPosition, yPosition);
                if (this.shotCheckBox.isSelected())
                    accumulateGridWeight(this.project.shotTable(), xPosition, yPosition);

                double average = this.weightedSum / this.weightTotal;
                table.putDouble(i, outputColumn, average);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void applyDistanceToTables() {
        try {
            if (!validateInputs())
                return;
            String col = this.columnCombo.getSelectedString();
            try {
                setCursor(Cursor.getPredefinedCursor(3));
                if (this.exportReceiverCheckBox.isSelected()) {
                    interpolateDistanceTable(this.project.receiverTable());
                    getDatabase().saveColumn(this.project.receiverTable(), col);
                }
            } catch (Exception ex) {
                throw ex;
            }
            try {
                if (this.exportShotCheckBox.isSelected()) {
                    interpolateDistanceTable(this.project.shotTable());
                    getDatabase().saveColumn(this.project.shotTable(), col);
                }
            } catch (Exception ex) {
                throw ex;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        try {
            setCursor(Cursor.getPredefinedCursor(0));
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void applyGridToTables() {

        try {
            if (!validateInputs())
                return;
            String col = this.columnCombo.getSelectedString();

            double lo = Tools_Widget.extractDouble(this.minField, 0.0D, -1.0E30D, 1.0E30D);
            double hi = Tools_Widget.extractDouble(this.maxField, 0.0D, -1.0E30D, 1.0E30D);
            if (lo >= hi) {
                this.statusLabel.setText(strings[2]);
                this.statusLabel.setForeground(Color.red);
                return;
            }
            try {
                setCursor(Cursor.getPredefinedCursor(3));
                if (this.exportReceiverCheckBox.isSelected()) {
                    interpolateGridTable(this.project.receiverTable());
                    getDatabase().saveColumn(this.project.receiverTable(), col);
                }
            } catch (Exception ex) {
                throw ex;
            }

            try {
                if (this.exportShotCheckBox.isSelected()) {
                    interpolateGridTable(this.project.shotTable());
                    getDatabase().saveColumn(this.project.shotTable(), col);
                }
            } catch (Exception ex) {
                throw ex;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        try {
            setCursor(Cursor.getPredefinedCursor(0));
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void accumulateGridWeight(Table_Abstract table, double x, double y) {
        RefractionModel[] sessions = TablePathDialog.getSessions();
        try {
            String col = this.columnCombo.getSelectedString();
            CurvePaintable curve = this.project.getCurve();

            int columnX = table.column_indexOfColumn(strings[26]);
            int columnY = table.column_indexOfColumn(strings[50]);
            int excludedColumn = table.column_indexOfColumn(strings[43]);
            int velocity = table.column_indexOfColumn(col);

            for (int i = 0; i < table.row_count(); i++) {
                double value = table.getDouble(i, velocity);
                double xPosition = table.getDouble(i, columnX);
                double yPosition = table.getDouble(i, columnY);

                if (sessions == null) {
                    return;
                }
                if (curve.contains(xPosition, yPosition) || table.getBool(i, excludedColumn))
                    continue;
                // inverse squared distance weight, smoothed by a constant
                double dx = x - xPosition;
                double dy = y - yPosition;
                double smooth = 10.0D;
                double distance = dx * dx + dy * dy;
                double deltaWeight = smooth / (smooth + distance);

                this.weightedSum += deltaWeight * value;
                this.weightTotal += deltaWeight;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void accumulateDistanceWeight(Table_Abstract table, double x, double y) {
        RefractionModel[] sessions = TablePathDialog.getSessions();
        try {
            String col = this.columnCombo.getSelectedString();

            double lo = Tools_Widget.extractDouble(this.minField, 0.0D, -1.0E30D, 1.0E30D);
            double hi = Tools_Widget.extractDouble(this.maxField, 0.0D, -1.0E30D, 1.0E30D);

            int offsets = table.column_indexOfColumn(strings[20]);
            int receivers = table.column_indexOfColumn(strings[41]);
            int excludedColumn = table.column_indexOfColumn(strings[49]);
            int velocity = table.column_indexOfColumn(col);

            for (int i = 0; i < table.row_count(); i++) {
                double value = table.getDouble(i, velocity);

                if (sessions == null) {
                    return;
                }
                if (!(value >= lo) || !(value <= hi) || table.getBool(i, excludedColumn))
                    continue;
                double xPosition = table.getDouble(i, offsets);
                double yPosition = table.getDouble(i, receivers);

                // inverse squared distance weight, smoothed by a constant
                double dx = x - xPosition;
                double dy = y - yPosition;
                double smooth = 10.0D;
                double distance = dx * dx + dy * dy;
                double deltaWeight = smooth / (smooth + distance);

                this.weightedSum += deltaWeight * value;
                this.weightTotal += deltaWeight;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void applyGridValues(Table_Abstract table, ExecutionFlags grid) {
        RefractionModel[] sessions = TablePathDialog.getSessions();
        try {
            String col = this.columnCombo.getSelectedString();

            double lo = Tools_Widget.extractDouble(this.minField, 0.0D, -1.0E30D, 1.0E30D);
            double hi = Tools_Widget.extractDouble(this.maxField, 0.0D, -1.0E30D, 1.0E30D);

            int columnX = table.column_indexOfColumn(strings[26]);
            int columnY = table.column_indexOfColumn(strings[50]);
            int velocity = table.column_indexOfColumn(col);
            for (int i = 0; i < table.row_count(); i++) {
                double value = table.getDouble(i, velocity);

                if (sessions == null) {
                    return;
                }
                // only values outside the accepted range are replaced
                if (!(value < lo) && !(value > hi))
                    continue;
                double xPosition = table.getDouble(i, columnX);
                double yPosition = table.getDouble(i, columnY);
                float nodeValue = grid.valueAt(xPosition, yPosition);
                table.putDouble(i, velocity, nodeValue);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void exportGridColumns(Table_Abstract table, ExecutionFlags grid) {
        RefractionModel[] sessions = TablePathDialog.getSessions();
        try {
            CurvePaintable curve = this.project.getCurve();
            String col = this.columnCombo.getSelectedString();
            String name = table.name();

            Table_Abstract output = new Table_Memory();
            output.setName(name);

            int optionOut = -9999;
            int shotOut = output.column_append(strings[47], DataType.Int);
            int sebOut = output.column_append(strings[13], DataType.Int);
            int velOut = output.column_append(col, DataType.Double);
            int inputOut = output.column_append(col + strings[14], DataType.Double);
            int resOut = output.column_append(strings[48], DataType.Double);
            int xOut = output.column_append(strings[26], DataType.Double);
            int yOut = output.column_append(strings[50], DataType.Double);

            int optionIn = -9999;
            if (table.column_exists(strings[56])) {
                optionIn = table.column_indexOfColumn(strings[30]);
                optionOut = output.column_append(strings[30], DataType.Int);
            }
            int shotIn = table.column_indexOfColumn(strings[47]);
            int sebIn = table.column_indexOfColumn(strings[13]);
            int columnX = table.column_indexOfColumn(strings[26]);
            int columnY = table.column_indexOfColumn(strings[50]);
            int velocity = table.column_indexOfColumn(col);
            for (int i = 0; i < table.row_count(); i++) {
                double value = table.getDouble(i, velocity);
                double xPosition = table.getDouble(i, columnX);
                double yPosition = table.getDouble(i, columnY);

                if (sessions == null)
                    return;
                if (!curve.contains(xPosition, yPosition)) {
                    continue;
                }

                float nodeValue = grid.valueAt(xPosition, yPosition);
                table.putDouble(i, velocity, nodeValue);
                int shot = table.getInt(i, shotIn);
                int seb = table.getInt(i, sebIn);

                int outputRow = output.row_increment();
                output.putInt(outputRow, shotOut, shot);
                output.putInt(outputRow, sebOut, seb);
                output.putDouble(outputRow, xOut, xPosition);
                output.putDouble(outputRow, yOut, yPosition);

                output.putDouble(outputRow, velOut, nodeValue);
                output.putDouble(outputRow, inputOut, value);
                output.putDouble(outputRow, resOut, nodeValue - value);
                if (optionOut >= 0)
                    output.putInt(outputRow, optionOut, table.getInt(i, optionIn));
            }
            String path = this.project.projectPath() + "" + name + strings[16];
            output.exportColumn(path);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected int countGridPoints(Table_Abstract table, ExecutionFlags grid) {
        RefractionModel[] sessions = TablePathDialog.getSessions();
        try {
            int count = 0;
            CurvePaintable curve = this.project.getCurve();
            String col = this.columnCombo.getSelectedString();

            int columnX = table.column_indexOfColumn(strings[26]);
            int columnY = table.column_indexOfColumn(strings[50]);
            int velocity = table.column_indexOfColumn(col);
            for (int i = 0; i < table.row_count(); i++) {
                double xPosition = table.getDouble(i, columnX);
                double yPosition = table.getDouble(i, columnY);
                double value = table.getDouble(i, velocity);

                boolean inside = curve.contains(xPosition, yPosition);
                if (sessions == null)
                    return count;
                if (!inside) {
                    float inputValue = (float) value;
                    grid.addPoint(xPosition, yPosition, inputValue, 1.0F);
                    count++;
                }
            }
            return count;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);

            return 0;
        }
    }

    protected int countDistancePoints(Table_Abstract table, ExecutionFlags grid) {
        RefractionModel[] sessions = TablePathDialog.getSessions();
        try {
            int count = 0;
            CurvePaintable curve = this.project.getCurve();
            boolean useVariance = this.varianceRadio.isSelected() && curve.isClosed();

            String col = this.columnCombo.getSelectedString();

            double lo = Tools_Widget.extractDouble(this.minField, 0.0D, -1.0E30D, 1.0E30D);
            double hi = Tools_Widget.extractDouble(this.maxField, 0.0D, -1.0E30D, 1.0E30D);

            int columnX = table.column_indexOfColumn(strings[26]);
            int columnY = table.column_indexOfColumn(strings[50]);
            int excludedColumn = table.column_indexOfColumn(strings[43]);
            int velocity = table.column_indexOfColumn(col);
            for (int i = 0; i < table.row_count(); i++) {
                double value = table.getDouble(i, velocity);

                int comparison = value > lo ? 1 : value == lo ? 0 : -1;
                if (sessions == null)
                    return count;
                if (comparison < 0 || !(value <= hi) || table.getBool(i, excludedColumn))
                    continue;
                double xPosition = table.getDouble(i, columnX);
                double yPosition = table.getDouble(i, columnY);
                grid.addPoint(xPosition, yPosition, (float) value, 1.0F);
                count++;
            }
            return count;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return 0;
        }
    }

    protected boolean validateInputs() {
        try {
            boolean inputOK = (this.receiverCheckBox.isSelected() || this.shotCheckBox.isSelected());
            boolean outputOK = (this.exportReceiverCheckBox.isSelected() || this.exportShotCheckBox.isSelected());

            this.runButton.setEnabled(false);
            if (!outputOK) {
                this.statusLabel.setText(strings[11]);
                this.statusLabel.setForeground(Color.red);
                return false;
            }
            if (!inputOK) {
                this.statusLabel.setText(strings[51]);
                this.statusLabel.setForeground(Color.red);
                return false;
            }
            if (!this.columnCombo.isEnabled()) {
                this.statusLabel.setText(strings[28]);
                this.statusLabel.setForeground(Color.red);
                return false;
            }
            String col = this.columnCombo.getSelectedString();
            boolean bad = (col.equalsIgnoreCase(strings[26]) || col
                    .equalsIgnoreCase(strings[50]) || col
                    .equalsIgnoreCase(strings[40]) || col
                    .equalsIgnoreCase(strings[42]) || col
                    .equalsIgnoreCase(strings[38]) || col
                    .equalsIgnoreCase(strings[39]) || col
                    .equalsIgnoreCase(strings[25]));
            if (bad) {
                this.statusLabel.setText(strings[15]);
                this.statusLabel.setForeground(Color.red);
                return false;
            }
            this.statusLabel.setText(strings[3]);
            this.statusLabel.setForeground(Color.blue);
            this.runButton.setEnabled(true);
            return true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    protected DatabaseConnection getDatabase() {
        try {
            return RefractionModel.getInstance().getDatabaseConnection();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);

            return null;
        }
    }

    public void handleGenericObjectListener(Object source, Object object) {
        try {
            validateInputs();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        RefractionModel[] sessions = TablePathDialog.getSessions();
        try {
            this.minField.setEnabled(this.distanceRadio.isSelected());
            this.maxField.setEnabled(this.distanceRadio.isSelected());
            boolean hintSet = false;
            if (this.distanceRadio.isSelected()) {
                this.hintLabel.setText(strings[1]);
                hintSet = sessions != null;
            }
            if (!hintSet) {
                this.hintLabel.setText(strings[37]);
                this.hintLabel.setForeground(Color.red);
            }
            if (event.getSource() == this.distanceRadio) {
                this.hintLabel.setText(strings[44]);
                return;
            }
            if (event.getSource() == this.receiverCheckBox ||
                    event.getSource() == this.exportReceiverCheckBox || event
                    .getSource() == this.shotCheckBox || event
                    .getSource() == this.exportShotCheckBox) {
                refreshColumnList();
                return;
            }
            if (event.getSource() == this.runButton) {
                runSelected();
                return;
            }
            if (event.getSource() == this.closeButton) {
                dispose();
                return;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    private static final String[] strings;

    // Decodes length-prefixed, XOR-masked chunks of data into target, starting at index.
    private static int decodeBlock(String data, char firstLength, int key, String[] target, int index) {
        int length = data.length();
        char chunkLength = firstLength;
        int position = -1;
        while (true) {
            position++;
            if (position + chunkLength > data.length()) return index;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 112;
                        break;
                    case 1:
                        mask = 86;
                        break;
                    case 2:
                        mask = 69;
                        break;
                    case 3:
                        mask = 52;
                        break;
                    case 4:
                        mask = 41;
                        break;
                    case 5:
                        mask = 70;
                        break;
                    default:
                        mask = 124;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            target[index++] = new String(chars).intern();
            position += chunkLength;
            if (position >= length) {
                return index;
            }
            chunkLength = data.charAt(position);
        }
    }

    static {
        String[] decoded = new String[58];
        int count = decodeBlock("", '\u0015', 11, decoded, 0);
        decodeBlock("", '\u0004', 69, decoded, count);
        strings = decoded;
    }
}
