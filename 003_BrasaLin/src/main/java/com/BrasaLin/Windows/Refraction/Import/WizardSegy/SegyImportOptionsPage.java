package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Refraction.PathChooser;
import com.BrasaLin.Windows.Shared.RadioChoicePanel;
import com.BrasaLin.Windows.Shared.PathWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 *
 * <p>SegyImportOptionsPage: Where user chooses various import settings.
 *
 */

public class SegyImportOptionsPage extends LinearLayoutWidget implements
  WizardPage, ActionListener, GenericObjectListener.Listener
  {
  protected SegyWizardSettings settings;
  protected PathChooser staticsPanel;
  protected PathWidget inputPanel;
  protected RadioChoicePanel optionsPanel;
  protected JCheckBox selectCheckBox;
  protected JTextField valueField;
  protected JComboBox<String> choiceCombo;
  protected JTextField countField;

  private static final String labels[];

  // Decodes the label table when the class is loaded.
  static
    {
    String[] decoded = new String[16];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String source = "";
    int sourceLength = ""
            .length();
    char chunkLength = '\u0004';
    int position = -1;
    outer: while (true)
      {
      int key = 67;
      position++;
      if (position + chunkLength > source.length()) { labels = decoded; break; }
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
                labels = decoded;
                break outer;
              default:
                decoded[count++] = text;
                if ((position += chunkLength) < sourceLength)
                  {
                  chunkLength = source.charAt(position);
                  continue outer;
                  }
                source = "";
                sourceLength = "".length();
                chunkLength = '\u0011';
                position = -1;
                break;
              }
            key = 7;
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
              mask = 23;
              break;
            case 1:
              mask = 83;
              break;
            case 2:
              mask = 49;
              break;
            case 3:
              mask = 28;
              break;
            case 4:
              mask = 15;
              break;
            case 5:
              mask = 30;
              break;
            default:
              mask = 88;
              break;
            }
          target[at] = (char) (ch ^ (xorKey ^ mask));
          index++;
          }
        }
      }
    }


  public SegyImportOptionsPage(SegyWizardSettings segywizardsettings)
    {
    super(LinearLayoutWidget.Direction.Vertical, 3, null);
    staticsPanel = new PathChooser(3, PathChooser.ConfigAccess.Statics);
    inputPanel = new PathWidget(3, labels[3]);
    optionsPanel = new RadioChoicePanel(3);
    selectCheckBox = new JCheckBox(labels[1]);
    valueField = new JTextField(labels[10]);
    choiceCombo = new JComboBox<>();
    countField = new JTextField(labels[0]);
    try
      {
      settings = segywizardsettings;
      addComponent(staticsPanel, 0);
      addComponent(inputPanel, 0);
      addComponent(optionsPanel, 0);
      selectCheckBox.setSelected(false);
      GridLayoutWidget gridlayoutwidget = createGridLayoutWidget(0, labels[8], 0);
      int i = 0;
      gridlayoutwidget.addSimple(i++, new JLabel(" "), selectCheckBox, new JLabel(" "));
      gridlayoutwidget.addSimple(i++, new JLabel(labels[14]), valueField, new JLabel(" "));
      gridlayoutwidget.addSimple(i++, new JLabel(labels[5]), choiceCombo, new JLabel(labels[12]));
      gridlayoutwidget.addSimple(i++, new JLabel(labels[15]), countField, new JLabel(labels[2], 2));
      choiceCombo.addItem(labels[4]);
      choiceCombo.addItem(labels[7]);
      choiceCombo.addItem(labels[9]);
      choiceCombo.addItem(labels[11]);
      choiceCombo.addItem(labels[13]);
      choiceCombo.addItem(labels[6]);
      addStretch(10);
      inputPanel.getListeners().addListener(this);
      }
    catch (Exception exception)
      { ExceptionMonitor.add(exception); }
    }


  public void handleGenericObjectListener(Object obj, Object obj1)
  {
  }


@Override
public void actionPerformed(ActionEvent e)
  {
    try
    { handleGenericObjectListener(null, null); }
  catch (Exception exception)
    { ExceptionMonitor.add(exception); }
   }


  @Override
  public void reset()
    {
    }


  @Override
  public GenericObjectListener getListener()
    { return null; }


  @Override
  public boolean isComplete()
    {
    boolean flag = false;
    try
      { flag = staticsPanel.isPathValid(); }
    catch (Exception exception)
      { ExceptionMonitor.add(exception); }
    return flag;
    }


    @Override
    public void saveValues()
      {
        try
        {
            settings.format = inputPanel.getValue();
            settings.name = staticsPanel.getPath();
            settings.unit = optionsPanel.getSelectedText();
            settings.taperLength = (float) 
              Tools_Widget.extractDouble(valueField, 25, 10, 200);
            settings.interpolate = selectCheckBox.isSelected();
            settings.groupIndex = 1 + choiceCombo.getSelectedIndex();
            settings.fileIndex = 
              Tools_Widget.extractInteger(countField, 0, 0, 100000);
        }
        catch (Exception exception)
        { ExceptionMonitor.add(exception); }
    }


  @Override
  public void refresh()
    {
    }
  }
