/*
 * Shows a modal dialog that gathers offset and limit values for a ShotStaticsExport and hands them
 * to the RefractionModel singleton. The constructor reads a value range from ColumnLogger, shows
 * it as a read-only min-to-max label, and seeds two limit fields from its minimum. It then blocks
 * on setVisible until the dialog closes. actionPerformed routes the three buttons: browse fills
 * the path field, submit builds and runs the export, and cancel disposes. All UI text comes from a
 * static string table built when the class loads.
 */
package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Export.ShotStaticsExport;
import com.BrasaLin.Refraction.ColumnLogger;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ExportDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
  /**
   * These field initializers read encodedStrings, so they rely on the static block having filled
   * it during class initialization, which always finishes before any instance is made.
   */
  protected JButton submitButton = new JButton(encodedStrings[15]);
  protected JButton cancelButton = new javax.swing.JButton(encodedStrings[17]);
  protected JTextField bValueField = new JTextField(encodedStrings[2]);
  protected JTextField cValueField = new JTextField(encodedStrings[7]);
  protected JTextField dValueField = new JTextField(encodedStrings[11]);
  protected JTextField eValueField = new JTextField(encodedStrings[3]);
  protected JTextField fValueField = new JTextField(encodedStrings[19]);

  /**
   * Disabled in the constructor, so the user cannot type a path and it can only be set through the
   * browse button.
   */
  protected JTextField outputPathField = new JTextField("");
	protected FileChooserWidget sharedWindow;
	protected JButton browseButton;

  /**
   * Set once in the constructor and read again on submit, so the limit bounds use the same minimum
   * that seeded the default texts.
   */
  protected Range_Double valueRange;

  private static final String[] encodedStrings;

  static
  {
    // Decodes the string table: each chunk is XOR-ed with a per-stage key and a 7-entry mask
    String[] decoded = new String[23];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String data = "";
    int dataLength = ""
        .length();
    // Length of the first chunk; each later length is read from the char right after the previous
    // chunk.
    char chunkLength = '\u0019';
    int pos = -1;
    outer:
    while (true)
    {
      int key = 116;
      pos++;
      // Yields an empty chunk when fewer than chunkLength chars remain.
      String chunk = (pos + chunkLength <= data.length() ? data.substring(pos, pos + chunkLength) : "");
      // Stage -1 marks the first data block; when it ends, the loop moves to a second block with
      // stage 0 and key 90.
      int stage = -1;
      while (true)
      {
        char[] chars = chunk.toCharArray();
        for (int index = 0; index < chars.length; index++)
        {
          int mask;
          switch (index % 7)
          {
            case 0:
              mask = 127;
              break;
            case 1:
              mask = 62;
              break;
            case 2:
              mask = 97;
              break;
            case 3:
              mask = 102;
              break;
            case 4:
              mask = 63;
              break;
            case 5:
              mask = 121;
              break;
            default:
              mask = 104;
              break;
          }
          // XOR with key^mask is its own inverse, so applying the same step twice restores the
          // input.
          chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        String value = new String(chars).intern();
        switch (stage)
        {
          case 0:
            decoded[count++] = value;
            // Moves past the chunk; the char found there gives the next chunk's length.
            if ((pos += chunkLength) < dataLength)
            {
              chunkLength = data.charAt(pos);
              break;
            }
            // Only the stage 0 branch leaves the loop, so the table is published after both blocks
            // are read.
            encodedStrings = decoded;
            break outer;
          default:
            decoded[count++] = value;
            if ((pos += chunkLength) < dataLength)
            {
              chunkLength = data.charAt(pos);
              continue outer;
            }
            data = "";
            dataLength = ""
                .length();
            chunkLength = '\u0010';
            pos = -1;
            break;
        }
        key = 90;
        pos++;
        chunk = (pos + chunkLength <= data.length() ? data.substring(pos, pos + chunkLength) : "");
        stage = 0;
      }
    }
  }

  public ExportDialog()
  {
		try
		{
      getContentPane().setLayout(new java.awt.BorderLayout());

      // Its minimum drives both the default limit texts here and the limit bounds in
      // actionPerformed.
      valueRange = ColumnLogger.getRange(encodedStrings[4], true, true);
      double bottom = valueRange.rangeMin();
      // The int cast drops the fraction, so a minimum of 1234.7 shows as 1234.
      String top = Integer.toString((int) valueRange.rangeMin());
      String bot = Integer.toString((int) valueRange.rangeMax());
      String range = top + encodedStrings[14] + bot;

      final LinearLayoutWidget topLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
      JLabel descriptionLabel  = topLayout.createLabel(encodedStrings[9], 0, 0);
      descriptionLabel.setForeground(Color.blue);

      GridLayoutWidget valueLayout  = topLayout.createGridLayoutWidget(3, encodedStrings[18], 0);

      int row = 0;
      valueLayout.addSimple(row++, new JLabel(encodedStrings[10]), bValueField);
      valueLayout.addSimple(row++, new JLabel(encodedStrings[6]), new JLabel(range));
      valueLayout.addSimple(row++, new JLabel(encodedStrings[16]), eValueField);
      valueLayout.addSimple(row++, new JLabel(encodedStrings[20]), cValueField);
      valueLayout.addSimple(row++, new JLabel(encodedStrings[5]), fValueField);
      valueLayout.addSimple(row++, new JLabel(encodedStrings[0]), dValueField);

      // Defaults sit below the range minimum: with a minimum of 1500 these fields show 1300.0 and
      // 700.0.
      eValueField.setText(Double.toString(bottom - 200));
      fValueField.setText(Double.toString(bottom - 800.0));

      LinearLayoutWidget outputLayout = topLayout.createHorizontal(3, encodedStrings[21], 0);
      outputLayout.addComponent(outputPathField, 10);
      outputPathField.setEnabled(false);
      browseButton = outputLayout.createButton(encodedStrings[13], this, 0);

      LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
      buttonLayout.addComponent(submitButton, 0);
      buttonLayout.addComponent(cancelButton, 0);
			submitButton.addActionListener(this);
      cancelButton.addActionListener(this);
      buttonLayout.addStretch(10);

      this.getContentPane().add(topLayout, encodedStrings[12]);
      this.getContentPane().add(buttonLayout, encodedStrings[1]);

      Tools_FontChanger.changeSizeOfFont(buttonLayout,-2, null, true);
      Tools_FontChanger.changeSizeOfFont(topLayout,-2, null, true);

      java.awt.Dimension requestedSize;

      // Application modal, so setVisible below blocks until the dialog is disposed, and the
      // constructor returns only then.
      setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      pack();
      requestedSize = this.getSize();
      // Keeps the packed height but fixes the width at 400 pixels.
      setSize(400, requestedSize.height);
      setTitle(encodedStrings[22]);

      setLocationRelativeTo(null);
      setVisible(true);
			requestFocus();
		}
		catch (Exception e)
		{
      // If building fails here, the steps after the failing line are skipped, so the dialog may
      // not be shown.
      ExceptionMonitor.add(e);
		}
  }

  protected boolean canSubmit()
  {
    return true;
  }

  public void handleGenericObjectListener(Object unique, Object value)
  {
  }

	@Override
  public void actionPerformed(ActionEvent e)
	{
		try
		{
      if (e.getSource() == browseButton)
      {
				String path = Tools_Chooser.getSaveFileName(encodedStrings[8]);
				// On null the path field keeps its previous text.
				if (path == null)
					return;
				outputPathField.setText(path);
        return;
      }

      if (e.getSource() == submitButton)
      {
        RefractionModel m = RefractionModel.getInstance();
        double valueMin = valueRange.rangeMin();
        ShotStaticsExport values = new ShotStaticsExport();

        // The last two arguments of each later call are derived from the value read before it:
        // with a minOffset of 3000, the next call gets 3300 and 13000.
        values.minOffset = Tools_Widget.extractDouble(bValueField, 3000.0, 300.0, 10000.0);
        values.midOffset = Tools_Widget.extractDouble(cValueField, 6000.0, values.minOffset + 300.0, values.minOffset + 10000.0);
        values.maxOffset = Tools_Widget.extractDouble(dValueField, 8000.0, values.midOffset + 300.0, values.midOffset + 10000.0);
        // With a range minimum of 1500, this call gets -500 and 1400, and bottomLimit then chains
        // off topLimit in the same way.
        values.topLimit = Tools_Widget.extractDouble(eValueField, -2000.0, valueMin - 2000.0, valueMin - 100.0);
        values.bottomLimit = Tools_Widget.extractDouble(fValueField, -4000.0, values.topLimit - 2000.0, values.topLimit - 100.0);
        values.fileName = outputPathField.getText();
        // With no output path chosen, submit does nothing and the dialog stays open.
        if (values.fileName.isEmpty())
          return;

        // If the export throws, dispose is skipped, the dialog stays open, and the error goes to
        // ExceptionMonitor.
        m.execute(values);
        dispose();
      }

      // Each branch compares the source with a different button, so a submit event never reaches
      // the cancel branch.
      if (e.getSource() == cancelButton)
      {
        dispose();
        return;
      }
    }
		catch (Exception exception)
		{
      ExceptionMonitor.add(exception);
		}
  }
}
