/*
 * Builds a two-tab pane, a header tab and a trace tab, that are both constructed around one Segy
 * object and one Segy_Dictionary created with the pane, so the two tabs work on the same data
 * objects. The tab labels come from a static string table that is filled in before any instance
 * exists. A failure during construction goes to ExceptionMonitor instead of propagating, which
 * leaves the pane with only the tabs added before the failure.
 */
package com.BrasaLin;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.JTabbedPane;

public class AnalysisTabs extends JTabbedPane {

    /**
     * Both tabs receive this reference at construction, so reassigning the field afterwards does
     * not change the object the tabs were given.
     */
    protected Segy segy = new Segy();
    protected Segy_Dictionary dictionary = new Segy_Dictionary();

    protected HeaderTab headerTab;
    protected TraceTab traceTab;

    private static final String[] stringTable;

    // Decodes the XOR-encoded string table.
    static {
        // The loop makes exactly two passes: the first starts at stage -1, falls to default, fills
        // slot 0, sets stage 0 and continues; the second fills slot 1 and breaks.
        String[] strings = new String[2];

        String s = "";
        int stage = -1;
        while (true) {
            char[] chars = s.toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                // The XOR key repeats every five characters, so, for example, position 7 uses the
                // case 2 key.
                switch (pos % 5) {
                    case 0:
                        key = 69;
                        break;
                    case 1:
                        key = 16;
                        break;
                    case 2:
                        key = 126;
                        break;
                    case 3:
                        key = 36;
                        break;
                    default:
                        key = 108;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            String decoded = new String(chars).intern();

            switch (stage) {
                case 0:
                    strings[1] = decoded;
                    break;

                default:
                    strings[0] = decoded;
                    s = "";
                    stage = 0;
                    continue;
            }
            break;
        }
        stringTable = strings;
    }

    public AnalysisTabs() {
        super();
        Exception ex;

        try {
            // Both tabs are built before either is added, so if either constructor throws, no tab
            // is added.
            headerTab = new HeaderTab(segy, dictionary);
            traceTab = new TraceTab(segy, dictionary);

            // Tab index 0 holds the header tab and index 1 holds the trace tab.
            addTab(stringTable[0], headerTab);
            addTab(stringTable[1], traceTab);
        }
        catch (Exception eX) {
            ex = eX;
            ExceptionMonitor.add(ex);
        }
    }
}
