package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.BrasaLin.Echos.TraceSource;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Windows.Echos.EchoSettings;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.IntegerParseException;

import java.io.RandomAccessFile;
import java.util.ArrayList;

// The answers of the import wizard for surveys of the seismic-processing system: the connection, the survey and the
// files chosen, the header layout, and the windows and limits the import applies.
public class EchoImportSettings
{
	// The layout of the trace headers; editable tells whether the wizard may change it.
	public static class HeaderFormat extends Segy_Dictionary
	{
		public boolean editable = true;
	}

	// The names of the trace headers a dictionary lays out.
	public static class HeaderTable
	{
		protected ArrayList<String> names;

		public HeaderTable(Segy_Dictionary dictionary) { names = dictionary.columns(Tools_Ensemble.TraceTable); }
		public int getEntryCount() { return names.size(); }
		public String getEntryName(int index) { return names.get(index); }
	}

	// A file of trace headers laid out by a dictionary.
	public static class PecosFile
	{
		public String path;
		public Segy_Dictionary header = new Segy_Dictionary();
		protected RandomAccessFile file;

		public PecosFile(String path) { this.path = path; }

		public void openPecosRAF() throws Exception
		{
			if (file == null)
				file = new RandomAccessFile(path, "r");
		}

		public void closePecosRAF() throws Exception
		{
			if (file != null)
				file.close();
			file = null;
		}

		public HeaderTable getHeaderTable() { return new HeaderTable(header); }
	}

	// The trace files found for the import and the source that reads them.
	public static class EchoSource
	{
		public ArrayList<String> files = new ArrayList<String>();
		public TraceSource source;

		public boolean hasData() { return !files.isEmpty(); }
		public boolean isComplete() { return source != null && source.getReader() != null && source.getReader().isValid(); }
	}

	// Switches read while the pages work; null stops a pass early.
	protected static String flowToken = "", tag = "", marker = "", control = "";

	public static String getFlowToken() { return flowToken; }
	public static String currentTag() { return tag; }
	public static String getMarker() { return marker; }
	public static void setMarker(String value) { marker = value; }
	public static String controlFlag() { return control; }

	public String userName = "", hostName = "", description = "", sourceFormat = "";
	public int portNumber = 0, bytesPerSample = 4, interval = 2;
	public XtParadigmSurvey survey;
	public int[] selectedIds;
	public ArrayList<String> echosFiles = new ArrayList<String>(), fileNames = new ArrayList<String>();
	public TraceSource traceSource;
	public PecosFile pecosFile;
	public HeaderFormat headerFormat = new HeaderFormat();
	public ArrayList<IntegerParseException.SegyField> headerFields = new ArrayList<IntegerParseException.SegyField>();
	public ArrayList<IntegerParseException.SegyField> layers = new ArrayList<IntegerParseException.SegyField>();
	public EchoSource echoSource = new EchoSource();
	public EchoSettings echoSettings = new EchoSettings();
	public ParameterTree echoOptions = new ParameterTree();
	public boolean autoDetect, enabled, flipPolarity, skipHeader, useCache, verbose, useInterval, useLimit, useSecondary, useTail;
	public float delayTime, timeWindow, startOffset, endOffset, maxOffset, offsetStep, shotSpacing, firstTrace;
	public float limitMin, limitMax, ratio, secondaryMin, secondaryHalfMax, tailDepth, tailWidth, velocity;
}
