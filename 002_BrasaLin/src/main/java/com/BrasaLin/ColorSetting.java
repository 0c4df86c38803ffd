/*
 * Holds a color setting for a Flags2 owner, with no model at first and red as the starting
 * highlight color.
 */
package com.BrasaLin;

import java.awt.Color;

public class ColorSetting {
    public SettingModel model;
    public Color highlight;
    final Flags2 owner;

    protected ColorSetting(Flags2 owner) {
        this.owner = owner;
        // The model starts unset, so any reader of this field has to handle null until something
        // assigns it.
        model = null;
        highlight = Color.RED;
    }
}
