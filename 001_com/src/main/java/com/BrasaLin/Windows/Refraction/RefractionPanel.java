package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Export.TraceTableWriter;
import com.BrasaLin.Action.Import.ImportTraceTable;
import com.BrasaLin.Action.JDBC.ColumnUpdateAction;
import com.BrasaLin.Data.TraceTable.TraceTableModel;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.JDBC.QueryDialog;
import com.BrasaLin.Windows.Shared.Observer;
import com.BrasaLin.Windows.Shared.TableScrollPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;

public class RefractionPanel extends LinearLayoutWidget implements ActionListener , Observer.Listener , Messenger.Listener , ApplicationFrame {

    private static final String[] TEXT;

    static {
        // the texts are stored XOR-encoded in two packed strings of length-prefixed segments
        String[] table = new String[26];
        java.util.Arrays.fill(table, "");
        int count = decode(table, 0, "", '\u0013', 104);
        decode(table, count, "", '\u0003', 16);
        TEXT = table;
    }

    private static int decode(String[] table, int index, String packed, int firstLength, int key) {
        int length = firstLength;
        int position = 0;
        while (true) {
            char[] chars = (position + length <= packed.length() ? packed.substring(position, position + length) : "").toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
            }
            table[index++] = new String(chars).intern();
            position += length;
            if (position >= packed.length()) {
                return index;
            }
            length = packed.charAt(position);
            position++;
        }
    }

    private static int mask(int position) {
        switch (position % 7) {
            case 0: return 80;
            case 1: return 15;
            case 2: return 41;
            case 3: return 120;
            case 4: return 8;
            case 5: return 43;
            default: return 39;
        }
    }

    protected TableScrollPane tablePanel;
    protected JButton overviewButton;
    protected JButton refreshButton;
    protected JButton connectButton;
    protected JButton runButton;
    protected JTextField rowField = new JTextField("");
    protected JProgressBar progressBar = new JProgressBar();
    protected JCheckBox autoRefreshCheckBox = new JCheckBox(TEXT[21]);
    protected Observer actionBar;

    protected String exportCommand = TEXT[0];
    protected String importCommand = TEXT[8];
    protected String resetCommand = TEXT[25];
    protected String checkCommand = TEXT[10];


    protected javax.swing.Timer refreshTimer = new javax.swing.Timer(3600000,this);
    protected PageDialog pageDialog;
    protected ColumnValueDialog helpDialog;


    @Override
    public String getTitle() {
        return TEXT[13];
    }

    @Override
    public String getSubtitle() {
        return TEXT[22];
    }

    @Override
    public String getIconPath() {
        return TEXT[15];
    }

    @Override
    public boolean isClosable() {
        return true;
    }

    public RefractionPanel() {
        super(Direction.Vertical,3,null);

        try {

            //
            // toolbar
            //


            LinearLayoutWidget toolbarLayout = this.createLinearLayoutWidget(Direction.Horizontal,3,null,0);
            refreshButton = toolbarLayout.createButton(TEXT[19],this,0);
            connectButton = toolbarLayout.createButton(TEXT[20],this,0);
            connectButton.setToolTipText(TEXT[3]);
            runButton = toolbarLayout.createButton(TEXT[14],this,0);
            overviewButton = toolbarLayout.createButton(TEXT[11],this,0);
            toolbarLayout.createLabel(TEXT[2],4,0);
            toolbarLayout.addComponent(rowField,2);
            rowField.addActionListener(this);
            toolbarLayout.addStretch(10);

            actionBar = new Observer(null,TEXT[17],this);

            actionBar.addCommand(resetCommand);
            actionBar.addCommand(checkCommand);
            actionBar.addCommand(exportCommand);
            actionBar.addCommand(importCommand);

            toolbarLayout.addComponent(actionBar,0);

            autoRefreshCheckBox.setSelected(false);
            toolbarLayout.addComponent(autoRefreshCheckBox,0);




            //
            // bottom panel
            //


            tablePanel = new TableScrollPane();
            this.addComponent(tablePanel,10);

            reloadTable();


            Messenger.singleton().addListener(this);
            refreshTimer.start();

        }
        catch (Exception e) { ExceptionMonitor.add(e);  }

    }


    public void handleMessenger(Messenger.Message a, Object b, Object c) {
        try {
            if (a == Messenger.Message.PickColumnAdded || a == Messenger.Message.TraceTableReloaded) {
                reloadTable();
            }
            else if (a == Messenger.Message.PicksChanged) {
                if (tablePanel.getTable().getModel() == null)  {
                    reloadTable();
                }
                else if (tablePanel.getTable().getModel() instanceof TraceTableModel) {
                    TraceTableModel traceTableModel = (TraceTableModel)tablePanel.getTable().getModel();
                    traceTableModel.fireTableDataChanged();
                }
            }

        }
        catch (Exception e) { ExceptionMonitor.add(e);  }
    }


    @Override
    public void onCommand(Observer sender , String command) {

        String[] paths = PathChooser.ConfigAccess.paths();

        try {

            RefractionModel model = RefractionModel.singleton();

            if (command.equalsIgnoreCase(resetCommand)) {
                model.refresh();
                JOptionPane.showMessageDialog(this,TEXT[18]);
            }

            if (command.equalsIgnoreCase(checkCommand)) {

                boolean pass = model.isReady();

                if (pass) {
                    JOptionPane.showMessageDialog(this,TEXT[9]);
                }
                if (!pass || paths != null) {
                    JOptionPane.showMessageDialog(this,TEXT[23],TEXT[4],JOptionPane.ERROR_MESSAGE);
                }


                reloadTable();
            }


            if (command.equalsIgnoreCase(exportCommand)) {

                TraceTableWriter exporter = new TraceTableWriter();
                exporter.parameters.string_put(TEXT[5],TEXT[1]);
                model.execute(exporter);

            }

            if (command.equalsIgnoreCase(importCommand)) {

                ImportTraceTable importer = new ImportTraceTable();
                importer.parameters.string_put(TEXT[7],TEXT[6]);
                model.execute(importer);

            }

        }
        catch (Exception e) { ExceptionMonitor.add(e);  }
    }



    protected void scrollToRow() {

        try {
            RefractionModel.singleton();
            int row = Tools_Widget.extractInteger(rowField,0,0,1000000000);
            JTable table = tablePanel.getTable();
            table.scrollRectToVisible(table.getCellRect(row,0,true));
        }
        catch (Exception e) {}

    }


    protected void reloadTable() {
        try {
            tablePanel.getTable().setModel(new DefaultTableModel());
            RefractionModel model = RefractionModel.singleton();
            ITraceTable_Wrapper wrapper = model.getTraceData();
            ITraceTable traceTable = wrapper.traceTable();
            TraceTableModel tableModel = new TraceTableModel(traceTable);
            tablePanel.getTable().setModel(tableModel);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }


    protected void showPageDialog() {

        try {

            if (pageDialog == null) { pageDialog = new PageDialog(); }
            pageDialog.showDialog();

        }

        catch (Exception e) { ExceptionMonitor.add(e);  }

    }


    @Override
    public void actionPerformed(ActionEvent event) {

        try {
            if (event.getSource() == refreshTimer) {
                if (autoRefreshCheckBox.isSelected()) {
                    RefractionModel model = RefractionModel.singleton();
                    model.refresh();
                }
            }
            else if (event.getSource() == rowField) {
                scrollToRow();
            }
            else if (event.getSource() == runButton) {
                showPageDialog();
            }
            else if (event.getSource() == overviewButton) {
                if (helpDialog == null) {
                    helpDialog = new ColumnValueDialog();
                }
                helpDialog.showDialog();
                reloadTable();
            }
            else if (event.getSource() == connectButton) {

                QueryDialog dialog = new QueryDialog(TEXT[16],null,TEXT[12],null);
                if (!dialog.accepted)  { return; }
                String query = dialog.result;
                ColumnUpdateAction action = new ColumnUpdateAction();
                action.parameters.string_put(TEXT[24],query);
                RefractionModel.singleton().execute(action);
            }
            else if (event.getSource() == refreshButton) {
                reloadTable();
            }
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

}
