/*
 * Wraps a single JTable in a scroll pane with gridlines, columns that are not resized
 * automatically, and both scrollbars always shown. Subclasses set the table's model and then call
 * setColumnWidth for each column. A static int array is exposed through setFlags and getFlags, and
 * the table models in the subclasses stop filling their lists early when it is non-null.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TableScrollPane extends JScrollPane {
    
    
    protected JTable            table                   = new JTable();
    
    
    
     /**
     * Constructor.
     */
    
    public TableScrollPane(){
        try{
            table.setGridColor( Color.LIGHT_GRAY );
            table.setShowGrid( true );
            
            // With auto-resize off, columns keep their set widths, and the horizontal scrollbar
            // handles any overflow.
            table.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
            
            setVerticalScrollBarPolicy( VERTICAL_SCROLLBAR_ALWAYS );
            setHorizontalScrollBarPolicy( HORIZONTAL_SCROLLBAR_ALWAYS );
            
            
            setViewportView( table );
            
        } catch (Exception ex){ExceptionMonitor.add(ex);}
    }
    
    
    // Accessor method
    
    public JTable getTable(){ return table; }
    
    
    
    // Method to set the width of a single column
    
    public void setColumnWidth(int col, int width){
        try{
            TableColumnModel    tcm         = table.getColumnModel();
            // An out-of-range index is ignored, so this must be called after the model has been
            // set, because the column model is empty before that.
            if ((col < 0) || (col >= tcm.getColumnCount())){ return; }
            TableColumn         column      = tcm.getColumn( col );
            
            column.setPreferredWidth( width );
            // Setting the minimum width to the same value stops a column from being dragged
            // narrower than this width.
            column.setMinWidth( width );
            
        } catch (Exception ex){ ExceptionMonitor.add(ex); }
    }
    
    static {
        if (getFlags() != null) setFlags(new int[4]);
    }
    
    public static void setFlags(int[] key) {
        flags = key;
    }
    
    public static int[] getFlags() {
        return flags;
    }
    
    /**
     * Has no initializer, so it stays null until setFlags assigns a value.
     */
    private static int[] flags;
}
