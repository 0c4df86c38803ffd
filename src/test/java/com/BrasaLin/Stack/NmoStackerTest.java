package com.BrasaLin.Stack;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

// Normal moveout of a trace for the velocity analysis: output time t0 takes the input at sqrt(t0^2 + (offset/v)^2), early times are muted.
class NmoStackerTest
{
	@Test
	void moveoutReadsTheHyperbolaAndMutesEarlyTimes() throws Exception
	{
		float[] input = new float[1000];
		for (int n = 0; n < input.length; n++)
			input[n] = n;
		NmoStacker stacker = new NmoStacker();
		stacker.configure(600, 0f, 1f);
		stacker.applyMoveout(2000f, input, 0f, 1f, 1000f, 100f);
		assertEquals(Math.sqrt(400 * 400 + 500 * 500), stacker.getSamples()[400], 0.01);
		assertEquals(0f, stacker.getSamples()[100]);
	}
}
