package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeMethod;
import com.BrasaLin.Windows.Shared.RadioButtonPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class DelayTypeDialog
    extends JDialog
    implements ActionListener, GenericObjectListener.Listener
{

    protected RefractionModel settings;
    protected RadioButtonPanel modeSelector;
    protected JButton okButton = new JButton(texts[4]);
    protected JButton cancelButton = new JButton(texts[5]);

    public boolean confirmed = false;

    public DelayTypeDialog()
    {
        try
        {
            this.settings = RefractionModel.getInstance();
            // Create bare-bones layout
            this.getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget settingsForm = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

            modeSelector = new RadioButtonPanel(LinearLayoutWidget.Direction.Vertical, texts[2],
                DelayTimeMethod.DelayTimeMode.values()[0].Description,
                DelayTimeMethod.DelayTimeMode.values()[1].Description,
                DelayTimeMethod.DelayTimeMode.values()[2].Description
            );
            settingsForm.addComponent(modeSelector, 0);
            // Set up buttons
            LinearLayoutWidget buttonFlow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonFlow.addComponent(okButton, 0);
            buttonFlow.addComponent(cancelButton, 0);
            buttonFlow.addStretch(10);
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            // Layout

            this.getContentPane().add(settingsForm, texts[3]);
            this.getContentPane().add(buttonFlow, texts[1]);

            this.setModalityType(ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(HIDE_ON_CLOSE);
            this.pack();
            this.setTitle(texts[0]);
            this.setLocationRelativeTo(null);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return;
        }

    }

    public void loadAndShow()
    {
        try
        {
            this.confirmed = false;
            try
            {
                DelayTimeMethod.DelayTimeMode mode = this.settings.getDelayTimeMode();
                int index = DelayTimeMethod.toIndex(mode);
                modeSelector.selectIndex(index);
            }
            catch (Exception ex)
            {
            }
            this.setVisible(true);
            this.requestFocus();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return;
        }
    }

    @Override
    public void handleGenericObjectListener(Object sender, Object args)
    {
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            if (e.getSource() == okButton)
            {
                int index = modeSelector.getSelectedIndex();
                DelayTimeMethod.DelayTimeMode mode = DelayTimeMethod.fromIndex(index);
                settings.setDelayTimeMode(mode);
                confirmed = true;
                this.dispose();
            }
            if (e.getSource() == cancelButton)
            {
                this.dispose();
                return;
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return;
        }
    }

    private final static String[] texts;

    static
    {
        // Decode the packed string table: each segment is preceded by its length
        // and masked with a block key and a position-dependent value
        String[] decoded = new String[6];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        char segmentLength = '$';
        int key = 64;
        boolean lastBlock = false;
        int position = -1;
        while (true)
        {
            position++;
            if (position + segmentLength > packed.length()) break;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                int mask;
                switch (i % 7)
                {
                    case 0:
                        mask = 15;
                        break;
                    case 1:
                        mask = 76;
                        break;
                    case 2:
                        mask = 21;
                        break;
                    case 3:
                        mask = 127;
                        break;
                    case 4:
                        mask = 15;
                        break;
                    case 5:
                        mask = 12;
                        break;
                    default:
                        mask = 57;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < packed.length())
            {
                segmentLength = packed.charAt(position);
            }
            else if (!lastBlock)
            {
                packed = "";
                segmentLength = '\u0004';
                key = 75;
                lastBlock = true;
                position = -1;
            }
            else
            {
                break;
            }
        }
        texts = decoded;
    }
}
