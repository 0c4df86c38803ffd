/*
 * Copies a SEG-Y style trace file to an output file under basePath, one block of traces at a time,
 * and overwrites chosen trace header fields with values from the shot, receiver or trace table row
 * being scanned. The constructor flags columns by name. On the first processRow, resolveColumns
 * re-flags each column and binds it to a table column index and type. When the file index in
 * qualityValue changes, openCurrentFile copies the file headers and loads the first block. Each
 * row then patches one trace in the buffer, and a full block is written out before the next is
 * read, so rows must arrive in trace order.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Refraction.Database.TraceTableExportDialog.ColumnConfig;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class SegyTraceReader extends AbstractTraceScanner {

	//parameters
	public int traceIndex = -9999;
	public float threshold = -9999;

	public boolean changed = false;


	//state variables
	protected ArrayList<ColumnConfig> columns;
	protected String basePath;
	/**
	 * Set at the start of resolveColumns, so the binding runs only once even if it throws partway.
	 */
	protected boolean columnsResolved = false;
	/**
	 * Index of the file whose data is buffered; -9999 makes the first row with a non-negative
	 * qualityValue open a file.
	 */
	protected int loadedIndex = -9999;

	protected RefractionModel.TraceFileInfo currentFile = null;
	protected Segy segy = null;

	/**
	 * Bytes per trace from the binary header; every buffer offset and read size is a multiple of
	 * it.
	 */
	protected int traceStride;
	protected ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;

	/**
	 * Traces per buffered block; tracesInBlock is smaller only for the last block of a file.
	 */
	protected int blockTraces = 2000;
	protected int tracesInBlock = 0;

	protected int blockTraceIndex;
	/**
	 * Trace number within the whole file, which must match currentTime; blockTraceIndex counts
	 * within the buffered block.
	 */
	protected int tracePosition;
	protected ByteBuffer buffer;
	protected int bufferOffset;
	/**
	 * Multipliers taken from the current trace header, or 1.0 when its scalar field is -1, 0 or 1.
	 */
	protected double secondaryScalar = 1.0;
	protected double primaryScalar = 1.0;

	protected String outputPath;

	/**
	 * Column-name patterns, file modes and console messages, filled once by the static block
	 * below.
	 */
	private static final String[] lookupNames;

	//decode the stored strings
	static {
		String[] strings = new String[16];
		java.util.Arrays.fill(strings, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int segmentLength = 2;
		int position = -1;
		int key = 24;
		boolean secondPart = false;
		while (true) {
			position++;
			if (position + segmentLength > packed.length()) break;
			// Each segment is XORed char by char with key ^ mask, where the mask depends on the
			// char's position mod 7; slots never reached keep the empty string from the fill.
			char[] chars = packed.substring(position, position + segmentLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 39;
						break;
					case 1:
						mask = 46;
						break;
					case 2:
						mask = 106;
						break;
					case 3:
						mask = 37;
						break;
					case 4:
						mask = 122;
						break;
					case 5:
						mask = 108;
						break;
					default:
						mask = 19;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			strings[count++] = new String(chars).intern();
			position += segmentLength;
			// The char right after a segment gives the next segment's length.
			if (position < packedLength) {
				segmentLength = packed.charAt(position);
				continue;
			}
			// After the first packed text, one second text is read with key 59 and a first segment
			// length of 5; the loop ends when that second text runs out.
			if (secondPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			segmentLength = 5;
			position = -1;
			key = 59;
			secondPart = true;
		}
		lookupNames = strings;
	}

	//constructor
	public SegyTraceReader(String basePath, ArrayList<ColumnConfig> columns) throws Exception {
		try {
			this.columns = columns;
			this.basePath = basePath;
			//identify the columns
			for (ColumnConfig column : this.columns) {
				// Every flag set here is set again in resolveColumns from other lookup entries, so
				// these values only hold until the first processRow.
				column.hidden =	column.columnName.equalsIgnoreCase(lookupNames[3]);
				column.indexed =	column.columnName.equalsIgnoreCase(lookupNames[4]);
				column.unique =	column.columnName.equalsIgnoreCase(lookupNames[14]);
				column.targetType = DataType.Int;

				column.required =	column.columnAlias.equalsIgnoreCase(lookupNames[6]);
				column.readOnly = false;
				if (column.columnAlias.equalsIgnoreCase(lookupNames[15]) ||
					column.columnAlias.equalsIgnoreCase(lookupNames[7]))	{
					column.readOnly = true;
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	//finalize
	@Override public void finish() throws Exception {
	}

	protected void resolveColumns() {
		try {
			// Set before the loop, so a failure here is logged but the binding is not tried again.
			this.columnsResolved = true;
			
			for (ColumnConfig column : columns) {
				column.sorted =	false;
				column.hidden =	column.columnName.equalsIgnoreCase(lookupNames[1]);
				column.indexed =	column.columnName.equalsIgnoreCase(lookupNames[2]);
				column.unique =	column.columnName.equalsIgnoreCase(lookupNames[5]);
				column.targetType = DataType.Int;

				column.required =	column.columnAlias.equalsIgnoreCase(lookupNames[8]);
				column.readOnly = false;

				if (column.columnAlias.equalsIgnoreCase(lookupNames[9]) ||
				    column.columnAlias.equalsIgnoreCase(lookupNames[10]))	{
					column.readOnly = true;
				}

				// An indexed column binds to the receiver table, a hidden one to the shot table
				// and a unique one to the trace table. precision holds the table column index. If
				// a column has more than one flag, the later block's index and type win. Only
				// columns that are found get sorted, and processRow skips all the others.
				if (column.indexed) {
					if (receiverTable.column_exists(column.columnAlias)) {
						column.sorted = true;
						column.precision =	receiverTable.column_indexOfColumn(column.columnAlias);
						column.targetType = receiverTable.column_type(column.precision);
					}
				}

				if (column.hidden) {
					if (shotTable.column_exists(column.columnAlias)) {
						column.sorted = true;
						column.precision =	shotTable.column_indexOfColumn(column.columnAlias);
						column.targetType = shotTable.column_type(column.precision);
					}
				}

				if (column.unique) {
					if (traceTable.column_exists(column.columnAlias)) {
						column.sorted = true;
						column.precision =	traceTable.column_indexOfColumn(column.columnAlias);
						column.targetType = traceTable.column_type(column.precision);
					}
				}

			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void readScalars() {
		try {
			//set the defaults
			secondaryScalar = 1.0;
			primaryScalar = 1.0;

			// Two 16-bit scalar fields at bytes 68 and 70 of the current trace header.
			int offX = bufferOffset + 68;
			int offY = bufferOffset + 70;

			//decode the first scalar
			int scalar = buffer.getShort(offX);

			// A positive scalar multiplies and a negative one divides: 100 gives 100.0, -100 gives
			// 0.01, and 0, 1 or -1 leave 1.0.
			if (scalar > 1)	{
				primaryScalar = scalar;
			}

			if (scalar < -1) {
				primaryScalar = -1. / scalar;
			}

			//decode the second scalar
			scalar = buffer.getShort(offY);

			if (scalar > 1)	{
				secondaryScalar = scalar;
			}

			if (scalar < -1)	{
				secondaryScalar = -1. / scalar;
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void openCurrentFile() {
		try {
			segy = null;
			// Updated before the lookup, so a file that cannot be opened is not retried for every
			// row; its rows return at the null check instead.
			loadedIndex = qualityValue;
			currentFile = context.getTraceFile(loadedIndex);
			if (currentFile != null && currentFile.data instanceof Segy)	segy = (Segy) currentFile.data;

			if (segy == null)	return;

			byteOrder = segy.binaryHeader().byteOrder;
			traceStride = segy.binaryHeader().bytesPerTrace;

			// For example, a stride of 1240 bytes gives a buffer of 2,480,000 bytes.
			int blockStride = traceStride * blockTraces;

			//allocate a buffer for the segy file
			buffer = ByteBuffer_Shared.buffer(	0, blockStride);
			buffer.order(byteOrder);

			RandomAccessFile infile = new RandomAccessFile(currentFile.filePath, "");
			// The first 3600 bytes, the file headers, go to the output before any trace. This also
			// leaves the read pointer at the first trace.
			infile.read(buffer.array(), 0, 3600);

			//open the output file
			outputPath = basePath + "" + currentFile.fileName;
			
			RandomAccessFile outfile = new RandomAccessFile(outputPath, lookupNames[11]);
			outfile.write(buffer.array(), 0, 3600);
			outfile.close();

			blockTraceIndex = 0;
			tracePosition = 0;
			//read the first block
			tracesInBlock = blockTraces;
			// Clamps the last block. With 4500 traces and tracePosition 4000, 4000+1999 >= 4500,
			// so tracesInBlock = 4499 - 4000 + 1 = 500.
			if (tracePosition + tracesInBlock - 1 >= (int)segy.traceCount()) {
				tracesInBlock = (int)segy.traceCount() - 1;
				tracesInBlock = tracesInBlock - tracePosition + 1;
			}
			infile.read(buffer.array(), 0, tracesInBlock * traceStride);
			infile.close();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			// Rows for this file then stop at the null check, since loadedIndex already matches.
			segy = null;
		}
	}

	@Override
	public void processRow() throws Exception {
		try {
			//resolve the columns the first time
			if (!columnsResolved)	resolveColumns();

			//are we set up to do this?
			if (qualityValue < 0)	{
				return;
			}

			//see if we have segy file open
			if (loadedIndex != qualityValue)	{
				openCurrentFile();
			}

			if (segy == null) {
				System.out.println(lookupNames[13]);
				return;
			}
			//the trace is out of sequence with the buffered block
			if (currentTime != tracePosition) {
				System.out.println(lookupNames[12]);
				segy = null;
			}

			//compute the buffer offsets
			bufferOffset = traceStride * blockTraceIndex;

			//figure out the scalars
			readScalars();

			//write the new trace headers
			for (ColumnConfig column : columns) {
				if (!column.sorted)			continue;
				// Values that are not Int get +0.1 before truncation, so 11.9999 becomes 12.
				double value = 0;
				int intValue = 0;

				if (column.hidden)	{
					if (column.targetType == DataType.Int) {
						intValue = shotTable.getInt(shotRow, column.precision);
						value = intValue;
					} else {
						value = shotTable.getDouble(shotRow, column.precision);
						intValue = (int) (value + 0.1);
					}
				}

				if (column.unique)	{
					if (column.targetType == DataType.Int) {
						intValue = traceTable.getInt(rowIndex, column.precision);
						value = intValue;
					} else {
						//must be float or double here as well as int....
						value = traceTable.getFloat(rowIndex, column.precision);
						intValue = (int) (value + 0.1);
					}
				}

				if (column.indexed)	{
					if (column.targetType == DataType.Int) {
						intValue = receiverTable.getInt(receiverRow, column.precision);
						value = intValue;
					} else {
						//must be float or double here as well as int....
						value = receiverTable.getDouble(receiverRow, column.precision);
						intValue = (int) (value + 0.1);
					}
				}

				//apply the first scalar
				if (column.required) {
					value = value * primaryScalar;
					intValue = (int) (value + 0.5);
				}

				//apply the second scalar
				if (column.readOnly) {
					value = value * secondaryScalar;
					intValue = (int) (value + 0.5);
				}
				//fill it in the trace header
				int offset = blockTraceIndex * traceStride + column.width - 1;
				// Columns whose dataType is not Short, Int or Float leave the header unchanged.
				if (column.dataType == DataType.Short)	{
					buffer.putShort(offset, (short)intValue);
					continue;
				}

				if (column.dataType == DataType.Int)	{
					buffer.putInt(offset, intValue);
					continue;
				}

 				if (column.dataType == DataType.Float)	{
					buffer.putFloat(offset, (float)value);
					continue;
				}
			}

			//done...go to the next one...
			blockTraceIndex++;
			tracePosition++;

			//ran out of room in the buffer, write it out, get more
			if (blockTraceIndex >= tracesInBlock)	{
				RandomAccessFile outfile = new RandomAccessFile(outputPath, lookupNames[0]);
				outfile.write(buffer.array(), 0, tracesInBlock * traceStride);
				outfile.close();

				blockTraceIndex = 0;
				// All traces in the file are done, so segy is cleared and no further block is
				// read.
				if (tracePosition >= segy.traceCount()) {
					//finalize the last file
					segy = null;
					return;
				}

				long filePosition = 3600L + (long)tracePosition * traceStride;
				RandomAccessFile infile = new RandomAccessFile(currentFile.filePath, "");
				infile.seek(filePosition);

				//read the next block
				tracesInBlock = blockTraces;
				if (tracePosition + tracesInBlock - 1 >= (int)segy.traceCount()) {
					tracesInBlock = (int)segy.traceCount() - 1;
					tracesInBlock = tracesInBlock - tracePosition + 1;
				}
				infile.read(buffer.array(), 0, tracesInBlock * traceStride);
				infile.close();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			// Logged and then rethrown, so the scan that calls this sees the failure.
			throw ex;
		}
	}

}
