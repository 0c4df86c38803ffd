package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Shared.FolderChooserPanel;
import com.BrasaLin.Windows.Shared.RadioChoicePanel;
import com.BrasaLin.Windows.Shared.StringListWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class ImportOptionsDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

  public boolean accepted = false;

  protected JButton okButton = new JButton(labels[7]);
  protected JButton cancelButton = new JButton(labels[1]);
  protected FileChooserWidget pathChooser;
  protected PathChooser staticsPanel = new PathChooser(3, PathChooser.ConfigAccess.Statics);
  protected StringListWidget listPanel = new StringListWidget(labels[6]);
  protected FolderChooserPanel pathField = new FolderChooserPanel(3, labels[0]);
  protected RadioChoicePanel optionsPanel = new RadioChoicePanel(3);

  public ImportOptionsDialog() {
    try {
      getContentPane().setLayout(new BorderLayout());

      LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
      layout.addComponent(this.staticsPanel, 0);

      String path = SharedApplicationData.singleton().homeSubDirectory(labels[2]);
      this.pathChooser = new FileChooserWidget(true, 3, labels[8], this);
      this.pathChooser.setPath(path);
      layout.addComponent(this.pathChooser, 0);
      LinearLayoutWidget horizontalLayout = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
      horizontalLayout.addComponent(this.pathField, 10);
      horizontalLayout.addComponent(this.optionsPanel, 10);
      layout.addComponent(this.listPanel, 10);
      LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
      buttonLayout.addComponent(this.okButton, 0);
      buttonLayout.addComponent(this.cancelButton, 0);
      this.okButton.addActionListener(this);
      this.cancelButton.addActionListener(this);
      buttonLayout.addStretch(10);

      getContentPane().add(layout, labels[3]);
      getContentPane().add(buttonLayout, labels[5]);
      this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      this.setSize(650, 700);
      this.setTitle(labels[4]);
      this.setLocationRelativeTo(null);
      this.setVisible(true);
      this.requestFocus();
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  protected boolean validateInput() {
    try {
      if (!this.staticsPanel.isPathValid()) {
        return false;
      }

      if (this.listPanel.getItems().size() >= 1) {
        return true;
      }
      return false;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
    return false;
  }

  @Override
  public void handleGenericObjectListener(Object arg1, Object arg2) {
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    try {
      if (event.getSource() == this.okButton) {
        if (!this.validateInput()) {
          return;
        }
        this.accepted = true;
        this.dispose();
      }

      if (event.getSource() == this.cancelButton) {
        this.dispose();
      }

    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }

  }

  // Decodes the label strings.
  static {
    String[] x = new String[9];
    java.util.Arrays.fill(x, "");
    int i = 0;
    String t = "";
    int n = t.length();
    char delim = '\u0011';
    int offset = -1;
    int key = 60;
    boolean secondPart = false;
    while (true) {
      offset++;
      char[] c = (offset + delim <= t.length() ? t.substring(offset, offset + delim) : "").toCharArray();
      for (int j = 0; j < c.length; j++) {
        int k;
        switch (j % 7) {
          case 0: {
            k = '\u000b';
            break;
          }
          case 1: {
            k = '\u0057';
            break;
          }
          case 2: {
            k = '\b';
            break;
          }
          case 3: {
            k = '\005';
            break;
          }
          case 4: {
            k = 'C';
            break;
          }
          case 5: {
            k = ',';
            break;
          }
          default: {
            k = '\026';
            break;
          }
        }
        c[j] ^= key ^ k;
      }
      x[i++] = new String(c).intern();
      offset += delim;

      if (offset < n) {
        delim = t.charAt(offset);
        continue;
      }
      if (secondPart) {
        labels = x;
        break;
      }
      secondPart = true;
      t = "";
      n = t.length();
      delim = '\r';
      offset = -1;
      key = 25;
    }
  }

  private static final String labels[];
}
