package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.StackCollection;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

// Chooses one stack line of the project's stack collection; each choice is broadcast. Its switches: the shot
// export writes one shot only (isSubsetEnabled), a line run stops early (isSingleShot) or goes on to the side lines
// (isMultiShot).
public class OptionFlags extends JPanel
{
	protected static boolean enabled = false, singleShot = false, multiShot = true;

	public static boolean isSubsetEnabled() { return enabled; }
	public static boolean isSingleShot() { return singleShot; }
	public static boolean isMultiShot() { return multiShot; }

	protected JComboBox<String> lineCombo = new JComboBox<String>();
	protected JButton reloadButton = new JButton("");
	protected GenericObjectListener listener = new GenericObjectListener();
	protected boolean updating = false;

	public OptionFlags(boolean withBorder, GenericObjectListener.Listener owner, int spacing)
	{
		super(new BorderLayout(spacing, spacing));
		if (withBorder)
			setBorder(BorderFactory.createEtchedBorder());
		add(lineCombo, BorderLayout.CENTER);
		add(reloadButton, BorderLayout.EAST);
		listener.addListener(owner);
		lineCombo.addActionListener(e -> {
			if (!updating)
				listener.broadcast(this, lineCombo.getSelectedItem());
		});
		reloadButton.addActionListener(e -> reload());
		reload();
	}

	public void reload()
	{
		updating = true;
		try
		{
			lineCombo.removeAllItems();
			StackCollection stacks = RefractionModel.getModel().getStackCollection();
			if (stacks != null)
				for (String name : stacks.getStackNames())
					lineCombo.addItem(name);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		updating = false;
	}

	public SeismicLine getSeismicLine()
	{
		int index = lineCombo.getSelectedIndex();
		StackCollection stacks = RefractionModel.getModel().getStackCollection();
		return index < 0 || stacks == null ? null : stacks.getStack(index);
	}
}
