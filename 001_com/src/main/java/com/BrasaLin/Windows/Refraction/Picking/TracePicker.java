package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.TraceScanner;
import com.BrasaLin.Refraction.ColumnLogger;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Shared.TableScrollPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class TracePicker extends LinearLayoutWidget implements ActionListener, ListSelectionListener, ITraceTableScannerMonitor {

    protected class PickWindow {
        public int flag = 1;        // 1=first half, -1=second half
        public double startOffset;  // offset range of the window
        public double endOffset;
        public long[] counts;       // Row indices of traces
        public int count = 0;       // Actual count of trace indices
    }

    protected class PickScanner extends TraceScanner {
        public ArrayList<PickWindow> bins = new ArrayList<PickWindow>();
        public boolean splitWindows = false;
        protected double binWidth = 100.0;
        protected double[] shotProjection;
        protected double[] receiverProjection;

        protected int pass = 0;
        protected double accumulated;

        private static final String[] columnNames;

        // Decodes the coordinate column names
        static {
            String[] decoded = new String[2];
            java.util.Arrays.fill(decoded, "");
            int count = 0;
            String source = "";
            int sourceLength = "".length();
            char chunkLength = '\b';
            int position = -1;
            while (true) {
                position++;
                char[] chars = (position + chunkLength <= source.length() ? source.substring(position, position + chunkLength) : "").toCharArray();
                for (int k = 0; k < chars.length; k++) {
                    int mask;
                    switch (k % 7) {
                        case 0:
                            mask = 112;
                            break;
                        case 1:
                            mask = 32;
                            break;
                        case 2:
                            mask = 61;
                            break;
                        case 3:
                            mask = 109;
                            break;
                        case 4:
                            mask = 122;
                            break;
                        case 5:
                            mask = 125;
                            break;
                        default:
                            mask = 75;
                            break;
                    }
                    chars[k] = (char) (chars[k] ^ (19 ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                if ((position += chunkLength) < sourceLength) {
                    chunkLength = source.charAt(position);
                    continue;
                }
                break;
            }
            columnNames = decoded;
        }

        protected double[] projectTrace(double angle, Table_Abstract table) {
            try {
                double[] result = new double[table.row_count()];
                String[] names = columnNames;
                int xColumn = table.column_indexOfColumn(names[1]);
                int yColumn = table.column_indexOfColumn(names[0]);
                for (int i = 0; i < result.length; i ++) {
                    double x = table.getDouble(i, xColumn);
                    double y = table.getDouble(i, yColumn);
                    result[i] = x * Math.cos(angle) + y * Math.sin(angle);
                }
                return result;
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
            return null;
        }

        public void buildBins(ITraceTableScannerMonitor monitor, double width) {
            try {
                bins.clear();
                binWidth = Math.max(10, width);
                RefractionModel refractor = RefractionModel.getInstance();
                ITraceTable traces = refractor.getTraceData().traceTable();

                double angle = ColumnLogger.getAngle();
                shotProjection = projectTrace(angle, refractor.shotTable());
                receiverProjection = projectTrace(angle, refractor.receiverTable());

                // Scan traces, gathering the largest offset
                pass = 0;
                accumulated = 0.0;            // Largest offset
                scan(traces, monitor);
                pass ++;

                // Create binning windows
                accumulated += binWidth;
                int bins = (int)(accumulated / binWidth);
                for (int i=0; i<bins; i++) {
                    PickWindow bin = new PickWindow();
                    bin.startOffset = i * binWidth;
                    bin.endOffset = bin.startOffset + binWidth;
                    this.bins.add(bin);
                    if (splitWindows) {
                        bin = new PickWindow();
                        bin.flag = -1;
                        bin.startOffset = i * binWidth;
                        bin.endOffset = bin.startOffset + binWidth;
                        this.bins.add(bin);
                    }
                }

                // Count traces per window
                pass = 1;
                scan(traces, monitor);

                // Allocate index arrays and reset counts
                for (PickWindow w : this.bins) {
                    if (w.count > 0)
                        w.counts = new long[w.count];
                    w.count = 0;
                }

                // Store trace indices
                pass = 2;
                scan(traces, monitor);
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
        }

        @Override
        public void processRow() throws Exception {
            try {
            if (pass == 0) {
                accumulated = Math.max(accumulated, offset);
                return;
            }
            int ibin = (int)(offset / binWidth);
            PickWindow bin = bins.get(ibin);
            if (splitWindows) {
                ibin *= 2;
                double delta = receiverProjection[receiverRow] - shotProjection[shotRow] ;
                if (delta < 0.0) ibin ++;
                bin = bins.get(ibin);
            }
            if (pass == 1)
                bin.count ++;
            else if (bin.count < bin.counts.length) {
                bin.counts[bin.count] = rowIndex;
                bin.count ++;
            }
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
        }

        @Override
        public void finish() throws Exception {
            // Nothing to do after a scan
        }
    }

    protected class PickTableModel extends AbstractTableModel {
        public PickScanner scanner = new PickScanner();

        private static final String[] labels;

        // Decodes the table texts; segments are chunked by a leading length character
        static {
            String[] decoded = new String[11];
            java.util.Arrays.fill(decoded, "");
            int count = 0;
            String source = "";
            int sourceLength = "".length();
            char chunkLength = '\u0006';
            int position = -1;
            int key = 94;
            boolean lastSegment = false;
            while (true) {
                position++;
                char[] chars = (position + chunkLength <= source.length() ? source.substring(position, position + chunkLength) : "").toCharArray();
                for (int k = 0; k < chars.length; k++) {
                    int mask;
                    switch (k % 7) {
                        case 0:
                            mask = 13;
                            break;
                        case 1:
                            mask = 35;
                            break;
                        case 2:
                            mask = 84;
                            break;
                        case 3:
                            mask = 13;
                            break;
                        case 4:
                            mask = 4;
                            break;
                        case 5:
                            mask = 64;
                            break;
                        default:
                            mask = 105;
                            break;
                    }
                    chars[k] = (char) (chars[k] ^ (key ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                if ((position += chunkLength) < sourceLength) {
                    chunkLength = source.charAt(position);
                    continue;
                }
                if (lastSegment)
                    break;
                source = "";
                sourceLength = "".length();
                chunkLength = '\u0004';
                position = -1;
                key = 98;
                lastSegment = true;
            }
            labels = decoded;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        @Override
        public String getColumnName(int column) {
            try {
                if (column == 0)
                    return labels[4];
                if (column == 1)
                    return labels[2];
                if (column == 2)
                    return labels[1];
                if (column == 3)
                    return labels[9];
                return labels[3];
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
            return labels[8];
        }

        @Override
        public int getRowCount() {
            return scanner.bins.size();
        }

        @Override
        public int getColumnCount() {
            return 4;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            try {
                if ((rowIndex < 0) || (rowIndex >= scanner.bins.size()))
                    return labels[0];
                if (columnIndex == 0)
                    return Integer.toString((int)(0.5 + scanner.bins.get(rowIndex).startOffset));
                if (columnIndex == 1)
                    return Integer.toString((int)(0.5 + scanner.bins.get(rowIndex).endOffset));
                if (columnIndex == 2)
                    return Integer.toString(scanner.bins.get(rowIndex).count);
                if (columnIndex == 3) {
                    if (!scanner.splitWindows)
                        return labels[5];
                    if (scanner.bins.get(rowIndex).flag < 0)
                        return labels[7];
                    return labels[6];
                }
                return labels[10];
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
            return labels[8];
        }

    }

    private static final String[] strings;

    // Decodes the widget texts; segments are chunked by a leading length character
    static {
        String[] decoded = new String[13];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char chunkLength = '\u0005';
        int position = -1;
        int key = 100;
        boolean lastSegment = false;
        while (true) {
            position++;
            char[] chars = (position + chunkLength <= source.length() ? source.substring(position, position + chunkLength) : "").toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 66;
                        break;
                    case 1:
                        mask = 4;
                        break;
                    case 2:
                        mask = 25;
                        break;
                    case 3:
                        mask = 80;
                        break;
                    case 4:
                        mask = 92;
                        break;
                    case 5:
                        mask = 40;
                        break;
                    default:
                        mask = 53;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < sourceLength) {
                chunkLength = source.charAt(position);
                continue;
            }
            if (lastSegment)
                break;
            source = "";
            sourceLength = "".length();
            chunkLength = '\n';
            position = -1;
            key = 122;
            lastSegment = true;
        }
        strings = decoded;
    }

    protected PickTableModel tableModel = new PickTableModel();
    protected JTextField countField = new JTextField(strings[4]);
    protected JCheckBox windowCheck = new JCheckBox(strings[8]);
    protected JButton runButton = new JButton(strings[9]);
    protected JProgressBar progressBar = new JProgressBar();
    protected JButton nextButton = new JButton(strings[10]);
    protected JButton previousButton = new JButton(strings[1]);
    protected boolean updating = true;
    protected boolean autoBroadcast = false;
    protected TableScrollPane tablePanel = new TableScrollPane();

    protected Ensemble ensemble = new Ensemble();
    public Ensemble getEnsemble() {
        return ensemble;
    }

    protected GenericObjectListener listener = new GenericObjectListener();
    public GenericObjectListener getListener () {
        return listener;
    }

    public TracePicker(boolean withNavigation, boolean broadcast) {
        super(Direction.Vertical, 0, null);

        try {
            autoBroadcast = broadcast;
            GridLayoutWidget g = this.createGridLayoutWidget(0, strings[3], 0);
            
            int c = 0;
            g.addSimple(c ++, new JLabel(strings[6]), countField);
            g.addSimple(c ++, windowCheck, new JLabel(strings[7]));
            g.addSimple(c ++, runButton, progressBar);
            progressBar.setMaximum(100);
            
            if (withNavigation) {
                g = this.createGridLayoutWidget(0, strings[11], 0);
                c = 0;
                g.addSimple(c ++, previousButton, nextButton);
                nextButton.addActionListener(this);
                previousButton.addActionListener(this);
            }
            runButton.addActionListener(this);

            tablePanel.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            tablePanel.getTable().getSelectionModel().addListSelectionListener(this);
            tablePanel.getTable().setModel(tableModel);
            this.addComponent(tablePanel, 10);

            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        try {
            if (updating)
                return;

            if (e.getSource() != this.tablePanel.getTable().getSelectionModel())
                return;

            if (!updating) {
                if (this.autoBroadcast)
                    listener.broadcast(this, null);
                else
                    reload();
            }
        } catch (Exception ee) {
            ExceptionMonitor.add(ee);
        }
    }

    public void reload() {
        try {
            if (autoBroadcast)
                listener.broadcast(this, null);
            else
                applySelection(ensemble, true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void applySelection(Ensemble ens, boolean broadcast) {
        try {
            int row = this.tablePanel.getTable().getSelectedRow();
            int count = tableModel.scanner.bins.size();
            ens.clearTraces(false);
            if ((row < 0) || (row >= count))
                return;

            PickWindow p = tableModel.scanner.bins.get(row);
            RefractionModel refractor = RefractionModel.getInstance();
            refractor.ensemble_Indices(ens, p.counts, p.count, true);
            ens.sortInt(0, strings[12], strings[0], strings[2], strings[5]);

            if (broadcast)
                listener.broadcast(this, null);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void setPercentDone(double percent) {
        try {
            progressBar.setValue((int)percent);
            progressBar.paintImmediately(0, 0, 600, 30);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void setMessage(String message) {
    }

    public void runScan() {
        try {
            updating = true;
            int width = Tools_Widget.extractInteger(countField, 50, 1, 5000);
            tableModel.scanner.splitWindows = this.windowCheck.isSelected();
            tableModel.scanner.buildBins(this, width);
            progressBar.setValue(0);
            tableModel.fireTableStructureChanged();

            progressBar.setValue(0);
            tableModel.fireTableStructureChanged();
            this.tablePanel.getTable().setRowSelectionInterval(0, 0);

            updating = false;
            reload();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void selectNext(boolean broadcast) {
        try {
            int count = tableModel.scanner.bins.size();
            if (count < 1)
                return;

            int row = this.tablePanel.getTable().getSelectedRow();
            if (row >= (count-1))
                return;

            updating = true;
            this.tablePanel.getTable().setRowSelectionInterval(row + 1, row + 1);

            updating = false;
            if (broadcast)
                reload();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void selectPrevious(boolean broadcast) {
        try {
            int count = tableModel.scanner.bins.size();
            if (count < 1)
                return;

            int row = this.tablePanel.getTable().getSelectedRow();
            if (row < 1)
                return;

            updating = true;
            this.tablePanel.getTable().setRowSelectionInterval(row - 1, row - 1);

            updating = false;
            if (broadcast)
                reload();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == runButton)
                runScan();
            
            else if (e.getSource() == previousButton)
                selectPrevious(true);
           
            else if (e.getSource() == nextButton)
                selectNext(true);
        } catch (Exception ee) {
            ExceptionMonitor.add(ee);
        }
    }
}
