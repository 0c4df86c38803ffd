/*
 * Holds one component's grid placement: clamped column and row, span, depth, position and the
 * fixed host that owns it.
 */
package com.BrasaLin;

import javax.swing.JComponent;

public class ComponentSlot
{
    public JComponent   component;
    public int          column;
    public int          row;
    public int          span;
    public int          depth;
    public int          position;
    final   ComponentHost host;                   
    
    public ComponentSlot(ComponentHost host, JComponent component, int column, int row)
    {
        this.host=host;
        this.component=null;
        this.column=0; this.row=0;

        this.column=Math.max(column,0);         // Column is at least 0
        // Example: row -1 or 1 becomes 2 and row 5 stays 5; column -3 becomes 0.
        this.row=Math.max(row,2);               // Row is at least 2
        this.component=component;               // Store initial component, if any
    }
}
