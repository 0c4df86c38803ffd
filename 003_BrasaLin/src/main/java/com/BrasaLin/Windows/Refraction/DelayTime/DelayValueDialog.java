package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.DelayTime.DelayGuide;
import com.BrasaLin.Windows.Shared.RadioButtonPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DelayValueDialog
    extends JDialog
    implements ActionListener, GenericObjectListener.Listener
{

    protected RefractionModel settings;
    protected RadioButtonPanel modeSelector;
    protected JTextField valueField = new JTextField(texts[5]);
    protected JButton okButton = new JButton(texts[2]);
    protected JButton cancelButton = new JButton(texts[7]);

    public boolean confirmed = false;

    public DelayValueDialog()
    {
        try
        {
            this.settings = RefractionModel.getInstance();
            // Create bare-bones layout
            this.getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget settingsForm = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

            modeSelector = new RadioButtonPanel(LinearLayoutWidget.Direction.Vertical, texts[4],
                DelayGuide.GuideType.values()[0].Description,
                DelayGuide.GuideType.values()[1].Description,
                DelayGuide.GuideType.values()[2].Description
            );
            settingsForm.addComponent(modeSelector, 0);
            settingsForm.addHorzPair(new JLabel(texts[0]), 0, valueField, 11);
            // Set up buttons
            LinearLayoutWidget buttonFlow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonFlow.addComponent(okButton, 0);
            buttonFlow.addComponent(cancelButton, 0);
            buttonFlow.addStretch(10);
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            // Layout

            this.getContentPane().add(settingsForm, texts[1]);
            this.getContentPane().add(buttonFlow, texts[6]);

            this.setModalityType(ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(HIDE_ON_CLOSE);
            this.pack();
            this.setTitle(texts[3]);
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
                double value = settings.getDelayParameter();
                valueField.setText(Double.toString(value));
            }
            catch (Exception ex)
            {
            }
            try
            {
                DelayGuide.GuideType option = settings.getDelayGuideType();
                int index = DelayGuide.indexOf(option);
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
    public void handleGenericObjectListener(Object sender, Object ob)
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
                DelayGuide.GuideType option = DelayGuide.fromIndex(index);
                settings.setDelayGuideType(option);

                double value = Tools_Widget.extractDouble(valueField, 5000.0, 100.0, 12000.0);
                settings.setDelayParameter(value);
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
        String[] decoded = new String[8];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        char segmentLength = '\u000e';
        int key = 118;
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
                        mask = 13;
                        break;
                    case 1:
                        mask = 47;
                        break;
                    case 2:
                        mask = 79;
                        break;
                    case 3:
                        mask = 63;
                        break;
                    case 4:
                        mask = 104;
                        break;
                    case 5:
                        mask = 50;
                        break;
                    default:
                        mask = 78;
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
                segmentLength = '\u0005';
                key = 76;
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
