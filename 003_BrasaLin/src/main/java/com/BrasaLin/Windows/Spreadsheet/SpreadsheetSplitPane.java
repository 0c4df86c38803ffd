/*
 * Builds a horizontal split pane with a file chooser and a button on the left and an empty right
 * side, both given a smaller font. A click on the button, or a notification whose source is the
 * chooser, leads to refresh, which reads the chosen file name and checks it against two suffixes.
 * Labels, suffixes and the title, subtitle and tooltip that ApplicationFrame exposes all come from
 * a static table that is decoded once when the class loads.
 */
package com.BrasaLin.Windows.Spreadsheet;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JSplitPane;

public class SpreadsheetSplitPane extends JSplitPane implements ActionListener, GenericObjectListener.Listener, ApplicationFrame  {

    protected FileChooserWidget sheet;        
    protected JButton button;
        
    public SpreadsheetSplitPane() {
        
        super(JSplitPane.HORIZONTAL_SPLIT);
        
        // If building a side fails, the error goes to ExceptionMonitor and is not thrown, so
        // construction still returns a pane that may lack that side.
        try {
            setLeftComponent(buildLeftPane());
            setRightComponent(buildRightPane());
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }
    
    protected JComponent buildLeftPane() {
        
        try {
            LinearLayoutWidget leftPane = LinearLayoutWidget.vert(0, null);
            // The widget is handed this pane, and handleGenericObjectListener acts only when the
            // source is this same instance, so the field must keep the reference.
            sheet = new FileChooserWidget(false, false, 0, strings[1], this);            
            leftPane.addComponent(sheet, 0);
            // This is kept in a field because actionPerformed compares the event source to it by
            // identity.
            button = leftPane.createButton(strings[0], this, 0);                        
            leftPane.addStretch(10);
            Tools_FontChanger.changeSizeOfFont(leftPane, -2, null, true);
            
            return leftPane;
        }
        catch (Exception e) { ExceptionMonitor.add(e); return null; }
    }
    
    protected JComponent buildRightPane() {

        try {
            LinearLayoutWidget rightPane = LinearLayoutWidget.vert(0, null);
            Tools_FontChanger.changeSizeOfFont(rightPane, -2, null, true);
            return rightPane;                
        }
        catch (Exception e) { ExceptionMonitor.add(e); return null; }
    }

    public boolean isAutoRefresh() {
        return true;
    }

    public boolean isConfirmRequired() {
        return true;
    }
    
    public void refresh() {
        try {
            String spreadsheetFileName = sheet.getFileName();
            boolean refereshRequired = false;
            if (spreadsheetFileName.endsWith(strings[2])) refereshRequired = isAutoRefresh();
            if (spreadsheetFileName.endsWith(strings[3])) refereshRequired = isConfirmRequired();
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    // Refreshes only when the notification comes from the sheet widget.
    @Override
    public void handleGenericObjectListener(Object source, Object arg) {
        
        try {
            if (source==sheet) refresh();
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /**
     * Invoked when an action occurs.
     *
     * @param action Describes the event source and the event type.
     */
    @Override
    public void actionPerformed(ActionEvent action) {
        
        try {
            if (action.getSource()==button) refresh();
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }
    
    /**
     * The static block fills this once with seven entries: 0 is the button label, 1 goes to the
     * chooser, 2 and 3 are file suffixes, 4 is the subtitle, 5 the title and 6 the tooltip.
     */
    private static final String[] strings;
    /**
     * This is separate from strings: setStrings and getStrings only swap this array and never
     * change the table that the getters read.
     */
    private static String[] savedStrings;
    public static void setStrings(String[] strings) { savedStrings = strings; }
    public static String[] getStrings() { return savedStrings; }
    @Override
    public String getTitle() {
        return strings[5];
    }

    @Override
    public String getSubtitle() {
        return strings[4];
    }

    @Override
    public String getTooltip() {
        return strings[6];
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    // Decodes the packed string table: length-prefixed chunks in two parts, each part with its own key.
    static {
        String[] decoded = new String[7];
        int i=0;
        setStrings(new String[2]);
        String s = "";
        int l = s.length();
        char chunkLength = '\u0014';
        // Starting at -1 lets the increment at the top of the loop land on 0 for the first chunk,
        // whose length is set here instead of being read from the source.
        int pos = -1;
        int decryptionKey = 39;
        boolean lastPart = false;
        while (true) {
            pos++;
            String chunk = s.substring(pos, pos + chunkLength);
            decoded[i++] = new String(decr(chunk.toCharArray(), decryptionKey)).intern();
            // After each chunk, the character at pos holds the next chunk's length, and the
            // increment on the next pass steps over it.
            if ((pos += chunkLength) < l) {
                chunkLength = s.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            s = "";
            l = s.length();
            chunkLength = '&';
            pos = -1;
            decryptionKey = 118;
            lastPart = true;
        }
        // The field is assigned only after both parts are decoded, so the final field never holds
        // a partly filled array.
        strings = decoded;
    }

    /**
     * Each char is XORed in place with key ^ mask, where mask repeats every 7 positions; with key
     * 39, index 0 uses 39 ^ 92 = 123. The same call applied twice restores the input, and the
     * array passed in is the one returned.
     */
    private static char[] decr(char[] chars, int key) {
        
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0: mask = 92; break;
                case 1: mask = 103; break;
                case 2: mask = 104; break;
                case 3: mask = 57; break;
                case 4: mask = 14; break;
                case 5: mask = 115; break;
                default: mask = 12; break;
            }
            chars[i] = (char)(chars[i] ^ (key ^ mask));
        }
        return chars;
    }   
}
