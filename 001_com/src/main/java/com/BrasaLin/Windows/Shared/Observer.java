/*
 * A left-aligned bar that shows an optional icon-and-title label and then one button per added
 * command. Clicking a button passes the bar itself and that button's command text to the single
 * listener given at construction.
 */
package com.BrasaLin.Windows.Shared;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

// A titled bar of command buttons; a click tells the listener which command was chosen.
public class Observer extends JPanel
{
	public interface Listener
	{
		void onCommand(Observer sender, String command);
	}

	protected Listener listener;

	public Observer(Icon icon, String title, Listener listener)
	{
		super(new FlowLayout(FlowLayout.LEFT));
		this.listener = listener;
		setBorder(BorderFactory.createEtchedBorder());
		// The label is added only when there is an icon or a non-empty title to show.
		if (icon != null || (title != null && !title.isEmpty()))
			add(new JLabel(title, icon, JLabel.LEFT));
	}

	public JButton addCommand(String command)
	{
		JButton button = new JButton(command);
		button.addActionListener(e -> {
			if (listener != null)
				listener.onCommand(this, command);
		});
		add(button);
		return button;
	}
}
