package com.BrasaLin;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Refraction.RefractionModel;

// Passes changed station-table columns on: saves them to the project database and tells the program.
public class ColumnMonitor
{
	public void columnUpdated(Table_Abstract table, String column)
	{
		try
		{
			if (RefractionModel.getInstance().getDatabase() != null)
				RefractionModel.getInstance().getDatabase().saveColumn(table, column);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		Messenger.broadcast(Messenger.Message.ColumnsModified, table, column);
	}

	public void columnAdded(Table_Abstract table, String column)
	{
		columnUpdated(table, column);
	}
}
