package com.BrasaLin.WaveEquation;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.Tomography.VNS.SlownessField;

import java.io.PrintStream;

public class TravelTimeInverter extends BaseAction {
    protected Ensemble auxEnsemble = new Ensemble();
    protected Ensemble outputEnsemble = new Ensemble();
    protected Ensemble inputEnsemble = new Ensemble();
    protected VolumeGrid model = new VolumeGrid();
    public SmoothingSolver solverOne = new SmoothingSolver();
    public ModelSampler solverTwo = new ModelSampler();
    public GradientSolver solverThree = new GradientSolver();

    public double aperture = 1000.0;
    public double timeWindow = 300.0;
    public double gridSpacing = 50.0;
    public double stepSize = 0.25;
    public int margin = 10;
    public int method = 0;
    private static final String[] STRINGS;

    static {
        String[] decoded = new String[19];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '+';
        int pos = -1;
        int key = 114;
        boolean secondBlock = false;
        // Each part is prefixed by its length; the first block is followed by a second one with another key.
        while (true) {
            pos++;
            if (pos + partLength > packed.length()) break;
            String part = packed.substring(pos, pos + partLength);
            decoded[count++] = decode(part, key);
            pos += partLength;
            if (pos < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            partLength = '\u000b';
            pos = -1;
            key = 93;
            secondBlock = true;
        }
        STRINGS = decoded;
    }

    private static String decode(String part, int key) {
        char[] chars = part.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 107;
                    break;
                case 1:
                    mask = 14;
                    break;
                case 2:
                    mask = 3;
                    break;
                case 3:
                    mask = 4;
                    break;
                case 4:
                    mask = 117;
                    break;
                case 5:
                    mask = 119;
                    break;
                default:
                    mask = 98;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    public Ensemble getAuxEnsemble() {
        return auxEnsemble;
    }

    public Ensemble getOutputEnsemble() {
        return outputEnsemble;
    }

    public Ensemble getInputEnsemble() {
        return inputEnsemble;
    }

    public VolumeGrid getVolumeGrid() {
        return model;
    }


    @Override
    public boolean execute(IProgressMonitor monitor) {
        invert();
        return !failed;
    }

    public void invert() {
        try {
            String outputOffsetGroup = STRINGS[12];
            String outputOffsetKey = STRINGS[4];
            inputEnsemble.sortDouble(0, STRINGS[7], STRINGS[8]);
            outputEnsemble.clearTraces(false);
            int outputOffsetInd = outputEnsemble.dictionary().addEntry(outputOffsetGroup, outputOffsetKey, DataType.Double);
            int inputTimeInd = inputEnsemble.dictionary().addEntry(STRINGS[7], STRINGS[9], DataType.Double);
            int outputTimeInd = outputEnsemble.dictionary().addEntry(STRINGS[7], STRINGS[9], DataType.Double);
            int inputShotX = inputEnsemble.dictionary().addEntry(STRINGS[14], STRINGS[2], DataType.Double);
            int outputShotX = outputEnsemble.dictionary().addEntry(STRINGS[3], STRINGS[16], DataType.Double);
            int inputShotY = inputEnsemble.dictionary().addEntry(STRINGS[3], STRINGS[6], DataType.Double);
            int outputShotY = outputEnsemble.dictionary().addEntry(STRINGS[3], STRINGS[13], DataType.Double);
            int inputShotZ = inputEnsemble.dictionary().addEntry(STRINGS[3], STRINGS[18], DataType.Double);
            int outputShotZ = outputEnsemble.dictionary().addEntry(STRINGS[3], STRINGS[11], DataType.Double);
            int inputReceiverX = inputEnsemble.dictionary().addEntry(STRINGS[5], STRINGS[16], DataType.Double);
            int outputReceiverX = outputEnsemble.dictionary().addEntry(STRINGS[10], STRINGS[16], DataType.Double);
            int inputReceiverY = inputEnsemble.dictionary().addEntry(STRINGS[10], STRINGS[13], DataType.Double);
            int outputReceiverY = outputEnsemble.dictionary().addEntry(STRINGS[10], STRINGS[13], DataType.Double);
            int inputReceiverZ = inputEnsemble.dictionary().addEntry(STRINGS[10], STRINGS[11], DataType.Double);
            int outputReceiverZ = outputEnsemble.dictionary().addEntry(STRINGS[10], STRINGS[11], DataType.Double);
            double position = 0.0;
            float[] outputTraceData = new float[2];
            float[] inputTraceData = new float[2];
            double minZ = Double.MAX_VALUE;
            double maxZ = Double.MIN_VALUE;
            double shotX = 0.0;
            double shotY = 0.0;
            double shotZ = 0.0;
            float sampleInterval = 4;
            int sampleRate = 20;
            for (int i = 0; i < inputEnsemble.traceCount(); i++) {
                EnsembleTrace trace = inputEnsemble.trace(i);
                if (inputTraceData.length != trace.data().length()) {
                    inputTraceData = new float[trace.data().length()];
                }
                trace.data().copyToArray(inputTraceData);
                sampleInterval = trace.data().getSampleInterval();
                sampleRate = (int) (0.5 + timeWindow / sampleInterval);
                if (outputTraceData.length != sampleRate) {
                    outputTraceData = new float[sampleRate];
                }
                for (int j = 0; j < outputTraceData.length; j++) {
                    outputTraceData[j] = 0;
                }
                for (int j = 0; j < Math.min(sampleRate, inputTraceData.length); j++) {
                    outputTraceData[j] = inputTraceData[j];
                }
                double arrivalTime = trace.header().getDouble(inputTimeInd);
                if (arrivalTime < aperture) {
                    // Two output traces per accepted input trace, placed 0.15 either side of its index.
                    for (int s = 0; s <= 1; s++) {
                        position = i - 0.15;
                        if (s == 1) {
                            position = i + 0.15;
                        }
                        EnsembleTrace auxTrace = outputEnsemble.addTrace();
                        auxTrace.data().setSampleInterval(sampleInterval);
                        auxTrace.data().insertArray(outputTraceData, sampleRate);
                        shotX = trace.header().getDouble(inputShotX);
                        shotY = trace.header().getDouble(inputShotY);
                        shotZ = trace.header().getDouble(inputShotZ);
                        minZ = Math.min(minZ, trace.header().getDouble(inputShotZ));
                        minZ = Math.min(minZ, trace.header().getDouble(inputReceiverZ));
                        maxZ = Math.max(maxZ, trace.header().getDouble(inputShotZ));
                        maxZ = Math.max(maxZ, trace.header().getDouble(inputReceiverZ));
                        auxTrace.header().putDouble(outputOffsetInd, position);
                        auxTrace.header().putDouble(outputShotX, trace.header().getDouble(inputShotX));
                        auxTrace.header().putDouble(outputShotY, trace.header().getDouble(inputShotY));
                        auxTrace.header().putDouble(outputShotZ, trace.header().getDouble(inputShotZ));
                        auxTrace.header().putDouble(outputReceiverX, trace.header().getDouble(inputReceiverX));
                        auxTrace.header().putDouble(outputReceiverY, trace.header().getDouble(inputReceiverY));
                        auxTrace.header().putDouble(outputReceiverZ, trace.header().getDouble(inputReceiverZ));
                        auxTrace.header().putDouble(outputTimeInd, trace.header().getDouble(inputTimeInd));
                    }
                }
            }
            int res = (int) (aperture / gridSpacing);
            res += margin;
            int samples = res * 2 + 1;
            SlownessField slowFunc = RefractionModel.getInstance().getSlownessField();
            float[] depthLevels = slowFunc.depthSamples();
            float modelMaxDepth = depthLevels[depthLevels.length - 1];
            double topDepth = minZ - modelMaxDepth;
            topDepth = topDepth - margin * gridSpacing;
            int nz = margin + (int) ((maxZ - topDepth) / gridSpacing);
            PrintStream out = System.out;
            out.format(STRINGS[15], minZ, maxZ, topDepth, modelMaxDepth, nz);
            double startX = shotX - res * gridSpacing;
            double startY = shotY - res * gridSpacing;
            model.setDimensions(samples, samples, nz);
            model.setAngle(0.0);
            model.setSpacing(gridSpacing);
            model.setOrigin(startX, startY, topDepth);
            float[][][] slowness = model.getPropertyVolume(VolumeGrid.SLOWNESS);
            for (int i = 0; i < samples; i++) {
                for (int j = 0; j < samples; j++) {
                    for (int k = 0; k < nz; k++) {
                        double x = startX + i * gridSpacing;
                        double y = startY + j * gridSpacing;
                        double z = topDepth + k * gridSpacing;
                        slowFunc.evaluate(x, y, z, true, true);
                        double tt = slowFunc.value;
                        slowness[i][j][k] = (float) (1000.0 / tt);
                    }
                }
            }
            if (stepSize > sampleInterval) {
                stepSize = sampleInterval;
            } else {
                int steps = (int) (0.5 + sampleInterval / stepSize);
                stepSize = sampleInterval / steps;
            }
            if (method == 0) {
                solverOne.initialize(model, shotX, shotY, shotZ, stepSize);
                solverOne.setBoundary(model, margin, 0.50);
            }
            if (method == 1) {
                solverTwo.initialize(model, shotX, shotY, shotZ, stepSize);
                solverTwo.setBoundary(model, margin, 0.50);
            }
            if (method == 2) {
                solverThree.initialize(model, shotX, shotY, shotZ, stepSize);
                solverThree.setBoundary(model, margin, 0.006);
            }
            if (method == 3) {
                solverThree.initialize(model, shotX, shotY, shotZ, stepSize);
                solverThree.setBoundary(model, margin, 0.006);
            }
            for (int it = 0; it < sampleRate; it++) {
                System.out.println(String.format(STRINGS[0], it, sampleRate, sampleInterval, stepSize));

                // Only every second output trace (the +0.15 copy) records the modelled wavefield.
                for (int i = 1; i < outputEnsemble.traceCount(); i += 2) {
                    EnsembleTrace auxTrace = outputEnsemble.trace(i);
                    double x = auxTrace.header().getDouble(outputReceiverX);
                    double y = auxTrace.header().getDouble(outputReceiverY);
                    double z = auxTrace.header().getDouble(outputReceiverZ);

                    model.locate(x, y, z, true);
                    auxTrace.data().copyToArray(outputTraceData);
                    outputTraceData[it] = model.sample(VolumeGrid.WAVEFIELD);
                    auxTrace.data().insertArray(outputTraceData, outputTraceData.length);
                }
                if (method == 0) {
                    solverOne.step(model, sampleInterval);
                }
                if (method == 1) {
                    solverTwo.step(model, sampleInterval);
                }
                if (method == 2) {
                    solverThree.step(model, sampleInterval, 0);
                }
                if (method == 3) {
                    solverThree.step(model, sampleInterval, 1);
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            failed = true;
        }
    }

}
