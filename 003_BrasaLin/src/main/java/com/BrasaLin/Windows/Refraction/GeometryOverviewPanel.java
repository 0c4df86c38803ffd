/*
 * Provides a geometry-import tabbed pane over the shared database that also serves as an
 * application frame, taking its title, subtitle and tooltip from a static string table built when
 * the class loads. The static initializer fills the table once by running decode over the chunks
 * of two data blocks. The constructor and the getters only index into that table, so each index
 * must stay in step with the order in which the chunks are read.
 */
package com.BrasaLin.Windows.Refraction;

import com.BrasaLin.Refraction.ImportMode;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.JDBC.DatabaseTabbedPane;

public class GeometryOverviewPanel extends DatabaseTabbedPane implements ApplicationFrame
{
    private static final String[] strings;

    // decodes the string table, stored as two blocks of length-prefixed chunks
    static {
        String[] decoded = new String[4];
        // Pre-filling with empty strings means any slot the loops never reach reads as "" instead
        // of null.
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // The first chunk's length is fixed here; every later length is read from the data itself.
        int chunkLength = 4;
        int position = -1;
        while (true) {
            position++;
            // Stops before a substring would run past the end, so a short or exhausted block ends
            // the loop instead of throwing.
            if (position + chunkLength > data.length()) break;
            decoded[count++] = decode(data.substring(position, position + chunkLength), 19);
            if ((position += chunkLength) >= dataLength)
                break;
            // The character right after each chunk is read as a number giving the length of the
            // next chunk.
            chunkLength = data.charAt(position);
        }
        data = "";
        dataLength = data.length();
        chunkLength = 10;
        position = -1;
        while (true) {
            position++;
            if (position + chunkLength > data.length()) break;
            // The second block writes on from the current count, so its entries follow the first
            // block's in the table.
            decoded[count++] = decode(data.substring(position, position + chunkLength), 29);
            if ((position += chunkLength) >= dataLength)
                break;
            chunkLength = data.charAt(position);
        }
        strings = decoded;
    }

    /**
     * XORs each character with the seed XOR a key picked by index mod 7, so the key pattern
     * repeats every seven characters (index 9 uses the same key as index 2); the result is
     * interned so equal strings share one instance.
     */
    private static String decode(String chunk, int seed) {
        char[] chars = chunk.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 7) {
                case 0: key = 91; break;
                case 1: key = 68; break;
                case 2: key = 3; break;
                case 3: key = 29; break;
                case 4: key = 8; break;
                case 5: key = 118; break;
                default: key = 113; break;
            }
            chars[index] = (char) (chars[index] ^ (seed ^ key));
        }
        return new String(chars).intern();
    }

    public GeometryOverviewPanel()
    {
       
        // Hands the base pane the database of the RefractionModel singleton, a table entry and the
        // Geometry import mode.
        super(	RefractionModel.getInstance().getDatabase(), 
        		strings[1],
        		ImportMode.Geometry);

       
    }

    @Override
    public String getTooltip() { return strings[3]; }
    
    @Override
    public String getTitle() { return strings[0]; }
    
    @Override
    public String getSubtitle() { return strings[2]; }
    
    /**
     * Always reports the frame as available.
     */
    @Override
    public boolean isAvailable() { return true; }
}
