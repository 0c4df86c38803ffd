package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

// A header field that could not be read as a whole number; SegyField is where such a field lies in a trace header.
public class IntegerParseException extends Exception
{
	public static class SegyField
	{
		public String type = "";
		public int startByte = 1, byteCount = 4;
	}

	public IntegerParseException(String text)
	{
		super(text);
	}
}
