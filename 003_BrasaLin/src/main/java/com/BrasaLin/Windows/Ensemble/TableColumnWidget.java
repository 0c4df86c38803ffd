/*
 * Builds a two-row grid of combo boxes for choosing a header table and a column in it, fed from an
 * EnsembleHeaderDictionary, and remembers a preferred table and column for each pick plane.
 * setDictionary fills the table list and the matching column list. A table chosen in the UI
 * refills the column list through handleGenericObjectListener, and user changes are rebroadcast on
 * the public listener. setPlane clears both lists and re-applies that plane's remembered choices,
 * while the getSelected methods store the current choice under the active plane. The updating flag
 * mutes the widget's own combo events while it changes the combos in code.
 */
package com.BrasaLin.Windows.Ensemble;

import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JLabel;

public class TableColumnWidget
        extends GridLayoutWidget
        implements ActionListener, GenericObjectListener.Listener
{
  /**
   * Active pick plane; its Description is the key into tableByPlane and columnByPlane.
   */
  protected PickPlaneEnum plane;
  /**
   * Replaced only when setDictionary receives a dictionary that compares unequal to this one.
   */
  protected EnsembleHeaderDictionary dictionary;
  /**
   * While true, handleGenericObjectListener ignores combo events. It starts true and only
   * setDictionary or setPlane clear it, so events before either call are dropped.
   */
  protected boolean updating;

  public GenericObjectListener getListener()
  {
    return listener;
  }

  /**
   * Clients register here to hear about user-driven table or column changes; broadcast passes this
   * widget as sender and null data.
   */
  protected GenericObjectListener listener;

  protected ComboStringListWrapper tableCombo;
  protected ComboStringListWrapper columnCombo;

  /**
   * Remembered table per plane Description, seeded in the constructor and updated by setSelections
   * and getSelectedTable.
   */
  protected HashMap<String, String> tableByPlane;
  protected HashMap<String, String> columnByPlane;

  public TableColumnWidget(int gap_edge, String def_fname)
  {
    super(gap_edge, def_fname);
    String contextName = getContextName();
    plane = PickPlaneEnum.Shot;
    dictionary = new EnsembleHeaderDictionary();
    updating = true;
    listener = new GenericObjectListener();

    tableCombo = new ComboStringListWrapper(labels[8]);
    columnCombo = new ComboStringListWrapper(labels[6]);

    tableByPlane = new HashMap<String, String>();
    columnByPlane = new HashMap<String, String>();

    try
    {
      // Table + column widgets.
      addSimple(0, new JLabel(labels[4]), tableCombo);
      addSimple(1, new JLabel(labels[2]), columnCombo);
      // Both combos report to this widget; handleGenericObjectListener tells them apart by sender
      // identity.
      tableCombo.listener().addListener(this);
      columnCombo.listener().addListener(this);

      // Set default preferred values.
      for (PickPlaneEnum p : PickPlaneEnum.values())
      {
        // Seeds default table and column entries keyed by plane Description.
        tableByPlane.put(p.Description, labels[0]);
        columnByPlane.put(p.Description, labels[1]);
        if (contextName != null)
          return;
      }
    }
    catch (Exception x)
    {
      ExceptionMonitor.add(x);
    }
  }

  public void setPreferredSelections(String table, String column)
  {
    try
    {
      tableCombo.setPreferredSelected(table);
      columnCombo.setPreferredSelected(column);
    }
    catch (Exception x)
    {
      ExceptionMonitor.add(x);
    }
  }

  /**
   * A getter with a side effect: a non-empty selection is stored as the remembered column for the
   * current plane, so a later setPlane back to this plane offers it again. On an exception it
   * reports and returns a fallback label.
   */
  public String getSelectedColumn()
  {
    try
    {
      // Remember last selected column for this plane.
      String column = columnCombo.getSelectedString();
      if (!column.isEmpty())
        columnByPlane.put(plane.Description, column);

      // Done.
      return column;
    }
    catch (Exception x)
    {
      ExceptionMonitor.add(x);
    }

    // Failure.
    return labels[3];
  }

  /**
   * Works like getSelectedColumn, but for the table combo and tableByPlane.
   */
  public String getSelectedTable()
  {
    try
    {
      // Remember last selected table for this plane.
      String table = tableCombo.getSelectedString();
      if (!table.isEmpty())
        tableByPlane.put(plane.Description, table);

      // Done
      return table;
    }
    catch (Exception x)
    {
      ExceptionMonitor.add(x);
    }

    // Failure.
    return labels[9];
  }

  public void setDictionary(EnsembleHeaderDictionary dict)
  {
    try
    {
      // Quick null test.
      if (dict == null)
        return;

      // Keep a copy if the dictionary changed.
      if (!dict.compare(dictionary))
        dictionary = dict.createExactCopy();

      // Update the combo boxes.
      updating = true;
      tableCombo.setStringArray(dictionary.getListOfTableNames());
      // The column list is built from whichever table is selected after the table list is
      // replaced, so the table list must be set first.
      String table = tableCombo.getSelectedString();
      columnCombo.setStringArray(dictionary.getListOfColumnNames(table));
      updating = false;
    }
    catch (Exception x)
    {
      ExceptionMonitor.add(x);
    }
  }

  /**
   * Stores the choices for the given plane only; the combos change when setPlane is next called
   * for that plane. A null or empty table or column is replaced by a fallback label, and a null
   * plane throws and is reported.
   */
  public void setSelections(PickPlaneEnum plane, String table, String column)
  {
    try
    {
      // Check nulls.
      if (table == null)
        table = labels[5];
      if (table.isEmpty())
        table = labels[5];
      if (column == null)
        column = labels[7];
      if (column.isEmpty())
        column = labels[7];

      // Set new values.
      tableByPlane.put(plane.Description, table);
      columnByPlane.put(plane.Description, column);
    }
    catch (Exception x)
    {
      ExceptionMonitor.add(x);
    }
  }

  public void setPlane(PickPlaneEnum planeNew)
  {
    try
    {
      // Set new plane.
      plane = planeNew;

      // Clear the list boxes and restore the preferred selections.
      updating = true;
      // Both lists are emptied and the plane's remembered values go to setPreferredSelected; only
      // setDictionary or a table change fills the lists again. A plane with no entry passes null.
      columnCombo.setStringArray(new ArrayList<String>());
      tableCombo.setStringArray(new ArrayList<String>());
      columnCombo.setPreferredSelected(columnByPlane.get(plane.Description));
      tableCombo.setPreferredSelected(tableByPlane.get(plane.Description));
      updating = false;
    }
    catch (Exception x)
    {
      ExceptionMonitor.add(x);
    }
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
  }

  /**
   * Only a table change needs extra work: the column list is rebuilt for the new table and the
   * plane's remembered column is re-applied, with updating set so the column combo's own events
   * are ignored. Every event that is not suppressed, from either combo, is then rebroadcast.
   */
  @Override
  public void handleGenericObjectListener(Object sender, Object data)
  {
    try
    {
      // Ignore changes while updating.
      if (updating)
        return;

      // We have a change!
      if (sender == tableCombo)
      {
        // Use this new table.
        updating = true;
        String table = tableCombo.getSelectedString();
        columnCombo.setStringArray(dictionary.getListOfColumnNames(table));
        columnCombo.setPreferredSelected(columnByPlane.get(plane.Description));
        updating = false;
      }

      // Pass this through to the world.
      listener.broadcast(this, null);
    }
    catch (Exception x)
    {
      ExceptionMonitor.add(x);
    }
  }
  /**
   * Static, so one value is shared by all instances; TraceRangeWidget reads it through
   * getContextName.
   */
  private static String contextName = null;

  public static void setContextName(String value)	{ contextName = value; }
  public static String getContextName()	{ return contextName; }

  private static final String [] labels;

  static
  {
    // Decode the label strings.
    String[] values = new String[10];
    java.util.Arrays.fill(values, "");
    int count = unpack("", 5, 102, values, 0);
    unpack("", 8, 72, values, count);
    labels = values;
  }

  // Splits a packed string of length-prefixed segments and decodes each one.
  private static int unpack(String packed, int firstLength, int seed, String[] out, int index)
  {
    // The first segment has length firstLength; after each segment, the next char gives the
    // following segment's length and is skipped. Example: firstLength 2 and "ab" + (char) 3 +
    // "cde" yields "ab" and "cde". It stops at the end or when a segment would run past it, and
    // returns the next free index in out.
    int length = packed.length();
    int segmentLength = firstLength;
    int pos = -1;
    while (true)
    {
      pos++;
      if (pos + segmentLength > packed.length()) return index;
      out[index++] = decode(packed.substring(pos, pos + segmentLength), seed);
      pos += segmentLength;
      if (pos >= length)
        return index;
      segmentLength = packed.charAt(pos);
    }
  }

  private static String decode(String text, int seed)
  {
    // Uses the same mod-7 key cycle as NameSelectWidget's decode, but XORs with seed ^ key; for
    // example seed 102 at index 8 uses 8 % 7 = 1 and key 95.
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 7)
      {
        case 0:
          key = 80;
          break;
        case 1:
          key = 95;
          break;
        case 2:
          key = 103;
          break;
        case 3:
          key = 105;
          break;
        case 4:
          key = 82;
          break;
        case 5:
          key = 120;
          break;
        default:
          key = 115;
          break;
      }
      chars[i] = (char) (chars[i] ^ (seed ^ key));
    }
    return new String(chars).intern();
  }
}
