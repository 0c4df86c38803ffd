/*
 * Holds the program's command-line flag names and a help header, built once in the static
 * initializer by XOR-decoding embedded strings, and prints them as a help listing.
 */
package com.SoldeBex.Application;

public class AppFlags {
	public static String[] FlagList;
	public static final String FLAG_DEBUG_MODE;
	public static final String FLAG_HELP;
	public static final String FLAG_NUKE_LICENSE_PREFS;
	private static final String helpHeader;
	
	static {
		helpHeader = decode("");
		FLAG_NUKE_LICENSE_PREFS = decode("");
		FLAG_DEBUG_MODE = decode("");
		FLAG_HELP = decode("");
		// The array copies each constant's value, so it must be built after the flags above are
		// assigned; its order is the order print lists them.
		FlagList = new String[] {
				AppFlags.FLAG_HELP,
				AppFlags.FLAG_DEBUG_MODE,
				AppFlags.FLAG_NUKE_LICENSE_PREFS
		};
	}
	
	// XOR-decodes an embedded string with a repeating five-value key.
	private static String decode(final String encoded) {
		final char[] arr = encoded.toCharArray();
		int key;
		for (int i = 0; i < arr.length; ++i) {
			// The key cycles with the character index, e.g. index 7 gives 7 % 5 = 2 and key 86,
			// index 9 falls to the default and key 84.
			switch (i % 5) {
			case 0: {
				key = 100;
				break;
			}
			case 1: {
				key = 25;
				break;
			}
			case 2: {
				key = 86;
				break;
			}
			case 3: {
				key = 57;
				break;
			}
			default: {
				key = 84;
				break;
			}
			}
			arr[i] ^= (char)key;
		}
		// Interning returns the pooled instance, so equal decoded flags compare equal even by
		// reference.
		return new String(arr).intern();
	}
	
	public static void print() {
		int i = 0;
		System.out.println();
		System.out.println(AppFlags.helpHeader);
		// Prints the header, then one flag per line, framed by blank lines.
		while (i < AppFlags.FlagList.length) {
			System.out.println(AppFlags.FlagList[i]);
			++i;
		}
		System.out.println();
	}
}
