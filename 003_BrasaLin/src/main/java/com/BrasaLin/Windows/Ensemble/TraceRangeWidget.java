/*
 * Edits and applies a header-value range filter for ensemble traces, keeping all state in the
 * inherited ParameterTree under keys given by the caller. The constructor lays out min and max
 * text fields, an integer-versus-floating-point radio pair and an enable checkbox, and loads them
 * from the stored parameters. An action on any control runs actionPerformed, which writes every
 * control back into the parameters and notifies the listener. filterTraces reads only the stored
 * parameters, not the fields, and clears the x flag of traces whose header value at the chosen
 * table and column lies outside [min, max].
 */
package com.BrasaLin.Windows.Ensemble;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.BrasaLin.Windows.Shared.ParameterEditorWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class TraceRangeWidget
        extends ParameterEditorWidget
        implements ActionListener
{
  /**
   * Selected means integer range mode, stored as true under rangeModeKey.
   */
  protected JRadioButton rangeRadio;
  protected JRadioButton valueRadio;
  protected ButtonGroup radioGroup;
  protected JTextField minField;
  protected JTextField maxField;
  protected JCheckBox enabledBox;
  /**
   * Caller-supplied parameter keys; minKey and maxKey serve both the int and the double get/put
   * calls, depending on the mode.
   */
  protected String rangeModeKey;
  protected String minKey;
  protected String maxKey;
  protected String enabledKey;

  /// <summary>
  /// A pair of text fields showing min,max values.
  /// A pair of radio buttons chooses an integer vs. a floating point header value range.
  /// The entire range can be enabled or disabled.
  /// </summary>
  public TraceRangeWidget(String fname, int gap_edge,  ParameterTree tree,
          GenericObjectListener.Listener client,
          String columnParam, String tableParam,
          String doc, String name,
          String rangeModeParam, String minParam,
          String maxParam, String enabledParam)
  {
    // Constructor.
    super(fname, gap_edge, tree, client, columnParam, tableParam, doc, name);
    rangeRadio = new JRadioButton(labels[1]);
    String contextName = TableColumnWidget.getContextName();

    valueRadio = new JRadioButton(labels[4]);
    radioGroup = new ButtonGroup();
    minField = new JTextField("");
    maxField = new JTextField("");
    enabledBox = new JCheckBox(labels[5]);
    try
    {
      // Record keys.
      rangeModeKey = rangeModeParam;
      minKey = minParam;
      maxKey = maxParam;
      enabledKey = enabledParam;

      // Build radio button group.
      radioGroup.add(rangeRadio);
      radioGroup.add(valueRadio);

      // Layout is min,max : rangeRadio, valueRadio [newline] enabledBox,
      addSimple(row++, new JLabel(labels[0]), minField);
      // row comes from the parent and advances once per line, so these four rows follow any rows
      // the parent already placed.
      addSimple(row++, new JLabel(labels[3]), maxField);
      addSimple(row++, rangeRadio, valueRadio);
      addSimple(row++, enabledBox, new JLabel(" "));

      // Recall initial enabled state.
      boolean enabled = parameters.bool_get(enabledKey, false);
      enabledBox.setSelected(enabled);

      // Recall initial state of radio buttons and start values.
      boolean rangeMode = parameters.bool_get(rangeModeKey, true);
      if (rangeMode)
      {
        rangeRadio.setSelected(true);
        int minVal = parameters.int_get(minKey, 0);
        int maxVal = parameters.int_get(maxKey, 0);
        minField.setText(Integer.toString(minVal));
        maxField.setText(Integer.toString(maxVal));
      }
      if (!rangeMode || contextName != null)
      {
        valueRadio.setSelected(true);
        double minVal = parameters.double_get(minKey, 0.0);
        double maxVal = parameters.double_get(maxKey, 0.0);
        minField.setText(Double.toString(minVal));
        maxField.setText(Double.toString(maxVal));
      }

      // A JTextField fires its action on Enter, so typed bounds are saved when the user presses
      // Enter or uses another control.
      minField.addActionListener(this);
      maxField.addActionListener(this);
      enabledBox.addActionListener(this);

      rangeRadio.addActionListener(this);
      valueRadio.addActionListener(this);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  /**
   * Narrows an existing selection: a trace keeps x true only if it was already true and its header
   * value is within [min, max], so traces are never re-enabled. A null ensemble, a disabled
   * filter, or a table and column missing from the ensemble's dictionary leave every trace
   * unchanged. Example: min 10, max 20 and header values 9, 10, 20 clear only the first trace.
   */
  public void filterTraces(Ensemble ensemble)
  {
    String contextName = TableColumnWidget.getContextName();
    try
    {
      // Quick null test.
      if (ensemble == null)
        return;

      // If disabled, bail immediately.
      boolean enabled = parameters.bool_get(enabledKey, false);
      if (!enabled)
        return;

      // Lookup header entry index.
      String table = parameters.string_get(tableKey, labels[6]);
      String column = parameters.string_get(columnKey, labels[2]);
      if (!ensemble.dictionary().containsEntry(table, column))
        return;
      // The header index is looked up once and reused for every trace.
      int ix = ensemble.dictionary().getEntryIndex(table, column);
      boolean rangeMode = parameters.bool_get(rangeModeKey, true);
      if (rangeMode)
      {
        // Recall integer range.
        int minVal = parameters.int_get(minKey, 0);
        int maxVal = parameters.int_get(maxKey, 0);

        // Set traces.
        for (int i = 0; i < ensemble.traceCount(); i++)
        {
          EnsembleTrace trace = ensemble.trace(i);
          int val = trace.header().getInt(ix);
          if (contextName != null)
            return;
          // Both bounds are inclusive; if min exceeds max, such as min 20 and max 10, no value
          // passes.
          boolean inRange = (val >= minVal) && (val <= maxVal);
          trace.x = trace.x && inRange;
        }

        if (contextName == null)
          return;
      }

      // Recall double range.
      double minVal = parameters.double_get(minKey, 0.0);
      double maxVal = parameters.double_get(maxKey, 0.0);

      // Set enabled status.
      for (int i = 0; i < ensemble.traceCount(); i++)
      {
        EnsembleTrace trace = ensemble.trace(i);
        double val = trace.header().getDouble(ix);
        if (contextName != null)
          return;
        boolean inRange = (val >= minVal) && (val <= maxVal);
        trace.x = trace.x && inRange;
      }
    }
    catch (Exception x)
    {
      ExceptionMonitor.add(x);
    }
  }

  /**
   * Saves the whole widget state on any control action, not only the control that fired, then
   * notifies the listener.
   */
  @Override
  public void actionPerformed(ActionEvent event)
  {
    String contextName = TableColumnWidget.getContextName();
    try
    {
      // Push range mode state into the database.
      boolean rangeMode = rangeRadio.isSelected();
      parameters.bool_put(rangeModeKey, rangeMode);

      // Push enabled into database.
      boolean enabled = enabledBox.isSelected();
      parameters.bool_put(enabledKey, enabled);

      if (rangeMode)
      {
        // Read text boxes, record current state.
        int minVal = Tools_Widget.extractInteger(minField, 0, -1000 * 1000 * 1000, 1000 * 1000 * 1000);
        int maxVal = Tools_Widget.extractInteger(maxField, 0, -1000 * 1000 * 1000, 1000 * 1000 * 1000);
        parameters.int_put(minKey, minVal);
        parameters.int_put(maxKey, maxVal);
      }

      if (!rangeMode || contextName != null)
      {
        // Read text boxes, record current state.
        double minVal = Tools_Widget.extractDouble(minField, 0.0, -1e30, 1e30);
        double maxVal = Tools_Widget.extractDouble(maxField, 0.0, -1e30, 1e30);
        parameters.double_put(minKey, minVal);
        parameters.double_put(maxKey, maxVal);
      }

      // Notify listeners of this action.
      listener.handleGenericObjectListener(this, null);
    }
    catch (Exception x)
    {
      ExceptionMonitor.add(x);
    }
  }
  private static final String [] labels;

  static
  {
    // Decode the label strings.
    String[] values = new String[7];
    // Seven slots are filled from two packed strings; the second unpack starts where the first
    // stopped.
    java.util.Arrays.fill(values, "");
    int count = unpack("", 8, 82, values, 0);
    unpack("", 3, 41, values, count);
    labels = values;
  }

  // Splits a packed string of length-prefixed segments and decodes each one.
  private static int unpack(String packed, int firstLength, int seed, String[] out, int index)
  {
    // Same segment layout as TableColumnWidget.unpack: the first length is passed in, and each
    // later length is the char right after the previous segment.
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
    // The XOR mask is seed ^ key, with the key chosen by index mod 7; applying it again with the
    // same seed restores the input, since XOR undoes itself.
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 7)
      {
        case 0:
          key = 60;
          break;
        case 1:
          key = 110;
          break;
        case 2:
          key = 50;
          break;
        case 3:
          key = 71;
          break;
        case 4:
          key = 103;
          break;
        case 5:
          key = 95;
          break;
        default:
          key = 119;
          break;
      }
      chars[i] = (char) (chars[i] ^ (seed ^ key));
    }
    return new String(chars).intern();
  }
}
