/*
 * Builds a three-item menu on a given menu bar and turns clicks on those items into requests that
 * the shared component manager show one of three panels. The constructor adds the menu, then
 * creates each item through addMenuItem, which registers this object as the listener, so
 * actionPerformed tells the items apart by comparing the event source with the stored fields. Menu
 * texts come from the static strings table, which the static block fills before any instance
 * exists. Exceptions during building or handling go to ExceptionMonitor and are not rethrown.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class SettingsMenu implements ActionListener {
    /**
     * The label is read from strings during instance initialization, after class initialization
     * has already filled the table.
     */
    protected JMenu rootMenu = new JMenu(strings[1]);
    protected JMenuItem firstItem;
    protected JMenuItem secondItem;
    protected JMenuItem thirdItem;

    /**
     * Create the menu items.
     *
     * @param out menu bar to add the menu to
     */
    public SettingsMenu(JMenuBar out) {
        try {
            out.add(rootMenu);

            // Items are added in the order first, third, separator, second, so the menu's visual
            // order does not follow the field names.
            firstItem = addMenuItem(rootMenu, strings[2]);
            thirdItem = addMenuItem(rootMenu, strings[0]);
            rootMenu.addSeparator();

            secondItem = addMenuItem(rootMenu, strings[3]);
        } catch (Exception ex) {
            // A failure partway through stops the remaining additions, and every item field not
            // yet assigned stays null.
            com.SoldeBex.Shared.ExceptionMonitor.add(ex);
        }
    }

    protected JMenuItem addMenuItem(JMenu out, String name) {
        try {
            JMenuItem item = new JMenuItem(name);
            out.add(item);
            item.addActionListener(this);

            return item;

        } catch (Exception ex) {
            com.SoldeBex.Shared.ExceptionMonitor.add(ex);
            // The caller stores this null in its item field, so that item never matches an event
            // source in actionPerformed.
            return null;
        }
    }


    @Override
    public void actionPerformed(ActionEvent event) {
        // The flag is read once per event, and when it is true none of the three branches opens a
        // component.
        boolean condition = Flags3.flowFlag;
        try {
            IComponentManager compMgr = SharedApplicationData.singleton().getComponentManager();


            // This ternary has the same effect as requiring the flag to be false and the source to
            // be firstItem, and the two tests below follow the same pattern.
            if (condition ? false : event.getSource() == firstItem) {
                // The same table entry serves as the menu label, the component's second argument
                // and its third argument.
                compMgr.showComponent(Flags3.class.getName(), strings[1], strings[1], true);
            } else {
                if (!condition ? event.getSource() == secondItem : false) {
                    compMgr.showComponent(SettingsPanel2.class.getName(), strings[4], strings[4], true);
                } else {
                    if (!condition ? event.getSource() == thirdItem : false) {
                        compMgr.showComponent(TraceHeaderUpdater.class.getName(), strings[5], strings[6], true);
                    }
                }
            }

        } catch (Exception ex) {
            com.SoldeBex.Shared.ExceptionMonitor.add(ex);
        }
    }

    // Decode the menu texts.
    static {
        // The table has seven entries, one for each index 0 to 6 that the menu and handler code
        // reads.
        final String[] decoded = new String[7];
        for (int index = 0; index < decoded.length; index++) {
            char[] chars = "".toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                // The key depends on the character's position modulo 5, so the key pattern repeats
                // every five characters; for example, position 7 uses the key for case 2.
                switch (i % 5) {
                    case 0:
                        key = 118;
                        break;
                    case 1:
                        key = 60;
                        break;
                    case 2:
                        key = 61;
                        break;
                    case 3:
                        key = 60;
                        break;
                    default:
                        key = 82;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            // Each result is interned, so equal texts share one String instance.
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

    /**
     * The field is a blank final assigned in the static block above, which Java allows even though
     * the declaration comes later in the text.
     */
    private static final String[] strings;
}
