package com.SoldeBex.Shared;

// Project-wide constants and the names of the per-layer columns of the shot and receiver tables.
public class Pecos
{
	// Row limit handed to the database queries; 0 reads every row.
	public static final int MaxQueryRowCount = 0;

	// Project types kept in a project's parameters: a geometry made here, or one imported.
	public static final String ProjectTypeGeometry = "Geometry";
	public static final String ProjectTypeImported = "Imported";

	// Set by the export dialogs: whether the selection is applied on export.
	public static boolean B = false;

	public static String getColNameDT(int layer) { return "DT" + layer; }
	public static String getColNameVel(int layer) { return "Vel" + layer; }
	public static String getColNameElev(int layer) { return "Elev" + layer; }
	public static String getColNameError(int layer) { return "Error" + layer; }
	public static String getColNameCount(int layer) { return "Count" + layer; }
	public static String getColNameDtAnisAz(int layer) { return "DtAnisAz" + layer; }
	public static String getColNameDtAnisMag(int layer) { return "DtAnisMag" + layer; }
	public static String getColNameHorizon(int horizon) { return "Horizon" + horizon; }
	public static String getConvWave_DT(int layer) { return "CwDT" + layer; }
	public static String getConvWave_Vel(int layer) { return "CwVel" + layer; }

	// Bin size in metres for a grid-size name: the number the name starts with, else 1.
	public static double gridSize(String name)
	{
		try
		{
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("^\\s*([0-9]+(\\.[0-9]*)?)").matcher(name);
			if (m.find())
				return Double.parseDouble(m.group(1));
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		return 1.0;
	}
}
