package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionModel;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import javax.swing.JOptionPane;

// Copies values from the SEG-Y trace headers of the project's trace files into columns of the trace table (one row
// per trace, the files in order). With update set the columns must exist and are overwritten; with verify the
// values found are compared with the table first and the count of differences is reported.
public class HeaderReader
{
	public enum Mode { FFID, FFIDPointNumber, GLI3D, Coords, CombinedLinePoint, LinePoint }

	// Byte positions (1-based, 4-byte integers) of the header words each mode reads, and the scalar word of coordinates.
	protected static final int[][] positions = {
		{ 9 }, { 9, 17 }, { 189, 193 }, { 73, 77, 81, 85 }, { 17, 13 }, { 17 } };
	protected static final int scalarPosition = 71;

	protected boolean update, verify;
	protected Mode mode;
	public int differences = 0;

	public HeaderReader(boolean update, Mode mode, boolean verify)
	{
		this.update = update;
		this.mode = mode;
		this.verify = verify;
	}

	protected String columnName(int word)
	{
		return mode.name() + word;
	}

	public void run()
	{
		try
		{
			RefractionModel model = RefractionModel.getInstance();
			ITraceTable table = model.getTraceData().traceTable();
			int[] words = positions[mode.ordinal()];
			int[] columns = new int[words.length];
			for (int w = 0; w < words.length; w++)
			{
				columns[w] = table.column_indexOfColumn(columnName(w));
				if (columns[w] < 0 && update)
					return;
				if (columns[w] < 0)
					columns[w] = table.column_append(columnName(w), mode == Mode.Coords ? DataType.Float : DataType.Int);
			}
			differences = 0;
			long row = 0;
			for (RefractionModel.TraceFileInfo file : model.traceFiles())
			{
				if (!(file.data instanceof Segy))
					continue;
				Segy segy = (Segy) file.data;
				try (RandomAccessFile in = new RandomAccessFile(segy.fileName(), "r"))
				{
					long first = 3600 + 3200L * segy.binaryHeader().extendedTextHeaders;
					byte[] header = new byte[240];
					for (long trace = 0; trace < segy.traceCount() && row < table.rowCount(); trace++, row++)
					{
						in.seek(first + trace * segy.bytesPerTrace());
						in.readFully(header);
						ByteBuffer buffer = ByteBuffer.wrap(header).order(segy.binaryHeader().byteOrder);
						double scale = 1;
						if (mode == Mode.Coords)
						{
							short scalar = buffer.getShort(scalarPosition - 1);
							scale = scalar < 0 ? -1.0 / scalar : scalar > 0 ? scalar : 1;
						}
						for (int w = 0; w < words.length; w++)
						{
							int raw = buffer.getInt(words[w] - 1);
							if (mode == Mode.Coords)
							{
								float value = (float) (raw * scale);
								if (verify && table.getFloat(row, columns[w]) != value)
									differences++;
								table.putFloat(row, columns[w], value);
							}
							else
							{
								if (verify && table.getInt(row, columns[w]) != raw)
									differences++;
								table.putInt(row, columns[w], raw);
							}
						}
					}
				}
			}
			table.saveCurrentSection();
			if (verify)
				JOptionPane.showMessageDialog(null, Integer.toString(differences));
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
