/*
 * Hosts an interactive stacking tool in a split pane: tabbed controls, a processing sequence and
 * display settings on the left, and a StackView on the right. A pick on the basemap canvas either
 * selects the nearest CMP gather or selects a location and bins traces around it into the traces
 * ensemble. runSequence then copies those traces into a work ensemble, runs the sequence worker
 * over the copy, reads the clamped text-field values into the view's StackParameters, and has the
 * view compute and redraw the stack. Field values are bound to a ParameterTree that is read from
 * the project folder at construction and saved whenever parameters are applied.
 */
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
import com.BrasaLin.Ensemble.Worker.Amplitude.AmplitudeCorrection;
import com.BrasaLin.Ensemble.Worker.Amplitude.AmplitudeNormalization;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.GeometryMapper;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.RefractionLayers;
import com.BrasaLin.Stack.InterpolatorRegistry;
import com.BrasaLin.Stack.StackParameters;
import com.BrasaLin.Stack.ExecutionGuard;
import com.BrasaLin.Tools.TabIcon;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.CanvasPanel;
import com.BrasaLin.Windows.Java2D.CanvasView;
import com.BrasaLin.Windows.Java2D.LabeledInput;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplayWidget;
import com.BrasaLin.Windows.Java2D.Paintables.SparseCmpPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.MouseEventHandler;
import com.BrasaLin.Windows.Shared.PanelLayoutWidget;
import com.BrasaLin.Windows.Shared.ParameterBinder;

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

public class StackPanel extends JSplitPane
	implements ActionListener,
	GenericObjectListener.Listener,
	ItemListener,
	Messenger.Listener,
	InterpolatorRegistry.Listener,
	ApplicationFrame {

	/**
	 * Tab container that createMainPanel fills and returns as the left component.
	 */
	protected PanelLayoutWidget mainTabs = new PanelLayoutWidget();
	protected SequenceWidget sequenceWidget;
	protected JButton computeButton;
	protected EnsembleDisplayWidget ensembleWidget;
	protected EnsembleWorker_Sequence sequenceWorker;
	protected JCheckBox traceVisibleBox;
	protected JCheckBox overlayBox;
	protected ParameterTree parameters;
	protected String parameterFile;
	protected ParameterBinder bindings;
	protected GridLayoutWidget gridWidget;
	protected JTextField minOffsetField;
	protected JTextField maxOffsetField;
	protected JTextField traceCountField;
	protected JTextField minLimitField;
	protected JTextField maxLimitField;
	protected JTextField bandwidthField;
	protected JTextField minDistanceField;
	protected JTextField maxDistanceField;
	protected JTextField spacingField;
	protected JCheckBox invertBox;
	protected StackView stackView;
	protected CanvasPanel plotPanel;
	protected JButton exportButton;
	protected JButton refreshButton;
	protected JComboBox<String> binCountCombo;
	protected JCheckBox gatherBox;
	protected JButton loadButton;
	protected NameSelector nameSelector;
	protected LabeledInput primaryDisplay;
	protected LabeledInput secondaryDisplay;
	/**
	 * Raw input gathered by a pick; runSequence only copies from it, so the same traces can be
	 * reprocessed after a sequence change.
	 */
	protected Ensemble traces;
	/**
	 * Scratch copy handed to the sequence worker, so processing never alters the traces ensemble.
	 */
	protected Ensemble workingTraces;
	/**
	 * Output of the sequence worker, passed to the stack view.
	 */
	protected Ensemble resultTraces;
	protected String stackName;
	protected InterpolatorRegistry stackManager;
	protected MouseEventHandler mouseHandler;
	protected KeyEventHandler keyHandler;
	/**
	 * Set by refreshDisplay only when the gather box is ticked and at least one CMP gather exists;
	 * handlePick uses it to choose between gather selection and binning.
	 */
	protected boolean gatherShown;

	public EnsembleWorker_Sequence getSequenceWorker() {
		return sequenceWorker;
	}

	@Override
	public String getTitle() {
		return strings[28];
	}

	@Override
	public String getSubtitle() {
		return strings[30];
	}

	@Override
	public String getTooltip() {
		return strings[51];
	}

	@Override
	public boolean isClosable() {
		return true;
	}

	/**
	 * Builds the whole panel; any exception is reported to ExceptionMonitor and construction ends
	 * there, leaving later steps undone.
	 */
	public StackPanel() {
		super(HORIZONTAL_SPLIT);
		parameters = new ParameterTree();
		bindings = new ParameterBinder();
		minOffsetField = new JTextField(strings[48]);
		maxOffsetField = new JTextField(strings[60]);
		traceCountField = new JTextField(strings[58]);
		minLimitField = new JTextField("");
		maxLimitField = new JTextField(strings[29]);
		bandwidthField = new JTextField("");
		minDistanceField = new JTextField(strings[49]);
		maxDistanceField = new JTextField(strings[9]);
		spacingField = new JTextField(strings[2]);
		invertBox = new JCheckBox(strings[12]);
		plotPanel = new CanvasPanel(false);
		binCountCombo = new JComboBox<String>();
		gatherBox = new JCheckBox(strings[52]);
		traces = new Ensemble();
		workingTraces = new Ensemble();
		mouseHandler = new MouseEventHandler(1);
		keyHandler = new KeyEventHandler();
		gatherShown = false;

		try {
			RefractionModel refraction = RefractionModel.getInstance();
			stackManager = RefractionModel.getInstance().getInterpolatorRegistry();
			stackManager.addListener(this);
			// The left side must be built first: createMainPanel creates nameSelector and
			// ensembleWidget, and createStackView reads both of them.
			setLeftComponent(createMainPanel());
			setRightComponent(createStackView());
			parameterFile = (refraction.projectPath() + strings[13]);
			parameters.read(parameterFile);
			// Each bind call links a parameter name to a text field, along with a third string
			// argument; the values only take effect once setParameters supplies the subtree below.
			bindings.bind(strings[50], minOffsetField, strings[3]);
			bindings.bind(strings[56], maxOffsetField, strings[6]);
			bindings.bind(strings[21], traceCountField, strings[10]);
			bindings.bind(strings[57], minLimitField, "");
			bindings.bind(strings[43], maxLimitField, strings[22]);
			bindings.bind(strings[45], bandwidthField, "");
			bindings.bind(strings[7], minDistanceField, strings[37]);
			bindings.bind(strings[24], maxDistanceField, strings[34]);
			bindings.bind(strings[35], spacingField, strings[38]);
			bindings.setParameters(parameters.ParameterTree_get(strings[8]));
			ensembleWidget.loadParameters(parameters);
			Messenger.singleton().addListener(this);
			// Draws the basemap for the stack name picked up when the control panel was built.
			refreshDisplay();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Copies bound field values into the tree, adds the display widget's settings, then writes the
	 * tree back to the file read in the constructor.
	 */
	public void saveSettings() {
		try {
			bindings.commit();
			ensembleWidget.saveParameters();
			parameters.save(parameterFile);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void onStackEvent(String name, InterpolatorRegistry.ChangeKind ent) {
	}

	/**
	 * The name selector and the ensemble widget must already exist, because the view takes its
	 * stack name and display settings from them.
	 */
	protected JComponent createStackView() {
		try {
			stackView = new StackView(this);
			stackView.setStackName(nameSelector.getSelectedName());
			System.out.println(
				strings[23] +
				nameSelector.getSelectedName());
			stackView.setDisplaySettings(ensembleWidget);
			return stackView;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/**
	 * Lays out one label and field per row and routes each field's action event (Enter in a text
	 * field) to actionPerformed, where any of them reapplies the parameters and recomputes the
	 * stack.
	 */
	protected JComponent createParameterGrid() {
		try {
			GridLayoutWidget grid = new GridLayoutWidget(0, strings[4]);
			int row = 0;
			grid.addSimple(row++, new JLabel(strings[36]), minOffsetField);
			grid.addSimple(row++, new JLabel(strings[27]), maxOffsetField);
			grid.addSimple(row++, new JLabel(strings[18]), traceCountField);
			grid.addSimple(row++, new JLabel(strings[1]), minLimitField);
			grid.addSimple(row++, new JLabel(strings[39]), maxLimitField);
			grid.addSimple(row++, new JLabel(strings[40]), bandwidthField);
			grid.addSimple(row++, new JLabel(strings[5]), spacingField);
			grid.addSimple(row++, new JLabel(strings[55]), minDistanceField);
			grid.addSimple(row++, new JLabel(strings[31]), maxDistanceField);
			invertBox.addActionListener(this);
			minOffsetField.addActionListener(this);
			maxOffsetField.addActionListener(this);
			traceCountField.addActionListener(this);
			minLimitField.addActionListener(this);
			maxLimitField.addActionListener(this);
			bandwidthField.addActionListener(this);
			minDistanceField.addActionListener(this);
			maxDistanceField.addActionListener(this);
			spacingField.addActionListener(this);
			return grid;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/**
	 * Builds the control tab: name selector, parameter grid, load button, gather toggle, bin-size
	 * choice, the basemap canvas and export and refresh buttons.
	 */
	protected JComponent createControlPanel() {
		try {
			LinearLayoutWidget column = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			nameSelector = new NameSelector(this);
			column.addComponent(nameSelector, 0);
			// Records the initial stack name here, so refreshDisplay and handlePick have a
			// registry key before any selection event.
			stackName = nameSelector.getSelectedName();
			column.addComponent(createParameterGrid(), 0);
			loadButton = column.createButton(strings[15], this, 0);
			column.addComponent(gatherBox, 0);
			gatherBox.addActionListener(this);

			LinearLayoutWidget row = column.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, strings[41], 0);

			// Index 0 of the combo is this first entry and indices 1 to 3 are the generated sizes;
			// binEnsemble passes the selected index straight to the binning call.
			binCountCombo.addItem(strings[53]);
			int i;

			if (RefractionModel.getInstance().is3D()) {
				// The size is 2i+1, giving 3, 5 and 7; for i = 2 the value 5 fills both
				// placeholders in the 3D format and the single one in the 2D format.
				for (i = 1; i <= 3; i++) {
					int big = (i * 2) + 1;
					String tag = String.format(strings[61], big, big);
					binCountCombo.addItem(tag);
				}
			} else {
				for (i = 1; i <= 3; i++) {
					int big = (i * 2) + 1;
					String tag = String.format(strings[59], big);
					binCountCombo.addItem(tag);
				}
			}

			binCountCombo.setSelectedIndex(0);
			row.addComponent(binCountCombo, 10);
			String tag = strings[19];
			column.addComponent(new JLabel(tag), 0);
			plotPanel.setScrollBarsVisible(false, false);
			plotPanel.setToolBarVisible(false);
			column.addComponent(plotPanel, 10);
			mouseHandler.addListener(this);
			keyHandler.addListener(this);
			LinearLayoutWidget buttons = column.createLinearLayoutWidget(
				LinearLayoutWidget.Direction.Horizontal,
				0,
				null,
				0);
			exportButton = buttons.createButton(strings[17], this, 0);
			refreshButton = buttons.createButton(strings[16], this, 0);
			buttons.addStretch(10);
			// Shrinks fonts in the whole column by two steps after every child has been added, so
			// all of them are affected.
			Tools_FontChanger.changeSizeOfFont(column, -2, null, true);
			return column;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	protected JComponent createDisplayPanel() {
		try {
			LinearLayoutWidget column = new LinearLayoutWidget(
				LinearLayoutWidget.Direction.Vertical,
				0,
				null);
			traceVisibleBox = new JCheckBox(strings[0]);
			overlayBox = new JCheckBox(strings[47]);
			traceVisibleBox.setSelected(true);
			overlayBox.setSelected(false);
			traceVisibleBox.addActionListener(this);
			overlayBox.addActionListener(this);
			column.addComponent(traceVisibleBox, 0);
			column.addComponent(overlayBox, 0);
			column.createGapLabel(20);
			ensembleWidget = new EnsembleDisplayWidget(strings[54]);
			column.addComponent(ensembleWidget, 0);
			column.addStretch(10);
			return column;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/**
	 * Creates the compute button and sequence editor, seeds an empty sequence, then adds the three
	 * tabs; the control and display tabs are built here, which is why the constructor calls this
	 * before createStackView.
	 */
	protected JComponent createMainPanel() {
		try {
			RefractionModel ctx = RefractionModel.getInstance();
			String sequenceDir = ctx.projectPath() + strings[62];
			LinearLayoutWidget column = LinearLayoutWidget.vert(3, null);
			computeButton = column.createButton(strings[46], this, 0);
			sequenceWidget = new SequenceWidget(strings[32], EnsembleWorker_Sequence.SequenceType.Interactive);
			sequenceWidget.setDirectory(sequenceDir);
			column.addComponent(sequenceWidget, 10);
			// The panel listens to the worker so any sequence change reaches
			// handleGenericObjectListener and marks the compute button red.
			sequenceWorker = sequenceWidget.getWorker();
			sequenceWorker.addListener(this);

			// A sequence directory with no saved steps starts with an amplitude correction
			// followed by a normalization.
			if (sequenceWorker.size() < 1) {
				sequenceWorker.add(new AmplitudeCorrection());
				sequenceWorker.add(new AmplitudeNormalization());
			}

			mainTabs.addPanel(
				TabIcon.Basemap,
				createControlPanel(),
				strings[20]);
			mainTabs.addPanel(TabIcon.Sequence, column, strings[42]);
			mainTabs.addPanel(TabIcon.Wiggle, createDisplayPanel(), strings[44]);
			mainTabs.setPreferredSize(new Dimension(300, 500));
			Tools_FontChanger.changeSizeOfFont(computeButton, 2);
			return mainTabs;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/**
	 * Reads every field through Tools_Widget with a default and two limits, stores the results in
	 * the view's StackParameters and then saves the settings.
	 */
	protected void applyParameters() {
		try {
			StackParameters sizes = stackView.getParameters();
			sizes.invert = invertBox.isSelected();
			// The distance range is passed to both the parameter object and the view itself.
			double min = Tools_Widget.extractDouble(minDistanceField, 0.0, 0.0, 25000.0);
			// The third argument for each maximum is the minimum just read plus 100, so each
			// minimum must be read first; a minimum offset of 1000 gives the maximum-offset call
			// 1100.
			double max = Tools_Widget.extractDouble(maxDistanceField, 0.0, min + 100.0, 30000.0);
			sizes.setDistanceRange(min, max);
			stackView.setDistanceRange(min, max);
			double minOffset = Tools_Widget.extractDouble(minOffsetField, 1000.0, 10.0, 25000.0);
			double maxOffset = Tools_Widget.extractDouble(maxOffsetField, 7000.0, minOffset + 100.0, 30000.0);
			// The trace count is read as an integer with default 50 and limits 20 and 200.
			int maxCount = Tools_Widget.extractInteger(traceCountField, 50, 20, 200);
			sizes.setOffsetRange(minOffset, maxOffset);
			sizes.setTraceCount(maxCount);
			double minWindow = Tools_Widget.extractDouble(minLimitField, 100.0, 0.0, 3000.0);
			double maxWindow = Tools_Widget.extractDouble(maxLimitField, 2000.0, minWindow + 100.0, 100000.0);
			double bw = Tools_Widget.extractDouble(bandwidthField, 8.0, 1.0, 32.0);
			sizes.setWindow(minWindow, maxWindow);
			sizes.setBandwidth(bw);
			double spacing = Tools_Widget.extractDouble(spacingField, 25.0, 5.0, 200.0);
			sizes.setSpacing(spacing);
			// Saving here means every recompute also writes the parameter file.
			saveSettings();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Rebuilds the basemap canvas from scratch: two base layers, the optional CMP gather layer,
	 * then the selection layer for the current stack name.
	 */
	protected void refreshDisplay() {
		try {
			RefractionModel.getInstance();
			PlotCanvas canvas = plotPanel.getCanvas();
			canvas.clearLayers();
			canvas.recalculateExtent();
			canvas.addLayer(RefractionLayers.get(strings[11]), -9999);
			canvas.addLayer(RefractionLayers.get(strings[26]), -9999);
			ExecutionGuard spec = stackManager.get(stackName);
			// Reset before the checks so a failed or skipped gather layer leaves picks in binning
			// mode.
			gatherShown = false;

			if (gatherBox.isSelected()) {
				SparseCmpGatherManager gathers = RefractionModel.getInstance().getSparseCmpGatherManager();

				if (gathers.size() > 0) {
					SparseCmpPaintable cmpPaint = new SparseCmpPaintable(gathers);
					canvas.addLayer(cmpPaint, -9999);
					gatherShown = true;
				}
			}

			// Added last among the layers, after the CMP gathers.
			canvas.addLayer(spec, -9999);
			canvas.getView().setKind(CanvasView.BasemapKind.Basemap);
			canvas.zoomToFit();
			canvas.recalculateExtent();
			canvas.updateScales();
			// Reattaches the pick handlers after the layers are rebuilt.
			canvas.addMouseHandler(mouseHandler);
			canvas.addKeyHandler(keyHandler);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void handleMessenger(
		Messenger.Message type,
		Object src,
		Object parm) {
	}

	protected DatabaseConnection getDataSource() {
		try {
			return RefractionModel.getInstance().getDatabaseConnection();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
	}

	/**
	 * Asks for a file, loads it into the current stack's selection object, notifies registry
	 * listeners and redraws the basemap.
	 */
	protected void loadFile() {
		try {
			String fileName = Tools_Chooser.getFileName();

			// Any name shorter than three characters, such as an empty one, ends the load without
			// touching the registry.
			if (fileName.length() < 3) {
				return;
			}

			ExecutionGuard spec = stackManager.get(stackName);
			spec.load(fileName);
			stackManager.notifyLoaded(stackName);
			refreshDisplay();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Dispatches by event source; the load and gather-box cases return at once, while the compute
	 * case continues into the checks that follow.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		try {

			if (e.getSource() == loadButton) {
				loadFile();
				return;
			}

			if (e.getSource() == gatherBox) {
				refreshDisplay();
				return;
			}

			// The colour goes back to black here and again at the end of runSequence.
			if (e.getSource() == computeButton) {
				computeButton.setForeground(Color.BLACK);
				runSequence(false);
			}

			if (e.getSource() == traceVisibleBox) {
				stackView.setTracesVisible(traceVisibleBox.isSelected());
			} else if (e.getSource() == overlayBox) {
				stackView.setOverlay(overlayBox.isSelected());
			} else if (e.getSource() == minOffsetField
				|| e.getSource() == maxOffsetField
				|| e.getSource() == traceCountField
				|| e.getSource() == minLimitField
				|| e.getSource() == maxLimitField
				|| e.getSource() == minDistanceField
				|| e.getSource() == maxDistanceField
				|| e.getSource() == bandwidthField
				|| e.getSource() == spacingField) {
				// Field edits recompute with the current result traces and do not rerun the
				// sequence.
				applyParameters();
				stackView.computeStack();
				stackView.layoutPlots();
				stackView.refreshPlots();
			} else {
				if (e.getSource() == invertBox) {
				}

				if (e.getSource() == refreshButton) {
					refreshDisplay();
				}
			}

		} catch (Exception ignore) {
			ExceptionMonitor.add(ignore);
		}
	}

	/**
	 * Handles a mouse pick on the basemap; the mode comes from gatherShown as set by the last
	 * refreshDisplay.
	 */
	public void handlePick() {
		try {
			ExecutionGuard spec = stackManager.get(stackName);

			if (gatherShown) {
				RefractionModel ctx = RefractionModel.getInstance();
				SparseCmpGatherManager gathers = ctx.getSparseCmpGatherManager();
				// Fills traces with the gather nearest the world position, then headers, trace
				// data and corrections are loaded into it in that order before processing.
				gathers.selectNearestCMP(mouseHandler.worldX, mouseHandler.worldY, traces);
				ctx.getTraceData().traceTable().fillEnsembleHeaders(traces);
				ctx.readTraceData(traces, true, true);
				ctx.applyCorrections(traces);
				// The chosen gather's world position is turned into canvas pixels, so the
				// selection marker sits on the gather rather than on the click point.
				int i = plotPanel.toPixelX(gathers.selectedX);
				int o = plotPanel.toPixelY(gathers.selectedY);
				spec.selectAt(i, o);
				runSequence(true);
			} else {
				// In binning mode a new ensemble is built only when selectAt reports that the
				// selection changed.
				boolean changed = spec.selectAt(mouseHandler.pixelX, mouseHandler.pixelY);

				if (changed) {
					binEnsemble();
				}
			}

			PlotCanvas canvas = plotPanel.getCanvas();
			canvas.refreshOverlays();
			canvas.repaint();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Processes a copy of traces through the sequence, applies the field parameters, then computes
	 * and lays out the stack and times the compute step for console output.
	 */
	protected void runSequence(boolean prepare) {
		try {
			if (traces == null) {
				resultTraces = null;
			} else {
				// Copying first keeps traces unchanged, so repeated runs after sequence edits
				// start from the same input.
				traces.copyToOtherEnsemble(workingTraces);
				resultTraces = sequenceWorker.work(workingTraces);
			}

			applyParameters();
			stackView.setEnsemble(resultTraces);
			long start = System.currentTimeMillis();
			stackView.computeStack();
			long stop = System.currentTimeMillis() - start;
			System.out.println(
				strings[14] +
				stop + strings[25] +
				resultTraces.traceCount());
			stackView.layoutPlots();
			stackView.refreshPlots();
			computeButton.setForeground(Color.BLACK);
			computeButton.repaint();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Empties traces and refills it from the bin at the current selection; the 3D path converts
	 * the selection to grid P and Q, the 2D path to a single bin index.
	 */
	public void binEnsemble() {
		try {
			prepareStack();
			ExecutionGuard spec = stackManager.get(stackName);

			if (RefractionModel.getInstance().is3D()) {
				Grid3D_Conversion grid = RefractionModel.getInstance().gridConversion();
				// The combo index is the selected bin size, with 0 being its first entry.
				int binIndex = binCountCombo.getSelectedIndex();
				grid.setWorldLocation(spec.selected.x, spec.selected.y);
				traces.clearTraces(false);
				RefractionModel.getInstance().ensemble_Bin3D(
					traces,
					grid.P,
					grid.Q,
					binIndex,
					true);
			} else {
				GeometryMapper mapper = RefractionModel.getInstance().getGeometryMapper();
				int binIndex = binCountCombo.getSelectedIndex();
				int bin = mapper.binIndex(spec.selected.x, spec.selected.y);
				traces.clearTraces(false);
				RefractionModel.getInstance().ensemble_Bin2D(traces, bin, binIndex, true);
			}

			// Processes and stacks the newly binned traces.
			runSequence(true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void prepareStack() {
	}

	/**
	 * Single callback for the name selector, key handler, sequence worker and mouse handler,
	 * matched by identity of the token.
	 */
	@Override
	public void handleGenericObjectListener(Object token, Object parm) {
		try {

			if (token == stackView) {
			}

			// A new stack name clears the view's ensemble and redraws the basemap with that
			// stack's selection layer.
			if (token == nameSelector) {
				System.out.println(strings[33]);
				stackName = nameSelector.getSelectedName();
				stackView.setStackName(stackName);
				stackView.setEnsemble((Ensemble) null);
				refreshDisplay();
				return;
			}

			if (token == keyHandler) {

				// On key code 82 the selection entry at the cursor is removed and registry
				// listeners are notified of the change.
				if (keyHandler.keyCode == 82) {
					ExecutionGuard spec = stackManager.get(stackName);
					spec.removeAt(keyHandler.cursorX, keyHandler.cursorY);

					if (spec.selected == null) {
						prepareStack();
					}

					stackManager.notifyChanged(stackName);
					plotPanel.getCanvas().repaint();
				}

				return;
			}

			// Red signals that the sequence changed since the last run; runSequence sets it back
			// to black.
			if (token == sequenceWorker) {
				computeButton.setForeground(Color.red);
				return;
			}

			if (token == mouseHandler) {
				handlePick();
				return;
			}

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Text table filled once by the static initializer below; every label, key, path and message
	 * in the class indexes into it.
	 */
	private static final String[] strings;

	// Decodes the string table at class load.
	static {
		// Holds 63 slots; each decoded chunk goes into the next slot through count.
		String[] decoded = new String[63];
		int count = 0;
		String data = "";
		int dataLength = ""
			.length();
		// A chunk's length is a char value; after each chunk the next char in the data gives the
		// length of the chunk that follows.
		char chunkLength = '!';
		int position = -1;
		outer: while (true) {
			// The first data pass uses key 19 with stage -1; when it runs out, the loop moves to a
			// second data string with key 43 and stage 0.
			int key = 19;
			position++;
			String chunk = data.substring(position, position + chunkLength);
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
							// In stage 0, running out of data ends the loop and publishes the
							// array as strings.
							if ((position += chunkLength) < dataLength) {
								chunkLength = data.charAt(position);
								break;
							}
							strings = decoded;
							break outer;
						default:
							decoded[count++] = value;
							if ((position += chunkLength) < dataLength) {
								chunkLength = data.charAt(position);
								continue outer;
							}
							// End of the first data pass: load the second data string, reset the
							// position and set the first chunk length to 12 before switching
							// stage.
							data = "";
							dataLength = ""
								.length();
							chunkLength = '\f';
							position = -1;
							break;
						}
						key = 43;
						position++;
						chunk = data.substring(position, position + chunkLength);
						stage = 0;
						break;
					}
					char current = chars[index];
					int mask;
					// The mask cycles through seven values chosen by the character's index modulo
					// 7.
					switch (index % 7) {
					case 0:
						mask = 111;
						break;
					case 1:
						mask = 5;
						break;
					case 2:
						mask = 27;
						break;
					case 3:
						mask = 68;
						break;
					case 4:
						mask = 8;
						break;
					case 5:
						mask = 62;
						break;
					default:
						mask = 19;
						break;
					}
					// Each character is XORed with the pass key combined with the mask for its
					// position, so the same character decodes differently in each pass and at each
					// position.
					chars[index] = (char) (current ^ (key ^ mask));
					index++;
				}
			}
		}
	}
}
