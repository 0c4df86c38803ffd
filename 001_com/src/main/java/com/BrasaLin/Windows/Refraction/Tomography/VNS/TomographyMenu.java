/*
 * Builds a tomography menu on a given menu bar and routes clicks on its items. Three items open
 * panels through the shared component manager, and one asks for a save file name and runs a
 * VnsSegyExporter on the refraction model. The constructor creates every item through
 * createMenuItem, which registers this object as their listener. actionPerformed then tells the
 * items apart by comparing the event source with the stored fields. Menu and window captions come
 * from a label table decoded once in the static initializer, and failures in construction or
 * dispatch are passed to ExceptionMonitor.
 */
package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.Tomography.VNS.VnsSegyExporter;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class TomographyMenu implements ActionListener
{
    /**
     * The item fields are assigned in the constructor and compared by reference in actionPerformed
     * to identify which item was clicked.
     */
    protected JMenu menu;
    protected JMenuItem openFirstItem;
    protected JMenuItem openSecondItem;
    protected JMenuItem openThirdItem;
    protected JMenuItem exportItem;
    /**
     * Label table read at fixed indices by the constructor and by actionPerformed.
     */
    private static final String[] menuLabels;

    // Decodes the packed label table
    static {
        // Nine slots are pre-filled with empty strings, so unfilled indices read as empty rather
        // than null.
        final String[] decoded = new String[9];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '&';
        int pos = -1;
        outer:
        while (true) {
            int seed = 90;
            ++pos;
            String chunk = (pos + chunkLength <= packed.length() ? packed.substring(pos, pos + chunkLength) : "");
            int pass = -1;
            while (true) {
                final char[] chars = chunk.toCharArray();
                for (int j = 0; j < chars.length; ++j) {
                    final int key;
                    // Same scheme as the other label table: the key cycles with period seven by
                    // char position, combined with seed 90 for the first source and 62 for the
                    // second.
                    switch (j % 7) {
                        case 0:
                            key = 27;
                            break;
                        case 1:
                            key = 30;
                            break;
                        case 2:
                            key = 118;
                            break;
                        case 3:
                            key = 3;
                            break;
                        case 4:
                            key = 41;
                            break;
                        case 5:
                            key = 23;
                            break;
                        default:
                            key = 106;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (seed ^ key));
                }
                final String text = new String(chars).intern();
                // In pass 0, reaching the end of the packed data publishes menuLabels and ends
                // decoding.
                if (pass == 0) {
                    decoded[count++] = text;
                    if ((pos += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(pos);
                    }
                    else {
                        menuLabels = decoded;
                        break outer;
                    }
                }
                else {
                    decoded[count++] = text;
                    if ((pos += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(pos);
                        continue outer;
                    }
                    // When the first source runs out, decoding restarts on a second source with
                    // starting chunk length '/'.
                    packed = "";
                    packedLength = "".length();
                    chunkLength = '/';
                    pos = -1;
                }
                seed = 62;
                ++pos;
                chunk = (pos + chunkLength <= packed.length() ? packed.substring(pos, pos + chunkLength) : "");
                pass = 0;
            }
        }
    }
    
    public TomographyMenu(final JMenuBar jMenuBar) {
        final String[] menuLabels = TomographyMenu.menuLabels;
        // The menu caption, label 4, is also the last caption passed when the first panel is
        // opened.
        this.menu = new JMenu(menuLabels[4]);
        try {
            jMenuBar.add(this.menu);
            // Items appear in creation order: first, third, a separator, second, then export; the
            // field names do not follow menu order.
            this.openFirstItem = this.createMenuItem(this.menu, menuLabels[0]);
            this.openThirdItem = this.createMenuItem(this.menu, menuLabels[7]);
            this.menu.addSeparator();
            this.openSecondItem = this.createMenuItem(this.menu, menuLabels[5]);
            this.exportItem = this.createMenuItem(this.menu, "");
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Adds an item with the given text and registers this listener; on failure the error is
     * recorded and null is returned, and a null field never matches an event source.
     */
    protected JMenuItem createMenuItem(final JMenu menu, final String text) {
        try {
            final JMenuItem menuItem = new JMenuItem(text);
            menu.add(menuItem);
            menuItem.addActionListener(this);
            return menuItem;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }
    
    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        // The labeled block lets each handled branch leave with break dispatch.
        dispatch: {
            try {
                final IComponentManager componentManager = SharedApplicationData.singleton().getComponentManager();
                if (actionEvent.getSource() == this.openFirstItem) {
                    final String name = ElevationCorrectionPanel.class.getName();
                    final String[] menuLabels = TomographyMenu.menuLabels;
                    // Each open branch passes a class name, two labels and true to showComponent,
                    // and the branches differ only in class and label indices.
                    componentManager.showComponent(name, menuLabels[8], menuLabels[4], true);
                    break dispatch;
                }
                if (actionEvent.getSource() == this.openSecondItem) {
                    final String name2 = TomographyPanel.class.getName();
                    final String[] menuLabels2 = TomographyMenu.menuLabels;
                    componentManager.showComponent(name2, menuLabels2[6], menuLabels2[1], true);
                    break dispatch;
                }
                // No break follows this branch, so control reaches the export test, which fails
                // because the source is a different item.
                if (actionEvent.getSource() == this.openThirdItem) {
                    final String name3 = StaticCorrectionTask.class.getName();
                    final String[] menuLabels3 = TomographyMenu.menuLabels;
                    componentManager.showComponent(name3, menuLabels3[2], menuLabels3[3], true);
                }
                if (actionEvent.getSource() == this.exportItem) {
                    final String fileName = Tools_Chooser.getSaveFileName("");
                    // A null name means no file was chosen, so nothing is exported.
                    if (fileName == null) {
                        break dispatch;
                    }
                    // The file name is set on the exporter before it is run through the model's
                    // runAction.
                    final VnsSegyExporter exporter = new VnsSegyExporter();
                    exporter.fileName = fileName;
                    RefractionModel.getInstance().runAction(exporter);
                }
            }
            catch (Exception ex) {
                ExceptionMonitor.add(ex);
            }
        }
    }
}
