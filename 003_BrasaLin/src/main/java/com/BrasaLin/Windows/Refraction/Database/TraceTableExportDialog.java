package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Data.TraceTable.SegyTraceReader;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Dialog for editing a list of column mappings, persisting them to a configuration file,
 * and running a trace-table scan with them for a selected file.
 */
public class TraceTableExportDialog extends JDialog implements GenericObjectListener.Listener, ActionListener, ITraceTableScannerMonitor {
    public ArrayList<ColumnConfig> columnConfigs;
    protected ArrayList<ColumnRow> rows;
    protected FileChooserWidget fileSelector;
    protected JButton writeButton;
    protected JButton browseSaveButton;
    protected JButton browseOpenButton;
    protected JTextField pathField;
    protected RefractionModel database;
    protected JButton addButton;
    protected JButton closeButton;
    protected JButton exportButton;
    protected ArrayList<String> tableNames;
    protected ArrayList<String> viewNames;
    protected ArrayList<String> columnNames;
    private static final String[] strings;

    // Decodes the packed string table.
    static {
        String[] decoded = new String[34];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0003';
        int pos = -1;
        outer:
        while (true) {
            int key = 22;
            pos++;
            if (pos + chunkLength > packed.length()) { strings = decoded; break; }
            String chunk = packed.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(pos);
                                    break;
                                }
                                strings = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(pos);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = "".length();
                                chunkLength = '\u000b';
                                pos = -1;
                                break;
                        }
                        key = 93;
                        pos++;
                        chunk = packed.substring(pos, pos + chunkLength);
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 112;
                            break;
                        case 1:
                            mask = 89;
                            break;
                        case 2:
                            mask = 41;
                            break;
                        case 3:
                            mask = 107;
                            break;
                        case 4:
                            mask = 84;
                            break;
                        case 5:
                            mask = 73;
                            break;
                        default:
                            mask = 121;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }

    /**
     * Creates the dialog and builds the UI layout.
     */
    public TraceTableExportDialog() {
        this.columnConfigs = new ArrayList<>();
        this.rows = new ArrayList<>();
        this.pathField = new JTextField("");
        this.addButton = new JButton(strings[0]);
        this.closeButton = new JButton(strings[27]);
        this.exportButton = new JButton(strings[19]);

        try {
            this.database = RefractionModel.instance();

            getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget lltmp;
            LinearLayoutWidget all = new LinearLayoutWidget(
                    LinearLayoutWidget.Direction.Vertical, 3, null);

            this.fileSelector = new FileChooserWidget(true, false,
                    0, strings[24], this);
            all.addComponent(fileSelector, 0);

            // Configuration file controls
            LinearLayoutWidget llCfg = all.createHorizontal(0,
                    strings[22], 0);

            llCfg.addComponent(this.pathField, 10);
            this.pathField.setEditable(false);
            this.writeButton = llCfg.createButton(strings[12], this, 0);
            this.browseSaveButton = llCfg.createButton(strings[3], this, 0);
            this.browseOpenButton = llCfg.createButton(strings[1], this, 0);

            String lastPath = SharedApplicationData.singleton().homeDirectory()
                    + strings[18];
            lastPath = SharedApplicationData.singleton().getParameterTree().string_get(strings[6], lastPath);

            this.pathField.setText(lastPath);

            lastPath = "";
            lastPath = SharedApplicationData.singleton().getParameterTree().string_get(strings[7], lastPath);

            this.fileSelector.setPath(lastPath);

            lltmp = all.createHorizontal(3, null, 0);
            this.addButton = lltmp.createButton(strings[15], this, 0);
            lltmp.addStretch(10);
            this.closeButton = lltmp.createButton(strings[23], this, 0);
            this.exportButton = lltmp.createButton(strings[5], this, 0);

            // Add the column area
            GridLayoutWidget grid = all.createGridLayoutWidget(0,
                    "", 0);

            ArrayList<String> dataTypeList = new ArrayList<>();
            dataTypeList.add(DataType.Int.Description);
            dataTypeList.add(DataType.Short.Description);
            dataTypeList.add(DataType.Float.Description);

            ArrayList<String> sourceList = new ArrayList<>();
            sourceList.add(strings[28]);
            sourceList.add(strings[20]);
            sourceList.add(strings[33]);

            int curRow = 0;
            grid.addComponent(new JLabel(" "), curRow, 0, 0.0, 0.0);
            grid.addComponent(new JLabel(strings[25]), curRow, 1, 0.0, 1.0);
            grid.addComponent(new JLabel(strings[29]), curRow, 2, 0.0, 3.0);
            grid.addComponent(new JLabel(strings[13]), curRow, 3, 0.0, 1.0);
            grid.addComponent(new JLabel(strings[32]), curRow, 4, 0.0, 1.0);
            curRow++;

            for (int irow = 0; irow < 25; irow++) {
                ColumnRow row = new ColumnRow();
                this.rows.add(row);

                grid.addComponent(row.removeButton, curRow, 0, 0.0, 0.0);
                grid.addComponent(row.sourceCombo, curRow, 1, 0.0, 1.0);
                grid.addComponent(row.targetCombo, curRow, 2, 0.0, 3.0);
                grid.addComponent(row.widthField, curRow, 3, 0.0, 1.0);
                grid.addComponent(row.typeCombo, curRow, 4, 0.0, 1.0);

                row.widthField.addActionListener(this);
                row.removeButton.addActionListener(this);
                row.sourceCombo.listener().addListener(this);
                row.targetCombo.listener().addListener(this);
                row.typeCombo.listener().addListener(this);

                row.sourceCombo.setStringArray(sourceList);
                row.typeCombo.setStringArray(dataTypeList);

                curRow++;
            }

            lltmp = all.createVertical(3, null, 10);

            getContentPane().add(all, strings[8]);
            Tools_FontChanger.changeSizeOfFont(all, -2, null, true);

            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            pack();
            setSize(this.getWidth() + 300, 600);
            setTitle(strings[9]);
            setLocationRelativeTo(null);

            readConfigFile();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Shows the dialog and prepares option lists for database objects and columns.
     */
    public void showDialog() {
        try {
            this.database = RefractionModel.instance();

            if (!this.database.hasTable(strings[16])) {
                JOptionPane.showMessageDialog(null, strings[31], "",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

            DatabaseConnection con = connect();
            this.viewNames = con.getColumnNames(strings[14]);

            con = connect();
            this.tableNames = con.getColumnNames(strings[2]);

            this.columnNames = this.database.getProject().traceTable().columns();

            refreshOptions();
            populateRows();
            setVisible(true);
            requestFocus();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Receives scan progress updates (currently only printed).
     */
    @Override
    public void setPercentDone(double percent) {
        try {
            System.out.println(strings[21] + percent);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Receives scan status messages (currently ignored).
     */
    public void setMessage(String message) {
    }

    /**
     * Updates row visibility based on how many columns are currently configured.
     */
    public void refreshRowVisibility() {
        try {
            int totalRows = this.columnConfigs.size();

            for (int irow = 0; true; irow++) {
                if (irow >= this.rows.size()) {
                    break;
                }

                ColumnRow row = this.rows.get(irow);

                row.setRowVisible(!(irow >= totalRows));
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Refreshes the option values for each column row based on the current table/view lists.
     */
    protected void refreshOptions() {
        try {
            for (ColumnRow row : this.rows) {
                ComboStringListWrapper sourceDropList = row.sourceCombo;
                ComboStringListWrapper targetDropList = row.targetCombo;

                fillOptions(sourceDropList, targetDropList);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Populates the target combo-box options based on the selected source type.
     *
     * @param sourceDropList Dropdown that selects the source type.
     * @param targetDropList Dropdown that selects the chosen object or column.
     */
    protected void fillOptions(ComboStringListWrapper sourceDropList, ComboStringListWrapper targetDropList) {
        try {
            String source = sourceDropList.getSelectedString();

            if (source.equalsIgnoreCase(strings[2])) {
                targetDropList.setStringArray(this.tableNames);
            } else if (source.equalsIgnoreCase(strings[14])) {
                targetDropList.setStringArray(this.viewNames);
            } else {
                targetDropList.setStringArray(this.columnNames);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Returns the project's database connection.
     *
     * @return Database connection, or {@code null} on error.
     */
    protected DatabaseConnection connect() {
        DatabaseConnection con = null;

        try {
            con = RefractionModel.instance().getDatabase();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        return con;
    }

    /**
     * Collects row UI selections into the persisted column configuration list.
     */
    protected void collectRows() {
        try {
            for (int irow = 0; irow < this.columnConfigs.size(); irow++) {
                ColumnRow row = this.rows.get(irow);
                ColumnConfig cc = this.columnConfigs.get(irow);

                cc.columnName = row.sourceCombo.getSelectedString();
                cc.columnAlias = row.targetCombo.getSelectedString();

                try {
                    cc.width = Integer.parseInt(row.widthField.getText());
                } catch (Exception e) {
                    cc.width = -9999;
                }

                cc.dataType = DataType.typeFromDescription(row.typeCombo.getSelectedString());
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Populates UI rows from the loaded column configuration list.
     */
    protected void populateRows() {
        try {
            for (int irow = 0; irow < this.columnConfigs.size(); irow++) {
                ColumnRow row = this.rows.get(irow);

                row.sourceCombo.setPreferredSelected(this.columnConfigs.get(irow).columnName);

                fillOptions(row.sourceCombo, row.targetCombo);

                row.targetCombo.setPreferredSelected(this.columnConfigs.get(irow).columnAlias);
                row.typeCombo.setPreferredSelected(this.columnConfigs.get(irow).dataType.Description);
                row.widthField.setText(Integer.toString(this.columnConfigs.get(irow).width));
            }

            refreshRowVisibility();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Writes the current column configuration list to the configuration file.
     */
    protected void writeConfigFile() {
        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter(this.pathField.getText()));
            String buf = String.format(strings[11], this.columnConfigs.size(), 4);

            bw.write(buf);
            bw.newLine();

            for (int irow = 0; irow < this.columnConfigs.size(); irow++) {
                ColumnConfig cc = this.columnConfigs.get(irow);

                buf = String.format(strings[10], cc.columnName, cc.columnAlias, cc.width, cc.dataType.Description);
                bw.write(buf);
                bw.newLine();
            }

            bw.close();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Loads the column configuration list from the configuration file.
     */
    protected void readConfigFile() {
        try {
            this.columnConfigs.clear();

            if (!Tools_FileSystem.exists_file(this.pathField.getText())) {
                populateRows();
                writeConfigFile();
                return;
            }

            BufferedReader br = new BufferedReader(new FileReader(this.pathField.getText()));

            String buf = br.readLine();
            ArrayList<String> tokens = Tools_Strings.tokenizer_improved(buf, ',');

            int colCount = Integer.parseInt(tokens.get(0));
            @SuppressWarnings("unused")
            int records = Integer.parseInt(tokens.get(1));

            for (int irow = 0; irow < colCount; irow++) {
                buf = br.readLine();
                tokens = Tools_Strings.tokenizer_improved(buf, ',');
                ColumnConfig cc = new ColumnConfig();

                cc.columnName = tokens.get(0);
                cc.columnAlias = tokens.get(1);
                cc.width = Integer.parseInt(tokens.get(2));
                cc.dataType = DataType.typeFromDescription(tokens.get(3));
                this.columnConfigs.add(cc);
            }

            br.close();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        try {
            populateRows();
            writeConfigFile();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Stores the selected file path and runs the trace-table scan with the current columns.
     */
    protected void exportTable() {
        try {
            String fileName = this.fileSelector.getPath();

            if (!Tools_FileSystem.exists_path(fileName)) {
                JOptionPane.showMessageDialog(null, strings[26], "",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

            SharedApplicationData.singleton().getParameterTree().string_put(strings[30], fileName);

            SharedApplicationData.singleton().saveParameterTree();

            SegyTraceReader exporter = new SegyTraceReader(fileName, this.columnConfigs);

            exporter.scan(this.database.getProject().traceTable(), this);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Handles updates from child widgets (for example, combo-box changes).
     */
    public void handleGenericObjectListener(Object obj, Object message) {
        try {
            for (int irow = 0; irow < this.rows.size(); irow++) {
                ColumnRow row = this.rows.get(irow);

                if (obj == row.sourceCombo) {
                    fillOptions(row.sourceCombo, row.targetCombo);

                    this.columnConfigs.get(irow).columnName = row.sourceCombo.getSelectedString();
                    this.columnConfigs.get(irow).columnAlias = row.targetCombo.getSelectedString();
                }

                if (obj == row.targetCombo) {
                    this.columnConfigs.get(irow).columnAlias = row.targetCombo.getSelectedString();
                }

                if (obj == row.typeCombo) {
                    this.columnConfigs.get(irow).dataType = DataType.typeFromDescription(row.typeCombo.getSelectedString());
                }
            }

            writeConfigFile();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Handles button clicks and field changes to update configuration and start the scan.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == this.writeButton) {
                writeConfigFile();
                return;
            }

            if (e.getSource() == this.browseSaveButton) {
                String path = Tools_Chooser.getSaveFileName(strings[17]);

                if (path == null) {
                    return;
                }

                this.pathField.setText(path);
                writeConfigFile();

                SharedApplicationData.singleton().getParameterTree().string_put(strings[4], path);

                SharedApplicationData.singleton().saveParameterTree();
            }

            if (e.getSource() == this.browseOpenButton) {
                String path = Tools_Chooser.getFileName();

                if (path == null) {
                    return;
                }

                this.pathField.setText(path);
                readConfigFile();

                SharedApplicationData.singleton().getParameterTree().string_put(strings[6], path);
                SharedApplicationData.singleton().saveParameterTree();
            }

            for (int irow = 0; irow < this.rows.size(); irow++) {
                ColumnRow row = this.rows.get(irow);

                if (e.getSource() == row.removeButton) {
                    this.columnConfigs.remove(irow);
                    writeConfigFile();
                    populateRows();
                }
            }

            for (int irow = 0; irow < this.rows.size(); irow++) {
                ColumnRow row = this.rows.get(irow);

                if (e.getSource() == row.widthField) {
                    this.columnConfigs.get(irow).width = Integer.parseInt(row.widthField.getText());
                    writeConfigFile();
                    return;
                }
            }

            if (e.getSource() == this.addButton) {
                this.columnConfigs.add(new ColumnConfig());
                writeConfigFile();
                populateRows();
                return;
            }

            if (e.getSource() == this.exportButton) {
                exportTable();
                dispose();
                return;
            }

            if (e.getSource() == this.closeButton) {
                dispose();
            }
        } catch (Exception e2) {
            ExceptionMonitor.add(e2);
        }
    }

    public static class ColumnConfig {
        public String columnName;
        public String columnAlias;
        public int width;
        public DataType dataType;
        public boolean sorted;
        public boolean hidden;
        public boolean indexed;
        public boolean unique;
        public int precision;
        public DataType targetType;
        public boolean required;
        public boolean readOnly;
        private static final String[] labelList;

        // Decodes the packed string table.
        static {
            String[] decoded = new String[2];
            java.util.Arrays.fill(decoded, "");
            int count = 0;
            String packed = "";
            int packedLength = "".length();
            char chunkLength = '\u0004';
            int pos = -1;
            outer:
            while (true) {
                pos++;
                if (pos + chunkLength > packed.length()) { labelList = decoded; break; }
                char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
                int charCount = chars.length;
                int key = 99;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        decoded[count++] = value;
                        if ((pos += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(pos);
                            break;
                        }
                        labelList = decoded;
                        break outer;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 21;
                            break;
                        case 1:
                            mask = 102;
                            break;
                        case 2:
                            mask = 19;
                            break;
                        case 3:
                            mask = 23;
                            break;
                        case 4:
                            mask = 50;
                            break;
                        case 5:
                            mask = 70;
                            break;
                        default:
                            mask = 107;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }

        public ColumnConfig() {
            this.columnName = labelList[0];
            this.columnAlias = labelList[1];
            this.width = 73;
            this.dataType = DataType.Int;
            this.sorted = false;
            this.hidden = false;
            this.indexed = false;
            this.unique = false;
            this.targetType = DataType.Int;
            this.required = false;
            this.readOnly = false;
        }
    }

    protected class ColumnRow {
        public JButton removeButton;
        public ComboStringListWrapper sourceCombo;
        public ComboStringListWrapper targetCombo;
        public JTextField widthField;
        public ComboStringListWrapper typeCombo;
        private static final String[] labelList;

        // Decodes the packed string table.
        static {
            String[] decoded = new String[2];
            java.util.Arrays.fill(decoded, "");
            int count = 0;
            String packed = "";
            int packedLength = "".length();
            char chunkLength = '\u0006';
            int pos = -1;
            outer:
            while (true) {
                pos++;
                if (pos + chunkLength > packed.length()) { labelList = decoded; break; }
                char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
                int charCount = chars.length;
                int key = 93;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        decoded[count++] = value;
                        if ((pos += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(pos);
                            break;
                        }
                        labelList = decoded;
                        break outer;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 15;
                            break;
                        case 1:
                            mask = 4;
                            break;
                        case 2:
                            mask = 122;
                            break;
                        case 3:
                            mask = 13;
                            break;
                        case 4:
                            mask = 33;
                            break;
                        case 5:
                            mask = 37;
                            break;
                        default:
                            mask = 95;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }

        protected ColumnRow() {
            this.removeButton = new JButton(labelList[0]);
            this.sourceCombo = new ComboStringListWrapper(labelList[1]);
            this.targetCombo = new ComboStringListWrapper();
            this.widthField = new JTextField("");
            this.typeCombo = new ComboStringListWrapper();
        }

        public void setRowVisible(boolean visible) {
            this.removeButton.setVisible(visible);
            this.sourceCombo.setVisible(visible);
            this.targetCombo.setVisible(visible);
            this.widthField.setVisible(visible);
            this.typeCombo.setVisible(visible);
        }

    }
}
