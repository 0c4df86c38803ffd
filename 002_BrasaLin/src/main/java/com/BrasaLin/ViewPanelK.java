package com.BrasaLin;

import com.BrasaLin.Refraction.RefractionModel;

// Shows the project's ensemble angle range (and its opposite) as a pie, opened from the main menu bar.
public class ViewPanelK extends PieChartPanel
{
	public ViewPanelK()
	{
		super(null);
		RefractionModel model = RefractionModel.getInstance();
		startAngle = Math.toDegrees(model.getMinAngle() + model.getMaxAngle()) / 2.0;
		arcExtent = Math.toDegrees(model.getMaxAngle() - model.getMinAngle());
		mirrored = true;
	}
}
