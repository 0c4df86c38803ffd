/*
 * Holds the state of one result and turns it into a display string. The constructor copies the
 * precision setting and the range filter from ProjectSession. describe starts from kind and, for
 * each kind label it matches case-insensitively, formats or appends text built from the matching
 * coordinates, length or size and their PolygonUsage. Labels and text pieces come from a static
 * table, and failures go to ExceptionMonitor.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.PolygonUsage;
import com.BrasaLin.Refraction.RefractionModel;

public class ResultDescriptor {
	public int precision = 1;
	public RangeFilter geometry = null;
	public AppState status = AppState.Nothing;
	public String text = "";
	public int count = 0;
	public boolean hasPolygon = false;
	public boolean isValid = false;
	public boolean isEnabled = false;
	public String label = "";
	public String kind = "";
	/**
	 * These kind labels are what describe compares kind against. Each instance copies them from
	 * the static table, which is filled before any instance exists.
	 */
	public String kindPoint = strings[12];
	public String kindLine = strings[11];
	public String kindArea = strings[15];
	public String kindCircle = strings[13];
	public String kindRect = strings[17];
	public String kindNone = strings[16];
	public String kindOther = strings[14];
	public String formatArg = "";
	public boolean showDetails = true;
	public double minX = 0.0, minY = 0.0;
	public double centerX = 0.0, centerY = 0.0;
	public PolygonUsage pointUsage = PolygonUsage.NotUsed;
	public double lineLength = 0.0;
	public PolygonUsage lineUsage = PolygonUsage.NotUsed;
	public double areaSize = 0.0;
	public PolygonUsage areaUsage = PolygonUsage.NotUsed;
	public boolean isDirty = false;
	public String caption;
	
	public ResultDescriptor()
	{
		try {
			initialize();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Can be called again to reload the session values. If a call fails part way, a field read
	 * before the failure keeps its new value and the rest keep their previous ones, which are 1
	 * and null on first use.
	 */
	public void initialize()	{
		try {
			RefractionModel application = RefractionModel.getInstance();
			precision = ProjectSession.settings().precision();
			geometry = ProjectSession.get().getRangeFilter();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public String describe() {
		try {
			String result = kind;
			// The checks are separate if statements, not else-if. A match on kindNone replaces the
			// text with a formatted string, while the other matches append to kind. A null kind
			// throws here and lands in the catch, which returns strings[9].
			if (kind.equalsIgnoreCase(kindNone)) {
				result = String.format(strings[0], formatArg);
			}
			if (kind.equalsIgnoreCase(kindOther)) {
				result += strings[7];
			}
			if (kind.equalsIgnoreCase(kindRect)) {
				if (showDetails) {
					result += strings[8];
				} else {
					result += strings[4];
				}
			}
			if (kind.equalsIgnoreCase(kindCircle)) {
				// Coordinates use Double.toString, so centerX 1.5 and centerY -2.0 add 1.5 and
				// -2.0 around strings[3]. A pointUsage other than Inside or Outside, including the
				// default NotUsed, adds no suffix.
				result += strings[5] + Double.toString(centerX) + strings[3]
						+ Double.toString(centerY);
				if (pointUsage == PolygonUsage.Inside) {
					result += strings[6];
				}
				if (pointUsage == PolygonUsage.Outside) {
					result += strings[2];
				}
			}
			if (kind.equalsIgnoreCase(kindArea)) {
				result += strings[1] + Double.toString(areaSize);
				if (areaUsage == PolygonUsage.Inside) {
					result += strings[6];
				}
				if (areaUsage == PolygonUsage.Outside) {
					result += strings[2];
				}
			}
			if (kind.equalsIgnoreCase(kindLine)) {
				result += strings[10] + Double.toString(lineLength);
				if (lineUsage == PolygonUsage.Inside) {
					result += strings[6];
				}
				if (lineUsage == PolygonUsage.Outside) {
					result += strings[2];
				}
			}
			return result;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return strings[9];
		}
	}

	private static final String[] strings;

	// XOR-decoded string table
	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				int key;
				switch (pos % 5) {
				case 0:
					key = 47;
					break;
				case 1:
					key = 112;
					break;
				case 2:
					key = 67;
					break;
				case 3:
					key = 50;
					break;
				default:
					key = 38;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ key);
			}
			decoded[index] = new String(chars).intern();
		}
		strings = decoded;
	}
}
