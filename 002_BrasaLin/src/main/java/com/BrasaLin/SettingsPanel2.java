package com.BrasaLin;

import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;

// The project's database settings: the database type and the connection settings.
public class SettingsPanel2 extends LinearLayoutWidget
{
	public SettingsPanel2()
	{
		super(Direction.Vertical, 3, null);
		addComponent(new DbTypeComboBox(), 0);
		addComponent(new ConnectionSettingsWidget(3, "", RefractionModel.getInstance().parameters()), 0);
		addStretch(10);
	}
}
