/*
 * Persists one common-midpoint gather, identified by a grid index pair, to its own binary file,
 * using a 36-byte header followed by compressed traces. Callers buffer traces in Traces, call
 * flush repeatedly to append them, and then call finishAppending once so the header's trace count
 * matches everything written. The file constructor reads the header and, in verbose mode, the
 * traces. extractEnsemble copies buffered traces into an Ensemble. Every I/O failure is passed to
 * ExceptionMonitor instead of being thrown.
 */
package com.SoldeBex.Data.Seismic;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class CmpGather {

    public double X;                                                                    // coordinates
    public double Y;
    public int IndexX;                                                                  // coordinate index
    public int IndexY;
    public int TraceCount;                                                              // total number of traces, including flushed
    public ArrayList<CompressedTrace> Traces;                                              // traces to a new file or written to an existing file
    /**
     * False after a failed or rejected file read. The constructors are the only code that sets it.
     */
    public boolean Valid;
    
    /**
     * Maps IndexX and IndexY to the file name, so both indices must be set before flush or
     * finishAppending.
     */
    final SparseCmpGatherManager manager;
    
    /**
     * Built once at class load and shared by all instances. Entries serve as the file open mode,
     * message format strings and dictionary names.
     */
    private static final String[] strings;
    static
    {
        
        // entries are XOR-masked with a repeating 5-value key
        String[] masked = { "", "", "", "", "", "", "", "", "" };
        int[] key = { 122, 1, 54, 37, 2 };
        
        strings = new String[masked.length];
        for (int i = 0; i < masked.length; i++)
        {
            char[] chars = masked[i].toCharArray();
            for (int c = 0; c < chars.length; c++)
            {
                chars[c] = (char) (chars[c] ^ key[c % key.length]);
            }
            strings[i] = new String(chars).intern();
        }
        
    }
    
    /**
     * Starts an empty in-memory gather with a count of zero. The caller sets the coordinates and
     * indices.
     */
    public CmpGather(SparseCmpGatherManager manager)
    {
        
        this.manager = manager;
        
        TraceCount = 0;
        Traces = new ArrayList<CompressedTrace>();
        Valid = true;
        
    }
    
    public CmpGather(SparseCmpGatherManager manager, String fileName, boolean verbose)
    {
        
        this.manager = manager;
        
        TraceCount = 0;
        Traces = new ArrayList<CompressedTrace>();
        Valid = true;
        
        try 
        {
            
            // Cleared first so that a wrong magic number, an unknown version or an exception all
            // leave the gather invalid.
            Valid = false;
            RandomAccessFile file = new RandomAccessFile(fileName, strings[0]);
            
            // RandomAccessFile reads big-endian, matching the order in which finishAppending and
            // flush write.
            int magic_number = file.readInt();
            if (magic_number != 838383) 
            {
                file.close(); 
                return;
            }
            
            int version = file.readInt();
            if (version == 1000) 
            {
                
                TraceCount = file.readInt();            // total number of traces
                X = file.readDouble();      
                Y = file.readDouble();
                IndexX = file.readInt();
                IndexY = file.readInt();
                
                if (verbose) 
                {
                    
                    String msg = String.format(strings[4], IndexX, IndexY, TraceCount);
                    System.out.println(msg);

                    for (int t = 0; t < TraceCount; t++) 
                    {

                        // Each trace is read only while the file pointer is before the end of the
                        // file. If the header claims 50 traces but the file holds 48, the last two
                        // iterations print a message instead of reading.
                        long pos = file.getFilePointer();           
                        long length = file.length(); 

                        if (pos < length) 
                        {
                            CompressedTrace traceOut = new CompressedTrace(file);
                            Traces.add(traceOut);
                        } 
                        else
                        {
                            String txt_msg = String.format(strings[3], t, TraceCount);
                            System.out.println(txt_msg);
                        }

                    }//t
                    
                }//verbose
            }
            else
            {
                // unknown version: leave the gather invalid
                file.close();
                return;
            }
            file.close();
            
            // Reached only after a header that matched both the magic number and the version.
            Valid = true;
            
        }
        catch (Exception e)
        { 
            
            ExceptionMonitor.add(e);
            Valid = false;
            
        }
        
    }
    
    /**
     * Replaces the ensemble's traces with this gather's buffered, unflushed traces. Each trace is
     * tagged with its shot, receiver and trace-table index under dictionary keys, which are
     * registered before the loop.
     */
    public void extractEnsemble(Ensemble gather)
    {
        
        try {
            
            gather.clearTraces(false);
            
            int key_shot = gather.dictionary().addEntry(strings[5], strings[7], DataType.Int);
            int key_receiver = gather.dictionary().addEntry(strings[5], strings[6], DataType.Int);
            int key_index = gather.dictionary().addEntry(strings[5], strings[8], DataType.Long);
            
            // Sample buffer reused across traces. It is reallocated only when the length changes,
            // so 500-sample traces cause one allocation on the first trace.
            float d[] = new float[10];

            for(CompressedTrace t : Traces){ 
                
                EnsembleTrace trace = gather.addTrace();
                
                trace.header().putInt(key_shot, t.ShotID);
                trace.header().putInt(key_receiver, t.ReceiverID);
                trace.header().putLong(key_index, t.TraceTableIndex);
                
                if (t.Data.length != d.length){ 
                    
                    d = new float[t.Data.length];
                    
                }
                
                // Fills d with the decompressed samples before they are copied into the ensemble
                // trace.
                t.getData(d);
                
                trace.data().insertArray(d, d.length);
                trace.data().setFirstSampleCoord(t.Time);
                trace.data().setSampleInterval(t.Digi);
                
            }

            
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

    }
    
    /**
     * Must run after the last flush. A file exists only if a flush wrote to it.
     */
    public void finishAppending()
    {
        
        try {
            
            final int version = 1000;
            final int magic_number = 838383;
            
            String fileName = manager.getFileName(IndexX, IndexY);
            
            // A gather that never flushed a trace leaves no file behind: any existing file is
            // deleted.
            if (TraceCount < 1) 
            {
                
                if (!Tools_FileSystem.exists_file(fileName)) return;
                
                Tools_FileSystem.deleteFile(fileName);
                
                return;
                
            }

            // Opening without truncation means these writes overwrite only the first 36 bytes. The
            // trace bodies that follow are left intact while the count is replaced with the final
            // total.
            RandomAccessFile file = new RandomAccessFile(fileName, strings[0]);
            
            file.writeInt(magic_number);
            file.writeInt(version);
            
            file.writeInt(TraceCount);      // save total number of traces
            file.writeDouble(X);            // save coordinate and its index
            file.writeDouble(Y);
            file.writeInt(IndexX);
            file.writeInt(IndexY);
            
            file.close();
            
            String txt_msg = String.format(strings[1], IndexX, IndexY, TraceCount, Traces.size());
            System.out.println(txt_msg);
            
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }//exception
        
    }
    
    /**
     * Appends the buffered traces to the file and empties the buffer. The running count stays
     * correct across many calls.
     */
    public void flush()
    {
        
        try {
            
            // Nothing buffered means no file is created and nothing is printed.
            if (Traces.size() < 1) return;
            
            final int version = 1000;
            final int magic_number = 838383;
            
            String fileName = manager.getFileName(IndexX, IndexY);
            
            // A new file gets a header that holds the count from before this flush.
            // finishAppending later rewrites that header with the true total.
            if (!Tools_FileSystem.exists_file(fileName)) 
            {
                
                RandomAccessFile file = new RandomAccessFile(fileName, strings[0]);
                
                file.writeInt(magic_number);
                file.writeInt(version);
                
                file.writeInt(TraceCount);      // save total number of traces
                file.writeDouble(X);            // save coordinate and its index
                file.writeDouble(Y);
                file.writeInt(IndexX);
                file.writeInt(IndexY);
                
                file.close();
            
            }
            
            File fi = new File(fileName);
            
            RandomAccessFile file = new RandomAccessFile(fileName, strings[0]);
            // Positioning at the current length appends after the header or after earlier flushes.
            file.seek(fi.length());     
            
            for (CompressedTrace t : Traces) 
            {

                t.write(file);

            }
            file.close();
            
            // Updated only after every trace is written. For example, a count of 40 with 10
            // buffered traces becomes 50. An exception skips both this step and the clearing
            // below.
            TraceCount += Traces.size();
            
            String txt_msg = String.format(strings[2], IndexX, IndexY, TraceCount, Traces.size());
            System.out.println(txt_msg);
            
            Traces.clear();     // clear traces along with their headers
            
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }//exception
        
    }
    
}
