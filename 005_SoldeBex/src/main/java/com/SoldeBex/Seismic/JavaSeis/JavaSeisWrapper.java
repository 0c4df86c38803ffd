package com.SoldeBex.Seismic.JavaSeis;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;

// JavaSeis datasets need the JavaSeis library, which this build does not have: every dataset reports itself not valid.
public class JavaSeisWrapper
{
	protected String path = "";
	protected Table_Abstract rawHeaderTable = new Table_Memory();

	public void setJavaSeisPath(String path)
	{
		this.path = path;
		rawHeaderTable = new Table_Memory();
	}

	public boolean valid()
	{
		return false;
	}

	public int numDimensions()
	{
		return 0;
	}

	public void load_Cube_Volume_Frame(int cube, int volume, int frame) throws Exception
	{
		throw new UnsupportedOperationException("JavaSeis datasets cannot be read: the JavaSeis library is not part of this build (" + path + ")");
	}

	public Table_Abstract rawHeaderTable()
	{
		return rawHeaderTable;
	}
}
