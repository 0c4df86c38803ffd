package com.BrasaLin.Application;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;

// where the program is installed: the folder of its jar (or class folder), ending in a separator
public class ApplicationPaths
{
	public static String getBaseFolder()
	{
		try
		{
			File location = new File(ApplicationPaths.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			File folder = location.isDirectory() ? location : location.getParentFile();
			return folder.getPath() + File.separator;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return System.getProperty("user.dir") + File.separator;
		}
	}
}
