/*
 * Holds every option of a SEG-Y refraction import in public fields, with defaults set by the
 * constructor. load and save copy a subset of those fields to and from a ParameterTree under keys
 * taken from the STRINGS table. A static block fills that table with decodeStrings before any
 * instance exists. The static default directory is shared by all instances and by the file wizard
 * page. The constructor acts on it only if setDefaultDirectory has been given a non-null value
 * before construction.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionModel;

import java.util.ArrayList;

/**
 * Container for all import settings
 */
public class ImportSettings
{
    /**
     * File dictionary information
     */
    public Segy_Dictionary dictionary;

    /**
     * Should the parse be strict?
     */
    public boolean strictParsing;

    /**
     * Should the parse be verbose?
     */
    public boolean verbose;

    /**
     * Header fields
     */
    public ArrayList<SegyField> headerFields = new ArrayList<SegyField>();

    /**
     * Import settings
     */
    public String title;
    public String category;
    public String description;
    public ArrayList<String> extraKeys;

    /**
     * Number of bytes per sample
     */
    public int bytesPerSample;

    /**
     * Detect settings automatically?
     */
    public boolean autoDetect;

    /**
     * Display previews?
     */
    public boolean showPreview;

    /**
     * Maximum offset and offset step
     */
    public float maxOffset;
    public float offsetStep;

    /**
     * Skip the header?
     */
    public boolean skipHeader;

    /**
     * Time window for each trace
     */
    public float timeWindow;

    /**
     * Delay time for each trace
     */
    public float delayTime;

    /**
     * Just keep going on file errors?
     */
    public boolean ignoreErrors;

    /**
     * Space between receivers
     */
    public float traceSpacing;

    /**
     * Space between sources
     */
    public float shotSpacing;

    public boolean useCache;

    /**
     * First trace to import
     */
    public int firstTrace;

    /**
     * Maximum number of traces to import
     */
    public int maxTraces;

    /**
     * Compressed file?
     */
    public boolean compressed;

    /**
     * Start offset
     */
    public float startOffset;

    /**
     * End offset
     */
    public float endOffset;

    /**
     * Flip polarity of waveforms?
     */
    public boolean flipPolarity;

    /**
     * Sampling rate
     */
    public float sampleRate;

    /**
     * Header offset
     */
    public int headerOffset;

    /**
     * Byte order
     */
    public int byteOrder;

    /**
     * Create a new import settings instance
     */
    public ImportSettings()
    {
        // Category and description come from STRINGS, already filled because the array initializer
        // and static block run at class initialization. title stays null until load assigns it.
        // timeWindow below is 5 * 1000 = 5000.
        this.category = ImportSettings.STRINGS[10];
        this.description = ImportSettings.STRINGS[30];
        this.extraKeys = null;
        this.dictionary = new Segy_Dictionary();
        this.strictParsing = false;
        // The directory is read before the fields are set but only tested at the end. Since the
        // static block stores null, it is non-null only after a later setDefaultDirectory call
        // with a non-null value.
        String defDir = getDefaultDirectory();
        this.verbose = false;
        this.bytesPerSample = 2;
        this.autoDetect = false;
        this.showPreview = false;
        this.maxOffset = 2000;
        this.offsetStep = 4;
        this.skipHeader = false;
        this.timeWindow = 5 * 1000;
        this.delayTime = 200;
        this.ignoreErrors = false;
        this.traceSpacing = 100;
        this.shotSpacing = 10;
        this.useCache = false;
        this.firstTrace = 0;
        this.maxTraces = 50000;
        this.compressed = false;
        this.startOffset = 0;
        this.endOffset = 50000;
        this.flipPolarity = false;
        this.sampleRate = 25;
        this.headerOffset = 0;
        this.byteOrder = 0;

        // With a default directory present, RefractionModel gets a new three-element array whose
        // entries are all null, discarding whatever models it held.
        if (defDir != null)
        {
            RefractionModel.setModels(new RefractionModel[3]);
        }
    }

    /**
     * Load settings from a parameter file
     *
     * @param pf Parameter file
     */
    public void load(ParameterTree pf)
    {
        // All reads share one try block. The first exception is handed to ExceptionMonitor and
        // ends the method, so fields assigned before it keep their new values and later fields
        // keep their old ones. strictParsing, verbose, bytesPerSample, useCache, firstTrace,
        // maxTraces, headerOffset, byteOrder and headerFields are never read here.
        try
        {
            title = pf.string_get(ImportSettings.STRINGS[34], ImportSettings.STRINGS[37]);
            category = pf.string_get(ImportSettings.STRINGS[42], ImportSettings.STRINGS[5]);
            description = pf.string_get(ImportSettings.STRINGS[22], ImportSettings.STRINGS[5]);
            extraKeys = pf.stringList_get(ImportSettings.STRINGS[21]);
            String fileName = pf.string_get(ImportSettings.STRINGS[17], ImportSettings.STRINGS[5]);
            // The file name is kept only inside the dictionary, through setOpenFileName; no field
            // of this class stores it.
            dictionary.setOpenFileName(fileName);
            // Each numeric value is read as a double and narrowed to float, so precision beyond
            // float is lost.
            sampleRate = (float) pf.double_get(ImportSettings.STRINGS[27], 25);
            maxOffset = (float) pf.double_get(ImportSettings.STRINGS[35], 1000);
            offsetStep = (float) pf.double_get(ImportSettings.STRINGS[18], 4);
            timeWindow = (float) pf.double_get(ImportSettings.STRINGS[14], 5.0 * 1000);
            delayTime = (float) pf.double_get(ImportSettings.STRINGS[2], 300);
            traceSpacing = (float) pf.double_get(ImportSettings.STRINGS[43], 10);
            shotSpacing = (float) pf.double_get(ImportSettings.STRINGS[6], 10);
            startOffset = (float) pf.double_get(ImportSettings.STRINGS[7], 0);
            endOffset = (float) pf.double_get(ImportSettings.STRINGS[24], 10 * 1000);
            flipPolarity = pf.bool_get(ImportSettings.STRINGS[38], false);
            autoDetect = pf.bool_get(ImportSettings.STRINGS[15], true);
            showPreview = pf.bool_get(ImportSettings.STRINGS[13], false);
            skipHeader = pf.bool_get(ImportSettings.STRINGS[8], false);
            ignoreErrors = pf.bool_get(ImportSettings.STRINGS[23], false);
            compressed = pf.bool_get(ImportSettings.STRINGS[40], false);
        } catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Save settings to a parameter file
     *
     * @param pf Parameter file
     */
    public void save(ParameterTree pf)
    {
        // The nested try sends any failure among the title, category, description and extraKeys
        // puts through wrapException and rethrows it. The outer catch then records it, and every
        // put after that point is skipped.
        try
        {
            try
            {
                pf.string_put(ImportSettings.STRINGS[29], title);
                pf.string_put(ImportSettings.STRINGS[25], category);
                pf.string_put(ImportSettings.STRINGS[26], description);

                // When extraKeys is null, no list entry is written at all.
                if (extraKeys != null)
                    pf.stringList_put(ImportSettings.STRINGS[0], extraKeys);

            } catch (Exception ex)
            {
                throw wrapException(ex);
            }
            // The name is read back from the dictionary, so save records whichever file the
            // dictionary currently names.
            pf.string_put(ImportSettings.STRINGS[3], dictionary.getFileName());
            pf.double_put(ImportSettings.STRINGS[31], sampleRate);
            pf.double_put(ImportSettings.STRINGS[32], maxOffset);
            pf.double_put(ImportSettings.STRINGS[11], offsetStep);
            pf.double_put(ImportSettings.STRINGS[33], timeWindow);
            pf.double_put(ImportSettings.STRINGS[9], delayTime);
            pf.double_put(ImportSettings.STRINGS[1], traceSpacing);
            pf.double_put(ImportSettings.STRINGS[36], shotSpacing);
            pf.double_put(ImportSettings.STRINGS[39], startOffset);
            pf.double_put(ImportSettings.STRINGS[12], endOffset);
            pf.bool_put(ImportSettings.STRINGS[41], flipPolarity);
            pf.bool_put(ImportSettings.STRINGS[4], autoDetect);
            pf.bool_put(ImportSettings.STRINGS[19], showPreview);
            pf.bool_put(ImportSettings.STRINGS[20], skipHeader);
            pf.bool_put(ImportSettings.STRINGS[28], ignoreErrors);
            pf.bool_put(ImportSettings.STRINGS[16], compressed);
        } catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Default directory name
     */
    private static String defaultDirectory;

    /**
     * Set the default directory
     *
     * @param value new value
     */
    public static void setDefaultDirectory(String value)
    {
        defaultDirectory = value;
    }

    /**
     * Get the default directory
     *
     * @return the default directory
     */
    public static String getDefaultDirectory()
    {
        return defaultDirectory;
    }

    // The settings item being reloaded, null when none: the option panels stop filling their rows while one is.
    protected static String reloadItem = null;

    public static String reloadItem()
    {
        return reloadItem;
    }

    /**
     * Header field
     */
    public static class SegyField
    {
        /**
         * Every field starts at 1 and each string at empty, not null, through the constructor. The
         * bounds start at plus or minus 999999999, which fit in an int.
         */
        public int format;

        public int start;

        public int length;

        public int scale;

        public String name;

        public String label;

        public String unit;

        public int lowerBound = -999999999, upperBound = 999999999;

        public SegyField()
        {
            this.start = 1;
            this.length = 1;
            this.scale = 1;
            this.format = 1;
            this.name = "";
            this.label = "";
            this.unit = "";
        }
    }

    /**
     * Returns the same exception object, so the rethrow in save keeps the original type and stack
     * trace.
     */
    private static Exception wrapException(Exception e0)
    {
        Exception e1 = e0;
        return e1;
    }

    /**
     * Holds 44 slots, each initially the same empty string until decodeStrings overwrites it.
     * Indexes used by the constructor, load and save must stay below 44.
     */
    private static final String[] STRINGS = java.util.Collections.nCopies(44, "").toArray(new String[0]);

    /**
     * Runs once at class load, after STRINGS is created because it follows it in the source. The
     * second call starts at the index returned by the first, so the two tables fill consecutive
     * slots with different keys.
     */
    static
    {
        setDefaultDirectory(null);
        int count = decodeStrings("", 5, 58, 0);
        decodeStrings("", 5, 107, count);
    }

    /**
     * Decodes a string table into STRINGS; every chunk after the first is
     * preceded by a character holding its length.
     *
     * @return the next free index
     */
    private static int decodeStrings(String data, int firstLength, int key, int index)
    {
        // The first chunk is firstLength characters long. After each chunk, the character at pos
        // gives the next chunk's length and is skipped. Each decoded chunk fills the next slot,
        // and the loop ends once pos reaches the end of data.
        int pos = 0;
        int length = firstLength;
        while (true)
        {
            // A chunk that would run past the end of data yields an empty string instead of an
            // exception.
            char[] chars = (pos + length <= data.length() ? data.substring(pos, pos + length) : "").toCharArray();
            for (int i = 0; i < chars.length; i++)
                chars[i] = (char) (chars[i] ^ (key ^ positionKey(i)));
            // Producing more chunks than STRINGS has slots would throw
            // ArrayIndexOutOfBoundsException and fail class initialization.
            STRINGS[index++] = new String(chars).intern();
            pos += length;
            if (pos >= data.length())
                return index;
            // The length is the character's own numeric value, so one chunk can span up to 65535
            // characters.
            length = data.charAt(pos);
            pos++;
        }
    }

    private static int positionKey(int position)
    {
        // Only position modulo 7 matters, so positions 0, 7 and 14 all give 70.
        switch (position % 7)
        {
            case 0:
                return 70;
            case 1:
                return 74;
            case 2:
                return 89;
            case 3:
                return 119;
            case 4:
                return 105;
            case 5:
                return 22;
            default:
                return 63;
        }
    }
}
