package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.Amplitude.AgcWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.RmsAmplitudeWorker;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.GridModel;
import com.BrasaLin.Refraction.ColumnLogger;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Stack.ExecutionGuard;
import com.BrasaLin.Stack.InterpolatorRegistry;
import com.BrasaLin.Stack.StackParameters;
import com.BrasaLin.Tools.ButtonIcon;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;
import com.BrasaLin.Windows.Java2D.Paintables.CmpGatherPaintable;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.RangeChart;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ControlPointHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PickHandler;
import com.BrasaLin.Windows.Shared.LayerPanel;
import com.BrasaLin.Windows.Shared.StateHolder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

public class StackPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener, ItemListener, Messenger.Listener, InterpolatorRegistry.Listener, ApplicationFrame {
    protected LayerPanel dockPanel;

    protected JButton computeButton;
    protected SequenceWidget sequenceWidget;
    protected EnsembleWorker_Sequence sequenceWorker;
    protected EnsembleOptionsWidget ensembleView;

    protected JCheckBox displayCheck;
    protected JCheckBox overlayCheck;

    protected ParameterTree parameters = new ParameterTree();
    protected String parameterFile;

    protected StateHolder eventSupport = new StateHolder();

    protected GridLayoutWidget gridWidget;
    protected JTextField depthMinField;
    protected JTextField depthMaxField;
    protected JTextField countField;
    protected JTextField minOffsetField;
    protected JTextField maxOffsetField;
    protected JTextField stepField;
    protected JTextField startField;
    protected JTextField endField;
    protected JTextField spacingField;
    protected JCheckBox clipCheck;

    protected StackView stackView;
    protected PlotPanel plotHolder;
    protected JButton exportButton;
    protected JButton refreshButton;

    protected JComboBox<String> gridCombo;
    protected JCheckBox gatherCheck;
    protected JButton openButton;

    protected StackSelectWidget fileSelector;
    protected RangeChart primaryPlot;
    protected RangeChart secondaryPlot;

    protected Ensemble traces;
    protected Ensemble workingTraces;
    protected Ensemble resultTraces;

    protected String selectedName;
    protected InterpolatorRegistry stackModel;

    protected ControlPointHandler pickHandler;
    protected PickHandler keyHandler;
    protected boolean gatherReady;

    public EnsembleWorker_Sequence getSequenceWorker() { return sequenceWorker; }

    @Override
    public String getTitle() { return strings[39]; }
    @Override
    public String getSubtitle() { return strings[9]; }
    @Override
    public String getTooltip() { return strings[62]; }
    @Override
    public boolean isClosable() { return true; }

    public StackPanel() {
        super(JSplitPane.HORIZONTAL_SPLIT);

        this.dockPanel = new LayerPanel();

        this.depthMinField = new JTextField(strings[53]);
        this.depthMaxField = new JTextField(strings[56]);
        this.countField = new JTextField(strings[42]);;
        this.minOffsetField = new JTextField("");
        this.maxOffsetField = new JTextField(strings[27]);
        this.stepField = new JTextField("");
        this.startField = new JTextField(strings[3]);
        this.endField = new JTextField(strings[21]);
        this.spacingField = new JTextField(strings[59]);
        this.clipCheck = new JCheckBox(strings[0]);

        this.plotHolder = new PlotPanel(false);

        this.gridCombo = new JComboBox<>();
        this.gatherCheck = new JCheckBox(strings[47]);

        this.traces = new Ensemble();
        this.workingTraces = new Ensemble();

        this.pickHandler = new ControlPointHandler(1);
        this.keyHandler = new PickHandler();
        this.gatherReady = false;

        try {
            RefractionModel model = RefractionModel.getInstance();
            this.stackModel = model.getInterpolatorRegistry();
            this.stackModel.addListener(this);

            setLeftComponent(createLeftPanel());
            setRightComponent(createStackView());

            parameterFile = model.projectPath() + strings[44];
            parameters.read(parameterFile);

            eventSupport.bind(strings[8], depthMinField, strings[54]);
            eventSupport.bind(strings[60], depthMaxField, strings[5]);
            eventSupport.bind(strings[38], countField, strings[50]);
            eventSupport.bind(strings[45], minOffsetField, "");
            eventSupport.bind(strings[55], maxOffsetField, strings[29]);
            eventSupport.bind(strings[37], stepField, "");
            eventSupport.bind(strings[34], startField, strings[61]);
            eventSupport.bind(strings[16], endField, strings[43]);
            eventSupport.bind(strings[20], spacingField, strings[32]);

            eventSupport.attach(parameters.ParameterTree_get(strings[13]));
            ensembleView.loadSettings(parameters);

            Messenger.singleton().addListener(this);
            refreshDisplay();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void saveParameters() {
        try {
            eventSupport.store();

            ensembleView.storeParameters();

            parameters.save(parameterFile);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void onStackEvent(String id, InterpolatorRegistry.ChangeKind event) {
    }

    protected JComponent createStackView() {
        try {
            stackView = new StackView(this);
            stackView.setStackName(fileSelector.getSelectedStack());
            System.out.println(strings[7] + fileSelector.getSelectedStack());

            stackView.setEnsembleOptions(ensembleView);

            return stackView;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected JComponent createParameterPanel() {
        try {
            GridLayoutWidget dlg = new GridLayoutWidget(0, strings[15]);
            int row = 0;

            dlg.addSimple(row++, new JLabel(strings[6]), depthMinField);
            dlg.addSimple(row++, new JLabel(strings[49]), depthMaxField);
            dlg.addSimple(row++, new JLabel(strings[17]), countField);
            dlg.addSimple(row++, new JLabel(strings[41]), minOffsetField);
            dlg.addSimple(row++, new JLabel(strings[24]), maxOffsetField);
            dlg.addSimple(row++, new JLabel(strings[48]), stepField);

            dlg.addSimple(row++, new JLabel(strings[33]), spacingField);
            dlg.addSimple(row++, new JLabel(strings[2]), startField);
            dlg.addSimple(row++, new JLabel(strings[12]), endField);

            clipCheck.addActionListener(this);
            depthMinField.addActionListener(this);
            depthMaxField.addActionListener(this);
            countField.addActionListener(this);
            minOffsetField.addActionListener(this);
            maxOffsetField.addActionListener(this);
            stepField.addActionListener(this);
            startField.addActionListener(this);
            endField.addActionListener(this);
            spacingField.addActionListener(this);

            return dlg;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected JComponent createControlPanel() {
        try {
            LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

            fileSelector = new StackSelectWidget(this);
            layout.addComponent(fileSelector, 0);
            selectedName = fileSelector.getSelectedStack();

            JComponent dlg = createParameterPanel();
            layout.addComponent(dlg, 0);

            openButton = layout.createButton(strings[10], this, 0);
            layout.addComponent(gatherCheck, 0);
            gatherCheck.addActionListener(this);

            LinearLayoutWidget navLayout = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, strings[23], 0);
            gridCombo.addItem(strings[1]);
            if (RefractionModel.getInstance().is3D()) {
                for (int i=1; i<=3; i++) {
                    String s = String.format(strings[35], 2*i+1, 2*i+1);
                    gridCombo.addItem(s);
                }
            } else {
                for (int i=1; i<=3; i++) {
                    String s = String.format(strings[52], 2 * i + 1);
                    gridCombo.addItem(s);
                }
            }
            gridCombo.setSelectedIndex(0);
            navLayout.addComponent(gridCombo, 10);

            layout.addComponent(new JLabel(strings[22]), 0);

            plotHolder.setToolsVisible(false, false);
            plotHolder.setStatusVisible(false);
            layout.addComponent(plotHolder, 10);

            pickHandler.addListener(this);
            keyHandler.addListener(this);

            // Buttons
            LinearLayoutWidget buttonLayout = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
            exportButton = buttonLayout.createButton(strings[30], this, 0);
            refreshButton = buttonLayout.createButton(strings[28], this, 0);
            buttonLayout.addStretch(10);

            Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);
            return layout;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected JComponent createOptionPanel() {
        try {
            LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            displayCheck = new JCheckBox(strings[51]);
            overlayCheck = new JCheckBox(strings[14]);

            displayCheck.setSelected(true);
            overlayCheck.setSelected(false);

            displayCheck.addActionListener(this);
            overlayCheck.addActionListener(this);

            panel.addComponent(displayCheck, 0);
            panel.addComponent(overlayCheck, 0);

            panel.createGapLabel(20);

            ensembleView = new EnsembleOptionsWidget(strings[57]);
            panel.addComponent(ensembleView, 0);

            panel.addStretch(10);

            return panel;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected JComponent createLeftPanel() {
        try {
            RefractionModel model = RefractionModel.getInstance();
            String xmlFile = model.projectPath() + strings[19];

            LinearLayoutWidget horizontal = LinearLayoutWidget.vert(3, null);
            computeButton = horizontal.createButton(strings[26], this, 0);
            sequenceWidget = new SequenceWidget(strings[18], EnsembleWorker_Sequence.SequenceType.Interactive);
            sequenceWidget.setFilePath(xmlFile);
            horizontal.addComponent(sequenceWidget, 10);

            sequenceWorker = sequenceWidget.syncAndGetWorker();
            sequenceWorker.addListener(this);
            if (sequenceWorker.size() < 1) {
                sequenceWorker.add(new AgcWorker());
                sequenceWorker.add(new RmsAmplitudeWorker());
            }

            dockPanel.addPanel(ButtonIcon.Basemap, createControlPanel(), strings[31]);
            dockPanel.addPanel(ButtonIcon.Sequence, horizontal, strings[25]);
            dockPanel.addPanel(ButtonIcon.Wiggle, createOptionPanel(), strings[40]);

            dockPanel.setPreferredSize(new Dimension(300, 500));

            Tools_FontChanger.changeSizeOfFont(computeButton, 2);
            return dockPanel;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected void applyParameters() {
        try {
            StackParameters params = stackView.getStackParameters();

            params.clip = clipCheck.isSelected();

            double t = Tools_Widget.extractDouble(startField, 0, 0, 25000);
            double u = Tools_Widget.extractDouble(endField, 0, t + 100.0f, 30000);
            params.setTimeRange(t, u);
            stackView.setTimeRange(t, u);

            double depthMin, depthMax;
            depthMin = Tools_Widget.extractDouble(depthMinField, 1000, 10, 25000);
            depthMax = Tools_Widget.extractDouble(depthMaxField, 7000, depthMin + 100.0f, 30000);
            int count = Tools_Widget.extractInteger(countField, 50, 20, 200);
            params.setScanRange(depthMin, depthMax);
            params.setScanCount(count);

            double minOffset, maxOffset, step;
            minOffset = Tools_Widget.extractDouble(minOffsetField, 100, 0, 3000);
            maxOffset = Tools_Widget.extractDouble(maxOffsetField, 2000, minOffset + 100.0f, 100000);
            step = Tools_Widget.extractDouble(stepField, 8, 1, 32);
            params.setOffsetRange(minOffset, maxOffset);
            params.setStep(step);

            double spacing = Tools_Widget.extractDouble(spacingField, 25, 5, 200);
            params.setSpacing(spacing);

            saveParameters();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    protected void refreshDisplay() {
        try {
            RefractionModel model = RefractionModel.getInstance();
            Canvas canvas = plotHolder.getCanvas();
            canvas.clearPaintables();
            canvas.refresh();

            canvas.addPaintable(ColumnLogger.getLayer(strings[46]), -9999);
            canvas.addPaintable(ColumnLogger.getLayer(strings[36]), -9999);
            ExecutionGuard sheet = stackModel.get(selectedName);

            gatherReady = false;
            if (gatherCheck.isSelected()) {
                SparseCmpGatherManager m = RefractionModel.getInstance().getSparseCmpGatherManager();
                if (m.size() > 0) {
                    CmpGatherPaintable gatherPainter = new CmpGatherPaintable(m);
                    canvas.addPaintable(gatherPainter, -9999);
                    gatherReady = true;
                }
            }
            canvas.addPaintable(sheet, -9999);

            canvas.getStyles().setLayerKind(ChartStyles.LayerKind.Basemap);

            canvas.refresh();
            canvas.refresh();
            canvas.clearHandlers();

            canvas.addEventHandler(pickHandler);
            canvas.addEventHandler(keyHandler);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void handleMessenger(Messenger.Message event, Object source, Object arg) {
        try {
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected DatabaseConnection getDatabase() {
        try {
            RefractionModel model = RefractionModel.getInstance();
            return model.getDatabaseConnection();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    @Override
    public void itemStateChanged(ItemEvent arg0) {
    }

    protected void openFile() {
        try {
            String fileName = Tools_Chooser.getFileName();
            if (fileName.length() < 3)
                return;

            ExecutionGuard sheet = stackModel.get(selectedName);
            sheet.load(fileName);

            stackModel.notifyLoaded(selectedName);
            refreshDisplay();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            if (event.getSource() == openButton) {
                openFile();
                return;
            } else if (event.getSource() == gatherCheck) {
                refreshDisplay();
                return;
            } else if (event.getSource() == computeButton) {
                computeButton.setForeground(Color.BLACK);
                computeStack(false);
                return;
            } else if (event.getSource() == displayCheck) {
                stackView.setDisplayEnabled(displayCheck.isSelected());
                return;
            } else if (event.getSource() == overlayCheck) {
                stackView.setOverlayEnabled(overlayCheck.isSelected());
                return;
            } else if (event.getSource() == depthMinField) {
            } else if (event.getSource() == depthMaxField) {
            } else if (event.getSource() == countField) {
            } else if (event.getSource() == minOffsetField) {
            } else if (event.getSource() == maxOffsetField) {
            } else if (event.getSource() == startField) {
            } else if (event.getSource() == endField) {
            } else if (event.getSource() == clipCheck) {
                return;
            } else if ((event.getSource() == stepField) || (event.getSource() == spacingField)) {
            } else if (event.getSource() == refreshButton) {
                refreshDisplay();
                return;
            } else {
                return;
            }

            applyParameters();
            stackView.compute();
            stackView.updateScales();
            stackView.redraw();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void handlePick() {
        try {
            ExecutionGuard sheet = stackModel.get(selectedName);

            if (gatherReady) {
                RefractionModel model = RefractionModel.getInstance();
                SparseCmpGatherManager m = model.getSparseCmpGatherManager();

                m.selectNearestCMP(pickHandler.worldX, pickHandler.worldY, traces);

                model.getSeismicData().traceTable().fillEnsembleHeaders(traces);
                model.applyCorrections(traces, true, true);
                model.prepareEnsemble(traces);

                int x = plotHolder.toPixelX(m.selectedX);
                int y = plotHolder.toPixelY(m.selectedY);
                sheet.selectAt(x, y);
                computeStack(true);
            } else {
                boolean inside = sheet.selectAt(pickHandler.pixelX, pickHandler.pixelY);
                if (inside)
                    regenerateEnsemble();
            }
            Canvas canvas = plotHolder.getCanvas();
            canvas.redraw();
            canvas.repaint();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void computeStack(boolean autoScale) {
        try {
            if (traces == null) {
                resultTraces = null;
            } else {
                traces.copyToOtherEnsemble(workingTraces);
                resultTraces = sequenceWorker.work(workingTraces);
            }

            applyParameters();

            {
                stackView.setEnsemble(resultTraces);
                long t0 = System.currentTimeMillis();
                stackView.compute();
                long t1 = System.currentTimeMillis();
                System.out.println(strings[4] + (t1 - t0) + strings[58] + resultTraces.traceCount());
                stackView.updateScales();
                stackView.redraw();

                computeButton.setForeground(Color.BLACK);
                computeButton.repaint();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void regenerateEnsemble() {
        try {
            this.onBeforeUpdate();

            ExecutionGuard sheet = stackModel.get(selectedName);

            RefractionModel model = RefractionModel.getInstance();
            if (model.is3D()) {
                Grid3D_Conversion conv = model.gridConversion();
                int index = gridCombo.getSelectedIndex();
                conv.setWorldLocation(sheet.selected.x, sheet.selected.y);
                traces.clearTraces(false);
                model.ensemble_Bin3D(traces, conv.inlineCoord, conv.crosslineCoord, index, true);
            } else {
                GridModel gridModel = model.getGridModel();
                int index = gridCombo.getSelectedIndex();
                int gridItem = gridModel.indexAt(sheet.selected.x, sheet.selected.y);
                traces.clearTraces(false);
                model.ensemble_Bin2D(traces, gridItem, index, true);
            }

            computeStack(true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void onBeforeUpdate() {
    }

    public void handleGenericObjectListener(Object source, Object arg) {
        try {
            if (source == stackView) {
            } else if (source == fileSelector) {
                System.out.println(strings[11]);
                selectedName = fileSelector.getSelectedStack();
                stackView.setStackName(selectedName);
                stackView.setEnsemble((Ensemble)null);
                refreshDisplay();
            } else if (source == keyHandler) {
                if (keyHandler.keyCode != 'R')
                    return;

                ExecutionGuard sheet = stackModel.get(selectedName);
                sheet.removeAt(keyHandler.pixelX, keyHandler.pixelY);
                if (sheet.selected == null)
                    this.onBeforeUpdate();

                stackModel.notifyChanged(selectedName);

                Canvas canvas = plotHolder.getCanvas();
                canvas.repaint();
            } else if (source == sequenceWorker) {
                computeButton.setForeground(Color.red);
            } else if (source == pickHandler) {
                handlePick();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

	private static final String[] strings;

	// Decodes the string table: two sections, each a run of length-prefixed chunks.
	static {
		String[] tempStrings = new String[63];
		java.util.Arrays.fill(tempStrings, "");
		int index = 0;
		String key = "";
		int keyLen = "".length();
		char len = '\u001a';
		int offset = -1;
		int mask = 80;
		boolean secondSection = false;
		while (true) {
			offset++;
			char[] temp = (offset + len <= key.length() ? key.substring(offset, offset + len) : "").toCharArray();
			for (int charIdx = 0; charIdx < temp.length; charIdx++) {
				int sublen;
				// xor
				switch (charIdx%7) {
					case 0: sublen = 75; break;
					case 1: sublen = 48; break;
					case 2: sublen = 74; break;
					case 3: sublen = 77; break;
					case 4: sublen = 126; break;
					case 5: sublen = 118; break;
					default: sublen = 80; break;
				}
				temp[charIdx] = (char)(temp[charIdx] ^ (mask ^ sublen));
			}
			tempStrings[index++] = new String(temp).intern();
			if ((offset += len) < keyLen) {
				len = key.charAt(offset);
				continue;
			}
			if (secondSection) {
				break;
			}
			key = "";
			keyLen = "".length();
			len = '\u0003';
			offset = -1;
			mask = 12;
			secondSection = true;
		}
		strings = tempStrings;
	}

}
