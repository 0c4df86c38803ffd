/*
 * Callback receiving the source, an int state and an on/off flag.
 */
package com.BrasaLin;

public interface StateListener {
	public void onStateChanged( StateSource source, int state, boolean isOn );
	}
