/*
 * Builds a tabbed pane with four tabs: an overview panel, release notes, a column-width table and
 * a scrolling list bound to the shared change-log list model. Its ComponentInfo answers come from
 * a decoded string table, with title and description sharing one entry. Any constructor failure is
 * printed, and tabs added before it stay in place.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ChangeLog_Flatirons;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class ChangeLogPane extends JTabbedPane implements ComponentInfo
{
    private static final String[] STRINGS;
    static {
        String[] encoded={"","","","","",""};
        STRINGS=new String[encoded.length];
        for (int i=0; i<encoded.length; i++)
            STRINGS[i]=decode(encoded[i]);
    }

    // Undo the XOR applied to the stored text
    private static String decode(String text)
    {
        char[] chars=text.toCharArray();
        for (int i=0; i<chars.length; i++) {
            int key;
            // Same five-position cycling XOR as elsewhere: the key repeats every five characters.
            switch (i%5) {
                case 0:  key=52;  break;
                case 1:  key=39;  break;
                case 2:  key=20;  break;
                case 3:  key=122; break;
                default: key=4;   break;
            }
            chars[i]=(char)(chars[i]^key);
        }
        return new String(chars).intern();
    }

    @Override public String getDetail() {return STRINGS[1];}
    @Override public String getTitle() {return STRINGS[0];}
    @Override public String getDescription() {return STRINGS[0];}
    @Override public boolean isAvailable() {return true;}

    
    public ChangeLogPane()
    {
        try {
            addTab(STRINGS[2],new OverviewPanel());
            addTab(STRINGS[5],new ReleaseNotesPanel());
            addTab(STRINGS[4],new ColumnWidthTable());
            
            JList list=new JList();
            // The list uses the singleton's model directly, so entries added to that model appear
            // without rebuilding this pane.
            list.setModel(ChangeLog_Flatirons.singleton().getListModel());
            JScrollPane scr=new JScrollPane();
            scr.getViewport().setView(list);
            addTab(STRINGS[3],scr);
        } catch (Exception e) { e.printStackTrace(); }
    }
}
