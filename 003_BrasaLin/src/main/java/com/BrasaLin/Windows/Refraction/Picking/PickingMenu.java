/*
 * Builds a refraction picking menu with a table submenu and a pick submenu on a given menu bar,
 * and handles clicks on the items it creates. The constructor creates each item through
 * createItem, which registers this object as the item's listener, so every such click reaches
 * actionPerformed. actionPerformed tells items apart by reference and then opens a dialog, sets
 * shared state, or hands an action object to RefractionModel.runAction. All menu texts, parameter
 * keys, column names and messages come by index from the STRINGS table, which is filled when the
 * class loads. Exceptions from building or handling are passed to ExceptionMonitor rather than
 * propagated.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.Export.EnsembleTraceExporter;
import com.BrasaLin.Action.Export.ExportAction;
import com.BrasaLin.Action.Export.ExportJob;
import com.BrasaLin.Action.Export.ShotExporter;
import com.BrasaLin.Action.Export.ShotReceiverExport;
import com.BrasaLin.Action.Export.SyntheticDataExport;
import com.BrasaLin.Action.Import.TraceFloatImporter;
import com.BrasaLin.Action.QC.QcAction;
import com.BrasaLin.Action.TraceTable.TraceDistanceAction;
import com.BrasaLin.Action.TraceTable.TraceTableAction;
import com.BrasaLin.Data.TraceTable.AttenuationColumn;
import com.BrasaLin.Data.TraceTable.TravelTimeTable;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Refraction.ChartExportDialog;
import com.BrasaLin.Windows.Refraction.SizedChartExportDialog;
import com.BrasaLin.Windows.Segy.SegyPathDialog;
import com.BrasaLin.Windows.Shared.InputDialog;
import com.BrasaLin.Windows.Synthetic.SyntheticParameterDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

// Refraction picking menu and the handling of its items
public class PickingMenu implements ActionListener {
	
	/**
	 * Top-level menu added to the bar; tableMenu and pickMenu are nested inside it as submenus.
	 */
	protected JMenu pickingMenu;
	/**
	 * viewItemThree and viewItemFour are created only when the model view is enabled, and
	 * otherwise stay null.
	 */
	protected JMenuItem refreshItem, viewItem, viewItemTwo, viewItemThree, viewItemFour, 
						componentViewThreeItem, componentViewFourItem, componentViewTwoItem, componentViewOneItem;
	
	/**
	 * Each click on these builds a new export dialog; no instance is kept.
	 */
	protected JMenuItem sizedChartItem, chartItem;
	
	// refraction tools
	protected JMenuItem pickingDialogItem, pickingActionItem, qcItem, traceSetupItem, traceDistanceItem, shotExportItem, shotReceiverExportItem, exportJobItem, exportItem, syntheticItem, segyItem;
	/**
	 * Created only when the view parameter read in the constructor matches the expected value;
	 * otherwise both stay null.
	 */
	protected JMenuItem ensembleExportItem, traceImportItem;
														
	protected JMenu tableMenu;
	/**
	 * Header items: each opens a HeaderDialog with one header type, and the line variants pass
	 * true as the first constructor argument.
	 */
	protected JMenuItem shotCoordsItem, lineCoordsItem, coordsAltItem, ffidPointItem, ffidItem, lineFfidItem, combinedLinePointItem, linePointItem, linePointNumberItem, lineCombinedLinePointItem, lineLinePointItem;
	
	// pick menu
	protected JMenu pickMenu;
	/**
	 * Most pick submenu handlers broadcast a Messenger message, but only after their dialog
	 * reports an accepted or changed result.
	 */
	protected JMenuItem expandColumnItem, pickDialogItem, formulaItem, columnExportItem, linesScanItem, picksScanItem, doubleTraceItem,
						scalingItem, shiftingItem;
	
	/**
	 * Built once in the constructor and reused for every expandColumnItem click.
	 */
	protected ColumnPicker columnPicker;
	
	// export dialog
	protected ColumnExportDialog pickTableFilter;
	
	// rescan dialog
	protected TraceTableScanDialog linesPicker, picksTracker;
	
	// synthetic data dialog
	protected SyntheticParameterDialog syntheticDialog;
	
	// SEGY dialog
	protected SegyPathDialog segyDialog;
	
	/**
	 * Created on first use in actionPerformed and then reused for later clicks.
	 */
	protected PickingDialog pickingDialog;
	
	/**
	 * firstInputDialog serves runTraceScaling and secondInputDialog serves runTraceShifting; each
	 * is created on its first use and reused afterwards.
	 */
	InputDialog firstInputDialog, secondInputDialog;
	
	protected PickingOptionsDialog pickingAction;
	
	/**
	 * Indexed lookup table for all texts in this class, so each index used below must match the
	 * order in which the static block stores entries.
	 */
	private static final String[] STRINGS;
	
	// decodes the menu texts when the class is loaded
	static {
		// Fills the table by cutting the source text into chunks, XOR-ing every character, and
		// storing each result in order; the character just after a chunk gives the length of the
		// next chunk.
		String[] decoded = new String[129];
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		char chunkLength = '\n';
		int position = -1;
		outer:
		while (true) {
			int key = 78;
			position++;
			String chunk = source.substring(position, position + chunkLength);
			int part = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					// The mask repeats with a period of seven positions within each chunk, so a
					// character's mask depends on its index modulo 7.
					switch (index % 7) {
						case 0:
							mask = 127;
							break;
						case 1:
							mask = 67;
							break;
						case 2:
							mask = 49;
							break;
						case 3:
							mask = 101;
							break;
						case 4:
							mask = 48;
							break;
						case 5:
							mask = 124;
							break;
						default:
							mask = 102;
							break;
					}
					// Each character is XOR-ed with key ^ mask, so the first pass uses key 78 and
					// the second pass key 83.
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				// part starts at -1 for the first source; once that source is used up, the code
				// switches to the second source and sets part to 0, and the loop ends when the
				// second source is exhausted.
				if (part == 0) {
					decoded[count++] = value;
					if ((position += chunkLength) >= sourceLength) {
						break outer;
					}
					chunkLength = source.charAt(position);
				} else {
					decoded[count++] = value;
					if ((position += chunkLength) < sourceLength) {
						chunkLength = source.charAt(position);
						continue outer;
					}
					source = "";
					sourceLength = source.length();
					chunkLength = '.';
					position = -1;
				}
				key = 83;
				position++;
				chunk = source.substring(position, position + chunkLength);
				part = 0;
			}
		}
		// Assigned once here, after every chunk has been stored.
		STRINGS = decoded;
	}
	
	// Build the menus and add them to the menu bar
	public PickingMenu(JMenuBar menuBar) {				
		// The menus and four dialogs are created before any item is added, so actionPerformed can
		// use columnPicker, pickTableFilter, linesPicker and picksTracker without null checks.
		pickingMenu = new JMenu(STRINGS[126]);
		
		tableMenu = new JMenu(STRINGS[54]);
		pickMenu = new JMenu(STRINGS[72]);
		
		columnPicker = new ColumnPicker();			
		pickTableFilter = new ColumnExportDialog();
		
		// Both scan items share one dialog class; only the boolean passed here differs between
		// them.
		linesPicker = new TraceTableScanDialog(false);
		picksTracker = new TraceTableScanDialog(true);						
	
		try {		
			RefractionModel refractionContext = RefractionModel.getInstance();
			// Reads a view parameter with a fallback default, and a case-insensitive match decides
			// whether the two transfer items are added at the end.
			String viewString = refractionContext.getParameters().string_get(STRINGS[96], STRINGS[9]);
			boolean showTransferItems = viewString.equalsIgnoreCase(STRINGS[27]);
			
			boolean showModelView = refractionContext.isModelViewEnabled();
			
			// Each inner catch rethrows to the outer catch, so a failure at any point stops the
			// remaining items from being built and is logged; items already added stay on the menu
			// bar.
			try {
				menuBar.add(pickingMenu);
				
				refreshItem = createItem(pickingMenu, STRINGS[52]);			
				pickingMenu.addSeparator();
							
				viewItem = createItem(pickingMenu, STRINGS[22]);
				viewItemTwo = createItem(pickingMenu, STRINGS[4]);
				
				// When the model view is disabled, the fields for these two items stay null.
				if (showModelView) {
					viewItemThree = createItem(pickingMenu, STRINGS[76]);
					viewItemFour = createItem(pickingMenu, STRINGS[55]);
				}
			}
			catch (Exception f) { throw f;}
		
			try {											
					pickingMenu.addSeparator();
					
					componentViewThreeItem = createItem(pickingMenu, STRINGS[109]);			
					componentViewFourItem = createItem(pickingMenu, STRINGS[34]);	
					
					pickingMenu.addSeparator();			
				
					traceSetupItem = createItem(pickingMenu, STRINGS[124]);
					
					pickingMenu.addSeparator();
					
					sizedChartItem = createItem(pickingMenu, STRINGS[19]);					
					chartItem = createItem(pickingMenu, STRINGS[77]);
					
					pickingMenu.addSeparator();
					
					componentViewOneItem = createItem(pickingMenu, STRINGS[122]);
					
					pickingMenu.addSeparator();			
					
					// The table submenu is attached before its items are created, so it appears at
					// this position in the picking menu.
					pickingMenu.add(tableMenu);
						
					shotCoordsItem = createItem(tableMenu, STRINGS[59]);
					lineCoordsItem = createItem(tableMenu, STRINGS[104]);
					coordsAltItem = createItem(tableMenu, STRINGS[71]);
					
					tableMenu.addSeparator();
					
					ffidItem = createItem(tableMenu, STRINGS[20]);
					lineFfidItem = createItem(tableMenu, STRINGS[50]);					
						
					tableMenu.addSeparator();
					
					ffidPointItem = createItem(tableMenu, STRINGS[114]);
					linePointNumberItem = createItem(tableMenu, STRINGS[17]);
												
					tableMenu.addSeparator();
												
					combinedLinePointItem = createItem(tableMenu, STRINGS[36]);					
					
					tableMenu.addSeparator();
					
					linePointItem = createItem(tableMenu, STRINGS[47]);					
					lineLinePointItem = createItem(tableMenu, STRINGS[43]);										
											
					// The pick submenu follows the table submenu, and its items are created right
					// after it is attached.
					pickingMenu.add(pickMenu);			
					
					expandColumnItem = createItem(pickMenu, STRINGS[39]);					
					pickDialogItem = createItem(pickMenu, STRINGS[35]);					
					formulaItem = createItem(pickMenu, STRINGS[99]);					
					columnExportItem = createItem(pickMenu, STRINGS[12]);
					linesScanItem = createItem(pickMenu, STRINGS[106]);
					picksScanItem = createItem(pickMenu, STRINGS[5]);
					
					pickMenu.addSeparator();
														
					scalingItem = createItem(pickMenu, STRINGS[100]);
					shiftingItem = createItem(pickMenu, STRINGS[70]);
					
					pickingMenu.addSeparator();
					
					traceDistanceItem = createItem(pickingMenu, STRINGS[28]);										
					pickingActionItem = createItem(pickingMenu, STRINGS[37]);
					qcItem = createItem(pickingMenu, STRINGS[105]);
					shotExportItem = createItem(pickingMenu, STRINGS[6]);
					shotReceiverExportItem = createItem(pickingMenu, STRINGS[60]);	
					exportJobItem = createItem(pickingMenu, STRINGS[92]);							
					exportItem = createItem(pickingMenu, STRINGS[25]);
					syntheticItem = createItem(pickingMenu, STRINGS[115]);
					
					pickingMenu.addSeparator();
					
					segyItem = createItem(pickingMenu, STRINGS[127]);
					
					// Adds the separator and both transfer items only in the matching case, so the
					// menu ends at segyItem otherwise.
					if (showTransferItems) {
						pickingMenu.addSeparator();
												
						ensembleExportItem = createItem(pickingMenu, STRINGS[73]);						
						traceImportItem = createItem(pickingMenu, STRINGS[119]);
					}		
			}
			catch (Exception f) {  throw f; }	
		}
		catch (Exception g)  {
			// Logs any failure from either building phase instead of letting the constructor
			// throw.
			ExceptionMonitor.add(g);
		}				
	} 
	
	// Function to simplify menu item creation
	protected JMenuItem createItem(JMenu menu, String name) {
		// Creates one item, adds it to the given menu and wires it to this listener; every
		// constructor item goes through here.
		try {
			JMenuItem newItem = new JMenuItem(name);
			menu.add(newItem);
			
	        // Registering this object is what routes the item's clicks to actionPerformed, where
	        // the item is identified by reference.
	        newItem.addActionListener(this);
	                
	        return newItem;
		}
		catch (Exception f) { ExceptionMonitor.add(f); }
		// Reached only if creating or adding the item failed; the caller then stores null in its
		// field.
		return null;
	}
	
    protected void doubleTraceValues() {
       // The interrupt flag is read once before the loop, so a request made while rows are
       // processed is not seen.
       boolean interrupt = EnvironmentFlags.interruptRequested();
       try {
	       ITraceTable masterTable = RefractionModel.getInstance().getTraceData().traceTable();	    			    
		    // Returns silently when the trace table lacks the column, and nothing is written.
		    if (!masterTable.column_exists(STRINGS[102])) return;

		    // The column index is looked up once and reused for every row read and write.
		    int trace_i = masterTable.column_indexOfColumn(STRINGS[102]);
		    
		   // Rows are indexed with long, matching the row count and the getFloat and putFloat row
		   // parameter.
		   for (long i=0; i < masterTable.rowCount(); i++) {
			 try {
				float value= masterTable.getFloat(i, trace_i);
				
				try {
					// If the flag was already set, this returns on row 0 before any write and
					// before saveCurrentSection runs.
					if (interrupt)  return;			       
			       
					// Only non-negative values are doubled, so 1.5 becomes 3.0 while -2.0 is left
					// as it is.
					if (value >= 0) {
						float d = value * 2;
			       			       
						masterTable.putFloat(i, trace_i, d);
					}
				}
		        catch (Exception f) { throw f; }
		        
		        try {		        
			        // Prints progress at rows 0, 200000, 400000 and so on.
			        if (i % 200000 == 0) {
			        	String message = STRINGS[94]  + i;
			        	System.out.println(message);
			        }		        
		        }
		        catch (Exception f) { throw f; }
		        
		        if (interrupt) break;				
			}
			catch (Exception f) { throw f; }
		}
		 
		 // finish writing the table
		 masterTable.saveCurrentSection();			
       }
       catch (Exception f) { ExceptionMonitor.add(f); }
     }
    
    protected void runTraceScaling() { 
    	try {
		    // JOptionPane defines YES_OPTION and OK_OPTION as the same value, so pressing OK
		    // continues, while Cancel or closing the dialog returns.
		    int continueResult = JOptionPane.showConfirmDialog(null, STRINGS[121], STRINGS[49], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
							
			if (continueResult != JOptionPane.YES_OPTION)
				return;
						
			try {		    							
				// Built on the first call only; later calls reuse the same dialog.
				if (firstInputDialog == null)
					firstInputDialog = new InputDialog(null, STRINGS[85], STRINGS[68], STRINGS[95], STRINGS[108]);
			}
			catch (Exception f) { throw f; }
		
			// show the dialog
			firstInputDialog.showDialog();		
			// Stops without changing the table when the dialog is not accepted.
			if (!firstInputDialog.accepted) return;
							
			double speed = (double) firstInputDialog.getValue(0,  3000, 500, 10000);
			double thickness = (double) firstInputDialog.getValue(1,  500, 100.0f, 2000);
			// The third field's numbers are derived from speed; for example, speed 3000 passes
			// 3100, 3050 and 30000.
			double maxvalue = (double) firstInputDialog.getValue(2,  speed + 100, speed + 50, 30000);
	
			// For example, speed 3000, thickness 500 and maxvalue 3100 give (3100 - 3000) / 500 =
			// 0.2; if thickness were 0, the double division would produce infinity or NaN rather
			// than throw.
			double numLayers = (maxvalue - speed) / thickness;		
						
		    	AttenuationColumn col = new AttenuationColumn();
		    	// The derived ratio becomes the column's exponent, and the first field's value
		    	// becomes its scale factor.
		    	col.exponent = numLayers;
		    	col.scaleFactor = speed;
		    	
		    	ITraceTable traceTable = RefractionModel.getInstance().getTraceData().traceTable();
		    	
		    	// Applies the column to the current trace table, passing null as the second
		    	// argument.
		    	col.apply(traceTable, null);		
		    	
		    	// Reports completion, using the same table entry for both the text and the title.
		    	JOptionPane.showMessageDialog(null, STRINGS[82],  STRINGS[82], JOptionPane.INFORMATION_MESSAGE);
		}
		catch (Exception g) { ExceptionMonitor.add(g);}
	    }	    
	
	protected void runTraceShifting() {
		try {
			// The confirm step works as in runTraceScaling: only OK, equal to YES_OPTION,
			// continues.
			int continueResult = JOptionPane.showConfirmDialog(null, STRINGS[18], STRINGS[31], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
									
			if (continueResult != JOptionPane.YES_OPTION)
				return;
							
			try {		    													
				if (secondInputDialog == null) {
					secondInputDialog = new InputDialog(null, STRINGS[75], STRINGS[67], 
									STRINGS[56], STRINGS[125], 
									STRINGS[63], STRINGS[7]);
				}
			}
			catch (Exception f) { throw f; }
			
			// Labels are set on every call because the dialog object is reused, and field 3 is
			// shown with an empty label.
			secondInputDialog.setLabel(0, STRINGS[32]);
			secondInputDialog.setLabel(1, STRINGS[41]);
			secondInputDialog.setLabel(2, STRINGS[8]);
			secondInputDialog.setLabel(3, "");
			secondInputDialog.setLabel(4, STRINGS[26]);					
		
			// show the dialog
			secondInputDialog.showDialog();		
			if (!secondInputDialog.accepted) return;
									
			double speed = (double) secondInputDialog.getValue(0,  3000, 500, 10000);
			// The second field sets the bounds for the fourth field below.
			double thickness = (double) secondInputDialog.getValue(1,  100, -100, 100000);
			
			double maxvalue = (double) secondInputDialog.getValue(2,  speed + 100, speed + 50, 30000);
			// Bounds follow the second field; for example, thickness 100 gives 100 - 400 = -300,
			// 100 - 5000 = -4900 and 100 - 50 = 50.
			double thickValue = (double) secondInputDialog.getValue(3,  thickness - 400, thickness - 5000, thickness - 50);
			// The fifth field's numbers are derived from the third field in the same way, for
			// example maxvalue 3100 gives 3200, 3150 and 30000.
			double deepestValue = (double) secondInputDialog.getValue(4,  maxvalue + 100, maxvalue + 50, 30000);
															
		    	TravelTimeTable col = new TravelTimeTable ();
		    	
		    	// Three velocities go into slots 0 to 2 and two depths into slots 1 and 2; this
		    	// method leaves depths[0] untouched.
		    	col.velocities[0] = speed;		    	
		    	col.velocities[1] = maxvalue;		    	
		    	col.velocities[2] = deepestValue;		    	
		    	
		    	col.depths[1] = thickness;		    	
		    	col.depths[2] = thickValue;		    		    	
		    				
		    	ITraceTable traceTable = RefractionModel.getInstance().getTraceData().traceTable();
		    	// The column is applied to the current trace table with a null second argument, as
		    	// in runTraceScaling.
		    	col.apply(traceTable, null);
		    	
		    	JOptionPane.showMessageDialog(null, STRINGS[74],  STRINGS[82], JOptionPane.INFORMATION_MESSAGE);
		}
		catch (Exception g) { ExceptionMonitor.add(g);}		
	}
	
	// handle menu item events
	@Override
	public void actionPerformed(ActionEvent event) {
		// Compares the event source by reference against each item field in one else-if chain, and
		// any exception from a handler is logged through ExceptionMonitor.
		try {
			RefractionModel refractionContext = RefractionModel.getInstance();
			ParameterTree tree = refractionContext.getParameters();
			// Reads the type parameter with a default, and a case-insensitive match sets
			// isAdvanced, which only the column export branch checks.
			String typeString = tree.string_get(STRINGS[93], STRINGS[51]);
			boolean isAdvanced = typeString.equalsIgnoreCase(STRINGS[23]);		
			
			// The component manager is fetched on every event, and the view branches use it to
			// show windows by class name.
			IComponentManager winComponents = SharedApplicationData.singleton().getComponentManager();
			
			if (event.getSource() == traceSetupItem) {		
				// A new dialog is built on every click, so its values are not kept between uses.
				InputDialog traceSet = new InputDialog(null, STRINGS[33], STRINGS[21],
						STRINGS[111], STRINGS[53]);		
			
				traceSet.setLabel(0, STRINGS[57]);
				traceSet.setLabel(1, STRINGS[38]);
				traceSet.setLabel(2, STRINGS[1]);
			
				traceSet.open(STRINGS[14]);
			
				if (!traceSet.accepted) return;
			
				double speed = (double) traceSet.getValue (0,  5000, 500, 20000);
				double xoffset = (double) traceSet.getValue (1,  1000, 100, 10000);
				double maxDistance = (double) traceSet.getValue (2,  30000, 2000, 100000);			
									
				// The setup values are stored on the model before TraceTableAction is created and
				// run, so the action runs after they are in place.
				refractionContext.setTraceSetup(speed, maxDistance, xoffset);
			
				TraceTableAction action = new TraceTableAction();			
				refractionContext.runAction(action);								
			}
			else if (event.getSource() == scalingItem) {
				runTraceScaling();
			}				
			else if (event.getSource() == shiftingItem) {
				runTraceShifting();
			}
			else if (event.getSource() == refreshItem) {
				// update refraction views and tables
				refractionContext.refresh();
			}
			else if (event.getSource() == ffidPointItem) {
				// Each HeaderDialog branch passes two booleans around the header type; these
				// unprefixed items pass false first and true last.
				HeaderDialog fdialog = new HeaderDialog(
						false, HeaderDialog.HeaderType.FFIDPointNumber, true);
				
				fdialog.showDialog();	
			}
			else if (event.getSource() == ffidItem)  {
				HeaderDialog fdialog = new HeaderDialog(
						false, HeaderDialog.HeaderType.FFID, true);
				
				fdialog.showDialog();							
			}
			else if (event.getSource() == shotCoordsItem)  {
				HeaderDialog fdialog = new HeaderDialog(
						false, HeaderDialog.HeaderType.Coords, true);
				
				fdialog.showDialog();							
			}		
			else if (event.getSource() == combinedLinePointItem) {
				HeaderDialog fdialog = new HeaderDialog(
						false, HeaderDialog.HeaderType.CombinedLinePoint, true);
				
				fdialog.showDialog();
			}
			else if (event.getSource() == linePointItem) 	{
				HeaderDialog fdialog = new HeaderDialog(
						false, HeaderDialog.HeaderType.LinePoint, true);
				
				fdialog.showDialog();								
			}
			else if (event.getSource() == traceImportItem) {					
				// check that the required shot table column exists
				if (!refractionContext.shotTable().column_exists(STRINGS[10])) {
    				JOptionPane.showMessageDialog(null, STRINGS[101], STRINGS[98], JOptionPane.ERROR_MESSAGE);
    				return;
    			}
													
				ITraceTable traceTable = refractionContext.getTraceData().traceTable();
								
				if (!traceTable.column_exists(STRINGS[45])) {						
					JOptionPane.showMessageDialog(null, STRINGS[86], STRINGS[90], JOptionPane.ERROR_MESSAGE);								
					return;
				}
			
				// A null file name means the chooser was cancelled, and the import is abandoned.
				String str = Tools_Chooser.getFileName();					
				if (str == null) return;
			
				// ask for the numeric import parameter
				InputDialog timeDialog = new InputDialog(null, STRINGS[0], STRINGS[128]);							
				timeDialog.setLabel(0, "");
				timeDialog.open(STRINGS[2]);
				if (!timeDialog.accepted) return;
			
				TraceFloatImporter importAction = new TraceFloatImporter();
				importAction.fileName = str;							
				// The offset is read from field 0 of the dialog just accepted.
				importAction.offset = timeDialog.getValue (0,  0, -10000, 10000);
			
				refractionContext.runAction(importAction);
			}
			
			else if (event.getSource() == ensembleExportItem) {
				// The export is refused with an error unless the shot table has the required
				// column.
				if (!refractionContext.shotTable().column_exists(STRINGS[112])) {
					JOptionPane.showMessageDialog(null, STRINGS[44], STRINGS[116], JOptionPane.ERROR_MESSAGE);
					return;
				}		
				
			 	String str = Tools_Chooser.getSaveFileName(STRINGS[3]);
				if (str == null) return;		
			    
				EnsembleTraceExporter action = new EnsembleTraceExporter();		
				action.fileName = str;
				// The mode is a fixed string from the table, not a user choice.
				action.mode = STRINGS[79];								
			
				// run the export action
				refractionContext.runAction(action);
			}		
			else if (event.getSource() == coordsAltItem)  {
				// coordsAltItem differs from lineCoordsItem only by passing false as the last
				// HeaderDialog argument.
				HeaderDialog fdialog = new HeaderDialog(
						true, HeaderDialog.HeaderType.Coords, false);
				
				fdialog.showDialog();					
				
			}	
			else if (event.getSource() == lineCoordsItem)  {
				HeaderDialog fdialog = new HeaderDialog(
						true, HeaderDialog.HeaderType.Coords, true);
				
				fdialog.showDialog();											
			}				
			else if (event.getSource() == linePointNumberItem)  {
				
				// Checks the shot table column first and shows an error instead of opening the
				// dialog when it is missing.
				boolean isPointColumn = refractionContext.shotTable().column_exists(STRINGS[65]);				
				if (!isPointColumn) {
					JOptionPane.showMessageDialog(null, STRINGS[11], STRINGS[97], JOptionPane.ERROR_MESSAGE);							
					return;
				}									
				
				HeaderDialog fdialog = new HeaderDialog(
						true, HeaderDialog.HeaderType.FFIDPointNumber, true);
				
				fdialog.showDialog();					
			}					
			else if (event.getSource() == lineFfidItem) 	{
				// Both a shot table column and a trace table column must exist, and they are
				// checked in that order with separate error messages.
				boolean isFFIDColumn = refractionContext.shotTable().column_exists(STRINGS[48]);
				if (!isFFIDColumn) {
					JOptionPane.showMessageDialog(null, STRINGS[61], STRINGS[97], JOptionPane.ERROR_MESSAGE);							
					return;
				}
			
				 ITraceTable traceTable = refractionContext.getTraceData().traceTable();
								
				if (!traceTable.column_exists(STRINGS[84])) {						
					JOptionPane.showMessageDialog(null, STRINGS[117], STRINGS[97], JOptionPane.ERROR_MESSAGE);								
					return;
				}				
							
				HeaderDialog fdialog = new HeaderDialog(
						true, HeaderDialog.HeaderType.FFID, true);
				
				fdialog.showDialog();						
			}
			else if (event.getSource() == lineCombinedLinePointItem) 	{			
				HeaderDialog fdialog = new HeaderDialog(
						true, HeaderDialog.HeaderType.CombinedLinePoint, true);
				
				fdialog.showDialog();						
			}
			else if (event.getSource() == lineLinePointItem) 	{			
				HeaderDialog fdialog = new HeaderDialog(
						true, HeaderDialog.HeaderType.LinePoint, true);
				
				fdialog.showDialog();						
			}	
			else if (event.getSource() == doubleTraceItem) {
				doubleTraceValues();
			}
			
			else if (event.getSource() == pickingDialogItem) {
				// Created on first use and then reused, and apply is called only when the dialog
				// was accepted.
				if (pickingDialog == null) {
					 pickingDialog = new PickingDialog();
				 }
				 
				 pickingDialog.showDialog();				 
				 
				 if (pickingDialog.accepted)
					 pickingDialog.apply();	
			}
			else if (event.getSource() == chartItem) {
				// Constructing the dialog is all this branch does.
				new ChartExportDialog();			
			}		
			else if (event.getSource() == sizedChartItem) {						
				new SizedChartExportDialog(false);
			}
			else if (event.getSource() == componentViewOneItem) {
				String wclass= ComponentViewOne.class.getName();
				// The same string from the table is passed as both the second and third arguments.
				winComponents.showComponent(wclass, STRINGS[29], STRINGS[29], true);
			}else if (event.getSource() == componentViewTwoItem) {
				String wclass= ComponentViewTwo.class.getName();
				winComponents.showComponent(wclass, STRINGS[62], STRINGS[110], false);
			}		
			else if (event.getSource() == viewItemFour) {
				// The view branches store a string in the shared application data before calling
				// showComponent for ComponentView, and they differ only in the strings they pass.
				SharedApplicationData.singleton().v = STRINGS[118];
				String wclass= ComponentView.class.getName();
				winComponents.showComponent(wclass, STRINGS[83], STRINGS[103], false);
			}
			else if (event.getSource() == viewItemThree) {
				SharedApplicationData.singleton().v = STRINGS[78];
				
				String wclass= ComponentView.class.getName();
				winComponents.showComponent(wclass, STRINGS[24], STRINGS[69], false);
			}		
			else if (event.getSource() == viewItemTwo) {
				SharedApplicationData.singleton().v = STRINGS[13];
				
				String wclass= ComponentView.class.getName();
				winComponents.showComponent(wclass, STRINGS[80], STRINGS[64], false);
			}	
			else if (event.getSource() == viewItem) {
				SharedApplicationData.singleton().v = STRINGS[46];
				
				String wclass= ComponentView.class.getName();
				winComponents.showComponent(wclass, STRINGS[123], STRINGS[88], false);
			}	
			else if (event.getSource() == componentViewThreeItem) {			
				String wclass= ComponentViewThree.class.getName();
				winComponents.showComponent(wclass, STRINGS[58], STRINGS[89], false);
			}									
			else if (event.getSource() == componentViewFourItem) {		
				String wclass= ComponentViewFour.class.getName();
				winComponents.showComponent(wclass, STRINGS[91], STRINGS[40], false);
			}
			else if (event.getSource() == expandColumnItem) {
				// When the trace table reports that its memory would need to grow for a Float
				// column, an error is shown and the picker is not opened.
				if (refractionContext.getTraceData().traceTable().needToExpandTableMemory(DataType.Float)) {
					JOptionPane.showMessageDialog(null, STRINGS[66], STRINGS[15], JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				columnPicker.showDialog();
			
				// PickColumnAdded is broadcast only when the picker was accepted.
				if (columnPicker.accepted)
					Messenger.broadcast(Messenger.Message.PickColumnAdded, null, null);
			}								
			else if (event.getSource() == picksScanItem) {
				// The scan dialogs are shown and then queried, and PicksChanged is sent only if
				// the dialog reports a change.
				picksTracker.showDialog();
			
				if (picksTracker.changed)
					Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
			}			
			else if (event.getSource() == linesScanItem) {
				linesPicker.showDialog();
			
				if (linesPicker.changed)
					Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
			}						
			
			else if (event.getSource() == pickDialogItem) {
				// Both the pick dialog and the formula dialog are accessed through getInstance,
				// and their completion flags are read after they are shown.
				PickDialog.getInstance().showForColumn(null);
				if (PickDialog.getInstance().completed)
					Messenger.broadcast(Messenger.Message.PicksChanged, null, null);	
			} 
			else if (event.getSource() ==  formulaItem) {
				ColumnFormulaDialog.getInstance().open(null);
				if (ColumnFormulaDialog.getInstance().finished)
					Messenger.broadcast(Messenger.Message.PicksChanged, null, null);		
			}
			else if (event.getSource() == columnExportItem) {
				// The column export dialog is opened only in the advanced mode read at the top of
				// this method; otherwise a warning is shown.
				if (!isAdvanced) {
					JOptionPane.showMessageDialog(null, STRINGS[30], STRINGS[113], JOptionPane.WARNING_MESSAGE);
					return;
				}			
				pickTableFilter.showDialog();
			}								
			else if (event.getSource() == traceDistanceItem)  {			
				// These actions need no input and are created fresh and handed straight to the
				// model.
				TraceDistanceAction action = new TraceDistanceAction();											
				refractionContext.runAction(action);
			}
			else if (event.getSource() == qcItem) {									
				QcAction action = new QcAction();							
				refractionContext.runAction(action);
			}
			else if (event.getSource() == pickingActionItem) 	{
				// Created once and reused, and the options are applied only when the dialog is
				// accepted.
				if (pickingAction == null) {
					 pickingAction = new PickingOptionsDialog();
				 }
				 
				 pickingAction.showDialog();
			
				 if (pickingAction.accepted)
					 pickingAction.apply();				
			}		
			else if (event.getSource() == exportItem)  {
				 // select the export directory
				 String f = Tools_Chooser.getDirectory(STRINGS[107]);
			
				 // A null directory means the chooser was cancelled, and nothing runs.
				 if (f == null)  return;
			    
				 ExportAction action = new ExportAction();		
				 action.directory = f;
			
				// run the export action
				refractionContext.runAction(action);
			}
			else if (event.getSource() == exportJobItem)  {
				 // select the export directory
				 String f = Tools_Chooser.getDirectory(STRINGS[87]);
			
				 if (f == null)  return;
			    
				 ExportJob action = new ExportJob();			
									
				 // The yes/no question is asked only when a selection exists; the selection is
				 // attached whatever the answer, and useSelection is true only for YES, so closing
				 // the dialog counts as no.
				 if (refractionContext.getSelection() != null) {
					int answer = JOptionPane.showConfirmDialog(null, STRINGS[120], "", JOptionPane.YES_NO_OPTION);					
					action.useSelection = (answer == JOptionPane.YES_OPTION);					
					action.selection = refractionContext.getSelection();
				 }
					
				 action.directory = f;
			
				// run the export action
				refractionContext.runAction(action);
				}
			else if (event.getSource() == syntheticItem) {			
				// Created once and reused, and after acceptance the model and output are copied
				// into a new export action.
				if (syntheticDialog == null) {
					syntheticDialog = new SyntheticParameterDialog();
				}
			
				syntheticDialog.showDialog();			
				if (!syntheticDialog.accepted)  return;
			
				SyntheticDataExport action = new SyntheticDataExport();		
				action.model = syntheticDialog.getModel();
				action.output = syntheticDialog.getOutput();
			
				refractionContext.runAction(action);
			}
			else if (event.getSource() == segyItem) {			
				// Created once and reused, and the branch returns early if the dialog is not
				// accepted.
				if (segyDialog == null) {
					segyDialog = new SegyPathDialog();
				}
			
				segyDialog.showDialog();			
				if (!segyDialog.accepted)  return;
			}
			// This and the shot export below are separate if statements rather than part of the
			// else-if chain, but only one item can equal the event source, so at most one of them
			// runs.
			if (event.getSource() == shotReceiverExportItem) {
			 	String str = Tools_Chooser.getSaveFileName(STRINGS[81]);
				if (str == null) return;
			
				ShotReceiverExport reciverAction = new ShotReceiverExport();
												
				// Handles the selection the same way as the export job: it asks only when a
				// selection exists and sets useSelection only for a YES answer.
				if (refractionContext.getSelection() != null) {
					int answer = JOptionPane.showConfirmDialog(null, STRINGS[16], "", JOptionPane.YES_NO_OPTION);					
					reciverAction.useSelection = (answer == JOptionPane.YES_OPTION);					
					reciverAction.selection = refractionContext.getSelection();
				}
					
				reciverAction.fileName = str;			
				
				// run the export action
				refractionContext.runAction(reciverAction);
			}
			if (event.getSource() == shotExportItem) {
			 	String str = Tools_Chooser.getSaveFileName(STRINGS[42]);
				if (str == null) return;
			
				ShotExporter shotAction = new ShotExporter();
				
				// Handles the selection the same way as the receiver export, and the file name is
				// set after it, just before the action runs.
				if (refractionContext.getSelection() != null) {
					int answer = JOptionPane.showConfirmDialog(null, STRINGS[16], "", JOptionPane.YES_NO_OPTION);					
					shotAction.useSelection = (answer == JOptionPane.YES_OPTION);					
					shotAction.selection = refractionContext.getSelection();
				}
				
				shotAction.fileName = str;			
				
				// run the export action
				refractionContext.runAction(shotAction);
			}									
		}
		catch (Exception f) { ExceptionMonitor.add(f); }
	}		
}
