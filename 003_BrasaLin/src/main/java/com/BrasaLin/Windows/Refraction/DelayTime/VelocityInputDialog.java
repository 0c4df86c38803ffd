package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.History;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class VelocityInputDialog
    extends JDialog
    implements ActionListener, GenericObjectListener.Listener
{

    protected JButton closeButton = new JButton(texts[7]);
    protected ArrayList<JButton> entryButtons;
    protected ArrayList<JTextField> entryFields;

    public VelocityInputDialog()
    {
        entryButtons = new ArrayList<JButton>();
        entryFields = new ArrayList<JTextField>();
        try
        {
            this.getContentPane().setLayout(new BorderLayout());
            RefractionModel.getInstance();

            int lineCount = RefractionModel.getInstance().getDelayTimeFile().getCount();
            GridLayoutWidget gridWidget = new GridLayoutWidget(3);
            int rowNumber = 0;
            for (int line = 1; line <= lineCount; line++)
            {
                String lineLabel = String.format(texts[10], line);
                JTextField entryField = new JTextField(texts[0]);
                JButton entryButton = new JButton(texts[1]);
                entryButton.addActionListener(this);
                entryButtons.add(entryButton);
                entryFields.add(entryField);
                gridWidget.addComponent(new JLabel(lineLabel), rowNumber, 0, 1.0, 0.0);
                gridWidget.addComponent(entryField, rowNumber, 1, 1.0,
                    2.0);
                gridWidget.addComponent(entryButton, rowNumber, 2, 1.0, 0.0);
                rowNumber++;
            }
            LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            layout.addStretch(10);
            layout.addComponent(closeButton, 0);
            layout.addStretch(10);
            closeButton.addActionListener(this);

            this.getContentPane().add(gridWidget, texts[4]);
            this.getContentPane().add(layout, texts[8]);

            this.setModalityType(ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            // Layout

            this.pack();
            this.setSize(this.getSize().width + 100, this.getSize().height);
            this.setTitle(texts[6]);
            this.setLocationRelativeTo(null);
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
            RefractionModel context = RefractionModel.getInstance();
            for (int i = 0; i < entryButtons.size(); i++)
            {
                if (e.getSource() == entryButtons.get(i))
                {
                    double velocity = Tools_Widget.extractDouble(entryFields.get(i), 2000.0, 10.0, 50000.0);
                    String colName = Pecos.getColNameVel(i + 1);
                    String outputText = String.format(texts[2], colName, velocity);
                    context.getHistory().add(outputText);
                    outputText = String.format(texts[3], colName, velocity);
                    context.getHistory().add(outputText);
                    context.refresh();
                    History history = context.getHistory();
                    history.addWithTime(texts[5]);
                    String velocityText = Double.toString(velocity);
                    history.add(colName + texts[9] + velocityText);
                }
            }
            if (e.getSource() == closeButton)
            {
                this.dispose();
            }
            return;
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
        String[] decoded = new String[11];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        char segmentLength = '\u0007';
        int key = 83;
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
                        mask = 81;
                        break;
                    case 1:
                        mask = 35;
                        break;
                    case 2:
                        mask = 38;
                        break;
                    case 3:
                        mask = 12;
                        break;
                    case 4:
                        mask = 27;
                        break;
                    case 5:
                        mask = 47;
                        break;
                    default:
                        mask = 89;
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
                segmentLength = '\u0003';
                key = 112;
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
