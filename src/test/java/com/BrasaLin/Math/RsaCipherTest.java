package com.BrasaLin.Math;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

// RsaCipher's keys are of a size that can't be factored: a small size asked for is raised to 2048 bits.
class RsaCipherTest
{
	@Test
	void smallKeySizeIsRaised()
	{
		assertTrue(new RsaCipher(128).modulus.bitLength() >= 2047);
	}
}
