package com.BrasaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;

import javax.swing.event.TableModelEvent;

import org.junit.jupiter.api.Test;

// The layer table of the near-surface model editor tells its views of each change of the layers.
class ElementTableFaults34Test
{
	// editing a layer's state changes no row count, so the views hear of no inserted row and of no row past the end
	@Test
	void stateEditNotifiesRowsInRangeOnly()
	{
		EditFlags layers = new EditFlags();
		ElementTableModel model = new ElementTableModel(layers);
		ArrayList<TableModelEvent> events = new ArrayList<TableModelEvent>();
		model.addTableModelListener(events::add);
		layers.getElement(0).setState(RowState.Free);
		assertFalse(events.isEmpty());
		for (TableModelEvent e : events)
		{
			assertEquals(TableModelEvent.UPDATE, e.getType());
			assertTrue(e.getLastRow() == Integer.MAX_VALUE || e.getLastRow() < model.getRowCount(), "row " + e.getLastRow());
		}
	}
}
