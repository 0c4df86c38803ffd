package com.BrasaLin;

import javax.swing.JTabbedPane;

// The station tools side by side: values from trace headers, trace distances, calibration values and shot damage.
public class ToolPanel extends JTabbedPane
{
	public ToolPanel()
	{
		for (AbstractTool tool : new AbstractTool[] { new TraceHeaderUpdater(), new TraceDistanceUpdater(), new ThresholdTraceUpdater(), new ShotDamageAdjuster() })
			addTab(tool.getTitle(), tool);
	}
}
