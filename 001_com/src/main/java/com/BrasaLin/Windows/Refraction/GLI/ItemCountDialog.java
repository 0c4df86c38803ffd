/*
 * Shows a modal dialog for picking a count from 1 to 10, starting at the thread count held by the
 * RefractionModel singleton. On OK it closes the project database if the choice differs from the
 * stored count, then stores the new count and sets confirmed. On Cancel it closes without changes.
 * display() clears confirmed before showing the dialog, so the flag only reflects the most recent
 * showing. All visible texts come from the labels table, which is built once in a static block by
 * decodeLabels.
 */
package com.BrasaLin.Windows.Refraction.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;

public class ItemCountDialog extends JDialog
    implements
        ActionListener,
        GenericObjectListener.Listener,
        IParameterWidgetListener,
        ItemListener
{
  //// internal attributes ////
  protected boolean confirmed;
  protected JButton okButton;
  protected JButton cancelButton;
  protected JComboBox countBox;

  public ItemCountDialog()
  {
    super();

    confirmed = false;

    // Initialize components
    okButton = new JButton(labels[0]);
    cancelButton = new JButton(labels[3]);
    countBox = new JComboBox();

    try
    {
      getContentPane().setLayout(new BorderLayout());

      // Item N sits at index N-1, and both the initial selection and the OK handler rely on that
      // offset.
      for(int index = 1; index <= 10; index++)
      {
        String number = Integer.toString(index);
        countBox.addItem(number);
      }

      int itemCount = RefractionModel.singleton().getThreadCount();
      // For example, a stored count of 4 selects index 3, the item "4". A count above 10 or below
      // 0 makes setSelectedIndex throw, and the catch records it without running the remaining
      // layout steps.
      countBox.setSelectedIndex(itemCount - 1);

      // create layouts
      LinearLayoutWidget vertical = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
      LinearLayoutWidget group = vertical.createVertical(3, labels[1], 0);
      group.add(countBox);

      LinearLayoutWidget horizontal = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
      horizontal.addComponent(okButton, 0);
      horizontal.addComponent(cancelButton, 0);

      // Add listeners
      okButton.addActionListener(this);
      cancelButton.addActionListener(this);

      horizontal.addStretch(10);

      // finalize
      getContentPane().add(vertical, labels[2]);
      getContentPane().add(horizontal, labels[5]);

      // Being application-modal, setVisible(true) in display() blocks until dispose() is called by
      // a button handler.
      setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      setDefaultCloseOperation(HIDE_ON_CLOSE);
      setSize(350, 150);
      setTitle(labels[4]);
      setLocationRelativeTo(null);
    }
    catch (final Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  } // public ItemCountDialog

  public void display()
  {
    try
    {
      confirmed = false;

      setVisible(true);
      requestFocus();
    }
    catch (final Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  } // public void display

  public void actionPerformed(final ActionEvent event)
  {
    try
    {
      if(event.getSource() == okButton)
      {
        // Maps the selection back to a count; index 2 gives 3.
        int selectedCount = countBox.getSelectedIndex() + 1;
        int currentCount = RefractionModel.singleton().getThreadCount();

        // The database is closed before the new count is stored, so the close happens while the
        // old count is still in the model.
        if(currentCount != selectedCount)
        {
          // user has changed the count -> reset project
          RefractionModel.singleton().getProject().closeDatabase();
        }

        RefractionModel.singleton().setThreadCount(selectedCount);

        confirmed = true;
        // dispose() ends the modal wait started in display().
        dispose();
      }
      if(event.getSource() == cancelButton)
      {
        dispose();
      }
    }
    catch (final Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  } // public void actionPerformed

  //// implements GenericObjectListener.listener ////

  public void handleGenericObjectListener(final Object source, Object message)
  {
    try
    {
      if(source == countBox)
      {
      }
    }
    catch (final Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  //// implements parameterWidgetListener ////

  public void handleParameterWidgetChanged(Object source)
  {
  }

  //// implements ItemListener ////

  public void itemStateChanged(ItemEvent event)
  {
  }

  /**
   * Seven entries, cycled by index % 7 in decodeLabels.
   */
  private static final int[] LABEL_MASK = {14, 104, 103, 73, 106, 36, 38};

  private static final String[] labels;

  static
  {
    // Pre-filling with empty strings keeps every slot non-null even if decoding stores fewer
    // entries.
    String[] decoded = new String[6];
    java.util.Arrays.fill(decoded, "");
    // The returned count is passed on so the second call appends after the first call's entries.
    int count = decodeLabels("", 2, 28, decoded, 0);
    decodeLabels("", 29, 51, decoded, count);
    labels = decoded;
  }

  // decodes length-prefixed, XOR-masked label strings into target, returns the new count
  private static int decodeLabels(String encoded, int firstLength, int key, String[] target, int count)
  {
    int position = 0;
    int length = firstLength;
    while(true)
    {
      // A segment is taken only if it fits completely within the input; otherwise an empty string
      // is stored.
      char[] chars = (position + length <= encoded.length() ? encoded.substring(position, position + length) : "").toCharArray();
      for(int index = 0; index < chars.length; index++)
      {
        // Each char is XORed with the key combined with the mask entry for its position within the
        // segment.
        chars[index] = (char) (chars[index] ^ (key ^ LABEL_MASK[index % 7]));
      }
      target[count++] = new String(chars).intern();
      position += length;
      if(position >= encoded.length())
      {
        return count;
      }
      // After the first segment, each segment is preceded by one char whose numeric value is its
      // length. For example, with firstLength 2, chars 0-1 form the first entry, char 2 gives the
      // next length, and that segment starts at position 3.
      length = encoded.charAt(position);
      position++;
    }
  }
}
