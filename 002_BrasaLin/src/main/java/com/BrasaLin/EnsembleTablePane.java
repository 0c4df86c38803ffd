/*
 * Scroll pane that shows the model from EnsembleTableModel.getInstance() in a JTable. Color
 * columns use ColorRenderer and ColorEditor. The pane registers with the model's manager and
 * re-broadcasts the model's notifications through its own listener, so outside code subscribes via
 * getListener. setEnsemble only forwards to that model.
 */
package com.BrasaLin;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;

import java.awt.Color;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class EnsembleTablePane extends JScrollPane implements GenericObjectListener.Listener {

protected EnsembleTableModel model = EnsembleTableModel.getInstance();
protected JTable table = new JTable();
protected GenericObjectListener listener = new GenericObjectListener();
protected JComboBox<String> symbolBox = new JComboBox<String>();

public GenericObjectListener getListener() {
	return listener;
	}

public EnsembleTablePane() {
	super();
	try {
		this.setViewportView(table);
		// Registration is what makes handleGenericObjectListener run when the model changes.
		model.getManager().addListener(this);
		table.setModel(model);

		table.setGridColor(Color.LIGHT_GRAY);
		table.setShowGrid(true);
		table.setDefaultRenderer(Color.class,new ColorRenderer(true));
	    table.setDefaultEditor(Color.class, new ColorEditor());
	    
		Java2D_PointSymbol[] ary = Java2D_PointSymbol.values();
		for ( Java2D_PointSymbol item : ary ) symbolBox.addItem( item.toString() );
		
		// These widths need at least four columns; with fewer, getColumn throws and
		// ExceptionMonitor records it, skipping the remaining setup.
		table.getColumnModel().getColumn(0).setMinWidth(90);
	    table.getColumnModel().getColumn(1).setMaxWidth(30);
	    table.getColumnModel().getColumn(2).setMaxWidth(30);
	    table.getColumnModel().getColumn(3).setMaxWidth(30);
		}
	catch(Exception e) { ExceptionMonitor.add(e); }
	}

@Override
public void handleGenericObjectListener( Object sender, Object target ) {
	try {
		// Other senders on the same manager are ignored.
		if ( sender == model ) {
			listener.broadcast( this, null );
			}
		}
 	catch ( Exception e ) { ExceptionMonitor.add( e ); }
	}

public void setEnsemble(Ensemble e) {
	try {
		model.setEnsemble(e);
		}
	catch(Exception ee) { ExceptionMonitor.add(ee); }
	}

}
