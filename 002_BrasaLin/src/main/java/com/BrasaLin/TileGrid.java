package com.BrasaLin;

import java.awt.Point;
import java.util.Iterator;

/**
 * The <code>TileGrid</code> is used to manage a grid of cells instantiated and filled as needed from a
 * <code>Surface</code>. A grid is filled from the extents of another collection of cells (a list) and grown
 * as needed to contain additional cells. All the cells of the grid have equal width and height based
 * on the size of the surface and the number of rows and columns specified for the grid. 
 *  */
public class TileGrid {

/** The height of each cell */
private double cellHeight;
/** The width of each cell */
private double cellWidth;
/** The unit-space extents of the grid */
private Bounds bounds;
/** The cells of the grid */
private Cell[][] cells;
/** The surface for which the grid has been built to represent */
private Surface map;

/**
 * Instantiates a grid with the given number of rows and columns for the extents of the given surface.
 * 
 * @param surface the surface
 * @param rows the number of rows
 * @param columns the number of columns
 */
public TileGrid( Surface surface, int rows, int columns ) {

	this( surface, rows, columns, surface.getBounds() );
	
	}

/**
* Instantiates a grid with the given number of rows and columns initially covering the given extents.
*
* @param surface the surface (needed to fill the cells)
* @param rows the number of rows
* @param columns the number of columns
* @param extents the initial extents to build (extents will be grown as needed to accomodate cells)
*/
public TileGrid( Surface surface, int rows, int columns, Bounds extents ) {

	initialize( surface, rows, columns, extents );
	
	}
	
/** 
 * Returns the automatically-filled cell that contains the given coordinate. 
 * 
 * @param position the position of the cell to get
 * @return the cell
 */
public Cell cellAt( Coordinate position ) {
	
	// Compute the grid coordinates that correspond to the position based on the bounds of the grid
	int x = (int) (( position.getX() - bounds.getX() ) / cellWidth );
	int y = (int) (( position.getY() - bounds.getY() ) / cellHeight );

	// Return the cell at the grid coordinate
	return cells[x][y];
	
	}
	
/** 
 * Adds cells to the grid as needed to fill the area used by the given cells.  
 * 
 * @param iterator the cells that are used to determine the extents that need to be filled
 */
public void fillFrom( Iterator<Cell> iterator ) {
	
	Bounds extent = new Bounds();
	
	while ( iterator.hasNext() ) extent = extent.union( iterator.next().getBounds() );

	if ( extent.isEmpty() ) return;

	// If the new extent is not contained in the grid, rebuild the grid to fit the union of the grid extent and new extent
	if ( ! bounds.contains( extent ) ) {
		initialize( map, (int) ( bounds.getHeight() / cellHeight ), (int) ( bounds.getWidth() / cellWidth ), bounds.union( extent ) );
		return;
		}

	// Compute the minimum and maximum indices of cells in the grid that need to be filled
	Point minimum = toGridPoint( extent.getMin() );
	Point maximum = toGridPoint( extent.getMax() );

	// Fill the range as needed
	Cell previous = resolveCell( minimum );
	fillRange( minimum.x, minimum.y, maximum.x, maximum.y, previous );
	
	}

/** 
 * Initialize a new grid with the given rows, columns, and initial extent.  
 * 
 * @param surface the surface used to fill cells
 * @param rows the number of rows in the grid
 * @param columns the number of columns in the grid
 * @param extent the initial extent of the grid
 */
private void initialize( Surface surface, int rows, int columns, Bounds extent ) {

	// Store values that never change
	map = surface;
	
	// Build the grid based on the number of rows and columns and its bounding extents
	bounds = extent;
	cellWidth = bounds.getWidth() / (double)( columns );
	cellHeight = bounds.getHeight() / (double)( rows );
	cells = new Cell[columns][rows];

	// Fill the whole grid, starting from the value at the top-left cell
	fillRange( 0, 0, columns - 1, rows - 1, map.valueAt( cellCenter( 0,  0 ) ) );
	
	}
	
/** 
 * Add a range of cells to the grid using the data value of the northwest corner cell given as the first parameter.  
 * 
 * @param x the index of the left side of the range
 * @param y the index of the top side of the range
 * @param maximumX the index of the right side of the range
 * @param maximumY the index of the bottom side of the range
 * @param first the first cell to use for the range (the rest will be filled as needed using it)
 */
private void fillRange( int x, int y, int maximumX, int maximumY, Cell first ) {

	for ( int col = x; col <= maximumX; col++ ) {
		// Each column starts from the first cell of the previous column
		first = map.fillCell( cellCenter( col,  y ), first );
		cells[col][y] = first;
		Cell previous = first;
		for ( int row = y + 1; row <= maximumY; row++ ) {
			cells[col][row] = map.fillCell( cellCenter( col,  row ), previous );
			previous = cells[col][row];
			}
		}
	
	}

/** 
 * Using the index of the cell (grid point format), get the cell to use for first cell for a range to fill.  
 * 
 * @param index the index of the cell
 */
private Cell resolveCell( Point index ) {
	
	if ( ( index.x == 0 ) && ( index.y == 0 ) ) return map.fillCell( cellCenter( index.x,  index.y ), null );
	
	return cells[ Math.min( 0, index.x ) ][ Math.min( 0, index.y ) ];

	}

/** 
 * Returns the associated grid point (x and y grid coordinates) for the given unit-space coordinate.  
 * 
 * @param position the position to get the point for
 */
private Point toGridPoint( Coordinate position ) {
	
	return new Point( (int) ( ( position.getX() - bounds.getX() ) / cellWidth ), (int) ( ( position.getY() - bounds.getY() ) / cellHeight ) );
	
	}
	
/** 
 * Returns the coordinate of the center of the cell located at the given index.  
 * 
 * @param x the x-index of the cell
 * @param y the y-index of the cell
 */
private Coordinate cellCenter( int x, int y ) {

	double centerX = bounds.getX() + ( cellWidth * (double) x ) + cellWidth / 2D;
	double centerY = bounds.getY() + ( cellHeight * (double) y ) + cellHeight / 2D;
	
	return new Coordinate( centerX, centerY );
	
	}
	
}
