package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.JComponent;

public abstract class ParameterBase implements IParameterWidgetListener{
	protected ParameterTree m_parameterTree;
	protected String m_parameterName;
	protected String m_tabPageName;
	protected int m_editorVerticalStretch;
	protected int m_editorHorizontalStretch;
	protected ArrayList<WeakReference<Listener>> m_listeners;
	
	// encoded texts: [0] unsupported-access message, [1] default tab page name, [2] default parameter name
	private static final String[] STRINGS = {
		decode(""),
		decode(""),
		decode("")
	};
	
	// reverses the XOR encoding of the stored texts
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int iChar = 0; iChar < chars.length; iChar++) {
			int key;
			switch (iChar % 5) {
				case 0:
					key = 110;
					break;
				case 1:
					key = 51;
					break;
				case 2:
					key = 117;
					break;
				case 3:
					key = 102;
					break;
				default:
					key = 118;
					break;
			}
			chars[iChar] = (char) (chars[iChar] ^ key);
		}
		return new String(chars).intern();
	}
	
	// property accessors
	public ParameterTree parameterTree() {
		return m_parameterTree;
	}
	
	public String parameterName() {
		return m_parameterName;
	}
	
	public String tabPageName() {
		return m_tabPageName;
	}
	
	public int editorVerticalStretch() {
		return m_editorVerticalStretch;
	}
	
	public int editorHorizontalStretch() {
		return m_editorHorizontalStretch;
	}
	
	public String getString() throws Exception{
		throw new Exception(STRINGS[0]);
	}
	
	public double getDouble(double dMin, double dMax, double dDefault) throws Exception{
		throw new Exception(STRINGS[0]);
	}
	
	public int getInt(int iMin, int iMax, int iDefault) throws Exception{
		throw new Exception(STRINGS[0]);
	}
	
	public ArrayList<String> getStringList() throws Exception{
		throw new Exception(STRINGS[0]);
	}
	
	public String getGridString(String stringSource) throws Exception { 
		throw new Exception(STRINGS[0]); 
	}
	
	public double getGridDouble(String stringSource, double dMin, double dMax, double dDefault) throws Exception {
		throw new Exception(STRINGS[0]); 
	}
	
	public int getGridInt(String stringSource, int iMin, int iMax, int iDefault) throws Exception {
		throw new Exception(STRINGS[0]); 
	}
	
	public abstract JComponent editor();	
	public abstract void updateParametersFromEditor() ;
	
	// constructor
	public ParameterBase(
			ParameterTree pt,
			String strParameterName,
			String strTabPageName,
			int iEditorVerticalStretch,
			int iEditorHorizontalStretch)
	{
		m_listeners = new ArrayList<>();		
		
		try {
			// size the editing window vertically and horizontally
			m_editorVerticalStretch = Math.max(iEditorVerticalStretch, 0);
			m_editorHorizontalStretch = Math.max(iEditorHorizontalStretch, 0);
			
			// set the parameter name if a name was provided, else set a default name
			m_parameterName = strParameterName;
			if (m_parameterName.isEmpty())
				m_parameterName = STRINGS[2];
			
			// put the parameter on the specified tab page, or on a default tab page
			m_tabPageName = strTabPageName;
			if (m_tabPageName.isEmpty())
				m_tabPageName = STRINGS[1];
			
			// set the parameter tree.  If a parameter tree was specified, we'll reference it.
			// if no parameter tree was specified, create a new one.
			m_parameterTree = pt;
			if (m_parameterTree == null)
				m_parameterTree = new ParameterTree();

		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void handleParameterWidgetChanged(Object objTemp) {
		try {
			// update parameters
			updateParametersFromEditor();
			
			// broadcast the fact that the parameter was modified
			broadcast(null);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void clearListeners() {
		try {
			m_listeners.clear();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void addListener(Listener lstnrCaller) {
		try {
			// Add the caller to the list of callers.
			// If no caller was specified, leave the list unchanged.
			if (lstnrCaller != null)
				m_listeners.add(new WeakReference<>(lstnrCaller));
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void broadcast(Object objTemp) {
		// declarations
		Listener lstnr;
		
		try {
			// broadcast that this parameter was modified
			for (int iListener = m_listeners.size() - 1; iListener >= 0; --iListener) {
				// receive the iListener-th element.
				lstnr = m_listeners.get(iListener).get();
				
				// confirm that this is a valid caller.
				// if the caller is valid, notify the caller.
				// if the caller is invalid, remove the caller from the list.
				if (lstnr != null)
					lstnr.handleParameterModified(this, objTemp);
				else
					m_listeners.remove(iListener);
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
