package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class InputDialog extends JDialog implements ActionListener
{
    
    protected  LinearLayoutWidget buttonPanel;
    protected GridLayoutWidget fieldGrid;
    protected int fieldCount;
    protected JButton okButton;
    protected JButton cancelButton;
    protected ArrayList<JLabel> labels;
    protected ArrayList<JTextField> fields;
    public boolean accepted;
    
    public InputDialog(Frame parent,String title,String... labels)
    {
        super(parent,title,true);
        buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
        fieldGrid = new GridLayoutWidget(3,null);
        fieldCount = 0;
        okButton = new JButton(strings[1]);
        cancelButton = new JButton(strings[3]);
        this.labels = new ArrayList<JLabel>();
        this.fields = new ArrayList<JTextField>();
        this.accepted = false;
        JLabel label;
        JTextField field;
        try {
            this.getContentPane().setLayout(new BorderLayout());
            fieldCount = 0;
            for(String labelText : labels) {
                label = new JLabel(labelText);
                this.labels.add(label);
                field = new JTextField("");
                this.fields.add(field);
                fieldGrid.addSimple(fieldCount++,label,field);
            }
            this.getContentPane().add(fieldGrid,strings[2]);
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            buttonPanel.addComponent(okButton,0);
            buttonPanel.addComponent(cancelButton,0);
            buttonPanel.addStretch(10);
            this.getContentPane().add(buttonPanel,strings[0]);
            this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            this.pack();
            this.setSize(this.getSize().width + 250,this.getSize().height);
            this.setLocationRelativeTo(null);
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public int getFieldCount()
    {
        return fieldCount;
    }
    
    public GridLayoutWidget getFieldGrid()
    {
        return fieldGrid;
    }
    
    public void open(String message)
    {
        try {
            okButton.setText(message);
            accepted = false;
            this.setVisible(true);
            this.requestFocus();
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    public void showDialog()
    {
        try {
            accepted = false;
            this.setVisible(true);
            this.requestFocus();
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    public void setText(int index,String text) throws Exception
    {
        try {
            fields.get(index).setText(text);
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
    
    public String getFieldText(int index) throws Exception
    {
        try {
            return fields.get(index).getText();
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
    
    public double getValue(int index,double defaultValue,double minValue,double maxValue) throws Exception
    {
        try {
            return Tools_Widget.extractDouble(fields.get(index),defaultValue,minValue,maxValue);
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
    
    public int getFieldInteger(int index,int defaultValue,int minValue,int maxValue) throws Exception
    {
        try {
            return Tools_Widget.extractInteger(fields.get(index),defaultValue,minValue,maxValue);
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        try {
            if(event.getSource() == okButton) {
                accepted = true;
                dispose();
            }
            else if(event.getSource() == cancelButton) {
                dispose();
            }
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    private static final String[] strings;

    static {
        String[] texts = new String[4];
        java.util.Arrays.fill(texts, "");
        int count = decodeTable(texts,0,"",'\u0005',97);
        decodeTable(texts,count,"",'\u0006',110);
        strings = texts;
    }

    // Entries are stored back to back, each one preceded by its length; the first length is given separately
    private static int decodeTable(String[] target,int slot,String encoded,char firstLength,int key)
    {
        int length = encoded.length();
        char entryLength = firstLength;
        int position = -1;
        while(true) {
            position++;
            target[slot++] = decode((position + entryLength <= encoded.length() ? encoded.substring(position,position + entryLength) : ""),key);
            position += entryLength;
            if(position >= length) {
                return slot;
            }
            entryLength = encoded.charAt(position);
        }
    }

    private static String decode(String encoded,int key)
    {
        char[] chars = encoded.toCharArray();
        int mask;
        for(int i = 0;i < chars.length;i++) {
            switch(i % 7) {
                case 0:
                    mask = 16;
                    break;
                case 1:
                    mask = 110;
                    break;
                case 2:
                    mask = 118;
                    break;
                case 3:
                    mask = 64;
                    break;
                case 4:
                    mask = 106;
                    break;
                case 5:
                    mask = 10;
                    break;
                default:
                    mask = 81;
                    break;
            }
            chars[i] = (char)(chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
