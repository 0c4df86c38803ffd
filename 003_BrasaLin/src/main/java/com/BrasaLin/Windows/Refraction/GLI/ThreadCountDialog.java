package com.BrasaLin.Windows.Refraction.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;

/************************************************************
** class: ThreadCountDialog
*************************************************************/

public class ThreadCountDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, IParameterWidgetListener, ItemListener
{
	//**************************************************
	//* members
	//**************************************************
        
    protected boolean confirmed;
    protected JButton okButton;
    protected JButton cancelButton;
    protected JComboBox countBox;
    
    private static final String[] strings;
    
    //**************************************************
    //* string table
    //**************************************************
    
    static
    {
        // the table is stored as two encoded parts of length-prefixed chunks
        String[] decoded = new String[6];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int chunkLength = '\u0006';
        int key = 99;
        int position = -1;
        boolean secondPart = false;
        
        while (true)
        {
            position++;
            if (position + chunkLength > encodedLength) break;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            
            for (int n = 0; n < chars.length; n++)
            {
                int mask;
                
                switch (n % 7)
                {
                    case 0:
                        mask = 72;
                        break;
                    case 1:
                        mask = 52;
                        break;
                    case 2:
                        mask = 85;
                        break;
                    case 3:
                        mask = 20;
                        break;
                    case 4:
                        mask = 103;
                        break;
                    case 5:
                        mask = 66;
                        break;
                    default:
                        mask = 64;
                        break;
                }
                
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            
            decoded[count++] = new String(chars).intern();
            
            position += chunkLength;
            
            if (position < encodedLength)
            {
                chunkLength = encoded.charAt(position);
                continue;
            }
            
            if (secondPart)
                break;
            
            // continue with the second encoded part
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '8';
            key = 125;
            position = -1;
            secondPart = true;
        }
        
        strings = decoded;
    }
    
    //**************************************************
    //* constructor
    //**************************************************
    
    public ThreadCountDialog()
    {
        this.confirmed = false;
        
        // UI elements,
        
        this.okButton = new JButton( strings[2]);
        this.cancelButton = new JButton( strings[0]);
        
        this.countBox = new JComboBox();
        
        try
        {
            getContentPane().setLayout(new BorderLayout());
            
            for (int c = 1; c <= 10; c++)
                this.countBox.addItem(Integer.toString(c));
            
            RefractionModel context = RefractionModel.getInstance();
            
            int nThreads = context.getThreadCount();
            
            this.countBox.setSelectedIndex(nThreads - 1);
            
            // panels,
             
            LinearLayoutWidget mainPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
              LinearLayoutWidget groupPanel = mainPanel.createVertical(3, strings[4], 0);
                groupPanel.add(this.countBox);
              LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
                buttonPanel.addComponent(this.okButton, 0);
                buttonPanel.addComponent(this.cancelButton, 0);
                
            // button listeners,

            this.okButton.addActionListener(this);
            this.cancelButton.addActionListener(this);

            // add panels to dialog,

            buttonPanel.addStretch(10);
            
            getContentPane().add(mainPanel, strings[5]);
            getContentPane().add(buttonPanel, strings[1]);            

            // dialog setup,
    
            this.setModalityType( Dialog.ModalityType.APPLICATION_MODAL );        

            this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            this.setSize(350, 150);
            this.setTitle(strings[3]);
            this.setLocationRelativeTo(null);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    //**************************************************
    //* show
    //**************************************************
    
    public void showDialog()
    {
        try
        {
            this.confirmed = false;
            
            this.setVisible(true);
            this.requestFocus();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    //**************************************************
    //* action listener
    //**************************************************
    
    public void actionPerformed(ActionEvent actionEvent)
    {
        try
	{
            // ------------------ user clicked OK button ----------------------
            
            if (actionEvent.getSource() == okButton)
            {
                int newCount = this.countBox.getSelectedIndex()+ 1;
                
                RefractionModel context = RefractionModel.getInstance();
                
                int oldCount = context.getThreadCount();
                
                if (oldCount != newCount)
                    context.getThreadPool().stop();
                
                context.setThreadCount(newCount);
                
                this.confirmed = true;
                
                dispose();
            }
            
            // ------------------ user clicked cancel button ------------------
            
            if (actionEvent.getSource() == cancelButton)
                dispose();
            
            
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    //**************************************************
    //* item state changed
    //**************************************************
    
    public void itemStateChanged(ItemEvent e)
    {
    }

    //**************************************************
    //* generic object listener 
    //**************************************************
    
    @Override
    public void handleGenericObjectListener(Object keyObject, Object object)
    {          
        try
        {
            // -------------------- thread count box updated ------------------------

            if (keyObject == countBox)
            {
            }
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }     

    @Override
    public void handleParameterWidgetChanged(Object keyObject)
    {
    }
}
