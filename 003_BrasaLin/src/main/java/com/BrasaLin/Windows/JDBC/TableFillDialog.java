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
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

public class TableFillDialog extends JDialog implements GenericObjectListener.Listener, ActionListener {

	protected String								tableKind;
	protected RefractionModel						session;
	protected Table_Abstract						table;

	protected boolean								receiverSingleValue;
	protected int									columnCount;
	protected boolean								shotSingleValue;

	protected int									gridColumns;

	protected JButton								okButton		= new JButton(strings[8]);
	protected JButton								cancelButton	= new JButton(strings[4]);
	protected ComboStringListWrapper				databaseCombo	= new ComboStringListWrapper();
	protected ComboStringListWrapper				targetCombo		= new ComboStringListWrapper();
	protected ComboStringListWrapper				columnCombo		= new ComboStringListWrapper();
	protected ComboStringListWrapper				secondColumnCombo	= new ComboStringListWrapper();
	protected ComboStringListWrapper				thirdColumnCombo		= new ComboStringListWrapper();
	protected JCheckBox								secondaryCheckBox	= new JCheckBox(strings[17]);
	protected ComboStringListWrapper				outputColumnCombo	= new ComboStringListWrapper();

	public TableFillDialog(String tableKind_) {
		try {

			tableKind = tableKind_;
			session = RefractionModel.getInstance();

			getContentPane().setLayout(new BorderLayout());

			LinearLayoutWidget linearLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

			// setup table here
			try {
				if (tableKind.equalsIgnoreCase(strings[14])) {
					table = session.shotTable();
				}
			} catch (Exception e) {
				throw e;
			}
			try {
				if (tableKind.equalsIgnoreCase(strings[12])) {
					table = session.receiverTable();
				}
			} catch (Exception e) {
				throw e;
			}
			

			//
			//
			// OUTPUT GROUP
			//
			//

			LinearLayoutWidget horizontalLayout = linearLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[5], 0);
			horizontalLayout.addComponent(outputColumnCombo, 0);

			outputColumnCombo.setStringArray(table.column_listOfNames());
			
			shotSingleValue = table.columnHasSingleValue(strings[22]);
			receiverSingleValue = table.columnHasSingleValue(strings[13]);
		

			//
			//
			// VALUE GROUP
			//
			//

			GridLayoutWidget grid = linearLayout.createGridLayoutWidget(3, strings[3], 0);

			int gridX = 0;

			try {
				grid.addSimple(gridX++, new JLabel(strings[24]), databaseCombo);
				grid.addSimple(gridX++, new JLabel(strings[18]), columnCombo);
				if (!receiverSingleValue) {
					grid.addSimple(gridX++, new JLabel(strings[2]), secondColumnCombo);
				}
			} catch (Exception e) {
				throw e;
			}
			try {
				if (!shotSingleValue) {
					grid.addSimple(gridX++, new JLabel(strings[15]), thirdColumnCombo);
					grid.addSimple(gridX++, new JLabel(" "), secondaryCheckBox);
					secondaryCheckBox.addActionListener(this);
				}
			} catch (Exception e) {
				throw e;
			}
			grid.addSimple(gridX++, new JLabel(strings[25]), targetCombo);

			databaseCombo.listener().addListener(this);

			// setup database combo
			databaseCombo.setStringArray(session.database().getTableNames());
			String database = databaseCombo.getSelectedString();
			session.database().getColumnNames(database);

			//
			//
			// BUTTON GROUP
			//
			//

			LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonLayout.addStretch(10);
			buttonLayout.addComponent(cancelButton, 0);
			buttonLayout.addComponent(okButton, 0);
			buttonLayout.addStretch(10);

			cancelButton.addActionListener(this);
			okButton.addActionListener(this);

			//
			//
			// ASSEMBLE EVERYTHING
			//
			//

			getContentPane().add(linearLayout, strings[1]);
			getContentPane().add(buttonLayout, strings[0]);

			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

			pack();
			setSize(getSize().width + 200, getSize().height);

			setTitle(strings[19]);
			setLocationRelativeTo(null);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void showDialog() {
		try {

			try {
				databaseCombo.setStringArray(session.database().getTableNames());
				refreshColumns();
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}

			setVisible(true);
			requestFocus();

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void refreshColumns() {
		try {
			
			String database = databaseCombo.getSelectedString();
			ArrayList<String> columnNames = session.database().getColumnNames(database);
			
			targetCombo.setStringArray(columnNames);
			secondColumnCombo.setStringArray(columnNames);
			columnCombo.setStringArray(columnNames);
			thirdColumnCombo.setStringArray(columnNames);
		
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected DatabaseConnection getConnection() {
		try {
			return RefractionModel.getInstance().getDatabase();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	@Override
	public void handleGenericObjectListener(Object source, Object data) {
		try {
			
			Object widget = source;
			
			//
			//
			// DATABASE COMBO
			//
			//
			
			if (widget == databaseCombo) {
				refreshColumns();
				return;
			}
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected boolean fillFromSingleColumn() {
		try {

			//
			//
			// GET SELECTED VALUES FROM THE INTERFACE
			//
			//

			String outputColumn_ = outputColumnCombo.getSelectedString();
			String database = databaseCombo.getSelectedString();

			String receiverColumn2_ = columnCombo.getSelectedString();
			String valueSourceColumn_ = targetCombo.getSelectedString();

			//
			//
			// GET TABLE FROM DATABASE
			//
			//

			String sql = String.format(strings[11], receiverColumn2_, valueSourceColumn_, database);
			Table_Abstract sourceTable = session.database().query(database, sql, Pecos.MaxQueryRowCount);

			//
			//
			// GET COLUMN INDICES
			//
			//

			int sourceKeyIndex = sourceTable.column_indexOfColumn(receiverColumn2_);
			int sourceValueIndex = sourceTable.column_indexOfColumn(valueSourceColumn_);

			int targetKeyIndex = table.column_indexOfColumn(strings[21]);
			int targetValueIndex = table.column_indexOfColumn(outputColumn_);

			//
			//
			// PERFORM FILL
			//
			//

			for (int targetRow = 0; targetRow < table.row_count(); ++targetRow) {

				double targetKey = table.getDouble(targetRow, targetKeyIndex);
				double bestValue = 0;
				double bestDistance = 0.5;
				boolean foundAtLeastOneClosest = false;

				for (int sourceRow = 0; sourceRow < sourceTable.row_count(); ++sourceRow) {
					double sourceKey = sourceTable.getDouble(sourceRow, sourceKeyIndex);
					double distance = Math.abs(targetKey - sourceKey);
					if (distance < bestDistance) {
						foundAtLeastOneClosest = true;
						bestDistance = distance;
						bestValue = sourceTable.getDouble(sourceRow, sourceValueIndex);
					}
				}

				if (foundAtLeastOneClosest) {
					table.putDouble(targetRow, targetValueIndex, bestValue);
				}
			}

			//
			//
			// SAVE TO DATABASE
			//
			//

			session.getDatabase().saveColumn(table, outputColumn_);

			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return false;
	}

	protected boolean fillByNearest2D() {
		try {

			//
			//
			// GET SELECTED VALUES FROM THE INTERFACE
			//
			//

			String outputColumn_ = outputColumnCombo.getSelectedString();
			String database = databaseCombo.getSelectedString();

			String receiverColumn1_ = columnCombo.getSelectedString();
			String receiverColumn2_ = thirdColumnCombo.getSelectedString();
			String valueSourceColumn_ = targetCombo.getSelectedString();

			//
			//
			// GET TABLE FROM DATABASE
			//
			//

			String sql = String.format(strings[9], receiverColumn1_, receiverColumn2_, valueSourceColumn_, database);
			Table_Abstract sourceTable = session.database().query(database, sql, Pecos.MaxQueryRowCount);

			//
			//
			// GET COLUMN INDICES
			//
			//

			int sourceKeyIndex0 = sourceTable.column_indexOfColumn(receiverColumn1_);
			int sourceKeyIndex1 = sourceTable.column_indexOfColumn(receiverColumn2_);
			int sourceValueIndex = sourceTable.column_indexOfColumn(valueSourceColumn_);

			int targetKeyIndex0 = table.column_indexOfColumn(strings[26]);
			int targetKeyIndex1 = table.column_indexOfColumn(strings[7]);
			int targetValueIndex = table.column_indexOfColumn(outputColumn_);

			//
			//
			// PERFORM FILL
			//
			//

			for (int targetRow = 0; targetRow < table.row_count(); ++targetRow) {

				double targetKey0 = table.getDouble(targetRow, targetKeyIndex0);
				double targetKey1 = table.getDouble(targetRow, targetKeyIndex1);
				double bestValue = 0;
				double bestDistance = 0.5;
				boolean foundAtLeastOneClosest = false;

				for (int sourceRow = 0; sourceRow < sourceTable.row_count(); ++sourceRow) {
					double sourceKey0 = sourceTable.getDouble(sourceRow, sourceKeyIndex0);
					double sourceKey1 = sourceTable.getDouble(sourceRow, sourceKeyIndex1);
					double distance = Math.abs(targetKey0 - sourceKey0) + Math.abs(targetKey1 - sourceKey1);
					if (distance < bestDistance) {
						foundAtLeastOneClosest = true;
						bestDistance = distance;
						bestValue = sourceTable.getDouble(sourceRow, sourceValueIndex);
					}
				}

				if (foundAtLeastOneClosest) {
					table.putDouble(targetRow, targetValueIndex, bestValue);
				}
			}

			//
			//
			// SAVE TO DATABASE
			//
			//

			session.getDatabase().saveColumn(table, outputColumn_);

			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return false;
	}

	protected boolean fillByManhattanDistance() {
		try {

			//
			//
			// GET SELECTED VALUES FROM THE INTERFACE
			//
			//

			String outputColumn_ = outputColumnCombo.getSelectedString();
			String database = databaseCombo.getSelectedString();

			String receiverColumn1_ = columnCombo.getSelectedString();
			String receiverColumn2_ = secondColumnCombo.getSelectedString();
			String valueSourceColumn_ = targetCombo.getSelectedString();

			//
			//
			// GET TABLE FROM DATABASE
			//
			//

			String sql = String.format(strings[10], receiverColumn1_, receiverColumn2_, valueSourceColumn_, database);
			Table_Abstract sourceTable = session.database().query(database, sql, Pecos.MaxQueryRowCount);

			//
			//
			// GET COLUMN INDICES
			//
			//

			int sourceKeyIndex0 = sourceTable.column_indexOfColumn(receiverColumn1_);
			int sourceKeyIndex1 = sourceTable.column_indexOfColumn(receiverColumn2_);
			int sourceValueIndex = sourceTable.column_indexOfColumn(valueSourceColumn_);

			int targetKeyIndex0 = table.column_indexOfColumn(strings[21]);
			int targetKeyIndex1 = table.column_indexOfColumn(strings[13]);
			int targetValueIndex = table.column_indexOfColumn(outputColumn_);

			//
			//
			// PERFORM FILL
			//
			//

			for (int targetRow = 0; targetRow < table.row_count(); ++targetRow) {

				double targetKey0 = table.getDouble(targetRow, targetKeyIndex0);
				double targetKey1 = table.getDouble(targetRow, targetKeyIndex1);
				double bestValue = 0;
				double bestDistance = 0.5;
				boolean foundAtLeastOneClosest = false;

				for (int sourceRow = 0; sourceRow < sourceTable.row_count(); ++sourceRow) {
					double sourceKey0 = sourceTable.getDouble(sourceRow, sourceKeyIndex0);
					double sourceKey1 = sourceTable.getDouble(sourceRow, sourceKeyIndex1);
					double distance = Math.abs(targetKey0 - sourceKey0) + Math.abs(targetKey1 - sourceKey1);
					if (distance < bestDistance) {
						foundAtLeastOneClosest = true;
						bestDistance = distance;
						bestValue = sourceTable.getDouble(sourceRow, sourceValueIndex);
					}
				}

				if (foundAtLeastOneClosest) {
					table.putDouble(targetRow, targetValueIndex, bestValue);
				}
			}

			//
			//
			// SAVE TO DATABASE
			//
			//

			session.getDatabase().saveColumn(table, outputColumn_);

			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return false;
	}

	protected boolean runFill() {
		try {

			// reject reserved output columns
			String columnName = outputColumnCombo.getSelectedString();
			boolean isUnsupportedValue = false;

			
			try {
				if (columnName.equalsIgnoreCase(strings[16])) {
					isUnsupportedValue = true;
				} else if (columnName.equalsIgnoreCase(strings[21])) {
					isUnsupportedValue = true;
				} else if (columnName.equalsIgnoreCase(strings[22])) {
					isUnsupportedValue = true;
				} else if (columnName.equalsIgnoreCase(strings[23])) {
					isUnsupportedValue = true;
				} else if (columnName.equalsIgnoreCase(strings[20])) {
					isUnsupportedValue = true;
				}
			} catch (Exception e) {
				throw e;
			}
			
			if (isUnsupportedValue) {
				JOptionPane.showMessageDialog(null, strings[6], " ", JOptionPane.ERROR_MESSAGE);
				return false;
			}

			boolean shotMode = false;
			try {
				if (secondaryCheckBox.isSelected() || shotSingleValue) {
					shotMode = true;
		
				}
			} catch (Exception e) {
				throw e;
			}

			try {
				if (shotMode && receiverSingleValue) {
					return fillFromSingleColumn();
				}
			} catch (Exception e) {
				throw e;
			}

			try {
				if (!shotMode && receiverSingleValue) {
		
					return fillByNearest2D();
				}
			} catch (Exception e) {
				throw e;
			}

			try {
				if (shotMode && !receiverSingleValue) {
		
					return fillByManhattanDistance();
				}
			} catch (Exception e) {
				throw e;
			}

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return false;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		try {

			Object widget = event.getSource();

			//
			//
			// CANCEL BUTTON
			//
			//

			if (widget == cancelButton) {
				if (!runFill()) {
					return;
				}
				dispose();
				return;
			}

			//
			//
			// SECONDARY GRID CHECKBOX
			//
			//
			
			try {
				if (widget == secondaryCheckBox) {
					
					thirdColumnCombo.setEnabled(!secondaryCheckBox.isSelected());
					
					return;
				}
			} catch (Exception e) {
				throw e;
			}

			//
			//
			// ELSE
			//
			//

			if (widget == okButton) {
				dispose();
				return;
			}

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	private static final String[]	strings;

	// decodes the encoded string table
	static {
		String[] decoded = new String[27];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0005';
		int position = -1;
		nextChunk: while (true) {
			int key = 94;
			position++;
			if (position + chunkLength > encoded.length()) break;
			String chunk = encoded.substring(position, position + chunkLength);
			int pass = -1;
			while (true) {
				int currentPass = pass;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int chunkKey = key;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (currentPass) {
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(position);
									break;
								}
								break nextChunk;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(position);
									continue nextChunk;
								}
								encoded = "";
								encodedLength = "".length();
								chunkLength = '\f';
								position = -1;
								break;
						}
						key = 117;
						position++;
						chunk = encoded.substring(position, position + chunkLength);
						pass = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 97;
							break;
						case 1:
							mask = 82;
							break;
						case 2:
							mask = 127;
							break;
						case 3:
							mask = 101;
							break;
						case 4:
							mask = 53;
							break;
						case 5:
							mask = 43;
							break;
						default:
							mask = 111;
							break;
					}
					chars[index] = (char) (chars[index] ^ (chunkKey ^ mask));
					index++;
				}
			}
		}
		strings = decoded;
	}
}
