/*
 * Holds display settings for first-break picks and a list of pick names marked as required. Style
 * entries carry a name, colour, point size and symbol; they are looked up by name ignoring case
 * and created on first lookup, so add both inserts and updates. The required list accepts or
 * removes names only when they start with a given prefix and skips duplicates that differ only in
 * case. isPickRequired queries that list without any prefix check.
 */
package com.SoldeBex.Ensemble;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;

import java.awt.Color;
import java.util.ArrayList;

public class EnsembleFirstBreakPickPlotData
{
    /**
     * Insertion order is kept, so getEntry(int) indexes follow the order in which names were first
     * looked up.
     */
    protected ArrayList<Entry> entries = new ArrayList<>();
    protected ArrayList<String> requiredPicks = new ArrayList<>();

    public int size()
    {
        return entries.size();
    }

    public Entry getEntry(int index)
    {
        return entries.get(index);
    }

    public void clear()
    {
        entries.clear();
    }

    /**
     * These defaults apply to any entry created by a name lookup until add sets its fields.
     */
    public static class Entry
    {
        public String name = "";
        public Color color = Color.RED;
        public int size = 9;
        public Java2D_PointSymbol symbol = Java2D_PointSymbol.X;
    }

    /**
     * For an existing entry whose name matches in any case, the entry keeps its original spelling
     * and only its style is replaced.
     */
    public void add(String name, Color color, int pointSize, Java2D_PointSymbol symbolType)
    {
        try
        {
            Entry e = getEntry(name);
            e.symbol = symbolType;
            e.color = color;
            e.size = pointSize;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Linear case-insensitive search; a miss appends a new entry with default style, so a caller
     * gets an entry unless an exception is logged, in which case null is returned.
     */
    public Entry getEntry(String name)
    {
        try
        {
            for(Entry e : entries)
            {
                if(e.name.equalsIgnoreCase(name))
                {
                    return e;
                }
            }

            Entry entry = new Entry();
            entries.add(entry);
            entry.name = name;
            return entry;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    /**
     * Two name prefixes: index 0 gates addRequiredPick and index 1 gates removeRequiredPick.
     */
    private static final String[] lookupStrings;

    // Decodes the pick name prefixes.
    static
    {
        String[] strings = new String[2];
        java.util.Arrays.fill(strings, "");
        int stringIndex = 0;
        String text = "";
        int textLength = "".length();
        char chunkLength = 4;
        int position = -1;

        while (true)
        {
            position++;
            if (position + chunkLength > textLength) { lookupStrings = strings; break; }
            char[] charBuffer = text.substring(position, position + chunkLength).toCharArray();

            for (int k = 0; k < charBuffer.length; k++)
            {
                int mask;
                switch (k % 7)
                {
                    case 0:
                        mask = 118;
                        break;
                    case 1:
                        mask = 61;
                        break;
                    case 2:
                        mask = 18;
                        break;
                    case 3:
                        mask = 41;
                        break;
                    case 4:
                        mask = 77;
                        break;
                    case 5:
                        mask = 83;
                        break;
                    default:
                        mask = 8;
                        break;
                }
                charBuffer[k] = (char) (charBuffer[k] ^ (11 ^ mask));
            }

            String decoded = new String(charBuffer).intern();
            strings[stringIndex++] = decoded;
            position += chunkLength;

            if (position < textLength)
            {
                chunkLength = text.charAt(position);
                continue;
            }

            lookupStrings = strings;
            break;
        }
    }

    /**
     * Names without the required prefix are ignored silently; a null name throws inside the try
     * and is only logged.
     */
    public void addRequiredPick(String name)
    {
        try
        {
            if (!name.startsWith(lookupStrings[0]))
            {
                return;
            }

            // A name that differs only in case from a stored one is not added again, so the first
            // spelling added is the one kept.
            for(String pick : requiredPicks)
            {
                if(pick.equalsIgnoreCase(name))
                {
                    return;
                }
            }

            requiredPicks.add(name);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void clearRequiredList()
    {
        requiredPicks.clear();
    }

    public void removeRequiredPick(String name)
    {
        try
        {
            if (!name.startsWith(lookupStrings[1]))
            {
                return;
            }

            // Walks backwards so that removing at i does not shift the entries still to be
            // visited; every case-insensitive match is removed.
            for(int i = requiredPicks.size() - 1; i >= 0; i--)
            {
                String pick = requiredPicks.get(i);

                if(pick.equalsIgnoreCase(name))
                {
                    requiredPicks.remove(i);
                }
            }
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Unlike add and remove, no prefix is checked here; a null name matches nothing and returns
     * false.
     */
    public boolean isPickRequired(String name)
    {
        try
        {
            for(String pick : requiredPicks)
            {
                if(pick.equalsIgnoreCase(name))
                {
                    return true;
                }
            }
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }

        return false;
    }
}
