/*
 * Searches for a single position, written into every trace's header, that maximises a
 * distance-weighted score summed over the ensemble's traces, and stores the resulting azimuth,
 * offset and centre on the ensemble. process calls work, which validates the ensemble, chooses
 * header indices according to gather type, and then runs a six-pass grid search that shrinks its
 * step each pass. work calls computeEnergyAt once per candidate position, and computeEnergyAt
 * reads the header indices, offsetScale and search state that work keeps in instance fields, so it
 * depends on work having set them first. A static sharedArgs array, shared by all instances,
 * changes the control flow in both methods.
 */
package com.BrasaLin.Ensemble.Worker.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.BrasaLin.Refraction.RefractionModel;

import javax.swing.JComponent;

/**
 * Each run overwrites the instance fields, so a result must be read through output before this
 * instance processes the next ensemble.
 */
public class GeometrySearchWorker extends EnsembleWorker_Base implements IParameterWidgetListener
{
    @Override
    public String uniqueID() {
        return c_strings[0];
    }

    /**
     * Exceptions from the string table or the base fields are recorded rather than thrown, so
     * construction always yields a worker.
     */
    public GeometrySearchWorker() {
        try {
            this.displayName = c_strings[18];
            this.description = c_strings[1];
            this.category = c_strings[4];
            this.enabled = true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    @Override
    public boolean hasEditorWidget() {
        return false;
    }
    
    @Override
    public JComponent editorWidget() throws Exception {
        // Always records and rethrows, which matches hasEditorWidget returning false.
        try {
            throw new Exception(c_strings[16]);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
    
    public void reloadEditorWidgetFromParams() {
    }
    
    @Override
    public void getParametersFromWidget() {
    }
    
    public void handleParameterWidgetChanged(final Object widget) {
    }
    
    /**
     * Returns the flag set by work, which already catches its own exceptions and records an error
     * message, so this catch only handles anything that escapes it.
     */
    public boolean process(final Ensemble ensemble) {
        try {
            this.work(ensemble);
            return this.succeeded;
        }
        catch (Exception ex) {
            return false;
        }
    }
    
    protected void work(final Ensemble ensemble) throws Exception {
        final String[] args = getSharedArgs();
        try {
            this.succeeded = false;
            // Cleared first, so a failed run never leaves an azimuth from an earlier run marked as
            // valid on this ensemble.
            ensemble.azimuthComputed = false;
            // Stored before validation, which means output(0) returns this ensemble even when the
            // run fails.
            this.ensemble = ensemble;
            if (this.ensemble.traceCount() < 1) {
                this.succeeded = false;
                this.errorMessage = c_strings[13];
                return;
            }
            // Azimuth and offset must compute before the search starts; a false result ends the
            // run with an error message and succeeded left false.
            final boolean azoffCalculated = Tools_Ensemble.computeAzimuthAndOffset(this.ensemble);
            if (!azoffCalculated) {
                this.succeeded = false;
                this.errorMessage = c_strings[11];
                return;
            }
            final float instantaneousEnergy = 200.0f;
            // Runs only once, with the fixed value 200.0; the grid search never calls it again.
            Tools_Ensemble.computeEnergy(this.ensemble, c_strings[12], instantaneousEnergy);
            final int shotHeaderIndex = Tools_Ensemble.isShotEnsemble(this.ensemble);
            final int receiverHeaderIndex = Tools_Ensemble.isReceiverEnsemble(this.ensemble);
            // For a receiver gather, the moving coordinate pair comes from one header group and
            // the fixed per-trace pair comes from the other; a shot gather below reverses which
            // group supplies each pair.
            if (receiverHeaderIndex >= 0) {
                this.xIndex = this.ensemble.dictionary().getEntryIndex(c_strings[20], c_strings[17]);
                this.yIndex = this.ensemble.dictionary().getEntryIndex(c_strings[20], c_strings[6]);
                this.receiverXIndex = this.ensemble.dictionary().getEntryIndex(c_strings[22], c_strings[5]);
                this.receiverYIndex = this.ensemble.dictionary().getEntryIndex(c_strings[22], c_strings[14]);
            }
            // With sharedArgs null, this block runs only for a gather that is not a receiver
            // gather, and a gather that is neither a shot nor a receiver gather fails here with an
            // error message.
            if (receiverHeaderIndex < 0 || args != null) {
                if (shotHeaderIndex >= 0) {
                    this.receiverXIndex = this.ensemble.dictionary().getEntryIndex(c_strings[20], c_strings[5]);
                    this.receiverYIndex = this.ensemble.dictionary().getEntryIndex(c_strings[20], c_strings[14]);
                    this.xIndex = this.ensemble.dictionary().getEntryIndex(c_strings[22], c_strings[5]);
                    this.yIndex = this.ensemble.dictionary().getEntryIndex(c_strings[22], c_strings[14]);
                }
                if (shotHeaderIndex < 0 || args != null) {
                    this.succeeded = false;
                    this.errorMessage = c_strings[21];
                    return;
                }
            }
            // The starting point is read from trace 0 only.
            this.originX = this.ensemble.trace(0).header().getDouble(this.xIndex);
            this.originY = this.ensemble.trace(0).header().getDouble(this.yIndex);
            this.centerX = this.originX;
            this.centerY = this.originY;
            // Baseline score at the origin; the centre moves only when some grid point scores
            // strictly higher.
            this.initialEnergy = this.computeEnergyAt(this.ensemble, this.originX, this.originY);
            this.bestEnergy = this.initialEnergy;
            System.out.println(c_strings[25] + Double.toString(this.bestEnergy));
            final RefractionModel refInfo = RefractionModel.getInstance();
            double searchRange = 5000.0;
            // Both branches replace the initial 5000. In feet, 6000/400 gives numstep =
            // (int)(0.5+15) = 15, so each pass scores 31×31 = 961 points; otherwise 2000/100 gives
            // 20, which is 41×41 = 1681 points.
            if (refInfo.units_feet()) {
                searchRange = 6000.0;
                this.offsetScale = 200.0;
                this.stepSize = 400.0;
            }
            else {
                searchRange = 2000.0;
                this.offsetScale = 10.0;
                this.stepSize = 100.0;
            }
            // Rounds to the nearest integer. It is computed once, so later passes keep the same
            // point count while the step, and therefore the searched half-width, shrinks.
            final int numstep = (int)(0.5 + searchRange / this.stepSize);
            double bestx = this.centerX;
            double besty = this.centerY;
            // Grid search around the current center, shrinking the step each iteration
            for (int iter = 0; iter < 6; ++iter) {
                for (int i = -numstep; i <= numstep; ++i) {
                    for (int j = -numstep; j <= numstep; ++j) {
                        // Candidates lie on a square grid centred on the current best point.
                        final double x = this.centerX + i * this.stepSize;
                        final double y = this.centerY + j * this.stepSize;
                        final double energy = this.computeEnergyAt(this.ensemble, x, y);
                        // A strict comparison keeps the first point found when scores tie; bestx
                        // and besty carry over between passes, so a pass that finds nothing better
                        // recentres on the same point.
                        if (energy > this.bestEnergy) {
                            this.bestEnergy = energy;
                            bestx = x;
                            besty = y;
                        }
                    }
                }
                System.out.println(String.format(c_strings[27], iter, (float)this.stepSize, (float)this.bestEnergy));
                this.centerX = bestx;
                this.centerY = besty;
                // Metric example: the step goes 100, 60, 36, 21.6, 12.96, 7.776 across the six
                // passes, so the last grid reaches about 20×7.776 = 155.5 either side of the
                // centre.
                this.stepSize *= 0.6;
            }
            final double dx = this.centerX - this.originX;
            final double dy = this.centerY - this.originY;
            // The tiny term keeps the offset just above zero, about 0.001, when the centre never
            // moved.
            final double offset = Math.sqrt(dx * dx + dy * dy + 1.0E-6);
            // Gives radians in (-π, π] measured from the x axis toward y; no movement gives 0.
            final double azimuth = Math.atan2(dy, dx);
            System.err.println(String.format(c_strings[24], (float)offset));
            // computeEnergyAt leaves the last candidate in every header, so the origin is written
            // back before azimuth and offset are recomputed; the position found is kept only in
            // the ensemble's fields.
            for (int flag = 0; flag < ensemble.traceCount(); ++flag) {
                final EnsembleTrace trc = ensemble.trace(flag);
                trc.header().putDouble(this.xIndex, this.originX);
                trc.header().putDouble(this.yIndex, this.originY);
            }
            Tools_Ensemble.computeAzimuthAndOffset(ensemble);
            ensemble.azimuthComputed = true;
            ensemble.azimuth = azimuth;
            ensemble.offset = offset;
            ensemble.centerX = this.centerX;
            ensemble.centerY = this.centerY;
            this.succeeded = true;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            this.succeeded = false;
            this.errorMessage = ex.getMessage();
        }
        if (RefractionModel.getSharedArgs() != null) {
            setSharedArgs(new String[2]);
        }
    }
    
    /**
     * Scores one candidate by writing it into every trace's moving coordinates, then recomputing
     * azimuth and offset and running the delay-time model before it reads any header values.
     */
    protected double computeEnergyAt(final Ensemble ensemble, final double x, final double y) {
        final String[] args = getSharedArgs();
        try {
            for (int iTrace = 0; ; ++iTrace) {
                if (iTrace >= ensemble.traceCount()) {
                    // Runs only after all traces hold the candidate, so both steps see one
                    // consistent position.
                    Tools_Ensemble.computeAzimuthAndOffset(ensemble);
                    RefractionModel.getInstance().getDelayTimeModel().process(ensemble, true, false, false, false, false);
                    break;
                }
                final EnsembleTrace trc = ensemble.trace(iTrace);
                trc.header().putDouble(this.xIndex, x);
                trc.header().putDouble(this.yIndex, y);
                if (args != null) {
                    break;
                }
            }
            double energy = 0.0;
            final int strengthHeaderIndex = ensemble.dictionary().addEntry(c_strings[15], c_strings[8], DataType.Double);
            final int headerFirstBreakIndex = ensemble.dictionary().getEntryIndex(c_strings[9], this.attributeName);
            final int poolIndex = ensemble.dictionary().getEntryIndex(c_strings[9], c_strings[10]);
            final int muteHeaderIndex = ensemble.dictionary().getEntryIndex(c_strings[26], c_strings[19]);
            final int traceErrorIndex = ensemble.dictionary().getEntryIndex(c_strings[23], c_strings[3]);
            int traceErrorStatus = -9999;
            if (ensemble.dictionary().containsEntry(c_strings[9], c_strings[3])) {
                traceErrorStatus = ensemble.dictionary().getEntryIndex(c_strings[9], c_strings[3]);
            }
            for (int loopTrace = 0; loopTrace < ensemble.traceCount(); ++loopTrace) {
                final EnsembleTrace trc2 = ensemble.trace(loopTrace);
                // Traces that are excluded, muted or picked, or that carry either header flag, add
                // nothing to the score.
                final boolean skipTrace = trc2.excluded || trc2.muted || trc2.picked
                        || trc2.header().getBool(muteHeaderIndex) || trc2.header().getBool(traceErrorIndex);
                if (!skipTrace) {
                    final double xRec = x - trc2.header().getDouble(this.receiverXIndex);
                    final double yRec = y - trc2.header().getDouble(this.receiverYIndex);
                    // The small constant keeps the distance positive when the candidate sits on a
                    // receiver.
                    final double offset = Math.sqrt(1.0E-4 + xRec * xRec + yRec * yRec);
                    // The weight is 1 at zero distance and 0.5 when the distance equals
                    // offsetScale; with the metric scale of 10, a trace 90 away gets 10/100 = 0.1,
                    // so nearby traces dominate the sum.
                    final double weight = this.offsetScale / (this.offsetScale + offset);
                    final double amp = trc2.header().getDouble(strengthHeaderIndex);
                    energy += amp * weight;
                }
                if (args != null) {
                    break;
                }
            }
            return energy;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            // A candidate that fails scores 0.0, and the search moves on rather than aborting.
            return 0.0;
        }
    }
    
    public int outputCount() {
        return 1;
    }
    
    /**
     * True only for index 0, and only once work has stored an ensemble.
     */
    public boolean outputValid(final int index) throws Exception {
        try {
            if (index != 0) {
                return false;
            }
            return this.ensemble != null;
        }
        catch (Exception ex) {
            throw ex;
        }
    }
    
    /**
     * Index 0 returns the output's name, and any other index returns a different fixed string
     * instead of throwing.
     */
    public String outputName(final int index) throws Exception {
        try {
            if (index == 0) {
                return c_strings[7];
            }
        }
        catch (Exception ex) {
            throw ex;
        }
        return c_strings[2];
    }
    
    @Override
    public Ensemble output(final int index) throws Exception {
        try {
            if (index == 0) {
                return this.ensemble;
            }
            return null;
        }
        catch (Exception ex) {
            throw ex;
        }
    }
    
    protected Ensemble ensemble = null;
    protected int xIndex;
    protected int yIndex;
    protected int receiverXIndex;
    protected int receiverYIndex;
    protected double originX;
    protected double originY;
    protected double centerX;
    protected double centerY;
    protected double bestEnergy;
    protected double initialEnergy;
    /**
     * Both defaults are overwritten in work before the search uses them.
     */
    protected double offsetScale = 100.0;
    protected double stepSize = 1000.0;
    protected String attributeName = c_strings[28];
    protected float maxDistance = 30.0f;
    protected double minOffset = 0.0;
    protected double maxOffset = 3000.0;
    private static final String[] c_strings;
    /**
     * Shared by every instance; work and computeEnergyAt read it on entry and take different
     * branches when it is non-null.
     */
    private static String[] sharedArgs;
    
    public static void setSharedArgs(final String[] args) {
        GeometrySearchWorker.sharedArgs = args;
    }
    
    public static String[] getSharedArgs() {
        return GeometrySearchWorker.sharedArgs;
    }
    
    private static Exception passThrough(final Exception exception) {
        return exception;
    }
    
    // Decodes the string table from two length-prefixed blocks, each with its own key
    static {
        final String[] decoded = new String[29];
        java.util.Arrays.fill(decoded, "");
        int c_index = 0;
        String sharedLiteral = "";
        int sharedLength = sharedLiteral.length();
        // Class initialisation starts sharedArgs as null.
        setSharedArgs(null);
        char sharedOffset = ' ';
        int sharedCounter = -1;
        int key = 81;
        boolean secondBlock = false;
        while (true) {
            ++sharedCounter;
            if (sharedCounter + sharedOffset > sharedLiteral.length()) break;
            // Each chunk runs from sharedCounter for sharedOffset characters; the loop stops when
            // a chunk would run past the end of the literal.
            final char[] arrayOfchars = sharedLiteral.substring(sharedCounter, sharedCounter + sharedOffset).toCharArray();
            for (int arrayIdx = 0; arrayIdx < arrayOfchars.length; ++arrayIdx) {
                final int xorMask;
                switch (arrayIdx % 7) {
                    case 0:
                        xorMask = 13;
                        break;
                    case 1:
                        xorMask = 100;
                        break;
                    case 2:
                        xorMask = 54;
                        break;
                    case 3:
                        xorMask = 21;
                        break;
                    case 4:
                        xorMask = 98;
                        break;
                    case 5:
                        xorMask = 41;
                        break;
                    default:
                        xorMask = 57;
                        break;
                }
                // Each character is XORed with the block key combined with a mask that repeats
                // every seven positions.
                arrayOfchars[arrayIdx] = (char)(arrayOfchars[arrayIdx] ^ (key ^ xorMask));
            }
            // Entries are filled in order, so the chunk order fixes each c_strings index.
            decoded[c_index++] = new String(arrayOfchars).intern();
            sharedCounter += sharedOffset;
            if (sharedCounter < sharedLength) {
                // The character just after a chunk gives the length of the next one.
                sharedOffset = sharedLiteral.charAt(sharedCounter);
                continue;
            }
            if (secondBlock) {
                break;
            }
            // Resets the cursor, length and key so the second block is read the same way, and the
            // loop ends after that block.
            sharedLiteral = "";
            sharedLength = sharedLiteral.length();
            sharedOffset = ' ';
            sharedCounter = -1;
            key = 3;
            secondBlock = true;
        }
        c_strings = decoded;
    }
}
