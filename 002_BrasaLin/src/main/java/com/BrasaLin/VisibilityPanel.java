/*
 * Groups a chart's sub-panels (toolbar, table, scroll gauge, header and caption label) so that one
 * call sets their visibility together. The constructor creates the gauge, caption label, helper
 * and layer, and sets the defaults. toolbar, tablePanel and headerPanel are public fields that
 * must be assigned before applyVisibility is called, because it calls setVisible on each of them.
 * The shared PlotArea.counter decides how the label and header respond: when it is nonzero, they
 * follow axesVisible alone.
 */
package com.BrasaLin;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import com.BrasaLin.Refraction.RefractionModel;

/** Shows or hides the parts of a panel together so they
    don't get out of sync. */
public class VisibilityPanel
{
    public GaugePanel scrollPanel;
    public JLabel label;
    public SelectionItem selectedItem;
    public double scale;

    public int row;
    public int column;

    public HeaderPanel headerPanel;
    public PlotArea state;
    public ChartLayer options;
    public PanelHelper helper;
    public ChartView toolbar;
    public TablePanel tablePanel;
    public int index;

    public boolean enabled;

    public VisibilityPanel(ChartPanel p)
    {
        // When RefractionModel.toggle is set, the shared counter is raised by one here (for
        // example from 0 to 1). Later applyVisibility calls then use the simpler rule.
        int alpha = PlotArea.counter;
        owner = p;
        scrollPanel = new GaugePanel();
        label = new JLabel(caption,
                                      SwingConstants.CENTER);
        selectedItem = null;
        helper = new PanelHelper();
        index = 0;
        row = 0;
        column = 0;
        scale = 1.0;
        enabled = true;
        options = new ChartLayer();
        if (RefractionModel.toggle)
        {
            PlotArea.counter = ++alpha;
        }
    }

    public void applyVisibility(boolean axesVisible, boolean labelVisible)
    {
        // The counter is read on each call, so a change to it between calls changes the result.
        int alpha = PlotArea.counter;

        toolbar.setVisible(axesVisible);

        // the label is only shown when the panel is shown and the label is wanted
        label.setVisible(alpha != 0 ? axesVisible : (axesVisible == false ? false : labelVisible));

        tablePanel.setVisible(axesVisible);
        scrollPanel.setVisible(axesVisible);

        // The header follows the same rule as the label, but uses the enabled field in place of
        // labelVisible; enabled starts as true.
        headerPanel.setVisible(alpha != 0 ? axesVisible : (axesVisible == false ? false : enabled));
    }

    final ChartPanel owner;
    private static final String caption = decode("");

    /** removes the character masking of a stored string */
    private static String decode(String s)
    {
        // The character position modulo five selects the mask, and applying the XOR again with the
        // same mask restores the input.
        char[] chars = s.toCharArray();
        for (int n = 0; n < chars.length; n++)
        {
            int mask;
            switch (n % 5)
            {
                case 0:
                    mask = 112;
                    break;
                case 1:
                    mask = 33;
                    break;
                case 2:
                    mask = 64;
                    break;
                case 3:
                    mask = 122;
                    break;
                default:
                    mask = 87;
                    break;
            }
            chars[n] = (char)(chars[n] ^ mask);
        }
        return new String(chars).intern();
    }
}
