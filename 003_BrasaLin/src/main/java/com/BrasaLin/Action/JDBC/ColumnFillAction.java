package com.BrasaLin.Action.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcExportHelper;
import com.BrasaLin.Refraction.RefractionModel;

import java.util.ArrayList;

public class ColumnFillAction extends BaseAction
{

	public ColumnFillAction()
	{
		super();
		RefractionModel[] contexts = getContexts();
		paused = true;
		actionName = strings12[7];
		finished = false;
		bufferSize = 512;

		if (contexts != null)
			RefractionModel.setActive(new RefractionModel[4]);
	}

	@Override
	protected void onParametersLoaded()
	{

	}


	@Override
	public boolean execute(IProgressMonitor progress)
	{
		RefractionModel[] contexts = getContexts();
		try
		{
			String command = parameters.string_get(strings12[10], "");
			ArrayList<String> tokens = Tools_Strings.tokenizer_improved(command, '=');
			if(tokens.size() < 2)
				return false;

			String columnName = Tools_Strings.removeSpace(tokens.get(0));
			System.out.println(strings12[0] + columnName);

			RefractionModel refraction = RefractionModel.current();
			ITraceTable table = refraction.getTraceData().traceTable();
			if(table.column_exists(columnName) == false)
			{
				System.out.println(strings12[5] + columnName);
				return false;
			}

			progress.setMessage_Level1(strings12[3]);

			Table_Abstract pecos_table = new Table_Memory();
			pecos_table.setName(strings12[6]);

			long row = 0;
			int dv = 5000;
			
			String sourceText = strings12[4] + command;

			String outputTable = strings12[2] + columnName + strings12[11]; 

            while (row < table.rowCount())
            {
				boolean stop = cancelled;
				if (contexts != null)
					return stop;
				if (stop)
					return true;
				
				double perDone = (100.0 * row) / table.rowCount();
				progress.setPercentDone(perDone);

				pecos_table.row_clear(false);
				table.populateTable(pecos_table, row, dv);
				
				DatabaseConnection local = JdbcExportHelper.createFileHandler(strings12[1], true, strings12[8]);
				local.createTable(pecos_table);
				local.insertRows(pecos_table, 0);
				local.executeUpdate(sourceText);
				Table_Abstract result_table = local.query(strings12[9], outputTable, dv + 1000);

				int tableIndex = table.column_indexOfColumn(columnName);
				DataType type = table.column_type(tableIndex);
				
				int resultIndex = result_table.column_indexOfColumn(columnName);
				
				int n = result_table.row_count();
				for(int i = 0; i < n; i ++)
				{
					if (type == DataType.Float || type == DataType.Float)
					{
						float value = result_table.getFloat(i, resultIndex);
						table.putFloat(row + i, tableIndex, value);
					}
					else
					{
						int value = result_table.getInt(i, resultIndex);
						table.putInt(row + i, tableIndex, value);
					}
				}

				local.dropTable(strings12[9]);
				local.close();
				local = null;
				System.gc(); System.gc(); System.gc();

				row = row + dv;
			}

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

	public static void setContexts(RefractionModel[] c)
	{
		context = c;
	}

	public static RefractionModel[] getContexts()
	{
		return context;
	}

	private static RefractionModel[] context;

	private static final String[] strings12;

	// Decodes the packed string table: two blocks of length-prefixed entries, each XOR-masked.
	static
	{
		String[] strings12_temp = new String[12];
		java.util.Arrays.fill(strings12_temp, "");
		int n12 = 0;
		setContexts((RefractionModel[])null);
		String packed = "";
		int packedLength = packed.length();
		int entryLength = 14;
		int key = 124;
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
					mask = 48;
					break;
				case 1:
					mask = 86;
					break;
				case 2:
					mask = 10;
					break;
				case 3:
					mask = 66;
					break;
				case 4:
					mask = 87;
					break;
				case 5:
					mask = 125;
					break;
				default:
					mask = 118;
					break;
				}
				charArray[i] = (char)(charArray[i] ^ (key ^ mask));
			}
			strings12_temp[n12 ++] = new String(charArray).intern();
			if ((pos += entryLength) < packedLength)
			{
				entryLength = packed.charAt(pos);
				continue;
			}
			if (lastBlock)
				break;
			packed = "";
			packedLength = packed.length();
			entryLength = '\u0003';
			pos = -1;
			key = 77;
			lastBlock = true;
		}
		strings12 = strings12_temp;
	}
}
