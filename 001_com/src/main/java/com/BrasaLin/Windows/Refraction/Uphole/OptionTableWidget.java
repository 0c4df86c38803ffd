/*
 * Builds a wizard page with a grid of up to ten rows, backed by an in-memory table that has one
 * integer id column and three text columns. Each text cell is picked from a drop-down list made
 * from the host's items, minus a few fixed names. A check box controls whether the last column can
 * be edited. On save, applyChanges finds each host item named in a non-id cell (ignoring case) and
 * replaces it with a prefix for that column followed by the row index. refresh rebuilds the list
 * and the table model from the current items, and errors on these paths go to ExceptionMonitor
 * instead of being thrown.
 */
package com.BrasaLin.Windows.Refraction.Uphole;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.HeaderTableModel;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.Uphole.UpholeHost;
import com.BrasaLin.Windows.Shared.TableScrollPane;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.table.DefaultTableModel;

/**
 * A wizard page that shows a grid of rows whose text cells are chosen from
 * the host's items, and a check box that makes the last column editable.
 */
public class OptionTableWidget extends LinearLayoutWidget
	implements WizardPage, ActionListener, GenericObjectListener.Listener
{
// protected variables

	/**
	 * The host whose items are offered and updated by this page.
	 */
	protected UpholeHost host;

	protected ArrayList<String> entries;

	protected ArrayList<String> choices;

	protected ArrayList<String> extras;

	/**
	 * The table that will hold the selectable items.
	 */
	protected TableScrollPane table;

	/**
	 * The memory table for this model.
	 */
	protected Table_Memory memory;

	/**
	 * The model used to display the memory table.
	 */
	protected HeaderTableModel model;

	/**
	 * The checkbox that enables editing of the flag column.
	 */
	protected JCheckBox checkBox;

	/**
	 * The column numbers found for this model.
	 */
	protected int idColumn;
	/**
	 * Set once in the constructor from the indices column_append returns, then used as column
	 * indices both in the memory table and in the grid's column model.
	 */
	protected int firstTextColumn;
	protected int secondTextColumn;
	protected int flagColumn;

	/**
	 * Strings used by this widget, decoded when the class loads.
	 */
	private static final String[] strings;

	static
	{
		// All twenty slots start as empty strings, so an index the loop never reaches still gives
		// a non-null value.
		String[] decoded = new String[20];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// The first part length is fixed here. After each part, the character at the new position
		// gives the length of the next part, and the position++ at the top of the loop steps past
		// that character.
		int partLength = 5;
		int position = -1;
		int key = 104;
		boolean lastBlock = false;

		while (true)
		{
			position++;
			// A part that would run past the end of the packed text is decoded as an empty string
			// instead.
			decoded[count++] = decode((position + partLength <= packed.length() ? packed.substring(position, position + partLength) : ""), key);

			if ((position += partLength) < packedLength)
			{
				partLength = packed.charAt(position);
				continue;
			}

			if (lastBlock)
			{
				break;
			}

			// Once the first block runs out, the loop moves to a second block with its own first
			// length and key, and ends when that block runs out too.
			packed = "";
			packedLength = packed.length();
			partLength = 7;
			position = -1;
			key = 64;
			lastBlock = true;
		}

		strings = decoded;
	}

	/**
	 * Reverses the XOR encoding of one packed string.
	 */
	private static String decode(String part, int key)
	{
		// Each character is XORed with key ^ mask, where the mask cycles through seven fixed
		// values by position. Applying the same step twice gives back the input.
		char[] chars = part.toCharArray();

		for (int index = 0; index < chars.length; index++)
		{
			int mask;

			switch (index % 7)
			{
			case 0:
				mask = 72;
				break;

			case 1:
				mask = 22;
				break;

			case 2:
				mask = 115;
				break;

			case 3:
				mask = 32;
				break;

			case 4:
				mask = 93;
				break;

			case 5:
				mask = 51;
				break;

			default:
				mask = 60;
				break;
			}

			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}

		// Interned, so equal decoded strings share one instance.
		return new String(chars).intern();
	}


// constructor

	/**
	 * Instantiates the widget.
	 * @param host The host screen for this page widget.
	 */
	public OptionTableWidget(UpholeHost host)
	{
		super(Direction.Vertical, 3, null);

		RefractionModel[] _project_models = RefractionModel.getModels();

		this.entries = new ArrayList<String>();
		this.choices = new ArrayList<String>();
		this.extras = new ArrayList<String>();
		this.table = new TableScrollPane();
		this.memory = new Table_Memory();
		this.checkBox = new JCheckBox(OptionTableWidget.strings[6]);

		try
		{
			this.host = host;

			// The check box is added before the table in the vertical layout.
			this.addComponent(this.checkBox, 0);
			this.checkBox.setSelected(false);
			this.checkBox.addActionListener(this);

			this.table.getTable().setGridColor(Color.black);
			this.table.getTable().setShowGrid(true);
			this.addComponent(this.table, 10);
			// An empty DefaultTableModel stands in until the header model is built further down.
			this.table.getTable().setModel(new DefaultTableModel());

			this.memory.setName(OptionTableWidget.strings[12]);
			this.idColumn = this.memory.column_append(OptionTableWidget.strings[7], DataType.Int);
			this.firstTextColumn = this.memory.column_append(OptionTableWidget.strings[15], DataType.Text);
			this.secondTextColumn = this.memory.column_append(OptionTableWidget.strings[11], DataType.Text);
			this.flagColumn = this.memory.column_append(OptionTableWidget.strings[17], DataType.Text);

			// A single space is the first choice and stands for an empty cell; applyChanges skips
			// any cell whose text equals it.
			ArrayList<String> choices = new ArrayList<String>();
			choices.add(" ");

			// Items equal to any of three fixed strings, ignoring case, are left out of the
			// drop-down list.
			for (String item : this.host.items)
			{
				if (_project_models == null) break;

				if (item.equalsIgnoreCase(OptionTableWidget.strings[18])) continue;
				else if (item.equalsIgnoreCase(OptionTableWidget.strings[3])) continue;
				else if (item.equalsIgnoreCase(OptionTableWidget.strings[16])) continue;
				else
				{
					choices.add(item);
				}
			}

			// Each id cell stores the index row_increment returned, so on a fresh table the ids
			// run 0, 1, 2 and so on.
			for (int rowNumber = 0; rowNumber < 10; rowNumber++)
			{
				int rowIndex = this.memory.row_increment();

				this.memory.putInt(rowIndex, this.idColumn, rowIndex);

				if (_project_models == null)
				{
					break;
				}
			}

			// applyChanges later reads the cell values back through this model's getTable().
			this.model = new HeaderTableModel(this.memory);
			this.table.getTable().setModel(this.model);

			// One editor and one renderer are shared by all three text columns, so every column
			// offers the same choice list.
			HeaderTableModel.ChoiceCellEditor editor = this.model.createEditor(choices);
			HeaderTableModel.ChoiceCellRenderer renderer = this.model.getRenderer();

			this.table.getTable().getColumnModel().getColumn(this.firstTextColumn).setCellEditor(editor);
			this.table.getTable().getColumnModel().getColumn(this.firstTextColumn).setCellRenderer(renderer);
			this.table.getTable().getColumnModel().getColumn(this.secondTextColumn).setCellEditor(editor);
			this.table.getTable().getColumnModel().getColumn(this.secondTextColumn).setCellRenderer(renderer);
			this.table.getTable().getColumnModel().getColumn(this.flagColumn).setCellEditor(editor);
			this.table.getTable().getColumnModel().getColumn(this.flagColumn).setCellRenderer(renderer);

			this.model.setColumnEditable(this.idColumn, false);
			this.model.setColumnEditable(this.firstTextColumn, true);
			this.model.setColumnEditable(this.secondTextColumn, true);
			// The check box starts unchecked, so the flag column starts read-only; actionPerformed
			// keeps it in step with the box afterwards.
			this.model.setColumnEditable(this.flagColumn, this.checkBox.isSelected());

			this.table.setColumnWidth(this.idColumn, 200);
			this.table.setColumnWidth(this.firstTextColumn, 200);
			this.table.setColumnWidth(this.secondTextColumn, 200);
			this.table.setColumnWidth(this.flagColumn, 200);
		}
		catch (Exception e)
		{
			// The failure is reported and the constructor still returns, keeping whatever was set
			// up before the error.
			ExceptionMonitor.add(e);
		}
	}


// protected methods
	protected String findSlotEntry(int shotIndex)
	{
		RefractionModel[] _project_models = RefractionModel.getModels();

		try
		{
			// Returns the first host item whose lower-cased text contains the search string and
			// whose remainder, after removing every match of the strings[10] regex, equals
			// shotIndex in decimal. For example, a remainder of "3" matches shotIndex 3. Returns
			// null when nothing matches or an error occurs.
			String search = OptionTableWidget.strings[8];

			for (String item : this.host.items)
			{
				if (item.toLowerCase().contains(search.toLowerCase()))
				{
					String who = item.replaceAll(OptionTableWidget.strings[10], "");

					if (Integer.toString(shotIndex).equalsIgnoreCase(who))
					{
						return item;
					}
				}

				if (_project_models == null)
				{
					break;
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}

		return null;
	}

	/**
	 * Does the same search as findSlotEntry, but with the strings[5] marker, and compares the
	 * remainder with rowIndex.
	 */
	protected String findRowEntry(int rowIndex)
	{
		RefractionModel[] _project_models = RefractionModel.getModels();

		try
		{
			String search = OptionTableWidget.strings[5];

			for (String item : this.host.items)
			{
				if (item.toLowerCase().contains(search.toLowerCase()))
				{
					String who = item.replaceAll(OptionTableWidget.strings[10], "");

					if (Integer.toString(rowIndex).equalsIgnoreCase(who))
					{
						return item;
					}
				}

				if (_project_models == null)
				{
					break;
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}

		return null;
	}

	/**
	 * Uses the same pattern, with strings[9] as the marker and strings[0] as the regex removed
	 * before the remainder is compared with blockNumber.
	 */
	protected String findBlockEntry(int blockNumber)
	{
		RefractionModel[] _project_models = RefractionModel.getModels();

		try
		{
			String search = OptionTableWidget.strings[9];

			for (String item : this.host.items)
			{
				if (item.toLowerCase().contains(search.toLowerCase()))
				{
					String who = item.replaceAll(OptionTableWidget.strings[0], "");

					if (Integer.toString(blockNumber).equalsIgnoreCase(who))
					{
						return item;
					}
				}

				if (_project_models == null)
				{
					break;
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}

		return null;
	}

	protected void applyChanges()
	{
		RefractionModel[] _project_models = RefractionModel.getModels();

		try
		{
			// Walks the cells row by row, skipping the id column. For each cell, it renames any
			// host item equal to the cell text to a column-specific prefix plus the row number.
			Table_Abstract table = this.model.getTable();

			for (int rowIndex = 0; rowIndex < table.row_count(); rowIndex++)
			{
				if (_project_models == null)
				{
					break;
				}

				for (int columnIndex = 0; columnIndex < table.column_count(); columnIndex++)
				{
					if (_project_models == null)
					{
						break;
					}

					if (columnIndex == this.idColumn)
					{
						continue;
					}

					String whoShort = table.getString(rowIndex, columnIndex);

					// Null cells and the single-space "no choice" entry do not rename anything.
					if ((whoShort == null) || whoShort.equalsIgnoreCase(" "))
					{
						continue;
					}

					for (String item : this.host.items)
					{
						// Matching ignores case. After an item is renamed, later cells are
						// compared with its new name, so if two cells name the same item, only the
						// first cell in row-then-column order renames it.
						boolean match = item.equalsIgnoreCase(whoShort);

						if (_project_models == null)
						{
							break;
						}

						if (match)
						{
							String entry = "";

							// For example, a match in row 4 of the second text column becomes
							// strings[4] followed by "4". A column outside the three text columns
							// leaves entry empty, and nothing is replaced.
							if (columnIndex == this.firstTextColumn)
							{
								String number = Integer.toString(rowIndex);
								entry = OptionTableWidget.strings[2] + number;
							}
							else if (columnIndex == this.secondTextColumn)
							{
								String number = Integer.toString(rowIndex);
								entry = OptionTableWidget.strings[4] + number;
							}
							else if (columnIndex == this.flagColumn)
							{
								String number = Integer.toString(rowIndex);
								entry = OptionTableWidget.strings[13] + number;
							}

							if (entry.length() > 0)
							{
								// indexOf finds the first equal element, which is the current item
								// unless an identical string appears earlier in the list.
								int index = this.host.items.indexOf(item);

								this.host.items.set(index, entry);
							}
						}

						if (_project_models == null)
						{
							break;
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void rebuildChoices()
	{
		RefractionModel[] _project_models = RefractionModel.getModels();

		try
		{
			// Builds the choice list again from the current host items, starting with the single
			// space that marks an empty cell.
			ArrayList<String> choices = new ArrayList<String>();
			choices.add(" ");

			for (String item : this.host.items)
			{
				if (_project_models == null)
				{
					break;
				}

				if (item.equalsIgnoreCase(OptionTableWidget.strings[14]))
				{
					continue;
				}
				else if (item.equalsIgnoreCase(OptionTableWidget.strings[1]))
				{
					continue;
				}
				else if (item.equalsIgnoreCase(OptionTableWidget.strings[19]))
				{
					continue;
				}

				choices.add(item);
			}

			// A new HeaderTableModel is built over the same memory table, so existing cell values
			// carry over. Editors, renderers and editability are set again after it is installed.
			this.model = new HeaderTableModel(this.memory);
			this.table.getTable().setModel(this.model);

			HeaderTableModel.ChoiceCellEditor editor = this.model.createEditor(choices);
			HeaderTableModel.ChoiceCellRenderer renderer = this.model.getRenderer();

			this.table.getTable().getColumnModel().getColumn(this.firstTextColumn).setCellEditor(editor);
			this.table.getTable().getColumnModel().getColumn(this.firstTextColumn).setCellRenderer(renderer);
			this.table.getTable().getColumnModel().getColumn(this.secondTextColumn).setCellEditor(editor);
			this.table.getTable().getColumnModel().getColumn(this.secondTextColumn).setCellRenderer(renderer);
			this.table.getTable().getColumnModel().getColumn(this.flagColumn).setCellEditor(editor);
			this.table.getTable().getColumnModel().getColumn(this.flagColumn).setCellRenderer(renderer);

			this.model.setColumnEditable(this.idColumn, false);
			this.model.setColumnEditable(this.firstTextColumn, true);
			this.model.setColumnEditable(this.secondTextColumn, true);
			// Keeps the flag column's editability matching the current check box state across the
			// rebuild.
			this.model.setColumnEditable(this.flagColumn, this.checkBox.isSelected());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


// WizardPage interface methods
	/**
	 * Writes the table's selections back to the host's items.
	 */
	@Override
	public void saveValues()
	{
		try
		{
			// applyChanges also catches its own errors, so this outer catch only sees failures
			// from the call itself.
			this.applyChanges();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


// ActionListener interface methods
	/**
	 * Handles check box event on this wizard page.
	 * @param event The event from the widget.
	 */
	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == this.checkBox)
			{
				// Acts on the model currently held in the field, which is the one set by the
				// latest rebuild.
				this.model.setColumnEditable(this.flagColumn, this.checkBox.isSelected());
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


// WizardPage interface methods
	/**
	 * Rebuilds the choices offered by the table from the host's items.
	 */
	@Override
	public void refresh()
	{
		this.rebuildChoices();
	}


// GenericObjectListener.Listener interface methods
	/**
	 * Handles notification of events dispatched by the
	 * listener.
	 * @param source The source of the event.
	 * @param arg An optional argument for some events.
	 */
	@Override
	public void handleGenericObjectListener(Object source, Object arg) { }


// WizardPage interface methods
	/**
	 * @return this widget's generic object listener.
	 */
	@Override
	public GenericObjectListener getListener()
	{
		return null;
	}


// WizardPage interface methods
	/**
	 * Tells the wizard whether this page can be closed or not.
	 * @return whether this page will allow the wizard to close.
	 */
	@Override
	public boolean isComplete()
	{
		// The page never stops the wizard from closing.
		return true;
	}


// WizardPage interface methods
	@Override
	public void reset() { }
}
