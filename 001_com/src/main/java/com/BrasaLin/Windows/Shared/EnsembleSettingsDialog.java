package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Ensemble.Sequence.SequencePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.Timer;

public class EnsembleSettingsDialog extends JDialog implements ActionListener
{
    protected SequencePanel sequenceWidget;
    protected JCheckBox checkFlag;
    protected JTextField valueField;
    protected JTextField limitField;
    protected JCheckBox angleCheck;
    protected JTextField minAngleField;
    protected JTextField maxAngleField;
    protected JCheckBox enableCheck;

    protected JButton okButton;

    protected Timer refreshTimer;

    public EnsembleSettingsDialog()
    {
        checkFlag = new JCheckBox(labelTexts[0]);
        valueField = new JTextField("");
        limitField = new JTextField(labelTexts[14]);
        angleCheck = new JCheckBox(labelTexts[12]);
        minAngleField = new JTextField(labelTexts[9]);
        maxAngleField = new JTextField(labelTexts[1]);
        enableCheck = new JCheckBox(labelTexts[11]);
        refreshTimer = new Timer(1000,this);
        EnsembleWorker_Sequence sequenceWorker;
        LinearLayoutWidget layout,buttonLayout;
        GridLayoutWidget grid;
        RefractionModel model;
        try {
            model = RefractionModel.getInstance();
            layout = LinearLayoutWidget.vert(5,null);
            this.getContentPane().setLayout(new BorderLayout());
            sequenceWorker = RefractionModel.getInstance().getSequenceWorker();
            sequenceWorker.removeAllListeners();
            sequenceWidget = new SequencePanel(sequenceWorker);
            sequenceWorker.setSelectedIndex(0);
            enableCheck.setSelected(model.isAutoEnabled());
            layout.addComponent(enableCheck,0);
            grid = layout.createGridLayoutWidget(0,labelTexts[3],0);
            grid.addSimple(0,new JLabel(""),checkFlag);
            grid.addSimple(1,new JLabel(labelTexts[13]),valueField);
            grid.addSimple(2,new JLabel(labelTexts[10]),limitField);
            checkFlag.setSelected(model.isCheckEnabled());
            valueField.setText(Double.toString(model.getValue()));
            limitField.setText(Double.toString(model.getLimit()));
            grid = layout.createGridLayoutWidget(0,labelTexts[6],0);
            grid.addSimple(0,new JLabel(""),angleCheck);
            grid.addSimple(1,new JLabel(labelTexts[4]),minAngleField);
            grid.addSimple(2,new JLabel(labelTexts[5]),maxAngleField);
            angleCheck.setSelected(model.isAngleEnabled());
            minAngleField.setText(Double.toString(180 * model.getMinAngle() / Math.PI));
            maxAngleField.setText(Double.toString(180 * model.getMaxAngle() / Math.PI));
            layout.addComponent(sequenceWidget,10);
            sequenceWidget.setBorder(BorderFactory.createLineBorder(Color.black));
            this.getContentPane().add(layout,labelTexts[2]);
            buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
            buttonLayout.addStretch(10);
            okButton = buttonLayout.createButton(labelTexts[8],this,0);
            buttonLayout.addStretch(10);
            this.getContentPane().add(buttonLayout,labelTexts[15]);
            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            this.pack();
            this.setSize(this.getSize().width + 190,this.getSize().height + 500);
            this.setTitle(labelTexts[7]);
            this.setLocationRelativeTo(null);
            refreshTimer.start();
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
        RefractionModel model;
        double value;
        double limit;
        double minAngle;
        double maxAngle;
        try {
            model = RefractionModel.getInstance();
            if(event.getSource() == okButton) {
                model.setAutoEnabled(enableCheck.isSelected());
                model.apply();
                model.setCheckEnabled(checkFlag.isSelected());
                value = Tools_Widget.extractDouble(valueField,0,0,30000);
                limit = Tools_Widget.extractDouble(limitField,value + 100,value + 100,30000);
                model.setValue(value);
                model.setLimit(limit);
                minAngle = 2 * Math.PI * Tools_Widget.extractDouble(minAngleField,0,-360,360) / 360;
                maxAngle = 2 * Math.PI * Tools_Widget.extractDouble(maxAngleField,45,2,90) / 360;
                model.setAngleEnabled(angleCheck.isSelected());
                model.setMinAngle(minAngle);
                model.setMaxAngle(maxAngle);
                dispose();
            }
            if(event.getSource() == refreshTimer) {

            }
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    private static final String[] labelTexts;

    static {
        String[] texts = new String[16];
        java.util.Arrays.fill(texts, "");
        int count = decodeTable(texts,0,"",'\u0013',96);
        decodeTable(texts,count,"",'\u0006',5);
        labelTexts = texts;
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
                    mask = 107;
                    break;
                case 1:
                    mask = 41;
                    break;
                case 2:
                    mask = 7;
                    break;
                case 3:
                    mask = 98;
                    break;
                case 4:
                    mask = 63;
                    break;
                case 5:
                    mask = 37;
                    break;
                default:
                    mask = 13;
                    break;
            }
            chars[i] = (char)(chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
