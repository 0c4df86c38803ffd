/*
 * Lists a survey's lines in a table with name, description and line-index columns, and lets
 * callers read the selected line's fields. setSurvey stores the survey, rebuilds the rows through
 * populateTable, and restores the earlier selection by line index through selectIndex. This keeps
 * the same line selected across reloads wherever it still exists. The line index is stored as text
 * in its column and parsed back wherever it is needed, and titles come from the message table
 * built in the static initializer.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Echos.EchosLibrary;
import com.BrasaLin.Echos.XtLineInfo;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Shared.TableScrollPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class SurveyLineTableWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener
{
	protected Table_Abstract table = new Table_Memory();
	protected TableModelAdapter tableModel;
	protected TableScrollPane tableView;
	protected int nameColumn;
	protected int descriptionColumn;
	protected int indexColumn;
	
	/**
	 * Survey shown by the table; populateTable leaves the table empty while this is null.
	 */
	XtParadigmSurvey dataSource = null;

	public SurveyLineTableWidget()
	{
		super(Direction.Vertical, 3, null);

		try {
			tableView = new TableScrollPane();
			this.addComponent(tableView, 10);

			table.setName(messages[2]);
			nameColumn = table.column_append(messages[4], DataType.Text);
			descriptionColumn = table.column_append(messages[3], DataType.Text);
			indexColumn = table.column_append(messages[0], DataType.Int);
			
			tableModel = new TableModelAdapter(table);
			tableView.getTable().setModel(tableModel);
			tableView.getTable().getColumnModel().getColumn(nameColumn).setMinWidth(200);
			tableView.getTable().setSelectionModel(new RowSelectionModel());

		}
		
		catch (Exception __e) { ExceptionMonitor.add(__e); }
	}

	public void setSurvey(XtParadigmSurvey dataSet)
	{

		try {
			// The selected line index is read before repopulating, because clearing the rows and
			// notifying the model drops the JTable selection.
			int il = this.getSelectedIndex();
			dataSource = dataSet;
			this.populateTable();
			this.selectIndex(il);

			int ir = this.getSelectedRow2();
			
			// When no row matches, the first row is selected; on an empty table JTable rejects
			// this interval and the exception is reported to ExceptionMonitor.
			if (ir < 0) {
				tableView.getTable().setRowSelectionInterval(0, 0);
			}
		}
		
		catch (Exception __e) { ExceptionMonitor.add(__e); }
	}

	public XtParadigmSurvey getSurvey()
	{
		return dataSource;
	}

	/*
	 * Returns the row number that is selected in the table display.
	 */
	public int getSelectedRow2()
	{
		int index = -1;

		try {
			// JTable returns -1 when nothing is selected.
			index = tableView.getTable().getSelectedRow();
		}
		catch (Exception __e) { ExceptionMonitor.add(__e); index = -1; }

		return index;
	}

	public String getSelectedName()
	{
		String v = "";

		try {
			int row = this.getSelectedRow2();
			
			if (row >= 0) {
				v = table.getString(row, nameColumn);
			}
		}
		catch (Exception __e) { ExceptionMonitor.add(__e); }

		return v;
	}

	public String getSelectedDescription()
	{
		String v = "";

		try {
			int row = this.getSelectedRow2();
			
			if (row >= 0) {
				v = table.getString(row, descriptionColumn);
			}
		}
		catch (Exception __e) { ExceptionMonitor.add(__e); }

		return v;
	}

	public int getSelectedIndex()
	{
		int v = -1;

		try {
			int row = this.getSelectedRow2();
			
			if (row >= 0) {
				// For example, populateTable stores line index 12 as "12", which is parsed back to
				// 12 here; text that cannot be parsed is reported and -1 is returned.
				String s = table.getString(row, indexColumn);
				v = Integer.parseInt(s);
			}
		}
		catch (Exception __e) { ExceptionMonitor.add(__e); }

		return v;
	}

	protected void populateTable()
	{
		RefractionModel[] sessions = EchoSettings.getSessions();
		
		try {
			// Clearing and notifying happen before the null check, so a null survey still leaves
			// an empty table on screen.
			table.row_clear(true);
			tableModel.fireTableDataChanged();
			if (dataSource != null) {
				if (EchosLibrary.environment == null)
					throw new Exception(messages[1]);

				int lineCount = dataSource.getLineCount();
				int i = 0;

				while (true) {
					if (i >= lineCount) {
						break;
					}

					XtLineInfo lineInfo = dataSource.getLine(i);
					
					if (sessions == null) {
						break;
					}
					
					String name = lineInfo.getName();
					String description = lineInfo.getDescription();
					// The line index is cast to int before being written as text into the index
					// column.
					int index = (int) lineInfo.getLineIndex();
					int row = table.row_increment();
					table.putString(row, nameColumn, name);
					table.putString(row, descriptionColumn, description);
					table.putString(row, indexColumn, Integer.toString(index));					
					
					// The model is notified after every added row, so the view refreshes once per
					// line rather than once at the end.
					tableModel.fireTableDataChanged();
					i++;
					
					if (sessions == null) {
						break;
					}
				}
			}
		}
		
		catch (Exception __e) { ExceptionMonitor.add(__e); }
	}

	public void actionPerformed(ActionEvent ae)
	{
	}

	public void handleGenericObjectListener(Object source, Object associatedObject)
	{
	}
	
	public void selectIndex(int index)
	{
		RefractionModel[] sessions = EchoSettings.getSessions();
		
		try {
			// Every row is scanned without stopping at a match, so if indices repeat, the last
			// matching row is chosen.
			int tableRowCount = table.row_count();
			int targetRow = -1;
			int k = 0;
	
			while (true) {
				if (k < tableRowCount) {
					String tableIndex = table.getString(k, indexColumn);
					Integer tik = Integer.parseInt(tableIndex);
					
					if (sessions == null) {
						break;
					}
					
					if (tik == index) {
						targetRow = k;
					}
					k++;
				}
				else {
					break;
				}
				
				if (sessions == null) {
					break;
				}
			}
			
			int selectedRow = this.getSelectedRow2();
	
			// An index that is not present, including -1 from getSelectedIndex, leaves the current
			// selection unchanged.
			if (targetRow < 0) {
				return;
			}
			
			// The selection is set only when it differs, which avoids raising a redundant
			// selection event.
			if (selectedRow != targetRow) {
				tableView.getTable().setRowSelectionInterval(targetRow, targetRow);
			}

		}
		catch (Exception __e) { ExceptionMonitor.add(__e); }
	}
	
	private static final String[] messages;

	// Decodes the packed message table.
	static
	{
		// Decodes entries the same way as the file list widget, but with different masks, keys and
		// starting chunk lengths for its two blocks.
		String[] msgs = new String[5];
		java.util.Arrays.fill(msgs, "");
		int index = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 2;
		int position = -1;
		int key = 88;
		boolean secondBlock = false;

		while (true) {
			position++;
			char[] chars = (position + chunkLength <= data.length() ? data.substring(position, position + chunkLength) : "").toCharArray();

			for (int c = 0; c < chars.length; c++) {
				int mask;

				switch (c % 7) {
					case 0:
						mask = 99;
						break;
					case 1:
						mask = 105;
						break;
					case 2:
						mask = 102;
						break;
					case 3:
						mask = 34;
						break;
					case 4:
						mask = 27;
						break;
					case 5:
						mask = 84;
						break;
					default:
						mask = 63;
						break;
				}

				chars[c] = (char) (chars[c] ^ (key ^ mask));
			}

			msgs[index++] = new String(chars).intern();
			position += chunkLength;

			if (position < dataLength) {
				chunkLength = data.charAt(position);
			}
			else if (!secondBlock) {
				data = "";
				dataLength = data.length();
				chunkLength = 10;
				position = -1;
				key = 64;
				secondBlock = true;
			}
			else {
				break;
			}
		}
		messages = msgs;
	}

}
