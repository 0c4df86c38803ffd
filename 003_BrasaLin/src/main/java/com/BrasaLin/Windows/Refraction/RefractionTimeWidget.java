/*
 * Computes a time value at every node of the shared grid for a user-entered frequency and draws
 * the result as a basemap plot. The constructor lays out a row with a label, the frequency field
 * and a compute button, then adds the plot panel below it. A button press runs actionPerformed,
 * which reads the frequency, fills the grid's value array by asking the shared time model at each
 * node's position, then rebuilds the plot layers and repaints. Exceptions are logged to
 * ExceptionMonitor.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.ExecutionFlags;
import com.BrasaLin.Refraction.ColumnLogger;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.PlotPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class RefractionTimeWidget extends LinearLayoutWidget implements ActionListener {

    protected PlotPanel plotWidget = new PlotPanel(false);
    protected JTextField frequencyField;
    protected JButton computeButton;
    private static final String[] labels;
    // Decodes the label table from its length-prefixed, XOR-masked form.
    static {
        String[] labelValues = new String[5];
        java.util.Arrays.fill(labelValues, "");
        int segmentStart = 0;
        String[] buffers = { "", "" };
        int[] firstLengths = { 4, 3 };
        int[] keys = { 66, 13 };
        for (int part = 0; part < buffers.length; part++) {
            String buffer = buffers[part];
            int segmentLength = firstLengths[part];
            int cursor = -1;
            while (true) {
                cursor++;
                if (cursor + segmentLength > buffer.length()) break;
                char[] segment = buffer.substring(cursor, cursor + segmentLength).toCharArray();
                for (int index = 0; index < segment.length; index++) {
                    int mask = index % 7 == 0 ? 25 : index % 7 == 1 ? 118 : index % 7 == 2 ? 54 : index % 7 == 3 ? 'w' : index % 7 == 4 ? ')' : index % 7 == 5 ? 21 : 'm';
                    segment[index] = (char) (segment[index] ^ (keys[part] ^ mask));
                }
                labelValues[segmentStart++] = new String(segment).intern();
                cursor += segmentLength;
                if (cursor >= buffer.length()) {
                    break;
                }
                segmentLength = buffer.charAt(cursor);
            }
        }
        labels = labelValues;
    }

    public RefractionTimeWidget() {
        super(Direction.Vertical, 0, null);
        // Created before the try block, so the field exists even if building the layout fails.
        frequencyField = new JTextField(labels[3]);
        try {
            LinearLayoutWidget layout = createLinearLayoutWidget(Direction.Horizontal, 3, null, 0);
            layout.addComponent(new JLabel(labels[2]), 0);

            frequencyField.setMinimumSize(new Dimension(200, 20));
            frequencyField.setPreferredSize(new Dimension(200, 20));
            layout.addComponent(frequencyField, 0);

            // Passing this as the listener routes button presses to actionPerformed.
            computeButton = layout.createButton(labels[1], this, 0);
            layout.addStretch(10);

            addComponent(plotWidget, 10);
            plotWidget.getCanvas().refresh();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Returns null after logging when the model or its database cannot be obtained, so callers
     * must check for null.
     */
    protected DatabaseConnection getConnection() {
        try {
            return RefractionModel.getInstance().getDatabase();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // When PathChooser.Abort.reasons returns non-null, the method returns before computing any
        // node, and the plot is left unchanged.
        String[] activeLabels = PathChooser.Abort.reasons();
        try {
            double frequency = Tools_Widget.extractDouble(frequencyField, 1000.0, 1.0, 30000.0);
            RefractionModel context = RefractionModel.getInstance();
            ExecutionFlags grid = context.getGrid();
            // Results go into this array indexed [inline][crossline], the same order as the loops
            // below.
            float[][] times = grid.getValues();
            for (int inline = 0; inline < grid.numInline(); inline++) {
                if (activeLabels != null) {
                    return;
                }
                for (int crossline = 0; crossline < grid.numCrossline(); crossline++) {
                    double inlinePos = grid.xAt(inline, crossline);
                    double crosslinePos = grid.yAt(inline, crossline);
                    try {
                        // Each node's position comes from the grid's xAt and yAt, and the
                        // frequency is narrowed to float for the call.
                        times[inline][crossline] = context.getTimeModel().getTime(inlinePos, crosslinePos, (float) frequency, true);
                        if (activeLabels != null) {
                            break;
                        }
                    } catch (Exception innerException) {
                        throw passThrough(innerException);
                    }
                }
                if (activeLabels != null) {
                    break;
                }
            }
            // Clearing first keeps repeated presses from stacking duplicate layers on the canvas.
            plotWidget.getCanvas().clearPaintables();
            plotWidget.getCanvas().addLayer(grid, -9999);
            plotWidget.getCanvas().addLayer(ColumnLogger.forName(labels[0]), -9999);
            plotWidget.getCanvas().addLayer(ColumnLogger.forName(labels[4]), -9999);
            plotWidget.getCanvas().getStyles().setLayerKind(ChartStyles.LayerKind.Basemap);
            plotWidget.getCanvas().refresh();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Returns its argument unchanged so the node loop can rethrow an exception to the outer catch,
     * which logs it.
     */
    private static Exception passThrough(Exception e) {
        return e;
    }
}
