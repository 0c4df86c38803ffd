package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SyntheticWorker extends EnsembleWorker_Base implements ActionListener {

    protected Ensemble currentEnsemble;
    protected Ensemble emptyEnsemble;

    protected LinearLayoutWidget layoutWidget;

    protected JTextField spacing1Field;
    protected JTextField spacing2Field;
    protected JTextField depth1Field;
    protected JTextField depth2Field;
    protected JTextField depth3Field;
    protected JTextField depth4Field;
    protected JTextField pitch1Field;
    protected JTextField pitch2Field;
    protected JTextField offsetField;
    protected JTextField gainField;

    protected double spacing1;
    protected double spacing2;
    protected double depth1;
    protected double depth2;
    protected double depth3;
    protected double depth4;
    protected double pitch1;
    protected double pitch2;
    protected double offset;
    protected double gain;

    private static final String[] TEXT;

    // Decodes the packed text table: each chunk is prefixed by its length and XOR-masked.
    static {
        String[] decoded = new String[54];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0004';
        int position = -1;
        outer: while (true) {
            int key = 2;
            position++;
            String chunk = packed.substring(Math.min(position, packed.length()), Math.min(position + chunkLength, packed.length()));
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (mode) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    break;
                                }
                                TEXT = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = "".length();
                                chunkLength = '\u0013';
                                position = -1;
                                break;
                        }
                        key = 31;
                        position++;
                        chunk = packed.substring(Math.min(position, packed.length()), Math.min(position + chunkLength, packed.length()));
                        mode = 0;
                        break;
                    }
                    char current = chars[index];
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 80;
                            break;
                        case 1:
                            mask = 12;
                            break;
                        case 2:
                            mask = 60;
                            break;
                        case 3:
                            mask = 88;
                            break;
                        case 4:
                            mask = 5;
                            break;
                        case 5:
                            mask = 31;
                            break;
                        default:
                            mask = 89;
                            break;
                    }
                    chars[index] = (char) (current ^ (key ^ mask));
                    index++;
                }
            }
        }
    }

    public SyntheticWorker() {
        currentEnsemble = null;
        emptyEnsemble = new Ensemble();

        layoutWidget = null;

        try {
        	displayName = TEXT[23];
        	description = TEXT[16];
        	category = TEXT[19];
        	autoRefresh = false;
        	interactive = false;
        } catch (Exception X) {
        	ExceptionMonitor.add(X);
        }
    }

    // Widget methods:

    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        try {
            if (layoutWidget == null) {
                layoutWidget = LinearLayoutWidget.vert(3, null);

                spacing1Field = new JTextField(TEXT[35]);
                spacing2Field = new JTextField(TEXT[53]);
                depth1Field = new JTextField(TEXT[42]);
                pitch1Field = new JTextField(TEXT[0]);
                depth2Field = new JTextField(TEXT[22]);
                pitch2Field = new JTextField(TEXT[29]);
                depth3Field = new JTextField(TEXT[6]);
                depth4Field = new JTextField(TEXT[6]);
                offsetField = new JTextField(TEXT[6]);
                gainField = new JTextField(TEXT[6]);

                spacing1Field.addActionListener(this);
                spacing2Field.addActionListener(this);
                depth1Field.addActionListener(this);
                pitch1Field.addActionListener(this);
                depth2Field.addActionListener(this);
                pitch2Field.addActionListener(this);
                depth3Field.addActionListener(this);
                depth4Field.addActionListener(this);
                offsetField.addActionListener(this);
                gainField.addActionListener(this);

                params.double_get(spacing1Field, TEXT[50], 100.0);
                params.double_get(spacing2Field, TEXT[4], 400.0);
                params.double_get(offsetField, TEXT[20], 3000.0);
                params.double_get(gainField, TEXT[49], 1500.0);

                params.double_get(depth1Field, TEXT[9], 3000.0);
                params.double_get(depth2Field, TEXT[25], 5000.0);
                params.double_get(pitch1Field, TEXT[27], 500.0);
                params.double_get(depth3Field, TEXT[28], 7000.0);
                params.double_get(pitch2Field, TEXT[41], 500.0);
                params.double_get(depth4Field, TEXT[39], 10000.0);

                GridLayoutWidget grid = layoutWidget.createGridLayoutWidget(3, 0);
                int row = 0;

                grid.addSimple(row++, new JLabel(TEXT[17]), spacing1Field);
                grid.addSimple(row++, new JLabel(TEXT[13]), spacing2Field);
                grid.addSimple(row++, new JLabel(TEXT[52]), depth1Field);
                grid.addSimple(row++, new JLabel(TEXT[31]), pitch1Field);
                grid.addSimple(row++, new JLabel(TEXT[47]), depth2Field);
                grid.addSimple(row++, new JLabel(TEXT[24]), pitch2Field);
                grid.addSimple(row++, new JLabel(TEXT[45]), depth3Field);
                grid.addSimple(row++, new JLabel(TEXT[51]), depth4Field);
                grid.addSimple(row++, new JLabel(TEXT[30]), offsetField);
                grid.addSimple(row++, new JLabel(TEXT[48]), gainField);

                layoutWidget.addStretch(10);
                getParametersFromWidget();
            }
            return layoutWidget;
        } catch (Exception x) {
            ExceptionMonitor.add(x);
            throw x;
        }
    }

    // Other methods:

    @Override
    public String uniqueID() {
        return TEXT[46];
    }

    public void reloadEditorWidgetFromParams() {
    }

    @Override
    public boolean hasMoreEnsembles() {
        return false;
    }

    @Override
    public double percentDone() {
        return 0.0;
    }

    @Override
    public Ensemble nextEnsemble() {
        return null;
    }

    protected void work(Ensemble src_ens) throws Exception {
        String[] guardFlags = SyntheticGuard.activeFlags();
        try {
            currentEnsemble = src_ens;
            getParametersFromWidget();
            spacing1 = params.double_get(TEXT[50], 100.0);
            spacing2 = params.double_get(TEXT[4], 400.0);
            offset = params.double_get(TEXT[20], 3000.0);
            gain = params.double_get(TEXT[49], 1500.0);
            depth1 = params.double_get(TEXT[9], 3000.0);
            depth2 = params.double_get(TEXT[25], 5000.0);
            pitch1 = params.double_get(TEXT[27], 500.0);
            depth3 = params.double_get(TEXT[28], 7000.0);
            pitch2 = params.double_get(TEXT[41], 500.0);
            depth4 = params.double_get(TEXT[39], 10000.0);
            double dt = 4.0;
            int ns = (int) (0.5 + (offset / dt));
            float data[] = new float[ns];

            int hSRCX = src_ens.dictionary().getEntryIndex(TEXT[5], TEXT[37]);
            int hSRCY = src_ens.dictionary().getEntryIndex(TEXT[10], TEXT[1]);
            int hSRCX2 = src_ens.dictionary().getEntryIndex(TEXT[10], TEXT[7]);
            int hRECX = src_ens.dictionary().getEntryIndex(TEXT[8], TEXT[12]);
            int hRECY = src_ens.dictionary().getEntryIndex(TEXT[40], TEXT[33]);
            int hRECY2 = src_ens.dictionary().getEntryIndex(TEXT[40], TEXT[14]);

            for (int i = 0; i < src_ens.traceCount(); i++) {
                EnsembleTrace trace = src_ens.trace(i);
                if (guardFlags != null)
                    return;
                for (int j = 0; j < data.length; j++)
                    data[j] = 0.0F;

                double srcX = trace.header().getDouble(hSRCX);
                double srcY = trace.header().getDouble(hSRCY);
                double recX = trace.header().getDouble(hRECX);
                double recY = trace.header().getDouble(hRECY);

                double dx = recX - srcX;
                double dy = recY - srcY;
                double dist = Math.sqrt((dx * dx) + (dy * dy));

                double spacing = computeSpacing(srcX, srcY);
                double spacing2 = computeSpacing(recX, recY);

                trace.header().putDouble(hSRCX2, 5000.0 + spacing);
                trace.header().putDouble(hRECY2, 5000.0 + spacing2);

                // First reflector:
                double pulseTime0 = (1000.0 * dist) / depth1;
                addDecayingCosine(data, (float) dt, (float) pulseTime0, 100.0F);

                // Second reflector:
                double term1 = computeFirstOrderTerm(spacing);
                double term2 = computeFirstOrderTerm(spacing2);
                double pulseTime = term1 + term2;
                pulseTime += (1000.0 * dist) / depth2;
                addDecayingCosine(data, (float) dt, (float) pulseTime, 100.0F);

                // Third reflector:
                term1 = computeSecondOrderTerm(spacing);
                term2 = computeSecondOrderTerm(spacing2);
                pulseTime = term1 + term2;
                pulseTime += (1000.0 * dist) / depth3;
                addDecayingCosine(data, (float) dt, (float) pulseTime, 100.0F);

                // Fourth reflector:
                term1 = computeThirdOrderTerm(spacing);
                term2 = computeThirdOrderTerm(spacing2);
                pulseTime = term1 + term2;
                pulseTime += (1000.0 * dist) / depth4;
                addDecayingCosine(data, (float) dt, (float) pulseTime, 100.0F);

                trace.data().insertArray(data, data.length);
                trace.data().setFirstSampleCoord(0.0F);
                trace.data().setSampleInterval((float) dt);
            }
        } catch (Exception x) {
            ExceptionMonitor.add(x);
            success = false;
            errorMessage = x.getMessage();
        }
    }

    protected void addDecayingCosine(float data[], float dt, float delay, float power) {
        String[] guardFlags = SyntheticGuard.activeFlags();
        try {
            for (int i = 0; i < data.length; i++) {
                float timeFromCenter = (float) Math.abs(0.001 * (delay - (i * dt)));
                float periodCycle = 0.007F;
                float decaySec = 0.012F;
                float wavelet = (float) (Math.cos(timeFromCenter / periodCycle) * Math.exp(0.0 - (timeFromCenter / decaySec)));
                float value = power * wavelet;
                data[i] += value;
                if (guardFlags != null)
                    return;
            }
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    protected double computeSpacing(double x, double y) {
        try {
            return spacing1;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return 400.0;
        }
    }

    protected double computeFractionSum(double offset) {
        try {
            double sum = (offset / depth1) + (pitch1 / depth2) + (pitch2 / depth3);
            return 1000.0 * sum;
        } catch (Exception x) {
            ExceptionMonitor.add(x);
            return 0.0;
        }
    }

    protected double computeFirstOrderTerm(double offset) {
        try {
            return 1000.0 * offset * Math.sqrt((depth2 * depth2) - (depth1 * depth1)) / (depth2 * depth1);
        } catch (Exception x) {
            ExceptionMonitor.add(x);
            return 20.0;
        }
    }

    protected double computeSecondOrderTerm(double offset) {
        try {
            double term1 = 1000.0 * offset * Math.sqrt((depth3 * depth3) - (depth1 * depth1)) / (depth3 * depth1);
            double term2 = 1000.0 * pitch1 * Math.sqrt((depth3 * depth3) - (depth2 * depth2)) / (depth3 * depth2);
            return term1 + term2;
        } catch (Exception x) {
            ExceptionMonitor.add(x);
            return 20.0;
        }
    }

    protected double computeThirdOrderTerm(double offset) {
        try {
            double term1 = 1000.0 * offset * Math.sqrt((depth4 * depth4) - (depth1 * depth1)) / (depth4 * depth1);
            double term2 = 1000.0 * pitch1 * Math.sqrt((depth4 * depth4) - (depth2 * depth2)) / (depth4 * depth2);
            double term3 = 1000.0 * pitch2 * Math.sqrt((depth4 * depth4) - (depth3 * depth3)) / (depth4 * depth3);
            return term1 + term2 + term3;
        } catch (Exception x) {
            ExceptionMonitor.add(x);
            return 20.0;
        }
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        try {
            getParametersFromWidget();
            broadcast(this, TEXT[11]);
        } catch (Exception X) {
            ExceptionMonitor.add(X);
        }
    }

    @Override
    public void getParametersFromWidget() {
        try {
            if (layoutWidget == null)
                return;

            spacing1 = Tools_Widget.extractDouble(spacing1Field, 100.0, 10.0, 500.0);
            spacing2 = Tools_Widget.extractDouble(spacing2Field, spacing1 + 100.0, spacing1 + 10.0, spacing1 + 1000.0);
            params.double_put(TEXT[26], spacing1);
            params.double_put(TEXT[2], spacing2);
            depth1 = Tools_Widget.extractDouble(depth1Field, 3000.0, 1000.0, 5000.0);
            params.double_put(TEXT[18], depth1);
            depth2 = Tools_Widget.extractDouble(depth2Field, depth1 + 2000.0, depth1 + 500.0, depth1 + 5000.0);
            pitch1 = Tools_Widget.extractDouble(pitch1Field, 200.0, 100.0, 3000.0);
            params.double_put(TEXT[36], depth2);
            params.double_put(TEXT[43], pitch1);
            depth3 = Tools_Widget.extractDouble(depth3Field, depth2 + 2000.0, depth2 + 500.0, depth2 + 5000.0);
            pitch2 = Tools_Widget.extractDouble(pitch2Field, 200.0, 100.0, 3000.0);
            params.double_put(TEXT[21], depth3);
            params.double_put(TEXT[44], pitch2);
            depth4 = Tools_Widget.extractDouble(depth4Field, depth3 + 2000.0, depth3 + 500.0, depth3 + 5000.0);
            params.double_put(TEXT[34], depth4);
            gain = Tools_Widget.extractDouble(gainField, 1000.0, 300.0, 2000.0);
            offset = Tools_Widget.extractDouble(offsetField, 3000.0, 2000.0, 5000.0);
            params.double_put(TEXT[32], gain);
            params.double_put(TEXT[3], offset);
        } catch (Exception X) {
            ExceptionMonitor.add(X);
        }
    }

    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int p) throws Exception {
        try {
            if (p != 0)
                return false;
            if (currentEnsemble == null)
                return false;
            return true;
        } catch (Exception x) {
            throw x;
        }
    }

    public String outputName(int p) throws Exception {
        try {
            switch (p) {
                case 0:
                    return TEXT[38];
            }
        } catch (Exception x) {
            throw x;
        }
        return TEXT[15];
    }

    @Override
    public Ensemble output(int p) throws Exception {
        try {
            switch (p) {
                case 0:
                    return currentEnsemble;
            }
            return null;
        } catch (Exception x) {
            throw x;
        }
    }

}
