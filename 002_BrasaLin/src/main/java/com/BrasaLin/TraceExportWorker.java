package com.BrasaLin;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;

import javax.swing.JComponent;

/**
 * Writes the trace headers of a single dictionary entry to a text file.
 * <p>
 * The output file name is composed of the key value followed by the dictionary 
 * entry text.
 */
public class TraceExportWorker extends EnsembleWorker_Base {
	protected Ensemble ensemble = null;

	/**
	 * The key that is used to determine when a new file will be created.
	 */
	protected String currentKey = "";

	/**
	 * Output file path.
	 */
	protected String outputPath = "";

	/**
	 * Writer for the current output file.
	 */
	protected PrintWriter writer;

	public static int pending;

	public TraceExportWorker() {
		try {
			title = textValue[1];
			description = textValue[3];
			category = textValue[2];

			requiresRefraction = true;

			// this worker does not interact with a human
			interactive = false;

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String uniqueID() {
		return textValue[6];
	}

	/**
	 * Stores the selected dictionary entry.
	 * 
	 * @param value Selected dictionary entry
	 */
	public void storeParameter(final String value) {
		try {
			parameters.string_put(textValue[0], value);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void getParametersFromWidget() {
	}

	@Override
	public boolean hasEditorWidget() {
		return false;
	}

	@Override
	public JComponent editorWidget() throws Exception {
		return null;
	}

	/**
	 * Writes the requested trace headers and generates a new file every time the key
	 * value changes. Int and Short entries are written as integers, all others as doubles.
	 * 
	 * @param ensemble Dataset to process
	 */
	protected void work(final Ensemble ensemble) throws Exception {
		try {
			this.ensemble = ensemble;
			final String entry = parameters.string_get(textValue[0], "");
			if (!this.ensemble.dictionary().containsEntry(textValue[7], entry) || !SharedData.Extra.containsKey(textValue[8]))
				return;
			String fileKey = (String) SharedData.Extra.get(textValue[8]);
			if (!fileKey.equalsIgnoreCase(currentKey)) {
				if (writer != null)
					writer.close();
				currentKey = fileKey;
				outputPath = fileKey + entry;
				if (Tools_FileSystem.exists_file(outputPath))
					Tools_FileSystem.deleteFile(outputPath);
				final FileWriter wr = new FileWriter(outputPath);
				writer = new PrintWriter(new BufferedWriter(wr));
			}
			final int index = this.ensemble.dictionary().getEntryIndex(textValue[7], entry);
			final DataType type = this.ensemble.dictionary().getPreferredType(textValue[7], entry);
			for (int i = 0; i < this.ensemble.traceCount(); i++) {
				final EnsembleTrace trace = this.ensemble.trace(i);
				if (type == DataType.Int || (type == DataType.Short)) {
					final int value = trace.header().getInt(index);
					writer.println(value);
				} else {
					final double d = trace.header().getDouble(index);
					writer.println(d);
				}
			}

		} catch (Exception e) {
			ExceptionMonitor.add(e);
			success = false;
			errorMessage = e.getMessage();
		}
	}

	public int outputCount() {
		return 1;
	}

	public boolean outputValid(final int index) throws Exception {
		try {
			if (index == 0)
				return ensemble != null;
		} catch (Exception e) {
			throw e;
		}
		return false;
	}

	public String outputName(final int index) throws Exception {
		try {
			if (index != 0)
				return textValue[4];
		} catch (Exception e) {
			throw e;
		}
		return textValue[5];
	}

	@Override
	public Ensemble output(final int index) throws Exception {
		try {
			if (index == 0)
				return ensemble;
		} catch (Exception e) {
			throw e;
		}
		return null;
	}

	public void reloadEditorWidgetFromParams() {
	}

	static {
		// decode the string table
		final String as[] = { "", "", "", "", "", "", "", "", "" };
		for (int k = 0; k < as.length; k++) {
			char ac[] = as[k].toCharArray();
			for (int j = 0; j < ac.length; j++) {
				char c = ac[j];
				switch (j % 5) {
				case 0:
					c ^= 0x75;
					break;

				case 1:
					c ^= 0x22;
					break;

				case 2:
					c ^= 0x33;
					break;

				case 3:
					c ^= 0x2c;
					break;

				default:
					c ^= 0x1c;
					break;
				}
				ac[j] = c;
			}
			as[k] = (new String(ac)).intern();
		}
		textValue = as;
	}
	private static final String textValue[];
}
