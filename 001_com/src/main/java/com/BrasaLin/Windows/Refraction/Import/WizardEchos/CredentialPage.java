/*
 * Collects a user name, host name and port in a wizard form and records them in the shared import
 * settings. isComplete checks the entries: both names must be non-empty, and the project named by
 * joining user and host must exist under the configured survey root. Each failure shows a red
 * message in the status label. saveValues copies the form into the settings and opens a survey
 * only when a credential differs or no survey is open yet. Exceptions are handed to
 * ExceptionMonitor, not passed on to the wizard.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.ConfigKeys;
import com.BrasaLin.Echos.EchosLibrary;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Windows.Echos.ConnectionFormPanel;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

public class CredentialPage extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener
{
    /**
     * Source of the user, host and port values read by both saveValues and isComplete.
     */
    protected ConnectionFormPanel formPanel;
    /**
     * Shared with the other wizard pages, which read the credentials, the survey and the selected
     * ids stored here.
     */
    protected EchoImportSettings settings;
    /**
     * Cleared at the start of each validation, then given at most one failure message.
     */
    protected JLabel statusLabel;

	public CredentialPage(EchoImportSettings settings)
	{
		// Any exception while building the children is logged, so a failed build can leave
		// formPanel or statusLabel null.
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		try
		{
            this.settings = settings;
            formPanel = new ConnectionFormPanel();
            statusLabel = new JLabel();

            // Added in this order, so the form sits above the status label.
            this.addComponent(formPanel, 0);
            this.addComponent(statusLabel, 0);
            statusLabel.setForeground(Color.red);
		}
		catch(Exception exp)
		{
			ExceptionMonitor.add(exp);
		}
	}

    @Override
    public void saveValues()
    {
        try
        {
            //  Reopen the survey only when the credentials differ from the stored ones or no survey is open yet.
            boolean changed = false;

            if(settings.userName.equals(formPanel.getUserName()) == false)
                changed = true;
            if(settings.hostName.equals(formPanel.getHostName()) == false)
                changed = true;
            if(settings.portNumber != formPanel.getPortNumber())
                changed = true;
            if(settings.survey == null)
                changed = true;

            try
            {
                if(changed == true)
                {
                    settings.userName = formPanel.getUserName();
                    settings.hostName = formPanel.getHostName();
                    settings.portNumber = formPanel.getPortNumber();
                    // Opened with the values just copied from the form, so the survey always
                    // matches the stored credentials.
                    settings.survey = EchosLibrary.openSurvey(settings.userName, settings.hostName, settings.portNumber);
                    // Cleared because ids chosen for the previous survey do not apply to the newly
                    // opened one.
                    settings.selectedIds = null;
                }
            }
            catch(Exception e) { throw asException(e); }
        }
        catch(Exception exp)
        {
            ExceptionMonitor.add(exp);
        }
    }

    @Override
    public void reset() 
    {
        // Only the message is cleared; the form keeps whatever the user typed.
        statusLabel.setText("");
    }

    @Override
    public boolean isComplete()
    {
        try
        {
            // Cleared first so a check that passes leaves no message from an earlier failure.
            statusLabel.setText("");
            String userName = formPanel.getUserName();
            String hostName = formPanel.getHostName();
            boolean isValid;

            try
            {
                //  First requirement: host and user names must not be empty strings.
                if((userName.length() == 0) || (hostName.length() == 0))
                {
                    statusLabel.setText(messages[1]);
                    return false;
                }

                //  Second requirement: the combined project name must exist under the survey root.
                String surveyRoot = ConfigKeys.getSurveyRoot();
                String projectName = userName + String.valueOf("") + hostName;
                // The project name is joined from user and host with nothing added between them,
                // and the survey root is read from ConfigKeys on each call.
                isValid = XtParadigmSurvey.exists(projectName, surveyRoot);
                if(isValid == false)
                {
                    // The message names both the project and the survey root, so the user can see
                    // where the lookup happened.
                    statusLabel.setText(messages[0] + projectName + messages[2] + surveyRoot + String.valueOf(""));
                    return false;
                }

            }
            catch(Exception e) { throw asException(e); }

            return true;
        }
        catch(Exception exp)
        {
			ExceptionMonitor.add(exp);
            return true;
        }
    }

    @Override
    public void refresh()
    { }

    @Override
    public GenericObjectListener getListener()
    { return null;}

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // handleGenericObjectListener has an empty body, so an action event has no further
            // effect.
            handleGenericObjectListener(null, null);
        }
        catch(Exception exp)
        {
            ExceptionMonitor.add(exp);
        }
    }

    public void handleGenericObjectListener(Object updatingObject, Object updatedObject)
    { }

    /**
     * Returns its argument unchanged, so each throw asException(e) rethrows the same exception to
     * the enclosing catch, which logs it.
     */
    private static Exception asException(Exception e)
    {
        return e;
    }

    /**
     * Holds three texts set once by the static initializer; isComplete uses index 1 for empty
     * names, and indexes 0 and 2 around the project name and survey root.
     */
    private static final String[] messages;

    //  Decodes the obfuscated string table.
    static
    {
        String[] decoded = new String[3];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\b';
        int position = -1;
        while (true)
        {
            position++;
            char[] chars = (position + chunkLength <= data.length() ? data.substring(position, position + chunkLength) : "").toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
                int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 5;
                        break;
                    case 1:
                        mask = 106;
                        break;
                    case 2:
                        mask = 28;
                        break;
                    case 3:
                        mask = 46;
                        break;
                    case 4:
                        mask = 90;
                        break;
                    case 5:
                        mask = 126;
                        break;
                    default:
                        mask = 6;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (88 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength)
            {
                chunkLength = data.charAt(position);
            }
            else
            {
                break;
            }
        }
        messages = decoded;
    }
}
