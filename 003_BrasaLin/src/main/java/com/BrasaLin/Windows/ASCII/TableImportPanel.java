/*
 * A horizontal split panel lets the user pick a delimited text file in a TableEditorPanel, parse
 * its lines into an in-memory table through that editor's column model, preview the result, and
 * then store it as a new table in the project database with an extra integer column. The left side
 * shows the editor's table layout. The right side holds two tabs: the editor's navigation view and
 * a preview pane with the load and add-column controls. setPage reads the per-page settings file
 * and pushes the stored file path and start value into the editor, while editor events write the
 * path back. Each method sends its exceptions to ExceptionMonitor instead of throwing.
 */
package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Shared.StateHolder;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class TableImportPanel extends JSplitPane implements ApplicationFrame, GenericObjectListener.Listener, ActionListener
{
  /**
   * Owns the file, the column model and the pager lines that every load and parse step reads from.
   */
  protected TableEditorPanel controlPanel;

  protected JTabbedPane tabs = new JTabbedPane();

  /**
   * Holds the last successfully parsed rows, or null when nothing valid is loaded; addColumn
   * refuses to run while it is null.
   */
  protected Table_Abstract table = null;

  protected JTable resultTable = new JTable();

  protected JButton loadButton;

  protected JLabel statusLabel = new JLabel("", JLabel.CENTER);

  protected JButton addColumnButton;

  protected JTextField columnNameField = new JTextField(strings[18]);

  protected ParameterTree settings = new ParameterTree();

  /**
   * Assigned only in setPage, so saveSettings writes to whichever page file was set last.
   */
  protected String settingsPath;

  protected StateHolder listenerHolder = new StateHolder();

  protected int page = 1;

  protected boolean ready = false;

  protected double tolerance = 0.001;

  @Override
  public String getTitle()
  {
    return strings[6];
  }

  @Override
  public String getSubtitle()
  {
    return strings[19];
  }

  @Override
  public String getIconPath()
  {
    return strings[24];
  }

  @Override
  public boolean isAvailable()
  {
    return false;
  }

  public TableImportPanel()
  {
    super(JSplitPane.HORIZONTAL_SPLIT);

    try
    {
      controlPanel = new TableEditorPanel(true, true, null);
      controlPanel.getListeners().addListener(this);

      // The editor must be built before either pane, because both panes embed components taken
      // from it.
      setLeftComponent(buildLeftPane());

      setRightComponent(buildRightPane());

      Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

      controlPanel.getListeners().addListener(this);
    } catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }

  }

  public int getPage()
  {
    return page;
  }

  public void setPage(int page)
  {
    this.page = page;

    try
    {
      RefractionModel context = RefractionModel.current();

      // The settings file name is the project path plus a fixed part and the page number, so each
      // page keeps its own settings.
      String prefix = context.projectPath() + strings[8] + Integer.toString(page);

      settingsPath = prefix + strings[1];

      settings.read(settingsPath);

      String filePath = settings.string_get(strings[15], "");
      controlPanel.loadFile(filePath);
      controlPanel.getModel().setFilePath(filePath);

      // The stored value defaults to 1 and goes to setPageSize, which reloadTable later reads back
      // to choose the first data line.
      int startAt = settings.int_get(strings[0], 1);
      controlPanel.setPageSize(startAt);
    } catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }

  }

  protected JComponent buildLeftPane()
  {
    try
    {
      return controlPanel.getTableLayout();
    } catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }

    // A failed build returns null, which leaves that side of the split empty.
    return null;
  }

  protected JComponent buildRightPane()
  {
    try
    {
      tabs.addTab(strings[12], controlPanel.getNavigationLayout());
      tabs.addTab(strings[7], buildTablePane());
      return tabs;
    } catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }

    return null;
  }

  protected JComponent buildTablePane()
  {
    try
    {
      LinearLayoutWidget vert = LinearLayoutWidget.vert(3, null);
      LinearLayoutWidget horiz;

      horiz = vert.createHorizontal(3, null, 0);
      loadButton = horiz.createButton(strings[13], this, 0);
      horiz.addComponent(statusLabel, 10);
      vert.addComponent(new JScrollPane(resultTable), 10);

      resultTable.setGridColor(Color.LIGHT_GRAY);
      resultTable.setShowGrid(true);

      horiz = vert.createHorizontal(3, null, 0);
      addColumnButton = horiz.createButton(strings[2], this, 0);
      horiz.addComponent(new JLabel(strings[22]), 0);
      horiz.addComponent(columnNameField, 1);
      horiz.addStretch(8);

      // Called after addColumnButton exists so the preview starts empty and the add-column button
      // starts disabled.
      clearTable();

      return vert;
    } catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }

    return null;
  }

  protected void reloadTable()
  {
    try
    {
      // Clearing first means any early return below leaves no stale rows and keeps addColumn
      // disabled.
      clearTable();

      if (controlPanel.getPagerPanel().getLines().size() < 1)
      {
        statusLabel.setText(strings[16]);
        statusLabel.setForeground(Color.red);
        return;
      }

      ArrayList<String> fileEntries = controlPanel.getPagerPanel().getLines();

      if (controlPanel.getModel().getColumns().size() < 1)
      {
        statusLabel.setText(strings[5]);
        statusLabel.setForeground(Color.red);
        return;
      }

      table = new Table_Memory();

      // The model creates the table's columns; if that fails, table is reset so addColumn cannot
      // act on a half-built table.
      if (!controlPanel.getModel().addColumns(table))
      {
        table = null;

        statusLabel.setText(strings[10]);
        statusLabel.setForeground(Color.red);
        return;
      }

      // The page-size value acts as a 1-based first line: 3 gives startRow 2 and skips two header
      // lines, while 0 or 1 both clamp to 0.
      int startRow = controlPanel.getPageSize() - 1;
      startRow = Math.max(startRow, 0);

      for (int i = startRow; i < fileEntries.size(); i++)
      {
        String tmp = fileEntries.get(i);
        // Blank lines are skipped so they never reach the parser.
        if (tmp.isEmpty())
        {
          continue;
        }

        controlPanel.getModel().parseLine(table, tmp, -999999);
      }

      // Lines may parse without adding rows, so an empty result is treated as a failure just like
      // having no input.
      int rowCount = table.row_count();
      if (rowCount < 1)
      {
        table = null;

        statusLabel.setText(strings[9]);
        statusLabel.setForeground(Color.red);
        return;
      }

      statusLabel.setText(strings[21] + table.row_count() + strings[23]);
      statusLabel.setForeground(Color.blue);
      resultTable.setModel(new TableModelAdapter(table));
      // The add-column button is enabled only here, after a non-empty table has been built.
      addColumnButton.setEnabled(true);
    } catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }

  }

  protected void addColumn()
  {
    try
    {
      // With no parsed table, the view is reset and nothing is written.
      if (table == null)
      {
        clearTable();
        return;
      }

      // The name is cleaned of spaces and special characters and written back to the field, so the
      // user sees the name that was actually checked.
      String title = columnNameField.getText();
      title = Tools_Strings.removeSpace(title);
      title = Tools_Strings.removeCrap(title);
      title = Tools_Strings.removeMostSpecialChars(title);
      columnNameField.setText(title);

      // Names shorter than two characters after cleaning are rejected.
      if (title.length() < 2)
      {
        JOptionPane.showMessageDialog(null, strings[11], strings[17], JOptionPane.ERROR_MESSAGE);
        return;
      }

      DatabaseConnection db = RefractionModel.current().getDatabase();
      // An existing database table with this name blocks the import, so no table is overwritten.
      if (db.tableExists(title))
      {
        JOptionPane.showMessageDialog(null, strings[14], strings[3], JOptionPane.ERROR_MESSAGE);
        return;
      }

      // The table takes the plain name, and only the new column's title gets the suffix.
      table.setName(title);
      title += strings[20];

      int col = table.column_append(title, DataType.Int);

      for (int i = 0; i < table.row_count(); i++)
      {
        // Each row gets a sequential value offset by 1000: rows 0, 1 and 2 receive 1000, 1001 and
        // 1002.
        table.putInt(i, col, i + 1000);
      }

      db.createTable(table);
      // All rows are inserted, starting from row 0, into the table created just above.
      db.insertRows(table, 0);

      // The reload rebuilds the preview from the file lines, so the added integer column does not
      // appear in the view.
      reloadTable();
    } catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }

  }

  protected void clearTable()
  {
    try
    {
      statusLabel.setText(" ");
      // An empty DefaultTableModel drops the previous rows from the JTable.
      resultTable.setModel(new DefaultTableModel());
      table = null;
      addColumnButton.setEnabled(false);
    } catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }

  }

  /**
   * Loads the editor's current file into its model and refreshes the pager; an empty path does
   * nothing.
   */
  protected void addItem()
  {
    try
    {
      String filePath = controlPanel.getFilePath();
      if (filePath.isEmpty())
      {
        return;
      }

      controlPanel.getModel().load(filePath);

      controlPanel.getPagerPanel().refresh();
    } catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }

  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    try
    {
      // Clicks are told apart by source; events from any other component are ignored.
      if (e.getSource() == addColumnButton)
      {
        addColumn();
        return;
      }
      if (e.getSource() != loadButton)
      {
        return;
      }

      reloadTable();

    } catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }

  }

  public void onSelectionChanged(TextViewPanel pager, int row1, int row2)
  {

  }

  protected void saveSettings()
  {
    try
    {
      // Only the file path is stored; the settings are saved to the current page's path right
      // away.
      settings.string_put(strings[4], controlPanel.getFilePath());

      settings.save(settingsPath);
    } catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }

  }

  public void handleGenericObjectListener(Object sender, Object asset)
  {
    try
    {
      // Events from any other sender are ignored.
      if (sender != controlPanel)
      {
        return;
      }

      // Persist the control panel's current file path.
      saveSettings();

    } catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }

  }

  private static final String[] strings;
  static
  {
    // Decodes the obfuscated string table from two length-prefixed parts.
    String[] decoded = new String[25];
    // Filling with empty strings means unused slots are never null.
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String s = "";
    int length = "".length();
    // Each part is read as chunks: the first chunk's length is given here, and the length of every
    // later chunk comes from the character that follows the one before it.
    int chunkLength = '\b';
    int key = 42;
    boolean secondPart = false;
    int pos = 0;
    while (true)
    {
      if (pos + chunkLength > s.length()) break;
      char[] oldChars = s.substring(pos, pos + chunkLength).toCharArray();
      for (int index = 0; index < oldChars.length; index++)
      {
        int mask;
        // Each character is XORed with the part's key combined with a mask that cycles every seven
        // positions.
        switch (index % 7)
        {
          case 0:
            mask = 3;
            break;
          case 1:
            mask = 107;
            break;
          case 2:
            mask = 101;
            break;
          case 3:
            mask = 52;
            break;
          case 4:
            mask = 83;
            break;
          case 5:
            mask = 90;
            break;
          default:
            mask = 45;
            break;
        }
        oldChars[index] ^= key ^ mask;
      }
      decoded[count++] = new String(oldChars).intern();

      pos += chunkLength;
      // While more input remains, the next character gives the next chunk's length and is skipped.
      if (pos < length)
      {
        chunkLength = s.charAt(pos);
        pos++;
        continue;
      }
      if (secondPart)
      {
        break;
      }

      // After the first part, the second part is read from its start with its own key and first
      // chunk length.
      secondPart = true;
      s = "";
      length = "".length();
      chunkLength = 'A';
      key = 87;
      pos = 0;
    }
    strings = decoded;
  }
}
