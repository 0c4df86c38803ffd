package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.BrasaLin.Action.Export.SyntheticGeometryExport;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Segy.SegyBatchDialog;
import com.BrasaLin.Windows.Segy.SegyHeaderFilterDialog;
import com.BrasaLin.Windows.Segy.SegyTraceWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class SyntheticMenu implements ActionListener
{
    //------------------------------------------------------------------
    // Member Objects
    //------------------------------------------------------------------

    protected JMenu mainMenu;
    protected JMenuItem menuItem;
    protected JMenuItem geometryItem;
    protected JMenuItem traceItem;
    protected JMenuItem filterItem;
    protected JMenuItem batchItem;
    protected JMenu secondaryMenu;


    //------------------------------------------------------------------
    // Constructor
    //------------------------------------------------------------------

    public SyntheticMenu(JMenuBar parentMenu)
    {
        mainMenu = new JMenu(strings[1]);
        secondaryMenu = new JMenu(strings[0]);

        try
        {
            parentMenu.add(mainMenu);
            menuItem = createMenuItem(mainMenu, strings[2]);
            geometryItem = createMenuItem(mainMenu, "");
            traceItem = createMenuItem(mainMenu, "");
            filterItem = createMenuItem(mainMenu, "");
            batchItem = createMenuItem(mainMenu, "");
        }

        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }


    //------------------------------------------------------------------
    // Generic Subcomponent Creation
    //------------------------------------------------------------------

    protected JMenuItem createMenuItem (JMenu parentMenu, String text)
    {
        try
        {
            JMenuItem mnuItem = new JMenuItem(text);
            parentMenu.add(mnuItem);
            mnuItem.addActionListener(this);

            return mnuItem;
        }

        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

        return null;
    }


    //------------------------------------------------------------------
    // Development Methods
    //------------------------------------------------------------------

    protected void throwError() throws Exception
    {
        try
        {
            throw new Exception(strings[3]);
        }

        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }


    //------------------------------------------------------------------
    // Synthetic Geometry and SEG-Y Traces
    //------------------------------------------------------------------

    protected void exportGeometry()
    {
        SyntheticSettingsDialog dialog = new SyntheticSettingsDialog();
        dialog.showDialog();
        if (!dialog.accepted)
            return;
        SyntheticGeometryExport export = new SyntheticGeometryExport();
        export.outputPath = dialog.directory;
        export.parameters = dialog.parameters;
        RefractionModel.getInstance().execute(export);
    }

    protected void showTraces()
    {
        String fileName = Tools_Chooser.getFileName();
        if (fileName == null)
            return;
        Segy segy = new Segy();
        SegyTraceWidget widget = new SegyTraceWidget(segy);
        segy.setFileName(fileName);
        SharedApplicationData.singleton().getComponentManager().showComponent(widget, "", "");
    }


    //------------------------------------------------------------------
    // Button Event Handler
    //------------------------------------------------------------------

    @Override
    public void actionPerformed(ActionEvent ae)
    {
        try
        {
            if (ae.getSource() == menuItem)
            {
                new ExportDialog();
            }
            else if (ae.getSource() == geometryItem)
            {
                exportGeometry();
            }
            else if (ae.getSource() == traceItem)
            {
                showTraces();
            }
            else if (ae.getSource() == filterItem)
            {
                new SegyHeaderFilterDialog();
            }
            else if (ae.getSource() == batchItem)
            {
                new SegyBatchDialog();
            }
        }

        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }


    //------------------------------------------------------------------
    // String Table
    //------------------------------------------------------------------

    private static final String[] strings;

    // Decode the string table: two data blocks of length-prefixed chunks
    static
    {
        String[] decoded = new String[4];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0004';
        int position = -1;
        int key = 63;
        boolean secondBlock = false;

        while (true)
        {
            position++;
            char[] chars = (position + chunkLength <= data.length() ? data.substring(position, position + chunkLength) : "").toCharArray();

            for (int n = 0; n < chars.length; n++)
            {
                int mask;

                switch (n % 7)
                {
                    case 0:
                        mask = 38;
                        break;
                    case 1:
                        mask = 104;
                        break;
                    case 2:
                        mask = 71;
                        break;
                    case 3:
                        mask = 85;
                        break;
                    case 4:
                        mask = 56;
                        break;
                    case 5:
                        mask = 40;
                        break;
                    default:
                        mask = 5;
                        break;
                }

                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }

            decoded[count++] = new String(chars).intern();

            position += chunkLength;

            if (position < dataLength)
            {
                chunkLength = data.charAt(position);
                continue;
            }

            if (secondBlock)
            {
                break;
            }

            data = "";
            dataLength = "".length();
            chunkLength = '\u0015';
            position = -1;
            key = 126;
            secondBlock = true;
        }

        strings = decoded;
    }
}
