// Stand-in for the FlexLM licensing library's checked exception.
package com.macrovision.flexlm;

public class FlexlmException extends Exception
{
	public FlexlmException(String message)
	{
		super(message);
	}
}
