package com.BrasaLin.Ensemble.Worker;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Plugins.IPlugin;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Ensemble.Worker.Amplitude.AgcWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.AmplitudeStageC;
import com.BrasaLin.Ensemble.Worker.Amplitude.AmplitudeStageD;
import com.BrasaLin.Ensemble.Worker.Amplitude.LogAmplitudeWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.NormalizeAmplitudeWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.PowerWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.RmsAmplitudeWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.SmoothedGainWorker;
import com.BrasaLin.Ensemble.Worker.Attribute.FftAmplitudeAttribute;
import com.BrasaLin.Ensemble.Worker.DelayTime.DelayTimeWorker;
import com.BrasaLin.Ensemble.Worker.Export.ExportStageB;
import com.BrasaLin.Ensemble.Worker.Export.SegyExportWorker;
import com.BrasaLin.Ensemble.Worker.Filter.BandpassFilterWorker;
import com.BrasaLin.Ensemble.Worker.Filter.FilterStageC;
import com.BrasaLin.Ensemble.Worker.Filter.FilterStageD;
import com.BrasaLin.Ensemble.Worker.Filter.FrequencyFilterWorker;
import com.BrasaLin.Ensemble.Worker.Filter.SmoothingFilterWorker;
import com.BrasaLin.Ensemble.Worker.Filter.SpectralNoiseFilter;
import com.BrasaLin.Ensemble.Worker.Filter.SpikeFilterWorker;
import com.BrasaLin.Ensemble.Worker.Filter.FilterStageH;
import com.BrasaLin.Ensemble.Worker.Geometry.AzimuthOffsetWorker;
import com.BrasaLin.Ensemble.Worker.Geometry.GridSearchWorker;
import com.BrasaLin.Ensemble.Worker.Import.ImportOptions;
import com.BrasaLin.Ensemble.Worker.Import.EnsembleImporter;
import com.BrasaLin.Ensemble.Worker.Import.GridImportWorker;
import com.BrasaLin.Ensemble.Worker.Import.SegyImportWorker;
import com.BrasaLin.Ensemble.Worker.Import.SegyImportWorker2;
import com.BrasaLin.Ensemble.Worker.ModelTimeShifts.ModelTimeShiftApplier;
import com.BrasaLin.Ensemble.Worker.ModelTimeShifts.ModelTimeShiftOptionsWorker;
import com.BrasaLin.Ensemble.Worker.ModelTimeShifts.ModelTimeShiftWorker;
import com.BrasaLin.Ensemble.Worker.ModelTimeShifts.ModelTimeShiftsStageB;
import com.BrasaLin.Ensemble.Worker.ModelTimeShifts.ModelTimeShiftsStageE;
import com.BrasaLin.Ensemble.Worker.Moveout.LinearMoveoutWorker;
import com.BrasaLin.Ensemble.Worker.Moveout.MoveoutStageC;
import com.BrasaLin.Ensemble.Worker.Moveout.MoveoutStageD;
import com.BrasaLin.Ensemble.Worker.Moveout.MoveoutStageE;
import com.BrasaLin.Ensemble.Worker.Moveout.MoveoutTrendWorker;
import com.BrasaLin.Ensemble.Worker.Output.TraceHeaderMerger;
import com.BrasaLin.Ensemble.Worker.Output.TraceHeaderWriter;
import com.BrasaLin.Ensemble.Worker.Picker.ColumnPickerWorker;
import com.BrasaLin.Ensemble.Worker.Picker.DerivativePicker;
import com.BrasaLin.Ensemble.Worker.Picker.DifferenceStatsWorker;
import com.BrasaLin.Ensemble.Worker.Picker.PickWorker;
import com.BrasaLin.Ensemble.Worker.Picker.PickerStageH;
import com.BrasaLin.Ensemble.Worker.Picker.PickerStageI;
import com.BrasaLin.Ensemble.Worker.Picker.PickerWorker;
import com.BrasaLin.Ensemble.Worker.Picker.PickerWorker2;
import com.BrasaLin.Ensemble.Worker.Picker.PickerWorker3;
import com.BrasaLin.Ensemble.Worker.Picker.PickerWorker4;
import com.BrasaLin.Ensemble.Worker.Picker.RefractionPicker;
import com.BrasaLin.Ensemble.Worker.Picker.PeakPickerWorker;
import com.BrasaLin.Ensemble.Worker.QC.DCBiasWorker;
import com.BrasaLin.Ensemble.Worker.QC.FrequencySpikeWorker;
import com.BrasaLin.Ensemble.Worker.QC.NoiseLevelWorker;
import com.BrasaLin.Ensemble.Worker.Selectors.AzimuthSelectorWorker;
import com.BrasaLin.Ensemble.Worker.Selectors.DictionaryTraceFilterWorker;
import com.BrasaLin.Ensemble.Worker.Selectors.RegionHeaderSelector;
import com.BrasaLin.Ensemble.Worker.Selectors.TraceDecimator;
import com.BrasaLin.Ensemble.Worker.Selectors.TraceRangeSelector;
import com.BrasaLin.Ensemble.Worker.Stacks.CorrelationStackWorker;
import com.BrasaLin.Ensemble.Worker.Stacks.StacksStageA;
import com.BrasaLin.Ensemble.Worker.Stacks.StackWorker;
import com.BrasaLin.Ensemble.Worker.Synthetic.RuntimeGuard;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticEnsembleWorker;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticTraceWorker;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticTraceWorker2;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticTraceWorker3;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticWaveletWorker;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticWorker;
import com.BrasaLin.Ensemble.Worker.TimeShift.HeaderTimeShiftWorker;
import com.BrasaLin.Ensemble.Worker.TimeShift.HeaderTimeShiftWorker2;
import com.BrasaLin.Ensemble.Worker.TimeShift.ParameterTimeShiftWorker;
import com.BrasaLin.Ensemble.Worker.TimeShift.StaticTimeShiftWorker;
import com.BrasaLin.Ensemble.Worker.TimeShift.TimeShiftStageA;
import com.BrasaLin.Ensemble.Worker.Amplitude.AmplitudeRenormalizeWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.AmplitudeSmoothingWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.ClipWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.RmsWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.SquareRootWorker;
import com.BrasaLin.Ensemble.Worker.Attribute.SpectrumAttributeWorker;
import com.BrasaLin.Ensemble.Worker.Filter.BandFilterWorker;
import com.BrasaLin.Ensemble.Worker.Filter.FftFilterWorker;
import com.BrasaLin.Ensemble.Worker.Geometry.GeometrySearchWorker;
import com.BrasaLin.Ensemble.Worker.Import.GridEnsembleImportWorker;
import com.BrasaLin.Ensemble.Worker.ModelTimeShifts.HybridModelTimeShiftWorker;
import com.BrasaLin.Ensemble.Worker.ModelTimeShifts.ModelTimeShiftWorker2;
import com.BrasaLin.Ensemble.Worker.Moveout.MoveoutScanWorker;
import com.BrasaLin.Ensemble.Worker.Moveout.MoveoutTrendWorker2;
import com.BrasaLin.Ensemble.Worker.Moveout.NormalMoveoutWorker;
import com.BrasaLin.Ensemble.Worker.Output.HeaderMerger;
import com.BrasaLin.Ensemble.Worker.Output.HeaderTextWriter;
import com.BrasaLin.Ensemble.Worker.Picker.ColumnPicker;
import com.BrasaLin.Ensemble.Worker.Picker.PeakPickWorker;
import com.BrasaLin.Ensemble.Worker.Picker.PickPlotWorker;
import com.BrasaLin.Ensemble.Worker.Picker.PickPlotWorker3;
import com.BrasaLin.Ensemble.Worker.Picker.SmoothDerivativeWorker;
import com.BrasaLin.Ensemble.Worker.Picker.StatisticsExporter;
import com.BrasaLin.Ensemble.Worker.Picker.ValuePickerWorker;
import com.BrasaLin.Ensemble.Worker.Selectors.HeaderEntryFilterWorker;
import com.BrasaLin.Ensemble.Worker.Selectors.NthTraceSelector;
import com.BrasaLin.Ensemble.Worker.Selectors.TraceRangeSelector2;
import com.BrasaLin.Ensemble.Worker.Stacks.TraceStackWorker;
import com.BrasaLin.Ensemble.Worker.Synthetic.SweepEnsembleWorker;
import com.BrasaLin.Ensemble.Worker.TimeShift.SliderTimeShiftWorker;
import com.BrasaLin.AzimuthWorker;
import com.BrasaLin.PostNormalizeWorker;
import com.BrasaLin.PreNormalizeWorker;
import com.BrasaLin.RmsNormalizeWorker;
import com.BrasaLin.TraceExportWorker;
import com.BrasaLin.TraceHeaderWorker;
import com.BrasaLin.Refraction.RefractionModel;

import java.util.ArrayList;

public class WorkerRegistry {
	protected ArrayList<EnsembleWorker_Base> workers;
	protected static WorkerRegistry instance;
	// worker group names that may only be added to processing sequences
	private static final String[] PROCESSING_ONLY_NAMES;

	static
	{
		// decodes the protected string table
		String[] decoded = new String[2];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0005';
		int pos = -1;
		while (true)
		{
			pos++;
			char[] chars = packed.substring(Math.min(pos, packed.length()), Math.min(pos + chunkLength, packed.length())).toCharArray();
			for (int k = 0; k < chars.length; k++)
			{
				int key;
				switch (k % 7)
				{
					case 0:
						key = 25;
						break;
					case 1:
						key = 113;
						break;
					case 2:
						key = 44;
						break;
					case 3:
						key = 50;
						break;
					case 4:
						key = 73;
						break;
					case 5:
						key = 16;
						break;
					default:
						key = 94;
						break;
				}
				chars[k] = (char) (chars[k] ^ (5 ^ key));
			}
			decoded[count++] = new String( chars ).intern();
			if ((pos += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt( pos );
				continue;
			}
			break;
		}
		PROCESSING_ONLY_NAMES = decoded;
	}

	protected WorkerRegistry()
	{
		int mode = WorkerSequenceIO.getModeCode();
		try
		{
			workers = new ArrayList<>();
			
			addWorker( new BandpassFilterWorker() );
			addWorker( new SmoothingFilterWorker() );
			addWorker( new SpectralNoiseFilter() );
			addWorker( new SpikeFilterWorker() );
			addWorker( new FrequencyFilterWorker() );
			addWorker( new FilterStageH() );
			addWorker( new FilterStageD() );
			addWorker( new PickerWorker3() );
			addWorker( new AmplitudeStageC() );
			addWorker( new PowerWorker() );
			addWorker( new AmplitudeStageD() );
			addWorker( new AgcWorker() );
			addWorker( new RmsAmplitudeWorker() );
			addWorker( new LogAmplitudeWorker() );
			addWorker( new SmoothedGainWorker() );
			addWorker( new NormalizeAmplitudeWorker() );
			addWorker( new FilterStageC() );
			addWorker( new BandFilterWorker() );
			addWorker( new FftFilterWorker() );
			addWorker( new ClipWorker() );
			addWorker( new SquareRootWorker() );
			addWorker( new RmsWorker() );
			addWorker( new AmplitudeRenormalizeWorker() );
			addWorker( new AmplitudeSmoothingWorker() );
			addWorker( new PreNormalizeWorker() );
			addWorker( new PostNormalizeWorker() );
			addWorker( new RmsNormalizeWorker() );
			
			if (AppType.isRefraction ()) {
					addWorker( new PeakPickerWorker() );
					addWorker( new PickWorker() );
					addWorker( new PickerWorker() );
					addWorker( new PickerWorker2() );
					addWorker( new DerivativePicker() );
					addWorker( new RefractionPicker() );
					addWorker( new CorrelationStackWorker() );
					addWorker( new StacksStageA() );
					addWorker( new StackWorker() );
					addWorker( new PickerWorker4() );
					addWorker( new PickerStageI() );
			       	addWorker( new PickerStageH() );
			        addWorker( new DifferenceStatsWorker() );
			        addWorker( new ColumnPickerWorker() ); 		 
					addWorker( new ColumnPicker() );
					addWorker( new PeakPickWorker() );
					addWorker( new PickPlotWorker() );
					addWorker( new PickPlotWorker3() );
					addWorker( new SmoothDerivativeWorker() );
					addWorker( new ValuePickerWorker() );
					addWorker( new StatisticsExporter() );
					addWorker( new TraceStackWorker() );
			}
			
			if (AppType.isRefraction () ) {
			 	 	 	addWorker( new HeaderTimeShiftWorker2() );
					addWorker( new ParameterTimeShiftWorker() );
			}
		    
			addWorker( new TimeShiftStageA() );
			addWorker( new StaticTimeShiftWorker() );
			addWorker( new HeaderTimeShiftWorker() );
			addWorker( new SliderTimeShiftWorker() );
			
			if (AppType.isRefraction ()) {
			addWorker( new DelayTimeWorker() );
			addWorker( new ModelTimeShiftsStageB() );
			addWorker( new ModelTimeShiftsStageE() );
			addWorker( new ModelTimeShiftApplier() );	
			addWorker( new ModelTimeShiftWorker() );
			addWorker( new ModelTimeShiftOptionsWorker() );
			addWorker( new HybridModelTimeShiftWorker() );
			addWorker( new ModelTimeShiftWorker2() );
			}
			
			addWorker( new NoiseLevelWorker() );
			addWorker( new DCBiasWorker() );
			addWorker( new FrequencySpikeWorker() );
			addWorker( new FftAmplitudeAttribute() );
			addWorker( new SpectrumAttributeWorker() );
			addWorker( new AzimuthOffsetWorker() );
			addWorker( new AzimuthWorker() );
			addWorker( new GridSearchWorker() );
			addWorker( new GeometrySearchWorker() );
			addWorker( new LinearMoveoutWorker() );
			addWorker( new com.BrasaLin.Ensemble.Worker.Gravity.LinearMoveoutWorker() );
			addWorker( new MoveoutStageC() );
			addWorker( new MoveoutTrendWorker() ); 
			addWorker( new MoveoutTrendWorker2() );
			addWorker( new MoveoutScanWorker() );
			addWorker( new NormalMoveoutWorker() );
			addWorker( new MoveoutStageD() );
			addWorker( new MoveoutStageE() );
			addWorker( new RegionHeaderSelector() );
			addWorker( new DictionaryTraceFilterWorker() );
			addWorker( new TraceRangeSelector() );
			addWorker( new AzimuthSelectorWorker() );
			addWorker( new TraceDecimator() );
			addWorker( new TraceRangeSelector2() );
			addWorker( new NthTraceSelector() );
			addWorker( new HeaderEntryFilterWorker() );
			addWorker( new ImportOptions() );
			addWorker( new SegyImportWorker() );
			addWorker( new SegyImportWorker2() );
			addWorker( new EnsembleImporter() );
			addWorker( new GridImportWorker() );
			addWorker( new GridEnsembleImportWorker() );
			addWorker( new SyntheticTraceWorker() );
			addWorker( new SyntheticEnsembleWorker() );
			addWorker( new SyntheticTraceWorker3() );
			addWorker( new SyntheticTraceWorker2() );
			addWorker( new SyntheticWaveletWorker() );
			addWorker( new RuntimeGuard() );
			addWorker( new  SyntheticWorker() ); 
			addWorker( new SweepEnsembleWorker() );
			addWorker( new ExportStageB() );
			addWorker( new SegyExportWorker() );
			addWorker( new TraceHeaderWriter() );
			addWorker( new TraceHeaderMerger() );
			addWorker( new HeaderMerger() );
			addWorker( new HeaderTextWriter() );
			addWorker( new TraceHeaderWorker() );
			addWorker( new TraceExportWorker() );
			PluginManager pm = PluginManager.singleton();
			pm.loadList();
			ArrayList<String> names = pm.getPluginList();
			for (String name : names)
			{
				pm.setCurrentPlugin( name );
				pm.loadCurrentPlugin();
				IPlugin plugin = pm.currentPlugin();
				if (mode == 0) return;
				if (plugin == null) continue;
				
				ArrayList<EnsembleWorker_Base> plugin_workers = plugin.getEnsembleWorkerList();
				if (plugin_workers == null) continue;
				if (plugin_workers.size() <= 0) continue;
				
				for (EnsembleWorker_Base worker : plugin_workers)
				{
					addWorker( worker );
					if (mode == 0) return;
				}
				if (mode == 0) return;
			}
			
		}
		catch( Exception e) { ExceptionMonitor.add( e ); };
	}
	
	public boolean hasWorker( String uniqueID )
	{
		boolean rtn = false;
		int mode = WorkerSequenceIO.getMode();
		try
		{
			if (uniqueID == null) return false;
			for (EnsembleWorker_Base worker : workers)
			{
				worker.getClass().getName();
				boolean rtn1 = worker.uniqueID().equalsIgnoreCase( uniqueID );
				if (mode != 0) return rtn1;
				if (rtn1)
				{
					rtn = true;
					break;
				}
			}
		}
		catch( Exception e) { ExceptionMonitor.add( e ); };
		return rtn;
	}
	
	public EnsembleWorker_Base getWorkerClone( String uniqueID )
	{
		int mode = WorkerSequenceIO.getModeCode();
		try
		{
			if (uniqueID == null) return null;
			for (EnsembleWorker_Base worker : workers)
			{
				worker.getClass().getName();
				if (worker.uniqueID().equalsIgnoreCase( uniqueID ))
				{
					return worker.cloneWithParameterTree();
				}
				if (mode == 0) return null;
			}
		}
		catch( Exception e) { ExceptionMonitor.add( e ); };
		return null;
	}
	
	public boolean hasWorkerClass( String classname )
	{
		int mode = WorkerSequenceIO.getModeCode();
		try
		{
			if (classname == null) return false;
			for (EnsembleWorker_Base worker : workers)
			{
				String c = worker.getClass().getName();
				boolean rtn1 = c.equals( classname );
				if (mode == 0) return rtn1;
				if (rtn1)
				{
					return true;
				}
				if (mode == 0) break;
			}
		}
		catch( Exception e) { ExceptionMonitor.add( e ); };
		return false;
	}
	
	public ArrayList<String> getWorkerIds( boolean selectedOnly, EnsembleWorker_Sequence.SequenceType type )
	{
		int mode = WorkerSequenceIO.getMode();
		try
		{
			boolean isProcessing = type == EnsembleWorker_Sequence.SequenceType.Processing;
			boolean isRefraction = RefractionModel.getInstance().isReady();
			ArrayList<String> names = new ArrayList<String>();
			for (EnsembleWorker_Base worker : workers)
			{
				boolean enabled = true;
				if (selectedOnly)
					enabled = worker.selectable;
				if (worker.requiresRefraction) 
					enabled = enabled && isRefraction;
				if (!worker.interactive && !isProcessing)
					enabled = false;
				if (worker.groupName.equalsIgnoreCase( PROCESSING_ONLY_NAMES[0] ) && !isProcessing)
					enabled = false;
				if (worker.groupName.equalsIgnoreCase( PROCESSING_ONLY_NAMES[1] ) && !isProcessing)
					enabled = false;
				
				if (enabled)
				{
					boolean found = false;
					for(String name : names)
					{
						if (mode != 0) break;
						found = found  || name.equalsIgnoreCase( worker.groupName );
					}
					if (!found)
						names.add( worker.groupName );
				}
				if (mode != 0) return names;
			}
			return names;
		}
		catch( Exception e) { ExceptionMonitor.add( e ); };
		return null;
	}
	
	public ArrayList<EnsembleWorker_Base> getWorkersByName( String id )
	{
		int mode = WorkerSequenceIO.getMode();
		try
		{
			boolean isRefraction = RefractionModel.getInstance().isReady();
			ArrayList<EnsembleWorker_Base> named_workers = new ArrayList<EnsembleWorker_Base>();
			for (EnsembleWorker_Base worker : workers)
			{
				if (worker.groupName.equalsIgnoreCase( id ))
				{
					boolean enabled = true;
					if (worker.requiresRefraction) 
						enabled = enabled && isRefraction;
					if (enabled)
						named_workers.add( worker );
				}
				if (mode != 0) return named_workers;
			}
			return named_workers;
		}
		catch( Exception e) { ExceptionMonitor.add( e ); };
		return null;
	}
	
	public void addWorker( EnsembleWorker_Base worker )
	{
		try
		{
			workers.add( worker );
		}
		catch( Exception e) { ExceptionMonitor.add( e ); };
	}
	
	public static WorkerRegistry getInstance() throws Exception
	{
		try {
			if (instance == null) instance = new WorkerRegistry();
			return instance;
		} catch (Exception e) { ExceptionMonitor.add( e ); throw e; }
	}
}
