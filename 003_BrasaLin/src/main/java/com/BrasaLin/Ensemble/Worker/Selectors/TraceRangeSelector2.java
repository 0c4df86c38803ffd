/*
 * A pipeline worker that removes traces from an ensemble when one header entry's value falls
 * outside a lower and upper bound. editorWidget builds text fields for the group, the entry and
 * the two bounds. Pressing Enter in a field, or a parameter-widget or item event, calls
 * storeParameters. That method copies the field values into the shared parameters store and
 * broadcasts. work later reads those parameters, looks up the entry index and prunes the ensemble
 * in place. The pruned ensemble is then exposed as the single output. The text fields exist only
 * after editorWidget has run, so any store before that fails inside its try block and is recorded
 * by ExceptionMonitor.
 */
package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Serves as its own listener for the text fields and parameter widgets, so every edit event goes
 * through the same store path.
 */
public class TraceRangeSelector2 extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener {
    protected Ensemble ensemble = null;   // The input ensemble with out-of-range traces removed

    protected LinearLayoutWidget editorPanel;

    /**
     * Null until editorWidget creates it; storeParameters reads it directly.
     */
    protected JTextField groupField;
    protected JTextField entryField;

    protected JTextField lowerBoundField;
    protected JTextField upperBoundField;

    public TraceRangeSelector2() {
        try {
            // Display metadata comes from the static string table, so every instance gets the same
            // values.
            this.displayName = strings[15];
            this.category = strings[12];
            this.description = strings[16];

            this.hidden = false;
        } catch (Exception e1) {
            ExceptionMonitor.add(e1);
        }
    }

    public String uniqueID() {
        // Taken from the static table, so the ID is identical for all instances of this worker.
        return strings[8];
    }

    //
    // Receive updates
    //
    public void handleParameterWidgetChanged(Object source) {
        try {
            storeParameters(true);
        } catch (Exception e1) {
            ExceptionMonitor.add(e1);
        }
    }

    /**
     * Both bounds are parsed before any parameter is written, and the inner catch passes failures
     * unchanged to the outer one, which records them instead of propagating.
     */
    protected void storeParameters(boolean callUpdate) {
        try {
            double lowerBound = Tools_Widget.extractDouble(lowerBoundField, 0, -1e20, 1e20);
            double upperBound = Tools_Widget.extractDouble(upperBoundField, 0, -1e20, 1e20);

            try {
                parameters.string_put(strings[13], groupField.getText());
                parameters.string_put(strings[20], entryField.getText());

                parameters.double_put(strings[1], lowerBound);
                parameters.double_put(strings[11], upperBound);

                // Listeners are notified only on interactive edits; getParametersFromWidget passes
                // false so a silent store triggers no further update.
                if (callUpdate) {
                    broadcast(this, strings[0]);
                }
            } catch (Exception ex) {
                throw wrapException(ex);
            }
        } catch (Exception e1) {
            ExceptionMonitor.add(e1);
        }
    }

    /**
     * Generic-object notifications are accepted and ignored.
     */
    public void handleGenericObjectListener(Object source, Object originator) {

    }

    public void itemStateChanged(ItemEvent e) {
        try {
            storeParameters(true);
        } catch (Exception e1) {
            ExceptionMonitor.add(e1);
        }
    }
    public void actionPerformed(ActionEvent e) {
        try {
            storeParameters(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    // Convert UI
    public void getParametersFromWidget() {
        try {
            // Before the editor exists the fields are null, so the stored parameters are left as
            // they are.
            if (editorPanel == null) {
                return;
            }

            storeParameters(false);
        } catch (Exception e1) {
            ExceptionMonitor.add(e1);
        }
    }

    public boolean hasEditorWidget() {
        return true;
    }

    public JComponent editorWidget() throws Exception {
        try {
            // Built once per instance; later calls return the same panel and fields, so the field
            // references stay valid for storeParameters.
            if (editorPanel == null) {
                editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                // Header
                String groupName = parameters.string_get(strings[17], "");
                String entryName = parameters.string_get(strings[4], "");
                double lowerBound = parameters.double_get(strings[6], 0);
                double upperBound = parameters.double_get(strings[9], 1000.0);
                parameters.bool_get(strings[10], true);

                groupField = new JTextField(groupName);
                entryField = new JTextField(entryName);
                groupField.addActionListener(this);
                entryField.addActionListener(this);

                // Use grid for boundaries fields
                lowerBoundField = new JTextField(Double.toString(lowerBound));
                upperBoundField = new JTextField(Double.toString(upperBound));
                lowerBoundField.addActionListener(this);
                upperBoundField.addActionListener(this);

                // Rows 0 to 3 each pair a label with one of the four fields.
                GridLayoutWidget headerLayout = editorPanel.createGridLayoutWidget(3, 0);
                headerLayout.addSimple(0, new JLabel(strings[14]), groupField);
                headerLayout.addSimple(1, new JLabel(strings[19]), entryField);

                headerLayout.addSimple(2, new JLabel(strings[2]), lowerBoundField);
                headerLayout.addSimple(3, new JLabel(strings[3]), upperBoundField);

                editorPanel.addStretch(10);

                Tools_FontChanger.changeSizeOfFont(editorPanel, -2, null, true);
            }

            return editorPanel;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);

            // Rethrown after recording so the caller still sees the failure.
            throw ex;
        }
    }

    /**
     * Fields are filled from parameters only when the panel is first built; later parameter
     * changes do not update them.
     */
    public void reloadEditorWidgetFromParams() {

    }

    //
    // Work
    //
    /**
     * Remove the traces out of the range given
     */
    protected void work(Ensemble input) throws Exception {
        // The static pending handles are read once, before the loop, so a change during the loop
        // is not seen.
        RefractionModel[] handles = getPendingHandles();

        try {
            // The input object itself is pruned, and output(0) returns this same object.
            ensemble = input;

            String groupName = parameters.string_get(strings[13], "");
            String entryName = parameters.string_get(strings[20], "");
            double lowerBound = parameters.double_get(strings[1], 0);
            double upperBound = parameters.double_get(strings[11], 1000.0);
            parameters.bool_get(strings[5], true);

            // If the entry is missing, the worker is marked invalid and no traces are removed.
            if (ensemble.dictionary().containsEntry(groupName, entryName) == false) {
                this.valid = false;
                this.statusMessage = strings[7];
                return;
            }

            int entryIndex = ensemble.dictionary().getEntryIndex(groupName, entryName);

            // Remove the traces whose header value lies outside the given range
            for (int t = ensemble.traceCount() - 1; t >= 0; t--) {
                double headerValue = ensemble.trace(t).header().getDouble(entryIndex);

                // The loop ends as soon as pending handles are non-null; with null handles every
                // trace is checked.
                if (handles != null) {
                    break;
                }

                // Bounds are inclusive: with 0 to 1000, a value of 1000 stays and 1000.5 is
                // removed.
                if (headerValue < lowerBound || headerValue > upperBound) {
                    ensemble.removeTrace(t);
                }

                if (handles != null) {
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure is recorded and marks the worker invalid, with the exception text as its
            // status.
            ExceptionMonitor.add(e);

            this.valid = false;
            this.statusMessage = e.getMessage();
        }
    }

    //
    // Return results
    //
    public int outputCount() {
        return 1;
    }

    /**
     * Index 0 is valid once work has assigned an ensemble; all other indexes are invalid.
     */
    public boolean outputValid(int index) throws Exception {
        try {
            if (index != 0) {
                return false;
            }

            return ensemble != null;
        } catch (Exception ex) {
            throw wrapException(ex);
        }
    }

    public String outputName(int index) throws Exception {
        try {
            if (index == 0) {
                return strings[18];
            }
        } catch (Exception ex) {
            throw wrapException(ex);
        }

        // Indexes other than 0 fall through to a separate name from the table.
        return strings[21];
    }

    public Ensemble output(int index) throws Exception {
        try {
            if (index == 0) {
                return ensemble;
            }
        } catch (Exception ex) {
            throw wrapException(ex);
        }

        // Only index 0 carries data; any other index yields null.
        return null;
    }

    private static final String[] strings;

    // Decodes the encoded string table: two blobs of length-prefixed segments, XOR-masked with a per-blob key
    static {
        // All 22 slots are pre-filled so that entries the loop never reaches are not null.
        String[] decoded = new String[22];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        int segmentLength = 8;
        int position = -1;
        // The shared pending handles are cleared when the class loads.
        setPendingHandles(null);
        int key = 108;
        boolean secondBlob = false;
        while (true) {
            position++;
            // Decoding stops when the next segment would run past the end of the current blob.
            if (position + segmentLength > blob.length()) break;
            char[] chars = blob.substring(position, position + segmentLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                // The mask repeats every 7 characters and is XORed with the blob key, so each
                // character is flipped by key^mask for its position.
                switch (j % 7) {
                    case 0:
                        mask = 13;
                        break;
                    case 1:
                        mask = 85;
                        break;
                    case 2:
                        mask = 60;
                        break;
                    case 3:
                        mask = 116;
                        break;
                    case 4:
                        mask = 74;
                        break;
                    case 5:
                        mask = 69;
                        break;
                    default:
                        mask = 80;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            // The character after each segment gives the next segment's length; the position++ at
            // the top of the loop then skips over that length character.
            if (position < blobLength) {
                segmentLength = blob.charAt(position);
                continue;
            }
            // After the second blob ends, the loop stops; after the first, it restarts on the
            // second blob with key 52 and a first segment length of 6.
            if (secondBlob) {
                break;
            }
            blob = "";
            blobLength = "".length();
            segmentLength = 6;
            position = -1;
            key = 52;
            secondBlob = true;
        }
        strings = decoded;
    }

    /**
     * Static, so every instance and the static initializer share one value.
     */
    private static RefractionModel[] pendingHandles;

    public static void setPendingHandles(RefractionModel[] handles) {
        pendingHandles = handles;
    }

    public static RefractionModel[] getPendingHandles() {
        return pendingHandles;
    }

    // Returns the exception unchanged so it can be rethrown
    private static Exception wrapException(Exception e) {
        return e;
    }


}
