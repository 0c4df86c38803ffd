package com.BrasaLin.Windows.Ensemble.Sequence;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Ensemble.Worker.Filter.SmoothingFilterWorker;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;

import javax.swing.JLabel;
import javax.swing.JList;

import org.junit.jupiter.api.Test;

class WindowsTableFaultsTest
{
	// a list of workers is laid out with a cell for each worker that shows its name
	@Test
	void workersAreShownInTheList() throws Exception
	{
		EnsembleWorker_Base worker = new SmoothingFilterWorker();
		JList<Object> list = new JList<Object>(new Object[] { worker });
		list.setCellRenderer(new WorkerCellRenderer());
		assertNotNull(list.getPreferredSize());
		JLabel cell = assertInstanceOf(JLabel.class, list.getCellRenderer().getListCellRendererComponent(list, worker, 0, false, false));
		assertEquals(worker.concat(), cell.getText());
	}
}
