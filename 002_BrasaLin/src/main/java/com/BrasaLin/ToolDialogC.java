/*
 * Shows a polygon-usage choice and a bin-size field, prefilled from the project settings, in an
 * OK/Cancel dialog. On OK it hands a line-kind ResultDescriptor with those values to PolygonSetup.
 * Exceptions go to ExceptionMonitor.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

// Asks how the project's polygon limits the velocity grid and at which bin size, then sets the grid up.
public class ToolDialogC
{
	public ToolDialogC()
	{
		try
		{
			PolygonUsageComboBox usage = new PolygonUsageComboBox(new Flags());
			JTextField size = new JTextField(Double.toString(ProjectSession.settings().binSize()), 8);
			JPanel panel = new JPanel();
			panel.add(usage);
			panel.add(size);
			// Closing the dialog returns CLOSED_OPTION, which counts as a cancel and changes
			// nothing.
			if (JOptionPane.showConfirmDialog(null, panel, "", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
				return;
			ResultDescriptor settings = new ResultDescriptor();
			settings.kind = settings.kindLine;
			settings.lineUsage = usage.getSelectedUsage();
			settings.lineLength = Tools_Widget.extractDouble(size, 25.0, 1.0, 100000.0);
			settings.hasPolygon = settings.geometry != null;
			new PolygonSetup(settings);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
