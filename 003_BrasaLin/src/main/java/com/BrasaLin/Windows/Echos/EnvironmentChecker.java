package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.JOptionPane;

public class EnvironmentChecker
{
	/** Encoded text resources, decoded once when the class is loaded. */
	private static final String[] strings;

	static
	{
		String[] decoded = new String[6];
		int count = 0;

		String[] blocks = { "", "" };
		int[] firstLengths = { 12, 64 };
		int[] keys = { 80, 98 };
		int[] mask = { 30, 90, 47, 68, 88, 14, 83 };

		for (int block = 0; block < blocks.length; block++)
		{
			String data = blocks[block];
			int length = firstLengths[block];
			int pos = 0;

			// Each block is a sequence of chunks, each chunk preceded by its length (except the first).
			while (true)
			{
				char[] chars = data.substring(pos, pos + length).toCharArray();

				for (int n = 0; n < chars.length; n++)
				{
					chars[n] = (char) (chars[n] ^ (keys[block] ^ mask[n % 7]));
				}

				decoded[count++] = new String(chars).intern();

				pos += length;

				if (pos >= data.length())
				{
					break;
				}

				length = data.charAt(pos);
				pos++;
			}
		}

		strings = decoded;
	}

	/** Returns true if the environment variable was found, and false is returned otherwise. Warns the user if there is something wrong. */
	public static boolean warnIfEnvironmentMissing(String value)
	{
		boolean ok = true;

		try
		{
			String environmentVariable = System.getenv(strings[3]);

			if (environmentVariable == null)
			{
				ok = false;
				StringBuilder text = new StringBuilder();
				text.append(strings[1]);
				text.append(strings[0] + value + strings[4]);
				text.append(strings[5]);
				text.append(strings[2]);

				JOptionPane.showMessageDialog(null, text.toString());
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}

		return ok;
	}
}
