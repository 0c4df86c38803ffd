package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class SegyPathDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

  protected JButton okButton;
  protected JButton cancelButton;
  protected FileChooserWidget pathField;
  public String selectedPath;
  public boolean accepted;

  public SegyPathDialog() {

    String[] text = strings;

    okButton = new JButton(text[4]);
    cancelButton = new JButton(text[5]);
    accepted = false;

    try {
      getContentPane().setLayout(new BorderLayout());
      LinearLayoutWidget main = LinearLayoutWidget.vert(3, null);
      pathField = new FileChooserWidget(false, 3, text[2], this);
      pathField.chooseFile = false;
      main.addComponent(pathField, 0);

      LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
      panel.addComponent(okButton, 0);
      panel.addComponent(cancelButton, 0);
      panel.addStretch(10);

      getContentPane().add(main, text[1]);
      getContentPane().add(panel, text[3]);

      okButton.addActionListener(this);
      cancelButton.addActionListener(this);

      setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      setDefaultCloseOperation(HIDE_ON_CLOSE);
      pack();
      setSize(new Dimension(300, 200));

      setTitle(text[0]);
      setLocationRelativeTo(null);
    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  public void showDialog() {

    try {
      accepted = false;
      setVisible(true);
      requestFocus();
    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public void actionPerformed(ActionEvent e) {

    try {
      if (e.getSource() == okButton) {
        if (pathField.getPath() == null) {
          accepted = false;
          return;
        }

        selectedPath = pathField.getPath();
        accepted = true;
        dispose();
        return;
      }
      if (e.getSource() == cancelButton)
        dispose();
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void handleGenericObjectListener(Object source, Object object) {

  }

  private static final String[] strings;

  // Decodes two blocks of length-prefixed, XOR-masked strings into the string table
  static {
    String[] array = new String[6];
    java.util.Arrays.fill(array, "");
    int index = 0;
    String block = "";
    char chunkLength = '\u0019';
    int baseKey = 75;
    boolean lastBlock = false;
    int position = -1;

    while (true) {
      position++;
      if (position + chunkLength > block.length()) break;
      char[] stringChars = block.substring(position, position + chunkLength).toCharArray();

      for (int k = 0; k < stringChars.length; k++) {
        int val;

        switch (k % 7) {
          case 0:
            val = 7;
            break;
          case 1:
            val = 54;
            break;
          case 2:
            val = 80;
            break;
          case 3:
            val = 126;
            break;
          case 4:
            val = 108;
            break;
          case 5:
            val = 64;
            break;
          default:
            val = 84;
        }
        stringChars[k] = (char) (stringChars[k] ^ (baseKey ^ val));
      }
      array[index++] = new String(stringChars).intern();

      position += chunkLength;
      if (position < block.length()) {
        chunkLength = block.charAt(position);
        continue;
      }

      if (lastBlock)
        break;

      block = "";
      chunkLength = '\u0004';
      baseKey = 74;
      lastBlock = true;
      position = -1;
    }
    strings = array;
  }
}
