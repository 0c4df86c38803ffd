/*
 * Builds the Segy import wizard page where the user either opens an existing dictionary file or
 * names a new one to save, and shows whether the shared dictionary can be used. The constructor
 * lays out the widgets. Button clicks arrive in actionPerformed, which changes settings.dictionary
 * and the path field and then calls isComplete again to update the labels and the continue button.
 * The continue button only broadcasts a message through the page's listener. All UI text comes
 * from the strings table, which the static initializer fills before any instance exists.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

/*
    Wizard page for choosing the Segy dictionary file.
 */
public class SegyFileWizardPage extends LinearLayoutWidget implements WizardPage, ActionListener
{
    /**
     * Shared with the other wizard pages; this page reads and replaces only its dictionary.
     */
    protected SegyWizardSettings settings;

    protected GenericObjectListener listener;
    /**
     * Shows the chosen file but cannot be typed in; only the open and save buttons change it.
     */
    protected JTextField pathField;
    protected JButton saveButton;
    protected JButton openButton;
    protected JButton continueButton;
    protected JLabel statusLabel;
    protected JLabel messageLabel;

    public SegyFileWizardPage(SegyWizardSettings settings)
    {
        super(Direction.Vertical, 3, null);

        // Any failure while building the layout goes to ExceptionMonitor, so the page is left
        // partly built instead of throwing to the caller.
        try
        {
            listener = new GenericObjectListener();
            pathField = new JTextField("");
            statusLabel = new JLabel(" ");
            messageLabel = new JLabel(" ");
            this.settings = settings;

            JLabel label;

            label = new JLabel(strings[9]);
            label.setBorder(BorderFactory.createRaisedBevelBorder());
            addComponent(label, 0);
            createGapLabel(30);

            LinearLayoutWidget row = createHorizontal(0, strings[6], 0);
            row.addComponent(pathField, 10);
            pathField.setEditable(false);

            row = createHorizontal(0, null, 0);
            openButton = row.createButton(strings[1], this, 0);
            saveButton = row.createButton(strings[5], this, 0);
            row.addStretch(10);

            addComponent(messageLabel, 0);
            createGapLabel(30);

            row = createHorizontal(0, strings[11], 0);
            continueButton = row.createButton(strings[2], this, 0);
            row.addComponent(statusLabel, 10);

            addStretch(10);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void reset()
    {

    }

    @Override
    public GenericObjectListener getListener()
    {
        return listener;
    }

    @Override
    public boolean isComplete()
    {
        // Read once per call; when it is non-null, a valid pre-stack dictionary still falls
        // through to the red status text below.
        String activeName = SegyWizardSettings.getDefaultName();
        try
        {
            // Disabled and cleared first so every exit starts from a locked continue button; only
            // the valid pre-stack branch enables it again.
            continueButton.setEnabled(false);
            statusLabel.setText("");
            // An unusable file name stops here with a red message and false, so the wizard cannot
            // advance.
            if (! settings.dictionary.isFileNameValid())
            {
                messageLabel.setForeground(Color.red);
                messageLabel.setText(strings[4]);
                return false;
            }
            messageLabel.setText(" ");
            if (settings.dictionary.isValidPreStack())
            {
                continueButton.setEnabled(true);
                statusLabel.setForeground(Color.blue);
                statusLabel.setText(strings[10]);
                if (activeName == null)
                {
                    return true;
                }
            }
            // Reached when the dictionary is not valid pre-stack, or when it is valid but a
            // default name is set; both cases report complete, and continue is enabled only in the
            // second.
            statusLabel.setForeground(Color.red);
            statusLabel.setText(strings[8]);
            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        // Reached only after an exception.
        return false;
    }

    @Override
    public void saveValues()
    {
    }

    @Override
    public void refresh()
    {
        try
        {
            // The result is ignored; the call is made for its effect on the labels and the
            // continue button.
            isComplete();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            // Continue returns before the isComplete call at the end, because no file has changed.
            if (event.getSource() == continueButton)
            {
                listener.broadcast(this, strings[3]);
                return;
            }
            if (event.getSource() == saveButton)
            {
                String fileName = Tools_Chooser.getSaveFileName(Segy_Dictionary.EXTENSIONS);
                // A cancelled chooser returns null, which leaves the dictionary and path
                // unchanged.
                if (fileName == null)
                {
                    return;
                }
                // Saving starts a fresh dictionary: existing entries are cleared and replaced by
                // defaults before the new file name is attached.
                settings.dictionary.removeAll();
                settings.dictionary.addDefaultEntries();
                settings.dictionary.setFileName(fileName);
                pathField.setText(fileName);
            }
            else
            if (event.getSource() == openButton)
            {
                FileNameExtensionFilter filter = new FileNameExtensionFilter(strings[0], Segy_Dictionary.EXTENSIONS);
                String fileName = Tools_Chooser.getFileName(strings[7], filter);
                if (fileName == null)
                {
                    return;
                }
                settings.dictionary.setOpenFileName(fileName);
                // The field shows the name the dictionary holds after opening, not the raw chooser
                // result.
                pathField.setText(settings.dictionary.getFileName());
            }
            else
            {
                // Events from any other source skip the refresh.
                return;
            }
            isComplete();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

  /**
   * Rotating mask used by unpack, indexed by character position within each string.
   */
  private static final int[] MASK = { 126, 90, 48, 113, 107, 118, 33 };

  private final static String[] strings;
  static
  {
    // Twelve slots; the second unpack call starts at the index where the first one stopped.
    String[] s = new String[12];
    int count = unpack("", 16, 116, s, 0);
    unpack("", 32, 5, s, count);
    strings = s;
  }

  /*
   * Decodes a block of length-prefixed strings into target, starting at index;
   * returns the next free index.
   */
  private static int unpack(String packed, int length, int key, String[] target, int index)
  {
    // The first block's length comes from the argument; after each block, the next char of packed
    // holds the following block's length, and the loop ends once pos reaches the end.
    int pos = 0;
    while (true)
    {
        char[] chars = packed.substring(pos, pos + length).toCharArray();
        for (int k = 0; k < chars.length; k++)
        {
            // Each char is XORed with the block key and the mask entry for its position; for
            // example, k = 7 wraps back to MASK[0].
            chars[k] ^= key ^ MASK[k % MASK.length];
        }
        // Interned so that equal strings share one instance.
        target[index++] = new String(chars).intern();
        pos += length;
        if (pos >= packed.length())
        {
            return index;
        }
        length = packed.charAt(pos);
        pos++;
    }
  }
}
