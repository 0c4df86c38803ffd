/*
 * Builds one shared, lazily created set of indexed key names. The static initializer decodes a
 * fixed string table once and assigns eleven of its strings to the public constants. The
 * constructor then joins four other decoded strings with an index to fill the entries. Each
 * instance accessor returns one field of one entry, and each static Shared accessor goes through
 * getInstance, so whichever is called first creates the object. If construction throws,
 * getInstance prints the trace and returns null, and leaves instance unset so the next call tries
 * again.
 */
package com.BrasaLin.Refraction.DelayTime;

public class DelayTimeColumns
{
    public static final String keyAlpha;
    public static final String keyBeta;
    public static final String keyGamma;
    public static final String keyDelta;
    public static final String keyEpsilon;
    public static final String keyZeta;
    public static final String keyEta;
    public static final String keyTheta;
    public static final String keyIota;
    public static final String keyKappa;
    public static final String keyLambda;

    /**
     * Holds the four names built for one index; each is a decoded prefix followed by the index in
     * decimal, so index 12 gives the prefix followed by "12".
     */
    protected class KeyEntry {
        String alpha;
        String beta;
        String gamma;
        String delta;
    }

    public KeyEntry[] entries;

    protected static DelayTimeColumns instance = null;
    public static DelayTimeColumns getInstance() {
        try {
            if (instance == null)
                instance = new DelayTimeColumns();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        return instance;
    }

    protected DelayTimeColumns()
    {
        int[] probe = DelayTimeModel.getFlags();

        // allocate the keys
        entries = new KeyEntry[20];

        // build the indexed key names
        for (int i = 0;i < entries.length;i++)
        {
            // KeyEntry is an inner class, so each one is created through this instance, and a new
            // array starts full of nulls until each slot is assigned here.
            entries[i] = new KeyEntry();

            // The names come from fixed slots of the decoded table, and Java runs the static
            // initializer before any constructor, so strings is always filled by this point.
            entries[i].beta  = strings[8] + Integer.toString(i);
            entries[i].alpha = strings[7] + Integer.toString(i);
            entries[i].gamma = strings[6] + Integer.toString(i);
            entries[i].delta = strings[1] + Integer.toString(i);

            if (probe != null)
                break;
        }
    }

    /**
     * Index i must be within 0 to 19, the length of entries; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public String alphaAt(int i) { return entries[i].alpha; }
    public static String alphaAtShared(int i) { return getInstance().alphaAt(i); }

    public String gammaAt(int i) { return entries[i].gamma; }
    public static String gammaAtShared(int i) { return getInstance().gammaAt(i); }

    public String deltaAt(int i) { return entries[i].delta; }
    public static String deltaAtShared(int i) { return getInstance().deltaAt(i); }

    public String betaAt(int i) { return entries[i].beta; }
    public static String betaAtShared(int i) { return getInstance().betaAt(i); }

    /**
     * Declared after the methods but filled in the static block below; the constant assignments at
     * the end of that block must come after decoding because they read from this array.
     */
    private static final String[] strings;

    static {
        // Strings are stored XOR-encoded in length-prefixed chunks, split over two blocks
        int[] keys = { 59, 84, 118, 26, 104, 91, 91 };
        String[] packedParts = { "", "" };
        char[] firstLengths = { '\r', '\u0019' };
        int[] seeds = { 100, 119 };
        String[] s = new String[15];
        // Pre-filling keeps every slot non-null even when decoding yields fewer than 15 strings.
        java.util.Arrays.fill(s, "");
        int count = 0;
        // Each packed part is a run of chunks: the first chunk's length comes from firstLengths,
        // and the character right after each chunk gives the length of the next one.
        for (int part = 0; part < packedParts.length; part++) {
            String packed = packedParts[part];
            int packedLength = packed.length();
            char chunkLength = firstLengths[part];
            int pos = -1;
            while (true) {
                pos++;
                // With length 13, a chunk covers positions 0 to 12, the next length is read at 13,
                // and the next chunk starts at 14; decoding of a part stops when a chunk would run
                // past the end or the position reaches the end.
                if (pos + chunkLength > packed.length()) break;
                char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
                for (int i = 0; i < chars.length; i++)
                    chars[i] = (char) (chars[i] ^ (seeds[part] ^ keys[i % 7]));
                // count carries over between parts, so the second part's strings follow the first
                // part's in s.
                s[count++] = new String(chars).intern();
                if ((pos += chunkLength) >= packedLength)
                    break;
                chunkLength = packed.charAt(pos);
            }
        }
        strings = s;

        keyZeta    = strings[5];
        keyDelta   = strings[9];
        keyIota    = strings[4];
        keyAlpha   = strings[10];
        keyBeta    = strings[13];
        keyGamma   = strings[11];
        keyLambda  = strings[0];
        keyEpsilon = strings[14];
        keyEta     = strings[12];
        keyTheta   = strings[2];
        keyKappa   = strings[3];
    }
}
