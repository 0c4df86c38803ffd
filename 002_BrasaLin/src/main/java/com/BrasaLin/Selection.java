/*
 * Holds a selection index, starting at -1, and a visibility flag starting true.
 */
package com.BrasaLin;

public class Selection
{
	public int     index   = -1;
	public Boolean visible = true;
}
