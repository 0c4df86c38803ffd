package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ListPickerDialog extends JDialog implements ActionListener, ListSelectionListener
{

  private static final String[] STRINGS;

  // decodes the packed dialog texts
  static
  {
   String[] decoded = new String[3];
   java.util.Arrays.fill(decoded, "");
   int count = 0;
   String packed = "";
   int packedLength = "".length();
   char chunkLength = '\u0005';
   int pos = -1;
   while (true)
   {
    pos++;
    char[] chars = (pos + chunkLength <= packed.length() ? packed.substring(pos, pos + chunkLength) : "").toCharArray();
    for (int index = 0; index < chars.length; index++)
    {
     int mask;
     switch (index % 7)
     {
      case 0:
       mask = 116;
       break;
      case 1:
       mask = 85;
       break;
      case 2:
       mask = 51;
       break;
      case 3:
       mask = 126;
       break;
      case 4:
       mask = 100;
       break;
      case 5:
       mask = 79;
       break;
      default:
       mask = 76;
       break;
     }
     chars[index] = (char) (chars[index] ^ (15 ^ mask));
    }
    decoded[count++] = new String(chars).intern();
    if ((pos += chunkLength) < packedLength)
    {
     chunkLength = packed.charAt(pos);
     continue;
    }
    break;
   }
   STRINGS = decoded;
  }

  protected JButton closeButton = new JButton(STRINGS[0]);

  protected JList list = new JList();

  protected ArrayList <String> items = new  ArrayList<String>();

  protected DatabaseConnection source;


  protected LinearLayoutWidget buttonBar = new LinearLayoutWidget( LinearLayoutWidget.Direction.Horizontal, 3, null );


  public ListPickerDialog(Frame owner,  String t, DatabaseConnection aSource)
  {
   super(owner, t, true);

   try
   {
    source = aSource;

    getContentPane().setLayout(new BorderLayout());

    getContentPane().add(  new JScrollPane( list    ), STRINGS[1]);
    list.addListSelectionListener(this);
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION );

    items= aSource.getTableNames()  ;
    list.setListData(items.toArray() );



    buttonBar.addStretch(12);
    buttonBar.addComponent(closeButton, 0);
    buttonBar.addStretch(12);

    closeButton.addActionListener(this);

    getContentPane().add(buttonBar, STRINGS[2]);

    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setSize(300, 380);

    setLocationRelativeTo((java.awt.Component)null);
    setVisible(true);

   }catch( Exception e )
   {ExceptionMonitor.add (e); }
  }

  @Override
  public void valueChanged(ListSelectionEvent e)
  {
   try{
    int selectedIndex = list.getSelectedIndex();


    if (selectedIndex >= 0)
    {
     SharedApplicationData.singleton( ).lastValue = items.get(selectedIndex);
     dispose();
    }

   }catch(Exception er){ExceptionMonitor.add(er);}
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
   try
   {

    if (        e.getSource() == closeButton        )
    {
     SharedApplicationData.singleton( ).lastValue = null;
     dispose();
    }

   }catch(Exception er){ ExceptionMonitor.add(er);}
  }
}
