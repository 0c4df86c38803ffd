/*
 * Callback pair through which an ObjectPanel reports finishing or failing.
 */
package com.BrasaLin;

public interface DialogListener {
    public void onComplete(ObjectPanel pnl);
    public void onFailure(ObjectPanel pnl);
}
