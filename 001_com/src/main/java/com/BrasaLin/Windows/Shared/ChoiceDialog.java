/*
 * Shows a modal dialog with one button per given text, laid out in a row or column, and records
 * which button closed it. The constructor builds the buttons and registers the dialog as their
 * listener. showDialog resets the choice and, because the dialog is modal, blocks until the dialog
 * is disposed. actionPerformed maps the clicked button to its index and disposes the dialog, so
 * callers read selectedIndex after showDialog returns. Exceptions are passed to ExceptionMonitor
 * rather than thrown.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;

public class ChoiceDialog extends JDialog implements ActionListener
{
    protected LinearLayoutWidget buttonLayout;
    protected ArrayList<JButton> buttons;
    /**
     * Closing the window with its close control disposes the dialog without calling
     * actionPerformed, so this keeps 0, the same value as choosing the first button.
     */
    public int selectedIndex;

    public ChoiceDialog(LinearLayoutWidget.Direction orientation,Frame parent,String title,String... buttonTexts)
    {
        super(parent,title,true);
        buttons = new ArrayList<JButton>();
        selectedIndex = 0;
        JButton button;
        try {
            this.getContentPane().setLayout(new BorderLayout());
            buttonLayout = new LinearLayoutWidget(orientation,3,null);
            for(String buttonText : buttonTexts) {
                button = new JButton(buttonText);
                button.addActionListener(this);
                buttons.add(button);
                buttonLayout.addComponent(button,0);
            }
            this.getContentPane().add(buttonLayout,layoutConstraint);
            this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            this.pack();
            this.setLocationRelativeTo(null);
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void showDialog()
    {
        try {
            selectedIndex = 0;
            this.setVisible(true);
            this.requestFocus();
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        try {
            for(int i = 0;i < buttons.size();i++) {
                // Buttons are compared by identity, and list order matches buttonTexts order, so
                // for texts ("Yes","No") a click on No gives index 1.
                if(event.getSource() == buttons.get(i)) {
                    selectedIndex = i;
                    dispose();
                    break;
                }
            }
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    private static final String layoutConstraint = decode("",103);

    private static String decode(String encoded,int key)
    {
        char[] chars = encoded.toCharArray();
        int mask;
        for(int i = 0;i < chars.length;i++) {
            // The mask cycles through seven values by character position, so equal characters
            // seven apart get the same mask.
            switch(i % 7) {
                case 0:
                    mask = 96;
                    break;
                case 1:
                    mask = 19;
                    break;
                case 2:
                    mask = 64;
                    break;
                case 3:
                    mask = 120;
                    break;
                case 4:
                    mask = 99;
                    break;
                case 5:
                    mask = 39;
                    break;
                default:
                    mask = 117;
                    break;
            }
            // XOR undoes itself, so running the result through decode again with the same key
            // gives back the input.
            chars[i] = (char)(chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
