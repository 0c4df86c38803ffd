/*
 * Converts between 4-byte big-endian IBM floats and Java floats in both directions:
 * extractFloatUsingIBM decodes one value, populateFloatUsingIBM decodes a buffer of them in order,
 * and convertFloatToIBM encodes each value through toIBM.
 */
package com.SoldeBex.Tools;

// IBM System/360 single-precision floats (big-endian, base-16 exponent), as SEG-Y stores samples.
public class Tools_ByteArray
{
	public static float extractFloatUsingIBM(byte[] bytes, int offset)
	{
		int bits = ((bytes[offset] & 0xff) << 24) | ((bytes[offset + 1] & 0xff) << 16) | ((bytes[offset + 2] & 0xff) << 8) | (bytes[offset + 3] & 0xff);
		int mantissa = bits & 0x00ffffff;
		if (mantissa == 0)
			return 0.0f;
		int exponent = ((bits >>> 24) & 0x7f) - 64;
		// The 24-bit fraction over 2^24, times 16 to the exponent; e.g. mantissa 0x100000 with
		// exponent byte 65 gives 0.0625 * 16^1 = 1.0.
		double value = mantissa / 16777216.0 * Math.pow(16.0, exponent);
		return (float)((bits & 0x80000000) != 0 ? -value : value);
	}

	public static void populateFloatUsingIBM(byte[] bytes, float[] values)
	{
		int count = Math.min(values.length, bytes.length / 4);
		for (int i = 0; i < count; i++)
			values[i] = extractFloatUsingIBM(bytes, 4 * i);
	}

	public static void convertFloatToIBM(byte[] bytes, float[] values, int count)
	{
		for (int i = 0; i < count; i++)
		{
			int bits = toIBM(values[i]);
			bytes[4 * i] = (byte)(bits >>> 24);
			bytes[4 * i + 1] = (byte)(bits >>> 16);
			bytes[4 * i + 2] = (byte)(bits >>> 8);
			bytes[4 * i + 3] = (byte)bits;
		}
	}

	protected static int toIBM(float value)
	{
		if (value == 0.0f || Float.isNaN(value))
			return 0;
		int sign = value < 0 ? 0x80000000 : 0;
		double magnitude = Math.abs(value);
		int exponent = 64;
		while (magnitude >= 1.0) { magnitude /= 16.0; exponent++; }
		// Brings the magnitude into [1/16, 1), so the fraction's leading hex digit is non-zero.
		while (magnitude < 0.0625) { magnitude *= 16.0; exponent--; }
		long mantissa = Math.round(magnitude * 16777216.0);
		// Rounding can reach 2^24; dropping one hex digit keeps the fraction at 24 bits.
		if (mantissa > 0xffffff) { mantissa >>= 4; exponent++; }
		// Too large saturates to the largest magnitude; too small becomes zero.
		if (exponent > 127) return sign | 0x7fffffff;
		if (exponent < 0) return 0;
		return sign | (exponent << 24) | (int)mantissa;
	}
}
