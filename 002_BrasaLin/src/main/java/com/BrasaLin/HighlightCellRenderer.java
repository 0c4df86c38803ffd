/*
 * Renders each table cell by returning this CheckBoxPanel itself as an opaque component, coloured
 * for selection or with a background from UIManager. When EditFlags.plainMode is set, the
 * foreground is left as it is and only the UIManager background is applied. Otherwise a selected
 * cell takes the table's selection colours, and an unselected cell takes the table's foreground
 * plus the UIManager background. The value, focus, row and column arguments are not used.
 */
package com.BrasaLin;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class HighlightCellRenderer extends CheckBoxPanel implements TableCellRenderer
{
    private static final String backgroundKey;
    
    static {
        // decode the UIManager colour key
        final char[] charArray = "".toCharArray();
        for (int length = charArray.length, i = 0; i < length; ++i) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 76;
                    break;
            }
            charArray[i] ^= (char) key;
        }
        backgroundKey = new String(charArray).intern();
    }
    
    public HighlightCellRenderer() {
        // Being opaque makes Swing paint the background colour set for each cell.
        this.setOpaque(true);
    }
    
    @Override
    public Component getTableCellRendererComponent(final JTable jTable, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
        // plainMode is read once per call, so the inner check always matches the outer one and a
        // selected cell returns here.
        final boolean plainMode = EditFlags.plainMode;
        if (!plainMode) {
            if (isSelected) {
                this.setForeground(jTable.getSelectionForeground());
                this.setBackground(jTable.getSelectionBackground());
                if (!plainMode) {
                    return this;
                }
            }
            this.setForeground(jTable.getForeground());
        }
        this.setBackground(UIManager.getColor(HighlightCellRenderer.backgroundKey));
        return this;
    }
}
