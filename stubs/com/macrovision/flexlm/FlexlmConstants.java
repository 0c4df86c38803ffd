// Stand-in for the FlexLM licensing library's constants interface (the library itself is not served by any registry).
package com.macrovision.flexlm;

public interface FlexlmConstants
{
	int LM_NOFEATURE = -5;
}
