package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.Tomography.VNS.TomographySegyExport;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.WaveEquation.TravelTimeInverter;
import com.BrasaLin.Windows.Refraction.Tomography.InteractiveTomoPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class VnsMenu implements ActionListener
  {
  private static final String[] labels;

  //-------------------- decodes the packed label strings
  static
    {
    String[] decoded = new String[9];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String packed = "";
    int packedLength = ""
            .length();
    char chunkLength = '\u0007';
    int position = -1;
    chunks: while (true)
      {
      int key = 69;
      position++;
      if (position + chunkLength > packed.length()) { labels = decoded; break; }
      String chunk = packed.substring(position, position + chunkLength);
      int pass = -1;
      while (true)
        {
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int index = 0;
        while (true)
          {
          if (charCount <= index)
            {
            String value = new String(chars).intern();
            switch (pass)
              {
              case 0:
                decoded[count++] = value;
                if ((position += chunkLength) < packedLength)
                  {
                  chunkLength = packed.charAt(position);
                  break;
                  }
                labels = decoded;
                break chunks;
              default:
                decoded[count++] = value;
                if ((position += chunkLength) < packedLength)
                  {
                  chunkLength = packed.charAt(position);
                  continue chunks;
                  }
                packed = "";
                packedLength = "".length();
                chunkLength = '\u0013';
                position = -1;
                break;
              }
            key = 37;
            position++;
            chunk = packed.substring(position, position + chunkLength);
            pass = 0;
            break;
            }
          int mask;
          switch (index % 7)
            {
            case 0:
              mask = 33;
              break;
            case 1:
              mask = 97;
              break;
            case 2:
              mask = 115;
              break;
            case 3:
              mask = 119;
              break;
            case 4:
              mask = 41;
              break;
            case 5:
              mask = 4;
              break;
            default:
              mask = 127;
              break;
            }
          chars[index] = (char) (chars[index] ^ (key ^ mask));
          index++;
          }
        }
      }
    }
  
  protected JMenu menu;
  protected JMenuItem firstItem;
  protected JMenuItem secondItem;
  protected JMenuItem thirdItem;
  protected JMenuItem exportItem;
  protected JMenuItem inversionItem;

  public VnsMenu(JMenuBar menuBar)
    {
    menu = new JMenu(labels[0]);
    
    //-------------------- catch-all handler
    try
      {    
      
      menuBar.add(menu);    
      firstItem = createItem(menu, labels[3]);    
      thirdItem = createItem(menu, labels[4]);    
      menu.addSeparator();
      secondItem = createItem(menu, labels[6]);
      inversionItem = createItem(menu, labels[2]);
      exportItem = createItem(menu, labels[5]);
      
      }
      //---------------------- catch-all handler
      catch (Exception e) { ExceptionMonitor.add(e);} 
    }


  protected JMenuItem createItem(JMenu menu, String caption)
    {
    JMenuItem item = null;
    
    //-------------------- catch-all handler
    try
      {    
          
      item = new JMenuItem(caption);
      menu.add(item);
      item.addActionListener(this);
      
      }
      //---------------------- catch-all handler
      catch (Exception e) { ExceptionMonitor.add(e); item = null;} 
    
    return item;
    }


  @Override
  public void actionPerformed(ActionEvent e)
    {
    
    //-------------------- catch-all handler
    try
      {    
      
      IComponentManager manager = SharedApplicationData.singleton().getComponentManager();
      
      if (e.getSource() == firstItem)
        {
        manager.showComponent(ElevationCorrectionPanel.class.getName()
, labels[5], labels[0], true);
        } else
      if (e.getSource() == secondItem)
        {
        manager.showComponent(InteractiveTomoPanel.class.getName(), labels[2], labels[1], true);
        } else
      if (e.getSource() == thirdItem)
        {
        manager.showComponent(TraceTableFiller.class.getName(), labels[7], labels[8], true);
        } else
      if (e.getSource() == inversionItem)
        RefractionModel.getInstance().runAction(new TravelTimeInverter());
      else if (e.getSource() == exportItem)
        RefractionModel.getInstance().runAction(new TomographySegyExport());

      
      }
      //---------------------- catch-all handler
      catch (Exception ex) { ExceptionMonitor.add(ex);} 
    }
  }
