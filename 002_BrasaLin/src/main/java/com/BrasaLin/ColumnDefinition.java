/*
 * Plain record describing a data column's name, scale, unit, precision, limits and table, with
 * enabled and visible starting false.
 */
package com.BrasaLin;

import com.SoldeBex.Data.Table_Abstract;

public class ColumnDefinition
{
    public boolean enabled = false;
    public boolean visible = false;


    public String name;
    public double scale;
    public String unit;
    public int precision;
    public Table_Abstract table;
    public boolean required;

    public double minimum;
    public double maximum;
}
