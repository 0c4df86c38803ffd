/*
 * Wraps a JTable in a scroll pane with a light grey grid, automatic column resizing off and both
 * scroll bars always shown. Columns therefore keep the widths given through setColumnWidth, and
 * wide tables scroll sideways. Subclasses install a model on table and then size its columns. A
 * static int array, set and read through setColumnWidths and getColumnWidths, is shared by all
 * instances and read by the table models' constructors.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;


public class ScrollableTablePanel extends JScrollPane {

	protected JTable		table = new JTable();
	
	
	/*********************************************************************************************/
	/** class statics **/
	/*********************/
	private static int		columnWidths[];
	
	
	/*********************************************************************************************/
	/** class initialization **/
	/****************************/
	static {
	
		// At class initialization the field still holds its default null, so this test fails and
		// the array stays null until setColumnWidths is called.
		if ( getColumnWidths() != null ) {
		
			setColumnWidths( new int[ 5 ] );
			
		}
		
	}
	
	
	/*********************************************************************************************/
	/** accessors **/
	/*****************/
	public JTable getTable() {
		return table;
	}
	
	
	/*********************************************************************************************/
	/** basic utilities and overrides **/
	/************************************/
	public ScrollableTablePanel( ) {
	
		try {
		
			table.setGridColor( Color.LIGHT_GRAY );
			table.setShowGrid( true );
			// With resizing off, preferred widths are used as set instead of being stretched to
			// fill the viewport.
			table.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
	
			setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_ALWAYS );
			setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS );
			
			setViewportView( table );
		
		} catch( Exception ex ) {
		
			ExceptionMonitor.add( ex );
			
		}
		
	}
	
	
	public void setColumnWidth( int col, int width ) {
	
		try {
		
			TableColumnModel columnModel = table.getColumnModel();
			
			// Indices outside the current column model are ignored, for example any index given
			// before a model with columns is installed.
			if ( ( col < 0 ) || ( col >= columnModel.getColumnCount() ) ) {
			
				return;
				
			}
		
			TableColumn column = columnModel.getColumn( col );
			
			column.setPreferredWidth( width );
			// Setting the minimum to the same width keeps the column from being dragged narrower.
			column.setMinWidth( width );
			
		} catch( Exception ex ) {
		
			ExceptionMonitor.add( ex );
			
		}
		
	}
	
	
	/*********************************************************************************************/
	/** class utilities **/
	/***********************/
	public static void setColumnWidths( int widths[] ) {
		// The given reference is stored as is. Null is allowed, and the models treat null as the
		// default of loading every entry.
		columnWidths = widths;
	}
	
	
	public static int[] getColumnWidths() {
		return columnWidths;
	}
	
	
}
