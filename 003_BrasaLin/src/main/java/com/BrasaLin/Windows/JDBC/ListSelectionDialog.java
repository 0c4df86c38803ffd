/*
 * Shows a modal list of the table names in a database connection and hands the chosen name back
 * through SharedApplicationData.singleton().lastValue. Because the dialog is modal, the
 * constructor blocks in setVisible until a pick or the Close button disposes it. Afterwards the
 * caller reads lastValue: a table name after a selection, null after Close.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;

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

public class ListSelectionDialog
    extends JDialog
    implements ActionListener, ListSelectionListener
{
    protected LinearLayoutWidget     buttonLayout = new LinearLayoutWidget (LinearLayoutWidget.Direction.Horizontal, 3, null);
    protected JButton                closeButton  = new JButton (strings[1]);
    protected JList                  list         = new JList ();
    /**
     * Holds the same names as the list's data, in the same order, so a selected index maps
     * straight back to its name.
     */
    protected ArrayList<String>      items        = new ArrayList<String> ();
    protected DatabaseConnection     store;

    public ListSelectionDialog (Frame frame, String title, DatabaseConnection storeName)
    {
        // Passing true makes the dialog modal, which is what lets the caller read lastValue right
        // after construction.
        super (frame, title, true);

        try {
            store = storeName;

            getContentPane ().setLayout (new BorderLayout ());
            getContentPane ().add           (new JScrollPane (list), strings[2]);
            list.addListSelectionListener   (this);
            // Single selection means getSelectedIndex names the one item the user clicked.
            list.setSelectionMode           (ListSelectionModel.SINGLE_SELECTION);

            // The table names are read once, here; the list does not change while the dialog is
            // open.
            items = storeName.getTableNames ();
            list.setListData (items.toArray ());

            buttonLayout.addStretch         (12);
            buttonLayout.addComponent       (closeButton, 0);
            buttonLayout.addStretch         (12);
            closeButton.addActionListener   (this);
            getContentPane ().add           (buttonLayout, strings[0]);

            setDefaultCloseOperation (JDialog.DISPOSE_ON_CLOSE);
            setSize                  (300, 380);
            setLocationRelativeTo    (null);
            setVisible               (true);
        } catch (Exception e) {
            ExceptionMonitor.add (e);
        }
    }

    @Override
    public void valueChanged (ListSelectionEvent e)
    {
        try {
            int index = list.getSelectedIndex ();

            if (index >= 0) {
                SharedApplicationData.singleton ().lastValue = items.get (index);
                dispose ();
            }
        } catch (Exception f) { ExceptionMonitor.add (f); }
    }

    @Override
    public void actionPerformed (ActionEvent e)
    {
        try	{
            if (e.getSource () == closeButton)
            {
                SharedApplicationData.singleton ().lastValue = null;
                dispose ();
            }
        } catch (Exception f) {
            ExceptionMonitor.add (f);
        }
    }

    /**
     * Texts for the close button and the two BorderLayout positions, filled once by the static
     * block below.
     */
    private static final String[] strings;
    static
    {
        // decodes the dialog texts
        String[] values = new String[3];
        java.util.Arrays.fill(values, "");
        int next = 0;
        String src = "";
        final int srcLen = src.length();
        char start = 5;
        int current = -1;
        int keyIndex = 107;
        while (true)
        {
            current++;
            if (current + start > src.length()) break;
            String substring = src.substring(current, current + start);
            final char[] charArray = substring.toCharArray();
            for (int index = 0; index < charArray.length; index++)
            {
                charArray[index] ^= keyIndex;
                switch (index % 7)
                {
                    case 0:
                        charArray[index] ^= 31;
                        break;
                    case 1:
                        charArray[index] ^= 124;
                        break;
                    case 2:
                        charArray[index] ^= 67;
                        break;
                    case 3:
                        charArray[index] ^= 10;
                        break;
                    case 4:
                        charArray[index] ^= 107;
                        break;
                    case 5:
                        charArray[index] ^= 85;
                        break;
                    default:
                        charArray[index] ^= 106;
                        break;
                }
            }
            values[next++] = new String(charArray).intern();
            current += start;
            if (current < srcLen)
            {
                start = src.charAt(current);
                continue;
            }
            break;
        }
        strings = values;
    }
}
