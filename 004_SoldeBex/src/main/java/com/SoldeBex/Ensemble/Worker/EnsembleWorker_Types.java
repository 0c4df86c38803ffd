/*
 * Supplies eighteen public string constants, each filled in once during class initialization by
 * running a stored literal through the private decode routine. Callers only read the final fields.
 * The routine masks each character with a key that depends on its position.
 */
package com.SoldeBex.Ensemble.Worker;

public class EnsembleWorker_Types
{
    public static final String AVO;
    public static final String Geometry;
    public static final String TimeShift;
    public static final String Filter;
    public static final String Moveout;
    public static final String Selector;
    public static final String Stacks;
    public static final String Attributes;
    public static final String Omega;
    public static final String Decon;
    public static final String Gravity;
    public static final String Output;
    public static final String Noise;
    public static final String Synthetic;
    public static final String FirstBreakPick;
    public static final String Input;
    public static final String ModelTimeShifts;
    public static final String Amplitude;
    
    /**
     * Runs once, before the first read of any field. The compiler requires every final field above
     * to be assigned exactly once in this block, so adding a constant means adding both its
     * declaration and its line here.
     */
    static
    {
        Amplitude = decode("");
        AVO = decode("");
        Geometry = decode("");
        TimeShift = decode("");
        Filter = decode("");
        Moveout = decode("");
        Selector = decode("");
        Stacks = decode("");
        Attributes = decode("");
        Omega = decode("");
        Decon = decode("");
        Gravity = decode("");
        Output = decode("");
        Noise = decode("");
        Synthetic = decode("");
        FirstBreakPick = decode("");
        Input = decode("");
        ModelTimeShifts = decode("");
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String encoded)
    {
        char[] arrayOfChar = encoded.toCharArray();
        for (int m = 0; m < arrayOfChar.length; m++)
        {
            int key;
            // Example: the character at index 12 gives 12 % 5 = 2 and is XORed with 21, the same
            // key as indices 2 and 7.
            switch (m % 5)
            {
            case 0:
                key = 32;
                break;
            case 1:
                key = 95;
                break;
            case 2:
                key = 21;
                break;
            case 3:
                key = 38;
                break;
            default:
                key = 118;
                break;
            }
            // Every key is below 128, so only the low seven bits of each character change and any
            // higher bits pass through untouched.
            arrayOfChar[m] = (char)(arrayOfChar[m] ^ key);
        }
        // Interning makes each result the canonical pooled instance, so equal strings compare
        // identical.
        return new String(arrayOfChar).intern();
    }
}
