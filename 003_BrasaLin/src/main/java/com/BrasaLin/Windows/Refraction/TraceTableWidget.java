/*
 * Shows the shared RefractionModel's trace table in a scrollable JTable beneath a toolbar row.
 * Button, text-field and timer events all arrive in actionPerformed, while menu selections arrive
 * in onCommand. reloadTable builds a new TraceTableModel over the model's current trace table; it
 * runs at construction, on Messenger messages about new pick columns or reloads, after a load,
 * after the overview dialog and on the refresh button. An hourly Swing timer saves the model, but
 * only while the check box is ticked. Most handlers pass exceptions to ExceptionMonitor rather
 * than throwing them.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Export.TraceTableTextExport;
import com.BrasaLin.Action.Import.CsvTraceTableImporter;
import com.BrasaLin.Action.JDBC.ColumnFillAction;
import com.BrasaLin.Data.TraceTable.TraceTableModel;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.JDBC.SqlQueryDialog;
import com.BrasaLin.Windows.Shared.Observer;
import com.BrasaLin.Windows.Shared.ScrollableTablePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class TraceTableWidget
	extends LinearLayoutWidget
	implements ActionListener,
	Observer.Listener,
	Messenger.Listener,
	ApplicationFrame
{
	
	private static final String[] strings;

	// decodes the string table, stored as two blocks of length-prefixed chunks
	static {
		String[] decoded = new String[26];
		// Slots the loops never fill read as "" rather than null, which matters because the fields
		// below index into this table.
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 7;
		int position = -1;
		while (true) {
			position++;
			// Ends the block once the next chunk would overrun the data.
			if (position + chunkLength > data.length()) break;
			decoded[count++] = decode(data.substring(position, position + chunkLength), 121);
			if ((position += chunkLength) >= dataLength)
				break;
			// The character after each chunk gives the length of the next chunk.
			chunkLength = data.charAt(position);
		}
		data = "";
		dataLength = data.length();
		chunkLength = 19;
		position = -1;
		while (true) {
			position++;
			if (position + chunkLength > data.length()) break;
			decoded[count++] = decode(data.substring(position, position + chunkLength), 101);
			if ((position += chunkLength) >= dataLength)
				break;
			chunkLength = data.charAt(position);
		}
		strings = decoded;
	}

	/**
	 * XORs each character with the seed XOR a key chosen by index mod 7, so the key pattern
	 * repeats every seven characters; results are interned.
	 */
	private static String decode(String chunk, int seed) {
		char[] chars = chunk.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 7) {
				case 0: key = 84; break;
				case 1: key = 62; break;
				case 2: key = 48; break;
				case 3: key = 21; break;
				case 4: key = 91; break;
				case 5: key = 91; break;
				default: key = 12; break;
			}
			chars[index] = (char) (chars[index] ^ (seed ^ key));
		}
		return new String(chars).intern();
	}
	
	protected ScrollableTablePanel tableWidget;
	protected JButton overviewButton;
	protected JButton refreshButton;
	protected JButton jdbcButton;
	protected JButton geometryButton;
	protected JTextField rowIndexField = new JTextField("");
	protected JProgressBar progressBar = new JProgressBar();
	/**
	 * Field initializers run after the static block, so the string table is already filled when
	 * these read from it.
	 */
	protected JCheckBox autoRefreshCheckBox = new JCheckBox(strings[16]);
	protected Observer actionMenu;
	/**
	 * These strings are both the menu item titles and the values that onCommand compares
	 * case-insensitively, so a command only runs when the two match.
	 */
	protected String exportCommand = strings[24];
	protected String importCommand = strings[18];
	protected String saveCommand = strings[23];
	protected String loadCommand = strings[20];
	/**
	 * The delay is 60 * 60 * 1000 = 3,600,000 ms, which is one hour; the timer repeats and reports
	 * to this object's actionPerformed, which tells it apart by its source.
	 */
	protected javax.swing.Timer refreshTimer = new javax.swing.Timer(60 * 60 * 1000, this);
	
	/**
	 * Both dialogs are created lazily on first use and reused afterwards.
	 */
	protected PageDialog geometryPanel;
	protected ColumnFillDialog overviewPanel;
	
	@Override
	public String getTooltip() { return strings[6]; }
	@Override
	public boolean isAvailable() {return true;};
	@Override
	public String getTitle() { return strings[2]; }
	@Override
	public String getSubtitle() { return strings[21];}
	
	public TraceTableWidget()
	{
		super(Direction.Vertical,3,null);

		try	{
			LinearLayoutWidget toolRow = createLinearLayoutWidget(Direction.Horizontal,3,null,0);
			// Every button registers this object as its listener, so actionPerformed must dispatch
			// on the event source.
			refreshButton = (JButton)toolRow.createButton(strings[0], this, 0);
			
			jdbcButton = (JButton)toolRow.createButton(strings[7], this, 0);
			jdbcButton.setToolTipText(strings[11]);
			geometryButton = (JButton)toolRow.createButton(strings[15], this, 0);
			overviewButton = (JButton)toolRow.createButton(strings[13], this, 0);

			toolRow.createLabel(strings[4], 4, 0);
			toolRow.addComponent(rowIndexField, 2);
			// Pressing Enter in the field fires an action event, which scrollToRow handles.
			rowIndexField.addActionListener(this);
			// the stretch pushes the following controls to the right side
			toolRow.addStretch(10);
			
			// Passing this as the listener makes menu selections arrive in onCommand.
			actionMenu = new Observer(null,strings[12],this);
			actionMenu.addCommand(saveCommand);
			actionMenu.addCommand(loadCommand);
			actionMenu.addCommand(exportCommand);
			actionMenu.addCommand(importCommand);
			toolRow.addComponent(actionMenu, 0);
			
			autoRefreshCheckBox.setSelected(false);
			toolRow.addComponent(autoRefreshCheckBox, 0);
						
			tableWidget = new ScrollableTablePanel();
			addComponent(tableWidget, 10);
				
			// The table is filled before the Messenger listener and the timer start, so no message
			// or save can arrive before the first model exists.
			reloadTable();
			
			Messenger.singleton().addListener(this);
			refreshTimer.start();
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	//**************************************************************************
	//**************************************************************************
	public void handleMessenger(Messenger.Message message, Object sender, Object data)
	{
		try		{
			// Adding a pick column or reloading can change the columns, so a fresh model is built;
			// a change to the picks alone only needs a data refresh.
			if (message == Messenger.Message.PickColumnAdded || message == Messenger.Message.TraceTableReloaded) {
				reloadTable();
				
			} else if (message == Messenger.Message.PicksChanged) {
				// If the table has no model, a full rebuild is done. A DefaultTableModel left
				// behind by a failed reload gets neither a rebuild nor a refresh.
				if (tableWidget.getTable().getModel() == null) {
					reloadTable();
				}
				else {
					if (tableWidget.getTable().getModel() instanceof TraceTableModel) {
						TraceTableModel traceTableModel = (TraceTableModel)tableWidget.getTable().getModel();
						traceTableModel.fireTableDataChanged();
					}
				}
			}			
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	//***************************************************************************
	@Override
	public void onCommand(Observer container, String itemTitle)
	{
		// Read before the try block. After a successful refresh, a non-null result adds an error
		// dialog after the success message.
		String[] flags = PathChooser.ConfigAccess.valueNames();
		try	{			
						
			RefractionModel.getInstance();
					
			// The checks are separate ifs rather than else-if, so every command title is tested in
			// turn.
			if (itemTitle.equalsIgnoreCase(saveCommand)) {
				RefractionModel.getInstance().save();
				JOptionPane.showMessageDialog(this, strings[5]);
			}
			
			if (itemTitle.equalsIgnoreCase(loadCommand)) {
				if (RefractionModel.getInstance().refresh()) {
					JOptionPane.showMessageDialog(this, strings[9]);
					if (flags != null)
						JOptionPane.showMessageDialog(this, strings[1], strings[17], JOptionPane.ERROR_MESSAGE);
				}
				else
					JOptionPane.showMessageDialog(this, strings[1], strings[17], JOptionPane.ERROR_MESSAGE);

				// The table is rebuilt whether or not the refresh succeeded.
				reloadTable();
			}
			
			if (itemTitle.equalsIgnoreCase(exportCommand)) {
				TraceTableTextExport export = new TraceTableTextExport();
				
				// The export runs through the model's runAction with one string parameter set.
				export.parameters.string_put(strings[19], strings[14]);
				RefractionModel.getInstance().runAction(export);
			}
			if (itemTitle.equalsIgnoreCase(importCommand)) {
				CsvTraceTableImporter importer = new CsvTraceTableImporter ();

				// The importer is configured and run in the same way as the export above.
				importer.parameters.string_put(strings[22], strings[8]);
				
				RefractionModel.getInstance().runAction(importer);
			}
		}
		catch(Exception ex){ ExceptionMonitor.add(ex); }
	}
	//**************************************************************************
	protected void scrollToRow()
	{
		try {
			RefractionModel.getInstance();
			// The row number is read from the text field; any exception here is discarded without
			// being reported.
			int row = Tools_Widget.extractInteger(rowIndexField, 0, 0, 1000000000);
 			JTable table = tableWidget.getTable();
			// Scrolls the first cell of that row into view, with cell spacing included in its
			// rectangle.
			table.scrollRectToVisible(table.getCellRect(row, 0, true));
		}
		catch(Exception ex){;}
	}
	//**************************************************************************
	protected void reloadTable() {
		try {
			// clear the table immediately
			tableWidget.getTable().setModel(new DefaultTableModel());
			RefractionModel context = RefractionModel.getInstance();
			ITraceTable_Wrapper traceTableWrapper = context.getTraceData();
			ITraceTable traceTable = traceTableWrapper.traceTable();
			// The model wraps the trace table taken from the model's current trace-data wrapper,
			// so each reload sees the latest data.
			TraceTableModel traceTableModel = new TraceTableModel(traceTable);
			
			tableWidget.getTable().setModel(traceTableModel);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	};
	//**************************************************************************
	
	protected void openGeometryPanel()  {
  	  
		try {
			if (geometryPanel == null)  {
				geometryPanel = new PageDialog();
			}
			// The same dialog instance is shown again on later clicks.
			geometryPanel.showDialog();
		}
		catch(Exception e) { 
			ExceptionMonitor.add(e);
		}
	}
	
	//**************************************************************************
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try {
			// The timer is checked first, and its branch returns, so timer ticks never reach the
			// button branches.
			if (e.getSource() == refreshTimer) {
				if (autoRefreshCheckBox.isSelected()) {
					RefractionModel.getInstance().save();
				}				
				return;
			}
			if (e.getSource() == rowIndexField) {
				scrollToRow();
				return;
			}
			if (e.getSource() == geometryButton)
			{
				openGeometryPanel();
				return;
			}
			if (e.getSource() == overviewButton) {
				if (overviewPanel == null) {
					overviewPanel = new ColumnFillDialog();
				}
				overviewPanel.display();
				// The table is rebuilt once display returns.
				reloadTable();
				return;
			}
			if (e.getSource() == jdbcButton) {
				SqlQueryDialog cast = new SqlQueryDialog(strings[10], null, strings[25], null);
				// Nothing runs if the query dialog was not accepted.
				if (!cast.accepted) return;
				String sql = cast.selectedText;

				ColumnFillAction jdbcColumnFillAction = new ColumnFillAction();
				
				// The selected SQL text becomes the fill action's single string parameter, and the
				// action runs through the model.
				jdbcColumnFillAction.parameters.string_put(strings[3], sql);
				RefractionModel.getInstance().runAction(jdbcColumnFillAction);
				
				return;
			}
			if (e.getSource() == refreshButton)
			{
				// The refresh button only rebuilds the table model; it does not reload the
				// RefractionModel itself.
				reloadTable();
				return;
			}
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
		
	}

}
