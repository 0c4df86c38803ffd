/*
 * Presents a modal options dialog for delay-time settings: velocity, interval, an uphole checkbox,
 * smoothing, a mode choice and a data choice. The constructor only builds the dialog. showDialog
 * resets accepted, preselects the mode currently held by the RefractionModel singleton, and blocks
 * until the dialog closes. OK writes the chosen mode back to that model. The numeric fields, the
 * checkbox and the data choice are only exposed through getters, which a caller reads after
 * showDialog returns. Captions and initial field text come from a static labels table that is
 * filled at class load.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeFile;
import com.BrasaLin.Refraction.DelayTime.DelayTimeMethod;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DelayTimeOptionsDialog extends JDialog
    implements ActionListener, GenericObjectListener.Listener
{

    protected RefractionModel refraction;
    protected DelayTimeModel delayTimeModel;
    protected DelayTimeFile delayTimeConfig;

    /**
     * Initial text for these fields and captions comes from the labels table, which the static
     * initializer fills at class load, before any instance exists.
     */
    protected JTextField velocityField = new JTextField(labels[17]);
    protected JTextField intervalField = new JTextField(labels[19]);
    protected JCheckBox enableCheckBox = new JCheckBox(labels[5]);
    protected JTextField smoothingField = new JTextField(labels[3]);
    protected JCheckBox useUpholeCheckBox = new JCheckBox(labels[6]);

    /**
     * Built in the constructor with one entry per DelayTimeMode value in declaration order; both
     * getDelayTimeMode and the OK handler depend on that index order.
     */
    protected com.BrasaLin.Windows.Shared.RadioButtonPanel modeOptions;
    protected com.BrasaLin.Windows.Shared.RadioButtonPanel dataOptions;

    protected JButton okButton = new JButton(labels[13]);
    protected JButton cancelButton = new JButton(labels[11]);

    /**
     * Reset to false by each showDialog call and set to true only by OK, so a reused dialog
     * reports only the latest outcome.
     */
    public boolean accepted = false;

    public boolean isUpholeSelected() {
        return useUpholeCheckBox.isSelected();
    }

    /**
     * Parsed from the field text at the moment of the call, not captured when OK is pressed.
     */
    public double getSmoothingValue() {
        return Tools_Widget.extractDouble(smoothingField,2.0,1.0,100.0);
     }

    public double getVelocity() {
        return Tools_Widget.extractDouble(velocityField,1000.0,1.0,20000.0);
    }
    public double getInterval() {
        return Tools_Widget.extractDouble(intervalField,30.0,1.0,100.0);
    }
    public DelayTimeMethod.DelayTimeMode getDelayTimeMode()
    {
        // Index 1 maps to JustUseUpholeTime and index 2 to None; any other index, including 0 or
        // no selection, falls through to SoftwareDeterminesBest.
        if (modeOptions.getSelectedIndex()==1)
        {
           return DelayTimeMethod.DelayTimeMode.JustUseUpholeTime;
        }
        else if (modeOptions.getSelectedIndex()==2)
        {
           return DelayTimeMethod.DelayTimeMode.None;
        }
        else
        {
           return DelayTimeMethod.DelayTimeMode.SoftwareDeterminesBest;
        }
    }
    public boolean isJustUseUpholeTime()
    {
        try
        {
           // Reads the data choice, not the mode choice, and is true only when its second entry is
           // selected. If the read throws, for example because dataOptions was never built when
           // the constructor failed, it reports false.
           return (dataOptions.getSelectedIndex()==1);

        } catch (Exception ex)
        {
           ExceptionMonitor.add(ex);
           return false;
        }
    }

    public DelayTimeOptionsDialog()
    {
        try
        {
            refraction = RefractionModel.getInstance();
            delayTimeModel = refraction.getDelayTimeModel();
            delayTimeConfig = delayTimeModel.getDelaySteps();
            java.awt.Container contentPane = this.getContentPane();
            contentPane.setLayout(new BorderLayout());


            LinearLayoutWidget verticalLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            JLabel warning = new JLabel(labels[16]);
            verticalLayout.addComponent(warning, 0);
            warning.setForeground(Color.red);
            verticalLayout.addComponent(new JLabel(labels[9]), 0);
            // The velocity, interval, uphole and smoothing rows sit in a grid nested in the
            // vertical stack. The uphole row has an empty label, so the checkbox appears in the
            // value column.
            GridLayoutWidget gridLayout = verticalLayout.createGridLayoutWidget(0, labels[7], 0);
            int all = 0;

            gridLayout.addSimple(all++, new JLabel(labels[12]), velocityField);
            gridLayout.addSimple(all++, new JLabel(labels[8]), intervalField);
            gridLayout.addSimple(all++, new JLabel(""), useUpholeCheckBox);
            gridLayout.addSimple(all++, new JLabel(labels[0]), smoothingField);

            // The uphole option starts checked on every new instance.
            useUpholeCheckBox.setSelected(true);


            // Radio entry i is labelled with values()[i], so the panel's index matches the enum
            // order that toIndex and fromIndex work with.
            modeOptions = new com.BrasaLin.Windows.Shared.RadioButtonPanel(LinearLayoutWidget.Direction.Vertical,
                    labels[18], 
                    DelayTimeMethod.DelayTimeMode.values()[0].Description,
                    DelayTimeMethod.DelayTimeMode.values()[1].Description,
                    DelayTimeMethod.DelayTimeMode.values()[2].Description);
            verticalLayout.addComponent(modeOptions, 0);

            dataOptions = new com.BrasaLin.Windows.Shared.RadioButtonPanel(LinearLayoutWidget.Direction.Vertical,
                                 labels[10], labels[2], labels[15]);
            verticalLayout.addComponent(dataOptions, 0);

            
            LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonLayout.addComponent(okButton, 0);
            buttonLayout.addComponent(cancelButton, 0);
            buttonLayout.addStretch(10);

            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            contentPane.add(verticalLayout, labels[4]);
            contentPane.add(buttonLayout, labels[14]);

            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            // Closing with the window control only hides the dialog and leaves accepted false; the
            // instance can be shown again through showDialog.
            this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            this.pack();
            this.setTitle(labels[1]);
            this.setLocationRelativeTo(null);
        } catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    public void showDialog()
    {
        try
        {
            // Cleared first so that closing without OK reports false, even after an earlier
            // accepted session.
            accepted = false;
            DelayTimeMethod.DelayTimeMode mode = refraction.getDelayTimeMode();
            // Preselects the radio entry for the mode already stored in the model, so opening and
            // confirming without changes keeps that mode.
            int iphase = DelayTimeMethod.toIndex(mode);
            modeOptions.selectIndex(iphase);
            // Blocks here until OK, Cancel or the close control ends the modal session.
            this.setVisible(true);
            this.requestFocus();
        } catch (Exception ex)
        {
           ExceptionMonitor.add(ex);
        }
    }
    public void handleGenericObjectListener(Object source, Object value) {
        try {
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void actionPerformed(ActionEvent ev) {
        try
        {

            if (ev.getSource() == okButton)
            {
                int selection = modeOptions.getSelectedIndex();
                // fromIndex turns the radio index back into a mode; only the mode is stored in the
                // model here, and the other settings stay in the widgets for the getters.
                DelayTimeMethod.DelayTimeMode selectedMode = DelayTimeMethod.fromIndex(selection);
                refraction.setDelayTimeMode(selectedMode);
                accepted = true;
                this.dispose();
            }
            if (ev.getSource() == cancelButton)
            {
                this.dispose();
            }
        } catch (Exception ex) {
           ExceptionMonitor.add(ex);
        }
    }


   private static final String[] labels;

   static {
        // Two encoded blocks of chunks; each chunk after the first is preceded by its length.
        String[] encoded = { "", "" };
        // Same chunked XOR scheme as described above, with its own first lengths, keys and mask,
        // producing twenty labels.
        int[] firstLengths = { 26, 24 };
        int[] blockKeys = { 41, 72 };
        int[] mask = { 67, 75, 115, 65, 27, 69, 79 };
        String[] labelArray = new String[20];
        int labelIndex = 0;

        for (int block = 0; block < encoded.length; block++) {
            String data = encoded[block];
            int chunkLength = firstLengths[block];
            int offset = -1;

            while (true) {
                offset++;

                char[] currentArray = data.substring(offset, offset + chunkLength).toCharArray();
                for (int pos = 0; pos < currentArray.length; pos++) {
                    currentArray[pos] = (char) (currentArray[pos] ^ (blockKeys[block] ^ mask[pos % 7]));
                }

                labelArray[labelIndex++] = new String(currentArray).intern();

                offset += chunkLength;
                if (offset >= data.length()) {
                    break;
                }
                // The character after each chunk gives the next chunk's length, and the loop ends
                // once the offset reaches the end of the block.
                chunkLength = data.charAt(offset);
            }
        }

        labels = labelArray;
    }
    
}
