package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class PickingModeDialog extends JDialog implements ActionListener {
    protected JButton okButton;
    
    public JCheckBox firstCheck, secondCheck, thirdCheck;
    public JRadioButton primaryRadio, secondaryRadio;
    protected ButtonGroup modeGroup;
    public boolean confirmed = false;
    
    private static final String[] labels;

    // decodes the label table in two passes with different keys
    static {
        String[] decoded = new String[14];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '%';
        int pos = -1;
        outer: while (true) {
            int key = 65;
            pos++;
            if (pos + chunkLength > encoded.length()) { labels = decoded; break; }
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
                                chunkLength = '\u0006';
                                pos = -1;
                                break;
                        }
                        key = 123;
                        pos++;
                        chunk = encoded.substring(pos, pos + chunkLength);
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 9;
                            break;
                        case 1:
                            mask = 81;
                            break;
                        case 2:
                            mask = 87;
                            break;
                        case 3:
                            mask = 50;
                            break;
                        case 4:
                            mask = 115;
                            break;
                        case 5:
                            mask = 25;
                            break;
                        default:
                            mask = 74;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (chunkKey ^ mask));
                    index++;
                }
            }
        }
    }
    
    public PickingModeDialog(boolean showRadioModes) {
        super();
        okButton = new JButton(labels[6]);
        firstCheck = new JCheckBox(labels[11]);
        secondCheck = new JCheckBox(labels[4]);
        thirdCheck = new JCheckBox(labels[0]);
        
        primaryRadio = new JRadioButton(labels[8]);
        secondaryRadio = new JRadioButton(labels[1]);
        modeGroup = new ButtonGroup();
        
        try {
            // setup the content pane (frame)
            this.getContentPane().setLayout(new BorderLayout());

            if (showRadioModes) {
                LinearLayoutWidget contents = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
                contents.addComponent(primaryRadio, 0);
                contents.addComponent(secondaryRadio, 0);
                contents.addComponent(new JLabel(" "), 0);
                modeGroup.add(primaryRadio);
                modeGroup.add(secondaryRadio);
                primaryRadio.setSelected(true);
                // create the pick option widgets
                firstCheck = new JCheckBox(labels[7]);
                secondCheck = new JCheckBox(labels[13]);
                thirdCheck = new JCheckBox(labels[9]);
                this.getContentPane().add(contents, labels[5]);
            }
            
            // options layout
            LinearLayoutWidget contents = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            contents.addComponent(firstCheck, 0);
            contents.addComponent(secondCheck, 0);
            contents.addComponent(thirdCheck, 0);

            // create the buttons layout widget
            LinearLayoutWidget buttonsLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            okButton = buttonsLayout.createButton(labels[10], this, 0);
            buttonsLayout.addStretch(10);

            // add the widgets to the dialog
            this.getContentPane().add(contents, labels[12]);
            this.getContentPane().add(buttonsLayout, labels[3]);

            // setup the modal dialog for the parameters
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            pack();
            setTitle(labels[2]);
            setLocationRelativeTo(null);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void open() {
        try {
            confirmed = false;
            this.setVisible(true);
            this.requestFocus();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == okButton) {
                confirmed = true;
                dispose();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
