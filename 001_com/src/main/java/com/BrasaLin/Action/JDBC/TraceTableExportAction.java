package com.BrasaLin.Action.JDBC;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.RefractionModel;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class TraceTableExportAction extends BaseAction {
	private static final String[] labels;

	// Decodes the packed label strings.
	static {
		String[] decoded = new String[9];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = '\r';
		int position = -1;
		int key = 63;
		boolean secondBlock = false;
		while (true) {
			position++;
			char[] chars = packed.substring(Math.min(position, packed.length()), Math.min(position + chunkLength, packed.length())).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 75;
						break;
					case 1:
						mask = 108;
						break;
					case 2:
						mask = 39;
						break;
					case 3:
						mask = 119;
						break;
					case 4:
						mask = 89;
						break;
					case 5:
						mask = 8;
						break;
					default:
						mask = 17;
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
			chunkLength = '\u0002';
			position = -1;
			key = 57;
			secondBlock = true;
		}
		labels = decoded;
	}

	public TraceTableExportAction() {
		this.requiresProject = true;
		final RefractionModel[] contexts = ColumnUpdateAction.getContexts();
		this.actionName = TraceTableExportAction.labels[6];
		this.canRunInBackground = false;
		this.bufferSize = 512;
		if (RefractionModel.getContexts() != null) {
			ColumnUpdateAction.setContexts(new RefractionModel[2]);
		}
	}

	@Override
	protected void onParametersLoaded() {
	}

	protected boolean exportToCsv(final IProgressMonitor monitor) {
		final RefractionModel[] contexts = ColumnUpdateAction.getContexts();
		try {
			monitor.setMessage_Level1(TraceTableExportAction.labels[4]);
			final RefractionModel current = RefractionModel.getCurrent();
			final ITraceTable traceTable = current.getTraceData().traceTable();
			final String confirmSubDirectoryExists = Tools_FileSystem.confirmSubDirectoryExists(current.projectPath(), TraceTableExportAction.labels[0]);
			final String s = confirmSubDirectoryExists + TraceTableExportAction.labels[8];
			final BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(s));
			header:
			{
				for (int i = 0; i < traceTable.column_count(); ++i) {
					if (contexts != null) {
						break header;
					}
					if (i >= 1) {
						bufferedWriter.write(TraceTableExportAction.labels[5]);
					}
					bufferedWriter.write(traceTable.column_name(i));
				}
				bufferedWriter.newLine();
			}
			for (long n = 0L; n < traceTable.rowCount(); ++n) {
				if (contexts != null) {
					return false;
				}
				for (int column = 0; column < traceTable.column_count(); ++column) {
					if (column >= 1) {
						bufferedWriter.write(TraceTableExportAction.labels[7]);
					}
					bufferedWriter.write(traceTable.getString(n, column));
				}
				bufferedWriter.newLine();
				if (n % 1000L == 0L) {
					final double percent = 100.0 * n / (traceTable.rowCount() + 1L);
					monitor.setPercentDone(percent);
				}
			}
			bufferedWriter.close();
			return true;
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			this.errorMessage = ex.getMessage();
			this.hasError = true;
			return false;
		}
	}

	@Override
	public boolean execute(final IProgressMonitor monitor) {
		try {
			final RefractionModel current = RefractionModel.getCurrent();
			current.getTraceData().traceTable();
			String path = current.projectPath() + TraceTableExportAction.labels[1];
			Tools_FileSystem.deletePathIfExists(path);
			path = Tools_FileSystem.confirmSubDirectoryExists(current.projectPath(), TraceTableExportAction.labels[3]);
			final String s = path + TraceTableExportAction.labels[2];
			this.exportToCsv(monitor);
			return true;
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			this.errorMessage = ex.getMessage();
			this.hasError = true;
			return false;
		}
	}
}
