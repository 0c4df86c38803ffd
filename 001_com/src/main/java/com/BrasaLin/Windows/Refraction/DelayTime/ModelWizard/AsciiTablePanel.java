/*
 * Fills one layer slot from a text file. The browse button fills the file field. apply reads the
 * file into a map from station id to value, and fill writes each value into the node's shot and
 * receiver arrays at the rows whose key column matches. Last, apply stores the file name in the
 * node's settings and marks the node valid.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Chooser;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.FlowLayout;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

// Takes the values of a layer's slot from a text file of "station value" lines: each shot and receiver gets the
// value of its id.
public class AsciiTablePanel extends JPanel
{
	protected ModelRecord record;
	protected ModelSlot slot;
	protected JTextField fileField = new JTextField(30);
	protected JButton browseButton = new JButton("..."), applyButton = new JButton("");

	public AsciiTablePanel(ModelRecord record, ModelSlot slot)
	{
		super(new FlowLayout(FlowLayout.LEFT));
		this.record = record;
		this.slot = slot;
		add(fileField);
		add(browseButton);
		add(applyButton);
		browseButton.addActionListener(e -> {
			String name = Tools_Chooser.getFileName();
			if (name != null)
				fileField.setText(name);
		});
		applyButton.addActionListener(e -> apply());
	}

	protected static void fill(Table_Abstract table, HashMap<Integer, Double> values, double[] target)
	{
		// No table or no key column writes nothing.
		int key = table == null ? -1 : table.column_indexOfColumn(Tools_Ensemble.KeyColumn);
		// Stops at the shorter of the target array and the table.
		for (int row = 0; key >= 0 && row < Math.min(target.length, table.row_count()); row++)
		{
			// Rows whose id is not in the file keep their value.
			Double v = values.get(table.getInt(row, key));
			if (v != null)
				target[row] = v;
		}
	}

	public void apply()
	{
		try (BufferedReader in = new BufferedReader(new FileReader(fileField.getText())))
		{
			HashMap<Integer, Double> values = new HashMap<Integer, Double>();
			for (String line = in.readLine(); line != null; line = in.readLine())
			{
				// Fields may be split by any run of spaces, tabs, commas or semicolons: "101, 3.5"
				// gives "101" and "3.5". trim keeps leading spaces from producing an empty first
				// field. Lines with fewer than two fields are skipped and extra fields are
				// ignored.
				String[] parts = line.trim().split("[\\s,;]+");
				if (parts.length >= 2)
					values.put((int) Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
			}
			ModelNode node = record.getNode(slot);
			fill(RefractionModel.getInstance().shotTable(), values, node.getShotValues());
			fill(RefractionModel.getInstance().receiverTable(), values, node.getReceiverValues());
			// Reached only when reading and both fills succeed.
			node.getSettings().value = fileField.getText();
			node.setValid(true);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
