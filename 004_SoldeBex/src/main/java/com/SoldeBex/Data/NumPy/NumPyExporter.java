package com.SoldeBex.Data.NumPy;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class NumPyExporter
{
/*
 * Write a NumPy array file
 */
    /**
     * Constructor
     */
    public NumPyExporter(String outputPath)
    {
        m_list = new ArrayList<float[]>();
        m_outputPath = outputPath;
    }
    
    /**
     * Number of values per row
     */
    protected int m_sampleCount;
    
    /**
     * Array of floats in memory
     */
    protected ArrayList<float[]> m_list;

    /**
     * Shot ID
     */
    protected int m_shotID;
    
    /**
     * Receiver line
     */
    protected int m_receiverLine;
    
    /**
     * Output path
     */
    protected String m_outputPath;
    
    /**
     * Encoded strings
     */
    private static final String[] STRINGS = {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };
    
    /**
     * Decode a string with a repeating XOR key
     * 
     * @param value Encoded string
     * @return Decoded string
     */
    private static String decode(String value)
    {
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 12;
                    break;
            }
            chars[index] = (char)(chars[index] ^ key);
        }
        return new String(chars).intern();
    }
    
    /**
     * Prepare for a new shot and receiver line
     * 
     * @param shotID Shot ID
     * @param receiverLine Receiver line
     * @param sampleCount Number of samples
     */
    public void prep(int shotID, int receiverLine, int sampleCount)
    {
        try {
            // Each row has an array
            // Column 0: Channel index
            // Column 1: X coordinate
            // Column 2: Y coordinate
            // Columns 3 onward: Trace data
            m_sampleCount = sampleCount + 3;

            // Shot and receiver
            m_shotID = shotID;
            m_receiverLine = receiverLine;
            
            // Clear the array
            m_list.clear();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Add a trace
     * 
     * @param channelID Channel index
     * @param x X coordinate
     * @param y Y coordinate
     * @param samples Samples
     */
    public void add(int channelID, float x, float y, float[] samples)
    {
        try {
            // Holds parameters
            float[] entry = new float[m_sampleCount];
            
            // Set the parameters
            entry[0] = channelID;
            entry[1] = x;
            entry[2] = y;
            
            // Copy the samples
            for (int index = 0; index < samples.length; index++) {
                entry[index+3] = samples[index];
            }
            
            // Add the row
            m_list.add(entry);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Write the file
     */
    public void finish()
    {
        try {
            // Determine if the file already exists
            String filename = m_outputPath + m_shotID + STRINGS[7] + m_receiverLine + STRINGS[2];
            File file = new File(filename);
            if (file.exists() == true) {
                boolean deleted = file.delete();
                if (deleted == false) {
                    throw new Exception(STRINGS[0] + filename);
                }
            }
            
            // Create a stream for writing
            FileOutputStream stream = new FileOutputStream(file);
            FileChannel outputChannel = stream.getChannel();
            
            // Prefix for the NumPy format
            byte magicByte = (byte)0x93;
            byte[] prefix = STRINGS[8].getBytes(StandardCharsets.UTF_8);
            
            // Format version 1.0
            byte vmaj = 0x01;
            byte vmin = 0x00;
            
            // Format the header
            byte[] header0 = STRINGS[1].getBytes(StandardCharsets.UTF_8);
            byte[] header1 = STRINGS[5].getBytes(StandardCharsets.UTF_8);
            byte[] header2 = (STRINGS[3] + m_list.size() + "" + m_sampleCount + STRINGS[4]).getBytes(StandardCharsets.UTF_8);
            byte[] header3 = "\n".getBytes(StandardCharsets.UTF_8);
            
            // Magic byte, prefix, 2 version bytes, 2 header length bytes and the header text
            int len = 1 + prefix.length + 4 + header0.length + header1.length + header2.length + header3.length;
            
            // The header must be padded to a multiple of 16 bytes so that the data is properly aligned
            int pad = 0;
            if ((len % 16) != 0) {
                pad = 16 - (len%16);
            }
            
            // Version 1 has 2 bytes n the header to specify the length
            byte[] headlen = new byte[2];
            headlen[0] = (byte)(len + pad - 10);
            headlen[1] = (byte)((len + pad - 10) >> 8);
            
            // Create a buffer big enough to hold the array
            int buflen = len + pad + (4 * m_list.size() * m_sampleCount);
            ByteBuffer buf = ByteBuffer.allocate(buflen);
            
            // Write the data as little endian
            buf.order(ByteOrder.LITTLE_ENDIAN);
            
            buf.put(magicByte);
            buf.put(prefix);
            
            /*
             * Version 1.0  (major version, minor version)
             */
            buf.put(vmaj);
            buf.put(vmin);
            
            buf.put(headlen);
            buf.put(header0);
            buf.put(header1);
            buf.put(header2);
            
            if (pad > 0) {
                byte[] padding = new byte[pad];
                for (int index = 0; index < pad; index++) {
                    padding[index] = 0x20;
                }
                buf.put(padding);
            }
            
            // Move to next line
            buf.put(header3);
            
           // Copy each row
            for (float[] row:m_list) {
                for (int index = 0; index < row.length; index++) {
                    buf.putFloat(row[index]);
                    
                    // Check for NaN
                    boolean isNaN = Float.isNaN(row[index]);
                    if (isNaN == true) {
                        System.out.println(STRINGS[6] + row[0] + STRINGS[9] + (index-3));
                    }
                    
                }
            }
           
            // Flip and write the buffer
            buf.flip();
            outputChannel.write(buf);
            
            // Close
            outputChannel.close();
            stream.flush();
            stream.close();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
