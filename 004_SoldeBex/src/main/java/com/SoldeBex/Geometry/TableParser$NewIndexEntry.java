package com.SoldeBex.Geometry;

public class TableParser$NewIndexEntry
{
  public int Line;
  public int Point;
  public int Index;
  public double X;
  public double Y;
  final TableParser outer;
  
  public TableParser$NewIndexEntry(TableParser parser, int line, int point, int index, double x, double y)
  {
    this.outer = parser;
    this.Line = line;
    this.Point = point;
    this.Index = index;
    this.X = x;
    this.Y = y;
  }
}
