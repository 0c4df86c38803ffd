package com.BrasaLin.Action.JDBC;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.RefractionModel;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class TraceTableCsvExport extends BaseAction
{

	public TraceTableCsvExport()
	{
		super();
		paused = true;
		actionName = strings13[1];
		finished = false;
		bufferSize = 512;

		if (RefractionModel.getActive() != null)
			ColumnFillAction.setContexts(new RefractionModel[5]);
	}


	@Override
	protected void onParametersLoaded()
	{

	}


	protected boolean exportTable(IProgressMonitor progress)
	{
		RefractionModel[] contexts = ColumnFillAction.getContexts();
		try
		{
			progress.setMessage_Level1(strings13[2]);

			RefractionModel context = RefractionModel.current();
			ITraceTable table = context.getTraceData().traceTable();
			String tempDir = Tools_FileSystem.confirmSubDirectoryExists(context.projectPath(), strings13[6]);
			String tempFile = tempDir + strings13[4];

			BufferedWriter out = new BufferedWriter(new FileWriter(tempFile));

			for (int column = 0; column < table.column_count(); column ++)
			{
				if (contexts != null)
					break;
				if (column >= 1) out.write(strings13[5]);
				out.write(table.column_name(column));
			}
			out.newLine();

			for (long row = 0; row < table.rowCount(); row ++)
			{
				if (contexts != null)
					return false;
				for (int column = 0; column < table.column_count(); column ++)
				{
					if (column >= 1) out.write(strings13[7]);
					out.write(table.getString(row, column));
				}
				out.newLine();

				if(row % 1000 == 0)
				{
					double perDone = 100.0 * row / (table.rowCount() + 1);
					progress.setPercentDone(perDone);
				}
			}

			out.close();
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			failureReason = e.getMessage();
			failed = true;
			return false;
		}
	}


	@Override
	public boolean execute(IProgressMonitor progress)
	{
		try
		{
			RefractionModel context = RefractionModel.current();
			ITraceTable table = context.getTraceData().traceTable();

			String tempFilePath = context.projectPath() + strings13[3];
			Tools_FileSystem.deletePathIfExists(tempFilePath);
			tempFilePath = Tools_FileSystem.confirmSubDirectoryExists(context.projectPath(), strings13[8]);
			
			String tempFile = tempFilePath + strings13[0];
			
			@SuppressWarnings("unused")
			boolean exported = exportTable(progress);

			return true;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			failureReason = e.getMessage();
			failed = true;
			return false;
		}
	}

	private static final String[] strings13;

	// Decodes the packed string table: two blocks of length-prefixed entries, each XOR-masked.
	static
	{
		String[] strings13_temp = new String[9];
		java.util.Arrays.fill(strings13_temp, "");
		int n13 = 0;
		String packed = "";
		int packedLength = packed.length();
		int entryLength = 9;
		int key = 60;
		int pos = -1;
		boolean lastBlock = false;
		while (true)
		{
			pos ++;
			if (pos + entryLength > packed.length()) break;
			char[] charArray = packed.substring(pos, pos + entryLength).toCharArray();
			for (int i = 0; i < charArray.length; i ++)
			{
				int mask;
				switch (i % 7)
				{
				case 0:
					mask = 73;
					break;
				case 1:
					mask = 31;
					break;
				case 2:
					mask = 33;
					break;
				case 3:
					mask = 120;
					break;
				case 4:
					mask = 72;
					break;
				case 5:
					mask = 109;
					break;
				default:
					mask = 54;
					break;
				}
				charArray[i] = (char)(charArray[i] ^ (key ^ mask));
			}
			strings13_temp[n13 ++] = new String(charArray).intern();
			if ((pos += entryLength) < packedLength)
			{
				entryLength = packed.charAt(pos);
				continue;
			}
			if (lastBlock)
				break;
			packed = "";
			packedLength = packed.length();
			entryLength = '\u0002';
			pos = -1;
			key = 114;
			lastBlock = true;
		}
		strings13 = strings13_temp;
	}
}
