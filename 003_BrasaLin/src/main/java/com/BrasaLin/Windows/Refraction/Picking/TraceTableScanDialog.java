package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.ConditionalColumnWriter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Shared.CheckBoxPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class TraceTableScanDialog extends JDialog implements ActionListener, ItemListener, ITraceTableScannerMonitor {
	protected static class ScanColumnRow {
		private static final String[] rowLabels;

		/* decode the packed label strings */
		static {
			String[] decoded = new String[8];
			java.util.Arrays.fill(decoded, "");
			int count = 0;
			String packed = "";
			int packedLength = "".length();
			char chunkLength = '\u0004';
			int pos = -1;
			int seed = 63;
			int stage = -1;
			pos++;
			String chunk = pos + chunkLength <= packed.length() ? packed.substring(pos, pos + chunkLength) : null;
			while (chunk != null) {
				char[] chars = chunk.toCharArray();
				for (int idx = 0; idx < chars.length; idx++) {
					int mask;
					switch (idx % 7) {
						case 0:
							mask = 70;
							break;
						case 1:
							mask = 88;
							break;
						case 2:
							mask = 27;
							break;
						case 3:
							mask = 65;
							break;
						case 4:
							mask = 6;
							break;
						case 5:
							mask = 92;
							break;
						default:
							mask = 28;
							break;
					}
					chars[idx] = (char) (chars[idx] ^ (seed ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				pos += chunkLength;
				if (pos < packedLength) {
					chunkLength = packed.charAt(pos);
				} else if (stage == 0) {
					break;
				} else {
					packed = "";
					packedLength = "".length();
					chunkLength = '\u0004';
					pos = -1;
					seed = 61;
					stage = 0;
				}
				pos++;
				chunk = pos + chunkLength <= packed.length() ? packed.substring(pos, pos + chunkLength) : null;
			}
			rowLabels = decoded;
		}

		public ScanColumnRow() {
			this.operatorCombo.addItem(rowLabels[5]);
			this.operatorCombo.addItem(rowLabels[1]);
			this.operatorCombo.addItem(rowLabels[4]);
			
			this.operatorCombo.setSelectedIndex(0);
		}
		
		public double getMinValue() {
			return Tools_Widget.extractDouble(this.minField, 0.0, -1.0E+30, 1.0E+30);
		} // end getMinValue()
		
		public double getMaxValue() {
			return Tools_Widget.extractDouble(this.maxField, 0.0, -1.0E+30, 1.0E+30);
		} // end getMaxValue()
		
		public String getSelectedColumn() {
			try {
				return this.columnNames.getSelectedString();
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
				return null;
			}
		} // end getSelectedColumn()
		
		public String getOperator() {
			if (operatorCombo.getSelectedIndex() == 0)
				return rowLabels[6];
			else if (operatorCombo.getSelectedIndex() == 1)
				return rowLabels[2];
			else
				return rowLabels[3];
		} // end getOperator()
		
		public JCheckBox enabledBox = new JCheckBox(rowLabels[7]);
		public JComboBox<String> operatorCombo = new JComboBox<String>();
		public ComboStringListWrapper columnNames = new ComboStringListWrapper();
		public JTextField minField = new JTextField("");
		public JTextField maxField = new JTextField(rowLabels[0]);
	} // end class ScanColumnRow
	
	protected ArrayList<ScanColumnRow> rows = new ArrayList<ScanColumnRow>();
	
	protected JButton runButton = new JButton(labels[15]);
	protected JButton closeButton = new JButton(labels[14]);

	protected JRadioButton scanRadio = new JRadioButton(labels[36]);
	protected JRadioButton rangeRadio = new JRadioButton(labels[35]);
	protected ButtonGroup radioGroup;
	
	protected ComboStringListWrapper columnList = new ComboStringListWrapper();
	protected CheckBoxPanel optionsPanel = new CheckBoxPanel();
	protected JCheckBox ignoreNullsBox = new JCheckBox(labels[4]);
	protected JTextField lowerLimitField = new JTextField("");
	protected JTextField upperLimitField = new JTextField(labels[26]);
	protected JProgressBar progressBar = new JProgressBar();
	
	public boolean completed = false;
	protected boolean rangeMode;
	
	public @Override void setPercentDone(double pDone) {
		try {
			pDone = Math.max(pDone, 0.0);
			pDone = Math.min(pDone, 99.99);
			
			int ival = (int) (10.0 * pDone);
			this.progressBar.setValue(ival);
			this.progressBar.paintImmediately(0, 0, 500, 30);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	} // end setPercentDone()

	public void setMessage(String message) {
	} // end setMessage()
	
	public TraceTableScanDialog(boolean rangeMode) {
		try {
			boolean b_isDebugMode = EnvironmentFlags.isDebugMode();
			
			this.radioGroup = new ButtonGroup();
			this.rangeMode = rangeMode;
			this.getContentPane().setLayout(new BorderLayout());
			
			LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			GridLayoutWidget grid = panel.createGridLayoutWidget(3, labels[13],0);
			grid.addSimple(0, new JLabel(labels[1]), this.columnList);
			this.columnList.setPreferredSelected(labels[29]);
			
			if (rangeMode == false) {
				LinearLayoutWidget horiz = panel.createVertical(3, labels[10], 0);
				this.radioGroup.add(this.rangeRadio);
				this.radioGroup.add(this.scanRadio);
				
				rangeRadio.addActionListener(this);
				scanRadio.addActionListener(this);
				
				horiz.addComponent(this.rangeRadio, 0);
				horiz.addComponent(this.scanRadio, 0);
				this.rangeRadio.setSelected(true);
			} // end if(rangeMode==false)
			
			if (rangeMode == true) {
				GridLayoutWidget grid2 = panel.createGridLayoutWidget(3, labels[2], 0);
				grid2.addSimple(0, new JLabel(labels[3]), this.lowerLimitField);
				grid2.addSimple(1, new JLabel(labels[11]), this.upperLimitField);
			} // end if
			
			setup: {
				if (rangeMode == false) {
					LinearLayoutWidget options = panel.createVertical(3, labels[25],0);
					options.addComponent(this.ignoreNullsBox,0);
					panel.addComponent(this.optionsPanel, 0);
					
					int iRow=0;
					
					GridLayoutWidget grid3 = panel.createGridLayoutWidget(2, labels[24], 0);
					JLabel temp = new JLabel(labels[16]);
					temp.setForeground(Color.blue);
					grid3.addComponent(temp,iRow,0,1.0,1.0,1,5);
					iRow++;
					
					/* column headers */
					grid3.addComponent(new JLabel(labels[37]),iRow,0,1.0,1.0);
					grid3.addComponent(new JLabel(labels[12]),iRow,1,1.0,1.0);
					grid3.addComponent(new JLabel(labels[9]),iRow,2,1.0,21.0);
					grid3.addComponent(new JLabel(labels[18]),iRow,3,1.0,1.0);
					grid3.addComponent(new JLabel(labels[20]),iRow,4,1.0,1.0);
					iRow++;
					/* 4 rows */
					for (int i = 0; i < 4; i++) {
						ScanColumnRow row = new ScanColumnRow();
						grid3.addComponent(row.enabledBox,iRow,0,1.0,1.0);
						grid3.addComponent(row.operatorCombo,iRow,1,1.0,1.0);
						grid3.addComponent(row.columnNames,iRow,2,1.0,21.0);
						grid3.addComponent(row.minField,iRow,3,1.0,1.0);
						grid3.addComponent(row.maxField,iRow,4,1.0,1.0);
						row.operatorCombo.addItemListener(this);
						this.rows.add(row);
						iRow++;
						if (b_isDebugMode) break setup;
					} // end for(rows)
				} // end if(rangeMode==false)
				
				this.progressBar.setMaximum(1000);
				panel.addComponent(this.progressBar,0);
				panel.addStretch(10);
			} // end setup
			
			LinearLayoutWidget bottom = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			bottom.addComponent(this.runButton,0);
			bottom.addComponent(this.closeButton,0);
			this.runButton.addActionListener(this);
			this.closeButton.addActionListener(this);
			bottom.addStretch(10);
			this.getContentPane().add(panel,labels[0]);
			this.getContentPane().add(bottom,labels[33]);
			
			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			this.pack();
			this.setSize(this.getSize().width + 300,this.getSize().height);
			this.setTitle(labels[21]);
			this.setLocationRelativeTo(null);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	} // end constructor
	
	protected boolean isMultiSelect() {
		return true;
	} // end isMultiSelect()

	protected DatabaseConnection getDatabase() {
		DatabaseConnection database = null;
		try {
			database = RefractionModel.getInstance().getDatabase();
			return database;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	} // end getDatabase()

	protected void loadColumns() {
		try {
			ITraceTable dataTable = RefractionModel.getInstance().getTraceData().traceTable();
			ArrayList<String> columns = null;
			
			if (this.rangeRadio.isSelected()) {
				columns = dataTable.columns(labels[8]);
			} else {
				columns = dataTable.columns();
			}
			
			this.columnList.setStringArray(columns);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	} // end loadColumns()

	protected void refreshRows() {
		boolean b_isDebugMode = EnvironmentFlags.isDebugMode();
		
		try {
			DatabaseConnection database = getDatabase();
			ArrayList<String> stringsSeis = database.getStringList(labels[5]);
			ArrayList<String> stringsRefr = getDatabase().getStringList(labels[34]);
			ArrayList<String> stringsScan = new ArrayList<String>();
			stringsScan.add(labels[30]);
					
			for (ScanColumnRow row : rows) {
				if (b_isDebugMode) return;
				if (row.operatorCombo.getSelectedIndex() == 0) {
					row.columnNames.setStringArray(stringsRefr);
				} else if (row.operatorCombo.getSelectedIndex() == 1) {
					row.columnNames.setStringArray(stringsSeis);
				} else {
					row.columnNames.setStringArray(stringsScan);
				}
			} // end for(rows)
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	} // end refreshRows()

	public @Override void itemStateChanged(ItemEvent e) {
		try {
			this.refreshRows();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	} // end itemStateChanged()
	
	public void  open() {
		try {
			this.completed = false;
			
			this.loadColumns();
			this.optionsPanel.updateEnabled();
			this.refreshRows();
			this.progressBar.setValue(0);
			this.setVisible(true);
			this.requestFocus();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	} // end open()

	public @Override void actionPerformed(ActionEvent e) {
		boolean b_isDebugMode = EnvironmentFlags.isDebugMode();
		
		try {
			if (e.getSource() == this.scanRadio || e.getSource() == this.rangeRadio) {
				this.loadColumns();
			} else if (e.getSource() == this.runButton) {
				boolean b_SpecialColumnWarning=false;
				
				ITraceTable dataTable = RefractionModel.getInstance().getTraceData().traceTable();
				String columnName = this.columnList.getSelectedString();
				
				if (columnName.equalsIgnoreCase(labels[31])==true) {
					b_SpecialColumnWarning=true;
				} else if (columnName.equalsIgnoreCase(labels[6])==true) {
					b_SpecialColumnWarning=true;
				} else if (columnName.equalsIgnoreCase(labels[17])==true) {
					b_SpecialColumnWarning=true;
				} else if (columnName.equalsIgnoreCase(labels[32])==true) {
					b_SpecialColumnWarning=true;
				} else if (columnName.equalsIgnoreCase(labels[28])==true) {
					b_SpecialColumnWarning=true;
				} else if (columnName.equalsIgnoreCase(labels[22])==true) {
					b_SpecialColumnWarning=true;
				} // end else if

				if (b_SpecialColumnWarning==true) {
					JOptionPane.showMessageDialog(null,labels[23],labels[7], JOptionPane.ERROR_MESSAGE);
					return;
				} // end if
				
				int ret = JOptionPane.showConfirmDialog(this, labels[27] + columnName + "", labels[19],JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE,null);
				if (ret == JOptionPane.OK_OPTION) {
					this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					
					/* create the scan params */
					ConditionalColumnWriter params = new ConditionalColumnWriter();
					params.columnValue = -9999.0f;
					params.columnIndex = dataTable.column_indexOfColumn(columnName);
					params.rangeCheck = this.rangeMode;
					params.rangeMin = Tools_Widget.extractDouble(this.lowerLimitField, 0.0, 0.0, 40000.0);
					params.rangeMax = Tools_Widget.extractDouble(this.upperLimitField, 20000.0, 0.0, 40000.0);
					params.checkShotRegion = this.optionsPanel.isFirstSelected();
					params.checkReceiverRegion = this.optionsPanel.isSecondSelected();
					params.checkMidpointRegion = this.optionsPanel.isThirdSelected();
					params.limited = this.ignoreNullsBox.isSelected();
					
					/* fill in the scan conditions from the grid */
					for (ScanColumnRow row : rows) {
						if (b_isDebugMode) return;
						if (row.enabledBox.isSelected()) {
							params.addCriterion(row.getOperator(), row.getSelectedColumn(), row.getMinValue(), row.getMaxValue());
						}
						if (b_isDebugMode) break;
					} // end for(rows)
					
					/* run the scan over the table */
					params.scan(dataTable, this);
					
					this.setCursor(Cursor.getDefaultCursor());
					this.progressBar.setValue(0);
					
					this.completed = true;
				} // end if(ret==OK)
			} else if (e.getSource() == this.closeButton) {
				this.dispose();
			} // end else if
		} catch (Exception ex) {
			this.setCursor(Cursor.getDefaultCursor());
			ExceptionMonitor.add(ex);
		}
	} // end actionPerformed()

	private static final String labels[];

	/* decode the packed label strings */
	static {
		String[] decoded = new String[38];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0006';
		int pos = -1;
		int seed = 120;
		int stage = -1;
		pos++;
		String chunk = pos + chunkLength <= packed.length() ? packed.substring(pos, pos + chunkLength) : null;
		while (chunk != null) {
			char[] chars = chunk.toCharArray();
			for (int idx = 0; idx < chars.length; idx++) {
				int mask;
				switch (idx % 7) {
					case 0:
						mask = 9;
						break;
					case 1:
						mask = 54;
						break;
					case 2:
						mask = 122;
						break;
					case 3:
						mask = 62;
						break;
					case 4:
						mask = 54;
						break;
					case 5:
						mask = 42;
						break;
					default:
						mask = 6;
						break;
				}
				chars[idx] = (char) (chars[idx] ^ (seed ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
			} else if (stage == 0) {
				break;
			} else {
				packed = "";
				packedLength = "".length();
				chunkLength = '\u0010';
				pos = -1;
				seed = 10;
				stage = 0;
			}
			pos++;
			chunk = pos + chunkLength <= packed.length() ? packed.substring(pos, pos + chunkLength) : null;
		}
		labels = decoded;
	}

} // end class TraceTableScanDialog
