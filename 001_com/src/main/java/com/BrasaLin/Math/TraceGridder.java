package com.BrasaLin.Math;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashKey_Integers;
import com.SoldeBex.Seismic.Segy.Segy;

import java.util.ArrayList;
import java.util.HashMap;

public class TraceGridder {
	protected HashKey_Integers currentKey = new HashKey_Integers(0);
	public HashMap<HashKey_Integers, GridCell> cells = new HashMap<HashKey_Integers, GridCell>();
	public double  cellSize = 500;
	private static final String[] headerKeys;

	// Decodes the packed header key table in two passes with different keys.
	static {
		String[] decoded = new String[6];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0005';
		int pos = -1;
		int key = 14;
		boolean secondPass = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(Math.min(pos, packed.length()), Math.min(pos + chunkLength, packed.length())).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 113;
					break;
				case 1:
					mask = 6;
					break;
				case 2:
					mask = 26;
					break;
				case 3:
					mask = 126;
					break;
				case 4:
					mask = 56;
					break;
				case 5:
					mask = 2;
					break;
				default:
					mask = 67;
					break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (secondPass) {
				headerKeys = decoded;
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0004';
			pos = -1;
			key = 66;
			secondPass = true;
		}
	}
	
	public void addSegy(Segy segy) {
		try {
			Ensemble ensemble = new Ensemble();
			int batchSize = 1000;
			// loop over traces in segy
			for(int i=0;i<segy.traceCount();i+=batchSize) {
				// read this section of the segy
				ensemble.clearTraces(true);
				segy.populateEnsemble(ensemble, i, batchSize, true, true);
				// check to see if we got X Y
				if(ensemble.dictionary().containsEntry(headerKeys[2], headerKeys[1]) && 
						ensemble.dictionary().containsEntry(headerKeys[0], headerKeys[4])) {
					int XIndex = ensemble.dictionary().getEntryIndex(headerKeys[0], headerKeys[3]);
					int YIndex = ensemble.dictionary().getEntryIndex(headerKeys[0], headerKeys[5]);
					// loop over traces in this ensemble
					for(int j=0;j<ensemble.traceCount();j++) {
						EnsembleTrace trace = ensemble.trace(j);
						double x = trace.header().getDouble(XIndex);
						double y = trace.header().getDouble(YIndex);
						FloatArrayWrapper data = trace.data();
						addSample(data.cloneData(),x,y);
					}
				}
			}
		}
		catch(Exception ex) {ex.printStackTrace();}
	}
	
	public void addSample(float[] data, double x, double y) {
		try {
			int cellX = (int)(0.5+(x/cellSize));
			int cellY = (int)(0.5+(y/cellSize));
			
			currentKey.setKey(cellX, cellY);
			if(!cells.containsKey(currentKey)) {
				cells.put(new HashKey_Integers(cellX, cellY), new GridCell(cellX*cellSize,cellY*cellSize));
			}
			
			GridCell cell = cells.get(currentKey);
			cell.addSample(data, x, y);
		}
		catch(Exception ex) {ex.printStackTrace();}
	}
	
	public float[] findNearestData(double x, double y) {
		try {
			int cellX = (int)(0.5+(x/cellSize));
			int cellY = (int)(0.5+(y/cellSize));
			
			double bestDist = 1e30;
			float[] bestData = null;
			
			for(int i=2;i<1000;i++) {
				for(int cx=cellX-i;cx<=cellX+i;cx++) {
					for(int cy=cellY-i;cy<=cellY+i;cy++) {
						currentKey.setKey(cx, cy);
						boolean found = cells.containsKey(currentKey);
						if(found) {
							GridCell cell = cells.get(currentKey);
							for(GridSample sample : cell.samples) {
								
								double dx = x - sample.x;
								double dy = y - sample.y;
								double dist = Math.sqrt(0.0000000001+dx*dx + dy*dy);
								if(dist<bestDist) {
									bestDist = dist;
									bestData = sample.values;
								}															
							}							
						}						
					}
				}
				if(bestData!=null) break;
			}
			return bestData;
		}
		catch(Exception ex) {ex.printStackTrace();}
		return null;
	}
	
	public class GridCell {
		public double originX;
		public double originY;
		public ArrayList<GridSample> samples = new ArrayList<GridSample>();
		public GridCell(double originX, double originY) {
			this.originX = originX;
			this.originY = originY;			
		}
		public void addSample(float[] data, double x, double y) {
			samples.add(new GridSample(data,x,y));
		}
	}
	
	public class GridSample {
		public float[] values;
		public double x;
		public double y;
		public GridSample(float[] data, double x, double y) {
			this.values = data;
			this.x = x;
			this.y = y;
		}
	}
}
