/*
 * Shows a survey's data files as a table with columns for file name, line name, size and file
 * type. It also keeps per-row lists of name, processing offset and line index, which callers read
 * back by row number. loadSurvey empties the lists and the table, then walks the survey's file
 * records and adds a row only for records whose descriptor has a nonzero readable flag. It finds
 * each row's line name by matching line indices. A row-selection listener records the selected row
 * and reports the change as a property change event, and the table's titles come from the message
 * table built in the static initializer.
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
import com.BrasaLin.Echos.XtParadigmFileDescr;
import com.BrasaLin.Echos.XtParadigmFileRec;
import com.BrasaLin.Echos.XtParadigmFileRecList;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Shared.TableScrollPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SurveyFileListWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener, ListSelectionListener
{
	protected Table_Abstract table = new Table_Memory();
	protected TableModelAdapter tableModel;
	protected TableScrollPane tableView;
	
	protected int nameColumn;
	protected int secondaryColumn;
	protected int thirdColumn;
	protected int labelColumn;
	protected int sizeColumn;
	protected int spareIndex;
	protected int typeColumn;

	/**
	 * These three lists run parallel to the rows that loadSurvey adds: all three are appended
	 * together for each readable record, so entry n in each belongs to row n.
	 */
	ArrayList<String> names = new ArrayList<String>();
	/**
	 * Holds each row's processing offset as read from its file record; getSize returns these
	 * values.
	 */
	ArrayList<Long> sizes = new ArrayList<Long>();
	ArrayList<Integer> indices = new ArrayList<Integer>();

	/**
	 * -1 means no row is recorded; loadSurvey resets it and valueChanged sets it.
	 */
	int selectedRow = -1;

	public SurveyFileListWidget()
	{
		super(Direction.Vertical, 3, null);

		try {
			tableView = new TableScrollPane();
			this.addComponent(tableView, 10);

			table.setName(messages[6]);
			nameColumn = table.column_append(messages[5], DataType.Text);
			labelColumn = table.column_append(messages[1], DataType.Text);
			sizeColumn = table.column_append(messages[3], DataType.Text);
			typeColumn = table.column_append(messages[7], DataType.Text);
			
			tableModel = new TableModelAdapter(table);
			tableView.getTable().setModel(tableModel);
			tableView.getTable().getColumnModel().getColumn(nameColumn).setMinWidth(130);
			tableView.getTable().getColumnModel().getColumn(secondaryColumn).setMinWidth(130);
			tableView.getTable().getColumnModel().getColumn(labelColumn).setMinWidth(130);
			tableView.getTable().getColumnModel().getColumn(sizeColumn).setMinWidth(130);
			tableView.getTable().getColumnModel().getColumn(typeColumn).setMinWidth(130);
			// Selection changes are routed to valueChanged, which turns them into a property
			// change event for this widget.
			tableView.getTable().setSelectionModel(new RowSelectionModel());
			tableView.getTable().getSelectionModel().addListSelectionListener(this);
		}
		catch (Exception __e) { ExceptionMonitor.add(__e); }
	}

	///
	///Returns the row numbers that are currently selected in the table display.
	///
	public int[] getSelectedRows2()
	{
		int[] v = null;

		try {
			// Any failure makes this return null rather than an empty array, so callers must check
			// for null.
			v = tableView.getTable().getSelectedRows();
		}
		catch (Exception __e) { v = null; }

		return v;
	}

	public String getName(int row)
	{
		String v = "";
		
		// Out-of-range rows, including -1 for no selection, give an empty string instead of an
		// exception.
		if (row >= 0 && row < names.size()) {
			v = names.get(row);
		}

		return v;
	}

	public long getSize(int row)
	{
		// -1 marks a row with no stored entry.
		long v = -1;

		if (row >= 0 && row < sizes.size()) {
			v = sizes.get(row).longValue();
		}

		return v;
	}

	public int getEntryIndex(int row)
	{
		int v = -1;

		// The bounds are checked against sizes, which always holds as many entries as indices
		// because loadSurvey appends to both together.
		if (row >= 0 && row < sizes.size()) {
			v = indices.get(row).intValue();
		}

		return v;
	}

	public void loadSurvey(XtParadigmSurvey dataSet)
	{
		RefractionModel[] sessionList = EchoSettings.getSessions();
		
		selectedRow = -1;
		
		RefractionModel[] sessions = sessionList;

		try {
			// The lists are emptied first so their positions stay aligned with the table rows
			// rebuilt below.
			names.clear();
			sizes.clear();
			indices.clear();
			tableView.getTable().clearSelection();

			// Without the library environment the load stops here, and the exception goes to
			// ExceptionMonitor before any table row is deleted.
			if (EchosLibrary.environment == null)
				throw new Exception(messages[0]);
		
			try {
				// Rows are removed one at a time from the front until none remain.
				while (table.row_count() > 0) {
					table.row_delete(0);

					if (sessions == null) {
						return;
					}
				}

				XtParadigmFileRecList recordList = dataSet.getFileRecList();
				DecimalFormat sizeEncoding = new DecimalFormat(messages[4]);
				int fileCount = recordList.getCount();
				int lineCount = dataSet.getLineCount();
				int f_index = 0;

				while (true) {
					if (f_index >= fileCount) {
						break;
					}

					XtParadigmFileRec paradigmFile = recordList.get(f_index);
					paradigmFile.getRecordId();
					paradigmFile.getRecordState();
					int lineIndex = paradigmFile.getLineIndex();
					String fileName = paradigmFile.getFileName();
					long fileSizeBytes = paradigmFile.getFileSize();
					long processingOffset = paradigmFile.getProcessingOffset();
					XtParadigmFileDescr fileDescr = paradigmFile.getFileDescr();
					// Only records whose descriptor flag is nonzero get a table row; other records
					// are skipped without touching the lists.
					boolean isReadable = fileDescr.getReadableFlag() != 0;
					String fileType = fileDescr.getFileType();

					if (sessions == null) {
						return;
					}

					if (isReadable) {
						String lineName = "";
						
						try {
							// The scan does not stop at the first match, so if several lines share
							// the record's line index, the last one's name is used; with no match
							// the name stays empty.
							for (int l_index = 0; l_index < lineCount; l_index++) {
								XtLineInfo lineInfo = dataSet.getLine(l_index);
								
								if (sessions == null) {
									break;
								}
								
								if (lineInfo.getLineIndex() == lineIndex) {
									lineName = lineInfo.getName();
								}
							}
						}
						catch (Exception e) { throw e; }
						int i = table.row_increment();
						table.putString(i, nameColumn, fileName);
						table.putString(i, labelColumn, lineName);

						// Bytes are converted to binary gigabytes, e.g. 1610612736 / 1073741824 =
						// 1.5, and then formatted with the DecimalFormat pattern taken from the
						// message table.
						double sizeGB = ((double) fileSizeBytes) / (1024.0 * 1024.0 * 1024.0);
						String sizeGBString = sizeEncoding.format(sizeGB);
						table.putString(i, sizeColumn, sizeGBString);			
						table.putString(i, typeColumn, fileType);		

						sizes.add(processingOffset);
						names.add(fileName);
						indices.add(lineIndex);
					}
					
					f_index++;
					
					if (sessions == null) {
						break;
					}
				}
				
				// A single notification after all rows are added makes the view redraw the rebuilt
				// table.
				tableModel.fireTableDataChanged();
			}
			catch (Exception e) { throw e; }
		}
		catch (Exception __e) { ExceptionMonitor.add(__e); }
	}

	public int[] getSelection()
	{
		int[] v = this.getSelectedRows2();
		return v;
	}

	public void actionPerformed(ActionEvent ae)
	{
	}

	public void handleGenericObjectListener(Object source, Object associatedObject)
	{
	}

	public void valueChanged(ListSelectionEvent le)
	{
		try {
			int firstIndex = le.getFirstIndex();
			int lastIndex = le.getLastIndex();
			int previousRow = selectedRow;

			// Only an event spanning a single index updates the remembered row; for a range, the
			// previous value is kept and passed as both old and new.
			if (firstIndex == lastIndex) {
				selectedRow = firstIndex;
			}

			// Listeners receive the previous and the current row under the property name from the
			// message table.
			this.firePropertyChange(messages[2], previousRow, selectedRow);

		}
		catch (Exception __e) { ExceptionMonitor.add(__e); }
	}

	private static final String[] messages;

	// Decodes the packed message table.
	static
	{
		// Each entry is cut from the packed string as a chunk whose length is given by the
		// character following the previous chunk. Every character is XORed with the key combined
		// with a mask that cycles every seven positions.
		String[] msgs = new String[8];
		java.util.Arrays.fill(msgs, "");
		int index = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 34;
		int position = -1;
		int key = 7;
		boolean secondBlock = false;

		while (true) {
			position++;
			char[] chars = (position + chunkLength <= data.length() ? data.substring(position, position + chunkLength) : "").toCharArray();

			for (int c = 0; c < chars.length; c++) {
				int mask;

				switch (c % 7) {
					case 0:
						mask = 115;
						break;
					case 1:
						mask = 58;
						break;
					case 2:
						mask = 100;
						break;
					case 3:
						mask = 109;
						break;
					case 4:
						mask = 42;
						break;
					case 5:
						mask = 80;
						break;
					default:
						mask = 35;
						break;
				}

				chars[c] = (char) (chars[c] ^ (key ^ mask));
			}

			msgs[index++] = new String(chars).intern();
			position += chunkLength;

			// Once the first block is used up, a second block with its own key and first chunk
			// length is read, and the loop ends after that one.
			if (position < dataLength) {
				chunkLength = data.charAt(position);
			}
			else if (!secondBlock) {
				data = "";
				dataLength = data.length();
				chunkLength = 5;
				position = -1;
				key = 81;
				secondBlock = true;
			}
			else {
				break;
			}
		}
		messages = msgs;
	}
}
