/*
 * Builds a two-tab Swing pane where the header panel and the data panel share one Segy object and
 * one Segy_Dictionary, so both views work on the same state. The tab titles come from a static
 * array that is filled when the class loads, before any constructor runs. Errors during
 * construction go to ExceptionMonitor instead of propagating, which can leave the pane with fewer
 * tabs.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.JTabbedPane;

public class SegyTabbedPane extends JTabbedPane{
    
    protected Segy                              segy                = new Segy();
    protected Segy_Dictionary                   segyDictionary      = new Segy_Dictionary();
    
    protected SegyHeaderPanel                   headerPanel;
    protected SegyDataPanel                     dataPanel;
    
    
    // Constructor
    
    public SegyTabbedPane()
    {
        try{
            // Both panels receive the same segy and segyDictionary instances, so neither panel
            // owns a private copy.
            headerPanel         = new SegyHeaderPanel(segy, segyDictionary);
            dataPanel           = new SegyDataPanel(segy, segyDictionary);
            
            // Indices 0 and 1 of tabTitles are both assigned by the static initializer before this
            // constructor can run.
            addTab( tabTitles[0], headerPanel );
            addTab( tabTitles[1], dataPanel );
            

        } catch (Exception ex){ExceptionMonitor.add(ex);}
    }
    
    
    
    private static final String[] tabTitles;
    
    // Decodes the tab titles from length-prefixed encoded chunks.
    static {
        String[] decoded = new String[2];
        // Pre-filling every slot keeps each title non-null for addTab, even when fewer chunks are
        // decoded than the array holds.
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int chunkLength = '"';
        int pos = 0;
        while (true) {
            // A chunk that would run past the end of the input yields no characters instead of
            // throwing.
            char[] chars = (pos + chunkLength <= encoded.length() ? encoded.substring(pos, pos + chunkLength) : "").toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:  mask = 88;  break;
                    case 1:  mask = 94;  break;
                    case 2:  mask = 115; break;
                    case 3:  mask = 3;   break;
                    case 4:  mask = 81;  break;
                    case 5:  mask = 115; break;
                    default: mask = 82;  break;
                }
                // Each character is XORed with a mask that cycles every seven positions, combined
                // with a fixed key.
                chars[i] = (char) (chars[i] ^ (36 ^ mask));
            }
            // At most two chunks fit, since the decoded array has length 2.
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= encoded.length()) {
                break;
            }
            // The character after each chunk gives the length of the next chunk.
            chunkLength = encoded.charAt(pos);
            pos++;
        }
        tabTitles = decoded;
    }
    
}
