/*
 * Panel that holds nine GridCell children in absolute layout and shows rows×columns of them, each
 * dimension clamped to 1..3. The cells tile the panel's current size in row-major order. Layout is
 * redone on every resize and whenever setGridSize is called, and each call marks which cells are
 * in use and refreshes all of them.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;

import javax.swing.JPanel;

public class GridPanel extends JPanel implements ComponentListener {

	protected ArrayList<GridCell> cells = new ArrayList<GridCell>();
	protected int rows = 2;
	protected int columns = 2;
	
	final GridOwner owner;
	
	/**
	 * The caller's list becomes the cell list, so the nine cells are appended to a list the caller
	 * also holds.
	 */
	public GridPanel( GridOwner o, ArrayList list ) {
		
		super();
		owner = o;
		try {
			cells = list;

			// Nine covers the largest 3×3 grid.
			for ( int i=0; i < 9; i++ ) {
				GridCell cell = new GridCell(o,i);
				super.add( cell );
				cells.add( cell );
				cell.setVisible(false);
				}
			// A null layout leaves positions entirely to setBounds in layoutCells.
			super.setLayout(null);
			super.addComponentListener(this);
			}
		catch ( Exception e ) { ExceptionMonitor.add(e); }
		
		}

	public void setGridSize( int r, int c ) {
		try {
			// For example, setGridSize(5, 0) gives 3 rows and 1 column.
			rows = Math.max(r,1);
			rows = Math.min(rows,3);
			columns = Math.max(c,1);
			columns = Math.min(columns,3);
			layoutCells();
			}
		catch ( Exception e ) { ExceptionMonitor.add(e); }
		}
	
	public void layoutCells() {
		try {
			Dimension dim = super.getSize();
			// Integer division drops leftovers: 301 px over 3 rows gives 100 px cells.
			int height = dim.height / rows;
			int width  = dim.width / columns;
			// If cells would be under 10 px high, nothing changes and cells keep their previous
			// visibility; width is not checked.
			if ( height < 10 ) return;
			int index = 0;
			for ( int row = 0; row < rows; row++ ) {
				for ( int col = 0; col < columns; col++ ) {
					GridCell cell = cells.get(index);
					cell.setVisible(true);
					cell.setBounds(col*width, row*height, width, height);
					cell.inUse = true;
					index++;
					}
				}
			// Cells beyond rows×columns are hidden and marked unused.
			for ( int i=index; i<cells.size(); i++ ) {
				cells.get(i).setVisible(false); 
				cells.get(i).inUse = false;
				}
			for ( GridCell cell : cells ) {
				cell.refresh();
				}
			}
		catch ( Exception e ) { ExceptionMonitor.add(e); }
		}	

	@Override
	public void componentHidden(ComponentEvent e) {}

	@Override
	public void componentMoved(ComponentEvent e) {}

	@Override
	public void componentResized(ComponentEvent e) {
		try { layoutCells(); }
		catch ( Exception ex ) { ExceptionMonitor.add(ex); }
		}

	@Override
	public void componentShown(ComponentEvent e) {}

}
