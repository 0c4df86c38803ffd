/*
 * Builds a modal dialog with three numeric text fields, two checkboxes that switch the second and
 * third fields on and off, and Cancel/OK buttons, all captioned from a static label table. A
 * caller constructs it, then calls open(), which blocks until the dialog is hidden or disposed,
 * and then reads confirmed. applySettings copies the field values and checkbox states into a
 * QCAction and runs it through the RefractionModel singleton. actionPerformed keeps each field's
 * enabled state in step with its checkbox and ends the dialog from either button.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.QC.QCAction;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * All three action sources (both checkboxes and both buttons) share the single actionPerformed
 * handler and are told apart by comparing the event source.
 */
public class PickingOptionsDialog extends JDialog implements ActionListener {
    protected JButton okButton, cancelButton;
    protected JTextField firstField, secondField, thirdField;
    protected JCheckBox secondFieldEnable, thirdFieldEnable;
    public boolean confirmed = false;

    /**
     * Filled once in the static initializer; the constructor, applySettings and actionPerformed
     * look captions and parameter keys up by fixed index.
     */
    private static final String[] labels;

    // decodes the label table in two passes with different keys
    static {
        // The array has 22 slots, and count advances by one for each decoded entry across both
        // passes.
        String[] decoded = new String[22];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        // The char is used as a number: the length of the first chunk to read.
        char chunkLength = '\u0016';
        int pos = -1;
        outer: while (true) {
            int key = 94;
            pos++;
            // After each chunk, the character at the new position gives the length of the next
            // chunk.
            String chunk = encoded.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                int currentStage = stage;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int chunkKey = key;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        // Stage -1 marks the first pass, which takes the default branch and loops
                        // back for the next chunk. Once that source runs out, it switches to the
                        // second source and key, resets pos, and moves to stage 0, which stores
                        // the table when its source ends.
                        switch (currentStage) {
                            case 0:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(pos);
                                    break;
                                }
                                labels = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(pos);
                                    continue outer;
                                }
                                encoded = "";
                                encodedLength = ""
                                        .length();
                                chunkLength = 'D';
                                pos = -1;
                                break;
                        }
                        key = 31;
                        pos++;
                        chunk = encoded.substring(pos, pos + chunkLength);
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 105;
                            break;
                        case 1:
                            mask = 53;
                            break;
                        case 2:
                            mask = 86;
                            break;
                        case 3:
                            mask = 101;
                            break;
                        case 4:
                            mask = 27;
                            break;
                        case 5:
                            mask = 34;
                            break;
                        default:
                            mask = 119;
                            break;
                    }
                    // Each character is XORed with the pass key combined with a mask that repeats
                    // every seven characters.
                    chars[index] = (char) (chars[index] ^ (chunkKey ^ mask));
                    index++;
                }
            }
        }
    }

    public PickingOptionsDialog() {
        super();
        // Both buttons are replaced later by the ones createButton returns, so the identity checks
        // in actionPerformed match those later instances.
        okButton = new JButton(labels[10]);
        cancelButton = new JButton(labels[14]);
        firstField = new JTextField(labels[13]);
        secondField = new JTextField("");
        secondFieldEnable = new JCheckBox(labels[18]);
        thirdFieldEnable = new JCheckBox(labels[3]);
        thirdField = new JTextField(labels[16]);

        try {
            // setup the content pane (frame)
            this.getContentPane().setLayout(new BorderLayout());

            // create options fields for the pick window dialog
            LinearLayoutWidget contents = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            contents.createLabel(labels[20], 0, 0);
            GridLayoutWidget innerGrid = contents.createGridLayoutWidget(3, labels[17], 0);
            innerGrid.addSimple(0, new JLabel(labels[1]), firstField);
            innerGrid.addSimple(1, new JLabel(""), secondFieldEnable);
            innerGrid.addSimple(2, new JLabel(labels[15]), secondField);
            // The second field starts disabled because its checkbox starts unselected.
            secondFieldEnable.setSelected(false);
            secondFieldEnable.addActionListener(this);
            secondField.setEnabled(secondFieldEnable.isSelected());
            innerGrid = contents.createGridLayoutWidget(3, labels[9], 0);
            innerGrid.addSimple(0, new JLabel(""), thirdFieldEnable);
            innerGrid.addSimple(1, new JLabel(labels[0]), thirdField);
            thirdFieldEnable.addActionListener(this);
            // The third field follows its checkbox's initial state, and JCheckBox is unselected by
            // default.
            thirdField.setEnabled(thirdFieldEnable.isSelected());
            contents.addStretch(10);

            // create the buttons layout widget
            LinearLayoutWidget buttonsLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            // Cancel is added before OK, so it sits first in the horizontal row.
            cancelButton = buttonsLayout.createButton(labels[2], this, 0);
            okButton = buttonsLayout.createButton(labels[12], this, 0);
            buttonsLayout.addStretch(10);

            // add the widgets to the dialog
            this.getContentPane().add(contents, labels[11]);
            this.getContentPane().add(buttonsLayout, labels[21]);

            // setup the modal dialog for the parameters
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            // Closing from the window frame only hides the dialog and never sets confirmed, so it
            // stays false, as open() left it.
            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            pack();
            // This must come after pack(): it adds 100 pixels of width to the packed size and
            // keeps the packed height.
            setSize(this.getSize().width + 100, this.getSize().height);
            setTitle(labels[5]);
            setLocationRelativeTo(null);
        } catch (Exception e) {
            // A failure here is reported and swallowed, so the caller may get a dialog that is
            // only partly laid out.
            ExceptionMonitor.add(e);
        }
    }

    public void open() {
        try {
            // The reset stops an OK from an earlier showing counting for this one; setVisible on
            // an application-modal dialog blocks until it is hidden.
            confirmed = false;
            this.setVisible(true);
            this.requestFocus();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected boolean allowsPick() {
        return true;
    }

    public void applySettings() {
        try {
            // Each value is read through Tools_Widget.extractDouble, with three constants passed
            // alongside its field.
            double cullROI = Tools_Widget.extractDouble(firstField, 100.0, 20.0, 1000.0);
            double cullNSrc = Tools_Widget.extractDouble(secondField, 5.0, 1.0, 50.0);
            // confirmed is not checked here, so the caller must test it before applying.
            QCAction ctrl = new QCAction();
            ctrl.optionEnabled = thirdFieldEnable.isSelected();
            ctrl.optionValue = Tools_Widget.extractDouble(thirdField, 150.0, 50.0, 2000.0);
            ctrl.parameters.double_put(labels[4], cullROI);
            ctrl.parameters.double_put(labels[7], cullNSrc);
            ctrl.parameters.bool_put(labels[19], secondFieldEnable.isSelected());
            // The second field's number and its checkbox state travel as named parameters, while
            // the third field's value and enable flag are set directly on the action.
            RefractionModel.getInstance().execute(ctrl);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The flag is read once per event, before any handling.
        boolean keepText = EnvironmentFlags.isActive();
        try {
            // Both fields are resynced on every event, whichever component fired it.
            secondField.setEnabled(secondFieldEnable.isSelected());
            thirdField.setEnabled(thirdFieldEnable.isSelected());
            if (e.getSource() == secondFieldEnable) {
                if (secondFieldEnable.isSelected()) {
                    okButton.setText(labels[8]);
                    // without the flag the default text replaces the one just set
                    if (!keepText)
                        okButton.setText(labels[6]);
                } else
                    okButton.setText(labels[6]);
            }
            // OK sets confirmed before dispose, so the blocked open() call returns with confirmed
            // true.
            if (e.getSource() == okButton) {
                confirmed = true;
                dispose();
            }
            // Cancel disposes without touching confirmed, so it stays false.
            if (e.getSource() == cancelButton)
                dispose();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
