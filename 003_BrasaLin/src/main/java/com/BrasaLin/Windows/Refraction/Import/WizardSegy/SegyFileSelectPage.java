package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileListWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 *
 * <p>SegyFileSelectPage: Where Segy files are selected.
 *
 */

public class SegyFileSelectPage extends LinearLayoutWidget implements
  WizardPage, GenericObjectListener.Listener 
  {
  protected SegyWizardSettings settings;
  protected FileListWidget fileList;
  protected JLabel statusLabel;
  protected double totalBytes;
  
private static final String messages[];

  // Decodes the message table when the class is loaded.
  static
    {
    String[] decoded = new String[4];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String source = "";
    int sourceLength = ""
            .length();
    char chunkLength = '\u0002';
    int position = -1;
    outer: while (true)
      {
      int key = 41;
      position++;
      if (position + chunkLength > source.length()) { messages = decoded; break; }
      String chunk = source.substring(position, position + chunkLength);
      int pass = -1;
      while (true)
        {
        int currentPass = pass;
        int passCopy = pass;
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        char[] buffer = chars;
        int chunkKey = key;
        int index = 0;
        while (true)
          {
          int remaining = charCount;
          char[] bufferCopy = buffer;
          int keyCopy = chunkKey;
          charCount = remaining;
          if (remaining <= index)
            {
            String text = new String(buffer).intern();
            int countCopy = charCount;
            switch (currentPass)
              {
              case 0:
                decoded[count++] = text;
                if ((position += chunkLength) < sourceLength)
                  {
                  chunkLength = source.charAt(position);
                  break;
                  }
                messages = decoded;
                break outer;
              default:
                decoded[count++] = text;
                if ((position += chunkLength) < sourceLength)
                  {
                  chunkLength = source.charAt(position);
                  continue outer;
                  }
                source = "";
                sourceLength = ""
                        .length();
                chunkLength = '\u001a';
                position = -1;
                break;
              }
            key = 55;
            position++;
            chunk = source.substring(position, position + chunkLength);
            pass = 0;
            break;
            }
          char[] target = buffer;
          int xorKey = chunkKey;
          int at = index;
          char ch = target[at];
          int mask;
          switch (index % 7)
            {
            case 0:
              mask = 102;
              break;
            case 1:
              mask = 74;
              break;
            case 2:
              mask = 63;
              break;
            case 3:
              mask = 120;
              break;
            case 4:
              mask = 88;
              break;
            case 5:
              mask = 25;
              break;
            default:
              mask = 126;
              break;
            }
          target[at] = (char) (ch ^ (xorKey ^ mask));
          index++;
          }
        }
      }
    }


  public SegyFileSelectPage(SegyWizardSettings settings)
    {
    super(LinearLayoutWidget.Direction.Vertical, 3, null);
    fileList = new FileListWidget(messages[3]);
    statusLabel = new JLabel(" ");
    totalBytes = 0;
    try
      {
      this.settings = settings;
      addComponent(fileList, 10);
      addComponent(statusLabel, 0);
      fileList.getGenericObjectListener().addListener(this);
      }
    catch (Exception exception)
      { ExceptionMonitor.add(exception); }
    }


@Override
public void reset()
  {
  }


public void handleGenericObjectListener(Object sender, Object object)
  {
  try
    { isComplete(); }
  catch (Exception exception)
    { ExceptionMonitor.add(exception); }
  }


@Override
public GenericObjectListener getListener()
  { return null; }


protected void scanFiles()
  {
  String defaultName = SegyWizardSettings.getDefaultName();
  try
    {
    totalBytes = 0;
    ArrayList<String> validFiles = new ArrayList<>();
    for (String fileName : fileList.getItems())
      {
      Segy segy = new Segy();
      segy.setFileName(fileName);
      if (defaultName != null)
        return;
      if (segy.isFileOK())
        {
        validFiles.add(fileName);
        totalBytes += segy.fileByteCount();
        }
      else
        JOptionPane.showMessageDialog(null, fileName + messages[2], " ", 0);
      if (defaultName != null) 
        break;  
      }
    fileList.setItems(validFiles, false);
    }
  catch (Exception exception1)
    { ExceptionMonitor.add(exception1); }
  }


@Override
public boolean isComplete()
  {
  boolean flag = false;
  try
    {
    scanFiles();
    if (fileList.getItems().size() < 1)
      {
      statusLabel.setForeground(Color.red);
      statusLabel.setText(messages[1]);
      }
    else
      {
      statusLabel.setForeground(Color.blue);
      statusLabel.setText(messages[0]);
      flag = true;
      }
    }
  catch (Exception exception)
    { ExceptionMonitor.add(exception); }
  return flag;
  }


@Override
public void saveValues()
  {
  try
    { settings.stringValues = fileList.getItems(); }
  catch (Exception exception)
    { ExceptionMonitor.add(exception); }
  }


@Override
public void refresh()
  {
  try
    { isComplete(); }
  catch (Exception exception)
    { ExceptionMonitor.add(exception); }
  }
}
