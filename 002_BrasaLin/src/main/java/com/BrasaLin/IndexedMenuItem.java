package com.BrasaLin;

import javax.swing.JMenuItem;

/**
 * Menu item that carries an integer index.
 */
public class IndexedMenuItem extends JMenuItem
{
    public    int         menuIndex=-9999;

    public IndexedMenuItem(int index)
    {
        menuIndex=index;
    }
}
