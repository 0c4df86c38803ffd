/*
 * Runs a wizard page where the user types a name, and the page checks that name live. Every edit
 * of the text field, every click on the overwrite box, and every call to refresh or isComplete
 * goes through validateName. validateName clears settings.name and then sets it again only when
 * the typed text is accepted. The stored value is the typed text with a prefix in front. If a
 * column with that prefixed name already exists, the overwrite box appears, and it must be ticked
 * before the name is accepted. saveValues only sets the correction mode, because the name is
 * already written by validation.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.ColumnLogger;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DelayTimeNamePage
    extends LinearLayoutWidget
    implements ItemListener, ActionListener, WizardPage, DocumentListener
{
    protected DelayTimeModel2 settings;
    /**
     * This initial field is replaced in the constructor by the one that createSubTextField
     * returns, so only the replacement is read and listened to.
     */
    protected JTextField nameField = new JTextField(uiText[6]);
    protected JLabel statusLabel = new JLabel("");
    /**
     * validateName shows this box only when the prefixed name already exists. Its ticked state is
     * what decides whether an existing name is accepted.
     */
    protected JCheckBox overwriteCheck = new JCheckBox(uiText[2]);
    /**
     * The status colour for an accepted overwrite. Blue marks a new name and red marks a
     * rejection.
     */
    protected Color okColor = new Color(150, 150, 0);
    
    public DelayTimeNamePage(DelayTimeModel2 settings)
    {
        super(Direction.Vertical, 3, null);
        try
        {
            this.settings = settings;
            
            nameField = createSubTextField(uiText[0], uiText[7], null);
            // The listener has to be attached to the field returned by createSubTextField, because
            // that is the field the user actually types into.
            nameField.getDocument().addDocumentListener(this);
            
            addComponent(statusLabel, 0);

            addComponent(overwriteCheck, 0);
            overwriteCheck.setSelected(false);
            overwriteCheck.addActionListener(this);

            addStretch(10);

            // Runs once up front so the status label and the overwrite box's visibility match the
            // starting text before any edit.
            validateName();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void refresh()
    {
        try
        {
            validateName();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent be)
    {
        try
        {
            // Only the overwrite box registers this listener here. Toggling it can turn an
            // existing name from rejected to accepted, so the name is re-checked.
            if (be.getSource() == overwriteCheck)
            {
                validateName();
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent ie) {}

    @Override
    public GenericObjectListener getListener()
    {
        return null;
    }

    @Override
    public boolean isComplete()
    {
        // Re-runs the full check, so asking whether the page is complete also rewrites
        // settings.name as a side effect.
        return validateName();
    }

    @Override
    public void saveValues()
    {
        try
        {
            // The name is not saved here. It is already in settings.name from the last
            // validateName call.
            settings.correctionMode = DelayTimeModel2.DelayCorrectionMode.Normal;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void reset() {}
    
    public boolean validateName()
    {
        boolean isOK;
        try
        {
            // Cleared first so that every rejecting or failing path leaves no stale name. For
            // example, "ab" is shorter than 3 characters, so the method returns false and
            // settings.name stays empty.
            settings.name = "";
            String name = nameField.getText();
            statusLabel.setText("");
            if (name.length() < 3)
            {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(uiText[9]);
                return false;
            }
            if (!Tools_Strings.isAlphaNumeric(name, true, false))
            {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(uiText[1]);
                return false;
            }
            // The prefix is added before the existence check. The prefixed form is what gets
            // looked up, stored and shown in the status text.
            name = uiText[3] + name;
            boolean exists = ColumnLogger.exists(name, true, true);
            // Visibility is recomputed on each call, so the box hides again once the name no
            // longer matches an existing column. Its ticked state is kept across these changes.
            overwriteCheck.setVisible(exists);
            if (exists)
            {
                if (overwriteCheck.isSelected())
                {
                    settings.name = name;

                    statusLabel.setForeground(okColor);
                    statusLabel.setText(String.format(uiText[8], name));
                    isOK = true;
                }
                else
                {
                    statusLabel.setForeground(Color.red);
                    statusLabel.setText(String.format(uiText[4], name));
                    isOK = false;
                }
            }
            else
            {
                // A name that does not exist yet needs no overwrite confirmation and is accepted
                // directly.
                settings.name = name;

                statusLabel.setForeground(Color.blue);
                statusLabel.setText(String.format(uiText[5], name));
                isOK = true;
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            // Any exception during the check counts as not complete.
            isOK = false;
        }
        return isOK;
    }
    
    @Override
    public void insertUpdate(DocumentEvent de)
    {
        try
        {
            // All three document events go to validateName, so each insertion, removal or
            // attribute change re-checks the name.
            validateName();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void removeUpdate(DocumentEvent de)
    {
        try
        {
            validateName();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void changedUpdate(DocumentEvent de)
    {
        try
        {
            validateName();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    private static final String[] uiText;

    // decodes the page's UI texts from two length-prefixed data blocks
    static {
        // One slot for each text the page uses. The fill ensures a slot never reached still holds
        // a non-null string.
        String[] decoded = new String[10];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = 26;
        int pos = -1;
        int xorBase = 78;
        boolean secondBlock = false;
        for (;;) {
            pos++;
            // A chunk is taken only when it fits fully inside the data. Otherwise an empty array
            // is produced.
            char[] chars = (pos + chunkLength <= data.length() ? data.substring(pos, pos + chunkLength) : "").toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int keyValue = switch (k % 7) {
                    case 0 -> 28;
                    case 1 -> 109;
                    case 2 -> 39;
                    case 3 -> 99;
                    case 4 -> 46;
                    case 5 -> 2;
                    default -> 88;
                };
                // Each character is XORed with the block's base value combined with one of seven
                // keys, chosen by the character's position mod 7.
                chars[k] ^= (xorBase ^ keyValue);
            }
            decoded[count++] = new String(chars).intern();
            // The character right after a chunk gives the next chunk's length. Once the data runs
            // out, the loop switches once to the second block, then stops.
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = 40;
            pos = -1;
            xorBase = 85;
            secondBlock = true;
        }
        uiText = decoded;
    }
}
