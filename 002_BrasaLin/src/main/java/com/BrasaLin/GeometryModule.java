/*
 * Geometry tab built on ConflictTabbedPane, bound to the session's data manager and the Geometry
 * import mode. It describes itself through ComponentInfo with strings from its own table and
 * always reports itself available.
 */
package com.BrasaLin;
import com.BrasaLin.Refraction.ImportMode;
import com.BrasaLin.Refraction.RefractionModel;

public class GeometryModule extends ConflictTabbedPane implements
		ComponentInfo {
	public GeometryModule() {
		// The static table is filled during class initialization, before any constructor runs, so
		// strings[0] is ready here even though its initializer comes later in the class.
		super(ProjectSession.get().getDataManager(), strings[0], ImportMode.Geometry);
	}

	@Override
	public String getTitle() {
		return strings[1];
	}

	@Override
	public String getDetail() {
		return strings[0];
	}

	@Override
	public String getDescription() {
		return strings[2];
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	private static final String[] strings;

	// XOR-decoded string table
	static {
		String[] encoded = { "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				int key;
				switch (pos % 5) {
				case 0:
					key = 75;
					break;
				case 1:
					key = 3;
					break;
				case 2:
					key = 127;
					break;
				case 3:
					key = 34;
					break;
				default:
					key = 60;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ key);
			}
			decoded[index] = new String(chars).intern();
		}
		strings = decoded;
	}
}
