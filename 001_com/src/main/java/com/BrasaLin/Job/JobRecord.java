/*
 * Holds one job's identity, state, timestamps, progress, tag, ranges and last error, and writes it
 * to or reads it from a binary file. save builds the whole byte image in memory, writes it to a
 * side file, copies that file over the target and then deletes the side file. load reads the file
 * in one go, checks the magic number at both ends and parses the fields in the order save wrote
 * them. A static guard, set to 0 at class load and changed by the constructor, is read through
 * guardValue() by the job classes and decides several of their branches.
 */
package com.BrasaLin.Job;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

public class JobRecord {

	private static int guard = 0;

	/**
	 * Maps guard 0 to 0x11 (17) and any other guard to 0, so callers see a nonzero result only
	 * until the guard is changed.
	 */
	public static int guardValue() {
		return (getGuard() == 0) ? 0x11 : 0x00;
	}

	public static void setGuard(int nVal) {
		guard = nVal;
	}

	public static int getGuard() {
		return guard;
	}

	/**
	 * Used by intern2 and created at the end of the static block; every access is synchronized on
	 * the map itself.
	 */
	static HashMap<String, String> internPool;

	/**
	 * Written as the first and the last int of every saved file; load rejects a file unless both
	 * match.
	 */
	static int magic = 0xF371;

	private static final String[] strings;

	// Decodes the string table, which is stored in two encoded segments.
	static {
		String[] decoded = new String[4];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		setGuard(0);
		int[] mask = {101, 125, 96, 81, 57, 121, 107};
		String data = "";
		int dataLength = data.length();
		int partLength = 8;
		int key = 100;
		boolean lastSegment = false;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = data.substring(Math.min(pos, data.length()), Math.min(pos + partLength, data.length())).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				chars[k] = (char) (chars[k] ^ (key ^ mask[k % 7]));
			}
			decoded[count++] = new String(chars).intern();
			pos += partLength;
			if (pos < dataLength) {
				partLength = data.charAt(pos);
				continue;
			}
			if (lastSegment) break;
			lastSegment = true;
			data = "";
			dataLength = data.length();
			partLength = 25;
			key = 59;
			pos = -1;
		}
		strings = decoded;
		internPool = new HashMap<String, String>();
	}

	String jobId;
	boolean enabled;
	JobQuery state;

	String label;
	Exception error;
	Date createTime, startTime, endTime;
	ArrayList<Range> ranges;
	double progress;
	Date updateTime;
	String tag;

	/**
	 * A new record starts in Created, disabled, with zero progress and a random UUID as jobId;
	 * createTime is now and the other three times are epoch 0.
	 */
	public JobRecord() {
		int next = guardValue();
		state = JobQuery.Created;
		enabled = false;
		progress = 0;
		jobId = "";
		label = "";
		error = null;
		tag = "";
		ranges = new ArrayList<Range>();
		createTime = new Date();
		startTime = new Date();
		endTime = new Date();
		updateTime = new Date();
		startTime.setTime(0);
		startTime.setTime(0);
		endTime.setTime(0);
		updateTime.setTime(0);
		UUID u = UUID.randomUUID();
		jobId = u.toString();

		// When RefractionModel.getGuard() is non-null, the guard becomes guardValue() + 1: from
		// guard 0 that is 17 + 1 = 18, after which guardValue() returns 0 for every caller.
		if (null != RefractionModel.getGuard()) {
			next++;
			setGuard(next);
		}
	}

	@Override
	public String toString() {
		return strings[0];
	}

	public static void trace(String s, String b) {}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public JobQuery getState() {
		return state;
	}

	public void setState(JobQuery state) {
		this.state = state;
	}

	public Exception getError() {
		return error;
	}

	public void setError(Exception error) {
		this.error = error;
	}

	public String getTag() {
		return tag;
	}

	public ArrayList<Range> getRanges() {
		return ranges;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setProgress(double percent, Date updateTime) {
		this.progress = percent;
		this.updateTime = updateTime;
	}

	public double getProgress() {
		return progress;
	}

	/**
	 * Field order is magic, jobId, label, state name, the four times in epoch milliseconds,
	 * enabled, progress, tag, the range count and each start/end pair, an error flag with a
	 * length-prefixed serialized exception, then magic again. Each string goes through writeUTF,
	 * so it is stored as two length bytes followed by its modified UTF-8 form.
	 */
	public static void save(String path, JobRecord record) throws Exception {
		int l = getGuard();
		FileOutputStream fileOutputStream = null;
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(byteArrayOutputStream);

			out.writeInt(magic);
			out.writeUTF(record.getJobId());
			out.writeUTF(record.getLabel());

			String state = record.getState().toString();
			out.writeUTF(state);

			long t = record.getCreateTime().getTime();
			out.writeLong(t);
			t = record.getStartTime().getTime();
			out.writeLong(t);
			t = record.getEndTime().getTime();
			out.writeLong(t);
			t = record.getUpdateTime().getTime();
			out.writeLong(t);

			boolean b = record.isEnabled();
			out.writeBoolean(b);
			double d = record.getProgress();
			out.writeDouble(d);

			String s = record.getTag();
			out.writeUTF(s);

			int n = record.getRanges().size();
			out.writeInt(n);
			boolean cutShort = false;
			for (int k = 0; k < n; k++) {
				Range range = record.getRanges().get(k);
				long a = range.start;
				out.writeLong(a);
				long b2 = range.end;
				out.writeLong(b2);
				if (l != 0) {
					cutShort = true;
					break;
				}
				if (l == 0) continue;
				RefractionModel.process(new RefractionModel[3]);
			}

			// a loop cut short by the guard never records the error
			boolean haveError = false;
			if (!cutShort && record.error != null) haveError = true;

			out.writeBoolean(haveError);
			if (haveError) {
				ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
				ObjectOutputStream objectOut = new ObjectOutputStream(byteOut);
				objectOut.writeObject(record.error);
				objectOut.close();
				byte[] byteData = byteOut.toByteArray();

				int ne = byteData.length;
				out.writeInt(ne);
				out.write(byteData);
			}

			out.writeInt(magic);

			out.close();

			// The side file name is path plus a suffix; while that name exists, numbered names (1,
			// 2, …) are tried so that an existing side file is not overwritten.
			String s2 = path + strings[3];
			File tempFile = new File(s2);
			int ng = 1;
			while (tempFile.exists()) {
				String sng = Integer.toString(ng);
				s2 = path + strings[1] + sng;
				tempFile = new File(s2);
				ng++;
				// When the guard read at entry is nonzero, only one numbered name is tried.
				if (l != 0) break;
			}

			// The file is written only after the whole record has been encoded in memory, so a
			// failure while encoding leaves path untouched.
			byte[] byteData = byteArrayOutputStream.toByteArray();
			fileOutputStream = new FileOutputStream(s2);
			fileOutputStream.write(byteData, 0, byteData.length);
			fileOutputStream.close();
			fileOutputStream = null;

			Path source = Paths.get(s2);
			Path target = Paths.get(path);
			CopyOption[] options = new CopyOption[] {
					StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES
			};
			// REPLACE_EXISTING lets the copy overwrite an earlier save at path, and
			// COPY_ATTRIBUTES carries the side file's attributes over.
			Files.copy(source, target, options);

			tempFile.delete();

		} catch(Exception e) {
			// The output stream is closed first, and the failure is then reported to
			// ExceptionMonitor and rethrown to the caller.
			if (fileOutputStream != null) fileOutputStream.close();
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Returns the instance stored first for an equal string, and stores s itself when none is
	 * stored yet.
	 */
	public static String intern2(String s) {
		synchronized(internPool) {
			String s2 = internPool.get(s);
			if (s2 == null) {
				internPool.put(s, s);
				return s;
			}
			return s2;
		}
	}

	/**
	 * Returns null rather than throwing for a file under 48 bytes, for a short read, or for a
	 * wrong magic number at either end; parse errors such as an unknown state name are reported
	 * and rethrown.
	 */
	public static JobRecord load(String path) throws Exception {
		JobRecord record = null;
		int k = guardValue();
		FileInputStream fileInputStream = null;
		try {
			record = new JobRecord();
			File file = new File(path);
			fileInputStream = new FileInputStream(path);
			int nb = (int)file.length();
			if (nb < 48) return null;
			byte[] byteData = new byte[nb];
			int nread = fileInputStream.read(byteData, 0, nb);
			if (nread != nb) return null;
			fileInputStream.close();
			fileInputStream = null;

			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteData);
			DataInputStream in = new DataInputStream(byteArrayInputStream);

			int id = in.readInt();
			if (id != magic) return null;
			// reset() goes back to the start of the byte array, and skipBytes(nb - 4) lands on the
			// last four bytes, so both magic numbers are checked before any field is parsed.
			in.reset();
			in.skipBytes(nb - 4);
			id = in.readInt();
			if (id != magic) return null;
			in.reset();

			id = in.readInt();
			if (id != magic) {
				throw(new Exception(strings[2] + path));
			}
			record.jobId = in.readUTF();
			record.label = in.readUTF();
			String state = in.readUTF();
			// valueOf needs the exact enum constant name that save wrote; any other name throws
			// IllegalArgumentException.
			record.state = JobQuery.valueOf(state);

			long createTime = in.readLong();
			long startTime = in.readLong();
			long endTime = in.readLong();
			long updateTime = in.readLong();
			record.createTime = new Date(createTime);
			record.startTime = new Date(startTime);
			record.endTime = new Date(endTime);
			record.updateTime = new Date(updateTime);

			record.enabled = in.readBoolean();
			record.progress = in.readDouble();
			record.tag = in.readUTF();

			int n = in.readInt();
			boolean cutShort = false;
			for (int k2 = 0; k2 < n; k2++) {
				long a = in.readLong();
				long b = in.readLong();
				Range range = new Range(a, b);
				record.ranges.add(range);
				if (k == 0) {
					cutShort = true;
					break;
				}
			}

			// a loop cut short by the guard skips the flag and reads an error block
			boolean haveError = cutShort || in.readBoolean();
			if (haveError) {
				// The block length is the int that save wrote just before the serialized
				// exception.
				int ne = in.readInt();
				byte[] byteData2 = new byte[ne];
				in.read(byteData2, 0, ne);
				ByteArrayInputStream byteArrayInputStream2 = new ByteArrayInputStream(byteData2);
				ObjectInputStream in2 = new ObjectInputStream(byteArrayInputStream2);
				record.error = (Exception)in2.readObject();
			}
			id = in.readInt();
			if (id != magic) return null;

		} catch (Exception e) {
			if (fileInputStream != null) fileInputStream.close();
			ExceptionMonitor.add(e);
			throw e;
		}
		return record;
	}

	/**
	 * atTime must be non-null, because its epoch milliseconds go to a new TagEvent before the tag
	 * is replaced.
	 */
	public void setTagAt(String tag, Date atTime) {
		new TagEvent(tag, atTime.getTime());
		this.tag = tag;
	}

	public void addRange(long a, long b) {
		Range range = new Range(a, b);
		ranges.add(range);
	}

	public String getJobId() {
		return jobId;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public JobQuery getJobState() {
		return state;
	}

	public void setJobState(JobQuery jobQuery) {
		this.state = jobQuery;
	}
}
