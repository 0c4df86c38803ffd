/*
 * Adds one menu holding a single item to a menu bar. When that item is chosen, it asks the shared
 * component manager to show a ComponentView titled with the menu's own text. The static state flag
 * gates the action, so clicks do nothing unless it is zero. The menu texts come from a static
 * table that is filled once at class load, before any instance field reads it. Failures are handed
 * to ExceptionMonitor instead of being thrown.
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

public class ComponentMenu implements ActionListener {
    protected JMenu menu = new JMenu(strings[0]);
	protected JMenuItem showItem;
	protected boolean enabled = true;
	/**
	 * Shared by every instance; any nonzero value makes actionPerformed return before it shows
	 * anything.
	 */
	public static int state;
    
    public ComponentMenu(JMenuBar menuBar) {
        try {
            menuBar.add(menu);
            
			if (state==0) {
				if (!enabled)
					menu.setEnabled(false);
			}
			showItem = addItem(menu, strings[1]);			
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * If creating or attaching the item fails, the error is recorded and null is returned, so a
     * field holding that result never equals an event source.
     */
    protected JMenuItem addItem(JMenu menu, String text) {
        try {
            JMenuItem item = new JMenuItem(text);
            menu.add(item);
            item.addActionListener(this);
            return item;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        
        return null;
    }
	
	@Override
    public void actionPerformed(ActionEvent e) {
		try {
			IComponentManager cm = SharedApplicationData.singleton().getComponentManager();
		
			if (state!=0)
				return;
			if (e.getSource()==showItem) {
				// The menu text is passed as both the second and the third argument.
				cm.showComponent(ComponentView.class.getName(), strings[0], strings[0], true);			
			}
		} catch (Exception ee) {
			ExceptionMonitor.add(ee);
		}
    }
	
	private static final String strings[];
    
    // Decodes the XOR-masked menu texts.
    static {
        // Two slots: the first pass, in mode -1, fills slot 0 and switches to mode 0; the second
        // pass fills slot 1 and leaves the loop.
        String values[] = new String[2];
        int index = 0;
        int mode = -1;
        String key = "";
        
        decode:
        while (true) {
            char chars[] = key.toCharArray();
			int i;
            for (i=0; chars.length>i; i++) {
				int num = 0;
				
                // Each character is XORed with a five-value key chosen by its position: positions
                // 0 to 4 use 90, 58, 45, 11 and 27, and position 5 starts over with 90.
                switch (i % 5) {
                    case 0 :
                        num = 90;
						break;
                    case 1 :
                        num = 58;
						break;
                    case 2 :
                        num = 45;
						break;
                    case 3 :
                        num = 11;
						break;
                    default :
                        num = 27;
                }
				
				chars[i] = (char)(chars[i]^num);
            }
			
            String s = new String(chars).intern();
			
            switch (mode) {
                case 0 :
                    values[index] = s;
                    break decode;
                default :
                    values[index] = s;
                    index++;
                    key = "";
                    mode = 0;
            }
            
        }
        
        strings = values;
    }
}
