/*
 * Groups id-tagged points into square grid cells of side cellSize so a nearest-neighbour query
 * only measures points in cells around the query position. add finds or creates the cell for a
 * point, and getClosestElementList collects the surrounding cells and passes every point in them,
 * with its distance, to a ClosestElementList.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

public class MapBucket {

	public MapBucket(double cellSize) {
		this.cellSize = cellSize;
	}

	public void add(long id, double x, double y) {

		try {
			// Rounds to the nearest cell for positive values, e.g. 1499 with cellSize 1000 gives
			// cell 1 and 1500 gives 2; the cast truncates toward zero, so -700 gives 0 and -1600
			// gives -1.
			long cellX = (long)( 0.5+(x/cellSize) );
			long cellY = (long)( 0.5+(y/cellSize) );

			// Cells are searched linearly, so each add costs time proportional to the number of
			// occupied cells.
			for (int i=0; i<entries.size(); i++) {
				MapBucketEntry entry = entries.get(i);

				if ((cellX == entry.cellX) && (cellY == entry.cellY)) {
					entry.add(id, x, y);
					return;
				}
			}

			MapBucketEntry entry = new MapBucketEntry();
			entry.cellX = cellX;
			entry.cellY = cellY;
			entry.originX = entry.cellX * cellSize;
			entry.originY = entry.cellY * cellSize;
			entry.add(id, x, y);

			entries.add(entry);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public ClosestElementList getClosestElementList(long id, double x, double y, int maxCount, double maxDistance) throws Exception {

		try {
			ClosestElementList cel = new ClosestElementList(id, maxCount, maxDistance);

			// Pads three cells beyond the distance in cells; maxDistance 2500 and cellSize 1000
			// give 5, so cells within 5 of the query cell on each axis are scanned.
			int maxCells = 3 + (int) (maxDistance/cellSize);
			long cellX = (long)( 0.5+(x/cellSize) );
			long cellY = (long)( 0.5+(y/cellSize) );


			// get nearby
			ArrayList<MapBucketEntry> aList = new ArrayList<MapBucketEntry>();

			for (MapBucketEntry entry : entries) {
				if ((entry.cellX >= (cellX-maxCells)) && (entry.cellX <= (cellX+maxCells))) {
					if ((entry.cellY >= (cellY-maxCells)) && (entry.cellY <= (cellY+maxCells))) {
						aList.add(entry);
					}
				}
			}

			// for each nearby
			for (MapBucketEntry entry : aList) {

				for (int j=0; j<entry.ids.size(); j++) {

					double dx = x-entry.xCoords.get(j);
					double dy = y-entry.yCoords.get(j);
					double distance = Math.sqrt((dx*dx) + (dy*dy));

					// Every point in the window is passed on, including ones beyond maxDistance.
					cel.add(entry.ids.get(j), distance);
				}
			}

			return cel;
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			// Unlike add, failures are rethrown after logging.
			throw(ex);
		}
	}
	/**
	 * ids, xCoords and yCoords are parallel lists where index j is one point; add appends to all
	 * three to keep them aligned.
	 */
	public class MapBucketEntry {
		public ArrayList<Long> ids = new ArrayList<Long>();
		public ArrayList<Double> xCoords = new ArrayList<Double>();
		public ArrayList<Double> yCoords = new ArrayList<Double>();

		public long cellX;
		public long cellY;
		public double originX;
		public double originY;

		public void add(long id, double x, double y) {
			ids.add(id);
			xCoords.add(x);
			yCoords.add(y);
		}
	}

	/**
	 * The constructor replaces this default.
	 */
	public double cellSize = 1000.0;
	public ArrayList<MapBucketEntry> entries = new ArrayList<MapBucketEntry>();
}
