/*
 * Calibrates a solver model against per-trace values by running several worker threads over the
 * same selected traces for a fixed number of iterations. execute scans the trace table twice. The
 * first scan counts the traces that pass the value, flag, distance and angle filters, which sizes
 * the workers, and the second scan hands those traces to the workers in row order. Each iteration
 * then resets the shared solver, copies it into every worker model, runs one CalibrationThread per
 * worker, merges the worker models back and adjusts the solver on a schedule that tightens as
 * iterations advance. At the end, remapValues averages the per-shot and per-receiver samples
 * gathered from the workers and stores them on the solver, and azimuths can optionally be written
 * back to the trace table.
 */
package com.BrasaLin;

import com.SoldeBex.Data.History;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Math.AzimuthSelector;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.util.ArrayList;
import com.BrasaLin.Refraction.RefractionModel;

/**
 * The public fields are the settings that execute reads. iterationCount, hasAzimuthColumn,
 * rangeLimitX, rangeLimitY, repeatPass and exportEnabled are rewritten during a run, so their
 * values after execute can differ from what the caller set.
 */
public class TraceCalibration extends AbstractWorkerTask {
    public int threadCount;
    public int iterationCount;
    /**
     * Exclusive upper bound on shot-to-receiver distance. A quarter of it also splits near traces
     * from far ones when thinning is active.
     */
    public double maxDistance;
    public double minDistance;
    public double referenceDistance;
    /**
     * Used as the step count passed to solver.adjust from iteration 6 onward.
     */
    public int sampleStep;
    public boolean applyCorrection;
    public String columnName;
    public double offset;
    public CalibrationModel solver;
    public boolean useRange;
    public double minAngle;
    public double maxAngle;
    public boolean hasAzimuthColumn;
    public double rangeLimitX;
    public double rangeLimitY;
    public boolean repeatPass;
    /**
     * Thinning factor for far traces: one far trace in every passCount is kept, and only when
     * repeatPass is set and passCount is at least 2.
     */
    public int passCount;
    public boolean exportEnabled;
    public String tableName;
    public String keyColumn;
    public String valueColumn;
    public String secondaryColumn;
    public String sourceColumn;
    /**
     * When non-zero at construction time, the constructor flips RefractionModel.stateFlag.
     */
    public static int abortFlag	= 0;
    /**
     * Filled with 32 entries by the static initializer. Entries are used by index as column names,
     * message formats and history line prefixes.
     */
    private static final String[] strings;

    public TraceCalibration() {
        this.threadCount				= 2;
        this.iterationCount				= 10;
        this.maxDistance				= 12000.0;
        this.minDistance				= 0.0;
        this.referenceDistance			= 1000.0;
        this.sampleStep					= 3;
        this.applyCorrection			= false;
        this.columnName					= strings[30];
        this.offset						= 0.0;
        this.useRange					= false;
        this.minAngle					= 0.0;
        // Default angle window runs from 0 to π/4 radians.
        this.maxAngle					= 0.7853981633974483;
        this.hasAzimuthColumn			= false;
        this.rangeLimitX				= 20000.0;
        this.rangeLimitY				= 200.0;
        this.repeatPass					= false;
        this.passCount					= 1;
        this.exportEnabled				= false;
        this.tableName					= "";
        this.keyColumn					= "";
        this.valueColumn				= "";
        this.secondaryColumn			= "";
        this.sourceColumn				= "";
        this.requiresInput				= true;
        this.taskName					= strings[31];
        this.writesOutput				= false;
        this.batchSize					= 512;
        this.enabled					= true;
        this.finished					= false;
        if (abortFlag != 0) RefractionModel.stateFlag = !RefractionModel.stateFlag;
    }

    /**
     * Returns a new map of the same Sample objects re-keyed by the table's key column, and mutates
     * each sample in place. Each sample's key starts as a row index and is replaced by the int
     * stored in keyName on that row. Its sums are divided by its count, and mean takes the
     * averaged primary sum. For example, primarySum 30 with count 3 gives mean 10. On any
     * exception the error is recorded and null is returned.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
	protected HashMap_Integers<Sample> remapValues(Table_Abstract table, String keyName, HashMap_Integers<Sample> map) {
        try {

            HashMap_Integers<Sample> result = new HashMap_Integers<>();
            int nodeColumn = table.column_indexOfColumn(keyName);
            for (Sample lookup : (ArrayList<Sample>) (ArrayList) map.getValues()) {

                //	Replace the row index with the value of the key column
                lookup.key = table.getInt(lookup.key, nodeColumn);

                //	Average the accumulated sums
                lookup.primarySum /= lookup.count;
                lookup.secondarySum /= lookup.count;
                lookup.mean = lookup.primarySum;
                // The rewritten key, not the original row index, is what the result map is keyed
                // by.
                result.put(lookup, lookup.key);
            }
            return result;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    @Override
    public boolean execute(IProgressMonitor monitor) {
        try {

            //	Get the app context
            RefractionModel ac = RefractionModel.getInstance();
            // Falls back to the session's header cache only when no solver was assigned
            // beforehand.
            if (solver == null) solver = ProjectSession.get().getHeaderCache();

            //	Start timing
            long startMillis = System.currentTimeMillis();

            //	Optionally load stored values from a table
            if (exportEnabled) {
                // A failure here clears exportEnabled, so every later applyImported call is
                // skipped in this run and in later runs on this instance.
                try {

                    //	Get the data manager
                    DataManager dataManager = ProjectSession.get().getDataManager();

                    //	Get the table
                    String tag = String.format(strings[2], tableName);
                    // The query is limited to 1,000,000 rows.
                    Table_Abstract table = dataManager.query(tableName, tag, 1000000);

                    // Two columns are imported from the same table: strings[4] from sourceColumn
                    // and strings[5] from secondaryColumn. applyImported later receives them as
                    // strings[5] then strings[4].
                    solver.importColumn(strings[4], table, keyColumn, valueColumn, sourceColumn);
                    solver.importColumn(strings[5], table, keyColumn, valueColumn, secondaryColumn);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    exportEnabled = false;
                }
            }

            // The field is raised by one before use, so the default 10 runs 11 iterations. Each
            // call to execute raises it again. The final iteration only runs the workers, with no
            // reset, merge or adjust.
            iterationCount++;
            ITraceTable traces = ac.getTraceData().traceTable();
            // Shot and receiver keys are read from the columns named by strings[20] and
            // strings[11]. remapValues uses the same names later to turn row indexes back into
            // these keys.
            int columnRange = traces.column_indexOfColumn(strings[20]);
            int columnOffsetMeters = traces.column_indexOfColumn(strings[11]);
            int columnShot = traces.column_indexOfColumn(columnName);
            int columnInputKey = traces.column_indexOfColumn(strings[6]);

            //	Get the shot table
            Table_Abstract shots = ac.shotTable();
            HashMap_Integer shotMap = ac.shotIndexMap();
            int shotKeyColumn = shots.column_indexOfColumn(strings[13]);
            int shotYColumn = shots.column_indexOfColumn(strings[28]);
            int shotZColumn = shots.column_indexOfColumn(strings[21]);
            int shotInputColumn = shots.column_indexOfColumn(strings[6]);
            // -9999 marks a missing column. Every later use checks that the index is >= 0.
            int shotAzimuthColumn = -9999;
            if (shots.column_exists(strings[18])) {
                shotAzimuthColumn = shots.column_indexOfColumn(strings[18]);
            }

            //	Get the receiver table
            Table_Abstract receivers = ac.receiverTable();
            HashMap_Integer receiverNodeMap = ac.receiverIndexMap();
            int receiverKeyColumn = receivers.column_indexOfColumn(strings[13]);
            int receiverYColumn = receivers.column_indexOfColumn(strings[28]);
            int receiverZColumn = receivers.column_indexOfColumn(strings[21]);
            int receiverInputColumn = receivers.column_indexOfColumn(strings[6]);
            AzimuthSelector selector = new AzimuthSelector();
            selector.setLimits(minAngle, maxAngle, true);

            //	Only write azimuths if the trace table has the column
            hasAzimuthColumn = hasAzimuthColumn && traces.column_exists(strings[26]);
            // Both limits are clamped to at least 100, so a setting of 50 becomes 100.
            rangeLimitX = Math.max(rangeLimitX, 100.0);
            rangeLimitY = Math.max(rangeLimitY, 100.0);
            int columnAzimuth = -9999;
            if (hasAzimuthColumn) {
                columnAzimuth = traces.column_indexOfColumn(strings[26]);
            }

            //	Log message
            monitor.setMessage_Level1(String.format(strings[23]));
            int usedCount = 0;
            int farCount = 0;
            // Thinning only applies when passCount is at least 2. With passCount 1 every far trace
            // would be kept anyway.
            repeatPass = repeatPass && passCount >= 2;

            ArrayList<CalibrationWorker> workers = new ArrayList<>();
            CalibrationWorker worker = null;
            int sampleCount = 0;
            int workerCapacity = 0;
            int workerIndex = 0;
            // With the default maxDistance of 12000, traces 3000 or more apart count as far.
            double nearDistance = maxDistance / 4.0;

            //	First pass counts the usable traces, second pass hands them to the workers
            for (int n = 0; n <= 1; n++) {
                usedCount = 0;
                for (long row = 0L; row < traces.rowCount(); row++) {
                    // A stop request breaks only the current pass. The check after the loop then
                    // returns false.
                    if (stopRequested) break;

                    //	Clear azimuth
                    if (columnAzimuth >= 0)
                        traces.putFloat(row, columnAzimuth, -9999.0F);

                    int shotKey = traces.getInt(row, columnRange);
                    int receiverKey = traces.getInt(row, columnOffsetMeters);
                    int inputFlag = traces.getInt(row, columnInputKey);
                    // Rows whose shot or receiver key is absent from the index maps are skipped
                    // before any table lookup.
                    if (!shotMap.containsKey(shotKey) || !receiverNodeMap.containsKey(receiverKey)) continue;
                    int shotRow = shotMap.get(shotKey);
                    int receiverRow = receiverNodeMap.get(receiverKey);
                    float value = traces.getFloat(row, columnShot) + (float) offset;

                    //	Skip small values and input traces, shots and receivers
                    if (value < 20.0F || inputFlag != 0
                            || shots.getBool(shotRow, shotInputColumn)
                            || receivers.getBool(receiverRow, receiverInputColumn)) continue;

                    //	Get coordinates of source and receiver
                    double x1 = shots.getDouble(shotRow, shotKeyColumn);
                    double y1 = shots.getDouble(shotRow, shotYColumn);
                    shots.getDouble(shotRow, shotZColumn);
                    if (shotAzimuthColumn >= 0) {
                        shots.getDouble(shotRow, shotAzimuthColumn);
                    }
                    double x2 = receivers.getDouble(receiverRow, receiverKeyColumn);
                    double y2 = receivers.getDouble(receiverRow, receiverYColumn);
                    receivers.getDouble(receiverRow, receiverZColumn);
                    double dx = x1 - x2;
                    double dy = y1 - y2;
                    // The 0.01 under the root keeps the distance at least 0.1, so coincident
                    // points give 0.1 and the angle test always runs when useRange is set.
                    double distanceBetweenMeters = Math.sqrt(dx * dx + dy * dy + 0.01);

                    //	If matching azimuth and angle range
                    boolean flag = true;
                    if (useRange && distanceBetweenMeters > 0.0) {
                        // The angle is atan2 of the shot-minus-receiver offset, in radians,
                        // checked against the minAngle to maxAngle window.
                        flag = selector.accept(Math.atan2(dy, dx));
                    }

                    //	Apply outside range limiters
                    flag = flag && distanceBetweenMeters > minDistance;
                    flag = flag && distanceBetweenMeters < maxDistance;
                    if (!flag) continue;

                    //	Far traces are thinned out to every passCount-th one
                    boolean selected;
                    // Far traces share the running farCount. A far trace is kept when the counter
                    // is a multiple of passCount. With passCount 3, counter values 0, 3, 6 and so
                    // on are kept.
                    if (repeatPass && !(distanceBetweenMeters < nearDistance)) {
                        if (farCount % passCount == 0) {
                            // In pass 0 selected is always false, so a kept trace is counted but
                            // never reaches a worker.
                            selected = n == 1;
                            if (n == 0) usedCount++;
                        } else {
                            selected = false;
                        }
                        farCount++;
                    } else {
                        selected = n == 1;
                        if (n == 0) usedCount++;
                    }
                    if (!selected) continue;

                    //	Fill the current worker and move on to the next one when it is full
                    worker.addSample(value, shotRow, receiverRow, row);
                    sampleCount++;
                    // When the current worker holds workerCapacity samples it is flushed and the
                    // next worker takes over. Once workerIndex reaches threadCount, the current
                    // worker stays in place.
                    if (sampleCount >= workerCapacity) {
                        worker.flush();
                        workerIndex++;
                        if (workerIndex < threadCount) {
                            worker = workers.get(workerIndex);
                        }
                        sampleCount = 0;
                    }
                    // In pass 1 this counts the samples actually handed to workers. That count
                    // feeds totalSamples.
                    usedCount++;
                }
                if (n == 1) {
                    // Flushes the last worker if it holds a partial batch.
                    if (sampleCount >= 1) worker.flush();
                } else {

                    //	Create the workers sized from the counted traces
                    workerCapacity = 20 + usedCount / threadCount;
                    for (int k = 0; k < threadCount; k++) {
                        workers.add(new CalibrationWorker(this, k, solver, workerCapacity));
                    }
                    workerIndex = 0;
                    worker = workers.get(workerIndex);
                }
            }
            // Returns false before any iteration when stopped during the scans.
            if (stopRequested) return false;
            System.gc();
            System.gc();
            if (stopRequested) return false;
            // The added 1 keeps the progress division from using zero. For example, 1040 samples
            // over 11 iterations give 11441.
            long totalSamples = 1L + (long) usedCount * iterationCount;

            //	Record the settings
            if (solver.history() != null) {
                solver.history().addWithTime(strings[17]);
                solver.history().add(strings[1] + Double.toString(minDistance));
                solver.history().add(strings[7] + Double.toString(maxDistance));
                solver.history().add(strings[14] + Double.toString(referenceDistance));
                solver.history().add(strings[12] + Integer.toString(threadCount));
                solver.history().add(strings[27] + Integer.toString(sampleStep));
                solver.history().add(strings[3] + columnName);
                if (repeatPass && passCount > 1) {
                    solver.history().add(strings[0] + Integer.toString(passCount));
                } else {
                    solver.history().add(strings[19]);
                }
            }

            HashMap_Integers<Sample> shotSamples = new HashMap_Integers<>();
            HashMap_Integers<Sample> receiverSamples = new HashMap_Integers<>();
            for (int iteration = 1; iteration <= iterationCount; iteration++) {
                if (stopRequested) break;
                monitor.setMessage_Level1(String.format(strings[16], Integer.valueOf(iteration), Integer.valueOf(iterationCount)));
                if (iteration == iterationCount) {
                    monitor.setMessage_Level1(String.format(strings[22], Integer.valueOf(iteration), Integer.valueOf(iterationCount)));
                }
                long lastMillis = System.currentTimeMillis();
                for (CalibrationWorker w : workers) {
                    w.iteration = iteration;
                    w.iterationCount = iterationCount;
                }

                //	Reset the model and hand a copy to every worker
                if (iteration < iterationCount) {
                    solver.reset();
                    solver.damping = 100.0F - 10.0F * iteration;
                    solver.damping = Math.max(solver.damping, 10.0F);
                    if (exportEnabled) {
                        solver.applyImported(strings[5], strings[4]);
                    }
                    for (CalibrationWorker w : workers) {
                        // Every worker starts from a copy of the reset solver. Damping is set
                        // after the worker's reset so the worker uses this iteration's value.
                        w.model.copyFrom(solver);
                        w.model.reset();
                        w.model.damping = solver.damping;
                    }
                }

                //	Run the workers in parallel
                ArrayList<CalibrationThread> threads = new ArrayList<>();
                for (CalibrationWorker w : workers) {
                    threads.add(new CalibrationThread(this, w));
                }
                for (CalibrationThread thread : threads) {
                    thread.start();
                }
                System.out.println(strings[25]);
                // Prints strings[29] for each thread that has already finished right after start.
                for (CalibrationThread thread : threads) {
                    if (!thread.isAlive()) {
                        System.out.println(strings[29]);
                    }
                }

                //	Wait for all threads, reporting progress about once a second
                boolean running = true;
                // Polls every 100 ms while any thread is alive. At most once a second it reports
                // progress as the summed processed counts over totalSamples.
                while (running) {
                    running = false;
                    for (CalibrationThread thread : threads) {
                        if (!running) running = thread.isAlive();
                    }
                    if (running) {
                        Thread.sleep(100L);
                    }
                    long now = System.currentTimeMillis();
                    if (now - lastMillis > 1000L) {
                        long done = 0L;
                        for (CalibrationWorker w : workers) {
                            done += w.processed;
                        }
                        monitor.setPercentDone(100.0 * done / totalSamples);
                        lastMillis = now;
                    }
                }
                System.out.println(strings[24]);

                //	Combine the worker results
                if (iteration < iterationCount) {
                    for (CalibrationWorker w : workers) {
                        w.model.mergeInto(solver);
                    }
                    if (!stopRequested) {
                        // Adjust schedule: iteration 1 uses factors 1.04 and 0.96, 10 steps, mode
                        // 1 and threshold 20. Iterations 2 to 5 use 1.015 and 0.985, 8 steps and
                        // threshold 15. From iteration 6 on, it uses 1.005 and 0.995, sampleStep
                        // steps, mode 0 and threshold 10.
                        float upperFactor = 1.04F;
                        float lowerFactor = 0.96F;
                        float fraction = 0.5F;
                        int steps = 10;
                        int mode = 1;
                        float threshold = 20.0F;
                        if (iteration >= 2) {
                            upperFactor = 1.015F;
                            lowerFactor = 0.985F;
                            steps = 8;
                            threshold = 15.0F;
                        }
                        if (iteration >= 6) {
                            fraction = 0.5F;
                            upperFactor = 1.005F;
                            lowerFactor = 0.995F;
                            steps = sampleStep;
                            mode = 0;
                            threshold = 10.0F;
                        }
                        // Always true inside this block, since the outer test is the same.
                        if (iteration < iterationCount) {
                            solver.adjust(steps, mode, upperFactor, lowerFactor, fraction, iterationCount, iteration, threshold);
                        }
                        if (applyCorrection) {
                            solver.store(solver.snapshot());
                        }
                    }
                    // The scale shrinks toward about 1.001 as iterations advance. With 11
                    // iterations, iteration 1 gives about 1.0137 and iteration 10 about 1.0023.
                    float scale = 1.015F - iteration * 0.013999939F / iterationCount;
                    solver.scale(scale);
                    if (exportEnabled) {
                        // Imported values are applied again after scaling, before update.
                        solver.applyImported(strings[5], strings[4]);
                    }
                    solver.update();
                }

                //	Log the mean residual of this iteration
                double residualSum = 0.0;
                for (CalibrationWorker w : workers) {
                    residualSum += w.residual;
                }
                if (solver.history() != null) {
                    String s = String.format(strings[9], Integer.valueOf(iteration), Double.valueOf(residualSum / workers.size()));
                    solver.history().addWithTimeNoSpace(s);
                }
                // Every iteration, the final one included, updates the solver, stores a snapshot
                // and saves the history.
                solver.update();
                solver.store(solver.snapshot());
                History history = solver.history();
                if (history != null) {
                    history.save();
                }
            }
            // finish runs even when a stop was requested during the iterations.
            solver.finish();

            //	Gather the results of all workers
            if (!stopRequested) {
                // Each worker adds its receiver and shot samples into the shared maps, still keyed
                // by table row. remapValues then re-keys them and averages them.
                for (CalibrationWorker w : workers) {
                    w.collect(receiverSamples, w.receiverData);
                    w.collect(shotSamples, w.shotData);
                }
                solver.shotResults = remapValues(shots, strings[20], shotSamples);
                solver.receiverResults = remapValues(receivers, strings[11], receiverSamples);
                solver.store(solver.snapshot());
                solver.commit();
            }

            //	Write the azimuths collected by the workers back to the traces
            if (!stopRequested && hasAzimuthColumn) {
                try {
                    for (int k = 0; k < workers.size(); k++) {
                        CalibrationWorker w = workers.get(k);
                        for (long row = 0L; row < w.output.rowCount(); row++) {
                            int azimuth = w.output.getInt(row, w.valueColumn);
                            long section = w.output.getInt(row, w.sectionColumn);
                            traces.putFloat(w.output.getInt(row, w.rowColumn) + section * 1000000L, columnAzimuth, azimuth);
                        }
                    }
                    // A failure while writing azimuths is only printed, and the run still goes on
                    // to log and return true.
                    traces.saveCurrentSection();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Without a history there is nothing left to log, so the run reports success.
            if (solver.history() == null) return true;
            if (!stopRequested) {
                solver.history().add(strings[8]);
                long elapsed = System.currentTimeMillis() - startMillis;
                // The elapsed milliseconds are cast to int and then divided, giving whole seconds.
                // For example, 65432 ms gives 65.
                String runTime = Tools_Strings.runTimeMessage((int) elapsed / 1000);
                solver.history().add(strings[15] + runTime);
            } else {
                // A stopped run that gets this far logs strings[10] and still returns true.
                solver.history().add(strings[10]);
            }
            solver.history().save();
            return true;
        } catch (Exception ex) {
            // Any exception escaping the steps above is recorded and the run reports failure.
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    static {
        // Fills the 32-entry table through a state loop. Each loop pass transforms cur, interns
        // it, stores it at idx and then sets the next idx and state.
        String[] _s = new String[32];
        String[] s = _s;
        int idx = 0;
        String cur = "";
        int state = -1;
        while (true) {
            char[] buf = cur.toCharArray();
            int m = buf.length;
            // Each character is XORed with one of five key values chosen by its position modulo 5,
            // so the key repeats every five characters.
            for (int i = 0; m > i; i++) {
                int xk;
                switch (i % 5) {
                    case 0:
                        xk = 63;
                        break;
                    case 1:
                        xk = 120;
                        break;
                    case 2:
                        xk = 66;
                        break;
                    case 3:
                        xk = 51;
                        break;
                    default:
                        xk = 122;
                        break;
                }
                buf[i] = ((char) (buf[i] ^ xk));
            }
            String deobf = new String(buf).intern();
            // State -1 writes index 0, and each state k from 0 to 29 writes index k+1. State 30
            // writes index 31 and leaves the loop, so all 32 slots are filled in order.
            if (state == 0) {
                s[idx] = deobf;
                s = _s;
                idx = 2;
                cur = "";
                state = 1;
            } else if (state == 1) {
                s[idx] = deobf;
                s = _s;
                idx = 3;
                cur = "";
                state = 2;
            } else if (state == 2) {
                s[idx] = deobf;
                s = _s;
                idx = 4;
                cur = "";
                state = 3;
            } else if (state == 3) {
                s[idx] = deobf;
                s = _s;
                idx = 5;
                cur = "";
                state = 4;
            } else if (state == 4) {
                s[idx] = deobf;
                s = _s;
                idx = 6;
                cur = "";
                state = 5;
            } else if (state == 5) {
                s[idx] = deobf;
                s = _s;
                idx = 7;
                cur = "";
                state = 6;
            } else if (state == 6) {
                s[idx] = deobf;
                s = _s;
                idx = 8;
                cur = "";
                state = 7;
            } else if (state == 7) {
                s[idx] = deobf;
                s = _s;
                idx = 9;
                cur = "";
                state = 8;
            } else if (state == 8) {
                s[idx] = deobf;
                s = _s;
                idx = 10;
                cur = "";
                state = 9;
            } else if (state == 9) {
                s[idx] = deobf;
                s = _s;
                idx = 11;
                cur = "";
                state = 10;
            } else if (state == 10) {
                s[idx] = deobf;
                s = _s;
                idx = 12;
                cur = "";
                state = 11;
            } else if (state == 11) {
                s[idx] = deobf;
                s = _s;
                idx = 13;
                cur = "";
                state = 12;
            } else if (state == 12) {
                s[idx] = deobf;
                s = _s;
                idx = 14;
                cur = "";
                state = 13;
            } else if (state == 13) {
                s[idx] = deobf;
                s = _s;
                idx = 15;
                cur = "";
                state = 14;
            } else if (state == 14) {
                s[idx] = deobf;
                s = _s;
                idx = 16;
                cur = "";
                state = 15;
            } else if (state == 15) {
                s[idx] = deobf;
                s = _s;
                idx = 17;
                cur = "";
                state = 16;
            } else if (state == 16) {
                s[idx] = deobf;
                s = _s;
                idx = 18;
                cur = "";
                state = 17;
            } else if (state == 17) {
                s[idx] = deobf;
                s = _s;
                idx = 19;
                cur = "";
                state = 18;
            } else if (state == 18) {
                s[idx] = deobf;
                s = _s;
                idx = 20;
                cur = "";
                state = 19;
            } else if (state == 19) {
                s[idx] = deobf;
                s = _s;
                idx = 21;
                cur = "";
                state = 20;
            } else if (state == 20) {
                s[idx] = deobf;
                s = _s;
                idx = 22;
                cur = "";
                state = 21;
            } else if (state == 21) {
                s[idx] = deobf;
                s = _s;
                idx = 23;
                cur = "";
                state = 22;
            } else if (state == 22) {
                s[idx] = deobf;
                s = _s;
                idx = 24;
                cur = "";
                state = 23;
            } else if (state == 23) {
                s[idx] = deobf;
                s = _s;
                idx = 25;
                cur = "";
                state = 24;
            } else if (state == 24) {
                s[idx] = deobf;
                s = _s;
                idx = 26;
                cur = "";
                state = 25;
            } else if (state == 25) {
                s[idx] = deobf;
                s = _s;
                idx = 27;
                cur = "";
                state = 26;
            } else if (state == 26) {
                s[idx] = deobf;
                s = _s;
                idx = 28;
                cur = "";
                state = 27;
            } else if (state == 27) {
                s[idx] = deobf;
                s = _s;
                idx = 29;
                cur = "";
                state = 28;
            } else if (state == 28) {
                s[idx] = deobf;
                s = _s;
                idx = 30;
                cur = "";
                state = 29;
            } else if (state == 29) {
                s[idx] = deobf;
                s = _s;
                idx = 31;
                cur = "";
                state = 30;
            } else if (state == 30) {
                s[idx] = deobf;
                break;
            } else {
                s[idx] = deobf;
                s = _s;
                idx = 1;
                cur = "";
                state = 0;
            }
        }
		// The final field is assigned once, only after every slot of the local array has been
		// filled.
		strings = _s;
    }

}
