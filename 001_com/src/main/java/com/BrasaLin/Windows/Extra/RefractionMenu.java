/*
 * Builds a menu whose first item runs a modelling pass over shot and receiver tables, while the
 * other items open database, interpolation and trace dialogs or start exports. One listener,
 * actionPerformed, handles every item by comparing the event source with the stored item fields.
 * The modelling pass reads two numbers from a reused InputDialog and loads two tables through
 * queryTable. It then configures a Grid3D_Conversion and an ExecutionFlags run, feeds each row
 * into the run with addModel, and overwrites each value with value minus the modelled value in
 * subtractModel. The static state read by getState and getAltState is shared by all instances and
 * decides how many rows those loops visit.
 */
package com.BrasaLin.Windows.Extra;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.ColumnLogger;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Shared.InputDialog;
import com.BrasaLin.Math.ExecutionFlags;
import com.BrasaLin.Action.Export.EnsembleTraceExporter;
import com.BrasaLin.Action.Geometry.ProjectDataExporter;
import com.BrasaLin.Data.TraceTable.TraceLogWriter;
import com.BrasaLin.Refraction.ImportMode;
import com.BrasaLin.Windows.JDBC.ColumnAddDialog;
import com.BrasaLin.Windows.JDBC.ColumnMappingDialog;
import com.BrasaLin.Windows.JDBC.LookupDialog;
import com.BrasaLin.Windows.JDBC.NearestPointDialog;
import com.BrasaLin.Windows.JDBC.NearestValueDialog;
import com.BrasaLin.Windows.JDBC.TableJoinDialog;
import com.BrasaLin.Windows.Refraction.Database.CalibrationDialog;
import com.BrasaLin.Windows.Refraction.Database.InterpolationDialog;
import com.BrasaLin.Windows.Refraction.Database.TableValueDialog;
import com.BrasaLin.Windows.Refraction.Database.TraceTableColumnDialog;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class RefractionMenu 
								implements ActionListener
{
	protected JMenu menu;
	protected JMenuItem menuItem;
	protected JMenuItem columnAddItem, columnMappingItem, tableJoinItem, lookupItem, nearestPointItem, nearestValueItem;
	protected JMenuItem calibrationItem, interpolationItem, tableValueItem, traceColumnItem, traceLogItem;
	protected JMenuItem ensembleExportItem, projectExportItem;
	protected InputDialog dialog;
	/**
	 * Shared by every instance and starts at 15; getState returns it, setState replaces it, and
	 * while it is 0 both row loops stop after their first row.
	 */
	private static int state = 0b1111;
	/**
	 * Built once when the class loads; menu labels, dialog texts, column names and the query
	 * template are all read from it by index.
	 */
	private static final String[] strings = decode_strings();

	/**
	 * Returns the exception unchanged, so a rethrow from an inner catch reaches the enclosing
	 * catch, which logs it.
	 */
	private static Exception unwrap(Exception e) {
		
		return e;
		
	}

	public RefractionMenu(JMenuBar menuBar)
	{
		// The menu is created before the try, so the field is set even if the model lookup or
		// adding items fails.
		menu = new JMenu(strings[7]);			
	
		try {			
			// Any exception here skips all the item creation below and is only logged, leaving the
			// item fields null.
			RefractionModel.getInstance();        // Make sure there is a model.
			
			menuBar.add(menu);
			// Only this item gets a label from the strings table; the items after it are added
			// with empty text.
			menuItem = addMenuItem(menu, strings[0]);
			columnAddItem = addMenuItem(menu, "");
			columnMappingItem = addMenuItem(menu, "");
			tableJoinItem = addMenuItem(menu, "");
			lookupItem = addMenuItem(menu, "");
			nearestPointItem = addMenuItem(menu, "");
			nearestValueItem = addMenuItem(menu, "");
			calibrationItem = addMenuItem(menu, "");
			interpolationItem = addMenuItem(menu, "");
			tableValueItem = addMenuItem(menu, "");
			traceColumnItem = addMenuItem(menu, "");
			traceLogItem = addMenuItem(menu, "");
			ensembleExportItem = addMenuItem(menu, "");
			projectExportItem = addMenuItem(menu, "");
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Registers this object as the item's listener so actionPerformed receives its clicks; on
	 * failure it logs and returns null, which never matches an event source.
	 */
	protected JMenuItem addMenuItem(JMenu menu, String name)
	{
		try
		{
			JMenuItem menuItem = new JMenuItem(name);
			menu.add(menuItem);
			menuItem.addActionListener(this);
			
			return menuItem;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			SharedApplicationData.singleton().getComponentManager();
			Object source = event.getSource();

			// After runRefraction the remaining tests still run, but they cannot match because
			// each source is a distinct item.
			if (source == menuItem) {
				runRefraction();
			} 

			// The model is fetched once here and shared by the column, trace-log and export
			// branches below.
			RefractionModel model = RefractionModel.getInstance();
			String shots = RefractionModel.ShotTableName;
			if (source == columnAddItem)
				new ColumnAddDialog(shots, null, "", model.getDatabase(), model.shotTable(), model.receiverTable());
			if (source == columnMappingItem)
				new ColumnMappingDialog(ImportMode.Geometry, shots);
			if (source == tableJoinItem)
				new TableJoinDialog(shots).showDialog();
			if (source == lookupItem)
				new LookupDialog(shots).showDialog();
			if (source == nearestPointItem)
				new NearestPointDialog(shots).refresh();
			if (source == nearestValueItem)
				new NearestValueDialog(shots).showDialog();
			if (source == calibrationItem)
				new CalibrationDialog();
			if (source == interpolationItem)
				new InterpolationDialog();
			if (source == tableValueItem)
				new TableValueDialog();
			if (source == traceColumnItem)
				new TraceTableColumnDialog().open();
			if (source == traceLogItem)
				new TraceLogWriter().scan(model.getTraceData().traceTable(), null);
			if (source == ensembleExportItem) {
				String path = Tools_Chooser.getSaveFileName("");
				// A null path means the save chooser returned no file, so nothing is exported.
				if (path == null) return;
				EnsembleTraceExporter exporter = new EnsembleTraceExporter();
				exporter.outputPath = path;
				model.execute(exporter);
			}
			if (source == projectExportItem) {
				String folder = Tools_Chooser.getDirectory("");
				// The export is skipped unless the chosen directory exists on disk.
				if (!Tools_FileSystem.exists_path(folder)) return;
				ProjectDataExporter exporter = new ProjectDataExporter();
				// The stored folder ends with the platform separator.
				exporter.outputFolder = folder + File.separator;
				model.execute(exporter);
			}

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Fills a query template with the column, a selected column (table name plus a suffix from the
	 * strings table), the table name, the column again and the reference value as text. At most
	 * Pecos.MaxQueryRowCount rows are fetched; if anything throws, the error is logged and null is
	 * returned.
	 */
	public Table_Abstract queryTable(DatabaseConnection database, String name, 
																		 String column, double refRcvLine)
	{
		Table_Abstract table = null;
		
		try
		{
			String action;
			String selectColumn = name + strings[15];
			
			// Double.toString of the value, so -1000.0 from runRefraction appears as "-1000.0" in
			// the query.
			action = String.format(strings[13], column, selectColumn, name, column, Double.toString(refRcvLine));

			table = database.queryTable(name, action, Pecos.MaxQueryRowCount);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}  

		return(table);
	}

	/**
	 * Every failure is logged in the outer catch, including a failed dialog build, which is
	 * rethrown through unwrap.
	 */
	protected void runRefraction() {
		
		try {			
			try
			{
				// The dialog is created only on first use and reused after that, so its fields
				// keep their last values between runs.
				if (dialog == null) dialog = new InputDialog(null, strings[8], strings[10],
																															strings[14], strings[4]);
			}
			catch (Exception e)
			{
				throw unwrap(e);
			}

			dialog.showDialog();
			
			// Cancelling the dialog leaves both tables untouched.
			if (!dialog.accepted) return;

			double binSize = dialog.getValue(1, 500, 100, 10000);
			double maxOffset = dialog.getValue(0, 5000, 600, 10000);

			DatabaseConnection db = RefractionModel.getInstance().getConnection();
			// Both queries use the same reference value; if either one fails it returns null, and
			// the first row loop to use it throws and is logged.
			Table_Abstract shots = queryTable(db, strings[5], strings[12], -1000.0f);			
			Table_Abstract recs = queryTable(db, strings[6], strings[3], -1000.0f);	
			
			Grid3D_Conversion grid = new Grid3D_Conversion();
			
			grid.setBinSize(binSize, binSize);
			
			RefractionModel model = RefractionModel.getInstance();
			double angle = ColumnLogger.computeInlineAngle(model.shotTable(), 									 																								
																						 							model.receiverTable());
			
			grid.setInlineAngle(angle);
			// The offset limit is twice the bin size, so a bin size of 100 gives 200.
			ColumnLogger.setOffsetLimit(grid, (float) (2.0 * binSize));			
			
			ExecutionFlags run = new ExecutionFlags(grid);
			
			// All rows of both tables are added to the run before any subtraction, so the
			// residuals come from a model built from shots and receivers together.
			run.setMode(0);
			addModel(shots, run, strings[3]);
			addModel(recs, run, strings[3]);
			// The flag and level are changed only after the add phase, so they affect only the
			// computeModel calls during subtraction.
			run.setFlag(1, false);
			run.setLevel(1);
			subtractModel(shots, run, strings[3]);
			subtractModel(recs, run, strings[3]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Overwrites the value column in place with value minus the run's model at the row's position;
	 * column lookups use their own name entries from the strings table.
	 */
	protected void subtractModel(Table_Abstract table, ExecutionFlags run, String fileName) {
		
		int state = getState();
		
		try {
			double inline = 0.0f, crossline = 0.0f, value = 0.0f;
			int inlineIndex = table.column_indexOfColumn(strings[2]);
			int crosslineIndex = table.column_indexOfColumn(strings[11]);
			int valueIndex = table.column_indexOfColumn(fileName);
			
			// Row count is read on each pass; an empty table leaves the run and the table
			// unchanged.
			for (int row=0; row<table.row_count(); row++) {
				inline = table.getDouble(row, inlineIndex);
				crossline = table.getDouble(row, crosslineIndex);
				value = table.getDouble(row, valueIndex);	
				
				double model = run.computeModel(inline, crossline);
				double remainder = value - model;
				
				try	{
					table.putDouble(row, valueIndex, remainder);					
				} catch (Exception e) {
					throw unwrap(e);
				}
			
				// State is sampled once on entry, so a setState call during the loop has no effect
				// until the next call.
				if (state == 0) break;		
			}				
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Feeds each row's position and value into the run with weight 1; it writes nothing back to
	 * the table.
	 */
	protected void addModel(Table_Abstract table, ExecutionFlags run, String fileName) {
		
		int state = getAltState();
		
		try {
			double inline = 0.0f, crossline = 0.0f, value = 0.0f;
			int inlineIndex = table.column_indexOfColumn(strings[1]);
			int crosslineIndex = table.column_indexOfColumn(strings[9]);
			int valueIndex = table.column_indexOfColumn(fileName);
			
			for (int row=0; row<table.row_count(); row++)	{
				
				inline = table.getDouble(row, inlineIndex);
				crossline = table.getDouble(row, crosslineIndex);
				value = table.getDouble(row, valueIndex);
				
				try {
					run.addPoint(inline, crossline, (float)value, 1.0f);										
				} catch (Exception e) {
					throw unwrap(e);
				}		
			
				// getAltState is 35 only while state is 0, so here too the loop stops after the
				// first row in that case.
				if (state != 0) break;
			}				
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public static void setState(int state) {
		
		RefractionMenu.state = state;
		
	}

	public static int getState() {
		
		return(state);
		
	}

	/**
	 * Maps state 0 to 35 and any other state to 0.
	 */
	public static int getAltState() {
		
		if (getState() == 0) return 35;
		
		return(0);
		
	}

	// Decodes the obfuscated string table, stored in two blocks with separate keys.
	private static String[] decode_strings() {
		
		// Every slot starts as an empty string, so an index the decoding never reaches still
		// yields a non-null label.
		String[] strings = new String[16];
		java.util.Arrays.fill(strings, "");
		int j = 0;
		String code = "";
		int codeLen = code.length();
		// The first segment is 38 characters long, the value of '&'; after each segment, the
		// character that follows it gives the next segment's length.
		int keyIndex = '&';
		int xorKey = 0x61;
		boolean firstBlock = true;
		int i = -1;

		while (true) {
			
			i++;
			// If a segment would run past the end of the code text, an empty array is used and an
			// empty string is stored for that slot.
			char[] chars = (i+keyIndex <= code.length() ? code.substring(i, i+keyIndex) : "").toCharArray();
		
			for (int k=0; k<chars.length; k++) {
				// Each character is XORed with a mask chosen by its position modulo 7 and combined
				// with the current block key.
				switch (k % 7) {
					default:
						chars[k] = (char)(chars[k] ^ (1 ^ xorKey));
						break;				
					case 0:
						chars[k] = (char)(chars[k] ^ (0x24 ^ xorKey));  // $
						break;
					case 1:
						chars[k] = (char)(chars[k] ^ (0x3e ^ xorKey));  // >
						break;							
					case 2:
						chars[k] = (char)(chars[k] ^ (0x63 ^ xorKey));  // c
						break;
					case 3:
						chars[k] = (char)(chars[k] ^ (0x67 ^ xorKey));  // g	
						break;
					case 4:
						chars[k] = (char)(chars[k] ^ (0x52 ^ xorKey));  // R
						break;
					case 5:
						chars[k] = (char)(chars[k] ^ (0xa ^ xorKey));
						break;
				}	
			}
			
			// Interning means equal decoded texts share one String instance.
			String string = new String(chars).intern();
			strings[j++] = string;
			// i now points at the length character; the i++ at the top of the loop steps past it
			// to the start of the next segment.
			i += keyIndex;
		
			if (i < codeLen) {
				keyIndex = code.charAt(i);
			} else if (firstBlock) {
				firstBlock = false;
				code = "";
				codeLen = code.length();
				keyIndex = 0b00010000;
				xorKey = 0x4c;
				i = -1;
			} else {
				break;
			}
		}
		
		return(strings);	
	}

}
