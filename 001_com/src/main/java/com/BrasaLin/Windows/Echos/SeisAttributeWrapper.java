/*
 * Wraps an attribute info object by copying its name, description, kind, format, offset, length,
 * count, precision and flags into fields at construction, then serves those copies through
 * getters. The constructor also reads the shared session array from EchoSettings and, when it is
 * null, installs a new five-slot RefractionModel array through RefractionModel.setModels. toString
 * reads kind and format from the wrapped info at call time rather than from the copied fields.
 */
package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Echos.XtParadigmSeisDataAttributeInfo;
import com.BrasaLin.Refraction.RefractionModel;

/**
 * SeisAttributeWrapper -describe seismic data attributes
 */
public class SeisAttributeWrapper {

	/**
	 * Wrapped source, kept so getInfo and toString can reach it after construction.
	 */
	XtParadigmSeisDataAttributeInfo info;

	String name;

	String description;

	String kind;

	String format;

	int offset;

	int length;

	int count;

	int precision;

	int flags;

	/**
	 * Two-entry lookup table filled once at class load; the constructor compares kind against
	 * entry 1 and format against entry 0.
	 */
	private static final String[] strings;
	static
	{
		String[] decoded = new String[2];
		java.util.Arrays.fill(decoded, "");
		int si = 0;
		String encstr = "";
		int i = ""	.length();
		char c = '\7';
		int j = -1;
		do
		{
			j++;
			char ac[] = (j + c <= encstr.length() ? encstr.substring(j, j + c) : "").toCharArray();
			int k = 60;
			int l = ac.length;
			for(int i1 = 0; l > i1; i1++)
			{
				char c1 = ac[i1];
				int j1 = i1;
				switch(j1 % 7)
				{
				case 0: // '\0'
					j1 = 87;
					break;

				case 1: // '\001'
					j1 = 43;
					break;

				case 2: // '\002'
					j1 = 59;
					break;

				case 3: // '\003'
					j1 = 15;
					break;

				case 4: // '\004'
					j1 = 34;
					break;

				case 5: // '\005'
					j1 = 112;
					break;

				default:
					j1 = 60;
					break;
				}
				ac[i1] = (char)(c1 ^ (k ^ j1));
			}
			decoded[si++] = (new String(ac)).intern();
			// Each pass stores one entry and the loop ends once the read position reaches the
			// encoded length, so the passes must never outnumber the two array slots.
			if ((j += c) >= i)
				break;
			c = encstr.charAt(j);
		} while(true);
		strings = decoded;
	}

	/**
	 * ctor -wrap up attribute info
	 * 
	 * @param info
	 */
	public SeisAttributeWrapper(XtParadigmSeisDataAttributeInfo info) {
		{
			// Sessions are read before any field is set; a null result leads to a new array of
			// five null RefractionModel slots being installed at the end.
			final RefractionModel[] rm = EchoSettings.getSessions();
			this.info = info;
			this.name = info.getName();
			this.description = info.getDescription();
			this.offset = info.getOffset();
			this.length = info.getLength();
			this.kind = info.getKind();
			this.format = info.getFormat();
			this.count = info.getCount();
			this.precision = info.getPrecision();
			this.flags = info.getFlags();
			int fix_file = 0;
			// A null kind from info throws NullPointerException here; a null format does not,
			// since it is only the argument of equals.
			if (kind.equals(strings[1]) && format.equals(strings[0]))
				fix_file++;
			if(rm == null)
				RefractionModel.setModels(new RefractionModel[5]);
		}
	}

	/**
	 * Getter -underlying info
	 * 
	 * @return XtParadigmSeisDataAttributeInfo
	 */
	public XtParadigmSeisDataAttributeInfo getInfo() {
		return info;
	}

	/**
	 * Getter -short name of attribute
	 * 
	 * @return String
	 */
	public String getName() {
		return name;
	}

	/**
	 * Getter -description
	 * 
	 * @return String
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Getter -offset
	 * 
	 * @return int
	 */
	public int getOffset() {
		return offset;
	}

	/**
	 * Getter -length
	 * 
	 * @return int
	 */
	public int getLength() {
		return length;
	}

	/**
	 * Getter -attribute kind
	 * 
	 * @return String
	 */
	public String getKind() {
		return kind;
	}

	/**
	 * Getter -format
	 * 
	 * @return String
	 */

	public String getFormat() {
		return format;
	}

	/**
	 * Getter -count
	 * 
	 * @return int
	 */

	public int getCount() {
		return count;
	}

	/**
	 * Getter -precision
	 * 
	 * @return int
	 */

	public int getPrecision() {
		return precision;
	}

	/**
	 * Getter -flags
	 * 
	 * @return int
	 */

	public int getFlags() {
		return flags;
	}

	/**
	 * Get string representation
	 */

	@Override
	public String toString() {
		// Reads info again instead of the cached fields, joining with one space; kind "A" and
		// format "B" give "A B".
		String _kind = info.getKind();
		String _format = info.getFormat();
		String sample = _kind + " " + _format;
		return sample;

	}
}
