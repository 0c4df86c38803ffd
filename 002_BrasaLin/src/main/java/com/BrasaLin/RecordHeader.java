/*
 * Holds a fixed-layout record header and moves it to and from a RandomAccessFile in the order:
 * magic int, version int 1000, low, high, mode, limit, and a long stamp. The reading constructor
 * checks the magic and then the version before filling fields, and write emits the same sequence.
 * Errors in either direction are logged to ExceptionMonitor and rethrown.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;
import com.BrasaLin.Refraction.RefractionModel;

public class RecordHeader
{
	/**
	 * Written first by write and required as the first int by the reading constructor.
	 */
	protected int magic = 54564565;

	public int low;
	
	public int high;
	
	public int mode = 0;
	
	/**
	 * -9999 leaves limit and stamp unset when the header is built from (low, high).
	 */
	public int limit = -9999;
	
	public long stamp = -9999;
	
	private static final String[] strings;
	static
	{
		String input = "";
		String nstr = null;
		String[] strs = new String[2];
		int idx = 0;
		// n starts at -1, so the default branch writes slot 0, then case 0 writes slot 1 and
		// leaves the loop.
		decode:
		for(int n = -1;;)
		{
			//strings are stored masked with a repeating five-value XOR key
			char[] chars = input.toCharArray();
			for (int k = 0; k < chars.length; k++)
			{
				int mask;
				switch (k % 5)
				{
					case 0: mask = 53; break;
					case 1: mask = 5; break;
					case 2: mask = 13; break;
					case 3: mask = 95; break;
					default: mask = 15; break;
				}
				chars[k] = (char) (chars[k] ^ mask);
			}
			nstr = new String(chars).intern();

			switch(n)
			{
				case 0:
					strs[idx] = nstr; 
					break decode;
				
				default:
					strs[idx] = nstr; 
					n = 0;
					idx = 1;
					input = "";
			}
		}
		strings = strs;
	}
	public RecordHeader(int low, int high)
	{
		this.low = low;
		
		this.high = high;		
	}

	//reads the header from the current file position.
	//verify the "magic number" to ensure
	//we have valid data.
	public RecordHeader(RandomAccessFile reader) throws Exception
	{
		boolean wRecover = GlobalFlags.trace;
		
		try
		{
			// The read order must mirror write; when the flag is off that is six ints and one
			// long, 32 bytes in total.
			int data = reader.readInt();
			if (!wRecover)
			{
				if (data != magic)
					throw new Exception(strings[1]);
			
				//read a data version to verify it is compatible.
				data = reader.readInt();
			}

			if (!wRecover &&
				data == 1000)
			{
				this.low = reader.readInt();
				this.high = reader.readInt();
				this.mode = reader.readInt();
				this.limit = reader.readInt();
				this.stamp = reader.readLong();
				
				return;
			}

			if (wRecover)
				RefractionModel.toggleFlag = !RefractionModel.toggleFlag;
			
			// Any version other than 1000 ends here with an exception.
			throw new Exception(strings[0]);
		}
		catch (Exception ex) 
		{ 
			// Logged and then rethrown, so the caller sees the failure and gets no partly filled
			// header.
			ExceptionMonitor.add(ex); 
		
			throw ex; 
		}
	}
	
	public void write(RandomAccessFile writer) throws Exception
	{
		try
		{
			writer.writeInt(magic);
			
			//data version
			writer.writeInt(1000);

			boolean wRecover = GlobalFlags.trace;
			if (!wRecover)
			{
				writer.writeInt(low);
				writer.writeInt(high);
				writer.writeInt(mode);
				writer.writeInt(this.limit);
			}
			writer.writeLong(stamp);
		}
		catch (Exception ex){ ExceptionMonitor.add(ex); throw ex; }
	}
}
