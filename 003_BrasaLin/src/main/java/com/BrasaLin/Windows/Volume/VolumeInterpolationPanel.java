package com.BrasaLin.Windows.Volume;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Volume.Project;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.JDBC.TableImportDialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class VolumeInterpolationPanel extends LinearLayoutWidget
	implements ListSelectionListener, ActionListener,
	GenericObjectListener.Listener, ApplicationFrame
	{

	protected JButton openButton;
	protected JTable table = new JTable();
	protected ComboStringListWrapper tableSelector = new ComboStringListWrapper();
	protected ComboStringListWrapper xColumnSelector = new ComboStringListWrapper();
	protected ComboStringListWrapper yColumnSelector = new ComboStringListWrapper();
	protected ComboStringListWrapper valueColumnSelector = new ComboStringListWrapper();
	protected JButton computeButton = new JButton(strings[0]);

	protected double sourceX[];
	protected double sourceY[];
	protected double sourceValue[];
	protected int count;

	private static final String[] strings;

	static
		{
		String[] decoded = new String[16];
		java.util.Arrays.fill(decoded, "");
		int next = decodeStrings(decoded, 0, "", '\u0006', 20);
		decodeStrings(decoded, next, "", '\u0005', 18);
		strings = decoded;
		}

	// Decodes length-prefixed chunks of an encoded string into the target array, returning the next free slot.
	private static int decodeStrings(String[] target, int next, String encoded, char firstLength, int key)
		{
		int length = encoded.length();
		int chunkLength = firstLength;
		int position = -1;
		while (true)
			{
			position++;
			if (position + chunkLength > encoded.length()) return next;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++)
				{
				int mask;
				switch (index % 7)
					{
					case 0: mask = 54; break;
					case 1: mask = 108; break;
					case 2: mask = 67; break;
					case 3: mask = 57; break;
					case 4: mask = 62; break;
					case 5: mask = 13; break;
					default: mask = 118; break;
					}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
			target[next++] = new String(chars).intern();
			position += chunkLength;
			if (position >= length) return next;
			chunkLength = encoded.charAt(position);
			}
		}

	@Override
	public String getTitle() { return strings[8]; }
	@Override
	public String getSubtitle() { return strings[10]; }
	@Override
	public String getTooltip() { return strings[6]; }
	@Override
	public boolean isAvailable() { return true; }

	public VolumeInterpolationPanel()
		{
		super(Direction.Horizontal, 3, null);

		try
			{
			LinearLayoutWidget vertical = createVertical(3, null, 0);
			LinearLayoutWidget panel = vertical.createVertical(0, strings[5], 0);
			openButton = panel.createButton(strings[2], this, 10);

			panel = vertical.createVertical(0, strings[15], 0);
			panel.addComponent(tableSelector, 2);
			tableSelector.listener().addListener(this);

			GridLayoutWidget gridPanel = vertical.createGridLayoutWidget(0, strings[12], 0);
			int gridRow = 0;
			gridPanel.addSimple(gridRow++, new JLabel(strings[13]), xColumnSelector);
			gridPanel.addSimple(gridRow++, new JLabel(strings[9]), yColumnSelector);
			gridPanel.addSimple(gridRow++, new JLabel(strings[14]), valueColumnSelector);
			gridPanel.addSimple(gridRow++, new JLabel(" "), computeButton);
			computeButton.addActionListener(this);

			vertical.addStretch(10);

			table.setGridColor(Color.LIGHT_GRAY);
			table.setShowGrid(true);
			addComponent(new JScrollPane(table), 10);

			table.getSelectionModel().addListSelectionListener(this);
			table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			loadTableNames();
			}
		catch (Exception e) { ExceptionMonitor.add(e); }
		}

	protected DatabaseConnection getConnection()
		{
		return Project.getInstance().getDatabase();
		}

	public void handleGenericObjectListener(Object eventSource, Object alertKey)
		{
		try
			{
			refreshTable();
			}
		catch (Exception e) { ExceptionMonitor.add(e); }
		}

	protected void refreshTable()
		{
		try
			{
			table.setModel(new DefaultTableModel());

			String tableName = tableSelector.getSelectedString();
			if (tableName == null) return;
			if (tableName.length() < 1) return;

			String selectSQL = strings[11] + tableName;

			Table_Abstract table2 = getConnection().queryTable(tableName,
				selectSQL, Pecos.MaxQueryRowCount);

			table.setModel(new TableModelAdapter(table2));

			ArrayList<String> columnNames = getConnection().getColumnNames(tableName);
			xColumnSelector.setStringArray(columnNames);
			yColumnSelector.setStringArray(columnNames);
			valueColumnSelector.setStringArray(columnNames);
			}
		catch (Exception e) { ExceptionMonitor.add(e); }
		}

	protected void loadTableNames()
		{
		try
			{
			ArrayList<String> names = getConnection().getTableNames();
			tableSelector.setStringArray(names);

			refreshTable();
			}
		catch (Exception e) { ExceptionMonitor.add(e); }
		}

	@Override
	public void valueChanged(ListSelectionEvent arg0)
		{
		}

	protected void computeVolume()
		{
		int _loop_state;
		_loop_state = CancelState.getState();
		try
			{
			String tableName = tableSelector.getSelectedString();
			if (tableName == null) return;
			if (tableName.length() < 1) return;

			String selectSQL = strings[3] + tableName;

			Table_Abstract table2 = getConnection().queryTable(tableName,
				selectSQL, Pecos.MaxQueryRowCount);

			if (table2.row_count() < 1) return;

			count = 0;
			sourceX = new double[table2.row_count()];
			sourceY = new double[table2.row_count()];
			sourceValue = new double[table2.row_count()];

			int xColumn = table2.column_indexOfColumn(xColumnSelector.getSelectedString());
			int yColumn = table2.column_indexOfColumn(yColumnSelector.getSelectedString());
			int valueColumn = table2.column_indexOfColumn(valueColumnSelector.getSelectedString());

			for (int row = 0; row < table2.row_count(); row++)
				{
				String xs = table2.getString(row, xColumn);
				String ys = table2.getString(row, yColumn);
				String values = table2.getString(row, valueColumn);

				if (_loop_state == 0) return;
				if (! Tools_Strings.canConvertToDouble(xs)) continue;
				if (! Tools_Strings.canConvertToDouble(ys)) continue;
				if (! Tools_Strings.canConvertToDouble(values)) continue;

				sourceX[count] = Double.parseDouble(xs);
				sourceY[count] = Double.parseDouble(ys);
				sourceValue[count] = Double.parseDouble(values);

				count++;
				if (_loop_state == 0) break;
				}

			RefractionModel context = RefractionModel.getInstance();
			interpolateValues(context.shotTable());
			interpolateValues(context.receiverTable());
			Messenger.broadcast(Messenger.Message.ColumnsModified, context.shotTable(), valueColumnSelector.getSelectedString());
			Messenger.broadcast(Messenger.Message.ColumnsModified, context.receiverTable(), valueColumnSelector.getSelectedString());
			context.refresh();

			sourceX = null;
			sourceY = null;
			sourceValue = null;
			}
		catch (Exception e) { ExceptionMonitor.add(e); }
		}

	protected void interpolateValues(Table_Abstract table)
		{
		int _loop_state;
		_loop_state = CancelState.getState();
		try
			{
			int xColumn = table.column_indexOfColumn(strings[7]);
			int yColumn = table.column_indexOfColumn(strings[4]);
			int vColumn = table.column_append(valueColumnSelector.getSelectedString(), DataType.Double);

			for (int row = 0; row < table.row_count(); row++)
				{
				double value = 0.0;
				double sumOfWeights = 1.0e-60;
				double currentX = table.getDouble(row, xColumn);
				double currentY = table.getDouble(row, yColumn);

				if (_loop_state == 0) return;
				for (int n = 0; n < count; n++)
					{
					double dx = currentX - sourceX[n];
					double dy = currentY - sourceY[n];
					double weight = 1000.0 / (1000.0 + dx * dx + dy * dy);
					weight *= weight;
					value += weight * sourceValue[n];
					sumOfWeights += weight;
					if (_loop_state == 0) break;
					}

				table.putDouble(row, vColumn, value / sumOfWeights);
				if (_loop_state == 0) return;
				}
			} catch (Exception e) { ExceptionMonitor.add(e); }
		}

	/**
	 * Invoked when an action occurs.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
		{
		try
			{
			if (e.getSource() == computeButton)
				{
				computeVolume();
				}
			else if (e.getSource() == openButton)
				{
				new TableImportDialog(null, strings[1], getConnection(), true);
				loadTableNames();
				}
			}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
		}

}
