/*
 * Vertical panel stacking a ControlPanel, then a blue label and a TraceList for the first trace,
 * then a blue label and a TraceList for the second. The two is…Selected methods read the control
 * panel's state, where 1 means first and 2 means second. setTrace only stores the trace.
 */
package com.BrasaLin;

import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;

import javax.swing.JLabel;

public class TracePanel extends LinearLayoutWidget {

protected EnsembleTrace trace;
/**
 * Created during field initialization, before the constructor body runs.
 */
protected TraceList firstList = new TraceList(this);
protected TraceList secondList = new TraceList(this);
protected ControlPanel controls;


public boolean isFirstSelected() { 
	int state = controls.getState();
	return state == 1; 
	}

public boolean isSecondSelected() { 
	int state = controls.getState();
	return state == 2; 
	} 
	
/**
 * The lists are not told about the new trace here.
 */
public void setTrace(EnsembleTrace t) {
	try {
		trace = t;
		}
	catch(Exception e) { ExceptionMonitor.add(e); }
	}

public TracePanel() {
	
	super(Direction.Vertical,0, null);

	try {
		// Control labels are taken in the order 0, 4, 2, 3.
		controls = new ControlPanel(Direction.Vertical,labels[0],labels[4],labels[2],labels[3]); 
		addComponent(controls,0);

		JLabel firstLabel = new JLabel(labels[5]);
		Tools_FontChanger.changeSizeOfFont(firstLabel,3);
		firstLabel.setForeground(Color.blue);
		addComponent(firstLabel,0);

		addComponent(firstList,10);
		
		JLabel sLabel = new JLabel(labels[1]);
		Tools_FontChanger.changeSizeOfFont(sLabel,3);
		sLabel.setForeground(Color.blue);
		addComponent(sLabel,0);
		addComponent(secondList,10);
		}
	catch(Exception e) { ExceptionMonitor.add(e); }

	}


/**
 * Label texts, decoded once at class initialization.
 */
private static final String[] labels = {
	decode( "" ), decode( "" ), decode( "" ), decode( "" ), decode( "" ), decode( "" )
	};

// Restores text that is stored in encoded form
private static String decode( String text ) {
	// Each char is XORed with the key for its index mod 5.
	char[] chars = text.toCharArray();
	for ( int i = 0; i < chars.length; i++ ) {
		int key;
		switch ( i % 5 ) {
			case 0: key = 27; break;
			case 1: key = 43; break;
			case 2: key = 90; break;
			case 3: key = 16; break;
			default: key = 70; break;
			}
		chars[i] = (char) ( chars[i] ^ key );
		}
	return new String( chars ).intern();
	}
}
