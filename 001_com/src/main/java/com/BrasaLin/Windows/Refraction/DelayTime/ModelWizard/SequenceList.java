package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.BrasaLin.Windows.Java2D.PlotPanel;

import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.JPanel;

// A row of cross-sections of a delay-time model, one plot each; setStepCount shows the first few, and in step mode
// only the last of those is shown.
public class SequenceList extends JPanel
{
	public ArrayList<ModelLayer> layers = new ArrayList<ModelLayer>();
	public ArrayList<PlotPanel> views = new ArrayList<PlotPanel>();
	protected int stepCount;
	protected boolean stepMode = false;

	public SequenceList(int count)
	{
		super(new GridLayout(0, 1));
		for (int i = 0; i < count; i++)
		{
			ModelLayer layer = new ModelLayer();
			PlotPanel view = new PlotPanel(true);
			view.getCanvas().addPaintable(layer, 0);
			layers.add(layer);
			views.add(view);
		}
		setStepCount(count);
	}

	public void setStepCount(int count)
	{
		stepCount = Math.max(1, Math.min(count, views.size()));
		removeAll();
		for (int i = stepMode ? stepCount - 1 : 0; i < stepCount; i++)
			add(views.get(i));
		revalidate();
		repaint();
	}

	public void setStepMode(boolean enabled)
	{
		stepMode = enabled;
		setStepCount(stepCount);
	}
}
