package com.BrasaLin;

// Asks (when made) for the datum time column: its name, the datum elevation and the replacement velocity.
public class DatumDialog
{
	public final boolean accepted;
	protected String column = "DatumTime";
	protected double datum = 0.0, velocity = 2000.0;

	public DatumDialog()
	{
		CalibrationDialog dialog = new CalibrationDialog(null, "", "", "", "");
		dialog.setField(0, column);
		dialog.setField(1, Double.toString(datum));
		dialog.setField(2, Double.toString(velocity));
		dialog.showDialog();
		accepted = dialog.accepted && !dialog.fields[0].getText().trim().isEmpty();
		if (!accepted)
			return;
		column = dialog.fields[0].getText().trim();
		datum = dialog.getValue(1, 0.0, -10000.0, 10000.0);
		velocity = dialog.getValue(2, 2000.0, 10.0, 50000.0);
	}

	public String columnName() { return column; }
	public double datum() { return datum; }
	public double velocity() { return velocity; }
}
