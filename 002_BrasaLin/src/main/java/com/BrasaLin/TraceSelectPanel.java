/*
 * Settings panel that stores a trace-selection range in a ParameterTree and applies it to
 * ensembles. The constructor lays out min and max fields, the intervalRadio/valueRadio pair and an
 * enable box, then fills them from stored parameters. actionPerformed writes the widgets back as
 * ints or doubles and broadcasts to the listener. applySelection later reads the same four keys
 * and deselects traces whose header value falls outside the range. Config2.mode is read at each
 * call and changes which path each method takes.
 */
package com.BrasaLin;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener.Listener;
import com.SoldeBex.Tools.Tools_Widget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class TraceSelectPanel extends BaseSelectPanel implements ActionListener {
    /**
     * Six entries filled in order by the static block: indices 0 to 4 label widgets, and 5 is the
     * default dictionary key and entry name in applySelection.
     */
    private static final String[] strings;

    protected JRadioButton intervalRadio;
    protected JRadioButton valueRadio;
    protected ButtonGroup radioGroup;
    protected JTextField minField;
    protected JTextField maxField;
    protected JCheckBox enabledBox;
    /**
     * enabledKey stores whether intervalRadio is selected, minKey and maxKey hold the bounds, and
     * checkKey holds the enable box state.
     */
    protected String enabledKey;
    protected String minKey;
    protected String maxKey;
    protected String checkKey;

    public TraceSelectPanel(String path, int order, ParameterTree tree, Listener listener,
                            String title, String description, String key, String prefix,
                            String minDefaultKey, String maxDefaultKey, String otherKey, String checkDefaultKey) {
        super(path, order, tree, listener, title, description, key, prefix);
        this.intervalRadio = new JRadioButton(strings[1]);
        this.valueRadio = new JRadioButton(strings[0]);
        this.radioGroup = new ButtonGroup();
        this.minField = new JTextField("");
        this.maxField = new JTextField("");
        this.enabledBox = new JCheckBox(strings[3]);
        int mode = Config2.mode;

        try {
            // The parameters shift onto the fields: minDefaultKey becomes enabledKey,
            // maxDefaultKey becomes minKey, and otherKey becomes maxKey.
            this.enabledKey = minDefaultKey;
            this.minKey = maxDefaultKey;
            this.maxKey = otherKey;
            this.checkKey = checkDefaultKey;

            this.radioGroup.add(this.intervalRadio);
            this.radioGroup.add(this.valueRadio);

            // row is post-incremented, so the four widget pairs take consecutive rows.
            addSimple(row++, new JLabel(strings[2]), this.minField);
            addSimple(row++, new JLabel(strings[4]), this.maxField);
            addSimple(row++, this.intervalRadio, this.valueRadio);
            addSimple(row++, this.enabledBox, new JLabel(" "));

            boolean checked = this.parameters.bool_get(this.checkKey, false);
            this.enabledBox.setSelected(checked);

            // enabledKey defaults to true, so with mode 0 a fresh tree shows integer bounds with
            // intervalRadio selected.
            boolean active = this.parameters.bool_get(this.enabledKey, true);
            if (mode == 0 && active) {
                this.intervalRadio.setSelected(true);
                int minVal = this.parameters.int_get(this.minKey, 0);
                int maxVal = this.parameters.int_get(this.maxKey, 0);
                this.minField.setText(Integer.toString(minVal));
                this.maxField.setText(Integer.toString(maxVal));
            } else {
                // With mode nonzero, no radio is selected here and the bounds are shown as
                // doubles, for example "0.0" rather than "0".
                if (mode == 0) {
                    this.valueRadio.setSelected(true);
                }
                double minVal = this.parameters.double_get(this.minKey, 0.0);
                double maxVal = this.parameters.double_get(this.maxKey, 0.0);
                this.minField.setText(Double.toString(minVal));
                this.maxField.setText(Double.toString(maxVal));
            }

            // Enter in either field and clicks on the box or a radio all reach actionPerformed,
            // which rewrites every key at once.
            this.minField.addActionListener(this);
            this.maxField.addActionListener(this);
            this.enabledBox.addActionListener(this);
            this.intervalRadio.addActionListener(this);
            this.valueRadio.addActionListener(this);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Only narrows an existing selection: a trace stays selected if it already was and its header
     * value lies in the closed range [min, max]. It does nothing for a null ensemble or when
     * checkKey is false.
     */
    public void applySelection(Ensemble ensemble) {
        int mode = Config2.mode;
        try {
            if (ensemble == null) return;
            if (!this.parameters.bool_get(this.checkKey, false)) return;

            // dictKeyParam and entryNameParam are inherited, and strings[5] is the default for
            // both.
            String dictKey = this.parameters.string_get(this.dictKeyParam, strings[5]);
            String entryName = this.parameters.string_get(this.entryNameParam, strings[5]);
            int headerIndex;
            boolean found = ensemble.dictionary().containsEntry(dictKey, entryName);
            if (mode != 0) {
                headerIndex = found ? 1 : 0;
            } else if (found) {
                headerIndex = ensemble.dictionary().getEntryIndex(dictKey, entryName);
            } else {
                // With mode 0, an ensemble whose dictionary lacks the entry is left untouched.
                return;
            }

            // Integer path: with min 10 and max 20, values 10, 15 and 20 keep their flag, while 9
            // and 21 are deselected. If min exceeds max, every trace ends deselected.
            if (mode == 0 && this.parameters.bool_get(this.enabledKey, true)) {
                int minVal = this.parameters.int_get(this.minKey, 0);
                int maxVal = this.parameters.int_get(this.maxKey, 0);
                int i = 0;
                while (i < ensemble.traceCount()) {
                    EnsembleTrace trace = ensemble.trace(i);
                    int val = trace.header().getInt(headerIndex);
                    boolean within = val >= minVal && val <= maxVal;
                    // The AND means a trace deselected before this call is never reselected here.
                    trace.SelectedFlag = trace.SelectedFlag && within;
                    i++;
                }
                return;
            }

            // With the mode flag set the lower bound is read from the enabled key.
            double minVal = this.parameters.double_get(mode != 0 ? this.enabledKey : this.minKey, 0.0);
            // Reached with mode 0 when enabledKey is false; header values are compared as doubles
            // against the same closed range.
            double maxVal = this.parameters.double_get(this.maxKey, 0.0);
            int i = 0;
            while (i < ensemble.traceCount()) {
                EnsembleTrace trace = ensemble.trace(i);
                double val = trace.header().getDouble(headerIndex);
                if (mode != 0) return;
                boolean within = val >= minVal && val <= maxVal;
                trace.SelectedFlag = trace.SelectedFlag && within;
                i++;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Rewrites all stored values from the widgets on any event, not only the one that changed,
     * then broadcasts with this panel as source and a null payload.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        int mode = Config2.mode;
        try {
            boolean interval = this.intervalRadio.isSelected();
            this.parameters.bool_put(this.enabledKey, interval);
            boolean hasChecked = this.enabledBox.isSelected();
            // In nonzero mode the enable box is not saved, so checkKey keeps its earlier value.
            if (mode == 0) {
                this.parameters.bool_put(this.checkKey, hasChecked);
            }
            // The radio choice at the moment of the event decides whether the bounds are stored as
            // ints or doubles under the same minKey and maxKey.
            if (mode == 0 && interval) {
                int minInt = Tools_Widget.extractInteger(this.minField, 0, -1000000000, 1000000000);
                int maxInt = Tools_Widget.extractInteger(this.maxField, 0, -1000000000, 1000000000);
                this.parameters.int_put(this.minKey, minInt);
                this.parameters.int_put(this.maxKey, maxInt);
            } else {
                double minVal = Tools_Widget.extractDouble(this.minField, 0.0, -1.0E30, 1.0E30);
                double maxVal = Tools_Widget.extractDouble(this.maxField, 0.0, -1.0E30, 1.0E30);
                this.parameters.double_put(this.minKey, minVal);
                this.parameters.double_put(this.maxKey, maxVal);
            }
            this.listener.broadcast(this, null);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    static {
        // Decodes the string table.
        strings = new String[6];
        // The first pass takes the default branch and writes slot 0. Each case k writes slot k+1.
        // Case 4 writes slot 5 and leaves, so all six slots are filled once.
        int index = 0;
        int cap = -1;
        String block = "";
        decode:
        while (true) {
            int li = cap;
            char[] chars = block.toCharArray();
            int i = chars.length, ci = 0;
            // Each character is XORed with one of five keys chosen by its position modulo 5.
            while (i > ci) {
                char c = chars[ci];
                switch (ci % 5) {
                case 0: c ^= 99;  break;
                case 1: c ^= 83;  break;
                case 2: c ^= 103; break;
                case 3: c ^= 100; break;
                default: c ^= 72; break;
                }
                chars[ci++] = c;
            }
            // intern() makes equal entries share one pooled String instance.
            String value = new String(chars).intern();
            switch (li) {
            case 0: strings[index] = value; index = 2; block = ""; cap = 1; break;
            case 1: strings[index] = value; index = 3; block = ""; cap = 2; break;
            case 2: strings[index] = value; index = 4; block = ""; cap = 3; break;
            case 3: strings[index] = value; index = 5; block = ""; cap = 4; break;
            case 4: strings[index] = value; break decode;
            default: strings[index] = value; index = 1; block = ""; cap = 0; break;
            }
        }
    }
}
