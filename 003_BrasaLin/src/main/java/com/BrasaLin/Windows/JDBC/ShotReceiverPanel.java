package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.ImportMode;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Shared.ScrollableTablePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

public class ShotReceiverPanel extends JSplitPane
 implements ActionListener, ListSelectionListener, ItemListener,
    GenericObjectListener.Listener, Messenger.Listener
 {
 protected String tableType;
 protected String indexColumn;
 protected boolean busy = false;
 protected boolean pending = false;
 protected ArrayList<String> columnNames = null;
 protected ImportMode dataSource;
 protected DatabaseConnection connection;
 protected Table_Abstract table;
 protected ScrollableTablePanel shotList = new ScrollableTablePanel();
 protected ScrollableTablePanel receiverList = new ScrollableTablePanel();
 protected ScrollableTablePanel detailList = new ScrollableTablePanel();
 protected ComboStringListWrapper primaryCombo = new ComboStringListWrapper();
 protected ComboStringListWrapper secondaryCombo = new ComboStringListWrapper();
 protected ComboStringListWrapper tertiaryCombo = new ComboStringListWrapper();
 protected JButton loadButton;
 protected JButton resetButton;
 protected HashMap_Integers<Group> groups = new HashMap_Integers();
 protected GroupTableModel model = new GroupTableModel();
 protected ReceiverTableModel rowModel = null;
 public ShotReceiverPanel(
    DatabaseConnection dba,
    String group,
    ImportMode dataSource)
  {
  super(VERTICAL_SPLIT);
  try
   {
   connection = dba;
   this.dataSource = dataSource;
   tableType = group;
   indexColumn = tableType + labels[13];
   JSplitPane sp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
   LinearLayoutWidget l = LinearLayoutWidget.vert(0, null);
   GridLayoutWidget g = l.createGridLayoutWidget(0, 0);
   g.addSimple
    (0, new JLabel(labels[16]), primaryCombo);
   g.addSimple
    (1, new JLabel(labels[15]), secondaryCombo);
   g.addSimple
    (2, new JLabel(labels[9]), tertiaryCombo);
   resetButton = l.createButton(labels[0], this, 0);
   loadButton = l.createButton(labels[3], this, 0);
   l.addStretch(10);
   sp.setLeftComponent(l);
   l = LinearLayoutWidget.horz(0, null);
   l.addComponent(shotList, 4);
   l.addComponent(receiverList, 6);
   sp.setRightComponent(l);
   setTopComponent(sp);
   setBottomComponent(detailList);
   Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
   shotList.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
   shotList.getTable().getSelectionModel().addListSelectionListener(this);
   receiverList.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
   receiverList.getTable().getSelectionModel().addListSelectionListener(this);
   refreshColumnChoices();
   }
  catch (Exception e)
   {
   ExceptionMonitor.add(e);
   }
  }
 private static final String[] labels;
 static
  {
  // The string table is stored encoded and decoded once at class load
  String[] decoded = new String[17];
  java.util.Arrays.fill(decoded, "");
  int count = 0;
  String packed = "";
  int packedLength = "".length();
  char chunkLength = '\u000e';
  int position = -1;
  decode:
  while (true)
   {
   int key = 10;
   position++;
   if (position + chunkLength > packed.length()) { labels = decoded; break; }
   String chunk = packed.substring(position, position + chunkLength);
   int pass = -1;
   while (true)
    {
    char[] chars = chunk.toCharArray();
    for (int k = 0; k < chars.length; k++)
     {
     int mix;
     switch (k % 7)
      {
      case 0: mix = 49; break;
      case 1: mix = 114; break;
      case 2: mix = 76; break;
      case 3: mix = 43; break;
      case 4: mix = 81; break;
      case 5: mix = 118; break;
      default: mix = 52; break;
      }
     chars[k] = (char) (chars[k] ^ (key ^ mix));
     }
    String value = new String(chars).intern();
    if (pass == 0)
     {
     decoded[count++] = value;
     if ((position += chunkLength) >= packedLength)
      {
      labels = decoded;
      break decode;
      }
     chunkLength = packed.charAt(position);
     }
    else
     {
     decoded[count++] = value;
     if ((position += chunkLength) < packedLength)
      {
      chunkLength = packed.charAt(position);
      continue decode;
      }
     packed = "";
     packedLength = "".length();
     chunkLength = '\t';
     position = -1;
     }
    key = 64;
    position++;
    chunk = packed.substring(position, position + chunkLength);
    pass = 0;
    }
   }
  }
 public void handleGenericObjectListener(
    Object source,
    Object genus)
  {
  }
 public void handleMessenger(
    Messenger.Message msg,
    Object primaryArgument,
    Object secondaryArgument)
  {
  try
   {
   if (msg != Messenger.Message.ProjectVersionChanged
     && msg != Messenger.Message.ColumnsModified)
    {
    return;
    }
   refreshColumnChoices();
   }
  catch (Exception e)
   {
   ExceptionMonitor.add(e);
   }
  }
 protected void showGroup(int index)
  {
  try
   {
   receiverList.getTable().setModel(new DefaultTableModel());
   if (index < 0 || index >= model.groups.size())
    {
    return;
    }
   rowModel = new ReceiverTableModel();
   rowModel.rowIndexes = model.groups.get(index).rowIndexes;
   rowModel.table = table;
   receiverList.getTable().setModel(rowModel);
   }
  catch (Exception e)
   {
   ExceptionMonitor.add(e);
   }
  }
 protected void rebuild()
  {
  try
   {
   groups.clear();
   model = new GroupTableModel();
   shotList.getTable().setModel(new DefaultTableModel());
   receiverList.getTable().setModel(new DefaultTableModel());
   Table_Abstract details = null;
   String statName = "";
   if (tableType.equalsIgnoreCase(labels[2]))
    {
    statName = labels[10];
    details = RefractionModel.getInstance().shotTable();
    }
   if (tableType.equalsIgnoreCase(labels[5]))
    {
    statName = labels[11];
    details = RefractionModel.getInstance().receiverTable();
    }
   boolean hasSkip = connection == RefractionModel.getInstance().getConnection()
     && details != null;
   if (hasSkip)
    {
    try
     {
     connection.setIntColumn(tableType,
       labels[12], 0);
     connection.execute(labels[14] + tableType +
       labels[6]);
     }
    catch (Exception e)
     {
     e.printStackTrace();
     }
    }
   table = connection.readTable(tableType,
     labels[4] + tableType, Pecos.MaxQueryRowCount);
   int i;
   int shotIndex = -9999;
   int channelIndex = -9999;
   int receiverIndex = -9999;
   int skipIndex = -9999;
   if (hasSkip && table.column_exists(labels[1]))
    {
    skipIndex = table.column_indexOfColumn(labels[1]);
    }
   String column = primaryCombo.getSelectedString();
   shotIndex = table.column_indexOfColumn(column);
   model.shotColumn = column;
   i = secondaryCombo.getSelectedIndex();
   if (i >= 1)
    {
    column = secondaryCombo.getSelectedString();
    receiverIndex = table.column_indexOfColumn(column);
    model.receiverColumn = column;
    i = tertiaryCombo.getSelectedIndex();
    if (i >= 1)
     {
     column = tertiaryCombo.getSelectedString();
     channelIndex = table.column_indexOfColumn(column);
     model.channelColumn = column;
     }
    }
   Group g;
   for (i = 0; i < table.row_count(); i++)
    {
    int shotNumber = 0;
    int receiverNumber = 0;
    int channelNumber = 0;
    shotNumber = table.getInt(i, shotIndex);
    if (receiverIndex >= 0)
     {
     receiverNumber = table.getInt(i, receiverIndex);
     }
    if (channelIndex >= 0)
     {
     channelNumber = table.getInt(i, channelIndex);
     }
    if (skipIndex >= 0)
     {
     table.putInt(i, skipIndex, 0);
     }
    if (groups.containsKey(shotNumber, receiverNumber, channelNumber))
     {
     if (skipIndex >= 0)
      {
      table.putInt(i, skipIndex, 1);
      }
     g = (Group) groups.get(shotNumber, receiverNumber, channelNumber);
     if (g.rowIndexes.size() == 1)
      {
      model.groups.add(g);
      }
     g.addRow(i);
     }
    else
     {
     g = new Group(shotNumber, receiverNumber, channelNumber, i);
     groups.put(g, shotNumber, receiverNumber, channelNumber);
     }
    }
   if (skipIndex >= 0)
    {
    try
     {
     connection.writeColumn(table, labels[1]);
     RefractionModel.getInstance().refresh();
     }
    catch (Exception e)
     {
     e.printStackTrace();
     }
    }
   if (model.groups.size() >= 1)
    {
    Collections.sort(model.groups, new GroupComparator());
    shotList.getTable().setModel(model);
    }
   }
  catch (Exception e)
   {
   ExceptionMonitor.add(e);
   }
  }
 protected void refreshColumnChoices()
  {
  try
   {
   busy = false;
   pending = false;
   columnNames = connection.getColumnNames(tableType);
   primaryCombo.setStringArray(columnNames);
   columnNames.set(0, labels[7]);
   secondaryCombo.setStringArray(columnNames);
   tertiaryCombo.setStringArray(columnNames);
   }
  catch (Exception e)
   {
   ExceptionMonitor.add(e);
   }
  }
 @Override
 public void valueChanged(ListSelectionEvent e)
  {
  try
   {
   if (e.getSource() == shotList.getTable().getSelectionModel())
    {
    if (table == null)
     {
     return;
     }
    int i = shotList.getTable().getSelectedRow();
    showGroup(i);
    }
   if (e.getSource() == receiverList.getTable().getSelectionModel())
    {
    if (table == null)
     {
     return;
     }
    int i = receiverList.getTable().getSelectedRow();
    // A cleared selection has no row to show
    if (i < 0)
     {
     return;
     }
    i = rowModel.rowIndexes.get(i);
    int indexIndex = table.column_indexOfColumn(indexColumn);
    int indexValue = table.getInt(i, indexIndex);
    Ensemble ensemble = new Ensemble();
    RefractionModel.getInstance().getTraceData().populateEnsemble(
      ensemble, indexColumn, indexValue, indexValue);
    Table_Abstract detailTable = Tools_Ensemble.
      createPopulatedTable(ensemble, labels[8]);
    TableModelAdapter temp = new TableModelAdapter(
      detailTable);
    detailList.getTable().setModel(temp);
    }
   }
  catch (Exception ex)
   {
   ExceptionMonitor.add(ex);
   }
  }
 @Override
 public void itemStateChanged(ItemEvent e)
  {
  }
 @Override
 public void actionPerformed(ActionEvent e)
  {
  try
   {
   RefractionModel.getInstance();
   if (e.getSource() == loadButton)
    {
    rebuild();
    return;
    }
   if (e.getSource() == resetButton)
    {
    refreshColumnChoices();
    }
   }
  catch (Exception ex)
   {
   ExceptionMonitor.add(ex);
   }
  }
 protected class Group
  {
  public Group(int s, int r, int c, int i)
   {
   shotNumber = s;
   receiverNumber = r;
   channelNumber = c;
   rowIndexes.add(Integer.valueOf(i));
   }
  public void addRow(int i)
   {
   rowIndexes.add(Integer.valueOf(i));
   }
  public int shotNumber;
  public int receiverNumber;
  public int channelNumber;
  public ArrayList<Integer> rowIndexes = new ArrayList();
  }
 protected class ReceiverTableModel extends AbstractTableModel
  {
  public ArrayList<Integer> rowIndexes;
  public Table_Abstract table;
  private static final String[] messages;
  static
   {
   // The string table is stored encoded and decoded once at class load
   String[] decoded = new String[2];
   java.util.Arrays.fill(decoded, "");
   int count = 0;
   String packed = "";
   int packedLength = "".length();
   char chunkLength = '\u0005';
   int position = -1;
   while (true)
    {
    position++;
    if (position + chunkLength > packed.length()) { messages = decoded; break; }
    char[] chars = packed.substring(position, position + chunkLength).toCharArray();
    int key = 84;
    for (int k = 0; k < chars.length; k++)
     {
     int mix;
     switch (k % 7)
      {
      case 0: mix = 82; break;
      case 1: mix = 64; break;
      case 2: mix = 82; break;
      case 3: mix = 14; break;
      case 4: mix = 115; break;
      case 5: mix = 18; break;
      default: mix = 31; break;
      }
     chars[k] = (char) (chars[k] ^ (key ^ mix));
     }
    String value = new String(chars).intern();
    decoded[count++] = value;
    if ((position += chunkLength) < packedLength)
     {
     chunkLength = packed.charAt(position);
     continue;
     }
    messages = decoded;
    break;
    }
   }
  public boolean isCellEditable(int row, int column)
   {
   return false;
   }
  public String getColumnName(int column)
   {
   try
    {
    return table.column_name(column);
    }
   catch (Exception e)
    {
    ExceptionMonitor.add(e);
    return messages[1];
    }
   }
  public int getRowCount()
   {
   try
    {
    return rowIndexes.size();
    }
   catch (Exception e)
    {
    ExceptionMonitor.add(e);
    return 0;
    }
   }
  public int getColumnCount()
   {
   try
    {
    return table.column_count();
    }
   catch (Exception e)
    {
    ExceptionMonitor.add(e);
    return 0;
    }
   }
  public Object getValueAt(int row, int column)
   {
   try
    {
    row = rowIndexes.get(row);
    return table.getString(row, column);
    }
   catch (Exception e)
    {
    ExceptionMonitor.add(e);
    return messages[0];
    }
   }
  }
 protected class GroupTableModel extends AbstractTableModel
  {
  public String shotColumn = "";
  public String receiverColumn;
  public String channelColumn;
  public ArrayList<Group> groups;
  protected GroupTableModel()
   {
   receiverColumn = headers[1];
   channelColumn = headers[4];
   groups = new ArrayList();
   }
  public boolean acceptsColumn(String column)
   {
   return true;
   }
  public boolean isCellEditable(int row, int column)
   {
   return false;
   }
  public String getColumnName(int column)
   {
   try
    {
    if (column == 0)
     {
     return shotColumn;
     }
    if (column == 1)
     {
     return receiverColumn;
     }
    if (column == 2)
     {
     return channelColumn;
     }
    if (column == 3)
     {
     return headers[3];
     }
    return headers[0];
    }
   catch (Exception e)
    {
    ExceptionMonitor.add(e);
    }
   return headers[2];
   }
  public int getRowCount()
   {
   if (groups == null)
    {
    return 0;
    }
   return groups.size();
   }
  public int getColumnCount()
   {
   return 4;
   }
  public Object getValueAt(int row, int column)
   {
   try
    {
    if (column == 0)
     {
     return Integer.toString(groups.get(row).shotNumber);
     }
    if (column == 1)
     {
     return Integer.toString(groups.get(row).receiverNumber);
     }
    if (column == 2)
     {
     return Integer.toString(groups.get(row).channelNumber);
     }
    if (column == 3)
     {
     return Integer.toString(groups.get(row).rowIndexes.size());
     }
    return headers[6];
    }
   catch (Exception e)
    {
    ExceptionMonitor.add(e);
    }
   return headers[5];
   }
  private static final String[] headers;
  static
   {
   // The string table is stored encoded and decoded once at class load
   String[] decoded = new String[7];
   java.util.Arrays.fill(decoded, "");
   int count = 0;
   String packed = "";
   int packedLength = "".length();
   char chunkLength = '\u0005';
   int position = -1;
   decode:
   while (true)
    {
    int key = 49;
    position++;
    if (position + chunkLength > packed.length()) { headers = decoded; break; }
    String chunk = packed.substring(position, position + chunkLength);
    int pass = -1;
    while (true)
     {
     char[] chars = chunk.toCharArray();
     for (int k = 0; k < chars.length; k++)
      {
      int mix;
      switch (k % 7)
       {
       case 0: mix = 45; break;
       case 1: mix = 26; break;
       case 2: mix = 71; break;
       case 3: mix = 23; break;
       case 4: mix = 69; break;
       case 5: mix = 46; break;
       default: mix = 24; break;
       }
      chars[k] = (char) (chars[k] ^ (key ^ mix));
      }
     String value = new String(chars).intern();
     if (pass == 0)
      {
      decoded[count++] = value;
      if ((position += chunkLength) >= packedLength)
       {
       headers = decoded;
       break decode;
       }
      chunkLength = packed.charAt(position);
      }
     else
      {
      decoded[count++] = value;
      if ((position += chunkLength) < packedLength)
       {
       chunkLength = packed.charAt(position);
       continue decode;
       }
      packed = "";
      packedLength = "".length();
      chunkLength = '\u0005';
      position = -1;
      }
     key = 96;
     position++;
     chunk = packed.substring(position, position + chunkLength);
     pass = 0;
     }
    }
   }
  }
 public static class GroupComparator
  implements Comparator<Group>
  {
  public GroupComparator()
   {
   }
  public int compare(Group arg0, Group arg1)
   {
   try
    {
    if (arg0.shotNumber < arg1.shotNumber)
     {
     return -1;
     }
    if (arg0.shotNumber > arg1.shotNumber)
     {
     return 1;
     }
    if (arg0.receiverNumber < arg1.receiverNumber)
     {
     return -1;
     }
    if (arg0.receiverNumber > arg1.receiverNumber)
     {
     return 1;
     }
    if (arg0.channelNumber < arg1.channelNumber)
     {
     return -1;
     }
    if (arg0.channelNumber > arg1.channelNumber)
     {
     return 1;
     }
    return 0;
    }
   catch (Exception e)
    {
    ExceptionMonitor.add(e);
    }
   return 0;
   }
  }
 }
