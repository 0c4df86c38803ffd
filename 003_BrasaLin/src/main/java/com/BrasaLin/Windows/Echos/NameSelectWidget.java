/*
 * Shows a wizard page with a label and a combo box listing the line names from a SeisDataSource,
 * and writes the chosen name into the shared EchoSettings model's path field. The constructor lays
 * out both components in a grid, registers the widget as item listener and fills the combo. Each
 * later selection change runs itemStateChanged, which copies the selected string into model.path,
 * and isComplete reports the page ready once that path is non-empty. refresh, saveValues, reset,
 * actionPerformed and handleGenericObjectListener do nothing, and getListener returns null.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public class NameSelectWidget
        extends LinearLayoutWidget
        implements WizardPage, ActionListener, GenericObjectListener.Listener, ItemListener
{
  /**
   * Shared settings object; itemStateChanged writes the selected name into its path field and
   * isComplete reads it back.
   */
  EchoSettings model;
  JComboBox comboBox = new JComboBox();
  JLabel label = new JLabel(labelText);
  /**
   * Supplies the line names through getLines(); populateCombo reads it on each fill.
   */
  SeisDataSource source;

  /**
   * Built once at class load by passing a constant through decode.
   */
  private static final String labelText = decode("");

  public NameSelectWidget(EchoSettings modelIn, SeisDataSource sourceIn)
  {
    // Constructor
    super(Direction.Vertical, 3, null);
    try
    {
      source = sourceIn;
      model = modelIn;

      // Name label and combo box
      GridLayoutWidget g = createGridLayoutWidget(0, "", 10);
      // The same 200x40 size serves as both minimum and maximum, so the label and combo keep a
      // fixed size inside the grid.
      Dimension dim = new Dimension();
      dim.height = 40;
      dim.width = 200;
      label.setMaximumSize(dim);
      comboBox.setMaximumSize(dim);
      label.setMinimumSize(dim);
      comboBox.setMinimumSize(dim);
      g.addComponent(label, 0, 0);
      g.addComponent(comboBox, 0, 1);

      // Registered before populateCombo so that the first selection made while filling can fire
      // itemStateChanged and seed model.path.
      comboBox.addItemListener(this);
      populateCombo(comboBox);
    } catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  /**
   * Refills the combo from source.getLines(), tries to restore the previous selection by exact
   * string match, and otherwise falls back to the first item. It returns early and leaves the
   * combo untouched when the source has no lines. Exceptions, such as a null source, go to
   * ExceptionMonitor.
   */
  void populateCombo(JComboBox combo)
  {
    // Only tested against null here; the array contents are not used.
    RefractionModel[] cache = EchoSettings.getSessions();

    try
    {
      int n = source.getLines().size();
      if (n == 0)
        return;

      // Remember previous selection
      Object prev = combo.getSelectedItem();

      // Reset contents; without a cache only the first item is added
      combo.removeAllItems();
      for (int i = 0; i < n; i++)
      {
        String s = source.getLines().get(i);
        combo.addItem(s);
        if (cache == null)
          break;
      }

      // Keep old selection if possible
      if (cache != null && prev instanceof String)
      {
        String prevText = (String) prev;
        n = combo.getItemCount();
        // ix ends at the last matching index, so with names A, B, A and a previous selection of A,
        // index 2 is chosen; -1 means no match.
        int ix = -1;
        for (int i = 0; i < n; i++)
        {
          String s = combo.getItemAt(i).toString();
          boolean ok = s.equals(prevText);
          if (ok)
            ix = i;
        }

        if (ix >= 0)
          combo.setSelectedIndex(ix);
      }
      // Keeps a restored selection, or one already made while adding items; otherwise selects
      // index 0 when the list is non-empty.
      if (combo.getSelectedIndex() >= 0)
        return;
      if (combo.getItemCount() > 0)
        combo.setSelectedIndex(0);
    } catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  @Override
  public void refresh()
  {
  }

  @Override
  public void saveValues()
  {
  }

  @Override
  public boolean isComplete()
  {
    try
    {
      // A null model or path throws inside the try, is reported, and the page counts as
      // incomplete.
      boolean result = (model.path.length() > 0);
      return result;
    } catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }

    return false;
  }

  @Override
  public void reset()
  {
  }

  @Override
  public GenericObjectListener getListener()
  {
    // not implemented
    return null;
  }

  @Override
  public void actionPerformed(ActionEvent arg0)
  {
    // not implemented
  }

  @Override
  public void handleGenericObjectListener(Object sender, Object o)
  {
    // not implemented
  }

  @Override
  public void itemStateChanged(ItemEvent arg0)
  {
    try
    {
      // Reads the combo's current selection rather than the event item, so DESELECTED and SELECTED
      // events write the same value; a null selection leaves model.path unchanged.
      Object o = comboBox.getSelectedItem();
      if (o instanceof String)
      {
        String s = o.toString();
        model.path = s;
      }
    } catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  // Decodes an encoded label string.
  private static String decode(String text)
  {
    // Each character is XORed with 101 ^ key, where key cycles through seven constants by position
    // mod 7; for example index 9 gives 9 % 7 = 2 and key 70. Running the routine twice returns the
    // input, and the result is interned.
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 7)
      {
        case 0:
          key = 64;
          break;
        case 1:
          key = 119;
          break;
        case 2:
          key = 70;
          break;
        case 3:
          key = 62;
          break;
        case 4:
          key = 79;
          break;
        case 5:
          key = 103;
          break;
        default:
          key = 52;
          break;
      }
      chars[i] = (char) (chars[i] ^ (101 ^ key));
    }
    return new String(chars).intern();
  }
}
