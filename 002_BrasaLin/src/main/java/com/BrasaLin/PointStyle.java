/*
 * Mutable drawing style for one plotted point. Its defaults are an empty label, red, size 9 and a
 * filled oval, hidden, unselected, index 0; callers change the public fields directly.
 */
package com.BrasaLin;

import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;

import java.awt.Color;

public class PointStyle
{
    public  String                  label;          // Label
    public  Color                   color;          // Color
    public  int                     size;           // Size
    public  Java2D_PointSymbol      symbol;         // Point symbol
    public  boolean                 visible;
    public  boolean                 selected;
    public  int                     index;

    public PointStyle()
    {
        label="";
        color=Color.RED;
        size=9;
        symbol=Java2D_PointSymbol.FilledOval;
        visible=false;
        selected=false;
        index=0;
    }
}
