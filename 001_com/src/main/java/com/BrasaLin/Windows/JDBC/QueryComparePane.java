package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Java2D.ChartCanvas;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.PointSymbolEditor;
import com.BrasaLin.Windows.Java2D.Paintables.GridPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.LinePlot;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

public class QueryComparePane extends JSplitPane implements ActionListener, GenericObjectListener.Listener,
        ItemListener, ApplicationFrame {

    // =========================================================================
    // MEMBERS
    // =========================================================================
    protected ArrayList<ComparisonRow> rows = new ArrayList<ComparisonRow>();
    protected PointSymbolEditor blueSource = new PointSymbolEditor();
    protected PointSymbolEditor redSource = new PointSymbolEditor();
    protected JTextField widthField = new JTextField("");
    protected JComboBox<String> rowCombo = new JComboBox<String>();

    protected ComboStringListWrapper seriesCombo = new ComboStringListWrapper();

    protected JButton loadButton;
    protected JButton runButton;
    protected int rowCount = 5;
    protected ChartCanvas chartPanel;
    private static final String[] texts;

    // decode the string table
    static
    {
        final String[] list = new String[21];
        java.util.Arrays.fill(list, "");
        int j = 0;
        String text = "";
        int length = "".length();
        char c = '\b';
        int i = -1;
        int k = 121;
        boolean second = false;
        while (true) {
            i++;
            final char[] w = (i + c <= text.length() ? text.substring(i, i + c) : "").toCharArray();
            for (int m = 0; m < w.length; m++) {
                int mask;
                switch (m % 7) {
                    case 0:
                        mask = 69;
                        break;
                    case 1:
                        mask = 48;
                        break;
                    case 2:
                        mask = 45;
                        break;
                    case 3:
                        mask = 70;
                        break;
                    case 4:
                        mask = 72;
                        break;
                    case 5:
                        mask = 8;
                        break;
                    default:
                        mask = 114;
                        break;
                }
                w[m] = (char) (w[m] ^ (k ^ mask));
            }

            list[j++] = new String(w).intern();

            if ((i += c) < length) {
                c = text.charAt(i);
                continue;
            }
            if (second) {
                break;
            }

            // switch over to the second encoded block
            second = true;
            text = "";
            length = "".length();
            c = '\u000b';
            i = -1;
            k = 97;
        }
        texts = list;
    }

    @Override
    public String getTitle()
    {
        return texts[6];
    }

    @Override
    public String getSubtitle()
    {
        return texts[0];
    }

    @Override
    public String getTooltip()
    {
        return texts[11];
    }

    @Override
    public boolean isClosable()
    {
        return false;
    }

    // =========================================================================
    // CONSTRUCTION
    // =========================================================================
    public QueryComparePane()
    {
        super(JSplitPane.HORIZONTAL_SPLIT);

        try {
            // set up the chart canvas
            this.chartPanel = new ChartCanvas(rowCount);
            this.chartPanel.setCanvasCount(3);
            this.chartPanel.setInteractive(false);

            // set up the controls
            this.setLeftComponent(this.createControlPanel());
            this.setRightComponent(chartPanel);

            // load core controls from the database
            this.loadOptions();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected JComponent createControlPanel()
    {
        boolean shortCircuit = FlowFlags.isShortCircuit();
        try {
            int i;
            ComparisonRow row;
            GridLayoutWidget grid;

            LinearLayoutWidget panel = new LinearLayoutWidget(
                    LinearLayoutWidget.Direction.Vertical, 0, null);
            loadButton = panel.createButton(texts[8], this, 0);
            runButton = panel.createButton(texts[19], this, 0);
            grid = panel.createGridLayoutWidget(0, texts[5], 0);

            i = 0;
            grid.addSimple(i++, new JLabel(texts[20]), this.rowCombo);
            grid.addSimple(i++, new JLabel(texts[16]), this.seriesCombo);
            grid.addSimple(i++, new JLabel(texts[10]), widthField);
            grid.addSimple(i++, new JLabel(texts[12]), this.blueSource);
            grid.addSimple(i++, new JLabel(texts[15]), this.redSource);

            seriesCombo.setPreferredSelected(texts[2]);
            this.seriesCombo.listener().addListener(this);
            this.rowCombo.addItemListener(this);
            grid = panel.createGridLayoutWidget(0, texts[4], 0);
            i = 0;
            for (i = 0; i < rowCount; i++) {
                rowCombo.addItem(Integer.toString(i + 1));
                row = new ComparisonRow(this, this);
                grid.addSimple(i, row.labelCombo, row.redCheck, row.blueCheck,
                        10, 0, 0);
                row.blueCheck.setSelected(true);
                row.redCheck.setSelected(true);
                this.rows.add(row);
                if (shortCircuit)
                    return panel;
            }
            this.rowCombo.setSelectedIndex(2);

            // return
            panel.addStretch(10);
            Tools_FontChanger.changeSizeOfFont(panel, -2, null, true);
            return panel;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    // =========================================================================
    // RENDERING
    // =========================================================================
    protected void renderAll()
    {
        boolean shortCircuit = FlowFlags.isShortCircuit();
        try {
            for (int i = 0; i <= this.rowCombo.getSelectedIndex(); i++) {
                this.renderRow(i);
                if (shortCircuit)
                    return;
            }
            this.chartPanel.refresh();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void renderRow(int rowIndex)
    {
        try {
            RefractionModel model = RefractionModel.getInstance();
            ComparisonRow row = rows.get(rowIndex);
            Canvas canvas = this.chartPanel.getCanvas(rowIndex);
            canvas.getStyles()
                    .setLayerKind(ChartStyles.LayerKind.Normal);
            canvas.clearPaintables();

            // get this text
            String series = this.seriesCombo.getSelectedString();
            String column = row.labelCombo.getSelectedString();
            String sql;

            // add the red series
            if (row.redCheck.isSelected()) {
                canvas.addPaintable(new GridPaintable(), -9999);

                // create the result table, and remember it
                sql = String.format(texts[1],
                        series, column, texts[17], texts[13]);
                Table_Abstract table = model.getDatabase().queryTable(
                        texts[13], sql, Pecos.MaxQueryRowCount);
                row.redSeries = new LinePlot();
                row.redSeries.enabled = true;
                row.redSeries.setTable(table);

                // add this to the chart
                row.redSeries.setXColumn(series);
                row.redSeries.setYColumn(column);
                row.redSeries.width = Tools_Widget.extractInteger(
                        this.widthField, 3, 1, 500);
                row.redSeries.symbol = redSource.getSymbol();
                row.redSeries.color = Color.RED;
                canvas.addPaintable(row.redSeries, -9999);
            }

            // add the blue series
            if (row.blueCheck.isSelected()) {
                // create the result table, and remember it
                sql = String.format(texts[9],
                        series, column, texts[3], texts[18]);
                Table_Abstract table = model.getDatabase().queryTable(
                        texts[18], sql, Pecos.MaxQueryRowCount);
                row.blueSeries = new LinePlot();
                row.blueSeries.enabled = true;
                row.blueSeries.setTable(table);

                // add this to the chart
                row.blueSeries.setXColumn(series);
                row.blueSeries.setYColumn(column);
                row.blueSeries.width = Tools_Widget.extractInteger(
                        this.widthField, 3, 3, 21);
                row.blueSeries.symbol = blueSource.getSymbol();
                row.blueSeries.color = Color.BLUE;
                canvas.addPaintable(row.blueSeries, -9999);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void loadOptions()
    {
        boolean shortCircuit = FlowFlags.isShortCircuit();
        try {
            // load all of the columns
            RefractionModel model = RefractionModel.getInstance();
            DatabaseConnection db = model.getDatabase();
            ArrayList<String> columns = db
                    .getCommonColumnNames(texts[14], texts[7]);
            for (ComparisonRow row : this.rows) {
                row.labelCombo.setStringArray(columns);
                if (shortCircuit)
                    return;
            }

            // set the list of series
            this.seriesCombo.setStringArray(columns);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    // =========================================================================
    // EVENT HANDLERS
    // =========================================================================
    @Override
    public void handleGenericObjectListener(
            Object identifier, Object data)
    {}

    @Override
    public void itemStateChanged(ItemEvent e)
    {
        try {
            if (e.getSource() == this.rowCombo) {
                this.chartPanel.setCanvasCount(rowCombo.getSelectedIndex() + 1);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try {
            RefractionModel.getInstance();

            // were we told to reload the core variables?
            if (e.getSource() == loadButton)
                this.loadOptions();
            else if (e.getSource() == runButton)
                this.renderAll();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    // =========================================================================
    // COMPARISON ROW
    // =========================================================================
    protected class ComparisonRow
    {
        public JCheckBox redCheck;
        public JCheckBox blueCheck;
        public ComboStringListWrapper labelCombo;

        // DATASETS
        protected LinePlot redSeries;
        protected LinePlot blueSeries;

        private static final String[] labels;

        // decode the label table
        static
        {
            final String[] list = new String[2];
            java.util.Arrays.fill(list, "");
            int j = 0;
            String text = "";
            int length = "".length();
            char c = '\u0003';
            int i = -1;
            while (true) {
                i++;
                final char[] w = (i + c <= text.length() ? text.substring(i, i + c) : "").toCharArray();
                for (int m = 0; m < w.length; m++) {
                    int mask;
                    switch (m % 7) {
                        case 0:
                            mask = 88;
                            break;
                        case 1:
                            mask = 100;
                            break;
                        case 2:
                            mask = 112;
                            break;
                        case 3:
                            mask = 8;
                            break;
                        case 4:
                            mask = 60;
                            break;
                        case 5:
                            mask = 64;
                            break;
                        default:
                            mask = 29;
                            break;
                    }
                    w[m] = (char) (w[m] ^ (4 ^ mask));
                }

                list[j++] = new String(w).intern();

                if ((i += c) < length) {
                    c = text.charAt(i);
                    continue;
                }
                break;
            }
            labels = list;
        }

        public ComparisonRow(ActionListener actionListener,
                GenericObjectListener.Listener listener) {
            this.redCheck = new JCheckBox(labels[0]);
            this.blueCheck = new JCheckBox(labels[1]);
            this.labelCombo = new ComboStringListWrapper();

            // add action and change listeners to the controls
            this.redCheck.addActionListener(actionListener);
            this.blueCheck.addActionListener(actionListener);
            boolean initialized = FlowFlags.isInitialized();
            labelCombo.listener().addListener(listener);
            if (!initialized)
                RefractionModel.initialize(new RefractionModel[5]);
        }
    }
}
