package com.BrasaLin.Windows.Segy;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;

import java.nio.file.Path;

import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SegyTraceWidgetTest
{
	@TempDir
	Path dir;

	// 12 traces of 4 samples; sample s of trace t holds 10 t + s
	static String writeFile(Path dir) throws Exception
	{
		Ensemble traces = new Ensemble();
		for (int t = 0; t < 12; t++)
		{
			float[] samples = new float[4];
			for (int s = 0; s < 4; s++)
				samples[s] = 10 * t + s;
			traces.addTrace().data().insertArray(samples, 4);
			traces.trace(t).data().setSampleInterval(2f);
		}
		Segy_Exporter exporter = new Segy_Exporter();
		exporter.fileName = dir.resolve("line.sgy").toString();
		exporter.numSamples = 4;
		exporter.sampleInterval = 2f;
		exporter.prepareFile();
		exporter.appendEnsemble(traces, false);
		return exporter.fileName;
	}

	// the viewer follows the file it is given; a trace number typed in shows the samples of ten traces from it on
	@Test
	void typedTraceNumberShowsTheSamplesOfTenTraces() throws Exception
	{
		Segy segy = new Segy();
		SegyTraceWidget widget = new SegyTraceWidget(segy);
		segy.setFileName(writeFile(dir));
		assertTrue(widget.traceSlider.isEnabled());
		widget.traceNumberField.setText("3");
		widget.traceNumberField.postActionEvent();

		TableModel samples = widget.traceTable.getTable().getModel();
		assertEquals(11, samples.getColumnCount());
		assertEquals(4, samples.getRowCount());
		assertEquals(21.0, Double.parseDouble(samples.getValueAt(1, 1).toString()));
		assertEquals(113.0, Double.parseDouble(samples.getValueAt(3, 10).toString()));
	}
}
