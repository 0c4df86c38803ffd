package com.BrasaLin.Action.Tomography;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.Tomography.FftAmplitudeAttribute;
import com.BrasaLin.Refraction.Tomography.FftAmplitudeAttribute.TraceStatics;

public class TomographyInversion extends BaseAction {

	////////////////// Fields ////////////////////////////////////////////////////

	public String label = STRINGS[0];
	public double startValue = 0;

	public int initialPasses = 2;
	public int defaultIterations = 10;
	public double maxDistance = 12000;
	public double distanceWeightDefault = 0;
	public double weightScale = 1000;
	public int maxIterations = 3;
	public boolean useSmoothing = false;

	public FftAmplitudeAttribute model;

	public boolean invertFlag = false;
	public double lastResidual = 0;

	public double maxAngle = Math.PI / 4;
	public boolean storeTimes = false;
	public double referenceVelocity = 20000;
	public double baseTime = 200;
	public boolean checkBounds = false;
	public int passCount = 1;

	public boolean verbose = false;

	public String outputName = "";
	public String velocityName = "";
	public String shotStaticsName = "";
	public String receiverStaticsName = "";
	public String residualName = "";

	private static final String[] STRINGS;

	// Decodes the packed string table
	static {
		String[] decoded = new String[2];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\b';
		int pos = -1;
		outer: while (true) {
			pos++;
			char[] chars = packed.substring(Math.min(pos, packed.length()), Math.min(pos + chunkLength, packed.length())).toCharArray();
			int charCount = chars.length;
			int seed = 103;
			int index = 0;
			while (true) {
				if (charCount <= index) {
					decoded[count++] = new String(chars).intern();
					if ((pos += chunkLength) < packedLength) {
						chunkLength = packed.charAt(pos);
						break;
					}
					STRINGS = decoded;
					break outer;
				}
				int key;
				switch (index % 7) {
					case 0:
						key = 12;
						break;
					case 1:
						key = 73;
						break;
					case 2:
						key = 91;
						break;
					case 3:
						key = 72;
						break;
					case 4:
						key = 31;
						break;
					case 5:
						key = 126;
						break;
					default:
						key = 96;
						break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ key));
				index++;
			}
		}
	}

	////////////////// Inner Classes /////////////////////////////////////////////

	/**
	 * Traces the rays of one shot with its own copy of the model and
	 * accumulates residuals into its own maps.
	 */
	protected class RayTracer {
		public FftAmplitudeAttribute model;
		public TraceStatics ray;
		public int iterationIndex;
		public int maxPasses;
		public int shotIndex;
		public double meanResidual;
		public double residualSum;
		public double weightSum;
		public long tracedCount = 0;

		// Private result accumulators
		public HashMap_Integers<FftAmplitudeAttribute.StaticsSum> shotMap = new HashMap_Integers<FftAmplitudeAttribute.StaticsSum>();
		public HashMap_Integers<FftAmplitudeAttribute.StaticsSum> receiverMap = new HashMap_Integers<FftAmplitudeAttribute.StaticsSum>();

		// Preloaded ray position arrays for shot
		public int rayCount = 0;
		public long[] rayIds;
		public short[] rayOffsets;
		public int[] rayReceivers;
		public int[] rayShots;
		public float[] rayWeights;

		// Table column caches
		public Table_Abstract shotTable;
		public Table_Abstract receiverTable;

		public int shotXColumn;
		public int shotYColumn;
		public int shotZColumn;
		public int shotDepthColumn = -9999;

		public int receiverXColumn;
		public int receiverYColumn;
		public int receiverZColumn;

		private static final String[] TRACER_STRINGS;

		// Decodes the packed string table
		static {
			String[] decoded = new String[10];
			java.util.Arrays.fill(decoded, "");
			int count = 0;
			String packed = "";
			int packedLength = ""
					.length();
			char chunkLength = '\u0007';
			int pos = -1;
			outer: while (true) {
				int seed = 45;
				pos++;
				String chunk = packed.substring(Math.min(pos, packed.length()), Math.min(pos + chunkLength, packed.length()));
				int mode = -1;
				while (true) {
					int currentMode = mode;
					char[] chars = chunk.toCharArray();
					int charCount = chars.length;
					int chunkSeed = seed;
					int index = 0;
					while (true) {
						if (charCount <= index) {
							String value = new String(chars).intern();
							switch (currentMode) {
								case 0:
									decoded[count++] = value;
									if ((pos += chunkLength) < packedLength) {
										chunkLength = packed.charAt(pos);
										break;
									}
									TRACER_STRINGS = decoded;
									break outer;
								default:
									decoded[count++] = value;
									if ((pos += chunkLength) < packedLength) {
										chunkLength = packed.charAt(pos);
										continue outer;
									}
									packed = "";
									packedLength = ""
											.length();
									chunkLength = '\n';
									pos = -1;
									break;
							}
							seed = 35;
							pos++;
							chunk = packed.substring(Math.min(pos, packed.length()), Math.min(pos + chunkLength, packed.length()));
							mode = 0;
							break;
						}
						int key;
						switch (index % 7) {
							case 0:
								key = 74;
								break;
							case 1:
								key = 7;
								break;
							case 2:
								key = 64;
								break;
							case 3:
								key = 118;
								break;
							case 4:
								key = 103;
								break;
							case 5:
								key = 58;
								break;
							default:
								key = 121;
								break;
						}
						chars[index] = (char) (chars[index] ^ (chunkSeed ^ key));
						index++;
					}
				}
			}
		}

		/**
		 * @param shotIdx shot index to trace
		 * @param source model to copy
		 * @param maxInputs total number of input rays (for buffer sizing)
		 */
		public RayTracer(int shotIdx, FftAmplitudeAttribute source, int maxInputs) {
			try {
				shotIndex = shotIdx;

				model = new FftAmplitudeAttribute(source);

				ray = model.newStatics();

				// Preload ray buffers
				int cap = Math.max(maxInputs, 1000) + 100;
				rayShots = new int[cap];
				rayReceivers = new int[cap];
				rayIds = new long[cap];
				rayOffsets = new short[cap];
				rayWeights = new float[cap];

				RefractionModel jobData = RefractionModel.current();

				receiverTable = jobData.receiverTable();
				receiverXColumn = receiverTable.column_indexOfColumn(TRACER_STRINGS[0]);
				receiverYColumn = receiverTable.column_indexOfColumn(TRACER_STRINGS[4]);
				receiverZColumn = receiverTable.column_indexOfColumn(TRACER_STRINGS[7]);

				shotTable = jobData.shotTable();
				shotXColumn = shotTable.column_indexOfColumn(TRACER_STRINGS[6]);
				shotYColumn = shotTable.column_indexOfColumn(TRACER_STRINGS[2]);
				shotZColumn = shotTable.column_indexOfColumn(TRACER_STRINGS[1]);
				if (shotTable.column_exists(TRACER_STRINGS[8])) {
					shotDepthColumn = shotTable.column_indexOfColumn(TRACER_STRINGS[5]);
				}
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}

		/**
		 * Adds a ray to this tracer's work list (for the specific shot).
		 */
		public void addRay(float weight, int shotRow, int receiverIndex, long traceId) {
			try {
				if (rayCount >= rayShots.length) return;
				rayIds[rayCount] = traceId;
				rayWeights[rayCount] = weight;
				rayReceivers[rayCount] = receiverIndex;
				rayShots[rayCount] = shotRow;
				rayCount++;
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}

		/**
		 * Accumulates a residual into the tracer's private result map.
		 */
		protected void accumulate(HashMap_Integers<FftAmplitudeAttribute.StaticsSum> map, int key, float value) {
			try {
				if (!map.containsKey(key)) {
					map.put(new FftAmplitudeAttribute.StaticsSum(key), key);
				}
				FftAmplitudeAttribute.StaticsSum elem = map.get(key);
				elem.add(value);
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}

		/**
		 * Adds the totals of the source map into the target map.
		 */
		public void mergeTotals(HashMap_Integers<FftAmplitudeAttribute.StaticsSum> target,
				HashMap_Integers<FftAmplitudeAttribute.StaticsSum> source) {
			try {
				for (FftAmplitudeAttribute.StaticsSum src : source.getValues()) {
					int key = src.key;
					if (!target.containsKey(key)) {
						target.put(new FftAmplitudeAttribute.StaticsSum(key), key);
					}
					FftAmplitudeAttribute.StaticsSum dest = target.get(key);
					dest.weight += src.weight;
					dest.sum += src.sum;
					dest.total += src.total;
				}
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}

		/**
		 * Traces all rays added to this tracer, updating the model and
		 * accumulating residuals.
		 */
		public void traceAll() {

			try {
				shotMap.clear();
				receiverMap.clear();

				System.out.println(TRACER_STRINGS[3] + shotIndex);

				// Later iterations need fewer hits and apply less influence
				int minHits = 3;
				if (iterationIndex >= 4) {
					minHits = 2;
				}
				float influence = 0.5f;
				if (iterationIndex >= 4) {
					influence = 0.3f;
				}

				this.meanResidual = 0;
				this.residualSum = 0;
				this.weightSum = 0.0000000001;

				// Rays shorter than this correct the model along their segment, longer ones along their traced path
				double distScale = 5.0 * Math.max(model.maxDepth(), model.maxRange());

				for (int i = 0; i < rayCount; i++) {

					if (cancelled)
						break;

					tracedCount++;

					// Read preloaded trace metadata
					int si = rayShots[i];
					int ri = rayReceivers[i];
					float weight = rayWeights[i];

					// Get source position
					double x1 = shotTable.getDouble(si, shotXColumn);
					double y1 = shotTable.getDouble(si, shotYColumn);
					double z1 = shotTable.getDouble(si, shotZColumn);
					double sdepth = 0;
					if (shotDepthColumn >= 0) {
						sdepth = shotTable.getDouble(si, shotDepthColumn);
					}

					// Get receiver position
					double x2 = receiverTable.getDouble(ri, receiverXColumn);
					double y2 = receiverTable.getDouble(ri, receiverYColumn);
					double z2 = receiverTable.getDouble(ri, receiverZColumn);

					double dx = x1 - x2;
					double dy = y1 - y2;
					double dist = Math.sqrt(dx * dx + dy * dy + 0.01);

					// Distance weighting
					double wt = weightScale / (weightScale + dist);
					wt = 100 * wt * wt;
					if (wt < 0.01) {
						wt = 0.01;
					}

					// Trace ray using the tracer's own model: its time gives the residual
					model.traceInto(ray, x1, y1, x2, y2);

					// Store source depth and receiver elevation on the ray
					ray.setDepth((float) (z1 - sdepth));
					ray.setTime((float) z2, weight);

					// Ray addition when distances not too unreasonable
					if (dist < distScale) {

						// use the depth value
						model.addSegment(x1, y1, z1 - sdepth, x2, y2, z2);

						// before the final pass, apply the ray weight
						if (iterationIndex < maxPasses) {
							model.applyWeight(weight, (float) wt);
						}

					} else {

						// Accumulate the ray before the final pass if it has hits
						if (iterationIndex < maxPasses) {
							if (ray.hitCount > 0) {
								model.accumulateTrace(ray,weight,(float) wt,minHits,influence);
							}
						}
					}
					double residual = ray.residual - weight;

					// Accumulate shot/receiver residuals
					if (iterationIndex == maxPasses) {
						accumulate(shotMap, si, (float) residual);
						accumulate(receiverMap, ri, (float) residual);
					}

					// Store predicted time
					if (storeTimes) {
						double pred = baseTime + 1000 * dist / referenceVelocity + residual;
						rayOffsets[i] = (short) pred;
					}

					// Update mean residual
					residual = Math.abs(residual);
					residualSum += residual;
					weightSum += 1;
					meanResidual = residualSum / weightSum;
				}

			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}

			System.out.println(TRACER_STRINGS[9] + shotIndex);
		}

	}

	/**
	 * Runs a RayTracer in its own thread for parallel ray tracing.
	 */
	protected class TracerThread extends Thread {
		protected RayTracer tracer;

		public TracerThread(RayTracer t) {
			tracer = t;
		}

		@Override
		public void run() {
			try {
				tracer.traceAll();
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}
	}

	////////////////// Methods ///////////////////////////////////////////////////

	public TomographyInversion() {
		super();
		visible = true;
		actionName = STRINGS[1];
		requiresInput = false;
		priority = 512;
		threaded = true;
		modified = false;
	}

	@Override
	public boolean cancelProgress(IProgressMonitor monitor) { return false; }

	// Inverts the picked first breaks for the project's tomography model: rays are traced shot by shot in parallel,
	// each thread on its own copy of the model, and the copies' corrections are merged after each pass; the last
	// pass leaves the mean residual (ms) of each shot and receiver in their tables.
	@Override
	public boolean execute(IProgressMonitor monitor) {
		final RefractionModel project = RefractionModel.current();
		model = project.getFftAmplitudeAttribute();
		if (model == null || project.traceTable() == null)
			return false;
		final java.util.TreeMap<Integer, java.util.ArrayList<double[]>> rays = new java.util.TreeMap<Integer, java.util.ArrayList<double[]>>();
		try {
			new com.BrasaLin.Data.TraceTable.TraceScanner() {
				public void processRow() {
					if (currentTime > 0 && offset <= maxDistance)
						rays.computeIfAbsent(shotRow, k -> new java.util.ArrayList<double[]>()).add(new double[] { currentTime, shotRow, receiverRow, rowIndex });
				}
				public void finish() { }
			}.scan(project.traceTable(), null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
		int passes = Math.max(1, maxIterations), threads = Math.max(1, project.getThreadCount());
		HashMap_Integers<FftAmplitudeAttribute.StaticsSum> shots = new HashMap_Integers<FftAmplitudeAttribute.StaticsSum>();
		HashMap_Integers<FftAmplitudeAttribute.StaticsSum> receivers = new HashMap_Integers<FftAmplitudeAttribute.StaticsSum>();
		for (int pass = 0; pass <= passes && !cancelled; pass++) {
			java.util.ArrayList<RayTracer> tracers = new java.util.ArrayList<RayTracer>();
			for (java.util.Map.Entry<Integer, java.util.ArrayList<double[]>> entry : rays.entrySet()) {
				RayTracer tracer = new RayTracer(entry.getKey(), model, entry.getValue().size());
				tracer.iterationIndex = pass;
				tracer.maxPasses = passes;
				for (double[] ray : entry.getValue())
					tracer.addRay((float) ray[0], (int) ray[1], (int) ray[2], (long) ray[3]);
				tracers.add(tracer);
			}
			for (int first = 0; first < tracers.size() && !cancelled; first += threads) {
				java.util.ArrayList<TracerThread> running = new java.util.ArrayList<TracerThread>();
				for (int t = first; t < Math.min(first + threads, tracers.size()); t++) {
					running.add(new TracerThread(tracers.get(t)));
					running.get(running.size() - 1).start();
				}
				for (TracerThread thread : running)
					try { thread.join(); } catch (InterruptedException e) { ExceptionMonitor.add(e); }
			}
			java.util.ArrayList<FftAmplitudeAttribute> copies = new java.util.ArrayList<FftAmplitudeAttribute>();
			double residuals = 0, weights = 1e-10;
			for (RayTracer tracer : tracers) {
				copies.add(tracer.model);
				residuals += tracer.residualSum;
				weights += tracer.weightSum;
				if (pass == passes) {
					tracer.mergeTotals(shots, tracer.shotMap);
					tracer.mergeTotals(receivers, tracer.receiverMap);
				}
			}
			if (pass < passes)
				model.merge(copies);
			lastResidual = residuals / weights;
			setPercentDone(100.0 * (pass + 1) / (passes + 1));
		}
		try {
			writeStatics(project, project.shotTable(), RefractionModel.ShotTableName, shotStaticsName.isEmpty() ? ShotStaticsColumn : shotStaticsName, shots);
			writeStatics(project, project.receiverTable(), RefractionModel.ReceiverTableName, receiverStaticsName.isEmpty() ? ReceiverStaticsColumn : receiverStaticsName, receivers);
			if (project.tomographyModel() != null)
				System.arraycopy(model.getModel().velocity, 0, project.tomographyModel().velocity, 0, project.tomographyModel().velocity.length);
			model.updateShotStatics();
			model.updateReceiverStatics();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
		return !cancelled;
	}

	public static final String ShotStaticsColumn = "TomographyShotStatic", ReceiverStaticsColumn = "TomographyReceiverStatic";

	// the mean residual of each station (the sums are keyed by table row) into a column of its table and the database
	protected void writeStatics(RefractionModel project, Table_Abstract table, String tableName, String column, HashMap_Integers<FftAmplitudeAttribute.StaticsSum> sums) throws Exception {
		if (!table.column_exists(column))
			table.column_append(column, com.SoldeBex.Data.DataType.Double);
		int c = table.column_indexOfColumn(column);
		java.util.HashMap<Integer, Integer> rows = new java.util.HashMap<Integer, Integer>();
		for (FftAmplitudeAttribute.StaticsSum sum : sums.getValues())
			rows.put(table.getInt(sum.key, table.column_indexOfColumn(com.SoldeBex.Ensemble.Tools_Ensemble.KeyColumn)), sum.key);
		HashMap_Integers<FftAmplitudeAttribute.StaticsSum> byId = remapIdsByColumn(table, com.SoldeBex.Ensemble.Tools_Ensemble.KeyColumn, sums);
		project.database().addColumnIfMissing(tableName, column, com.SoldeBex.Data.DataType.Double);
		for (FftAmplitudeAttribute.StaticsSum sum : byId.getValues()) {
			table.putDouble(rows.get(sum.key), c, sum.mean);
			project.database().updateDoubleAt(tableName, column, sum.key, sum.mean);
		}
	}

	/**
	 * Replaces each row key by the id in the given column and divides the
	 * accumulated totals by their weights.
	 */
	protected HashMap_Integers<FftAmplitudeAttribute.StaticsSum> remapIdsByColumn(Table_Abstract table, String field, HashMap_Integers<FftAmplitudeAttribute.StaticsSum> values) {
		try {
			HashMap_Integers<FftAmplitudeAttribute.StaticsSum> rtn = new HashMap_Integers<FftAmplitudeAttribute.StaticsSum>();
			int col = table.column_indexOfColumn(field);
			Iterable<FftAmplitudeAttribute.StaticsSum> itr = values.getValues();
			for (FftAmplitudeAttribute.StaticsSum current : itr) {
				current.key = table.getInt(current.key, col);
				current.total /= current.weight;
				current.sum /= current.weight;
				current.mean = current.total;
				rtn.put(current, current.key);
			}
			return rtn;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}
}
