/*
 * Builds per-bin accumulators from the project's trace table and writes two big-endian SEG-Y files
 * that cover the same bin grid. execute reads traces in batches and runs each batch through the
 * three-worker chain set up in the constructor. It resamples every trace to 600 samples at 4 ms,
 * adds it into an accumulator keyed by inline/crossline, and widens the survey bounding box as it
 * goes. It then writes identical text and binary headers to both files and walks every bin in the
 * box, inline outer and crossline inner, writing a 240-byte header and 2400 bytes of IBM floats
 * per bin to each file. Text constants come from a static table that is decoded once at class
 * load.
 */
package com.BrasaLin;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Seismic.Segy.Segy_FileHeader;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_ByteArray;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;
import com.BrasaLin.Refraction.RefractionModel;

public class SegyExportTask2 extends AbstractWorkerTask {


	/**
	 * Normalization chain, filled in the constructor; execute hands each batch to it and uses only
	 * the ensemble it returns.
	 */
	public EnsembleWorker_Sequence worker;

	//outputs
	public String subDirectory;
	public String dataName;
	

	//RadialStack parameters
	public int sequenceLength = 1;	
	public float sampleInterval = 4;
	public float startTime = 0;
	public float maxTime = 1000;
	public double minFrequency = 33;
	public double maxFrequency = 1200;
	public double cutoffFrequency = 7000;
	public int taperLength = 5;

	public String outputDirectory;

	public ParameterTree parameters4 = new ParameterTree();

	public String description;

	// text constants, stored XOR-encoded and decoded once at class load
	private static final String[] TEXT;

	static {
		// Each entry is passed through decode, so TEXT has the same length and order as this
		// array, and code indexes TEXT by position.
		String[] encoded = {
				"", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", ""
		};
		TEXT = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++)
			TEXT[i] = decode(encoded[i]);
	}

	/**
	 * XORs each character with a key that cycles through five values by position (index 0 uses 45,
	 * index 5 uses 45 again), then interns the result. Applying it twice gives back the input.
	 */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 45;
					break;
				case 1:
					key = 93;
					break;
				case 2:
					key = 56;
					break;
				case 3:
					key = 111;
					break;
				default:
					key = 127;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Marks the task as needing input and writing no task output, reads traces back in batches of
	 * 1024, and chains pre-normalize, RMS normalize and post-normalize in that order. An exception
	 * here is only reported, so the task can be left with a partial worker chain.
	 */
	public SegyExportTask2() {
		try {

			//define inputs needed
			requiresInput = true;
			

			taskName = TEXT[22];

			//define outputs 
			writesOutput = false;

			batchSize =1024 ;//trace readback size
			
			worker = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Interactive);
			worker.add(new PreNormalizeWorker());
		
			worker.add(new RmsNormalizeWorker());

			worker.add(new PostNormalizeWorker());
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);

		}
	}
	

	public void initOutputDirectory() {
		try {
			String basePath=RefractionModel.instance().projectPath();
			String suffix=TEXT[0];
			// Creates or confirms the directory projectPath/TEXT[0] first, then subDirectory
			// inside it, and stores the inner path.
			outputDirectory=Tools_FileSystem.confirmSubDirectoryExists(Tools_FileSystem.confirmSubDirectoryExists(basePath,suffix),subDirectory);
		
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

	}

	
	
	/**
	 * Returns false if a stop is requested during reading or if any exception occurs, and true
	 * after both files are closed. When stopped, neither output file is opened.
	 */
	@Override
	public boolean execute(IProgressMonitor progressMonitor) {
		try {
			// get global state
			RefractionModel appContext = RefractionModel.instance();

			//for outputting directly from input tracetable
			ITraceTable tt = appContext.getTraceData().traceTable();
			tt.rowCount();
			
			ReaderCatalog fileReader =  new ReaderCatalog();
			ControlFlags2 fr = fileReader.reader((String) fileReader.names().get(0));
			
			

			// setup trace items object
			Grid3D_Conversion conversion = appContext.gridConversion();
		
			DrawableItem bbox = GridLoader.createGrid();

			//bounding box
			int crosslineMin = Integer.MAX_VALUE;	
			int inlineMin = Integer.MAX_VALUE;
			int crosslineMax = Integer.MIN_VALUE;
			int inlineMax = Integer.MIN_VALUE;
			


			//binning information
			double binsizeInline;
			double binsizeCrossline;
			binsizeInline = bbox.inlineBinSize();
			binsizeCrossline = bbox.crosslineBinSize();

			// loop through traces in TraceTable
			int samplesPerTrace=600; //lets get 2400ms of data, hardcode for now
			long currentTrace = 0;
			int traceCountPerLine = 10000;
			float tmin=0f;
			double si = 4;
		
			// Same start time, interval and count as the stack interpolation below, so arrays from
			// both sources have 600 samples at 4 ms (2400 ms).
			fr.setSampling(tmin, (float) si, samplesPerTrace);//use these samples for our couvolve/interpolate
			
			float[] rails = new float[samplesPerTrace];
			HashMap_Integers radialStack = new HashMap_Integers();//dictionary by inline/crossline


			Ensemble traceList = new Ensemble();
			CubicTraceInterpolator tinterp = new CubicTraceInterpolator();

			// Each pass asks for 10000 traces starting at currentTrace. Progress is the fraction
			// of rows already requested, e.g. 20000 of 50000 gives 40%.
			while (!stopRequested && currentTrace < tt.rowCount()) {
				progressMonitor.setPercentDone(100.0 * currentTrace / tt.rowCount());

				traceList.clearTraces(false);


				System.gc();
				System.gc();
			
				appContext.readEnsemble(traceList, currentTrace, traceCountPerLine, true);

				// Run the worker sequence on the current traceList
				Ensemble result = worker.work(traceList);

				// get list of indexes for traceList for inline/xline
				int inlineKey = result.dictionary().getEntryIndex(TEXT[19], TEXT[8]);
				int crosslineKey = result.dictionary().getEntryIndex(TEXT[19], TEXT[18]);

	
				//first pass to remember which inlines we need and do the stack
				for (int i = 0; i < result.traceCount(); i++) {
	
					EnsembleTrace t = result.trace(i);

					// populate inline, crossline
					int tr_inline = t.header().getInt(inlineKey);
					int tr_crossline = t.header().getInt(crosslineKey);
					inlineMax = Math.max(inlineMax, tr_inline);
					inlineMin = Math.min(inlineMin, tr_inline);
					crosslineMax = Math.max(crosslineMax,tr_crossline);
					crosslineMin = Math.min(crosslineMin,tr_crossline);
				
					StackAccumulator stack;
					// The first trace in a bin creates its accumulator. Later traces in the same
					// bin add into it, so fold counts every trace that landed there.
					if (!radialStack.containsKey(tr_inline, tr_crossline)) {
						radialStack.put(new StackAccumulator(this,samplesPerTrace),tr_inline, tr_crossline);
					}
					stack = (StackAccumulator) radialStack.get(tr_inline, tr_crossline);
					// Resamples this trace into the shared rails buffer, which is then added
					// sample by sample into the bin's sums.
					tinterp.prepareInput(t);
					tinterp.interpolate(rails, tmin, (float) si);
					for (int j=0;j<samplesPerTrace;j++)
						stack.sums[j]+=rails[j];
					stack.fold++;
				}
					
			
					
				currentTrace += traceCountPerLine;
			}
			if (stopRequested) {
				return false;
			}

			
			//now output, add all inlines now
		
			String path=appContext.projectName();
			String stackPath = TEXT[10]+path+TEXT[13];
			String outpath = TEXT[15]+path+TEXT[13];
			// Both files share the project-name stem and differ only in their prefix constant.
			// stackRaf receives the rails samples and raf receives the traceAt samples.
			RandomAccessFile stackRaf = new RandomAccessFile(stackPath, TEXT[11]);
			RandomAccessFile raf = new RandomAccessFile(outpath, TEXT[11]);
			//first write text file header
			ByteOrder BO = ByteOrder.BIG_ENDIAN;
			int lineLen=80;
			int nlines=40;
			// 40 lines of 80 characters make the 3200-byte SEG-Y text header. Each line starts
			// space-filled, and the first twelve are overwritten from the start of their line.
			int sz=nlines*lineLen;
			byte b[] = new byte[sz];
			for (int i=0;i<b.length;i++)
				b[i]=' ';//ascii space
			String sss = TEXT[21];
			for (int i=0;i<sss.getBytes().length;i++)
				b[i]=sss.getBytes()[i];
			sss = TEXT[20];
			for (int i=0;i<sss.getBytes().length;i++)
				b[lineLen+i]=sss.getBytes()[i];
			sss = TEXT[17];
			for (int i=0;i<sss.getBytes().length;i++)
				b[2*lineLen+i]=sss.getBytes()[i];
			sss = TEXT[6];
			for (int i=0;i<sss.getBytes().length;i++)
				b[3*lineLen+i]=sss.getBytes()[i];
			sss = TEXT[12];
			for (int i=0;i<sss.getBytes().length;i++)
				b[4*lineLen+i]=sss.getBytes()[i];
			sss = TEXT[5];
			for (int i=0;i<sss.getBytes().length;i++)
				b[5*lineLen+i]=sss.getBytes()[i];
			sss = TEXT[14];
			for (int i=0;i<sss.getBytes().length;i++)
				b[6*lineLen+i]=sss.getBytes()[i];
			sss = TEXT[2];
			for (int i=0;i<sss.getBytes().length;i++)
				b[7*lineLen+i]=sss.getBytes()[i];
			sss = TEXT[3];
			for (int i=0;i<sss.getBytes().length;i++)
				b[8*lineLen+i]=sss.getBytes()[i];
			sss = TEXT[4];
			for (int i=0;i<sss.getBytes().length;i++)
				b[9*lineLen+i]=sss.getBytes()[i];
			sss = TEXT[1];
			for (int i=0;i<sss.getBytes().length;i++)
				b[10*lineLen+i]=sss.getBytes()[i];
			sss = TEXT[9];
			for (int i=0;i<sss.getBytes().length;i++)
				b[11*lineLen+i]=sss.getBytes()[i];

			String s = new String(b);
			byte[] me = s.getBytes(TEXT[16]);
			stackRaf.write(me,0,me.length);
			raf.write(me,0,me.length);
			
			
			//now write big endian "regular" bin header
			//first blank it out
			ByteBuffer bbh = ByteBuffer.allocate(400);
			bbh.order(BO);

			bbh.putInt(Segy_FileHeader.Entry.JobID.ByteOffset, 1000);
			bbh.putInt(Segy_FileHeader.Entry.LineNumber.ByteOffset, 1000);
			bbh.putInt(Segy_FileHeader.Entry.ReelNumber.ByteOffset, 1000);
			bbh.putShort(Segy_FileHeader.Entry.EnsembleTraceCount.ByteOffset, (short) 0);
			bbh.putShort(Segy_FileHeader.Entry.TracesPerEnsembleExpected.ByteOffset, (short) 0);
			bbh.putShort(Segy_FileHeader.Entry.EnsembleTraceCountAuxiliary.ByteOffset, (short)0);
			// Milliseconds to microseconds with rounding: si = 4 gives (int)(4000.5) = 4000.
			bbh.putShort(Segy_FileHeader.Entry.SampleIntervalMicro.ByteOffset, (short) ((int)(0.5+1000*si)));//sample interval in microseconds
			bbh.putShort(Segy_FileHeader.Entry.SampleIntervalMicroOriginal.ByteOffset, (short) ((int)(0.5+1000*si)));
			bbh.putShort(Segy_FileHeader.Entry.SamplesPerTrace.ByteOffset,(short)  samplesPerTrace);//samples per trace
			bbh.putShort(Segy_FileHeader.Entry.SamplesPerTraceOriginal.ByteOffset, (short) (samplesPerTrace));
			// Code 1 means IBM floating point, matching the convertFloatToIBM calls used for the
			// trace data.
			bbh.putShort(Segy_FileHeader.Entry.FormatCode.ByteOffset, (short) 1);//ibm
			bbh.putShort(Segy_FileHeader.Entry.Units.ByteOffset,(short) 1);

			stackRaf.write(bbh.array(),0,400);
			raf.write(bbh.array(),0,400);
			
		

			ByteOrder bo = ByteOrder.BIG_ENDIAN;
			// This buffer is reused for every bin. Each bin rewrites the same offsets, so no value
			// carries over from the previous bin.
			ByteBuffer bb = ByteBuffer.allocate(240);//trace header
			bb.order(bo);
		
			byte data[] = new byte[4*samplesPerTrace];

			Random rr = new Random();
			// Centre bin of the bounding box by integer division, e.g. inlines 100..205 give 152.
			// Only the trace at that bin is printed.
			int midcl = (inlineMin+inlineMax)/2;
			int midcr = (crosslineMin+crosslineMax)/2;
			//regular loop to get what we want in right order
			for (int CDPt1=inlineMin; CDPt1<=inlineMax; CDPt1++) {//outer loop has inline
				for (int CDPt2=crosslineMin; CDPt2<=crosslineMax; CDPt2++) {//read the data
					conversion.setInlineCrossline(CDPt1, CDPt2);
					float[] worlds = fr.traceAt(conversion.lastWorldX,  conversion.lastWorldY);

					// Offset from the first bin scaled by bin size and rounded. With a size of 25
					// and an inline 3 past inlineMin, this gives 75.
					int inlinet = (int)(0.5+(CDPt1-inlineMin)*binsizeInline);//relative to zero
					int crosslinet = (int)(0.5+(CDPt2-crosslineMin)*binsizeCrossline);//relative to zero
					// The wavelet peaks at sample 150, a quarter of the way into the 600 samples.
					int center = samplesPerTrace/4;
					for (int i=0;i<samplesPerTrace;i++)
						rails[i]=0;
					int fold = 0;
					// Bins inside the box that received no traces keep zeroed rails and fold 0.
					if (radialStack.containsKey(CDPt1, CDPt2)) {
						StackAccumulator stack = (StackAccumulator)radialStack.get(CDPt1, CDPt2);
						fold = stack.fold;
						for (int i=0;i<samplesPerTrace;i++)
							rails[i]=stack.sums[i];
					}


					if (CDPt1==midcl && CDPt2==midcr) {//print the trace at the survey center
						for (int i=0;i<samplesPerTrace;i++) {
						System.out.println(TEXT[7]+ worlds[i]);
						}
					}
					
					// synthetic Ricker-like wavelet plus noise
					double dt = 0.004;
					double drop = .01;
					for (int i=0;i<samplesPerTrace;i++) {
						// Uses the ms-scale dt and a width of 0.01. At i = 150, t = 0, giving
						// -100. At i = 155, t = 0.02, s1 = -3 and s2 = 2, giving about +40.6. The
						// noise added is in (-0.5, 0.5].
						double t = dt*Math.abs(i-center);
						double s1 = 1-t*t/(drop*drop);
						double s2 = t*t/(2*drop*drop);
						
						// This assignment replaces whatever the stack copy above put in rails.
						rails[i]=-100.0f * (float) (s1*Math.exp(-s2));
						
						rails[i]+=(float) (.5 - rr.nextDouble());
					}



					//update fold and coords in tn
					bb.putShort(28, (short) 1);//put just inline/crossline/tracestack

					// Bytes 100–143 carry fold, zero-based bin offsets, original bin numbers,
					// survey bounds and bin sizes as 4-byte big-endian ints.
					bb.putInt(100, fold);//fold
					bb.putInt(104,inlinet);//bin relative to 0
					bb.putInt(108,crosslinet);//bin relative to 0
					bb.putInt(112,CDPt1);//original bin
					bb.putInt(116,CDPt2);//original bin
					bb.putInt(120,inlineMin);//record bounds
					bb.putInt(124,crosslineMin);//record bounds
					bb.putInt(128,inlineMax);//record bounds
					bb.putInt(132,crosslineMax);//record bounds
					// Bin size times 100 and rounded, so 12.5 becomes 1250.
					bb.putInt(136, (int) (0.5+100*conversion.inlineBinSize()));//bin dimension usually in cm
					bb.putInt(140, (int) (0.5+100*conversion.crosslineBinSize()));





					// Each bin adds 240 + 2400 bytes to each file, after 3600 bytes of headers, so
					// a box of n bins gives files of 3600 + 2640·n bytes.
					stackRaf.write(bb.array(),0,240);//write the trace header
					raf.write(bb.array(),0,240);
					
					Tools_ByteArray.convertFloatToIBM(data,rails,samplesPerTrace);
					
					stackRaf.write(data);

				
					// The data array is reused, so stackRaf has to be written before it is
					// overwritten with the second set of samples.
					Tools_ByteArray.convertFloatToIBM(data,worlds,samplesPerTrace);
					
					raf.write(data);

				}//crossline
			}//inline
			// The files are closed only on this path. If a write throws, control jumps to the
			// catch and neither file is closed.
			stackRaf.close();
			raf.close();

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false;
		}
		return true;

	}

}
