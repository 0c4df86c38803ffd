/*
 * Checks two delay-time behaviours against a line project in a temporary folder. First, moving a
 * step swaps its velocity entry and its receiver column with those of the target step while a
 * background thread confirms the prompt. Second, a layer point builds a grid whose extent covers
 * that point's area.
 */
package com.BrasaLin.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.TestProjects;

import java.awt.Window;
import java.io.PrintWriter;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DelayTimeFaultsTest
{
	@TempDir
	Path dir;

	@AfterEach
	void release()
	{
		TestProjects.release();
	}

	// answers yes to the first question dialog that shows within ten seconds
	static Thread answerYes()
	{
		// Polls the open windows every 50 ms and returns after answering the first showing dialog
		// whose first content component is a JOptionPane.
		Thread answerer = new Thread(() -> {
			long end = System.currentTimeMillis() + 10000;
			while (System.currentTimeMillis() < end)
			{
				for (Window window : Window.getWindows())
					if (window instanceof JDialog && window.isShowing() && ((JDialog)window).getContentPane().getComponentCount() > 0
						&& ((JDialog)window).getContentPane().getComponent(0) instanceof JOptionPane)
					{
						JOptionPane pane = (JOptionPane)((JDialog)window).getContentPane().getComponent(0);
						// Setting the value runs on the event thread, and it is what makes the
						// modal question return YES to its caller.
						SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.YES_OPTION));
						return;
					}
				try { Thread.sleep(50); }
				catch (InterruptedException e) { return; }
			}
		});
		answerer.start();
		return answerer;
	}

	@Test
	void movingAStepSwapsItsValuesWithThoseOfTheTargetStep() throws Exception
	{
		RefractionModel model = TestProjects.openLine(dir, false);
		// Writes three step lines to the storage file; after the move, entries 1 and 2 hold
		// velocities 3000 and 1500.
		try (PrintWriter out = new PrintWriter(model.projectPath() + DelayTimeModel.StorageFile))
		{
			out.println("0 500 1500");
			out.println("400 1500 3000");
			out.println("1400 3000 4500");
		}
		Table_Abstract receivers = model.receiverTable();
		for (int step = 1; step <= 3; step++)
		{
			// Step columns DT1 to DT3 hold 11, 22 and 33 in every row, so after the swap DT1 holds
			// 22, DT2 holds 11, and DT3 keeps 33.
			int column = receivers.column_append(Pecos.getColNameDT(step), DataType.Double);
			for (int row = 0; row < receivers.row_count(); row++)
				receivers.putDouble(row, column, 11.0 * step);
		}
		int columns = receivers.column_count();
		// moveColumn asks a question and waits for the answer, so the answering thread is started
		// first and joined afterwards.
		Thread answerer = answerYes();
		DelayTimeAnalyzer.getInstance().moveColumn(2, 1);
		answerer.join();

		DelayTimeFile steps = model.getDelayTimeProvider().getDelaySteps();
		assertEquals(3000, steps.getEntry(1).velocity);
		assertEquals(1500, steps.getEntry(2).velocity);
		assertEquals(columns, receivers.column_count());
		for (int row = 0; row < receivers.row_count(); row++)
		{
			assertEquals(22.0, receivers.getDouble(row, receivers.column_indexOfColumn(Pecos.getColNameDT(1))));
			assertEquals(11.0, receivers.getDouble(row, receivers.column_indexOfColumn(Pecos.getColNameDT(2))));
			assertEquals(33.0, receivers.getDouble(row, receivers.column_indexOfColumn(Pecos.getColNameDT(3))));
		}
	}

	@Test
	void theGridAroundAnAddedPointCoversItsArea()
	{
		DelayTimeLayer layer = new DelayTimeLayer();
		// A point at (100, 200) with widths 50 and 20 should give grid corners at 100 ± 50 and 200
		// ± 20, which are the (50, 220) and (150, 180) corners looked for below.
		layer.addPoint(100, 200, 50, 20);
		Table_Abstract grid = layer.getGridTable();
		boolean upperLeft = false, lowerRight = false;
		for (int row = 0; row < grid.row_count(); row++)
		{
			upperLeft |= Math.abs(grid.getDouble(row, 0) - 50) < 1e-9 && Math.abs(grid.getDouble(row, 1) - 220) < 1e-9;
			lowerRight |= Math.abs(grid.getDouble(row, 0) - 150) < 1e-9 && Math.abs(grid.getDouble(row, 1) - 180) < 1e-9;
		}
		assertTrue(upperLeft);
		assertTrue(lowerRight);
	}
}
