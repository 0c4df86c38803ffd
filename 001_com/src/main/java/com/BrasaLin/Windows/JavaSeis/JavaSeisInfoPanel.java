package com.BrasaLin.Windows.JavaSeis;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Seismic.JavaSeis.JavaSeisWrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.javaseis.grid.GridDefinition;
import org.javaseis.io.Seisio;
import org.javaseis.properties.AxisDefinition;
import org.javaseis.properties.DataDefinition;
import org.javaseis.properties.PropertyDescription;
import org.javaseis.properties.TraceProperties;

public class JavaSeisInfoPanel extends JTabbedPane
                               implements ItemListener, GenericObjectListener.Listener, ApplicationFrame {

    private static final String[] strings;

    // decodes the UI strings: length-prefixed chunks, each XOR-ed with a rotating mask
    static {
        String[] decoded = new String[41];
        java.util.Arrays.fill(decoded, "");
        int decodedIndex = 0;
        String crypted = "";
        int cryptedLength = "".length();
        setMode(62);
        char skip = '\t';
        int pos = -1;
        choose_skip:
        while (true) {
            int key = 26;
            pos++;
            String chunk = (pos + skip <= crypted.length() ? crypted.substring(pos, pos + skip) : "");
            int pass = -1;
            while (true) {
                int currentPass = pass;
                char[] chars = chunk.toCharArray();
                int charsLength = chars.length;
                int x = 0;
                while (true) {
                    if (charsLength <= x) {
                        String value = new String(chars).intern();
                        switch (currentPass) {
                            case 0:
                                decoded[decodedIndex++] = value;
                                if ((pos += skip) < cryptedLength) {
                                    skip = crypted.charAt(pos);
                                    break;
                                }
                                strings = decoded;
                                break choose_skip;
                            default:
                                decoded[decodedIndex++] = value;
                                if ((pos += skip) < cryptedLength) {
                                    skip = crypted.charAt(pos);
                                    continue choose_skip;
                                }
                                crypted = "";
                                cryptedLength = "".length();
                                skip = '\u0005';
                                pos = -1;
                                break;
                        }
                        key = 120;
                        pos++;
                        chunk = (pos + skip <= crypted.length() ? crypted.substring(pos, pos + skip) : "");
                        pass = 0;
                        break;
                    }
                    int mask;
                    switch (x % 7) {
                        case 0: mask = 64; break;
                        case 1: mask = 9; break;
                        case 2: mask = 72; break;
                        case 3: mask = 38; break;
                        case 4: mask = 85; break;
                        case 5: mask = 1; break;
                        default: mask = 58;
                    }
                    chars[x] = (char) (chars[x] ^ (key ^ mask));
                    x++;
                }
            }
        }
    }

    protected FileChooserWidget   fileChooser;
    protected JTable tracePropertiesTable = new JTable();
    protected JTable summaryTable = new JTable();
    protected JTable axisTable = new JTable();
    protected JTable rawHeaderTable = new JTable();

    protected JLabel              axis4Label = new JLabel(strings[30], JLabel.RIGHT);
    protected JLabel              axis3Label = new JLabel(strings[10], JLabel.RIGHT);
    protected JLabel              axis2Label = new JLabel(strings[10], JLabel.RIGHT);

    protected JComboBox<String>   axis4Combo = new JComboBox<String>();
    protected JComboBox<String>   axis3Combo = new JComboBox<String>();
    protected JComboBox<String>   axis2Combo = new JComboBox<String>();

    protected JavaSeisWrapper     seisWrapper = new JavaSeisWrapper();

private boolean ignoreItemEvents = true; // suppresses itemStateChanged while the combo boxes are refilled

// ----------------------------------------------------------------------
public JavaSeisInfoPanel() {
    try {
        addTab(strings[21], createLeftPanel());
    } catch (Exception ex) {
        ExceptionMonitor.add(ex);
    }
}
// ----------------------------------------------------------------------
protected JComponent createLeftPanel() {
    try {
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        LinearLayoutWidget left = LinearLayoutWidget.vert(0, null);
        splitPane.setLeftComponent(left);

            fileChooser = new FileChooserWidget(true, false, 0, strings[16], this);
            left.addComponent(fileChooser, 0);

            JTabbedPane infoTabs = new JTabbedPane();
            left.addComponent(infoTabs, 10);

                infoTabs.addTab(strings[17], createTablesPanel());
                infoTabs.addTab(strings[20], new JScrollPane(tracePropertiesTable));

            splitPane.setRightComponent(createAxisPanel());

        return splitPane;

    } catch (Exception ex) {
        ExceptionMonitor.add(ex);
        return null;
    }
}

// ----------------------------------------------------------------------
protected JComponent createAxisPanel() {
    try {
        LinearLayoutWidget panel = LinearLayoutWidget.vert(5, null);
        LinearLayoutWidget temp = panel.createHorizontal(3, null, 0);
            LinearLayoutWidget temp2 = temp.createHorizontal(3, strings[15], 10);
                temp2.addComponent(axis4Label, 0);
                temp2.addComponent(axis4Combo, 4);
            temp2 = temp.createHorizontal(3, strings[24], 10);
                temp2.addComponent(axis3Label, 0);
                temp2.addComponent(axis3Combo, 4);
            temp2 = temp.createHorizontal(3, strings[39], 10);
                temp2.addComponent(axis2Label, 0);
                temp2.addComponent(axis2Combo, 4);

        axis4Combo.addItemListener(this);
        axis3Combo.addItemListener(this);
        axis2Combo.addItemListener(this);

        panel.addComponent(new JScrollPane(rawHeaderTable), 10);

        return panel;
    } catch (Exception ex) {
        ExceptionMonitor.add(ex);
        return null;
    }
}

// ----------------------------------------------------------------------
protected JComponent createTablesPanel() {
    try {
        LinearLayoutWidget panel = LinearLayoutWidget.vert(5, null);
        panel.addComponent(new JScrollPane(summaryTable), 10);
        panel.addComponent(new JScrollPane(axisTable), 10);
        return panel;
    } catch (Exception ex) {
        ExceptionMonitor.add(ex);
        return null;
    }
}

    // ----------------------------------------------------------------------
    protected void loadFileInfo() {

        int force_false = getSkipFlag();

        try {
            clearSummaryTable();

            if (!Seisio.isJavaSeis(fileChooser.getPath())) {
                return;
            }
            Seisio seis = new Seisio(fileChooser.getPath());
            seis.open("");

            GridDefinition grid = seis.getGridDefinition();
            DataDefinition data = seis.getDataDefinition();

            long numDimensions = grid.getNumDimensions();

            // summary table
            Table_Abstract table = new Table_Memory();
            int name = table.column_append(strings[40], DataType.Text);
            int value = table.column_append(strings[27], DataType.Text);

            int row;
            if (numDimensions>=4) {
                row = table.row_increment();
                table.putString(row, name, strings[34]);
                table.putString(row, value, Long.toString(grid.getNumVolumesPerHypercube()));
            }

            row = table.row_increment();
            table.putString(row, name, strings[22]);
            table.putString(row, value, Long.toString(grid.getNumFramesPerVolume()));

            row = table.row_increment();
            table.putString(row, name, strings[3]);
            table.putString(row, value, Long.toString(grid.getNumTracesPerFrame()));

            row = table.row_increment();
            table.putString(row, name, strings[7]);
            table.putString(row, value, Long.toString(grid.getNumSamplesPerTrace()));

            row = table.row_increment();
            table.putString(row, name, strings[38]);
            table.putString(row, value, Long.toString(grid.getNumDimensions()));

            row = table.row_increment();
            table.putString(row, name, strings[8]);
            table.putString(row, value, data.getByteOrderString());

            row = table.row_increment();
            table.putString(row, name, strings[33]);
            table.putString(row, value, data.getDataTypeString());

            row = table.row_increment();
            table.putString(row, name, strings[28]);
            table.putString(row, value, data.getTraceFormatString());
            summaryTable.setModel(new TableModelAdapter(table));
            table = new Table_Memory();

            name = table.column_append(strings[18], DataType.Text);
            int[] columns = new int[(int)numDimensions];
            FOR_COLUMNS: {
                for(int i=0; i<(int)numDimensions; ++i) {
                    columns[i] = table.column_append(strings[23]+Integer.toString(i), DataType.Text);
                    if (force_false!=0) break FOR_COLUMNS;
                }

                row = table.row_increment();
                table.putString(row, name, strings[4]);
            }

            FOR_DOMAINS: {
                for(int i=0; i<(int)numDimensions; ++i) {
                    table.putString(row, columns[i], grid.getAxisDomainString(i));
                    if (force_false!=0) break FOR_DOMAINS;
                }

                row = table.row_increment();
                table.putString(row, name, strings[0]);
            }

            FOR_LABELS: {
                for(int i=0; i<(int)numDimensions; ++i) {
                    table.putString(row, columns[i], grid.getAxisLabelString(i));
                    if (force_false!=0) break FOR_LABELS;
                }

                row = table.row_increment();
                table.putString(row, name, strings[14]);
            }

            FOR_UNITS: {
                for(int i=0; i<(int)numDimensions; ++i) {
                    table.putString(row, columns[i], grid.getAxisUnitsString(i));
                    if (force_false!=0) break FOR_UNITS;
                }

                row = table.row_increment();
                table.putString(row, name, strings[11]);
            }

            FOR_LENGTHS: {
                for(int i=0; i<(int)numDimensions; ++i) {
                    table.putString(row, columns[i], Long.toString(grid.getAxisLength(i)));
                    if (force_false!=0) break FOR_LENGTHS;
                }

                row = table.row_increment();
                table.putString(row, name, strings[37]);
            }

            FOR_LDELTAS: {
                for(int i=0; i<(int)numDimensions; ++i) {
                    table.putString(row, columns[i], Long.toString(grid.getAxisLogicalDelta(i)));
                    if (force_false!=0) break FOR_LDELTAS;
                }

                row = table.row_increment();
                table.putString(row, name, strings[1]);
            }

            FOR_LORIGINS: {
                for(int i=0; i<(int)numDimensions; ++i) {
                    table.putString(row, columns[i], Long.toString(grid.getAxisLogicalOrigin(i)));
                    if (force_false!=0) break FOR_LORIGINS;
                }

                row = table.row_increment();
                table.putString(row, name, strings[2]);
            }

            FOR_PDELTAS: {
                for(int i=0; i<(int)numDimensions; ++i) {
                    table.putString(row, columns[i], Double.toString(grid.getAxisPhysicalDelta(i)));
                    if (force_false!=0) break FOR_PDELTAS;
                }

                row = table.row_increment();
                table.putString(row, name, strings[5]);
            }

            FOR_PORIGINS: {
                for(int i=0; i<(int)numDimensions; ++i) {
                    table.putString(row, columns[i], Double.toString(grid.getAxisPhysicalOrigin(i)));
                    if (force_false!=0) break FOR_PORIGINS;
                }
                axisTable.setModel(new TableModelAdapter(table));

                ignoreItemEvents = true;
                axis4Combo.removeAllItems();
                axis3Combo.removeAllItems();
                axis2Combo.removeAllItems();
            }

            AXIS4: {
                if (numDimensions < 5) {
                    axis4Label.setText(strings[26]);
                    axis4Combo.setEnabled(false);
                    if (force_false==0) break AXIS4;
                }
               AxisDefinition axis = grid.getAxis(4);
               FOR_AXIS4: {
                   for (long i=0; i<axis.getLength(); ++i) {
                       long globalIndex = axis.getLogicalOrigin()+(i*axis.getLogicalDelta());
                       double physicalIndex = axis.getPhysicalOrigin()+(i*axis.getPhysicalDelta());
                       String entry = String.format(strings[29], (int)globalIndex, (float)physicalIndex);
                       axis4Combo.addItem(entry);
                       if (force_false!=0) break FOR_AXIS4;
                   }
                   axis4Combo.setSelectedIndex(0);
                   axis4Label.setText(grid.getAxisLabelString(4));
               }
               axis4Combo.setEnabled(true);
            }

            AXIS3: {
                if (numDimensions<4) {
                    axis3Label.setText(strings[31]);
                    axis3Combo.setEnabled(false);
                    if (force_false==0) break AXIS3;
                }
               AxisDefinition axis = grid.getAxis(3);
               FOR_AXIS3: {
                   for (long i=0; i<axis.getLength(); ++i) {
                       long globalIndex = axis.getLogicalOrigin()+(i*axis.getLogicalDelta());
                       double physicalIndex = axis.getPhysicalOrigin()+(i*axis.getPhysicalDelta());
                       String entry = String.format(strings[19], (int)globalIndex, (float)physicalIndex);
                       axis3Combo.addItem(entry);
                       if (force_false!=0) break FOR_AXIS3;
                   }
                   axis3Combo.setSelectedIndex(0);
                   axis3Label.setText(grid.getAxisLabelString(3));
               }
               axis3Combo.setEnabled(true);
            }

            AXIS2: {
                if (numDimensions<3) {
                    axis2Label.setText(strings[31]);
                    axis2Combo.setEnabled(false);
                    if (force_false==0) break AXIS2;
                }
               AxisDefinition axis = grid.getAxis(2);
               FOR_AXIS2: {
                   for (long i=0; i<axis.getLength(); ++i) {
                       long globalIndex = axis.getLogicalOrigin()+(i*axis.getLogicalDelta());
                       double physicalIndex = axis.getPhysicalOrigin()+(i*axis.getPhysicalDelta());
                       String entry = String.format(strings[19], (int)globalIndex, (float)physicalIndex);
                       axis2Combo.addItem(entry);
                       if (force_false!=0) break FOR_AXIS2;
                   }
                   axis2Combo.setSelectedIndex(0);
                   axis2Label.setText(grid.getAxisLabelString(2));
               }
               axis2Combo.setEnabled(true);

            }
            ignoreItemEvents = false;

            //-------- trace properties table
            TraceProperties tp = seis.getTraceProperties();
            PropertyDescription[] pd = tp.getTraceProperties();

            table = new Table_Memory();
            name = table.column_append(strings[9], DataType.Text);
            int description = table.column_append(strings[12], DataType.Text);
            int format = table.column_append(strings[36], DataType.Text);
            int label = table.column_append(strings[6], DataType.Text);
            int offset = table.column_append(strings[35], DataType.Text);
            for (int i=0; i<pd.length; ++i) {
                row = table.row_increment();
                table.putInt(row, name, pd[i].getCount());
                table.putString(row, description, pd[i].getDescription());
                table.putString(row, format, pd[i].getFormatString());
                table.putString(row, label, pd[i].getLabel());
                table.putInt(row, offset, pd[i].getOffset());
                if (force_false!=0) return;
            }
            tracePropertiesTable.setModel(new TableModelAdapter(table));
            seis.close();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
// ----------------------------------------------------------------------
protected void loadRawHeaders() {
    try {
        rawHeaderTable.setModel(new DefaultTableModel());
        seisWrapper.setJavaSeisPath(fileChooser.getPath());
        if (!seisWrapper.valid()) return;
        if (seisWrapper.numDimensions()==5) {
            int axis4Index = axis4Combo.getSelectedIndex();
            int axis3Index = axis3Combo.getSelectedIndex();
            int axis2Index = axis2Combo.getSelectedIndex();
            seisWrapper.load_Cube_Volume_Frame(axis4Index, axis3Index, axis2Index);
            rawHeaderTable.setModel(new TableModelAdapter(seisWrapper.rawHeaderTable()));
        }
    } catch (Exception ex) {
        ExceptionMonitor.add(ex);
    }
}

    // ----------------------------------------------------------------------
    @Override
    public void itemStateChanged(ItemEvent e) {
        try {
            if (ignoreItemEvents) return;
            loadRawHeaders();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    // ----------------------------------------------------------------------
    protected void clearSummaryTable() {
        try {
            summaryTable.setModel(new DefaultTableModel());
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
// ----------------------------------------------------------------------
@Override
public String getTooltip() { return strings[32]; }

@Override
public void handleGenericObjectListener(Object destination, Object source) {
    try {
        if (destination!=fileChooser) return;
        loadFileInfo();
        loadRawHeaders();
    } catch (Exception ex) {
        ExceptionMonitor.add(ex);
    }
}

// ----------------------------------------------------------------------
@Override
public String getTitle() { return strings[13]; }
@Override
public String getSubtitle() { return strings[25]; }
@Override
public boolean isAvailable() { return true; }
// ----------------------------------------------------------------------
private static int mode;
public static void setMode(int v) { mode = v; }
public static int getMode() { return mode; }


    public static int getSkipFlag()
    {
        int skip;

        int mode = getMode();

        if (mode == 0) {
            skip=46;
        } else {
            skip = 0;
        }

        return skip;
    }
}
