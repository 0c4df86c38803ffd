package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Shared.ReportPanel;

// The delay-time settings of the project in words: the session's summary and method.
public class HelpPanel extends ReportPanel implements ApplicationFrame
{
	public HelpPanel()
	{
		try
		{
			RefractionModel model = RefractionModel.getInstance();
			append(model.getSession().getSummary());
			append(model.getDelayTimeMode().Description);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
