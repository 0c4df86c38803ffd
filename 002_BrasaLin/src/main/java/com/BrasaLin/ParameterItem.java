package com.BrasaLin;

import javax.swing.JComponent;

public class ParameterItem {
	
	/**
	 * Node id, initially {@code NodeId.Root}.
	 */
	public NodeId root;
	
	public boolean dirty;
	
	/**
	 * UI widget associated with the parameter.
	 */
	public JComponent widget;

	public String label;
	
	/**
	 * Text returned by {@link #toString()}.
	 */
	public String displayName;
	
	public String hint;
	
	public Settings settings;
	
	final Host owner;
	
	protected ParameterItem (final Host hostOwner ) {
		this.owner = hostOwner;
		this.root = NodeId.Root;
		this.dirty = false;
		this.widget = null;
		this.label = "";
		this.displayName = textValue;
		this.hint = "";
		
	}

	/**
	 * 
	 * @return	Display name of the parameter.
	 */
	@Override
	public String toString() {
		return this.displayName;
	}

	static {
		// decode the default display name
		char ac[] = "".toCharArray();
		for (int i = 0; i < ac.length; i++) {
			char c = ac[i];
			switch (i % 5) {
			case 0:
				c ^= 0x4e;
				break;

			case 1:
				c ^= 0x67;
				break;

			case 2:
				c ^= 0x23;
				break;

			case 3:
				c ^= 0x4a;
				break;

			default:
				c ^= 0x5f;
				break;
			}
			ac[i] = c;
		}
		textValue = (new String(ac)).intern();
	}
	private static final String textValue;
}
