/*
 * Bins seismic traces into a square grid of cells and answers nearest-trace queries from it.
 * fillGrid reads the Segy file in blocks of 1000 traces, takes each trace's x and y from two
 * header entries and passes a copy of its samples to addTrace, which stores it in the GridCell for
 * that location. findNearestData then searches the cells around a query point. addTrace and
 * findNearestData share the cells map, the probeKey object and cellSize, so cellSize should stay
 * fixed once traces have been added.
 */
package com.BrasaLin;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashKey_Integers;
import com.SoldeBex.Seismic.Segy.Segy;

import java.util.HashMap;

public class GridInterpolator
{
	public void fillGrid(Segy segy)
	{
		try {
			Ensemble ens = new Ensemble();
			
			for (int traceNo = 0; traceNo < segy.traceCount();)
			{
				// The ensemble is emptied before each block so that it holds only the traces of
				// the block being read.
				ens.clearTraces(true);
				segy.populateEnsemble(ens, traceNo, 1000, true, true);
				// A block whose dictionary lacks either coordinate entry is skipped whole, and an
				// exception ends the reading of all remaining blocks.
				if (ens.dictionary().containsEntry(keyNames[2],keyNames[1]) && ens.dictionary().containsEntry(keyNames[2],keyNames[0]))
				{
					int xidx = ens.dictionary().getEntryIndex(keyNames[2],keyNames[1]);
					int yidx = ens.dictionary().getEntryIndex(keyNames[2],keyNames[0]);
					for (int n = 0;n < ens.traceCount();n++)
					{
						EnsembleTrace et = ens.trace(n);
						double x = et.header().getDouble(xidx);
						double y = et.header().getDouble(yidx);
						FloatArrayWrapper trace = et.data();
						addTrace(trace.cloneData(), x,y);
					}
				}
				traceNo += 1000;
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public void addTrace(float[] trace, double x, double y)
	{
		try {
			//Find the cell the input trace is in
			int cx = (int)(0.5 + x/cellSize);
			// Adding 0.5 before truncating rounds positive coordinates to the nearest cell centre.
			// With cellSize 500, x=1249 gives 2.998, so cell 2, and x=1250 gives 3.0, so cell 3.
			int cy = (int)(0.5 + y/cellSize);

			//Add the trace to that cell. If it doesn't already exist, create it.
			probeKey.setKey(cx, cy);
			// probeKey is changed on later calls, so the map is given a new key object rather than
			// probeKey itself.
			if (!cells.containsKey(probeKey))
				this.cells.put(new HashKey_Integers(cx,cy),new GridCell(this, cx*cellSize, cy*cellSize));
			cells.get(probeKey).add(trace, x, y);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public float[] findNearestData(double x, double y)
	{
		try {
			//Get cell the input location is in
			int cx = (int)(0.5 + x/cellSize);
			int cy = (int)(0.5 + y/cellSize);

			//Moving outward as a square spiral, keep whatever is closest
			//Stop when you have something (i.e., start by looking in the 5x5 cells around the current, then next ring, etc.
			double best = 1e30;
			float[] result = null;
			// Ring 2 scans a 5x5 block of cells. Each pass widens the square by one cell on each
			// side and scans it again in full. Because the test uses a strict less-than, the first
			// sample found at a given distance is kept.
			int ring = 2;
			do {
				for(int ix = cx-ring;ix<=cx+ring;ix++)
					for(int iy = cy-ring;iy<=cy+ring;iy++)
					{
						probeKey.setKey(ix, iy);
						if (cells.containsKey(probeKey))
						for(Sample s : cells.get(probeKey).samples)
						{
							double dx = x - s.x; dx *= dx;
							double dy = y - s.y; dy *= dy;
							double r = Math.sqrt(1e-10 + dx + dy);
							if (r < best)
							{ result = s.data; best = r; }
						}
					}
				if (result != null) return result;
				ring++;
			} while (ring < 1000);
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		// Reached when no cell within ring 999 holds a sample, or when an exception occurs.
		return null;
	}

	protected HashKey_Integers probeKey = new HashKey_Integers(0);
	public HashMap<HashKey_Integers, GridCell> cells = new HashMap<HashKey_Integers, GridCell>();
	public double cellSize = 500.0;

	private static final String[] keyNames = new String[3];
	static
	{
		{
			StringBuilder sb = new StringBuilder();
			int xor = 1;
			int index = 0;
			char[] sc = "".toCharArray();
			for(int id = 0, mx = sc.length;id<mx;index=(index==4) ? 0 : index+1,id++) {
				switch(index){
					case 0: xor = 86; break;
					case 1: xor = 23; break;
					case 2: xor = 21; break;
					case 3: xor = 8; break;
					case 4: xor = 69; break;
				}
				sc[id] ^= xor;
			}

			sb.append(sc);
			keyNames[0] = sb.toString().intern();
		}
		{
			StringBuilder sb2 = new StringBuilder();
			int xor = 1;
			int index = 0;
			char[] sc2 = "".toCharArray();
			for(int id = 0, mx = sc2.length;id<mx;index=(index==4) ? 0 : index+1,id++) {
				switch(index){
					case 0: xor = 86; break;
					case 1: xor = 23; break;
					case 2: xor = 21; break;
					case 3: xor = 8; break;
					case 4: xor = 69; break;
				}
				sc2[id] ^= xor;
			}

			sb2.append(sc2);
			keyNames[1] = sb2.toString().intern();
		}
		{
			StringBuilder sb3 = new StringBuilder();
			int xor = 1;
			int index = 0;
			char[] sc3 = "".toCharArray();
			for(int id = 0, mx = sc3.length;id<mx;index=(index==4) ? 0 : index+1,id++) {
				switch(index){
					case 0: xor = 86; break;
					case 1: xor = 23; break;
					case 2: xor = 21; break;
					case 3: xor = 8; break;
					case 4: xor = 69; break;
				}
				sc3[id] ^= xor;
			}

			sb3.append(sc3);
			keyNames[2] = sb3.toString().intern();
		}
	}
}
