/*
 * Shows and edits the entries of one named dictionary inside the owner's Segy_Dictionary, as a
 * wizard page with a fixed grid of fifteen editable rows under a header row. A few reserved names,
 * chosen by the dictionary name, are locked into the first rows. refresh() rebuilds which row is
 * bound to which entry after any change. The add button and the per-row buttons change the
 * dictionary through actionPerformed, which then resets the rows and calls refresh. All UI text
 * comes from the TEXT table filled by the static initializer at the bottom.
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
import com.SoldeBex.Windows.Shared.LinearLayoutWidget.Direction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class PageEditor extends LinearLayoutWidget implements WizardPage, GenericObjectListener.Listener, ActionListener {

	/**
	 * Filled once by the static initializer; indices 0 to 19 are all used by the constructor and
	 * actionPerformed.
	 */
	private static final String[] TEXT;

	protected DictionaryHolder owner; 
	protected String dictionaryName;
	/**
	 * Names that are never offered as rows and never accepted from the add dialog; comparison
	 * against them ignores case.
	 */
	protected ArrayList<String> standardNames = new ArrayList<String > ();
	protected JButton addButton;
	/**
	 * Always exactly fifteen rows, created in the constructor; entries that do not fit in them are
	 * simply not shown.
	 */
	protected ArrayList<EntryRow> rows = new ArrayList<EntryRow>();
	/**
	 * Reserved names in the order they were assigned, so assignedNames.get(i) always belongs to
	 * rows.get(i).
	 */
	protected ArrayList<String> assignedNames = new ArrayList<String>();


	/**
	 * Any exception while building the page goes to ExceptionMonitor, so a failure can leave a
	 * partly built page rather than a thrown constructor.
	 */
	public PageEditor(String dictionaryName_param, DictionaryHolder param_owner) {
		super(Direction.Vertical, 3, null);
		try {
			owner = param_owner;
			dictionaryName = dictionaryName_param;
			LinearLayoutWidget container = createHorizontal(0, null, 0);
			addButton = container.createButton(TEXT[17], this, 0);
			container.addStretch(10);
			createGapLabel(20);
			standardNames.add(TEXT[11]);
			standardNames.add(TEXT[1]);
			standardNames.add(TEXT[18]);
			standardNames.add(TEXT[2]);
			standardNames.add(TEXT[9]);
			standardNames.add(TEXT[10]);
			// Column 0 of the grid holds each row's button, and columns 1 to 7 hold its editors,
			// in the same order as the header labels in row 0.
			GridLayoutWidget grid = createGridLayoutWidget(0, 0);
			int row = 0;
			double anchor = 8.0;
			grid.addComponent(new JLabel(" "), row, 0, 1.0, anchor);
			grid.addComponent(new JLabel(TEXT[13]), row, 1, 1.0, anchor);
			grid.addComponent(new JLabel(TEXT[12]), row, 2, 1.0, anchor);
			grid.addComponent(new JLabel(TEXT[4]), row, 3, 1.0, anchor);
			grid.addComponent(new JLabel(TEXT[15]), row, 4, 1.0, anchor);
			grid.addComponent(new JLabel(TEXT[16]), row, 5, 1.0, anchor);
			grid.addComponent(new JLabel(TEXT[14]), row, 6, 1.0, anchor);
			grid.addComponent(new JLabel(TEXT[6]), row, 7, 1.0, anchor);
			// Data rows start at grid row 1 because row is incremented before placement, leaving
			// row 0 for the headers.
			for (int i = 0; i < 15; ++i) {
				EntryRow er = new EntryRow(this);
				rows.add(er);
				row++;
				er.button.addActionListener(this);
				grid.addComponent(er.button, row, 0, 1.0, anchor);
				grid.addComponent(er.text, row, 1, 1.0, anchor);
				grid.addComponent(er.typeBox, row, 2, 1.0, anchor);
				grid.addComponent(er.outputTypeBox, row, 3, 1.0, anchor);
				grid.addComponent(er.positionBox, row, 4, 1.0, anchor);
				grid.addComponent(er.offsetBox, row, 5, 1.0, anchor);
				grid.addComponent(er.modificationBox, row, 6, 1.0, anchor);
				grid.addComponent(er.scaleBox, row, 7, 1.0, anchor);
			}
			addStretch(10);
			// Runs after every component is added so that the whole grid, headers included, gets
			// the smaller font.
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
			// reserved entries, locked in their rows
			if (dictionaryName.equalsIgnoreCase(TEXT[3])) {
				// This must come after the rows loop, because assignValue picks its row by index
				// into rows.
				assignValue(TEXT[7]);
				assignValue(TEXT[0]);
			}
			if (dictionaryName.equalsIgnoreCase(TEXT[8])) {
				assignValue(TEXT[5]);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void saveValues() {
		
	}

	/**
	 * Puts a reserved name into the next free leading row and disables that row's button. The row
	 * is only bound to a dictionary entry later, by refresh. With fifteen rows, a sixteenth call
	 * makes rows.get throw; the catch reports it, and the name is not recorded because the add
	 * comes after the lookup.
	 */
	protected void assignValue(String name) {
		try {
			int i = assignedNames.size();
			EntryRow er = rows.get(i); 
			er.button.setEnabled(false);
			er.text.setText(name);
			assignedNames.add(name);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		try {
			Segy_Dictionary dictionary = owner.dictionary;
			if (evt.getSource() == addButton) {
				for (EntryRow er : rows) {
					er.reset();
				}
				// The -1 message type is JOptionPane.PLAIN_MESSAGE; a cancelled dialog returns
				// null.
				String name = JOptionPane.showInputDialog(null, TEXT[19], TEXT[13], -1);
				// Null, empty and already existing names fall through to the refresh with nothing
				// added.
				if (name == null || name.length() < 1 || dictionary.hasEntry(dictionaryName, name)) {
				} else {
					// Typing a standard or reserved name in any letter case, for example an
					// upper-case copy of a standard name, is silently ignored.
					boolean match = false;
					for (String s : standardNames) {
						match = match || s.equalsIgnoreCase(name);
					}
					for (String s : assignedNames) {
						match = match || s.equalsIgnoreCase(name);
					}
					if (match == false) {
						// New entries start with fixed defaults: Short input type, Double output
						// type, position 0, no modification and scale 1.
						dictionary.addEntry(dictionaryName, name, DataType.Short, DataType.Double, 0, Segy_Dictionary.Modification.None, 1);
					}
				}
				refresh();
			} else {
				boolean remove = false;
				for (EntryRow er : rows) {
					if (er.button == evt.getSource()) {
						// Removes the entry bound to the row whose button was pressed. The flag
						// makes the grid reset and refresh only when a row button, not some other
						// source, fired.
						dictionary.removeEntry(dictionaryName, er.entry.name);
						remove = true;
					}
				}
				if (remove) {
					for (EntryRow er : rows) {
						er.reset();
					}
					refresh();
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void handleGenericObjectListener(Object source, Object identifier) {
		try {
			// The result is discarded; isComplete below always returns true.
			isComplete();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public GenericObjectListener getListener() {
		return null;
	}

	@Override
	public boolean isComplete() {
		return true;
	}

	@Override
	public void reset() {
		try {
			for (EntryRow er : rows) {
				er.reset();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void refresh() {
		try {
			Segy_Dictionary dictionary = owner.dictionary;
			for (EntryRow er : rows) {
				er.entry = null;
			}
			ArrayList<String> names = dictionary.columns(dictionaryName);
			for (EntryRow er : rows) {
				er.setBound(false);
			}
			for (int i = 0; i < assignedNames.size(); ++i) {
				String name = assignedNames.get(i);
				EntryRow er = rows.get(i); 
				er.setBound(true);
				er.button.setEnabled(false);
				// getEntry_Create is used here so a reserved row always has an entry, even if the
				// dictionary does not hold that name yet.
				Segy_Dictionary.Entry entry = dictionary.getEntry_Create(dictionaryName, name);
				er.bind(entry);
			}
			// Free rows start right after the reserved ones. With two reserved names and columns A
			// and B that are neither standard nor reserved, A goes to row 2 and B to row 3.
			int i = assignedNames.size();
			for (String name : names) {
				boolean match = false;
				for (String s : standardNames) {
					match = match || s.equalsIgnoreCase(name);
				}
				for (String s : assignedNames) {
					match = match || s.equalsIgnoreCase(name);
				}
				// Names that match a standard or reserved name, in any case, are skipped, and the
				// bound check stops filling once all fifteen rows are used.
				if (match == false && i < rows.size()) {
					Segy_Dictionary.Entry entry = dictionary.getEntry(dictionaryName, name);
					EntryRow er = rows.get(i); 
					er.setBound(true);
					er.bind(entry);
					i++;
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	// XOR-decoded string table
	static{
	    // Twenty slots, one per TEXT index that the class reads.
	    String[] decoded=new String[20];
        String[] out = decoded;
        int index = 0;
        String source ="";
        // Starting at -1 sends the first pass to the default branch, which stores slot 0. States 0
        // to 18 then store slots 1 to 19 in order.
        int state = -1;
        while (true) {
            // toCharArray returns a new array, so the XOR below changes only this copy and not the
            // string literal.
            char[] chars = source.toCharArray();
            int alen = chars.length;
            char[] buffer = chars;
            for (int i = 0; i < alen; ++i) {
                char[] work = buffer;
                int j = i;
                char c = work[j];
                int m;
                // The XOR key repeats every five characters, chosen by the character's position
                // modulo 5.
                switch(i % 5) {
                case  0  :m=46;break;
                case  1  :m=125;break;
                case  2  :m=63;break;
                case  3  :m=56;break;
                default  :m=118;break;
                }
                work[j] = (char)(c ^ m);
            }
            // Interning makes each result the shared canonical instance, so equal texts resolve to
            // the same String object.
            String result = new String(buffer).intern();
            int len = alen;
            switch (state) {
                case 0:
                    out[index] = result;
                    out = decoded;
                    index = 2;
                    source = "";
                    state = 1;
                    continue;
                case 1:
                    out[index] = result;
                    out = decoded;
                    index = 3;
                    source = "";
                    state = 2;
                    continue;
                case 2:
                    out[index] = result;
                    out = decoded;
                    index = 4;
                    source = "";
                    state = 3;
                    continue;
                case 3:
                    out[index] = result;
                    out = decoded;
                    index = 5;
                    source = "";
                    state = 4;
                    continue;
                case 4:
                    out[index] = result;
                    out = decoded;
                    index = 6;
                    source = "";
                    state = 5;
                    continue;
                case 5:
                    out[index] = result;
                    out = decoded;
                    index = 7;
                    source = "";
                    state = 6;
                    continue;
                case 6:
                    out[index] = result;
                    out = decoded;
                    index = 8;
                    source = "";
                    state = 7;
                    continue;
                case 7:
                    out[index] = result;
                    out = decoded;
                    index = 9;
                    source = "";
                    state = 8;
                    continue;
                case 8:
                    out[index] = result;
                    out = decoded;
                    index = 10;
                    source = "";
                    state = 9;
                    continue;
                case 9:
                    out[index] = result;
                    out = decoded;
                    index = 11;
                    source = "";
                    state = 10;
                    continue;
                case 10:
                    out[index] = result;
                    out = decoded;
                    index = 12;
                    source = "";
                    state = 11;
                    continue;
                case 11:
                    out[index] = result;
                    out = decoded;
                    index = 13;
                    source = "";
                    state = 12;
                    continue;
                case 12:
                    out[index] = result;
                    out = decoded;
                    index = 14;
                    source = "";
                    state = 13;
                    continue;
                case 13:
                    out[index] = result;
                    out = decoded;
                    index = 15;
                    source = "";
                    state = 14;
                    continue;
                case 14:
                    out[index] = result;
                    out = decoded;
                    index = 16;
                    source = "";
                    state = 15;
                    continue;
                case 15:
                    out[index] = result;
                    out = decoded;
                    index = 17;
                    source = "";
                    state = 16;
                    continue;
                case 16:
                    out[index] = result;
                    out = decoded;
                    index = 18;
                    source = "";
                    state = 17;
                    continue;
                case 17:
                    out[index] = result;
                    out = decoded;
                    index = 19;
                    source = "";
                    state = 18;
                    continue;
                case 18:
                    // The last slot is filled, the finished array is published to TEXT, and the
                    // switch is left.
                    out[index] = result;TEXT=decoded;break    ;
            default:
                out[index] = result;
                out = decoded;
                index = 1;
                source = "";
                state = 0;
                continue;
            }
            // Reached only after state 18; every other branch continues the loop with the next
            // source and index.
            break;
            }
    }
}
