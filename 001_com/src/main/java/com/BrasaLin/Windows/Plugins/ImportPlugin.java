package com.BrasaLin.Windows.Plugins;

import com.SoldeBex.Data.Table_Memory;

// A plugin that imports seismic data: the trace headers it can fill.
public interface ImportPlugin
{
	Table_Memory getHeaderTable();
}
