package com.BrasaLin.Seismic;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

// This class provides a table for managing blocks of seismic traces.  
//	It will handle indexing and looking up the contents of each block,
//	and other interactions with the blocks.
//  All in a very simple manner (not a database).


// Index file layout:
//  int32 	5645645						Check No.
//  int32 	version						Version Number (1000 or 1001)
//	for (version 1000 or 1001) {...						Start version based blocks
//  float	samp. interval	Sample interval
//  int32	byte offset		Offset to start of sample record
//  int32   sample count	Number of samples per trace 
//  int32	block count		Number of blocks
//  double	bin width		Width of each block
//  for loop block count	Start block loop
//  int32	block no.		Index for block
//  int32	# traces		Number of traces in this block
//  double	start			Start of the block
//  double	end				End of the block
//  } end version based block

// The seismic block files are named from the path and the block index.

// Every block file holds its traces one after another, each trace is a record
//	of byte offset header bytes followed by sample count 16 bit samples.


// This class implements the GUI table wrapper for displaying index data
public class SeismicBlockTable extends AbstractTableModel {

	// The file path to the seismic survey
	protected String path;
	protected String indexFile;
	protected boolean loaded = false;

	// Trace layout descriptors
	protected int sampleCount;
	protected int headerBytes;		// Bytes to get to start of trace
	protected int recordLength;
	protected float sampleInterval;
	protected double binWidth;
	
	// Block Index Information
	protected ArrayList<Block> blocks = new ArrayList<>();

	// Shared buffer to avoid constant alloc/realloc
	protected float[] sampleBuffer;

	// Write state support for block creation
	protected boolean opened;
	protected HashMap_Integers<Integer> seenKeys;
	
	// Version Checking Information
	protected int version = -9999;
	private static final int checkNo = 5645645;

	// Decoded string table
	private static final String[] strings;

	static {
		String[] decoded = new String[25];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int key = 16;
		for (int pass = 0; pass < 2; pass++) {
			// Each packed string holds length prefixed entries, the first entry has length 6
			int length = packed.length();
			int pos = 0;
			int entryLength = 6;
			while (true) {
				char[] chars = packed.substring(Math.min(pos, packed.length()), Math.min(pos + entryLength, packed.length())).toCharArray();
				for (int i = 0; i < chars.length; i++) {
					int mask;
					switch (i % 7) {
						case 0: mask = 20; break;
						case 1: mask = 46; break;
						case 2: mask = 44; break;
						case 3: mask = 92; break;
						case 4: mask = 31; break;
						case 5: mask = 9; break;
						default: mask = 38; break;
					}
					chars[i] = (char) (chars[i] ^ (key ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				pos += entryLength;
				if (pos >= length) break;
				entryLength = packed.charAt(pos);
				pos++;
			}
			packed = "";
			key = 25;
		}
		strings = decoded;
	}
	
	// Return if the index is loaded or not
	public boolean isLoaded() {
		return loaded;
	}
	
	// Get the bin width used for the blocks
	public double getBinWidth() {
		return binWidth;
	}
	
	// Return the number of blocks
	public int getBlockCount() {
		return blocks.size();
	}
	
	// Return the block at the specified location
	public Block getBlock(int index) {
		return blocks.get(index);
	}

	// Load the index information found under the given path.
	public SeismicBlockTable(String path) {
		try {
			// Initialize
			this.path = path;
			indexFile = path + strings[15];
			
			// Check if the path exists at all
			if(!Tools_FileSystem.exists_path(path)) return;
			if(!Tools_FileSystem.exists_file(indexFile)) return;
			
			// Read the file header
			RandomAccessFile file = new RandomAccessFile(indexFile, strings[7]);
			version = 1001;		// Assume the current version until it is read
			int temp = file.readInt();
			if(temp != checkNo) {file.close(); return;}
			
			// Next read the version number
			version = file.readInt();
			
			// Next based on the version number do whatever is required
			if(version == 1000 || version == 1001) {
				// read in each parameter
				this.sampleInterval = file.readFloat();
				headerBytes = file.readInt();
				sampleCount = file.readInt();
				int blockCount = file.readInt(); 
				binWidth = file.readDouble();
				recordLength = headerBytes + 2 * sampleCount;
				
				// Now read in the blocks entries for this bin
				for(int i=0; i<blockCount; i++) {
					// create block
					Block block = new Block();
					block.index = file.readInt();
					block.tracesWritten = file.readInt();
					block.startTime = file.readDouble();
					block.endTime = file.readDouble();
					// Get the filepath for this block
					block.filePath = path + strings[13] + Integer.toString(block.index);
					this.blocks.add(block);
				}
				this.loaded = true;
			}
			
			// Clean up
			file.close();
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}
	
	// Load the specified block of traces and add to the ensemble
	public void loadBlock(int index, Ensemble ensemble, boolean displayTraces) throws Exception {
		loadBlock(index, ensemble, displayTraces, true);
	}

	public void loadBlock(int index, Ensemble ensemble, boolean displayTraces, boolean clear) throws Exception {
		try {
			// Clear the ensemble of any existing traces
			if(clear) ensemble.clearTraces(false);

			// Security check
			if(index < 0 || index >= blocks.size()) return;

			// Load the address for this block
			Block block = blocks.get(index);
			
			// Check that we have traces to load
			if(block.tracesWritten < 1) return;
			
			// First check the file size matches the index
			int bytes = block.tracesWritten * recordLength;
			RandomAccessFile file = new RandomAccessFile(block.filePath, strings[12]);
			long size = file.length();
			if(size != bytes) {file.close(); throw new Exception(strings[8]);}

			// Read the entire output file at once into a buffer (then close the file)
			ByteBuffer buffer = ByteBuffer_Shared.buffer(0, bytes);
			buffer.order(ByteOrder.BIG_ENDIAN);
			int readcount = file.read(buffer.array(), 0, bytes);
			file.close();
			if(readcount != bytes) throw new Exception(strings[24]);
			
			// Build the required dictionary keys for this ensemble
			EnsembleHeaderDictionary edd = ensemble.dictionary();
			int inline = edd.addEntry(strings[3], strings[19], DataType.Int);
			int xline = ensemble.dictionary().addEntry(strings[3], strings[17], DataType.Int);
			int chunk = ensemble.dictionary().addEntry(strings[3], strings[16], DataType.Long);
			
			// Create a buffer for raw samples
			if(sampleBuffer == null) sampleBuffer = new float[sampleCount];
			if(sampleBuffer.length != sampleCount) sampleBuffer = new float[sampleCount];

			// Now for each trace read into the ensemble
			for(int i=0; i<block.tracesWritten; i++) {
				// get the beginning offset
				int offset = i * recordLength;
								
				// Only the header values needed here are read
				
				// First check endianness and switch if necessary
				int endianCheck = buffer.getInt(offset+0);
				if(endianCheck != 8254829){
					buffer.order(ByteOrder.LITTLE_ENDIAN);
					endianCheck = buffer.getInt(offset+0);
					if(endianCheck != 8254829) throw new Exception(strings[11]);
				}
				
				// Read the needed header values
				int inl = buffer.getInt(offset+8);
				int xl = buffer.getInt(offset+4);
				float scale = buffer.getFloat(offset+12);
				int chunk_id = buffer.getInt(offset+16);

				// Add a trace to the ensemble
				EnsembleTrace trace = ensemble.addTrace();
				trace.header().putInt(inline, inl);
				trace.header().putInt(xline, xl);
				trace.header().putLong(chunk, chunk_id);
				
				// Read the trace samples manually and covert to floats
				int traceOffset = offset + headerBytes;
				for(int s=0; s<sampleCount; s++) {
					short word = buffer.getShort(traceOffset + s*2);
					sampleBuffer[s] = word / scale;
				}
				
				// Add the trace to the ensemble
				trace.data().insertArray(sampleBuffer, sampleBuffer.length);
				trace.data().setSampleInterval(sampleInterval);
			}
			
			// Clean up
			Tools_Ensemble.killTraces(ensemble);
		}
		catch(Exception e) { 
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	// Configure this block for writing to
	public void configure(double xyTolerance, int headerBytes, int recordLength, float sampleInterval, int sampleCount) {
		try {
			// Initialize
			opened = false;
			blocks.clear();
			loaded = false;

			// Set the bin width to the larger of the xy tolerance and 10
			binWidth = Math.max(xyTolerance, 10.0);
			
			// Save the header values
			this.headerBytes = headerBytes; 		// Bytes to get to start of trace
			this.recordLength = recordLength;
			this.sampleInterval = sampleInterval;
			this.sampleCount = sampleCount;

			// Check if the path exists at all, fail silently
			if(!Tools_FileSystem.exists_path(path)) return;
			
			// create the hashmap for storing the seen inline/xline keys
			seenKeys = new HashMap_Integers<>();
			
			// Flag for opened
			opened = true;
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}

	//  This adds traces in the ensemble to the corresponding bucket
	public void indexEnsemble(Ensemble ensemble) throws Exception {
		try {
			// Security check
			if(!opened) throw new Exception(strings[18]);

			// Check the ensemble for required keys
			boolean pass = ensemble.dictionary().containsEntry(strings[2], strings[6]);
			pass = pass && ensemble.dictionary().containsEntry(strings[3], strings[0]);
			pass = pass && ensemble.dictionary().containsEntry(strings[3], strings[5]);
			if(!pass) return;

			// Get the header dictionary pointers for easy retrieval
			int timeKey = ensemble.dictionary().getEntryIndex(strings[3], strings[23]);
			int inlKey = ensemble.dictionary().getEntryIndex(strings[3], strings[19]);
			int xlKey = ensemble.dictionary().getEntryIndex(strings[3], strings[17]);
			
			// compile in locations into file cells
			for(int i=0; i<ensemble.traceCount(); i++) {
				EnsembleTrace trace = ensemble.trace(i);
				int xl = trace.header().getInt(xlKey);
				int inl = trace.header().getInt(inlKey);

				// Make sure this location has not yet been added
				if(!seenKeys.containsKey(inl, xl)) {
					seenKeys.put(0, inl, xl);
				} else {continue;}
	
				// Get the time for this trace
				double time = trace.header().getDouble(timeKey);
				
				// Which block?
				int index = (int)(time / binWidth);
				
				// Add blocks until the required one exists
				Block block;
				for(;;) {
					if(index >= blocks.size()) {
						block = new Block();
						block.startTime = binWidth * blocks.size();
						block.endTime = block.startTime + binWidth;
						block.index = blocks.size();
						block.filePath = path + strings[20] + Integer.toString(block.index);
						blocks.add(block);
					}
					else {
						block = blocks.get(index);
						break;
					}					
				}

				// Add this trace to the block trace dump
				block.appendTrace(trace.rawTraceRecord);
			}
		}
		catch(Exception e) {
			ExceptionMonitor.add(e); 
			throw e;
		}
	}

	//  This is the save process post assigning of ensembles
	public void save() throws Exception {
		try {
			// Security check
			if(!opened) throw new Exception(strings[21]);

			// Flush the trace buffers
			for(Block b: blocks) { 
				b.flush();
			}
			
			// Create the index file and write the header records and index
			RandomAccessFile output = new RandomAccessFile(indexFile, strings[7]);
			
			// Write the check number and version
			version = 1001;
			output.writeInt(checkNo);
			output.writeInt(version);
			
			// Write everything depending on the version number
			if(version == 1000 || version == 1001) {
				// write the index information
				output.writeFloat(sampleInterval);
				output.writeInt(headerBytes);
				output.writeInt(sampleCount);
				output.writeInt(blocks.size());
				output.writeDouble(binWidth);

				// Write initial index values
				for(Block block : blocks) {
					output.writeInt(block.index);
					output.writeInt(block.tracesWritten);
					output.writeDouble(block.startTime);
					output.writeDouble(block.endTime);
				}
			}
			
			// Close the header file
			output.close();
			loaded = true;
			
			// Fire the table update event to refresh the GUI table
			this.fireTableDataChanged();
		}
		catch(Exception e) {
			ExceptionMonitor.add(e); 
			throw e;
		}
	}
	
	// Methods for using block table
	public boolean isAvailable() {return true;}

	// Methods for JTable
	@Override
	public boolean isCellEditable(int row, int col) {return false;}

	@Override
	public String getColumnName(int column) {
 		try {
 			if(column == 0) return strings[1];
 			else if(column == 1) return strings[4];
 			else if(column == 2) return strings[9];
 			else return strings[14];
		} catch (Exception e) {ExceptionMonitor.add(e);} return strings[22];
	}
	
	@Override
	public int getRowCount() {
		if (!loaded) return 0;
		return blocks.size();
	}

	@Override
	public int getColumnCount() {
		return 3;
	}
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		try {
			// safety check ignore calls made on missing data
			if (!loaded) return "";
			
			// Return the cell contents depending on the column
			if (columnIndex == 0) return Integer.toString((int) blocks.get(rowIndex).startTime);
			else if (columnIndex == 1) return Integer.toString((int) blocks.get(rowIndex).endTime);
			else if (columnIndex == 2) return Integer.toString(blocks.get(rowIndex).tracesWritten);
			else return strings[10];

		} catch (Exception e) {ExceptionMonitor.add(e);} return strings[22];
	}

	// This class provides a definition for a seismic block object within this table
	public class Block {
		public double startTime, endTime;
		public int index = 0;
		public int tracesWritten = 0;
		public String filePath;
		public ArrayList<FftAmplitudeAttribute> subBlocks = new ArrayList<>();
		
		// Temporary write buffer
		public int pendingTraces = 0;
		public int capacity = 100;
		public ByteBuffer buffer = null;
		private static final String accessMode;

		static {
			char[] chars = "".toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
					case 0: mask = 6; break;
					case 1: mask = 37; break;
					case 2: mask = 37; break;
					case 3: mask = 55; break;
					case 4: mask = 15; break;
					case 5: mask = 51; break;
					default: mask = 56; break;
				}
				chars[i] = (char) (chars[i] ^ (38 ^ mask));
			}
			accessMode = new String(chars).intern();
		}
		
		// add trace bytes to this block for storage
		public void appendTrace(ByteBuffer trace) {
			try {
				// create the block buffer if needed
				if(this.buffer == null) this.buffer = ByteBuffer.allocate(capacity * recordLength);
				
				// Check if flush is needed
				if(this.pendingTraces >= capacity) this.flush();
				
				// Copy these bytes to the buffer
				int offset = pendingTraces * recordLength;
				byte[] dst = buffer.array();
				byte[] src = trace.array();
				for(int i=0; i<recordLength; i++) {
					dst[offset + i] = src[i];
				}
				
				// Update the counts
				pendingTraces++;
				tracesWritten++;
			} 
			catch (Exception e) {ExceptionMonitor.add(e);}
		}
		
		// Write the buffer bytes
		public void flush() {
			try {
				// Check if flush is really needed
				if(pendingTraces < 1) return;
				
				// Open a RAF for writing at the end of the file
				RandomAccessFile file = new RandomAccessFile(this.filePath, accessMode);
				file.setLength((long) (tracesWritten - pendingTraces) * recordLength);
				file.seek(file.length());
				file.write(buffer.array(), 0, pendingTraces * recordLength);
				file.close();
				
				// Reset
				this.pendingTraces = 0;
			}
			catch (Exception e) {ExceptionMonitor.add(e);}
		}
	}
	
}
