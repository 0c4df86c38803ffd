// Stand-in for the FlexLM licensing library's licence. There is no licence server here: checkout always refuses.
package com.macrovision.flexlm;

public class License implements FlexlmConstants
{
	public interface Source
	{
		String getName();
	}

	private final FeatureSpecifier featureSpecifier;
	private final String licensePath;

	public License(FeatureSpecifier featureSpecifier, String licensePath, VendorInfo vendorInfo, Object listener) throws FlexlmException
	{
		this.featureSpecifier = featureSpecifier;
		this.licensePath = licensePath;
	}

	/**
	 * This stub always throws, unlike the library, which grants checkout when a licence is
	 * available.
	 */
	public boolean checkout(int count) throws FlexlmException
	{
		throw new FlexlmException("License checkout refused: no license granted for feature '" + featureSpecifier.getName() + "' (" + LM_NOFEATURE + ")");
	}

	public FeatureSpecifier getFeatureSpecifier() { return featureSpecifier; }

	public Source getLicenseSource()
	{
		return () -> licensePath;
	}
}
