package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeMethod;
import com.BrasaLin.Refraction.DelayTime.DelayTimeMethod.DelayTimeMode;
import com.BrasaLin.Windows.Shared.RadioButtonPanel;

// The delay-time mode of the project as a panel: one button per mode; the mode chosen is the project's at once.
public class DelayModeChoice extends RadioButtonPanel implements GenericObjectListener.Listener
{
	public DelayModeChoice()
	{
		super(Direction.Vertical, null, DelayTimeMode.values()[0].Description, DelayTimeMode.values()[1].Description, DelayTimeMode.values()[2].Description);
		selectIndex(DelayTimeMethod.toIndex(RefractionModel.getInstance().getDelayTimeMode()));
		listeners.addListener(this);
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object param)
	{
		RefractionModel.getInstance().setDelayTimeMode(DelayTimeMethod.fromIndex(getSelectedIndex()));
	}
}
