/*
 * Builds a menu on a supplied menu bar, adds one item to it, and opens an ExportDialog when that
 * item is clicked. Menu captions come from a string table that the static initializer fills when
 * the class loads, before any constructor runs. Every failure is handed to ExceptionMonitor and is
 * not rethrown.
 */
package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class SyntheticMenu implements ActionListener {

  protected JMenu mainMenu;
  protected JMenuItem mainMenuItem;

  protected JMenu auxMenu;

  public SyntheticMenu(JMenuBar menuBar) {
    mainMenu = new JMenu(strings[0]);

    auxMenu = new JMenu(strings[1]);

    try {

      menuBar.add(mainMenu);
      // If adding the menu throws, mainMenuItem stays null, so actionPerformed never matches a
      // source.
      mainMenuItem = createMenuItem(mainMenu, strings[2]);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Registers this object as the item's listener, so every item made here reaches actionPerformed;
   * returns null if any step throws.
   */
  protected JMenuItem createMenuItem(JMenu menu, String text) {
    JMenuItem dal_ret = null;
    try {
      dal_ret = new JMenuItem(text);
      menu.add(dal_ret);
      dal_ret.addActionListener(this);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
      dal_ret = null;
    }
    return (dal_ret);
  }

  /**
   * Builds an exception carrying a message from the table and records it at once, so nothing
   * reaches the caller despite the throws clause.
   */
  protected void reportError() throws Exception {
    try {
      throw (new Exception(strings[3]));
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public void actionPerformed(ActionEvent ae) {
    try {
      Object source = ae.getSource();

      // Compares by identity, so only the item built in the constructor opens the export dialog.
      if (source == mainMenuItem) {
        new ExportDialog();
      }
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Indexes 0 to 3 are filled once by the static initializer below.
   */
  private static final String[] strings;

  // Decodes the string table used by this class.
  static {
    String[] temp = new String[4];
    int tempIndex = 0;
    String str = "";
    int num = str.length();
    int rr = 9;
    int i = -1;
    int jj = 70;
    while (true) {
      String str2 = str.substring(++i, i + rr);
      char[] charArray = str2.toCharArray();
      for (int xx = charArray.length, j = 0; xx > j; ++j) {
        charArray[j] = (char) (charArray[j] ^ jj ^ (j % 7 != 0 ? j % 7 != 1 ? j % 7 != 2 ? j % 7 != 3 ? j % 7 != 4 ? j % 7 != 5 ? 11 : 126 : 122 : 51 : 66 : 23 : 100));
      }
      temp[tempIndex++] = new String(charArray).intern();
      // The next segment's length is read from the character right after the current segment;
      // after the second block the loop ends.
      if ((i = i + rr) < num) {
        rr = (int) str.charAt(i);
      } else if (jj == 70) {
        // switch to the second encoded block
        str = "";
        num = "".length();
        rr = 21;
        i = -1;
        jj = 111;
      } else {
        break;
      }
    }
    strings = temp;
  }
}
