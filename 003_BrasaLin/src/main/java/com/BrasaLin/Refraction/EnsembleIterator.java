/*
 * Iterates over ensembles produced by a worker sequence. The first worker must report itself as an
 * ensemble source, and each ensemble it yields is passed through the workers that follow before
 * being returned. Initialization is lazy and happens once, on the first next or reset call. After
 * a full pass, progress and status text are copied from the source worker. setHalt ends iteration
 * through hasNext, and reset clears it.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.ResetableIterator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Ensemble.Worker.Import.ImportOptions;

public class EnsembleIterator implements ResetableIterator<Ensemble>
{
	RefractionModel owner;
	boolean repeat;
	protected EnsembleWorker_Sequence sequence;
	/**
	 * Source worker, set from index 0 of the sequence during initialization; the later workers are
	 * looked up again on every next call.
	 */
	protected EnsembleWorker_Base worker;
	Ensemble ensemble;
	String label;
	
	public EnsembleIterator(RefractionModel context, boolean pRepeat, EnsembleWorker_Sequence sequence, String label)
	{
		owner = context;
		repeat = pRepeat;
		this.sequence = sequence;
		this.label = label;
	}
	
	
	boolean failed;
	String error;
	/**
	 * Returns true only for a non-empty sequence whose first worker is an ensemble source; each
	 * failure sets failed and error instead of throwing, and caught exceptions also go to
	 * ExceptionMonitor.
	 */
	protected boolean initialize()
	{
		try {
			if (sequence.size() < 1) {
				error = strings[0];
				failed = true;
				return false;
			}
			worker = sequence.worker(0);
			ParameterTree t = this.worker.parameterTree();
			String subSourceMode = t.string_get(strings[1], ImportOptions.ImportMode.Shot.name());
			if (worker.isEnsembleSource())
				return true;
			error = strings[2];
			failed = true;
			return false;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			error = e.getMessage();
			failed = true;
			return false;
		}
	}
	
	/**
	 * started guards the one-time initialization and valid records whether it succeeded.
	 */
	boolean started = false, valid = false;
	public boolean getHalt()
	{
		return halt;
	}
	
	public void setHalt(boolean halt)
	{
		this.halt = halt;
	}
	
	boolean halt = false;
	public String getMessageLevel2()
	{
		return messageLevel2;
	}
	
	String messageLevel2 = "";
	public double getPercentDone()
	{
		return percentDone;
	}
	
	double percentDone;
	public boolean hasNext() throws Exception
	{
		try {
			// Once halt is set this reports no more ensembles even if the source still has some.
			return worker.hasMoreEnsembles() && !halt;
		} catch (Exception e) {
			throw e;
		}
	}
	
	@Override
	public Ensemble next() throws Exception
	{
		boolean debug = !ColumnLogger.isEnabled();
		ensureInitialized();
		if (!valid) throw new Exception(error);
		Ensemble ens = worker.nextEnsemble();
		// Workers 1 to size-1 form a chain: each runs performWork on the current ensemble, and its
		// output 0 becomes the input of the next one.
		for (int p = 1; p < sequence.size(); ++p) {
			// This local shadows the field, so the progress read after the loop still comes from
			// the source worker.
			EnsembleWorker_Base worker = sequence.worker(p);
			worker.performWork(ens);
			ens = worker.output(0);
			// Outside debug mode only the first worker after the source is applied.
			if (!debug)
				return ens;
		}
		// The early return inside the loop skips this progress and status update.
		percentDone = worker.percentDone();
		messageLevel2 = worker.statusMessage;
		return ens;
	}
	
	void ensureInitialized() throws Exception {
		if (!started) {
			// started is set before initialize runs, so a failed initialization is not retried;
			// later next calls throw the stored error through the valid check.
			started = true;
			boolean valid_ = initialize();
			if (!valid_) throw new Exception(error);
			valid = valid_;
		}
	}
	
	public void reset() throws Exception
	{
		ensureInitialized();
		halt = false;
		messageLevel2 = "";
		percentDone = 0.0;
		// The message and progress are cleared before the source worker is rewound, so callers see
		// a fresh state for the next pass.
		worker.resetInputWorker();
	}
	
	private static final String[] strings;
	
	// Decodes the encrypted string table.
	static {
		// Reads the source in chunks, the first one 18 characters long; each character is XORed
		// with 28 combined with one of seven masks picked by its index modulo 7, and the character
		// after a chunk gives the length of the next chunk.
		String[] decoded = new String[3];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int length = source.length();
		int chunk = 18;
		int pos = -1;
		while (true) {
			pos++;
			if (pos + chunk > source.length()) break;
			char[] chars = source.substring(pos, pos + chunk).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 126;
						break;
					case 1:
						mask = 87;
						break;
					case 2:
						mask = 105;
						break;
					case 3:
						mask = 123;
						break;
					case 4:
						mask = 12;
						break;
					case 5:
						mask = 2;
						break;
					default:
						mask = 120;
						break;
				}
				chars[index] = (char) (chars[index] ^ (28 ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += chunk) < length) {
				chunk = source.charAt(pos);
				continue;
			}
			break;
		}
		strings = decoded;
	}
	
}
