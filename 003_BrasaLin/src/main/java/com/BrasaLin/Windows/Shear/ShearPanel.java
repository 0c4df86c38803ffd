package com.BrasaLin.Windows.Shear;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleRenderer;
import com.BrasaLin.Windows.Java2D.LabeledInput;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ShearPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener, ApplicationFrame, ItemListener, ChangeListener {
    protected FileChooserWidget rawTracesChooser, chooser_traceFile, outputChooser, markerChooser;
    protected JTextField angleXField, angleYField;
    protected JLabel firstFileStatus, secondFileStatus, thirdFileStatus, countLabel, summaryLabel;
    protected ShearModel model;
    protected String settingsPath;
    protected ParameterTree settings;
    protected SequenceWidget sequenceWidget;
    protected JComboBox<String> countCombo, indexCombo;
    protected EnsembleOptionsWidget ensembleViewer;
    protected EnsembleRenderer ensembleRenderer;
    protected int viewCount, pieceCount;
    protected JTextField positionField, windowSizeField;
    protected JSlider positionSlider;
    protected boolean updating;
    protected LabeledInput rangeWidget;
    protected PairPlot pairPlotFirstSecond, pairPlotFirstThird, pairPlotSecondThird;
    protected JTextField outputNameField;
    protected JButton browseButton, exportButton;
    protected JProgressBar progressBar;
    protected int pageIndex;
    private static final String[] STRINGS;

    // Decodes the packed string table: two pools, each made of length-prefixed segments.
    static {
        String[] decoded = new String[59];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char segmentLength = '\u0006';
        int position = -1;
        while (true) {
            position++;
            decoded[count++] = decode(packed.substring(position, position + segmentLength), 123);
            if ((position += segmentLength) < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            break;
        }
        packed = "";
        packedLength = "".length();
        segmentLength = '\u000e';
        position = -1;
        while (true) {
            position++;
            decoded[count++] = decode(packed.substring(position, position + segmentLength), 4);
            if ((position += segmentLength) < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            break;
        }
        STRINGS = decoded;
    }

    private static String decode(String segment, int seed) {
        char[] chars = segment.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 7) {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 49;
                    break;
                case 4:
                    key = 114;
                    break;
                case 5:
                    key = 114;
                    break;
                default:
                    key = 35;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (seed ^ key));
        }
        return new String(chars).intern();
    }

    @Override
    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public void setPageIndex(int value) {
        pageIndex = value;
    }

    public ShearPanel() {
        super(JSplitPane.HORIZONTAL_SPLIT);
        angleXField = new JTextField(STRINGS[39]);
        angleYField = new JTextField("");
        firstFileStatus = new JLabel("", JLabel.CENTER);
        secondFileStatus = new JLabel("", JLabel.CENTER);
        thirdFileStatus = new JLabel("", JLabel.CENTER);
        countLabel = new JLabel("", JLabel.CENTER);
        summaryLabel = new JLabel("", JLabel.CENTER);
        model = new ShearModel();
        settingsPath = "";
        settings = new ParameterTree();
        viewCount = 6;
        pieceCount = 4;
        positionField = new JTextField("");
        windowSizeField = new JTextField(STRINGS[16]);
        positionSlider = new JSlider();
        updating = false;
        outputNameField = new JTextField("");
        browseButton = new JButton(STRINGS[0]);
        exportButton = new JButton(STRINGS[50]);
        progressBar = new JProgressBar();
        pageIndex = 1;
        try {
            settingsPath = RefractionModel.getInstance().projectPath() + STRINGS[4];
            settings.read(settingsPath);
            setLeftComponent(buildLeftPane());
            setRightComponent(buildRightPane());
            rawTracesChooser.setPath(settings.string_get(STRINGS[27], ""));
            chooser_traceFile.setPath(settings.string_get(STRINGS[1], ""));
            outputChooser.setPath(settings.string_get(STRINGS[54], ""));
            markerChooser.setPath(settings.string_get(STRINGS[47], ""));
            angleXField.setText(settings.string_get(STRINGS[37], STRINGS[23]));
            angleYField.setText(settings.string_get(STRINGS[43], ""));
            refreshStatus();
            model.sequenceWorker.addListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected JComponent buildRightPane() {
        try {
            final JTabbedPane tabs = new JTabbedPane();
            tabs.addTab(STRINGS[28], buildDisplayPanel());
            return tabs;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected JComponent buildDisplayPanel() {
        try {
            LinearLayoutWidget widget_panel = LinearLayoutWidget.vert(0, null);
            LinearLayoutWidget row=widget_panel.createHorizontal(0, null, 0);
            row.addComponent(new JLabel(STRINGS[52]), 0);
            row.addComponent(windowSizeField, 2);
            row.addComponent(new JLabel(STRINGS[42]), 0);
            row.addComponent(positionField, 2);
            row.addComponent(positionSlider, 7);
            positionField.addActionListener(this);
            windowSizeField.addActionListener(this);
            positionSlider.addChangeListener(this);
            ensembleRenderer = new EnsembleRenderer(viewCount);
            ensembleRenderer.setPieceCount(pieceCount);
            ensembleRenderer.setPieceMode(0, 1);
            ensembleRenderer.setOptions(ensembleViewer);
            widget_panel.addComponent(ensembleRenderer, 10);
            return widget_panel;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected JComponent buildLeftPane() {
        try {
            final JTabbedPane tabs = new JTabbedPane();
            tabs.addTab(STRINGS[33], buildFilePanel());
            sequenceWidget = new SequenceWidget(STRINGS[2], EnsembleWorker_Sequence.SequenceType.Interactive);
            model.sequenceWorker = sequenceWidget.syncAndGetWorker();
            tabs.addTab(STRINGS[13], sequenceWidget);
            tabs.addTab(STRINGS[25], buildEnsemblePanel());
            tabs.addTab(STRINGS[5], buildTracePanel());
            return tabs;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected JComponent buildTracePanel() {
        try {
            final LinearLayoutWidget widget_panel = LinearLayoutWidget.vert(0, null);
            pairPlotFirstSecond = new PairPlot();
            pairPlotFirstThird = new PairPlot();
            pairPlotSecondThird = new PairPlot();
            widget_panel.addComponent(pairPlotFirstSecond, 5);
            widget_panel.addComponent(pairPlotFirstThird, 5);
            widget_panel.addComponent(pairPlotSecondThird, 5);
            return widget_panel;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected JComponent buildEnsemblePanel() {
        try {
            final LinearLayoutWidget widget_panel = LinearLayoutWidget.vert(0, null);
            ensembleViewer = new EnsembleOptionsWidget(STRINGS[58]);
            ensembleViewer.getListener().addListener(this);
            widget_panel.addComponent(ensembleViewer, 0);
            countCombo = new JComboBox<String>();
            countCombo.addItem(STRINGS[48]);
            for (int i = 1; i < 5; ++i) {
                countCombo.addItem(Integer.toString(i));
            }
            countCombo.setSelectedIndex(1);
            countCombo.addItemListener(this);
            indexCombo = new JComboBox<String>();
            indexCombo.addItem(STRINGS[18]);
            for (int i = 1; i <= 4; ++i) {
                indexCombo.addItem(String.format(STRINGS[3], i));
            }
            indexCombo.setSelectedIndex(1);
            indexCombo.addItemListener(this);
            GridLayoutWidget grid = new GridLayoutWidget(0, STRINGS[29]);
            grid.addSimple(1, new JLabel(STRINGS[19]), countCombo);
            grid.addSimple(2, new JLabel(STRINGS[30]), indexCombo);
            widget_panel.addComponent(grid, 0);
            rangeWidget = new LabeledInput(STRINGS[14], STRINGS[8]);
            rangeWidget.getListener().addListener(this);
            rangeWidget.setRange(-70.0, 100.0);
            widget_panel.addComponent(rangeWidget, 0);
            widget_panel.addStretch(9);
            Tools_FontChanger.changeSizeOfFont(widget_panel, -2, null, true, true);
            return widget_panel;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void itemStateChanged(final ItemEvent e) {
        try {
            final int filter = this.countCombo.getSelectedIndex();
            final int modifier = this.indexCombo.getSelectedIndex();
            for (int i = 0; i < this.pieceCount; ++i) {
                this.ensembleRenderer.setPieceMode(i, modifier);
                this.ensembleRenderer.filterIndex = filter;
            }
            this.ensembleRenderer.refreshPieces();
        } catch (Exception ee) {
            ExceptionMonitor.add(ee);
        }
    }
    protected JComponent buildFilePanel() {
        try {
            LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);
            rawTracesChooser = new FileChooserWidget(false, true, 0, STRINGS[26], this);
            chooser_traceFile = new FileChooserWidget(false, true, 0,
                    STRINGS[32], this);
            outputChooser = new FileChooserWidget(false, true, 0, STRINGS[15], this);
            markerChooser = new FileChooserWidget(false, false, 0, STRINGS[9], this);
            panel.addComponent(rawTracesChooser, 0);
            panel.addComponent(chooser_traceFile, 0);
            panel.addComponent(outputChooser, 0);
            panel.addComponent(markerChooser, 0);
            GridLayoutWidget grid = panel.createGridLayoutWidget(0, STRINGS[21], 0);
            int i = 0;
            grid.addSimple(i++, new JLabel(STRINGS[10]), firstFileStatus);
            grid.addSimple(i++, new JLabel(STRINGS[34]), secondFileStatus);
            grid.addSimple(i++, new JLabel(STRINGS[31]), thirdFileStatus);
            grid.addSimple(i++, new JLabel(STRINGS[36]), countLabel);

            panel.addComponent(summaryLabel, 0);
            summaryLabel.setBorder(BorderFactory.createRaisedBevelBorder());

            String s = STRINGS[44];
            grid = panel.createGridLayoutWidget(0, s, 0);
            i = 0;
            grid.addSimple(i++, new JLabel(STRINGS[38]), angleXField);
            grid.addSimple(i++, new JLabel(STRINGS[53]), angleYField);
            angleXField.addActionListener(this);
            angleYField.addActionListener(this);

            LinearLayoutWidget vertical = panel.createVertical(0, STRINGS[55], 0);
            LinearLayoutWidget row = vertical.createHorizontal(0, null, 0);
            row.addComponent(new JLabel(STRINGS[35]), 0);
            row.addComponent(outputNameField, 10);
            browseButton = row.createButton(STRINGS[41], this, 0);
            outputNameField.setText(STRINGS[56]);
            row = vertical.createHorizontal(0, null, 0);
            row.addComponent(progressBar, 10);
            exportButton = row.createButton(STRINGS[20], this, 0);
            panel.addStretch(9);

            Tools_FontChanger.changeSizeOfFont(panel, -2, null, true, true);

            return panel;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void refreshStatus() {
        try {
            summaryLabel.setText("");

            model.firstEnsemble.traces.clearTraces(false);
            model.secondEnsemble.traces.clearTraces(false);
            model.thirdEnsemble.traces.clearTraces(false);
            ensembleRenderer.setEnsemble(0, model.firstEnsemble.traces);
            ensembleRenderer.setEnsemble(1, model.secondEnsemble.traces);
            ensembleRenderer.setEnsemble(2, model.thirdEnsemble.traces);
            model.filesReady = false;
            model.firstFile.setFileName(rawTracesChooser.getPath(), false);
            model.secondFile.setFileName(chooser_traceFile.getPath(), false);
            model.thirdFile.setFileName(outputChooser.getPath(), false);
            model.markerFile.setOpenFileName(markerChooser.getPath());
            settings.string_put(STRINGS[17], rawTracesChooser.getPath());
            settings.string_put(STRINGS[46], chooser_traceFile.getPath());
            settings.string_put(STRINGS[11], outputChooser.getPath());
            settings.string_put(STRINGS[24], markerChooser.getPath());
            settings.save(this.settingsPath);
            if (model.secondFile.isFileOK()) {
                secondFileStatus.setText(Integer.toString((int) model.secondFile.traceCount()) + STRINGS[7]);
                secondFileStatus.setForeground(Color.blue);
            } else {
                secondFileStatus.setText(STRINGS[57]);
                secondFileStatus.setForeground(Color.red);
            }
            if (model.thirdFile.isFileOK()) {
                thirdFileStatus.setText(Integer.toString((int) model.thirdFile.traceCount()) + STRINGS[22]);
                thirdFileStatus.setForeground(Color.blue);
            } else {
                thirdFileStatus.setText(STRINGS[45]);
                thirdFileStatus.setForeground(Color.red);
            }
            if (model.firstFile.isFileOK()) {
                firstFileStatus.setText(Integer.toString((int) model.firstFile.traceCount()) + STRINGS[22]);
                firstFileStatus.setForeground(Color.blue);
            } else {
                firstFileStatus.setText(STRINGS[45]);
                firstFileStatus.setForeground(Color.red);
            }
            model.filesReady = (model.firstFile.isFileOK() && model.secondFile.isFileOK() && model.thirdFile.isFileOK());
            if (!model.filesReady) {
                summaryLabel.setText(STRINGS[12]);
                summaryLabel.setForeground(Color.red);
                this.updateInputState();
                this.ensembleRenderer.rescale();
                this.ensembleRenderer.relayout();
                return;
            }
            model.filesReady = (model.firstFile.traceCount() == model.secondFile.traceCount() && model.firstFile.traceCount() == model.thirdFile.traceCount());
            if (!model.filesReady) {
                summaryLabel.setText(STRINGS[51]);
                summaryLabel.setForeground(Color.red);
                this.updateInputState();
                this.ensembleRenderer.rescale();
                this.ensembleRenderer.relayout();
                return;
            }
            summaryLabel.setText(STRINGS[49]);
            summaryLabel.setForeground(Color.blue);
            this.updateInputState();
            positionSlider.setValue(1);
            positionSlider.setMinimum(1);
            positionSlider.setMaximum((int) model.thirdFile.traceCount());
            positionField.setText("");
            this.updateEnsemble();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void updateEnsemble() {
        try {
            ensembleRenderer.reset();
            final int n = Tools_Widget.extractInteger(this.windowSizeField, 100, 10, 1000);
            final int position = Tools_Widget.extractInteger(this.positionField, 1, 1, 100000000);
            double x = Tools_Widget.extractDouble(angleXField, 90.0, -360.0, 360.0);
            double y = Tools_Widget.extractDouble(angleYField, 90.0, -360.0, 360.0);
            settings.double_put(STRINGS[40], x);
            settings.double_put(STRINGS[6], y);
            settings.save(settingsPath);
            x = Math.PI * x / 180.0;
            y = Math.PI * y / 180.0;
            model.angleX = x;
            model.angleY = y;
            model.compute(ensembleRenderer, position, n);
            try {
                pairPlotFirstSecond.setTraces(model.firstEnsemble.traces.trace(0), model.secondEnsemble.traces.trace(0));
                pairPlotFirstThird.setTraces(model.firstEnsemble.traces.trace(0), model.thirdEnsemble.traces.trace(0));
                pairPlotSecondThird.setTraces(model.secondEnsemble.traces.trace(0), model.thirdEnsemble.traces.trace(0));
            } catch (Exception eee) {
                eee.printStackTrace();
            }
            this.ensembleRenderer.rescale();
            this.ensembleRenderer.relayout();
            this.ensembleRenderer.redraw();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void updateInputState() {
        try {
            positionSlider.setEnabled(model.filesReady);
            positionField.setEnabled(model.filesReady);
            windowSizeField.setEnabled(model.filesReady);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        try {
            if (e.getSource() != positionSlider) {
                return;
            }
            if (updating) {
                return;
            }
            int position = positionSlider.getValue();
            positionField.setText(Integer.toString(position));
            this.updateEnsemble();
        } catch (Exception ee) {
            ExceptionMonitor.add(ee);
        }
    }

    protected void runExport() {
        try {
            model.outputName = outputNameField.getText();
            model.export(progressBar);
        } catch (Exception ee) {
            ExceptionMonitor.add(ee);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == exportButton) {
                runExport();
                return;
            } else if (e.getSource() == browseButton) {
                String fileName0 = Tools_Chooser.getFileName();
                if (fileName0 != null) {
                    outputNameField.setText(fileName0);
                }
            }
            if (e.getSource() == positionField) {
                int position = Tools_Widget.extractInteger(this.positionField, 1, 1, (int) model.thirdFile.traceCount() - 2);
                positionSlider.setValue(position);
                this.updateEnsemble();
            } else if (e.getSource() == positionField) {
                this.updateEnsemble();
            } else if (e.getSource() == windowSizeField) {
                this.updateEnsemble();
            }
        } catch (Exception eee) {
            eee.printStackTrace();
        }
    }

    public void handleGenericObjectListener(Object sender, Object parameter) {
        try {
            boolean files_changed = false;
            if (sender == chooser_traceFile || sender == outputChooser || sender == rawTracesChooser || sender == markerChooser) {
                files_changed = true;
            }
            if (files_changed) {
                refreshStatus();
            } else if (sender == model.sequenceWorker) {
                if (model.sequenceWorker.state.active) {
                    updateEnsemble();
                }
            } else {
                if (sender == ensembleViewer) {
                    updateEnsemble();
                } else if (sender == rangeWidget) {
                    this.ensembleRenderer.setRange(rangeWidget.getMode(), this.rangeWidget.getMinimum(), this.rangeWidget.getMaximum());
                    try {
                        pairPlotFirstSecond.setRange(this.rangeWidget.getMinimum(), this.rangeWidget.getMaximum());
                        pairPlotFirstThird.setRange(this.rangeWidget.getMinimum(), this.rangeWidget.getMaximum());
                        pairPlotSecondThird.setRange(this.rangeWidget.getMinimum(), this.rangeWidget.getMaximum());
                    } catch (Exception eee) {
                        eee.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
