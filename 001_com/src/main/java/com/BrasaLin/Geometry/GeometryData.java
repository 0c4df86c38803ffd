package com.BrasaLin.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;

// The inputs and queried tables of a named geometry, kept in the geometry's folder.
public class GeometryData extends SettingsStore
{
	protected static final String SETTINGS_FILE = "query.xml";

	public GeometryData(String name)
	{
		try
		{
			directory = name;
			basePath = Tools_FileSystem.confirmSubDirectoryExists(SharedApplicationData.geometryProjectPath(), directory);
			fileName = basePath + SETTINGS_FILE;
			if (Tools_FileSystem.exists_file(fileName))
				parameters.read(fileName);
			loaded = true;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
