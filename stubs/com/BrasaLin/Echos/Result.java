// Stand-in for the seismic-processing system's Java API (a native host program that is not available): the result of a call into the system; here always a failure saying that no such system is present.
package com.BrasaLin.Echos;

public class Result
{
	private final int code;
	private final String message;

	Result(int code, String message)
	{
		this.code = code;
		this.message = message;
	}

	public int getCode()
	{
		return code;
	}

	public int getStatus()
	{
		return code;
	}

	public String getMessage()
	{
		return message;
	}
}
