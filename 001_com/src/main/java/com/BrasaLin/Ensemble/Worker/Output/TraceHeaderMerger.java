package com.BrasaLin.Ensemble.Worker.Output;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionModel;

import javax.swing.JComponent;

public class TraceHeaderMerger extends EnsembleWorker_Base {
	protected Ensemble ensemble = null;
	
	public TraceHeaderMerger() {
		try {
			workerName = strings[4];
			workerDescription = strings[1];
			workerTooltip = strings[7];
			available = true;
			configurable = false;
		} catch (Exception e_) {ExceptionMonitor.add(e_);}
	}

	@Override
	public String uniqueID() {return strings[3];}
	public void storeParameter(String _string_) {
		try {parameters.string_put(strings[6], _string_);}
		catch (Exception e_) {ExceptionMonitor.add(e_);} }
	@Override
	public void getParametersFromWidget() {}
	@Override
	public boolean hasEditorWidget() {return false;}
	@Override
	public JComponent editorWidget() throws Exception {return null;}

	protected void work(Ensemble _ensemble_) throws Exception {
		try {	
			if (_ensemble_ == null) return;
			ensemble = _ensemble_;
			
			String headerName_ = parameters.string_get(strings[2], "");
			RefractionModel r_ = RefractionModel.instance();
			if (!r_.isReady()) return;
			
			ITraceTable t_ = r_.getTraceData().traceTable();
			t_.mergeHeaderValue(ensemble, headerName_);
		} catch (Exception e_) {ExceptionMonitor.add(e_); success = false; errorMessage = e_.getMessage();}
	}

	public int outputCount() {
		return 1; }
	
	public boolean outputValid(int _index_) throws Exception {
		try {if (_index_ != 0) return false;
		return ensemble != null; }
		catch (Exception e_) {throw passException(e_);}}
	
	public String outputName(int _index_) throws Exception {
		try {if (_index_ == 0) return strings[5];} catch (Exception e_) {throw passException(e_);}
		return strings[0]; }
	
	@Override
	public Ensemble output(int _index_) throws Exception {
		try {if (_index_ == 0) return ensemble;
		return null; }
		catch (Exception e_) {throw passException(e_);}}
	
	public void reloadEditorWidgetFromParams() {}
	
	private static Exception passException(Exception _e_) {
		return _e_;
	}
	
	private static final String[] strings;
	// decodes the packed string table chunk by chunk
	static {
		String[] decodedStrings_ = new String[8];
		java.util.Arrays.fill(decodedStrings_, "");
		int count_ = 0;
		String packed_ = "";
		int packedLength_ = "".length();
		char chunkLength_ = '\u0005';
		int pos_ = -1;
		decode:
		while (true) {
			int seed_ = 13;
			pos_++;
			String chunk_ = packed_.substring(Math.min(pos_, packed_.length()), Math.min(pos_ + chunkLength_, packed_.length()));
			int stage_ = -1;
			while (true) {
				char[] chars_ = chunk_.toCharArray();
				for (int charIndex_ = 0; charIndex_ < chars_.length; charIndex_++) {
					int key_;
					switch (charIndex_ % 7) {
					case 0: key_ = 122; break;
					case 1: key_ = 46; break;
					case 2: key_ = 123; break;
					case 3: key_ = 97; break;
					case 4: key_ = 97; break;
					case 5: key_ = 90; break;
					default: key_ = 66; break;
					}
					chars_[charIndex_] = (char) (chars_[charIndex_] ^ (seed_ ^ key_));
				}
				String decoded_ = new String(chars_).intern();
				switch (stage_) {
				case 0:
					decodedStrings_[count_++] = decoded_;
					if ((pos_ += chunkLength_) < packedLength_) {
						chunkLength_ = packed_.charAt(pos_);
						break;
					}
					break decode;
				default:
					decodedStrings_[count_++] = decoded_;
					if ((pos_ += chunkLength_) < packedLength_) {
						chunkLength_ = packed_.charAt(pos_);
						continue decode;
					}
					packed_ = "";
					packedLength_ = "".length();
					chunkLength_ = '\n';
					pos_ = -1;
					break;
				}
				seed_ = 108;
				pos_++;
				chunk_ = packed_.substring(Math.min(pos_, packed_.length()), Math.min(pos_ + chunkLength_, packed_.length()));
				stage_ = 0;
			}
		}
		strings = decodedStrings_;
	}
}
