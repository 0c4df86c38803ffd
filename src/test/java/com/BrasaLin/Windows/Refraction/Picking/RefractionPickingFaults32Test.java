package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.TestFields;
import com.BrasaLin.Refraction.PickNotifier;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;

import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.jupiter.api.Test;

class RefractionPickingFaults32Test
{
	// counts the pick checks the dialogs ask for
	static class CountingNotifier extends PickNotifier
	{
		int checks = 0;
		@Override
		public void checkPicks() { checks++; }
	}

	static CountingNotifier installNotifier(Field field) throws Exception
	{
		CountingNotifier notifier = new CountingNotifier();
		field.set(null, notifier);
		return notifier;
	}

	// a filter that changed the picks, then the window's close button: the picks are checked as with the cancel button
	@Test
	void closeButtonChecksPendingPicks() throws Exception
	{
		Field field = PickNotifier.class.getDeclaredField("instance");
		field.setAccessible(true);
		Object old = field.get(null);
		try
		{
			CountingNotifier notifier = installNotifier(field);
			ColumnPickDialog dialog = ColumnPickDialog.getInstance();
			dialog.resultPending = true;
			dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
			assertEquals(1, notifier.checks);
			assertFalse(dialog.resultPending);

			notifier = installNotifier(field);
			CombineColumnsDialog combine = CombineColumnsDialog.getInstance();
			combine.applied = true;
			combine.dispatchEvent(new WindowEvent(combine, WindowEvent.WINDOW_CLOSING));
			assertEquals(1, notifier.checks);
			assertTrue(combine.applied);
		}
		finally { field.set(null, old); }
	}

	static int paintableCount(PickingWidget2 widget) throws Exception
	{
		List<?> entries = TestFields.field(widget.getPlot().getCanvas(), "entries");
		return entries.size();
	}

	// the map keeps what refreshPaint draws once its handlers are set, after a plane change and the connect box
	@Test
	void mapKeepsItsPaintables() throws Exception
	{
		PickingWidget2 widget = new PickingWidget2(null);
		int drawn = paintableCount(widget);
		assertTrue(drawn > 0);
		widget.setPickPlane(PickPlaneEnum.Receiver);
		widget.setPickPlane(PickPlaneEnum.Receiver);
		assertEquals(drawn, paintableCount(widget));
		widget.connectCheck.doClick(0);
		assertEquals(drawn, paintableCount(widget));
	}

	static int total(TraceHistogramPanel.BinTableModel model)
	{
		int count = 0;
		for (TraceHistogramPanel.HistogramBin bin : model.bins)
			count += bin.count;
		return count;
	}

	// 100 wide bins overlapping 75 percent start every 25: offset 110 lies in the bins from 25, 50, 75 and 100
	@Test
	void histogramSampleCountsInEveryOverlappingBin()
	{
		TraceHistogramPanel panel = new TraceHistogramPanel();
		TraceHistogramPanel.BinTableModel model = panel.new BinTableModel();
		model.overlapPercent = 75;
		model.addSample(1000, 1);
		int before = total(model);
		model.addSample(110, 2);
		assertEquals(4, total(model) - before);
		for (int i = 1; i <= 4; i++)
			assertEquals(25.0 * i, model.bins.get(i).start);
	}

	// the first sample, or the largest so far, has bins made for it and is counted
	@Test
	void histogramCountsTheLargestOffset()
	{
		TraceHistogramPanel panel = new TraceHistogramPanel();
		TraceHistogramPanel.BinTableModel model = panel.new BinTableModel();
		model.overlapPercent = 0;
		model.addSample(50, 1);
		model.addSample(250, 2);
		assertEquals(2, total(model));
		assertEquals(1, model.bins.get(0).count);
		assertEquals(1, model.bins.get(2).count);
	}

	// a picker that broadcasts its selection tells its listeners of the next and previous window
	@Test
	void broadcastingPickerAnnouncesNextAndPrevious()
	{
		TracePicker picker = new TracePicker(true, true);
		picker.tableModel.scanner.bins.add(picker.new PickWindow());
		picker.tableModel.scanner.bins.add(picker.new PickWindow());
		picker.tableModel.fireTableStructureChanged();
		picker.tablePanel.getTable().setRowSelectionInterval(0, 0);
		picker.updating = false;
		int[] heard = { 0 };
		picker.getListener().addListener((sender, argument) -> heard[0]++);
		picker.nextButton.doClick(0);
		assertEquals(1, picker.tablePanel.getTable().getSelectedRow());
		assertEquals(1, heard[0]);
		picker.previousButton.doClick(0);
		assertEquals(0, picker.tablePanel.getTable().getSelectedRow());
		assertEquals(2, heard[0]);
	}
}
