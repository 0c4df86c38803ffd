/*
 * Lazily builds one shared set of ImageIcons from classpath resources and hands them out through
 * static getters. The class initializer first fills the strings table: entry 0 is a path prefix
 * and entries 1 to 7 name the individual images. The protected constructor then resolves each name
 * through loadResource and wraps the URL in an ImageIcon. getInstance creates that object on first
 * use, so the table is always filled before any icon is loaded. Failures are passed to
 * ExceptionMonitor rather than thrown, so icon fields can be left null.
 */
package com.BrasaLin.Windows.Icons;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.net.URL;

import javax.swing.ImageIcon;

public class StandardIcons
{
    protected ImageIcon backIcon;
    protected ImageIcon forwardIcon;
    protected ImageIcon homeIcon;
    protected ImageIcon refreshIcon;
    protected ImageIcon searchIcon;
    protected ImageIcon helpIcon;
    protected ImageIcon newIcon;

    protected static StandardIcons instance = null;

    /**
     * Decoded resource strings, filled once by the static block below; the constructor reads
     * indices 1 to 7 and loadResource reads index 0.
     */
    private static final String[] strings;

    // Decodes the encoded resource names in two blocks, each part prefixed by its length
    static
    {
        // Pre-filling every slot means a slot the data does not reach holds an empty string rather
        // than null.
        String[] decoded = new String[8];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        // The loaded flag is reset in the class initializer, before any instance exists.
        setLoaded(false);
        String data = "";
        int length = data.length();
        // Length of the first part of the first block; each later part's length is read from the
        // character that follows the previous part.
        char partLength = ' ';
        int key = 46;
        boolean lastBlock = false;
        // Starts at -1 because every pass first advances one position to step over the length
        // character.
        int pos = -1;
        while (true)
        {
            pos++;
            // Stops before substring would run past the end of the data, so a short or truncated
            // block ends decoding instead of throwing.
            if (pos + partLength > data.length()) break;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            for (int k = 0; k < chars.length; k++)
            {
                int mask;
                // The mask repeats every seven characters within a part and is combined with the
                // block key; XOR with the same value undoes itself.
                switch (k % 7)
                {
                    case 0:
                        mask = 65;
                        break;
                    case 1:
                        mask = 103;
                        break;
                    case 2:
                        mask = 9;
                        break;
                    case 3:
                        mask = 79;
                        break;
                    case 4:
                        mask = 109;
                        break;
                    case 5:
                        mask = 23;
                        break;
                    default:
                        mask = 104;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            // If characters remain, the next one gives the next part's length; otherwise the loop
            // either switches to the second block with its own key and first length, or stops
            // after that block.
            if (pos < length)
            {
                partLength = data.charAt(pos);
            }
            else if (lastBlock)
            {
                break;
            }
            else
            {
                data = "";
                length = data.length();
                partLength = '\b';
                pos = -1;
                key = 73;
                lastBlock = true;
            }
        }
        strings = decoded;
    }

    public URL loadResource(String name)
    {
        URL res = null;
        String url;
        try
        {
            // The name is appended to the shared prefix; Class.getResource resolves a path without
            // a leading slash relative to this class's package and returns null when nothing is
            // found.
            url = strings[0] + name;
            res = StandardIcons.class.getResource(url);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return res;
    }

    public static ImageIcon getBackIcon()
    {
        return getInstance().refreshIcon;
    }

    public static ImageIcon getForwardIcon()
    {
        return getInstance().searchIcon;
    }

    public static ImageIcon getHomeIcon()
    {
        return getInstance().backIcon;
    }

    public static ImageIcon getRefreshIcon()
    {
        return getInstance().forwardIcon;
    }

    public static ImageIcon getSearchIcon()
    {
        return getInstance().homeIcon;
    }

    public static ImageIcon getHelpIcon()
    {
        return getInstance().helpIcon;
    }

    public static ImageIcon getNewIcon()
    {
        return getInstance().newIcon;
    }

    protected StandardIcons()
    {
        try
        {
            // If any load yields a null URL, the ImageIcon constructor throws, the exception is
            // recorded, and that field and every field assigned after it stay null.
            backIcon = new ImageIcon(loadResource(strings[6]));
            homeIcon = new ImageIcon(loadResource(strings[5]));
            forwardIcon = new ImageIcon(loadResource(strings[4]));
            refreshIcon = new ImageIcon(loadResource(strings[3]));
            searchIcon = new ImageIcon(loadResource(strings[1]));
            helpIcon = new ImageIcon(loadResource(strings[7]));
            newIcon = new ImageIcon(loadResource(strings[2]));
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public static StandardIcons getInstance()
    {
        StandardIcons res = null;
        try
        {
            if (instance == null) instance = new StandardIcons();
            res = instance;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return res;
    }

    private static boolean loaded = false;

    public static void setLoaded(boolean loaded)
    {
        StandardIcons.loaded = loaded;
    }

    public static boolean isLoaded()
    {
        return loaded;
    }

    /**
     * Plain negation of isLoaded.
     */
    public static boolean isNotLoaded()
    {
        boolean res = true;
        if(isLoaded()) res = false;
        return res;
    }

}
