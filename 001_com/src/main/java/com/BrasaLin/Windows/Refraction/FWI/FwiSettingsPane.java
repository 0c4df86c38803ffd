/*
 * Presents a horizontal split pane for choosing a model folder under the project path, loading it
 * as the FwiModel held by the RefractionModel singleton, viewing it, and writing values from it
 * into the shot and receiver tables. Choosing a folder in fileList reaches
 * handleGenericObjectListener, then loadSelectedModel and refreshResults, which fill the summary
 * labels and redraw both FwiControlPanel plots. Dragging with the ObjectPicker on the shot plot
 * drives updateTomoView, which draws a tomography section in the right-hand chart. Saving
 * evaluates the model for each table row into a new column and, for receivers, records history.
 * The updating flag and the static session array decide whether events are handled and whether
 * loops run on.
 */
package com.BrasaLin.Windows.Refraction.FWI;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.ExecutionFlags;
import com.BrasaLin.Refraction.ColumnLogger;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.FWI.FwiModel;
import com.BrasaLin.Refraction.Tomography.TomographyModel;
import com.BrasaLin.Refraction.Tomography.TomographySection;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Java2D.ChartCanvas;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ObjectPicker;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyDialog;
import com.BrasaLin.Windows.Shared.Observer;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class FwiSettingsPane extends JSplitPane implements ActionListener
	, GenericObjectListener.Listener
	, ItemListener
	, Messenger.Listener
	, Observer.Listener
	, ApplicationFrame {
	/**
	 * A plot with controls that draws one view of the current FwiModel: modeCombo index 0 to 3
	 * selects overview, layer slice, cross slice or threshold slice, and valueCombo or valueField
	 * supplies the slice argument. Inside this class strings means its own eleven-entry table,
	 * which hides the outer class's table.
	 */
	protected class FwiControlPanel extends LinearLayoutWidget implements ActionListener, ItemListener {
		private static final String[] strings;
		// decodes the string table
		static {
			String[] sa = new String[11];
			java.util.Arrays.fill(sa, "");
			int si = 0;
			String se = "";
			int sn = se.length();
			char c5 = '\n';
			int key = 72;
			int pass = -1;
			int n = -1;
			while (true) {
				n++;
				char[] t = (n + c5 <= se.length() ? se.substring(n, n + c5) : "").toCharArray();
				for (int k = 0; k < t.length; k++) {
					int mask;
					switch (k % 7) {
					case 0: mask = 52; break;
					case 1: mask = 11; break;
					case 2: mask = 30; break;
					case 3: mask = 26; break;
					case 4: mask = 115; break;
					case 5: mask = 66; break;
					default: mask = 9; break;
					}
					t[k] = (char)(t[k] ^ (key ^ mask));
				}
				sa[si++] = new String(t).intern();
				n += c5;
				if (n < sn) {
					c5 = se.charAt(n);
					continue;
				}
				if (pass == 0) {
					break;
				}
				se = "";
				sn = se.length();
				c5 = '\n';
				n = -1;
				key = 69;
				pass = 0;
			}
			strings = sa;
		}
		public PlotPanel plotPanel;
		public JComboBox<String> modeCombo = new JComboBox<String>();
		public JComboBox<String> valueCombo = new JComboBox<String>();
		public JTextField valueField = new JTextField("");
		public JCheckBox basemapCheck = new JCheckBox(strings[0]);
		public JCheckBox contourCheck = new JCheckBox(strings[2]);
		public JButton applyButton;
		/**
		 * While true, item events are ignored, so code can change the combos without each change
		 * forcing a redraw.
		 */
		public boolean updating = false;
		public FwiControlPanel(boolean isShot) {
			super(Direction.Vertical, 0, null);
			try {
				LinearLayoutWidget stripe1 = createHorizontal(0, null, 0);
				stripe1.addComponent(modeCombo, 0);
				stripe1.addComponent(new JLabel(strings[9]), 0);
				stripe1.addComponent(valueCombo, 2);
				stripe1.addComponent(new JLabel(strings[3]), 0);
				stripe1.addComponent(valueField, 2);
				modeCombo.addItem(strings[8]);
				modeCombo.addItem(strings[4]);
				modeCombo.addItem(strings[5]);
				modeCombo.addItem(strings[10]);
				modeCombo.setSelectedIndex(0);
				modeCombo.addItemListener(this);
				valueCombo.addItemListener(this);
				valueField.addActionListener(this);
				// Only the control the current mode needs is enabled: valueField for mode 3,
				// valueCombo for modes 1 and 2. itemStateChanged applies the same rule after every
				// change.
				valueField.setEnabled(modeCombo.getSelectedIndex() == 3);
				valueCombo.setEnabled(modeCombo.getSelectedIndex() == 1 || modeCombo.getSelectedIndex() == 2);
				LinearLayoutWidget stripe2 = createHorizontal(0, null, 0);
				stripe2.addComponent(contourCheck, 0);
				contourCheck.addActionListener(this);
				stripe2.addComponent(basemapCheck, 0);
				basemapCheck.addActionListener(this);
				applyButton = stripe2.createButton(strings[7], this, 0);
				stripe2.addStretch(10);
				Tools_FontChanger.changeSizeOfFont(stripe1, -2, null, true);
				Tools_FontChanger.changeSizeOfFont(stripe2, -2, null, true);
				plotPanel = new PlotPanel(true);
				plotPanel.setInteractive(true);
				plotPanel.setInteractive(true);
				addComponent(plotPanel, 10);
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}
		/**
		 * Refills valueCombo with one label per Z index, computed as originZ + index * spacingZ;
		 * with origin 0, spacing 5 and three samples the items are 0.0, 5.0 and 10.0. applyBasemap
		 * uses the selected index, not the text, so item order must match Z order. With no model
		 * the combo is left empty. Removing and adding items changes the selection, which fires
		 * item events and can redraw during the refill.
		 */
		public void refreshValues() {
			RefractionModel[] tr = getSession();
			try {
				FwiModel fwi = RefractionModel.singleton().fwiModel();
				valueCombo.removeAllItems();
				if (fwi == null) {
					return;
				}
				for (int v = 0; v < fwi.countZ(); v++) {
					double vp = fwi.originZ() + v * fwi.spacingZ();
					valueCombo.addItem(Double.toString(vp));
					// Stops filling after the first item when no session array is set, and the
					// selection is then not reset.
					if (tr == null) {return;}
				}
				valueCombo.setSelectedIndex(0);
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}
		/**
		 * Rebuilds the canvas from nothing: all paintables are cleared, the grid for the current
		 * mode is added, then the optional overlays, and the canvas is refreshed. With no model
		 * the canvas is only cleared and refreshed.
		 */
		public void applyBasemap() {
			try {
				FwiModel fwi = RefractionModel.singleton().fwiModel();
				Canvas canvas = plotPanel.getCanvas();
				canvas.clearPaintables();
				if (fwi == null) {
					canvas.refresh();
					return;
				}
				ExecutionFlags grid = null;
				if (modeCombo.getSelectedIndex() == 0) {
					grid = fwi.overview();
				}
				if (modeCombo.getSelectedIndex() == 1) {
					// The combo index is used directly as the slice index; an empty combo gives -1
					// here.
					int v = valueCombo.getSelectedIndex();
					grid = fwi.layerSlice(v);
				}
				if (modeCombo.getSelectedIndex() == 2) {
					int z = valueCombo.getSelectedIndex();
					grid = fwi.crossSlice(z);
				}
				if (modeCombo.getSelectedIndex() == 3) {
					float z = (float)Tools_Widget.extractDouble(valueField, 0, 0, 100000);
					grid = fwi.thresholdSlice(z);
				}
				if (grid != null) {
					grid.autoRange = true;
					canvas.addLayer(grid, 0);
				}
				if (basemapCheck.isSelected()) {
					// Overlay failures are only printed, so a missing basemap or contour column
					// does not stop the grid from being drawn.
					try {
						canvas.addLayer(ColumnLogger.retrieve(strings[1]), 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (contourCheck.isSelected()) {
					try {
						canvas.addLayer(ColumnLogger.retrieve(strings[6]), 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				canvas.getStyles().setLayerKind(ChartStyles.LayerKind.Basemap);
				canvas.refresh();
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}
		@Override
		public void itemStateChanged(ItemEvent arg0) {
			try {
				if (updating) {
					return;
				}
				valueField.setEnabled(modeCombo.getSelectedIndex() == 3);
				valueCombo.setEnabled(modeCombo.getSelectedIndex() == 1 || modeCombo.getSelectedIndex() == 2);
				if (arg0.getSource() == modeCombo) {
					applyBasemap();
				}
				if (arg0.getSource() == valueCombo) {
					applyBasemap();
				}
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}
		@Override
		public void actionPerformed(ActionEvent arg0) {
			try {
				applyBasemap();
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}
	}
	/**
	 * Both panels are built in field initializers, so they exist before the constructor lays out
	 * the tabs; shotPanel goes on the data tab and receiverPanel on the right-hand tabs.
	 */
	protected FwiControlPanel shotPanel = new FwiControlPanel(true);
	protected FwiControlPanel receiverPanel = new FwiControlPanel(false);
	protected ChartCanvas mapView; 
	/**
	 * Handles picks on the shot plot; updateTomoView reads its x1, y1, x2 and y2 as the section
	 * end points.
	 */
	protected ObjectPicker eventHandler = new ObjectPicker();
	protected JButton runButton;
	protected ComboStringListWrapper fileList = new ComboStringListWrapper();
	/**
	 * Starts true and is cleared only at the end of loadModelFolders; while true, fileList events
	 * do not load a model. If loadModelFolders stops early or fails, it stays true.
	 */
	protected boolean updating = true;
	protected JLabel spacingXLabel = new JLabel("", JLabel.RIGHT);
	protected JLabel spacingZLabel = new JLabel("", JLabel.RIGHT);
	protected JLabel countXLabel = new JLabel("", JLabel.RIGHT);
	protected JLabel countZLabel = new JLabel("", JLabel.RIGHT);
	protected JLabel countTLabel = new JLabel("", JLabel.RIGHT);
	protected JLabel memoryLabel = new JLabel("", JLabel.RIGHT);
	protected JTextField modelNameField;
	protected JTextField gridXField;
	protected JTextField gridZField;
	protected JTextField gridTField;
	protected JButton loadButton;
	protected JTextField threadCountField;
	protected JButton parallelButton;
	protected ComboStringListWrapper columnCombo;
	protected JTextField velocityField;
	protected JTextField velocityMaxField;
	protected JCheckBox useAllShotsBox;
	protected DefaultListModel<String> modelItems;
	protected JList<String> modelListView;
	protected JButton clearButton;
	protected JTextField startModelField;
	protected JButton startButton;
	protected JCheckBox startModelCheck;
	protected JButton saveButton;
	protected ButtonGroup modeGroup;
	protected JRadioButton linearRadio;
	protected JRadioButton fixedRadio;
	protected JLabel statusLabel;
	protected JTextField outputNameField;
	protected JTextField velocityFixedField;
	protected JTextField velocityLinearField;
	protected JTextField minDepthField;
	protected JTextField maxDepthField;
	protected JCheckBox saveCheck;
	protected JCheckBox averageCheck;
	protected JTextField stepField;
	protected JCheckBox smoothCheck;
	protected JTextField smoothField;
	protected TomographyDialog tomography;
	/**
	 * Set by writeColumns to the prefixed column name and read by saveResults after both tables
	 * are written.
	 */
	protected String outputName;
	@Override
	public boolean isAvailable() {
		return true;
	}
	@Override
	public String getTitle() {
		return strings[69];
	}
	@Override
	public String getSubtitle() {
		return strings[50];
	}
	@Override
	public String getTooltip() {
		return strings[85];
	}
	
	/**
	 * Shared by every instance. The static initializer sets it to a two-element array, and the
	 * methods that loop stop early when it is null.
	 */
	private static RefractionModel[] sessionModel;
	public static void setSession(RefractionModel[] v) {
		sessionModel = v;
	}
	public static RefractionModel[] getSession() {
		return sessionModel;
	}
	
	/**
	 * Labels, titles, column names and history text used by the outer class are all looked up here
	 * by index.
	 */
	private static final String[] strings;
	// decodes the string table
	static {
		String[] sa = new String[96];
		java.util.Arrays.fill(sa, "");
		int si = 0;
		String se = "";
		int sn = se.length();
		char c5 = '\u0016';
		// Runs during class initialisation, before any constructor, so getSession returns a
		// non-null array unless setSession is later passed null.
		setSession(new RefractionModel[2]);
		int key = 118;
		int pass = -1;
		int n = -1;
		while (true) {
			n++;
			char[] t = (n + c5 <= se.length() ? se.substring(n, n + c5) : "").toCharArray();
			for (int k = 0; k < t.length; k++) {
				int mask;
				switch (k % 7) {
				case 0: mask = 81; break;
				case 1: mask = 53; break;
				case 2: mask = 42; break;
				case 3: mask = 85; break;
				case 4: mask = 53; break;
				case 5: mask = 45; break;
				default: mask = 114; break;
				}
				t[k] = (char)(t[k] ^ (key ^ mask));
			}
			sa[si++] = new String(t).intern();
			n += c5;
			if (n < sn) {
				c5 = se.charAt(n);
				continue;
			}
			if (pass == 0) {
				break;
			}
			se = "";
			sn = se.length();
			c5 = '%';
			n = -1;
			key = 18;
			pass = 0;
		}
		strings = sa;
	}
	/**
	 * Widgets with initial text are created before the panels because the create methods add them
	 * to layouts. The left panel is built before loadModelFolders fills fileList, and
	 * loadSelectedModel then loads whichever folder ends up selected.
	 */
	public FwiSettingsPane() {
		super(JSplitPane.HORIZONTAL_SPLIT);
		modelNameField = new JTextField(strings[24]);
		gridXField = new JTextField(strings[78]);
		gridZField = new JTextField(strings[70]);
		gridTField = new JTextField(strings[90]);
		threadCountField = new JTextField("");
		velocityField = new JTextField(strings[52]);
		velocityMaxField = new JTextField(strings[93]);
		useAllShotsBox = new JCheckBox(strings[84]);
		modelItems = new DefaultListModel<String>();
		modelListView = new JList<String>();
		startModelField = new JTextField(strings[73]);
		startModelCheck = new JCheckBox(strings[31]);
		modeGroup = new ButtonGroup();
		linearRadio = new JRadioButton(strings[51]);
		fixedRadio = new JRadioButton(strings[22]);
		statusLabel = new JLabel(" ");
		outputNameField = new JTextField(strings[55]);
		velocityFixedField = new JTextField(strings[25]);
		velocityLinearField = new JTextField(strings[12]);
		minDepthField = new JTextField(strings[27]);
		maxDepthField = new JTextField(strings[26]);
		saveCheck = new JCheckBox(strings[68]);
		averageCheck = new JCheckBox(strings[89]);
		stepField = new JTextField("");
		smoothCheck = new JCheckBox(strings[28]);
		smoothField = new JTextField(strings[44]);
		try {
			setLeftComponent(createLeftPanel());
			setRightComponent(createRightPanel());
			Messenger.singleton().addListener(this);
			loadModelFolders();
			loadSelectedModel();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	/**
	 * Fills a combo with the column names the trace table returns for one table argument, and
	 * registers this pane for its change events. Returns null if the trace data cannot be read.
	 */
	protected ComboStringListWrapper createColumnCombo() {
		try {
			ComboStringListWrapper rv = new ComboStringListWrapper(strings[92]);
			ITraceTable traceTable = RefractionModel.singleton().traceData().traceTable();
			ArrayList<String> list = traceTable.columns(strings[47]);
			rv.setStringArray(list);
			rv.listener().addListener(this);
			return rv;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}
	protected JComponent createRightPanel() {
		try {
			JTabbedPane folder = new JTabbedPane();
			folder.addTab(strings[16], receiverPanel);
			mapView = new ChartCanvas(2); 
			folder.addTab(strings[91], mapView);
			return folder;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}
	protected JComponent createLeftPanel() {
		try {
			JTabbedPane folder = new JTabbedPane();
			folder.addTab(strings[67], createDataPanel());
			folder.addTab(strings[15], createRunPanel());
			folder.addTab(strings[88], createParamsPanel());
			folder.addTab(strings[77], createStartModelPanel());
			folder.addTab(strings[11], createModelListPanel());
			return folder;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}
	protected JComponent createModelListPanel() {
		try {
			LinearLayoutWidget stack = LinearLayoutWidget.vert(0, null);
			clearButton = stack.createButton(strings[35], this, 0);
			JScrollPane scroll = new JScrollPane(modelListView);
			stack.addComponent(scroll, 10);
			return stack;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}
	/**
	 * Empties the list model; called after each refresh, start model and save.
	 */
	protected void clearList() {
		try {
			modelItems.clear();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	/**
	 * Linear is selected by default, so only velocityLinearField starts enabled; actionPerformed
	 * keeps the two fields in step with the radios.
	 */
	protected JComponent createParamsPanel() {
		try {
			LinearLayoutWidget stack = LinearLayoutWidget.vert(0, null);
			
			modeGroup.add(linearRadio);
			modeGroup.add(fixedRadio);
			linearRadio.setSelected(true);
			linearRadio.addActionListener(this);
			fixedRadio.addActionListener(this);
			GridLayoutWidget grid = stack.createGridLayoutWidget(3, strings[74], 0);
			int i = 0;
			grid.addSimple(i++, linearRadio, velocityLinearField);
			grid.addSimple(i++, fixedRadio, velocityFixedField);
			velocityLinearField.setEnabled(linearRadio.isSelected());
			velocityFixedField.setEnabled(fixedRadio.isSelected());
			
			grid = stack.createGridLayoutWidget(0, strings[46], 0);
			i = 0;
			grid.addSimple(i++, new JLabel(strings[38]), minDepthField);
			grid.addSimple(i++, new JLabel(strings[6]), maxDepthField);
			
			LinearLayoutWidget stripe = stack.createVertical(0, strings[83], 0);
			stripe.addComponent(new JLabel(strings[7], JLabel.CENTER), 0);
			stripe.addComponent(averageCheck, 0);
			// Selected by default, so writeColumns adds station delays unless the user clears this
			// box.
			averageCheck.setSelected(true);
			stripe.addHorzPair(new JLabel(strings[41]), 0, stepField, 10);
			
			stripe = stack.createVertical(0, strings[5], 0);
			stripe.addComponent(new JLabel(strings[30], JLabel.CENTER), 0);
			stripe.addComponent(smoothCheck, 0);
			// Off by default, so writeColumns adds no smoothing column term unless the user checks
			// it.
			smoothCheck.setSelected(false);
			stripe.addHorzPair(new JLabel(strings[32]), 0, smoothField, 10);
			
			stack.addHorzPair(new JLabel(strings[40]), 0, outputNameField, 10);
			stack.addComponent(saveCheck, 0);
			saveButton = stack.createButton(strings[59], this, 0);
			stack.addComponent(statusLabel, 0);
			
			stack.addStretch(10);
			return stack;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}
	protected JComponent createRunPanel() {
		try {
			LinearLayoutWidget stack = LinearLayoutWidget.vert(0, null);
			loadButton = new JButton(strings[4]);
			loadButton.addActionListener(this);
			
			parallelButton = new JButton(strings[94]);
			parallelButton.addActionListener(this);
			columnCombo = createColumnCombo();
			
			GridLayoutWidget grid = stack.createGridLayoutWidget(3, strings[63], 0);
			int i = 0;
			grid.addSimple(i++, new JLabel(" "), useAllShotsBox);
			grid.addSimple(i++, new JLabel(strings[87]), velocityField);
			grid.addSimple(i++, new JLabel(strings[81]), velocityMaxField);
			
			grid = stack.createGridLayoutWidget(3, strings[76], 0);
			i = 0;
			grid.addSimple(i++, new JLabel(strings[13]), modelNameField);
			grid.addSimple(i++, new JLabel(strings[61]), gridXField);
			grid.addSimple(i++, new JLabel(strings[48]), gridZField);
			grid.addSimple(i++, new JLabel(strings[17]), gridTField);
			grid.addSimple(i++, new JLabel(strings[53]), columnCombo);
			
			grid.addSimple(i++, new JLabel(" "), loadButton);
			grid.addSimple(i++, new JLabel(strings[14]), threadCountField);
			grid.addSimple(i++, new JLabel(" "), parallelButton);
			
			// With two or fewer processors, the parallel button and thread field are disabled and
			// a red warning row is added below them.
			int cpuCount = Runtime.getRuntime().availableProcessors();
			if (cpuCount <= 2) {
				parallelButton.setEnabled(false);
				threadCountField.setEnabled(false);
				JLabel label = new JLabel(strings[39]);
				label.setForeground(Color.red);
				grid.addComponent(label, i++, 0, 1, 1, 1, 2);
			}
			
			stack.addStretch(10);
			return stack;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}
	protected JComponent createStartModelPanel() {
		try {
			LinearLayoutWidget stack = LinearLayoutWidget.vert(3, null);
			LinearLayoutWidget stripe = stack.createVertical(0, strings[2], 0);
			JLabel warning = new JLabel(strings[37], JLabel.CENTER); 
			warning.setForeground(Color.red);
			stripe.addComponent(warning, 0);
			stripe.addHorzPair(new JLabel(strings[54]), 0, startModelField, 10);
			stripe.addComponent(startModelCheck, 0);
			startModelCheck.setSelected(true);
			startButton = stripe.createButton(strings[49], this, 0);
			Tools_FontChanger.changeSizeOfFont(stack, -2, null, true); 
			stack.addStretch(10);
			return stack;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}
	protected JComponent createDataPanel() {
		try {
			LinearLayoutWidget stack = LinearLayoutWidget.vert(0, null);
			
			LinearLayoutWidget stripe = stack.createHorizontal(0, strings[19], 0);
			stripe.addComponent(fileList, 10);
			fileList.listener().addListener(this);
			runButton = stripe.createButton(strings[75], this, 0);
			
			GridLayoutWidget grid = stack.createGridLayoutWidget(0, strings[45], 0);
			int i = 0;
			grid.addSimple(i++, new JLabel(strings[79]), spacingXLabel);
			grid.addSimple(i++, new JLabel(strings[58]), spacingZLabel);
			grid.addSimple(i++, new JLabel(strings[33]), countXLabel);
			grid.addSimple(i++, new JLabel(strings[29]), countZLabel);
			grid.addSimple(i++, new JLabel(strings[62]), countTLabel);
			grid.addSimple(i++, new JLabel(strings[21]), memoryLabel);
			
			JLabel label = new JLabel(strings[95], JLabel.CENTER); 
			label.setForeground(Color.blue);
			label.setBorder(BorderFactory.createRaisedBevelBorder());
			stack.addComponent(label, 0);
			stack.addComponent(shotPanel, 11);
			// The shot plot's handlers are replaced by the single ObjectPicker, whose events reach
			// handleGenericObjectListener through the listener added below.
			shotPanel.plotPanel.getCanvas().clearHandlers();
			shotPanel.plotPanel.getCanvas().addHandler(eventHandler);
			eventHandler.addListener(this); 
			
			return stack;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}
	/**
	 * Lists the project's subfolders into fileList, skipping one name compared without regard to
	 * case. updating is raised while the list is replaced so the resulting selection event does
	 * not load a model.
	 */
	protected void loadModelFolders() {
		RefractionModel[] tr = getSession();
		try {
			updating = true;
			RefractionModel model = RefractionModel.singleton();
			String rootFolder = model.projectPath();
			ArrayList<String> all = Tools_FileSystem.subdirectories(rootFolder, false);
			ArrayList<String> list = new ArrayList<String>();
			for (String one : all) {
				if (tr == null) {return;}
				if (one.equalsIgnoreCase(strings[57])) {
					continue;
				}
				list.add(one);
			}
			fileList.setStringArray(list);
			updating = false;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	/**
	 * Refreshes both slice combos, then either blanks the summary labels when no model is loaded,
	 * or fills them and redraws both plots.
	 */
	protected void refreshResults() {
		try {
			FwiModel fwi = RefractionModel.singleton().fwiModel();
			shotPanel.refreshValues();
			receiverPanel.refreshValues();
			clearList();
			if (fwi == null) {
				spacingXLabel.setText("");
				spacingZLabel.setText("");
				countXLabel.setText("");
				countZLabel.setText("");
				countTLabel.setText("");
				memoryLabel.setText("");
				return;
			}
			spacingXLabel.setText(Double.toString(fwi.spacingX()));
			spacingZLabel.setText(Double.toString(fwi.spacingZ()));
			countXLabel.setText(Integer.toString(fwi.countX()));
			countZLabel.setText(Integer.toString(fwi.countY()));
			countTLabel.setText(Integer.toString(fwi.countZ()));
			// Estimates memory as cells times 8 bytes in millions of bytes, rounded up by adding
			// one after truncation; 100 x 50 x 200 cells give 8,000,000 bytes, 8.0, and the label
			// shows 9.
			double nBytes = (double)fwi.countX() * (double)fwi.countY() * (double)fwi.countZ(); 
			nBytes *= 8;
			nBytes *= 1.0e-6;
			memoryLabel.setText(Integer.toString(1 + (int)nBytes));
			shotPanel.applyBasemap();
			receiverPanel.applyBasemap();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	/**
	 * Does nothing for a missing or empty selection. Otherwise a new FwiModel built from the
	 * folder name replaces the singleton's model before the views refresh, so every later call
	 * sees the new model.
	 */
	protected void loadSelectedModel() {
		try {
			String folderName = fileList.getSelectedString();
			if (folderName == null) {return;}
			if (folderName.length() < 1) {return;}
			FwiModel fwi = new FwiModel(folderName);
			RefractionModel.singleton().setFwiModel(fwi);
			refreshResults();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	/**
	 * The dialog is built once and reused. If the user accepts, the folder list is reloaded and
	 * the current model's folder is selected with updating raised, so that selection does not
	 * trigger a second load; refreshResults then redraws from the model already set.
	 */
	protected void runTomography() {
		try {
			try {
				if (tomography == null) {
					tomography = new TomographyDialog(TomographyDialog.Mode.FWI3D, TomographyDialog.Interpolation.Linear);
				}
			} catch (Exception e) {
				throw wrapException(e);
			}
			tomography.showDialog();
			if (tomography.accepted) {
				loadModelFolders();
				FwiModel fwi = RefractionModel.singleton().fwiModel();
				try {
					if (fwi != null) {
						updating = true;
						fileList.setPreferredSelected(fwi.folderName());
						updating = false;
					}
				} catch(Exception e) {
					throw wrapException(e);
				}
				refreshResults();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	/**
	 * Needs a loaded model and at least one pick node; if either is missing an error dialog is
	 * shown and nothing changes. The start value comes from startModelField, and the check box is
	 * passed as the useAll flag.
	 */
	protected void applyStartModel() {
		try {
			RefractionModel model = RefractionModel.singleton();
			FwiModel fwi = model.fwiModel();
			if (fwi == null) {
				JOptionPane.showMessageDialog(null, strings[56], strings[8], JOptionPane.ERROR_MESSAGE);
				return;
			}
			int count = model.getPickModel().getNodeCount();
			if (count < 1) {
				JOptionPane.showMessageDialog(null, strings[36], strings[20], JOptionPane.ERROR_MESSAGE);
				return;
			}
			double v = Tools_Widget.extractDouble(startModelField, 100, 1, 1000);
			boolean useAll = startModelCheck.isSelected();
			fwi.createStartModel((float)v, useAll);
			clearList();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	/**
	 * The shot table is written first without history, then the receiver table with history;
	 * ColumnLogger.store then uses the outputName that those calls left behind, so this order
	 * matters.
	 */
	protected void saveResults() {
		try {
			RefractionModel model = RefractionModel.singleton();
			FwiModel fwi = model.fwiModel();
			if (fwi == null) {return;}
			try {
				writeColumns(fwi.shotStations, model.shotTable(), strings[23], false);
				writeColumns(fwi.receiverStations, model.receiverTable(), strings[9], true);
				if (saveCheck.isSelected()) {
					ColumnLogger.store(outputName);
				}
			} catch (Exception e) {
				throw wrapException(e);
			}
			clearList();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	/**
	 * Appends a Double column to the table and fills each row with the model evaluated at that
	 * row's X, Z and T, plus the optional smoothing and station delay terms. The column is saved
	 * to the database, and when logIt is set the settings are added to the model history.
	 * Parameters come from the params tab fields when the method is called.
	 */
	protected void writeColumns(
		HashMap_Integers<FwiModel.Station> map
		, Table_Abstract table
		, String sourceIdColumnName
		, boolean logIt
	) {
		RefractionModel[] tr = getSession();
		try {
			RefractionModel model = RefractionModel.singleton();
			FwiModel fwi = model.fwiModel();
			if (fwi == null) {return;}
			
			outputName = outputNameField.getText();
			outputName = Tools_Strings.removeCrap(outputName, true);
			// Names shorter than two characters after cleaning stop the write before any column is
			// added.
			if (outputName.length() < 2) {
				return;
			}
			String baseName = outputName;
			outputName = strings[34] + baseName;
			
			boolean smoothing = smoothCheck.isSelected();
			double smoothScale = Tools_Widget.extractDouble(smoothField, 1, -10, 10);
			double stepScale = Tools_Widget.extractDouble(stepField, 1, -10, 10);
			boolean stepping = averageCheck.isSelected();
			boolean velGradient = linearRadio.isSelected();
			double linearVelocity = Tools_Widget.extractDouble(velocityLinearField, 0, -30000, 30000); 
			double fixedVelocity = 100;
			if (!velGradient) {
				fixedVelocity = Tools_Widget.extractDouble(velocityFixedField, 100, 1, 30000);
			}
			double minDepth = Tools_Widget.extractDouble(minDepthField, 0, -30000, 30000);
			double maxDepth = Tools_Widget.extractDouble(maxDepthField, 1000, 100, 30000);
			
			// A new Double column is appended on each call and filled row by row below.
			int newDst = table.column_append(outputName, DataType.Double);
			int sourceIdSrc = table.column_indexOfColumn(sourceIdColumnName);
			int smoothSrc = table.column_indexOfColumn(strings[60]);
			int rcvrXSrc = table.column_indexOfColumn(strings[18]);
			int rcvrZSrc = table.column_indexOfColumn(strings[82]);
			int rcvrTSrc = table.column_indexOfColumn(strings[71]);
			// -9999 means no depth column was found; rcvrH then stays 0 for every row.
			int rcvrDepthSrc = -9999;
			if (table.column_exists(strings[72])) {
				rcvrDepthSrc = table.column_indexOfColumn(strings[10]);
			}
			for (int row = 0; row < table.row_count(); row++) {
				if (tr == null) {break;}
				double rcvrX = table.getDouble(row, rcvrXSrc);
				double rcvrZ = table.getDouble(row, rcvrZSrc);
				double rcvrT = table.getDouble(row, rcvrTSrc);
				double rcvrH = 0;
				if (tr == null) {break;}
				if (rcvrDepthSrc >= 0) {
					rcvrH = table.getDouble(row, rcvrDepthSrc);
				}
				int sourceId = table.getInt(row, sourceIdSrc);
				// The velocity argument depends on the radio buttons: the linear field value, or
				// in fixed mode the row's T minus the fixed field value.
				double vUse = linearVelocity;
				if (!velGradient) {
					vUse = rcvrT - fixedVelocity;
				}
				// evaluate leaves its answer in fwi.result, which is read straight after the call.
				// For example, a result of 12.0 with smoothing scale 1 and a smoothing column
				// value of 0.5 gives 12.5.
				fwi.evaluate(rcvrX, rcvrZ, rcvrT - rcvrH, vUse, minDepth, maxDepth);
				double v = fwi.result;
				if (smoothing) {
					v += smoothScale * table.getDouble(row, smoothSrc);
				}
				if (tr == null) {break;}
				// Rows whose source id has no station in the map get no delay term. With step
				// scale 1 and a delay of 2, the 12.5 above becomes 14.5.
				if (stepping && map.containsKey(sourceId)) {
					FwiModel.Station cell = map.get(sourceId);
					v += stepScale * cell.delay;
				}
				table.putDouble(row, newDst, v);
			}
			// The column is saved before logging, so a failed history write does not undo it.
			model.getDatabase().saveColumn(table, outputName);
			
			// Only the receiver pass writes history, so each save logs once.
			if (!logIt) {return;}
			try {
				try {
					fwi.history().addWithTime(strings[64]); 
					fwi.history().add(strings[3] + outputName);
					if (stepping) {
						fwi.history().add(strings[65] + Double.toString(stepScale));
					}
				} catch (Exception e) {
					throw wrapException(e);
				}
				try {
					if (saveCheck.isSelected()) {
						fwi.history().add(strings[66]);
					}
				} catch (Exception e) {
					throw wrapException(e);
				}
				if (velGradient) {
					fwi.history().add(strings[1] + Double.toString(linearVelocity));
				} else {
					fwi.history().add(strings[42] + Double.toString(fixedVelocity));
				}
				fwi.history().add(strings[86] + Double.toString(minDepth));
				fwi.history().add(strings[0] + Double.toString(maxDepth));
				fwi.history().save();
			} catch (Exception e) {
				// History failures are only printed, not reported to ExceptionMonitor, because the
				// column has already been saved.
				e.printStackTrace();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	@Override
	public void actionPerformed(ActionEvent arg0) {
		try {
			RefractionModel model = RefractionModel.singleton();
			if (arg0.getSource() == clearButton) {
				clearList();
			} else if (arg0.getSource() == startButton) {
				applyStartModel();
			} else if (arg0.getSource() == saveButton) {
				saveResults();
			} else if ((arg0.getSource() == linearRadio) || (arg0.getSource() == fixedRadio)) {
				velocityLinearField.setEnabled(linearRadio.isSelected());
				velocityFixedField.setEnabled(fixedRadio.isSelected());
			} else if (arg0.getSource() == runButton) {
				runTomography();
			}
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	@Override
	public void itemStateChanged(ItemEvent arg0) {
	}
	/**
	 * The constructor registers this pane with Messenger, but messages are not acted on here.
	 */
	@Override
	public void handleMessenger(Messenger.Message message, Object arg1, Object arg2) {
	}
	@Override
	public void onCommand(Observer sender, String message) {
	}
	/**
	 * Draws a section of the tomography model between the two picked points. The model values
	 * located at the first and second point become the section minimum and maximum. Both chart
	 * panels show the same section, passed with 1000 and 1002. With no tomography model the chart
	 * is only cleared.
	 */
	protected void updateTomoView() {
		try {
			mapView.clear();
			RefractionModel model = RefractionModel.singleton();
			TomographyModel tomo = model.tomographyModel();
			if (tomo == null) {return;}
			double minX = eventHandler.x1;
			double minZ = eventHandler.y1;
			double maxX = eventHandler.x2;
			double maxZ = eventHandler.y2;
			tomo.locate(minX, minZ, true, true);
			double minV = tomo.value;
			tomo.locate(maxX, maxZ, true, true);
			double maxV = tomo.value;
			TomographySection section = tomo.newSection();
			tomo.fillSection(section, minX, minZ, maxX, maxZ);
			section.setMinimum((float)minV);
			section.setMaximum((float)maxV, 1000);
			mapView.panel(0).setSection(section, 1000);
			mapView.panel(1).setSection(section, 1002);
			mapView.setPanelTitle(0, strings[43]);
			mapView.setPanelTitle(1, strings[80]);
			mapView.setLayerKind(ChartStyles.LayerKind.Normal);
			mapView.refresh();
			shotPanel.plotPanel.getCanvas().repaint();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	@Override
	public void handleGenericObjectListener(Object sender, Object arg) {
		try {
			if (sender == eventHandler) {
				updateTomoView();
			}
			if (sender != fileList) {return;}
			if (updating) {return;}
			loadSelectedModel();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	/**
	 * Returns the exception unchanged; callers throw it so that the outer catch in the same method
	 * reports it.
	 */
	private static Exception wrapException(Exception e) {
		return e;
	}
}
