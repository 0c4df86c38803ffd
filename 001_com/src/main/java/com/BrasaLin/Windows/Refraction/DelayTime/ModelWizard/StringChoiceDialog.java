/*
 * Modal list dialog that lets the user pick one of the saved model names and publishes the pick in
 * SharedApplicationData's modelPath. The constructor fills the list from
 * ArrayHelper.listModelNames and then shows itself, so construction blocks until the dialog
 * closes. Clicking a name stores it and closes at once, and OK stores null. Closing from the
 * window frame leaves modelPath as it was.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class StringChoiceDialog extends JDialog implements ActionListener, ListSelectionListener
{
    protected LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
    protected JButton okButton = new JButton(stringTable[2]);
    protected JList list = new JList<String>();
    /**
     * The list data is built from this list, so a selected index maps straight back to an entry
     * here.
     */
    protected ArrayList<String> items = new ArrayList<>();

    public StringChoiceDialog(Frame owner, String title)
    {
        // true makes the dialog modal, so the setVisible call at the end of the constructor does
        // not return until dispose.
        super(owner, title, true);
        try
        {
            this.getContentPane().setLayout(new BorderLayout());
            JScrollPane scrollPane = new JScrollPane(list);
            this.getContentPane().add(scrollPane, stringTable[1]);

            list.addListSelectionListener(this);

            // This will allow only one selection at a time
            list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            // If this throws, the catch skips the rest of the constructor and the dialog is never
            // shown.
            items = ArrayHelper.listModelNames();

            list.setListData(items.toArray());

            buttonLayout.addStretch(12);
            buttonLayout.addComponent(okButton, 0);
            buttonLayout.addStretch(12);
            okButton.addActionListener(this);

            this.getContentPane().add(buttonLayout, stringTable[0]);

            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            setSize(300, 380);
            setLocationRelativeTo(null);
            setVisible(true);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void valueChanged(ListSelectionEvent arg0)
    {
        try
        {
            int selectedIndex = list.getSelectedIndex();
            // An index of -1 means the selection was cleared, and that event is ignored.
            if (selectedIndex >= 0)
            {
                String selectedItem = items.get(selectedIndex);
                // No OK press is needed. The first selection event both stores the name and closes
                // the dialog.
                SharedApplicationData.singleton().modelPath = selectedItem;
                this.dispose();
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void actionPerformed(ActionEvent arg0)
    {
        try
        {
            if (arg0.getSource() == okButton)
            {
                // OK means no choice. modelPath is cleared, so callers see null rather than an
                // older value.
                SharedApplicationData.singleton().modelPath = null;
                this.dispose();
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    private static final String[] stringTable;
    /**
     * Built at class load, before the field initializers use stringTable[2] for the OK label. Each
     * chunk's characters are XORed with 62 ^ a mask chosen by position modulo 7, and the character
     * after a chunk gives the next chunk's length.
     */
    static
    {
        String[] t = new String[3];
        java.util.Arrays.fill(t, "");
        int i = 0;
        String s = "";
        int len = "".length();
        char p = 5;
        int decodeIndex = -1;
        while (true)
        {
            decodeIndex++;
            char[] c = (decodeIndex + p <= s.length() ? s.substring(decodeIndex, decodeIndex + p) : "").toCharArray();
            int key = 62;
            for (int j = 0; j < c.length; j++)
            {
                int mask;
                switch (j % 7)
                {
                    case 0:
                        mask = 95;
                        break;
                    case 1:
                        mask = 68;
                        break;
                    case 2:
                        mask = 77;
                        break;
                    case 3:
                        mask = 70;
                        break;
                    case 4:
                        mask = 41;
                        break;
                    case 5:
                        mask = 96;
                        break;
                    default:
                        mask = 85;
                }
                c[j] = (char) (c[j] ^ (key ^ mask));
            }

            t[i++] = (new String(c)).intern();
            if ((decodeIndex += p) >= len)
                break;
            p = s.charAt(decodeIndex);
        }
        stringTable = t;
    }
}
