package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.file.Path;

// Projects on disk for the tests: the projects folder the program reads, and small line projects in it; SEG-Y
// files of a line of shots (3 shots x 12 channels, first break at 20 ms + offset / 2000 m/s) and of single
// frequencies.
public class TestProjects
{
	static String folder, original;

	public static final int Shots = 3, Channels = 12, Samples = 500;
	public static final float SampleMs = 2f;
	public static final double Velocity = 2000, Intercept = 20, Spacing = 100;
	public static final String PickColumn = "Pick";

	public static double shotX(int shot) { return shot * 550.0 - 50.0; }
	public static double receiverX(int channel) { return channel * Spacing; }
	public static int shotStation(int shot) { return 101 + shot; }
	public static int receiverStation(int channel) { return 1 + channel; }
	public static double offset(int shot, int channel) { return Math.abs(receiverX(channel) - shotX(shot)); }
	public static double firstBreakMs(int shot, int channel) { return Intercept + 1000.0 * offset(shot, channel) / Velocity; }

	// the program's projects folder (SharedApplicationData.staticsProjectPath) is this one until release()
	public static void useProjectsFolder(Path path)
	{
		if (original == null)
			original = SharedApplicationData.staticsProjectPath();
		folder = path + File.separator;
		SharedApplicationData.singleton(() -> folder);
	}

	public static void release()
	{
		folder = original;
	}

	static Table_Abstract stations(String name, int count)
	{
		Table_Abstract table = new Table_Memory();
		table.setName(name);
		table.column_append(Tools_Ensemble.KeyColumn, DataType.Int);
		table.column_append(Tools_Ensemble.XColumn, DataType.Double);
		table.column_append(Tools_Ensemble.YColumn, DataType.Double);
		for (int i = 0; i < count; i++)
		{
			int row = table.row_increment();
			table.putInt(row, 0, i + 1);
			table.putDouble(row, 1, 100.0 * i);
		}
		return table;
	}

	// a project of the projects folder with shots 1..shots, receivers 1..receivers and a trace for each pair;
	// the trace table "Trace" holds the shot (ID), the receiver and the offset
	public static void write(String name, int shots, int receivers) throws Exception
	{
		File project = new File(folder, name), traces = new File(project, RefractionModel.TraceFolder);
		traces.mkdirs();
		stations(RefractionModel.ShotTableName, shots).saveToPath(project.getPath());
		stations(RefractionModel.ReceiverTableName, receivers).saveToPath(project.getPath());
		Table_Abstract rows = new Table_Memory();
		rows.column_append(Tools_Ensemble.KeyColumn, DataType.Int);
		rows.column_append(Tools_Ensemble.ReceiverTable, DataType.Int);
		rows.column_append(Tools_Ensemble.OffsetColumn, DataType.Float);
		for (int s = 1; s <= shots; s++)
			for (int r = 1; r <= receivers; r++)
			{
				int row = rows.row_increment();
				rows.putInt(row, 0, s);
				rows.putInt(row, 1, r);
				rows.putDouble(row, 2, 100.0 * Math.abs(s - r));
			}
		TraceTable_Huge table = new TraceTable_Huge(traces.getPath(), Tools_Ensemble.TraceTable, rows, 8);
		table.createAppender();
		table.appendTable(rows);
		table.finishedAppending(null);
	}

	// the line (shot s, channel c counted from 0): shot and receiver tables keyed on their station, with X and Y,
	// and a trace table of shot, receiver, FFID, channel, offset and the pick of each trace (PickColumn, ms)
	public static void writeLine(String name) throws Exception
	{
		File project = new File(folder, name), traces = new File(project, RefractionModel.TraceFolder);
		traces.mkdirs();
		Table_Abstract shots = keyed(RefractionModel.ShotTableName), receivers = keyed(RefractionModel.ReceiverTableName);
		for (int s = 0; s < Shots; s++)
			station(shots, shotStation(s), shotX(s));
		for (int c = 0; c < Channels; c++)
			station(receivers, receiverStation(c), receiverX(c));
		shots.saveToPath(project.getPath());
		receivers.saveToPath(project.getPath());
		Table_Abstract rows = new Table_Memory();
		for (String column : new String[] { RefractionModel.ShotTableName, RefractionModel.ReceiverTableName, "FFID", "Channel" })
			rows.column_append(column, DataType.Int);
		rows.column_append(Tools_Ensemble.OffsetColumn, DataType.Float);
		rows.column_append(PickColumn, DataType.Float);
		for (int s = 0; s < Shots; s++)
			for (int c = 0; c < Channels; c++)
			{
				int row = rows.row_increment();
				rows.putInt(row, 0, shotStation(s));
				rows.putInt(row, 1, receiverStation(c));
				rows.putInt(row, 2, s + 1);
				rows.putInt(row, 3, c + 1);
				rows.putFloat(row, 4, (float)offset(s, c));
				rows.putFloat(row, 5, (float)firstBreakMs(s, c));
			}
		TraceTable_Huge table = new TraceTable_Huge(traces.getPath(), Tools_Ensemble.TraceTable, rows, 8);
		table.createAppender();
		table.appendTable(rows);
		table.finishedAppending(null);
	}

	// the line with its traces, as an import leaves it: writeLine, the SEG-Y file of its shots in the project folder
	// listed in the files table (file 1), and the trace-table columns that point each row at its trace there
	public static void writeLineWithTraces(String name) throws Exception
	{
		writeLine(name);
		File project = new File(folder, name), segy = segyShots(new File(project, "Shots.sgy"));
		Table_Abstract files = new Table_Memory();
		files.setName(RefractionModel.FilesTableName);
		files.column_append("File", DataType.Int);
		files.column_append("Name", DataType.Text);
		files.column_append("Path", DataType.Text);
		files.row_increment();
		files.putInt(0, 0, 1);
		files.putString(0, 1, segy.getName());
		files.putString(0, 2, project.getPath());
		files.saveToPath(project.getPath());
		TraceTable_Huge table = new TraceTable_Huge(new File(project, RefractionModel.TraceFolder).getPath(), Tools_Ensemble.TraceTable);
		int file = table.column_append(ISeismicFile.FILE_INDEX, DataType.Int), trace = table.column_append(ISeismicFile.FILE_TRACE, DataType.Int);
		for (long row = 0; row < table.rowCount(); row++)
		{
			table.putInt(row, file, 1);
			table.putInt(row, trace, (int)row);
		}
		table.finishedAppending(null);
	}

	// a station table keyed on its first column, named as the trace-table column that refers to it
	static Table_Abstract keyed(String name)
	{
		Table_Abstract table = new Table_Memory();
		table.setName(name);
		table.column_append(name, DataType.Int);
		table.column_append(Tools_Ensemble.XColumn, DataType.Double);
		table.column_append(Tools_Ensemble.YColumn, DataType.Double);
		return table;
	}

	static void station(Table_Abstract table, int station, double x)
	{
		int row = table.row_increment();
		table.putInt(row, 0, station);
		table.putDouble(row, 1, x);
	}

	public interface Amplitude { double at(int shot, int channel, double seconds); }

	// the line's shots: a 30 Hz wavelet that starts at the first break, nothing before it
	public static File segyShots(File file) throws Exception
	{
		return segy(file, Shots, Channels, (s, c, t) -> {
			double after = t - firstBreakMs(s, c) / 1000.0;
			return after < 0 ? 0 : Math.sin(2 * Math.PI * 30 * after) * Math.exp(-after / 0.05);
		});
	}

	// traces of one frequency, amplitude 1
	public static File segySine(File file, double hertz, int traces) throws Exception
	{
		return segy(file, 1, traces, (s, c, t) -> Math.sin(2 * Math.PI * hertz * t));
	}

	// a big-endian SEG-Y file with IBM samples and the standard trace-header places of FFID (shot + 1), channel,
	// source point (shot station), offset and coordinates (scalar 1)
	public static File segy(File file, int shots, int channels, Amplitude amplitude) throws Exception
	{
		ByteBuffer head = ByteBuffer.allocate(3600);
		for (int i = 0; i < 3200; i++)
			head.put(i, (byte)0x40);
		head.putShort(3216, (short)(SampleMs * 1000));
		head.putShort(3220, (short)Samples);
		head.putShort(3224, (short)1);
		head.putShort(3254, (short)1);
		int bytes = 240 + 4 * Samples, sequence = 0;
		ByteBuffer traces = ByteBuffer.allocate(bytes * shots * channels);
		for (int s = 0; s < shots; s++)
			for (int c = 0; c < channels; c++)
			{
				int at = sequence * bytes;
				traces.putInt(at, ++sequence);
				traces.putInt(at + 4, sequence);
				traces.putInt(at + 8, s + 1);
				traces.putInt(at + 12, c + 1);
				traces.putInt(at + 16, shotStation(s));
				traces.putShort(at + 28, (short)1);
				traces.putInt(at + 36, (int)Math.round(offset(s, c)));
				traces.putShort(at + 68, (short)1);
				traces.putShort(at + 70, (short)1);
				traces.putInt(at + 72, (int)Math.round(shotX(s)));
				traces.putInt(at + 80, (int)Math.round(receiverX(c)));
				traces.putShort(at + 114, (short)Samples);
				traces.putShort(at + 116, (short)(SampleMs * 1000));
				for (int n = 0; n < Samples; n++)
					traces.putInt(at + 240 + 4 * n, Segy.floatToIbm((float)amplitude.at(s, c, n * SampleMs / 1000.0)));
			}
		try (RandomAccessFile out = new RandomAccessFile(file, "rw"))
		{
			out.setLength(0);
			out.write(head.array());
			out.write(traces.array());
		}
		return file;
	}

	// the projects folder is this one, and its line project "Line" (with its SEG-Y file when withTraces) is opened
	public static RefractionModel openLine(Path path, boolean withTraces) throws Exception
	{
		useProjectsFolder(path);
		if (withTraces)
			writeLineWithTraces("Line");
		else
			writeLine("Line");
		return open("Line");
	}

	// opens a project of the projects folder as the current one
	public static RefractionModel open(String name) throws Exception
	{
		RefractionModel model = new RefractionModel();
		model.projectsPath = folder;
		model.open(name, true);
		RefractionModel.theModel = model;
		return model;
	}

	// the exporters' column names are hidden strings, all blank: each table gets a blank column, 1 in every row
	public static void addBlankColumns(Path project) throws Exception
	{
		for (String name : new String[] { RefractionModel.ShotTableName, RefractionModel.ReceiverTableName })
		{
			Table_Abstract table = Table_Memory.readTable(project.toString(), name);
			int column = table.column_append("", DataType.Int);
			for (int row = 0; row < table.row_count(); row++)
				table.putInt(row, column, 1);
			table.saveToPath(project.toString());
		}
		TraceTable_Huge traces = new TraceTable_Huge(project.resolve(RefractionModel.TraceFolder).toString(), Tools_Ensemble.TraceTable);
		int column = traces.column_append("", DataType.Int);
		for (long row = 0; row < traces.rowCount(); row++)
			traces.putInt(row, column, 1);
		traces.finishedAppending(null);
	}
}
