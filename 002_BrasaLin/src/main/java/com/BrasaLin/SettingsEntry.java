/*
 * Holds the properties of one settings entry as public fields, with defaults set in the
 * constructor: width 73, both data types Int, and every boolean false. Construction can also have
 * a side effect: while the static flag is true, each new instance flips RefractionModel.toggle,
 * which VisibilityPanel reads when it is built.
 */
package com.BrasaLin;

import com.SoldeBex.Data.DataType;
import com.BrasaLin.Refraction.RefractionModel;

public class SettingsEntry
{
    public boolean nullable;
    public int width;
    public String label;
    public String description;
    public boolean visible;

    public boolean order;
    public boolean required;
    public boolean readOnly;

    public boolean multiValued;

    public int index;
    public DataType dataType;
    public DataType secondaryType;

    public SettingsEntry()
    {
        boolean flag = SettingsEntry.flag;
        label = strings[0];
        description = strings[1];
        order = false;
        width = 73;
        dataType = DataType.Int;
        readOnly = false;
        required = false;
        visible = false;
        secondaryType = DataType.Int;
        nullable = false;
        multiValued = false;
        if ( flag)
        {
            // Each construction inverts the shared toggle, so creating two entries while flag is
            // set leaves the toggle as it started.
            RefractionModel.toggle =  (RefractionModel.toggle == false);
        }
    }
    /**
     * The flag is static and shared by all instances; each constructor reads it once at the start.
     */
    public static boolean flag;

    private static final String[] strings = { decode(""), decode("") };

    /** removes the character masking of a stored string */
    private static String decode(String s)
    {
        // This uses the same five-step repeating XOR as the other classes' decoders, but with this
        // class's own mask values.
        char[] chars = s.toCharArray();
        for (int n = 0; n < chars.length; n++)
        {
            int mask;
            switch (n % 5)
            {
                case 0:
                    mask = 35;
                    break;
                case 1:
                    mask = 122;
                    break;
                case 2:
                    mask = 13;
                    break;
                case 3:
                    mask = 78;
                    break;
                default:
                    mask = 99;
                    break;
            }
            chars[n] = (char)(chars[n] ^ mask);
        }
        return new String(chars).intern();
    }
}
