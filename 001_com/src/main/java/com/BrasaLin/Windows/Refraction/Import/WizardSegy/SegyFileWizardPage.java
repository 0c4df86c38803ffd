/*
 * Builds the wizard page where the user picks an existing SEG-Y file or names a new one. It lays
 * out a read-only path field, Open and Save buttons, a message line, and a Next button with a
 * status line. actionPerformed updates the dictionary of the shared ImportSettings from the
 * choosers and then calls isComplete. isComplete checks that dictionary to set the labels and
 * enable or disable Next. Pressing Next broadcasts an event through the listener the wizard
 * obtains from getListener.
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

/**
 * Page for open/save file dialog
 */
public class SegyFileWizardPage extends LinearLayoutWidget implements WizardPage, ActionListener
{
    /**
     * The wizard gets this from getListener. The page broadcasts on it only when Next is pressed.
     */
    protected GenericObjectListener listener = new GenericObjectListener();
    protected ImportSettings settings;
    /**
     * Not editable by the user; only the Open and Save handlers set its text.
     */
    protected JTextField fileField = new JTextField("");
    protected JButton saveButton;
    protected JButton openButton;
    protected JButton nextButton;
    protected JLabel statusLabel = new JLabel(" ");
    protected JLabel messageLabel = new JLabel(" ");

    public SegyFileWizardPage(ImportSettings settings)
    {
        super(Direction.Vertical, 3, null);

        try
        {
            this.settings = settings;
            // All visible texts are STRINGS entries filled by this class's static block.
            JLabel titleLabel = new JLabel(STRINGS[11]);
            titleLabel.setBorder(BorderFactory.createRaisedBevelBorder());
            addComponent(titleLabel, 0);
            createGapLabel(30);
            LinearLayoutWidget horizontal = createHorizontal(0, STRINGS[0], 0);
            horizontal.addComponent(fileField, 10);
            fileField.setEditable(false);

            horizontal = createHorizontal(0, null, 0);
            openButton = horizontal.createButton(STRINGS[10], this, 0);
            saveButton = horizontal.createButton(STRINGS[2], this, 0);
            horizontal.addStretch(10);

            addComponent(messageLabel, 0);

            createGapLabel(30);
            horizontal = createHorizontal(0, STRINGS[4], 0);
            nextButton = horizontal.createButton(STRINGS[9], this, 0);
            horizontal.addComponent(statusLabel, 10);
            addStretch(10);
        } catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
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
        // The shared static default directory changes the outcome for a pre-stack file: the early
        // true return happens only when it is null.
        String defaultDirectory = ImportSettings.getDefaultDirectory();

        try
        {
            // Next is disabled and the status cleared first, so every path that doesn't re-enable
            // them leaves Next off.
            nextButton.setEnabled(false);
            statusLabel.setText("");

            // An invalid name is the only check that returns false, with a red message and Next
            // still disabled.
            if (!settings.dictionary.isFileNameValid())
            {
                messageLabel.setForeground(Color.red);
                messageLabel.setText(STRINGS[6]);
                return false;
            }

            messageLabel.setText(" ");

            if (settings.dictionary.isValidPreStack())
            {
                nextButton.setEnabled(true);
                statusLabel.setForeground(Color.blue);
                statusLabel.setText(STRINGS[5]);
                // When a default directory is set, control falls through to the red status below
                // while Next stays enabled.
                if (defaultDirectory == null)
                    return true;
            }

            // Reached for files that are not valid pre-stack, and for valid ones when a default
            // directory is set; both return true.
            statusLabel.setForeground(Color.red);
            statusLabel.setText(STRINGS[3]);

            return true;
        } catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

        // Only reached after an exception has been recorded.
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
            // The result is discarded; the call is made for its updates to the labels and the Next
            // button.
            isComplete();
        } catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // Buttons are told apart by object identity of the event source.
            if (e.getSource() == nextButton)
            {
                listener.broadcast(this, STRINGS[8]);
                return;
            }
            if (e.getSource() == saveButton)
            {
                String fileName = Tools_Chooser.getSaveFileName(Segy_Dictionary.EXTENSIONS);
                // A null name means the chooser was dismissed, and nothing changes.
                if (fileName == null)
                    return;
                // The dictionary is emptied and given default entries before being named, so a new
                // file never inherits entries from an earlier one.
                settings.dictionary.removeAll();
                settings.dictionary.addDefaultEntries();
                settings.dictionary.setFileName(fileName);
                fileField.setText(fileName);
                isComplete();
                return;
            }
            if (e.getSource() != openButton)
                return;

            FileNameExtensionFilter filter = new FileNameExtensionFilter(STRINGS[1], Segy_Dictionary.EXTENSIONS);
            String fileName = Tools_Chooser.getFileName(STRINGS[7], filter);
            if (fileName == null)
                return;
            // Opening uses setOpenFileName, and the field then shows the name the dictionary
            // reports rather than the raw chooser result.
            settings.dictionary.setOpenFileName(fileName);

            fileField.setText(settings.dictionary.getFileName());
            isComplete();
        } catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Has 12 slots; every STRINGS index used above must stay below 12.
     */
    private static final String[] STRINGS = java.util.Collections.nCopies(12, "").toArray(new String[0]);

    static
    {
        // Uses the same chunked scheme as ImportSettings, with this class's own keys and position
        // table. The second table continues at the index the first returns.
        int count = decodeStrings("", 27, 123, 0);
        decodeStrings("", 13, 104, count);
    }

    /**
     * Decodes a string table into STRINGS; every chunk after the first is
     * preceded by a character holding its length.
     *
     * @return the next free index
     */
    private static int decodeStrings(String data, int firstLength, int key, int index)
    {
        // Each chunk after the first starts with one character holding its length. Decoded chunks
        // fill consecutive slots starting at index, and the next free index is returned.
        int pos = 0;
        int length = firstLength;
        while (true)
        {
            char[] chars = (pos + length <= data.length() ? data.substring(pos, pos + length) : "").toCharArray();
            for (int i = 0; i < chars.length; i++)
                chars[i] = (char) (chars[i] ^ (key ^ positionKey(i)));
            STRINGS[index++] = new String(chars).intern();
            pos += length;
            if (pos >= data.length())
                return index;
            length = data.charAt(pos);
            pos++;
        }
    }

    private static int positionKey(int position)
    {
        // The cycle has period 7, so positions 3 and 10 both give 23.
        switch (position % 7)
        {
            case 0:
                return 33;
            case 1:
                return 109;
            case 2:
                return 58;
            case 3:
                return 23;
            case 4:
                return 79;
            case 5:
                return 25;
            default:
                return 89;
        }
    }
}
