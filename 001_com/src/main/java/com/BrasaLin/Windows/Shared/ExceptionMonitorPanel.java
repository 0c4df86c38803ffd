/*
 * Shows the entries collected by ExceptionMonitor in an upper table and the details of the
 * selected entry in a lower table, with a save button and a status label in a row above them. The
 * upper table uses the ExceptionMonitor singleton itself as its model. The panel registers as a
 * listener on that singleton, so each ExceptionAdded message clears the detail table and sets a
 * red status. Selecting a row makes that entry the detail table's model, and pressing save writes
 * the monitor's state and shows the returned file name in blue. Errors here are printed, not sent
 * to ExceptionMonitor.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.ExceptionMonitorEntry;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

@SuppressWarnings("serial")
public class ExceptionMonitorPanel extends LinearLayoutWidget implements ActionListener, ListSelectionListener, GenericObjectListener.Listener {

	/**
	 * Upper table; the constructor sets its model to the ExceptionMonitor instance.
	 */
	protected TableScrollPane entryTable = new TableScrollPane();
	protected TableScrollPane detailTable = new TableScrollPane();
	protected JButton saveButton;
	protected JLabel statusLabel;
	private static final String[] labels;
	
	// Decodes the packed label strings.
	static
	{
		String[] decoded = new String[3];
		java.util.Arrays.fill(decoded, "");
		int index = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = ' ';
		int offset = -1;
		while (true)
		{
			offset++;
			// Stops before reading a chunk that would run past the end of packed, so any slot not
			// reached keeps the value set by Arrays.fill.
			if (offset + chunkLength > packed.length()) break;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			for (int pos = 0; pos < chars.length; pos++)
			{
				int key;
				switch (pos % 7)
				{
					case 0: key = 9; break;
					case 1: key = 52; break;
					case 2: key = 83; break;
					case 3: key = 47; break;
					case 4: key = 56; break;
					case 5: key = 65; break;
					default: key = 86; break;
				}
				// Unlike the two-part decoders, this uses a single fixed seed of 40 XORed with the
				// position key.
				chars[pos] = (char) (chars[pos] ^ (40 ^ key));
			}
			decoded[index++] = new String(chars).intern();
			if ((offset += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(offset);
				continue;
			}
			break;
		}
		labels = decoded;
	}
	
	public ExceptionMonitorPanel() 
	{
		super(Direction.Vertical,0,null);
		try
		{
			/*	Buttons
			 * ---------
			 */
			LinearLayoutWidget buttons = createLinearLayoutWidget(Direction.Horizontal, 3, null, 0);
			saveButton = buttons.createButton(labels[1], this, 0);
			statusLabel = buttons.createLabel("", 0, 10);
			
			/*	Tables
			 * --------
			 */
			addComponent(entryTable, 10);
			addComponent(new JLabel(labels[2]), 0);
			addComponent(detailTable, 10);
			
			// JTable rebuilds its columns when the model changes, so the column widths are set
			// only after setModel.
			entryTable.getTable().setModel(ExceptionMonitor.instance());
			entryTable.getTable().getSelectionModel().addListSelectionListener(this);
			entryTable.setColumnWidth(0, 410);
			entryTable.setColumnWidth(1, 310);
			
			// From here on, every broadcast from the monitor reaches handleGenericObjectListener.
			ExceptionMonitor.instance().getListenerController().addListener(this);
			
			/*	Display
			 * ---------
			 */
			resetDisplay();
			// resetDisplay sets the status text, and this line blanks it again, so a new panel
			// shows no status until an exception is added.
			statusLabel.setText("");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void resetDisplay()
	{
		try
		{
			// Drops any entry details shown so far.
			detailTable.getTable().setModel(new DefaultTableModel());
			// Makes the upper table re-read all of its rows, which picks up a newly added entry.
			ExceptionMonitor.instance().fireTableDataChanged();
			statusLabel.setText(labels[0]);
			statusLabel.setForeground(Color.red);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override public void handleGenericObjectListener(Object sender, Object argument) {
		try
		{
			// Only an ExceptionAdded message from the monitor resets the display; other senders
			// and other messages are ignored.
			if (sender == ExceptionMonitor.instance())
				if (argument != null)
					if (argument instanceof ExceptionMonitor.Message)
					{
						ExceptionMonitor.Message message = (ExceptionMonitor.Message) argument;
						if (message == ExceptionMonitor.Message.ExceptionAdded)
							resetDisplay();
					}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent arg0) {
		try
       	{
			// The table is cleared first so that an empty selection or a null entry leaves it
			// blank rather than showing a stale entry.
			detailTable.getTable().setModel(new DefaultTableModel());
	    	int[] selectedRows = entryTable.getTable().getSelectedRows();
	    	if (selectedRows == null)
	    		return;
	    	if (selectedRows.length < 1)
	    		return;
			// With several rows selected, only the first is shown.
			ExceptionMonitorEntry entry = ExceptionMonitor.instance().getEntry(selectedRows[0]);
			if (entry == null)
				return;
			detailTable.getTable().setModel(entry);
			// Column 2 keeps its default width.
			detailTable.setColumnWidth(0, 410);
			detailTable.setColumnWidth(1, 310);
			detailTable.setColumnWidth(3, 310);
		}
        catch (Exception e) {
        	e.printStackTrace();
        }		
		
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
		try
		{
			if (arg0.getSource() == saveButton)
			{
				// The status shows whatever name saveCurrentState returns.
				String filename = ExceptionMonitor.instance().saveCurrentState();
				statusLabel.setText(filename);
				statusLabel.setForeground(Color.blue);
			}
		}
 		catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
