package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashKey_Integers;
import com.SoldeBex.Refraction.IMoveoutTrendData;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Math.CurveFit;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

public class MoveoutTrendGrid extends GenericObjectListener implements IMoveoutTrendData
{
	public double maxOffset = 30000.;
	public double binSize = 1000.;
	public double cellSize = 5000.;
	protected ArrayList<TrendCell> cells = new ArrayList<TrendCell>();
	protected HashKey_Integers lookupKey = new HashKey_Integers(0);
	public HashMap<HashKey_Integers, TrendCell> cellMap = new HashMap<HashKey_Integers, TrendCell>();

	public static class OffsetBin
	{
		public double offset;
		public CurveFit model = new CurveFit();		
		public OffsetBin(double os)
		{
			offset = os;
		}
		public void addValue(double moveout, double vel)
		{
			model.addPoint(moveout, vel);
		}
		public void reset(double newOS)
		{
		}
	}
	public static class TrendCell
	{
		public double originX, originY;
		public double binWidth = 1000.;
		public ArrayList<OffsetBin> bins = new ArrayList<OffsetBin>();
		public boolean hasData = false;
	    public int minIndex, maxIndex;
	    public double weight = 0.;
	    
	    public TrendCell(double ox, double oy, double maxOS, double binSize)
		{
			originX = ox;
			originY = oy;
			binWidth = binSize;
			for(double os = 0.5 * binWidth; os <= maxOS; os += binWidth)
			{
				bins.add(new OffsetBin(os));
			}
		}
	    public TrendCell(RandomAccessFile raf) throws Exception
	    {
	    	try
	    	{
		    	int header = raf.readInt();
		    	if(header != kHeader) throw new Exception(messages[0]);
		    	int version = raf.readInt();
		    	if(version == kVersion)
		    	{
		    		originX = raf.readDouble();
		    		originY = raf.readDouble();
		    		binWidth = raf.readDouble();
		    		int cnt = raf.readInt();
		    		for(int i=0; i<cnt; i++)
		    		{
		    			double os = raf.readDouble();
		    			bins.add(new OffsetBin(os));
		    		}
		    		flush();		    		
		    	}
		    	else throw new Exception(messages[1]);
	    	}
	    	catch(Exception ex)
	    	{
	    		ExceptionMonitor.add(ex);
	    		throw ex;
	    	}
	    }
	    private static final int kHeader = 6647433;
	    private static final int kVersion = 1000;

	    private static final String[] messages;
	    static {
	    	// decodes the encoded message table chunk by chunk
	    	String[] strings = new String[2];
	    	java.util.Arrays.fill(strings, "");
	    	int stringIndex = 0;
	    	String encodedStrings = "";
	    	int length = encodedStrings.length();
	    	char numChars = '\u0010';
	    	int offset = -1;
	    	while(true)
	    	{
	    		offset++;
	    		char[] chars = encodedStrings.substring(Math.min(offset, encodedStrings.length()), Math.min(offset + numChars, encodedStrings.length())).toCharArray();
	    		for(int i=0; i<chars.length; i++)
	    		{
	    			int operator;
	    			switch(i % 7)
	    			{
	    			case 0: operator = 91; break;
	    			case 1: operator = 24; break;
	    			case 2: operator = 93; break;
	    			case 3: operator = 125; break;
	    			case 4: operator = 5; break;
	    			case 5: operator = 90; break;
	    			default: operator = 59; break;
	    			}
	    			chars[i] = (char)(chars[i] ^ (14 ^ operator));
	    		}
	    		strings[stringIndex++] = new String(chars).intern();
	    		if((offset += numChars) < length)
	    		{
	    			numChars = encodedStrings.charAt(offset);
	    			continue;
	    		}
	    		break;
	    	}
	    	messages = strings;
	    }

	    public void writeTo(RandomAccessFile raf)
	    {
	    	
	    }
		public void flush()
		{
			try
			{
				for(OffsetBin os : bins)
				{
					os.model.solve();
				}
			}
			catch(Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
		}
		public void noteSample(double os, double vel)
		{
		}
		public void addSample(double os, double vel)
		{
			try
			{
				int index = (int)(os / binWidth);
				if(index >= bins.size()) return;
				if(vel > 0.)
				{
					bins.get(index).addValue(os, vel);
				}
			}
			catch(Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
		}
		public double interpolate(double os) throws Exception
		{
			try
			{
				hasData = false;
				weight = 0.;
				double val = 0.;
				int off = (int)(os / binWidth);
				boolean first = true;
				// search outward from the nearest bin until a bin with a valid fit is found
				for(int i=0; i<5 && first; i++)
				{
					int ind = off + i;
					if(ind >= 0 && ind < bins.size())
					{
						OffsetBin bin = bins.get(ind);
						if(! bin.model.isSolved()) bin.model.solve();
						if(bin.model.isSolved())
						{
							double w = 1. / (0.2 + Math.abs((double)(ind - off)));
							w *= (double)bin.model.weight;
							val += w * bin.model.evaluate(os);
							weight += w;
							first = false;
							hasData = true;
						}
					}
					ind = off - i;
					if(ind >= 0 && ind < bins.size())
					{
						OffsetBin bin = bins.get(ind);
						if(! bin.model.isSolved()) bin.model.solve();
						if(bin.model.isSolved())
						{
							double w = 1. / (0.2 + Math.abs((double)(ind - off)));
							w *= (double)bin.model.weight;
							val += w * bin.model.evaluate(os);
							weight += w;
							hasData = true;
							first = false;
						}
					}
				}
				return (hasData ? (val / weight) : 0.);
			}
			catch(Exception ex)
			{
				ExceptionMonitor.add(ex);
				throw ex;
			}
		}
	}

	public MoveoutTrendGrid(double cellSize, double maxOffset, double binSize)
	{
		this.maxOffset = maxOffset;
		this.binSize = binSize;
		this.cellSize = cellSize;
	}
	public void clear()
	{
		cellMap.clear();
		cells.clear();
	}
	protected TrendCell getCell(double x, double y)
	{
		try
		{
			int ix = (int)(0.5 + x / cellSize);
			int iy = (int)(0.5 + y / cellSize);
			lookupKey.setKey(ix, iy);
			if(! cellMap.containsKey(lookupKey))
			{
				HashKey_Integers key = new HashKey_Integers(ix, iy);
				TrendCell cell = new TrendCell(ix*cellSize, iy*cellSize, maxOffset, binSize);
				cellMap.put(key, cell);
				cells.add(cell);
			}
			return cellMap.get(lookupKey);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	public void addSample(double x, double y, double os, double time, boolean flushCell)
	{
		try
		{
			TrendCell cell = getCell(x, y);
			cell.addSample(os, time);
			if(flushCell) cell.flush();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	public void flushAll()
	{
		try
		{
			for(TrendCell cell : cells)
			{
				cell.flush();
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void applyShifts(Ensemble ens, boolean interpOffsets) throws Exception
	{
		try
		{
			if(cellMap.size() < 1) return;
			if(ens.traceCount() < 1) return;
			EnsembleHeaderDictionary dict = ens.dictionary();
			int sxInd = dict.getEntryIndex(lookupStrings[8], lookupStrings[7]);
			int syInd = ens.dictionary().getEntryIndex(lookupStrings[8], lookupStrings[2]);
			int gxInd = ens.dictionary().getEntryIndex(lookupStrings[12], lookupStrings[7]);
			int gyInd = ens.dictionary().getEntryIndex(lookupStrings[12], lookupStrings[2]);
			int osInd = ens.dictionary().getEntryIndex(lookupStrings[10], lookupStrings[13]);
			int shiftInd = ens.dictionary().addEntry(lookupStrings[10], lookupStrings[3], DataType.Float);
			
			for(int i=0; i<ens.traceCount(); i++)
			{
				EnsembleTrace te = ens.trace(i);
				double offset = te.header().getDouble(osInd);
	            double sx = te.header().getDouble(sxInd);
	            double sy = te.header().getDouble(syInd);
	            double gx = te.header().getDouble(gxInd);
	            double gy = te.header().getDouble(gyInd);
	            double cx = 0.5 * (sx + gx);
	            double cy = 0.5 * (sy + gy);

	            float at = getTime(cx, cy, (float)offset, true);
	            if(interpOffsets)
	            {
	            	float st = getTime(sx, sy, (float)offset, true);
	            	float gt = getTime(gx, gy, (float)offset, true);
	            	float avg = (at + st + gt) / 3.f;
	            	te.data().addShiftToFirstSampleCoord(-avg);
	            	te.header().putDouble(shiftInd, avg);
	            }
	            else
	            {
	            	te.data().addShiftToFirstSampleCoord(-at);
	            	te.header().putDouble(shiftInd, at);
	            }
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	public void addEnsembleSamples(Ensemble ens, boolean addSideSamples) throws Exception
	{
		try
		{
			if(ens.traceCount() < 1) return;
			
			int scInd = ens.dictionary().getEntryIndex(lookupStrings[0], lookupStrings[6]);
			int soInd = ens.dictionary().getEntryIndex(lookupStrings[8], lookupStrings[11]);
			int gcInd = ens.dictionary().getEntryIndex(lookupStrings[4], lookupStrings[7]);
			int goInd = ens.dictionary().getEntryIndex(lookupStrings[12], lookupStrings[2]);
			int osInd = ens.dictionary().getEntryIndex(lookupStrings[5], lookupStrings[9]);
			int tInd = ens.dictionary().getEntryIndex(lookupStrings[10], lookupStrings[1]);
			for(int i=0; i<ens.traceCount(); i++)
			{
				EnsembleTrace te = ens.trace(i);
				double time = te.header().getDouble(tInd);
				if(time > 4.0 && time < 20000.)
				{
		            double offset = te.header().getDouble(osInd);
		            double sx = te.header().getDouble(scInd);
		            double sy = te.header().getDouble(soInd);
		            double gx = te.header().getDouble(gcInd);
		            double gy = te.header().getDouble(goInd);
		            double cx = 0.5 * (sx + gx);
		            double cy = 0.5 * (sy + gy);
		
					addSample(cx, cy, offset, time, true);
		            if(addSideSamples)
		            {
		            	addSample(gx, gy, offset, time, true);
		            	addSample(sx, sy, offset, time, true);
		            }
				}
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	public float getVelocity(double x, double y, float os) throws Exception
	{
		try
		{
			float dt = 0.02f;
			float off1 = os * (1.f - dt);
			off1 = (off1 < 0.f ? 0.f : off1);
			float off2 = os * (1.f + dt);
			float tt1 = getTime(x, y, off1, true);
			float tt2 = getTime(x, y, off2, true);
			if(tt2 <= tt1) return 30000.f;
			float vel = 1000.f * (off2 - off1) / (tt2 - tt1);
			vel = Math.min(vel, 35000.f);
	        vel = Math.max(vel, 100.f);
	        return vel;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	public float getTime(double x, double y, float os, boolean timeShift) throws Exception
	{
		try
		{
			double sum = 0.0;
			double wSum = 1.0e-80;
		    int cnt = 0;
		    for(TrendCell cell : cells)
		    {
		    	double t = cell.interpolate(os);
		    	if(cell.hasData)
		    	{
			        cnt++;
			        // distance weighting in km: 1 / (1 + d^4)
			        double dx = 0.001 * (x - cell.originX);
			        double dy = 0.001 * (y - cell.originY);
			        double r2 = dx * dx + dy * dy;
			        double w = 1.0 / (1.0 + r2 * r2);
		            w *= cell.weight;
		            sum += w * t;
		            wSum += w;
		    	}
		    }
		    if(cnt < 1) return 0.f;
		    else return (float)(sum / wSum);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	private static final String[] lookupStrings;
	static {
		// decodes the encoded header lookup table; the second block uses its own key
		String[] strings = new String[14];
		int stringIndex = 0;
		String encodedStrings = "";
		int length = encodedStrings.length();
		char numChars = '\u0004';
		int offset = -1;
		int key = 69;
		boolean secondBlock = false;
		while(true)
		{
			offset++;
			char[] chars = encodedStrings.substring(Math.min(offset, encodedStrings.length()), Math.min(offset + numChars, encodedStrings.length())).toCharArray();
			for(int i=0; i<chars.length; i++)
			{
				int operator;
				switch(i % 7)
				{
				case 0: operator = 3; break;
				case 1: operator = 104; break;
				case 2: operator = 37; break;
				case 3: operator = 61; break;
				case 4: operator = 94; break;
				case 5: operator = 87; break;
				default: operator = 125; break;
				}
				chars[i] = (char)(chars[i] ^ (key ^ operator));
			}
			strings[stringIndex++] = new String(chars).intern();
			if((offset += numChars) < length)
			{
				numChars = encodedStrings.charAt(offset);
				continue;
			}
			if(secondBlock) break;
			secondBlock = true;
			encodedStrings = "";
			length = encodedStrings.length();
			numChars = '\b';
			offset = -1;
			key = 86;
		}
		lookupStrings = strings;
	}

}
