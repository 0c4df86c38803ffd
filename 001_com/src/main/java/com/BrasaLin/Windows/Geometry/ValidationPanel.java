/*
 * Builds a horizontal split pane whose left side lists fields from three ASCII header files in
 * grids and marks each one as present, missing or not needed. Two radio option panels decide which
 * fields are required. The check button, or a change in either option panel, reruns both
 * validation passes. Each pass finds rows by section and name in the shared rows list, calls
 * update on each row with a required flag, and counts the rows that report failure. The layout
 * must exist before validation runs, because both passes read the option panels and the rows list.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.ASCII.AsciiHeaderFormat;
import com.BrasaLin.Windows.Shared.RadioButtonPanel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;

public class ValidationPanel extends JSplitPane implements GenericObjectListener.Listener, ActionListener
{
	/**
	 * Supplies the three header files, through getAsciiFile, that the rows check for keys.
	 */
	protected GeometryIndex owner;
	
	protected JButton checkButton;
	
	protected LinearLayoutWidget leftPanel;
	protected LinearLayoutWidget rightPanel;
	
	protected RadioButtonPanel topOption;
	protected RadioButtonPanel bottomOption;
	
	/**
	 * Background colours for a row's status label: found, missing, and not required.
	 */
	protected Color okColor = new Color(200, 255, 200);
	protected Color errorColor = new Color(255, 200, 200);
	protected Color neutralColor = Color.LIGHT_GRAY;
	
	/**
	 * Each ValidationRow adds itself to this list in its constructor, and findRow searches only
	 * this list.
	 */
	protected ArrayList<ValidationRow> rows = new ArrayList<ValidationRow>();
	
	private static final String[] TEXT;
	
	static
	{
		// Pre-filled with empty strings so that a slot the decoding never reaches reads as empty
		// instead of null.
		String[] decoded = new String[48];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		count = decodeSegment("", 21, 52, new int[] { 22, 56, 31, 75, 91, 70, 50 }, decoded, count);
		// Starts at the count the first call returned, so its entries follow the first segment's
		// entries in the table.
		decodeSegment("", 10, 7, new int[] { 22, 56, 31, 75, 91, 70, 50 }, decoded, count);
		TEXT = decoded;
	}
	
	// Unpacks length-prefixed, XOR-masked entries from the data string into the output table.
	private static int decodeSegment(String data, int firstLength, int key, int[] mask, String[] out, int count)
	{
		int length = firstLength;
		int pos = 0;
		while (true)
		{
			// An entry whose length runs past the end of the data decodes to an empty string
			// instead of throwing.
			char[] chars = (pos + length <= data.length() ? data.substring(pos, pos + length) : "").toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				// The mask value cycles every seven characters and is combined with the key. For
				// example, key 52 with mask value 22 gives 52 ^ 22 = 34. Applying the same XOR
				// twice gives back the original character.
				chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
			}
			out[count++] = new String(chars).intern();
			pos += length;
			// Returns the next free slot index so that a following call can append after these
			// entries.
			if (pos >= data.length())
			{
				return count;
			}
			// The character after each entry holds the next entry's length as a char code; pos++
			// then moves past it.
			length = data.charAt(pos);
			pos++;
		}
	}
	
	/**
	 * The panels are created before buildLayout fills them, and validation runs last because it
	 * reads the options and rows that buildLayout created. Any exception is handed to
	 * ExceptionMonitor, so construction does not throw.
	 */
	public ValidationPanel(GeometryIndex index)
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		try
		{
			this.owner = index;
			
			this.leftPanel = LinearLayoutWidget.vert(3, null);
			this.rightPanel = LinearLayoutWidget.vert(3, null);
						
			this.buildLayout();
			
			this.setLeftComponent(this.leftPanel);
			this.setRightComponent(this.rightPanel);
			
			this.validateTopRows();
			this.validateBottomRows();
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	protected JComponent createSpacer(LinearLayoutWidget layout)
	{
		try
		{
			LinearLayoutWidget hor = LinearLayoutWidget.vert(0, null);
			hor.addStretch(10);
			return hor;
		}
		catch(Exception e) { ExceptionMonitor.add(e); return null; }
	}
	
	/**
	 * Compares both section and name without regard to case. It returns the first match in
	 * insertion order, or null when no row matches.
	 */
	protected ValidationRow findRow(String section, String name)
	{
		try
		{
			for (ValidationRow r : this.rows)
			{
				if (r.section.equalsIgnoreCase(section) && r.name.equalsIgnoreCase(name))
				{
					return r;
				}
			}
			return null;
		}
		catch(Exception e) { ExceptionMonitor.add(e); return null; }
	}
	
	protected void addTopOption()
	{
		try
		{
			// The selected index of this panel decides which rows validateTopRows marks as
			// required.
			this.topOption = 
				new RadioButtonPanel(
						LinearLayoutWidget.Direction.Vertical, 
						TEXT[25], 
						TEXT[40],
						TEXT[32],
						TEXT[44]);
			// Registering this panel as listener makes any selection change rerun both passes
			// through handleGenericObjectListener.
			this.topOption.getListeners().addListener(this);			
			this.leftPanel.addComponent(this.topOption, 0);
		}
		catch(Exception e) { ExceptionMonitor.add(e); return; }
	}
	
	protected void addBottomOption()
	{
		try
		{
			this.bottomOption = 
				new RadioButtonPanel(
						LinearLayoutWidget.Direction.Vertical, 
						TEXT[17], 
						TEXT[23],
						TEXT[21],
						TEXT[44]);
			this.bottomOption.getListeners().addListener(this);			
			this.leftPanel.addComponent(this.bottomOption, 0);
		}
		catch(Exception e) { ExceptionMonitor.add(e); return; }
	}
	
	protected void addRows()
	{
		try
		{	
			GridLayoutWidget grid;
			// Each of the three groups below reads one of these files, and every row in a group
			// checks keys only in its own file.
			AsciiHeaderFormat extFile = this.owner.getAsciiFile(GeometryIndex.extensionKey);
			AsciiHeaderFormat firstFile = this.owner.getAsciiFile(GeometryIndex.firstKey);
			AsciiHeaderFormat secondFile = this.owner.getAsciiFile(GeometryIndex.secondKey);
			int row = 0;
			ValidationRow vr;
			
			// Create the first group
			grid = this.leftPanel.createGridLayoutWidget(0, TEXT[1], 0);
			row = 0;
			// Row 0 of each grid is the column header, so data rows start at 1.
			grid.addSimple(
					row++,
					new JLabel(" "),
					new JLabel(TEXT[33], JLabel.CENTER),
					new JLabel(TEXT[6], JLabel.CENTER));
			
			// The constructor places the row in the grid at the given index and appends it to
			// rows. The returned reference is not needed afterwards.
			vr = new ValidationRow(firstFile, TEXT[47], TEXT[36], grid, row++, this.rows);
			vr = new ValidationRow(firstFile, TEXT[2], TEXT[44], grid, row++, this.rows);
			vr = new ValidationRow(firstFile, TEXT[2], TEXT[43], grid, row++, this.rows);
			
			// Create the second group
			grid = this.leftPanel.createGridLayoutWidget(0, TEXT[20], 0);
			row = 0;
			grid.addSimple(
					row++,
					new JLabel(" "),
					new JLabel(TEXT[22], JLabel.CENTER),
					new JLabel(TEXT[16], JLabel.CENTER));
			
			vr = new ValidationRow(secondFile, TEXT[14], TEXT[36], grid, row++, this.rows);
			vr = new ValidationRow(secondFile, TEXT[14], TEXT[44], grid, row++, this.rows);
			vr = new ValidationRow(secondFile, TEXT[14], TEXT[43], grid, row++, this.rows);
			
			// Create the extension group
			grid = this.leftPanel.createGridLayoutWidget(0, TEXT[38], 0);
			row = 0;
			grid.addSimple(
					row++,
					new JLabel(" "),
					new JLabel(TEXT[22], JLabel.CENTER),
					new JLabel(TEXT[16], JLabel.CENTER));
			
			vr = new ValidationRow(extFile, TEXT[35], TEXT[10], grid, row++, this.rows);
			vr = new ValidationRow(extFile, TEXT[35], TEXT[30], grid, row++, this.rows);
			vr = new ValidationRow(extFile, TEXT[35], TEXT[18], grid, row++, this.rows);
			vr = new ValidationRow(extFile, TEXT[35], TEXT[11], grid, row++, this.rows);
			vr = new ValidationRow(extFile, TEXT[35], TEXT[37], grid, row++, this.rows);
			vr = new ValidationRow(extFile, TEXT[35], TEXT[39], grid, row++, this.rows);
			vr = new ValidationRow(extFile, TEXT[35], TEXT[3], grid, row++, this.rows);
			vr = new ValidationRow(extFile, TEXT[35], TEXT[28], grid, row++, this.rows);
			vr = new ValidationRow(extFile, TEXT[35], TEXT[45], grid, row++, this.rows);
			vr = new ValidationRow(extFile, TEXT[35], TEXT[7], grid, row++, this.rows);
			vr = new ValidationRow(extFile, TEXT[35], TEXT[5], grid, row++, this.rows);
		}
		catch(Exception e) { ExceptionMonitor.add(e); return; }
	}
	
	protected boolean validateBottomRows()
	{
		try
		{
			boolean secondAllowed;
			boolean separablePass;
			int errors;
			
			errors = 0;
			// Index 0 makes both flags true. Index 1 sets only separablePass. Any other index sets
			// neither, so those rows show as neutral and never count as errors.
			secondAllowed = (this.bottomOption.getSelectedIndex() == 0);
			separablePass = 
				this.bottomOption.getSelectedIndex() == 0 || this.bottomOption.getSelectedIndex() == 1;
			
			// A row updated with true always needs its key to be present. Each missing key adds
			// one error, and every row is still updated so that all labels refresh.
			if (!this.findRow(TEXT[15], TEXT[26]).update(true))
			{
				++errors;
			}
			if (!this.findRow(TEXT[14], TEXT[46]).update(separablePass))
			{
				++errors;
			}
			if (!this.findRow(TEXT[14], TEXT[4]).update(secondAllowed))
			{
				++errors;
			}
			if (!this.findRow(TEXT[31], TEXT[27]).update(separablePass))
			{
				++errors;
			}
			if (!this.findRow(TEXT[35], TEXT[29]).update(secondAllowed))
			{
				++errors;
			}
			if (!this.findRow(TEXT[35], TEXT[41]).update(true))
			{
				++errors;
			}
			if (!this.findRow(TEXT[35], TEXT[0]).update(true))
			{
				++errors;
			}
			if (!this.findRow(TEXT[35], TEXT[8]).update(true))
			{
				++errors;
			}
			if (!this.findRow(TEXT[35], TEXT[42]).update(true))
			{
				++errors;
			}
			if (!this.findRow(TEXT[35], TEXT[12]).update(true))
			{
				++errors;
			}
			
			// Returns true only when every required key was found.
			return errors == 0;
		}
		catch(Exception e) { ExceptionMonitor.add(e); return false; }
	}
	
	protected boolean validateTopRows()
	{
		try
		{
			boolean secondAllowed;
			boolean lowerAllowed;
			int errors;
			
			errors = 0;
			// Index 0 allows both the lower and second fields, index 1 allows only the second
			// field, and any other index leaves only the always-required rows.
			lowerAllowed = (this.topOption.getSelectedIndex() == 0);
			secondAllowed = this.topOption.getSelectedIndex() == 0 || this.topOption.getSelectedIndex() == 1;
			
			if (!this.findRow(TEXT[2], TEXT[44]).update(true))
			{
				++errors;
			}
			if (!this.findRow(TEXT[2], TEXT[36]).update(secondAllowed))
			{
				++errors;
			}
			if (!this.findRow(TEXT[2], TEXT[43]).update(lowerAllowed))
			{
				++errors;
			}
			if (!this.findRow(TEXT[35], TEXT[13]).update(true))
			{
				++errors;
			}
			if (!this.findRow(TEXT[35], TEXT[34]).update(true))
			{
				++errors;
			}
			if (!this.findRow(TEXT[35], TEXT[9]).update(secondAllowed))
			{
				++errors;
			}
			if (!this.findRow(TEXT[35], TEXT[19]).update(lowerAllowed))
			{
				++errors;
			}
			
			return errors == 0;
		}
		catch(Exception e) { ExceptionMonitor.add(e); return false; }
	}
	
	protected void buildLayout()
	{
		try
		{
			// The button reports to this panel's actionPerformed, which reruns both passes.
			this.checkButton = this.leftPanel.createButton(TEXT[24], this, 0);
			
			this.addTopOption();
			
			this.addBottomOption();
			
			this.addRows();
			
			// Trailing stretch pushes the added widgets toward the top of the panel.
			this.leftPanel.addStretch(11);
		}
		catch(Exception e) { ExceptionMonitor.add(e); return; }
	}
	
	protected JComponent createSplitPane()
	{
		try
		{
			JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			return pane;
		}
		catch(Exception e) { ExceptionMonitor.add(e); return null; }
	}
	
	@Override
	public void handleGenericObjectListener(Object source, Object extraInformation)
	{
		try
		{
			// Both arguments are ignored, so a change in either option panel revalidates
			// everything.
			this.validateTopRows();
			this.validateBottomRows();
		}
		catch(Exception e) { ExceptionMonitor.add(e); return; }
		
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			this.validateTopRows();
			this.validateBottomRows();
		}
		catch(Exception e2) { ExceptionMonitor.add(e2); return; }
		
	}
	
	
	
	protected class ValidationRow
	{
		public AsciiHeaderFormat source;
		public JLabel titleLabel;
		public JLabel statusLabel;
		public String section;
		public String name;
		
		/**
		 * Holds the title and status texts that update uses. Slots the decoding does not reach
		 * stay null, because this table is not pre-filled.
		 */
		private static final String[] STATUS_TEXT;
		
		static
		{
			String[] decoded = new String[4];
			int count = 0;
			count = decodeSegment("", 9, 60, new int[] { 95, 110, 11, 84, 63, 28, 116 }, decoded, count);
			decodeSegment("", 2, 92, new int[] { 95, 110, 11, 84, 63, 28, 116 }, decoded, count);
			STATUS_TEXT = decoded;
		}
		
		public ValidationRow (
				AsciiHeaderFormat source, 
				String section, 
				String fieldName,
				GridLayoutWidget grid, 
				int row,
				ArrayList<ValidationRow> rowlist)
		{
			super();
			// Reads the flag before the row is built, and it decides below whether
			// RefractionModel.setModels is called.
			boolean initialized = GeometryFlags.isInitialized();
			this.source = source;
			this.section = section;
			this.name = fieldName;
			this.titleLabel = new JLabel("", JLabel.CENTER);
			this.statusLabel = new JLabel("", JLabel.CENTER);
			this.statusLabel.setOpaque(true);
			JLabel important = new JLabel(this.name, JLabel.RIGHT);
							
			// The grid columns are the field name, the required or not-required title, and the
			// coloured status label.
			grid.addSimple(row, important, this.titleLabel, this.statusLabel);	
			rowlist.add(this);
			if (!initialized)
			{
				RefractionModel.setModels(new RefractionModel[2]);
			}
		}
		
		/**
		 * With the flag true, the status is ok and the result true when the source has the key,
		 * and error and false when it does not. With the flag false, the status is cleared to
		 * neutral.
		 */
		public boolean update(boolean importantFlag)
		{
			try
			{
				if (importantFlag)
				{
					this.titleLabel.setText(STATUS_TEXT[1]);
					if (this.source.hasKey(this.name))
					{
						this.statusLabel.setText(STATUS_TEXT[3]);
						this.statusLabel.setBackground(ValidationPanel.this.okColor);
						return true;
					}
					else // !this.source.hasKey(this.name)
					{
						this.statusLabel.setText(STATUS_TEXT[0]);
						this.statusLabel.setBackground(ValidationPanel.this.errorColor);
						return false;
					}
				}
				else // !importantFlag
				{
					this.titleLabel.setText(STATUS_TEXT[2]);
					this.statusLabel.setText("");
					this.statusLabel.setBackground(ValidationPanel.this.neutralColor);
					// Returning true here means rows that are not required never add to a pass's
					// error count.
					return true;
				}
			}
			catch(Exception e) { ExceptionMonitor.add(e); return false; }
		}
	}
}
