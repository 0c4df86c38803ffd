package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyBatchDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

  protected FileChooserWidget inputPath;
  protected FileChooserWidget outputPath;
  protected JTextField intervalField;
  protected JLabel statusLabel;
  protected JButton runButton;
  protected JButton closeButton;
  protected JButton checkButton;
  protected JCheckBox windowedCheckBox;
  protected boolean unitsMetric;

  public SegyBatchDialog() {

    String[] text = strings;

    intervalField = new JTextField(text[5]);
    statusLabel = new JLabel("");
    windowedCheckBox = new JCheckBox(text[7]);

    try {
      inputPath = new FileChooserWidget(true, 3, text[16], this);
      outputPath = new FileChooserWidget(true, 3, text[14], this);

      LinearLayoutWidget main = LinearLayoutWidget.vert(0, null);
      main.addComponent(inputPath, 0);
      main.addComponent(outputPath, 0);

      GridLayoutWidget gridBlock = main.createGridLayoutWidget(3, text[0], 0);
      JLabel intervalLabel = new JLabel(text[17]);
      gridBlock.addSimple(0, intervalLabel, intervalField);

      unitsMetric = !RefractionModel.getInstance().units_feet();

      LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
      runButton = panel.createButton(text[4], this, 0);
      closeButton = panel.createButton(text[8], this, 0);
      checkButton = panel.createButton(text[19], this, 0);
      panel.addComponent(statusLabel, 10);
      panel.addComponent(windowedCheckBox, 0);

      getContentPane().add(main, text[22]);
      getContentPane().add(panel, text[9]);

      setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      pack();

      setSize(850, getSize().height);

      setTitle(text[18]);
      setLocationRelativeTo(null);
      setVisible(true);
      requestFocus();
    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public void handleGenericObjectListener(Object source, Object object) {

  }

  protected void convertFile(String fileName) {

    RefractionModel[] cached = RefractionModel.getModels();

    try {
      if (!(fileName.endsWith(strings[21]) || fileName.endsWith(strings[6]) || fileName.endsWith(strings[1]) ||
        fileName.endsWith(strings[11])))
        return;

      int remapInterval = Tools_Widget.extractInteger(intervalField, 100, 10, 100000);

      String folderIn = inputPath.getPath();
      String folderOut = outputPath.getPath();

      String fullIn = folderIn + "" + fileName;
      String fullOut = folderOut + "" + fileName;

      Segy segy = new Segy();
      segy.setFileName(fullIn);
      if (!segy.isFileOK())
        return;

      if (windowedCheckBox.isSelected()) {

        String path = "";

        String[] text = strings;

        if (fullOut.endsWith(text[12])) {
          int length = fullOut.length();
          length -= text[20].length();
          path = fullOut.substring(0, length);
        }

        fullOut += strings[2];

        segy.outputWindowedCompression(fullOut, remapInterval);

        if ((cached != null))
          return;
      }

      segy.outputCompressedVersion(fullOut, remapInterval);
    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  public boolean convertAll() {

    RefractionModel[] cached = RefractionModel.getModels();

    try {
      String folderOut;
      String folderIn = inputPath.getPath();
      folderOut = outputPath.getPath();

      statusLabel.setForeground(Color.RED);

      if (!Tools_FileSystem.exists_path(folderIn)) {
        statusLabel.setText(strings[3]);
        return false;
      }

      if (!Tools_FileSystem.exists_path(folderOut)) {
        statusLabel.setText(strings[10]);
        return false;
      }

      if (folderOut.equalsIgnoreCase(folderIn)) {
        statusLabel.setText(strings[13]);
        return false;
      }

      statusLabel.setForeground(Color.BLUE);
      statusLabel.setText("");
      statusLabel.paintImmediately(0, 0, 1000, 30);

      ArrayList<String> files = Tools_FileSystem.files(folderIn, false, false);

      for (String fileName : files) {
        statusLabel.setText(fileName);
        statusLabel.paintImmediately(0, 0, 1000, 30);
        convertFile(fileName);

        if ((cached == null))
          return true;
      }
    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
      return false;
    }

    return true;
  }

  public boolean validateFiles() {

    RefractionModel[] cached = RefractionModel.getModels();

    try {
      String folderIn = inputPath.getPath();
      statusLabel.setForeground(Color.RED);

      if (!Tools_FileSystem.exists_path(folderIn)) {
        statusLabel.setText(strings[15]);
        return false;
      }

      statusLabel.setForeground(Color.BLUE);
      statusLabel.setText("");
      statusLabel.paintImmediately(0, 0, 1000, 30);

      ArrayList<String> files = Tools_FileSystem.files(folderIn, false, false);

      for (String fileName : files) {
        String fullIn = folderIn + "" + fileName;

        statusLabel.setText(fullIn);
        statusLabel.paintImmediately(0, 0, 1000, 30);

        Segy segy = new Segy();
        segy.setFileName(fullIn);
        boolean okay = segy.isFileOK();

        if ((cached == null))
          return okay;

        if (okay)
          segy.changeSampleInterval(4000);

        if ((cached == null))
          break;
      }

      return true;
    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
      return false;
    }
  }

  @Override
  public void actionPerformed(ActionEvent event) {

    try {
      if (event.getSource() == checkButton)
        validateFiles();
      else if (event.getSource() == runButton) {
        if (!convertAll())
          return;

        dispose();
      }
      if (event.getSource() == closeButton)
        dispose();
    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  private static final String[] strings;

  // Decodes two blocks of length-prefixed, XOR-masked strings into the string table
  static {
    String[] array = new String[23];
    java.util.Arrays.fill(array, "");
    int index = 0;
    String block = "";
    char chunkLength = '\u0018';
    int baseKey = 125;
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
            val = 40;
            break;
          case 2:
            val = 25;
            break;
          case 3:
            val = 88;
            break;
          case 4:
            val = 89;
            break;
          case 5:
            val = 15;
            break;
          default:
            val = 96;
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
      chunkLength = '\u0003';
      baseKey = 58;
      lastBlock = true;
      position = -1;
    }
    strings = array;
  }
}
