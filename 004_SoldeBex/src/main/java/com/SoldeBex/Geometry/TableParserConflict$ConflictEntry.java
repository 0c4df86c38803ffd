package com.SoldeBex.Geometry;

public class TableParserConflict$ConflictEntry
{
  public int FileID;
  public double Value;
  public long IndexInFile;
}
