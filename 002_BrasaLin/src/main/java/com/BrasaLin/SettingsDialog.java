/*
 * Modal dialog that shows the RefractionModel's auto, check and angle settings beside a sequence
 * view, and writes the edited values back when OK is pressed. The constructor reads the current
 * values from the RefractionModel singleton into checkboxes and text fields. It lays them out
 * vertically with a button row below, then shows the dialog; because the dialog is
 * application-modal, setVisible blocks until it is closed. actionPerformed parses the fields,
 * stores them in the model and disposes the dialog. The model keeps angles in radians, and this
 * dialog shows them in degrees. A one-second Swing timer also sends its ticks to actionPerformed.
 */
package com.BrasaLin;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget.Direction;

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
import com.BrasaLin.Refraction.RefractionModel;

public class SettingsDialog extends JDialog implements ActionListener
{
    /**
     * The timer fires every 1000 ms on the event thread with this dialog as its listener. It is
     * started just before the dialog is shown.
     */
    protected Timer refreshTimer;
    protected SequenceView sequenceView;
    protected JCheckBox enableCheck;
    protected JCheckBox autoCheck;
    protected JTextField valueField;
    protected JTextField maxField;
    protected JCheckBox angleCheck;
    protected JTextField startAngleField;
    protected JTextField endAngleField;
    protected JButton okButton;
    /**
     * The checkboxes and text fields are created before the try, so they are never null when
     * actionPerformed runs. sequenceView and okButton are only set inside the try.
     */
    public SettingsDialog()
    {
        autoCheck = new JCheckBox(strings[5]);
        valueField = new JTextField("");
        maxField = new JTextField(strings[9]);
        angleCheck = new JCheckBox(strings[13]);
        startAngleField = new JTextField(strings[15]);
        endAngleField = new JTextField(strings[4]);
        enableCheck = new JCheckBox(strings[7]);
        refreshTimer = new Timer(1000, this);
        try
        {
            RefractionModel ac = RefractionModel.instance();
            LinearLayoutWidget mainLayout = LinearLayoutWidget.vert(
                5, null);

            // create our sequence view
            getContentPane().setLayout(new BorderLayout());
            // Listeners are cleared from the model's sequence worker before the SequenceView is
            // built on it. The first row is selected only after the view exists.
            EnsembleWorker_Sequence seq = RefractionModel.instance().getSequenceWorker();
            seq.removeAllListeners();
            sequenceView = new SequenceView(seq);
            seq.setSelectedIndex(0);
            enableCheck.setSelected(ac.isAutoEnabled());
            mainLayout.addComponent(enableCheck, 0);

            GridLayoutWidget autoLayout = mainLayout.createGridLayoutWidget(
                0, strings[12], 0);
            autoLayout.addSimple(0, new JLabel(""), autoCheck);
            autoLayout.addSimple(1, new JLabel(strings[1]), valueField);
            autoLayout.addSimple(2, new JLabel(strings[6]), maxField);
            autoCheck.setSelected(ac.isCheckEnabled());

            // Double.toString writes the stored numbers in full, for example 150.0, and
            // extractDouble parses these strings back when OK is pressed.
            valueField.setText(Double.toString(ac.getValue()));
            maxField.setText(Double.toString(ac.getLimit()));

            GridLayoutWidget angleLayout = mainLayout.createGridLayoutWidget(
                0, strings[0], 0);
            angleLayout.addSimple(0, new JLabel(""), angleCheck);
            angleLayout.addSimple(1, new JLabel(strings[3]), startAngleField);
            angleLayout.addSimple(2, new JLabel(strings[8]), endAngleField);
            angleCheck.setSelected(ac.isAngleEnabled());
            // The model stores angles in radians; for example, Math.PI / 4 is shown as about 45.0.
            startAngleField.setText(Double.toString(ac.getMinAngle() * 180 / Math.PI));
            endAngleField.setText(Double.toString(ac.getMaxAngle() * 180 / Math.PI));
            mainLayout.addComponent(sequenceView, 10);
            sequenceView.setBorder(BorderFactory.createLineBorder(Color.black));
            // The main settings are added to the content pane's BorderLayout under one decoded
            // constraint string, and the button row under another.
            getContentPane().add(mainLayout, strings[2]);

            LinearLayoutWidget buttonsLayout = new LinearLayoutWidget(
                LinearLayoutWidget.Direction.Horizontal, 3, null);
            // Equal stretches on both sides centre the OK button in its row.
            buttonsLayout.addStretch(10);
            okButton = buttonsLayout.createButton(
                strings[11], this, 0);
            buttonsLayout.addStretch(10);

            getContentPane().add(buttonsLayout, strings[10]);

            // Application modality together with setVisible(true) below means the constructor does
            // not return until the dialog is closed, so requestFocus runs only after that.
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            pack();
            // The packed size is enlarged by fixed amounts; for example, a packed 300 by 200
            // dialog becomes 490 by 700.
            setSize(getSize().width + 190, getSize().height + 500);
            setTitle(strings[14]);
            setLocationRelativeTo(null);

            // The timer starts before the blocking setVisible call, so its ticks arrive while the
            // dialog is open.
            refreshTimer.start();
            setVisible(true);
            requestFocus();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void actionPerformed(ActionEvent evt)
    {
        try
        {
            RefractionModel ac = RefractionModel.instance();
            // OK applies values only while DebugFlags3.enabled is false. When that flag is set,
            // pressing OK neither stores values nor closes the dialog.
            if (DebugFlags3.enabled == false && evt.getSource() == okButton)
            {
                ac.setAutoEnabled(enableCheck.isSelected());
                // apply runs after only the auto-enable flag has been stored, and before the
                // check, value, limit and angle settings below are written.
                ac.apply();
                ac.setCheckEnabled(autoCheck.isSelected());
                double value = Tools_Widget.extractDouble(valueField, 0.0, 0.0, 30000);
                // The two numbers after the field are derived from the value just read; for
                // example, a value of 200 passes 300 for both.
                double maxVal = Tools_Widget.extractDouble(maxField, value + 100, value + 100, 30000);
                ac.setValue(value);
                ac.setLimit(maxVal);
                double startAngle = Tools_Widget.extractDouble(startAngleField, 0.0, -360, 360);
                double endAngle = Tools_Widget.extractDouble(endAngleField, 45.0, 2, 90);
                ac.setAngleEnabled(angleCheck.isSelected());
                // Both angles are converted from the degrees typed in the fields to radians before
                // they are stored; for example, 90 becomes Math.PI / 2, about 1.571.
                ac.setMinAngle(Math.PI * startAngle / 180);
                ac.setMaxAngle(Math.PI * endAngle / 180);
                // dispose is reached only when every parse and setter above has succeeded. An
                // exception skips it and leaves the dialog open.
                this.dispose();
            }
            else if(evt.getSource() == refreshTimer)
            {
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    /**
     * The table is decoded once at class initialisation. The constructor indexes it directly, so
     * the sixteen entries must stay in this order.
     */
    private static final String[] strings = {
        decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode("")
    };

    /** removes the character masking of a stored string */
    private static String decode(String s)
    {
        char[] chars = s.toCharArray();
        for (int n = 0; n < chars.length; n++)
        {
            int mask;
            // Masks cycle with a period of five by character position. This class uses its own
            // five values, so its strings do not match the other classes' tables.
            switch (n % 5)
            {
                case 0:
                    mask = 68;
                    break;
                case 1:
                    mask = 87;
                    break;
                case 2:
                    mask = 122;
                    break;
                case 3:
                    mask = 117;
                    break;
                default:
                    mask = 85;
                    break;
            }
            chars[n] = (char)(chars[n] ^ mask);
        }
        return new String(chars).intern();
    }
}
