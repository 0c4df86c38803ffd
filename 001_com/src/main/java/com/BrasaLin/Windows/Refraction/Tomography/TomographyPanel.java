package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.ColumnLogger;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.PickCurve;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.PickModel;
import com.BrasaLin.Math.GridModel;
import com.BrasaLin.Tools.ButtonIcon;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOperation;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.SpacingMode;
import com.BrasaLin.Windows.Java2D.Paintables.CmpGatherPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.GridPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.LinePlot;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.TracePickHandler;
import com.BrasaLin.Windows.Java2D.RangeChart;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.ElevationCorrectionPanel;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.VnsRunner;
import com.BrasaLin.Windows.Shared.TableScrollPane;
import com.BrasaLin.Windows.Shared.LayerPanel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Refraction Tomography Model Panel
 */
public class TomographyPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener,
        IParameterWidgetListener, ApplicationFrame {
    protected Ensemble inputEnsemble = new Ensemble();              // Selected gather
    protected Ensemble workEnsemble = new Ensemble();
    protected Ensemble resultEnsemble = new Ensemble();
    protected JComboBox<String> filterCombo = new JComboBox<>();

    protected EnsembleOperation ensembleWidget;                     // Gather display
    protected EnsembleOptionsWidget wiggleWidget;                   // Display option
    protected SequenceWidget sequenceWidget;                         // List of operations
    protected EnsembleWorker_Sequence sequenceWorker;               // Worker running the sequence on the gather
    protected RangeChart headerPicker;                         // Range of the gather display

    protected RangeChart minPicker;
    protected RangeChart maxPicker;

    protected JLabel statusLabel = new JLabel(" ", SwingConstants.CENTER);
    protected TracePickHandler mouseHandler = new TracePickHandler();
    protected double pickedX;
    protected double pickedY;
    protected double pickedVelocity;
    protected JCheckBox gatherCheckBox;                             // Select sparse CMP gathers
    protected PlotPanel canvasPanel = new PlotPanel(false);         // Plot canvas
    protected JButton resetButton;                                  // Resets the interactive model
    protected LinePlot basemapLayer = null;
    protected LinePlot overlayLayer = null;
    protected ClickHandler clickHandler;
    protected PickHandler keyHandler;
    protected JTextField velocityField = new JTextField(TomographyPanel.stringTable[50]);
    protected JButton eikonalButton;
    protected JButton vnsButton;
    protected LinearLayoutWidget controlLayout;

    protected TableScrollPane leftLayout;
    protected TableScrollPane rightLayout;

    protected PlotPanel offsetCanvas = new PlotPanel(false);
    protected SliderWidget velocitySlider;
    protected PickCurve pickLayer = new PickCurve();
    protected EikonalRunner eikonalModel;
    protected VnsRunner vnsModel;
    protected PickCurve currentPicks = null;

    // Buffers
    protected float[] xBuffer = new float[100];
    protected float[] yBuffer = new float[100];

    private static final String[] stringTable;

    public TomographyPanel() {
        super(JSplitPane.HORIZONTAL_SPLIT);

        try {
            pickLayer.active = false;

            RefractionModel.getInstance();
            setLeftComponent(createMainTabs());
            setRightComponent(createContentPanel());
            loadLayers();
            updateCanvas();

        } catch (Exception e1) {
            ExceptionMonitor.add(e1);
        }
    }

    /**
     * Refresh the model view.
     */
    public void refresh() {
        try {
            RefractionModel model = RefractionModel.getInstance();
            Messenger.broadcast(Messenger.Message.EikonalModelChanged, this, model.tomographyModel());

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected JComponent createControlPanel() {
        int[] r = TomographyUtils.controlFlags();
        try {
            LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            LinearLayoutWidget sub;

            gatherCheckBox = new JCheckBox(TomographyPanel.stringTable[32]);
            if (RefractionModel.getInstance().is3D()) {
                sub = layout.createVertical(3, TomographyPanel.stringTable[1], 0);
                sub.addComponent(gatherCheckBox, 0);
                sub.createLabel(TomographyPanel.stringTable[43], 0, 0);

                SparseCmpGatherManager gatherManager = RefractionModel.getInstance().getSparseCmpGatherManager();
                gatherCheckBox.setSelected(gatherManager.valid());
                gatherCheckBox.setEnabled(gatherManager.valid());
                gatherCheckBox.addActionListener(this);

            } else {
                gatherCheckBox.setSelected(false);
                gatherCheckBox.setEnabled(false);
            }

            // Action buttons for running processes.
            eikonalButton = new JButton(TomographyPanel.stringTable[23]);
            eikonalButton.addActionListener(this);
            vnsButton = new JButton(TomographyPanel.stringTable[33]);
            vnsButton.addActionListener(this);
            velocityField.addActionListener(this);
            GridLayoutWidget grid = layout.createGridLayoutWidget(0, TomographyPanel.stringTable[44], 0);
            grid.addSimple(0, new JLabel(TomographyPanel.stringTable[11]), velocityField);
            grid.addSimple(1, new JLabel(" "), eikonalButton);
            grid.addSimple(2, new JLabel(" "), vnsButton);

            sub = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0,
                    TomographyPanel.stringTable[9], 0);
            filterCombo.addItem(TomographyPanel.stringTable[18]);
            if (RefractionModel.getInstance().is3D()) {
                for (int i = 1; i < 11; i++) {
                    int n = 2 * i + 1;
                    String nameText = String.format(TomographyPanel.stringTable[10], n, n);
                    filterCombo.addItem(nameText);
                }
            } else {
                for (int i = 1; i < 11; i++) {
                    int n = 2 * i + 1;
                    String nameText = String.format(TomographyPanel.stringTable[13], n);
                    filterCombo.addItem(nameText);
                }
            }
            filterCombo.setSelectedIndex(1);
            sub.addComponent(filterCombo, 10);

            layout.createLabel(TomographyPanel.stringTable[3], 2, 0);
            layout.createLabel(TomographyPanel.stringTable[27], 2, 0);
            canvasPanel.setToolsVisible(false, false);
            canvasPanel.setToolbarVisible(true);
            layout.addComponent(canvasPanel, 10);

            sub = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
            resetButton = sub.createButton(stringTable[39], this, 0);
            sub.addStretch(10);

            clickHandler = new ClickHandler(MouseEvent.BUTTON1);
            clickHandler.addListener(this);

            keyHandler = new PickHandler();
            keyHandler.addListener(this);

            return layout;

        } catch (Exception e1) {
            ExceptionMonitor.add(e1);
            return null;
        }
    }

    protected JComponent createMainTabs() {
        try {
            sequenceWidget = new SequenceWidget(TomographyPanel.stringTable[20],
                    EnsembleWorker_Sequence.SequenceType.Interactive);
            sequenceWorker = sequenceWidget.syncAndGetWorker();
            sequenceWorker.addListener(this);

            LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            wiggleWidget = new EnsembleOptionsWidget(null);
            wiggleWidget.setColorChecks(false, true);
            wiggleWidget.setSizeChecked(true);
            wiggleWidget.selectCountOption();
            layout.addComponent(wiggleWidget, 0);
            layout.addStretch(10);
            Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);

            LayerPanel panel = new LayerPanel();
            panel.addPanel(ButtonIcon.Basemap, createControlPanel(), TomographyPanel.stringTable[6]);
            panel.addPanel(ButtonIcon.Sequence, sequenceWidget, TomographyPanel.stringTable[28]);
            panel.addPanel(ButtonIcon.Wiggle, layout, TomographyPanel.stringTable[48]);
            return panel;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected JComponent createVelocityPanel() {
        try {
            LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);
            LinearLayoutWidget sub = layout.createHorizontal(0, null, 0);

            headerPicker = new RangeChart(TomographyPanel.stringTable[41], TomographyPanel.stringTable[21]);
            headerPicker.listeners().addListener(this);
            sub.addComponent(headerPicker, 2);

            velocitySlider = new SliderWidget(this, TomographyPanel.stringTable[15],
                    TomographyPanel.stringTable[46], 0, 3000.0, 1000.0, 22000.0);
            sub.addComponent(velocitySlider, 3);


            ensembleWidget = new EnsembleOperation(1);
            ensembleWidget.setMargins(0, 0);
            ensembleWidget.labelMode = 0;
            ensembleWidget.setSpacingMode(SpacingMode.TraceHeader);
            ensembleWidget.setSpacingHeader(TomographyPanel.stringTable[45], TomographyPanel.stringTable[14]);
            ensembleWidget.setOptionsWidget(wiggleWidget);

            layout.addComponent(statusLabel, 0);
            layout.addComponent(ensembleWidget, 10);

            ensembleWidget.buildPanels();
            ensembleWidget.setLayer(0, mouseHandler);
            mouseHandler.addListener(this);

            return layout;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected JComponent createOffsetPanel() {
        try {
            LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);
            LinearLayoutWidget sub = layout.createHorizontal(0, null, 0);

            maxPicker = new RangeChart(TomographyPanel.stringTable[36], TomographyPanel.stringTable[30]);
            maxPicker.listeners().addListener(this);
            sub.addComponent(maxPicker, 2);

            minPicker = new RangeChart(TomographyPanel.stringTable[42], TomographyPanel.stringTable[21]);
            minPicker.listeners().addListener(this);
            sub.addComponent(minPicker, 2);

            offsetCanvas.setToolbarVisible(false);
            layout.addComponent(offsetCanvas, 10);

            return layout;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected JComponent createContentPanel() {
        try {
            JSplitPane contentPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

            contentPanel.setLeftComponent(createVelocityPanel());
            contentPanel.setRightComponent(createOffsetPanel());

            return contentPanel;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    /**
     * Check for velocity slider changed event
     *
     * @param source Widget generating this call.
     */
    public void handleParameterWidgetChanged(Object source) {
        try {

            if (source == velocitySlider) {
                mouseHandler.reductionEnabled = velocitySlider.isCheckSelected();
                mouseHandler.reductionVelocity = velocitySlider.getDoubleValue();

                PickModel model = RefractionModel.getInstance().getPickModel();

                try {
                    if ((model.getActiveCurve() != null)) {
                        model.getActiveCurve().reductionEnabled = velocitySlider.isCheckSelected();
                        model.getActiveCurve().reductionVelocity = velocitySlider.getDoubleValue();
                    }

                } catch (Exception e) {
                    throw rethrow(e);
                }

                refreshEnsemble(false);
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void loadLayers() {
        try {
            basemapLayer = ColumnLogger.createLinePlot(TomographyPanel.stringTable[49],
                    TomographyPanel.stringTable[37]);
            overlayLayer = ColumnLogger.createLinePlot(TomographyPanel.stringTable[26],
                    TomographyPanel.stringTable[37]);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void updateCanvas() {
        try {
            Canvas canvas = canvasPanel.getCanvas();

            try {
                canvas.clearPaintables();
                canvas.clearHandlers();

                if (basemapLayer != null) {
                    canvas.addPaintable(basemapLayer, -9999);
                }

            } catch (Exception e) {
                throw rethrow(e);
            }

            try {
                if (overlayLayer != null) {
                    canvas.addPaintable(overlayLayer, -9999);
                }
            } catch (Exception e) {
                throw rethrow(e);
            }

            try {
                if (gatherCheckBox != null) {
                    if (gatherCheckBox.isSelected()) {
                        SparseCmpGatherManager gatherManager = RefractionModel.getInstance().getSparseCmpGatherManager();
                        if (gatherManager.size() > 0) {
                            CmpGatherPaintable gatherLayer = new CmpGatherPaintable(gatherManager);
                            canvas.addPaintable(gatherLayer, -9999);
                        }
                    }
                }

            } catch (Exception e) {
                throw rethrow(e);
            }

            PickModel model = RefractionModel.getInstance().getPickModel();
            canvas.addPaintable(model, -9999);
            canvas.getStyles().setLayerKind(ChartStyles.LayerKind.Basemap);
            canvas.refresh();
            canvas.clearHandlers();
            canvas.refresh();
            canvas.addEventHandler(clickHandler);
            canvas.addEventHandler(keyHandler);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Run the eikonal calculation
     */
    public void runEikonal() {
        try {
            PickModel model = RefractionModel.getInstance().getPickModel();
            int np = model.getNodeCount();
            if (np < 1) {
                JOptionPane.showMessageDialog(null, TomographyPanel.stringTable[5], "", JOptionPane.ERROR_MESSAGE);
                return;
            }

            try {
                model.commit();

                if (eikonalModel == null) {
                    eikonalModel = new EikonalRunner(EikonalRunner.Method.Eikonal3D,
                            EikonalRunner.PickSource.InteractivePicks);
                }

            } catch (Exception e) {
                throw rethrow(e);
            }

            eikonalModel.run();
            if (eikonalModel.completed) {
                IComponentManager manager = SharedApplicationData.singleton().getComponentManager();
                manager.showComponent(TomographyUtils.class.getName(), TomographyPanel.stringTable[16],
                        TomographyPanel.stringTable[47], true);
                Messenger.broadcast(Messenger.Message.EikonalModelChanged, this, eikonalModel.getModel());
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void runVns() {
        try {
            PickModel model = RefractionModel.getInstance().getPickModel();
            int np = model.getNodeCount();
            if (np < 1) {
                JOptionPane.showMessageDialog(null, TomographyPanel.stringTable[24], "", JOptionPane.ERROR_MESSAGE);
                return;
            }

            try {
                model.commit();

                if (vnsModel == null) {
                    vnsModel = new VnsRunner(VnsRunner.PickSource.InteractivePicks);
                }

            } catch (Exception e) {
                throw rethrow(e);
            }

            vnsModel.run();
            if (vnsModel.completed) {
                IComponentManager manager = SharedApplicationData.singleton().getComponentManager();
                manager.showComponent(ElevationCorrectionPanel.class.getName(), TomographyPanel.stringTable[4],
                        TomographyPanel.stringTable[31], true);
                Messenger.broadcast(Messenger.Message.TomoVNSModelChanged, this, vnsModel.getModel());
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == velocityField) {
                refreshEnsemble(true);

            } else if (e.getSource() == vnsButton) {
                runVns();

            } else if (e.getSource() == eikonalButton) {
                runEikonal();

            } else if (e.getSource() == resetButton) {
                PickModel model = RefractionModel.getInstance().getPickModel();
                model.reset();
                inputEnsemble.clearTraces(true);
                refreshEnsemble(true);
                updateCanvas();

            } else if (e.getSource() == gatherCheckBox) {
                updateCanvas();
            }

        } catch (Exception e1) {
            ExceptionMonitor.add(e1);
        }
    }

    public void updateSequence() {
        try {
            double vdef = 2000.0;
            double velo = Tools_Widget.extractDouble(velocityField, vdef, 100.0, 22000.0);
            ensembleWidget.setVelocity(true, 0.0, velo);

            ensembleWidget.setEnsemble(0, resultEnsemble);
            ensembleWidget.setAxisRanges(0, true, 0.0, 0.0, true, 0.0, 0.0);
            ensembleWidget.clearOverlays();

            PickModel model = RefractionModel.getInstance().getPickModel();
            try {
                if ((model.getActiveCurve() != null)) {
                    model.getActiveCurve().compute();
                    model.getActiveCurve().rebuild();
                    ensembleWidget.addOverlay(0, model.getActiveCurve(), 1000);
                }
            } catch (Exception e) {
                throw rethrow(e);
            }

            ensembleWidget.refresh();

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void refreshEnsemble(boolean update) {
        int[] r = TomographyUtils.controlFlags();
        try {
            if (inputEnsemble == null) {
                resultEnsemble = null;
            } else {
                try {
                    inputEnsemble.copyToOtherEnsemble(workEnsemble);
                    resultEnsemble = sequenceWorker.work(workEnsemble);
                } catch (Exception e) {
                    throw rethrow(e);
                }
            }

            applyTraceShifts();

            if (update) {
                updateSequence();

            } else {
                ensembleWidget.redraw();
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * If the velocity check box is checked, then shift each trace by its offset divided by the
     * slider velocity.
     */
    protected void applyTraceShifts() {
        int[] r = TomographyUtils.controlFlags();
        try {
            if (resultEnsemble == null) {
                return;
            }
            if (!resultEnsemble.dictionary().containsEntry(
                    TomographyPanel.stringTable[8], TomographyPanel.stringTable[38])) {
                return;
            }

            // Get the header indices.
            int offsetIndex = resultEnsemble.dictionary().getEntryIndex(
                    TomographyPanel.stringTable[45], TomographyPanel.stringTable[14]);
            int rxIndex, sxIndex, ryIndex, syIndex, txIndex, tyIndex;
            rxIndex = resultEnsemble.dictionary().getEntryIndex(TomographyPanel.stringTable[52],
                    TomographyPanel.stringTable[51]);
            sxIndex = resultEnsemble.dictionary().getEntryIndex(
                    TomographyPanel.stringTable[49], TomographyPanel.stringTable[19]);
            ryIndex = resultEnsemble.dictionary().getEntryIndex(
                    TomographyPanel.stringTable[49], TomographyPanel.stringTable[37]);
            syIndex = resultEnsemble.dictionary().getEntryIndex(TomographyPanel.stringTable[2],
                    TomographyPanel.stringTable[51]);
            txIndex = resultEnsemble.dictionary().getEntryIndex(TomographyPanel.stringTable[26],
                    TomographyPanel.stringTable[19]);
            tyIndex = resultEnsemble.dictionary().getEntryIndex(TomographyPanel.stringTable[26],
                    TomographyPanel.stringTable[37]);

            if (velocitySlider.isCheckSelected()) {
                double velocityOfMedium = velocitySlider.getDoubleValue();

                for (int i = 0; i < resultEnsemble.traceCount(); ++i) {
                    FloatArrayWrapper data = resultEnsemble.trace(i).data();
                    double offset = resultEnsemble.trace(i).header().getDouble(offsetIndex);
                    float shift = (float) (1000.0 * offset / velocityOfMedium);

                    try {
                        data.addShiftToFirstSampleCoord(0.0f - shift);

                    } catch (Exception e) {
                        throw rethrow(e);
                    }
                }
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void refreshModelView(boolean markUser, boolean runAlgorithm) {
        try {
            PickModel model = RefractionModel.getInstance().getPickModel();
            Canvas canvas = offsetCanvas.getCanvas();

            offsetCanvas.setXLabel(TomographyPanel.stringTable[0]);
            offsetCanvas.setYLabel(TomographyPanel.stringTable[7]);

            GridPaintable light = new GridPaintable();
            light.horizontalLines = true;
            light.verticalLines = true;
            canvas.clearPaintables();
            canvas.addPaintable(light, 2000);

            try {
                if (runAlgorithm || (currentPicks != model.getActiveCurve())) {
                    currentPicks = model.getActiveCurve();

                    if (currentPicks != null) {
                        currentPicks.compute();

                        if (currentPicks.hasPoints()) {
                            currentPicks.color = Color.red;
                            currentPicks.rebuild();
                        }
                    }
                }

            } catch (Exception e) {
                throw rethrow(e);
            }

            try {
                if (currentPicks != null) {
                    canvas.addPaintable(currentPicks, 2001);
                }

            } catch (Exception e) {
                throw rethrow(e);
            }

            try {
                if (markUser) {
                    mouseHandler.copyTo(pickLayer, true);
                    pickLayer.compute();
                    if (pickLayer.hasPoints()) {
                        canvas.addPaintable(pickLayer, 2000);
                    }
                }

            } catch (Exception e) {
                throw rethrow(e);
            }

            canvas.getStyles().setLayerKind(ChartStyles.LayerKind.Inverted);
            canvas.refresh();

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void handleGenericObjectListener(Object source, Object arg) {
        int[] r = TomographyUtils.controlFlags();
        try {
            PickModel model = RefractionModel.getInstance().getPickModel();

            if (source == mouseHandler) {
                statusLabel.setText(" ");
                if (mouseHandler.pickChanged) {
                    if (mouseHandler.isPickValid()) {
                        statusLabel.setForeground(Color.blue);
                        String outText = String.format(TomographyPanel.stringTable[35],
                                (int) mouseHandler.getPickValue());
                        statusLabel.setText(outText);
                    } else {
                        statusLabel.setForeground(Color.red);
                        statusLabel.setText(mouseHandler.getErrorText());
                    }
                    refreshModelView(true, false);
                }

                if (mouseHandler.pickFinished) {
                    try {
                        if (model.getActiveCurve() != null) {
                            mouseHandler.copyTo(model.getActiveCurve(), false);
                            mouseHandler.clear();
                            model.update();
                        }

                    } catch (Exception e) {
                        throw rethrow(e);
                    }

                    refreshModelView(false, true);
                    updateSequence();
                }

            } else if (source == maxPicker) {
                offsetCanvas.getCanvas().getStyles().setXRange(maxPicker.getMinimum(),
                        maxPicker.getMaximum(), 0);
                offsetCanvas.getCanvas().refresh();

            } else if (source == minPicker) {
                offsetCanvas.getCanvas().getStyles().setYRange(minPicker.getMinimum(),
                        minPicker.getMaximum(), 0);
                offsetCanvas.getCanvas().refresh();

            } else if (source == headerPicker) {
                ensembleWidget.setYAxisRange(headerPicker.getRangeMode(), headerPicker.getMinimum(), headerPicker.getMaximum());

            } else if (source == sequenceWorker) {
                if (sequenceWorker.options.autoApply) {
                    refreshEnsemble(false);
                }

            } else if (source == keyHandler) {
                if (keyHandler.keyCode == KeyEvent.VK_R) {
                    model.resetAt(keyHandler.x, keyHandler.y);
                    inputEnsemble.clearTraces(true);
                    refreshEnsemble(true);
                    updateCanvas();
                    canvasPanel.getCanvas().repaint();
                }

            } else if (source == clickHandler) {
                selectPick();
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void selectPick() {
        int[] r = TomographyUtils.controlFlags();
        try {
            pickedX = clickHandler.worldX;
            pickedY = clickHandler.worldY;

            if (gatherCheckBox.isSelected()) {
                SparseCmpGatherManager gatherManager = RefractionModel.getInstance().getSparseCmpGatherManager();
                gatherManager.selectNearestCMP(clickHandler.worldX, clickHandler.worldY, inputEnsemble);
                pickedX = gatherManager.selectedX;
                pickedY = gatherManager.selectedY;
                RefractionModel.getInstance().prepareEnsemble(inputEnsemble, true, true);
                RefractionModel.getInstance().finishEnsemble(inputEnsemble);

            } else if (RefractionModel.getInstance().is3D()) {
                int filterIndex;
                Grid3D_Conversion grid = RefractionModel.getInstance().gridConversion();
                grid.setWorldLocation(clickHandler.worldX, clickHandler.worldY);
                filterIndex = filterCombo.getSelectedIndex();
                inputEnsemble.clearTraces(false);
                RefractionModel.getInstance().ensemble_Bin3D(inputEnsemble, grid.inlineCoord, grid.crosslineCoord,
                        filterIndex, true);

            } else {
                int filterIndex;
                GridModel grid = RefractionModel.getInstance().getGridModel();
                int binNumber = grid.indexAt(clickHandler.worldX, clickHandler.worldY);
                filterIndex = filterCombo.getSelectedIndex();
                pickedX = grid.binX(binNumber);
                pickedY = grid.binY(binNumber);
                inputEnsemble.clearTraces(false);
                RefractionModel.getInstance().ensemble_Bin2D(inputEnsemble, binNumber,
                        filterIndex, true);
            }

            PickModel model = RefractionModel.getInstance().getPickModel();
            double pickSpacing = 50.0;
            if (RefractionModel.getInstance().units_feet()) {
                pickSpacing = 50.0;
            }

            try {
                pickedVelocity = computeVelocity(pickedX, pickedY);
                model.selectLocation(pickedX, pickedY, pickedVelocity, pickSpacing);
                if ((model.getActiveCurve() != null)) {
                    model.getActiveCurve().reductionEnabled = velocitySlider.isCheckSelected();
                    model.getActiveCurve().reductionVelocity = velocitySlider.getDoubleValue();
                }

            } catch (Exception e) {
                throw rethrow(e);
            }

            refreshEnsemble(true);

            Canvas canvas = canvasPanel.getCanvas();
            canvas.redraw();

            canvas.repaint();

        } catch (Exception e1) {
            ExceptionMonitor.add(e1);
        }
    }

    protected double computeVelocity(double x, double y) {
        int[] r = TomographyUtils.controlFlags();
        try {
            double sum = 0.0;
            double sum2 = 1e-50;
            for (int i = 1; i <= 2; ++i) {
                Table_Abstract table = RefractionModel.getInstance().receiverTable();
                if (i == 2) {
                    table = RefractionModel.getInstance().shotTable();
                }

                int crIndex, cyIndex, cvIndex, stIndex;
                crIndex = table.column_indexOfColumn(TomographyPanel.stringTable[17]);
                cyIndex = table.column_indexOfColumn(TomographyPanel.stringTable[40]);
                cvIndex = table.column_indexOfColumn(TomographyPanel.stringTable[29]);
                stIndex = table.column_indexOfColumn(TomographyPanel.stringTable[22]);

                for (int j = 0; j < table.row_count(); ++j) {
                    boolean isshut = table.getBool(j, stIndex);
                    if (!isshut) {
                        double dx = x - table.getDouble(j, crIndex);
                        double dy = y - table.getDouble(j, cyIndex);
                        double d2 = dx * dx + dy * dy;
                        double vel = table.getDouble(j, cvIndex);
                        double weight = 1.0 / (1.0 + d2 * d2);
                        sum += weight * vel;
                        sum2 += weight;
                    }
                }
            }

            return (sum / sum2);

        } catch (Exception e1) {
            ExceptionMonitor.add(e1);
            return 0.0;
        }
    }

    @Override
    public String getTitle() {
        return stringTable[34];
    }

    @Override
    public String getSubtitle() {
        return stringTable[12];
    }

    @Override
    public String getTooltip() {
        return stringTable[25];
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    private static Exception rethrow(Exception e) {
        return e;
    }

    /**
     * Decodes the encoded constant strings of this class into the string table.
     */
    static {
        String[] table = new String[53];
        java.util.Arrays.fill(table, "");
        int tableIndex = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '\b';
        int position = -1;
        decode:
        while (true) {
            int key = 127;
            position++;
            String part = (position + partLength <= data.length() ? data.substring(position, position + partLength) : "");
            int phase = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int i = 0;
                while (true) {
                    if (chars.length <= i) {
                        String decoded = new String(chars).intern();
                        switch (phase) {
                            case 0:
                                table[tableIndex++] = decoded;
                                if ((position += partLength) < dataLength) {
                                    partLength = data.charAt(position);
                                    break;
                                }
                                stringTable = table;
                                break decode;
                            default:
                                table[tableIndex++] = decoded;
                                if ((position += partLength) < dataLength) {
                                    partLength = data.charAt(position);
                                    continue decode;
                                }
                                data = "";
                                dataLength = "".length();
                                partLength = '\u0007';
                                position = -1;
                                break;
                        }
                        key = 85;
                        position++;
                        part = (position + partLength <= data.length() ? data.substring(position, position + partLength) : "");
                        phase = 0;
                        break;
                    }
                    int mask;
                    switch (i % 7) {
                        case 0:
                            mask = 11;
                            break;
                        case 1:
                            mask = 91;
                            break;
                        case 2:
                            mask = 49;
                            break;
                        case 3:
                            mask = 98;
                            break;
                        case 4:
                            mask = 119;
                            break;
                        case 5:
                            mask = 5;
                            break;
                        default:
                            mask = 106;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ (key ^ mask));
                    i++;
                }
            }
        }
    }
}
