package com.BrasaLin;

// Runs the project's export and import tasks: the trace table to typed CSV, the velocity model
// and the binned stack to SEG-Y, and a typed CSV back into the trace table.
public class ExportPanel extends ProcessingPanel
{
	public ExportPanel()
	{
		super(TableCsvExporter.class, SegyExportTask.class, SegyExportTask2.class, TraceTableImporter.class);
	}
}
