package com.BrasaLin;

// Runs the project's export and import tasks: the trace table to CSV (plain and typed), the velocity model
// and the binned stack to SEG-Y, and a typed CSV back into the trace table.
public class ExportPanel extends ProcessingPanel
{
	public ExportPanel()
	{
		super(CsvExportTask.class, TableCsvExporter.class, SegyExportTask.class, SegyExportTask2.class, TraceTableImporter.class);
	}
}
