/*
 * Builds a vertical panel that chooses between header-based picking, which uses shot and receiver
 * table/column selectors, and custom picking, which uses a separate grouping selector. Radio
 * clicks and selection changes in the three selectors are all forwarded as one notification
 * through objectListener, with this widget as the source. Nothing is recomputed at that point:
 * callers read the choice through isHeaderPickSelected and the getters. sortEnsemble orders an
 * ensemble by the shot selector's column, adding the receiver column as a second key for integer
 * sorts. applyDictionary and setPickPlane keep the three selectors in step, and StateHolder
 * bindings persist the controls.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Ensemble.TableColumnWidget;
import com.BrasaLin.Windows.Shared.StateHolder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

@SuppressWarnings({"FieldCanBeLocal"})
public class EnsemblePickingWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener {

    // Tracks control state; the bind calls at the end of the constructor register what
    // loadParameters and resetParameters act on.
    protected StateHolder binder = new StateHolder();
    // Last plane passed to setPickPlane, which also forwards it to all three selectors.
    protected PickPlaneEnum pickPlane = PickPlaneEnum.Shot;
    protected EnsembleGroupManager groupManager = new EnsembleGroupManager();
    // Every notification passes this widget as the source and null as the object.
    protected GenericObjectListener objectListener = new GenericObjectListener();

    protected JRadioButton headerPickRadio;
    protected JRadioButton customPickRadio;
    protected ButtonGroup buttonGroup = new ButtonGroup();
    // Its column is the first sort key in sortEnsemble, and in integer sorts receiverSelector
    // supplies the second key.
    protected TableColumnWidget shotSelector;
    protected TableColumnWidget receiverSelector;
    // Table/column selector for custom picking; setGroupingValues preselects it and switches to
    // custom mode.
    protected TableColumnWidget groupingWidget;

    public EnsembleGroupManager getGroupManager() {
        return groupManager;
    }

    public GenericObjectListener getObjectListener() {
        return objectListener;
    }

    public EnsemblePickingWidget() {
        super(Direction.Vertical, 4, null);
        try {
            // Built inside the try, so a failure is reported rather than thrown; header picking is
            // the default choice.
            headerPickRadio = new JRadioButton(strings[19]);
            customPickRadio = new JRadioButton(strings[13]);
            headerPickRadio.addActionListener(this);
            customPickRadio.addActionListener(this);
            buttonGroup.add(headerPickRadio);
            buttonGroup.add(customPickRadio);
            headerPickRadio.setSelected(true);

            groupingWidget = new TableColumnWidget(3, strings[15]);

            shotSelector = new TableColumnWidget(3, strings[7]);
            // Registers a table and column per plane for the shot and receiver planes;
            // setPickPlane switches between these entries.
            shotSelector.setSelections(PickPlaneEnum.Shot, strings[2], strings[16]);
            shotSelector.setSelections(PickPlaneEnum.Receiver, strings[11], strings[16]);

            receiverSelector = new TableColumnWidget(3, strings[10]);
            receiverSelector.setSelections(PickPlaneEnum.Shot, strings[6], strings[8]);
            receiverSelector.setSelections(PickPlaneEnum.Receiver, strings[14], strings[8]);

            // All three selectors report to handleGenericObjectListener, which forwards each
            // change without checking the source.
            shotSelector.getListener().addListener(this);
            receiverSelector.getListener().addListener(this);
            groupingWidget.getListener().addListener(this);

            addComponent(headerPickRadio, 0);
            addComponent(shotSelector, 0);
            addComponent(receiverSelector, 0);
            createGapLabel(15);
            addComponent(customPickRadio, 0);
            addComponent(groupingWidget, 0);
            createGapLabel(15);

            addStretch(12);

            // Runs after every child has been added, so all of them exist when the font size
            // changes.
            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

            // Bindings are made after the default selection, so values loaded later replace it;
            // both radios share one key.
            binder.bind(strings[1], 0);
            binder.bind(strings[17], headerPickRadio);
            binder.bind(strings[17], customPickRadio);
            binder.bind(strings[5], groupingWidget, strings[9], strings[20]);
            binder.bind(strings[18], shotSelector, strings[6], strings[16]);
            binder.bind(strings[12], receiverSelector, strings[6], strings[8]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    //<editor-fold desc="Accessors">
    public void setGroupingValues(String table, String column) {
        try {
            // The preferred selection is set before switching to custom mode; setSelected fires no
            // ActionEvent, so subscribers are not notified here.
            groupingWidget.setPreferredSelections(table, column);
            customPickRadio.setSelected(true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public String getGroupingHeader() {
        // Returns the table part of the grouping selection; getGroupingValue returns the column
        // part.
        return groupingWidget.getSelectedTable();
    }

    public String getGroupingValue() {
        return groupingWidget.getSelectedColumn();
    }

    public boolean isHeaderPickSelected() {
        return headerPickRadio.isSelected();
    }
    //</editor-fold>

    //<editor-fold desc="Public Methods">
    public void sortEnsemble(Ensemble ensemble) {
        try {
            // A null ensemble leaves nothing to sort.
            if (ensemble == null) {
                return;
            }

            //  Some columns sort as integers, with the receiver selector as a secondary key

            String column = shotSelector.getSelectedColumn();
            // The shot column is compared without regard to case against three stored names; a
            // null column throws a NullPointerException, which the catch reports.
            boolean integerSort = (column.equalsIgnoreCase(strings[0]) || column.equalsIgnoreCase(strings[4]) || column.equalsIgnoreCase(strings[3]));
            // Integer sorts add the receiver column as a second key; other columns are sorted as
            // doubles on the shot column alone.
            if (integerSort)
                ensemble.sortInt(0, shotSelector.getSelectedTable(), shotSelector.getSelectedColumn(), receiverSelector.getSelectedTable(), receiverSelector.getSelectedColumn());
            else
                ensemble.sortDouble(0, shotSelector.getSelectedTable(), shotSelector.getSelectedColumn());
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void applyDictionary(EnsembleHeaderDictionary dictionary) {
        try {
            // All three selectors take the same dictionary, so their table and column choices come
            // from one header set.
            shotSelector.setDictionary(dictionary);
            receiverSelector.setDictionary(dictionary);
            groupingWidget.setDictionary(dictionary);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void loadParameters(ParameterTree parameters) {
        try {
            // Restores bound controls from the child parameter tree stored under this widget's own
            // key.
            binder.load(parameters.ParameterTree_get(strings[21]));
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
            // Every selector switches to the entry registered for the plane; the grouping selector
            // has none registered in this class.
            pickPlane = plane;
            shotSelector.setPlane(plane);
            receiverSelector.setPlane(plane);
            groupingWidget.setPlane(plane);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // A radio click only notifies; listeners read the new mode through
            // isHeaderPickSelected.
            objectListener.broadcast(this, null);
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Implementations">
    @Override
    public void handleGenericObjectListener(Object source, Object object) {
        // Any subscribed selector's change is forwarded the same way, with no check of the source.
        try {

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
        // Table of 22 entries used for labels, binding keys and sort column names; slots that are
        // never filled stay empty strings.
        String[] decoded = new String[22];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        // Two encoded blocks; every entry after the first of a block is preceded by its length
        String block = "";
        int blockLength = block.length();
        int entryLength = 10;
        int position = -1;
        int seed = 56;
        boolean lastBlock = false;
        while (true) {
            // Starting at -1, the first entry begins at 0; later, this increment steps past the
            // length character that follows each entry.
            position++;
            // Stops once fewer characters remain than the expected entry length, so short input
            // ends the loop instead of throwing.
            if (position + entryLength > block.length()) break;
            char[] chars = block.substring(position, position + entryLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 46;
                        break;
                    case 1:
                        mask = 105;
                        break;
                    case 2:
                        mask = 66;
                        break;
                    case 3:
                        mask = 100;
                        break;
                    case 4:
                        mask = 111;
                        break;
                    case 5:
                        mask = 32;
                        break;
                    default:
                        mask = 87;
                        break;
                }
                // Each character is XORed with seed XOR a mask chosen by its index mod 7.
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
            }
            // More than 22 entries would throw ArrayIndexOutOfBoundsException from this static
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
            // Switches to the second block with its own first length and seed, and marks it as the
            // last block.
            block = "";
            blockLength = block.length();
            entryLength = 6;
            position = -1;
            seed = 103;
            lastBlock = true;
        }
        strings = decoded;
    }
    //</editor-fold>
}
