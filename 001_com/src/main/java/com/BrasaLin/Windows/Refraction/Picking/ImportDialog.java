package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.Import.ImportOptions;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ImportDialog extends JDialog implements ActionListener
{

    protected JButton okButton                  = new JButton(messages[9]);
    protected JButton cancelButton              = new JButton(messages[6]);

    protected JTextField nameField                 = new JTextField("");
    protected JTextField typeField                 = new JTextField(messages[7]);
    protected JTextField noteField                 = new JTextField(messages[0]);

    public boolean confirmed                    = false;
        
    public ImportDialog()
    {
        try
        {
            getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            GridLayoutWidget header_grid = layout.createGridLayoutWidget(3, 0);

            header_grid.addSimple(0, new JLabel(messages[3]), nameField);

            header_grid.addSimple(1, new JLabel(messages[4]), typeField);
            header_grid.addSimple(1, new JLabel(messages[1]), noteField);
            
            layout.addStretch(10);
            
            LinearLayoutWidget buttonbar = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonbar.addComponent(okButton, 0);
            buttonbar.addComponent(cancelButton, 0);
            
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            
            buttonbar.addStretch(10);
            
            getContentPane().add(layout, messages[8]);
            getContentPane().add(buttonbar, messages[2]);
            
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            pack();
            setSize(getSize().width + 100, getSize().height);
            setTitle(messages[5]);
            setLocationRelativeTo(null);    
            
        }
        catch(Exception e) { ExceptionMonitor.add(e); }
    }

    protected void resetState()
    {
        try
        {
            okButton.setEnabled(false);
            String name = noteField.getText();
        }
        catch(Exception e) { ExceptionMonitor.add(e); }
    }
    
    public void showDialog()
    {
        try
        {
            confirmed = false;
            resetState();
            setVisible(true);
            requestFocus();
        }
        catch(Exception e) { ExceptionMonitor.add(e); }
    }
    
    protected boolean allowsClose()
    {
        return true;
    }

    
    public void runImport()
    {
        try
        {
            EnsembleWorker_Sequence seqWorker = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
            ImportOptions importOptions = new ImportOptions();
            importOptions.setMode(ImportOptions.ImportMode.Sequential);
            seqWorker.add(importOptions);
        }
        catch(Exception e) { ExceptionMonitor.add(e); }
    }

    
    @Override
    public void actionPerformed(ActionEvent ae)
    {
        try
        {
            if(ae.getSource() == okButton)
            {
                confirmed = true;
                dispose();
            }
            
            if(ae.getSource() == cancelButton)
            {
                dispose();    
            }
        
        }
        catch(Exception e) { ExceptionMonitor.add(e); }
    }
    
    
    private static final String[] messages;

    // decodes the dialog's text table from two length-prefixed blocks
    static
    {
        String[] decoded = new String[10];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char segmentLength = '\u0007';
        int pos = -1;
        int key = 56;
        boolean secondBlock = false;
        while(true)
        {
            pos++;
            char[] chars = (pos + segmentLength <= data.length() ? data.substring(pos, pos + segmentLength) : "").toCharArray();
            for(int i = 0; i < chars.length; i++)
            {
                int mask;
                switch(i % 7)
                {
                    case 0:  mask = 57;  break;
                    case 1:  mask = 88;  break;
                    case 2:  mask = 5;   break;
                    case 3:  mask = 118; break;
                    case 4:  mask = 76;  break;
                    case 5:  mask = 42;  break;
                    default: mask = 20;  break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if((pos += segmentLength) < dataLength)
            {
                segmentLength = data.charAt(pos);
                continue;
            }
            if(secondBlock) break;
            data = "";
            dataLength = "".length();
            segmentLength = '\u0006';
            pos = -1;
            key = 63;
            secondBlock = true;
        }
        messages = decoded;
    }
    
}
