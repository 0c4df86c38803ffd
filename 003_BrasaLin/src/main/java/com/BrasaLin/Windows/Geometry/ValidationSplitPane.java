package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryFeatureLoader;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.ASCII.AsciiHeaderFormat;
import com.BrasaLin.Windows.Shared.RadioButtonPanel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;

public class ValidationSplitPane extends JSplitPane implements GenericObjectListener.Listener, ActionListener {

    protected GeometryFeatureLoader model;
    protected JButton button;
    protected LinearLayoutWidget leftPanel;
    protected LinearLayoutWidget rightPanel;
    protected RadioButtonPanel firstCheck;
    protected RadioButtonPanel secondCheck;
    protected Color okColor = new Color(200, 255, 200);
    protected Color failColor = new Color(255, 200, 200);
    protected Color neutralColor = Color.LIGHT_GRAY;

    protected ArrayList<CheckRow> rows = new ArrayList<>();

    private static final String[] strings;

    // Decodes the string table used for labels and row lookups.
    static {
        String[] decoded = new String[48];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u000e';
        int pos = -1;
        outer:
        while (true) {
            int seed = 81;
            pos++;
            if (pos + chunkLength > data.length()) break;
            String chunk = data.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int idx = 0; idx < chars.length; idx++) {
                    int mask;
                    switch (idx % 7) {
                        case 0:
                            mask = 75;
                            break;
                        case 1:
                            mask = 35;
                            break;
                        case 2:
                            mask = 110;
                            break;
                        case 3:
                            mask = 111;
                            break;
                        case 4:
                            mask = 78;
                            break;
                        case 5:
                            mask = 5;
                            break;
                        default:
                            mask = 34;
                            break;
                    }
                    chars[idx] = (char) (chars[idx] ^ (seed ^ mask));
                }
                String value = new String(chars).intern();
                if (stage == 0) {
                    decoded[count++] = value;
                    if ((pos += chunkLength) < dataLength) {
                        chunkLength = data.charAt(pos);
                    } else {
                        break outer;
                    }
                } else {
                    decoded[count++] = value;
                    if ((pos += chunkLength) < dataLength) {
                        chunkLength = data.charAt(pos);
                        continue outer;
                    }
                    data = "";
                    dataLength = data.length();
                    chunkLength = '\u0017';
                    pos = -1;
                }
                seed = 37;
                pos++;
                chunk = data.substring(pos, pos + chunkLength);
                stage = 0;
            }
        }
        strings = decoded;
    }

    public ValidationSplitPane(GeometryFeatureLoader loader) {
        super(JSplitPane.HORIZONTAL_SPLIT);
        try {
		                model = loader;
		                leftPanel = LinearLayoutWidget.vert(3, null);
		                rightPanel = LinearLayoutWidget.vert(3, null);
		                buildLayout();
		                setLeftComponent(leftPanel);
		                setRightComponent(rightPanel);
		                validateFirst();
		                validateSecond();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    protected JComponent createSpacer(LinearLayoutWidget panel) {
        try {



		                LinearLayoutWidget spacerPanel = LinearLayoutWidget.vert(0, null);
		                spacerPanel.addStretch(10);
		                return spacerPanel;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected CheckRow findRow(String section, String key) {
        try {
		    Iterator<CheckRow> iterator = rows.iterator();
		    do {
		        if (!iterator.hasNext()) {
		            return null;
		        }
		        CheckRow row = iterator.next();
		        if (row.section.equalsIgnoreCase(section) && row.key.equalsIgnoreCase(key)) {
		            return row;
		        }
		    } while (iterator.hasNext());
		    return null;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }
    protected void addFirstCheck() {
        try {



		                firstCheck = new RadioButtonPanel(LinearLayoutWidget.Direction.Vertical, strings[2], strings[35], strings[28], strings[41]);
		                firstCheck.getListeners().addListener(this);
		                leftPanel.addComponent(firstCheck, 0);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void addSecondCheck() {
        try {



		                secondCheck = new RadioButtonPanel(LinearLayoutWidget.Direction.Vertical, strings[9], strings[17], strings[14], strings[41]);
		                secondCheck.getListeners().addListener(this);
		                leftPanel.addComponent(secondCheck, 0);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    protected void buildRows() {
        try {



		                AsciiHeaderFormat firstLayerGap = model.getAsciiFile(GeometryFeatureLoader.FIRST_LAYER_GAP_FILE);
		                AsciiHeaderFormat gapOutput = model.getAsciiFile(GeometryFeatureLoader.GAP_OUTPUT_FILE);
		                AsciiHeaderFormat layerData = model.getAsciiFile(GeometryFeatureLoader.LAYER_DATA_FILE);

		                GridLayoutWidget influenceParams = leftPanel.createGridLayoutWidget(0, strings[11], 0);
		                int paramRowIndex = 0;
		                influenceParams.addSimple(paramRowIndex++, new JLabel(" "), new JLabel(strings[38], JLabel.CENTER), new JLabel(strings[31], JLabel.CENTER));

		                CheckRow aveSampling = new CheckRow(gapOutput, strings[29], strings[21], influenceParams, paramRowIndex++, rows);
		                CheckRow minSampling = new CheckRow(gapOutput, strings[22], strings[24], influenceParams, paramRowIndex++, rows);
		                CheckRow maxSampling = new CheckRow(gapOutput, strings[22], strings[8], influenceParams, paramRowIndex++, rows);

		                GridLayoutWidget layerParams = leftPanel.createGridLayoutWidget(0, strings[36], 0);
		                paramRowIndex = 0;
		                layerParams.addSimple(paramRowIndex++, new JLabel(" "), new JLabel(strings[32], JLabel.CENTER), new JLabel(strings[7], JLabel.CENTER));

		                CheckRow reffl = new CheckRow(layerData, strings[26], strings[39], layerParams, paramRowIndex++, rows);
		                CheckRow mid0reff = new CheckRow(layerData, strings[10], strings[41], layerParams, paramRowIndex++, rows);
		                CheckRow mid0d200 = new CheckRow(layerData, strings[10], strings[19], layerParams, paramRowIndex++, rows);

		                GridLayoutWidget geometryParams = leftPanel.createGridLayoutWidget(0, strings[42], 0);
		                paramRowIndex = 0;
		                geometryParams.addSimple(paramRowIndex++, new JLabel(" "), new JLabel(strings[32], JLabel.CENTER), new JLabel(strings[7], JLabel.CENTER));

		                CheckRow layerNo = new CheckRow(firstLayerGap, strings[4], strings[40], geometryParams, paramRowIndex++, rows);
		                CheckRow collarBottomHeight = new CheckRow(firstLayerGap, strings[20], strings[0], geometryParams, paramRowIndex++, rows);
		                CheckRow collarTopHeight = new CheckRow(firstLayerGap, strings[20], strings[30], geometryParams, paramRowIndex++, rows);
		                CheckRow rollerPlaneArea = new CheckRow(firstLayerGap, strings[20], strings[45], geometryParams, paramRowIndex++, rows);
		                CheckRow hingePlaneArea = new CheckRow(firstLayerGap, strings[20], strings[27], geometryParams, paramRowIndex++, rows);
		                CheckRow hubCapRadius = new CheckRow(firstLayerGap, strings[20], strings[3], geometryParams, paramRowIndex++, rows);
		                CheckRow rollerPlaneRadius = new CheckRow(firstLayerGap, strings[20], strings[5], geometryParams, paramRowIndex++, rows);
		                CheckRow hingePlaneRadius = new CheckRow(firstLayerGap, strings[20], strings[1], geometryParams, paramRowIndex++, rows);
		                CheckRow roff = new CheckRow(firstLayerGap, strings[20], strings[12], geometryParams, paramRowIndex++, rows);
		                CheckRow raxi = new CheckRow(firstLayerGap, strings[20], strings[47], geometryParams, paramRowIndex++, rows);
		                CheckRow h = new CheckRow(firstLayerGap, strings[20], strings[13], geometryParams, paramRowIndex++, rows);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    protected boolean validateSecond() {
        try {



		                boolean washersRequested = (secondCheck.getSelectedIndex() == 0);
		                boolean collarsRequested = (secondCheck.getSelectedIndex() == 0 || secondCheck.getSelectedIndex() == 1);

		                int failCount = 0;

		                boolean genericBody = true;
		                boolean layerProperties = collarsRequested;
		                boolean fieldData = true;

		                if (!findRow(strings[10], strings[41]).update(genericBody))
		                    failCount++;
		                if (!findRow(strings[10], strings[39]).update(layerProperties))
		                    failCount++;
		                if (!findRow(strings[10], strings[19]).update(washersRequested))
		                    failCount++;
		                if (!findRow(strings[20], strings[18]).update(layerProperties))
		                    failCount++;
		                if (!findRow(strings[20], strings[43]).update(washersRequested))
		                    failCount++;
		                if (!findRow(strings[20], strings[46]).update(fieldData))
		                    failCount++;
		                if (!findRow(strings[20], strings[15]).update(fieldData))
		                    failCount++;
		                if (!findRow(strings[20], strings[33]).update(fieldData))
		                    failCount++;
		                if (!findRow(strings[20], strings[34]).update(fieldData))
		                    failCount++;
		                if (!findRow(strings[20], strings[44]).update(fieldData))
		                    failCount++;

		                return failCount == 0;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }
    protected boolean validateFirst() {
        try {



		                boolean washersRequested = (firstCheck.getSelectedIndex() == 0);
		                boolean collarsRequested = (firstCheck.getSelectedIndex() == 0 || firstCheck.getSelectedIndex() == 1);

		                int failCount = 0;

		                boolean genericBody = true;
		                boolean layerProperties = collarsRequested;

		                if (!findRow(strings[22], strings[41]).update(genericBody))
		                    failCount++;
		                if (!findRow(strings[22], strings[39]).update(layerProperties))
		                    failCount++;
		                if (!findRow(strings[22], strings[19]).update(washersRequested))
		                    failCount++;
		                if (!findRow(strings[20], strings[6]).update(genericBody))
		                    failCount++;
		                if (!findRow(strings[20], strings[16]).update(genericBody))
		                    failCount++;
		                if (!findRow(strings[20], strings[23]).update(layerProperties))
		                    failCount++;
		                if (!findRow(strings[20], strings[25]).update(washersRequested))
		                    failCount++;

		                return failCount == 0;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }
    protected void buildLayout() {
        try {



		                button = leftPanel.createButton(strings[37], this, 0);

		                addFirstCheck();
		                addSecondCheck();

		                buildRows();

		                leftPanel.addStretch(11);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    protected JComponent createSplitPane() {
        try {



		                JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		                return split;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }
    @Override
    public void handleGenericObjectListener(Object from, Object how) {
        try {



		                validateFirst();
		                validateSecond();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    @Override
    public void actionPerformed(ActionEvent evt) {
        try {



		                validateFirst();
		                validateSecond();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected class CheckRow {

        public AsciiHeaderFormat file;
        public JLabel statusLabel;
        public JLabel valueLabel;
        public String section;
        public String key;

        private static final String[] strings;

        // Decodes the status texts shown in each row.
        static {
            String[] decoded = new String[4];
            java.util.Arrays.fill(decoded, "");
            int count = 0;
            String data = "";
            int dataLength = data.length();
            char chunkLength = '\u0003';
            int pos = -1;
            outer:
            while (true) {
                int seed = 19;
                pos++;
                if (pos + chunkLength > data.length()) break;
                String chunk = data.substring(pos, pos + chunkLength);
                int stage = -1;
                while (true) {
                    char[] chars = chunk.toCharArray();
                    for (int idx = 0; idx < chars.length; idx++) {
                        int mask;
                        switch (idx % 7) {
                            case 0:
                                mask = 7;
                                break;
                            case 1:
                                mask = 66;
                                break;
                            case 2:
                                mask = 95;
                                break;
                            case 3:
                                mask = 41;
                                break;
                            case 4:
                                mask = 120;
                                break;
                            case 5:
                                mask = 120;
                                break;
                            default:
                                mask = 32;
                                break;
                        }
                        chars[idx] = (char) (chars[idx] ^ (seed ^ mask));
                    }
                    String value = new String(chars).intern();
                    if (stage == 0) {
                        decoded[count++] = value;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                        } else {
                            break outer;
                        }
                    } else {
                        decoded[count++] = value;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            continue outer;
                        }
                        data = "";
                        dataLength = data.length();
                        chunkLength = '\u0002';
                        pos = -1;
                    }
                    seed = 25;
                    pos++;
                    chunk = data.substring(pos, pos + chunkLength);
                    stage = 0;
                }
            }
            strings = decoded;
        }

        public CheckRow(AsciiHeaderFormat file, String section, String key, GridLayoutWidget params, int rowIndex,
                        ArrayList<CheckRow> rows) {
            boolean enabled = GeometryFlags.isInitialized();
            this.file = file;
            this.section = section;
            this.key = key;

            statusLabel = new JLabel("", JLabel.CENTER);
            valueLabel = new JLabel("", JLabel.CENTER);
            valueLabel.setOpaque(true);

            JLabel keyLabel = new JLabel(this.key, JLabel.RIGHT);
            params.addSimple(rowIndex, keyLabel, statusLabel, valueLabel);

            rows.add(this);
            if (!enabled) {
                RefractionModel.prepare(new RefractionModel[5]);
            }
        }

        public boolean update(boolean needed) {
            try {



		                if (needed) {
		                    statusLabel.setText(strings[0]);
		                    boolean value = file.hasKey(key);
		                    if (value) {
		                        valueLabel.setText(strings[3]);
		                        valueLabel.setBackground(okColor);
		                        return true;
		                    } else {
		                        valueLabel.setText(strings[1]);
		                        valueLabel.setBackground(failColor);
		                        return false;
		                    }
		                } else {
		                    statusLabel.setText(strings[2]);
		                    valueLabel.setText("");
		                    valueLabel.setBackground(neutralColor);
		                    return true;
		                }
            } catch (Exception e) {
                ExceptionMonitor.add(e);
                return false;
            }
        }

    }

}
