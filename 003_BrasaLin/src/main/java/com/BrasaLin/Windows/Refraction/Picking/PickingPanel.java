/*
 * Builds a Swing panel that plots shot, receiver or bin positions from the refraction model's
 * database and turns clicks on that plot into pick events. A plane chosen with setPlane and a
 * move-mode combo decide three things: which tables createPaintable queries, which user event
 * handler updateHandlers installs on the canvas, and which PickListener callback
 * handleGenericObjectListener fires. The handlers are created once and report back to this panel,
 * which routes each event by its sender. redraw rebuilds every paintable and then calls
 * updateHandlers, because the shot handler must point at the LinePlot that redraw has just made.
 * Project messages from Messenger and changes to the checkboxes or combos lead back into redraw or
 * updateHandlers.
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
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.BrasaLin.Windows.Java2D.Highlight;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.Paintables.LinePlot;
import com.BrasaLin.Windows.Java2D.Paintables.PaintState;
import com.BrasaLin.Windows.Java2D.Paintables.CurvePaintable;
import com.BrasaLin.Windows.Java2D.Paintables.CmpGatherPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.Abstract_KeyEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ControlPointHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ShotHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointPickHandler;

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

public class PickingPanel extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener, ItemListener, Messenger.Listener
	{

	// String table used by this panel, decoded once when the class is loaded.
	private static final String[] LABELS;

	/**
	 * Splits the encoded text into chunks, XORs each char with a per-pass key and a position mask,
	 * and interns the result into the next slot of the 44-entry table. After each chunk, the char
	 * that follows it gives the next chunk's length. The first pass uses key 53. When its text
	 * runs out, position and chunk length are reset and a second pass runs with key 66. Mode 0
	 * marks that second pass, and only its end assigns LABELS.
	 */
	static
		{
		String[] strings = new String[44];
		// Slots that are never decoded hold an empty string rather than null, so the field
		// initialisers that index LABELS cannot pick up a null.
		java.util.Arrays.fill(strings, "");
		int index = 0;
		String encoded = "";
		int length = ""
			.length();
		char chunkLength = '\r';
		int position = -1;
		outer: while (true)
			{
			int key = 53;
			position++;
			String chunk = position + chunkLength <= length ? encoded.substring(position, position + chunkLength) : "";
			int mode = -1;
			while (true)
				{
				int currentMode = mode;
				int modeCopy = mode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				char[] buffer = chars;
				int currentKey = key;
				int charIndex = 0;
				while (true)
					{
					int remaining = charCount;
					char[] bufferAlias = buffer;
					int keyAlias = currentKey;
					charCount = remaining;
					if (remaining <= charIndex)
						{
						String decoded = new String(buffer).intern();
						int countAlias = charCount;
						switch (currentMode)
							{
							case 0:
								strings[index++] = decoded;
								if ((position += chunkLength) < length)
									{
									chunkLength = encoded.charAt(position);
									break;
									}
								LABELS = strings;
								break outer;
							default:
								strings[index++] = decoded;
								if ((position += chunkLength) < length)
									{
									chunkLength = encoded.charAt(position);
									continue outer;
									}
								encoded = "";
								length = ""
									.length();
								chunkLength = '\r';
								position = -1;
								break;
							}
						key = 66;
						position++;
						chunk = position + chunkLength <= length ? encoded.substring(position, position + chunkLength) : "";
						mode = 0;
						break;
						}
					char[] target = buffer;
					int xorKey = currentKey;
					int offset = charIndex;
					char original = target[offset];
					int mask;
					// The mask cycles with period 7 over the index of the char within its chunk,
					// so equal chars at different offsets decode differently.
					switch (charIndex % 7)
						{
						case 0:
							mask = 96;
							break;
						case 1:
							mask = 100;
							break;
						case 2:
							mask = 38;
							break;
						case 3:
							mask = 123;
							break;
						case 4:
							mask = 13;
							break;
						case 5:
							mask = 63;
							break;
						default:
							mask = 48;
							break;
						}
					// The pass key and the positional mask are XORed together first, then applied
					// to the char in place in the chunk's buffer.
					target[offset] = (char) (original ^ (xorKey ^ mask));
					charIndex++;
					}
				}
			}
		}

	// Receives the picks made on the plot.
	public interface PickListener
		{
		/**
		 * Implementations are held only through weak references, so a listener that nothing else
		 * keeps alive stops receiving calls.
		 */
		public void onEnsembleChanged(Ensemble ens);
		public void onTraceSelected(int traceIndex);
		public void onGridSelected(int ix, int iy);
		public void onReceiverSelected(int rid);
		public void onBinSelected(int iBinX, int iBinY);
		public void onWorldPointAdded(double x, double y);
		public void onWorldPointMoved(double x, double y);
		public void onShotSelected(int sid);
		public void onWorldPointSelected(double x, double y);
		public void onWorldPointReleased(double x, double y);
		}
	// Location of the last click of the bin event handler, in pixels and in world coordinates.
	public int getBinX()
		{ return binEventHandler.pixelX; }
	public int getBinY()
		{ return binEventHandler.pixelY; }
	public double getBinWorldX()
		{ return binEventHandler.worldX; }
	public double getBinWorldY()
		{ return binEventHandler.worldY; }
	//
    protected JButton m_redrawButton;
	/**
	 * Each entry is dereferenced at dispatch time. Collected entries return null and are skipped,
	 * but they are never removed from the list.
	 */
	protected ArrayList<WeakReference<PickListener>> pickListeners = new ArrayList<WeakReference<PickListener>>();
	/**
	 * Starts as Shot until setPlane is called, so the constructor's first reloadStrings and redraw
	 * use the Shot tables.
	 */
	protected PickPlaneEnum plane = PickPlaneEnum.Shot;
	public PlotPanel getPlotWidget()
		{ return plotWidget; }
	protected PlotPanel plotWidget;
	// A button that reloads the combo string list.
	protected JButton m_reload;
	// The actual combo list.
	protected ComboStringListWrapper m_comboList = new ComboStringListWrapper(LABELS[33]);
	// The strings in the combo list.
	protected ArrayList<String> stringList = null;

	/**
	 * Toggling it only changes gatherPaintable.labelsOn and repaints; no query is re-run.
	 */
	protected JCheckBox m_showLabels = new JCheckBox(LABELS[21]);
	protected JCheckBox m_showCurrentOnly = new JCheckBox(LABELS[8]);
	protected JCheckBox m_showSecondaryPaint = new JCheckBox(LABELS[30]);
	/**
	 * Only affects createPaintable when the table has the column it checks for; otherwise points
	 * are never drawn filtered.
	 */
	protected JCheckBox m_useMatching = new JCheckBox(LABELS[38]);
    protected JCheckBox m_showEnsemble = new JCheckBox(LABELS[28]);
	protected JComboBox<String> m_moveMode = new JComboBox<String>();

	protected JButton m_applyButton;
	/**
	 * Both LinePlots are replaced on every redraw and read afterwards by updateHandlers and by
	 * nearestPoint lookups in handleGenericObjectListener. Either can be null when the current
	 * plane did not build it.
	 */
	protected LinePlot m_currentPoints = null;
	protected LinePlot m_allPoints = null;
    public Ensemble getEnsemble()
    {
        return m_ensemble;
    }
    public PickingPanel(PickListener pickListener)
		{
		super(LinearLayoutWidget.Direction.Vertical, 0, null);
		try
			{
			// A weak reference only: the caller must keep its own strong reference, or picks stop
			// reaching it.
			pickListeners.add(new WeakReference<PickListener>(pickListener));

			// Horizontal layout the buttons.
			LinearLayoutWidget buttonArea = LinearLayoutWidget.horz(0, null);
			buttonArea.addComponent(m_showLabels, 0);
			buttonArea.addComponent(m_showCurrentOnly, 0);
			buttonArea.addComponent(m_useMatching, 0);
			buttonArea.addComponent(m_showSecondaryPaint, 10);

	        // All three checkboxes register this panel, so actionPerformed decides per source
	        // whether to redraw or only repaint.
	        m_useMatching.setSelected(true);
	        m_useMatching.addActionListener(this);
	        //
	        m_showLabels.setSelected(true);
			m_showLabels.addActionListener(this);
			//
			m_showCurrentOnly.setSelected(true);
			m_showCurrentOnly.addActionListener(this);
			//
			m_showSecondaryPaint.setSelected(true);
			m_showSecondaryPaint.addActionListener(this);

			GridLayoutWidget g = createGridLayoutWidget(0, 0);
			int y = 0;
			m_redrawButton = g.createButton(LABELS[1], this, y, 0);
            g.addComponent(buttonArea, y, 1, 0.0, 0.0);
            //
			++y;
			m_reload = g.createButton(LABELS[17], this, y, 0);
			g.addComponent(m_comboList, y, 1, 0.0, 10.0, 1, 2);
			// Selecting a column makes the combo call handleGenericObjectListener with the combo
			// as sender, which redraws.
			m_comboList.listener().addListener(this);
			//
			++y;
			m_applyButton = g.createButton(LABELS[4], this, y, 0);
			g.addComponent(m_moveMode, y, 1, 0.0, 10.0, 1, 2);
			// The constructor fills two items, so index 2, the point-placing mode, only exists
			// after setPlane adds a third item for the Shot or Receiver plane.
			m_moveMode.addItem(LABELS[40]);
			m_moveMode.addItem(LABELS[39]);
			m_moveMode.setSelectedIndex(0);
			// Item changes go to itemStateChanged, which reinstalls the canvas handlers unless
			// setPlane is rebuilding the list.
			m_moveMode.addItemListener(this);
			//
			plotWidget = new PlotPanel(true);
			plotWidget.setAxesVisible(false, false);
			plotWidget.setGridVisible(true, true);
			//
	        m_showEnsemble.setSelected(false);

	        m_showEnsemble.addActionListener(this);
	        this.addComponent(m_showEnsemble, 0);
			//
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
			addComponent(plotWidget, 10);
			// add the strings to the combo string list.
			reloadStrings();
			// Redraw the plot canvas.
			redraw(true);
			// Runs again after redraw, which already ends with updateHandlers; the handler set is
			// rebuilt from scratch each time, so repeating it is harmless.
			updateHandlers();
			// Listen for project changes.
			Messenger.singleton().addListener(this);
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
    /**
     * Extra event handler that is installed on the canvas.
     */
    protected Abstract_KeyEventHandler userEventHandler = null;
    /**
     * The handler is added first on each rebuild in updateHandlers, ahead of the panel's own
     * handlers. Passing null removes it at the next rebuild.
     */
    public void setUserEventHandler(Abstract_KeyEventHandler eventHandler)
    {
        try
        {
            userEventHandler = eventHandler;
            updateHandlers();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
	/**
	 * Reused buffer: each Sparse-plane pick refills this same object before it is passed to
	 * listeners, so listeners that keep it see later picks.
	 */
	protected Ensemble m_ensemble = new Ensemble();
    public void handleMessenger(Messenger.Message message, Object data1, Object data2)
    {
        try
        {
            boolean needRedraw = false;
            // Each of these six geometry and project messages does a full redraw(false), which
            // clears the canvas and re-runs every table query for the current plane.
            if (message == Messenger.Message.ProjectPolygonModified ||
                message == Messenger.Message.ProjectVersionChanged ||
                message == Messenger.Message.ReceiverGeometryChanged ||
                message == Messenger.Message.ShotGeometryChanged ||
                message == Messenger.Message.ShotKilled ||
                message == Messenger.Message.ReceiverKilled
               )
            {
                needRedraw = true;
            }

            if (needRedraw)
                redraw(false);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
	public void clearView()
		{
		try
			{
			// Failures here are swallowed without being reported, unlike most other methods.
			getPlotWidget().getCanvas().clear();
			}
		catch (Exception e)
			{
			}
		}
	public void refreshView()
		{
		try
			{
			getPlotWidget().getCanvas().refresh();
			}
		catch (Exception e)
			{
			}
		}
	public void addPickListener(PickListener pickListener)
		{
		try
			{
			// Null is filtered out here, but the constructor adds its argument without this check.
			if (pickListener != null)
				pickListeners.add(new WeakReference<PickListener>(pickListener));
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	protected DatabaseConnection getDataSource()
		{
		try
			{
			// Returns null when the model lookup throws. Callers dereference the result inside
			// their own try blocks, so the failure ends up in ExceptionMonitor there.
			return RefractionModel.getInstance().getDatabase();
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			return null;
			}
		}
	/**
	 * Builds one LinePlot from a query on tableName; statMap is tableName with a fixed suffix and
	 * is passed into every SQL template. With a null filter only the unfiltered query at the end
	 * runs. With a filter, filtered becomes true only when the table is one of the two recognised
	 * ones, that table has the checked column, and matching is ticked. Returns null when any query
	 * or lookup fails.
	 */
	protected LinePlot createPaintable(String tableName, String xColumn, String yColumn, String filter)
		{
        boolean dbMode = RuntimeFlags.isStrictMode();
		try
			{
			LinePlot paintable = new LinePlot();
			String statMap = tableName + LABELS[7];
			paintable.reset();
			paintable.filtered = false;
			RefractionModel C = RefractionModel.getInstance();
			boolean hasField = false;
			// hasField stays false for any other table name, so such tables are never drawn
			// filtered.
			if (tableName.equalsIgnoreCase(LABELS[27]))
				hasField = C.shotTable().column_exists(LABELS[32]);
			if (tableName.equalsIgnoreCase(LABELS[12]))
				hasField = C.receiverTable().column_exists(LABELS[32]);

			if (filter != null)
				{
				paintable.filtered = hasField && this.m_useMatching.isSelected();
				String sqlString = "";
				if (paintable.filtered)
					{
					sqlString = String.format(LABELS[25], LABELS[18], LABELS[2], LABELS[32], LABELS[26], xColumn,
						yColumn, filter, statMap, tableName);
					// With the flag off, the filtered template is replaced by the plain filter
					// template, so filtered can be true while the SQL is unfiltered.
					if (!dbMode)
						{
						sqlString = String.format(LABELS[11], LABELS[6], LABELS[36], xColumn, yColumn, filter,
							statMap, tableName);
						}
					}
				else
					{
					sqlString = String.format(LABELS[11], LABELS[6], LABELS[36], xColumn, yColumn, filter,
						statMap, tableName);
					}
				// Row counts are capped at Pecos.MaxQueryRowCount, so very large tables are
				// plotted only in part.
				Table_Abstract q = getDataSource().query(tableName, sqlString, Pecos.MaxQueryRowCount);
				paintable.setTable(q);
				paintable.setColumn(filter);
				paintable.showSymbols = true;
				paintable.symbol = Java2D_PointSymbol.FilledSquare;

				paintable.labelled = m_showSecondaryPaint.isSelected();
				// Otherwise the paintable is rebuilt below without a filter.
				if (dbMode)
					{
					paintable.setXColumn(xColumn);
					paintable.setYColumn(yColumn);
					return paintable;
					}
				}
			// Reached when the filter is null, or when the strict flag is off. In that second case
			// the same paintable is reused: its table, colours and symbol are overwritten, while
			// the filtered flag and the filter column set above are kept.
			String sqlString = String.format(LABELS[43], xColumn, yColumn, statMap, tableName);
			Table_Abstract q = getDataSource().query(tableName, sqlString, Pecos.MaxQueryRowCount);
			paintable.setTable(q);
			paintable.showSymbols = false;
			paintable.color = Color.LIGHT_GRAY;
			paintable.symbol = Java2D_PointSymbol.Plus;
			paintable.labelled = false;
			paintable.setXColumn(xColumn);
			paintable.setYColumn(yColumn);
			return paintable;
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			return null;
			}
		}
	public void setCursorLocation(int x, int y)
		{
		try
			{
			// redraw resets these coordinates, so a cursor set here lasts only until the next
			// redraw.
			gatherPaintable.y = y;
			gatherPaintable.x = x;
			plotWidget.repaint();
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	public void setDisplayEnsemble(Ensemble ens)
		{
		try
			{
			// Ignore the ensemble while a user point is being placed.
			if (m_userShotField != null && m_userShotField.active && m_userShotField.ready)
				return;
			//
			gatherPaintable.ensemble = ens;
			// A repaint only, so the ensemble overlay changes without re-running any table query.
			plotWidget.repaint();
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	public void onComboChanged()
		{
		try
			{
			boolean refresh = false;
			// Nothing happens until reloadStrings has found column names for the current plane.
			if (stringList == null)
				return;
			String tableName = m_comboList.getSelectedString();
			// Only two exact names and two name prefixes trigger a redraw. Any other column change
			// waits for the combo listener path or the redraw button.
			if (tableName.equalsIgnoreCase(LABELS[3]))
				refresh = true;
			else if (tableName.equalsIgnoreCase(LABELS[19]))
				refresh = true;
			else if (tableName.startsWith(LABELS[16]))
				refresh = true;
			else if (tableName.startsWith(LABELS[15]))
				refresh = true;
			if (refresh)
				redraw(false);
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	public void clearPendingPaints()
		{
		// Entries queued through addPaintable are re-added on every redraw until this is called.
		pendingPaints.clear();
		}
	protected ArrayList<Highlight> pendingPaints = new ArrayList<Highlight>();
	/**
	 * Queues the drawable rather than drawing it; it reaches the canvas at the next redraw, tagged
	 * with collectionID, and stays queued across redraws. A null drawable is ignored.
	 */
	public void addPaintable(Drawable paintable, int collectionID)
		{
		try
			{
			if (paintable == null)
				return;
			//
			Highlight p = new Highlight();
			p.drawable = paintable;
			p.index = collectionID;
			pendingPaints.add(p);
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}

		}
	/**
	 * Shared overlay state: redraw resets its cursor and plane and adds it to the canvas after all
	 * table plots. setCursorLocation, setDisplayEnsemble, the highlight setters and the labels
	 * checkbox change it and only repaint. updateHandlers passes its ensemble to the point
	 * handler.
	 */
	protected PaintState gatherPaintable = new PaintState();
	public void setHighlight(boolean val)
		{
		try
			{
			gatherPaintable.drawOverlay = val;
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	public void setSecondaryHighlight(boolean val)
		{
		try
			{
			gatherPaintable.fillEnabled = val;
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
    /**
     * Recomputed by every redraw from the two column names. handleGenericObjectListener reads it
     * to decide whether bin and sparse clicks are acted on.
     */
    protected boolean m_basemapMode = false;
    protected ControlPointHandler binEventHandler;
	protected ShotHandler pickEventHandler;
    protected PointPickHandler m_selectWPoly2;
	protected PointHandler m_userShotField;
	/**
	 * Rebuilds the canvas in this order: queued paintables, the closed basemap curve in basemap
	 * mode, the plane's table plots, then gatherPaintable on top. It then sets the layer style,
	 * labels and title, redraws the canvas and reinstalls the handlers. With hold true the canvas
	 * is not cleared first, but its paintable list is always emptied. The final refresh sits in
	 * its own try, so it runs even when the rebuild throws.
	 */
	public void redraw(boolean hold)
		{
		boolean bm = RuntimeFlags.isFastPath();
		try
			{
			// Reset the current cursor.
			gatherPaintable.y = -9999;
			gatherPaintable.x = -9999;
			if (hold == false)
				getPlotWidget().getCanvas().clear();
			Canvas canvas = plotWidget.getCanvas();
			canvas.clearPaintables();
			// Add the paintables queued through addPaintable.
			for (Highlight f : pendingPaints)
				{
				canvas.addPaintable(f.drawable, f.index);
				if (bm)
					return;
				}
			String xColumn = LABELS[31];
			String yColumn = LABELS[22];
			String filterKey = LABELS[23];
			// Until column names are loaded the fixed default key is used as both filter and plot
			// title.
			if (stringList != null)
				filterKey = m_comboList.getSelectedString();
			//
			gatherPaintable.xName = xColumn;
			gatherPaintable.yName = yColumn;
			m_basemapMode = false;
			if (xColumn.equalsIgnoreCase(LABELS[29]) && yColumn.equalsIgnoreCase(LABELS[5]))
				{
				m_basemapMode = true;
				}
			if (m_basemapMode)
				{
				// The model curve is drawn only once it is closed, for example after a polygon of
				// three or more points has been copied into it in handleGenericObjectListener.
				CurvePaintable p = RefractionModel.getInstance().getCurve();
				if (p.isClosed())
					{
					canvas.addPaintable(p, -9999);
					}
				}
			m_allPoints = null;
			m_currentPoints = null;
			// The plane branches below are mutually exclusive. Each one fills m_currentPoints from
			// LABELS[27], the table checked against shotTable(), and m_allPoints from LABELS[12],
			// the table checked against receiverTable(); Sparse uses two other tables. The Shot
			// and Receiver planes filter only their own table and build the other plane's plot,
			// unfiltered, only in basemap mode with the checkbox ticked.
			if (plane == PickPlaneEnum.Sparse)
				{
				m_currentPoints = createPaintable(LABELS[24], xColumn, yColumn, null);
				canvas.addPaintable(m_currentPoints, -9999);
				//
				m_allPoints = createPaintable(LABELS[9], xColumn, yColumn, null);
				canvas.addPaintable(m_allPoints, -9999);
				//
				SparseCmpGatherManager m = RefractionModel.getInstance().getSparseCmpGatherManager();
				// A gather overlay is added only when the manager holds at least one gather.
				if (m.size() > 0)
					{
					CmpGatherPaintable p = new CmpGatherPaintable(m);
					canvas.addPaintable(p, -9999);
					}
				}
			//==================== Viewing CMP bins =================//
			if (plane == PickPlaneEnum.Bin)
				{
				m_currentPoints = createPaintable(LABELS[27], xColumn, yColumn, filterKey);
				canvas.addPaintable(m_currentPoints, -9999);
				//
				m_allPoints = createPaintable(LABELS[12], xColumn, yColumn, filterKey);
				canvas.addPaintable(m_allPoints, -9999);
				}

			//=================== Shot plane ======================//
			if (plane == PickPlaneEnum.Shot)
				{
				// The other plane...
				if (m_basemapMode && m_showCurrentOnly.isSelected())
					{
					m_allPoints = createPaintable(LABELS[12], xColumn, yColumn, null);
					canvas.addPaintable(m_allPoints, -9999);
					}
				//
				m_currentPoints = createPaintable(LABELS[27], xColumn, yColumn, filterKey);
				canvas.addPaintable(m_currentPoints, -9999);
				}

			//=================== Receiver plane ====================//
			if (plane == PickPlaneEnum.Receiver)
				{
				// The other plane...
				if (m_basemapMode && m_showCurrentOnly.isSelected())
					{
					m_currentPoints = createPaintable(LABELS[27], xColumn, yColumn, null);
					canvas.addPaintable(m_currentPoints, -9999);
					}
				//
				m_allPoints = createPaintable(LABELS[12], xColumn, yColumn, filterKey);
				canvas.addPaintable(m_allPoints, -9999);
				}

			//==================== Offset plane =================//
			if (plane == PickPlaneEnum.Offset)
				{
				m_currentPoints = createPaintable(LABELS[27], xColumn, yColumn, filterKey);
				canvas.addPaintable(m_currentPoints, -9999);
				//
				m_allPoints = createPaintable(LABELS[12], xColumn, yColumn, filterKey);
				canvas.addPaintable(m_allPoints, -9999);
				}

			gatherPaintable.pickPlane = plane;
			canvas.addPaintable(gatherPaintable, -9999);

			// When the strict-path flag is set, the Normal call below also runs after Basemap, so
			// the second setLayerKind call decides the result.
			if (m_basemapMode)
				canvas.getStyles().setLayerKind(ChartStyles.LayerKind.Basemap);
			if (!m_basemapMode || bm)
				canvas.getStyles().setLayerKind(ChartStyles.LayerKind.Normal);
			plotWidget.setXLabel(xColumn);
			plotWidget.setYLabel(yColumn);
			plotWidget.setTitle(filterKey);
			//
			canvas.redraw();
			// Now handle the user event drawing.
			updateHandlers();
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		try
			{
			getPlotWidget().getCanvas().refresh();
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	/* Installs the event handler that matches the selected move mode
	 * and the current plane.
	 */
	protected void updateHandlers()
		{
		// Each call clears all canvas handlers and installs at most the user handler plus one of
		// the panel's own. The panel's handlers are created lazily once, register this panel, and
		// persist between calls with their state.
		boolean bm = RuntimeFlags.isStrictMode();
		try
			{
			Canvas canvas = plotWidget.getCanvas();
			canvas.clearHandlers();
			canvas.resetInteraction();
			// Add current user event if we have one.
			if (userEventHandler != null)
				canvas.addEventHandler(userEventHandler);
			if (m_userShotField == null)
				{
				m_userShotField = new PointHandler();
				m_userShotField.addListener(this);
				}
			if (pickEventHandler == null)
				{
				pickEventHandler = new ShotHandler(canvas);
				pickEventHandler.addListener(this);
				}
			// Mirrors the ensemble checkbox on every rebuild, which is why toggling it only calls
			// updateHandlers.
			pickEventHandler.connected = m_showEnsemble.isSelected();
			if (binEventHandler == null)
				{
				binEventHandler = new ControlPointHandler(1);
				binEventHandler.addListener(this);
				}
			// Index 2 exists only on the Shot and Receiver planes after setPlane. start receives
			// the ensemble from gatherPaintable, and the handler is installed only if start left
			// it active.
			if (m_moveMode.getSelectedIndex() == 2)
				{
				m_userShotField.active = false;
				if (plane == PickPlaneEnum.Shot)
					m_userShotField.start(gatherPaintable.ensemble, LABELS[27]);
				if (plane == PickPlaneEnum.Receiver)
					m_userShotField.start(gatherPaintable.ensemble, LABELS[12]);
				if (m_userShotField.active)
					{
					canvas.addEventHandler(m_userShotField);
					if (bm)
						return;
					}
				System.err.println(LABELS[34]);
				}
			else if (m_moveMode.getSelectedIndex() == 0)
				{
                // Same for bin and Sparse planes
                if (plane == PickPlaneEnum.Bin || plane == PickPlaneEnum.Sparse)
                {
					canvas.addEventHandler(binEventHandler);
                }
				// Receiver plane only
				else if (plane == PickPlaneEnum.Receiver)
					{
					canvas.addEventHandler(pickEventHandler); // add to collection.
					// Receiver picks search m_allPoints and shot picks search m_currentPoints,
					// matching the tables redraw loads into each field. The Offset plane gets no
					// handler in this mode.
					pickEventHandler.paintable = m_allPoints;
					} // end receiver
				else if (plane == PickPlaneEnum.Shot)
					{
					canvas.addEventHandler(pickEventHandler); // add to collection.
					pickEventHandler.paintable = m_currentPoints;
					} // end shot
				} // end mode == 0
			else if (m_moveMode.getSelectedIndex() == 1)
				{
				// Created once with broadcast on; it keeps its vertices between rebuilds because
				// only the canvas registration is cleared.
				if (m_selectWPoly2 == null)
					{
					m_selectWPoly2 = new PointPickHandler();
					m_selectWPoly2.addListener(this);
					m_selectWPoly2.broadcast = true;
					}
				canvas.addEventHandler(m_selectWPoly2);
				}
			} // end update handlers.
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	public void reloadStrings()
		{
		try
			{
			// Cleared first so that, for an unmatched plane or a failed query, the combo is left
			// empty and disabled and onComboChanged and redraw fall back to their defaults.
			stringList = null;
			if (plane == PickPlaneEnum.Shot)
				stringList = getDataSource().getColumnNames(LABELS[27]);
			if (plane == PickPlaneEnum.Receiver)
				stringList = getDataSource().getColumnNames(LABELS[12]);
			if (plane == PickPlaneEnum.Bin)
				stringList = getDataSource().getCommonColumnNames(LABELS[12], LABELS[27]);
			if (plane == PickPlaneEnum.Sparse)
				stringList = getDataSource().getCommonColumnNames(LABELS[12], LABELS[27]);
			if (plane == PickPlaneEnum.Offset)
				stringList = getDataSource().getCommonColumnNames(LABELS[12], LABELS[27]);
			m_comboList.removeAllItems();
			m_comboList.setEnabled(stringList != null);
			if (stringList != null)
				m_comboList.setStringArray(stringList);
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	protected boolean m_activateHandler = true;
	/**
	 * Rebuilds the move-mode items for the new plane and tries to keep the previous index, then
	 * reloads the column list, redraws and reinstalls the handlers. The plane-specific item comes
	 * first, so index 0 is always the plane's own pick mode when there is one.
	 */
	public void setPlane(PickPlaneEnum _plane)
		{
		try
			{
			plane = _plane;
			// While true, itemStateChanged ignores the selection events that removeAllItems,
			// addItem and setSelectedIndex fire here; updateHandlers runs once at the end instead.
			m_activateHandler = true;
			int oldMoveMode = m_moveMode.getSelectedIndex();
			m_moveMode.removeAllItems();
			if (plane == PickPlaneEnum.Shot)
				{
				m_moveMode.addItem(LABELS[0]);
				}
			if (plane == PickPlaneEnum.Receiver)
				{
				m_moveMode.addItem(LABELS[20]);
				}
			if (plane == PickPlaneEnum.Bin)
				{
				m_moveMode.addItem(LABELS[14]);
				}
			if (plane == PickPlaneEnum.Sparse)
				m_moveMode.addItem(LABELS[41]);
			if (plane == PickPlaneEnum.Shot)
				m_showCurrentOnly.setText(LABELS[35]);
			if (plane == PickPlaneEnum.Receiver)
				m_showCurrentOnly.setText(LABELS[10]);
			// Hidden only on the Bin plane; on the Sparse and Offset planes it keeps whatever text
			// it had before.
			m_showCurrentOnly.setVisible(plane != PickPlaneEnum.Bin);

			m_moveMode.addItem(LABELS[37]);
			// Called while the list holds only the plane item and one shared item, so only an old
			// index of 0 or 1 can be selected here.
			m_moveMode.setSelectedIndex(oldMoveMode);
			if (plane == PickPlaneEnum.Shot)
				m_moveMode.addItem(LABELS[42]);
			if (plane == PickPlaneEnum.Receiver)
				m_moveMode.addItem(LABELS[13]);
			m_activateHandler = false;
			//
			reloadStrings();
			redraw(true);
			updateHandlers();
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	protected JComponent createPanel()
		{
		try
			{
			// A fresh empty vertical layout on each call.
			LinearLayoutWidget p = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			return p;
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			return null;
			}
		}
    /**
     * Updates the event handlers when the move mode combo changes.
     */
	@Override
	public void itemStateChanged(ItemEvent e)
		{
		try
			{
			// Only the move-mode combo matters here; this panel is registered with no other
			// ItemSelectable.
			if (e.getSource() != m_moveMode)
				return;
			if (m_activateHandler)
				return;
			updateHandlers();
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}
	@Override
	public void actionPerformed(ActionEvent e)
		{
		try
			{
			RefractionModel C = RefractionModel.getInstance();
			// These three change what createPaintable queries or how it styles points, so they
			// need a full redraw(false).
			if (e.getSource() == m_showCurrentOnly || e.getSource() == m_showSecondaryPaint
				|| e.getSource() == m_useMatching)
				redraw(false);
			else if (e.getSource() == m_showEnsemble)
				updateHandlers();
			else if (e.getSource() == m_showLabels)
				{
				gatherPaintable.labelsOn = m_showLabels.isSelected();
				plotWidget.repaint();
				}
			else if (e.getSource() == m_reload)
				{
				reloadStrings();
				}
			else if (e.getSource() == m_redrawButton)
				{
				redraw(false);
				}
			else if (m_applyButton == e.getSource())
				{
				// Empties the model curve, refreshes the model, and broadcasts a polygon change,
				// which is one of the messages handleMessenger answers with a redraw.
				C.getCurve().clear();
				C.updateModel();
				Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, this);
				}
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}
	/**
	 * This handles the GenericManager versions of selection changes.
	 */
	public void handleGenericObjectListener(Object sender, Object obj)
		{
		// Dispatches by sender in a fixed order: the column combo, the point handler, the polygon
		// handler, the shot pick handler, then the bin click handler. Each sender is checked
		// against the lazily created handler fields, so the checks only match once updateHandlers
		// has created them.
		boolean bm = RuntimeFlags.isStrictMode();
		try
			{
			if (sender == m_comboList)
				{
				// Reload the table that is selected, using the new query string.
				redraw(false);
				return;
				}
			RefractionModel C = RefractionModel.getInstance();
			// User is clicking at random points...
			if (sender == m_userShotField)
				{
				// ready reports a point being placed and completed reports a finished one. On
				// completion the move mode is set back to 0, which through itemStateChanged
				// reinstalls the normal pick handlers.
				if (m_userShotField.ready == true)
					{
					for (WeakReference<PickListener> listener : pickListeners)
						{
						PickListener l = listener.get();
						if (l != null)
							{
							if (plane == PickPlaneEnum.Shot)
								l.onWorldPointAdded(m_userShotField.worldX, m_userShotField.worldY);
							if (plane == PickPlaneEnum.Receiver)
								l.onWorldPointSelected(m_userShotField.worldX, m_userShotField.worldY);
							}
						if (!bm)
							return;
						} // end for
					}
				else if (m_userShotField.completed == true)
					{
					m_moveMode.setSelectedIndex(0);
					for (WeakReference<PickListener> listener : pickListeners)
						{
						PickListener l = listener.get();
						if (l != null)
							{
							if (plane == PickPlaneEnum.Receiver)
								l.onWorldPointReleased(m_userShotField.worldX, m_userShotField.worldY);
							if (plane == PickPlaneEnum.Shot)
								l.onWorldPointMoved(m_userShotField.worldX, m_userShotField.worldY);
							}
						if (!bm)
							return;
						} // end for
					}
				return;
				}

			// User has collected a polygon.
			if (sender == m_selectWPoly2)
				{
				// A polygon is accepted only once drawing has stopped, the ring is closed, and it
				// has at least three vertices.
				if (m_selectWPoly2.drawing)
					return;
				if (m_selectWPoly2.closed == false)
					return;

				int n = m_selectWPoly2.vertexCount();
				if (m_selectWPoly2.vertexCount() < 3)
					return;

				// Copy the collected points into the basemap polygon.
				CurvePaintable basemap = RefractionModel.getInstance().getCurve();
				// Fresh arrays of length n replace the model curve's points outright rather than
				// appending to them.
				basemap.x = new double[n];
				basemap.y = new double[n];
				for (int i = 0; i < n; ++i)
					{
					basemap.x[i] = m_selectWPoly2.vertexX(i);
					basemap.y[i] = m_selectWPoly2.vertexY(i);
					if (!bm)
						return;
					}
				RefractionModel dsm = RefractionModel.getInstance();
				// The model is refreshed before the broadcast, so listeners that react to the
				// polygon change read the updated model.
				dsm.updateModel();
				Messenger.broadcast(Messenger.Message.ProjectPolygonModified, sender, null);
				return;
				}

			// Click on shot or receiver.
			int sid;
			if (sender == pickEventHandler)
				{
				if (plane == PickPlaneEnum.Receiver)
					{
					// The handler reports a negative index when no point was hit, and such clicks
					// are dropped. offset is also read as a second index and is passed to
					// onBinSelected only when it is non-negative.
					sid = pickEventHandler.index;
					if (sid < 0)
						return;
					for (WeakReference<PickListener> listener : pickListeners)
						{
						PickListener l = listener.get();
						if (!bm)
							{
							// Handled like a shot plane pick for the first listener only.
							if (l != null)
								{
								if (pickEventHandler.offset >= 0)
									l.onBinSelected(sid, pickEventHandler.offset);
								l.onReceiverSelected(sid);
								}
							return;
							}
						if (l != null && pickEventHandler.offset < 0)
							l.onShotSelected(sid);
						}
					return;
					}
				else if (plane == PickPlaneEnum.Shot)
					{
					sid = pickEventHandler.index;
					if (sid < 0)
						return;
					for (WeakReference<PickListener> listener : pickListeners)
						{
						PickListener l = listener.get();
						if (l != null)
							{
							if (pickEventHandler.offset >= 0)
								{
								l.onBinSelected(sid, pickEventHandler.offset);
								if (!bm)
									l.onReceiverSelected(sid);
								}
							else
								l.onReceiverSelected(sid);
							}
						if (!bm)
							return;
						}
					return;
					}
				return;
			} // end pickEventHandler sender;

			if (sender == binEventHandler)
				{
				// Bin-plane clicks are resolved only in basemap mode and only when the model is
				// indexed; sid comes from the grid model cell at the clicked world position.
				if (plane == PickPlaneEnum.Bin && m_basemapMode && C.isIndexed())
					{
					sid = C.getGridModel().indexAt(binEventHandler.worldX, binEventHandler.worldY);
					if (binEventHandler.broadcast)
						Messenger.broadcastBin2DSelected(this, sid);
					if (!binEventHandler.broadcast || !bm)
						{
						for (WeakReference<PickListener> listener : pickListeners)
							{
							PickListener l = listener.get();
							if (!bm)
								{
								if (l != null)
									l.onShotSelected(sid);
								return;
								}
							if (l != null)
								l.onTraceSelected(sid);
							} // end listeners
						}
					} // end plane==Bin && basemapmode()
				// =============== Sparse gather =================//
				if (plane == PickPlaneEnum.Sparse && m_basemapMode && C.hasGrid())
					{

					RefractionModel rsm = RefractionModel.getInstance();
					SparseCmpGatherManager m = RefractionModel.getInstance().getSparseCmpGatherManager();
					// Order matters: the nearest CMP is chosen into m_ensemble, its headers are
					// filled from the trace table, and only then is it prepared and finished
					// before listeners see it.
					m.selectNearestCMP(binEventHandler.worldX, binEventHandler.worldY, m_ensemble);
					rsm.getTraceData().traceTable().fillEnsembleHeaders(m_ensemble);
					rsm.prepareEnsemble(m_ensemble, true, true);
					rsm.finishEnsemble(m_ensemble);
					// Tell all listeners about the ensemble change.
					for (WeakReference<PickListener> listener : this.pickListeners)
						{
						PickListener l = listener.get();
						if (!bm)
							break;
						if (l != null)
							{
							l.onEnsembleChanged(m_ensemble);
							}
						} // end for.
					} // end Sparse && basemapmode()

				if (plane == PickPlaneEnum.Bin && m_basemapMode && C.hasGrid())
					{
					// gridConversion keeps state: setting the world location updates inlineCoord
					// and crosslineCoord, which must be read straight afterwards.
					C.gridConversion().setWorldLocation(binEventHandler.worldX, binEventHandler.worldY);
					int ix = C.gridConversion().inlineCoord;
					int iy = C.gridConversion().crosslineCoord;
					if (binEventHandler.broadcast)
						{
						Messenger.broadcastBin3DSelected(this, ix, iy);
						if (bm)
							return;
						}
					for (WeakReference<PickListener> listener : this.pickListeners)
						{
						PickListener l = listener.get();
						if (!bm)
							return;
						if (l != null)
							{
							l.onGridSelected(ix, iy);
							}
						} // end listeners
					} // end plane==Bin && basemapmode()

				// ============ Shots =============//
				if (plane == PickPlaneEnum.Shot)
					{
					// Uses the shot plot that redraw stored in m_currentPoints. A negative result
					// means no point was found, and the click is dropped before any broadcast.
					sid = m_currentPoints.nearestPoint(binEventHandler.worldX, binEventHandler.worldY);
					if (sid < 0)
						return;
					if (binEventHandler.broadcast)
						{
						Messenger.broadcastShotSelected(this, sid);
						if (bm)
							return;
						}
					for (WeakReference<PickListener> listener : pickListeners)
						{
						PickListener l = listener.get();
						if (!bm)
							{
							if (l != null)
								l.onShotSelected(sid);
							return;
							}
						if (l != null)
							{
							l.onReceiverSelected(sid);
							}
						}
					}

				// ============ Receivers =============//
				if (plane == PickPlaneEnum.Receiver)
					{
					// Receivers are looked up in m_allPoints, the receiver-table plot on this
					// plane. No match gives a negative index and ends handling.
					sid = m_allPoints.nearestPoint(binEventHandler.worldX, binEventHandler.worldY);
					if (sid < 0)
						return;

					if (binEventHandler.broadcast)
						{
						Messenger.broadcastReceiverSelected(this, sid);
						if (bm)
							return;
						}

					for (WeakReference<PickListener> listener : pickListeners)
						{
						PickListener l = listener.get();
						if (!bm)
							return;
						if (l != null)
							{
							l.onShotSelected(sid);
							}
						}
					}

				} // end map sender.
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		} // end handleGenericObjectListener

	}
