package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.DelayTimeAnalysis;
import com.BrasaLin.Refraction.DelayTime.DelayTimeFile;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class DelayTimeDialog3 extends JDialog
        implements ActionListener, GenericObjectListener.Listener, ITraceTableScannerMonitor {
    //members
    protected RefractionModel context;
    protected DelayTimeModel delayTimes;
    protected DelayTimeFile delayTimeSet;
    protected JProgressBar progressBar = new JProgressBar();
    protected JTextField spanField;
    protected JTextField stepField;
    protected JTextField nameField;
    protected ComboStringListWrapper columnCombo;
    protected JButton okButton;
    protected JButton cancelButton;

    //status
    public boolean confirmed;

    //construction
    public DelayTimeDialog3() {
        super();
        spanField = new JTextField(Strings.table[7]);
        stepField = new JTextField(Strings.table[12]);
        nameField = new JTextField(Strings.table[0]);
        columnCombo = new ComboStringListWrapper();
        okButton = new JButton(Strings.table[5]);
        cancelButton = new JButton(Strings.table[11]);
        confirmed = false;
        try {
            context = RefractionModel.getInstance();
            delayTimes = context.getDelayTimeProvider();
            delayTimeSet = delayTimes.getDelaySteps();
            getContentPane().setLayout(new BorderLayout());
            GridLayoutWidget glw = new GridLayoutWidget(3,null);
            int cr = 0;
            glw.addSimple(cr++,new JLabel(Strings.table[1]),columnCombo);
            glw.addSimple(cr++,new JLabel(Strings.table[10]),spanField);
            glw.addSimple(cr++,new JLabel(Strings.table[2]),stepField);
            glw.addSimple(cr++,new JLabel(Strings.table[9]),nameField);
            ArrayList<String> aliases = context.getProject().traceTable().columns(Strings.table[3]);
            columnCombo.setStringArray(aliases);
            LinearLayoutWidget llw = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
            llw.addComponent(okButton,0);
            llw.addComponent(cancelButton,0);
            llw.addComponent(progressBar,10);
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            getContentPane().add(glw,Strings.table[4]);
            getContentPane().add(llw,Strings.table[8]);
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            pack();
            setTitle(Strings.table[6]);
            setLocationRelativeTo(null);
            setVisible(true);
            requestFocus();
        }
        catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    //activity
    @Override
    public void setPercentDone(double percentDone) {
        try {
            percentDone = Math.max(percentDone,0.0);
            percentDone = Math.min(percentDone,99.99);
            progressBar.setValue((int)(10.0*percentDone));
            progressBar.paintImmediately(0,0,500,30);

        }
        catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void setMessage(String message) {
        try {
        }
        catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void handleGenericObjectListener(Object sender,Object info) {
        try
        {
        }
        catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void startScan() {
        try {
            double step = Tools_Widget.extractDouble(stepField,500.0,100.0,2000.0);
            double span = Tools_Widget.extractDouble(spanField,140.0,1.0,2000.0);
            String name = nameField.getText();
            String column = columnCombo.getSelectedString();
            DelayTimeAnalysis analysis = new DelayTimeAnalysis(context.getProject().traceTable(),column,name,span,step,
                                                                context.createVector(step,step,step));
            analysis.run(context.getProject().traceTable(),this);
        }
        catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        try {
            if (actionEvent.getSource()==okButton) {
                startScan();
                confirmed = true;
                dispose();
            }
            if (actionEvent.getSource()==cancelButton) {
                dispose();
            }
        }
        catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    // decodes the dialog's text table
    private static final class Strings {
        private static final String[] table;

        static {
            String[] decoded = new String[13];
            java.util.Arrays.fill(decoded, "");
            int count = 0;
            String encoded = "";
            int length = encoded.length();
            char chunkLength = '\r';
            int position = -1;
            outer:
            while(true){
                int key = 75;
                position++;
                String chunk = (position+chunkLength <= encoded.length() ? encoded.substring(position,position+chunkLength) : "");
                int stage = -1;
                while(true){
                    char[] chars = chunk.toCharArray();
                    int index = 0;
                    while (true){
                        if(chars.length<=index){
                            String value = new String(chars).intern();
                            if(stage==0){
                                decoded[count++] = value;
                                if((position += chunkLength)<length){
                                    chunkLength = encoded.charAt(position);
                                } else {
                                    break outer;
                                }
                            } else {
                                decoded[count++] = value;
                                if((position += chunkLength)<length){
                                    chunkLength = encoded.charAt(position);
                                    continue outer;
                                }
                                encoded = "";
                                length = encoded.length();
                                chunkLength = '\u0006';
                                position = -1;
                            }
                            key = 16;
                            position++;
                            chunk = (position+chunkLength <= encoded.length() ? encoded.substring(position,position+chunkLength) : "");
                            stage = 0;
                            break;
                        }
                        int mask;
                        switch(index%7){
                            case 0:
                                mask = 103;
                                break;
                            case 1:
                                mask = 31;
                                break;
                            case 2:
                                mask = 9;
                                break;
                            case 3:
                                mask = 83;
                                break;
                            case 4:
                                mask = 69;
                                break;
                            case 5:
                                mask = 42;
                                break;
                            default:
                                mask = 110;
                                break;
                        }
                        chars[index] = (char)(chars[index] ^ (key ^ mask));
                        index++;
                    }
                }
            }
            table = decoded;
        }
    }
}
