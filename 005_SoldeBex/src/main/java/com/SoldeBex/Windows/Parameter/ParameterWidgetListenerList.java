/*
 * Keeps parameter-widget listeners through weak references, so a listener held nowhere else can be
 * garbage-collected. send passes a value to each listener still reachable. A thrown exception is
 * logged and ends that round of notification.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ParameterWidgetListenerList {
    /**
     * References cleared by garbage collection stay in the list and are skipped by send.
     */
    protected ArrayList<WeakReference<IParameterWidgetListener>> listeners;

    public ParameterWidgetListenerList() {
        this.listeners = new ArrayList<>();
    }

    public void add(IParameterWidgetListener listener) {
        try {
            // Null listeners are ignored rather than stored.
            if (listener != null) {
                this.listeners.add(new WeakReference<>(listener));
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void send(Object value) {
        // The try wraps the whole loop, so a listener that throws stops delivery to the listeners
        // after it.
        try {
            for (WeakReference<IParameterWidgetListener> wr : this.listeners) {
                IParameterWidgetListener listener = wr.get();
                if (listener != null) {
                    listener.handleParameterWidgetChanged(value);
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void clear() {
        this.listeners.clear();
    }
}
