package com.BrasaLin.Windows.Volume.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Tools.ButtonIcon;
import com.BrasaLin.Volume.VolumeData;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOperation;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.RangeChart;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ControlPointHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointerEventHandler;
import com.BrasaLin.Windows.Shared.LayerPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class VolumeStackPanel extends JSplitPane implements ActionListener,
														GenericObjectListener.Listener, 
														ItemListener, 
														EnsembleOperation.Listener {
	private static final String[] strings;

	static {
		/* decode the string table */
		String[] decoded = new String[15];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		char chunkLength = '\u0019';
		int position = -1;
		int key = 23;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chars = (position + chunkLength <= data.length() ? data.substring(position, position + chunkLength) : "").toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 25;
					break;
				case 1:
					mask = 2;
					break;
				case 2:
					mask = 98;
					break;
				case 3:
					mask = 21;
					break;
				case 4:
					mask = 8;
					break;
				case 5:
					mask = 117;
					break;
				default:
					mask = 32;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastPart)
				break;
			data = "";
			dataLength = ""
					.length();
			chunkLength = '\u001c';
			position = -1;
			key = 101;
			lastPart = true;
		}
		strings = decoded;
	}

	protected VolumeData volume;
	protected int rowCount = 2;
	protected LayerPanel mapPanel = new LayerPanel();
	protected SequenceWidget sequence;
	protected EnsembleOptionsWidget ensembleView;
	protected RefractionPickWidget colorMapView;
	protected EnsembleWorker_Sequence worker;

	protected PlotPanel paintCanvas = new PlotPanel(false);
	protected JLabel statusLabel = new JLabel(" ");

	protected ControlPointHandler selectionHandler = new ControlPointHandler(1);
	protected PointerEventHandler pointerHandler = new PointerEventHandler();

	protected RangeChart rangeSlider;
	protected ArrayList<EnsembleRow> rows = new ArrayList<EnsembleRow>();
	protected ArrayList<LayerControl> controls = new ArrayList<LayerControl>();

	public VolumeStackPanel(VolumeData v) {
		super(1);

		try {
			this.volume = v;
			rowCount = volume.isDataTypeSupported() ? 2 : 1;
			
			this.setLeftComponent(createLeftPanel());
			this.setRightComponent(createRightPanel());
			redrawPaint();

			pointerHandler.addListener(this);
			selectionHandler.addListener(this);
			registerPaintListeners();

			/* automatically calculate if data type is not supported */
			if (!volume.isDataTypeSupported()){
				Ensemble n = rows.get(0).ensemble;
				volume.populateEnsembleAll(n, true);
				computeRow(0, true);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected JComponent createWigglePanel() {
		try {
			LinearLayoutWidget p = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

			ensembleView = new EnsembleOptionsWidget(strings[6]);
			p.addComponent(ensembleView, 0);
			p.addStretch(10);

			return p;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected JComponent createControlPanel() {
		try {
			LinearLayoutWidget p = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

			for (int i = 0; i < rowCount; i++) {
				String title = String.format(strings[11], i + 1);

				LayerControl c = new LayerControl(title);
				c.getBroadcaster().addListener(this);
				controls.add(c);
				p.addComponent(c, 0);
			}

			rangeSlider = new RangeChart(strings[9], strings[1]);
			rangeSlider.listeners().addListener(this);
			rangeSlider.setRange(250.0, 600.0);
			p.addComponent(rangeSlider, 0);

			Tools_FontChanger.changeSizeOfFont(p, -2, null, true);
			p.addComponent(statusLabel, 0);
			statusLabel.setBorder(BorderFactory.createRaisedBevelBorder());
			statusLabel.setForeground(Color.blue);

			p.addComponent(paintCanvas, 10);
			paintCanvas.setToolbarVisible(false);

			p.setPreferredSize(new Dimension(300, 1200));
			p.setMaximumSize(new Dimension(300, 1200));
			return p;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected JComponent createLeftPanel() {
		try {
			sequence = new SequenceWidget(strings[2], EnsembleWorker_Sequence.SequenceType.Interactive);
			worker = sequence.syncAndGetWorker();
			worker.addListener(this);

			colorMapView = new RefractionPickWidget();
			colorMapView.getBroadcaster().addListener(this);

			if(volume.isDataTypeSupported())
				mapPanel.addPanel(ButtonIcon.Basemap, createControlPanel(), strings[4]);
			mapPanel.addPanel(ButtonIcon.Sequence, sequence, strings[13]);
			mapPanel.addPanel(ButtonIcon.Wiggle, createWigglePanel(), strings[5]);
			mapPanel.addPanel(ButtonIcon.Diagram, colorMapView, strings[14]);

			mapPanel.setPreferredSize(new Dimension(300, 500));

			return mapPanel;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected JComponent createRightPanel() {
		try {
			LinearLayoutWidget p = LinearLayoutWidget.vert(5, null);

			for (int i = 0; i < rowCount; i++) {
				EnsembleRow row = new EnsembleRow();
				row.addListener(this);

				p.addComponent(row, 10);
				rows.add(row);
			}

			return p;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	@Override
	public void onSequenceChanged(EnsembleOperation operation, int index, boolean changed) {
		try {
			redrawPaint();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void registerPaintListeners() {
		try {
			if(!volume.isDataTypeSupported())
				return;
			
			Canvas c = paintCanvas.getCanvas();
			c.clearHandlers();

			c.addEventHandler(pointerHandler);
			c.addEventHandler(selectionHandler);

			c.enableHandlers();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void redrawPaint() {
		try {
			if(!volume.isDataTypeSupported())
				return;
				
			Canvas c = paintCanvas.getCanvas();
			c.clearPaintables();
			c.clearHandlers();

			c.addPaintable(volume.getGeometry(), -9999);
			
			for (EnsembleRow row : rows) {
				row.paintable.ensemble = row.result;
				c.addPaintable(row.paintable, -9999);
			}
			
			c.getStyles().setLayerKind(ChartStyles.LayerKind.Basemap);

			c.refresh();
			c.repaint();

			registerPaintListeners();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void reloadRow(int index) {
		try {
			if(!volume.isDataTypeSupported())
				return;
				
			rows.get(index).modeName = controls.get(index).getMode();
			rows.get(index).modeIndex = controls.get(index).getValue();

			Ensemble e = rows.get(index).ensemble;

			if(rows.get(index).modeName.equals(strings[12]))
				volume.populateEnsembleByNumber(e, rows.get(index).modeIndex, true);
			else 
				volume.populateEnsembleByGroup(e, rows.get(index).modeIndex, true);

			computeRow(index, true);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void computeRow(int index, boolean resort) {
		try {
			EnsembleRow row = rows.get(index);

			row.ensemble.copyToOtherEnsemble(row.copy);

			// the enabled check box only applies when the data type is supported
			if(volume.isDataTypeSupported()){
				if (controls.get(index).isChecked())
					row.result = worker.work(row.copy);
				else
					row.result = row.copy;
			}else {
				row.result = worker.work(row.copy);
			}
			
			colorMapView.applyRefractionPicks(row.result, strings[7]);
			row.setEnsemble(0, row.result);

			if (resort) {
				row.sortTraces();
				row.resetZoom();
			} else {
				row.refresh();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void applyRowResults() {
		try {
			for (EnsembleRow row : rows) {
				colorMapView.applyRefractionPicks(row.result, strings[10]);
				row.refresh();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent arg0) {
	}

	/* ==== NOTIFICATIONS ==== */

	@Override
	public void handleGenericObjectListener(Object source, Object message) {
		try {
			for (int i = 0; i < controls.size(); i++) {
				if (source == controls.get(i)) {
					String s = (String) message;

					if (s.equalsIgnoreCase(strings[8])) {
						reloadRow(i);
						return;
					}
					if (s.equalsIgnoreCase(strings[3])) {
						computeRow(i, false);
						return;
					}
				}
			}

			if(source == colorMapView){
				applyRowResults();
				return;
			}
				
			if (source == selectionHandler) {
				int px = volume.getGeometry().getTraceAt(selectionHandler.x, selectionHandler.y);
				int lx = volume.getGeometry().getTimeAt(selectionHandler.x, selectionHandler.y);

				for (LayerControl c : controls){
					/* apply positions to spinners */
					c.setValues(px, lx);
				}
				
				for (int i = 0; i < controls.size(); i++) {
					/* recalculate */
					reloadRow(i);
				}
			}

			if (source == pointerHandler) {
				int px = volume.getGeometry().getTraceAt(pointerHandler.x, pointerHandler.y);
				int lx = volume.getGeometry().getTimeAt(pointerHandler.x, pointerHandler.y);

				statusLabel.setText(String.format(strings[0], px, lx));
			}

			if (source == rangeSlider) {
				for (EnsembleOperation op : rows) {
					op.setYAxisRange(true,
						rangeSlider.getMinimum(),
						rangeSlider.getMaximum());
					op.refresh();
				}
				return;
			}

			if (source == worker) {
				if(!worker.settings.autoUpdate)
					return;
				
				for (int i = 0; i < rows.size(); i++){
					computeRow(i, false);
				}
				return;
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
	}

	/* ==== SUBCONTROLS ==== */

	protected class LayerControl extends LinearLayoutWidget implements 
		ItemListener, ChangeListener, ActionListener {

		public static final String MODE_EVENT;
		public static final String VALUE_EVENT;
		private static final String[] strings;

		static {
			/* decode the string table */
			String[] decoded = new String[7];
			java.util.Arrays.fill(decoded, "");
			int count = 0;
			String data = "";
			int dataLength = ""
					.length();
			char chunkLength = '\r';
			int position = -1;
			int key = 5;
			boolean lastPart = false;
			while (true) {
				position++;
				char[] chars = (position + chunkLength <= data.length() ? data.substring(position, position + chunkLength) : "").toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
					case 0:
						mask = 45;
						break;
					case 1:
						mask = 6;
						break;
					case 2:
						mask = 1;
						break;
					case 3:
						mask = 1;
						break;
					case 4:
						mask = 99;
						break;
					case 5:
						mask = 69;
						break;
					default:
						mask = 93;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				position += chunkLength;
				if (position < dataLength) {
					chunkLength = data.charAt(position);
					continue;
				}
				if (lastPart)
					break;
				data = "";
				dataLength = "".length();
				chunkLength = '\u0006';
				position = -1;
				key = 54;
				lastPart = true;
			}
			strings = decoded;
			MODE_EVENT = strings[5];
			VALUE_EVENT = strings[4];
		}

		protected GenericObjectListener broadcaster = new GenericObjectListener();

		public GenericObjectListener getBroadcaster() {
			return broadcaster;
		}

		protected JComboBox<String> modeBox = new JComboBox<String>();
		protected JSpinner valueSpinner = new JSpinner();
		protected JCheckBox enabledBox;

		protected boolean updating = true;

		protected int storedFirst = -99999, storedSecond = -99999;
		protected SpinnerNumberModel spinnerModel = null;

		/* ==== INITIALIZATION METHODS ==== */

		public LayerControl(String title) {
			super(Direction.Vertical, 0, title);

			try {
				LinearLayoutWidget h = createHorizontal(0, null, 0);

				modeBox.addItem(strings[1]);
				modeBox.addItem(strings[2]);
				modeBox.setSelectedIndex(0);
				modeBox.addItemListener(this);

				valueSpinner.addChangeListener(this);

				h.addComponent(modeBox, 10);
				h.addComponent(valueSpinner, 10);

				enabledBox = new JCheckBox(strings[3]);
				enabledBox.setSelected(true);
				enabledBox.addActionListener(this);
				addComponent(enabledBox, 0);

				refreshModel();
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}
		}

		public void setValues(int px, int lx) {
			try {
				updating = true;

				if(modeBox.getSelectedIndex() == 0)
					spinnerModel.setValue(new Integer(px));
				else
					spinnerModel.setValue(new Integer(lx));

				updating = false;
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}
		}
		
		public boolean isChecked(){
			return enabledBox.isSelected();
		}
		
		public int getValue(){
			try {
				if(spinnerModel == null) return -9999;
				
				return spinnerModel.getNumber().intValue();
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
				return -9999;
			}
		}
		
		public String getMode(){
			return (String) modeBox.getSelectedItem();
		}

		/* ==== UPDATE HELPERS ==== */

		public void refreshModel() {
			try {
				int min = 0, max = 10, value = 2;

				updating = true;

				if (modeBox.getSelectedIndex() == 0) {
					min = volume.getGeometry().getMinTrace();
					max = volume.getGeometry().getMaxTrace();
					value = storedFirst;
				} else {
					min = volume.getGeometry().getMinTime();
					max = volume.getGeometry().getMaxTime();
					value = storedSecond;
				}

				value = Math.max(min, value);
				value = Math.min(max, value);

				spinnerModel = new SpinnerNumberModel(value, min, max, 1);
				valueSpinner.setModel(spinnerModel);

				updating = false;
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}
		}

		/* ==== LISTENERS ==== */

		@Override
		public void actionPerformed(ActionEvent arg0) {
			try {
				broadcaster.broadcast(this, strings[0]);
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}
		}

		@Override
		public void stateChanged(ChangeEvent arg0) {
			try {
				if (updating)
					return;
				
				if (spinnerModel == null)
					return;

				if (modeBox.getSelectedIndex() == 0)
					storedFirst = spinnerModel.getNumber().intValue();
				else
					storedSecond = spinnerModel.getNumber().intValue();

				broadcaster.broadcast(this, strings[6]);
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}
		}

		@Override
		public void itemStateChanged(ItemEvent e) {
			try {
				refreshModel();
				broadcaster.broadcast(this, MODE_EVENT);
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}
		}
	}

	// Nonzero while the pick widgets go through all the traces of an ensemble; zero makes them stop at the first.
	protected static int traceFlag = 1;

	public static int getFlag() { return traceFlag; }

	protected class EnsembleRow extends EnsembleOperation {
		
		private static final String[] labels;

		static {
			/* decode the string table */
			String[] decoded = new String[4];
			java.util.Arrays.fill(decoded, "");
			int count = 0;
			String data = "";
			int dataLength = "".length();
			char chunkLength = '\u0006';
			int position = -1;
			int key = 36;
			boolean lastPart = false;
			while (true) {
				position++;
				char[] chars = (position + chunkLength <= data.length() ? data.substring(position, position + chunkLength) : "").toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
					case 0:
						mask = 42;
						break;
					case 1:
						mask = 111;
						break;
					case 2:
						mask = 106;
						break;
					case 3:
						mask = 62;
						break;
					case 4:
						mask = 100;
						break;
					case 5:
						mask = 17;
						break;
					default:
						mask = 86;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				position += chunkLength;
				if (position < dataLength) {
					chunkLength = data.charAt(position);
					continue;
				}
				if (lastPart)
					break;
				data = "";
				dataLength = "".length();
				chunkLength = '\u0006';
				position = -1;
				key = 35;
				lastPart = true;
			}
			labels = decoded;
		}

		public Ensemble ensemble, copy, result;
		public EnsemblePaintable paintable;
		public String modeName;
		public int modeIndex;

		public EnsembleRow() {
			super(1);

			ensemble = new Ensemble();
			copy = new Ensemble();
			result = new Ensemble();
			paintable = new EnsemblePaintable();

			modeName = labels[0];
			modeIndex = 1;

			try {
				if (RefractionModel.getInstance().isReady()) {
					layoutMode = 0;
					setAxisTypes(0, 1);
					setAxisLabels(0, 0, labels[3], labels[2]);
				} else {
					layoutMode = 1;
					setAxisTypes(0, 0);
					setAxisLabels(0, 0, labels[1], labels[2]);
				}

				interactive = true;
				titleVisible = false;
				setOptionsWidget(ensembleView);
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}
		}
	}

}
