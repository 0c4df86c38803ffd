/*
 * Exposes the application-wide debug flag kept in SharedApplicationData.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.SharedApplicationData;

public class EnvironmentFlags
{
	public static boolean isDebugMode()
	{
		return SharedApplicationData.debugMode;
	}
}
