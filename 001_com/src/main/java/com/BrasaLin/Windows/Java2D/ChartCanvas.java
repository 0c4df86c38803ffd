/*
 * Stacks plot panels in a single column and lets a section of a model be painted into any of them.
 * The constructor builds every panel it will ever have, and setCanvasCount only chooses how many
 * of the first ones are on screen. The bulk setters and clear, refresh and redraw reach all built
 * panels, hidden ones too. SectionLayer paints the section's grid as coloured cells on pass 0 and
 * gives the canvas its world extent and value range.
 */
package com.BrasaLin.Windows.Java2D;

import com.BrasaLin.Refraction.Tomography.TomographySection;
import com.SoldeBex.Shared.Range_Double;

import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.JPanel;

// Several plots one above the other, as many as setCanvasCount asks for (up to the number built).
public class ChartCanvas extends JPanel
{
	// A plot that can show a section of a model: distance along the section across, depth down, values in colour.
	public static class Panel extends PlotPanel
	{
		public Panel()
		{
			super(true);
		}

		public void setSection(TomographySection section, int mode)
		{
			// Wraps the section in a new SectionLayer and hands it to the canvas with the given
			// mode.
			getCanvas().addPaintable(new SectionLayer(section), mode);
		}
	}

	protected static class SectionLayer implements Drawable
	{
		TomographySection section;

		SectionLayer(TomographySection section) { this.section = section; }

		@Override public boolean needsRedraw(int mode) { return false; }
		@Override public int getDrawOrder(int mode) { return 0; }
		@Override public void drawOverlay(DrawContext context) { }

		@Override
		public void draw(DrawContext context, int mode)
		{
			// Cells are painted only on pass 0; pass 1 adds nothing.
			if (context.drawPass != 0)
				return;
			ChartStyles s = context.styles;
			Graphics2D g = context.graphics;
			// Sets the shared colour map to this section's range each time it paints, so the
			// colours follow the section and not any earlier setting.
			context.colorMap.setRange(section.minimum, section.maximum);
			for (int c = 0; c < section.values.length; c++)
				for (int r = 0; r < section.values[c].length; r++)
				{
					float v = section.values[c][r];
					if (!context.colorMap.isDrawn(v))
						continue;
					// Column c spans c*spacing to (c+1)*spacing and row r runs down from top; with
					// spacing 10 and top 0, cell (2, 3) covers x 20 to 30 and y -30 to -40.
					int x0 = s.toPixelX(c * section.spacing), x1 = s.toPixelX((c + 1) * section.spacing);
					int y0 = s.toPixelY(section.top - r * section.spacing), y1 = s.toPixelY(section.top - (r + 1) * section.spacing);
					g.setColor(context.colorMap.getColor(v));
					// Min and abs keep the rectangle valid whichever way the y axis points, and
					// the extra pixel closes gaps that rounding leaves between neighbouring cells.
					g.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0) + 1, Math.abs(y1 - y0) + 1);
				}
		}

		@Override
		public void expandRanges(Range_Double rangeX, Range_Double rangeY, int mode)
		{
			// An empty section leaves the ranges alone, which also keeps values[0] below from
			// failing.
			if (section.values.length == 0)
				return;
			rangeX.expandRange(0);
			rangeX.expandRange(section.values.length * section.spacing);
			rangeY.expandRange(section.top);
			// The depth extent comes from the first column's length only.
			rangeY.expandRange(section.top - section.values[0].length * section.spacing);
		}

		@Override
		public void expandValueRange(Range_Double range, int mode)
		{
			range.expandRange(section.minimum);
			range.expandRange(section.maximum);
		}
	}

	protected ArrayList<Panel> panels = new ArrayList<Panel>();
	protected int shown;

	public ChartCanvas(int count)
	{
		super(new GridLayout(0, 1));
		// At least one panel is built, even for a count of zero or less.
		for (int i = 0; i < Math.max(1, count); i++)
			panels.add(new Panel());
		setCanvasCount(count);
	}

	public void setCanvasCount(int count)
	{
		// With 5 panels built, a count of 8 shows 5 and a count of 0 shows 1; no panels are added
		// after construction.
		shown = Math.max(1, Math.min(count, panels.size()));
		removeAll();
		for (int i = 0; i < shown; i++)
			add(panels.get(i));
		revalidate();
		repaint();
	}

	/**
	 * Any built index works here, shown or hidden; an index past the built panels throws.
	 */
	public Panel panel(int index) { return panels.get(index); }
	public Canvas getCanvas(int index) { return panels.get(index).getCanvas(); }
	public void setPanelTitle(int index, String title) { panels.get(index).setTitle(title); }

	public void setInteractive(boolean interactive)
	{
		for (Panel p : panels)
			p.setInteractive(interactive);
	}

	public void setLayerKind(ChartStyles.LayerKind kind)
	{
		for (Panel p : panels)
			p.getCanvas().getStyles().setLayerKind(kind);
	}

	public void clear()
	{
		for (Panel p : panels)
			p.getCanvas().clear();
	}

	public void refresh()
	{
		for (Panel p : panels)
			p.getCanvas().refresh();
	}

	public void redraw()
	{
		for (Panel p : panels)
			p.getCanvas().redraw();
	}
}
