// Stand-in for the FlexLM licensing library: the vendor's keys that a licence is checked against.
package com.macrovision.flexlm;

import java.security.PublicKey;

public abstract class VendorInfo
{
	public abstract String getVendorName();
	public abstract PublicKey getPublicKey(int strength);
	public abstract int[] getEncryptionSeeds();
	public abstract int[] getVendorKeys();
	public abstract int[] getCroKeys();
	public abstract int getDefaultStrength();
}
