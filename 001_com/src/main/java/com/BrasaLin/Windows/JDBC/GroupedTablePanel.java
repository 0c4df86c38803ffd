package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.ImportMode;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Shared.TableScrollPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

public class GroupedTablePanel extends JSplitPane implements ActionListener, ListSelectionListener, ItemListener, Messenger.Listener, GenericObjectListener.Listener
{
	protected String tableKind;
	protected String mainColumn;
	protected boolean groupsBuilt = false;
	protected boolean detailsShown = false;
	protected ArrayList<String> columnChoices = null;

	protected ImportMode refractionContext;
	protected DatabaseConnection database;
	protected Table_Abstract table;
	protected TableScrollPane groupTable = new TableScrollPane();
	protected TableScrollPane rowTable = new TableScrollPane();
	protected TableScrollPane ensembleTable = new TableScrollPane();
	protected ComboStringListWrapper primaryColumnCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper secondaryColumnCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper tertiaryColumnCombo = new ComboStringListWrapper();
	protected JButton loadButton;
	protected JButton refreshButton;

	protected HashMap_Integers<RowGroup> groupMap = new HashMap_Integers<>();
	protected GroupSummaryModel groupModel = new GroupSummaryModel();
	protected RowIndexTableModel rowModel = null;
	private static final String[] stringTable;

	// decodes the string constants
	static
	{
		String[] table = new String[17];
		java.util.Arrays.fill(table, "");
		int index = 0;
		String encoded = "";
		int length = encoded.length();
		char partLength = '\t';
		int position = -1;
		int key = 46;
		boolean lastPart = false;
		while (true)
		{
			position++;
			char[] chars = (position + partLength <= encoded.length() ? encoded.substring(position, position + partLength) : "").toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 7)
				{
					case 0:
						mask = 118;
						break;
					case 1:
						mask = 13;
						break;
					case 2:
						mask = 92;
						break;
					case 3:
						mask = 114;
						break;
					case 4:
						mask = 117;
						break;
					case 5:
						mask = 26;
						break;
					default:
						mask = 52;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			table[index++] = new String(chars).intern();
			if ((position += partLength) < length)
			{
				partLength = encoded.charAt(position);
				continue;
			}
			if (lastPart) break;
			encoded = "";
			length = encoded.length();
			partLength = '\u0006';
			position = -1;
			key = 100;
			lastPart = true;
		}
		stringTable = table;
	}

	public GroupedTablePanel(DatabaseConnection loaderIn, String kind, ImportMode refractionContext)
	{
		super(JSplitPane.VERTICAL_SPLIT);

		try
		{
			database = loaderIn;
			this.refractionContext = refractionContext;
			tableKind = kind;
			mainColumn = tableKind + stringTable[4];
			JSplitPane hsplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			LinearLayoutWidget vbox1 = LinearLayoutWidget.vert(0, null);
			GridLayoutWidget grid = vbox1.createGridLayoutWidget(0, 0);
			grid.addSimple(0, new JLabel(stringTable[0]), primaryColumnCombo);
			grid.addSimple(1, new JLabel(stringTable[1]), secondaryColumnCombo);
			grid.addSimple(2, new JLabel(stringTable[2]), tertiaryColumnCombo);
			refreshButton = vbox1.createButton(stringTable[11], this, 0);
			loadButton = vbox1.createButton(stringTable[5], this, 0);
			vbox1.addStretch(10);
			hsplit.setLeftComponent(vbox1);
			LinearLayoutWidget hbox = LinearLayoutWidget.horz(0, null);
			hbox.addComponent(groupTable, 4);
			hbox.addComponent(rowTable, 6);
			hsplit.setRightComponent(hbox);
			this.setTopComponent(hsplit);
			this.setBottomComponent(ensembleTable);
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
			groupTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			groupTable.getTable().getSelectionModel().addListSelectionListener(this);
			rowTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			rowTable.getTable().getSelectionModel().addListSelectionListener(this);
			reloadColumnChoices();
		}
		catch (Exception theException)
		{
			ExceptionMonitor.add(theException);
		}
	}

	@Override
	public void handleGenericObjectListener(Object listenerID, Object objectID)
	{
	}

	@Override
	public void handleMessenger(Messenger.Message messageType, Object broadcasterID, Object associatedObject)
	{
		try
		{
			if (messageType == Messenger.Message.ProjectVersionChanged || messageType == Messenger.Message.ColumnsModified)
			{
				reloadColumnChoices();
			}
		}
		catch (Exception theException)
		{
			ExceptionMonitor.add(theException);
		}
	}

	protected void showRowsForGroup(int selectedRow)
	{
		try
		{
			rowTable.getTable().setModel(new DefaultTableModel());
			if (selectedRow < 0) return;
			if (selectedRow >= groupModel.groups.size()) return;
			rowModel = new RowIndexTableModel();
			rowModel.rowIndices = groupModel.groups.get(selectedRow).rowIndices;
			rowModel.table = table;
			rowTable.getTable().setModel(rowModel);
		}
		catch (Exception theException)
		{
			ExceptionMonitor.add(theException);
		}
	}

	protected void rebuildGroups()
	{
		try
		{
			groupMap.clear();
			groupModel = new GroupSummaryModel();
			groupTable.getTable().setModel(new DefaultTableModel());
			rowTable.getTable().setModel(new DefaultTableModel());

			Table_Abstract headerTable = null;
			String patchedFlagName = "";
			if (tableKind.equalsIgnoreCase(stringTable[12]))
			{
				patchedFlagName = stringTable[15];
				headerTable = RefractionModel.getInstance().shotTable();
			}
			if (tableKind.equalsIgnoreCase(stringTable[16]))
			{
				patchedFlagName = stringTable[14];
				headerTable = RefractionModel.getInstance().receiverTable();
			}
			boolean fixColumnFlags =
					database == RefractionModel.getInstance().getDatabase() &&
							headerTable != null;
			if (fixColumnFlags)
			{
				try
				{
					database.setIntColumn(tableKind, stringTable[8], 0);
					database.executeUpdate(stringTable[7] +
							tableKind +
							stringTable[3]);
				}
				catch (Exception theException)
				{
					theException.printStackTrace();
				}
			}

			table = database.queryTable(
					tableKind,
					stringTable[9] +
							tableKind,
					Pecos.MaxQueryRowCount);
			int primaryColumn = -9999, secondaryColumn = -9999, tertiaryColumn = -9999;
			int patchedColumn = -9999;
			if (fixColumnFlags)
			{
				if (table.column_exists(stringTable[13]))
				{
					patchedColumn = table.column_indexOfColumn(stringTable[13]);
				}
			}

			String aColumn = primaryColumnCombo.getSelectedString();
			primaryColumn = table.column_indexOfColumn(aColumn);
			groupModel.firstColumnName = aColumn;
			if (secondaryColumnCombo.getSelectedIndex() >= 1)
			{
				aColumn = secondaryColumnCombo.getSelectedString();
				secondaryColumn = table.column_indexOfColumn(aColumn);
				groupModel.secondColumnName = aColumn;
				if (tertiaryColumnCombo.getSelectedIndex() >= 1)
				{
					aColumn = tertiaryColumnCombo.getSelectedString();
					tertiaryColumn = table.column_indexOfColumn(aColumn);
					groupModel.thirdColumnName = aColumn;
				}
			}
			int saveCheckColumn = patchedColumn;
			for (int t1 = 0; t1 < table.row_count(); t1++)
			{
				int primaryValue = 0, secondaryValue = 0, tertiaryValue = 0;
				primaryValue = table.getInt(t1, primaryColumn);
				if (secondaryColumn >= 0)
				{
					secondaryValue = table.getInt(t1, secondaryColumn);
				}
				if (tertiaryColumn >= 0)
				{
					tertiaryValue = table.getInt(t1, tertiaryColumn);
				}
				if (patchedColumn >= 0)
				{
					table.putInt(t1, patchedColumn, 0);
				}
				if (groupMap.containsKey(primaryValue, secondaryValue, tertiaryValue))
				{
					if (patchedColumn >= 0)
					{
						table.putInt(t1, patchedColumn, 1);
					}
					RowGroup t5 = groupMap.get(primaryValue, secondaryValue, tertiaryValue);
					if (t5.rowIndices.size() == 1)
					{
						groupModel.groups.add(t5);
					}
					t5.addRow(t1);
				}
				else
				{
					RowGroup t5 = new RowGroup(primaryValue, secondaryValue, tertiaryValue, t1);
					groupMap.put(t5, primaryValue, secondaryValue, tertiaryValue);
				}
			}
			if (saveCheckColumn >= 0)
			{
				try
				{
					database.saveColumn(table, stringTable[13]);
					RefractionModel.getInstance().refresh();
				}
				catch (Exception theException)
				{
					theException.printStackTrace();
				}
			}
			if (groupModel.groups.size() >= 1)
			{
				Collections.sort(groupModel.groups, new RowGroupComparator());
				groupTable.getTable().setModel(groupModel);
			}
		}
		catch (Exception theException)
		{
			ExceptionMonitor.add(theException);
		}
	}

	protected void reloadColumnChoices()
	{
		try
		{
			groupsBuilt = false;
			detailsShown = false;
			columnChoices = database.getColumnNames(tableKind);
			primaryColumnCombo.setStringArray(columnChoices);
			columnChoices.set(0, stringTable[6]);
			secondaryColumnCombo.setStringArray(columnChoices);
			tertiaryColumnCombo.setStringArray(columnChoices);
		}
		catch (Exception theException)
		{
			ExceptionMonitor.add(theException);
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		try
		{
			int t0;
			if (e.getSource() == groupTable.getTable().getSelectionModel())
			{
				if (table == null) return;
				t0 = groupTable.getTable().getSelectedRow();
				showRowsForGroup(t0);
			}
			if (e.getSource() == rowTable.getTable().getSelectionModel())
			{
				if (table == null) return;
				t0 = rowTable.getTable().getSelectedRow();
				t0 = rowModel.rowIndices.get(t0);
				int column = table.column_indexOfColumn(mainColumn);
				int value = table.getInt(t0, column);
				Ensemble ensemble = new Ensemble();
				RefractionModel.getInstance().getTraceData().populateEnsemble(ensemble, mainColumn, value, value);
				Table_Abstract auxiliaryTable = Tools_Ensemble.createPopulatedTable(ensemble, stringTable[10]);
				ensembleTable.getTable().setModel(new TableModelAdapter(auxiliaryTable));
			}
		}
		catch (Exception theException)
		{
			ExceptionMonitor.add(theException);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			RefractionModel model = RefractionModel.getInstance();
			if (e.getSource() == loadButton)
			{
				rebuildGroups();
			}
			if (e.getSource() == refreshButton)
			{
				reloadColumnChoices();
			}
		}
		catch (Exception theException)
		{
			ExceptionMonitor.add(theException);
		}
	}

	protected class RowGroup
	{
		public int primaryValue;
		public int secondaryValue;
		public int tertiaryValue;
		public ArrayList<Integer> rowIndices = new ArrayList<>();

		public RowGroup(int primaryValue, int secondaryValue, int tertiaryValue, int t0)
		{
			this.primaryValue = primaryValue;
			this.secondaryValue = secondaryValue;
			this.tertiaryValue = tertiaryValue;
			rowIndices.add(t0);
		}

		public void addRow(int t0)
		{
			rowIndices.add(t0);
		}
	}

	public static class RowGroupComparator implements Comparator<RowGroup>
	{

		/**
		 * Compare RowGroup objects
		 * @param o1 first object to compare (must be an RowGroup object)
		 * @param o2 second object to compare (must be an RowGroup object)
		 * @return negative value if o1 is less, zero if objects are the same, or a positive value if o1 is more
		 */
		@Override
		public int compare(RowGroup o1, RowGroup o2)
		{
			try
			{
				if (o1.primaryValue < o2.primaryValue) return -1;
				if (o1.primaryValue > o2.primaryValue) return +1;
				if (o1.secondaryValue < o2.secondaryValue) return -1;
				if (o1.secondaryValue > o2.secondaryValue) return +1;
				if (o1.tertiaryValue < o2.tertiaryValue) return -1;
				if (o1.tertiaryValue > o2.tertiaryValue) return +1;
				return 0;
			}
			catch (Exception theException)
			{
				ExceptionMonitor.add(theException);
				return 0;
			}
		}
	}

	protected class GroupSummaryModel extends AbstractTableModel
	{
		public String firstColumnName = "";
		public String secondColumnName;
		public String thirdColumnName;
		public ArrayList<RowGroup> groups;
		private static final String[] headers;

		// decodes the string constants
		static
		{
			String[] table = new String[7];
			java.util.Arrays.fill(table, "");
			int index = 0;
			String encoded = "";
			int length = encoded.length();
			char partLength = '\u0005';
			int position = -1;
			int key = 81;
			boolean lastPart = false;
			while (true)
			{
				position++;
				char[] chars = (position + partLength <= encoded.length() ? encoded.substring(position, position + partLength) : "").toCharArray();
				for (int i = 0; i < chars.length; i++)
				{
					int mask;
					switch (i % 7)
					{
						case 0:
							mask = 71;
							break;
						case 1:
							mask = 23;
							break;
						case 2:
							mask = 8;
							break;
						case 3:
							mask = 2;
							break;
						case 4:
							mask = 99;
							break;
						case 5:
							mask = 113;
							break;
						default:
							mask = 118;
							break;
					}
					chars[i] = (char) (chars[i] ^ (key ^ mask));
				}
				table[index++] = new String(chars).intern();
				if ((position += partLength) < length)
				{
					partLength = encoded.charAt(position);
					continue;
				}
				if (lastPart) break;
				encoded = "";
				length = encoded.length();
				partLength = '\u0005';
				position = -1;
				key = 71;
				lastPart = true;
			}
			headers = table;
		}

		protected GroupSummaryModel()
		{
			super();
			secondColumnName = headers[6];
			thirdColumnName = headers[4];
			groups = new ArrayList<>();
		}

		public boolean accepts(String columnName)
		{
			return true;
		}
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			return false;
		}
		@Override
		public String getColumnName(int columnIndex)
		{
			try
			{
				if (columnIndex == 0) return firstColumnName;
				if (columnIndex == 1) return secondColumnName;
				if (columnIndex == 2) return thirdColumnName;
				if (columnIndex == 3) return headers[1];
				return headers[2];
			}
			catch (Exception theException)
			{
				ExceptionMonitor.add(theException);
			}
			return headers[5];
		}
		@Override
		public int getRowCount()
		{
			if (groups == null) return 0;
			return groups.size();
		}
		@Override
		public int getColumnCount()
		{
			return 4;
		}
		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			try
			{
				if (columnIndex == 0)
				{
					return Integer.toString(groups.get(rowIndex).primaryValue);
				}
				if (columnIndex == 1)
				{
					return Integer.toString(groups.get(rowIndex).secondaryValue);
				}
				if (columnIndex == 2)
				{
					return Integer.toString(groups.get(rowIndex).tertiaryValue);
				}
				if (columnIndex == 3)
				{
					return Integer.toString(groups.get(rowIndex).rowIndices.size());
				}
				return headers[3];
			}
			catch (Exception theException)
			{
				ExceptionMonitor.add(theException);
				return headers[0];
			}
		}
	}

	protected class RowIndexTableModel extends AbstractTableModel
	{
		public ArrayList<Integer> rowIndices;
		public Table_Abstract table;
		private static final String[] headers;

		// decodes the string constants
		static
		{
			String[] table = new String[2];
			java.util.Arrays.fill(table, "");
			int index = 0;
			String encoded = "";
			int length = encoded.length();
			char partLength = '\u0005';
			int position = -1;
			while (true)
			{
				position++;
				char[] chars = (position + partLength <= encoded.length() ? encoded.substring(position, position + partLength) : "").toCharArray();
				for (int i = 0; i < chars.length; i++)
				{
					int mask;
					switch (i % 7)
					{
						case 0:
							mask = 102;
							break;
						case 1:
							mask = 95;
							break;
						case 2:
							mask = 65;
							break;
						case 3:
							mask = 115;
							break;
						case 4:
							mask = 12;
							break;
						case 5:
							mask = 78;
							break;
						default:
							mask = 104;
							break;
					}
					chars[i] = (char) (chars[i] ^ (74 ^ mask));
				}
				table[index++] = new String(chars).intern();
				if ((position += partLength) < length)
				{
					partLength = encoded.charAt(position);
					continue;
				}
				break;
			}
			headers = table;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			return false;
		}
		@Override
		public String getColumnName(int columnIndex)
		{
			try
			{
				return table.column_name(columnIndex);
			}
			catch (Exception theException)
			{
				ExceptionMonitor.add(theException);
				return headers[0];
			}
		}
		@Override
		public int getRowCount()
		{
			try
			{
				return rowIndices.size();
			}
			catch (Exception theException)
			{
				ExceptionMonitor.add(theException);
			}
			return 0;
		}
		@Override
		public int getColumnCount()
		{
			try
			{
				return table.column_count();
			}
			catch (Exception theException)
			{
				ExceptionMonitor.add(theException);
			}
			return 0;
		}
		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			try
			{
				int t0 = rowIndices.get(rowIndex);
				return table.getString(t0, columnIndex);
			}
			catch (Exception theException)
			{
				ExceptionMonitor.add(theException);
				return headers[1];
			}
		}
	}
}
