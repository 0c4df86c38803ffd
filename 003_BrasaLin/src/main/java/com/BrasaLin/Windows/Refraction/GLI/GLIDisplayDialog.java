/*
 * Builds a modal Swing dialog in which the user picks a point on a basemap of shots, receivers,
 * optional sparse CMP gathers and the shared GLI model, and then inspects the traces gathered at
 * that point. A pick collects an ensemble into traces by one of three routes: the nearest sparse
 * CMP, a 3D bin or a 2D bin. It then estimates a velocity from the shot and receiver tables and
 * passes that velocity and the location to the GLI model. Next it runs the interactive sequence on
 * a copy of the ensemble and applies any static shift before redrawing the gather. All state
 * shared across panels lives in the fields and in the RefractionModel singleton. Widget events are
 * routed through three handler methods, which call the refresh and run methods. The apply path
 * hands a GLISession naming the output to the model and disposes the dialog.
 */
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
import com.BrasaLin.Math.GridModel;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.ColumnLogger;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.GLI.ModelLayer;
import com.BrasaLin.Refraction.GLI.GLIModel;
import com.BrasaLin.Refraction.GLI.GLISession;
import com.BrasaLin.Tools.ButtonIcon;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.RangeChart;
import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOperation;
import com.BrasaLin.Windows.Java2D.Ensemble.SpacingMode;
import com.BrasaLin.Windows.Java2D.Paintables.GridPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.LinePlot;
import com.BrasaLin.Windows.Java2D.Paintables.CmpGatherPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ObjectPicker;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PickTool;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ControlPointHandler;
import com.BrasaLin.Windows.Shared.RadioButtonPanel;
import com.BrasaLin.Windows.Shared.LayerPanel;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;

import java.awt.BorderLayout;
import java.awt.Color;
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
import javax.swing.WindowConstants;

/**
 * Acts as the listener for its own buttons, text fields, pickers, range charts, slider and
 * sequence worker, so every interaction is dispatched by comparing the event source with the
 * fields below.
 */
public class GLIDisplayDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, IParameterWidgetListener, ItemListener {

	// **********************************************************************************************************************************
	// GUI
	// **********************************************************************************************************************************

	public boolean dismissed = false;

	protected PlotPanel sequenceView;
	protected RadioButtonPanel toolbar;
	/**
	 * Filled from the model's layer names by refreshStringList; events from it are ignored by
	 * handleGenericObjectListener.
	 */
	protected ComboStringListWrapper stringList = new ComboStringListWrapper();

	protected JLabel titleLabel = new JLabel(strings[36]);
	protected JLabel statusLabel = new JLabel("");
	protected JLabel offsetLabel = new JLabel("",JLabel.RIGHT);
	protected JLabel rangeLabel = new JLabel("",JLabel.RIGHT);
	protected JLabel minLabel = new JLabel("",JLabel.RIGHT);
	protected JLabel maxLabel = new JLabel("",JLabel.RIGHT);
	protected JLabel unitLabel = new JLabel("",JLabel.RIGHT);
	protected JTextField xField = new JTextField("");
	protected JTextField lineField = new JTextField(strings[27]);
	protected JTextField surveyField = new JTextField(strings[7]);
	protected JTextField nameField = new JTextField("");
	protected JTextField velocityField = new JTextField(strings[31]);

	protected JButton applyButton;
	protected JButton cancelButton;
	protected JButton runButton;
	protected JCheckBox gatherCheckBox;

	protected JComboBox<String> binCombo = new JComboBox<String>();
	/**
	 * Its angle is read in radians and shown in xField as degrees whenever it reports a change.
	 */
	protected ObjectPicker modelHandler = new ObjectPicker();
	/**
	 * Installed as layer 0 of gatherView; its active and pending states drive the status label,
	 * the add-mode model and reapplying the GLI layer.
	 */
	protected PickTool gatherSelector = new PickTool();

	/**
	 * Created in createControlPanel and re-attached to the basemap canvas on each
	 * refreshEnsembleView; its worldX and worldY are the raw pick that updateFromPick starts from.
	 */
	protected ControlPointHandler pickHandler;
	protected KeyHandler keyHandler;

	protected RangeChart sortInput;
	protected RangeChart shotOffsetWidget;
	protected RangeChart receiverOffsetWidget;

	/**
	 * Its check state turns the static shift on or off, and its value is the velocity that
	 * applyStaticShifts divides by and that is copied to the selector and GLI layer.
	 */
	protected SliderWidget velocitySlider;

	protected EnsembleOperation gatherView;
	protected EnsembleOptionsWidget traceView;
	protected SequenceWidget sequenceWidget;
	protected EnsembleWorker_Sequence sequenceWorker;

	/**
	 * The basemap canvas in the control tab, where picks and key presses are captured;
	 * wiggleDisplay beside it draws the grid and model layers.
	 */
	protected PlotPanel gatherDisplay = new PlotPanel(false);
	protected PlotPanel wiggleDisplay = new PlotPanel(false);

	protected LinePlot shotPaintable = null;
	protected LinePlot receiverPaintable = null;

	/**
	 * The pick location actually used; it may be snapped to the chosen CMP or grid node instead of
	 * staying at the clicked point.
	 */
	protected double pickedX;
	protected double pickedY;
	/**
	 * Result of interpolateVelocity for the last pick, passed to the GLI model with the pick
	 * location.
	 */
	protected double estimatedVelocity;

	protected Ensemble traces = new Ensemble(); // the initial CMP gather
	protected Ensemble workingTraces = new Ensemble(); // a scratch version of the CMP gather where running the sequence has no effect
	/**
	 * Whatever the sequence worker returns for workingTraces; set to null when traces is null, and
	 * every consumer checks for that.
	 */
	protected Ensemble resultTraces = new Ensemble(); // traces after the sequence has run

	/**
	 * Disabled in the constructor; shown in the model view only when a selector event asks for the
	 * gather update and the layer reports changes.
	 */
	protected ModelLayer model = new ModelLayer(); // model in "add mode"
	/**
	 * Compared by identity with the GLI model's current layer so the layer is rebound and
	 * re-marked only when that object changes or a refresh is forced.
	 */
	protected ModelLayer selectedModel = null; // model to show and/or edit

	/**
	 * False while the gather selector is being used, true once its pending edit is applied; passed
	 * to setModelChanged on every layer refresh.
	 */
	protected boolean interactive;
	protected boolean initialised;

	// decoded string table
	private static final String[] strings;

	static {
		// Every slot starts as an empty string so an index the loop never fills still reads as ""
		// rather than null.
		String[] result = new String[59];
		java.util.Arrays.fill(result, "");
		int resultIndex = 0;

		String encoded = "";
		int encodedLength = encoded.length();
		int chunkSize = 18;
		int pos = -1;

		// Reads the encoded text as chunks whose length comes from the character following the
		// previous chunk, XORs each character with the key combined with a mask chosen by its
		// index modulo 7, and stores the interned result in the next slot.
		outer:
		while (true) {
			int seed = 77;
			pos++;
			if (pos + chunkSize > encodedLength) break;
			String chunk = encoded.substring(pos, pos + chunkSize);
			int mode = -1;
			while (true) {
				int modeCopy = mode;
				char[] chars = chunk.toCharArray();
				int key = seed;
				int index = 0;
				while (index < chars.length) {
					int mask;
					switch (index % 7) {
					case 0:
						mask = 121;
						break;
					case 1:
						mask = 14;
						break;
					case 2:
						mask = 57;
						break;
					case 3:
						mask = 35;
						break;
					case 4:
						mask = 114;
						break;
					case 5:
						mask = 13;
						break;
					default:
						mask = 34;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
				String decoded = new String(chars).intern();
				// The first chunk in each outer pass uses seed 77 and the default branch, later
				// chunks use seed 73 and case 0; both end the loop once the position runs past the
				// text.
				switch (modeCopy) {
				case 0:
					result[resultIndex++] = decoded;
					pos += chunkSize;
					if (pos < encodedLength) {
						chunkSize = encoded.charAt(pos);
						break;
					}
					break outer;
				default:
					result[resultIndex++] = decoded;
					pos += chunkSize;
					if (pos < encodedLength) {
						chunkSize = encoded.charAt(pos);
						continue outer;
					}
					encoded = "";
					encodedLength = encoded.length();
					chunkSize = 14;
					pos = -1;
					break;
				}
				seed = 73;
				pos++;
				if (pos + chunkSize > encodedLength) break outer;
				chunk = encoded.substring(pos, pos + chunkSize);
				mode = 0;
			}
		}

		strings = result;
	}

	// **********************************************************************************************************************************
	// Constructor
	// **********************************************************************************************************************************

	/**
	 * Constructor
	 */
	public GLIDisplayDialog() {
		// Builds the left panel first because it creates traceView, which createUpperPanel hands
		// to gatherView, and the pick and key handlers, which refreshEnsembleView attaches;
		// loadPaintables must run before that refresh for the shot and receiver plots to appear.
		// Any exception is logged and leaves the dialog partly built.
		try {

			// create the contenet pane
			getContentPane().setLayout(new BorderLayout());

			// add gui controls
			model.enabled = false;
			JSplitPane splitPane;
			splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			splitPane.setLeftComponent(createLeftPanel());
			splitPane.setRightComponent(createMainPanel());
			loadPaintables();
			refreshEnsembleView();

			// add the split pane
			getContentPane().add(splitPane, strings[39]);

			// window behavior
			setModalityType(ModalityType.APPLICATION_MODAL);
			// Closing only hides the dialog so showDialog can reuse it; saveModel disposes it
			// instead.
			setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
			setSize(950, 750);
			setTitle(strings[8]);
			setLocationRelativeTo(null);

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Replaces the combo entries with the current layer names from the shared model.
	 */
	protected void refreshStringList() {
		try {
			ArrayList<String> list = RefractionModel.getInstance().getLayerNames();
			stringList.setStringArray(list);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * show the dialog
	 */
	public void showDialog() {
		// Refreshing has to happen before setVisible because, for an application-modal dialog,
		// setVisible blocks until the dialog is hidden or disposed.
		try {
			dismissed = false;
			refreshAll();
			setVisible(true);
			requestFocus();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected JComponent createLeftPanel() {
		try {
			// Registering the dialog on the worker routes sequence changes to
			// handleGenericObjectListener, which reruns the sequence when its state reports a
			// change.
			sequenceWidget = new SequenceWidget(strings[34], EnsembleWorker_Sequence.SequenceType.Interactive);
			sequenceWorker = sequenceWidget.syncAndGetWorker();
			sequenceWorker.addListener(this);

			LinearLayoutWidget wiggleLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			// Trace display options shared with gatherView through setOptionsWidget, so the wiggle
			// tab controls how the gather is drawn.
			traceView = new EnsembleOptionsWidget(null);
			traceView.setColorChecks(false, true);
			traceView.setSizeChecked(true);
			traceView.selectCountOption();
			wiggleLayout.addComponent(traceView, 0);
			wiggleLayout.addStretch(+10);

			Tools_FontChanger.changeSizeOfFont(wiggleLayout, -2, null, true);

			LayerPanel panel = new LayerPanel();
			// Three tabs: the basemap controls, the sequence editor and the trace display options.
			panel.addPanel(ButtonIcon.Basemap, createControlPanel(), strings[47]);
			panel.addPanel(ButtonIcon.Sequence, sequenceWidget, strings[53]);
			panel.addPanel(ButtonIcon.Wiggle, wiggleLayout, strings[37]);

			return panel;

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected JComponent createMainPanel() {
		try {

			// create split pane
			JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

			// add panels
			splitPane.setLeftComponent(createUpperPanel());
			splitPane.setRightComponent(createLowerPanel());

			return splitPane;

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected JComponent createUpperPanel() {
		try {

			// create layout
			LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);

			// header row
			LinearLayoutWidget row = layout.createHorizontal(0, null, 0);
			// Its range is forwarded as gain to gatherView when it changes.
			sortInput = new RangeChart(strings[18], strings[24]);
			sortInput.listeners().addListener(this);
			row.addComponent(sortInput, 2);
			// Passing this makes handleParameterWidgetChanged the slider's callback.
			velocitySlider = new SliderWidget(this, strings[3], strings[46], 0, 3000.0, 1000.0, 22000.0);
			row.addComponent(velocitySlider, 3);

			// gather panel
			gatherView = new EnsembleOperation(1);
			// The spacing and options are set up before buildPanels; the selector is attached as
			// layer 0 after the panels exist and registers the dialog so its state changes reach
			// the handler.
			gatherView.setMargins(0, 0);
			gatherView.sortMode = 0;
			gatherView.setSpacingMode(SpacingMode.TraceHeader);
			gatherView.setSpacingHeader(strings[42], strings[55]);
			gatherView.setOptionsWidget(traceView);
			layout.addComponent(statusLabel, 0);
			layout.addComponent(gatherView, +10);
			gatherView.buildPanels();
			gatherView.setLayer(0, gatherSelector);
			gatherSelector.addListener(this);

			return layout;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected JComponent createLowerPanel() {
		try {

			// create layout
			LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);

			// header row
			LinearLayoutWidget row = layout.createHorizontal(0, null, 0);
			// The shot range sets the Y range of the model view and the receiver range sets its X
			// range, each followed by a canvas refresh.
			shotOffsetWidget = new RangeChart(strings[26], strings[33]);
			shotOffsetWidget.listeners().addListener(this);
			row.addComponent(shotOffsetWidget, 2);
			receiverOffsetWidget = new RangeChart(strings[40], strings[24]);
			receiverOffsetWidget.listeners().addListener(this);
			row.addComponent(receiverOffsetWidget, 2);

			// The model view is display-only; picking happens on gatherDisplay.
			wiggleDisplay.setInteractive(false);

			// add components to layout
			layout.addComponent(wiggleDisplay, +10);

			return layout;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	/**
	 * Holds the gather selector group, the name and velocity fields with the apply button, the
	 * bin-size combo, the basemap canvas and the run button.
	 */
	protected JComponent createControlPanel() {
		try {

			// create layout
			LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

			/// gather selector group
			gatherCheckBox = new JCheckBox(strings[11]);

			// The sparse CMP checkbox is offered only in 3D and only when the sparse gather
			// manager is valid; otherwise it stays unchecked and disabled, so updateFromPick uses
			// a bin route.
			if (RefractionModel.getInstance().is3D()) {
				LinearLayoutWidget group = layout.createVertical(3, strings[0], 0);
				group.addComponent(gatherCheckBox, 0);
				group.createLabel(strings[51], 0, 0);
				SparseCmpGatherManager manager = RefractionModel.getInstance().getSparseCmpGatherManager();
				gatherCheckBox.setSelected(manager.valid());
				gatherCheckBox.setEnabled(manager.valid());
				gatherCheckBox.addActionListener(this);
			} else {
				gatherCheckBox.setSelected(false);
				gatherCheckBox.setEnabled(false);
			}

			// create apply button
			applyButton = new JButton(strings[12]);
			applyButton.addActionListener(this);

			// listen to the text fields
			velocityField.addActionListener(this);
			nameField.addActionListener(this);

			// create paint controls grid
			GridLayoutWidget grid = layout.createGridLayoutWidget(0, strings[5], 0);
			grid.addSimple(0, new JLabel(strings[38]), nameField);
			grid.addSimple(1, new JLabel(strings[13]), velocityField);
			grid.addSimple(2, new JLabel(" "), applyButton);

			// cmp gather
			LinearLayoutWidget binRow = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, strings[57], 0);
			// Index 0 holds one fixed entry and indices 1 to 10 hold odd sizes s = 2i + 1, that is
			// 3 to 21; for example, i = 4 gives 9, written twice in 3D and once in 2D. The
			// selected index is passed as binIndex to the binning call.
			binCombo.addItem(strings[16]);
			if (RefractionModel.getInstance().is3D()) {
				for (int i = 1; i < 11; i++) {
					int s = 2 * i + 1;
					String text = String.format(strings[19], s, s);
					binCombo.addItem(text);
				}
			} else {
				for (int i = 1; i < 11; i++) {
					int s = 2 * i + 1;
					String text = String.format(strings[58], s);
					binCombo.addItem(text);
				}
			}
			// Defaults to the first sized entry, s = 3.
			binCombo.setSelectedIndex(1);
			binRow.addComponent(binCombo, +10);
			layout.createLabel(strings[2], 2, 0);
			layout.createLabel(strings[17], 2, 0);
			gatherDisplay.setToolsVisible(false, false);
			gatherDisplay.setInteractive(true);

			// add components to layout
			layout.addComponent(gatherDisplay, +10);

			// button row
			LinearLayoutWidget buttonRow = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
			// The button is created with this as its listener so actionPerformed sees runButton as
			// the source.
			runButton = buttonRow.createButton(strings[52], this, 0);
			buttonRow.addStretch(+10);

			// create handlers
			pickHandler = new ControlPointHandler(1);
			pickHandler.addListener(this);
			keyHandler = new KeyHandler();
			keyHandler.addListener(this);

			return layout;

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	/**
	 * Formats a query from strings[56] with the x and y columns, an alias made from the table name
	 * plus a suffix, and the table name, caps it at Pecos.MaxQueryRowCount rows, and draws the
	 * rows as unfilled plus symbols without lines. Returns null on any failure.
	 */
	protected LinePlot createTablePaintable(String t, String x, String y) {
		try {

			LinePlot paintable = new LinePlot();
			String alias = t + strings[49];
			String query = String.format(strings[56], x, y, alias, t);
			Table_Abstract table = getDatabase().query(t, query, Pecos.MaxQueryRowCount);
			paintable.setTable(table);
			paintable.drawLines = false;
			paintable.color = Color.BLACK;
			paintable.symbol = Java2D_PointSymbol.Plus;
			paintable.filled = false;
			paintable.showSymbols = true;
			paintable.width = 3;
			paintable.setXLabel(x);
			paintable.setYLabel(y);
			return paintable;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	/**
	 * Returns null and logs when the model cannot supply a connection, so callers must handle
	 * null.
	 */
	protected DatabaseConnection getDatabase() {
		try {
			return RefractionModel.getInstance().getDatabase();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	// **********************************************************************************************************************************
	// GUI Interaction
	// **********************************************************************************************************************************

	protected boolean validateName() {
		try {

			// error checking
			String name = nameField.getText();
			// Each rejected case shows an error dialog and returns false, and an exception also
			// returns false, so saveModel proceeds only on true.
			if (name == null) {
				JOptionPane.showMessageDialog(null, strings[25], strings[4], JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// validate file name
			name = Tools_Strings.removeCrap(name, true);
			// The cleaned name is written back so the user sees what will be used.
			nameField.setText(name);
			// Names shorter than two characters after cleaning are rejected, for example input
			// that cleans down to a single letter.
			if (name.length() < 2) {
				JOptionPane.showMessageDialog(null, strings[1], strings[29], JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// make sure it doesn't exist already
			String path = "";
			if (Tools_FileSystem.exists_path(path)) {
				JOptionPane.showMessageDialog(null, strings[23], strings[29], JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// don't allow this name
			if (name.equalsIgnoreCase(strings[10])) {
				// One name, held in strings[10], is refused regardless of case.
				JOptionPane.showMessageDialog(null, strings[45], strings[29], JOptionPane.ERROR_MESSAGE);
				return false;
			}

			return true;

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false;
		}
	}

	/**
	 * Validates the name, hands the model a GLISession carrying it as the output name, then
	 * disposes the window, which releases it rather than hiding it as the close button does.
	 */
	protected void saveModel() {
		try {

			// validate input
			if (!validateName()) {
				return;
			}

			String name = nameField.getText();

			// hand the save command to the context
			GLISession command = new GLISession();
			command.setOutputName(name);
			RefractionModel.getInstance().setGuard(command);

			// close the window
			dispose();

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	// **********************************************************************************************************************************
	// Implementation
	// **********************************************************************************************************************************

	protected boolean hasRequiredColumns(Table_Abstract table) {
		// Both columns must exist; a table whose call throws, including a null one, is logged and
		// counts as missing.
		try {
			String column = strings[41];
			if (!table.column_exists(column)) {
				return false;
			}
			column = strings[6];
			if (!table.column_exists(column)) {
				return false;
			}
			return true;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false;
		}
	}

	/**
	 * Stops at the first of the shot and receiver tables that lacks a required column.
	 */
	protected boolean validateTables() {
		try {
			RefractionModel context = RefractionModel.getInstance();

			// validate the shot and receiver tables
			Table_Abstract shots = context.shotTable();
			Table_Abstract receivers = context.receiverTable();
			if (!hasRequiredColumns(shots)) {
				return false;
			}
			if (!hasRequiredColumns(receivers)) {
				return false;
			}
			return true;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false;
		}
	}

	/**
	 * Rebuilds the basemap, then the gather, then the model view without the add-mode model.
	 */
	protected void refreshAll() {
		try {
			refreshEnsembleView();
			refreshGather();
			refreshModelView(false, false);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Rebuilds the basemap canvas from scratch each time. It adds the shot and receiver plots if
	 * they loaded, the sparse CMP paintable when the checkbox is selected and the manager holds
	 * gathers, and always the shared GLI model. The pick and key handlers are added last, after
	 * the handlers have been cleared.
	 */
	public void refreshEnsembleView() {
		try {
			Canvas canvas = gatherDisplay.getCanvas();
			canvas.clearPaintables();
			canvas.clearHandlers();
			if (shotPaintable != null) {
				canvas.addPaintable(shotPaintable, -9999);
			}
			if (receiverPaintable != null) {
				canvas.addPaintable(receiverPaintable, -9999);
			}
			// The null check covers construction failing before createControlPanel created the
			// checkbox.
			if (gatherCheckBox != null && gatherCheckBox.isSelected()) {
				SparseCmpGatherManager manager = RefractionModel.getInstance().getSparseCmpGatherManager();
				if (manager.size() > 0) {
					CmpGatherPaintable sparse = new CmpGatherPaintable(manager);
					canvas.addPaintable(sparse, -9999);
				}
			}
			GLIModel result = RefractionModel.getInstance().getGLIModel();
			canvas.addPaintable(result, -9999);
			canvas.getStyles().setLayerKind(ChartStyles.LayerKind.Basemap);
			canvas.refresh();
			canvas.clearHandlers();
			canvas.refresh();
			canvas.addEventHandler(pickHandler);
			canvas.addEventHandler(keyHandler);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * updateGather adds the add-mode model; force rebinds selectedModel even when the GLI model
	 * still returns the same layer object.
	 */
	public void refreshModelView(boolean updateGather, boolean force) {
		try {
			GLIModel result = RefractionModel.getInstance().getGLIModel();
			Canvas canvas = wiggleDisplay.getCanvas();
			wiggleDisplay.setTitle(strings[32]);
			wiggleDisplay.setXLabel(strings[43]);
			GridPaintable options = new GridPaintable();
			options.horizontalLines = options.verticalLines = true;
			options.showLabels = true;
			canvas.clearPaintables();
			canvas.addPaintable(options, 2000);

			// replace the model if necessary
			if (force || selectedModel != result.getLayer()) {
				// A newly bound layer is marked changed with the current interactive flag and
				// turned red once it reports changes.
				selectedModel = result.getLayer();
				if (selectedModel != null) {
					selectedModel.setModelChanged(interactive);
					if (selectedModel.hasChanges()) {
						selectedModel.color = Color.RED;
					}
				}
			}

			// add custom model
			if (selectedModel != null) {
				// Added with a key one above the grid's 2000.
				canvas.addPaintable(selectedModel, 2001);
			}

			// add model in "add mode"
			if (updateGather) {
				// Attaches the add-mode model to the selector before checking it for changes, so
				// the selector's latest state decides whether it is drawn.
				gatherSelector.setLayer(model, true);
				model.setModelChanged(interactive);
				if (model.hasChanges()) {
					canvas.addPaintable(model, 2000);
				}
			}

			// rebuild
			canvas.getStyles().setLayerKind(ChartStyles.LayerKind.Inverted);
			canvas.refresh();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Turns the latest pick into an ensemble, a velocity estimate and a model location, then
	 * reruns the sequence.
	 */
	public void updateFromPick() {
		try {

			// select the traces at the pick
			pickedX = pickHandler.worldX;
			pickedY = pickHandler.worldY;
			// The sparse route snaps the pick to the nearest CMP's coordinates and prepares the
			// ensemble itself. The 3D route converts the pick to inline and crossline and keeps
			// the raw pick. The 2D route snaps the pick to the nearest grid node. Both bin routes
			// empty traces before filling it.
			if (gatherCheckBox.isSelected()) {
				SparseCmpGatherManager manager = RefractionModel.getInstance().getSparseCmpGatherManager();
				manager.selectNearestCMP(pickHandler.worldX, pickHandler.worldY, traces);
				pickedX = manager.selectedX;
				pickedY = manager.selectedY;
				RefractionModel.getInstance().prepareEnsemble(traces, true, true);
				RefractionModel.getInstance().finishEnsemble(traces);
			} else if (RefractionModel.getInstance().is3D()) {
				Grid3D_Conversion grid = RefractionModel.getInstance().gridConversion();
				grid.setWorldLocation(pickHandler.worldX, pickHandler.worldY);
				int binIndex = binCombo.getSelectedIndex();
				traces.clearTraces(false);
				RefractionModel.getInstance().ensemble_Bin3D(traces, grid.inlineCoord, grid.crosslineCoord, binIndex, true);
			} else {
				GridModel mapper = RefractionModel.getInstance().getGridModel();
				int index = mapper.indexAt(pickHandler.worldX, pickHandler.worldY);
				int binIndex = binCombo.getSelectedIndex();
				pickedX = mapper.getX(index);
				pickedY = mapper.getY(index);
				traces.clearTraces(false);
				RefractionModel.getInstance().ensemble_Bin2D(traces, index, binIndex, true);
			}

			// estimate the velocity at the pick
			GLIModel result = RefractionModel.getInstance().getGLIModel();
			// The scale is 300 unless the model reports feet, in which case it is 1000; it is
			// passed to setLocation with the estimate.
			double scale = 300.0;
			if (RefractionModel.getInstance().units_feet()) {
				scale = 1000.0;
			}
			estimatedVelocity = interpolateVelocity(pickedX, pickedY);
			result.setLocation(pickedX, pickedY, estimatedVelocity, scale);
			// Copies the slider's shift state to the layer so the overlay drawn in refreshGather
			// matches the shifted traces.
			if (result.getLayer() != null) {
				result.getLayer().shiftEnabled = velocitySlider.isCheckSelected();
				result.getLayer().shiftValue = velocitySlider.getDoubleValue();
			}

			// run the sequence on the traces
			runSequence(true);

			// cause the canvas to get new datapoints
			Canvas canvas = gatherDisplay.getCanvas();
			canvas.refresh();
			canvas.repaint();

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Weights each unflagged shot and receiver velocity by 1 / (1 + d^4), where the variable
	 * distance holds d squared, and returns the weighted mean. For example, with 2000 at d = 0 and
	 * 3000 at d = 2, the weights are 1 and 1/17, so (2000 + 176.5) / 1.0588 ≈ 2055.6. At d = 10 a
	 * weight is only about 1e-4, so the nearest stations dominate.
	 */
	protected double interpolateVelocity(double x, double y) {
		try {

			// local variables
			double sum = 0.0;
			// Starting at 1e-50 instead of 0 makes an empty or fully flagged table give 0 / 1e-50
			// = 0 instead of NaN.
			double sw = 1e-50;

			// get tables
			Table_Abstract shots = RefractionModel.getInstance().shotTable();
			Table_Abstract receivers = RefractionModel.getInstance().receiverTable();

			// column ordinals
			int shotX = shots.column_indexOfColumn(strings[9]);
			int shotY = shots.column_indexOfColumn(strings[44]);
			int shotV = shots.column_indexOfColumn(strings[35]);
			int receiverX = receivers.column_indexOfColumn(strings[21]);
			int receiverY = receivers.column_indexOfColumn(strings[15]);
			int receiverV = receivers.column_indexOfColumn(strings[35]);
			int shotF = shots.column_indexOfColumn(strings[14]);
			int receiverF = receivers.column_indexOfColumn(strings[48]);

			// incorporate shots
			for (int i = 0; i < shots.row_count(); i++) {
				// Rows whose flag column reads true are left out of the average; receivers use
				// their own flag column.
				if (shots.getBool(i, shotF)) {
					continue;
				}
				double xi = shots.getDouble(i, shotX);
				double yi = shots.getDouble(i, shotY);
				double vi = shots.getDouble(i, shotV);
				double distance = (x - xi) * (x - xi) + (y - yi) * (y - yi);
				double weight = 1.0 / (1.0 + distance * distance);
				sum += weight * vi;
				sw += weight;
			}

			// incorporate receivers
			for (int i = 0; i < receivers.row_count(); i++) {
				if (receivers.getBool(i, receiverF)) {
					continue;
				}
				double xi = receivers.getDouble(i, receiverX);
				double yi = receivers.getDouble(i, receiverY);
				double vi = receivers.getDouble(i, receiverV);
				double distance = (x - xi) * (x - xi) + (y - yi) * (y - yi);
				double weight = 1.0 / (1.0 + distance * distance);
				sum += weight * vi;
				sw += weight;
			}

			// calculate the average
			return sum / sw;

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			// An exception yields 0.0, which is then passed to the model as the velocity.
			return 0.0;
		}
	}

	/**
	 * Copies traces into workingTraces before each run so the sequence never alters the original
	 * gather, then applies the static shift to the result.
	 */
	protected void runSequence(boolean refreshGather) {
		try {

			// copy traces to a working buffer
			if (traces == null) {
				resultTraces = null;
			} else {
				traces.copyToOtherEnsemble(workingTraces);
				resultTraces = sequenceWorker.work(workingTraces);
			}

			// apply static shift to result
			applyStaticShifts();

			// refresh the gather view
			if (refreshGather) {
				// A full rebuild resets ranges and the overlay; otherwise only gatherView is
				// refreshed, as for slider and worker changes.
				refreshGather();
			} else {
				gatherView.refresh();
			}

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Needs a result ensemble, the header entry named by strings[50] and strings[28], and a
	 * checked slider. Each trace's first-sample coordinate moves back by 1000 * header / velocity;
	 * for example, a header of 15 at velocity 3000 gives a shift of 5.
	 */
	protected void applyStaticShifts() {
		try {
			if (resultTraces == null) {
				return;
			}
			if (!resultTraces.dictionary().containsEntry(strings[50], strings[28])) {
				return;
			}
			int staticShiftIndex = resultTraces.dictionary().getEntryIndex(strings[50], strings[28]);
			if (velocitySlider.isCheckSelected()) {
				double velocity = velocitySlider.getDoubleValue();
				for (int i = 0; i < resultTraces.traceCount(); i++) {
					FloatArrayWrapper trace = resultTraces.trace(i).data();
					double headerValue = resultTraces.trace(i).header().getDouble(staticShiftIndex);
					float shift = (float) (1000.0 * (headerValue / velocity));
					trace.addShiftToFirstSampleCoord(0.0f - shift);
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Sets the offset range from 0 to the value read from velocityField and shows resultTraces. If
	 * the GLI model has a layer, marks it with the interactive flag and overlays it before the
	 * final redraw.
	 */
	public void refreshGather() {
		try {
			double beginOffset = 0.0;
			double endOffset = Tools_Widget.extractDouble(velocityField, 2000.0, 10.0, 22000.0);
			gatherView.setRange(true, beginOffset, endOffset);
			gatherView.setEnsemble(0, resultTraces);
			gatherView.setAxisRanges(0, true, 0.0, 0.0, true, 0.0, 0.0);
			gatherView.refresh();
			GLIModel result = RefractionModel.getInstance().getGLIModel();
			if (result.getLayer() != null) {
				result.getLayer().setModelChanged(interactive);
				gatherView.addOverlay(0, result.getLayer(), 1000);
			}
			gatherView.redraw();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Either plot may end up null after a failure; refreshEnsembleView skips null plots.
	 */
	public void loadPaintables() {
		try {
			shotPaintable = ColumnLogger.createLinePlot(strings[22], strings[54]);
			receiverPaintable = ColumnLogger.createLinePlot(strings[20], strings[35]);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	// **********************************************************************************************************************************
	// Event handling
	// **********************************************************************************************************************************

	public void handleGenericObjectListener(Object source, Object parameter) {
		try {

			// handle selection of a different model in the gather view
			GLIModel result = RefractionModel.getInstance().getGLIModel();
			// While the selector is active, the status shows its error in red or its integer value
			// in blue, for example 12.7 shown as 12. When its edit is pending, it is applied to
			// the GLI layer to recalculate the static shift, and the model view and gather are
			// rebuilt with the layer forced.
			if (source == gatherSelector) {
				statusLabel.setText(" ");
				// Reset here so that the pending branch below is the only path in this handler
				// that sets the flag to true.
				interactive = false;
				if (gatherSelector.active) {
					if (!gatherSelector.isValid()) {
						statusLabel.setForeground(Color.RED);
						statusLabel.setText(gatherSelector.getErrorMessage());
					} else {
						statusLabel.setForeground(Color.BLUE);
						String text = String.format(strings[30], (int) gatherSelector.getValue());
						statusLabel.setText(text);
					}
					refreshModelView(true, false);
				}
				if (gatherSelector.pending) {
					interactive = true;
					if (result.getLayer() != null) {
						gatherSelector.setLayer(result.getLayer(), false);
						gatherSelector.apply(); // recalculate static shift
						result.refresh();
					}
					refreshModelView(false, true);
					refreshGather();
				}
			}

			// nothing to do for the string list
			if (source == stringList) {
				return;
			}

			// handle changed
			if (source == modelHandler) {
				// Converts the handler's radians to degrees for xField; for example, π/2 becomes
				// 90.
				double degrees = 180.0 * modelHandler.angle / Math.PI;
				xField.setText("" + degrees);
				refreshAll();
			}

			// handle changed
			if (source == shotOffsetWidget) {
				// Shot range drives the model view's Y axis and receiver range its X axis.
				wiggleDisplay.getCanvas().getStyles().setYRange(shotOffsetWidget.getMinimum(), shotOffsetWidget.getMaximum(), shotOffsetWidget.getStepValue());
				wiggleDisplay.getCanvas().refresh();
			}

			// handle changed
			if (source == receiverOffsetWidget) {
				wiggleDisplay.getCanvas().getStyles().setXRange(receiverOffsetWidget.getMinimum(), receiverOffsetWidget.getMaximum(), receiverOffsetWidget.getStepValue());
				wiggleDisplay.getCanvas().refresh();
			}

			// handle changed
			if (source == sortInput) {
				gatherView.setGain(sortInput.getMinimum(), sortInput.getMaximum(), sortInput.getStepValue());
			}

			// run the sequence when data is received
			if (source == sequenceWorker) {
				// Reruns only when the worker reports a change, and uses the light refresh so the
				// gather keeps its ranges.
				if (sequenceWorker.state.changed) {
					runSequence(false);
				}
			}

			// rerender on R
			if (source == keyHandler) {
				// Pressing R rebuilds the basemap, picking up changes such as the checkbox or a
				// reset model.
				if (keyHandler.keyCode == KeyEvent.VK_R) {
					refreshEnsembleView();
					gatherDisplay.getCanvas().repaint();
				}
			}

			// rerun the sequence when the pick changes
			if (source == pickHandler) {
				updateFromPick();
			}

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
	}

	/**
	 * Copies the slider state to both the gather selector and the GLI layer so picks and the
	 * overlay use the same shift, then reruns the sequence to reapply it to the traces.
	 */
	public void handleParameterWidgetChanged(Object widget) {
		try {

			// toggle static shift
			if (widget == velocitySlider) {
				gatherSelector.applyShift = velocitySlider.isCheckSelected();
				gatherSelector.shiftValue = velocitySlider.getDoubleValue();
				GLIModel result = RefractionModel.getInstance().getGLIModel();
				if (result.getLayer() != null) {
					result.getLayer().shiftEnabled = velocitySlider.isCheckSelected();
					result.getLayer().shiftValue = velocitySlider.getDoubleValue();
				}
				runSequence(false);
			}

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Text entry in the three fields refreshes everything; apply saves; run resets the model,
	 * empties traces, reruns the sequence and rebuilds the basemap so the reset model is drawn.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		try {

			// refresh on text field entry
			if (event.getSource() == xField) {
				refreshAll();
				return;
			}

			// refresh on text field entry
			if (event.getSource() == lineField) {
				refreshAll();
				return;
			}

			// refresh on text field entry
			if (event.getSource() == surveyField) {
				refreshAll();
				return;
			}

			// handle cancel by disposing the dialog
			if (event.getSource() == cancelButton) {
				dispose();
				return;
			}

			// handle save button
			if (event.getSource() == applyButton) {
				saveModel();
				return;
			}

			// handle run button
			if (event.getSource() == runButton) {
				GLIModel result = RefractionModel.getInstance().getGLIModel();
				result.reset();
				// After clearing, the sequence runs on an empty gather until the next pick fills
				// traces again.
				traces.clearTraces(true);
				runSequence(true);
				refreshEnsembleView();
				return;
			}

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

}
