package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class ModelConfirmDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
    Boolean confirmed = false;
    ModelPanel2 panel;
    DelayTimeModel model;
    LinearLayoutWidget buttonLayout;
    LinearLayoutWidget footerLayout;
    JButton okButton;
    JButton cancelButton;

    public ModelConfirmDialog(ModelItem model, ArrayHelper models)
    {
        try
        {
            this.getContentPane().setLayout(new BorderLayout());
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            setSize(800, 300);
            setLocationRelativeTo(null);

            ModelRecord previous = model.getRecord();
            String previousName = previous.getName();
            String s = model.toString();

            String title = stringTable[0] + previousName + stringTable[2] + s;
            setTitle(title);

            this.model = new DelayTimeModel();

            // Panel editing the new model
            panel = new ModelPanel2(this.model, models);
            this.getContentPane().add(panel, stringTable[3]);

            buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            okButton = buttonLayout.createButton(stringTable[5], this, 3);
            cancelButton = buttonLayout.createButton(stringTable[1], this, 3);

            this.getContentPane().add(buttonLayout, stringTable[4]);

            footerLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

            this.getContentPane().add(footerLayout, stringTable[6]);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public double getDefaultValue()
    {
        return 0.0;
    }

    public DelayTimeModel getModel()
    {
        return model;
    }

    public void showDialog()
    {
        try
        {
            setVisible(true);
            requestFocus();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    // Returns true if the dialog was closed with the confirm button
    public Boolean isConfirmed()
    {
        return confirmed;
    }

    @Override
    public void actionPerformed(ActionEvent arg0)
    {
        try
        {
            if (arg0.getSource() == okButton)
            {
                panel.apply();
                confirmed = true;
                dispose();
            }
            if (arg0.getSource() == cancelButton)
            {
                confirmed = false;
                dispose();
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void handleGenericObjectListener(Object o, Object arg)
    {
    }

    private static final String[] stringTable;
    static
    {
        String[] t = new String[7];
        java.util.Arrays.fill(t, "");
        int i = 0;
        String s = "";
        int len = "".length();
        char p = 7;
        int decodeIndex = -1;
        decode:
        while (true)
        {
            int key = 37;
            decodeIndex++;
            String chunk = (decodeIndex + p <= s.length() ? s.substring(decodeIndex, decodeIndex + p) : "");
            int decodeMode = -1;
            while (true)
            {
                char[] c = chunk.toCharArray();
                for (int j = 0; j < c.length; j++)
                {
                    int mask;
                    switch (j % 7)
                    {
                        case 0:
                            mask = 3;
                            break;
                        case 1:
                            mask = 48;
                            break;
                        case 2:
                            mask = 1;
                            break;
                        case 3:
                            mask = 105;
                            break;
                        case 4:
                            mask = 10;
                            break;
                        case 5:
                            mask = 58;
                            break;
                        default:
                            mask = 124;
                    }
                    c[j] = (char) (c[j] ^ (key ^ mask));
                }

                t[i++] = (new String(c)).intern();
                if (decodeMode == 0)
                {
                    if ((decodeIndex += p) >= len)
                        break decode;
                    p = s.charAt(decodeIndex);
                }
                else
                {
                    if ((decodeIndex += p) < len)
                    {
                        p = s.charAt(decodeIndex);
                        continue decode;
                    }
                    // Switch to the second encoded section
                    s = "";
                    len = "".length();
                    p = '\u0002';
                    decodeIndex = -1;
                }
                key = 43;
                decodeIndex++;
                chunk = (decodeIndex + p <= s.length() ? s.substring(decodeIndex, decodeIndex + p) : "");
                decodeMode = 0;
            }
        }
        stringTable = t;
    }
}
