/*
 * Builds a vertical panel where the user chooses how an ensemble is split into groups: no
 * grouping, groups keyed on the integer values of a table column picked in a selector, or groups
 * of a fixed size typed into a text field. A radio click, or Enter in the count field, enables the
 * input that belongs to the chosen option. It then rebuilds the groups in the shared
 * EnsembleGroupManager through applyGrouping and notifies objectListener subscribers. A change in
 * the column selector only notifies. setEnsemble supplies the ensemble and dictionary that
 * grouping works on, StateHolder bindings persist the controls, and failures go to
 * ExceptionMonitor instead of being thrown.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Ensemble.TableColumnWidget;
import com.BrasaLin.Windows.Shared.StateHolder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class EnsembleGroupingWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener {

    // Persists control state: the bind calls at the end of the constructor register what it
    // tracks, and loadParameters and resetParameters act on those bindings.
    protected StateHolder binder = new StateHolder();
    // Last plane passed to setPickPlane, which also forwards it to the value selector.
    protected PickPlaneEnum pickPlane = PickPlaneEnum.Shot;
    protected String firstValue;
    protected String secondValue;
    protected EnsembleHeaderDictionary headerDictionary = new EnsembleHeaderDictionary();
    // Ensemble to be grouped; it stays null until setEnsemble receives a non-null value, and
    // applyGrouping passes it to the manager as it is.
    protected Ensemble parentEnsemble = null;
    // Shared with callers through getGroupManager, so every applyGrouping call changes the groups
    // they see.
    protected EnsembleGroupManager groupManager = new EnsembleGroupManager();
    protected boolean ready = true;
    // Subscribers are told of any change of grouping choice or selected column; broadcasts pass
    // this widget as the source and null as the object.
    protected GenericObjectListener objectListener = new GenericObjectListener();

    protected JRadioButton noGroupingRadio =  new JRadioButton(strings[6]);
    protected JRadioButton byValueRadio = new JRadioButton(strings[14]);
    protected JRadioButton byCountRadio = new JRadioButton(strings[11]);
    protected ButtonGroup buttonGroup = new ButtonGroup();
    // Assigned in the constructor, after the field initializers have run, so it is null until
    // then.
    protected TableColumnWidget valueSelector;
    protected JTextField countField = new JTextField(strings[3]);
    protected boolean updatingSelection = false;

    public EnsembleGroupManager getGroupManager() {
        return groupManager;
    }

    public GenericObjectListener getObjectListener() {
        return objectListener;
    }

    public EnsembleGroupingWidget() {
        super(Direction.Vertical, 4, null);
        try {
            // The three radios and the count field share actionPerformed, so any change of choice
            // or Enter in the field regroups and notifies.
            noGroupingRadio.addActionListener(this);
            byValueRadio.addActionListener(this);
            byCountRadio.addActionListener(this);
            countField.addActionListener(this);

            valueSelector = new TableColumnWidget(0, strings[8]);
            // Column changes in the selector arrive in handleGenericObjectListener.
            valueSelector.getListener().addListener(this);
            // Registers a table and column per plane; setPickPlane switches the selector between
            // these entries.
            valueSelector.setSelections(PickPlaneEnum.Shot, strings[9], strings[0]);
            valueSelector.setSelections(PickPlaneEnum.Receiver, strings[4], strings[2]);
            valueSelector.setSelections(PickPlaneEnum.Bin, strings[15], strings[2]);

            // The group makes the radios exclusive, so after the initial selection below exactly
            // one choice is on.
            buttonGroup.add(noGroupingRadio);
            buttonGroup.add(byValueRadio);
            buttonGroup.add(byCountRadio);

            addComponent(noGroupingRadio, 0);
            createGapLabel(12);
            addComponent(byValueRadio, 0);
            addComponent(valueSelector, 0);
            createGapLabel(12);
            addComponent(byCountRadio, 0);

            GridLayoutWidget gridWidget = createGridLayoutWidget(3, 0);
            gridWidget.addSimple(0, new JLabel(strings[16]), countField);

            createGapLabel(12);
            addStretch(10);

            // The enabled flags must match the starting radio by hand, because actionPerformed
            // only re-syncs them on the next event.
            byValueRadio.setSelected(true);
            valueSelector.setEnabled(true);
            countField.setEnabled(false);

            // Runs after every child has been added, so all of them exist when the font size
            // changes.
            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

            // Bindings are made after the starting selection, so values loaded later replace those
            // defaults; the three radios are bound under one shared key.
            binder.bind(strings[13], countField, strings[12]);
            binder.bind(strings[5], 1);
            binder.bind(strings[10], noGroupingRadio);
            binder.bind(strings[10], byValueRadio);
            binder.bind(strings[10], byCountRadio);
            binder.bind(strings[1], valueSelector, strings[15], strings[2]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    //<editor-fold desc="Accessors">
    public void selectNoGrouping() {
        try {
            // JRadioButton.setSelected fires no ActionEvent, so this neither regroups, re-enables
            // the inputs, nor notifies subscribers.
            noGroupingRadio.setSelected(true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public boolean isNoGroupingSelected() {
        return noGroupingRadio.isSelected();
    }
    //</editor-fold>

    //<editor-fold desc="Public Methods">
    public void setEnsemble(Ensemble ensemble) {
        try {
            // A null ensemble is ignored, keeping the previous ensemble and dictionary.
            if (ensemble == null)
                return;

            parentEnsemble = ensemble;
            // The selector gets the new ensemble's dictionary before applyGrouping reads its
            // selected table and column; regrouping here does not notify subscribers.
            valueSelector.setDictionary(ensemble.dictionary());

            applyGrouping();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void loadParameters(ParameterTree parameters) {
        try {
            // Restores bound controls from the child parameter tree stored under this widget's own
            // key.
            binder.load(parameters.ParameterTree_get(strings[7]));
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void resetParameters() {
        try {
            binder.clear();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Event Handlers">
    public void setPickPlane(PickPlaneEnum plane) {
        try {
            // The plane is stored before the selector switches to the entry registered for it in
            // the constructor.
            pickPlane = plane;
            valueSelector.setPlane(plane);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void applyGrouping() {
        try {
            // Set on every call, so groups are built from the current ensemble, which is still
            // null if setEnsemble has not run.
            groupManager.setParentEnsemble(parentEnsemble);
            // Checked in order: no grouping, then by count; any other state groups by value.
            if (noGroupingRadio.isSelected()) {
                groupManager.prepareNoGrouping();
            }
            else {
                if (byCountRadio.isSelected()) {
                    // The count field is read on every call, so typing alone changes nothing until
                    // Enter fires actionPerformed or another call regroups.
                    int numPerGroup = Tools_Widget.extractInteger(countField, 100, 10, 1000);
                    groupManager.prepareGroupsBasedOnCount(numPerGroup);
                } else {
                    String table = valueSelector.getSelectedTable();
                    String header = valueSelector.getSelectedColumn();
                    groupManager.prepareGroupsBasedOnInteger(table, header);
                }
            }
        } catch (Exception e) {
            // On failure the manager keeps whatever state it reached before the exception.
            ExceptionMonitor.add(e);
        }
    }

    public void selectNoGroupingSilently() {
        try {
            // The flag is cleared again after the try block, so an exception from setSelected
            // cannot leave it set.
            updatingSelection = true;
            noGroupingRadio.setSelected(true);
            updatingSelection = false;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        updatingSelection = false;
    }

    public void selectByValueSilently() {
        try {
            updatingSelection = true;
            // Same pattern as selectNoGroupingSilently, with the by-value radio.
            byValueRadio.setSelected(true);
            updatingSelection = false;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        updatingSelection = false;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // Only the input for the active choice stays editable.
            valueSelector.setEnabled(byValueRadio.isSelected());
            countField.setEnabled(byCountRadio.isSelected());
            // Regrouping happens before the broadcast, so listeners find the new groups in the
            // manager.
            applyGrouping();
            objectListener.broadcast(this, null);
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Implementations">
    @Override
    public void handleGenericObjectListener(Object source, Object object) {
        try {
            // Only the value selector is subscribed; a column change notifies but does not
            // regroup, so the groups reflect it only after the next applyGrouping call.
            if (source != valueSelector)
                return;

            //  A selection has changed.

            objectListener.broadcast(this, null);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Strings">
    private static final String[] strings;

    static {
        // Table of 17 entries used for labels and binding keys; slots that are never filled stay
        // empty strings.
        String[] decoded = new String[17];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        // Two encoded blocks; every entry after the first of a block is preceded by its length
        String block = "";
        int blockLength = block.length();
        int entryLength = 10;
        int position = -1;
        int seed = 16;
        boolean lastBlock = false;
        while (true) {
            // Starting at -1, the first entry begins at 0; after each entry the position rests on
            // its length character, and this increment steps past it.
            position++;
            // Stops once fewer characters remain than the expected entry length, so short input
            // ends the loop instead of throwing.
            if (position + entryLength > block.length()) break;
            char[] chars = block.substring(position, position + entryLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 17;
                        break;
                    case 1:
                        mask = 54;
                        break;
                    case 2:
                        mask = 29;
                        break;
                    case 3:
                        mask = 110;
                        break;
                    case 4:
                        mask = 29;
                        break;
                    case 5:
                        mask = 79;
                        break;
                    default:
                        mask = 61;
                        break;
                }
                // Each character is XORed with seed XOR a mask chosen by its index mod 7, so the
                // key pattern repeats every seven characters.
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
            }
            // More than 17 entries would throw ArrayIndexOutOfBoundsException from this static
            // initializer.
            decoded[count++] = new String(chars).intern();
            position += entryLength;
            // A character left after the entry gives the next entry's length; otherwise the block
            // has ended.
            if (position < blockLength) {
                entryLength = block.charAt(position);
                continue;
            }
            if (lastBlock)
                break;
            // Switches to the second block with its own first length and seed; lastBlock makes the
            // loop stop at that block's end.
            block = "";
            blockLength = block.length();
            entryLength = 8;
            position = -1;
            seed = 83;
            lastBlock = true;
        }
        strings = decoded;
    }
    //</editor-fold>
}
