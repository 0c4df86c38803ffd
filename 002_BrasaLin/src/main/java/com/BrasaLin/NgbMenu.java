/*
 * Adds one menu with a single item to a supplied menu bar and listens for that item. Choosing the
 * item asks the application-wide component manager to show a ParentWidget component, passing the
 * same table string as both text arguments. Exceptions raised while building items or handling
 * events go to ExceptionMonitor and do not propagate.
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

public class NgbMenu implements ActionListener
   {
   protected JMenu     menu;
   protected JMenuItem ngbItem;
   
   public NgbMenu(JMenuBar h) {
      menu   = new JMenu(strings[0]);
      h.add(menu);

      ngbItem   = addMenuItem(menu, strings[1]);
      }
   
   /**
    * Registers this object as the listener on each item it creates; if anything throws, the
    * exception is recorded and null is returned.
    */
   protected JMenuItem addMenuItem(JMenu menu, String title) { try {
      JMenuItem item = new JMenuItem(title);
      menu.add(item);
      item.addActionListener(this);
      return item;
      } catch (Exception e) { ExceptionMonitor.add(e); }
      return null;
      }
   
   @Override
   public void actionPerformed(ActionEvent e) { try {
      IComponentManager h = SharedApplicationData.singleton().getComponentManager();
   try {

      // Events are matched by identity against the stored item, so events from any other source do
      // nothing.
      if (e.getSource() == ngbItem) 
         h.showComponent(ParentWidget.class.getName(), strings[2], strings[2], true);

      } catch (Exception ee) { throw ee; }
      } catch (Exception ee) { ExceptionMonitor.add(ee); } }

   private final static String[] strings = new String[] {
      /*0*/decode(""),
      /*1*/decode(""),
      /*2*/decode(""),    
      };

   // strings are kept XOR-masked with a repeating five-step mask
   private static String decode(String masked) {
      // Each character is XORed with a mask chosen by its position modulo 5, so index 7 uses 102;
      // the result is interned.
      char[] chars = masked.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int mask;
         switch (i % 5) {
            case 0:  mask = 101; break;
            case 1:  mask = 51;  break;
            case 2:  mask = 102; break;
            case 3:  mask = 57;  break;
            default: mask = 37;  break;
            }
         chars[i] = (char) (chars[i] ^ mask);
         }
      return new String(chars).intern();
      }
   }
