/*
 * Reads fixed-size entries from a file in chunks of at most owner.blockSize entries, with offset
 * recording how many entries have been consumed. Each readBlock call opens the file at path, seeks
 * to offset times owner.entrySize, copies the chunk into buffer, closes the file and advances
 * offset. Callers set path, totalCount and buffer first, then use readCount to learn how many
 * entries arrived; on any exception readCount is 0.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

//=================================================================
// Reads data blocks sequentially from a binary file.
public class BlockReader
{
	final ActionRequest owner;
	public    String path;
	public    int offset;
	public          int    readCount;
	public          int position;
	public          int    totalCount;
	public ByteBuffer buffer;
	public RandomAccessFile file;

	//=================================================================
	// Constructor

	protected BlockReader(ActionRequest owner) { this.owner = owner; }

	//=================================================================
	// Functions

	// Reads up to owner.blockSize entries starting at offset into the buffer and advances offset.
	public void readBlock()
	{
		try
		{
			position = 0;
			// Entries still unread, capped at blockSize below; e.g. totalCount 100, offset 90 and
			// blockSize 32 give 10.
			readCount = totalCount - offset;
			readCount     = Math.min(readCount, owner.blockSize);

			if(readCount < 1)  return;

			file = new RandomAccessFile(path, mode);

			file.seek(offset*owner.entrySize);
			// buffer must hold at least blockSize*entrySize bytes, since the read fills the
			// backing array from index 0.
			file.read(buffer.array(), 0, readCount*owner.entrySize);
			file.close();
			offset += readCount;
		}
		catch(Exception e) { ExceptionMonitor.add(e); readCount = 0; }
	}

	//=================================================================
	// Constants

	private final static String mode = "";
}
