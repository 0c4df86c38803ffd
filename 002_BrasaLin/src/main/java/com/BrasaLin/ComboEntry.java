/*
 * Holds one labelled combo box together with the FieldOwner it belongs to and an integer position;
 * the constructor sets every field once.
 */
package com.BrasaLin;

import javax.swing.JComboBox;

public class ComboEntry {
    final FieldOwner owner;
    public String label;
    public int position;
    public JComboBox<String> combo;

    public ComboEntry(FieldOwner ow, String sm, JComboBox sb, int sl) {
        owner=ow;
        label=sm;
        position=sl;
        combo=sb;
    }
}
