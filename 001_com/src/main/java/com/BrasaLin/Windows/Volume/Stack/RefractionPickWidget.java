/*
 * A Swing panel for building per-trace pick and shift headers on an ensemble from a table in the
 * project database. The user picks a table and three columns, and sets a shift slider, a velocity
 * slider and a mode. Combo changes clear the cached velocityModel, and applyRefractionPicks
 * rebuilds it lazily through rebuildVelocityModel. Slider moves, check box toggles and the apply
 * button only fire broadcaster; this class never calls applyRefractionPicks or interpolateHeaders
 * itself. Labels and header keys come from the static strings table, indexed by position.
 */
package com.BrasaLin.Windows.Volume.Stack;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleFirstBreakPickPlotData;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.SurfaceInterpolator;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Stack.ExecutionGuard;
import com.BrasaLin.Volume.VolumeProject;
import com.BrasaLin.Well.WellTableLoader;
import com.BrasaLin.Windows.Shared.RadioButtonPanel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RefractionPickWidget extends LinearLayoutWidget
  implements IParameterWidgetListener,
             ListSelectionListener,
             ActionListener,
             GenericObjectListener.Listener
{
  /**
   * Fired with (this, null) and no payload, so listeners must read the widget's state themselves.
   */
  protected GenericObjectListener broadcaster;
  public GenericObjectListener getBroadcaster() { return broadcaster; }

  protected JCheckBox pickEnabledBox;
  protected ComboStringListWrapper volumeCombo;
  protected JButton refreshButton;
  protected ComboStringListWrapper xColumnCombo;
  protected ComboStringListWrapper yColumnCombo;
  protected ComboStringListWrapper valueColumnCombo;
  protected SliderWidget shiftSlider;
  protected SliderWidget velocitySlider;
  protected RadioButtonPanel modeWidget;
  protected JButton applyButton;

  /**
   * Set only by rebuildVelocityModel and null before it runs or when loading fails;
   * interpolateHeaders reads it directly and returns when it is null or has no rows.
   */
  protected Table_Abstract wellTable;
  /**
   * Captured from the combo at rebuild time, not read live, so interpolateHeaders uses the column
   * chosen at the last rebuild, or null before any rebuild.
   */
  protected String valueColumnName;
  /**
   * Cache that is null whenever a rebuild is needed: refreshVolumes, refreshColumns, combo changes
   * and the start of rebuildVelocityModel all clear it.
   */
  protected SurfaceInterpolator velocityModel;

  /**
   * The check box, refresh button and combos are created before the try, so they are never null.
   * The sliders, mode panel and apply button are assigned inside it, so an exception there leaves
   * them null.
   */
  public RefractionPickWidget()
  {
    super(LinearLayoutWidget.Direction.Vertical, 3, null);

    broadcaster = new GenericObjectListener();

    pickEnabledBox = new JCheckBox(strings[15]);
    volumeCombo = new ComboStringListWrapper();
    refreshButton = new JButton(strings[24]);
    xColumnCombo = new ComboStringListWrapper();
    yColumnCombo = new ComboStringListWrapper();
    valueColumnCombo = new ComboStringListWrapper();

    try
    {
      // Title
      {
        String title = strings[22];
        JLabel label = new JLabel(title);
        label.setBorder(BorderFactory.createRaisedBevelBorder());
        addComponent(label, 0);
      }

      // Gap
      createGapLabel(12);

      // Pick Enabled
      {
        addComponent(pickEnabledBox, 0);
        pickEnabledBox.addActionListener(this);
      }

      // Grid Widget
      {
        String title = strings[18];
        GridLayoutWidget gridWidget = createGridLayoutWidget(0, title, 0);
        int rowNumber = 0;

        gridWidget.addSimple(rowNumber++, new JLabel(strings[8]), volumeCombo);
        gridWidget.addSimple(rowNumber++, new JLabel(" "), refreshButton);
        refreshButton.addActionListener(this);
        gridWidget.addSimple(rowNumber++, new JLabel(strings[7]), xColumnCombo);
        gridWidget.addSimple(rowNumber++, new JLabel(strings[16]), yColumnCombo);
        gridWidget.addSimple(rowNumber++, new JLabel(strings[5]), valueColumnCombo);
        // Registering the widget on each combo routes selection changes to
        // handleGenericObjectListener, which invalidates the cached model.
        volumeCombo.listener().addListener(this);
        xColumnCombo.listener().addListener(this);
        yColumnCombo.listener().addListener(this);
        valueColumnCombo.listener().addListener(this);
        xColumnCombo.setPreferredSelected(strings[0]);
        yColumnCombo.setPreferredSelected(strings[1]);
        valueColumnCombo.setPreferredSelected(strings[10]);
      }

      // Shift
      {
        // The widget passes itself as the IParameterWidgetListener, so slider moves reach
        // handleParameterWidgetChanged and are rebroadcast.
        shiftSlider = new SliderWidget(this, null, strings[11], 0, 500.0, 0.0, 4000.0);
        addComponent(shiftSlider, 0);
      }

      // Mode -------
      {
        modeWidget = new RadioButtonPanel(LinearLayoutWidget.Direction.Vertical, strings[4],
          strings[21], strings[20], strings[14]);
        // Index 1 is the default; in applyRefractionPicks index 1 allows guard-derived slowness,
        // index 2 selects additive mode, and index 0 uses the plain formula.
        modeWidget.selectIndex(1);
        addComponent(modeWidget, 0);
        // Mode changes reach handleGenericObjectListener, which matches no branch for this panel,
        // so they neither broadcast nor clear the model.
        modeWidget.getListeners().addListener(this);
      }

      // Velocity Slider
      {
        velocitySlider = new SliderWidget(this, null, strings[25], 0, 10000.0, 100.0, 15000.0);
        addComponent(velocitySlider, 0);
      }

      // Button Panel
      {
        String text = strings[13];
        applyButton = createButton(text, this, 0);

        addStretch(10);

        // Runs after every child is added so the font change reaches all of them.
        Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
      }

      // Initial fill of the volume list
      refreshVolumes();
    }
    catch(Exception ex) { ExceptionMonitor.add(ex); }
  }

  /**
   * Single source for table and column names used by refreshVolumes and refreshColumns.
   */
  protected DatabaseConnection getVolumeSource()
  {
    return VolumeProject.getInstance().getConnection();
  }

  /**
   * Returns without touching the ensemble when the box is unchecked, the ensemble is null or no
   * model can be built. Otherwise it makes pickName the only plotted pick, adds two float header
   * entries, resets them to -9999, and then writes values for each trace.
   */
  public void applyRefractionPicks(Ensemble ensemble, String pickName)
  {
    // When this flag is 0, the default fill stops after the first trace and the main loop returns
    // before writing any value.
    int boolsFlag = VolumeStackPanel.getFlag();
    try
    {
      if(pickEnabledBox.isSelected() == false)
      {
        return;
      }
      if(ensemble == null)
      {
        return;
      }
      try
      {
        if(velocityModel == null)
        {
          // rebuildVelocityModel catches its own exceptions and can leave the model null, hence
          // the second null check below.
          rebuildVelocityModel();
        }
      }
      catch(Exception e) { throw e; }
      if(velocityModel == null)
      {
        return;
      }
      boolean useGuard = false;
      // The guard is used only in mode 1 and only when it holds at least one entry.
      ExecutionGuard guard = RefractionModel.getInstance().getStackModel().getGuard();
      try
      {
        if(modeWidget.getSelectedIndex() == 1)
        {
          if(guard != null)
          {
            if(guard.count() > 0)
            {
              useGuard = true;
            }
          }
        }
      } catch(Exception e) { throw e; }
      boolean additiveMode;
      try
      {
        additiveMode = (modeWidget.getSelectedIndex() == 2);
      }
      catch(Exception ex) { throw ex; }

      EnsembleFirstBreakPickPlotData pickPlotData = ensemble.pickPlotData();
      pickPlotData.clear();
      pickPlotData.add(pickName, Color.black, 3, Java2D_PointSymbol.FilledSquare);

      EnsembleHeaderDictionary dictionary = ensemble.dictionary();
      // addEntry returns the header index that the later putFloat and putDouble calls write to.
      int pickHeaderIndex = dictionary.addEntry(strings[9], pickName, DataType.Float);
      int shiftHeaderIndex = ensemble.dictionary().addEntry(strings[2], strings[6], DataType.Float);
      // Initialize to default values
      defaults:
      {
        // -9999 marks traces with no computed value; these markers remain if the dictionary checks
        // below cause an early return.
        for(int trcPos=0;trcPos<ensemble.traceCount();trcPos++)
        {
          ensemble.trace(trcPos).header().putFloat(pickHeaderIndex, -9999.0F);
          ensemble.trace(trcPos).header().putFloat(shiftHeaderIndex, -9999.0F);
          if(boolsFlag == 0)
          {
            break defaults;
          }
        }
        wellTable.column_indexOfColumn("");
      }
      wellTable.column_indexOfColumn("");
      wellTable.column_indexOfColumn("");

      // Both entries must exist, or the method returns with only the -9999 markers written.
      if((ensemble.dictionary().containsEntry(strings[2], strings[3]) == false))
      {
        return;
      }
      if((ensemble.dictionary().containsEntry(strings[2], strings[23]) == false))
      {
        return;
      }
      int xindex = ensemble.dictionary().getEntryIndex(strings[2], strings[17]);
      int yindex = ensemble.dictionary().getEntryIndex(strings[2], strings[19]);
      double shiftSec = shiftSlider.getDoubleValue();
      // Fixed for all traces unless guard mode replaces it per trace with guard.valueAt(x, y,
      // shiftSec).
      double slowness = velocitySlider.getDoubleValue();
      for(int trcPos=0;trcPos<ensemble.traceCount();trcPos++)
      {
        Column_Abstract header = ensemble.trace(trcPos).header();
        double x = header.getDouble(xindex);
        double y = header.getDouble(yindex);
        if(boolsFlag == 0)
        {
          return;
        }
        if(useGuard)
        {
          slowness = guard.valueAt(x, y, shiftSec);
        }
        float shiftValue = velocityModel.interpolate(x, y);
        // Example: shiftSec 500, shiftValue 10, slowness 10000 gives 500 - 2000*10/10000 = 498.
        // Division is in doubles, so a zero slowness yields infinity or NaN rather than an
        // exception.
        double corrT = shiftSec - (2000.0 * shiftValue / slowness);
        if(additiveMode)
        {
          // Additive mode ignores slowness: with the same numbers, corrT = 500 + 10 = 510.
          corrT = shiftSec + shiftValue;
        }
        header.putDouble(shiftHeaderIndex, shiftValue);
        header.putDouble(pickHeaderIndex, corrT);
      }
    } catch(Exception e) { ExceptionMonitor.add(e); }
  }

  /**
   * Like applyRefractionPicks, but it averages the table rows directly instead of using
   * velocityModel, writes a third value entry, and has no mode or guard. Unlike that method, it
   * writes the -9999 defaults before checking the enabled box.
   */
  public void interpolateHeaders(Ensemble ensemble, String pickName)
  {
    int boolsFlag = VolumeStackPanel.getFlag();
    try
    {
      if(ensemble == null)
      {
        return;
      }
      //.Put in the defaults
      EnsembleFirstBreakPickPlotData pickPlotData = ensemble.pickPlotData();
      pickPlotData.clear();
      pickPlotData.add(pickName, Color.black, 3, Java2D_PointSymbol.FilledSquare);

      EnsembleHeaderDictionary dictionary = ensemble.dictionary();
      int pickHeaderIndex = dictionary.addEntry(strings[2], pickName, DataType.Float);
      int shiftHeaderIndex = ensemble.dictionary().addEntry(strings[2], strings[12], DataType.Float);
      int valueHeaderIndex = ensemble.dictionary().addEntry(strings[2], valueColumnName, DataType.Float);
      // Initialize to default values
      defaults:
      {
        for(int trcPos=0;trcPos<ensemble.traceCount();trcPos++)
        {
          ensemble.trace(trcPos).header().putFloat(pickHeaderIndex, -9999.0F);
          ensemble.trace(trcPos).header().putFloat(shiftHeaderIndex, -9999.0F);
          ensemble.trace(trcPos).header().putFloat(valueHeaderIndex, -9999.0F);
          if(boolsFlag == 0)
          {
            break defaults;
          }
        }
        // With the flag at 0 the loop breaks out of the labelled block, so this check is skipped
        // and execution continues to the table checks.
        if(pickEnabledBox.isSelected() == false)
        {
          return;
        }
      }

      // This method never loads the table; it depends on an earlier rebuildVelocityModel.
      if(wellTable == null)
      {
        return;
      }
      if(wellTable.row_count() < 1)
      {
        return;
      }

      int xColumnIndex = wellTable.column_indexOfColumn("");
      int yColumnIndex = wellTable.column_indexOfColumn("");
      int shiftColumnIndex = wellTable.column_indexOfColumn("");
      int valueColumnIndex = wellTable.column_indexOfColumn(valueColumnName);

      if((ensemble.dictionary().containsEntry(strings[2], strings[17]) == false))
      {
        return;
      }
      if((ensemble.dictionary().containsEntry(strings[2], strings[19]) == false))
      {
        return;
      }
      int xindex = ensemble.dictionary().getEntryIndex(strings[2], strings[17]);
      int yindex = ensemble.dictionary().getEntryIndex(strings[2], strings[19]);
      double shiftSec = shiftSlider.getDoubleValue();
      double slowness = velocitySlider.getDoubleValue();

      for(int trcPos=0;trcPos<ensemble.traceCount();trcPos++)
      {
        Column_Abstract header = ensemble.trace(trcPos).header();
        double x = header.getDouble(xindex);
        double y = header.getDouble(yindex);

        double shiftSum = 0.0;
        double valueSum = 0.0;
        // The tiny start value keeps the division below from ever being by zero while barely
        // changing the averages.
        double weightSum = 1e-60;
        if(boolsFlag == 0)
        {
          return;
        }

        // Inverse squared distance weighting over all table rows
        for(int row=0;row<wellTable.row_count();row++)
        {
          double xDiff = x - wellTable.getDouble(row, xColumnIndex);
          double yDiff = y - wellTable.getDouble(row, yColumnIndex);
          double shiftMillisec = wellTable.getDouble(row, shiftColumnIndex);
          double value = wellTable.getDouble(row, valueColumnIndex);
          // The squared form (1/(1+d²))² caps a coincident row at weight 1. A row offset 3 in x
          // and 4 in y gets d²=25, giving 1/26 and about 0.00148 after squaring.
          double weight = 1.0 / (1.0 + xDiff*xDiff + yDiff*yDiff);
          weight *= weight;
          valueSum += value * weight;
          shiftSum += shiftMillisec * weight;
          weightSum += weight;
        }

        // Example: shifts 10 at weight 1 and 30 at weight 0.00148 average to about 10.03.
        double valueAverage = valueSum / weightSum;
        double shiftAverage = shiftSum / weightSum;
        // Same correction formula as applyRefractionPicks, using the distance-weighted shift.
        double corrT = shiftSec - (2000.0 * shiftAverage / slowness);
        header.putDouble(valueHeaderIndex, valueAverage);
        header.putDouble(shiftHeaderIndex, shiftAverage);
        header.putDouble(pickHeaderIndex, corrT);
      }
    } catch(Exception e) { ExceptionMonitor.add(e); }
  }

  /**
   * Reads the current combo selections, loads the table, copies its three columns into arrays, and
   * builds a SurfaceInterpolator grid from them.
   */
  protected void rebuildVelocityModel()
  {
    int boolsFlag = VolumeStackPanel.getFlag();
    try
    {
      // Both caches are cleared first, so any early return leaves them null and
      // applyRefractionPicks then returns without writing.
      velocityModel = null;
      wellTable = null;
      String volumeName = volumeCombo.getSelectedString();
      String xColumnName = xColumnCombo.getSelectedString();
      String yColumnName = yColumnCombo.getSelectedString();
      valueColumnName = valueColumnCombo.getSelectedString();

      wellTable = WellTableLoader.load(volumeName, xColumnName, yColumnName, valueColumnName);
      if(wellTable == null)
      {
        return;
      }
      int rowCount = wellTable.row_count();
      if(rowCount < 1)
      {
        return;
      }
      int xColumnIndex = wellTable.column_indexOfColumn("");
      int yColumnIndex = wellTable.column_indexOfColumn("");
      int shiftColumnIndex = wellTable.column_indexOfColumn("");
      double[] xArray = new double[rowCount];
      double[] yArray = new double[rowCount];
      double[] shiftArray = new double[rowCount];
      fill:
      {
        for(int row=0;row<rowCount;row++)
        {
          xArray[row] = wellTable.getDouble(row, xColumnIndex);
          yArray[row] = wellTable.getDouble(row, yColumnIndex);
          shiftArray[row] = wellTable.getDouble(row, shiftColumnIndex);
          if(boolsFlag == 0)
          {
            break fill;
          }
        }
        // With the flag at 0 the loop breaks out of the block, and these two lines are skipped.
        velocityModel = new SurfaceInterpolator();
        velocityModel.setPoints(xArray, yArray, shiftArray);
      }
      // Grid step depends on the project units
      double step = 200.0;
      if(RefractionModel.getInstance().units_feet())
      {
        step = 500.0;
      }
      velocityModel.meshEnabled = true;
      velocityModel.buildGrid(2000.0, step, true);
    } catch(Exception e) { ExceptionMonitor.add(e); }
  }

  /**
   * Clears the model, reloads the table list and then refreshes the columns for whichever table is
   * now selected.
   */
  public void refreshVolumes()
  {
    try
    {
      velocityModel = null;
      ArrayList<String> data = getVolumeSource().getTableNames();
      volumeCombo.setStringArray(data);
      refreshColumns();
    }
    catch(Exception ex) { ExceptionMonitor.add(ex); }
  }

  public void refreshColumns()
  {
    try
    {
      String volumeName = volumeCombo.getSelectedString();
      if(volumeName == null)
      {
        return;
      }
      // A null or empty selection leaves the column combos and the cached model unchanged.
      if(volumeName.length() < 1)
      {
        return;
      }
      ArrayList<String> data = getVolumeSource().getColumnNames(volumeName);
      // All three column combos receive the same list, so any column can be chosen for any role.
      xColumnCombo.setStringArray(data);
      yColumnCombo.setStringArray(data);
      valueColumnCombo.setStringArray(data);
      velocityModel = null;
    }
    catch(Exception ex) { ExceptionMonitor.add(ex); }
  }

  @Override
  public void handleParameterWidgetChanged(Object source)
  {
    try
    {
      // Every slider change is rebroadcast with no payload.
      broadcaster.broadcast(this, null);
    }
    catch(Exception ex) { ExceptionMonitor.add(ex); }
  }

  @Override
  public void valueChanged(ListSelectionEvent e)
  {
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    // Dispatches by source identity: refresh reloads the lists without broadcasting, while the
    // check box and apply button broadcast. Any other source is ignored.
    try
    {
      if(e.getSource() == refreshButton)
      {
        refreshVolumes();
        return;
      }
      if(e.getSource() == pickEnabledBox)
      {
        broadcaster.broadcast(this, null);
        return;
      }
      if(e.getSource() != applyButton)
      {
        return;
      }
      broadcaster.broadcast(this, null);
    }
    catch(Exception ex) { ExceptionMonitor.add(ex); }
  }

  public void handleGenericObjectListener(Object source, Object arg)
  {
    try
    {
      // A volume change refills the column combos and then clears the model; a column change only
      // clears the model.
      if(source == volumeCombo)
      {
        refreshColumns();
        velocityModel = null;
      }
      else if((source == xColumnCombo) || (source == yColumnCombo) || (source == valueColumnCombo))
      {
        velocityModel = null;
      }
    }
    catch(Exception ex) { ExceptionMonitor.add(ex); }
  }

  /**
   * Holds 26 entries filled once at class load; labels and header keys throughout the class index
   * into it.
   */
  private static final String[] strings;
  static
  {
    String[] table = new String[26];
    // Prefilling each slot means any index the decoding loop does not reach holds an empty string
    // rather than null.
    java.util.Arrays.fill(table, "");
    int count = 0;
    String data = "";
    int dataLength = data.length();
    int chunkLength = 7;
    int key = 117;
    boolean lastBlock = false;
    int pos = -1;
    while(true)
    {
      pos++;
      char[] chars = (pos + chunkLength <= data.length() ? data.substring(pos, pos + chunkLength) : "").toCharArray();
      for(int index = 0; index < chars.length; index++)
      {
        int mask;
        switch(index % 7)
        {
          case 0: mask = 9; break;
          case 1: mask = 97; break;
          case 2: mask = 30; break;
          case 3: mask = 98; break;
          case 4: mask = 74; break;
          case 5: mask = 37; break;
          default: mask = 30; break;
        }
        // Each character is XORed with the block key and one of seven masks, chosen by the
        // character's position within its chunk.
        chars[index] = (char)(chars[index] ^ (key ^ mask));
      }
      table[count++] = new String(chars).intern();
      pos += chunkLength;
      if(pos < dataLength)
      {
        // Each chunk is preceded by its length
        chunkLength = data.charAt(pos);
        continue;
      }
      if(lastBlock)
      {
        break;
      }
      // Second encoded block
      data = "";
      dataLength = data.length();
      chunkLength = 13;
      pos = -1;
      key = 2;
      lastBlock = true;
    }
    strings = table;
  }
}
