/*
 * Lets the user copy one numeric column from any database table into a column of a target table,
 * matching rows by an integer key. The constructor loads the target table according to the import
 * mode, fills the source and target combos, then shows the dialog modally, so it returns only
 * after the dialog closes. Picking another source table re-fills the key and value column combos
 * through the listener callback. Pressing OK runs applyMapping, which checks the target keys,
 * optionally writes a fill value, copies matched values and saves the table; the dialog closes
 * only when that returns true.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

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
import javax.swing.JTextField;

/**
 * Dialog for mapping source table columns to target table columns
 * during geometry and import operations.
 */
public class ColumnMappingDialog extends JDialog implements GenericObjectListener.Listener, ActionListener
{
	protected JButton         cancelButton   = new JButton (strings[22]);
	protected JButton         okButton       = new JButton (strings[13]);

	protected ComboStringListWrapper sourceCombo  = new ComboStringListWrapper ();      // Source table name select
	protected ComboStringListWrapper valueCombo   = new ComboStringListWrapper ();      // Column select for the "values" of interest
	protected ComboStringListWrapper keyCombo     = new ComboStringListWrapper ();      // Column select for the key
	protected ComboStringListWrapper targetCombo  = new ComboStringListWrapper ();      // Column select for user choice target
	protected ComboStringListWrapper targetKeyCombo   = new ComboStringListWrapper ();      // Column select for user choice key

	protected JCheckBox       fillCheckBox   = new JCheckBox (strings[12]);
	protected JTextField      fillValueField = new JTextField (strings[6]);

	/**
	 * Shared model instance, set in the constructor; the database calls in this class go through
	 * it, except getStore, which asks the singleton again.
	 */
	protected com.BrasaLin.Refraction.RefractionModel      session;
	protected String                     tableName;
	protected com.BrasaLin.Refraction.ImportMode  mode;
	/**
	 * Target table that applyMapping writes into; it stays null if the mode or table name matches
	 * none of the cases in the constructor.
	 */
	protected Table_Abstract                  table;

	/**
	 * Gives the key and value combos the same column list, read from whichever source table is
	 * selected now; if the lookup throws, the error is reported and both combos keep their old
	 * lists.
	 */
	protected void refreshColumnCombos ()
	{
		try	{
			String selectedTable = sourceCombo.getSelectedString ();
			ArrayList<String> columns = session.getDatabase().getColumnNames (selectedTable);
			valueCombo.setStringArray (columns);
			keyCombo.setStringArray (columns);
		} catch (Exception e) {
			ExceptionMonitor.add (e);
		}
	}

	public ColumnMappingDialog (com.BrasaLin.Refraction.ImportMode importMode, String tab)
	{
		try	{
			mode      = importMode;
			tableName = tab;
			session   = com.BrasaLin.Refraction.RefractionModel.getInstance ();

			getContentPane ().setLayout (new BorderLayout ());
			LinearLayoutWidget vLayout = new LinearLayoutWidget (LinearLayoutWidget.Direction.Vertical, 3, null);

			// source table and column selection
			GridLayoutWidget mapGrid = vLayout.createGridLayoutWidget (3, strings[16], 0);
			int col = 0;
			mapGrid.addSimple (col++, new JLabel (strings[4]), sourceCombo);
			mapGrid.addSimple (col++, new JLabel (strings[19]), keyCombo);
			mapGrid.addSimple (col++, new JLabel (strings[15]), valueCombo);
			// From here on, each new source selection re-runs refreshColumnCombos through
			// handleGenericObjectListener.
			sourceCombo.listener ().addListener (this);

			// Load target table
			if (mode == com.BrasaLin.Refraction.ImportMode.Geometry)
			{
				// Both name tests run, case-insensitively, and each picks one of the two session
				// tables.
				if (tableName.equalsIgnoreCase (strings[14]))
					table = session.shotTable ();
				if (tableName.equalsIgnoreCase (strings[11]))
					table = session.receiverTable ();
			}
			else if (mode == com.BrasaLin.Refraction.ImportMode.Import)
			{
				// Import mode reads the named table from the database, with the query text built
				// by appending the table name and Pecos.MaxQueryRowCount passed along.
				table = session.getDatabase().queryTable (tableName, (strings[9] + tableName), Pecos.MaxQueryRowCount);
			}

			// target key, target column and default fill value
			GridLayoutWidget userRow = vLayout.createGridLayoutWidget (3, strings[0], 0);
			int userCol = 0;
			userRow.addSimple (userCol++, new JLabel (strings[8]), targetKeyCombo);
			userRow.addSimple (userCol++, new JLabel (strings[3]), targetCombo);
			userRow.addSimple (userCol++, new JLabel (" "), fillCheckBox);
			userRow.addSimple (userCol++, new JLabel (strings[10]), fillValueField);

			fillCheckBox.setSelected (false);
			fillCheckBox.addActionListener (this);

			// populate user-choice combos
			targetKeyCombo.setStringArray (table.column_listOfNames ());
			targetCombo.setStringArray  (table.column_listOfNames ());

			// populate source inputs
			sourceCombo.setStringArray (session.getDatabase().getTableNames());
			String selected = sourceCombo.getSelectedString();
			session.getDatabase().getColumnNames (selected);

			LinearLayoutWidget buttons = new LinearLayoutWidget (LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttons.addStretch  (10);
			buttons.addComponent (okButton, 0);
			buttons.addComponent (cancelButton, 0);
			buttons.addStretch  (10);

			okButton.addActionListener (this);
			cancelButton.addActionListener (this);

			getContentPane ().add (vLayout,  strings[17]);
			getContentPane ().add (buttons, strings[2]);

			// Application modality makes setVisible below block until dispose, so the constructor
			// returns only once the user has pressed OK successfully, Cancel, or closed the
			// window.
			setModalityType (Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation (JDialog.DISPOSE_ON_CLOSE);
			this.pack ();
			// Loads the key and value column lists for the source table selected at this point,
			// after the source combo has been filled.
			refreshColumnCombos ();
			// Widens the packed size by 200 pixels and keeps the packed height.
			setSize (getSize ().width + 200, getSize ().height);
			setTitle (strings[7]);
			setLocationRelativeTo (null);
			this.setVisible (true);

			requestFocus ();
		} catch (Exception e) {
			ExceptionMonitor.add (e);
		}
	}

	/**
	 * Looks the database up through the singleton on each call instead of using session; on
	 * failure the error is reported and null is returned.
	 */
	protected com.BrasaLin.JDBC.DatabaseConnection getStore ()
	{
		try {
			return com.BrasaLin.Refraction.RefractionModel.getInstance ().getDatabase ();
		} catch (Exception f) {
			ExceptionMonitor.add (f);
			return null;
		}
	}

	/**
	 * Callback from the source combo's listener list; events from any other sender are ignored.
	 */
	public void handleGenericObjectListener (Object sender, Object object)
	{
		try	{
			if (sender == sourceCombo)	{ refreshColumnCombos (); }
		} catch (Exception e) {
			ExceptionMonitor.add (e);
		}
	}

	/**
	 * Helper method to encapsulate mapping application logic.
	 * Returns true if caller should close.
	 */
	protected boolean applyMapping ()
	{
		// The flag is read once; when it is set, both loops below stop at their first row.
		boolean includeIntermediateCalc = ModeFlags.isEnabled ();
		try	{
			// validate dest column
			String destColumn = targetCombo.getSelectedString ();
			String userKeyCol = targetKeyCombo.getSelectedString ();
			// Two reserved column names, compared case-insensitively, may not be overwritten;
			// choosing one shows an error and returns false, which keeps the dialog open.
			boolean destNotAllowed = destColumn.equalsIgnoreCase (strings[1]) || destColumn.equalsIgnoreCase (strings[18]);
			if (destNotAllowed)
			{
				JOptionPane.showMessageDialog (null, strings[20], " ", JOptionPane.ERROR_MESSAGE);
				return false;
			}

			int userKeyIndex = table.column_indexOfColumn (userKeyCol);
			int destColIndex = table.column_indexOfColumn (destColumn);

			// build map of keys -> row indices (with duplicate detection)
			HashMap_Integer keyToRow = new HashMap_Integer ();
			boolean fillDefault = false;
			boolean keysScanned = true;
			for (int r = 0; r < table.row_count (); ++r)
			{
				int key = table.getInt (r, userKeyIndex);
				boolean duplicate = keyToRow.containsKey(key);
				// In flagged mode the break happens on row 0 before any put, so the map stays
				// empty and fillDefault ends false.
				if (includeIntermediateCalc)
				{
					// flagged mode stops at the first row and skips the checkbox
					fillDefault = duplicate;
					keysScanned = false;
					break;
				}
				if (duplicate)
				{
					JOptionPane.showMessageDialog (null, strings[5], " ", JOptionPane.ERROR_MESSAGE);
					return false;
				}

				keyToRow.put(key, r);
			}
			// Only the unflagged path, which scanned every row, honours the checkbox.
			if (keysScanned)
				fillDefault = fillCheckBox.isSelected();

			// fill default if requested
			if (fillDefault)
			{
				double defVal = Tools_Widget.extractDouble (fillValueField, -9999.0, -1.0e20, 1.0e20);
				for (int r = 0; r < table.row_count (); ++r)
				{
					table.putDouble (r, destColIndex, defVal);
				}
			}

			// apply values from selected source columns into destination
			String selTable = sourceCombo.getSelectedString ();
			String keyCol = keyCombo.getSelectedString ();
			String valCol = valueCombo.getSelectedString ();
			// The format pattern takes key column, value column and table name in that order; the
			// result's columns are then found again by those same names.
			final String sql = String.format (strings[21], keyCol, valCol, selTable);
			Table_Abstract source = session.getDatabase().queryTable (selTable, sql, Pecos.MaxQueryRowCount);
			int skeyRowIndex = source.column_indexOfColumn (keyCol);
			int svalRowIndex = source.column_indexOfColumn (valCol);

			// Source keys missing from the map are skipped; if one key appears in several source
			// rows, the last of them wins because each match overwrites the cell.
			for (int r = 0; r < source.row_count (); ++r)
			{
				int skey = source.getInt (r, skeyRowIndex);
				double v = source.getDouble (r, svalRowIndex);
				boolean matched = keyToRow.containsKey(skey);
				// flagged mode ends on the first source row without saving
				if (includeIntermediateCalc) { return matched; }
				if (matched)
				{
					int rowIndex = keyToRow.get(skey);
					table.putDouble (rowIndex, destColIndex, v);
				}
			}

			// persist if geometry
			if (mode == com.BrasaLin.Refraction.ImportMode.Geometry) { session.getDatabase().saveTable (table, destColumn); }

			if (mode == com.BrasaLin.Refraction.ImportMode.Import) { session.getDatabase().saveTable (table, destColumn); }

			return true;
		} catch (Exception e) {
			ExceptionMonitor.add (e);
			return false;
		}
	}

	@Override
	public void actionPerformed (ActionEvent e)
	{
		try	{
			// A false result from applyMapping (reserved column, duplicate key or exception)
			// leaves the dialog open for another try.
			if (e.getSource () == okButton) { if (!applyMapping ()) return; dispose (); }
			else if (e.getSource () == cancelButton) { dispose (); }
		} catch (Exception f) {
			ExceptionMonitor.add (f);
		}
	}

	/**
	 * Texts for the labels, buttons, title, messages, layout positions and query patterns of the
	 * dialog, filled once by the static block below.
	 */
	private static final String[] strings;
	static
	{
		// decodes the dialog texts; the second part uses its own key
		String[] values = new String[23];
		int next = 0;
		String src = "";
		int srcLen = src.length();
		char start = 25;
		int current = -1;
		int keyIndex = 87;
		boolean lastPart = false;
		while (true)
		{
			current++;
			String substring = src.substring(current, current + start);
			final char[] charArray = substring.toCharArray();
			for (int index = 0; index < charArray.length; index++)
			{
				charArray[index] ^= keyIndex;
				switch (index % 7)
				{
					case 0:
						charArray[index] ^= 11;
						break;
					case 1:
						charArray[index] ^= 3;
						break;
					case 2:
						charArray[index] ^= 31;
						break;
					case 3:
						charArray[index] ^= 33;
						break;
					case 4:
						charArray[index] ^= 91;
						break;
					case 5:
						charArray[index] ^= 16;
						break;
					default:
						charArray[index] ^= 126;
						break;
				}
			}
			values[next++] = new String(charArray).intern();
			current += start;
			if (current < srcLen)
			{
				start = src.charAt(current);
				continue;
			}
			if (lastPart)
				break;
			src = "";
			srcLen = src.length();
			start = 21;
			current = -1;
			keyIndex = 96;
			lastPart = true;
		}
		strings = values;
	}
}
