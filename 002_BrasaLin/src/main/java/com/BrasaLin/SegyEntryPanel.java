/*
 * Builds a wizard page that edits the entries filed under one entry name in the Segy_Dictionary
 * held by a DictionaryHolder. The constructor lays out titled grid sections. One grid holds
 * modeFields, a second holds traceFields and headerFields, and a wider grid holds the three
 * EntryFieldRow objects with extra flag and value columns. refresh binds every field group and row
 * to a dictionary entry, creating entries that are missing, and saveValues calls applyChanges on
 * the same groups and rows. Each of these steps sends its exceptions to ExceptionMonitor.
 */
package com.BrasaLin;

import com.BrasaLin.Windows.Wizard.WizardPage;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * A panel for editing entries of a Segy dictionary.
 */
public class SegyEntryPanel extends LinearLayoutWidget implements WizardPage, GenericObjectListener.Listener{

	protected DictionaryHolder owner;

	protected String entryName;

	/**
	 * Each field group receives this panel, which implements GenericObjectListener.Listener, as
	 * its constructor argument.
	 */
	protected TraceFieldGroup traceFields = new TraceFieldGroup(this);

	protected TraceFieldGroup headerFields = new TraceFieldGroup(this);

	protected HeaderFieldGroup modeFields = new HeaderFieldGroup(this);

	/**
	 * Each row's name uses the same strings index that refresh uses to look up its entry (3 here,
	 * 5 and 2 below), so changing one index means changing the other as well.
	 */
	protected EntryFieldRow firstRow = new EntryFieldRow(this, strings[3]);

	protected EntryFieldRow secondRow = new EntryFieldRow(this, strings[5]);

	protected EntryFieldRow thirdRow = new EntryFieldRow(this, strings[2]);

	/**
	 * The constructor fills this list in the order secondRow, firstRow, thirdRow, and that order
	 * sets both the grid order and the order in which saveValues applies the rows.
	 */
	protected ArrayList<EntryFieldRow> rows = new ArrayList<>();

	protected JLabel gapLabel = new JLabel(" ");

	private static final String[] strings;

	static {
		// The table has sixteen entries, which the constructor and refresh read by index from 0 to
		// 15.
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];

		for (int index = 0; index < encoded.length; index++) {

			char[] chars = encoded[index].toCharArray();

			for (int j = 0; j < chars.length; j++) {
				int key;
				// The key depends on the position mod 5: for example, character 7 gives 7 % 5 = 2,
				// which selects key 60.
				switch (j % 5) {
				case 0:
					key = 16;
					break;
				case 1:
					key = 28;
					break;
				case 2:
					key = 60;
					break;
				case 3:
					key = 106;
					break;
				default:
					key = 60;
					break;
				}
				chars[j] = (char) (chars[j] ^ key);
			}

			// Interning makes equal decoded texts share one String instance.
			decoded[index] = new String(chars).intern();
		}

		strings = decoded;
	}

	public SegyEntryPanel(String entryName, DictionaryHolder segyDictionary)
	{
		super(Direction.Vertical, 3, null);

		try {
			
			owner = segyDictionary;
			
			this.entryName = entryName;
	
			Segy_Dictionary dict = owner.dictionary;
	
			JLabel titleLabel = new JLabel(strings[15]);
			titleLabel.setBorder(BorderFactory.createRaisedBevelBorder());
			this.addComponent(titleLabel, 0);
	
			// The variable is reassigned for each section, so a section's components must all be
			// added before the next grid is created.
			GridLayoutWidget headerLayout = this.createGridLayoutWidget(0, strings[4], 0);
	
			int currentRow = 0;
	
			// Row 0 holds the headings in columns 1 to 4 and leaves column 0 for the row labels.
			// Every section reuses heading indices 6, 9, 12 and 8, so the headings sit over
			// positionField, dataTypeBox, modificationBox and scaleField each time.
			headerLayout.addComponent(new JLabel(strings[6]), currentRow, 1, 1, 8);
			headerLayout.addComponent(new JLabel(strings[9]), currentRow, 2, 1, 8);
			headerLayout.addComponent(new JLabel(strings[12]), currentRow, 3, 1, 8);
			headerLayout.addComponent(new JLabel(strings[8]), currentRow, 4, 1, 8);
			currentRow ++;
	
			// This label uses strings[4], which is also the key refresh uses for the modeFields
			// entry.
			headerLayout.addComponent(new JLabel(strings[4]), currentRow, 0, 1, 1);
			headerLayout.addComponent(modeFields.positionField, currentRow, 1, 1, 8);
			headerLayout.addComponent(modeFields.dataTypeBox, currentRow, 2, 1, 8);
			headerLayout.addComponent(modeFields.modificationBox, currentRow, 3, 1, 8);
			headerLayout.addComponent(modeFields.scaleField, currentRow, 4, 1, 8);
	
			// currentRow goes back to 0 for this grid, which puts traceFields in row 1 and
			// headerFields in row 2.
			headerLayout = this.createGridLayoutWidget(0, strings[11], 0);
	
			currentRow = 0;
	
			headerLayout.addComponent(new JLabel(strings[6]), currentRow, 1, 1, 8);
			headerLayout.addComponent(new JLabel(strings[9]), currentRow, 2, 1, 8);
			headerLayout.addComponent(new JLabel(strings[12]), currentRow, 3, 1, 8);
			headerLayout.addComponent(new JLabel(strings[8]), currentRow, 4, 1, 8);
			currentRow ++;
	
			headerLayout.addComponent(new JLabel(strings[1]), currentRow, 0, 1, 1);
			headerLayout.addComponent(traceFields.positionField, currentRow, 1, 1, 8);
			headerLayout.addComponent(traceFields.dataTypeBox, currentRow, 2, 1, 8);
			headerLayout.addComponent(traceFields.modificationBox, currentRow, 3, 1, 8);
			headerLayout.addComponent(traceFields.scaleField, currentRow, 4, 1, 8);
			currentRow++;
	
			headerLayout.addComponent(new JLabel(strings[0]), currentRow, 0, 1, 1);
			headerLayout.addComponent(headerFields.positionField, currentRow, 1, 1, 8);
			headerLayout.addComponent(headerFields.dataTypeBox, currentRow, 2, 1, 8);
			headerLayout.addComponent(headerFields.modificationBox, currentRow, 3, 1, 8);
			headerLayout.addComponent(headerFields.scaleField, currentRow, 4, 1, 8);
	
			this.rows.add(secondRow);
			this.rows.add(firstRow);
			this.rows.add(thirdRow);
	
			// A 30-unit gap separates the first two sections from the titled row section.
			this.createGapLabel(30);
	
			titleLabel = new JLabel(strings[14]);
			titleLabel.setBorder(BorderFactory.createRaisedBevelBorder());
			this.addComponent(titleLabel, 0);
	
			headerLayout = this.createGridLayoutWidget(0, strings[13], 0);
	
			currentRow = 0;
			headerLayout.addComponent(new JLabel(strings[6]), currentRow, 1, 1, 8);
			headerLayout.addComponent(new JLabel(strings[9]), currentRow, 2, 1, 8);
			headerLayout.addComponent(new JLabel(strings[12]), currentRow, 3, 1, 8);
			headerLayout.addComponent(new JLabel(strings[8]), currentRow, 4, 1, 8);
			// This grid adds columns 5 and 6 for flagBox and valueField, which the rows have and
			// the other field groups do not.
			headerLayout.addComponent(new JLabel(strings[7]), currentRow, 5, 1, 8);
			headerLayout.addComponent(new JLabel(strings[10]), currentRow, 6, 1, 8);
			currentRow++;
	
			for(EntryFieldRow row : this.rows) {
	
				// Column 0 shows the title that each row received at construction.
				headerLayout.addComponent(new JLabel(row.title), currentRow, 0, 1, 8);
				headerLayout.addComponent(row.positionField, currentRow, 1, 1, 8);
				headerLayout.addComponent(row.dataTypeBox, currentRow, 2, 1, 8);
				headerLayout.addComponent(row.modificationBox, currentRow, 3, 1, 8);
				headerLayout.addComponent(row.scaleField, currentRow, 4, 1, 8);
				headerLayout.addComponent(row.flagBox, currentRow, 5, 1, 8);
				headerLayout.addComponent(row.valueField, currentRow, 6, 1, 8);
				currentRow++;
			}
	
			this.addComponent(this.gapLabel, 0);
	
			this.addStretch(10);
	
			// This runs last, after every section has been added, and changes font size by -2.
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void handleGenericObjectListener(Object source, Object type) {

		try {

			this.isComplete();
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void reset() {}

	@Override
	public GenericObjectListener getListener() {
		return null;
	}

	@Override
	public boolean isComplete() {
		return true;
	}

	@Override
	public void saveValues() {

		try {
			this.modeFields.applyChanges();
			this.traceFields.applyChanges();
			this.headerFields.applyChanges();

			for (EntryFieldRow row : this.rows)
				row.applyChanges();
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void refresh() {

		try {

			this.isComplete();

			Segy_Dictionary dict = this.owner.dictionary;

			this.secondRow.setEntry(dict.getEntry_Create(this.entryName, strings[5]));
			this.firstRow.setEntry(dict.getEntry_Create(this.entryName, strings[3]));

			// An existing entry is bound unchanged. A missing one is added with Int for both
			// types, 1, no modification and 1.
			if(dict.hasEntry(this.entryName, strings[2]))
				this.thirdRow.setEntry(dict.getEntry(this.entryName, strings[2]));
			else {

				// Create the entry as invalid with a default value of 1
				Segy_Dictionary.Entry entry = dict.addEntry(this.entryName, strings[2],
						DataType.Int, 
						DataType.Int,
						1, 
						Segy_Dictionary.Modification.None, 1);

				// These fields are set before setEntry, so thirdRow receives the entry already
				// holding flag false and value 1.0.
				entry.flag = false;
				entry.value = 1.0;

				this.thirdRow.setEntry(entry);
			}

			// The three group entries are bound after the rows, so an exception in any row step
			// skips them.
			this.modeFields.setEntry(dict.getEntry_Create(this.entryName, strings[4]));
			this.traceFields.setEntry(dict.getEntry_Create(this.entryName, strings[1]));
			this.headerFields.setEntry(dict.getEntry_Create(this.entryName, strings[0]));

		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

}
