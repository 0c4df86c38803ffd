/*
 * Lists a survey's file records as rows of a four-column text table inside a vertical panel and
 * reports row selection as a property change. The constructor builds the in-memory table, wraps it
 * in a model, installs that model in the widget with a row selection model, and registers the
 * panel as the selection listener. populate clears the previous state and appends one row per
 * record that has a non-empty file type. It keeps the name, key and logical-index lists in the
 * same order as the table rows, so the getters can be called with a selected row number.
 */
package com.BrasaLin;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.EchosLoader;
import com.BrasaLin.Echos.XtLineInfo;
import com.BrasaLin.Echos.XtParadigmFileDescr;
import com.BrasaLin.Echos.XtParadigmFileRec;
import com.BrasaLin.Echos.XtParadigmFileRecList;
import com.BrasaLin.Echos.XtParadigmSurvey;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FileListPanel extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener, ListSelectionListener{

	protected Table_Abstract table 			= new Table_Memory();
	protected TableDataModel tableModel;
	protected DebugFlags3 tableWidget;
	protected int sizeColumn;
	protected int indexColumn;
	protected int countColumn;
	protected int detailColumn;
	protected int fileSizeColumn;
	protected int flagColumn;
	protected int pathColumn;
	/**
	 * fileNames, fileKeys and fileIndices are appended together in populate, so element i of each
	 * list belongs to table row i.
	 */
	ArrayList <String> fileNames = new ArrayList<>();
	ArrayList <Long> fileKeys = new ArrayList<>();
	ArrayList <Integer> fileIndices = new ArrayList<>();
	/**
	 * A value of -1 means no row is selected; populate resets it to -1 before refilling.
	 */
	int selectedRow = -1;
	
	
	
	public FileListPanel()
  {
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		try
		{
			tableWidget = new DebugFlags3();
			addComponent(tableWidget,10);
			table.setName(strings[5]);
			// Each append returns the column's index, and populate uses these indices to address
			// cells: sizeColumn gets the file name, detailColumn the line name, fileSizeColumn the
			// size in gigabytes and pathColumn the descriptor text.
			sizeColumn 		= table.column_append(strings[2], DataType.Text);
			detailColumn 	= table.column_append(strings[1], DataType.Text);
			fileSizeColumn 		= table.column_append(strings[4], DataType.Text);
			pathColumn			= table.column_append(strings[3], DataType.Text);
			
			tableModel = new TableDataModel(table);
			tableWidget.getTable().setModel(tableModel);
			tableWidget.getTable().getColumnModel().getColumn(sizeColumn).setMinWidth(130);
			tableWidget.getTable().getColumnModel().getColumn(indexColumn).setMinWidth(130);
			tableWidget.getTable().getColumnModel().getColumn(detailColumn).setMinWidth(130);
			tableWidget.getTable().getColumnModel().getColumn(fileSizeColumn).setMinWidth(130);
			tableWidget.getTable().getColumnModel().getColumn(pathColumn).setMinWidth(130);
			// The new selection model is installed before the listener is added, so the listener
			// is attached to the model that is actually in use.
			tableWidget.getTable().setSelectionModel(new RowSelectionModel());
			tableWidget.getTable().getSelectionModel().addListSelectionListener(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}	
	}
	
	/**
	 * Returns the selected view row indices from the widget's table, or null if that lookup
	 * throws.
	 */
	public int[] getSelectedRows2(){
		int rows[] = null;
		try {
			rows = tableWidget.getTable().getSelectedRows();
		}
		catch(Exception ex){ rows = null; }
		return rows;
	}
	
	/**
	 * Out-of-range indices, including -1 for no selection, return "" or -1 from these getters
	 * instead of throwing.
	 */
	public String getFileName(int i){if (i >= 0 && i < fileNames.size()) return fileNames.get(i); else return "";}
	public long getFileKey(int i){if (i >= 0 && i < fileKeys.size()) return fileKeys.get(i); else return -1;}
	public int getFileIndex(int i){if (i >= 0 && i < fileKeys.size()) return fileIndices.get(i); else return -1;}
	public void populate(XtParadigmSurvey XMLTreeSurvey) {
		try {
			// Selection and the parallel lists are reset first, so stale keys can't be paired with
			// new rows.
			selectedRow = -1;
			fileNames.clear();
			fileKeys.clear();
			fileIndices.clear();		
			tableWidget.getTable().clearSelection();
			// This throw goes to the catch below, which records it with ExceptionMonitor; by then
			// the lists are already cleared but the old table rows are still present.
			if (EchosLoader.environment == null) throw new Exception(strings[7]);
			if (EchosLoader.environment == null) return;			
			while (table.row_count()>0) table.row_delete(0);
			XtParadigmFileRecList rlist = XMLTreeSurvey.getFileRecList();
			DecimalFormat df = new DecimalFormat(strings[6]);
			final int fileRecCount = rlist.count();
			final int lineCount = XMLTreeSurvey.getLineCount();
			
			for (int r=0;r<fileRecCount;r++) {
				final XtParadigmFileRec rec = rlist.get(r);
				rec.getPath();
				rec.getDate();
				final long fileSize = rec.getFileSize();
				final long fileKey = rec.getFileKey();
				final String fileName = rec.getFileName();
				final int logicalFileIdx = rec.getLogicalFileIndex();
				final XtParadigmFileDescr frd = rec.getFileDescr();
				// An empty file type string maps to 0 and any other string maps to 1.
				final int fileType = frd.getFileType().isEmpty() ? 0 : 1;
				final String fileDescString = frd.getDescription();		
				// only records with a nonzero file type are listed
				if(fileType != 0){
					// lineTag stays empty when no survey line has this record's logical file
					// index.
					String lineTag = "";
					// the last line whose file index matches names the file
					for (int li=0;li<lineCount;li++) {
						XtLineInfo linfo = XMLTreeSurvey.getLineInfo(li);
						if (linfo.getFileIndex() == logicalFileIdx) lineTag = linfo.getLineName();
					}

					int row = table.row_increment();
					table.putString(row, sizeColumn, fileName);
					table.putString(row, detailColumn, lineTag);
					// Divides bytes by 1024*1024*1024 = 1073741824, which fits in an int; for
					// example, 3221225472 bytes gives 3.0 before the DecimalFormat pattern is
					// applied.
					String fileSizeStr = df.format((double)fileSize /((double)(1024*1024*1024)));
					table.putString(row, fileSizeColumn, fileSizeStr);
					table.putString(row, pathColumn, fileDescString);
					fileKeys.add( fileKey );
					fileNames.add( fileName );
					fileIndices.add( logicalFileIdx );
					
				}
			}

			// The model is notified once, after all rows are appended.
			tableModel.fireTableDataChanged();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	public int[] getSelection()
	{ return getSelectedRows2();	}
	@Override
	public void actionPerformed(ActionEvent e) {
		
	}
	@Override
	public void handleGenericObjectListener(Object arg0, Object arg1) {
		
	}
	@Override
	public void valueChanged(ListSelectionEvent e) {
		
		try {
			// The event covers a range of changed rows; only when its first and last index are
			// equal is that row taken as the new single selection.
			int vi = e.getFirstIndex();
			int vl = e.getLastIndex();
			int lastSelection = selectedRow;
			// While FileUI.bypass is set, selection changes are neither recorded nor reported.
			if (FileUI.bypass) return; 
			if (vi == vl) selectedRow = vi;	
			// Fires with the old and new selectedRow; if a multi-row event left selectedRow
			// unchanged, the boxed values are equal and Swing sends no notification.
			firePropertyChange(strings[0], lastSelection, selectedRow);	
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
		
	}
	
	
	
	private static final String strings[];
	// decodes the string table
	static {
		// Each pass XORs the current character buffer with a key chosen by position modulo 5,
		// interns the result and stores it in the slot picked on the previous pass. Because step
		// starts at -1, the default branch fills slot 0 first; the numbered cases then fill slots
		// 1 to 7 in order, and the loop stops after slot 7.
		final String decoded[] = new String[8];
		int slot = 0;
		char chars[] = "".toCharArray();
		int step = -1;
		decode:
		while(true) {
			final int previous = step;
			final int l = chars.length;
			for (int i = 0; (l) > i; i++) {
				final char ch = chars[i];
				final char c;
				switch (i % 5) {
				case 0: c = 51; break;
				case 1: c = 96; break;
				case 2: c = 90; break;
				case 3: c = 76; break;
				default: c = 90;
				}
				chars[i] = (char)(ch ^ c);
			}			
			final String sint = (new String(chars)).intern();
			switch(previous) {
			case 0:
				decoded[slot] = sint;
				slot = 2;
				step = 1;
				chars = "".toCharArray();
				break;
			case 1:
				decoded[slot] = sint;
				slot = 3;
				step = 2;
				chars = "".toCharArray();
				break;
			case 2:
				decoded[slot] = sint;
				slot = 4;
				step = 3;
				chars = "".toCharArray();
				break;
			case 3:
				decoded[slot] = sint;
				slot = 5;
				step = 4;
				chars = "".toCharArray();
				break;
			case 4:
				decoded[slot] = sint;
				slot = 6;
				step = 5;
				chars = "".toCharArray();
				break;
			case 5:
				decoded[slot] = sint;
				slot = 7;
				step = 6;
				chars = "".toCharArray();
				break;
			case 6:
				decoded[slot] = sint;
				break decode;
			default:
				decoded[slot] = sint;
				slot = 1;
				step = 0;
				chars = "".toCharArray();
				break;
			}
		}
		strings = decoded;
	}
}
