/*
 * Builds a split-pane tab that checks three trace files plus a fourth path and plots a chosen
 * range of traces processed with two user angles through a ShearProcessor. Every chooser, text
 * field, combo, slider, range chart and the sequence worker report back to this one object. A path
 * change re-runs refreshStatus, and a view change re-runs recalculate. refreshStatus validates the
 * files and, when all three open with equal trace counts, enables the controls and calls
 * recalculate. recalculate converts the angles to radians, has the processor fill the plot widget
 * and feeds trace 0 of each output to three pair panels. Paths and angles are kept in a
 * ParameterTree that is saved to a project file.
 */
package com.BrasaLin.Windows.Shear;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.ApplicationFrames.TabContent;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOperation;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;
import com.BrasaLin.Windows.Java2D.RangeChart;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The panel is its own listener for every widget it builds, so each handler first compares the
 * event source to tell controls apart. Most widget fields are assigned while the panes are built,
 * so the handlers assume construction has finished.
 */
@SuppressWarnings("serial")
public class ShearPanel extends JSplitPane
	implements ActionListener, GenericObjectListener.Listener, TabContent, ItemListener, ChangeListener {

	// main panel
	protected FileChooserWidget firstFileChooser;
	protected FileChooserWidget secondFileChooser;
	protected FileChooserWidget thirdFileChooser;
	protected FileChooserWidget fourthFileChooser;
	protected JTextField phiField;
	protected JTextField psiField;
	/**
	 * Per-file status labels set by refreshStatus: red text when a file cannot be used, blue text
	 * with its trace count when it can.
	 */
	protected JLabel fileEStatusLabel;
	protected JLabel fileFStatusLabel;
	protected JLabel fileGStatusLabel;
	protected JLabel openFileStatusLabel;
	protected JLabel statusLabel;
	/**
	 * Holds the readers, output ensembles, angles and enabled flag; its sequenceWorker is replaced
	 * in createLeftPane by the worker taken from sequenceWidget.
	 */
	protected ShearProcessor dataModel;
	protected String projectFilePath;
	protected ParameterTree parameters;
	protected SequenceWidget sequenceWidget;

	// selection panel
	protected JComboBox<String> startCombo;
	protected JComboBox<String> endCombo;
	protected EnsembleOptionsWidget ensembleSelector;

	// plot panel
	protected EnsembleOperation plotWidget;
	/**
	 * Passed to the EnsembleOperation constructor in createPlotPanel.
	 */
	protected int plotDimension;
	/**
	 * Series count given to the plot, and the loop bound when itemStateChanged reapplies
	 * interpolation.
	 */
	protected int seriesCount;
	protected JTextField stepField;
	protected JTextField sampleCountField;
	protected JSlider positionSlider;
	/**
	 * While true, stateChanged ignores slider moves; it starts false.
	 */
	protected boolean suppressSliderEvents;
	protected RangeChart rangeChart;

	// pair plot panels
	protected TracePlotPanel firstPairPanel;
	protected TracePlotPanel secondPairPanel;
	protected TracePlotPanel thirdPairPanel;

	// output panel
	protected JTextField outputPathField;
	protected JButton browseButton;
	protected JButton runButton;
	protected JProgressBar progressBar;

	/**
	 * Stored and returned for the TabContent interface; it starts at 1.
	 */
	protected int tabIndex;

	public ShearPanel() {
		super(JSplitPane.HORIZONTAL_SPLIT);

		// These widgets are created before the panes because the pane builders place these
		// existing objects into their layouts.
		phiField = new JTextField(strings[34]);
		psiField = new JTextField("");
		fileEStatusLabel = new JLabel("", SwingConstants.CENTER);
		fileFStatusLabel = new JLabel("", SwingConstants.CENTER);
		fileGStatusLabel = new JLabel("", SwingConstants.CENTER);
		openFileStatusLabel = new JLabel("", SwingConstants.CENTER);
		statusLabel = new JLabel("", SwingConstants.CENTER);
		dataModel = new ShearProcessor();
		projectFilePath = "";
		parameters = new ParameterTree();
		plotDimension = 6;
		seriesCount = 4;
		stepField = new JTextField("");
		sampleCountField = new JTextField(strings[55]);
		positionSlider = new JSlider();
		suppressSliderEvents = false;
		outputPathField = new JTextField("");
		browseButton = new JButton(strings[6]);
		runButton = new JButton(strings[56]);
		progressBar = new JProgressBar();
		tabIndex = 1;

		// Any failure from here on is printed and leaves the panel partly built, for example
		// without its paths restored.
		try {

			// read the parameters
			projectFilePath = RefractionModel.getInstance().projectPath() + strings[15];
			parameters.read(projectFilePath);

			// The left pane must be built first: it creates ensembleSelector, which
			// createPlotPanel attaches to the plot, and it installs the sequence worker that the
			// listener below attaches to. The right pane creates plotWidget, which refreshStatus
			// uses.
			setLeftComponent(createLeftPane());
			setRightComponent(createRightPane());

			// restore the values
			firstFileChooser.setPath(parameters.string_get(strings[19], ""));
			secondFileChooser.setPath(parameters.string_get(strings[58], ""));
			thirdFileChooser.setPath(parameters.string_get(strings[2], ""));
			fourthFileChooser.setPath(parameters.string_get(strings[43], ""));
			phiField.setText(parameters.string_get(strings[40], strings[37]));
			psiField.setText(parameters.string_get(strings[30], ""));
			refreshStatus();

			// Registered only after createLeftPane replaced the worker, so the listener lands on
			// the sequence widget's worker.
			dataModel.sequenceWorker.addListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On failure this returns null, and the constructor then installs null as the right component.
	 */
	protected JComponent createRightPane() {
		try {
			JTabbedPane pane = new JTabbedPane();
			pane.addTab(strings[18], createPlotPanel());
			return pane;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	protected JComponent createPlotPanel() {
		try {
			// A tool row sits above the plot; the weights give the slider the widest share of the
			// row and the plot most of the height.
			LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);
			LinearLayoutWidget toolsLayout = layout.createHorizontal(0, null, 0);

			// create the position and step size widgets
			toolsLayout.addComponent(new JLabel(strings[10]), 0);
			toolsLayout.addComponent(sampleCountField, 2);
			toolsLayout.addComponent(new JLabel(strings[49]), 0);
			toolsLayout.addComponent(stepField, 2);
			toolsLayout.addComponent(positionSlider, 7);
			stepField.addActionListener(this);
			sampleCountField.addActionListener(this);
			positionSlider.addChangeListener(this);

			// create the plot widget
			plotWidget = new EnsembleOperation(plotDimension);
			plotWidget.setSeriesCount(seriesCount);
			plotWidget.setInterpolation(0, 1);
			// ensembleSelector is already set here because the left pane was built before this
			// method runs.
			plotWidget.setOptionsWidget(ensembleSelector);
			layout.addComponent(plotWidget, 10);

			return layout;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	protected JComponent createLeftPane() {
		try {
			JTabbedPane pane = new JTabbedPane();

			pane.addTab(strings[52], createFilePanel());

			// The worker returned by syncAndGetWorker replaces the processor's worker, so both
			// share one sequence worker.
			sequenceWidget = new SequenceWidget(strings[36], EnsembleWorker_Sequence.SequenceType.Interactive);
			dataModel.sequenceWorker = sequenceWidget.syncAndGetWorker();
			pane.addTab(strings[13], sequenceWidget);

			pane.addTab(strings[41], createSelectionPanel());
			pane.addTab(strings[42], createPairPanels());

			return pane;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	protected JComponent createPairPanels() {
		try {
			LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);
			// Three pair panels with equal weight; recalculate fills them and a range-chart change
			// rescales them.
			firstPairPanel = new TracePlotPanel();
			secondPairPanel = new TracePlotPanel();
			thirdPairPanel = new TracePlotPanel();
			layout.addComponent(firstPairPanel, 5);
			layout.addComponent(secondPairPanel, 5);
			layout.addComponent(thirdPairPanel, 5);
			return layout;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	protected JComponent createSelectionPanel() {
		try {
			LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);

			// create the envelope options widget
			ensembleSelector = new EnsembleOptionsWidget(strings[9]);
			ensembleSelector.getChangeBroadcaster().addListener(this);
			layout.addComponent(ensembleSelector, 0);

			// create the selection widgets
			startCombo = new JComboBox<String>();
			startCombo.addItem(strings[22]);
			for (int i = 1; i < 5; i++) {
				startCombo.addItem(Integer.toString(i));
			}
			startCombo.setSelectedIndex(1);
			startCombo.addItemListener(this);

			// create the interpolation widgets
			endCombo = new JComboBox<String>();
			endCombo.addItem(strings[31]);
			for (int i = 1; i <= 4; i++) {
				endCombo.addItem(String.format(strings[48], i));
			}
			endCombo.setSelectedIndex(1);
			endCombo.addItemListener(this);

			// create a grid layout
			GridLayoutWidget gridLayout = new GridLayoutWidget(0, strings[51]);
			gridLayout.addSimple(1, new JLabel(strings[32]), startCombo);
			gridLayout.addSimple(2, new JLabel(strings[17]), endCombo);
			layout.addComponent(gridLayout, 0);

			// create the range chart
			rangeChart = new RangeChart(strings[39], strings[23]);
			rangeChart.listeners().addListener(this);
			rangeChart.setLimits(-70.0, 100.0);
			layout.addComponent(rangeChart, 0);

			layout.addStretch(9);

			Tools_FontChanger.changeSizeOfFont(layout, -2, null, true, true);

			return layout;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void itemStateChanged(ItemEvent event) {
		try {
			int startCellIndex = startCombo.getSelectedIndex();
			int interpolateIndex = endCombo.getSelectedIndex();

			for (int i = 0; i < seriesCount; i++) {
				plotWidget.setInterpolation(i, interpolateIndex);
				plotWidget.startIndex = startCellIndex;
			}

			plotWidget.refresh();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected JComponent createFilePanel() {
		try {
			LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);

			// Each chooser reports path changes to this panel, and any of the four triggers
			// refreshStatus.
			firstFileChooser = new FileChooserWidget(false, true, 0, strings[16], this);
			secondFileChooser = new FileChooserWidget(false, true, 0, strings[57], this);
			thirdFileChooser = new FileChooserWidget(false, true, 0, strings[35], this);
			fourthFileChooser = new FileChooserWidget(false, false, 0, strings[47], this);
			layout.addComponent(firstFileChooser, 0);
			layout.addComponent(secondFileChooser, 0);
			layout.addComponent(thirdFileChooser, 0);
			layout.addComponent(fourthFileChooser, 0);

			// Rows 0 to 3 pair a caption with a status label that refreshStatus fills.
			GridLayoutWidget gridLayout = layout.createGridLayoutWidget(0, strings[53], 0);
			int row = 0;
			gridLayout.addSimple(row++, new JLabel(strings[20]), fileEStatusLabel);
			gridLayout.addSimple(row++, new JLabel(strings[21]), fileFStatusLabel);
			gridLayout.addSimple(row++, new JLabel(strings[24]), fileGStatusLabel);
			gridLayout.addSimple(row++, new JLabel(strings[3]), openFileStatusLabel);
			layout.addComponent(statusLabel, 0);
			statusLabel.setBorder(BorderFactory.createRaisedBevelBorder());

			// parameter widgets
			String title = strings[38];
			gridLayout = layout.createGridLayoutWidget(0, title, 0);
			row = 0;
			gridLayout.addSimple(row++, new JLabel(strings[26]), phiField);
			gridLayout.addSimple(row++, new JLabel(strings[8]), psiField);
			// Enter in either angle field matches none of the branches in actionPerformed; the new
			// angles are read at the next recalculation.
			phiField.addActionListener(this);
			psiField.addActionListener(this);

			// create the output widgets
			LinearLayoutWidget linearLayout = layout.createVertical(0, strings[50], 0);
			LinearLayoutWidget vertLayout = linearLayout.createHorizontal(0, null, 0);
			vertLayout.addComponent(new JLabel(strings[7]), 0);
			vertLayout.addComponent(outputPathField, 10);
			browseButton = vertLayout.createButton(strings[29], this, 0);
			outputPathField.setText(strings[33]);
			vertLayout = linearLayout.createHorizontal(0, null, 0);
			vertLayout.addComponent(progressBar, 10);
			runButton = vertLayout.createButton(strings[54], this, 0);

			layout.addStretch(9);

			Tools_FontChanger.changeSizeOfFont(layout, -2, null, true, true);

			return layout;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public int getTabIndex() {
		return tabIndex;
	}

	@Override
	public void setTabIndex(int newIndex) {
		tabIndex = newIndex;
	}

	/**
	 * Revalidates the three trace files and the fourth path and decides whether plotting is
	 * enabled. Every early exit first refreshes the plot and updates the controls.
	 */
	protected void refreshStatus() {
		try {
			statusLabel.setText("");

			// clear the collected data
			dataModel.headerSet.output.clearTraces(false);
			dataModel.primarySet.output.clearTraces(false);
			dataModel.secondarySet.output.clearTraces(false);
			plotWidget.setEnsemble(0, dataModel.headerSet.output);
			plotWidget.setEnsemble(1, dataModel.primarySet.output);
			plotWidget.setEnsemble(2, dataModel.secondarySet.output);

			// Stays false while the readers are reset, so the controls remain off if a later step
			// throws.
			dataModel.enabled = false;

			// set the file names
			dataModel.headerSegy.setFileName(firstFileChooser.getPath(), false);
			dataModel.primarySegy.setFileName(secondFileChooser.getPath(), false);
			dataModel.secondarySegy.setFileName(thirdFileChooser.getPath(), false);
			dataModel.segyDictionary.setOpenFileName(fourthFileChooser.getPath());

			// update the parameters
			parameters.string_put(strings[11], firstFileChooser.getPath());
			parameters.string_put(strings[14], secondFileChooser.getPath());
			parameters.string_put(strings[25], thirdFileChooser.getPath());
			parameters.string_put(strings[1], fourthFileChooser.getPath());
			parameters.save(projectFilePath);

			// check the primary file
			if (!dataModel.primarySegy.isFileOK()) {
				fileFStatusLabel.setText(strings[12]);
				fileFStatusLabel.setForeground(Color.red);
			} else {
				fileFStatusLabel.setText(Integer.toString((int) dataModel.primarySegy.traceCount()) + strings[28]);
				fileFStatusLabel.setForeground(Color.blue);
			}

			// check the secondary file
			if (!dataModel.secondarySegy.isFileOK()) {
				fileGStatusLabel.setText(strings[4]);
				fileGStatusLabel.setForeground(Color.red);
			} else {
				fileGStatusLabel.setText(Integer.toString((int) dataModel.secondarySegy.traceCount()) + strings[0]);
				fileGStatusLabel.setForeground(Color.blue);
			}

			// check the header file
			if (!dataModel.headerSegy.isFileOK()) {
				fileEStatusLabel.setText(strings[4]);
				fileEStatusLabel.setForeground(Color.red);
			} else {
				fileEStatusLabel.setText(Integer.toString((int) dataModel.headerSegy.traceCount()) + strings[0]);
				fileEStatusLabel.setForeground(Color.blue);
			}

			// set the enabled property
			dataModel.enabled = (dataModel.headerSegy.isFileOK()) && (dataModel.primarySegy.isFileOK()) && (dataModel.secondarySegy.isFileOK());

			// check if the files are usable
			if (!dataModel.enabled) {
				statusLabel.setText(strings[45]);
				statusLabel.setForeground(Color.red);
				updateControlsEnabled();
				plotWidget.refresh();
				plotWidget.redraw();
				return;
			}

			// verify that the traces counts match
			dataModel.enabled = (dataModel.headerSegy.traceCount() == dataModel.primarySegy.traceCount())
				&& (dataModel.headerSegy.traceCount() == dataModel.secondarySegy.traceCount());

			// check if the process is enabled
			if (!dataModel.enabled) {
				statusLabel.setText(strings[44]);
				statusLabel.setForeground(Color.red);
				updateControlsEnabled();
				plotWidget.refresh();
				plotWidget.redraw();
				return;
			}

			// enable the plot
			statusLabel.setText(strings[27]);
			statusLabel.setForeground(Color.blue);
			updateControlsEnabled();
			// With 500 secondary traces, the slider runs from 1 to 500. stepField is cleared
			// before recalculate reads it as the trace index.
			positionSlider.setValue(1);
			positionSlider.setMinimum(1);
			positionSlider.setMaximum((int) dataModel.secondarySegy.traceCount());
			stepField.setText("");
			recalculate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void recalculate() {
		try {
			// beginUpdate and endUpdate bracket the processing so the plot is filled in one batch.
			plotWidget.beginUpdate();

			int sampleCount = Tools_Widget.extractInteger(sampleCountField, 100, 10, 1000);
			int traceIndex = Tools_Widget.extractInteger(stepField, 1, 1, 100000000);
			double phiAngle = Tools_Widget.extractDouble(phiField, 90, -360, 360);
			double psiAngle = Tools_Widget.extractDouble(psiField, 90, -360, 360);

			// The angles are saved on every recalculation, not only when the fields are edited.
			parameters.double_put(strings[46], phiAngle);
			parameters.double_put(strings[5], psiAngle);
			parameters.save(projectFilePath);

			// convert the angles to radians
			dataModel.rotationAngle = Math.PI * phiAngle / 180;
			dataModel.tiltAngle = Math.PI * psiAngle / 180;

			// plot
			dataModel.processRange(plotWidget, traceIndex, sampleCount);

			// A separate try keeps a failure in the pair panels, such as a trace lookup throwing,
			// from skipping the plot refresh below.
			try {
				// plot the header/primary pair
				firstPairPanel.setTraces(dataModel.headerSet.output.trace(0), dataModel.primarySet.output.trace(0));

				// plot the header/secondary pair
				secondPairPanel.setTraces(dataModel.headerSet.output.trace(0), dataModel.secondarySet.output.trace(0));

				// plot the primary/secondary pair
				thirdPairPanel.setTraces(dataModel.primarySet.output.trace(0), dataModel.secondarySet.output.trace(0));
			} catch (Exception e) {
				e.printStackTrace();
			}

			plotWidget.refresh();
			plotWidget.redraw();
			plotWidget.endUpdate();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void updateControlsEnabled() {
		try {
			// All three plotting controls follow the processor's enabled flag set by
			// refreshStatus.
			positionSlider.setEnabled(dataModel.enabled);
			stepField.setEnabled(dataModel.enabled);
			sampleCountField.setEnabled(dataModel.enabled);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void stateChanged(ChangeEvent event) {
		try {
			// Only slider events count here, and suppressSliderEvents lets them be muted.
			if (event.getSource() != positionSlider)
				return;
			if (suppressSliderEvents)
				return;
			int index = positionSlider.getValue();
			// The slider value is copied into stepField before recalculate reads stepField as the
			// trace index, so the two controls agree.
			stepField.setText(Integer.toString(index));
			recalculate();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void runOutput() {
		try {
			// The output path is read from the field at run time, and writeFile reports into the
			// progress bar; errors go to ExceptionMonitor.
			dataModel.outputPath = outputPathField.getText();
			dataModel.writeFile(progressBar);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		try {

			if (actionEvent.getSource() == runButton) {
				runOutput();
				return;
			}

			if (actionEvent.getSource() == browseButton) {
				// A null result leaves the field unchanged. Otherwise the new path is shown, and
				// none of the later source checks match the browse button.
				String path = Tools_Chooser.getFileName();
				if (path == null)
					return;
				outputPathField.setText(path);
			}

			if (actionEvent.getSource() == stepField) {
				// The upper argument is the secondary trace count minus 2. Setting the slider
				// fires stateChanged when the value changes, which also recalculates, so a change
				// can run recalculate twice.
				int index = Tools_Widget.extractInteger(stepField, 1, 1, (int) dataModel.secondarySegy.traceCount() - 2);
				positionSlider.setValue(index);
				recalculate();
				return;
			}

			if (actionEvent.getSource() == stepField) {
				recalculate();
				return;
			}

			// The new sample count is read inside recalculate.
			if (actionEvent.getSource() == sampleCountField) {
				recalculate();
				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object reference) {
		try {
			// check the file choosers
			boolean isFileChooser = (sender == secondFileChooser) || (sender == thirdFileChooser) || (sender == firstFileChooser)
				|| (sender == fourthFileChooser);
			if (isFileChooser) {
				refreshStatus();
				return;
			}

			// check the sequence worker
			if (sender == dataModel.sequenceWorker) {
				// Sequence events recalculate only once the worker's state reports complete.
				if (dataModel.sequenceWorker.state.complete) {
					recalculate();
				}
				return;
			}

			// check the envelope options widget
			if (sender == ensembleSelector) {
				recalculate();
				return;
			}

			// did the range change in the range chart?
			if (sender == rangeChart) {
				// The same minimum and maximum go to the plot and all three pair panels. The inner
				// try keeps the plot update in place if a pair panel fails.
				plotWidget.setRange(rangeChart.getRangeMode(), rangeChart.getMinimum(), rangeChart.getMaximum());
				try {
					firstPairPanel.setRange(rangeChart.getMinimum(), rangeChart.getMaximum());
					secondPairPanel.setRange(rangeChart.getMinimum(), rangeChart.getMaximum());
					thirdPairPanel.setRange(rangeChart.getMinimum(), rangeChart.getMaximum());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Text table indexed throughout the class for labels, keys and messages; it is filled once by
	 * the static block below.
	 */
	private static final String[] strings;
	static {
		// decode the string table
		String[] decoded = new String[59];
		java.util.Arrays.fill(decoded, "");
		int decodedIndex = 0;
		String encoded = "";
		int encodedLen = encoded.length();
		// The loop runs two passes, each with its own key and first chunk length. chunkLength
		// holds the length of the next chunk to read.
		char chunkLength = 7;
		int position = -1;
		int key = 85;
		boolean secondPart = false;
		while (true) {
			position++;
			// A chunk that would run past the end of the text is replaced by an empty chunk.
			char[] chunk = (position + chunkLength <= encoded.length() ? encoded.substring(position, position + chunkLength) : "").toCharArray();
			for (int index = 0; index < chunk.length; index++) {
				int mask;
				// The mask cycles through seven values by position within the chunk, and each
				// character is XORed with key XOR mask.
				switch (index % 7) {
				case 0:
					mask = 119;
					break;
				case 1:
					mask = 85;
					break;
				case 2:
					mask = 36;
					break;
				case 3:
					mask = 12;
					break;
				case 4:
					mask = 35;
					break;
				case 5:
					mask = 113;
					break;
				default:
					mask = 15;
					break;
				}
				chunk[index] = (char) (chunk[index] ^ (key ^ mask));
			}
			// Each chunk, interned, fills the next slot in order.
			decoded[decodedIndex++] = new String(chunk).intern();
			position += chunkLength;
			// The character right after a chunk gives the length of the following chunk.
			if (position < encodedLen) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			// After the first pass, the state is reset for the second pass with key 2 and a first
			// chunk length of 19; the loop ends when the second pass runs out of text.
			if (secondPart)
				break;
			encoded = "";
			encodedLen = encoded.length();
			chunkLength = 19;
			position = -1;
			key = 2;
			secondPart = true;
		}
		strings = decoded;
	}
}
