/*
 * Writes seismic ensembles into one binary file in the platform's byte order. The file holds a
 * 300-byte header, then 50 bytes per header-dictionary entry, then an optional table of 20-byte
 * per-ensemble entries, then fixed-size trace records. configureTraceHeaders, if used, must come
 * before the first writeEnsemble, because that call copies the ensemble's dictionary and writes
 * the header, dictionary and table. Each writeEnsemble then appends records for ensembles with the
 * same dictionary and widens the per-header minimum and maximum. writeHeader goes last: it
 * rewrites the file header with the final record count, rewrites the table and prints the header
 * ranges.
 */
package com.BrasaLin.Seismic.XtGeo;

import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Data.Seismic.ITraceInterpolator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.RefractionModel;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class XtGeoFileWriter {
	protected ITraceInterpolator interpolator = new CubicTraceInterpolator();

	protected String fileName;

	/**
	 * Fixed number of samples per record, at least 100; shorter traces are zero-padded and longer
	 * ones are cut to this length.
	 */
	protected int sampleCount;

	/**
	 * Records written so far; stored in each record header and table entry as a running index, and
	 * at offset 16 of the file header.
	 */
	protected int recordCount = 0;

	/**
	 * initialize writes this buffer while it is still unfilled, and writeHeader later fills it and
	 * overwrites the file's first 300 bytes with it.
	 */
	protected ByteBuffer headerBuffer = ByteBuffer.allocate(300);

	protected EnsembleHeaderDictionary headerDictionary;

	protected ByteBuffer dictionaryBuffer;

	protected int dictionaryBufferSize = 0;

	/**
	 * Header positions in dictionary order, used to read each trace's header values.
	 */
	protected int[] headerIndices;

	/**
	 * Running maximum per dictionary entry (minValues holds the minimum), reset to -1e20 and 1e20
	 * by initialize; only the first headerCount slots are used.
	 */
	protected double[] maxValues = new double[300];

	protected double[] minValues = new double[300];

	/**
	 * Bytes per trace record: a 20-byte record header, 8 bytes per header value and 2 bytes per
	 * sample; set by initialize.
	 */
	protected int recordSize;

	protected int headerBytes;

	protected int sampleBytes;

	protected int traceHeaderBytes;

	protected int bufferCapacity = 0;

	protected ByteBuffer traceBuffer;

	protected boolean traceHeaderEnabled = false;

	/**
	 * Number of 20-byte table entries, one per ensemble passed to writeEnsemble.
	 */
	protected int traceHeaderSlots = 0;

	protected int traceHeaderIndex = 0;

	protected int traceHeaderBufferSize = 0;

	protected ByteBuffer traceHeaderBuffer;

	/**
	 * Dictionary position of the entryName/attributeName pair, or -9999 when the pair is absent or
	 * tracing is off; lowerBound and upperBound stay -9999 in this class.
	 */
	protected int sortIndex = -9999;

	protected int lowerBound = -9999;

	protected int upperBound = -9999;

	protected String entryName = "";

	protected String secondaryName = "";

	protected String tertiaryName = "";

	protected String attributeName = "";

	protected String unitName = "";

	protected String typeName = "";

	protected float[] sampleBuffer = new float[100];

	/**
	 * Must run before the first writeEnsemble, since initialize decides only once whether the
	 * table is written. The table is kept only if the dictionary holds the named entry/attribute
	 * pair.
	 */
	public void configureTraceHeaders(String _entryName, String _attributeName, int _traceHeaderSlots) {
		RefractionModel[] va = getRefractionArray();
		entryName = _entryName;
		RefractionModel[] arrayOfRefractionModel1 = va;
		attributeName = _attributeName;
		traceHeaderEnabled = true;
		traceHeaderSlots = _traceHeaderSlots;
		traceHeaderIndex = 0;
		// Twenty bytes per slot: inline, crossline, z, trace count and first record index.
		traceHeaderBufferSize = 20 * traceHeaderSlots;
		traceHeaderBuffer = ByteBuffer.allocate(traceHeaderBufferSize);
		if (arrayOfRefractionModel1 != null)
			RefractionModel.setSharedArray(new RefractionModel[4]);
	}

	/**
	 * Raises the sample count to at least 100, so 60 becomes 100, then calls deleteFile on the
	 * path so records can be appended from scratch.
	 */
	public XtGeoFileWriter(String _fileName, int _sampleCount) {
		try {
			fileName = _fileName;
			sampleCount = Math.max(_sampleCount, 100);

			Tools_FileSystem.deleteFile(_fileName);
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * Call after the last writeEnsemble: headerDictionary is set only by initialize, so before
	 * that the size() call throws and the exception is only printed.
	 */
	public void writeHeader() {
		RefractionModel[] va = getRefractionArray();
		try {
			headerBuffer.putInt(0, 5445789);

			headerBuffer.putInt(4, 1000);

			headerBuffer.putInt(8, 1001);

			headerBuffer.putInt(12, sampleCount);

			headerBuffer.putInt(16, recordCount);

			headerBuffer.putInt(20, headerDictionary.size());

			headerBuffer.putInt(24, traceHeaderSlots);

			headerBuffer.putInt(28, sortIndex);

			headerBuffer.putInt(32, lowerBound);

			headerBuffer.putInt(36, upperBound);

			headerBuffer.putDouble(100, -9999.0D);

			headerBuffer.putDouble(108, 9999.0D);

			headerBuffer.putDouble(116, 10000000000.0D);

			RandomAccessFile _file = new RandomAccessFile(fileName, strings[3]);

			try {
				_file.seek(0L);

				_file.write(headerBuffer.array(), 0, 300);

				if (traceHeaderSlots > 0) {
					// The table sits after the 300-byte header and 50 bytes per dictionary entry,
					// so 4 entries place it at byte 500, where initialize first wrote it.
					_file.seek((300 + 50 * headerDictionary.size()));

					_file.write(traceHeaderBuffer.array(), 0,
							traceHeaderBufferSize);
				}
			} catch (Exception ex) {
				throw checkException(ex);
			}
			_file.close();

			// Prints each entry's name, description, and the smallest and largest value seen
			// across all written traces.
			for (int i = 0; i < headerDictionary.size(); i++) {
				EnsembleHeaderDictionary.Entry entry = headerDictionary.getEntry(i);

				String msg = String.format(
						strings[2],
						new Object[] { entry.name, entry.description, Double.valueOf(minValues[i]),
								Double.valueOf(maxValues[i]) });
				try {
					System.out.println(msg);
				} catch (Exception ex) {
					throw checkException(ex);
				}
				if (va != null || va != null) {
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Writes one ensemble. The first call lays out the file, and each call adds a table entry when
	 * tracing is on, then packs all traces into traceBuffer and appends them in one write. The il,
	 * cl and z values go only to the table.
	 */
	public void writeEnsemble(Ensemble _ensemble, int _il, int _cl, int _z) {
		RefractionModel[] va = getRefractionArray();
		try {
			try {
				if (headerDictionary == null) {
					initialize(_ensemble);
				}
			} catch (Exception ex) {
				throw checkException(ex);
			}
			// Every ensemble must carry a dictionary equal to the first one; otherwise the
			// exception is printed and nothing from this ensemble is written.
			try {
				if (!headerDictionary.compare(_ensemble.dictionary()))
					throw new Exception(strings[1]);
			} catch (Exception ex) {
				throw checkException(ex);
			}

			int numTraces = _ensemble.traceCount();

			// The entry is written even for an empty ensemble and stores recordCount before this
			// ensemble's traces, so it points at its first record. No more ensembles than
			// traceHeaderSlots may be written; past that putInt throws and the outer catch skips
			// the ensemble.
			if (traceHeaderEnabled) {
				int index = 20 * traceHeaderIndex;

				traceHeaderBuffer.putInt((index + 0), _il);

				traceHeaderBuffer.putInt((index + 4), _cl);

				traceHeaderBuffer.putInt((index + 8), _z);

				traceHeaderBuffer.putInt((index + 12), numTraces);

				traceHeaderBuffer.putInt((index + 16), recordCount);

				traceHeaderIndex++;
			}
			if (numTraces < 1) {
				return;
			}
			int requiredCapacity = numTraces * recordSize;

			try {
				if (requiredCapacity > bufferCapacity) {
					// Adds room for 300 spare records: 2500 traces of 1044 bytes need 2,610,000
					// bytes and get a 2,923,200-byte buffer. Old contents need not be kept,
					// because each call refills the buffer from offset 0.
					bufferCapacity = (requiredCapacity + 300 * recordSize);

					traceBuffer = ByteBuffer.allocate(bufferCapacity);

					traceBuffer.order(ByteOrder.nativeOrder());
				}
			} catch (Exception ex) {
				throw checkException(ex);
			}
			for (int t = 0; t < numTraces; t++) {
				EnsembleTrace currentTrace = _ensemble.trace(t);

				int traceOffset = t * recordSize;

				// Skips the 20-byte record header, which is filled after the samples once
				// maxAmplitude is known.
				traceOffset += 20;

				int samplesToWrite = 0;
				if (va != null)
					return;
				// Header values are stored as 8-byte doubles in dictionary order, and each one
				// widens that entry's min and max.
				for (int h = 0; h < headerDictionary.size();) {
					int headerValueBytes = headerIndices[h];

					double headerValue = currentTrace.header().getDouble(headerValueBytes);
					try {
						traceBuffer.putDouble(traceOffset + 8 * h,
								headerValue);

						minValues[h] = Math.min(minValues[h], headerValue);

						maxValues[h] = Math.max(maxValues[h], headerValue);
						h++;
						if (va != null)
							break;
					} catch (Exception ex) {
						throw checkException(ex);
					}
				}
				try {
					if (sampleBuffer.length < currentTrace.data().length())
						sampleBuffer = new float[currentTrace.data().length()];
				} catch (Exception ex) {
					throw checkException(ex);
				}

				currentTrace.data().copyToArray(sampleBuffer);

				samplesToWrite = Math.min(currentTrace.data().length(), sampleCount);

				traceOffset += headerDictionary.size() * 8;

				// Starting at 1e-8 keeps the gain finite for an all-zero trace, whose samples then
				// still scale to 0.
				float maxAmplitude = 1.0E-8F;
				for (int z = 0; z < samplesToWrite;) {
					maxAmplitude = Math.max(maxAmplitude, Math.abs(sampleBuffer[z]));
					z++;
					if (va != null) break;
				}
				// Scales the peak to 32000 so samples fit a short: a peak of 0.5 gives gain 64000,
				// which turns -0.25 into -16000. The peak goes into the record header so the
				// scaling can be undone.
				float gain = 32000.0F / maxAmplitude;

				for (int z = 0; z < samplesToWrite;) {
					short value = (short) (int) (sampleBuffer[z] * gain);
					try {
						traceBuffer.putShort((traceOffset + z * 2), value);
						z++;
						if (va != null)
							break;
					} catch (Exception ex) {
						throw checkException(ex);
					}
				}
				// Pad the rest of the trace with zero samples.
				int z = samplesToWrite;
				while (z < sampleCount) {
					try {
						traceBuffer.putShort((traceOffset + z * 2), (short) 0);

						z++;
					} catch (Exception ex) {
						throw checkException(ex);
					}
				}
				// Record header: running record index, count of real samples, first sample
				// coordinate, sample interval and peak amplitude.
				traceOffset = t * recordSize;

				traceBuffer.putInt((traceOffset + 0), recordCount);

				traceBuffer.putInt((traceOffset + 4), samplesToWrite);

				traceBuffer.putFloat((traceOffset + 8), currentTrace.data().getFirstSampleCoord_WithShifts());

				traceBuffer.putFloat((traceOffset + 12), currentTrace.data().getSampleInterval());

				traceBuffer.putFloat((traceOffset + 16), maxAmplitude);

				recordCount++;

				if (va != null)
					break;
			}
			RandomAccessFile _file = new RandomAccessFile(fileName, strings[3]);

			// Appends after the header, dictionary, table and earlier records; only this
			// ensemble's requiredCapacity bytes are written.
			_file.seek(_file.length());

			_file.write(traceBuffer.array(), 0, requiredCapacity);

			_file.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Runs on the first writeEnsemble. It copies the ensemble's dictionary as the reference for
	 * later calls and sizes records and buffers from it. It then writes the unfilled header, the
	 * dictionary block and the optional table at the start of the file.
	 */
	protected void initialize(Ensemble _ensemble) {
		RefractionModel[] va = getRefractionArray();
		try {
			// The buffers use native order, so the file's byte order follows the machine that
			// writes it.
			headerBuffer.order(ByteOrder.nativeOrder());

			headerDictionary = _ensemble.dictionary().createExactCopy();

			int headerCount = headerDictionary.size();

			dictionaryBufferSize = 50 * headerCount;

			headerIndices = new int[headerCount];

			dictionaryBuffer = ByteBuffer.allocate(dictionaryBufferSize);

			dictionaryBuffer.order(ByteOrder.nativeOrder());

			byte[] dictionaryArray = dictionaryBuffer.array();
			for (int i = 0; i < dictionaryArray.length;) {
				try { dictionaryArray[i] = 0;
					i++;
				} catch (Exception ex) {
					throw checkException(ex);
				}
			}
			layout: {
				// Each dictionary entry takes 50 bytes: 10 for the name, 40 for the description.
				for (int i = 0; i < headerDictionary.size(); i++) {
					int offset = 50 * i;

					EnsembleHeaderDictionary.Entry entry = headerDictionary.getEntry(i);

					// Keeps each entry's header position for reading trace values in
					// writeEnsemble.
					headerIndices[i] = entry.index;

					byte[] label = entry.name.getBytes();
					if (va != null)
						break layout;
					for (int j = 0; j < entry.name.length();) {
						try { dictionaryArray[(offset + j)] = label[j];
							j++;
						} catch (Exception ex) {
							throw checkException(ex);
						}
					}
					offset += 10;

					label = entry.description.getBytes();
					for (int j = 0; j < entry.description.length();) {
						try { dictionaryArray[(offset + j)] = label[j];
							j++;
						} catch (Exception ex) {
							throw checkException(ex);
						}
					}
					// Sentinels so that the first real value replaces both.
					minValues[i] = 1.0E20D;

					maxValues[i] = -1.0E20D;
				}

				traceHeaderBytes = 20;
				headerBytes = 8 * headerCount;
				sampleBytes = 2 * sampleCount;
				// For example, 3 headers and 500 samples give 24 + 1000 + 20 = 1044 bytes per
				// record, and a first buffer for 2000 records of 2,088,000 bytes.
				recordSize = headerBytes + sampleBytes + traceHeaderBytes;
				bufferCapacity = 2000 * recordSize;
				traceBuffer = ByteBuffer.allocate(bufferCapacity);
				traceBuffer.order(ByteOrder.nativeOrder());

				// If the dictionary lacks the entryName/attributeName pair, tracing is turned off
				// and no table is written here; otherwise the pair's position becomes sortIndex.
				try { if (traceHeaderEnabled)
						if (headerDictionary.containsEntry(entryName,
								attributeName)) {
							traceHeaderBufferSize = (traceHeaderSlots * 20);

							sortIndex = headerDictionary.getIndexInListArray(entryName,
									attributeName);

							traceHeaderBuffer = ByteBuffer.allocate(traceHeaderBufferSize);

							traceHeaderBuffer.order(ByteOrder.nativeOrder());

							traceHeaderIndex = 0;
							// Unused slots start with -9999 for inline, crossline and z, and with
							// zero trace count and record index.
							for (int i = 0; i < traceHeaderSlots;) {
								int index = 20 * i;

								traceHeaderBuffer.putInt((index + 0), -9999);

								traceHeaderBuffer.putInt((index + 4), -9999);

								traceHeaderBuffer.putInt((index + 8), -9999);

								traceHeaderBuffer.putInt((index + 12), 0);

								traceHeaderBuffer.putInt((index + 16), 0);

								i++;
								if (va != null)
									break layout;
							}
						} else {
							traceHeaderEnabled = false;
						}
				} catch (Exception ex)
				{
					throw checkException(ex);
				}
			}

			// Writing header, dictionary and table in this order fixes the offset where trace
			// records begin.
			RandomAccessFile _file =
			new RandomAccessFile(fileName, strings[0]);

			try { _file.write(headerBuffer.array(), 0, 300);

				_file.write(dictionaryBuffer.array(), 0,
						dictionaryBufferSize);

				if (traceHeaderEnabled) {
					_file.write(traceHeaderBuffer.array(), 0,
							traceHeaderBufferSize);
				}
			}
			catch (Exception ex) {
				throw checkException(ex);
			}

			_file.close();
		} catch (Exception ex) { ex.printStackTrace();
		}
	}

	public static void setRefractionArray(RefractionModel[] va)
	{
		sharedRefractionArray = va;
	}

	public static RefractionModel[] getRefractionArray()
	{
		return sharedRefractionArray;
	}

	private static RefractionModel[] sharedRefractionArray = null;

	/**
	 * Returns the exception unchanged, so each inner catch rethrows to the enclosing catch, which
	 * prints it.
	 */
	private static Exception checkException(Exception ex) {
		return ex;
	}

	/**
	 * Index 0 is the open mode in initialize, index 3 the mode in writeHeader and for appending,
	 * index 2 the range format and index 1 the mismatch message.
	 */
	private static final String[] strings;

	// Decodes the string table from two encoded parts made of length-prefixed chunks.
	static {
		String[] decoded = new String[4];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 2;
		int position = -1;
		setRefractionArray(null);
		int seed = 114;
		boolean lastPart = false;
		int[] keys = { 43, 8, 116, 2, 98, 16, 34 };
		while (true) {
			position++;
			char[] chars = data.substring(Math.min(position, data.length()), Math.min(position + chunkLength, data.length())).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				chars[k] = (char) (chars[k] ^ (seed ^ keys[k % 7]));
			}
			decoded[count++] = new String(chars).intern();
			// Each char is XORed with seed ^ keys[k % 7]. The char after a chunk gives the next
			// chunk's length, and the second part restarts with its own seed and first length.
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = 14;
			position = -1;
			seed = 33;
			lastPart = true;
		}
		strings = decoded;
	}
}
