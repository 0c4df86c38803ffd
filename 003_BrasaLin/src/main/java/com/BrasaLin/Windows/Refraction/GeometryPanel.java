/*
 * Provides a geometry-import tabbed pane over the shared database that also acts as an application
 * frame, with its labels taken from a string table built once when the class loads. The static
 * initializer walks two data blocks of length-prefixed chunks and passes each chunk with a
 * block-specific seed to decode. The constructor and getters then read fixed table slots, so those
 * indices depend on the order in which the chunks are stored.
 */
package com.BrasaLin.Windows.Refraction;

import com.BrasaLin.Refraction.ImportMode;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.JDBC.DatabaseTabbedPane;

public class GeometryPanel extends DatabaseTabbedPane implements ApplicationFrame
{
    private static final String[] strings;

    // decodes the string table, stored as two blocks of length-prefixed chunks
    static {
        // The array is not pre-filled, so any slot the loops do not write stays null.
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // Only the first chunk length is fixed; each later one comes from the character after the
        // previous chunk.
        int chunkLength = 8;
        int position = -1;
        while (true) {
            position++;
            // There is no bounds check here, so the substring call relies on each stored length
            // fitting inside the data.
            decoded[count++] = decode(data.substring(position, position + chunkLength), 14);
            if ((position += chunkLength) >= dataLength)
                break;
            // Reads the next chunk's length from the data as a character code.
            chunkLength = data.charAt(position);
        }
        data = "";
        dataLength = data.length();
        chunkLength = 14;
        position = -1;
        while (true) {
            position++;
            // The second block uses its own starting length and seed, and its entries follow the
            // first block's in the table.
            decoded[count++] = decode(data.substring(position, position + chunkLength), 118);
            if ((position += chunkLength) >= dataLength)
                break;
            chunkLength = data.charAt(position);
        }
        strings = decoded;
    }

    /**
     * Each character is XORed with the seed XOR one of seven keys chosen by index mod 7, so index
     * 7 reuses the key of index 0; results are interned.
     */
    private static String decode(String chunk, int seed) {
        char[] chars = chunk.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 7) {
                case 0: key = 39; break;
                case 1: key = 48; break;
                case 2: key = 14; break;
                case 3: key = 63; break;
                case 4: key = 57; break;
                case 5: key = 116; break;
                default: key = 75; break;
            }
            chars[index] = (char) (chars[index] ^ (seed ^ key));
        }
        return new String(chars).intern();
    }

    public GeometryPanel()
    {
       
        // Uses the database of the RefractionModel singleton, a table entry and the Geometry
        // import mode.
        super(	RefractionModel.getInstance().getDatabase(), 
        		strings[0],
                ImportMode.Geometry);

       
    }

    @Override
    public String getTooltip() { return strings[1]; }
    
    @Override
    public String getTitle() { return strings[3]; }
    
    @Override
    public String getSubtitle() { return strings[2]; }
    
    /**
     * Always reports the frame as available.
     */
    @Override
    public boolean isAvailable() { return true; }
}
