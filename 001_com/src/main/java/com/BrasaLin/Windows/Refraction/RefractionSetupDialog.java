/*
 * Shows a modal dialog that collects a column name, a reference value and a divisor, then on OK
 * writes a corrected column into both the receiver table and the shot table of the current
 * RefractionModel. validateName runs on every edit of the name field and decides whether OK is
 * enabled. applySettings saves the inputs to a settings file and resets the shared total and count
 * fields. It then runs applyCorrection on each table so both feed one mean, optionally subtracts
 * that mean through appendNormalizedColumn, and finally writes both columns to the database and
 * records history.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.History;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Shared.RadioButtonPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class RefractionSetupDialog extends JDialog implements GenericObjectListener.Listener, ActionListener, DocumentListener
	{
	protected RefractionModel project;
	protected JButton cancelButton;
	protected JButton okButton;
	protected JTextField nameField;
	protected JLabel statusLabel;
	protected JTextField referenceField;
	protected JTextField divisorField;
	protected JCheckBox normalizeCheckBox;
	protected String settingsPath;
	protected ParameterTree settings;
	protected RadioButtonPanel modeSelector;
	
	/**
	 * Running sum and row count filled by applyCorrection across both tables and read by
	 * applySettings to compute mean; they must be reset before each run.
	 */
	protected double total;
	protected double count;
	protected double mean;
	
	public RefractionSetupDialog()
		{
		// controls
		cancelButton = new JButton(STRINGS[3]);
		okButton = new JButton(STRINGS[11]);
		nameField = new JTextField(STRINGS[38]);
		statusLabel = new JLabel(" ");
		referenceField = new JTextField(STRINGS[16]);
		divisorField = new JTextField(STRINGS[29]);
		normalizeCheckBox = new JCheckBox(STRINGS[17]);
		settings = new ParameterTree();
		total = 0.;
		// Starting the count at 1e-40 instead of zero keeps total / count finite; with three rows
		// the count becomes 3 + 1e-40, which divides as 3.
		count = 1.E-40;
		mean = 0.;
		
		try
			{
			project = RefractionModel.getInstance();
			// The settings file path is the project path joined with a fixed suffix, and it is
			// read before the fields are filled from it.
			settingsPath = project.projectPath() + STRINGS[34];
			settings.read(settingsPath);
			getContentPane().setLayout(new BorderLayout());
			
			LinearLayoutWidget main = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			GridLayoutWidget grid = main.createGridLayoutWidget(3, 0);
			
			int row = 0;
			grid.addSimple(row++, new JLabel(STRINGS[24]), nameField);
			grid.addSimple(row++, new JLabel(STRINGS[20]), statusLabel);
			grid.addSimple(row++, new JLabel(STRINGS[13]), referenceField);
			grid.addSimple(row++, new JLabel(STRINGS[23]), divisorField);
			grid.addSimple(row++, new JLabel(" "), normalizeCheckBox);
			
			nameField.setText(settings.string_get(STRINGS[33], STRINGS[21]));
			referenceField.setText(Double.toString(settings.double_get(STRINGS[30], 1000.0)));
			divisorField.setText(Double.toString(settings.double_get(STRINGS[4], 1000.0)));
			normalizeCheckBox.setSelected(false);
			
			// The listener is attached after the fields are filled, so the initial setText does
			// not trigger validation; validateName is called explicitly further down instead.
			nameField.getDocument().addDocumentListener(this);
			
			modeSelector = new RadioButtonPanel(LinearLayoutWidget.Direction.Horizontal, STRINGS[15], STRINGS[2], STRINGS[26], STRINGS[25]);
			// Index 0 and index 1 are the only modes applyCorrection acts on; index 1 is
			// preselected.
			modeSelector.selectIndex(1);
			
			main.addComponent(modeSelector, 0);
			
			LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttons.addStretch(10);
			buttons.addComponent(okButton, 0);
			buttons.addComponent(cancelButton, 0);
			buttons.addStretch(10);
			
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			
			getContentPane().add(main, STRINGS[14]);
			getContentPane().add(buttons, STRINGS[10]);
			
			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			pack();
			// Widens the packed dialog by 200 pixels while keeping its packed height.
			setSize(getSize().width + 200, getSize().height);
			setTitle(STRINGS[19]);
			setLocationRelativeTo(null);
			
			validateName();
			
			// With application modality, setVisible(true) blocks until dispose is called, so the
			// constructor returns only after the dialog closes.
			setVisible(true);
			
			requestFocus();
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	
	protected void validateName()
		{
		try
			{
			// OK is disabled first and each failing check returns early, so only a name passing
			// all three checks enables it; for example "ab" fails the length check.
			okButton.setEnabled(false);
			String name = nameField.getText();
			statusLabel.setText("");
			
			if (name.length() < 3)
				{
				statusLabel.setForeground(Color.red);
				statusLabel.setText(STRINGS[36]);
				return;
				}
			
			if (!Tools_Strings.isAlphaNumeric(name, true, false))
				{
				statusLabel.setForeground(Color.red);
				statusLabel.setText(STRINGS[5]);
				return;
				}
			
			if (Tools_Strings.startsWithNumber(name))
				{
				statusLabel.setForeground(Color.red);
				statusLabel.setText(STRINGS[18]);
				return;
				}
			
			okButton.setEnabled(true);
			statusLabel.setForeground(Color.blue);
			statusLabel.setText(STRINGS[40] + name);
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	
	@Override
	public void insertUpdate(DocumentEvent documentEvent)
		{
		try
			{
			validateName();
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	
	@Override
	public void removeUpdate(DocumentEvent documentEvent)
		{
		try
			{
			validateName();
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	
	@Override
	public void changedUpdate(DocumentEvent documentEvent)
		{
		try
			{
			validateName();
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	
	protected DatabaseConnection getDatabase()
		{
		try
			{
			// Returns null if the lookup throws; applySettings then fails on writeColumn, and its
			// catch turns that into false.
			return RefractionModel.getInstance().getDatabase();
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			return null;
			}
		}
	
	public void handleGenericObjectListener(Object sender, Object object)
		{
		}
	
	protected boolean applyCorrection(String name, double reference, double divisor, Table_Abstract table)
		{
		try
			{
			// Offset addition is possible only in mode 0 and shift subtraction only in mode 1; any
			// other selected mode applies neither.
			boolean addOffset = modeSelector.getSelectedIndex() == 0 ? table.column_exists(STRINGS[39]) : false;
			boolean subtractShift = modeSelector.getSelectedIndex() == 1 ? table.column_exists(STRINGS[6]) : false;
			
			// locate columns
			int sourceColumn = table.column_indexOfColumn(STRINGS[12]);
			// Each run appends a new Double column with the given name, which
			// appendNormalizedColumn later finds by that name.
			int destinationColumn = table.column_append(name, DataType.Double);
			int offsetColumn = -9999;
			
			if (table.column_exists(STRINGS[31]))
				offsetColumn = table.column_indexOfColumn(STRINGS[31]);
			
			int shiftColumn = -9999;
			
			if (table.column_exists(STRINGS[1]))
				shiftColumn = table.column_indexOfColumn(STRINGS[1]);
			
			// for each row
			for (int row = 0; row < table.row_count(); row++)
				{
				// value
				double value = table.getDouble(row, sourceColumn);
				
				// subtract positive shift
				if (subtractShift)
					{
					// Worked through: reference 1000, divisor 1000, value 400 and shift 50 give
					// 350, then 1000 * (1000 - 350) / 1000 = 650, before any offset.
					double shiftValue = table.getDouble(row, shiftColumn);
					
					// Only positive shifts are subtracted; zero or negative shifts leave the value
					// unchanged.
					if (shiftValue > 0.)
						value -= shiftValue;
					}
					
				// apply correction
				value = 1000. * (reference - value) / divisor;
				
				// add offset
				if (addOffset)
					value += table.getDouble(row, offsetColumn);
				
				// write value
				table.putDouble(row, destinationColumn, value);
				
				// accumulate for mean value
				count++;
				// Not reset here, so rows of the receiver table and the shot table add into one
				// combined mean.
				total += value;
				}
			
			return true;
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			return false;
			}
		}
	
	protected boolean appendNormalizedColumn(String name, Table_Abstract table)
		{
		try
			{
			// Overwrites the named column in place with value minus mean; with mean 2 a value of 5
			// becomes 3.
			int destinationColumn = table.column_indexOfColumn(name);
			
			// for each row
			for (int row = 0; row < table.row_count(); row++)
				{
				// value
				double value = table.getDouble(row, destinationColumn);
				
				// subtract mean value
				value -= mean;
				
				// write value
				table.putDouble(row, destinationColumn, value);
				}
				
			return true;
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			return false;
			}
		}
	
	protected boolean applySettings()
		{
		try
			{
			String localName = nameField.getText();
			// The stored column name is a fixed prefix followed by the typed name.
			String name = STRINGS[0] + localName;
			double reference = Tools_Widget.extractDouble(referenceField, 5000., -20000., 20000.);
			double divisor = Tools_Widget.extractDouble(divisorField, 3000., 10., 20000.);
			
			// update settings
			settings.string_put(STRINGS[35], nameField.getText());
			settings.double_put(STRINGS[32], reference);
			settings.double_put(STRINGS[8], divisor);
			settings.bool_put(STRINGS[9], normalizeCheckBox.isSelected());
			// Settings are saved before any table is touched, so they persist even if a later step
			// fails.
			settings.save(settingsPath);
			
			// Reset on every OK press so the mean reflects only this run.
			total = 0.;
			count = 1.E-40;
			
			// apply to receiver table
			applyCorrection(name, reference, divisor, project.receiverTable());
			
			// apply to shot table
			applyCorrection(name, reference, divisor, project.shotTable());
			
			// compute mean value
			mean = total / count;
			
			// Normalization runs before the database write, so the database receives the
			// mean-subtracted values.
			if (normalizeCheckBox.isSelected())
				{
				// apply to receiver table
				appendNormalizedColumn(name, project.receiverTable());
			
				// apply to shot table
				appendNormalizedColumn(name, project.shotTable());
				}
			
			// update database
			getDatabase().writeColumn(project.receiverTable(), name);
			// Each table's column is written separately.
			getDatabase().writeColumn(project.shotTable(), name);
			
			// add history
			History history = RefractionModel.getCurrent().getHistory();
			
			history.addWithTime(STRINGS[22]);
			String code = name.toUpperCase();
			// The history entry uses the upper-cased column name.
			history.add(STRINGS[7] + code);
			// Both values are cast to float before formatting.
			history.add(String.format(STRINGS[37], (float) reference));
			history.add(String.format(STRINGS[28], (float) divisor));
			
			if (normalizeCheckBox.isSelected())
				{
				history.add(STRINGS[27]);
				}
			
			history.save();
			return true;
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			return false;
			}
		}
	
	@Override
	public void actionPerformed(ActionEvent actionEvent)
		{
		try
			{
			if (actionEvent.getSource() == okButton)
				{
				// A failing apply leaves the dialog open so the user can correct the input.
				if (!applySettings())
					return;
					
				dispose();
				return;
				}
				
			if (actionEvent.getSource() == cancelButton)
				{
				dispose();
				return;
				}
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	
	/**
	 * Texts used as labels, setting keys, column names, history lines and layout constraints
	 * throughout the dialog; filled once by the static block.
	 */
	private static final String[] STRINGS;
	
	// decodes the text table from two encoded blocks, each split into length-prefixed parts
	static
		{
		String[] strings = new String[41];
		java.util.Arrays.fill(strings, "");
		int index = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		// Only the first part length of each block is fixed here; every later length is read as a
		// character from the encoded text itself.
		char partLength = '\b';
		int position = -1;
		int key = 93;
		boolean lastBlock = false;
		
		while (true)
			{
			position++;
			char[] chars = (position + partLength <= encoded.length() ? encoded.substring(position, position + partLength) : "").toCharArray();
			
			for (int k = 0; k < chars.length; k++)
				{
				int mask;
				
				switch (k % 7)
					{
					case 0:
						mask = 66;
						break;
					case 1:
						mask = 116;
						break;
					case 2:
						mask = 125;
						break;
					case 3:
						mask = 85;
						break;
					case 4:
						mask = 10;
						break;
					case 5:
						mask = 115;
						break;
					default:
						mask = 18;
						break;
					}
				
				// Each character is XORed with key ^ mask, where the mask cycles through seven
				// values by the character's position within its part.
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				}
			
			// Interned so equal texts share one instance.
			strings[index++] = new String(chars).intern();
			position += partLength;
			
			// While encoded text remains, the next character gives the next part's length; once
			// the text runs out, the second block is set up, and the loop ends after that block.
			if (position < encodedLength)
				{
				partLength = encoded.charAt(position);
				continue;
				}
			
			if (lastBlock)
				break;
			
			// second block uses its own key and first part length
			encoded = "";
			encodedLength = encoded.length();
			partLength = '\n';
			position = -1;
			key = 14;
			lastBlock = true;
			}
		
		STRINGS = strings;
		}
	}
