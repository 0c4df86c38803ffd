/*
 * Builds a horizontal split view for probing a volume: the left side holds a control panel with a
 * plot canvas and a sequence editor, and the right side shows the processed signal. A click on the
 * canvas reads the pointer position, fills ensemble from the volume, and hands a fresh copy of it
 * to the sequence worker. The worker's output becomes resultEnsemble, which goes both to the
 * signal panel and to the canvas overlay. The fields ensemble, ensembleCopy and resultEnsemble are
 * shared by these steps. Edits to the text fields, the checkbox, the combo or the sequence re-run
 * the parts they affect.
 */
package com.BrasaLin.Windows.Volume.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Tools.ButtonIcon;
import com.BrasaLin.Volume.VolumeData;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;
import com.BrasaLin.Windows.Java2D.Paintables.LinePlot;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ControlPointHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointerEventHandler;
import com.BrasaLin.Windows.Shared.LayerPanel;
import com.BrasaLin.Windows.Signal.SignalPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class VolumeStackView extends JSplitPane implements ActionListener, GenericObjectListener.Listener, ItemListener {

// Members
	
	protected VolumeData volume;
	/**
	 * Left-side panel; createSignalTabs uses a local variable of the same name, so only
	 * createLeftPane fills this field.
	 */
	protected LayerPanel tabs = new LayerPanel();
	protected SequenceWidget sequence;
	protected SignalPanel signalView;
	protected EnsembleWorker_Sequence sequenceWorker;
	protected PlotPanel canvas = new PlotPanel(true);
	protected JLabel statusLabel = new JLabel(" ");
	/**
	 * Fires the selection that triggers probing, while pointerHandler supplies the x and y that
	 * are read for it.
	 */
	protected ControlPointHandler eventHandler = new ControlPointHandler(1);
	protected PointerEventHandler pointerHandler = new PointerEventHandler();
	/**
	 * The checkbox sets signalView.showMarkers, startField sets windowSize and endField sets
	 * stepSize, whatever their names suggest.
	 */
	protected JCheckBox checkBox = new JCheckBox(labels[15]);
	protected JTextField startField = new JTextField(labels[3]);
	protected JTextField endField = new JTextField("");
	protected ComboStringListWrapper columnCombo;
	protected JButton applyButton;
	protected JButton refreshButton;
	public EnsemblePaintable ensembleLayer = new EnsemblePaintable();
	/**
	 * Filled from the volume on each click; the worker is always given ensembleCopy, refreshed
	 * from this ensemble, never this ensemble itself.
	 */
	public Ensemble ensemble = new Ensemble();
	public Ensemble ensembleCopy = new Ensemble();
	/**
	 * Replaced on every recompute, so redraw re-reads it into ensembleLayer each time.
	 */
	public Ensemble resultEnsemble = new Ensemble();

// Constructors

	//	Standard constructor

	/** Creates a volume stack view.
	 * @param volume Volume to use
	 */
	public VolumeStackView(VolumeData volume) {
		super(JSplitPane.HORIZONTAL_SPLIT);
		try {

//			Save

			this.volume = volume;

//			Create children

			setLeftComponent(createLeftPane());
			// Must follow createLeftPane only in the sense that both must exist before the
			// listeners below can act.
			setRightComponent(createSignalTabs());

//			Populate panels

			pointerHandler.addListener(this);
			eventHandler.addListener(this);
			// refreshColumns needs columnCombo, which only exists after createLeftPane has run
			// createControlPanel; called earlier, it would throw and the failure would just be
			// reported.
			attachHandlers();
			refreshColumns();

//			Exit

		} catch (Exception e) {
			// A failure leaves the view partly built rather than propagating out of the
			// constructor.
			ExceptionMonitor.add(e);
		}
	}

// Internal use

	/** Creates the signal tabs.
	 * @return Signal tabs
	 */
	protected JComponent createSignalTabs() {
		try {
			JTabbedPane tabs = new JTabbedPane();
			signalView = new SignalPanel();
			tabs.addTab(labels[8], signalView);
			return tabs;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/** Creates the control panel.
	 * @return Control panel
	 */
	protected JComponent createControlPanel() {
		try {

//			Create children

			LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);
			LinearLayoutWidget sub;
			int row = 0;
			// Rows are numbered by the running counter, so inserting a row shifts the ones after
			// it.
			GridLayoutWidget table = panel.createGridLayoutWidget(0, labels[10], 0);
			table.addSimple(row++, new JLabel(labels[14]), startField);
			table.addSimple(row++, new JLabel(labels[9]), endField);
			table.addSimple(row++, new JLabel(" "), checkBox);
			// All three inputs route to actionPerformed, which recomputes the signal with the new
			// values.
			endField.addActionListener(this);
			startField.addActionListener(this);
			checkBox.addActionListener(this);
			columnCombo = new ComboStringListWrapper();
			// Selection changes arrive in handleGenericObjectListener with the combo as sender and
			// trigger a redraw.
			columnCombo.listener().addListener(this);
			sub = panel.createHorizontal(0, labels[2], 0);
			sub.addComponent(columnCombo, 10);
			sub = panel.createHorizontal(0, null, 0);
			// The apply button reloads the column list and redraws, while the refresh button only
			// redraws.
			applyButton = sub.createButton(labels[0], this, 10);
			refreshButton = sub.createButton(labels[13], this, 10);
			Tools_FontChanger.changeSizeOfFont(panel, -2, null, true);
			// The canvas is added after the font change has been applied to the panel.
			panel.addComponent(canvas, 10);
			canvas.setToolsVisible(false, false);

//			Exit

			return panel;

		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/** Creates the left pane.
	 * @return The left pane
	 */
	protected JComponent createLeftPane() {
		try {

//			Create sequence and control panel

			sequence = new SequenceWidget(labels[11], EnsembleWorker_Sequence.SequenceType.Interactive);
			sequenceWorker = sequence.syncAndGetWorker();
			// Worker notifications are acted on only once the worker reports its state as ready.
			sequenceWorker.addListener(this);
			tabs.addPanel(ButtonIcon.Basemap, createControlPanel(), labels[1]);
			tabs.addPanel(ButtonIcon.Sequence, sequence, labels[4]);

//			Exit

			tabs.setPreferredSize(new Dimension(300, 500));
			return tabs;

		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/**  Refreshes column combo.
	 * 
	 */
	protected void refreshColumns() {
		try {
			ArrayList<String> list = volume.getTable().column_listOfNames();
			columnCombo.setStringArray(list);
			redraw();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** Attaches input handlers. */
	protected void attachHandlers() {
		try {
			Canvas cvs = canvas.getCanvas();
			// Clearing first keeps repeated calls from registering the same handlers twice.
			cvs.clearHandlers();
			cvs.addHandler(pointerHandler);
			cvs.addHandler(eventHandler);
			cvs.enableHandlers();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** Redraws view. */
	protected void redraw() {
		try {

//			Clear

			Canvas cvs = canvas.getCanvas();
			cvs.clearPaintables();
			// Handlers are cleared here too, so the attachHandlers call at the end is what keeps
			// the canvas responding to clicks.
			cvs.clearHandlers();

//			Paint background

			if (volume.isDataTypeSupported()) {
				cvs.addPaintable(volume.getGeometry(), -9999);
			}

//			Paint plot

			final String column = columnCombo.getSelectedString();
			LinePlot plot = new LinePlot();
			plot.symbol = Java2D_PointSymbol.FilledOval;
			plot.symbolSize = 3;
			plot.showSymbols = true;
			plot.setTable(volume.getTable());
			plot.setColumn(column);
			plot.setXLabel(labels[12]);
			plot.setYLabel(labels[7]);
			cvs.addPaintable(plot, -9999);

//			Paint result

			ensembleLayer.ensemble = resultEnsemble;
			ensembleLayer.visible = true;
			cvs.addPaintable(ensembleLayer, -9999);

//			Refresh

			cvs.getStyles().setLayerKind(ChartStyles.LayerKind.Basemap);
			cvs.refresh();
			cvs.repaint();
			attachHandlers();

//			Exit

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

// Operations

	/* (non-Javadoc)
	 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
	 */
	@Override
	public void itemStateChanged(ItemEvent event) {
	}

	/** Applies value.
	 * @param row Row
	 * @param col Column
	 */
	protected void applyCellValue(int row, int col) {
		try {
			volume.populateEnsembleByPair(ensemble, row, col, true);
			recomputeSignal(true);
			redraw();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** Applies value.
	 * @param trace Trace index
	 */
	protected void applyValue(int trace) {
		try {
			volume.populateEnsembleByTrace(ensemble, trace, true);
			recomputeSignal(true);
			redraw();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** Recomputes signal.
	 * @param recompute Recompute
	 */
	protected void recomputeSignal(boolean recompute) {
		try {
			// Copying before each run means the worker always starts from the data last loaded by
			// a click.
			ensemble.copyToOtherEnsemble(ensembleCopy);
			resultEnsemble = sequenceWorker.work(ensembleCopy);
			// The fields are re-read on every recompute, so edits take effect at the next call.
			signalView.windowSize = (float)Tools_Widget.extractDouble(startField, 64, 16, 2000);
			signalView.stepSize = (float)Tools_Widget.extractDouble(endField, 8, 8, 2000);
			signalView.showMarkers = checkBox.isSelected();
			signalView.setEnsemble(resultEnsemble);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/* (non-Javadoc)
	 * @see com.SoldeBex.Shared.GenericObjectListener.Listener#handleGenericObjectListener(java.lang.Object, java.lang.Object)
	 */
	@Override
	public void handleGenericObjectListener(Object sender, Object result) {
		try {
			if (sender == columnCombo) {
				redraw();
			} else if (sender == eventHandler) {
				if (volume.isDataTypeSupported()) {
					// The geometry turns the pointer position into a trace index and a time index,
					// which become the row and column passed to applyCellValue.
					final int row = volume.getGeometry().getTraceAt(pointerHandler.x, pointerHandler.y);
					final int col = volume.getGeometry().getTimeAt(pointerHandler.x, pointerHandler.y);
					final String stringProbe = String.format(labels[6], row, col);
					applyCellValue(row, col);
					statusLabel.setText(stringProbe);
				} else {
					// Without supported geometry, the value under the pointer is itself used as
					// the trace index.
					final int value = volume.getValueAt(pointerHandler.x, pointerHandler.y);
					final String stringProbe = String.format(labels[5], value);
					applyValue(value);
					statusLabel.setText(stringProbe);
				}
			} else if (sender == pointerHandler) {
				// Pointer moves need no action
			} else if (sender == sequenceWorker) {
				// This avoids running the sequence while the worker is not ready.
				if (sequenceWorker.state.ready) {
					recomputeSignal(false);
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

// ActionListener

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			if (event.getSource() == checkBox || event.getSource() == startField || event.getSource() == endField) {
				recomputeSignal(true);
			} else if (event.getSource() == applyButton) {
				refreshColumns();
			} else if (event.getSource() == refreshButton) {
				redraw();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

// Constant pool

	private static final String[] labels;
	static {
		// Slots not written by the loop stay empty strings, so lookups into labels give "" rather
		// than null.
		String[] decoded = new String[16];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// The first chunk's length and the key are fixed here; every later chunk's length is read
		// from the packed text.
		int chunkLength = 22;
		int key = 24;
		int pos = -1;
		while (true) {

//			Decode the next chunk

			pos++;
			// If fewer than chunkLength characters remain, the chunk is taken as empty.
			char[] chars = (pos + chunkLength <= packed.length() ? packed.substring(pos, pos + chunkLength) : "").toCharArray();
			for (int idx = 0; idx < chars.length; idx++) {
				int mask;
				switch (idx % 7) {
					case 0: mask = 10; break;
					case 1: mask = 6; break;
					case 2: mask = 91; break;
					case 3: mask = 102; break;
					case 4: mask = 119; break;
					case 5: mask = 30; break;
					default: mask = 42; break;
				}
				// Each character is XORed with the key combined with a mask chosen by its position
				// modulo 7, so the mask pattern repeats every seven characters.
				chars[idx] = (char) (chars[idx] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();

//			Each following chunk is preceded by its length

			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}

//			The second pool uses another key

			if (key == 41) {
				break;
			}
			// Resets the position and chunk length so the next pass reads a second packed string,
			// with new starting values and the other key.
			packed = "";
			packedLength = packed.length();
			chunkLength = 18;
			key = 41;
			pos = -1;
		}
		labels = decoded;
	}
}
