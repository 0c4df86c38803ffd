/*
 * Builds a layout panel that holds three new Ensemble objects and a settings object, then picks a
 * layout mode, adds one entry and attaches the owner's data, all in one guarded pass. The layout
 * choice depends on two outside values read during construction: EnsembleHost.state, and whether
 * RefractionModel reports 3D. Any exception goes to ExceptionMonitor. If a step fails part way,
 * the later steps, such as attach, are not done, but the object still exists. The panel's labels
 * come from a masked string table that is decoded once when the class loads.
 */
package com.BrasaLin;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionModel;

public class EnsemblePanel extends LayoutPanel
{
    public Ensemble primary;
    public Ensemble secondary;
    public Ensemble tertiary;
    public String name;
    public int count;
    public EnsembleSettings settings;

    public EnsemblePanel(EnsembleHost owner) {
        super(1);
        this.owner = owner;
        this.primary = new Ensemble();
        this.secondary = new Ensemble();
        this.tertiary = new Ensemble();
        this.settings = new EnsembleSettings();
        this.name = EnsemblePanel.strings[0];
        this.count = 1;
        // layoutMode is set here only when EnsembleHost.state is 0; any other state leaves it as
        // the superclass set it. A 3D model gives mode 0 with configure(0, 1); otherwise the mode
        // is 1 with configure(0, 0).
        int state = EnsembleHost.state;
        try {
            boolean layoutFlag = RefractionModel.instance().is3D();
            if (state == 0) {
                if (layoutFlag) {
                    this.layoutMode = 0;
                    this.configure(0, 1);
                } else {
                    this.layoutMode = 1;
                    this.configure(0, 0);
                }
            }
            this.addEntry(0, 0, EnsemblePanel.strings[1], EnsemblePanel.strings[0]);
            // active and modified are set only after the entry is added, so an exception in
            // addEntry leaves both as they were.
            this.active = true;
            this.modified = false;
            this.attach(owner.data);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    final EnsembleHost owner;
    /**
     * The table is decoded when the class is initialised, before any constructor runs, so the
     * constructor can read it.
     */
    private static final String[] strings = { decode(""), decode("") };

    /** removes the character masking of a stored string */
    private static String decode(String s) {
        char[] charArray = s.toCharArray();
        for (int i = 0; i < charArray.length; ++i) {
            int mask;
            // The mask repeats every five characters, so index 5 uses the same value as index 0,
            // and index 7 the same as index 2. Because the step is an XOR, running the loop twice
            // returns the input.
            switch (i % 5) {
                case 0: {
                    mask = 66;
                    break;
                }
                case 1: {
                    mask = 103;
                    break;
                }
                case 2: {
                    mask = 120;
                    break;
                }
                case 3: {
                    mask = 105;
                    break;
                }
                default: {
                    mask = 12;
                    break;
                }
            }
            charArray[i] = (char)(charArray[i] ^ mask);
        }
        return new String(charArray).intern();
    }
}
