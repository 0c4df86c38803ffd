/*
 * Holds one named parameter with a value, a description and a DataType. The four-argument
 * constructor trims its inputs and picks the DataType by comparing the type text with entries of
 * the typeNames table that the static block builds. It keeps Int when nothing matches.
 */
package com.BrasaLin.Seismic.Echos;

import com.SoldeBex.Data.DataType;

public class EchoParameter {
	public String name = "";
	public DataType dataType = DataType.Int;
	public String value = "";
	public String description = "";

	public EchoParameter(String _name, String _value, DataType _dataType) {
		name = _name;
		value = _value;
		dataType = _dataType;
	}

	/**
	 * Index 1 of typeNames selects Int, index 2 Float and index 0 Double, and index 3 prefixes the
	 * message printed for other type text. A match returns early only when EchoState.getState() is
	 * non-null, so with a null state the later comparisons and the print still run.
	 */
	public EchoParameter(String _name, String _type, String _description, String _value) {
		int[] state = EchoState.getState();
		name = _name.trim();
		value = _value.trim();
		description = _description.trim();
		_type = _type.trim();

		dataType = DataType.Int;
		if (_type.equals(typeNames[1])) {
			dataType = DataType.Int;
			if (state != null) {
				return;
			}
		}
		if (_type.equals(typeNames[2])) {
			dataType = DataType.Float;
			if (state != null) {
				return;
			}
		}
		if (_type.equals(typeNames[0])) {
			dataType = DataType.Double;
			if (state != null) {
				return;
			}
		}
		System.out.println(typeNames[3] + _type);
	}

	private static final String[] typeNames;

	// Decodes the string table from two encoded parts made of length-prefixed chunks.
	static {
		String[] decoded = new String[4];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 16;
		int position = -1;
		int seed = 60;
		boolean lastPart = false;
		int[] keys = { 74, 15, 1, 49, 41, 15, 27 };
		while (true) {
			position++;
			char[] chars = data.substring(Math.min(position, data.length()), Math.min(position + chunkLength, data.length())).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				chars[k] = (char) (chars[k] ^ (seed ^ keys[k % 7]));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = 14;
			position = -1;
			seed = 90;
			lastPart = true;
		}
		typeNames = decoded;
	}
}
