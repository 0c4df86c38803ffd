package com.BrasaLin;

import java.nio.ByteBuffer;
import java.util.ArrayList;

// A table of records kept in chunk files of a folder: the records, the buffer a chunk is packed in,
// and the sizes with which chunks are written (TraceChunkWriter) and read back (BlockReader).
public class ActionRequest
{
	public final String directory;
	public final int recordSize = GlobalFlags.Size, entrySize = GlobalFlags.Size;
	public final int blockSize;
	public final ArrayList<GlobalFlags> entries = new ArrayList<GlobalFlags>();
	public final ByteBuffer buffer;

	public ActionRequest(String directory, int blockSize)
	{
		this.directory = directory;
		this.blockSize = blockSize;
		buffer = ByteBuffer.allocate(recordSize * blockSize);
	}

	// writes the first records (at most a block) sorted by offset to the chunk file prefix + index
	public TraceChunkWriter writeChunk(String prefix, int index)
	{
		return new TraceChunkWriter(this, prefix, index, Math.min(entries.size(), blockSize));
	}

	// a reader of the blocks of a chunk file holding count records
	public BlockReader reader(String path, int count)
	{
		BlockReader reader = new BlockReader(this);
		reader.path = path;
		reader.totalCount = count;
		reader.buffer = ByteBuffer.allocate(entrySize * blockSize);
		return reader;
	}
}
