/*
 * Checks whether an environment variable is set and, if not, shows a message dialog around the
 * given text. Returns whether the variable was found.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.JOptionPane;

public class EnvironmentWarning {

public static boolean showWarning( String warningText ) {

	boolean isVariableSet = true;
	
	 try {

		// The variable name is strings[1].
		if ( System.getenv( strings[1] ) != null ) return isVariableSet;

		isVariableSet = false;

		StringBuilder sb = new StringBuilder();
		// Message order is strings 3, 4, warningText, 0, 5, then 2.
		sb.append( strings[3] );
		sb.append( strings[4] + warningText + strings[0] );
		sb.append( strings[5] );
		sb.append( strings[2] );
	
		// Modal, so the call blocks until the dialog is dismissed.
		JOptionPane.showMessageDialog( null, sb.toString() );
			
		}
	catch ( Exception e ) {  ExceptionMonitor.add( e ); }
	
	return isVariableSet;
	
	}

/**
 * Decoded once, at class initialization.
 */
private static final String[] strings = {
	decode( "" ), decode( "" ), decode( "" ), decode( "" ), decode( "" ), decode( "" )
	};

// Restores text that is stored in encoded form
private static String decode( String text ) {
	char[] chars = text.toCharArray();
	for ( int i = 0; i < chars.length; i++ ) {
		int key;
		switch ( i % 5 ) {
			case 0: key = 112; break;
			case 1: key = 59; break;
			case 2: key = 74; break;
			case 3: key = 62; break;
			default: key = 109; break;
			}
		chars[i] = (char) ( chars[i] ^ key );
		}
	return new String( chars ).intern();
	}
}
