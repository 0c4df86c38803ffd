package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

public class SegyEbcdicTextPanel extends LinearLayoutWidget implements ItemListener, GenericObjectListener.Listener
{
    protected Segy segy;
    protected JComboBox<String> encodingCombo = new JComboBox<String>();
    protected JList<String> textList = new JList<String>();

    public SegyEbcdicTextPanel(Segy segyArg)
    {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);
        try
        {
            segy = segyArg;
            segy.getListenerController().addListener(this);

            LinearLayoutWidget encodingPanel = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,
                3, null, 0);
            encodingPanel.addComponent(new JLabel(labels[3]), 0);
            encodingPanel.addComponent(encodingCombo, 10);
            encodingCombo.addItem(labels[5]);
            encodingCombo.addItem(labels[6]);
            encodingCombo.addItem(labels[8]);
            encodingCombo.addItem(labels[7]);
            encodingCombo.setSelectedIndex(3);
            encodingCombo.addItemListener(this);

            textList.setFont(new Font(labels[4], Font.PLAIN, 12));
            addComponent(new JScrollPane(textList), 10);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected void refreshLines()
    {
        RefractionModel[] table = SegyDialog.getTable();
        try 
        {
            DefaultListModel<String> model = new DefaultListModel<String>();
            if(!segy.isFileOK())
            {
                textList.setModel(model);
                return;
            }
            byte[] bytes = segy.ebcdicBytes();
            if(encodingCombo.getSelectedIndex() == 0)
            {
                for(int i = 0; i < 40; i++)
                {
                    model.addElement(new String(bytes, i * 80, 80));
                    if(table == null)
                        return;
                }
                if(table != null)
                {
                    textList.setModel(model);
                    return;
                }
            }
            String stringEncoding = "";
            if(encodingCombo.getSelectedIndex() == 1)
            {
                stringEncoding = labels[2];
            }
            if(encodingCombo.getSelectedIndex() == 2)
            {
                stringEncoding = labels[1];
            }
            if(encodingCombo.getSelectedIndex() == 3)
            {
                stringEncoding = labels[0];
            }
            for(int i = 0; i < 40; i++)
            {
                model.addElement(new String(bytes, i * 80, 80, stringEncoding));
                if(table == null)
                    return;
            }
            textList.setModel(model);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void handleGenericObjectListener(Object eventSource, Object eventObject) 
    {
        try 
        {
            if(eventSource != segy)
                return;
            refreshLines();
        }
        catch(Exception ex) 
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void itemStateChanged(ItemEvent e)
    {
        try
        {
            refreshLines();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    private final static String[] labels;

    // Builds the label table from the encoded source strings at class load.
    static
    {
        String[] decoded = new String[9];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String source = "";
        int sourceLength = ""
                .length();
        char chunkLength = '\u0006';
        int position = -1;
        outer: while (true) {
            int key = 67;
            position++;
            String chunk = (position + chunkLength <= source.length() ? source.substring(position, position + chunkLength) : "");
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;
                while (true) {
                    if (charCount <= charIndex) {
                        String text = new String(chars).intern();
                        switch (mode) {
                            case 0:
                                decoded[count++] = text;
                                if ((position += chunkLength) < sourceLength) {
                                    chunkLength = source.charAt(position);
                                    break;
                                }
                                labels = decoded;
                                break outer;
                            default:
                                decoded[count++] = text;
                                if ((position += chunkLength) < sourceLength) {
                                    chunkLength = source.charAt(position);
                                    continue outer;
                                }
                                source = "";
                                sourceLength = ""
                                        .length();
                                chunkLength = '\u0017';
                                position = -1;
                                break;
                        }
                        key = 11;
                        position++;
                        chunk = (position + chunkLength <= source.length() ? source.substring(position, position + chunkLength) : "");
                        mode = 0;
                        break;
                    }
                    int mask;
                    switch (charIndex % 7) {
                        case 0:
                            mask = 94;
                            break;
                        case 1:
                            mask = 104;
                            break;
                        case 2:
                            mask = 14;
                            break;
                        case 3:
                            mask = 51;
                            break;
                        case 4:
                            mask = 88;
                            break;
                        case 5:
                            mask = 52;
                            break;
                        default:
                            mask = 43;
                            break;
                    }
                    chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                    charIndex++;
                }
            }
        }
    }
}
