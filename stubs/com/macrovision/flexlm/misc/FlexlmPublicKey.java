// Stand-in for the FlexLM licensing library: a vendor's public key as the vendor info names it.
package com.macrovision.flexlm.misc;

import java.security.PublicKey;

public class FlexlmPublicKey implements PublicKey
{
	private final String vendor;
	private final String key;

	public FlexlmPublicKey(String vendor, String key)
	{
		this.vendor = vendor;
		this.key = key;
	}

	@Override public String getAlgorithm() { return vendor; }
	@Override public String getFormat() { return "RAW"; }
	@Override public byte[] getEncoded() { return key.getBytes(); }
}
