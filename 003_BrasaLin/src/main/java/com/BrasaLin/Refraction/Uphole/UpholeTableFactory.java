package com.BrasaLin.Refraction.Uphole;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

public class UpholeTableFactory
{
	// the text file of the config as a table, one row a line, its fields (comma, else blank separated) in the config's columns
	public static Table_Abstract loadTable(UpholeConfig config) throws Exception
	{
		Table_Memory table = new Table_Memory();
		table.setName(config.outputName);
		for (String name : config.columnNames)
			table.column_append(name, DataType.Text);
		try (BufferedReader in = new BufferedReader(new FileReader(config.filePath)))
		{
			for (String line = in.readLine(); line != null; line = in.readLine())
			{
				if (line.trim().isEmpty())
					continue;
				ArrayList<String> fields = line.indexOf(',') >= 0 ? Tools_Strings.tokenizer_comma(line, true) : Tools_Strings.tokenizer_space(line.trim(), false);
				int row = table.row_increment();
				for (int c = 0; c < Math.min(fields.size(), config.columnNames.size()); c++)
					table.putString(row, c, fields.get(c));
			}
		}
		return table;
	}
}
