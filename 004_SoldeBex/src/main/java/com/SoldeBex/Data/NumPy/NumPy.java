/*
 * Builds an in-memory ZIP archive of NPY-style arrays from a seismic ensemble: one two-dimensional
 * float array of trace samples plus one per-trace array for offset and each of seven integer
 * header fields. gatherToNpz allocates the static per-trace arrays, then addTraceDataNumpy writes
 * the sample matrix and fills those arrays from each trace header, then addNumpy writes each array
 * as its own ZIP entry. The static arrays and byte buffers are shared class state, so one export
 * must finish before another starts. Entry names and header text come from a table of strings
 * decoded when the class loads.
 */
package com.SoldeBex.Data.NumPy;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class NumPy {

	/**
	 * Per-trace header values, indexed by trace number; gatherToNpz replaces them with arrays of
	 * traceCount length before each export, and addTraceDataNumpy fills them.
	 */
	protected static float[] Offsets = null;
	protected static long[] TraceID = null;
	protected static long[] ShotLine = null;
	protected static long[] ShotPoint = null;
	protected static long[] ShotIndex = null;
	protected static long[] RecLine = null;
	protected static long[] RecPoint = null;
	protected static long[] RecIndex = null;

	/**
	 * Reused scratch buffers with ByteBuffer's default big-endian order; each conversion call
	 * overwrites the same backing array.
	 */
	private static final ByteBuffer LONGBUFFER = ByteBuffer.allocate(Long.BYTES);
	private static final ByteBuffer FLOATBUFFER = ByteBuffer.allocate(Float.BYTES);
	/**
	 * Decoded once during class initialisation, so every later lookup uses the same interned
	 * strings.
	 */
	private static final String[] strings = decodeStrings();

	public NumPy() {

	}

	/**
	 * Each table entry is decoded independently and keeps its position, so callers select text by
	 * fixed index.
	 */
	private static String[] decodeStrings() {
		final String[] encoded = {
				"", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", ""
		};
		final String[] decoded = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			decoded[i] = decode(encoded[i]);
		}
		return decoded;
	}

	// Each character is XORed with a value that cycles by position
	private static String decode(String value) {
		final char[] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ keyAt(i));
		}
		return new String(chars).intern();
	}

	/**
	 * The key repeats every five characters, so characters five positions apart are XORed with the
	 * same value.
	 */
	private static int keyAt(int index) {
		switch (index % 5) {
			case 0:
				return 25;
			case 1:
				return 114;
			case 2:
				return 81;
			case 3:
				return 88;
			default:
				return 13;
		}
	}

	/**
	 * Writes one entry whose declared shape is built from len and 1, followed by the first len
	 * floats of values; len must not exceed values.length.
	 */
	public static void addNumpy(ZipOutputStream out, float[] values, int len) {

		try {
			byte[] row_major = strings[10].getBytes(StandardCharsets.UTF_8);
			byte[] version_major = {(byte) 0x01};
			byte[] version_minor = {(byte) 0x00};
			byte[] dataType = strings[22].getBytes(StandardCharsets.UTF_8);
			byte[] fortran = strings[9].getBytes(StandardCharsets.UTF_8);
			byte[] shape = (strings[13] + len + "" + 1 + strings[12]).getBytes(StandardCharsets.UTF_8);
			byte[] newLine = "\n".getBytes(StandardCharsets.UTF_8);

			// Header is padded with spaces to a multiple of 16 bytes
			int offset = 1 + row_major.length + 4 + dataType.length + fortran.length + shape.length + newLine.length;
			int padding = 0;
			// Example: a header totalling 70 bytes leaves 70 % 16 = 6, so 10 spaces are added for
			// a total of 80; an exact multiple gets no padding.
			if (offset % 16 != 0) {
				padding = 16 - (offset % 16);
			}

			byte[] headerLen = new byte[2];
			// The stored length is the padded header total minus a fixed 10 bytes for the preamble
			// written before it, so in the example above it is 70.
			final short headerLength = (short) (offset + padding - 10);
			// Low byte first, then high byte, giving a little-endian two-byte field.
			headerLen[0] = (byte) headerLength;
			headerLen[1] = (byte) (headerLength >> 8);

			out.write(0x93);
			out.write(row_major);
			out.write(version_major);
			out.write(version_minor);
			out.write(headerLen);

			out.write(dataType);
			out.write(fortran);
			out.write(shape);

			// Spaces are written after the shape text and before the newline, so the newline stays
			// the last header byte.
			if (padding > 0) {
				byte[] space = new byte[padding];
				for (int j = 0; j < padding; j++) {
					space[j] = (byte) 0x20;
				}
				out.write(space);
			}
			out.write(newLine);

			// Each value is written through the shared buffer, so its array is written before the
			// next conversion overwrites it.
			for (int i = 0; i < len; i++) {
				out.write(float2ByteArray(values[i]));
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Same header layout as the float version but with a different type string, and each value
	 * takes eight bytes.
	 */
	public static void addNumpy(ZipOutputStream out, long[] values, int len) {

		try {
			byte[] row_major = strings[10].getBytes(StandardCharsets.UTF_8);
			byte[] version_major = {(byte) 0x01};
			byte[] version_minor = {(byte) 0x00};
			byte[] dataType = strings[11].getBytes(StandardCharsets.UTF_8);
			byte[] fortran = strings[9].getBytes(StandardCharsets.UTF_8);
			byte[] shape = (strings[13] + len + "" + 1 + strings[12]).getBytes(StandardCharsets.UTF_8);
			byte[] newLine = "\n".getBytes(StandardCharsets.UTF_8);

			int offset = 1 + row_major.length + 4 + dataType.length + fortran.length + shape.length + newLine.length;
			int padding = 0;
			if (offset % 16 != 0) {
				padding = 16 - (offset % 16);
			}

			byte[] headerLen = new byte[2];
			final short headerLength = (short) (offset + padding - 10);
			headerLen[0] = (byte) headerLength;
			headerLen[1] = (byte) (headerLength >> 8);

			out.write(0x93);
			out.write(row_major);
			out.write(version_major);
			out.write(version_minor);
			out.write(headerLen);

			out.write(dataType);
			out.write(fortran);
			out.write(shape);

			if (padding > 0) {
				byte[] space = new byte[padding];
				for (int j = 0; j < padding; j++) {
					space[j] = (byte) 0x20;
				}
				out.write(space);
			}
			out.write(newLine);

			for (int i = 0; i < len; i++) {
				out.write(long2ByteArray(values[i]));
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Writes the sample matrix as one entry and, while doing so, copies eight header values from
	 * every trace into the static arrays, which must already hold at least traceCount elements.
	 */
	public static void addTraceDataNumpy(ZipOutputStream out, Ensemble data) {
		try {
			byte[] row_major = strings[10].getBytes(StandardCharsets.UTF_8);
			byte[] version_major = {(byte) 0x01};
			byte[] version_minor = {(byte) 0x00};
			byte[] dataType = strings[22].getBytes(StandardCharsets.UTF_8);
			byte[] fortran = strings[9].getBytes(StandardCharsets.UTF_8);
			// Rows are declared with the sample count of trace 0 while the loop below writes each
			// trace's own length, so all traces must share one sample count for the data to match
			// the shape.
			byte[] shape = (strings[13] + data.traceCount() + "" + data.trace(0).data().length() + strings[12]).getBytes(StandardCharsets.UTF_8);
			byte[] newLine = "\n".getBytes(StandardCharsets.UTF_8);

			int offset = 1 + row_major.length + 4 + dataType.length + fortran.length + shape.length + newLine.length;
			int padding = 0;
			if (offset % 16 != 0) {
				padding = 16 - (offset % 16);
			}

			byte[] headerLen = new byte[2];
			final short headerLength = (short) (offset + padding - 10);
			headerLen[0] = (byte) headerLength;
			headerLen[1] = (byte) (headerLength >> 8);

			out.write(0x93);
			out.write(row_major);
			out.write(version_major);
			out.write(version_minor);
			out.write(headerLen);

			out.write(dataType);
			out.write(fortran);
			out.write(shape);

			if (padding > 0) {
				byte[] space = new byte[padding];
				for (int j = 0; j < padding; j++) {
					space[j] = (byte) 0x20;
				}
				out.write(space);
			}
			out.write(newLine);

			// Runs over the whole ensemble before any per-trace header values are read below.
			Tools_Ensemble.computeAzimuthAndOffset(data);
			// Dictionary positions are looked up once and reused for every trace instead of per
			// trace.
			int offsetPos = data.dictionary().getEntryIndex(strings[18], strings[21]);
			final int traceIDPos = data.dictionary().getEntryIndex(strings[18], strings[14]);
			final int lineNumberPos = data.dictionary().getEntryIndex(strings[16], strings[19]);
			final int stationNumberPos = data.dictionary().getEntryIndex(strings[16], strings[17]);
			final int indexNumberPos = data.dictionary().getEntryIndex(strings[16], strings[15]);
			final int recLineNumberPos = data.dictionary().getEntryIndex(strings[20], strings[19]);
			final int recStationNumberPos = data.dictionary().getEntryIndex(strings[20], strings[17]);
			final int recIndexNumberPos = data.dictionary().getEntryIndex(strings[20], strings[15]);

			for (int i = 0; i < data.traceCount(); i++) {
				final EnsembleTrace dtrace = data.trace(i);
				final float offsetFloat = dtrace.header().getFloat(offsetPos);
				final long traceID = dtrace.header().getLong(traceIDPos);
				final long lineNumber = dtrace.header().getLong(lineNumberPos);
				final long stationNumber = dtrace.header().getLong(stationNumberPos);
				final long indexNumber = dtrace.header().getLong(indexNumberPos);
				final long recLineNumber = dtrace.header().getLong(recLineNumberPos);
				final long recStationNumber = dtrace.header().getLong(recStationNumberPos);
				final long recIndexNumber = dtrace.header().getLong(recIndexNumberPos);
				Offsets[i] = offsetFloat;
				TraceID[i] = traceID;
				ShotLine[i] = lineNumber;
				ShotPoint[i] = stationNumber;
				ShotIndex[i] = indexNumber;
				RecLine[i] = recLineNumber;
				RecPoint[i] = recStationNumber;
				RecIndex[i] = recIndexNumber;
				// Samples are written trace by trace, so each trace forms one row of the declared
				// matrix.
				for (int j = 0; j < dtrace.data().length(); j++) {
					float val = dtrace.data().getSample(j);
					out.write(float2ByteArray(val));
				}
			}
		} catch (Exception e) {
			// Failures are reported, not rethrown, so the entry may be left with a partial header
			// or data.
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Returns the finished archive bytes, or null if an exception reaches this method; failures
	 * inside the write helpers are only reported and do not cause null.
	 */
	public static byte[] gatherToNpz(Ensemble data) {
		try {
			final int maxTrace = data.traceCount();
			final ByteArrayOutputStream outb = new ByteArrayOutputStream();
			ZipOutputStream out = new ZipOutputStream(outb);

			// These must be allocated before addTraceDataNumpy runs, since it stores into them by
			// trace index.
			Offsets = new float[maxTrace];
			TraceID = new long[maxTrace];
			ShotLine = new long[maxTrace];
			ShotPoint = new long[maxTrace];
			ShotIndex = new long[maxTrace];
			RecLine = new long[maxTrace];
			RecPoint = new long[maxTrace];
			RecIndex = new long[maxTrace];

			// The trace matrix entry comes first because writing it fills the arrays the later
			// entries read.
			out.putNextEntry(new ZipEntry(strings[4]));
			addTraceDataNumpy(out, data);
			out.closeEntry();
			out.putNextEntry(new ZipEntry(strings[6]));
			addNumpy(out, Offsets, maxTrace);
			out.closeEntry();
			out.putNextEntry(new ZipEntry(strings[1]));
			addNumpy(out, TraceID, maxTrace);
			out.closeEntry();
			out.putNextEntry(new ZipEntry(strings[8]));
			addNumpy(out, ShotLine, maxTrace);
			out.closeEntry();
			out.putNextEntry(new ZipEntry(strings[3]));
			addNumpy(out, ShotPoint, maxTrace);
			out.closeEntry();
			out.putNextEntry(new ZipEntry(strings[2]));
			addNumpy(out, ShotIndex, maxTrace);
			out.closeEntry();
			out.putNextEntry(new ZipEntry(strings[0]));
			addNumpy(out, RecLine, maxTrace);
			out.closeEntry();
			out.putNextEntry(new ZipEntry(strings[5]));
			addNumpy(out, RecPoint, maxTrace);
			out.closeEntry();
			out.putNextEntry(new ZipEntry(strings[7]));
			addNumpy(out, RecIndex, maxTrace);
			out.closeEntry();
			// finish completes the archive's closing records without closing the byte stream, so
			// toByteArray then sees the whole archive.
			out.finish();

			return outb.toByteArray();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/**
	 * Returns the buffer's backing array rather than a copy, so the result is only valid until the
	 * next call.
	 */
	public static byte[] float2ByteArray(float value) {
		return FLOATBUFFER.putFloat(0, value).array();
	}

	/**
	 * Same shared-array rule as float2ByteArray, with eight big-endian bytes per value.
	 */
	public static byte[] long2ByteArray(long value) {
		return LONGBUFFER.putLong(0, value).array();
	}
}
