package com.BrasaLin;

// Set: the file list ignores selection changes.
public class FileUI
{
	public static boolean bypass = false;
}
