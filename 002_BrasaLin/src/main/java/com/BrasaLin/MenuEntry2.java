/*
 * A JMenuItem that keeps a title and tooltip string in public fields set by its constructor.
 */
package com.BrasaLin;

import javax.swing.JMenuItem;

public class MenuEntry2 extends JMenuItem
{
    public String title;
    public String tooltip;
    
    public MenuEntry2(final String title, final String tooltip) {
        super();
        this.title = "";
        this.tooltip = "";
        this.title = title;
        this.tooltip = tooltip;
    }
}
