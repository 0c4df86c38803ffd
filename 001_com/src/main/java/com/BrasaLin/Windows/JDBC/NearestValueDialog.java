package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

public class NearestValueDialog extends JDialog implements GenericObjectListener.Listener, ActionListener {

	protected String						tableName;
	protected RefractionModel				dataSource;
	protected JButton						cancelButton = new JButton(getString(2));
	protected JButton						okButton = new JButton(getString(5));
	protected ComboStringListWrapper		keyCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper		valueCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper		xCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper		yCombo = new ComboStringListWrapper();
	
	/**
	 * Creates a new instance of NearestValueDialog
	 */
	public NearestValueDialog(String tableName) {
		try {
			this.tableName = tableName;
			dataSource = RefractionModel.getInstance();

			getContentPane().setLayout(new BorderLayout());
			
			 LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			 GridLayoutWidget grid = layout.createGridLayoutWidget(3, getString(10), 0);
			 int row = 0;
			 grid.addSimple(row++, new JLabel(getString(11)), xCombo);
			 grid.addSimple(row++, new JLabel(getString(15)), yCombo);

			 grid.addSimple(row++, new JLabel(getString(6)), valueCombo);

			 LinearLayoutWidget comboRow = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, getString(0), 0);
			 comboRow.addComponent(keyCombo, 0);
			 
			 LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			 buttonLayout.addStretch(10);
			 buttonLayout.addComponent(okButton, 0);
			 buttonLayout.addComponent(cancelButton, 0);
			 buttonLayout.addStretch(10);

			okButton.addActionListener(this);
			cancelButton.addActionListener(this);

			getContentPane().add(layout, getString(17));
			getContentPane().add(buttonLayout, getString(16));

			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
			pack();
			loadCombos();
			setSize(getSize().width + 200, getSize().height);
			setTitle(getString(14));
			setLocationRelativeTo(null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Calls <code>loadCombos</code> and shows the dialog.
	 */
	public void showDialog() {
		try {
			try {
				loadCombos();
			} catch (Exception e) {
			}
			setVisible(true);
			requestFocus();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void loadCombos() {
		try {
			String table = dataSource.getDataTableName();
			ArrayList< String >				list;
			
			list = dataSource.getColumnNames(table, true);
			keyCombo.setStringArray(list);
			
			ArrayList<String> columns = dataSource.getDatabase().getColumnNames(tableName);
			
			valueCombo.setStringArray(columns);			
			xCombo.setStringArray(columns);
			yCombo.setStringArray(columns);
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected DatabaseConnection getDatabase() {
		try {
			return RefractionModel.getInstance().getDatabaseConnection();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	public void handleGenericObjectListener(Object source, Object info) {
	}
	
	protected boolean fillNearestValues() {
		boolean success = false;
		
		try {
			String keyColumn = keyCombo.getSelectedString();
			String valueColumn = valueCombo.getSelectedString();
			String xColumn = xCombo.getSelectedString();
			String yColumn = yCombo.getSelectedString();
			
			String query = String.format(getString(1), xColumn, yColumn, valueColumn, tableName + getString(9), tableName);
			
			Table_Abstract destTable = dataSource.getDatabase().readTable(tableName, query, Pecos.MaxQueryRowCount);
			
			int xColIndex = destTable.column_indexOfColumn(xColumn);
			int yColIndex = destTable.column_indexOfColumn(yColumn);
			int destValueColIndex = destTable.column_indexOfColumn(valueColumn);
			
			Table_Abstract sourceShotTable = dataSource.shotTable();
			int sourceShotXIndex = sourceShotTable.column_indexOfColumn(getString(13));
			int sourceShotYIndex = sourceShotTable.column_indexOfColumn(getString(4));
			int sourceShotValueIndex = sourceShotTable.column_indexOfColumn(keyColumn);
			
			@SuppressWarnings("unused")
			int sourceTypeIndex = sourceShotTable.column_indexOfColumn(getString(8));
			
			Table_Abstract sourceReceiverTable = dataSource.receiverTable();
			int sourceReceiverXIndex = sourceReceiverTable.column_indexOfColumn(getString(3));
			int sourceReceiverYIndex = sourceReceiverTable.column_indexOfColumn(getString(7));
			int sourceReceiverValueIndex = sourceReceiverTable.column_indexOfColumn(keyColumn);
			
			@SuppressWarnings("unused")
			int sourceReceiverTypeIndex = sourceReceiverTable.column_indexOfColumn(getString(12));
			
			int destRowCount = destTable.row_count();
			
			// iterate the destination table
			for (int destRow = 0; destRow < destRowCount; destRow ++) {
				double nearestValue = 0;
				double nearestDistance = 1.0e+50;
				
				double x = destTable.getDouble(destRow, xColIndex);
				double y = destTable.getDouble(destRow, yColIndex);
				
				// find the value in the source shot table
				int rowCount = sourceShotTable.row_count();
				for (int row = 0; row < rowCount; ++row) {
					double dx = x - sourceShotTable.getDouble(row, sourceShotXIndex);
					double dy = y - sourceShotTable.getDouble(row, sourceShotYIndex);

					double temp = dx * dx + dy * dy;
					if (temp < nearestDistance) {
						nearestDistance = temp;
						nearestValue = sourceShotTable.getDouble(row, sourceShotValueIndex);
					}
				}
				
				// find it in the receiver table
				rowCount = sourceReceiverTable.row_count();
				for (int row = 0; row < rowCount; ++row) {
					double dx = x - sourceReceiverTable.getDouble(row, sourceReceiverXIndex);
					double dy = y - sourceReceiverTable.getDouble(row, sourceReceiverYIndex);
					
					double temp = dx * dx + dy * dy;
					if (temp < nearestDistance) {
						nearestDistance = temp;
						nearestValue = sourceReceiverTable.getDouble(row, sourceReceiverValueIndex);
					}
				}
				
				destTable.putDouble(destRow, destValueColIndex, nearestValue);
			}
			
			// commit the results to the database
			dataSource.getDatabase().writeColumn(destTable, valueColumn);
			success = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		
		return success;
	}
	
	@Override
	public void actionPerformed(ActionEvent arg0) {
		try {
			if (arg0.getSource() == okButton) {
				if (!fillNearestValues()) {
			return;
				}
				this.dispose();
			} else if (arg0.getSource() == cancelButton) {
				this.dispose();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	private static final String[] strings;
	static {
		String[] s = new String[18];
		java.util.Arrays.fill(s, "");
		int i = 0;
		String enc = "";
		int encLen = "".length();
		char offset = '\'';
		int k = -1;
		int state = 75;
		boolean secondPart = false;
		while (true) {
			k++;
			char[] out = (k + offset <= enc.length() ? enc.substring(k, k + offset) : "").toCharArray();
			// decode
			int j = 0;
			while (j < out.length) {
				int key;
				switch (j % 7) {
					case 0:  key = 101; break;
					case 1:  key = 33; break;
					case 2:  key = 17; break;
					case 3:  key = 49; break;
					case 4:  key = 35; break;
					case 5:  key = 56; break;
					default: key = 30; break;
				}
				out[j] = (char) (out[j] ^ (state ^ key));
				j++;
			}
			String result = new String(out).intern();
			s[i++] = result;
			if ((k += offset) < encLen) {
				offset = enc.charAt(k);
				continue;
			}
			if (secondPart) {
				break;
			}
			// switch to the second encoded block
			enc = "";
			encLen = "".length();
			offset = '\u0005';
			k = -1;
			state = 9;
			secondPart = true;
		}
		strings = s;
	}

	private static String getString(int index) {
		return strings[index];
	}

}
