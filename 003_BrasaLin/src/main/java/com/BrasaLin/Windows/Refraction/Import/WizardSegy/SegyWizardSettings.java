/*
 * Holds the settings that the Segy import wizard pages share, including the dictionary, and the
 * constructor supplies their defaults. loadParameters and saveParameters copy most fields to and
 * from a ParameterTree, using keys taken from a decoded string table. These two methods do not
 * store layers, dirty, busy, stackCount, skipHeader, firstTrace, traceLimit, groupIndex or
 * fileIndex. The static initializer sets a default name to null, and setDefaultName can change it;
 * when it is non-null, the constructor replaces the RefractionModel contexts, and the file page's
 * completeness check also reads it.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionModel;

import java.util.ArrayList;

/*
 * Settings shared by the pages of the Segy import wizard.
 */
public class SegyWizardSettings
{
    public String name;
    public ArrayList<Layer> layers;

    /**
     * Trace and geophone choice for one layer; a new layer starts with every trace number at 1 and
     * with empty geophone ids and shot key.
     */
    public static class Layer
    {
        public Layer()
        {
            trace1 = shotTrace1 = trace2 = shotTrace2 = 1;
            geophoneId1 = geophoneId2 = "";
            shotX_Key = "";
        }
        public int trace1;
        public int shotTrace1;
        public int trace2;
        public int shotTrace2;
        public String geophoneId1;
        public String geophoneId2;
        public String shotX_Key;
    }

    public String unit;
    public String format;
    /**
     * Null until loaded; saveParameters writes it only when it is non-null.
     */
    public ArrayList<String> stringValues;
    public Segy_Dictionary dictionary;
    public boolean dirty;
    public boolean busy;

    public int stackCount;
    public boolean autoScale;
    public boolean reverseOrder;
    public float offsetMax;
    public float sampleInterval;
    public boolean applyGain;
    public float velocityMax;
    public float velocityMin;

    public boolean muteEnabled;
    public float timeWindow;
    public float timeStep;
    public boolean skipHeader;
    public int firstTrace;
    public int traceLimit;
    public boolean useFilter;
    public float startTime;
    public float endTime;
    public boolean interpolate;

    public float taperLength;
    public int groupIndex;
    public int fileIndex;

    public SegyWizardSettings()
    {
        // Read first, so the context reset at the end depends on the static value at construction
        // time.
        String activeName = getDefaultName();
        layers = new ArrayList<>();

        unit = strings[0];
        format = strings[13];
        stringValues = null;
        // Each settings object gets its own new dictionary, which the file page later fills or
        // replaces.
        dictionary = new Segy_Dictionary();
        dirty = false;
        busy = false;

        stackCount = 2;
        autoScale = false;
        reverseOrder = false;
        offsetMax = 2000;
        sampleInterval = 4;

        applyGain = false;
        velocityMax = 5000;
        velocityMin = 200;

        muteEnabled = false;
        timeWindow = 100;
        timeStep = 10;
        skipHeader = false;
        firstTrace = 0;
        traceLimit = 50000;

        useFilter = false;
        startTime = 0;
        endTime = 50000;
        interpolate = false;
        taperLength = 25;

        groupIndex = 0;
        fileIndex = 0;

        if (activeName != null)
        {
            // Replaces the model contexts with a one-element array whose only slot is null.
            RefractionModel.setContexts(new RefractionModel[1]);
        }
    }

    public void loadParameters(ParameterTree tree)
    {
        try
        {
            // Each read has its own fallback, and some differ from the constructor defaults:
            // offsetMax falls back to 1000 but starts at 2000, velocityMin to 300 against 200,
            // timeWindow to 10 against 100, endTime to 10000 against 50000, and autoScale to true
            // against false.
            name = tree.string_get(strings[9], strings[43]);
            unit = tree.string_get(strings[25], strings[34]);
            format = tree.string_get(strings[15], strings[34]);
            stringValues = tree.stringList_get(strings[36]);
            String fileName = tree.string_get(strings[22], strings[34]);
            // The stored name goes to the dictionary the same way the file page's open button
            // passes a chosen file.
            dictionary.setOpenFileName(fileName);

            // Stored as double and narrowed to float.
            taperLength = (float) tree.double_get(strings[35], 25.0);
            offsetMax = (float) tree.double_get(strings[18], 1000.0);
            sampleInterval = (float) tree.double_get(strings[4], 4.0);
            velocityMax = (float) tree.double_get(strings[14], 5000.0);
            velocityMin = (float) tree.double_get(strings[21], 300.0);
            timeWindow = (float) tree.double_get(strings[41], 10.0);
            timeStep = (float) tree.double_get(strings[12], 10.0);
            startTime = (float) tree.double_get(strings[16], 0.0);
            endTime = (float) tree.double_get(strings[27], 10000.0);

            interpolate = tree.bool_get(strings[19], false);
            autoScale = tree.bool_get(strings[28], true);
            reverseOrder = tree.bool_get(strings[5], false);
            applyGain = tree.bool_get(strings[8], false);
            muteEnabled = tree.bool_get(strings[10], false);
            useFilter = tree.bool_get(strings[17], false);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }

    }

    public void saveParameters(ParameterTree tree)
    {
        try
        {
            tree.string_put(strings[32], name);
            tree.string_put(strings[1], unit);
            tree.string_put(strings[33], format);
            // Skipped when null, so no list entry is written.
            if (stringValues != null)
            {
                tree.stringList_put(strings[2], stringValues);
            }
            // Only the dictionary's file name is stored, not its entries.
            tree.string_put(strings[37], dictionary.getFileName());

            // Each float widens to double without loss.
            tree.double_put(strings[39], taperLength);
            tree.double_put(strings[23], offsetMax);
            tree.double_put(strings[38], sampleInterval);
            tree.double_put(strings[40], velocityMax);
            tree.double_put(strings[24], velocityMin);
            tree.double_put(strings[11], timeWindow);
            tree.double_put(strings[20], timeStep);
            tree.double_put(strings[26], startTime);
            tree.double_put(strings[29], endTime);
            tree.bool_put(strings[30], interpolate);
            tree.bool_put(strings[6], autoScale);
            tree.bool_put(strings[7], reverseOrder);
            tree.bool_put(strings[3], applyGain);
            tree.bool_put(strings[42], muteEnabled);
            tree.bool_put(strings[31], useFilter);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * One process-wide value, shared by every instance and by the file page's completeness check.
     */
    private static String defaultName;
    public static void setDefaultName(String value)
    {
        defaultName = value;
    }
    public static String getDefaultName()
    {
        return defaultName;
    }

    /**
     * Mask that unpack cycles over each decoded string.
     */
    private static final int[] MASK = { 12, 63, 15, 72, 91, 90, 23 };

    private static final String[] strings;
    static
    {
        // Set to null on class load, so the constructor skips the context reset unless
        // setDefaultName is called later.
        setDefaultName(null);
        String[] s = new String[44];
        // Filled in advance so that slots the decoded blocks do not reach hold empty strings
        // rather than null.
        java.util.Arrays.fill(s, "");
        int count = unpack("", 6, 87, s, 0);
        unpack("", 9, 3, s, count);
        strings = s;
    }

    /*
     * Decodes a block of length-prefixed strings into target, starting at index;
     * returns the next free index.
     */
    private static int unpack(String packed, int length, int key, String[] target, int index)
    {
        int pos = 0;
        while (true)
        {
            // Unlike the file page's decoder, a block that would run past the end of packed stops
            // decoding and returns the current index.
            if (pos + length > packed.length()) return index;
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            for (int k = 0; k < chars.length; k++)
            {
                // XORed with the key and with the mask entry at k modulo 7.
                chars[k] ^= key ^ MASK[k % MASK.length];
            }
            target[index++] = new String(chars).intern();
            pos += length;
            if (pos >= packed.length())
            {
                return index;
            }
            // The char after each block gives the next block's length, read as a number.
            length = packed.charAt(pos);
            pos++;
        }
    }
}
