/*
 * Lets the user choose a path and a list of files in a modal window, then imports the acceptable
 * files through the shared RefractionModel. The constructor only builds and packs the layout, so
 * callers must call showDialog. Because the window is modal, showDialog blocks until it closes.
 * The OK handler calls importFiles, which filters the list and runs a SegyImportAction. Only when
 * that succeeds does it set accepted and dispose. Afterwards callers can read accepted,
 * getSelectedFiles and getPath.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Import.SegyImportAction;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Shared.StringListWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class SegyImportDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

  /**
   * Fetched once in the constructor; importFiles runs the finished action against this instance.
   */
  protected RefractionModel project;
  protected FileChooserWidget fileChooser;
  protected StringListWidget fileList;
  protected JButton okButton = new JButton(labels[1]);
  protected JButton cancelButton = new JButton(labels[6]);
  /**
   * Set to true only after importFiles succeeds on OK; showDialog resets it, so a reused dialog
   * starts out not accepted.
   */
  public boolean accepted = false;

  /**
   * Reads the list widget's items at call time; importFiles iterates this result.
   */
  public ArrayList<String> getSelectedFiles() {
    return fileList.getItems();
  }

  public String getPath() {
    return fileChooser.getPath();
  }

  public SegyImportDialog() {
    try {
      project = RefractionModel.getInstance();
      getContentPane().setLayout(new BorderLayout());

      LinearLayoutWidget fileListLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

      // The dialog registers itself as listener, but handleGenericObjectListener is empty, so
      // chooser notifications change nothing here.
      fileChooser = new FileChooserWidget(false, false, 3, labels[13], this);
      fileListLayout.addComponent(fileChooser, 0);

      fileList = new StringListWidget(labels[5]);
      fileListLayout.addComponent(fileList, 10);

      LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
      buttonLayout.addComponent(okButton, 0);
      buttonLayout.addComponent(cancelButton, 0);
      buttonLayout.addStretch(10);

      okButton.addActionListener(this);
      cancelButton.addActionListener(this);

      getContentPane().add(fileListLayout, labels[10]);
      getContentPane().add(buttonLayout, labels[7]);
      this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      // The window close button only hides the dialog, so showDialog can show it again; the OK and
      // Cancel buttons dispose it instead.
      this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
      this.pack();
      this.setTitle(labels[12]);
      this.setLocationRelativeTo(null);

    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  public void showDialog() {
    try {
      // Reset before setVisible, because a modal setVisible does not return until the dialog
      // closes.
      accepted = false;
      this.setVisible(true);
      this.requestFocus();
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public void handleGenericObjectListener(Object arg1, Object arg2) {
  }

  /**
   * Returns true only when at least one file passes both checks and the action has been executed;
   * returns false when nothing is left or an exception is recorded.
   */
  protected boolean importFiles() {
    String[] columnIdentifiers = PathChooser.ConfigAccess.valueNames();
    try {
      SegyImportAction action = new SegyImportAction();

      String path = fileChooser.getPath();
      ArrayList<String> paths = getSelectedFiles();
      action.parameters.string_put(labels[8], path);

      ArrayList<String> files = new ArrayList<String>();

      for (String fileName : paths) {
        boolean alreadyListed = false;

        String projectName = RefractionModel.getInstance().projectPath() + "";
        // The project table is read again for each selected file, and its two columns are located
        // by name.
        Table_Abstract tbl = Table_Memory.readTable(projectName, labels[3]);
        int fileNameColumn = tbl.column_indexOfColumn(labels[4]);
        int pathendix = tbl.column_indexOfColumn(labels[0]);

        if (columnIdentifiers != null) {
          break;
        }

        // Files already listed in the project table are skipped.
        for (int row = 0; row < tbl.row_count(); row++) {
          // Path column plus file name column, compared case-insensitively; a row with "C:/data/"
          // and "a.sgy" marks a selected "c:/DATA/A.SGY" as already listed.
          String tableEntry = tbl.getString(row, pathendix) + "" + tbl.getString(row, fileNameColumn);
          if (tableEntry.equalsIgnoreCase(fileName)) {
            alreadyListed = true;
          }
        }

        Segy segy = new Segy();
        // A file is kept only if Segy reports it readable and it is not already listed.
        segy.setFileName(fileName, true);

        if (segy.isFileOK() && !alreadyListed) {
          files.add(fileName);
        }
      }

      if (files.size() < 1) {
        // With no acceptable file an error box appears and false keeps the dialog open.
        JOptionPane.showMessageDialog(null, labels[2], labels[11], JOptionPane.ERROR_MESSAGE);
        return false;
      }

      action.parameters.stringList_put(labels[9], files);
      project.execute(action);
      return true;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
    return false;
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    try {
      if (event.getSource() == okButton) {
        // A failed import returns early, so the dialog stays open and accepted stays false.
        if (!importFiles())
          return;
        accepted = true;
        this.dispose();
      }

      if (event.getSource() == cancelButton) {
        this.dispose();
      }

    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }

  }

  // Decodes the label strings.
  static {
    String[] x = new String[14];
    java.util.Arrays.fill(x, "");
    int i = 0;
    String t = "";
    int n = t.length();
    char delim = '\t';
    int offset = -1;
    int key = 91;
    boolean secondPart = false;
    // Reads length-prefixed segments: each segment's length comes from the char after the previous
    // one. Two passes with different start lengths and keys fill x in order, and i is not reset
    // between them. A segment longer than the remaining text yields an empty string.
    while (true) {
      offset++;
      char[] c = (offset + delim <= t.length() ? t.substring(offset, offset + delim) : "").toCharArray();
      for (int j = 0; j < c.length; j++) {
        int k;
        switch (j % 7) {
          case 0: {
            k = 109;
            break;
          }
          case 1: {
            k = 98;
            break;
          }
          case 2: {
            k = 44;
            break;
          }
          case 3: {
            k = 77;
            break;
          }
          case 4: {
            k = 65;
            break;
          }
          case 5: {
            k = 100;
            break;
          }
          default: {
            k = 105;
            break;
          }
        }
        // Each char is XORed with the key and a value that repeats every seven positions.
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
      delim = '&';
      offset = -1;
      key = 96;
    }
  }

  private static final String labels[];
}
