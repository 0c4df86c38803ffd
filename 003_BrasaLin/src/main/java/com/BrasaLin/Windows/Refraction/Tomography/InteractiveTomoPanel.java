package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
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
import com.BrasaLin.Math.GeometryMapper;
import com.BrasaLin.Math.GridModel;
import com.BrasaLin.Refraction.ColumnLogger;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.PickModel;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.PickCurve;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOperation;
import com.BrasaLin.Windows.Java2D.Ensemble.SpacingMode;
import com.BrasaLin.Windows.Java2D.RangeChart;
import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Java2D.Paintables.GridPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.LinePlot;
import com.BrasaLin.Windows.Java2D.Paintables.CmpGatherPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ControlPointHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.TracePickHandler;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.ElevationCorrectionPanel;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.VnsRunner;
import com.BrasaLin.Windows.Shared.LayerPanel;
import com.BrasaLin.Windows.Shared.ScrollableTablePanel;
import com.BrasaLin.Tools.ButtonIcon;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

/*
Class: InteractiveTomoPanel
Purpose: Provides the interactive refraction tomography workspace.
*/
public class InteractiveTomoPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener, IParameterWidgetListener, ApplicationFrame {
	
	protected Ensemble inputEnsemble = new Ensemble(); // The selected input gather.
	protected Ensemble workEnsemble  = new Ensemble(); // Copy of the input gather that the sequence works on.
	protected Ensemble resultEnsemble = new Ensemble(); // The output of the sequence.
	
	protected JComboBox<String> windowCombo = new JComboBox<String>(); // The bin window size.
	
	protected EnsembleOperation traceView; // The view which shows the traces.
	protected EnsembleOptionsWidget ensembleViewer; // Display options for the trace view.
	protected SequenceWidget sequenceWidget; // UI for the sequence.
	protected EnsembleWorker_Sequence sequenceWorker; // The currently-selected sequence.
	
	protected RangeChart traceOffsetInput; // Range input for the trace view.
	protected RangeChart endInput; // End range input for the section plot.
	protected RangeChart startInput; // Start range input for the section plot.
	protected JLabel statusLabel = new JLabel(" ", JLabel.CENTER); // The pick status label.
	protected TracePickHandler pickHandler = new TracePickHandler(); // Handles picks on the trace view.
	protected double pickX, pickY, pickValue; // The X,Y coordinates of the selected location and the weighted table value there.
	protected JCheckBox showPicksCheck; // Shows the sparse CMP gathers on the basemap and picks from them.
	protected PlotPanel plotPanel = new PlotPanel(false); // Shows the base-map plot.
	protected JButton runButton; // Clears the picks.
	
	protected LinePlot basemapLayer = null; // First basemap layer.
	protected LinePlot overlayLayer = null; // Second basemap layer.
	
	protected ControlPointHandler mouseEvents; // The mouse input handler.
	protected KeyHandler keyHandler; // The key event handler.
	protected JTextField velocityField = new JTextField(STRINGS[44]); // Upper display limit of the trace view.
	protected JButton eikonalButton; // Runs the Eikonal solver.
	protected JButton vnsButton; // Runs the VNS solver.
	protected LinearLayoutWidget controlLayout;
	protected ScrollableTablePanel leftPanel;
	protected ScrollableTablePanel rightPanel;
	protected PlotPanel sectionPanel = new PlotPanel(false); // Shows the selected picked path.
	protected SliderWidget velocitySlider; // Sets the velocity of the linear time shift.
	protected PickCurve pickedPath = new PickCurve(); // Path built from the current trace-view picks.
	protected EikonalRunner eikonalSolver; // The calculator which performs the solution of the Eikonal equation.
	protected VnsRunner vnsSolver; // The calculator which performs the VNS solution.
	
	protected PickCurve selectedModel = null; // The current path selected.
	protected float[] workBufferA = new float[100];
	protected float[] workBufferB = new float[100];
	
	private static final String[] STRINGS;
	
	// Decodes the string table.
	static {
		
		String[] table = new String[53];
		java.util.Arrays.fill(table, "");
		int count = 0;
		
		for (int segment = 0;segment < 2;segment++){
			
			String data = segment == 0 ? "" : "";
			int chunkLength = segment == 0 ? 8 : 33;
			int key = segment == 0 ? 6 : 7;
			int position = -1;
			
			while (true){
				
				position++;
				if (position + chunkLength > data.length()) break;
				char[] chars = data.substring(position, position + chunkLength).toCharArray();
				
				for (int index = 0;index < chars.length;index++){
					
					int mask;
					
					switch (index % 7){
						case 0:
							mask = 41;
							break;
						case 1:
							mask = 17;
							break;
						case 2:
							mask = 106;
							break;
						case 3:
							mask = 127;
							break;
						case 4:
							mask = 8;
							break;
						case 5:
							mask = 88;
							break;
						default:
							mask = 44;
							break;
					}
					
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				
				table[count++] = new String(chars).intern();
				position += chunkLength;
				
				if (position >= data.length()){
					break;
				}
				
				chunkLength = data.charAt(position);
			}
		}
		
		STRINGS = table;
		
	}
	
	@Override
	public String getTitle(){
		return STRINGS[48];
	}
	
	@Override
	public String getSubtitle(){
		return STRINGS[0];
	}
	
	@Override
	public String getTooltip(){
		return STRINGS[43];
	}
	
	@Override
	public boolean isAvailable(){
		return true;
	}
	
	/*
	Constructor: InteractiveTomoPanel
	Purpose: Builds the panel layout and the basemap plot.
	*/
	public InteractiveTomoPanel(){

		super(JSplitPane.HORIZONTAL_SPLIT);
		
		try {
			
			pickedPath.active = false;
			RefractionModel.getInstance();
			setLeftComponent(this.createSequencePanel());
			setRightComponent(this.createSplitContent());
			loadBasemapLayers();
			redrawPlot();
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		
		return;
		
	}
	
	/*
	Procedure: reloadModel
	Purpose: Reloads the refraction model.
	*/
	public void reloadModel(){
		
		try {
			RefractionModel.getInstance().refresh();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		
		return;
		
	}
	
	/*
	Procedure: createBasemapControls
	Purpose: Creates the controls which initially show at the top of the left-most panel.
	Returns: The action components.
	*/
	protected JComponent createBasemapControls(){
		
		LinearLayoutWidget mainLayout;
		
		try {
			
			mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			showPicksCheck = new JCheckBox(STRINGS[5]);
			
			if (RefractionModel.getInstance().is3D()){
				
				LinearLayoutWidget horizontal = mainLayout.createVertical(3, STRINGS[42], 0);
				horizontal.addComponent(this.showPicksCheck, 0);
				horizontal.createLabel(STRINGS[9], 0, 0);
				SparseCmpGatherManager sparseManager = RefractionModel.getInstance().getSparseCmpGatherManager();
				showPicksCheck.setSelected(sparseManager.valid());
				showPicksCheck.setEnabled(sparseManager.valid());
				showPicksCheck.addActionListener(this);
				
			} else {
				showPicksCheck.setSelected(false);
				showPicksCheck.setEnabled(false);
			}
			
			// Make the model creator frame here.
			{
				this.eikonalButton = new JButton(STRINGS[17]);
				this.eikonalButton.addActionListener(this);
				this.vnsButton = new JButton(STRINGS[49]);
				this.vnsButton.addActionListener(this);
				this.velocityField.addActionListener(this);
				int row = 0;
				GridLayoutWidget interactiveLabelArea = mainLayout.createGridLayoutWidget(0, STRINGS[23], 0);
				interactiveLabelArea.addSimple(row, new JLabel(STRINGS[34]), this.velocityField);
				row++;
				interactiveLabelArea.addSimple(row, new JLabel(" "), this.eikonalButton);
				row++;
				interactiveLabelArea.addSimple(row, new JLabel(" "), this.vnsButton);
			}
			
			// Create the bin window selector.
			LinearLayoutWidget pickLayout = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, STRINGS[14], 0);
			windowCombo.addItem(STRINGS[35]);
			
			if (RefractionModel.getInstance().is3D()){
				
				for (int w = 1;w < 11;w++){
					
					int width = 1 + 2 * w;
					
					String geometryEntry = String.format(STRINGS[12], width, width);
					windowCombo.addItem(geometryEntry);
					
				}
				
			} else {
				for (int w = 1;w < 11;w++){
					
					int width = 1 + 2 * w;
					
					String traceEntry = String.format(STRINGS[46], width);
					windowCombo.addItem(traceEntry);
					
				}
			}
			
			windowCombo.setSelectedIndex(1);
			pickLayout.addComponent(windowCombo, 10);
			mainLayout.createLabel(STRINGS[51], 2, 0);
			mainLayout.createLabel(STRINGS[4], 2, 0);
			plotPanel.setToolsVisible(false, false);
			plotPanel.setToolbarVisible(true);
			mainLayout.addComponent(plotPanel, 10);
			
			// Add the "Run" button right at the bottom.
			LinearLayoutWidget bottomLayout = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
			runButton = bottomLayout.createButton(STRINGS[30], this, 0);
			bottomLayout.addStretch(10);
			
			mouseEvents = new ControlPointHandler(1);
			mouseEvents.addListener(this);
			
			keyHandler = new KeyHandler();
			keyHandler.addListener(this);
			
		} catch (Exception e) {
			
			ExceptionMonitor.add(e);
			return null;
		}
		
		return mainLayout;
		
	}
	
	/*
	Procedure: createSequencePanel
	Purpose: Initializes the sequence selector UI.
	*/
	protected JComponent createSequencePanel(){
		
		try {
			
			sequenceWidget = new SequenceWidget(STRINGS[45], EnsembleWorker_Sequence.SequenceType.Interactive);
			sequenceWorker = sequenceWidget.syncAndGetWorker();
			sequenceWorker.addListener(this);
			
			LinearLayoutWidget wiggleLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			ensembleViewer = new EnsembleOptionsWidget(null);
			ensembleViewer.setColorChecks(false, true);
			ensembleViewer.setSizeChecked(true);
			ensembleViewer.selectCountOption();
			wiggleLayout.addComponent(ensembleViewer, 0);
			wiggleLayout.addStretch(10);
			Tools_FontChanger.changeSizeOfFont(wiggleLayout, -2, null, true);
			
			LayerPanel mainWindow = new LayerPanel();
			mainWindow.addPanel(ButtonIcon.Basemap, createBasemapControls(), STRINGS[3]);
			mainWindow.addPanel(ButtonIcon.Sequence, sequenceWidget, STRINGS[31]);
			mainWindow.addPanel(ButtonIcon.Wiggle, wiggleLayout, STRINGS[40]);
			return mainWindow;
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
		
	}
	
	/*
	Procedure: createTraceViewPanel
	Purpose: Creates the panel which shows the processed traces.
	*/
	protected JComponent createTraceViewPanel(){
		
		try {
			
			LinearLayoutWidget layout;
			LinearLayoutWidget horizontal;
			
			layout = LinearLayoutWidget.vert(0, null);
			horizontal = layout.createHorizontal(0, null, 0);
			traceOffsetInput = new RangeChart(STRINGS[27], STRINGS[21]);
			traceOffsetInput.listeners().addListener(this);
			horizontal.addComponent(traceOffsetInput, 2);
			
			velocitySlider = new SliderWidget(this, STRINGS[19], STRINGS[41], 0, 3000.0, 1000.0, 22000.0);
			horizontal.addComponent(velocitySlider, 3);
			traceView = new EnsembleOperation(1);
			traceView.setMargins(0, 0);
			traceView.labelMode = 0;
			traceView.setSpacingMode(SpacingMode.TraceHeader);
			traceView.setSpacingHeader(STRINGS[2], STRINGS[28]);
			traceView.setOptionsWidget(this.ensembleViewer);
			
			layout.addComponent(this.statusLabel, 0);
			layout.addComponent(traceView, 10);
			traceView.buildPanels();
			traceView.setLayer(0, pickHandler);
			pickHandler.addListener(this);
			return layout;
			
		} catch (Exception e) {
			
			ExceptionMonitor.add(e);
			return null;			
		}
		
	}
	
	/*
	Procedure: createOffsetPanel
	Purpose: Creates the panel with the section plot and its range inputs.
	*/
	protected JComponent createOffsetPanel(){
		
		try {
			
			LinearLayoutWidget labelLayout;
			LinearLayoutWidget layout;
			
			layout = LinearLayoutWidget.vert(0, null);
			labelLayout = layout.createHorizontal(0, null, 0);
			startInput = new RangeChart(STRINGS[1], STRINGS[7]);
			startInput.listeners().addListener(this);
			labelLayout.addComponent(startInput, 2);
			endInput = new RangeChart(STRINGS[10], STRINGS[7]);
			endInput.listeners().addListener(this);
			labelLayout.addComponent(endInput, 2);
			sectionPanel.setToolbarVisible(false);
			layout.addComponent(sectionPanel, 10);
			return layout;
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
		
	}
	
	/*
	Procedure: createSplitContent
	Purpose: Creates the split-pane with the traces on the left and the section plot on the right.
	*/
	protected JComponent createSplitContent(){
		
		try {
			JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			splitPane.setLeftComponent(this.createTraceViewPanel());
			splitPane.setRightComponent(this.createOffsetPanel());
			return splitPane;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
		
	}
	
	/*
	Procedure: handleParameterWidgetChanged
	Purpose: Called when the velocity slider changes; updates the shift settings and refreshes the traces.
	*/
	public void handleParameterWidgetChanged(Object sender) {
		
		PickModel tomoModel;
		
		try {
		
			if (sender == velocitySlider) {
				
				pickHandler.reductionEnabled = velocitySlider.isCheckSelected();
				pickHandler.reductionVelocity = velocitySlider.getDoubleValue();
				tomoModel = RefractionModel.getInstance().getPickModel();

				if (tomoModel.getActiveCurve() != null){
					tomoModel.getActiveCurve().reductionEnabled = velocitySlider.isCheckSelected();
					tomoModel.getActiveCurve().reductionVelocity = velocitySlider.getDoubleValue();
				}
				
				refreshTraces(false);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		
		return;
		
	}
	
	/*
	Function: loadBasemapLayers
	Purpose: Loads the two basemap layers.
	*/
	protected void loadBasemapLayers(){
		
		try {
			basemapLayer = ColumnLogger.createLinePlot(STRINGS[15], STRINGS[37]);
			overlayLayer = ColumnLogger.createLinePlot(STRINGS[47], STRINGS[32]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		
	}
	
	/*
	Procedure: redrawPlot
	Purpose: Redraws only the plot (not the labels, etc).
	*/
	protected void redrawPlot(){
		
		try {
			
			Canvas plot;
			
			plot = plotPanel.getCanvas();
			
			plot.clear();
			plot.redraw();
			if (basemapLayer != null){
				plot.addPaintable(basemapLayer, -9999);
			}
			
			if (overlayLayer != null){
				plot.addPaintable(overlayLayer, -9999);
			}
			
			if (showPicksCheck != null && showPicksCheck.isSelected()){

				SparseCmpGatherManager sparseManager = RefractionModel.getInstance().getSparseCmpGatherManager();
				
				if (sparseManager.size() > 0){
					CmpGatherPaintable sparseGatherPaintable = new CmpGatherPaintable(sparseManager);
					plot.addPaintable(sparseGatherPaintable, -9999);
				}
			}
			
			// Draw the interactive model layer.
			PickModel tomoModel = RefractionModel.getInstance().getPickModel();
			plot.addPaintable(tomoModel, -9999);
			
			plot.getStyles().setLayerKind(ChartStyles.LayerKind.Basemap);
			plot.refresh();
			plot.redraw();
			plot.clearHandlers();
			plot.addEventHandler(mouseEvents);
			plot.addEventHandler(keyHandler);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		
		return;
		
	}
	
	/*
	Procedure: runEikonalModel
	Purpose: Runs the Eikonal solver on the interactive picks and shows the result.
	*/
	public void runEikonalModel(){
		
		try {
			
			PickModel tomoModel;
			
			tomoModel = RefractionModel.getInstance().getPickModel();
			int pathCount = tomoModel.getNodeCount();
			
			if (pathCount < 1){
				JOptionPane.showMessageDialog(null, STRINGS[33], "", JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			// Prepare the work for running.
			tomoModel.commit();
			
			if (eikonalSolver == null){
				eikonalSolver = new EikonalRunner(EikonalRunner.Method.Eikonal3D, EikonalRunner.PickSource.InteractivePicks);
			}
			
			eikonalSolver.run();
			
			if (eikonalSolver.completed == false){
				return;
			}
			
			// Open the result window (or switch to it if it's already open).
			IComponentManager manager = SharedApplicationData.singleton().getComponentManager();
			manager.showComponent(TomographyUtils.class.getName(), STRINGS[52], STRINGS[38], true);
			
			Messenger.broadcast(Messenger.Message.EikonalModelChanged, this, eikonalSolver.getModel());
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		
	}
	
	/*
	Procedure: runVnsModel
	Purpose: Runs the VNS solver on the interactive picks and shows the result.
	Notes:
	- Called when the user pushes the "Run VNS" button.
	*/
	public void runVnsModel(){
		
		try {
			
			PickModel tomoModel;
			
			tomoModel = RefractionModel.getInstance().getPickModel();
			int pathCount = tomoModel.getNodeCount();
			
			if (pathCount < 1){
				JOptionPane.showMessageDialog(null, STRINGS[36], "", JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			// Prepare the work for running.
			tomoModel.commit();
			if (vnsSolver == null){
				vnsSolver = new VnsRunner(VnsRunner.PickSource.InteractivePicks);
			}
			
			vnsSolver.run();
			
			if (vnsSolver.completed == false){
				return;
			}
			
			// Open the result window (or switch to it if it's already open).
			IComponentManager manager = SharedApplicationData.singleton().getComponentManager();
			manager.showComponent(ElevationCorrectionPanel.class.getName()
, STRINGS[39], STRINGS[6], true);
			
			// Notify listeners that the VNS model changed.
			Messenger.broadcast(Messenger.Message.TomoVNSModelChanged, this, vnsSolver.getModel());
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		
	}
	
	/*
	Procedure: actionPerformed
	Purpose: Handles the panel's buttons, the velocity field and the show-picks check box.
	*/
	@Override
	public void actionPerformed(ActionEvent arg0) {
		
		try {
			
			// Refresh the traces with the value of the velocity field.
			if (arg0.getSource() == velocityField){
				refreshTraces(true);
				return;
			}
			
			if (arg0.getSource() == vnsButton){
				runVnsModel();
			}
			
			if (arg0.getSource() == eikonalButton){
				runEikonalModel();
			}
			
			if (arg0.getSource() == this.runButton){
				PickModel tomoModel = RefractionModel.getInstance().getPickModel();
				tomoModel.reset();
				inputEnsemble.clearTraces(true);
				refreshTraces(true);
				redrawPlot();
			}
			
			if (arg0.getSource() != showPicksCheck){
				return;
			}
			
			// If the show-picks checkbox changed, redraw the plot.
			redrawPlot();
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		
	}
	
	/*
	Procedure: updateTraceView
	Purpose: Updates the traces shown in the trace view.
	*/
	public void updateTraceView(){
		
		try {
			
			PickModel tomoModel;
			
			double maxPickValue = Tools_Widget.extractDouble(velocityField, 2000.0, 100.0, 22000.0);
			traceView.setVelocity(true, 0.0, maxPickValue);
			traceView.setEnsemble(0, this.resultEnsemble);
			traceView.setAxisRanges(0, true, 0.0, 0.0, true, 0.0, 0.0);
			traceView.clearOverlays();
			tomoModel = RefractionModel.getInstance().getPickModel();

			if (tomoModel.getActiveCurve() != null){
				tomoModel.getActiveCurve().compute();
				tomoModel.getActiveCurve().rebuild();
				traceView.addOverlay(0, tomoModel.getActiveCurve(), 1000);
			}

			traceView.refresh();
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		
	}
	
	/*
	Procedure: refreshTraces
	Purpose: Applies the sequence to the input ensemble to get the output ensemble, and updates the trace view as well if necessary.
	*/
	protected void refreshTraces(boolean updateTraceView) {
		
		try {
			
			if (inputEnsemble == null){
				resultEnsemble = null;
			} else {
				// Note: So that we can undo additional modifications, we always start again from the input ensemble.
				inputEnsemble.copyToOtherEnsemble(workEnsemble);
				resultEnsemble = sequenceWorker.work(workEnsemble);
			}
			
			// Apply velocity-dependent time shifts to the ensemble.
			applyStaticShifts();

			if (updateTraceView) {
				updateTraceView();
				return;
			}	

			traceView.refresh();

		} catch (Exception e) {
			
			ExceptionMonitor.add(e);
			return;
			
		}
		
	}
	
	/*
	Procedure: applyStaticShifts
	Purpose: Shifts each trace by its offset divided by the slider velocity, if the slider is checked.
	*/
	protected void applyStaticShifts() {
		
		try {
			
			int shotHeaderOffsetIndex;
			FloatArrayWrapper floatArray;
			double traceOffset;
			float shiftAmount;
			double velocityMS;

			if (resultEnsemble == null) {
				return;
			}

			// Skip the time shifts unless we can get a valid offset header.
			if (!resultEnsemble.dictionary().containsEntry(STRINGS[8], STRINGS[22])) {
				return;
			}
			
			shotHeaderOffsetIndex = resultEnsemble.dictionary().getEntryIndex(STRINGS[8], STRINGS[22]);
			resultEnsemble.dictionary().getEntryIndex(STRINGS[18], STRINGS[50]);
			resultEnsemble.dictionary().getEntryIndex(STRINGS[18], STRINGS[26]);
			resultEnsemble.dictionary().getEntryIndex(STRINGS[18], STRINGS[32]);
			resultEnsemble.dictionary().getEntryIndex(STRINGS[11], STRINGS[50]);
			resultEnsemble.dictionary().getEntryIndex(STRINGS[11], STRINGS[26]);
			resultEnsemble.dictionary().getEntryIndex(STRINGS[11], STRINGS[32]);

			if (velocitySlider.isCheckSelected()){
				
				velocityMS  = velocitySlider.getDoubleValue();
				
				for (int tid = 0;tid < resultEnsemble.traceCount();tid++){
					
					floatArray = resultEnsemble.trace(tid).data();
					traceOffset = resultEnsemble.trace(tid).header().getDouble(shotHeaderOffsetIndex);
					
					// Offset over velocity, converted from seconds to milliseconds.
					shiftAmount = (float) (1000.0 * traceOffset / velocityMS);
					
					floatArray.addShiftToFirstSampleCoord(0.0f - shiftAmount);
					
				}
			}
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		
	}
	
	/*
	Procedure: updateDisplay
	Purpose: Updates the section plot with the selected picked path.
	Arguments:
	- boolean: Whether the path from the trace-view picks should be drawn.
	- boolean: Whether to reload the selected path even if it did not change.
	*/
	public void updateDisplay(boolean updatePicks, boolean clearEnsembleAnyway){
		
		PickModel tomoModel;
		
		try {
			
			Canvas plot;
			
			tomoModel = RefractionModel.getInstance().getPickModel();
			plot = sectionPanel.getCanvas();
			sectionPanel.setTitle(STRINGS[24]);
			sectionPanel.setYLabel(STRINGS[13]);
			
			GridPaintable options = new GridPaintable();
			
			options.horizontalLines = true;
			options.verticalLines = true;
			plot.clear();
			plot.addPaintable(options, 2000);
			if (clearEnsembleAnyway || this.selectedModel != tomoModel.getActiveCurve()){

				selectedModel = tomoModel.getActiveCurve();
				
				if (selectedModel != null){
					
					selectedModel.compute();
					
					if (selectedModel.hasPoints()){
						
						selectedModel.color = Color.red;
						selectedModel.rebuild();
					}
					
				}
			}
			
			if (this.selectedModel != null){
				plot.addPaintable(this.selectedModel, 2001);	
			}
			
			if (updatePicks){
				
				pickHandler.copyTo(pickedPath, true);
				pickedPath.compute();
				
				if (pickedPath.hasPoints()){
					plot.addPaintable(pickedPath, 2000);
				}
				
			}
			
			plot.getStyles().setLayerKind(ChartStyles.LayerKind.Inverted);
			plot.refresh();
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		
	}
	
	/*
	Procedure: handleGenericObjectListener
	Purpose: Listens for listener messages.
	*/
	public void handleGenericObjectListener(Object sender, Object param) {
		
		PickModel tomoModel;
		
		try {
			
			// Get the model object directly.
			tomoModel = RefractionModel.getInstance().getPickModel();
			
			if (sender == pickHandler){
				
				statusLabel.setText(" ");
				
				if (pickHandler.pickChanged){
					
					if (!pickHandler.isPickValid()){
						
						statusLabel.setForeground(Color.red);
						statusLabel.setText(pickHandler.getErrorText());
						
					} else {
						
						statusLabel.setForeground(Color.blue);
						String message = String.format(STRINGS[25], (int)(pickHandler.getPickValue()));
						statusLabel.setText(message);
						
					}
					
					updateDisplay(true, false);
				}
				
				if (pickHandler.pickFinished){

					if (tomoModel.getActiveCurve() != null){
						
						pickHandler.copyTo(tomoModel.getActiveCurve(), false);
						pickHandler.clear();
						tomoModel.clearSelection();
					}
					
					updateDisplay(false, true);
					updateTraceView();
					
				}

			}
			
			// End range changed?
			if (sender == this.endInput){
				
				this.sectionPanel.getCanvas().getStyles().setXRange(this.endInput.getMinimum(), this.endInput.getMaximum(), this.endInput.getStepValue());
				this.sectionPanel.getCanvas().refresh();
				return;
				
			}
			
			// Start range changed?
			if (sender == this.startInput){
				
				this.sectionPanel.getCanvas().getStyles().setYRange(this.startInput.getMinimum(), this.startInput.getMaximum(), this.startInput.getStepValue());
				this.sectionPanel.getCanvas().refresh();
				return;
			}
			
			if (sender == this.traceOffsetInput) {
				
				this.traceView.setYAxisRange(this.traceOffsetInput.getRangeMode(), this.traceOffsetInput.getMinimum(), this.traceOffsetInput.getMaximum());
				return;
			}
			
			if (sender == sequenceWorker){
				if (sequenceWorker.status.modified){
					this.refreshTraces(false);
				}
				return;
			}
			
			if (sender == keyHandler){
				
				if (this.keyHandler.keyCode == KeyEvent.VK_R){
					
					// Add a pick at the cursor location.
					tomoModel.resetAt(keyHandler.x, keyHandler.y);
					inputEnsemble.clearTraces(true);
					refreshTraces(true);
					this.redrawPlot();
					plotPanel.getCanvas().repaint();
				}
				return;
			}
			
			// Was a location clicked on the basemap?
			if (sender == this.mouseEvents){
				handlePick();
				return;
			}
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		
	}
	
	/*
	Procedure: handlePick
	Purpose: Called when the user clicks on the basemap; loads the gather at the clicked location.
	*/
	public void handlePick(){
		
		try {
				
			pickX = mouseEvents.worldX;
			pickY = mouseEvents.worldY;
			
			if (this.showPicksCheck.isSelected()){
				
				SparseCmpGatherManager sparseManager = RefractionModel.getInstance().getSparseCmpGatherManager();
				sparseManager.selectNearestCMP(mouseEvents.worldX, mouseEvents.worldY, this.inputEnsemble);
				pickX = sparseManager.selectedX;
				pickY = sparseManager.selectedY;
				RefractionModel.getInstance().prepareEnsemble(this.inputEnsemble, true, true);
				RefractionModel.getInstance().finishEnsemble(this.inputEnsemble);
			} else {
				// Bin the gather around the clicked location.
				
				if (RefractionModel.getInstance().is3D()){
					
					Grid3D_Conversion grid = RefractionModel.getInstance().gridConversion();
					grid.setWorldLocation(mouseEvents.worldX, mouseEvents.worldY);
					int tolerance = this.windowCombo.getSelectedIndex();
					this.inputEnsemble.clearTraces(false);
					RefractionModel.getInstance().ensemble_Bin3D(this.inputEnsemble, grid.inlineCoord, grid.crosslineCoord, tolerance, true);
				} else {
					
					GeometryMapper mapper = RefractionModel.getInstance().getGeometryMapper();
					int index = mapper.toIndex(mouseEvents.worldX, mouseEvents.worldY);
					int tolerance = this.windowCombo.getSelectedIndex();
					pickX = mapper.pointX(index);
					pickY = mapper.pointY(index);
					this.inputEnsemble.clearTraces(false);
					RefractionModel.getInstance().ensemble_Bin2D(this.inputEnsemble, index, tolerance, true);
				}
			}

			PickModel tomoModel = RefractionModel.getInstance().getPickModel();
			
			double offsetScale = 50.0;
			if (RefractionModel.getInstance().units_feet()){
				offsetScale = 50.0;
			}

			pickValue = this.computeWeightedValue(pickX, pickY);
			
			tomoModel.selectLocation(pickX, pickY, pickValue, offsetScale);

			if (tomoModel.getActiveCurve() != null){
				tomoModel.getActiveCurve().reductionEnabled = velocitySlider.isCheckSelected();
				tomoModel.getActiveCurve().reductionVelocity = velocitySlider.getDoubleValue();
			}
			
			refreshTraces(true);
			
			// Redraw the plot.
			Canvas _plot = this.plotPanel.getCanvas();
			_plot.redraw();
			_plot.repaint();
			
		} catch (Exception e4) {
			ExceptionMonitor.add(e4);
		}
		
	}

	/*
	Function: computeWeightedValue
	Purpose: Averages a column of the receiver and shot tables, weighted by closeness to the given location.
	*/
	protected double computeWeightedValue(double pickX, double pickY) {
		
		try {
			
			Table_Abstract table;
			int xIndex, yIndex, valueIndex, useIndex;
		
			// Loop over the receivers and the shots.
			double valueSum = 0;
			double weightSum = 1e-50;
			
			for (int i = 1;i <= 2;i++){
			
				table = RefractionModel.getInstance().receiverTable();
				if (i == 2){
					table = RefractionModel.getInstance().shotTable();
				}
				
				xIndex = table.column_indexOfColumn(STRINGS[16]);
				yIndex = table.column_indexOfColumn(STRINGS[20]);
				valueIndex = table.column_indexOfColumn(STRINGS[32]);
				useIndex = table.column_indexOfColumn(STRINGS[29]);
				
				for (int r = 0;r < table.row_count();r++){

					if (table.getBool(r, useIndex)){
						continue;
					}
					
					double dx = pickX - table.getDouble(r, xIndex);
					double dy = pickY - table.getDouble(r, yIndex);
					double distance = dx * dx + dy * dy;
					double value = table.getDouble(r, valueIndex);

					double distanceWeight = 1.0 / (1.0 + distance * distance);
					valueSum += distanceWeight * value;
					weightSum += distanceWeight;
				}
			}

			double averageValue = valueSum / weightSum;
			return averageValue;
			
		} catch (Exception e1) {
			ExceptionMonitor.add(e1);
			return 0.0;
		}
		
	}
	
}
