/*
 * Shows an application-modal dialog around one ObjectPanel and closes it when that panel reports
 * back. The dialog passes itself to the panel as the listener, so onComplete and onFailure are how
 * the panel ends the dialog, and both dispose it. The dialog is made visible inside the
 * constructor and is modal, so constructing it blocks until the panel finishes or the user closes
 * the window.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

public class ModalPanelDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, DialogListener {
    protected ObjectPanel panel;
    protected int resultCode = 0;
    private static final String strings[];

    public ModalPanelDialog(boolean singleObject, boolean readObjects) {
        try {
            panel = new ObjectPanel(singleObject, this, readObjects);
            
            getContentPane().setLayout(new BorderLayout());
            
            // The constraint must be one of BorderLayout's region names; any other string makes
            // add throw, and the catch below records that.
            getContentPane().add(panel, strings[0]);
            
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            
            setSize(650, 750);
            setTitle(strings[1]);
            setLocationRelativeTo(null);
            
            // With application modality this call does not return until the dialog is hidden or
            // disposed, so the lines after it run only then.
            setVisible(true);
            requestFocus();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        
    }

    @Override
    public void handleGenericObjectListener(Object sender, Object message) {
        
    }
    
     @Override
    public void onComplete(ObjectPanel pnl) {
        try {
            dispose();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void onFailure(ObjectPanel pnl) {
        try {
            // Writes a table message to standard output, then closes the dialog the same way
            // onComplete does.
            System.out.println(strings[2]);
            dispose();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    // Decodes the XOR-masked layout constraint, title and log texts.
    static {
        // Three slots: mode -1 fills slot 0, mode 0 fills slot 1, and mode 1 fills slot 2 and
        // exits. Each character is XORed by position with 4, 11, 59, 82 and 47, and the key
        // repeats every five characters.
        String values[] = new String[3];
        int index = 0;
        int mode = -1;
        String key = "";
        
        decode:
        while (true) {
            char chars[] = key.toCharArray();
			int i;
            for (i=0; chars.length>i; i++) {
				int num = 0;
				
                switch (i % 5) {
                    case 0 :
                        num = 4;
						break;
                    case 1 :
                        num = 11;
						break;
                    case 2 :
                        num = 59;
						break;
                    case 3 :
                        num = 82;
						break;
                    default :
                        num = 47;
                }
				
				chars[i] = (char)(chars[i]^num);
            }
			
            String s = new String(chars).intern();
			
            switch (mode) {
                case 0 :
                    values[index] = s;
                    index++;
                    key = "";
                    mode = 1;
                    break;
                case 1 :
                    values[index] = s;
					break decode;
				default:
                    values[index] = s;
                    index++;
                    key = "";
                    mode = 0;
            }
            
        }
        
        strings = values;
    }

}
