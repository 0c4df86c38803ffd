/*
 * Holds a fixed set of string constants. Each is computed once, when the class is initialized, by
 * passing a stored literal through the private decode routine, and callers then read the public
 * final fields directly.
 */
package com.SoldeBex.Ensemble.Worker;

public class EnsembleWorker_CommonNames
{

    public static final String EnsembleWorker_DelayTimeShifts;
    public static final String EnsembleWorker_ButterworthLowPass;
    public static final String EnsembleWorker_ApplyLinearMoveout;
    public static final String EnsembleWorker_ApplyMoveoutTrend;
    public static final String EnsembleWorker_NearestTimePicker;
    public static final String EnsembleWorker_ThresholdPicker;
    
    static
    {
        // The static block runs once, before any of these fields is first read. Each final field
        // must be assigned exactly once here, so a new constant needs both a declaration and an
        // assignment.
        EnsembleWorker_ApplyMoveoutTrend = decode("");
        EnsembleWorker_ApplyLinearMoveout = decode("");
        EnsembleWorker_ButterworthLowPass = decode("");
        EnsembleWorker_DelayTimeShifts = decode("");
        EnsembleWorker_ThresholdPicker = decode("");
        EnsembleWorker_NearestTimePicker = decode("");
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String encoded)
    {
        char[] arrayOfChar = encoded.toCharArray();
        for (int m = 0; m < arrayOfChar.length; m++)
        {
            int key;
            // The key cycles by character position, so indices 0 and 5 share a key and index 7
            // takes the key for remainder 2. Applying the same XOR twice restores the input.
            switch (m % 5)
            {
            case 0:
                key = 96;
                break;
            case 1:
                key = 93;
                break;
            case 2:
                key = 77;
                break;
            case 3:
                key = 32;
                break;
            default:
                key = 52;
                break;
            }
            arrayOfChar[m] = (char)(arrayOfChar[m] ^ key);
        }
        // Interning returns the pooled canonical instance, so equal results share identity.
        return new String(arrayOfChar).intern();
    }
}
