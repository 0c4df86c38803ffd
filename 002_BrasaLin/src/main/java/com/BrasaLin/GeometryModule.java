package com.BrasaLin;

public class GeometryModule extends ConflictTabbedPane implements
		ComponentInfo {
	public GeometryModule() {
		super(Application.getInstance().getWorkspace(), strings[0], ComponentType.Geometry);
	}

	@Override
	public String getLabel() {
		return strings[1];
	}

	@Override
	public String getComponentName() {
		return strings[0];
	}

	@Override
	public String getTooltip() {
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
