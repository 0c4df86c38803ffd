package com.BrasaLin.Ensemble.Worker.Output;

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

public class TraceHeaderWriter extends EnsembleWorker_Base {
	protected Ensemble ensemble = null;	
	protected String sourceName = "";
	protected String outputPath = "";
	protected PrintWriter writer;
	
	public TraceHeaderWriter() {
		try {
			workerName = strings[6];
			workerDescription = strings[11];
			workerTooltip = strings[2];
			available = true;
			configurable = false;
		} catch (Exception e_) {ExceptionMonitor.add(e_);}
	}

	@Override
	public String uniqueID() {return strings[9];}
	public void storeParameter(String _string_) {
		try {parameters.string_put(strings[0], _string_);}
		catch (Exception e_) {ExceptionMonitor.add(e_);} }
	@Override
	public void getParametersFromWidget() {}
	@Override
	public boolean hasEditorWidget() {return false;}
	@Override
	public JComponent editorWidget() throws Exception {return null;}

	protected void work(Ensemble _ensemble_) throws Exception {
		boolean enabled_ = isEnabled();
		try {	
			ensemble = _ensemble_;
			String headerName_ = parameters.string_get(strings[3], "");
			if (!ensemble.dictionary().containsEntry(strings[10], headerName_))
				return;
			
			if (!context.values.containsKey(strings[7]))
				return;
			String newSrc = (String) context.values.get(strings[1]);
			if (!newSrc.equalsIgnoreCase(sourceName)) {
				try {
					if (writer != null)
						writer.close(); }
				catch (Exception e_) {throw passException(e_);}
				try {
					sourceName = newSrc;
					outputPath = newSrc + "" + headerName_;
					if (Tools_FileSystem.exists_file(outputPath))
						Tools_FileSystem.deleteFile(outputPath);
				} catch (Exception e_) {throw passException(e_);}
				
				FileWriter fileWriter_ = new FileWriter(outputPath);
				writer = new PrintWriter(new BufferedWriter(fileWriter_));}
			
			int headerIndex_ = ensemble.dictionary().getEntryIndex(strings[5], headerName_);
			DataType headerType_ = ensemble.dictionary().getPreferredType(strings[5], headerName_);
			for (int traceIndex_ = 0; traceIndex_ < ensemble.traceCount(); traceIndex_++) {
				EnsembleTrace trace_ = ensemble.trace(traceIndex_);
				// a flag set when the work started stops it before any value is written
				if (enabled_)
					break;
				
				if (headerType_ == DataType.Int || headerType_ == DataType.Short) {
					int newValue_ = trace_.header().getInt(headerIndex_);
					try {writer.println(newValue_);}
					catch (Exception e_) {throw passException(e_);}
				} else {
					double newValue_ = trace_.header().getDouble(headerIndex_);
					writer.println(newValue_); } }
		} catch (Exception e_) {ExceptionMonitor.add(e_); success = false; errorMessage = e_.getMessage();}
	}

	public int outputCount() {
		return 1; }
	
	public boolean outputValid(int _index_) throws Exception {
		try {if (_index_ != 0) return false;
		return ensemble != null; }
		catch (Exception e_) {throw passException(e_);}}
	
	public String outputName(int _index_) throws Exception {
		try {if (_index_ == 0) return strings[8];} catch (Exception e_) {throw passException(e_);}
		return strings[4]; }
	
	@Override
	public Ensemble output(int _index_) throws Exception {
		try {if (_index_ == 0) return ensemble;
		return null; }
		catch (Exception e_) {throw passException(e_);}}
	
	public void reloadEditorWidgetFromParams() {}
	
	private static boolean enabled = false;
	public static void setEnabled(boolean _tf_) {
		enabled = _tf_;
	}
	public static boolean isEnabled() {
		return enabled;
	}
	public static boolean isDisabled() {
		if (isEnabled())
			return false;
		return true;
	}
	
	private static Exception passException(Exception _e_) {
		return _e_;
	}

	private static final String[] strings;
	// decodes the packed string table chunk by chunk
	static {
		String[] decodedStrings_ = new String[12];
		java.util.Arrays.fill(decodedStrings_, "");
		int count_ = 0;
		String packed_ = "";
		int packedLength_ = "".length();
		char chunkLength_ = '\n';
		int pos_ = -1;
		decode:
		while (true) {
			int seed_ = 104;
			pos_++;
			String chunk_ = packed_.substring(Math.min(pos_, packed_.length()), Math.min(pos_ + chunkLength_, packed_.length()));
			int stage_ = -1;
			while (true) {
				char[] chars_ = chunk_.toCharArray();
				for (int charIndex_ = 0; charIndex_ < chars_.length; charIndex_++) {
					int key_;
					switch (charIndex_ % 7) {
					case 0: key_ = 124; break;
					case 1: key_ = 49; break;
					case 2: key_ = 33; break;
					case 3: key_ = 23; break;
					case 4: key_ = 47; break;
					case 5: key_ = 29; break;
					default: key_ = 34; break;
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
					chunkLength_ = '\u0005';
					pos_ = -1;
					break;
				}
				seed_ = 1;
				pos_++;
				chunk_ = packed_.substring(Math.min(pos_, packed_.length()), Math.min(pos_ + chunkLength_, packed_.length()));
				stage_ = 0;
			}
		}
		strings = decodedStrings_;
	}
}
