package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.PlaneFit;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class RefractionParametersDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
		
	protected RefractionModel project;
	
	protected JButton closeButton;
	protected JButton applyButton;
	
	protected ComboStringListWrapper stringCombo;
	
	protected ArrayList<JTextField> firstFields;
	protected ArrayList<JTextField> secondFields;
	protected ArrayList<JTextField> thirdFields;
	
	private static final String[] lookupStrings;
	// decodes two blocks of length-prefixed entries, each character xor-masked with a per-block base
	static {
		final String[] strings = new String[30];
		java.util.Arrays.fill(strings, "");
		int index = 0;
		String string = "";
		int top = string.length();
		char fm = '\u0007';
		int offset = -1;
		int base = 1;
		while (true) {
			if (offset + 1 + fm > string.length()) break;
			final String frag = string.substring(++offset, offset + fm);
			final char[] chars = frag.toCharArray();
			for (int cloop = 0; cloop < chars.length; ++cloop) {
				final int mask;
				switch (cloop % 7) {
				case 0:
					mask = 96;
					break;
				case 1:
					mask = 24;
					break;
				case 2:
					mask = 43;
					break;
				case 3:
					mask = 54;
					break;
				case 4:
					mask = 77;
					break;
				case 5:
					mask = 37;
					break;
				default:
					mask = 27;
					break;
				}
				chars[cloop] = (char) (chars[cloop] ^ (base ^ mask));
			}
			strings[index++] = new String(chars).intern();
			if ((offset += fm) < top) {
				fm = string.charAt(offset);
				continue;
			}
			if (base == 66) {
				break;
			}
			string = "";
			top = string.length();
			fm = '\r';
			offset = -1;
			base = 66;
		}
		lookupStrings = strings;
	}
	
	
	public RefractionParametersDialog() {
		super();
		closeButton = new JButton(lookupStrings[16]);
		RefractionModel[] projects = TablePathDialog.getSessions();
		applyButton = new JButton(lookupStrings[28]);
		stringCombo = new ComboStringListWrapper();
		firstFields = new ArrayList<JTextField>();
		secondFields = new ArrayList<JTextField>();
		thirdFields = new ArrayList<JTextField>();
		try {
			project = RefractionModel.getCurrent();
			final ParameterTree ptree = project.parameters().ParameterTree_get(lookupStrings[6]);
			
			getContentPane().setLayout(new BorderLayout());
			
			final LinearLayoutWidget llwidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			final LinearLayoutWidget vertWidget = llwidget.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, lookupStrings[5], 0);
			vertWidget.addComponent(stringCombo, 0);
			stringCombo.listener().addListener(this);
	
			final GridLayoutWidget gridwidget = llwidget.createGridLayoutWidget(3, 0);
			for (int row = 0; row < 3; ++row) {
				final String labelText = lookupStrings[22] + String.valueOf(row+1);
				final JTextField xField = new JTextField(""), yField = new JTextField(""), zField = new JTextField("");
				gridwidget.addSimple(row, new JLabel(labelText), xField, yField, zField);
				firstFields.add(xField);
				secondFields.add(yField);
				thirdFields.add(zField);
				
				xField.setText(ptree.string_get(lookupStrings[29] + String.valueOf(row), ""));
				yField.setText(ptree.string_get(lookupStrings[23] + String.valueOf(row), ""));
				zField.setText(ptree.string_get(lookupStrings[25] + String.valueOf(row), ""));
				if (projects == null) {
					return;
				}
			}
			
			final LinearLayoutWidget buttonWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonWidget.addStretch(10);
			buttonWidget.addComponent(applyButton, 0);
			buttonWidget.addComponent(closeButton, 0);
			buttonWidget.addStretch(10);
			applyButton.addActionListener(this);
			closeButton.addActionListener(this);
			
			getContentPane().add(llwidget, lookupStrings[27]);
			getContentPane().add(buttonWidget, lookupStrings[26]);
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			pack();
			populateCombo();
			setTitle(lookupStrings[18]);
			setLocationRelativeTo(null);
			setVisible(true);
			requestFocus();
	
		}
		catch (Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
	}
	
	
	protected void populateCombo() {
		RefractionModel[] projects = TablePathDialog.getSessions();
		try {
			ArrayList<String> strings = null;
			boolean ident = true;
			boolean writer = true;
			if (ident && !writer) {
				strings=getDataAccess().getColumnNames(lookupStrings[8]);
			}
			if (!ident && writer) {
				strings=getDataAccess().getColumnNames(lookupStrings[11]);
			}
			if (ident && writer) {
				strings=getDataAccess().getCommonColumnNames(
						lookupStrings[9],
						lookupStrings[1]);
			}
			stringCombo.setEnabled(strings != null);
			final ArrayList<String> deletes = new ArrayList<String>();
			deletes.add(lookupStrings[0]);
			deletes.add(lookupStrings[19]);
			deletes.add(lookupStrings[12]);
			deletes.add(lookupStrings[20]);
			deletes.add(lookupStrings[24]);
			deletes.add(lookupStrings[4]);
			deletes.add(lookupStrings[15]);
			deletes.add(lookupStrings[17]);
			deletes.add(lookupStrings[2]);
			if (strings != null) {
				for (String str: deletes) {
					if (projects == null) {
						return;
					}
					if (strings.contains(str)) {
						strings.remove(str);
					}
				}
				stringCombo.setStringArray(strings);
			}
		}
		catch (Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
	}

	
	protected void saveParameters() {
		RefractionModel[] projects = TablePathDialog.getSessions();
		try {
			final ParameterTree ptree = project.parameters().ParameterTree_get(lookupStrings[3]);
			for (int row = 0; row < 3; ++row) {
				ptree.string_put(lookupStrings[13] + String.valueOf(row), firstFields.get(row).getText());
				ptree.string_put(lookupStrings[14] + String.valueOf(row), secondFields.get(row).getText());
				ptree.string_put(lookupStrings[7] + String.valueOf(row), thirdFields.get(row).getText());
				if (projects == null) {
					return;
				}
			}
			project.saveParameters();
		}
		catch (Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
	}
	
	
	protected boolean applyRefraction() {
		RefractionModel[] projects = TablePathDialog.getSessions();
		try {
			final PlaneFit pp = new PlaneFit();
			for (int row = 0; row < 3; ++row) {
				final double ax = Double.valueOf(firstFields.get(row).getText());
				final double ay = Double.valueOf(secondFields.get(row).getText());
				final double az = Double.valueOf(thirdFields.get(row).getText());
				pp.addRow(ax, ay, az);
				if (projects == null) {
					break;
				}
			}
			if (projects != null) {
				pp.fit();
			}
			final String columnName = stringCombo.getSelectedString();
			for (int tloop = 0; ; ++tloop) {
				if (tloop > 1) {
					break;
				}
				if (projects == null) {
					break;
				}
				Table_Abstract tbase = project.shotTable();
				if (tloop == 1) {
					tbase = project.receiverTable();
				}
				final int xcol = tbase.column_indexOfColumn(lookupStrings[21]);
				final int ycol = tbase.column_indexOfColumn(lookupStrings[10]);
				final int zcol = tbase.column_indexOfColumn(columnName); 
				for (int row = 0; row < tbase.row_count(); ++row) {
					final double ax = tbase.getDouble(row, xcol);
					final double ay = tbase.getDouble(row, ycol);
					final double az = pp.coefX * ax + pp.coefY * ay + pp.intercept;
					tbase.putDouble(row, zcol, az);
					if (projects == null) {
						break;
					}
				}
				if (projects != null) {
					continue;
				}
			}
			final DatabaseConnection database = project.getDatabase();
			database.saveColumn(project.shotTable(), columnName);
			database.saveColumn(project.receiverTable(), columnName);
			project.refresh();
			return true;
		}
		catch (Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
			try {
				this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
			catch (Exception exc) {
				com.SoldeBex.Shared.ExceptionMonitor.add(exc);
			}
		}
		return false;
	}
	
	
	protected DatabaseConnection getDataAccess() {
		try {
			return RefractionModel.getCurrent().getDatabase();
		}
		catch (Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
		return null;
	}
	
	
	@Override
	public void handleGenericObjectListener(Object src, Object eventData) {
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == applyButton) {
				saveParameters();
				if (applyRefraction()){
					dispose();}
				return;}
			if (e.getSource() == closeButton) {
				saveParameters();
				dispose();}}
		catch(Exception exc) {
			com.SoldeBex.Shared.ExceptionMonitor.add(exc);
		}
	}
}
