/*
 * Filters an ensemble on one boolean header entry. The editor collects a header key, a value and
 * one of two modes. saveParameters writes these into the worker's parameters and can broadcast a
 * change notice. work() looks up the key/value pair in the ensemble's header dictionary and
 * removes the traces whose flag at that entry equals the stored mode flag. Names, labels,
 * parameter keys and messages all come from a static lookup table built once when the class loads,
 * and the filtered ensemble is the worker's single output.
 */
package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class HeaderEntryFilterWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener,
        IParameterWidgetListener, ItemListener {

    /**
     * Filled once by the static initializer below; each index used in this class selects a fixed
     * name, label, parameter key or message.
     */
    private static final String[] lookupStrings;
    /**
     * work() assigns the incoming ensemble without cloning, so trace removals act on that same
     * object.
     */
    protected Ensemble outputEnsemble = null;
    /**
     * Built lazily by editorWidget(); while it is null the text fields and combo box do not exist
     * yet.
     */
    protected LinearLayoutWidget editorLayout;

    protected JTextField keyField, valueField;
    protected JComboBox<String> modeComboBox;

    // Decodes the packed text table into lookupStrings
    static {
        String[] decoded = new String[20];
        // Pre-filling keeps any slot the decoder never reaches non-null.
        java.util.Arrays.fill(decoded, "");
        int decodedCount = 0;
        String packed = "";
        int packedLength = ""
                .length();
        // Length of the first chunk; the length of each later chunk is read from the packed
        // character that follows the previous chunk.
        char chunkLength = '%';
        int position = -1;
        nextChunk: while (true) {
            int key = 15;
            position++;
            // Stops as soon as the next chunk would run past the packed text, publishing whatever
            // has been decoded so far.
            if (position + chunkLength > packed.length()) { lookupStrings = decoded; break; }
            String chunk = packed.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                int currentStage = stage;
                int stageCopy = stage;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                char[] buffer = chars;
                int chunkKey = key;
                int index = 0;
                while (true) {
                    int countCopy = charCount;
                    char[] bufferCopy = buffer;
                    int keyCopy = chunkKey;
                    charCount = countCopy;
                    // Once every character of the chunk has been unmasked, the stage decides what
                    // happens next. Stage -1 stores the text and either moves on to the next chunk
                    // or starts a second pass with key 42. Stage 0 keeps decoding chunks with key
                    // 42 until the text runs out, then publishes the array.
                    if (countCopy <= index) {
                        String text = new String(buffer).intern();
                        int lengthCopy = charCount;
                        switch (currentStage) {
                            case 0:
                                decoded[decodedCount++] = text;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    break;
                                }
                                lookupStrings = decoded;
                                break nextChunk;
                            default:
                                decoded[decodedCount++] = text;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    continue nextChunk;
                                }
                                packed = "";
                                packedLength = ""
                                        .length();
                                chunkLength = '#';
                                position = -1;
                                break;
                        }
                        key = 42;
                        position++;
                        chunk = packed.substring(position, position + chunkLength);
                        stage = 0;
                        break;
                    }
                    char[] target = buffer;
                    int mixKey = chunkKey;
                    int charIndex = index;
                    char original = target[charIndex];
                    int salt;
                    // The salt repeats every seven characters, so indices 1, 8 and 15 all use 67.
                    switch (index % 7) {
                        case 0:
                            salt = 50;
                            break;
                        case 1:
                            salt = 67;
                            break;
                        case 2:
                            salt = 83;
                            break;
                        case 3:
                            salt = 125;
                            break;
                        case 4:
                            salt = 55;
                            break;
                        case 5:
                            salt = 51;
                            break;
                        default:
                            salt = 121;
                            break;
                    }
                    // With key 15 at index 8 the mask is 15 ^ 67 = 76, and with key 42 it is 42 ^
                    // 67 = 105; each character is XORed with that mask in place.
                    target[charIndex] = (char) (original ^ (mixKey ^ salt));
                    index++;
                }
            }
        }
    }

    public HeaderEntryFilterWorker() {
        // Failures here are recorded in ExceptionMonitor rather than thrown, so construction
        // always completes.
        try {workerName = HeaderEntryFilterWorker.lookupStrings[2]; workerGroup = lookupStrings[0]; workerDescription = lookupStrings[10]; workerFlag = false; } catch (Exception e) {ExceptionMonitor.add(e); }}

    @Override
    public String uniqueID() {return lookupStrings[18];}
    public void handleParameterWidgetChanged(Object source) { try {saveParameters(true); } catch (Exception e) {ExceptionMonitor.add(e); }}
    /**
     * Both inner blocks pass their exception to the outer catch. So if writing the text fields
     * fails, the mode flag and the broadcast are skipped. The mode is stored as true exactly when
     * the first combo entry is selected. If this is called before the editor exists, the null
     * fields throw, and the exception is only recorded.
     */
    protected void saveParameters(boolean setDirty) { try { try {
        parameters.string_put(lookupStrings[14], keyField.getText());
        parameters.string_put(lookupStrings[1], valueField.getText()); }catch (Exception e) { throw passThrough(e); }
        try {parameters.bool_put(lookupStrings[16], modeComboBox.getSelectedIndex() == 0);
            if (setDirty) { broadcast(this, lookupStrings[3]); } }catch (Exception e) {throw passThrough(e); }
    } catch (Exception e) {ExceptionMonitor.add(e); }}

    public void handleGenericObjectListener(Object source, Object marker) { }
    @Override
    public void itemStateChanged(ItemEvent event) { try {saveParameters(true); } catch (Exception e) {ExceptionMonitor.add(e); }}
    @Override
    public void actionPerformed(ActionEvent event) {try {saveParameters(true); } catch (Exception e) {ExceptionMonitor.add(e);  }}
    @Override
    public void getParametersFromWidget() { try {if (editorLayout == null) { return; }
            saveParameters(false);
        } catch (Exception e) { ExceptionMonitor.add(e); }}
    @Override
    public boolean hasEditorWidget() { return true; }
    @Override
    public JComponent editorWidget() throws Exception { RefractionModel[] refractionArray = TraceRangeSelector2.getPendingHandles();
        try {if (editorLayout == null) {
            editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

        // Create a warning label
        JLabel warningLabel = new JLabel(HeaderEntryFilterWorker.lookupStrings[5]);
            warningLabel.setForeground(Color.red);warningLabel.setBorder(BorderFactory.createRaisedBevelBorder());
            editorLayout.addComponent(warningLabel, 0);

        // Get default values
        String stringValue = parameters.string_get(lookupStrings[17], "");
        String valueText = parameters.string_get(lookupStrings[19], "");
        boolean boolValue = parameters.bool_get(lookupStrings[9], true);

        // Create key and value entry fields
        keyField = new JTextField(stringValue);
        valueField = new JTextField(valueText);
        // Pressing Enter in either field fires an action event, which saves and broadcasts.
        keyField.addActionListener(this);
        valueField.addActionListener(this);

        // Create the mode entry field
        GridLayoutWidget gridLayoutWidget = editorLayout.createGridLayoutWidget(3, 0);
            try {gridLayoutWidget.addSimple(0, new JLabel(lookupStrings[7]), keyField);
            gridLayoutWidget.addSimple(1, new JLabel(HeaderEntryFilterWorker.lookupStrings[12]), valueField);
        modeComboBox = new JComboBox<String>();
            modeComboBox.addItem(lookupStrings[6]);
            modeComboBox.addItem(HeaderEntryFilterWorker.lookupStrings[11]);
        // Selects the first entry when the stored flag is true. The next test overrides this with
        // the second entry when the flag is false or pending handles exist.
        if (boolValue) {modeComboBox.setSelectedIndex(0); }
        if (!boolValue || refractionArray != null) {
            modeComboBox.setSelectedIndex(1); }
        // Registered after the initial selection so that setSelectedIndex above does not fire an
        // item event and trigger a save.
        modeComboBox.addItemListener(this);
        editorLayout.addHorzPair(new JLabel(HeaderEntryFilterWorker.lookupStrings[13]), 0, modeComboBox, 10);
        editorLayout.addStretch(10);
        // Failures while building the rows go to the outer catch, which records them and rethrows
        // to the caller.
        Tools_FontChanger.changeSizeOfFont(editorLayout, -2, null, true);} catch (Exception e) {throw passThrough(e);    }}
    return editorLayout;
        }catch (Exception e) {ExceptionMonitor.add(e); throw e; }}
    public void reloadEditorWidgetFromParams() { }

    protected void work(Ensemble outputFromParent) throws Exception {RefractionModel[] refractionArray = TraceRangeSelector2.getPendingHandles();
        try {// Save output
        outputEnsemble = outputFromParent;

        // Get options
        String stringValue = parameters.string_get(lookupStrings[17], "");
        String valueText = parameters.string_get(lookupStrings[19], "");
        boolean rdgOption = parameters.bool_get(lookupStrings[9], true);

        // Check that this key/value exists in the header dictionary
        if (!outputEnsemble.dictionary().containsEntry(stringValue, valueText)) {
            workSucceeded = false; failureMessage = lookupStrings[4];
            return; }
        int entryIndex = outputEnsemble.dictionary().getEntryIndex(stringValue, valueText);

        // Remove the traces whose header flag matches the selected mode
        for (int traceIndex = (outputEnsemble.traceCount() - 1); traceIndex >= 0; traceIndex--) {
            boolean traceFlag = outputEnsemble.trace(traceIndex).header().getBool(entryIndex);
            // When pending handles exist, the method returns at the first trace it examines,
            // before any removal.
            if (refractionArray != null) { return; }
            // With the mode flag true and trace flags [true, false, true], indices 2 and 0 are
            // removed, leaving the middle trace.
            if (traceFlag == rdgOption) {
                outputEnsemble.removeTrace(traceIndex); }}
        }catch (Exception e) {ExceptionMonitor.add(e); workSucceeded = false; failureMessage = e.getMessage(); }}

    public int outputCount() { return 1; }
    /**
     * Only output 0 exists, and it is valid once work() has assigned an ensemble.
     */
    public boolean outputValid(int outputIndex) throws Exception { try {if (outputIndex != 0) { return false; }
        return outputEnsemble != null;
    }catch (Exception e) { throw passThrough(e)  ; }}
    /**
     * Output 0 gets its own name; any other index falls through to a second table entry.
     */
    public String outputName(int outputIndex) throws Exception { try {if (outputIndex == 0) { return lookupStrings[15]; }
           }catch (Exception e) {  throw passThrough(e)  ; }
        return lookupStrings[8];
    }
    @Override
    public Ensemble output(int outputIndex) throws Exception { try {if (outputIndex == 0) { return outputEnsemble; }
        return null;
    }catch (Exception e) {  throw passThrough(e)  ; }}

    /**
     * Returns the exception unchanged so callers can write throw passThrough(e) and keep its
     * original type.
     */
    private static Exception passThrough(Exception e) {
        return e;
    }
}
