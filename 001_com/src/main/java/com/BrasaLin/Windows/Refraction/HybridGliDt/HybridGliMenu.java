/*
 * Adds a menu to the given menu bar with "new", "open" and "about" items, all of which report to
 * this one ActionListener. actionPerformed tells them apart by identity of the event source.
 * "Open" asks the shared component manager to show HybridGliSplitPane. "New" prompts for a project
 * name, rejects it if it is empty or its path already exists, and otherwise runs a configured
 * HybridGliAction through the RefractionModel. "About" shows an information dialog. Menu texts
 * come from a static labels table decoded once at class load.
 */
package com.BrasaLin.Windows.Refraction.HybridGliDt;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class HybridGliMenu
    implements
        ActionListener
{
  public HybridGliMenu(JMenuBar menuBar)
  {
    // The menu is created outside the try, so the field is set even if adding items fails.
    menu = new JMenu(labels[5]);

    try
    {
      menuBar.add(menu);

      newItem = addItem(menu, labels[1]);
      openItem = addItem(menu, labels[6]);
      aboutItem = addItem(menu, labels[8]);
    }
    catch (final Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  protected JMenuItem addItem(JMenu menu, String text)
  {
    try
    {
      JMenuItem item = new JMenuItem(text);
      menu.add(item);
      item.addActionListener(this);
      return item;
    }
    catch (final Exception ex)
    {
      ExceptionMonitor.add(ex);
      // A null item never matches an event source, so that action simply becomes unreachable.
      return null;
    }
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    try
    {
      IComponentManager componentManager = SharedApplicationData.singleton().getComponentManager();

      // Each branch returns, so at most one action runs per event.
      if(event.getSource() == openItem)
      {
        componentManager.showComponent(
            HybridGliSplitPane.class.getName(),
            labels[14],
            labels[12],
            true);
        return;
      }
      if(event.getSource() == newItem)
      {
        createProject();
        return;
      }
      if(event.getSource() == aboutItem)
      {
        showAbout();
        return;
      }
    }
    catch (final Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  ///////////////////////////////////////////////////////////////////////////////
  // menu actions
  ///////////////////////////////////////////////////////////////////////////////

  protected void createProject()
  {
    try
    {
      // showInputDialog returns null when the prompt is cancelled or closed.
      String name = JOptionPane.showInputDialog(null, labels[3], labels[1], JOptionPane.PLAIN_MESSAGE);
      if(name == null)
      {
        return;
      }
      if(name.length() < 1)
      {
        return;
      }

      // The name is checked again after removeSpace, so input that the call reduces to nothing is
      // rejected.
      name = Tools_Strings.removeSpace(name);
      if(name.length() < 1)
      {
        return;
      }

      RefractionModel model = RefractionModel.singleton();
      // The project path is the model's project path with the name appended directly.
      String filePath = model.projectPath() + "" + name;

      // An existing path produces an error dialog, and no action is run.
      if(Tools_FileSystem.exists_path(filePath))
      {
        JOptionPane.showMessageDialog(null, labels[11], labels[7], JOptionPane.ERROR_MESSAGE);
        return;
      }

      com.BrasaLin.Action.Refraction.HybridGliDt.HybridGliAction project =
          new com.BrasaLin.Action.Refraction.HybridGliDt.HybridGliAction();

      // The parameters must be set before runAction, because the action is handed to the model
      // only after they are filled.
      project.parameters.bool_put(labels[4], false);
      project.parameters.bool_put(labels[10], false);
      project.parameters.string_put(labels[0], name);

      model.runAction(project);
    }
    catch (final Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  protected void showAbout()
  {
    try
    {
      // The message is three labels joined in order, with no separator added here.
      String message = labels[13];
      message += labels[2];
      message += labels[9];

      JOptionPane pane = new JOptionPane();
      pane.setMessage(message);
      pane.setMessageType(JOptionPane.INFORMATION_MESSAGE);
      // createDialog returns a modal dialog, so setVisible blocks until the user dismisses it.
      JDialog dialog = pane.createDialog(null, labels[8]);
      dialog.setVisible(true);
    }
    catch (final Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  ///////////////////////////////////////////////////////////////////////////////
  // local variables
  ///////////////////////////////////////////////////////////////////////////////

  protected JMenu menu;

  /**
   * These are compared by reference in actionPerformed, so they must hold the exact instances
   * registered in addItem.
   */
  protected JMenuItem aboutItem;
  protected JMenuItem newItem;
  protected JMenuItem openItem;

  ///////////////////////////////////////////////////////////////////////////////
  // static variables
  ///////////////////////////////////////////////////////////////////////////////

  private static final int[] LABEL_MASK = {106, 105, 23, 54, 78, 20, 47};

  private static final String[] labels;

  static
  {
    // Fifteen slots, pre-filled with empty strings so any entry left undecoded is non-null.
    String[] decoded = new String[15];
    java.util.Arrays.fill(decoded, "");
    // The second call continues from the count returned by the first.
    int count = decodeLabels("", 4, 98, decoded, 0);
    decodeLabels("", 6, 71, decoded, count);
    labels = decoded;
  }

  // decodes length-prefixed, XOR-masked label strings into target, returns the new count
  private static int decodeLabels(String encoded, int firstLength, int key, String[] target, int count)
  {
    int position = 0;
    int length = firstLength;
    while(true)
    {
      // A segment that runs past the end of the input yields an empty entry.
      char[] chars = (position + length <= encoded.length() ? encoded.substring(position, position + length) : "").toCharArray();
      for(int index = 0; index < chars.length; index++)
      {
        chars[index] = (char) (chars[index] ^ (key ^ LABEL_MASK[index % 7]));
      }
      target[count++] = new String(chars).intern();
      position += length;
      if(position >= encoded.length())
      {
        return count;
      }
      // Each later segment's length is the numeric value of the char just before it.
      length = encoded.charAt(position);
      position++;
    }
  }
}
