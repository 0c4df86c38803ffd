/*
 * Builds a vertical settings panel and keeps it in step with a ParameterTree. The panel has an
 * enable checkbox, two combo boxes, two text fields and a button. The constructor fills the
 * controls from stored parameters. After that, every control event runs applyChanges, which writes
 * each control back to the tree and then notifies listeners registered through getListener.
 * Choosing a new mode refills the target combo with column names from the RefractionModel
 * singleton before saving. Every method catches its own exceptions and passes them to
 * ExceptionMonitor, so none reach Swing or callers.
 */
package com.BrasaLin;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import com.BrasaLin.Refraction.RefractionModel;

public class ConnectionSettingsWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener {
    
    /**
     * Subscribers added here are notified, with this widget as the source, after each save made by
     * applyChanges; setChecked and saveParameters on their own notify no one.
     */
    protected GenericObjectListener listener = new GenericObjectListener();
    protected JCheckBox enabledBox;
    /**
     * Starts empty and is replaced in the constructor by the stored threshold, or stays empty when
     * none is stored.
     */
    protected JTextField thresholdField = new JTextField("");
    protected JTextField limitField = new JTextField("");

    /**
     * These initializers can index strings because the static table below is filled when the class
     * is initialized, before any instance is built.
     */
    protected ComboStringListWrapper modeCombo = new ComboStringListWrapper(strings[16]);
    protected ComboStringListWrapper targetCombo = new ComboStringListWrapper(strings[10]);
    protected JButton browseButton = new JButton(strings[12]);
    
    /**
     * The backing store is shared with the caller. The constructor reads it, and setChecked and
     * saveParameters write it, all under the same keys, so changing a key means changing it in
     * every one of these places.
     */
    protected ParameterTree parameters;
    
    public GenericObjectListener getListener() {
        return listener;
    }
    
    /**
     * pad is passed to both the outer layout and the inner grid. params must be non-null,
     * otherwise the first lookup throws and the rest of the setup is skipped once the exception is
     * reported.
     */
    public ConnectionSettingsWidget(int pad, String title, ParameterTree params) {
        super(LinearLayoutWidget.Direction.Vertical, pad, title);
        try {
            RefractionModel ac = RefractionModel.getInstance();
            parameters = params;
            enabledBox = new JCheckBox(strings[11]);
            addComponent(enabledBox, 0);
            // Each addSimple call takes the next row index, so the grid rows follow the order of
            // the statements below.
            GridLayoutWidget glw = createGridLayoutWidget(pad, 0);
            int row = 0;
            glw.addSimple(row++, new JLabel(strings[5]), modeCombo);
            glw.addSimple(row++, new JLabel(strings[8]), targetCombo);
            glw.addSimple(row++, new JLabel(strings[7]), thresholdField);
            glw.addSimple(row++, new JLabel(strings[15]), limitField);
            glw.addSimple(row++, new JLabel(" "), browseButton);
            // Runs after all controls are added, so the font change is applied once the whole
            // component tree exists.
            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
            // Listeners are attached before the combos are filled and before the stored values
            // below are restored.
            modeCombo.listener().addListener(this);
            targetCombo.listener().addListener(this);
            thresholdField.addActionListener(this);
            limitField.addActionListener(this);
            enabledBox.addActionListener(this);
            // The mode list is fixed at three entries, in the order they appear in the combo.
            ArrayList array = new ArrayList();
            array.add(strings[14]);
            array.add(strings[16]);
            array.add(strings[6]);
            modeCombo.setStringArray(array);
            // The stored mode falls back to the first list entry. The selection is then read back
            // from the combo, so later code uses whatever the combo holds rather than the raw
            // stored value.
            String mode = parameters.string_get(strings[0], strings[14]);
            modeCombo.setPreferredSelected(mode);
            mode = modeCombo.getSelectedString();
            // For the mode held in strings[6], the target list comes from the trace table's
            // columns; every other mode asks the model for the column names of that mode.
            // handleGenericObjectListener repeats this branch, so the two must stay matched.
            if (mode.equalsIgnoreCase(strings[6])) {
                array = ac.getTraceData().traceTable().columns();
                if (Config2.controlFlag != 0)
                    array = ac.getColumnNames(mode, false);
            }
            else
                array = ac.getColumnNames(mode, false);
            targetCombo.setStringArray(array);
            // The stored target is applied only after the target list is filled, so the selection
            // is made against the current entries.
            mode = parameters.string_get(strings[1], strings[13]);
            targetCombo.setPreferredSelected(mode);
            // The threshold defaults to empty text and the limit to the strings[9] entry. Both are
            // read here as strings but saved as doubles by saveParameters.
            thresholdField.setText(parameters.string_get(strings[4], ""));
            limitField.setText(parameters.string_get(strings[2], strings[9]));
            // The checkbox defaults to unchecked when no flag is stored.
            enabledBox.setSelected(parameters.bool_get(strings[3], false));
        }
        catch (Exception ex) {
            // A failure during construction is only reported, which can leave a widget whose
            // controls are partly filled.
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Sets the checkbox and writes its state straight to the tree, without saving the other fields
     * or notifying listeners.
     */
    public void setChecked(boolean flag) {
        try {
            enabledBox.setSelected(flag);
            parameters.bool_put(strings[3], enabledBox.isSelected());
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Copies all five control values to the tree under the keys the constructor reads; it notifies
     * no listeners.
     */
    public void saveParameters() {
        try {
            parameters.string_put(strings[0], modeCombo.getSelectedString());
            parameters.string_put(strings[1], targetCombo.getSelectedString());
            // Each text field is parsed through Tools_Widget.extractDouble with 0 and the bounds
            // -1e20 to 1e20 as arguments, so the tree receives a double even though the
            // constructor reads these keys as strings.
            parameters.double_put(strings[4], Tools_Widget.extractDouble(thresholdField, 0., -1.e20, 1.e20));
            parameters.double_put(strings[2], Tools_Widget.extractDouble(limitField, 0., -1.e20, 1.e20));
            parameters.bool_put(strings[3], enabledBox.isSelected());
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Saving comes before broadcasting so that listeners reading the tree see the new values.
     */
    protected void applyChanges() {
        try {
            saveParameters();
            listener.broadcast(this, null);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Fired by Enter in either text field and by toggling the checkbox.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            applyChanges();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Receives broadcasts from both combo wrappers; obj identifies which one changed.
     */
    @Override
    public void handleGenericObjectListener(Object obj, Object params) {
        try {
            RefractionModel ac = RefractionModel.getInstance();
            // When the control flag is non-zero, the event is dropped and nothing is saved.
            int i1 = Config2.controlFlag;
            if (i1 != 0)
                return;
            // A mode change rebuilds the target entries before saving, so the saved target is
            // taken from the new list; a target change only saves.
            if (obj == modeCombo) {
                String mode = modeCombo.getSelectedString();
                ArrayList array = null;
                if (mode.equalsIgnoreCase(strings[6])) {
                    array = ac.getTraceData().traceTable().columns();
                    if (i1 != 0)
                        array = ac.getColumnNames(mode, false);
                }
                else
                    array = ac.getColumnNames(mode, false);
                targetCombo.setStringArray(array);
            }
            applyChanges();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Holds seventeen entries used throughout the class as labels, list items, parameter keys and
     * defaults. It is assigned once, when the class is initialized.
     */
    private static final String[] strings;
    // decodes the XOR-masked string table
    static {
        String decodedStrings[] = new String[17];
        String buffer = "";
        char[] data = null;
        // State -1 only primes the buffer. Each later state n stores, at index n, the array
        // processed in the previous pass, so storing always trails the masking by one pass.
        int state=-1;
        int i=0;
        int index=0;
        int hashIndex=0;
        char key;
        while(true) {
            switch(state) {
                case -1:
                    buffer = "";
                    state=0;
                    break;
                case 0:
                    decodedStrings[0]=new String(data).intern();
                    buffer = "";
                    hashIndex=1;
                    state=1;
                    break;
                case 1:
                    decodedStrings[hashIndex]=new String(data).intern();
                    buffer = "";
                    hashIndex=2;
                    state=2;
                    break;
                case 2:
                    decodedStrings[hashIndex]=new String(data).intern();
                    buffer = "";
                    hashIndex=3;
                    state=3;
                    break;
                case 3:
                    decodedStrings[hashIndex]=new String(data).intern();
                    buffer = "";
                    hashIndex=4;
                    state=4;
                    break;
                case 4:
                    decodedStrings[hashIndex]=new String(data).intern();
                    buffer = "";
                    hashIndex=5;
                    state=5;
                    break;
                case 5:
                    decodedStrings[hashIndex]=new String(data).intern();
                    buffer = "";
                    hashIndex=6;
                    state=6;
                    break;
                case 6:
                    decodedStrings[hashIndex]=new String(data).intern();
                    buffer = "";
                    hashIndex=7;
                    state=7;
                    break;
                case 7:
                    decodedStrings[hashIndex]=new String(data).intern();
                    buffer = "";
                    hashIndex=8;
                    state=8;
                    break;
                case 8:
                    decodedStrings[hashIndex]=new String(data).intern();
                    buffer = "";
                    hashIndex=9;
                    state=9;
                    break;
                case 9:
                    decodedStrings[hashIndex]=new String(data).intern();
                    buffer = "";
                    hashIndex=10;
                    state=10;
                    break;
                case 10:
                    decodedStrings[hashIndex]=new String(data).intern();
                    buffer = "";
                    hashIndex=11;
                    state=11;
                    break;
                case 11:
                    decodedStrings[hashIndex]=new String(data).intern();
                    buffer = "";
                    hashIndex=12;
                    state=12;
                    break;
                case 12:
                    decodedStrings[hashIndex]=new String(data).intern();
                    buffer = "";
                    hashIndex=13;
                    state=13;
                    break;
                case 13:
                    decodedStrings[hashIndex]=new String(data).intern();
                    buffer = "";
                    hashIndex=14;
                    state=14;
                    break;
                case 14:
                    decodedStrings[hashIndex]=new String(data).intern();
                    buffer = "";
                    hashIndex=15;
                    state=15;
                    break;
                case 15:
                    decodedStrings[hashIndex]=new String(data).intern();
                    buffer = "";
                    hashIndex=16;
                    state=16;
                    break;
                // The last state stores the final entry and moves past 16, which ends the loop
                // before another pass over the buffer.
                case 16:
                    decodedStrings[hashIndex]=new String(data).intern();
                    state=17;
                    break;
            }
            if (state > 16) {
                break;
            }
            // Each character's key is chosen by its position mod 5. For example, position 7 gives
            // 7 % 5 = 2 and uses key 102, and position 5 wraps back to the first key.
            data = buffer.toCharArray();
            index=data.length;
            for (i=0; index > i; i++) {
                switch ((i % 5)) {
                    case 0:
                        key=107;
                        break;
                    case 1:
                        key=21;
                        break;
                    case 2:
                        key=102;
                        break;
                    case 3:
                        key=91;
                        break;
                    default:
                        key=120;
                }
                data[i]=(char)(data[i]^key);
            }
        }
        // The local array is published to the final field only after all 17 slots are filled.
        strings=decodedStrings;
    }
}
