/*
 * Builds and runs a modal dialog that configures a trace-picking job over the current dataset's
 * trace table and reports its progress. A shared instance from getInstance is shown through
 * showForColumn, which reloads the column lists before the dialog blocks. actionPerformed routes
 * every button, radio and checkbox event. Run gathers the chosen columns, options and up to four
 * range rows into a TraceFilterJob and scans the table on the event thread, with progress arriving
 * through setPercentDone. Close can trigger a pick update when the last run used one particular
 * method. The labels come from a string table that a static block fills at class load.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.AttenuationColumn;
import com.BrasaLin.Data.TraceTable.TraceFilterJob;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.RefractionManager;
import com.BrasaLin.Windows.Shared.InputDialog;
import com.BrasaLin.Windows.Shared.CheckBoxPanel;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Dialog that sets up and runs trace picking.
 */
public class PickDialog extends JDialog implements ActionListener, ITraceTableScannerMonitor
{
	protected JButton expandButton;
	protected JButton calibrateButton;
	protected JButton runButton;
	protected JButton closeButton;

	protected JRadioButton manualRadio;
	protected JRadioButton defaultRadio;
	protected ButtonGroup radioGroup;

	protected JCheckBox zeroStartCheckBox;
	protected JCheckBox reverseCheckBox;

	protected CheckBoxPanel optionsPanel;

	protected JCheckBox extractCheckBox;
	protected JTextField limitField;

	protected JCheckBox rangeCheckBox;
	protected JComboBox<String> rangeComboBox;

	protected ComboStringListWrapper firstColumnList;
	protected ComboStringListWrapper secondColumnList;

	protected JProgressBar progressBar;

	/** Indicates whether the user pressed "Run" before closing the dialog. */
	public boolean completed = false;

	/**
	 * Components belonging to one row on the range select grid.
	 */
	protected class RangeRow implements ItemListener
	{
		public JComboBox<String> methodCombo;
		public ComboStringListWrapper columnCombo;
		public JTextField minField;
		public JTextField maxField;

		private static final String[] comboItems;

		// Decodes the string table used by the row's method combo
		static
		{
			String[] decoded = new String[4];
			java.util.Arrays.fill(decoded, "");
			int count = 0;
			String data = "";
			int dataLength = data.length();
			int chunkLength = 4;
			int position = -1;
			int key = 74;
			boolean secondBlock = false;

			while(true)
			{
				position++;
				if (position + chunkLength > data.length()) break;
				char[] chars = data.substring(position, position + chunkLength).toCharArray();

				for(int i = 0; i < chars.length; i++)
				{
					int mask;
					switch(i % 7)
					{
						case 0:
							mask = 32;
							break;
						case 1:
							mask = 43;
							break;
						case 2:
							mask = 108;
							break;
						case 3:
							mask = 60;
							break;
						case 4:
							mask = 110;
							break;
						case 5:
							mask = 79;
							break;
						default:
							mask = 109;
							break;
					}
					chars[i] = (char) (chars[i] ^ (key ^ mask));
				}

				decoded[count++] = new String(chars).intern();
				position += chunkLength;

				if(position < dataLength)
				{
					chunkLength = data.charAt(position);
					continue;
				}

				if(secondBlock)
				{
					break;
				}

				data = "";
				dataLength = data.length();
				chunkLength = 10;
				position = -1;
				key = 34;
				secondBlock = true;
			}

			comboItems = decoded;
		}

		public RangeRow()
		{
			methodCombo = new JComboBox<>();
			columnCombo = new ComboStringListWrapper();
			minField = new JTextField("");
			maxField = new JTextField("");

			try
			{
				// Items go in the order 2, 1, 0, 3 of the table, and updateColumns and run depend
				// on these combo positions, not on the table indices.
				methodCombo.addItem(comboItems[2]);
				methodCombo.addItem(comboItems[1]);
				methodCombo.addItem(comboItems[0]);
				methodCombo.addItem(comboItems[3]);

				// Every change of method refills this row's column list with the list matching the
				// new index.
				methodCombo.addItemListener(this);
			}
			catch(Exception eg)
			{
				eg.printStackTrace();
			}
		}

		/**
		 * Event handler called when a user Needs to update the columns in the row's drop-down list.
		 * <p>
		 * @param e The item event.
		 */
		@Override
		public void itemStateChanged(ItemEvent e)
		{
			try
			{
				updateColumns();
			}
			catch(Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
		}

		/**
		 * Populates the combo list with column names based on which 
		 * type of picking method is chosen.
		 */
		public void updateColumns()
		{
			// The index-to-list mapping reads the dialog's fields when called, so after
			// reloadColumns replaces those lists every row must call this again to see them.
			try
			{
				if(methodCombo.getSelectedIndex() == 0)
				{
					columnCombo.setStringArray(allColumns);
				}

				if(methodCombo.getSelectedIndex() == 1)
				{
					columnCombo.setStringArray(columnNamesWithNone);
				}

				if(methodCombo.getSelectedIndex() == 2)
				{
					columnCombo.setStringArray(dataNames);
				}

				if(methodCombo.getSelectedIndex() == 3)
				{
					columnCombo.setStringArray(keyNames);
				}
			}
			catch(Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
		}
	}

	/**
	 * Rows of the range grid.
	 */
	protected ArrayList<RangeRow> rangeRows = new ArrayList<>();

	protected static PickDialog instance;

	protected ArrayList<String> dataNames;
	protected ArrayList<String> keyNames;
	protected ArrayList<String> columnNamesWithNone;

	protected ArrayList<String> allColumns = new ArrayList<>();

	/**
	 * Gets an instance of the PickDialog class.
	 * <p>
	 * @return The shared dialog, or null if it could not be created.
	 */
	public static PickDialog getInstance()
	{
		try
		{
			if(instance == null)
			{
				instance = new PickDialog();
			}

			return instance;
		}
		catch(Exception eg)
		{
			eg.printStackTrace();
		}

		return null;
	}

	/**
	 * Constructor for the PickDialog class. 
	 * <p>
	 */
	protected PickDialog()
	{
		expandButton = new JButton(strings[39]);

		runButton = new JButton(strings[22]);
		closeButton = new JButton(strings[35]);

		manualRadio = new JRadioButton(strings[3]);
		defaultRadio = new JRadioButton(strings[9]);
		radioGroup = new ButtonGroup();

		zeroStartCheckBox = new JCheckBox(strings[21]);
		reverseCheckBox = new JCheckBox(strings[38]);
		optionsPanel = new CheckBoxPanel();

		extractCheckBox = new JCheckBox(strings[10]);
		limitField = new JTextField("");

		rangeCheckBox = new JCheckBox(strings[36]);
		rangeComboBox = new JComboBox<>();

		firstColumnList = new ComboStringListWrapper();
		secondColumnList = new ComboStringListWrapper();
		progressBar = new JProgressBar();

		try
		{
			// Setup basic dialog layout
			getContentPane().setLayout(new BorderLayout());

			LinearLayoutWidget leftPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

			// Pick Method section
			{
				{
					GridLayoutWidget topGrid = leftPanel.createGridLayoutWidget(3, strings[15], 0);
					topGrid.addSimple(0, new JLabel(strings[24]), firstColumnList);
					topGrid.addSimple(1, new JLabel(strings[13]), secondColumnList);

					firstColumnList.setPreferredSelected(strings[53]);
					secondColumnList.setPreferredSelected(strings[12]);

					LinearLayoutWidget simpleGrid = leftPanel.createVertical(3, strings[40], 0);

					radioGroup.add(defaultRadio);
					radioGroup.add(manualRadio);

					defaultRadio.addActionListener(this);
					manualRadio.addActionListener(this);

					simpleGrid.addComponent(defaultRadio, 0);
					simpleGrid.addComponent(manualRadio, 0);

					defaultRadio.setSelected(true);
				}
			}

			// Options Section
			{
				LinearLayoutWidget vertical = leftPanel.createVertical(3, strings[14], 0);

				vertical.addComponent(extractCheckBox, 0);
				vertical.addHorzPair(new JLabel(strings[51]), 0, limitField, 9);

				vertical = leftPanel.createVertical(3, strings[27], 0);

				vertical.addComponent(zeroStartCheckBox, 0);
				// Reverse is on and the default radio is selected at startup.
				reverseCheckBox.setSelected(true);
				vertical.addComponent(reverseCheckBox, 0);

				// Number range boxes
				rangeComboBox.addItem(strings[55]);

				// Entry 0 plus nine formatted entries give indices 0 to 9. Run passes the selected
				// index straight on as the number of picks to ignore, so the third entry (index 2)
				// means 2.
				for(int i = 1; i < 10; i++)
				{
					rangeComboBox.addItem(String.format(strings[56], i));
				}

				rangeComboBox.setSelectedIndex(0);
				// The range combo starts disabled and is toggled with the range checkbox in
				// actionPerformed.
				rangeComboBox.setEnabled(rangeCheckBox.isSelected());

				vertical.addHorzPair(rangeCheckBox, 0, rangeComboBox, 10);
				rangeCheckBox.addActionListener(this);

				leftPanel.addComponent(createRangeGrid(), 0);

				leftPanel.addComponent(optionsPanel, 0);

				// A maximum of 1000 matches setPercentDone, which scales percentages by ten.
				progressBar.setMaximum(1000);

				// Progress Bar
				leftPanel.addComponent(progressBar, 0);

				leftPanel.addStretch(10);
			}

			// Button panel
			LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

			buttonPanel.addComponent(runButton, 0);
			buttonPanel.addComponent(closeButton, 0);

			runButton.addActionListener(this);
			closeButton.addActionListener(this);

			buttonPanel.addStretch(10);
			buttonPanel.addComponent(expandButton, 0);
			expandButton.addActionListener(this);

			// End main layout
			getContentPane().add(leftPanel, strings[44]);
			getContentPane().add(buttonPanel, strings[28]);

			// Housekeeping stuff
			setModalityType(java.awt.Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(javax.swing.JDialog.HIDE_ON_CLOSE);
			// Sizes to the packed layout, then widens by 100 pixels.
			pack();
			setSize(this.getSize().width + 100, this.getSize().height);
			this.setTitle(strings[4]);
			this.setLocationRelativeTo(null);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Creates the grid of range rows for use inside the dialog.
	 * <p>
	 * @return The grid component, or null if it could not be created.
	 */
	public JComponent createRangeGrid()
	{
		// Row 0 holds the headers and rows 1 to 4 hold four new RangeRows. A second call would add
		// four more rows to rangeRows, and run and reloadColumns would then use them too.
		try
		{
			GridLayoutWidget grid = new GridLayoutWidget(0, strings[6]);

			grid.addSimple(0, new JLabel(strings[26]), new JLabel(strings[37]), new JLabel(strings[7]), new JLabel(strings[29]));

			for(int i = 0; i < 4; i++)
			{
				RangeRow row = new RangeRow();
				rangeRows.add(row);

				grid.addSimple(i + 1, row.methodCombo, row.columnCombo, row.minField, row.maxField);
			}

			return grid;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		return null;
	}

	/**
	 * Communicates a percentage of progress made by a trace table scanner.
	 * <p>
	 * @param percent
	 */
	@Override
	public void setPercentDone(double percent)
	{
		try
		{
			// Clamps to 0 through 99.99, so the bar never reports full. For example, 45.5 becomes
			// 455 and 150 becomes 999.
			percent = Math.max(percent, 0.0);
			percent = Math.min(percent, 99.99);

			// The progress bar runs to 1000, so scale the percentage by ten
			progressBar.setValue((int) (percent * 10.0));
			// Scans run on the event thread from actionPerformed, so an ordinary repaint would
			// wait until the scan ended; this paints the bar's area now.
			progressBar.paintImmediately(0, 0, 500, 30);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Receives a descriptive progress message; this dialog does not display it.
	 * <p>
	 * @param message A message that describes the progress made.
	 */
	public void setMessage(String message)
	{
	}

	/**
	 * Updates the lists of data names.
	 */
	protected void reloadColumns()
	{
		try
		{
			// With the default radio, the column list comes from a filtered query; with manual,
			// every trace table column is offered.
			ITraceTable traceTable = RefractionModel.getInstance().getDataset().traceTable();

			ArrayList<String> lst = null;
			if(defaultRadio.isSelected())
			{
				lst = traceTable.columns(strings[41]);
			}
			else
			{
				lst = traceTable.columns();
			}

			// Both pick lists receive the same list instance.
			firstColumnList.setStringArray(lst);

			secondColumnList.setStringArray(lst);

			dataNames = RefractionModel.getInstance().getDatabase().getColumnNames(strings[23]);
			keyNames = RefractionModel.getInstance().getDatabase().getColumnNames(strings[20]);
			columnNamesWithNone = traceTable.columns();
			// A separate columns() call is made so the extra first entry goes into its own list;
			// that entry sits at index 0 of the list used by method index 1.
			columnNamesWithNone.add(0, strings[30]);

			for(RangeRow row : rangeRows)
			{
				row.updateColumns();
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Shows the dialog and changes the default pick source column text.
	 * <p>
	 */
	public void showForColumn(String dataName)
	{
		try
		{
			// A new session starts with no pending pick update and no completed run.
			restoreRequired = false;

			completed = false;

			// Columns load before the preferred name is set, so the preference applies to the
			// fresh list. Failure here is only printed and does not stop the dialog from showing.
			reloadColumns();

			try
			{
				if(dataName != null && dataName.length() >= 1)
				{
					firstColumnList.setPreferredSelected(dataName);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			progressBar.setValue(0);

			optionsPanel.updateEnabled();

			// Returns only after the dialog is hidden or disposed, so requestFocus runs after the
			// session ends.
			setVisible(true);    // Blocking
			requestFocus();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected boolean canClose()
	{
		// You can always close the dialog
		return true;
	}

	InputDialog parameterDialog;

	/**
	 * Asks for the attenuation parameters and computes an attenuation column
	 * over the trace table.
	 */
	protected void calibrate()
	{
		try
		{
			// The user confirms a warning, then enters three values in a reusable input dialog;
			// cancelling either step leaves the table untouched.
			int result = JOptionPane.showConfirmDialog(this, strings[45], strings[43], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);

			if(result != JOptionPane.OK_OPTION)
			{
				return;
			}

			if(parameterDialog == null)
			{
				parameterDialog = new InputDialog(null, strings[50], strings[54], strings[17], strings[57]);
			}

			parameterDialog.showDialog();

			if(!parameterDialog.accepted)
			{
				return;
			}

			// Each value is read with a default and bounds; the third value's bounds follow the
			// first value.
			double initialMW = parameterDialog.getValue(0, 3000.0, 500.0, 10000.0);
			double frequency = parameterDialog.getValue(1, 500.0, 100.0, 2000.0);
			double finalMW = parameterDialog.getValue(2, initialMW + 100.0, initialMW + 50.0, 30000.0);

			// The exponent is the spread between final and initial values per frequency unit. For
			// example, 3000, 500 and 3100 give (3100 - 3000) / 500 = 0.2.
			double mu = (finalMW - initialMW) / frequency;

			AttenuationColumn attenuationColumnScanner = new AttenuationColumn();
			attenuationColumnScanner.exponent = mu;
			attenuationColumnScanner.scaleFactor = initialMW;

			ITraceTable traceTable = RefractionModel.getInstance().getDataset().traceTable();

			// Blocks while filling the attenuation column, reporting progress to this dialog.
			attenuationColumnScanner.scan(traceTable, this);

			setCursor(Cursor.getDefaultCursor());
			progressBar.setValue(0);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Action event listener.
	 *
	 * @param e The component's event being listened to.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			RefractionModel context = RefractionModel.getInstance();

			if(e.getSource() == manualRadio || e.getSource() == defaultRadio)
			{
				reloadColumns();
			}
			else if(e.getSource() == calibrateButton)
			{
				calibrate();
			}
			else if(e.getSource() == expandButton)
			{
				// The expand path opens the add-column dialog only when the table needs no memory
				// expansion for float data; otherwise it shows an error.
				if(context.getDataset().traceTable().needToExpandTableMemory(DataType.Float))
				{
					JOptionPane.showMessageDialog(null, strings[46], strings[1], JOptionPane.ERROR_MESSAGE);
				}
				else
				{
					pickSelector.showDialog();

					// Only a confirmed addition reloads the lists and tells other listeners that a
					// pick column was added.
					if(pickSelector.confirmed)
					{
						reloadColumns();
						Messenger.broadcast(Messenger.Message.PickColumnAdded, null, null);
					}
				}
			}
			else if(e.getSource() == rangeCheckBox)
			{
				rangeComboBox.setEnabled(rangeCheckBox.isSelected());
			}
			else if(e.getSource() == runButton)
			{
				TraceFilterJob picker = null;

				ITraceTable traceTable = null;

				traceTable = context.getDataset().traceTable();

				String selectedParticularMethod = firstColumnList.getSelectedString();
				String selectedMethodOfPicking = secondColumnList.getSelectedString();

				// Six specific method names are refused with an error before anything runs.
				if(selectedMethodOfPicking.equalsIgnoreCase(strings[18]) ||
						selectedMethodOfPicking.equalsIgnoreCase(strings[33]) ||
						selectedMethodOfPicking.equalsIgnoreCase(strings[31]) ||
						selectedMethodOfPicking.equalsIgnoreCase(strings[48]) ||
						selectedMethodOfPicking.equalsIgnoreCase(strings[0]) ||
						selectedMethodOfPicking.equalsIgnoreCase(strings[32]))
				{
					JOptionPane.showMessageDialog(null, strings[52], strings[49], JOptionPane.ERROR_MESSAGE);
					return;
				}

				int confirm = JOptionPane.showConfirmDialog(this, strings[5] + selectedMethodOfPicking + "", strings[11], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
				if(confirm != JOptionPane.OK_OPTION)
				{
					return;
				}
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				// The index is passed even when the range checkbox is off; the checkbox state goes
				// to the job as a separate flag.
				int nPicksToIgnore = rangeComboBox.getSelectedIndex();
				// -1E30 acts as no lower limit unless zero start is checked, which raises it to 0.
				float minimum = -1E30f;

				if(zeroStartCheckBox.isSelected())
				{
					minimum = 0.0f;
				}

				// Create a new tracePicker
				picker = new TraceFilterJob(traceTable, selectedParticularMethod, selectedMethodOfPicking,
						(rangeCheckBox.isSelected()), nPicksToIgnore, reverseCheckBox.isSelected(),
						-1f, minimum);

				// Truncate trace data if needed
				picker.smoothEnabled = extractCheckBox.isSelected();
				// Reads the limit field, passing 0.0 and the bounds -20000 to 20000.
				picker.smoothThreshold = (float) Tools_Widget.extractDouble(limitField, 0.0, -20000.0, 20000.0);

				// Other options
				picker.useFirstParameter = optionsPanel.isFirstSelected();
				picker.useSecondParameter = optionsPanel.isSecondSelected();
				picker.useThirdParameter = optionsPanel.isThirdSelected();

				// Add filtering ranges
				double epsilon = 1E-8;
				for(RangeRow row : rangeRows)
				{
					double min = Tools_Widget.extractDouble(row.minField, 0.0, -1E20, 1E20);
					double max = Tools_Widget.extractDouble(row.maxField, 0.0, -1E20, 1E20);

					if(row.methodCombo.getSelectedIndex() == 1)
					{
						picker.addCriterion(strings[34], row.columnCombo.getSelectedString(), min - epsilon, max + epsilon);
					}
					if(row.methodCombo.getSelectedIndex() == 2)
					{
						picker.addCriterion(strings[25], row.columnCombo.getSelectedString(), min - epsilon, max + epsilon);
					}
					if(row.methodCombo.getSelectedIndex() == 3)
					{
						picker.addCriterion(strings[19], row.columnCombo.getSelectedString(), min - epsilon, max + epsilon);
					}
				}

				// Let the picker do the work. Progress is posted to the dialog's progress bar.
				//==============================================================================
				long start = System.currentTimeMillis();

				// RUN the PICKER .. blocking operation
				picker.scan(traceTable, this);

				long end = System.currentTimeMillis();
				long duration = (end - start);

				double durationSeconds = 1E-3 * duration;
				double durationMinutes = durationSeconds / 60.0;
				// Adding 1E-5 keeps the division finite when the scan takes 0 ms. For example,
				// 2,000,000 rows in 30,000 ms gives 0.5 minutes, 4,000,000 traces a minute,
				// printed as 4.0 million.
				double tracesPerMinute = traceTable.rowCount() / (durationMinutes + 1E-5);
				double millionPerMinute = tracesPerMinute * 1.0E-6;

				System.out.println(strings[16] + Double.toString(millionPerMinute) + strings[2]);
				// Only a run with this method sets the flag that makes Close call updatePicks.
				this.restoreRequired = selectedMethodOfPicking.equalsIgnoreCase(strings[12]);

				setCursor(Cursor.getDefaultCursor());
				progressBar.setValue(0);
				JOptionPane.showMessageDialog(null, strings[8] + selectedParticularMethod + strings[42] + selectedMethodOfPicking, strings[47], JOptionPane.ERROR_MESSAGE);
				completed = true;
			}
			else if(e.getSource() == closeButton)
			{
				// A pending pick update runs before the dialog is disposed, and the flag is
				// cleared so it cannot fire twice.
				if(restoreRequired)
				{
					RefractionManager.getInstance().updatePicks();
				}

				restoreRequired = false;
				dispose();
			}
		}
		catch(Exception ex)
		{
			// Restores the cursor so a wait cursor set before a failed scan does not persist.
			setCursor(Cursor.getDefaultCursor());
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Created with the dialog and reused for every expand request.
	 */
	protected AddColumnDialog pickSelector = new AddColumnDialog();
	protected boolean restoreRequired = false;

	private static final String[] strings;

	// Decodes the string table used by this dialog
	static
	{
		// Fills the 58-entry table used for this dialog's labels, messages and method names. It
		// uses the same chunk-and-XOR scheme as RangeRow but with its own masks, keys and start
		// lengths. Entries the data does not reach keep the empty string from Arrays.fill.
		String[] decoded = new String[58];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 6;
		int position = -1;
		int key = 68;
		boolean secondBlock = false;

		while(true)
		{
			position++;
			if(position + chunkLength > data.length()) break;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();

			for(int i = 0; i < chars.length; i++)
			{
				int mask;
				switch(i % 7)
				{
					case 0:
						mask = 1;
						break;
					case 1:
						mask = 91;
						break;
					case 2:
						mask = 2;
						break;
					case 3:
						mask = 28;
						break;
					case 4:
						mask = 39;
						break;
					case 5:
						mask = 95;
						break;
					default:
						mask = 60;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}

			decoded[count++] = new String(chars).intern();
			position += chunkLength;

			if(position < dataLength)
			{
				chunkLength = data.charAt(position);
				continue;
			}

			if(secondBlock)
			{
				break;
			}

			data = "";
			dataLength = data.length();
			chunkLength = 9;
			position = -1;
			key = 27;
			secondBlock = true;
		}

		strings = decoded;
	}
}
