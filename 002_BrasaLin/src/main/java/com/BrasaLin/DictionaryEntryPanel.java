/*
 * Wizard page that edits three entries of the Segy_Dictionary held by a DictionaryHolder, with
 * each entry shown as a FieldRow made of a position field and a data type box. The constructor
 * stacks a bevelled title, a gap, and a grid with a heading row and one labelled row per entry,
 * then a status label and a stretch. refresh gets the three entries from the dictionary through
 * getEntry_Create, all under group ds[3] with keys ds[2], ds[0] and ds[1], and loads them into the
 * primary, secondary and tertiary rows. reset clears the rows, and isComplete returns true in
 * every case.
 */
package com.BrasaLin;

import com.BrasaLin.Windows.Wizard.WizardPage;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.border.Border;

public class DictionaryEntryPanel extends LinearLayoutWidget implements WizardPage, GenericObjectListener.Listener {
	
	protected DictionaryHolder dh;
	protected JLabel statusLabel = new JLabel(" ");
	
	protected FieldRow primaryRow, secondaryRow, tertiaryRow;
	
	public DictionaryEntryPanel(DictionaryHolder dh) {
		super(Direction.Vertical, 3, null);
		try {
			this.dh = dh;
			Segy_Dictionary dictionary = this.dh.dictionary;
			{
				String name = ds[9];
				JLabel label = new JLabel(name);
				Border b = BorderFactory.createRaisedBevelBorder();
				label.setBorder(b);
				addComponent(label, 0);
			}
			{
				createGapLabel(30);
			}
			// The rows are created before the grid because the grid cells hold each row's position
			// field and type box.
			primaryRow = new FieldRow(this);
			secondaryRow = new FieldRow(this);
			tertiaryRow = new FieldRow(this);
			{
				GridLayoutWidget glw = createGridLayoutWidget(0, 0);
				// px advances once per entry, so an entry's label, position field and type box
				// share one px value; headings use px 0 and entries use 1 to 3.
				int px = 0;
				{
					JLabel label = new JLabel(ds[8]);
					glw.addComponent(label, px, 1, 1, 8);
				}
				{
					JLabel label = new JLabel(ds[5]);
					glw.addComponent(label, px, 2, 1, 8);
				}
				px++;
				{
					JLabel label = new JLabel(ds[7]);
					glw.addComponent(label, px, 0, 1, 1);
					glw.addComponent(primaryRow.positionField, px, 1, 1, 8);
					glw.addComponent(primaryRow.dataTypeBox, px, 2, 1, 8);
				}
				px++;
				{
					JLabel label = new JLabel(ds[6]);
					glw.addComponent(label, px, 0, 1, 1);
					glw.addComponent(secondaryRow.positionField, px, 1, 1, 8);
					glw.addComponent(secondaryRow.dataTypeBox, px, 2, 1, 8);
				}
				px++;
				{
					JLabel label = new JLabel(ds[4]);
					glw.addComponent(label, px, 0, 1, 1);
					glw.addComponent(tertiaryRow.positionField, px, 1, 1, 8);
					glw.addComponent(tertiaryRow.dataTypeBox, px, 2, 1, 8);
				}
			}
			addComponent(statusLabel, 0);
			addStretch(10);
		} catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public GenericObjectListener getListener() {
		return null;
	}
	
	@Override
	public void handleGenericObjectListener(Object sender, Object notes) {
		try {
			isComplete();
		} catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public boolean isComplete() {
		return true;
	}
	
	/**
	 * Clears only the three rows; the next refresh loads them from the dictionary again.
	 */
	@Override
	public void reset() {
		try {
			this.primaryRow.clear();
			this.secondaryRow.clear();
			this.tertiaryRow.clear();
		} catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void saveValues() {
	}
	
	@Override
	public void refresh() {
		try {
			isComplete();
			
			// The dictionary is read from the holder on each refresh, so a dictionary placed in dh
			// after construction is picked up.
			Segy_Dictionary dictionary = dh.dictionary;
			// The keys do not follow row order: primary loads key ds[2], secondary ds[0] and
			// tertiary ds[1], so changing the table means keeping this mapping in step.
			primaryRow.load( dictionary.getEntry_Create(ds[3], ds[2]));
			secondaryRow.load( dictionary.getEntry_Create(ds[3], ds[0]));
			tertiaryRow.load( dictionary.getEntry_Create(ds[3], ds[1]));
		} catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	
	// ================================================================================
	// encoded string table
	// ================================================================================
	private static final String[] ds;
	
	static {
		// Ten entries: 0 to 3 are the group and keys used by refresh, 9 is the title, 8 and 5 are
		// the column headings, and 7, 6 and 4 label the primary, secondary and tertiary rows.
		String[] encoded = { "", "", "", "", "", "", "", "", "", "" };
		ds = new String[encoded.length];
		for(int i = 0; i < encoded.length; i++) ds[i] = decode(encoded[i]);
	}
	
	/**
	 * Same position-keyed XOR as the other panels, with its own five keys, followed by interning.
	 */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for(int i = 0; i < chars.length; i++) {
			int key;
			switch(i % 5) {
				case 0:
					key = 95;
					break;
				case 1:
					key = 105;
					break;
				case 2:
					key = 10;
					break;
				case 3:
					key = 98;
					break;
				default:
					key = 28;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
// ================================================================================
// __EOF__
// ================================================================================
