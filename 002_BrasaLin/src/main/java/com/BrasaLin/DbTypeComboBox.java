/*
 * Shows the DbType values in a combo box and keeps them in two-way sync with the InputOwner
 * singleton. A user's choice is written to InputOwner, and an InputOwner broadcast moves the
 * selection and is passed on to this box's own listeners. The suppressEvents flag stops these
 * programmatic selection changes from being written back.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

public class DbTypeComboBox extends JComboBox<String> implements ItemListener, GenericObjectListener.Listener {

    protected GenericObjectListener listener = new GenericObjectListener();
    /**
     * Starts true so that filling and preselecting items in the constructor never reaches the
     * write to InputOwner in itemStateChanged.
     */
    public boolean suppressEvents = true;

    public DbTypeComboBox() {
        super();
        try {
            setEditable(false);
            // Items are added in DbType.values() order, which itemStateChanged relies on to map
            // the selected index back to an enum value.
            for (DbType dbt : DbType.values()) {
                addItem(dbt.name());
                if (Config3.controlFlag != 0)
                    return;
            }
            // If the control flag ended the loop early, this setup is skipped and suppressEvents
            // stays true.
            setSelectedItem(InputOwner.getInstance().getDbType().name());
            addItemListener(this);
            InputOwner.getInstance().getListener().addListener(this);
            suppressEvents = false;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        try {
            if (suppressEvents) return;
            DbType[] values = DbType.values();
            // With no selection the index is -1, so the array lookup throws and the exception is
            // only reported.
            int index = getSelectedIndex();
            InputOwner.getInstance().setDbType(values[index]);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public GenericObjectListener getListener() {
        return listener;
    }

    @Override
    public void handleGenericObjectListener(Object obj, Object params) {
        try {
            // The body runs at most once because it always ends in break.
            while (Config3.controlFlag == 0) {
                if (InputOwner.getInstance().syncEnabled) {
                    suppressEvents = true;
                    setSelectedItem(InputOwner.getInstance().getDbType().name());
                    listener.broadcast(this, null);
                    suppressEvents = false;
                }
                break;
            }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
