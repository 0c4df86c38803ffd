package com.BrasaLin.Action.Refraction.DelayTime;

import com.SoldeBex.Data.History;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Math.ExecutionFlags;
import com.BrasaLin.Refraction.RefractionModel;

public class DelayTimeGrid extends BaseAction {
    public boolean             useTaper     = true;
    public int                 filterPasses = 1;
    public boolean             useSmoothing = false;
    public double              smoothingFactor = 2.0;
    public boolean             useRange = false;
    public double              minValue = 30;
    public double              maxValue = 30000;

    private static final String[] lookupStrings;

    static {
        String[] decoded = new String[7];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '"';
        int position = -1;
        outer: while (true) {
            int key = 72;
            position++;
            if (position + chunkLength > packed.length()) { lookupStrings = decoded; break; }
            String chunk = packed.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    break;
                                }
                                lookupStrings = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = "".length();
                                chunkLength = '\u000b';
                                position = -1;
                                break;
                        }
                        key = 127;
                        position++;
                        chunk = packed.substring(position, position + chunkLength);
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 72;
                            break;
                        case 1:
                            mask = 65;
                            break;
                        case 2:
                            mask = 31;
                            break;
                        case 3:
                            mask = 28;
                            break;
                        case 4:
                            mask = 68;
                            break;
                        case 5:
                            mask = 86;
                            break;
                        default:
                            mask = 29;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }

    public DelayTimeGrid() {
        super();

        paused = true;
        actionName = lookupStrings[0];
        finished = true;
        bufferSize = 512;
        reportable = false;
        aborted = true;
    }

    @Override
    public boolean execute(IProgressMonitor progressMonitor) {
        boolean result = false;

        try {
            RefractionModel model = RefractionModel.current();

            double maxVelocity = 29000.0;
            double minVelocity = 400.0;
            if (!model.units_feet()) {
                maxVelocity /= 3.1;
                minVelocity /= 3.1;
            }

            DelayTimeData data = DelayTimeData.prepare(model);
            TraceTable_Huge traceTable = data.traces;

            ParameterTree tool = parameters;
            tool.string_get(lookupStrings[5], lookupStrings[4]);

            ExecutionFlags grid;
            int line = parameters.int_get(lookupStrings[6], 1);
            if (line < 1 || line > data.layerCount) {
                failureReason = lookupStrings[2];
                failed = true;
                result = false;
            }else {
                grid = data.grid;
                grid.clear();

                int count = 0; // traces rejected by the velocity range
                for (long i=0; i<traceTable.rowCount(); i++) {
                    int traceLine = traceTable.getInt(i, data.layerColumn);
                    float t = traceTable.getFloat(i, data.timeColumn);
                    float offset = traceTable.getFloat(i, data.offsetColumn);
                    int kill = traceTable.getInt(i, data.statusColumn);

                    // has to be a live trace
                    // has to be on line being done
                    // has to have time between 0.1 ms and 6000 ms
                    // has to have offset of at least 10
                    if (kill == 0 && line == traceLine && t >= 0.1F && t < 6000 && offset >= 10) {
                        double vaa = 1000.0 * offset / t;
                        if (vaa >= minVelocity && vaa <= maxVelocity) {
                            int row = traceTable.getInt(i, data.rowColumn);
                            int col = traceTable.getInt(i, data.columnColumn);
                            grid.addSample(row, col, offset, t, 1f);
                        }else {
                            count++;
                        }
                    }
                }
                System.out.println(lookupStrings[1] + count);

                if (useTaper) {
                    grid.interpolate(7.0, true);
                    grid.filter(5);
                }else {
                    grid.interpolate(2.0, true);
                    grid.filter(filterPasses);
                }
                float[][] t = grid.values();
                float[][] w = grid.slowness;
                int rows = grid.numInline();
                int cols = grid.numCrossline();
                for (int row=0; row<rows; row++) {
                    for (int col=0; col<cols; col++) {
                        t[row][col] = 1000.0f / w[row][col];
                    }
                }

                // optional smoothing
                if (useSmoothing) {
                    grid.smooth(smoothingFactor);
                }

                // optional value range filter
                if (useRange) {
                    grid.clip((float) minValue, (float) maxValue, PolygonUsage.NotUsed, null);
                }
                data.sources.importFromGrid(grid, line);
                data.receivers.importFromGrid(grid, line);

                data.sources.finishPass();
                data.receivers.finishPass();
                data.sources.needsRefresh = true;
                data.receivers.needsRefresh = true;

                model.save();
                data.sources.changed = true;
                data.receivers.changed = true;
                History history = model.getHistory();
                String id = Integer.toString(line);
                history.addWithTime(lookupStrings[3] + id);
                history.save();

                result = true;
            }
        }catch (Exception e) {
            ExceptionMonitor.add(e);
            failureReason = e.getMessage();
            failed = true;
            result = false;
        }

        return result;
    }

}
