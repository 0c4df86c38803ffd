// Stand-in for the FlexLM licensing library: names a licensed feature and its version.
package com.macrovision.flexlm;

public class FeatureSpecifier
{
	private final String name;
	private final String version;

	public FeatureSpecifier(String name, String version) throws FlexlmException
	{
		this.name = name;
		this.version = version;
	}

	public String getName() { return name; }
	public String getVersion() { return version; }
}
