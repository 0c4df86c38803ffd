/*
 * Column value types named by their constants; typeFromDescription compares names ignoring case
 * and yields Text when none matches.
 */
package com.SoldeBex.Data;

public enum DataType
{
	Bool, Double, Float, FloatIBM, Int, Long, Short, Text;

	public final String Description = name();

	public static DataType typeFromDescription(String description)
	{
		for (DataType type : values())
			if (type.Description.equalsIgnoreCase(description))
				return type;
		return Text;
	}
}
