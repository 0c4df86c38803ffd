package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.DataTableModel;
import com.BrasaLin.Geometry.GeometryData;
import com.BrasaLin.Geometry.InputKey;
import com.BrasaLin.Geometry.QueryKey;
import com.BrasaLin.Windows.ASCII.AsciiHeaderFormat;
import com.BrasaLin.Windows.ASCII.DataTableEditor;
import com.BrasaLin.Windows.Shared.TableScrollPane;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

/**
 *  Implements a tabbed pane with a panel for each geometry input and a
 *  summary tab.
 */
public class DataQueryPane extends JTabbedPane implements ActionListener, GenericObjectListener.Listener {

    protected GeometryData model;

    // Widgets.
    protected DataTableEditor leftInput, rightInput;
    protected QueryPanel leftPanel, rightPanel;
    protected SummaryTab summaryView;

    // Text labels.
    private static final String[] labels;

    // Decode the text labels, which are stored in two parts.
    static {
        String[] strings = new String[8];
        java.util.Arrays.fill(strings, "");
        int count = 0;
        String source = "";
        int length = "".length();
        char chunkLength = '\b';
        int position = -1;
        int key = 37;
        boolean lastPart = false;
        while (true) {
            ++position;
            char[] chars = (position + chunkLength <= source.length() ? source.substring(position, position + chunkLength) : "").toCharArray();
            for (int i = 0; i < chars.length; ++i) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 18;
                        break;
                    case 1:
                        mask = 118;
                        break;
                    case 2:
                        mask = 34;
                        break;
                    case 3:
                        mask = 114;
                        break;
                    case 4:
                        mask = 61;
                        break;
                    case 5:
                        mask = 90;
                        break;
                    default:
                        mask = 115;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < length) {
                chunkLength = source.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            source = "";
            length = "".length();
            chunkLength = '\u001b';
            position = -1;
            key = 26;
            lastPart = true;
        }
        labels = strings;
    }


    /**
     *  Constructor.
     *
     * @param  name  The geometry name.
     */
    public DataQueryPane(String name) {

        try{

            // Initialize the model and GUI components.
            model = new GeometryData(name);
            leftInput = new DataTableEditor(true, true, model.getAsciiFile(InputKey.FIRST));
            rightInput = new DataTableEditor(true, true, model.getAsciiFile(InputKey.SECOND));
            leftPanel = new QueryPanel();
            rightPanel = new QueryPanel();
            summaryView = new SummaryTab(model);

            // Create a tab for each input and one for the summary.
            addTab(labels[3], buildPanel(leftInput, leftPanel, QueryKey.FIRST));
            addTab(labels[0], buildPanel(rightInput, rightPanel, QueryKey.SECOND));
            addTab(labels[4], summaryView);

            // Fetch the data.
            refresh();
        }
        catch (Exception ex) {

            ExceptionMonitor.add(ex);
        }

        return;
    }


    /**
     *  Parses the rows and fills the table.
     *
     * @param  rows       The lines to parse.
     * @param  model      The format used to parse the lines.
     * @param  panel      The results panel.
     * @param  rowNumber  The line number of the first record to read.
     */
    protected void fillTable(ArrayList<String> rows, AsciiHeaderFormat model, QueryPanel panel, int rowNumber) {
        boolean fullParse = RuntimeFlags.isFullParse();

        try {

            // Clear out anything that is already there.
            panel.tableView.getTable().setModel(new DefaultTableModel());
            panel.dataTable = new Table_Memory();
            this.model.tables.put(panel.query, panel.dataTable);

            // Return if there are no rows.
            if (rows.size() < 1) {

                panel.statusLabel.setText(labels[2]);
                panel.statusLabel.setForeground(Color.red);
                return;
            }

            // Return if there are no columns.
            if (model.getColumnCount() < 1) {

                panel.statusLabel.setText(labels[5]);
                panel.statusLabel.setForeground(Color.red);
                return;
            }

            // Prepare the new table.
            Table_Abstract table = panel.dataTable;
            if (!model.addColumns(table)) {

                panel.statusLabel.setText(labels[1]);
                panel.statusLabel.setForeground(Color.red);
                return;
            }

            // Fill in the new table; without the full parse flag only the
            // first row is read.
            for (int i = rowNumber - 1; i < rows.size(); ++i) {

                String row = rows.get(i);
                model.parseLine(table, row, -999999);
                if (!fullParse) {

                    break;
                }
            }

            // If there are no rows, inform the user and return.
            if (table.row_count() < 1) {

                table = null;
                panel.statusLabel.setText(labels[6]);
                panel.statusLabel.setForeground(Color.red);
                return;
            }

            // Display the dataTable.
            panel.statusLabel.setText(labels[7] + table.row_count());
            panel.statusLabel.setForeground(Color.blue);
            panel.tableView.getTable().setModel(new DataTableModel(panel.dataTable));
        }
        catch (Exception ex) {

            ExceptionMonitor.add(ex);
        }
    }


    /**
     *  Query the data.
     */
    protected void refresh() {

        try {

        	// Load the tables.
            fillTable(rightInput.getRowPanel().getLines(), rightInput.getModel(), rightPanel, rightInput.getRowNumber());
            leftInput.getRowNumber();
            fillTable(leftInput.getRowPanel().getLines(), leftInput.getModel(), leftPanel, leftInput.getRowNumber());
        }
        catch (Exception ex) {

            ExceptionMonitor.add(ex);
        }

        return;
    }


    /**
     *  This is required to implement java.awt.event.ActionListener.
     *
     * @param  e  The event object.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

    	// Get parameters and dispatch the query.
        try {

            if (e.getSource() == rightPanel.runButton) {

                fillTable(rightInput.getRowPanel().getLines(), rightInput.getModel(), rightPanel, rightInput.getRowNumber());
                return;
            }

            if (e.getSource() == leftPanel.runButton) {

                fillTable(leftInput.getRowPanel().getLines(), leftInput.getModel(), leftPanel, leftInput.getRowNumber());
                return;
            }
        }
        catch (Exception ex) {

            ExceptionMonitor.add(ex);
        }

        return;
    }


    /**
     *  Called by the constructor to handle the creation of each panels that is
     *  the same except for different private data.
     *
     * @param  input  The data panel.
     * @param  panel  The results panel.
     * @param  query  The query name.
     * @return        The component to be used as the tab.
     */
    protected JComponent buildPanel(DataTableEditor input, QueryPanel panel, String query) {

        try {

            // Listen for data changes.
            input.getModel().getListeners().addListener(this);
            input.getNameField().getListeners().addListener(this);

            // Assemble the pane.
            JSplitPane container = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            input.setFilePath(model.getOption(query));
            input.setName(model.getValue(query));
            input.setEditingEnabled(false);
            input.setFileBarHidden(true);
            container.setLeftComponent(input.getContentWidget());
            container.setRightComponent(input.getTopWidget());
            panel.query = query;
            LinearLayoutWidget lastContainer = LinearLayoutWidget.vert(0, null);
            LinearLayoutWidget buttonContainer = lastContainer.createHorizontal(0, null, 0);
            buttonContainer.addComponent(panel.runButton, 0);
            buttonContainer.addComponent(panel.statusLabel, 10);
            panel.runButton.addActionListener(this);
            lastContainer.addComponent(panel.tableView, 10);
            JSplitPane finalContainer = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
            finalContainer.setTopComponent(container);
            finalContainer.setBottomComponent(lastContainer);

            return finalContainer;
        }
        catch (Exception ex) {

            ExceptionMonitor.add(ex);
        }

        // We should not get here.
        return null;
    }


    /**
     *  Implement GenericObjectListener.
     *
     * @param  obj          The event source.
     * @param  specificData The event specific data.
     */
    public void handleGenericObjectListener(Object obj, Object specificData) {

        try {

            // Update the model when a name changes.
            if (obj == leftInput.getNameField()) {

                model.setValue(InputKey.FIRST, leftInput.getNameField().getPath());
                refresh();
            }
            else if (obj == rightInput.getNameField()) {

                model.setValue(InputKey.SECOND, rightInput.getNameField().getPath());
                refresh();
            }
        }
        catch (Exception ex) {

            ExceptionMonitor.add(ex);
        }

        return;
    }


    /**
     *  Panel that is used to construct the query and view the results.
     */
    protected class QueryPanel {

        // Data members.
        public boolean hasData = false;
        public String query = "";
        public TableScrollPane tableView = new TableScrollPane();

        public JButton runButton = new JButton(buttonText);
        public JLabel statusLabel = new JLabel("", SwingConstants.CENTER);
        public Table_Abstract dataTable = new Table_Memory();

        private static final String buttonText;

        // Decode the button text.
        static {
            char[] chars = "".toCharArray();
            for (int i = 0; i < chars.length; ++i) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 38;
                        break;
                    case 1:
                        mask = 1;
                        break;
                    case 2:
                        mask = 107;
                        break;
                    case 3:
                        mask = 31;
                        break;
                    case 4:
                        mask = 6;
                        break;
                    case 5:
                        mask = 56;
                        break;
                    default:
                        mask = 114;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (43 ^ mask));
            }
            buttonText = new String(chars).intern();
        }
    }
}
