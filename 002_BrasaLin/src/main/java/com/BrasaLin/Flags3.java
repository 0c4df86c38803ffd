package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JButton;
import javax.swing.UIManager;

// The weathering correction: the name of its static column, and a button that calculates it; flowFlag and loopGuard
// switch the settings menu and the header tool to their alternate behaviour.
public class Flags3 extends LinearLayoutWidget
{
	public static boolean flowFlag = false, loopGuard = false;
	protected final WeatheringCorrection correction = new WeatheringCorrection(new EditFlags());
	protected final IdentifierFieldWidget nameField = new IdentifierFieldWidget(correction);

	public Flags3()
	{
		super(Direction.Vertical, 3, null);
		addComponent(nameField, 0);
		JButton calculate = new JButton(UIManager.getString("OptionPane.okButtonText"));
		calculate.addActionListener(e -> calculate());
		addComponent(calculate, 0);
		addStretch(10);
	}

	protected void calculate()
	{
		try
		{
			if (nameField.isComplete())
				correction.calculate();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
