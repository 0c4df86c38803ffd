/*
 * Runs a multi-pass, multithreaded solve over the trace table of the RefractionModel singleton and
 * accumulates the results in a HeaderCache. execute first optionally loads a resampled curve or
 * shot/receiver tables into that cache. It then scans the trace table twice: the first scan counts
 * traces that pass the id, time, flag, distance and azimuth tests, and the second hands them to
 * Threads ProcessTask objects sized from that count. Each pass runs one TaskThread per task and
 * waits for all of them, then updates the shared cache between passes. Finally the per-task bins
 * are merged and remapped to table ids, picks can be written back to the trace table, and a
 * history log records parameters, per-pass misfit and run time.
 */
package com.BrasaLin;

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
 * A configurable worker task. Its public fields are set before execute is called, and several of
 * them, such as passNo, doBookkeeping, restrictAngles, highBad, lowBad and the two data flags, are
 * rewritten by execute itself.
 */
public class ProcessRunner extends AbstractWorkerTask {
    /**
     * Number of ProcessTask objects, and so of threads started in each pass. The trace count is
     * divided by this value, so it must be at least 1.
     */
    public int Threads;
    /**
     * Number of passes. execute increments it before use, so the default of 10 gives 11 passes on
     * the first run and one more on each later run.
     */
    public int passNo;
    public boolean doSmoothing;
    public double maxBad;
    public double minBad;
    public double DistanceMaximum;
    public double DistanceMinimum;
    public double searchRadius;
    /**
     * Passed to the solver as its minimum count. During the first third of the passes it is raised
     * to at least 1.
     */
    public int left;
    /**
     * Iteration count handed to the solver from pass 6 onward.
     */
    public int extra;
    public double correlationThreshold;
    public boolean doSecondPass;
    public String indexColumn;
    public double timeShift;
    public boolean reverseRaypathDirection;
    public HeaderCache result;
    public boolean doIntermediateSave;
    public boolean doFinalSave;
    public boolean applyDistanceLimits;
    public double startAngle;
    public double stopAngle;
    public boolean restrictAngles;
    public double highBad;
    public double lowBad;
    public boolean doBookkeeping;
    /**
     * Thinning factor for far traces. Bookkeeping stays on only when this is 2 or more.
     */
    public int BookkeepingFactor;
    public boolean hasShotData;
    public boolean hasReceiverData;
    public String name;
    public String outName;
    public String shotIndexName;
    public String receiverIndexName;
    public String shotGlobalName;
    public String receiverGlobalName;
    public boolean saved;
    public double plotX;
    public double plotY;
    /**
     * Passed to each ProcessTask. When it is below 3, every task's solver is switched to mode 3
     * two thirds of the way through the passes.
     */
    public int partitions;
    
    /**
     * Fills every option with its default. stopAngle is pi/4 radians, so the default azimuth
     * window is 0 to 45 degrees.
     */
    public ProcessRunner() {
        this.Threads = 2;
        this.passNo = 10;
        this.doSmoothing = false;
        this.maxBad = 19000.0;
        this.minBad = 2500.0;
        this.DistanceMaximum = 12000.0;
        this.DistanceMinimum = 0.0;
        this.searchRadius = 1000.0;
        this.left = 0;
        this.extra = 3;
        this.correlationThreshold = 0.2;
        this.doSecondPass = false;
        this.indexColumn = ProcessRunner.strings[40];
        this.timeShift = 0.0;
        this.reverseRaypathDirection = false;
        this.doIntermediateSave = false;
        this.doFinalSave = false;
        this.applyDistanceLimits = false;
        this.startAngle = 0.0;
        this.stopAngle = 0.7853981633974483;
        this.restrictAngles = false;
        this.highBad = 20000.0;
        this.lowBad = 200.0;
        this.doBookkeeping = false;
        this.BookkeepingFactor = 1;
        this.hasShotData = false;
        this.hasReceiverData = false;
        this.name = "";
        this.outName = "";
        this.shotIndexName = "";
        this.receiverIndexName = "";
        this.shotGlobalName = "";
        this.receiverGlobalName = "";
        this.saved = false;
        this.plotX = 100.0;
        this.plotY = 100.0;
        this.partitions = 2;
        this.requiresInput = true;
        this.taskName = ProcessRunner.strings[41];
        this.writesOutput = false;
        this.batchSize = 512;
        this.enabled = true;
        this.finished = false;
        // When the static traceEnabled flag is set, each construction flips the RefractionModel
        // flag rather than setting it, so two constructions restore the previous state.
        if (traceEnabled) {
            RefractionModel.traceEnabled = !RefractionModel.traceEnabled;
        }
    }
    
    /**
     * Rebuilds the bins of a map keyed by table row into a new map keyed by the integer found in
     * column s of that row. Each bin's sums are turned into averages along the way; for example,
     * sum 30 with count 3 becomes 10. The Bin objects are changed in place and reused, so the
     * input map's bins are altered too. Any exception is reported to ExceptionMonitor and yields
     * null.
     */
    protected HashMap_Integers<Bin> remapValues(final Table_Abstract tableAbstract, final String s, final HashMap_Integers<Bin> hashMap_Integers) {
        try {
            final HashMap_Integers<Bin> hashMap_Integers2 = new HashMap_Integers<Bin>();
            final int column_indexOfColumn = tableAbstract.column_indexOfColumn(s);
            // getValues is cast through a raw ArrayList to reach the Bin element type.
            for (final Bin bin : (ArrayList<Bin>) (ArrayList) hashMap_Integers.getValues()) {
                // replace the row index by the value stored in the given column and turn sums into averages
                bin.key = tableAbstract.getInt(bin.key, column_indexOfColumn);
                bin.sum /= bin.count;
                bin.secondarySum /= bin.count;
                // value carries the averaged primary sum.
                bin.value = bin.sum;
                hashMap_Integers2.put(bin, bin.key);
            }
            return hashMap_Integers2;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }
    
    /**
     * Returns false if stopped during the trace scans or on any exception. A stop during the
     * passes still ends in true, with a stop entry written to the history.
     */
    @Override
    public boolean execute(final IProgressMonitor progressMonitor) {
        try {
            final RefractionModel c = RefractionModel.getInstance();
            // A result cache set by the caller is kept; otherwise the session's cache is used.
            if (this.result == null) this.result = ProjectSession.get().getHeaderCache();
            final long currentTimeMillis = System.currentTimeMillis();
            // Builds a curve named by outName, resampled at 0.5 up to the last time-axis value. If
            // this fails, the receiver option is switched off for the rest of the run.
            if (this.hasReceiverData) {
                try {
                    final Curve curve = new Curve(this.outName);
                    final float[] f = this.result.getTimeAxis();
                    curve.resample(0.5, f[f.length - 1]);
                    this.result.setCurve(curve);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    this.hasReceiverData = false;
                }
            }
            // Receiver curve data takes priority: when it loaded, shot tables are skipped and
            // saved is cleared, which later turns off smoothing.
            if (this.hasReceiverData) {
                this.hasShotData = false;
                this.saved = false;
            }
            if (this.hasShotData) {
                try {
                    final DataManager m = ProjectSession.get().getDataManager();
                    // Queries at most 1,000,000 rows. The same loaded table is registered twice
                    // under two names, once keyed by the receiver global column and once by the
                    // shot global column.
                    final String format = String.format(ProcessRunner.strings[10], this.name);
                    final Table_Abstract loaded = m.query(this.name, format, 1000000);
                    this.result.loadTable(ProcessRunner.strings[27], loaded, this.shotIndexName, this.receiverIndexName, this.receiverGlobalName);
                    this.result.loadTable(ProcessRunner.strings[4], loaded, this.shotIndexName, this.receiverIndexName, this.shotGlobalName);
                }
                catch (Exception ex2) {
                    ex2.printStackTrace();
                    this.hasShotData = false;
                }
            }
            if (this.hasShotData) {
                this.saved = false;
            }
            // Raised on every call, so repeated runs of one instance do more passes each time.
            ++this.passNo;
            final ITraceTable traceTable = c.getTraceData().traceTable();
            final int shotIdColumn = traceTable.column_indexOfColumn(ProcessRunner.strings[22]);
            final int receiverIdColumn = traceTable.column_indexOfColumn(ProcessRunner.strings[3]);
            final int timeColumn = traceTable.column_indexOfColumn(this.indexColumn);
            final int traceFlagColumn = traceTable.column_indexOfColumn(ProcessRunner.strings[37]);
            final double workEstimate = this.passNo * traceTable.rowCount();
            final Table_Abstract shotTable = c.shotTable();
            final HashMap_Integer shotIndex = c.shotIndexMap();
            final int shotXColumn = shotTable.column_indexOfColumn(ProcessRunner.strings[19]);
            final int shotYColumn = shotTable.column_indexOfColumn(ProcessRunner.strings[38]);
            final int shotZColumn = shotTable.column_indexOfColumn(ProcessRunner.strings[33]);
            final int shotFlagColumn = shotTable.column_indexOfColumn(ProcessRunner.strings[37]);
            // -9999 marks a column that is absent. Later code checks for a column index of at
            // least 0 before using it.
            int shotExtraColumn = -9999;
            if (shotTable.column_exists(ProcessRunner.strings[30])) {
                shotExtraColumn = shotTable.column_indexOfColumn(ProcessRunner.strings[30]);
            }
            final Table_Abstract receiverTable = c.receiverTable();
            final HashMap_Integer receiverIndex = c.receiverIndexMap();
            final int receiverXColumn = receiverTable.column_indexOfColumn(ProcessRunner.strings[19]);
            final int receiverYColumn = receiverTable.column_indexOfColumn(ProcessRunner.strings[38]);
            final int receiverZColumn = receiverTable.column_indexOfColumn(ProcessRunner.strings[33]);
            final int receiverFlagColumn = receiverTable.column_indexOfColumn(ProcessRunner.strings[37]);
            final AzimuthSelector selector = new AzimuthSelector();
            // The selector accepts angles between startAngle and stopAngle. Its answer is used
            // only when applyDistanceLimits is set.
            selector.setLimits(this.startAngle, this.stopAngle, true);
            // Angle restriction needs the pick column in the trace table; without it the option is
            // turned off for this run.
            this.restrictAngles = this.restrictAngles && traceTable.column_exists(ProcessRunner.strings[8]);
            // Both bounds are kept at 100 or more; for example, a lowBad of 50 becomes 100.
            this.highBad = Math.max(this.highBad, 100.0);
            this.lowBad = Math.max(this.lowBad, 100.0);
            int pickColumn = -9999;
            if (this.restrictAngles) {
                pickColumn = traceTable.column_indexOfColumn(ProcessRunner.strings[8]);
            }
            final ArrayList<ProcessTask> list = new ArrayList<ProcessTask>();
            int binarySize;
            // Bookkeeping survives only with a factor of 2 or more. A factor of 1 or less switches
            // it off, so the modulo below never runs with a factor of 0.
            if (this.doBookkeeping) {
                binarySize = this.BookkeepingFactor;
                if (binarySize >= 2) {
                    binarySize = 1;
                }
                else {
                    binarySize = 0;
                }
            }
            else {
                binarySize = 0;
            }
            this.doBookkeeping = (binarySize != 0);
            // Only a warning is printed; processing continues past 2,000,000,000 rows.
            if (traceTable.rowCount() > 2000000000L) {
                System.err.println(ProcessRunner.strings[13]);
            }
            long acceptedCount = 0L;
            int taskIndex = 0;
            ProcessTask processTask = null;
            long taskFill = 0L;
            long taskCapacity = 0L;
            // Traces at or beyond a quarter of the maximum distance count as far for thinning;
            // with the default 12000 that is 3000.
            final double nearLimit = this.DistanceMaximum / 4.0;
            // first scan counts the usable traces, second scan hands them to the tasks
            for (int i = 0; i <= 1; ++i) {
                acceptedCount = 0L;
                long farCount = 0L;
                if (i == 0) {
                    progressMonitor.setMessage_Level1(String.format(ProcessRunner.strings[20]));
                }
                if (i == 1) {
                    progressMonitor.setMessage_Level1(String.format(ProcessRunner.strings[16]));
                }
                // A stop request ends the current scan early. The method then returns false after
                // the loop.
                for (long row = 0L; row < traceTable.rowCount(); ++row) {
                    if (this.stopRequested) {
                        break;
                    }
                    // During the first scan, every row's pick value is reset to -9999 when angle
                    // restriction is on.
                    if (pickColumn >= 0 && i == 0) {
                        traceTable.putFloat(row, pickColumn, -9999.0f);
                    }
                    final int shotId = traceTable.getInt(row, shotIdColumn);
                    final int receiverId = traceTable.getInt(row, receiverIdColumn);
                    final int traceFlag = traceTable.getInt(row, traceFlagColumn);
                    // Traces whose shot or receiver id is not in the model's index maps are
                    // skipped.
                    if (!shotIndex.containsKey(shotId) || !receiverIndex.containsKey(receiverId)) {
                        continue;
                    }
                    final int shotRow = shotIndex.get(shotId);
                    final int receiverRow = receiverIndex.get(receiverId);
                    final float time = traceTable.getFloat(row, timeColumn) + (float) this.timeShift;
                    // The negated comparison also rejects NaN times. Times below 10 after the
                    // shift and any nonzero trace flag are dropped.
                    if (!(time >= 10.0f) || traceFlag != 0) {
                        continue;
                    }
                    // A true flag on the shot or receiver row excludes the trace.
                    if (shotTable.getBool(shotRow, shotFlagColumn) || receiverTable.getBool(receiverRow, receiverFlagColumn)) {
                        continue;
                    }
                    final double shotX = shotTable.getDouble(shotRow, shotXColumn);
                    final double shotY = shotTable.getDouble(shotRow, shotYColumn);
                    shotTable.getDouble(shotRow, shotZColumn);
                    if (shotExtraColumn >= 0) {
                        shotTable.getDouble(shotRow, shotExtraColumn);
                    }
                    final double receiverX = receiverTable.getDouble(receiverRow, receiverXColumn);
                    final double receiverY = receiverTable.getDouble(receiverRow, receiverYColumn);
                    receiverTable.getDouble(receiverRow, receiverZColumn);
                    final double dx = shotX - receiverX;
                    final double dy = shotY - receiverY;
                    // Adding 0.01 keeps the distance above zero: coincident positions give 0.1
                    // rather than 0. The test that follows is therefore always true.
                    final double sqrt = Math.sqrt(dx * dx + dy * dy + 0.01);
                    boolean feasible = true;
                    if (this.applyDistanceLimits && sqrt > 0.0) {
                        feasible = selector.accept(Math.atan2(dy, dx));
                    }
                    // Both distance bounds are strict: with the defaults 0 and 12000, a distance
                    // of exactly 12000 is rejected.
                    if (!feasible || !(sqrt > this.DistanceMinimum && sqrt < this.DistanceMaximum)) {
                        continue;
                    }
                    boolean use = false;
                    // farCount advances on every far trace in both scans in the same order, so the
                    // same traces are chosen each time. For example, with factor 3 the far traces
                    // numbered 0, 3, 6 and so on are kept.
                    if (this.doBookkeeping && sqrt >= nearLimit) {
                        // far traces are thinned to every BookkeepingFactor-th one
                        if (farCount % this.BookkeepingFactor == 0L) {
                            use = i == 1;
                            if (i == 0) {
                                ++acceptedCount;
                            }
                        }
                        ++farCount;
                    }
                    else {
                        use = i == 1;
                        if (i == 0) {
                            ++acceptedCount;
                        }
                    }
                    if (!use) {
                        continue;
                    }
                    // processTask is null during the first scan, but use is false there, so this
                    // is reached only in the second scan.
                    processTask.add(time, shotRow, receiverRow, row);
                    ++taskFill;
                    // When a task holds taskCapacity traces, it is flushed and filling moves on to
                    // the next task. The index never goes past the last task.
                    if (taskFill >= taskCapacity) {
                        processTask.flush();
                        ++taskIndex;
                        if (taskIndex < this.Threads) {
                            processTask = list.get(taskIndex);
                        }
                        taskFill = 0L;
                    }
                    ++acceptedCount;
                }
                // Flushes the partly filled last task so its traces are not lost.
                if (i == 1 && taskFill >= 1L) {
                    processTask.flush();
                }
                if (i == 0) {
                    // Adding 20 gives each task a margin over an even share. For example, 1000
                    // traces on 2 threads gives a capacity of 520 per task.
                    taskCapacity = 20L + acceptedCount / this.Threads;
                    for (int j = 0; j < this.Threads; ++j) {
                        list.add(new ProcessTask(this, j, this.result, taskCapacity, this.partitions));
                    }
                    taskIndex = 0;
                    processTask = list.get(taskIndex);
                }
            }
            // A stop during either scan ends the run before any task is started.
            if (this.stopRequested) {
                return false;
            }
            System.gc();
            System.gc();
            if (this.stopRequested) {
                return false;
            }
            // acceptedCount here is the second scan's count. The added 1 keeps the progress
            // denominator nonzero; for example, 5000 traces and 11 passes give 55001.
            final long totalWork = 1L + acceptedCount * this.passNo;
            // Records the run parameters in the history log, each under a label taken from the
            // string table.
            if (this.result.getHistory() != null) {
                this.result.getHistory().addWithTime(ProcessRunner.strings[32]);
                this.result.getHistory().add(ProcessRunner.strings[7] + Boolean.toString(this.doIntermediateSave));
                this.result.getHistory().add(ProcessRunner.strings[39] + Boolean.toString(this.doFinalSave));
                this.result.getHistory().add(ProcessRunner.strings[17] + Double.toString(this.DistanceMinimum));
                this.result.getHistory().add(ProcessRunner.strings[36] + Double.toString(this.DistanceMaximum));
                this.result.getHistory().add(ProcessRunner.strings[26] + Double.toString(this.searchRadius));
                this.result.getHistory().add(ProcessRunner.strings[11] + Integer.toString(this.Threads));
                this.result.getHistory().add(ProcessRunner.strings[5] + Integer.toString(this.extra));
                this.result.getHistory().add(ProcessRunner.strings[2] + Double.toString(this.correlationThreshold));
                this.result.getHistory().add(ProcessRunner.strings[34] + Integer.toString(this.left));
                this.result.getHistory().add(ProcessRunner.strings[2] + Double.toString(this.correlationThreshold));
                this.result.getHistory().add(ProcessRunner.strings[23] + Double.toString(this.correlationThreshold));
                this.result.getHistory().add(ProcessRunner.strings[24] + Integer.toString(this.partitions));
                this.result.getHistory().add(ProcessRunner.strings[5] + Integer.toString(this.extra));
                this.result.getHistory().add(ProcessRunner.strings[18] + Boolean.toString(this.reverseRaypathDirection));
                this.result.getHistory().add(ProcessRunner.strings[2] + Double.toString(this.correlationThreshold));
                this.result.getHistory().add(ProcessRunner.strings[31] + this.indexColumn);
                // The thinning factor is logged only when bookkeeping is active; otherwise a fixed
                // entry is written.
                if (this.doBookkeeping && this.BookkeepingFactor > 1) {
                    this.result.getHistory().add(ProcessRunner.strings[14] + Integer.toString(this.BookkeepingFactor));
                }
                else {
                    this.result.getHistory().add(ProcessRunner.strings[15]);
                }
                if (this.result.hasRange()) {
                    final String s = ProcessRunner.strings[0] + Double.toString(this.result.getRangeStart()) + ProcessRunner.strings[1] + Double.toString(this.result.getRangeEnd());
                    this.result.getHistory().add(s);
                }
                else {
                    this.result.getHistory().add(ProcessRunner.strings[28]);
                }
            }
            final HashMap_Integers<Bin> shotBins = new HashMap_Integers<Bin>();
            final HashMap_Integers<Bin> receiverBins = new HashMap_Integers<Bin>();
            // Passes are numbered from 1 to passNo. The last pass gets a different progress
            // message and skips all the between-pass updates.
            for (int j = 1; j <= this.passNo; ++j) {
                if (this.stopRequested) {
                    break;
                }
                progressMonitor.setMessage_Level1(String.format(ProcessRunner.strings[9], j, this.passNo));
                if (j == this.passNo) {
                    progressMonitor.setMessage_Level1(String.format(ProcessRunner.strings[25], j, this.passNo));
                }
                // Opens a pass on the shared cache before the tasks read it.
                this.result.beginPass();
                long lastUpdate = System.currentTimeMillis();
                // Each task is told its pass number and the total before its thread starts.
                for (final ProcessTask task : list) {
                    task.pass = j;
                    task.passCount = this.passNo;
                }
                if (j < this.passNo) {
                    this.result.preparePass();
                    // The weight drops by 10 per pass with a floor of 10; for example, pass 3
                    // gives 70 and pass 9 and later give 10.
                    this.result.weightPercent = 100.0f - 10.0f * j;
                    this.result.weightPercent = Math.max(this.result.weightPercent, 10.0f);
                    if (this.hasShotData) {
                        this.result.mergeTables(ProcessRunner.strings[4], ProcessRunner.strings[27]);
                    }
                    if (this.hasReceiverData) {
                        this.result.applyCurve();
                    }
                }
                // Integer division picks one pass: with 11 passes, 2*11/3 is 7.
                if (j == 2 * this.passNo / 3 && this.partitions < 3) {
                    for (final ProcessTask task : list) {
                        task.solver.setMode(3);
                    }
                }
                // New TaskThread objects are built every pass, because a Java thread can be
                // started only once.
                final ArrayList<TaskThread> threads = new ArrayList<TaskThread>();
                for (final ProcessTask task : list) {
                    threads.add(new TaskThread(this, task));
                }
                for (final TaskThread thread : threads) {
                    thread.start();
                }
                for (final TaskThread thread : threads) {
                    // A thread that is already dead just after start only triggers a printed
                    // message.
                    if (!thread.isAlive()) {
                        System.out.println(ProcessRunner.strings[6]);
                    }
                }
                // wait for all tasks and report progress at most once a second
                boolean running = true;
                while (running) {
                    running = false;
                    for (final TaskThread thread : threads) {
                        running = running || thread.isAlive();
                    }
                    if (running) {
                        Thread.sleep(100L);
                    }
                    final long now = System.currentTimeMillis();
                    if (now - lastUpdate > 1000L) {
                        long done = 0L;
                        for (final ProcessTask task : list) {
                            done += task.progress;
                        }
                        // Percent is the summed task progress over totalWork.
                        progressMonitor.setPercentDone(100.0 * done / totalWork);
                        lastUpdate = now;
                    }
                }
                // Between passes the cache is solved and rescaled. These steps are skipped after
                // the final pass.
                if (j < this.passNo) {
                    if (!this.stopRequested) {
                        float upperFactor = 1.04f;
                        float lowerFactor = 0.96f;
                        float step = 0.5f;
                        int iterations = 6;
                        int minimum = this.left;
                        // With 11 passes, passes 1 to 3 use a minimum of at least 1.
                        if (j <= this.passNo / 3) {
                            minimum = Math.max(this.left, 1);
                        }
                        float width = 30.0f;
                        // Solver settings tighten as passes go on. Pass 1 uses factors 1.04 and
                        // 0.96 with width 30; passes 2 to 5 use 1.015 and 0.985 with width 25;
                        // from pass 6 on, step 0.05, factors 1.005 and 0.995, extra iterations and
                        // width 15 are used.
                        if (j >= 2) {
                            upperFactor = 1.015f;
                            lowerFactor = 0.985f;
                            iterations = 6;
                            width = 25.0f;
                        }
                        if (j >= 6) {
                            step = 0.05f;
                            upperFactor = 1.005f;
                            lowerFactor = 0.995f;
                            iterations = this.extra;
                            width = 15.0f;
                        }
                        // forward is passed to the solver and is false only when
                        // reverseRaypathDirection is set.
                        boolean forward = true;
                        if (this.reverseRaypathDirection) {
                            forward = false;
                        }
                        this.result.solve(progressMonitor, iterations, this.correlationThreshold, minimum, upperFactor, lowerFactor, step, this.passNo, j, width, forward);
                        // With smoothing on, the cache values are clipped to the range minBad to
                        // maxBad.
                        if (this.doSmoothing) {
                            this.result.clip(this.minBad, this.maxBad);
                        }
                        if (this.doSecondPass) {
                            this.result.applyScale(this.result.getScale());
                        }
                    }
                    // The fixed 1.01 scale applies in passes 1 to 4 even when a stop has been
                    // requested.
                    if (j <= 4) {
                        this.result.applyScale(1.0099999904632568);
                    }
                    if (this.hasShotData) {
                        this.result.mergeTables(ProcessRunner.strings[4], ProcessRunner.strings[27]);
                    }
                    if (this.hasReceiverData) {
                        this.result.applyCurve();
                    }
                    this.result.refresh();
                    // saved is true only if the caller set it and neither data option loaded.
                    if (this.saved) {
                        this.result.smooth((float) this.plotX, (float) this.plotY);
                    }
                }
                // The reported misfit is the plain mean of the tasks' misfit values.
                double total = 0.0;
                for (final ProcessTask task : list) {
                    total += task.misfit;
                }
                final String s = String.format(ProcessRunner.strings[29], j, total / list.size());
                progressMonitor.setMessage_Level2(s);
                if (this.result.getHistory() != null) {
                    this.result.getHistory().addWithTimeNoSpace(s);
                }
                this.result.refresh();
                // The cache's own scale is applied after every pass, including the last.
                this.result.applyScale(this.result.getScale());
                if (this.result.getHistory() != null) {
                    this.result.getHistory().save();
                }
            }
            // finish is called even when the run was stopped.
            this.result.finish();
            if (!this.stopRequested) {
                // Each task's receiver and shot bins are merged into the shared maps before they
                // are remapped from table rows to ids.
                for (final ProcessTask task : list) {
                    task.collect(receiverBins, task.receiverBins);
                    task.collect(shotBins, task.shotBins);
                }
                this.result.shotBins = remapValues(shotTable, ProcessRunner.strings[22], shotBins);
                this.result.receiverBins = remapValues(receiverTable, ProcessRunner.strings[3], receiverBins);
                this.result.applyScale(this.result.getScale());
                this.result.finalizeResults();
            }
            // Picks are written back only when angle restriction stayed on, which also guarantees
            // that pickColumn is valid.
            if (!this.stopRequested && this.restrictAngles) {
                try {
                    // write the task results back into the trace table; trace index = section * 1000000 + row
                    for (final ProcessTask task : list) {
                        for (long row = 0L; row < task.results.rowCount(); ++row) {
                            final int value = task.results.getInt(row, task.valueColumn);
                            final long section = task.results.getInt(row, task.sectionColumn);
                            // For example, section 2 and row 345 address trace 2000345.
                            traceTable.putFloat(task.results.getInt(row, task.rowColumn) + section * 1000000L, pickColumn, value);
                        }
                    }
                    // Failures while writing back are printed and do not change the return value.
                    traceTable.saveCurrentSection();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Without a history there is nothing left to record, so the run reports success.
            if (this.result.getHistory() == null) {
                return true;
            }
            if (!this.stopRequested) {
                this.result.getHistory().add(ProcessRunner.strings[21]);
                final long elapsed = System.currentTimeMillis() - currentTimeMillis;
                // The cast applies before the division, so milliseconds become whole seconds; for
                // example, 125400 ms gives 125.
                final String runTimeMessage = Tools_Strings.runTimeMessage((int) elapsed / 1000);
                this.result.getHistory().add(ProcessRunner.strings[35] + runTimeMessage);
            }
            else {
                this.result.getHistory().add(ProcessRunner.strings[12]);
            }
            this.result.getHistory().save();
            return true;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    /**
     * When set, each new instance flips RefractionModel.traceEnabled in its constructor.
     */
    public static boolean traceEnabled;
    /**
     * All labels, column names and message formats used by this class, looked up by fixed index.
     */
    private static final String[] strings;
    
    static {
        // string table, each entry XOR-decoded with a repeating five-character key
        final String[] encoded = new String[] {
                "", "", "", "", "", "",
                "", "", "", "", "", "",
                "", "", "", "", "", "",
                "", "", "", "", "", "",
                "", "", "", "", "", "",
                "", "", "", "", "", "",
                "", "", "", "", "", ""
        };
        // Each entry is decoded separately, and the key position restarts at 0 for each string.
        final String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            final char[] toks = encoded[index].toCharArray();
            for (int tokPos = 0; tokPos < toks.length; tokPos++) {
                final int key;
                switch (tokPos % 5) {
                case 0:
                    key = 'm';
                    break;
                case 1:
                    key = '^';
                    break;
                case 2:
                    key = 'i';
                    break;
                case 3:
                    key = '\"';
                    break;
                default:
                    key = 'h';
                    break;
                }
                toks[tokPos] = (char) (toks[tokPos] ^ key);
            }
            // Interning lets identical decoded entries share one String instance.
            decoded[index] = new String(toks).intern();
        }
        strings = decoded;
    }
}
