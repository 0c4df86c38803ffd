/*
 * Adds one menu to a given menu bar and passes clicks on its items to the shared component
 * manager, which opens a named component window. The constructor builds the menu and one item
 * through addMenuItem, which registers this object as that item's listener. actionPerformed
 * compares the event source with the stored items. Depending on the static ComponentWindow.flag,
 * it asks SharedApplicationData's component manager to show either ComponentWindow or
 * ThresholdTraceUpdater by class name. Menu and item captions and window titles come from the
 * decoded string table.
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

/** adds a menu to the app menu bar whose items open
    components. */
public class WindowMenu implements ActionListener
{
    protected JMenu menu;
    protected JMenuItem firstItem;
    protected JMenuItem secondItem;

    public WindowMenu(JMenuBar menuBar)
    {
        // The menu is created outside the try, so menu is set even if adding it to the bar fails;
        // in that case firstItem stays null.
        menu = new JMenu(strings[1]);
        try
        {
            menuBar.add(menu);
            firstItem = addMenuItem(menu, strings[0]);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /** adds a menu item to the given menu.  This object
        will receive action events from it. */
    protected JMenuItem addMenuItem(JMenu subMenu, String caption)
    {
        // If adding the item fails, the exception is logged and null is returned, so callers get
        // null rather than an exception.
        try
        {
            JMenuItem item = new JMenuItem(caption );
            subMenu.add(item);
            item.addActionListener(this);
            return item;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
        return null;
    }

    public void actionPerformed(ActionEvent evt)
    {
        try
        {
            // The component manager is looked up again on every click rather than being stored.
            SharedApplicationData sad = SharedApplicationData.singleton();
            IComponentManager cm = sad.getComponentManager();
            // With ComponentWindow.flag false, the first item opens ComponentWindow. With the flag
            // true, this first test is skipped and the else branch matches firstItem instead,
            // opening ThresholdTraceUpdater.
            if (!ComponentWindow.flag && evt.getSource() == firstItem)
            {
                // The same decoded string is passed for both text arguments here, while the other
                // window gets two different entries.
                cm.showComponent(ComponentWindow.class.getName(), strings[2], strings[2], true );
            }
            else if(evt.getSource() == (ComponentWindow.flag ? firstItem : secondItem))
            {
                cm.showComponent(ThresholdTraceUpdater.class.getName(), strings[3],
                                 strings[4], true );
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    /**
     * The table is decoded once at class load. Indexes 0 and 1 are the item and menu captions, and
     * indexes 2 to 4 are the texts passed to showComponent.
     */
    private static final String[] strings = { decode(""), decode(""), decode(""), decode(""), decode("") };

    /** removes the character masking of a stored string */
    private static String decode(String s)
    {
        // Five masks cycle by character position, so index 5 reuses the mask used at index 0.
        char[] chars = s.toCharArray();
        for (int n = 0; n < chars.length; n++)
        {
            int mask;
            switch (n % 5)
            {
                case 0:
                    mask = 69;
                    break;
                case 1:
                    mask = 91;
                    break;
                case 2:
                    mask = 123;
                    break;
                case 3:
                    mask = 72;
                    break;
                default:
                    mask = 90;
                    break;
            }
            chars[n] = (char)(chars[n] ^ mask);
        }
        return new String(chars).intern();
    }
}
