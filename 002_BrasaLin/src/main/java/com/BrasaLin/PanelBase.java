package com.BrasaLin;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Per-panel state: selection flag, label, settings, button, status label and data table.
 */
public class PanelBase
{
    /** Data table backing this panel. */
    public Table_Abstract table;

    /** Whether this panel is selected. */
    public boolean enabled;

    /** Display label of this panel. */
    public String label;

    /** Settings for this panel. */
    public DebugFlags3 settings;

    /** Button shown for this panel. */
    public JButton runButton;

    /** Status label of this panel. */
    public JLabel statusLabel;

    /** Owning panel. */
    final SimulationPanel owner;

    private final static String buttonText;

    // Button caption, stored XOR-masked
    static {
        char[] chars = "".toCharArray();
        for (int pos = 0; pos < chars.length; pos++)
        {
            int mask;
            switch (pos % 5)
            {
                case 0:
                    mask = 70;
                    break;
                case 1:
                    mask = 124;
                    break;
                case 2:
                    mask = 22;
                    break;
                case 3:
                    mask = 42;
                    break;
                default:
                    mask = 127;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ mask);
        }
        buttonText = new String(chars).intern();
    }

    protected PanelBase(SimulationPanel owner)
    {
        this.owner = owner;
        enabled = false;
        label = "";
        settings = new DebugFlags3();
        runButton = new JButton(buttonText);
        statusLabel = new JLabel("", SwingConstants.CENTER);
        table = new Table_Memory();
    }
}
