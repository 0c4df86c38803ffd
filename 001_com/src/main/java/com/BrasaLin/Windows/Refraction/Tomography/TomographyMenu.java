/*
 * Builds a menu on the given menu bar and routes clicks on its items to actions. The constructor
 * creates each item through createItem, which registers this object as the item's listener.
 * actionPerformed then compares the event source with the stored item fields by identity. On a
 * match it either asks the shared component manager to show a component by class name or runs a
 * tomography inversion through the refraction model. Menu labels come from a static string array
 * that is unmasked when the class loads.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.Tomography.TomographyInversion;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Refraction.RefractionTravelTimeWidget;
import com.BrasaLin.Windows.Refraction.FWI.FwiPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class TomographyMenu implements ActionListener{
    protected JMenu menu;
    protected JMenuItem
            item, shotItem, delayItem, receiverItem, statisticsItem;
    protected JMenuItem inversionItem, fwiItem, travelTimeItem;

    /**
     * The array is filled when the class loads, before any constructor runs, so the constructor
     * can read labels from it.
     */
    private static final String[]
            strings = tomography_Menu_Strings();

    private static String[] tomography_Menu_Strings(){
        String[] result = new String[10];
        java.util.Arrays.fill(result, "");
        // The second call starts at the slot count returned by the first. The two runs therefore
        // fill consecutive slots, and any slot left over keeps its empty fill.
        int count = decodeStrings(result, 0, "", 6, 26);
        decodeStrings(result, count, "", 10, 25);
        return result;
    }

    // The first entry's length is given up front; every later entry is preceded by a char holding its length.
    private static int decodeStrings(String[] result, int count, String data, int firstLength, int key){
        // The unmasking scheme matches the one in the statics frame, but this class has its own
        // seven-value mask and its own per-call keys.
        int[] mask = {115, 60, 127, 116, 33, 73, 45};
        int length = firstLength;
        int pos = 0;
        while(true){
            char[] chars = (pos + length <= data.length() ? data.substring(pos, pos + length) : "").toCharArray();
            for(int i = 0; i < chars.length; i++)
                chars[i] = (char)(chars[i] ^ (key ^ mask[i % 7]));
            result[count++] = new String(chars).intern();
            pos += length;
            if(pos >= data.length()) return count;
            length = data.charAt(pos);
            pos++;
        }
    }

    public TomographyMenu(JMenuBar menuBar){
        // The menu is created outside the try, so the field is set even if adding the menu or its
        // items fails.
        menu = new JMenu(strings[8]);
        try{
            menuBar.add(menu);
            // The order of these calls fixes the on-screen order, and the two separators split the
            // items into three groups.
            shotItem = createItem(menu,strings[6]);
            statisticsItem = createItem(menu,strings[9]);
            menu.addSeparator();
            receiverItem = createItem(menu,strings[5]);
            menu.addSeparator();
            // These three items get empty labels.
            inversionItem = createItem(menu,"");
            fwiItem = createItem(menu,"");
            travelTimeItem = createItem(menu,"");
        }catch(Exception e){ ExceptionMonitor.add(e); }
    }

    /**
     * If creation or registration throws, this returns null. The matching field is then null, so
     * that item never matches in actionPerformed.
     */
    protected JMenuItem createItem(JMenu menu, String itemText){
        try{
            JMenuItem item = new JMenuItem(itemText);
            // Registering this object as the listener is what sends the item's clicks to
            // actionPerformed.
            menu.add(item); item.addActionListener(this);
            return item;
        }catch(Exception e){ ExceptionMonitor.add(e); return null; }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            IComponentManager manager = SharedApplicationData.singleton().getComponentManager();
            // Each branch returns after handling, so at most one action runs per event. A source
            // that matches no item does nothing.
            if (e.getSource() == receiverItem) { manager.showComponent(TomographyPanel.class.getName(), strings[7], strings[1], true);
                return; }
            if (e.getSource() == shotItem) { manager.showComponent(TomographyUtils.class.getName(), strings[0], strings[3], true);
                return; }
            if (e.getSource() == statisticsItem) { manager.showComponent(StaticsAdjustFrame.class.getName(), strings[2], strings[4], true);
                return; }
            // The inversion is not shown as a component. A new TomographyInversion is created on
            // each click and handed to the model to run.
            if (e.getSource() == inversionItem) { RefractionModel.getInstance().runAction(new TomographyInversion());
                return; }
            if (e.getSource() == fwiItem) { manager.showComponent(FwiPanel.class.getName(), "", "", true);
                return; }
            if (e.getSource() == travelTimeItem) { manager.showComponent(RefractionTravelTimeWidget.class.getName(), "", "", true);
                return; }
        } catch (Exception exception) { ExceptionMonitor.add(exception); }
    }
}
