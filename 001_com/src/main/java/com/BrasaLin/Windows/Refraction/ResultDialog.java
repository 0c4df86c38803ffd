package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

public class ResultDialog extends JDialog implements ActionListener, GenericObjectListener.Listener,
												   RefractionPanel2.Callback {

  protected RefractionPanel2 listPanel;
  protected int resultCode = 0;

  public ResultDialog(boolean vscope, boolean avo) {
    try {
      this.listPanel = new RefractionPanel2(vscope, this, avo);

      getContentPane().setLayout(new BorderLayout());

      getContentPane().add(this.listPanel, labels[0]);
      this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      this.setSize(650, 750);
      this.setTitle(labels[2]);
      this.setLocationRelativeTo(null);
      this.setVisible(true);
      this.requestFocus();
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public void handleGenericObjectListener(Object arg1, Object arg2) {
  }

  @Override
  public void actionPerformed(ActionEvent event) {
  }

  @Override
  public void onCancel(RefractionPanel2 sender) {
    try {
      this.dispose();
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }

  }

  @Override
  public void onRebinned(RefractionPanel2 sender) {
    try {
      System.out.println(labels[1]);
      this.dispose();
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }

  }

  // Decodes the label strings.
  static {
    String[] x = new String[3];
    java.util.Arrays.fill(x, "");
    int i = 0;
    String t = "";
    int n = t.length();
    char delim = '\u0006';
    int offset = -1;
    while (true) {
      offset++;
      char[] c = (offset + delim <= t.length() ? t.substring(offset, offset + delim) : "").toCharArray();
      for (int j = 0; j < c.length; j++) {
        int k;
        switch (j % 7) {
          case 0: {
            k = '-';
            break;
          }
          case 1: {
            k = '~';
            break;
          }
          case 2: {
            k = ':';
            break;
          }
          case 3: {
            k = '\'';
            break;
          }
          case 4: {
            k = 'I';
            break;
          }
          case 5: {
            k = '8';
            break;
          }
          default: {
            k = 'Y';
            break;
          }
        }
        c[j] ^= 69 ^ k;
      }
      x[i++] = new String(c).intern();
      offset += delim;

      if (offset < n) {
        delim = t.charAt(offset);
        continue;
      }
      labels = x;
      break;
    }
  }

  private static final String labels[];
}
