package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.EchosXmlCodec;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Seismic.Echos.Guards;
import com.BrasaLin.Windows.Echos.SurveyFileListWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JLabel;

public class DownloadSelectionPage extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener, PropertyChangeListener
{
    protected SurveyFileListWidget selector;
	protected EchoImportSettings settings;
    protected JLabel statusLabel;

	public DownloadSelectionPage(EchoImportSettings settings)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		try
		{
			this.settings = settings;
			selector = new SurveyFileListWidget();
            statusLabel = new JLabel("");
            statusLabel.setForeground(Color.RED);

            selector = new SurveyFileListWidget();
            this.addComponent(selector, 0);
            this.addComponent(statusLabel, 10);
            selector.addPropertyChangeListener(this);
        }
		catch (Exception exp)
		{
			ExceptionMonitor.add(exp);
		}
	}

    @Override
    public void saveValues()
    {
        try
        {
            int[] settingsBuffer = selector.getSelection();

            settings.selectedIds = settingsBuffer;
        }
        catch(Exception e) { ExceptionMonitor.add(e); }
    }

    @Override
    public void reset()
    {
        try
        {
            String userName = settings.userName;
            String hostName = settings.hostName;

            int portNumber = settings.portNumber;
            selector.loadSurvey(settings.survey);

            isComplete();

        }
        catch(Exception e) { ExceptionMonitor.add(e); }
    }

    @Override
    public boolean isComplete()
    {
        try
        {
            String marker = EchoImportSettings.getMarker();

            String echosFileName;
            long entryCount, maxYAxis;

            try
            {
                int[]  selection = selector.getSelection();


                if(selection == null)
                {
                    statusLabel.setText(messages[1]);
                    return false;

                }

                if(selection.length == 0)
                {
                    statusLabel.setText(messages[0]);
                    return false;

                }
                try
                {
                    if(settings.echosFiles == null)
                        settings.echosFiles = new ArrayList<>();
                }
                catch (Exception ex) { throw asException(ex); }
                


                settings.echosFiles.clear();


                    maxYAxis = Integer.MAX_VALUE;

                for(int selectedID : selection)
                {
                    String fileName = selector.getName(selectedID);
                    long fileSize = selector.getSize(selectedID);
                    int jbtFileNumber = selector.getEntryIndex(selectedID);


                    echosFileName = EchosXmlCodec.buildXml(fileSize, fileName, settings.hostName, settings.userName, jbtFileNumber, settings.portNumber);

                    settings.traceSource =  EchosXmlCodec.parseTraceSource(echosFileName, new Guards(messages[3], true));
                    boolean valid = settings.traceSource.getReader().isValid();

                    //  Without a marker the validity of the first file is returned directly.
                    if(marker == null)
                        return valid;

                    if(valid == true)
                    {
                        entryCount = settings.traceSource.getReader().getSampleCount();

                                        settings.traceSource.getReader().close();

                        if(entryCount > maxYAxis)
                        {
                            String jtbCountString = Long.toString(entryCount);
                            String jbtLimitString = Long.toString(maxYAxis);
                            throw new Exception(messages[5] + jtbCountString + messages[4] + jbtLimitString);
                        }
                    }
                    else
                    {
                        settings.traceSource.getReader().close();
                        throw new Exception(messages[2] + echosFileName);
                    }

                    settings.echosFiles.add(echosFileName);

                    if(marker == null)
                        break;
                }

                statusLabel.setText("");


                return true;
            }
            catch(Exception exp)
            {
                ExceptionMonitor.add(exp);
                statusLabel.setText(exp.getMessage());
                if(RefractionModel.getModel() != null)
                    EchoImportSettings.setMarker("");

                return false;
            }

        }
        catch(Throwable thrown) { throw sneakyThrow(thrown); }
    }

    @Override
    public void refresh() { }

    @Override
    public GenericObjectListener getListener()
    { return null;}

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
                handleGenericObjectListener(null, null);
        }
        catch(Exception exp)
        {
            ExceptionMonitor.add(exp);
        }
    }

    public void handleGenericObjectListener(Object updatingObject, Object updatedObject)
    { }

    @Override
    public void propertyChange(PropertyChangeEvent e)
    {
        try
        {
            isComplete();
        }
        catch(Exception exp)
        {
            ExceptionMonitor.add(exp);
        }
    }

    private static Exception asException(Exception e)
    {
        return e;
    }

    //  Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    private static final String[] messages;

    //  Decodes the obfuscated string table from two encoded blocks.
    static
    {
        String[] decoded = new String[6];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u0014';
        int position = -1;
        int key = 34;
        boolean lastBlock = false;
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
                        mask = 81;
                        break;
                    case 1:
                        mask = 84;
                        break;
                    case 2:
                        mask = 13;
                        break;
                    case 3:
                        mask = 25;
                        break;
                    case 4:
                        mask = 113;
                        break;
                    case 5:
                        mask = 114;
                        break;
                    default:
                        mask = 125;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength)
            {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastBlock)
            {
                break;
            }
            data = "";
            dataLength = ""
                    .length();
            chunkLength = '\u0003';
            position = -1;
            key = 17;
            lastBlock = true;
        }
        messages = decoded;
    }
}
