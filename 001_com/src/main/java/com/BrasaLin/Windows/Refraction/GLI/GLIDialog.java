package com.BrasaLin.Windows.Refraction.GLI;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.GridModel;
import com.BrasaLin.Refraction.ColumnLogger;
import com.BrasaLin.Refraction.GLI.GLISession;
import com.BrasaLin.Refraction.GLI.GLIModel;
import com.BrasaLin.Refraction.GLI.ModelLayer;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Tools.ButtonIcon;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOperation;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.SpacingMode;
import com.BrasaLin.Windows.Java2D.Paintables.CmpGatherPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.GridPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.LinePlot;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.RangeChart;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ControlPointHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ObjectPicker;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PickTool;
import com.BrasaLin.Windows.Shared.LayerPanel;
import com.BrasaLin.Windows.Shared.RadioButtonPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

public class GLIDialog extends JDialog implements ActionListener, GenericObjectListener.Listener,
        IParameterWidgetListener, ItemListener {

    protected PlotPanel viewPanel;
    protected RadioButtonPanel toolPanel;
    protected ComboStringListWrapper comboItems = new ComboStringListWrapper();
    protected JLabel titleLabel = new JLabel(strings[42]);
    protected JLabel statusLabel = new JLabel("");
    protected JLabel valueLabel = new JLabel("", JLabel.RIGHT);
    protected JLabel unitLabel = new JLabel("", JLabel.RIGHT);
    protected JLabel rangeLabel = new JLabel("", JLabel.RIGHT);
    protected JLabel minLabel = new JLabel("", JLabel.RIGHT);
    protected JLabel maxLabel = new JLabel("", JLabel.RIGHT);
    protected JTextField angleField = new JTextField("");
    protected JTextField frequencyField = new JTextField(strings[28]);
    protected JTextField spacingField = new JTextField(strings[35]);
    protected JTextField outputNameField = new JTextField("");
    protected JTextField maxOffsetField = new JTextField(strings[47]);
    protected JButton saveButton;
    protected JButton cancelButton;
    protected JButton runButton;
    protected JCheckBox gatherCheckBox;
    protected JComboBox<String> binCombo = new JComboBox<>();
    protected ObjectPicker angleDial = new ObjectPicker();
    protected PickTool pickTool = new PickTool();
    protected ControlPointHandler locationTool;
    protected PickHandler keyTool;
    protected RangeChart xRangeWidget;
    protected RangeChart yRangeWidget;
    protected RangeChart gainWidget;
    protected SliderWidget offsetSlider;
    protected EnsembleOperation traceView;
    protected EnsembleOptionsWidget sequenceView;
    protected SequenceWidget sequenceWidget;
    protected EnsembleWorker_Sequence sequenceWorker;
    protected PlotPanel ensemblePanel = new PlotPanel(false);
    protected PlotPanel modelPanel = new PlotPanel(false);
    protected LinePlot shotPaintable = null;
    protected LinePlot receiverPaintable = null;
    protected double selectedX;
    protected double selectedY;
    protected double interpolatedValue;
    protected Ensemble sourceEnsemble = new Ensemble();
    protected Ensemble workEnsemble = new Ensemble();
    protected Ensemble resultEnsemble = new Ensemble();
    protected ModelLayer modelLayer = new ModelLayer();
    protected ModelLayer shownModel = null;
    protected boolean modelChanged;
    protected boolean initialized = false;
    public boolean reloadRequested = false;
    private static final String[] strings;

    // decodes the string table
    static {
        String[] decoded = new String[59];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0007';
        int position = -1;
        outer:
        while (true) {
            int key = 38;
            position++;
            String chunk = (position + chunkLength <= data.length() ? data.substring(position, position + chunkLength) : "");
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0: mask = 33; break;
                        case 1: mask = 44; break;
                        case 2: mask = 44; break;
                        case 3: mask = 26; break;
                        case 4: mask = 70; break;
                        case 5: mask = 17; break;
                        default: mask = 95; break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                String value = new String(chars).intern();

                if (mode == 0) {
                    decoded[count++] = value;
                    if ((position += chunkLength) >= dataLength) {
                        strings = decoded;
                        break outer;
                    }
                    chunkLength = data.charAt(position);
                } else {
                    decoded[count++] = value;
                    if ((position += chunkLength) < dataLength) {
                        chunkLength = data.charAt(position);
                        continue outer;
                    }
                    data = "";
                    dataLength = data.length();
                    chunkLength = '\n';
                    position = -1;
                }
                key = 95;
                position++;
                chunk = (position + chunkLength <= data.length() ? data.substring(position, position + chunkLength) : "");
                mode = 0;
            }
        }
    }


    public GLIDialog() {
        try {
            this.getContentPane().setLayout(
                    new BorderLayout());
            modelLayer.enabled = false;

            JSplitPane plotSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            plotSplit.setLeftComponent(createLeftPanel());
            plotSplit.setRightComponent(createMainPanel());

            loadPaintables();
            updateEnsembleView();

            getContentPane().add(plotSplit, strings[38]);
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(HIDE_ON_CLOSE);

            setSize(950, 750);
            setTitle(strings[56]);
            setLocationRelativeTo(null);
        } catch (Exception e) {ExceptionMonitor.add(e);}
    }

    protected void loadComboItems() {
        try {
            ArrayList<String> strList = RefractionModel.getInstance().getLayerNames();
            comboItems.setStringArray(strList);
        } catch (Exception e) {ExceptionMonitor.add(e);}
    }

    public void open() {
        try {
            reloadRequested = false;
            refreshAll();
            setVisible(true);
            requestFocus();
        } catch (Exception e) {ExceptionMonitor.add(e);}
    }

    protected JComponent createLeftPanel() {
        try {
            sequenceWidget = new SequenceWidget(strings[46],
                    EnsembleWorker_Sequence.SequenceType.Interactive);
            sequenceWorker = sequenceWidget.syncAndGetWorker();
            sequenceWorker.addListener(this);

            LinearLayoutWidget displayGbx = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            {
                sequenceView = new EnsembleOptionsWidget(null);
                sequenceView.setColorChecks(false, true);
                sequenceView.setSizeChecked(true);
                sequenceView.selectCountOption();
                displayGbx.addComponent(sequenceView, 0);

                displayGbx.addStretch(10);
                Tools_FontChanger.changeSizeOfFont(displayGbx, -2, null, true);
            }

            /*
               MAKE LAYER PANEL
             */
            LayerPanel panel = new LayerPanel();

            panel.addPanel(ButtonIcon.Basemap, createControlPanel(), strings[48]);
            panel.addPanel(ButtonIcon.Sequence, sequenceWidget, strings[16]);
            panel.addPanel(ButtonIcon.Wiggle, displayGbx, strings[40]);

            return panel;
        } catch (Exception e) {ExceptionMonitor.add(e); return null;}
    }
    protected JComponent createMainPanel() {
        try {
            JSplitPane shotReceiverSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            shotReceiverSplit.setLeftComponent(createParameterPanel());
            shotReceiverSplit.setRightComponent(createBottomPanel());

            return shotReceiverSplit;
        } catch (Exception e) {ExceptionMonitor.add(e); return null;}
    }
    protected JComponent createParameterPanel() {
        try {
            LinearLayoutWidget plotColumn = LinearLayoutWidget.vert(0, null);

            { LinearLayoutWidget row = plotColumn.createHorizontal(0, null, 0);
              { xRangeWidget = new RangeChart(strings[58],
                        strings[29]);
                xRangeWidget.listeners().addListener(this);
                row.addComponent(xRangeWidget, 2);

                offsetSlider = new SliderWidget(this, strings[32], strings[37],
                                                  0, 3000.0, 1000.0, 22000.0);
                row.addComponent(offsetSlider, 3);
            }

            traceView = new EnsembleOperation(1);
            traceView.setMargins(0, 0);
            traceView.sortMode = 0;
            traceView.setSpacingMode(SpacingMode.TraceHeader);
            traceView.setSpacingHeader(strings[19], strings[54]);
            traceView.setOptionsWidget(sequenceView);

            plotColumn.addComponent(statusLabel, 0);

            plotColumn.addComponent(traceView, 10);
            traceView.buildPanels();
            traceView.setLayer(0, pickTool);
            pickTool.addListener(this);
        }

            return plotColumn;
        } catch (Exception e) {ExceptionMonitor.add(e); return null;}
    }
    protected JComponent createBottomPanel() {
        try {
            LinearLayoutWidget plotColumn = LinearLayoutWidget.vert(0, null);

            { LinearLayoutWidget row = plotColumn.createHorizontal(0, null, 0);
                { yRangeWidget = new RangeChart(strings[30],
                        strings[57]);
                    yRangeWidget.listeners().addListener(this);
                    row.addComponent(yRangeWidget, 2);

                    {
                        gainWidget = new RangeChart(strings[41],
                                strings[29]);
                        gainWidget.listeners().addListener(this);
                        row.addComponent(gainWidget, 2);
                    }
                }
            }
            modelPanel.setInteractive(false);
            plotColumn.addComponent(modelPanel, 10);

            return plotColumn;
        } catch (Exception e) {ExceptionMonitor.add(e); return null;}
    }

    protected JComponent createControlPanel() {
        try {
            LinearLayoutWidget menuColumn = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            {
                {
                    gatherCheckBox = new JCheckBox(strings[22]);

                    if(RefractionModel.getInstance().hasSeismicData()) {
                        LinearLayoutWidget gather = menuColumn.createVertical(3, strings[8], 0);
                        {
                            gather.addComponent(gatherCheckBox, 0);

                            gather.createLabel(strings[43], 0, 0);

                            SparseCmpGatherManager manager = RefractionModel.getInstance().getSparseCmpGatherManager();
                            {
                                gatherCheckBox.setSelected(manager.valid());
                                gatherCheckBox.setEnabled(manager.valid());
                                gatherCheckBox.addActionListener(this);
                            }
                        }
                    } else {
                        gatherCheckBox.setSelected(false);
                        gatherCheckBox.setEnabled(false);
                    }
                }

                {
                    saveButton = new JButton(strings[1]);
                    saveButton.addActionListener(this);
                    maxOffsetField.addActionListener(this);
                    outputNameField.addActionListener(this);

                    GridLayoutWidget saveConfig = menuColumn.createGridLayoutWidget(0, strings[21], 0);
                    saveConfig.addSimple(0, new JLabel(strings[14]), outputNameField);
                    saveConfig.addSimple(1, new JLabel(strings[55]), maxOffsetField);
                    saveConfig.addSimple(2, new JLabel(" "), saveButton);
                }

                {
                    LinearLayoutWidget binGbx = menuColumn.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, strings[50], 0);
                    {
                        binCombo.addItem(strings[6]);

                        if (RefractionModel.getInstance().hasSeismicData()) {
                            for (int i = 1; i < 11; i++) {
                                int offset = i * 2 + 1;
                                String binInfo = String.format(strings[11], offset, offset);
                                binCombo.addItem(binInfo);
                            }
                        } else {
                            for (int i = 1; i < 11; i++) {
                                int offset = i * 2 + 1;
                                String binInfo = String.format(strings[0], offset);
                                binCombo.addItem(binInfo);
                            }
                        }
                        binCombo.setSelectedIndex(1);
                        binGbx.addComponent(binCombo, 10);
                    }

                    menuColumn.createLabel(strings[26], 2, 0);
                    menuColumn.createLabel(strings[39], 2, 0);

                    ensemblePanel.setToolsVisible(false, false);
                    ensemblePanel.setInteractive(true);
                    menuColumn.addComponent(ensemblePanel, 10);
                }
            }

            LinearLayoutWidget runRow = menuColumn.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
            {
                runButton = runRow.createButton(strings[3], this, 0);

                runRow.addStretch(10);
            }

            locationTool = new ControlPointHandler(1);
            locationTool.addListener(this);
            keyTool = new PickHandler();
            keyTool.addListener(this);

            return menuColumn;
        } catch (Exception e) {ExceptionMonitor.add(e); return null;}
    }

    protected LinePlot createShotPaintable(String tableName, String sourceX, String sourceY) {
        try {
            LinePlot paintable = new LinePlot();

            String sql_statement = String.format(strings[27], sourceX, sourceY,
                     tableName + strings[18], tableName);
            Table_Abstract table = getDatabase().query(tableName, sql_statement, Pecos.MaxQueryRowCount);

            paintable.setTable(table);
            paintable.drawLines = false;
            paintable.color = Color.BLACK;
            paintable.symbol = Java2D_PointSymbol.Plus;
            paintable.filled = false;
            paintable.showSymbols = true;
            paintable.width = 3;
            paintable.setXLabel(sourceX);
            paintable.setYLabel(sourceY);

            return paintable;
        } catch (Exception e) {ExceptionMonitor.add(e); return null;}
    }

    protected DatabaseConnection getDatabase() {
        try {
            return RefractionModel.getInstance().getConnection();
        } catch (Exception e) {ExceptionMonitor.add(e); return null;}
    }

    protected boolean validateName() {
        try {
            String result_table = outputNameField.getText();

            if (result_table == null) {
                JOptionPane.showMessageDialog(null,
                        strings[25],
                        strings[44], JOptionPane.ERROR_MESSAGE);

                return false;
            }

            result_table = Tools_Strings.removeCrap(result_table, true);
            outputNameField.setText(result_table);

            if (result_table.length() < 2) {
                JOptionPane.showMessageDialog(null,
                        strings[34],
                        strings[45], JOptionPane.ERROR_MESSAGE);

                return false;
            }

            String full_path = "";

            boolean result_table_exists = Tools_FileSystem.exists_path(full_path);

            if (result_table_exists == true) {
                JOptionPane.showMessageDialog(null,
                        strings[20],
                        strings[45], JOptionPane.ERROR_MESSAGE);

                return false;
            }

            if (result_table.equalsIgnoreCase(strings[5])) {
                JOptionPane.showMessageDialog(null,
                        strings[24],
                        strings[45], JOptionPane.ERROR_MESSAGE);

                return false;
            }

            return true;
        } catch (Exception e) {ExceptionMonitor.add(e); return false;}
    }

    protected void saveModel() {
        try {
            boolean valid = validateName();

            if (valid == false) { return; }

            String output = outputNameField.getText();

            GLISession session = new GLISession();
            session.setOutputName(output);
            RefractionModel.getInstance().setGuard(session);

            dispose();
        } catch (Exception e) {ExceptionMonitor.add(e);}
    }

    protected boolean hasRequiredColumns(Table_Abstract table) {
        try {
            if(table.column_exists(strings[51])) {
                if(table.column_exists(strings[9])) {
                    return true;
                } else { return false; }
            }
            else { return false; }
        } catch (Exception e) {ExceptionMonitor.add(e); return false;}
    }

    protected boolean hasShotAndReceiverColumns() {
        try {
            RefractionModel model = RefractionModel.getInstance();
            Table_Abstract table = model.shotTable();
            Table_Abstract receivers = model.receiverTable();

            if(hasRequiredColumns(table) == false) return false;

            if(hasRequiredColumns(receivers) == false) return false;
            else return true;
        } catch (Exception e) {ExceptionMonitor.add(e); return false;}
    }

    protected void refreshAll() {
        try {
            updateEnsembleView();
            updateTraceView();
            updateModelView(false, false);
        } catch (Exception e) {ExceptionMonitor.add(e);}
    }

    public void updateEnsembleView() {
        try {
            Canvas viewer = ensemblePanel.getCanvas();

            {
                viewer.clearPaintables();
                viewer.clearHandlers();
                if (shotPaintable != null) {viewer.addPaintable(shotPaintable, -9999);}
                if (receiverPaintable != null) {viewer.addPaintable(receiverPaintable, -9999);}

                if (gatherCheckBox != null) {
                    if (gatherCheckBox.isSelected()) {
                        SparseCmpGatherManager manager = RefractionModel.getInstance().getSparseCmpGatherManager();

                        if (manager.size() > 0) {
                            CmpGatherPaintable gathers = new CmpGatherPaintable(manager);
                            viewer.addPaintable(gathers, -9999);
                        }
                    }
                }

                GLIModel model = RefractionModel.getInstance().getGLIModel();
                viewer.addPaintable(model, -9999);
                viewer.getStyles().setLayerKind(ChartStyles.LayerKind.Basemap);

                viewer.refresh();
                viewer.clearHandlers();
            }
            viewer.refresh();

            viewer.addEventHandler(locationTool);
            viewer.addEventHandler(keyTool);
        } catch (Exception e) {ExceptionMonitor.add(e);}
    }

    public void updateModelView(boolean drawLayer, boolean newLocation) {
        try {
            GLIModel model = RefractionModel.getInstance().getGLIModel();
            Canvas viewer = modelPanel.getCanvas();
            modelPanel.setTitle(strings[15]);
            modelPanel.setXLabel(strings[7]);

            {
                GridPaintable grid = new GridPaintable();
                grid.horizontalLines = grid.verticalLines = true;
                grid.showLabels = true;

                viewer.clearPaintables();
                viewer.addPaintable(grid, 2000 + 0);
            }

            if (newLocation == true || shownModel != model.getLayer()) {
                shownModel = model.getLayer();
                if(modelChanged != false) newLocation = false;

                if (shownModel != null) {
                    shownModel.setModelChanged(modelChanged);
                    if (shownModel.hasChanges()) {
                        shownModel.color = Color.RED;
                    }
                }
            }

            if (shownModel != null) {viewer.addPaintable(shownModel, 2001);}

            if(drawLayer) {
                pickTool.setLayer(modelLayer, true);
                modelLayer.setModelChanged(modelChanged);
                if (modelLayer.hasChanges()) {
                    viewer.addPaintable(modelLayer, 2000);
                }
            }

            viewer.getStyles().setLayerKind(ChartStyles.LayerKind.Inverted);

            viewer.refresh();
        } catch (Exception e) {ExceptionMonitor.add(e);}
    }

    public void selectGather() {
        try {
            selectedX = locationTool.worldX;
            selectedY = locationTool.worldY;
            if(gatherCheckBox.isSelected() == false && RefractionModel.getInstance().hasSeismicData()) {
                Grid3D_Conversion conversion = RefractionModel.getInstance().gridConversion();
                conversion.setWorldLocation(locationTool.worldX, locationTool.worldY);
                int bin = binCombo.getSelectedIndex();
                sourceEnsemble.clearTraces(false);
                RefractionModel.getInstance().ensemble_Bin3D(sourceEnsemble, conversion.inlineCoord, conversion.crosslineCoord, bin, true);
            } else {
                if(gatherCheckBox.isSelected() == false) {
                    GridModel grid = RefractionModel.getInstance().getGridModel();
                    int gridIndex = grid.indexAt(locationTool.worldX, locationTool.worldY);
                    int bin = binCombo.getSelectedIndex();
                    selectedX = grid.getX(gridIndex);
                    selectedY = grid.getY(gridIndex);
                    sourceEnsemble.clearTraces(false);
                    RefractionModel.getInstance().ensemble_Bin2D(sourceEnsemble, gridIndex, bin, true);
                } else {
                    SparseCmpGatherManager gatherManager = RefractionModel.getInstance().getSparseCmpGatherManager();

                    gatherManager.selectNearestCMP(locationTool.worldX, locationTool.worldY, sourceEnsemble);
                    selectedX = gatherManager.cmpX;
                    selectedY = gatherManager.cmpY;
                    RefractionModel.getInstance().prepareEnsemble(sourceEnsemble, true, true);
                    RefractionModel.getInstance().finishEnsemble(sourceEnsemble);
                }
            }

            GLIModel model = RefractionModel.getInstance().getGLIModel();

            double spacing = 300.0;
            if (RefractionModel.getInstance().units_feet()) {
                spacing = 1000.0;
            }

            this.interpolatedValue = this.interpolateVelocity(selectedX, selectedY);

            model.setLocation(selectedX, selectedY, interpolatedValue, spacing);

            {
                if (model.getLayer() != null) {
                    model.getLayer().shiftEnabled = offsetSlider.isCheckSelected();
                    model.getLayer().shiftValue = offsetSlider.getDoubleValue();
                }
            }

            updateEnsembleData(true);
            Canvas canvas = ensemblePanel.getCanvas();
            canvas.refresh(); canvas.repaint();
        } catch (Exception e) {ExceptionMonitor.add(e);}
    }

    protected double interpolateVelocity(double X, double Y) {
        try {
            double value_result = 0;
            // starts just above zero so the final division never divides by zero
            double weight_sum = 1e-50;
            double sx, sy, sv;
            double rx, ry, rv;

            Table_Abstract shotTable = RefractionModel.getInstance().shotTable();
            Table_Abstract receiverTable = RefractionModel.getInstance().receiverTable();

            int columnIndex_SourceX = shotTable.column_indexOfColumn(strings[12]);
            int columnIndex_SourceY = shotTable.column_indexOfColumn(strings[31]);
            int columnIndex_SourceV = shotTable.column_indexOfColumn(strings[53]);
            int columnIndex_ReceiverX = receiverTable.column_indexOfColumn(strings[36]);
            int columnIndex_ReceiverY = receiverTable.column_indexOfColumn(strings[33]);
            int columnIndex_ReceiverV= receiverTable.column_indexOfColumn(strings[53]);
            int columnIndex_ShotPicked = shotTable.column_indexOfColumn(strings[17]);
            int columnIndex_ReceiverPicked = receiverTable.column_indexOfColumn(strings[10]);

            for (int grid_index = 0; grid_index<shotTable.row_count(); ++grid_index) {
                boolean markPicked = shotTable.getBool(grid_index, columnIndex_ShotPicked);
                if (markPicked == true) { continue; }

                sx = shotTable.getDouble(grid_index, columnIndex_SourceX);
                sy = shotTable.getDouble(grid_index, columnIndex_SourceY);
                sv = shotTable.getDouble(grid_index, columnIndex_SourceV);

                double deltaX = X - sx;
                double deltaY = Y - sy;
                double deltaSquare = deltaX * deltaX + deltaY * deltaY;

                double value_weight = 1.0 / (1.0 + deltaSquare * deltaSquare);
                value_result += sv * value_weight;
                weight_sum += value_weight;
            }

            for (int grid_index = 0; grid_index<receiverTable.row_count(); ++grid_index) {
                boolean markPicked = receiverTable.getBool(grid_index, columnIndex_ReceiverPicked);
                if (markPicked == true) { continue; }

                rx = receiverTable.getDouble(grid_index, columnIndex_ReceiverX);
                ry = receiverTable.getDouble(grid_index, columnIndex_ReceiverY);
                rv = receiverTable.getDouble(grid_index, columnIndex_ReceiverV);

                double deltaX = X - rx;
                double deltaY = Y - ry;
                double deltaSquare = deltaX * deltaX + deltaY * deltaY;

                double value_weight = 1.0 / (1.0 + deltaSquare * deltaSquare);
                value_result += rv * value_weight;
                weight_sum += value_weight;
            }

            return value_result / weight_sum;
        } catch (Exception e) {ExceptionMonitor.add(e); return 0.0;}
    }

    protected void updateEnsembleData(boolean applyWork) {
        try {
            if (sourceEnsemble == null) {
                resultEnsemble = null;
            } else {
                sourceEnsemble.copyToOtherEnsemble(workEnsemble);
                resultEnsemble = sequenceWorker.work(workEnsemble);
            }

            applyStaticShift();

            if (applyWork) {
                updateTraceView();
            } else {
                traceView.refresh();
            }
        } catch (Exception e) {ExceptionMonitor.add(e);}
    }

    protected void applyStaticShift() {
        try {
            if (resultEnsemble == null) return;
            if (!resultEnsemble.dictionary().containsEntry(strings[4],
                    strings[49])) {
                return;
            }

            int headerIndex = resultEnsemble.dictionary().getEntryIndex(strings[4],
                    strings[49]);

            if (offsetSlider.isCheckSelected()) {
                double velocity = offsetSlider.getDoubleValue();

                for(int traceIndex = 0; traceIndex < resultEnsemble.traceCount(); ++traceIndex) {
                    FloatArrayWrapper data = resultEnsemble.trace(traceIndex).data();
                    double culvert = resultEnsemble.trace(traceIndex).header().getDouble(headerIndex);
                    float deltaT = (float) (1000.0 * (culvert / velocity));

                    data.addShiftToFirstSampleCoord(0.0F - deltaT);
                }
            }
        } catch (Exception e) {ExceptionMonitor.add(e);}
    }

    public void updateTraceView() {
        try {
            double maxOffset = Tools_Widget.extractDouble(maxOffsetField,
                    2000.0, 10.0, 22000.0);

            traceView.setRange(true, 0.0, maxOffset);
            traceView.setEnsemble(0, resultEnsemble);
            traceView.setAxisRanges(0, true, 0.0, 0.0, true, 0.0, 0.0);
            traceView.refresh();

            GLIModel model = RefractionModel.getInstance().getGLIModel();

            {
                if (model.getLayer() != null) {
                    model.getLayer().setModelChanged(modelChanged);
                    traceView.addOverlay(0, model.getLayer(), 1000);
                }
            }

            traceView.redraw();
        } catch (Exception e) {ExceptionMonitor.add(e);}
    }

    public void loadPaintables() {
        try {
            shotPaintable = ColumnLogger.createLinePlot(strings[13], strings[52]);
            receiverPaintable = ColumnLogger.createLinePlot(strings[2], strings[53]);
        } catch (Exception e) {ExceptionMonitor.add(e);}
    }

    @Override
    public void handleGenericObjectListener(Object sender, Object params) {
        try {
            GLIModel model = RefractionModel.getInstance().getGLIModel();

            if (sender == pickTool) {
                statusLabel.setText(" ");
                modelChanged = false;

                if (pickTool.active) {
                    if (pickTool.isValid() == false) {
                        statusLabel.setForeground(Color.RED);
                        statusLabel.setText(pickTool.getErrorMessage());
                    } else {
                        statusLabel.setForeground(Color.BLUE);
                        String text = String.format(strings[23], (int) (pickTool.getValue()));
                        statusLabel.setText(text);
                    }

                    updateModelView(true, false);
                }

                if (pickTool.pending) {
                    modelChanged = true;
                    if(model.getLayer() != null) {
                        pickTool.setLayer(model.getLayer(), false);
                        pickTool.apply();
                        model.refresh();
                    }
                    updateModelView(false, true);
                    updateTraceView();
                }
            }

            if (sender == comboItems) {
                return;
            }

            if ( sender == angleDial ) {
                double angle = 180.0 * angleDial.angle / 3.141592653589793;
                angleField.setText(Double.toString(angle));
                refreshAll();
            }

            if ( sender == yRangeWidget ) {
                modelPanel.getCanvas().getStyles().setYRange(yRangeWidget.getMinimum(), yRangeWidget.getMaximum(), yRangeWidget.getStepValue());
                modelPanel.getCanvas().refresh();
                return;
            }

            if ( sender == gainWidget ) {
                modelPanel.getCanvas().getStyles().setXRange(gainWidget.getMinimum(), gainWidget.getMaximum(), gainWidget.getStepValue());
                modelPanel.getCanvas().refresh();
                return;
            }

            if ( sender == xRangeWidget ) {
                traceView.setGain(xRangeWidget.getMinimum(), xRangeWidget.getMaximum(), xRangeWidget.getStepValue());
                return;
            }

            if (sender == sequenceWorker) {
                if (sequenceWorker.state.changed) {
                    updateEnsembleData(false);
                }
                return;
            }

            if(sender == keyTool) {
                if (keyTool.keyCode == KeyEvent.VK_R) {
                    updateEnsembleView();
                    this.ensemblePanel.getCanvas().repaint();
                }
            }

            if ( sender == locationTool ) {
                selectGather();
                return;
            }
        } catch (Exception e) {ExceptionMonitor.add(e);}
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
    }

    public void handleParameterWidgetChanged(Object sender) {
        try {
            if(sender == offsetSlider) {
                pickTool.applyShift = offsetSlider.isCheckSelected();
                pickTool.shiftValue = offsetSlider.getDoubleValue();
                GLIModel model = RefractionModel.getInstance().getGLIModel();

                {
                    if (model.getLayer() != null) {
                        model.getLayer().shiftEnabled = offsetSlider.isCheckSelected();
                        model.getLayer().shiftValue = offsetSlider.getDoubleValue();
                    }
                }

                updateEnsembleData(false);
            }
        } catch (Exception e) {ExceptionMonitor.add(e);}
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == angleField) {
                refreshAll();
                return;
            }

            if (e.getSource() == frequencyField) {
                refreshAll();
                return;
            }

            if (e.getSource() == spacingField) {
                refreshAll();
                return;
            }
            if (e.getSource() == cancelButton) {
                dispose();
                return;
            }
            if (e.getSource() == saveButton) {
                saveModel();
                return;
            }
            if (e.getSource() == runButton) {
                GLIModel model = RefractionModel.getInstance().getGLIModel();

                model.reset();
                sourceEnsemble.clearTraces(true);
                updateEnsembleData(true);
                updateEnsembleView();
                return;
            }
        } catch (Exception E) {ExceptionMonitor.add(E);}
	}
}
