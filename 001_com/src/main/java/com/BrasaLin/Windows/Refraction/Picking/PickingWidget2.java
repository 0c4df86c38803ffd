/*
 * Builds a Swing panel that draws shot and receiver positions from database tables on a plot and
 * turns mouse picks on it into selection callbacks. refreshPaint rebuilds the canvas layers for
 * the current pick plane, and updateHandlers then attaches the mouse handler that fits the plane
 * and the mode combo. Each handler reports back through handleGenericObjectListener, which
 * forwards the result to the registered PickListeners or broadcasts it via Messenger. The
 * paintState field is shared with the canvas, so its setters change what the next repaint shows.
 * setPickPlane repopulates the mode combo, then reloads the column names, repaints and rebinds the
 * handlers, in that order.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.BrasaLin.Windows.Java2D.Highlight;
import com.BrasaLin.Windows.Java2D.ChartStyles.LayerKind;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.CurvePaintable;
import com.BrasaLin.Windows.Java2D.Paintables.LinePlot;
import com.BrasaLin.Windows.Java2D.Paintables.PaintState;
import com.BrasaLin.Windows.Java2D.Paintables.CmpGatherPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ControlPointHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointPickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ShotHandler;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Vertical panel whose listener methods share one dispatch rule: every event is matched by
 * identity against the widget's own controls and handlers, and all exceptions are passed to
 * ExceptionMonitor rather than thrown.
 */
public class PickingWidget2
	extends LinearLayoutWidget
	implements ActionListener, GenericObjectListener.Listener, ItemListener, Messenger.Listener {

	protected JButton refreshButton;
	/**
	 * Weak references, so the widget does not keep a callback alive; a collected entry stays in
	 * the list and is skipped by the null checks in the dispatch loops.
	 */
	protected ArrayList<WeakReference<PickListener>> listeners;
	protected PlotPanel plot;
	/**
	 * Selects which layers refreshPaint draws, which handler updateHandlers attaches and which
	 * callbacks a pick produces; it starts as Shot.
	 */
	protected PickPlaneEnum pickPlane;
	protected JButton reloadButton;
	protected ComboStringListWrapper stringCombo;
	/**
	 * Column names offered in stringCombo for the current plane; null means no list could be
	 * loaded, and refreshPaint then uses a fixed filter value.
	 */
	protected ArrayList<String> availableNames;
	protected JCheckBox labelsCheck;
	protected JCheckBox secondaryCheck;
	protected JCheckBox filterCheck;
	protected JCheckBox enabledCheck;
	protected JCheckBox connectCheck;
	protected JComboBox<String> modeCombo;
	/**
	 * Suppresses mode-combo item events; it is true from construction until setPickPlane finishes,
	 * so combo changes made before the first setPickPlane call do not rebind handlers.
	 */
	protected boolean updating;
	protected JButton applyButton;

	protected LinePlot shotPaintable;
	protected LinePlot receiverPaintable;
	/**
	 * True only when the fixed x and y field names match the names refreshPaint tests; it gates
	 * the polygon curve, the secondary layer, the basemap layer kind and every bin-handler pick.
	 */
	protected boolean hasData;

	/**
	 * The handlers are created lazily by updateHandlers and reused across rebinds, so their
	 * listener registration happens once.
	 */
	protected ControlPointHandler binHandler;
	protected ShotHandler shotHandler;
	protected PointPickHandler polygonHandler;
	protected PointHandler pointHandler;
	protected PickHandler extraHandler;

	/**
	 * Added to the canvas as the top layer on each repaint; position, ensemble, labels, overlay
	 * and fill flags written here show up on the next plot repaint.
	 */
	protected PaintState paintState;
	/**
	 * Reused as the target of sparse CMP selection and returned by getEnsemble, so callers see it
	 * filled in place.
	 */
	protected Ensemble ensemble;

	protected ArrayList<Highlight> highlights;

	private static final String[] strings;

	static {
		// The table has 44 slots filled with empty strings first, so an index that no chunk
		// reaches still yields a non-null string.
		String[] decoded = new String[44];
		java.util.Arrays.fill(decoded, "");
		// The second call starts writing at the count the first call returned, so both packed
		// texts land in one contiguous table.
		int count = decodeStrings(decoded, 0, "", 8, 69);
		decodeStrings(decoded, count, "", 4, 103);
		strings = decoded;
	}

	// Unpacks length-prefixed, xor-masked chunks of the packed text into the string table.
	private static int decodeStrings(String[] target, int count, String packed, int firstLength, int key) {
		// The chunk length is given for the first chunk only; every later length is read from the
		// character that follows the previous chunk.
		int length = packed.length();
		int chunkLength = firstLength;
		int position = 0;

		while (true) {
			// A chunk that would run past the end of the packed text decodes to an empty string
			// instead of throwing.
			char[] chars = (position + chunkLength <= packed.length() ? packed.substring(position, position + chunkLength) : "").toCharArray();

			for (int index = 0; index < chars.length; index++) {
				int mask;

				// The mask repeats every seven characters within a chunk, so index 7 uses the same
				// mask as index 0, and each call's key is folded into every mask.
				switch (index % 7) {
					case 0:
						mask = 92;
						break;
					case 1:
						mask = 106;
						break;
					case 2:
						mask = 81;
						break;
					case 3:
						mask = 125;
						break;
					case 4:
						mask = 3;
						break;
					case 5:
						mask = 99;
						break;
					default:
						mask = 27;
						break;
				}

				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}

			// The decoded chunk is stored even when empty, so each chunk consumes exactly one
			// table slot.
			target[count++] = new String(chars).intern();
			position += chunkLength;

			if (position >= length) {
				return count;
			}

			// For example, after a first chunk of length 8 at positions 0 to 7, the character at
			// position 8 holds the next length and reading resumes at position 9.
			chunkLength = packed.charAt(position);
			position++;
		}
	}

	public Ensemble getEnsemble() {
		return this.ensemble;
	}

	/**
	 * The constructor stores its callback without a null check, unlike addPickListener, so that
	 * callback is always the first listener entry.
	 */
	public PickingWidget2(PickListener callback) {
		super(LinearLayoutWidget.Direction.Vertical, 0, null);

		this.listeners = new ArrayList<WeakReference<PickListener>>();
		this.pickPlane = PickPlaneEnum.Shot;

		this.stringCombo = new ComboStringListWrapper(strings[14]);
		this.availableNames = null;

		this.labelsCheck = new JCheckBox(strings[21]);
		this.secondaryCheck = new JCheckBox(strings[20]);
		this.filterCheck = new JCheckBox(strings[10]);
		this.enabledCheck = new JCheckBox(strings[26]);
		this.connectCheck = new JCheckBox(strings[40]);

		this.modeCombo = new JComboBox<String>();
		this.updating = true;

		this.shotPaintable = null;
		this.receiverPaintable = null;
		this.hasData = false;

		this.extraHandler = null;
		this.paintState = new PaintState();
		this.ensemble = new Ensemble();
		this.highlights = new ArrayList<Highlight>();

		// Any failure below is logged and leaves the widget partly built, since the fields above
		// were already set.
		try
		{
			this.listeners.add(new WeakReference<PickListener>(callback));

			LinearLayoutWidget row = LinearLayoutWidget.horz(0, null);
			row.addComponent(this.labelsCheck, 0);
			row.addComponent(this.secondaryCheck, 0);
			row.addComponent(this.enabledCheck, 0);
			row.addComponent(this.filterCheck, 10);

			this.enabledCheck.setSelected(true);
			this.enabledCheck.addActionListener(this);

			this.labelsCheck.setSelected(true);
			this.labelsCheck.addActionListener(this);

			this.secondaryCheck.setSelected(true);
			this.secondaryCheck.addActionListener(this);

			this.filterCheck.setSelected(true);
			this.filterCheck.addActionListener(this);

			// Three grid rows: refresh with the check boxes, reload with the name combo, and apply
			// with the mode combo.
			GridLayoutWidget grid = createGridLayoutWidget(0, 0);

			int nextRow = 0;

			this.refreshButton = grid.createButton(strings[25], this, nextRow, 0);
			grid.addComponent(row, nextRow, 1, 0.0, 0.0);
			nextRow++;

			this.reloadButton = grid.createButton(strings[30], this, nextRow, 0);
			grid.addComponent(this.stringCombo, nextRow, 1, 0.0, 10.0, 1, 2);
			nextRow++;

			// Selecting a column name notifies handleGenericObjectListener, which repaints with
			// the new filter value.
			this.stringCombo.listener().addListener(this);

			this.applyButton = grid.createButton(strings[13], this, nextRow, 0);
			grid.addComponent(this.modeCombo, nextRow, 1, 0.0, 10.0, 1, 2);
			nextRow++;

			// Only two modes exist until setPickPlane repopulates the combo, so mode index 2
			// cannot be chosen before then.
			this.modeCombo.addItem(strings[7]);
			this.modeCombo.addItem(strings[29]);
			this.modeCombo.setSelectedIndex(0);
			this.modeCombo.addItemListener(this);

			this.plot = new PlotPanel(true);
			this.plot.setAxesVisible(false, false);
			this.plot.setGridVisible(true, true);

			this.connectCheck.setSelected(false);
			this.connectCheck.addActionListener(this);
			this.addComponent(this.connectCheck, 0);

			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

			this.addComponent(this.plot, 10);
			// Names are loaded before the first paint so refreshPaint can take its filter value
			// from the combo; Messenger registration comes last, after the initial paint.
			this.reloadNames();
			this.refreshPaint(true);
			this.updateHandlers();

			Messenger.singleton().addListener(this);
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	/**
	 * The handler is attached ahead of the mode-specific handler on every rebind; passing null
	 * removes it on the next rebind.
	 */
	public void setExtraHandler(PickHandler handler) {
		try
		{
			this.extraHandler = handler;
			this.updateHandlers();
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	/**
	 * Takes effect on the next repaint, since only the shared paint state changes here.
	 */
	public void setDrawOverlay(boolean value) {
		try
		{
			this.paintState.drawOverlay = value;
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	/**
	 * Only the six geometry, version, kill and polygon messages trigger a repaint; the data and
	 * sender are not inspected.
	 */
	public void handleMessenger(Messenger.Message event, Object data, Object sender) {
		try
		{
			boolean repaint = event == Messenger.Message.ProjectPolygonModified
				|| event == Messenger.Message.ProjectVersionChanged
				|| event == Messenger.Message.ReceiverGeometryChanged
				|| event == Messenger.Message.ShotGeometryChanged
				|| event == Messenger.Message.ShotKilled
				|| event == Messenger.Message.ReceiverKilled;

			if (repaint) {
				this.refreshPaint(false);
			}
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	/**
	 * Unlike the other public methods, this one and redrawPlot drop exceptions without logging
	 * them.
	 */
	public void clearPlot() {
		try
		{
			this.getPlot().getCanvas().clear();
		}
		catch (Exception ignored) {
		}
	}

	public void redrawPlot() {
		try
		{
			this.getPlot().getCanvas().refresh();
		}
		catch (Exception ignored) {
		}
	}

	/**
	 * Null callbacks are ignored; the same callback added twice is notified twice.
	 */
	public void addPickListener(PickListener callback) {
		try
		{
			if (callback != null) {
				this.listeners.add(new WeakReference<PickListener>(callback));
			}
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	/**
	 * Returns null after logging when the model cannot supply a connection, so callers fail inside
	 * their own exception handlers.
	 */
	protected DatabaseConnection getDatabase() {
		try
		{
			return RefractionModel.getInstance().getDatabase();
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
			return null;
		}
	}

	/**
	 * Builds one plot layer from a database table: with a filter value the points are coloured by
	 * that column, drawn as filled squares and optionally labelled; without one they form a
	 * light-gray background layer with no symbols or labels. Returns null when the query or the
	 * setup fails.
	 */
	protected LinePlot createPaintable(String tableName, String xFieldName, String yFieldName, String filterValue) {
		boolean fast = RuntimeFlags.isFastPath();

		try
		{
			LinePlot paintable = new LinePlot();
			String colorKey = tableName + strings[43];

			paintable.clear();
			paintable.filtered = false;

			RefractionModel model = RefractionModel.getInstance();
			// The column checks are done only for the two table names the plane code passes in;
			// any other table leaves filtering off.
			boolean supportsPositionEnabled = false;

			if (tableName.equalsIgnoreCase(strings[1])) {
				supportsPositionEnabled = model.shotTable().column_exists(strings[41]);
			}

			if (tableName.equalsIgnoreCase(strings[35])) {
				supportsPositionEnabled = model.receiverTable().column_exists(strings[12]);
			}

			if (filterValue != null) {
				// Filtering needs both that column and the enabled check box, so unticking the box
				// switches to the plain query even when the column exists.
				paintable.filtered = supportsPositionEnabled && this.enabledCheck.isSelected();

				String query = "";

				if (paintable.filtered) {
					query = String.format(
						strings[15],
						strings[6],
						strings[31],
						strings[12],
						strings[18],
						xFieldName,
						yFieldName,
						filterValue,
						colorKey,
						tableName
					);

					if (fast) {
						query = String.format(strings[19], strings[33], strings[3], xFieldName, yFieldName, filterValue, colorKey, tableName);
					}
				}
				else {
					query = String.format(strings[19], strings[33], strings[3], xFieldName, yFieldName, filterValue, colorKey, tableName);
				}

				// Results are capped at Pecos.MaxQueryRowCount rows.
				Table_Abstract table = this.getDatabase().query(tableName, query, Pecos.MaxQueryRowCount);
				paintable.setTable(table);
				paintable.setColumn(filterValue);
				paintable.showSymbols = true;
				paintable.symbol = Java2D_PointSymbol.FilledSquare;
				// Labels follow filterCheck, not labelsCheck; labelsCheck only sets the paint
				// state's labelsOn flag.
				paintable.labelled = this.filterCheck.isSelected();

				// In the fast path the coloured table set above is replaced by the background
				// query below on the same paintable.
				if (!fast) {
					paintable.setXColumn(xFieldName);
					paintable.setYColumn(yFieldName);
					return paintable;
				}
			}

			String query = String.format(strings[23], xFieldName, yFieldName, colorKey, tableName);

			Table_Abstract table = this.getDatabase().query(tableName, query, Pecos.MaxQueryRowCount);

			paintable.setTable(table);
			paintable.showSymbols = false;
			paintable.color = Color.LIGHT_GRAY;
			paintable.symbol = Java2D_PointSymbol.Plus;
			paintable.labelled = false;
			paintable.setXColumn(xFieldName);
			paintable.setYColumn(yFieldName);

			return paintable;
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
			return null;
		}
	}

	/**
	 * Both coordinates are written before the repaint so the paint state never shows one old and
	 * one new value.
	 */
	public void setPosition(int x, int y) {
		try
		{
			this.paintState.y = y;
			this.paintState.x = x;
			this.plot.repaint();
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	/**
	 * While the point handler is both active and ready, a new ensemble is ignored, so a point pick
	 * in progress keeps the ensemble it was started with.
	 */
	public void setEnsemble(Ensemble value) {
		try
		{
			do
			{
				if (this.pointHandler != null) {
					if (this.pointHandler.active && this.pointHandler.ready) {
						break;
					}
				}

				this.paintState.ensemble = value;
				this.plot.repaint();
			}
			while (false);
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	public PlotPanel getPlot() {
		return this.plot;
	}

	/**
	 * Repaints only for a selection equal to one of two names or starting with one of two
	 * prefixes; any other selection leaves the plot unchanged.
	 */
	public void onComboChanged() {
		try
		{
			do
			{
				if (this.availableNames == null) {
					break;
				}

				String text = this.stringCombo.getSelectedString();
				boolean doRefresh = false;

				if (text.equalsIgnoreCase(strings[12])) {
					doRefresh = true;
				}
				else if (text.equalsIgnoreCase(strings[27])) {
					doRefresh = true;
				}
				else if (text.startsWith(strings[17])) {
					doRefresh = true;
				}
				else if (text.startsWith(strings[42])) {
					doRefresh = true;
				}

				if (doRefresh) {
					this.refreshPaint(false);
				}
			}
			while (false);
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	/**
	 * Cleared highlights stay on the canvas until the next refreshPaint rebuilds the layers.
	 */
	public void clearHighlights() {
		do
		{
			this.highlights.clear();
		}
		while (false);
	}

	/**
	 * Highlights are drawn on the next refreshPaint, which adds them first with their own index
	 * while every other layer uses -9999.
	 */
	public void addHighlight(Drawable drawable, int index) {
		try
		{
			do
			{
				if (drawable == null) {
					break;
				}

				Highlight highlight = new Highlight();
				highlight.drawable = drawable;
				highlight.index = index;
				this.highlights.add(highlight);
			}
			while (false);
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	public void setFillEnabled(boolean value) {
		try
		{
			this.paintState.fillEnabled = value;
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	/**
	 * keepPlot false clears the canvas before the layers are rebuilt; the paintables are cleared
	 * and re-added either way, and updateHandlers runs at the end so the shot handler points at
	 * the new layers.
	 */
	public void refreshPaint(boolean keepPlot) {
		boolean fast = RuntimeFlags.isFastPath();

		try
		{
			this.paintState.x = -9999;
			this.paintState.y = -9999;

			if (!keepPlot) {
				this.getPlot().getCanvas().clear();
			}

			Canvas canvas = this.plot.getCanvas();
			canvas.clearPaintables();

			for (Highlight highlight : this.highlights) {
				canvas.addPaintable(highlight.drawable, highlight.index);

				if (fast) {
					return;
				}
			}

			// The axis fields are fixed, and the filter value falls back to a fixed name when no
			// column list was loaded.
			String xFieldName = strings[37];
			String yFieldName = strings[4];
			String filterValue = strings[28];

			if (this.availableNames != null) {
				filterValue = this.stringCombo.getSelectedString();
			}

			this.paintState.xName = xFieldName;
			this.paintState.yName = yFieldName;
			this.hasData = xFieldName.equalsIgnoreCase(strings[2]) && yFieldName.equalsIgnoreCase(strings[24]);

			if (this.hasData) {
				CurvePaintable curve = RefractionModel.getInstance().getCurve();

				if (curve.isClosed()) {
					canvas.addPaintable(curve, -9999);
				}
			}

			this.receiverPaintable = null;
			this.shotPaintable = null;

			// Sparse draws both tables unfiltered plus the CMP gathers when any exist; Bin and
			// Offset draw both filtered; Shot and Receiver draw their own table filtered and the
			// other unfiltered only with data and the secondary box ticked.
			if (this.pickPlane == PickPlaneEnum.Sparse) {
				this.shotPaintable = this.createPaintable(strings[1], xFieldName, yFieldName, null);
				canvas.addPaintable(this.shotPaintable, -9999);

				this.receiverPaintable = this.createPaintable(strings[35], xFieldName, yFieldName, null);
				canvas.addPaintable(this.receiverPaintable, -9999);

				SparseCmpGatherManager gathers = RefractionModel.getInstance().getSparseCmpGatherManager();

				if (gathers.size() > 0) {
					canvas.addPaintable(new CmpGatherPaintable(gathers), -9999);
				}
			}

			if (this.pickPlane == PickPlaneEnum.Bin) {
				this.shotPaintable = this.createPaintable(strings[1], xFieldName, yFieldName, filterValue);
				canvas.addPaintable(this.shotPaintable, -9999);

				this.receiverPaintable = this.createPaintable(strings[35], xFieldName, yFieldName, filterValue);
				canvas.addPaintable(this.receiverPaintable, -9999);
			}

			if (this.pickPlane == PickPlaneEnum.Shot) {
				if (this.hasData && this.secondaryCheck.isSelected()) {
					this.receiverPaintable = this.createPaintable(strings[35], xFieldName, yFieldName, null);
					canvas.addPaintable(this.receiverPaintable, -9999);
				}

				this.shotPaintable = this.createPaintable(strings[1], xFieldName, yFieldName, filterValue);
				canvas.addPaintable(this.shotPaintable, -9999);
			}

			if (this.pickPlane == PickPlaneEnum.Receiver) {
				if (this.hasData && this.secondaryCheck.isSelected()) {
					this.shotPaintable = this.createPaintable(strings[1], xFieldName, yFieldName, null);
					canvas.addPaintable(this.shotPaintable, -9999);
				}

				this.receiverPaintable = this.createPaintable(strings[35], xFieldName, yFieldName, filterValue);
				canvas.addPaintable(this.receiverPaintable, -9999);
			}

			if (this.pickPlane == PickPlaneEnum.Offset) {
				this.shotPaintable = this.createPaintable(strings[1], xFieldName, yFieldName, filterValue);
				canvas.addPaintable(this.shotPaintable, -9999);

				this.receiverPaintable = this.createPaintable(strings[35], xFieldName, yFieldName, filterValue);
				canvas.addPaintable(this.receiverPaintable, -9999);
			}

			// The paint state is added after every data layer, carrying the current plane.
			this.paintState.pickPlane = this.pickPlane;
			canvas.addPaintable(this.paintState, -9999);

			if (this.hasData) {
				canvas.getStyles().setLayerKind(LayerKind.Basemap);
			}

			// This second check overrides the basemap kind in the fast path, so Basemap survives
			// only when there is data and the fast path is off.
			if (!this.hasData || fast) {
				canvas.getStyles().setLayerKind(LayerKind.Normal);
			}

			this.plot.setXLabel(xFieldName);
			this.plot.setYLabel(yFieldName);
			this.plot.setTitle(filterValue);

			canvas.redraw();
			this.updateHandlers();
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}

		// A separate try makes the final refresh run even when rebuilding the layers failed.
		try
		{
			this.getPlot().getCanvas().refresh();
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	/**
	 * Rebuilds the canvas handler list from scratch so only handlers for the current mode and
	 * plane receive mouse input.
	 */
	protected void updateHandlers() {
		boolean fast = RuntimeFlags.isFastPath();

		try
		{
			do
			{
				Canvas canvas = this.plot.getCanvas();
				canvas.clearHandlers();
				canvas.resetInteraction();

				if (this.extraHandler != null) {
					canvas.addHandler(this.extraHandler);
				}

				if (this.pointHandler == null) {
					this.pointHandler = new PointHandler();
					this.pointHandler.addListener(this);
				}

				if (this.shotHandler == null) {
					this.shotHandler = new ShotHandler(canvas);
					this.shotHandler.addListener(this);
				}

				// Copied on every rebind, which is why toggling connectCheck only calls this
				// method.
				this.shotHandler.connected = this.connectCheck.isSelected();

				if (this.binHandler == null) {
					this.binHandler = new ControlPointHandler(1);
					this.binHandler.addListener(this);
				}

				// Index 2 exists only for the Shot and Receiver planes, whose combo setPickPlane
				// fills with three entries; the point handler starts on the paint-state ensemble
				// for the matching table.
				if (this.modeCombo.getSelectedIndex() == 2) {
					this.pointHandler.active = false;

					if (this.pickPlane == PickPlaneEnum.Shot) {
						this.pointHandler.start(this.paintState.ensemble, strings[1]);
					}

					if (this.pickPlane == PickPlaneEnum.Receiver) {
						this.pointHandler.start(this.paintState.ensemble, strings[35]);
					}

					// When the point handler cannot become active, no handler is attached and a
					// message is printed to standard error.
					if (this.pointHandler.active) {
						canvas.addHandler(this.pointHandler);

						if (!fast) {
							break;
						}
					}

					System.err.println(strings[34]);
					break;
				}

				// Mode 0 attaches no handler for the Offset plane.
				if (this.modeCombo.getSelectedIndex() == 0) {
					if (this.pickPlane == PickPlaneEnum.Bin || this.pickPlane == PickPlaneEnum.Sparse) {
						canvas.addHandler(this.binHandler);
					}
					else if (this.pickPlane == PickPlaneEnum.Receiver) {
						canvas.addHandler(this.shotHandler);
						// The paintable is assigned after refreshPaint has rebuilt it, so the
						// handler always targets the current receiver or shot layer.
						this.shotHandler.paintable = this.receiverPaintable;
					}
					else if (this.pickPlane == PickPlaneEnum.Shot) {
						canvas.addHandler(this.shotHandler);
						this.shotHandler.paintable = this.shotPaintable;
					}

					break;
				}

				// The polygon handler broadcasts, and a closed polygon of three or more vertices
				// becomes the model curve in handleGenericObjectListener.
				if (this.modeCombo.getSelectedIndex() == 1) {
					if (this.polygonHandler == null) {
						this.polygonHandler = new PointPickHandler();
						this.polygonHandler.addListener(this);
						this.polygonHandler.broadcast = true;
					}

					canvas.addHandler(this.polygonHandler);
				}
			}
			while (false);
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	/**
	 * Shot and Receiver each read the columns of one table, while Bin, Sparse and Offset offer
	 * only the columns common to both tables; the combo is disabled when no list was loaded.
	 */
	public void reloadNames() {
		try
		{
			this.availableNames = null;

			if (this.pickPlane == PickPlaneEnum.Shot) {
				this.availableNames = this.getDatabase().getColumnNames(strings[22]);
			}

			if (this.pickPlane == PickPlaneEnum.Receiver) {
				this.availableNames = this.getDatabase().getColumnNames(strings[0]);
			}

			if (this.pickPlane == PickPlaneEnum.Bin) {
				this.availableNames = this.getDatabase().getCommonColumnNames(strings[35], strings[1]);
			}

			if (this.pickPlane == PickPlaneEnum.Sparse) {
				this.availableNames = this.getDatabase().getCommonColumnNames(strings[35], strings[1]);
			}

			if (this.pickPlane == PickPlaneEnum.Offset) {
				this.availableNames = this.getDatabase().getCommonColumnNames(strings[35], strings[1]);
			}

			this.stringCombo.removeAllItems();
			this.stringCombo.setEnabled(this.availableNames != null);

			if (this.availableNames != null) {
				this.stringCombo.setStringArray(this.availableNames);
			}
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	/**
	 * The updating flag stays set while the combo is repopulated so the resulting item events do
	 * not rebind handlers halfway through.
	 */
	public void setPickPlane(PickPlaneEnum pickPlane) {
		try
		{
			this.pickPlane = pickPlane;
			this.updating = true;

			// The old mode index is reapplied after the plane entry and the shared entry are
			// added, but before the third Shot or Receiver entry.
			int oldIndex = this.modeCombo.getSelectedIndex();
			this.modeCombo.removeAllItems();

			if (this.pickPlane == PickPlaneEnum.Shot) {
				this.modeCombo.addItem(strings[5]);
			}

			if (this.pickPlane == PickPlaneEnum.Receiver) {
				this.modeCombo.addItem(strings[9]);
			}

			if (this.pickPlane == PickPlaneEnum.Bin) {
				this.modeCombo.addItem(strings[8]);
			}

			if (this.pickPlane == PickPlaneEnum.Sparse) {
				this.modeCombo.addItem(strings[32]);
			}

			if (this.pickPlane == PickPlaneEnum.Shot) {
				this.secondaryCheck.setText(strings[11]);
			}

			if (this.pickPlane == PickPlaneEnum.Receiver) {
				this.secondaryCheck.setText(strings[38]);
			}

			// The secondary box is hidden only for Bin; its text changes only for Shot and
			// Receiver.
			this.secondaryCheck.setVisible(this.pickPlane != PickPlaneEnum.Bin);
			this.modeCombo.addItem(strings[39]);
			this.modeCombo.setSelectedIndex(oldIndex);

			if (this.pickPlane == PickPlaneEnum.Shot) {
				this.modeCombo.addItem(strings[16]);
			}

			if (this.pickPlane == PickPlaneEnum.Receiver) {
				this.modeCombo.addItem(strings[36]);
			}

			this.updating = false;
			this.reloadNames();
			this.refreshPaint(true);
			this.updateHandlers();
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	/**
	 * Returns an empty vertical layout; nothing here adds content to it.
	 */
	protected JComponent createContentPanel() {
		try
		{
			LinearLayoutWidget content = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			return content;
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
			return null;
		}
	}

	@Override
	public void itemStateChanged(ItemEvent event) {
		try {
			do
			{
				if (event.getSource() != this.modeCombo) {
					break;
				}

				// Ignored while the combo is being repopulated or before the first setPickPlane,
				// since updating is true then.
				if (this.updating) {
					break;
				}

				this.updateHandlers();
			}
			while (false);
		} catch(Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			RefractionModel model = RefractionModel.getInstance();
			do
			{
				if (event.getSource() == this.secondaryCheck) {
					this.refreshPaint(false);
					break;
				}
				if (event.getSource() == this.filterCheck || event.getSource() == this.enabledCheck) {
					this.refreshPaint(false);
					break;
				}

				if (event.getSource() == this.connectCheck) {
					this.updateHandlers();
					break;
				}

				if (event.getSource() == this.labelsCheck) {
					this.paintState.labelsOn = this.labelsCheck.isSelected();
					this.plot.repaint();
					break;
				}

				if (event.getSource() == this.reloadButton) {
					this.reloadNames();
					break;
				}

				if (event.getSource() == this.refreshButton) {
					this.refreshPaint(false);
					break;
				}

				// Applying clears the model curve, updates the model, then broadcasts
				// ProjectPolygonModified, which is one of the messages handleMessenger repaints
				// on.
				if (this.applyButton == event.getSource()) {
					CurvePaintable curve = model.getCurve();
					curve.clear();
					model.updateModel();
					Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, this);
					break;
				}
			}
			while (false);
		} catch(Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	/**
	 * These four getters read the last bin and world position stored in the bin handler that
	 * updateHandlers creates.
	 */
	public int getBinX() {
		return this.binHandler.binX;
	}

	public int getBinY() {
		return this.binHandler.binY;
	}

	public double getWorldX() {
		return this.binHandler.worldX;
	}

	public double getWorldY() {
		return this.binHandler.worldY;
	}

	/**
	 * Routes each handler notification by identity: the name combo repaints, the point handler
	 * reports picked or moved locations, the polygon handler replaces the model curve, the shot
	 * handler reports shot or receiver indices, and the bin handler reports bins, ensembles or
	 * nearest points. Outside strict mode each listener loop stops after the first entry.
	 */
	public void handleGenericObjectListener(Object handler, Object data) {
		boolean strict = RuntimeFlags.isStrictMode();

		try
		{
			do
			{
				if (handler == this.stringCombo) {
					this.refreshPaint(false);
					break;
				}

				RefractionModel model = RefractionModel.getInstance();
				if (handler == this.pointHandler) {
					// A point handler that is no longer ready reports a move only once it has
					// completed, and the mode combo is reset to index 0 first; a ready handler
					// reports a pick.
					if (!this.pointHandler.ready) {
						if (this.pointHandler.completed) {
							this.modeCombo.setSelectedIndex(0);

							for (WeakReference<PickListener> weak : this.listeners) {
								PickListener callback = weak.get();

								if (callback != null) {
									if (this.pickPlane == PickPlaneEnum.Shot) {
										callback.onShotLocationMoved(this.pointHandler.worldX, this.pointHandler.worldY);
									}

									if (this.pickPlane == PickPlaneEnum.Receiver) {
										callback.onReceiverLocationMoved(this.pointHandler.worldX, this.pointHandler.worldY);
									}
								}

								if (!strict) {
									break;
								}
							}
						}

						break;
					}

					for (WeakReference<PickListener> weak : this.listeners) {
						PickListener callback = weak.get();

						if (callback != null) {
							if (this.pickPlane == PickPlaneEnum.Shot) {
								callback.onShotLocationPicked(this.pointHandler.worldX, this.pointHandler.worldY);
							}

							if (this.pickPlane == PickPlaneEnum.Receiver) {
								callback.onReceiverLocationPicked(this.pointHandler.worldX, this.pointHandler.worldY);
							}
						}

						if (!strict) {
							break;
						}
					}
					break;
				}

				if (handler == this.polygonHandler) {
					if (this.polygonHandler.drawing) {
						break;
					}

					if (!this.polygonHandler.closed) {
						break;
					}

					// Fewer than three vertices cannot form an area, so such polygons are dropped
					// without touching the curve.
					int count = this.polygonHandler.vertexCount();

					if (this.polygonHandler.vertexCount() < 3) {
						break;
					}

					CurvePaintable curve = RefractionModel.getInstance().getCurve();
					curve.x = new double[count];
					curve.y = new double[count];

					for (int index = 0; index < count; ++index) {
						curve.x[index] = this.polygonHandler.vertexX(index);
						curve.y[index] = this.polygonHandler.vertexY(index);

						if (!strict) {
							return;
						}
					}

					// The model is updated only after both coordinate arrays are filled, and the
					// broadcast then tells other views that the polygon changed.
					RefractionModel.getInstance().updateModel();
					Messenger.broadcast(Messenger.Message.ProjectPolygonModified, handler, null);
					break;
				}

				PickListener callback = null;

				if (handler == this.shotHandler) {
					if (this.pickPlane == PickPlaneEnum.Receiver) {
						int index = this.shotHandler.index;

						// A negative index means the click matched no point, so no callback is
						// made.
						if (index < 0) {
							break;
						}

						for (WeakReference<PickListener> weak : this.listeners) {
							callback = weak.get();

							if (!strict) {
								if (callback != null) {
									// Outside strict mode a non-negative offset triggers
									// onOffsetSelected before onShotSelected; in strict mode each
									// listener gets onReceiverSelected only when the offset is
									// negative.
									if (this.shotHandler.offset >= 0) {
										callback.onOffsetSelected(index, this.shotHandler.offset);
									}

									callback.onShotSelected(index);
								}

								break;
							}

							if (callback != null) {
								if (this.shotHandler.offset < 0) {
									callback.onReceiverSelected(index);
								}
							}
						}

						break;
					}

					if (this.pickPlane == PickPlaneEnum.Shot) {
						int index = this.shotHandler.index;

						if (index < 0) {
							break;
						}

						for (WeakReference<PickListener> weak : this.listeners) {
							callback = weak.get();

							if (callback != null) {
								if (this.shotHandler.offset >= 0) {
									callback.onOffsetSelected(index, this.shotHandler.offset);
								}

								// In strict mode onShotSelected is sent only for a negative
								// offset; outside it, after any offset callback as well.
								if (this.shotHandler.offset < 0 || !strict) {
									callback.onShotSelected(index);
								}
							}

							if (!strict) {
								break;
							}
						}
					}

					break;
				}

				if (handler == this.binHandler) {
					// The 2D bin index is looked up from the world position and needs the data
					// flag plus a grid in the model.
					if (this.pickPlane == PickPlaneEnum.Bin && this.hasData && model.hasGrid()) {
						int index = model.getGridModel().indexAt(this.binHandler.worldX, this.binHandler.worldY);

						if (this.binHandler.broadcast) {
							Messenger.broadcastBin2DSelected(this, index);
						}

						if (!this.binHandler.broadcast || !strict) {
							for (WeakReference<PickListener> weak : this.listeners) {
								callback = weak.get();

								if (!strict) {
									if (callback != null) {
										callback.onReceiverSelected(index);
									}

									return;
								}

								if (callback != null) {
									callback.onBinSelected(index);
								}
							}
						}
					}

					if (this.pickPlane == PickPlaneEnum.Sparse && this.hasData && model.isSparseReady()) {
						RefractionModel model2 = RefractionModel.getInstance();
						SparseCmpGatherManager gathers = RefractionModel.getInstance().getSparseCmpGatherManager();

						// The nearest CMP is loaded into the widget's own ensemble, then headers
						// are filled and the model prepares and finishes it, in that order, before
						// listeners are told.
						gathers.selectNearestCMP(this.binHandler.worldX, this.binHandler.worldY, this.ensemble);
						model2.getTraceData().traceTable().fillEnsembleHeaders(this.ensemble);
						model2.prepareEnsemble(this.ensemble, true, true);
						model2.finishEnsemble(this.ensemble);

						for (WeakReference<PickListener> weak : this.listeners) {
							callback = weak.get();

							if (!strict) {
								break;
							}

							if (callback != null) {
								callback.onEnsembleChanged(this.ensemble);
							}
						}
					}

					if (this.pickPlane == PickPlaneEnum.Bin && this.hasData && model.isSparseReady()) {
						// Setting the world location updates the grid conversion, whose inline and
						// crossline values are read immediately after.
						model.gridConversion().setWorldLocation(this.binHandler.worldX, this.binHandler.worldY);

						int binX = model.gridConversion().inlineCoord;
						int binY = model.gridConversion().crosslineCoord;

						if (this.binHandler.broadcast) {
							Messenger.broadcastBin3DSelected(this, binX, binY);

							if (strict) {
								break;
							}
						}

						for (WeakReference<PickListener> weak : this.listeners) {
							callback = weak.get();

							if (!strict) {
								break;
							}

							if (callback != null) {
								callback.onBin3DSelected(binX, binY);
							}
						}
					}

					if (this.pickPlane == PickPlaneEnum.Shot) {
						// Nearest-point lookup uses the handler's integer bin position, not its
						// world position; a negative result means no point.
						int index = this.shotPaintable.nearestPoint(this.binHandler.binX, this.binHandler.binY);

						if (index < 0) {
							break;
						}

						if (this.binHandler.broadcast) {
							Messenger.broadcastShotSelected(this, index);

							if (strict) {
								break;
							}
						}

						for (WeakReference<PickListener> weak : this.listeners) {
							callback = weak.get();

							if (!strict) {
								if (callback != null) {
									callback.onReceiverSelected(index);
								}

								break;
							}

							if (callback != null) {
								callback.onShotSelected(index);
							}
						}
					}

					if (this.pickPlane == PickPlaneEnum.Receiver) {
						int index = this.receiverPaintable.nearestPoint(this.binHandler.binX, this.binHandler.binY);

						if (index < 0) {
							break;
						}

						if (this.binHandler.broadcast) {
							Messenger.broadcastReceiverSelected(this, index);

							if (strict) {
								break;
							}
						}

						for (WeakReference<PickListener> weak : this.listeners) {
							callback = weak.get();

							if (!strict) {
								break;
							}

							if (callback != null) {
								callback.onReceiverSelected(index);
							}
						}
					}
				}
			}
			while (false);
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	/**
	 * Callbacks for pick results: indices refer to rows of the plotted shot or receiver layer, x
	 * and y are world coordinates from the point handler, and onEnsembleChanged passes the
	 * widget's own reused ensemble.
	 */
	public interface PickListener {
		void onEnsembleChanged(Ensemble ensemble);

		void onBinSelected(int bin);

		void onBin3DSelected(int binX, int binY);

		void onShotSelected(int index);

		void onOffsetSelected(int index, int offset);

		void onShotLocationPicked(double x, double y);

		void onShotLocationMoved(double x, double y);

		void onReceiverSelected(int index);

		void onReceiverLocationPicked(double x, double y);

		void onReceiverLocationMoved(double x, double y);
	}
}
