/*
 * Supplies four name strings for each of 20 numbered slots, plus eleven public label constants,
 * through a lazily created shared instance. The static block builds the string table that both the
 * labels and the slot name prefixes come from. The constructor appends each slot's index to four
 * prefixes. The static lookup methods forward to the instance getters.
 */
package com.BrasaLin.Refraction.DelayTime;

public
class
SlotRegistry
{
	public static final String		labelA, labelB, labelC, labelD, labelE, labelF, labelG, labelH, labelI, labelJ, labelK;
	private static final String[] msg;
	// Decodes the strings from two packed blocks, each with its own key
	static {
		// Fifteen entries are decoded from two packed strings in turn: the first with key 21 and
		// first chunk length 19, the second with key 93 and first chunk length 13. Each character
		// is XORed with the key combined with a mask picked by position mod 7.
		String[] decoded = new String[15];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0013';
		int pos = -1;
		int key = 21;
		boolean secondPart = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(Math.min(pos, packed.length()), Math.min(pos + chunkLength, packed.length())).toCharArray();
			for (int n = 0; n < chars.length; n++) {
				int mask;
				switch (n % 7)
				{
				case 0:
					mask = 119;
					break;
				case 1:
					mask = 104;
					break;
				case 2:
					mask = 66;
					break;
				case 3:
					mask = 61;
					break;
				case 4:
					mask = 16;
					break;
				case 5:
					mask = 87;
					break;
				default:
					mask = 32;
					break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			// When the first packed string is used up, the state is reset for the second, and the
			// loop ends once the second is used up.
			if (secondPart)
				break;
			secondPart = true;
			packed = "";
			packedLength = "".length();
			chunkLength = '\r';
			pos = -1;
			key = 93;
		}
		msg = decoded;
		// The labels take eleven of the fifteen entries. Entries 8, 10, 11 and 13 serve instead as
		// the slot prefixes in the constructor.
		labelC = msg[7];
		labelI = msg[6];
		labelK = msg[3];
		labelF = msg[12];
		labelA = msg[9];
		labelB = msg[14];
		labelE = msg[4];
		labelH = msg[5];
		labelD = msg[1];
		labelG = msg[0];
		labelJ = msg[2];
	}

	protected class Slot
	{
		String		keyA;
		String		keyB;
		String		keyC;
		String		keyD;
	}

	public
	Slot[]			slots		= new Slot[20];


	protected
	SlotRegistry()
	{
		// For slot 3, keyA is msg[11] followed by "3". A non-null result from RuntimeFlags.get()
		// stops the loop after slot 0 and leaves the later entries null.
		int a = 0;
		for (int[] A = RuntimeFlags.get(); a < slots.length; ++a)
		{
			slots[a] = new Slot();
			slots[a].keyB = (msg[13] + Integer.toString(a));
			slots[a].keyA = (msg[11] + Integer.toString(a));
			slots[a].keyC = (msg[8] + Integer.toString(a));
			slots[a].keyD = (msg[10] + Integer.toString(a));
			if (A != null)
				break;
		}
	}

	protected static SlotRegistry instance;
	public static
	SlotRegistry
	getInstance()
	{
		try
		{
			// If construction throws, the stack trace is printed and null is returned, so the
			// static lookups then fail with a NullPointerException.
			try { if (instance == null) instance = new SlotRegistry(); } catch(Exception ex) { throw passException(ex);}
			return instance;
		} catch(Exception ex) { ex.printStackTrace(); return null; }
	}

	public
	String
	getKeyA(int index)
	{
		// index must be 0 to 19, or an ArrayIndexOutOfBoundsException is thrown.
		return slots[index].keyA;
	}

	public static
	String
	lookupKeyA(int index)
	{
		return getInstance().getKeyA(index);
	}

	public
	String
	getKeyC(int index)
	{
		return slots[index].keyC;
	}

	public static
	String
	lookupKeyC(int index)
	{
		return getInstance().getKeyC(index);
	}

	public
	String
	getKeyD(int index)
	{
		return slots[index].keyD;
	}

	public static
	String
	lookupKeyD(int index)
	{
		return getInstance().getKeyD(index);
	}

	public
	String
	getKeyB(int index)
	{
		return slots[index].keyB;
	}

	public static
	String
	lookupKeyB(int index)
	{
		return getInstance().getKeyB(index);
	}

	private
	static
	Exception
	passException(Exception ex)
	{
		return ex;
	}
}
