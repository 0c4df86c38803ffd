/*
 * Builds a table of delay-time statistics with one row per table and layer. The table is rebuilt
 * at construction, on the button, and on Messenger messages about columns or geometry. refresh
 * clears the model, then calls addRows for the shot table and then the receiver table, so shot
 * rows come first. addRows reads each layer column a table has and counts only usable values.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

// Count, mean, minimum and maximum of the delay times of each refractor in the shot and receiver tables.
public class StatsPanel extends JPanel implements ApplicationFrame, Messenger.Listener
{
	/**
	 * Six columns, filled in this order by addRows: table name, layer, count, mean, minimum,
	 * maximum.
	 */
	protected DefaultTableModel model = new DefaultTableModel(new Object[] { "", "", "", "", "", "" }, 0);
	protected JButton refreshButton = new JButton("");

	public StatsPanel()
	{
		super(new BorderLayout());
		add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
		add(refreshButton, BorderLayout.SOUTH);
		refreshButton.addActionListener(e -> refresh());
		Messenger.singleton().addListener(this);
		// Fills the table once at construction, before any message or click arrives.
		refresh();
	}

	protected void addRows(Table_Abstract table)
	{
		for (int layer = 0; layer < Ensemble.MaxDelayLayers; layer++)
		{
			// A layer with no delay-time column in this table gives a negative index and adds no
			// row, so a table may show fewer than MaxDelayLayers rows.
			int column = table.column_indexOfColumn(Pecos.getColNameDT(layer));
			if (column < 0)
				continue;
			int count = 0;
			// min and max start at opposite extremes so the first counted value replaces both.
			double sum = 0, min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
			for (int row = 0; row < table.row_count(); row++)
			{
				double v = table.getDouble(row, column);
				// Values at or below -9999 are left out of count, sum, min and max alike.
				if (v <= -9999.0)
					continue;
				count++;
				sum += v;
				min = Math.min(min, v);
				max = Math.max(max, v);
			}
			// With nothing counted, mean, minimum and maximum show 0 instead of 0/0 or the
			// starting extremes; values 2, 4 and -9999 give count 2, mean 3, min 2, max 4.
			model.addRow(new Object[] { table.name(), layer, count, count > 0 ? sum / count : 0, count > 0 ? min : 0, count > 0 ? max : 0 });
		}
	}

	public void refresh()
	{
		try
		{
			// Clearing first makes each refresh replace the rows instead of appending to them.
			model.setRowCount(0);
			RefractionModel project = RefractionModel.getInstance();
			if (project.shotTable() != null)
				addRows(project.shotTable());
			if (project.receiverTable() != null)
				addRows(project.receiverTable());
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void handleMessenger(Messenger.Message message, Object sender, Object data)
	{
		if (message == Messenger.Message.ColumnsModified || message == Messenger.Message.ShotGeometryChanged || message == Messenger.Message.ReceiverGeometryChanged)
			refresh();
	}
}
