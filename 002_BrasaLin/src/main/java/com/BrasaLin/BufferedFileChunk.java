/*
 * Holds one file's path, open handle, offset, byte buffer and size for an ActionRequest, which is
 * fixed at construction.
 */
package com.BrasaLin;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class BufferedFileChunk
{
    public String filePath;
    public RandomAccessFile file;
    public int fileOffset;
    public ByteBuffer buffer;
    public int bufferSize;
    final ActionRequest owner;
    
    protected BufferedFileChunk(final ActionRequest owner) {
        super();
        this.owner = owner;
    }
}
