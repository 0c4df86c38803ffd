/*
 * Supplies Swing fonts in two ways: seven fixed fonts built once by the static initializer from
 * names in a packed string table, and a lazily created singleton that derives fonts from the
 * application frame's font and caches them by size offset. getFont calls instance() and then
 * deriveFont. deriveFont uses one reused key for lookups and allocates a new key only when it
 * stores a font. Failures are logged to ExceptionMonitor and become null or the base font instead
 * of propagating.
 */
package com.BrasaLin.Tools;

import com.SoldeBex.Map.HashKey_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Font;
import java.util.HashMap;

public class FontCache
{
	public final static Font smallFont;
	public final static Font defaultFont;
	public final static Font mediumFont;
	public final static Font largeFont;
	public final static Font headingFont;
	public final static Font titleFont;
	public final static Font altFont;
	/**
	 * Maps a size offset to a derived font; offset 0 holds the frame font itself, which the
	 * constructor puts there.
	 */
	protected HashMap < HashKey_Integer, Font > fontsBySize = new HashMap < HashKey_Integer, Font > ();
	/**
	 * <code>sizeKey</code> is a standing integer used by lookup functions
	 */
	protected HashKey_Integer sizeKey = new HashKey_Integer(0);

	protected FontCache()
	{
		try
		{
			// If this lookup throws, baseFont stays null and nothing is cached, so every later
			// deriveFont call fails into its catch and returns null.
			baseFont = SharedApplicationData.singleton().appFrame().getFont();
			fontsBySize.put(new HashKey_Integer(0), baseFont);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public static Font getFont(int size)
	{
		try
		{
			return instance().deriveFont(size);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return null;
	}

	protected Font deriveFont(int size)
	{
		try
		{
			// The shared key is mutated for the lookup so that a cache hit allocates nothing; the
			// put below uses a fresh key, so later writes to sizeKey.a never touch a key already
			// stored in the map.
			sizeKey.a = size;
			if (fontsBySize.containsKey(sizeKey))
			{
				return fontsBySize.get(sizeKey);
			}
			// The offset is added to the frame font's point size, keeping its name and style: with
			// a 12pt base, getFont(2) gives a 14pt font and getFont(-2) a 10pt one, each cached
			// under its offset.
			Font f = new Font(baseFont.getName(), baseFont.getStyle(), baseFont.getSize() + size);
			fontsBySize.put(new HashKey_Integer(size), f);
			return f;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return baseFont;
	}

	protected Font baseFont;
	protected static FontCache instance = null;

	public static FontCache instance()
	{
		try
		{
			if (instance == null)
			{
				instance = new FontCache();
			}
			return instance;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	private static Exception rethrow(Exception t)
	{
		return t;
	}

	// Unpacks the XOR-encoded string table, then builds the fonts
	static
	{
		String[] decoded = new String[3];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\t';
		int position = -1;
		while (true)
		{
			position++;
			char[] chars = packed.substring(Math.min(position, packed.length()), Math.min(position + chunkLength, packed.length())).toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 104;
						break;
					case 1:
						mask = 74;
						break;
					case 2:
						mask = 126;
						break;
					case 3:
						mask = 113;
						break;
					case 4:
						mask = 80;
						break;
					case 5:
						mask = 71;
						break;
					default:
						mask = 93;
						break;
				}
				chars[index] = (char) (chars[index] ^ (46 ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			// After a chunk, position lands on the char holding the next chunk's length, and the
			// increment at the top of the loop steps past it; decoded has three slots, so a fourth
			// chunk would throw during class initialization.
			if ((position += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(position);
				continue;
			}
			break;
		}
		// Entry 2 names the small font, entry 1 the alternate font and entry 0 the other five, all
		// plain, at 10 to 20 points.
		smallFont = new Font(decoded[2], Font.PLAIN, 10);
		defaultFont = new Font(decoded[0], Font.PLAIN, 10);
		mediumFont = new Font(decoded[0], Font.PLAIN, 12);
		largeFont = new Font(decoded[0], Font.PLAIN, 14);
		headingFont = new Font(decoded[0], Font.PLAIN, 16);
		titleFont = new Font(decoded[0], Font.PLAIN, 20);
		altFont = new Font(decoded[1], Font.PLAIN, 10);
	}
}
