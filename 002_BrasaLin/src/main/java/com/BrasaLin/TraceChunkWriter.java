package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Sorts the first chunkSize records of the parent table, packs them into the
 * parent's buffer and writes that buffer to a file.
 */
public class TraceChunkWriter {
	public String filePath;
	public int rowCount;
	final ActionRequest parentTable;
	
	public TraceChunkWriter(ActionRequest masterTable, String outputDirectory, int recordsAtIndex, int chunkSize) {
		this.parentTable = masterTable;
		try
		{
			this.rowCount = chunkSize;
			ArrayList<GlobalFlags> records = new ArrayList<GlobalFlags>();
			// chunkSize must not exceed the size of entries, or get throws and no file is written.
			for (int i = 0; i < rowCount; i++) records.add(masterTable.entries.get(i));
			Collections.sort(records, new RecordOffsetComparator());   //sort by record offset
			// Record i starts at byte i * recordSize, so with recordSize 32 the third record
			// starts at 64; the buffer must hold at least recordSize * chunkSize bytes.
			for (int i = 0; i < rowCount; i++) records.get(i).writeTo(masterTable.buffer, i * masterTable.recordSize);
			
	        this.filePath = masterTable.directory + "/" + outputDirectory + Integer.toString(recordsAtIndex);
			RandomAccessFile file = new RandomAccessFile(filePath, fileMode);

			byte[] writeBuffer = masterTable.buffer.array();
            // Only the packed records are written, not the whole backing array of the buffer.
            int length = masterTable.recordSize * rowCount;
            file.write(writeBuffer, 0, length);
	        file.close();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}		
	}
	/**
	 * Mode passed to RandomAccessFile, set once when the class loads.
	 */
	private static final String fileMode;
	static {
	    char[] deobCharArray = "".toCharArray();
	    for (int i = 0; i < deobCharArray.length; i++) {
	      int dKey;
	      // The key cycles with the character index modulo 5, so index 5 uses the key of index 0.
	      switch (i % 5) {
	        case 0:
	          dKey = 65;
	          break;
	        case 1:
	          dKey = 72;
	          break;
	        case 2:
	          dKey = 5;
	          break;
	        case 3:
	          dKey = 71;
	          break;
	        default:
	          dKey = 18;
	          break;
	      }
	      deobCharArray[i] = (char) (deobCharArray[i] ^ dKey);
	    }
	    fileMode = new String(deobCharArray).intern();
	  }
}
