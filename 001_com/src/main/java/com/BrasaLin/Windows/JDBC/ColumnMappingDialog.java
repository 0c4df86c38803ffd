package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.ImportMode;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class ColumnMappingDialog extends JDialog implements GenericObjectListener.Listener, ActionListener
{

  private static final String[] STRINGS;

  // decodes the packed dialog texts
  static
  {
   String[] decoded = new String[23];
   java.util.Arrays.fill(decoded, "");
   int count = 0;
   String packed = "";
   int packedLength = "".length();
   char chunkLength = '\u0005';
   int pos = -1;
   int key = 118;
   boolean secondPart = false;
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
       mask = 74;
       break;
      case 1:
       mask = 44;
       break;
      case 2:
       mask = 75;
       break;
      case 3:
       mask = 97;
       break;
      case 4:
       mask = 32;
       break;
      case 5:
       mask = 124;
       break;
      default:
       mask = 86;
       break;
     }
     chars[index] = (char) (chars[index] ^ (key ^ mask));
    }
    decoded[count++] = new String(chars).intern();
    if ((pos += chunkLength) < packedLength)
    {
     chunkLength = packed.charAt(pos);
     continue;
    }
    if (secondPart)
     break;
    packed = "";
    packedLength = "".length();
    chunkLength = '\u0011';
    pos = -1;
    key = 55;
    secondPart = true;
   }
   STRINGS = decoded;
  }

  protected ImportMode mode;

  protected String targetTag;

  protected RefractionModel model;

  protected Table_Abstract table;

  protected JButton alternativeButton = new JButton(STRINGS[18]);

  protected JButton primaryButton = new JButton(STRINGS[7]);

  protected ComboStringListWrapper tableCombo = new ComboStringListWrapper();

  protected ComboStringListWrapper fieldCombo = new ComboStringListWrapper();

  protected ComboStringListWrapper keyCombo = new ComboStringListWrapper();

  protected ComboStringListWrapper targetCombo = new ComboStringListWrapper();

  protected ComboStringListWrapper tableKeyCombo = new ComboStringListWrapper();

  protected JCheckBox swapCheckBox;

  protected JTextField fillValueField = new JTextField(STRINGS[13]);

  public ColumnMappingDialog(ImportMode type, String target)
  {
   swapCheckBox = new JCheckBox(STRINGS[10]);
  try
  {
   mode = type; targetTag = target;


   model = RefractionModel.instance();


   getContentPane().setLayout(new BorderLayout());

   LinearLayoutWidget sections = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
   GridLayoutWidget g = sections.createGridLayoutWidget(3, STRINGS[2], 0);
   int y = 0;

   g.addSimple(y++, new JLabel(STRINGS[14]), tableCombo);
   g.addSimple(y++, new JLabel(STRINGS[6]), keyCombo);
   g.addSimple(y++, new JLabel(STRINGS[4]), fieldCombo);

   tableCombo.listener().addListener(this);




   if (type == ImportMode.Geometry)
   {
    if ((targetTag).equalsIgnoreCase(STRINGS[12]))
     table = model.shotTable();
    if ((targetTag).equalsIgnoreCase(STRINGS[17]))
    {
     table = model.receiverTable();
    }
   }
   else
    if (type == ImportMode.Import)
    table = model.importConnection().query(targetTag, STRINGS[11] + (targetTag), Pecos.MaxQueryRowCount);


   g = sections.createGridLayoutWidget(3, STRINGS[20], 0);

   y = 0;
   g.addSimple(y++, new JLabel(STRINGS[21]), tableKeyCombo);
   g.addSimple(y++, new JLabel(STRINGS[22]), targetCombo);

   g.addSimple(y++, new JLabel(" "), swapCheckBox);
   g.addSimple(y++, new JLabel(STRINGS[15]), fillValueField);
   swapCheckBox.setSelected(false);
   swapCheckBox.addActionListener(this);


   tableKeyCombo.setStringArray(table.column_listOfNames());
   targetCombo.setStringArray(table.column_listOfNames());


   tableCombo.setStringArray(model.getDatabase().getTableNames());

   String s = tableCombo.getSelectedString();

   model.getDatabase().getColumnNames(s);


   LinearLayoutWidget buttonRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
   buttonRow.addStretch(10);
   buttonRow.addComponent(primaryButton, 0);
   buttonRow.addComponent(alternativeButton, 0);
   buttonRow.addStretch(10);

   primaryButton.addActionListener(this);
   alternativeButton.addActionListener(this);



   getContentPane().add(sections, STRINGS[9]);
   getContentPane().add(buttonRow, STRINGS[0]);



   this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);



   setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);



   pack();

   reloadColumnCombos();


   setSize(getSize().width+200, getSize().height);

   setTitle(STRINGS[8]);



   setLocationRelativeTo((java.awt.Component)null);
   setVisible(true);   this.requestFocus();
  }catch( Exception e  )
  {ExceptionMonitor.add(e);}
  }

  protected void reloadColumnCombos(  )
  {
   try
   {
    String s = tableCombo.getSelectedString();

    ArrayList<String> columns = model.getDatabase().getColumnNames(s);
    fieldCombo.setStringArray(columns);
    keyCombo.setStringArray(columns);

   }catch( Exception e  )
   {ExceptionMonitor.add(e);}
  }

  protected DatabaseConnection geometryDatabase(   )
  {
   try
   {      return RefractionModel.instance().getDatabase() ;
   }catch( Exception e  )
   {ExceptionMonitor.add(e); }
   return null;
  }

  public void handleGenericObjectListener(Object sender, Object event)
  {
   try
   {
    if(sender == tableCombo)
    {
     reloadColumnCombos();
    }
   }catch(Exception e)
   {ExceptionMonitor.add(e);}
  }

  protected boolean okCall()
  {

   try
   {

    String s;

    String targetColumn = targetCombo.getSelectedString();
    String keyColumn = tableKeyCombo.getSelectedString();

    boolean reserved =
     (targetColumn).equalsIgnoreCase(STRINGS[16]) || (targetColumn).equalsIgnoreCase(STRINGS[3]);
    if (reserved)
    {
     JOptionPane.showMessageDialog(null,
      STRINGS[1]
      , " ", JOptionPane.ERROR_MESSAGE);
     return false;
    }


    int keyIndex = table.column_indexOfColumn(keyColumn);
    int targetIndex = table.column_indexOfColumn(targetColumn);

    // maps each key value to its row in the target table
    HashMap_Integer index = new HashMap_Integer();
    int row = 0;
    while (row < table.row_count())
    {

     int key = table.getInt(row, keyIndex);


     if (index.containsKey(key))
     {
      JOptionPane.showMessageDialog(null,
       STRINGS[5]
       , " ", JOptionPane.ERROR_MESSAGE);
      return false;
     }

     index.put(key, row);       row++;
    }

    //reset all target values to the fill value

    if (swapCheckBox.isSelected())
    {
     row = 0;

     double n_a_double = Tools_Widget.extractDouble(fillValueField, -9999.0,
      -1.E20,
      1.E20);



     while (row < table.row_count())
     {
      table.putDouble(row, targetIndex, n_a_double);

      row++;   }
    }

    s = tableCombo.getSelectedString();

    String keyField = keyCombo.getSelectedString();
    String valueField = fieldCombo.getSelectedString();
    String query = String.format(STRINGS[19],
     keyField, valueField, s);

    Table_Abstract result = model.getDatabase().query(s, query
     , Pecos.MaxQueryRowCount);
    int keyFieldIndex = result.column_indexOfColumn(keyField);
    int valueFieldIndex = result.column_indexOfColumn(valueField);

    row = 0;
    while (row < result.row_count())
    {
     int key = result.getInt(row, keyFieldIndex);

     double value =
      result.getDouble(row, valueFieldIndex);
     if (index.containsKey(key))
     {

      int targetRow = index.get(key);
      table.putDouble(targetRow, targetIndex, value);
     }

     row++;   }

    if (mode == ImportMode.Geometry)
    {
     model.getDatabase().saveColumn(table,
      targetColumn);
    }
    else
     if (mode == ImportMode.Import)
     {
      model.getDatabase().saveColumn(table
       , targetColumn);
     }

    return  true;
   }catch(Exception e){ExceptionMonitor.add(e);}
   return false;

  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
   try
   {

    if( event.getSource() == primaryButton
     )
    {
     if (!okCall()) return;

     dispose();
    }else
    if (event.getSource() == alternativeButton
    )
    {
     dispose();
    }


   }catch(Exception e){ExceptionMonitor.add (e);}
  }
}
