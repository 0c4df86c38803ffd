/*
 * Draws a delay-time model in a PlotPanel either as a map or as a single cross-section, chosen
 * once in the constructor. The panel registers itself as a paintable. In map mode it plots every
 * shot and receiver as a small square coloured by the first valid elevation, then draws the lines
 * of the ModelLayers handed to setLayers. In section mode it adds a ModelLayer computed from the
 * first to the last shot. setModel recomputes and refits through reload, while setLayers only
 * redraws.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.BrasaLin.Windows.Java2D.PlotPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

import javax.swing.JPanel;

// A delay-time model drawn as a map (the shots and receivers coloured by the elevation of the first layer, with the
// lines of the cross-sections) or as a cross-section from the first to the last shot.
public class ModelPanel extends JPanel implements Drawable
{
	public PlotPanel plot = new PlotPanel(true);
	/**
	 * graph refers to the same PlotPanel as plot.
	 */
	public PlotPanel graph = plot;
	protected boolean map;
	protected ArrayHelper model;
	protected ArrayList<ModelLayer> layers = new ArrayList<ModelLayer>();
	protected ModelLayer section = new ModelLayer();

	public ModelPanel(boolean map, boolean section)
	{
		super(new BorderLayout());
		// Map mode is the default; only map false with section true gives a cross-section.
		this.map = map || !section;
		add(plot, BorderLayout.CENTER);
		plot.getCanvas().getStyles().setLayerKind(this.map ? ChartStyles.LayerKind.Basemap : ChartStyles.LayerKind.Normal);
	}

	public void setModel(ArrayHelper value)
	{
		model = value;
		reload();
	}

	public void setLayers(ArrayList<ModelLayer> value)
	{
		layers = value;
		refresh();
	}

	// Computes again what is drawn and fits the plot to it.
	public void reload()
	{
		// Failures, such as a missing shot table, go to ExceptionMonitor instead of out of reload.
		try
		{
			// Clearing first removes both this panel and the old section before they are added
			// again, so repeated reloads do not stack paintables.
			plot.getCanvas().clear();
			plot.getCanvas().addPaintable(this, 0);
			if (!map && model != null)
			{
				Table_Abstract shots = RefractionModel.getInstance().shotTable();
				int x = shots.column_indexOfColumn(Tools_Ensemble.XColumn), y = shots.column_indexOfColumn(Tools_Ensemble.YColumn), last = shots.row_count() - 1;
				// The section needs at least two shots; with 50 shots it runs from row 0 to row
				// 49. With one shot compute is skipped, and the section keeps whatever profiles it
				// had.
				if (last > 0)
					section.compute(model, shots.getDouble(0, x), shots.getDouble(0, y), shots.getDouble(last, x), shots.getDouble(last, y), false, 1);
				plot.getCanvas().addPaintable(section, 1);
			}
			plot.getCanvas().refresh();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void refresh() { plot.getCanvas().redraw(); }

	/**
	 * Returns the shot or receiver array of the first layer, in model order, whose Elevation slot
	 * exists and is complete. It returns null if there is no such layer or no model, and hands
	 * back the node's own array, not a copy.
	 */
	protected double[] elevations(boolean receivers)
	{
		if (model == null)
			return null;
		for (int r = 0; r < model.size(); r++)
		{
			ModelNode node = model.get(r).getNode(ModelSlot.Elevation);
			if (node != null && node.isValid())
				return receivers ? node.getReceiverValues() : node.getShotValues();
		}
		return null;
	}

	@Override public boolean needsRedraw(int mode) { return false; }
	@Override public int getDrawOrder(int mode) { return 0; }
	@Override public void drawOverlay(DrawContext context) { }

	@Override
	public void draw(DrawContext context, int mode)
	{
		if (!map)
			return;
		ChartStyles s = context.styles;
		Graphics2D g = context.graphics;
		RefractionModel project = RefractionModel.getInstance();
		// Points are drawn in pass 0, shots first and then receivers; k = 1 asks elevations for
		// receiver values.
		for (int k = 0; k < 2 && context.drawPass == 0; k++)
		{
			Table_Abstract t = k == 0 ? project.shotTable() : project.receiverTable();
			if (t == null)
				continue;
			double[] values = elevations(k == 1);
			int x = t.column_indexOfColumn(Tools_Ensemble.XColumn), y = t.column_indexOfColumn(Tools_Ensemble.YColumn);
			for (int row = 0; row < t.row_count(); row++)
			{
				// Rows past the elevation array are grey, as are all rows when no layer has a
				// valid elevation. Each square is 4 by 4 pixels centred on the position.
				g.setColor(values != null && row < values.length ? context.colorMap.getColor((float) values[row]) : Color.gray);
				g.fillRect(s.toPixelX(t.getDouble(row, x)) - 2, s.toPixelY(t.getDouble(row, y)) - 2, 4, 4);
			}
		}
		// Cross-section lines are drawn only in pass 1.
		if (context.drawPass != 1)
			return;
		g.setColor(Color.black);
		for (ModelLayer l : layers)
			g.drawLine(s.toPixelX(l.startX), s.toPixelY(l.startY), s.toPixelX(l.endX), s.toPixelY(l.endY));
	}

	@Override
	public void expandRanges(Range_Double rangeX, Range_Double rangeY, int mode)
	{
		// In section mode the ranges come from the section ModelLayer, which is added to the
		// canvas on its own.
		if (!map)
			return;
		RefractionModel project = RefractionModel.getInstance();
		for (Table_Abstract t : new Table_Abstract[] { project.shotTable(), project.receiverTable() })
		{
			if (t == null)
				continue;
			int x = t.column_indexOfColumn(Tools_Ensemble.XColumn), y = t.column_indexOfColumn(Tools_Ensemble.YColumn);
			for (int row = 0; row < t.row_count(); row++)
			{
				rangeX.expandRange(t.getDouble(row, x));
				rangeY.expandRange(t.getDouble(row, y));
			}
		}
	}

	@Override
	public void expandValueRange(Range_Double range, int mode)
	{
		// In map mode the value range spans the elevations at both shots and receivers; in section
		// mode it is left untouched.
		for (int k = 0; k < 2 && map; k++)
		{
			double[] values = elevations(k == 1);
			if (values != null)
				for (double v : values)
					range.expandRange(v);
		}
	}
}
