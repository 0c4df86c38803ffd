package com.BrasaLin;

// A histogram query: the item (table.column), how its values are grouped (prefix, length), the number of bins,
// the selection polygon and four filter options.
public class QueryRequest
{
	public String itemName = "";
	public int prefixLength = 1;
	public boolean usePrefix = true;
	public float binCount = 20f;
	public RangeFilter selection;
	public boolean insideSelection, outsideSelection, excludeZeros, excludeMissing;
}
