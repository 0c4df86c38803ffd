/*
 * Defines a CPU-bound job that sums natural and base-10 logarithms over two nested loops whose
 * sizes come from its parameter tree. getParameters writes default sizes of 2000 and 1000000 into
 * the tree before returning it, and run reads its sizes with those same numbers as fallbacks.
 * saveJob writes a fresh JobRecord into a new session directory and stores that file's path among
 * the job's parameters.
 */
package com.BrasaLin.Job;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;

public class LogSumJob extends Task {

	private static final String[] strings;

	// Decodes the string table, which is stored in two encoded segments.
	static {
		String[] decoded = new String[7];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		int[] mask = {65, 94, 85, 68, 38, 26, 58};
		String data = "";
		int dataLength = data.length();
		int partLength = 5;
		int key = 101;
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
			partLength = 5;
			key = 22;
			pos = -1;
		}
		strings = decoded;
	}

	/**
	 * Failures while creating the directory or saving are reported to ExceptionMonitor and not
	 * passed on, so the path parameter is set only after a successful save.
	 */
	public static void saveJob(LogSumJob logSumJob) {
		try {
			String s = JobManager.getInstance().createSessionDirectory();
			s = s + File.separator + strings[6];
			JobRecord jobRecord = new JobRecord();
			JobRecord.save(s, jobRecord);
			logSumJob.getParameters().string_put(strings[4], s);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public LogSumJob() {
		super();
	}

	@Override
	public ParameterTree getParameters() {
		try {
			parameters.int_put(strings[3], 2000);
			parameters.int_put(strings[2], 1000000);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return(parameters);
	}

	@Override
	public String getKind() {
		return strings[0];
	}

	@Override
	public void run() throws Exception {
		int guard = JobRecord.guardValue();
		try {
			int L0 = parameters.int_get(strings[5], 2000);
			int L1 = parameters.int_get(strings[1], 1000000);
			double sum1 = 0;
			double sum2 = 0;

			// The outer loop runs only while guardValue() is nonzero, that is while JobRecord's
			// guard is still 0. stopRequested is checked once per outer step, so a stop can wait
			// for up to L1 - 1 inner iterations.
			for (int i5 = 1; i5 <= L0 && guard != 0; i5++) {
				if (stopRequested) return;
				for (int i6 = 1; i6 < L1; i6++) {
					// The first step (i5 = 1, i6 = 1) adds ln 3 ≈ 1.0986 and log10 3 ≈ 0.4771.
					// Each sum is then divided by 10 until it is at most 1e10, so 2.5e10 becomes
					// 2.5e9.
					sum1 += Math.log(1.0 + i5 + i6);
					sum2 += Math.log10(1.0 + i5 + i6);
					while (sum1 > 1e10) sum1 /= 10;
					while (sum2 > 1e10) sum2 /= 10;
				}
			}
		} catch (Exception e) {
			throw(e);
		}
	}

	@Override
	public void cleanup() {
	}

}
