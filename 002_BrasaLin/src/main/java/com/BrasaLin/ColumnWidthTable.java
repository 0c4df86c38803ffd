/*
 * Builds a two-column table by giving the inherited table a model bound to this instance, then
 * setting widths of 400 and 800; any exception goes to ExceptionMonitor.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;

public class ColumnWidthTable extends DebugFlags3
    {
        public ColumnWidthTable()
            {
            try
                {
                table.setModel( new ColumnWidthTableModel( this ) );

                setColumnWidth( 0, 400 );
                setColumnWidth( 1, 800 );
                }
            catch ( Exception e )
                {
                ExceptionMonitor.add( e );
                }
            }
    }
