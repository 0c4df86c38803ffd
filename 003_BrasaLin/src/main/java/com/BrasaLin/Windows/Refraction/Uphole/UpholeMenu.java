/*
 * Adds a menu with one item to the given menu bar. When that item is chosen, the shared component
 * manager is asked to show the uphole editor component, named by its class name and passed two
 * strings from the class's table plus true. Menu and item labels also come from that table, which
 * a static block fills once, in two parts, each with its own key and first token length.
 */
package com.BrasaLin.Windows.Refraction.Uphole;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.awt.event.ActionListener;

public class UpholeMenu implements ActionListener
{
   protected javax.swing.JMenu menu;
   protected javax.swing.JMenuItem menuItem;
   private static final String[] strings;
   
   /**
    * Adds the menu to the bar before adding its item, keeping the item so that actionPerformed can
    * match clicks against it.
    */
   public UpholeMenu(javax.swing.JMenuBar menuBar) 
   {
	   final String[] sa = com.BrasaLin.Windows.Refraction.Uphole.UpholeMenu.strings;
	   
	   this.menu = new javax.swing.JMenu(sa[0]);
		menuBar.add(this.menu);

		this.menuItem = this.createMenuItem(this.menu,sa[1]);
   }

   /**
    * Creates an item, adds it to the menu and listens to it; on failure the exception goes to
    * ExceptionMonitor and null is returned.
    */
   protected javax.swing.JMenuItem createMenuItem(javax.swing.JMenu menu,String msg) 
   {
      try
      {
         javax.swing.JMenuItem menuItem = new javax.swing.JMenuItem(msg);
         menu.add(menuItem);
         menuItem.addActionListener(this);
         return(menuItem);
      }
      catch(java.lang.Exception exception)
      {
         ExceptionMonitor.add(exception);
         return(null);
      }
   }

   @Override
   public void actionPerformed(java.awt.event.ActionEvent actionEvent) 
   {
      try
      {
         // The manager is fetched before the source is checked, so an error in getting it is
         // logged even for clicks that are ignored.
         IComponentManager componentManager = SharedApplicationData.singleton().getComponentManager();
         
         if(actionEvent.getSource() == this.menuItem)
         {
        	final  String[] sa = com.BrasaLin.Windows.Refraction.Uphole.UpholeMenu.strings;
            componentManager.showComponent(com.BrasaLin.Windows.Refraction.Uphole.UpholeEditor.class.getName(),sa[3],sa[2],true);
         }
      }
      catch(java.lang.Exception ex1)
      {
		  ExceptionMonitor.add(ex1);
      }
   }
   
   // Decodes the encoded string table used by this class
   static
   {
	   // Same token scheme as in the dialog: a length char before each token after the first, and
	   // chars XORed with the key combined with a mask cycling by position mod 7.
	   String encodedStrings = "";
	   int count = encodedStrings.length();
	   char stringIterations = 6;
	   int key = 73;
	   boolean lastPart = false;
	  
	   final String[]decodedStrings = new String[4];
	   java.util.Arrays.fill(decodedStrings, "");
	  
	   int dstr = 0;
	   int sstr = -1;
	   
	   while(true)
	   {
		  sstr += 1;
		  if(sstr + stringIterations > count) break;
		  char[] token = encodedStrings.substring(sstr,sstr + stringIterations).toCharArray();

		  for(int x = 0;x < token.length;x++)
		  {
			 int mask;
			 
			 switch(x % 7)
			 {
				case 0:
				   mask = 17;
				   break;
				   
				case 1:
				   mask = 24;
				   break;
				   
				case 2:
				   mask = 100;
				   break;
				   
				case 3:
				   mask = 108;
				   break;
				   
				case 4:
				   mask = 69;
				   break;
				   
				case 5:
				   mask = 122;
				   break;
				   
				default:
				   mask = 100;
			 }
			 
			 token[x] = (char)(token[x] ^ (key ^ mask));
		  }
		  
		  decodedStrings[dstr++] = new String(token).intern();
		  sstr = sstr + stringIterations;
		  
		  if(sstr < count)
		  {
			 stringIterations = encodedStrings.charAt(sstr);
			 continue;
		  }
		  
		  if(lastPart)
		  {
			 break;
		  }
		  
		  // The second part has its own key and first token length
		  encodedStrings = "";
		  count = encodedStrings.length();
		  stringIterations = 13;
		  key = 87;
		  sstr = -1;
		  lastPart = true;
	   }
	  
	   strings = decodedStrings;
   }
}
