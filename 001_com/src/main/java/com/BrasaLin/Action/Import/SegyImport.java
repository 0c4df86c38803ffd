package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Geometry.GeometryModel;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcCsvExporter;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Date;

public class SegyImport extends BaseAction {
	private static final String[] strings;

	static {
		String[] decoded = new String[56];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		// Each blob is a run of chunks; every chunk after the first is preceded by its length character.
		String[] blobs = { "", "" };
		char[] firstChunkLengths = { '\t', '\u000e' };
		int[] keys = { 103, 18 };
		int[] mask = { 18, 45, 56, 97, 112, 77, 111 };
		for (int blob = 0; blob < blobs.length; blob++) {
			String source = blobs[blob];
			int sourceLength = source.length();
			char chunkLength = firstChunkLengths[blob];
			int position = -1;
			while (true) {
				position++;
				char[] chars = source.substring(Math.min(position, source.length()), Math.min(position + chunkLength, source.length())).toCharArray();
				for (int index = 0; index < chars.length; index++) {
					chars[index] = (char) (chars[index] ^ (keys[blob] ^ mask[index % 7]));
				}
				decoded[count++] = new String(chars).intern();
				position += chunkLength;
				if (position >= sourceLength) {
					break;
				}
				chunkLength = source.charAt(position);
			}
		}
		strings = decoded;
	}

	protected String baseDirectory = "";
	protected String subdirectoryName = "";
	protected String outputDirectory = "";
	protected String workDirectory = "";
	protected String stackType = strings[28];
	protected boolean postStack = true;
	protected String segyFileName;
	protected Segy segy = new Segy();
	protected long totalTraceCount = 0;
	protected long processedTraceCount = 0;
	protected Segy_Dictionary segyDictionary = new Segy_Dictionary();
	protected GeometryModel geometry = new GeometryModel();
	protected long outputTraceCount = 0;
	protected String databaseDirectory;
	protected String databaseFileName;
	protected DatabaseConnection database;
	protected Table_Abstract table;
	protected long traceSequence = 1;

	public SegyImport() {
		actionName = strings[6];
		bufferSize = 1024;
	}

	@Override
	protected void onParametersLoaded() {
	}

	protected boolean createWorkDirectory() {
		try {
			this.workDirectory = Tools_FileSystem.confirmSubDirectoryExists(this.outputDirectory , strings[2]);
			return true;
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			this.errorMessage = exception.getMessage();
			this.hasError = true;
			return false;
		}
	}

	protected boolean openSegyFile() {
		try {
			if (!this.parameters.string_exists(strings[52])) {
				this.errorMessage = strings[36];
				this.hasError = true;
				return false;
			} else {
				this.segyFileName = this.parameters.string_get(strings[39]);
				this.segy.setFileName(this.segyFileName);
				if (!this.segy.isFileOK()) {
					this.errorMessage = strings[7];
					this.hasError = true;
					return false;
				} else {
					this.totalTraceCount = this.segy.traceCount();
					return true;
				}
			}
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			this.errorMessage = exception.getMessage();
			this.hasError = true;
			return false;
		}
	}

	protected boolean validateInputDirectory() {
		try {
			if (!this.parameters.string_exists(strings[18])) {
				this.errorMessage = strings[8];
				this.hasError = true;
				return false;
			} else {
				this.baseDirectory = this.parameters.string_get(strings[20]);
				if (!Tools_FileSystem.exists_path(this.baseDirectory)) {
					this.errorMessage = strings[10];
					this.hasError = true;
					return false;
				} else {
					this.outputDirectory = this.baseDirectory + "" + this.subdirectoryName;
					if (Tools_FileSystem.exists_path(this.outputDirectory)) {
						this.errorMessage = strings[51];
						this.hasError = true;
						return false;
					} else {
						return true;
					}
				}
			}
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			this.errorMessage = exception.getMessage();
			this.hasError = true;
			return false;
		}
	}

	protected boolean validateOptions() {
		try {
			if (!this.parameters.string_exists(strings[26])) {
				this.errorMessage = strings[33];
				this.hasError = true;
				return false;
			} else {
				this.stackType = this.parameters.string_get(strings[26]);
				this.postStack = this.stackType.equalsIgnoreCase(strings[11]);
				if (!this.parameters.string_exists(strings[54])) {
					this.errorMessage = strings[30];
					this.hasError = true;
					return false;
				} else {
					String dictionaryFileName = this.parameters.string_get(strings[54]);
					this.segyDictionary.setOpenFileName(dictionaryFileName);
					if (!this.segyDictionary.isFileNameValid()) {
						this.errorMessage = strings[24];
						this.hasError = true;
						return false;
					} else if (!this.segyDictionary.isValidPostStack(this.postStack)) {
						this.errorMessage = strings[9];
						this.hasError = true;
						return false;
					} else {
						return true;
					}
				}
			}
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			this.errorMessage = exception.getMessage();
			this.hasError = true;
			return false;
		}
	}

	protected boolean validateSubdirectoryName() {
		try {
			if (!this.parameters.string_exists(strings[5])) {
				this.errorMessage = strings[19];
				this.hasError = true;
				return false;
			} else {
				this.subdirectoryName = this.parameters.string_get(strings[0]);
				if (this.subdirectoryName.length() <= 1) {
					this.errorMessage = strings[14];
					this.hasError = true;
					return false;
				} else {
					return true;
				}
			}
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			this.errorMessage = exception.getMessage();
			this.hasError = true;
			return false;
		}
	}

	@Override
	public boolean execute(IProgressMonitor progressMonitor) {
		try {
			if (!this.validateOptions()) {
				return false;
			} else if (!this.openSegyFile()) {
				return false;
			} else if (!this.validateSubdirectoryName()) {
				return false;
			} else if (!this.validateInputDirectory()) {
				return false;
			} else {
				this.outputDirectory = Tools_FileSystem.confirmSubDirectoryExists(this.baseDirectory , this.subdirectoryName);
				if (!this.createWorkDirectory()) {
					return false;
				} else {
					try {
						this.geometry.initialize(this.totalTraceCount);
						this.readTraces(this.segy , progressMonitor);
						if (this.postStack) {
							this.geometry.computeGrid();
						}
					} catch (Exception exception) {
						throw wrapException(exception);
					}

					if (this.cancelled) {
						Tools_FileSystem.deletePathIfExists(this.outputDirectory);
						this.errorMessage = strings[43];
						this.hasError = true;
						return false;
					} else {
						progressMonitor.setMessage_Level1(strings[37]);
						if (this.postStack) {
							String geometryFileName = this.outputDirectory + strings[45];
							this.geometry.save(geometryFileName);
						}

						String dictionaryFileName = this.outputDirectory + strings[44] + Segy_Dictionary.DOT_EXTENSION;
						this.segyDictionary.setFileName(dictionaryFileName);
						ParameterTree summary = new ParameterTree();
						Date now = new Date();
						String timestamp = now.toString();
						summary.long_put(strings[17] , this.outputTraceCount);
						summary.string_put(strings[55] , strings[47]);
						summary.string_put(strings[22] , strings[39]);
						summary.string_put(strings[34] , dictionaryFileName);
						summary.string_put(strings[1] , timestamp);
						summary.string_put(strings[32] , this.stackType);
						summary.string_put(strings[39] , this.segyFileName);
						summary.int_put(strings[23] , this.segy.samplesPerTrace());
						summary.double_put(strings[3] , this.segy.sampleInterval());
						String summaryFileName = this.outputDirectory + strings[25];
						summary.save(summaryFileName);
						return true;
					}
				}
			}
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			this.errorMessage = exception.getMessage();
			this.hasError = true;
			return false;
		}
	}

	protected void processEnsemble(long firstTrace , Ensemble ensemble) {
		try {
			Tools_Ensemble.setHeaderLong(ensemble , strings[35] , strings[49] , 0 , firstTrace , 1L);
			Tools_Ensemble.setHeaderLong(ensemble , strings[35] , strings[50] , 0 , this.traceSequence , 1L);
			this.traceSequence += ensemble.traceCount();
			if (this.database == null) {
				try {
					this.table = Tools_Ensemble.createEmptyTable(ensemble , strings[35]);
					this.databaseDirectory = Tools_FileSystem.confirmSubDirectoryExists(this.outputDirectory , strings[31]);
					this.databaseFileName = this.databaseDirectory + strings[29];
					this.database = JdbcCsvExporter.createSource(strings[21] , false , this.databaseFileName);
					this.database.createTable(this.table);
					if (this.postStack) {
						this.database.createIndex(strings[35] , strings[27]);
						this.database.createIndex(strings[35] , strings[40]);
					} else {
						this.database.createIndex(strings[35] , strings[41]);
					}
				} catch (Exception exception) {
					throw wrapException(exception);
				}
			}

			this.table.populateFromEnsemble(ensemble);
			this.database.insertRows(this.table , 0);
			if (this.postStack) {
				int xIndex = ensemble.dictionary().getEntryIndex(strings[35] , strings[42]);
				int yIndex = ensemble.dictionary().getEntryIndex(strings[35] , strings[4]);
				int inlineIndex = ensemble.dictionary().getEntryIndex(strings[35] , strings[48]);
				int crosslineIndex = ensemble.dictionary().getEntryIndex(strings[35] , strings[15]);

				for (int traceIndex = 0; traceIndex < ensemble.traceCount(); ++traceIndex) {
					Column_Abstract header = ensemble.trace(traceIndex).header();
					double x = header.getDouble(xIndex);
					double y = header.getDouble(yIndex);
					int inline = header.getInt(inlineIndex);
					int crossline = header.getInt(crosslineIndex);

					try {
						this.geometry.addTrace(inline , crossline , x , y);
					} catch (Exception exception) {
						throw wrapException(exception);
					}
				}
			}

			this.outputTraceCount += ensemble.traceCount();
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	protected void readTraces(Segy input , IProgressMonitor progressMonitor) {
		try {
			if (this.cancelled) {
				return;
			}
			this.segy.setSegyDictionary(this.segyDictionary);
			Ensemble ensemble = new Ensemble();
			this.segyDictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
			ensemble.dictionary().addEntry(strings[16] , strings[38] , DataType.Int);
			int firstTrace = 0;
			int batchSize = 2000;
			long[] traceIndices = new long[bufferSize];

			int bytesPerTrace = input.bytesPerTrace();
			int bufferLength = bytesPerTrace * bufferSize;
			ByteBuffer buffer = ByteBuffer_Shared.buffer(0 , bufferLength);
			buffer.order(input.binaryHeader().byteOrder);
			RandomAccessFile file = new RandomAccessFile(input.fileName() , "");

			while (true) {
				if (firstTrace >= input.traceCount() || this.cancelled) {
					file.close();
					System.out.println(String.format(strings[46] , this.processedTraceCount));
					System.gc();
					break;
				}

				for (int index = 0; index < bufferSize; ++index) {
					traceIndices[index] = (long) (index + firstTrace);
				}

				ensemble.clearTraces(false);
				input.populateEnsemble(ensemble , traceIndices , bufferSize , true , true);
				Tools_Ensemble.computeMaximumAmplitude(ensemble , strings[12]);
				Tools_Ensemble.computeAverageAmplitude(ensemble , strings[53]);
				this.processEnsemble(firstTrace , ensemble);
				this.processedTraceCount += ensemble.traceCount();
				String message = String.format(strings[13] , this.processedTraceCount);
				progressMonitor.setMessage_Level1(message);
				progressMonitor.setPercentDone(100.0D * this.processedTraceCount / this.totalTraceCount);
				firstTrace += bufferSize;
			}
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	private static Exception wrapException(Exception exception) {
		return exception;
	}

}
