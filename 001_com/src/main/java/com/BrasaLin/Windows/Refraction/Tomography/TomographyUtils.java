/*
 * Shows two time sections of the eikonal result, the middle in-line and the middle cross-line, on
 * a two-panel chart. The model is kept in a static field, so a newly opened panel draws the last
 * model announced by an EikonalModelChanged message. showSections is public and static so other
 * panels can draw their own models the same way.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Refraction.Tomography.TomographyModel;
import com.BrasaLin.Refraction.Tomography.TomographySection;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Java2D.ChartCanvas;
import com.BrasaLin.Windows.Java2D.ChartStyles;

import java.awt.BorderLayout;

import javax.swing.JPanel;

// The result of the last eikonal run: the first-arrival times along the middle in-line and cross-line of the grid.
public class TomographyUtils extends JPanel implements ApplicationFrame, Messenger.Listener
{
	/**
	 * Shared by all instances; null until the first EikonalModelChanged message carrying a model.
	 */
	protected static TomographyModel lastModel;
	protected static int[] flags = new int[0];

	// The switches the tomography statics read; an empty set lets them write.
	public static int[] controlFlags() { return flags; }

	protected ChartCanvas canvas = new ChartCanvas(2);

	public TomographyUtils()
	{
		super(new BorderLayout());
		add(canvas, BorderLayout.CENTER);
		canvas.setLayerKind(ChartStyles.LayerKind.Normal);
		Messenger.singleton().addListener(this);
		show(lastModel);
	}

	public static void showSections(ChartCanvas canvas, TomographyModel model)
	{
		// The chart is cleared even for a null model, leaving it empty.
		canvas.clear();
		if (model == null)
			return;
		double x0 = model.originX, x1 = model.originX + model.countX * model.spacing;
		double y0 = model.originY, y1 = model.originY + model.countY * model.spacing;
		// With origin 0, 100 columns and spacing 10, x runs 0 to 1000 and the cross-line lies at x
		// 500.
		double[][] lines = { { x0, 0.5 * (y0 + y1), x1, 0.5 * (y0 + y1) }, { 0.5 * (x0 + x1), y0, 0.5 * (x0 + x1), y1 } };
		for (int i = 0; i < 2; i++)
		{
			TomographySection section = model.newSection();
			model.fillSection(section, lines[i][0], lines[i][1], lines[i][2], lines[i][3]);
			// The colour range spans only values that are not NaN; if all are NaN, min and max
			// keep their starting extremes.
			float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
			for (float[] column : section.values)
				for (float v : column)
					if (!Float.isNaN(v))
					{
						min = Math.min(min, v);
						max = Math.max(max, v);
					}
			section.setMinimum(min);
			section.setMaximum(max, 1);
			canvas.panel(i).setSection(section, 1000 + i);
		}
		canvas.refresh();
	}

	protected void show(TomographyModel model) { showSections(canvas, model); }

	@Override
	public void handleMessenger(Messenger.Message message, Object sender, Object data)
	{
		// Ignores every other message, and this message when its data is not a model.
		if (message != Messenger.Message.EikonalModelChanged || !(data instanceof TomographyModel))
			return;
		lastModel = (TomographyModel) data;
		show(lastModel);
	}
}
