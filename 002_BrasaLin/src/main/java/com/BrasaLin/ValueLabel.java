/*
 * Produces display text for a series. toString starts from the key read from the series at
 * construction and, when the settings hold a selection inside range, adds the value and the index
 * at that position. The selection's visible flag picks whether the X side or the Y side is
 * reported.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;

public class ValueLabel
{

    ItemNode series;
    
    NodeKey labelFormat;

    EditFlags settings;


    public ValueLabel(
        ItemNode series,
        EditFlags settings)
    {
        this.settings = settings;
        this.series = series;
        // Read once here from series.getKey(); a null series makes this constructor throw
        // NullPointerException.
        this.labelFormat = series.getKey();
    }

    public ItemNode getSeries()
    {
        return series;
    }


    /**
     * Entry 4 separates the key from the value and entry 1 is the String.format pattern for the
     * value. Entries 2 and 3 come before the X and Y index, and entry 0 is returned after an
     * exception.
     */
    private static final String[] __localizationTable = new String[]
    { 
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };




    @Override
    public String toString()
    {
        try
        {
            Selection pointState =
                this.settings.getSelection();
    
            // A visible selection takes the X branch, checked against getXCount. For example, a
            // visible selection with index 5 and an X count of 3 fails here; since the Y branch
            // requires visible to be false, the label falls back to the key alone.
            if ((pointState.visible)
                && pointState.index >= 0
                && pointState.index
                    < this.settings.getXCount())
            {
                double x =
                    this.series.getX(
                        pointState.index);
                // The value comes from getX and the index from getXIndex, both at the same
                // selection position.
                int index =
                        this.series.getXIndex(
                            pointState.index);
                    
                return this.labelFormat
                    .toString()
                    + ValueLabel.__localizationTable[4]
                    + String.format(
                        ValueLabel.__localizationTable[1],
                        x)
                    + ValueLabel.__localizationTable[2]
                    + Integer.toString(index);
            }
            
            // A hidden selection takes the Y branch, checked against getYCount instead; a negative
            // index skips both branches.
            if (!(pointState.visible)
                && pointState.index >= 0
                && pointState.index
                    < this.settings.getYCount())
            {
                double y =
                    this.series.getY(
                        pointState.index);
                int index =
                    this.series.getYIndex(
                        pointState.index);
                
                return this.labelFormat
                    .toString()
                    + ValueLabel.__localizationTable[4]
                    + String.format(
                        ValueLabel.__localizationTable[1],
                        y)
                    + ValueLabel.__localizationTable[3]
                    + Integer.toString(index);
            }
            
            return this.labelFormat.toString();
        }
        catch (Exception ex)
        {
            ExceptionMonitor
                .add(ex);
        }
        
        // Reached only after an exception has been passed to ExceptionMonitor.
        return ValueLabel.__localizationTable[0];
    }

    // strings are stored XOR-encoded with a five-byte key
    private static String decode(String text)
    {
        // Same five-position XOR scheme, here with its own key values; the result is interned.
        char[] chars = text.toCharArray();

        for (int i = 0; i < chars.length; ++i)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }

}
