package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Synthetic.SyntheticCreator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 *  EnsembleWorker that is a source of built-in ensembles
 */

public class SyntheticEnsembleWorker extends EnsembleWorker_Base implements ItemListener, ActionListener, DocumentListener {

    private static final String[] STRINGS;

    // Decodes the packed string table.
    static {
        String[] table = new String[64];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0010';
        int pos = -1;
        int key = 32;
        boolean firstPart = true;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 122;
                        break;
                    case 1:
                        mask = 80;
                        break;
                    case 2:
                        mask = 80;
                        break;
                    case 3:
                        mask = 119;
                        break;
                    case 4:
                        mask = 39;
                        break;
                    case 5:
                        mask = 84;
                        break;
                    default:
                        mask = 54;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            table[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (!firstPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0002';
            pos = -1;
            key = 28;
            firstPart = false;
        }
        STRINGS = table;
    }

    protected JTabbedPane editorTabs = null;
    protected Ensemble currentEnsemble = null;
    protected Ensemble ensemble = new Ensemble();

    protected JLabel traceCountLabel = new JLabel(STRINGS[40]);
    protected JLabel sampleCountLabel = new JLabel(STRINGS[33]);
    protected JLabel sampleIntervalLabel = new JLabel(STRINGS[30]);
    protected JLabel xSpacingLabel = new JLabel(STRINGS[12]);
    protected JLabel xRangeLabel = new JLabel(STRINGS[42]);
    protected JLabel ySpacingLabel = new JLabel(STRINGS[0]);
    protected JLabel yRangeLabel = new JLabel(STRINGS[18]);
    protected JLabel maxOffsetLabel = new JLabel(STRINGS[11]);
    protected JLabel maxTimeLabel = new JLabel(STRINGS[55]);
    protected JLabel layerVelocity1Label = new JLabel(STRINGS[15]);
    protected JLabel layerVelocity2Label = new JLabel(STRINGS[24]);
    protected JLabel layerVelocity3Label = new JLabel(STRINGS[27]);
    protected JLabel depth1Label = new JLabel(STRINGS[34]);
    protected JLabel depth2Label = new JLabel(STRINGS[9]);
    protected JLabel depth3Label = new JLabel(STRINGS[1]);
    protected JLabel depth4Label = new JLabel(STRINGS[14]);
    protected JLabel spacerLabel = new JLabel(" ");


    protected JTextField traceCount = new JTextField(1000);
    protected JTextField sampleCount = new JTextField(2000);
    protected JTextField sampleInterval = new JTextField(500);
    protected JTextField xSpacing = new JTextField(Double.toString(100.0));
    protected JTextField xRange = new JTextField(Double.toString(800.0));
    protected JTextField ySpacing = new JTextField(Double.toString(100.0));
    protected JTextField yRange = new JTextField(Double.toString(800.0));
    protected JTextField maxOffset = new JTextField(Double.toString(100000.0));
    protected JTextField maxTime = new JTextField(Double.toString(100000.0));
    protected JTextField layerVelocity1 = new JTextField(Double.toString(300.0));
    protected JTextField layerVelocity2 = new JTextField(Double.toString(300.0));
    protected JTextField layerVelocity3 = new JTextField(Double.toString(300.0));
    protected JTextField depth1 = new JTextField(Double.toString(3000.0));
    protected JTextField depth2 = new JTextField(Double.toString(5000.0));
    protected JTextField depth3 = new JTextField(Double.toString(7000.0));
    protected JTextField depth4 = new JTextField(Double.toString(9000.0));
    protected JTextField radiusField;

    protected long startTime;
    protected int shotIndex = 0;
    protected JCheckBox checkBox = new JCheckBox();
    protected SyntheticCreator creator;

    public SyntheticEnsembleWorker() {

        try {

            displayName = STRINGS[22];
            category = STRINGS[23];
            description = STRINGS[17];
            acceptsInput = false;
            showsOutput = false;
            isSource = true;

        } catch (Exception e) { ExceptionMonitor.add(e); }

    }

    /**
     * @return class identifier.
     */
    @Override
    public String uniqueID() { return STRINGS[50]; }

    /**
     * Prepare to generate synthetic data.
     * @return false if unable to.
     */
    @Override
    public boolean prepareSource()   {

        try {

            shotIndex = 0;

        } catch (Exception e) { ExceptionMonitor.add(e); return false; }

        return true;

    }

    /**
     * @return true if another ensemble.
     */
    @Override
    public boolean hasMoreEnsembles() {

        try {

            if (creator == null) creator = new SyntheticCreator();

            if (shotIndex == 0) {

                creator.createGeometry(parameters);

                creator.setVelocityModel(parameters);

            }

            if (shotIndex >= creator.shotCount()) return (false);

            int shot = shotIndex + 1000;

            ensemble.clearTraces(false);
            storeParameters(false);
            creator.createEnsemble(ensemble, shot, checkBox.isSelected());
            shotIndex++;

        } catch (Exception e) { ExceptionMonitor.add(e); return false; }

        return true;

    }

    /**
     * @return next ensemble.
     */
    @Override
    public Ensemble nextEnsemble() {

        try {

            return ensemble;

        } catch (Exception e) { ExceptionMonitor.add(e); return null; }

    }

    @Override
    public void itemStateChanged(ItemEvent e) {

        try {

            getParametersFromWidget();

        } catch (Exception ex) { ExceptionMonitor.add(ex); }

    }

    @Override
    public boolean hasEditorWidget() { return true; }
    @Override
    public JComponent editorWidget() throws Exception {

        String[] flags = SyntheticSupport.flags();

        try {

            parameters.int_get(traceCount, STRINGS[41], 1000);
            parameters.int_get(sampleCount, STRINGS[21], 2000);
            parameters.int_get(sampleInterval, STRINGS[16], 500);
            parameters.double_get(xSpacing, STRINGS[19], 100.0);
            parameters.double_get(xRange, STRINGS[45], 800.0);
            parameters.double_get(ySpacing, STRINGS[25], 100.0);
            parameters.double_get(yRange, STRINGS[61], 800.0);
            parameters.double_get(maxOffset, STRINGS[49], 100000.0);
            parameters.double_get(maxTime, STRINGS[31], 100000.0);
            parameters.double_get(layerVelocity1, STRINGS[29], 300.0);
            parameters.double_get(layerVelocity2, STRINGS[54], 300.0);
            parameters.double_get(layerVelocity3, STRINGS[10], 300.0);
            parameters.double_get(depth1, STRINGS[26], 3000.0);
            parameters.double_get(depth2, STRINGS[28], 5000.0);
            parameters.double_get(depth3, STRINGS[2], 7000.0);
            parameters.double_get(depth4, STRINGS[3], 9000.0);

            editorTabs = new JTabbedPane();
            GridLayoutWidget geometryTab = new GridLayoutWidget(3, null);

            int row = 0;
            geometryTab.addSimple(row++, traceCountLabel, traceCount);
            geometryTab.addSimple(row++, sampleCountLabel, sampleCount);
            geometryTab.addSimple(row++, sampleIntervalLabel, sampleInterval);
            geometryTab.addSimple(row++, xSpacingLabel, xSpacing);
            geometryTab.addSimple(row++, xRangeLabel, xRange);
            geometryTab.addSimple(row++, ySpacingLabel, ySpacing);
            geometryTab.addSimple(row++, yRangeLabel, yRange);
            geometryTab.addSimple(row++, spacerLabel, spacerLabel);
            geometryTab.addSimple(row++, maxOffsetLabel, maxOffset);
            geometryTab.addSimple(row++, maxTimeLabel, maxTime);
            editorTabs.add(geometryTab, STRINGS[4]);
            LinearLayoutWidget modelWidget = LinearLayoutWidget.vert(3, null);
            boolean refract = parameters.bool_get(STRINGS[48]);
            checkBox.setSelected(refract);
            double refractionRadius = parameters.double_get(STRINGS[8], 2000.0);
            radiusField = new JTextField(Double.toString(refractionRadius));
            radiusField.addActionListener(this);
            modelWidget.addHorzPair(checkBox, 0, new JLabel(STRINGS[5]), 10);
            modelWidget.addHorzPair(new JLabel(STRINGS[52]), 0, radiusField, 10);
            GridLayoutWidget velocities = modelWidget.createGridLayoutWidget(0, null, 0);
            row = 0;
            velocities.addSimple(row++, layerVelocity1Label, layerVelocity1);
            velocities.addSimple(row++, layerVelocity2Label, layerVelocity2);
            velocities.addSimple(row++, layerVelocity3Label, layerVelocity3);
            velocities.addSimple(row++, spacerLabel, spacerLabel);
            velocities.addSimple(row++, depth1Label, depth1);
            velocities.addSimple(row++, depth2Label, depth2);
            velocities.addSimple(row++, depth3Label, depth3);
            velocities.addSimple(row++, depth4Label, depth4);

            editorTabs.add(modelWidget, STRINGS[56]);



        } catch (Exception e) { ExceptionMonitor.add(e); throw e; }

        if (flags != null) {
            RefractionModel.reset(new RefractionModel[4]);
        }

        return editorTabs;

    }

    @Override
    public void getParametersFromWidget() {

        try {

            storeParameters(false);

        } catch (Exception e) { ExceptionMonitor.add(e); }

    }

    /**
     * @return 0 to 100.
     */
    @Override
    public double percentDone() {

         if (creator != null) return (100.0 * shotIndex / (0.01 + creator.shotCount()));

         return 0.0;

    }

    /**
     * Faux work.
     * @param ensemble Input ensemble.
     */
    protected void work(Ensemble ensemble) throws Exception {

        try {

            currentEnsemble = ensemble;

        } catch (Exception e) { ExceptionMonitor.add(e); workOk = false; errorMessage = e.getMessage(); }

    }

    /**
     * @return one state data output thread.
     */
    public int outputCount() { return 1; }

    /**
     * @param i output identifier.
     * @return true if valid.
     */
    public boolean outputValid(int i) throws Exception {

        try {

            if (i != 0) return false;

            return (currentEnsemble != null);

        } catch (Exception e) { throw e; }

    }

    /**
     * Fetch name of state data output thread
     * @param i state data output thread index.
     * @return name.
     */
    public String outputName(int i) throws Exception {

        try {

            if (i == 0) return STRINGS[13];

        } catch (Exception e) { throw e; }

        return STRINGS[57];

    }

    /**
     * Return state data.
     * @return state data.
     */
    @Override
    public Ensemble output(int index) throws Exception {

        try {

            if (index == 0) return currentEnsemble;

        } catch (Exception e) { throw e; }

        return null;

    }

    public void reloadEditorWidgetFromParams() {


    }


    /**
     * Handle an action on the radius field
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        try {

            getParametersFromWidget();
            broadcast(this, STRINGS[6]);

        } catch (Exception ex) { ExceptionMonitor.add(ex); }

    }

    @Override
    public void insertUpdate(DocumentEvent e) {

        try {

            storeParameters(false);

        } catch (Exception ex) { ExceptionMonitor.add(ex); }

    }
    @Override
    public void removeUpdate(DocumentEvent e) {

        try {

            storeParameters(false);

        } catch (Exception ex) { ExceptionMonitor.add(ex); }

    }
    @Override
    public void changedUpdate(DocumentEvent e) {

        try {

            storeParameters(false);

        } catch (Exception ex) { ExceptionMonitor.add(ex); }

    }

    public void storeParameters(boolean doSignal) {

        try {

            if (editorTabs == null) return;

            int tracesPerShot = Tools_Widget.extractInteger(traceCount, 1000, 1, 1000000);
            int sampleCntPerTrace = Tools_Widget.extractInteger(sampleCount, 2000, 1, 3000000);
            int sampleInt = Tools_Widget.extractInteger(sampleInterval, 500, 1, 10000000);
            double x_spacing = Tools_Widget.extractDouble(xSpacing, 100.0, 1, 1000);
            double x_range = Tools_Widget.extractDouble(xRange, 800.0, 1, 10000);
            double y_spacing = Tools_Widget.extractDouble(ySpacing, 100.0, 1, 1000);
            double y_range = Tools_Widget.extractDouble(yRange, 800.0, 1, 10000);
            double maxOff = Tools_Widget.extractDouble(maxOffset, 100000.0, 0, Double.MAX_VALUE);
            double maxT = Tools_Widget.extractDouble(maxTime, 100000.0, 0, Double.MAX_VALUE);
            double lv1 = Tools_Widget.extractDouble(layerVelocity1, 300.0, 1, 1E8);
            double lv2 = Tools_Widget.extractDouble(layerVelocity2, 300.0, 1, 1E8);
            double lv3 = Tools_Widget.extractDouble(layerVelocity3, 300.0, 1, 1E8);
            double dp1 = Tools_Widget.extractDouble(depth1, 3000.0, 50, 1E6);
            double dp2 = Tools_Widget.extractDouble(depth2, 5000.0, dp1 +1, 1E6);
            double dp3 = Tools_Widget.extractDouble(depth3, 7000.0, dp2 +1, 1E6);
            double dp4 = Tools_Widget.extractDouble(depth4, 9000.0, dp3 +1, 1E6);

            ParameterTree tree = parameters;
            tree.int_put(STRINGS[20], tracesPerShot);
            parameters.int_put(STRINGS[59], sampleCntPerTrace);
            parameters.int_put(STRINGS[60], sampleInt);
            parameters.double_put(STRINGS[32], x_spacing);
            parameters.double_put(STRINGS[37], x_range);
            parameters.double_put(STRINGS[39], y_spacing);
            parameters.double_put(STRINGS[35], y_range);
            parameters.double_put(STRINGS[53], maxOff);
            parameters.double_put(STRINGS[7], maxT);
            boolean refract = checkBox.isSelected();
            parameters.bool_put(STRINGS[51], refract);
            double refractionRadius = Tools_Widget.extractDouble(radiusField, 2000.0, 0, 20000);
            parameters.double_put(STRINGS[46], refractionRadius);
            parameters.double_put(STRINGS[43], lv1);
            parameters.double_put(STRINGS[62], lv2);
            parameters.double_put(STRINGS[47], lv3);
            parameters.double_put(STRINGS[36], dp1);
            parameters.double_put(STRINGS[63], dp2);
            parameters.double_put(STRINGS[58], dp3);
            parameters.double_put(STRINGS[44], dp4);

            if (doSignal) broadcast(this, STRINGS[38]);

        } catch (Exception e) { ExceptionMonitor.add(e); }

    }

}
