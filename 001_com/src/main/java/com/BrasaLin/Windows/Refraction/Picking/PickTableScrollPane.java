/*
 * A scroll pane shows the table model from PickTableModel.getInstance() in a gridded JTable with
 * color cells and fixed column widths. It relays change notices from that model to its own
 * subscribers, and setEnsemble passes straight through to the model.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Windows.Shared.ColorCellEditor;
import com.BrasaLin.Windows.Shared.ColorCellRenderer;

import java.awt.Color;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class PickTableScrollPane extends JScrollPane implements GenericObjectListener.Listener
{
	public PickTableScrollPane()
	{
		super();
		table			= new JTable();
		listener		= new GenericObjectListener();
		symbolCombo		= new JComboBox<>();
		try
		{
			setViewportView(table);

			// The field initializer for model runs before this constructor body, so model is
			// already set here.
			model.getListener().addListener(this);
			table.setModel(model);

			table.setGridColor(Color.LIGHT_GRAY);

			//Makes gridlines visible
			table.setShowGrid(true);

			// The Color renderer and editor apply to any column whose model class is Color.
			table.setDefaultRenderer(Color.class, new ColorCellRenderer(true));
			table.setDefaultEditor(Color.class, new ColorCellEditor());

			Java2D_PointSymbol symbolEnums[] = Java2D_PointSymbol.values();
			for(Java2D_PointSymbol symbol : symbolEnums)
			{
				symbolCombo.addItem(symbol.toString());
			}

			TableColumn column;
			// The model must report at least four columns here, or getColumn throws and the rest
			// of the setup is skipped.
			column = table.getColumnModel().getColumn(0);
			column.setMinWidth(90);
			column = table.getColumnModel().getColumn(1);
			column.setMaxWidth(30);
			column = table.getColumnModel().getColumn(2);
			column.setMaxWidth(30);
			column = table.getColumnModel().getColumn(3);
			column.setMaxWidth(30);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override public void handleGenericObjectListener(Object sender, Object args)
	{
		try
		{
			// Only events whose sender is the model are relayed, and they are re-sent with this
			// pane as sender and no args.
			if(sender == model)
			{
				listener.broadcast(this, null);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void setEnsemble(Ensemble ensemble)
	{
		try
		{
			model.setEnsemble(ensemble);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public GenericObjectListener getListener()
	{
		return listener;
	}

	protected PickTableModel		model	= PickTableModel.getInstance();
	protected JTable			table;
	protected GenericObjectListener listener;
	protected JComboBox<String>		symbolCombo;

}
