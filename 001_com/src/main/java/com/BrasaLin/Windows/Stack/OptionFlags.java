package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.StackCollection;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

// Chooses one stack line of the project's stack collection; each choice is broadcast. Its switches are settings of
// the user's parameters: the shot export writes one shot only (isSubsetEnabled), a line run stops after its first
// slice without saving (isSingleShot), a run goes on to the side lines (isMultiShot).
public class OptionFlags extends JPanel
{
	public static final String SubsetKey = "StackSubset", SingleShotKey = "StackSingleShot", MultiShotKey = "StackMultiShot";

	public static boolean isSubsetEnabled() { return SharedApplicationData.singleton().getParameterTree().bool_get(SubsetKey, false); }
	public static boolean isSingleShot() { return SharedApplicationData.singleton().getParameterTree().bool_get(SingleShotKey, false); }
	public static boolean isMultiShot() { return SharedApplicationData.singleton().getParameterTree().bool_get(MultiShotKey, true); }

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
