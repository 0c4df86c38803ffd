/*
 * Offers a combo of sources and an apply button that overwrites a slot's values in place. In
 * database mode the combo lists the owner's keywords, and apply copies the column of that name
 * from the shot and receiver tables. Otherwise it lists saved model names, and apply loads that
 * model and copies the same slot of the layer at the same position. After a copy the slot records
 * the source name and is marked complete; errors go to ExceptionMonitor.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

// Takes the values of a layer's slot from a column of the shot and receiver tables (database), or from the same slot
// of the same layer of another saved delay-time model.
public class ModelSourcePanel extends JPanel
{
	protected ModelRecord record;
	protected ModelSlot slot;
	protected boolean database;
	protected JComboBox<String> sourceCombo = new JComboBox<String>();
	protected JButton applyButton = new JButton("");

	public ModelSourcePanel(ModelRecord record, ModelSlot slot, boolean database)
	{
		super(new FlowLayout(FlowLayout.LEFT));
		this.record = record;
		this.slot = slot;
		this.database = database;
		for (String name : database ? record.getRecords().getKeywords() : ArrayHelper.listModelNames())
			sourceCombo.addItem(name);
		add(sourceCombo);
		add(applyButton);
		applyButton.addActionListener(e -> apply());
	}

	protected static void copy(Table_Abstract table, String column, double[] values)
	{
		int c = table == null ? -1 : table.column_indexOfColumn(column);
		// Copies only as many rows as both the array and the table have: with 120 values and 100
		// rows, the last 20 values keep their old numbers. A missing table or column copies
		// nothing.
		for (int row = 0; c >= 0 && row < Math.min(values.length, table.row_count()); row++)
			values[row] = table.getDouble(row, c);
	}

	public void apply()
	{
		try
		{
			String source = (String) sourceCombo.getSelectedItem();
			ModelNode node = record.getNode(slot);
			if (source == null || node == null)
				return;
			if (database)
			{
				copy(RefractionModel.getInstance().shotTable(), source, node.getShotValues());
				copy(RefractionModel.getInstance().receiverTable(), source, node.getReceiverValues());
			}
			else
			{
				ArrayHelper other = new ArrayHelper(source);
				// Layers are matched by position, so layer 3 here takes layer 3 of the other
				// model. If the other model is shorter, or its slot is not complete, apply ends
				// with no change.
				ModelNode from = record.getIndex() < other.size() ? other.get(record.getIndex()).getNode(slot) : null;
				if (from == null || !from.isValid())
					return;
				// Copies the shorter of the two lengths, leaving any extra entries of this node
				// unchanged.
				System.arraycopy(from.getShotValues(), 0, node.getShotValues(), 0, Math.min(from.getShotValues().length, node.getShotValues().length));
				System.arraycopy(from.getReceiverValues(), 0, node.getReceiverValues(), 0, Math.min(from.getReceiverValues().length, node.getReceiverValues().length));
			}
			// The source name becomes the slot's description, which ParameterNode shows in the
			// tree.
			node.getSettings().value = source;
			node.setValid(true);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
