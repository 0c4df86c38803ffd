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
import com.BrasaLin.JDBC.JdbcCsvExporter;
import com.BrasaLin.Refraction.RefractionModel;

import java.util.ArrayList;

public class ColumnUpdateAction extends BaseAction {
	private static RefractionModel[] contexts;
	private static final String[] labels;

	// Decodes the packed label strings.
	static {
		String[] decoded = new String[12];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		setContexts(null);
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = '\u0011';
		int position = -1;
		int key = 21;
		boolean secondBlock = false;
		while (true) {
			position++;
			char[] chars = packed.substring(Math.min(position, packed.length()), Math.min(position + chunkLength, packed.length())).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 90;
						break;
					case 1:
						mask = 61;
						break;
					case 2:
						mask = 109;
						break;
					case 3:
						mask = 55;
						break;
					case 4:
						mask = 114;
						break;
					case 5:
						mask = 55;
						break;
					default:
						mask = 78;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (secondBlock) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u0006';
			position = -1;
			key = 107;
			secondBlock = true;
		}
		labels = decoded;
	}

	public ColumnUpdateAction() {
		final RefractionModel[] contexts = getContexts();
		this.requiresProject = true;
		this.actionName = ColumnUpdateAction.labels[11];
		this.canRunInBackground = false;
		this.bufferSize = 512;
		if (contexts != null) {
			RefractionModel.setContexts(new RefractionModel[5]);
		}
	}

	@Override
	protected void onParametersLoaded() {
	}

	@Override
	public boolean execute(final IProgressMonitor monitor) {
		final RefractionModel[] contexts = getContexts();
		try {
			String string = this.parameters.string_get(ColumnUpdateAction.labels[4], "");
			final ArrayList<String> tokenizer_improved = Tools_Strings.tokenizer_improved(string, '=');
			if (tokenizer_improved.size() < 2) {
				return false;
			}
			final String removeSpace = Tools_Strings.removeSpace(tokenizer_improved.get(0));
			System.out.println(ColumnUpdateAction.labels[1] + removeSpace);
			final RefractionModel current = RefractionModel.getCurrent();
			final ITraceTable traceTable = current.getTraceData().traceTable();
			if (!traceTable.column_exists(removeSpace)) {
				System.out.println(ColumnUpdateAction.labels[2] + removeSpace);
				return false;
			}
			monitor.setMessage_Level1(ColumnUpdateAction.labels[6]);
			final Table_Abstract table_Abstract = new Table_Memory();
			table_Abstract.setName(ColumnUpdateAction.labels[3]);
			long start = 0L;
			final int batch = 5000;
			string = ColumnUpdateAction.labels[0] + string;
			final String s = ColumnUpdateAction.labels[7] + removeSpace + ColumnUpdateAction.labels[8];
			while (start < traceTable.rowCount()) {
				final boolean cancelled = this.cancelled;
				if (contexts != null) {
					return cancelled;
				}
				if (cancelled) {
					return true;
				}
				monitor.setPercentDone(100.0 * start / traceTable.rowCount());
				table_Abstract.row_clear(false);
				traceTable.populateTable(table_Abstract, start, batch);
				DatabaseConnection db = JdbcCsvExporter.createSource(ColumnUpdateAction.labels[10], true, ColumnUpdateAction.labels[5]);
				db.createTable(table_Abstract);
				db.insertRows(table_Abstract, 0);
				db.executeUpdate(string);
				final Table_Abstract executeQuery = db.queryTable(ColumnUpdateAction.labels[9], s, batch + 1000);
				final int columnIndex = traceTable.column_indexOfColumn(removeSpace);
				final DataType type = traceTable.column_type(columnIndex);
				final int resultColumn = executeQuery.column_indexOfColumn(removeSpace);
				final int resultRows = executeQuery.row_count();
				for (int row = 0; row < resultRows; ++row) {
					if (type == DataType.Float) {
						final float value = executeQuery.getFloat(row, resultColumn);
						traceTable.putFloat(row + start, columnIndex, value);
					}
					else {
						final int value = executeQuery.getInt(row, resultColumn);
						traceTable.putInt(row + start, columnIndex, value);
					}
				}
				db.dropTable(ColumnUpdateAction.labels[9]);
				db.close();
				db = null;
				System.gc();
				System.gc();
				System.gc();
				start += (long) batch;
			}
			return true;
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			this.errorMessage = ex.getMessage();
			this.hasError = true;
			return false;
		}
	}

	public static void setContexts(final RefractionModel[] contexts) {
		ColumnUpdateAction.contexts = contexts;
	}

	public static RefractionModel[] getContexts() {
		return ColumnUpdateAction.contexts;
	}
}
