/*
 * Builds a non-closable tab split into a left control side and a right table side. The user drags
 * a segment on the left plot canvas; when the drag ends, computeTable samples 200 points along it
 * into a new in-memory table, has ColumnLogger fill the remaining data, and updatePlot hands the
 * table to the table plot. refreshPlot rebuilds the canvas from the model radios and the layer
 * combo, and always re-adds refractionLine so the last segment stays drawn. The fields table,
 * refractionLine and extentHandler's endpoint coordinates are the state these methods share.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import com.BrasaLin.Refraction.ColumnLogger;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.ApplicationFrames.TabContent;
import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Java2D.ChartStyles.LayerKind;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.LinePlot;
import com.BrasaLin.Windows.Java2D.Paintables.SelectionBox;
import com.BrasaLin.Windows.Java2D.TablePlot.TablePlotPanel;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ObjectPicker;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PickHandler;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

public class RefractionDelayTimePanel extends JSplitPane implements TabContent,
    GenericObjectListener.Listener, ActionListener, IParameterWidgetListener,
    ItemListener, ApplicationFrame
{
  @Override
  public String getTitle()
  {
    return strings[17];
  }

  @Override
  public String getSubtitle()
  {
    return strings[21];
  }

  @Override
  public String getIconPath()
  {
    return strings[10];
  }

  @Override
  public boolean isClosable()
  {
    return false;
  }

  /**
   * Created inside buildControlPanel, so it is null until the left component is built; the
   * constructor and refreshPlot both rely on that having run first.
   */
  protected PlotPanel plotPanel;

  protected TablePlotPanel tablePlot = new TablePlotPanel();

  protected int initialIndex = 0;

  protected int defaultIndex = 1;

  protected JComboBox<String> rangeCombo = new JComboBox<String>();

  /**
   * Stays null until computeTable first runs; each compute replaces it with a fresh table rather
   * than clearing the old one.
   */
  protected Table_Abstract table;

  protected JButton computeButton;

  /**
   * Marks the last segment used by computeTable; it starts hidden and only computeTable makes it
   * visible.
   */
  protected SelectionBox refractionLine;

  protected JRadioButton firstModelRadio = new JRadioButton(strings[2]);

  protected JRadioButton secondModelRadio = new JRadioButton(strings[15]);

  protected ButtonGroup modelGroup = new ButtonGroup();

  protected ComboStringListWrapper layerCombo = new ComboStringListWrapper();

  protected JButton refreshButton;

  protected JButton resetButton;

  protected JRadioButton depthRadio = new JRadioButton(strings[9]);

  protected JRadioButton timeRadio = new JRadioButton(strings[6]);

  protected ButtonGroup timeGroup = new ButtonGroup();

  protected JTextField sampleSpacingField = new JTextField(strings[19]);

  /**
   * Its x1, y1, x2 and y2 are the segment endpoints that computeTable samples; this panel
   * recomputes only when its event arrives with dragging false.
   */
  protected ObjectPicker extentHandler;

  protected PickHandler pointHandler;

  public RefractionDelayTimePanel()
  {
    super(JSplitPane.HORIZONTAL_SPLIT);
    try
    {
      // The left side must be built first because it creates plotPanel, which refreshPlot and the
      // event-handler registration below dereference.
      setLeftComponent(buildControlPanel());
      setRightComponent(buildRightPanel());
      reloadLayers();

      // Must exist before refreshPlot, which adds it to the canvas on every call.
      refractionLine = new SelectionBox();
      refractionLine.visible = false;
      refractionLine.color = Color.RED;
      refractionLine.editable = false;

      this.refreshPlot();

      // Three names give a column count of 3 here, but the updatePlot call at the end resets the
      // count from the range combo (index 3 gives 4).
      int index = 0;
      this.tablePlot.setColumnName(index++, Pecos.getColNameDT(1));
      this.tablePlot.setColumnName(index++, Pecos.getColNameElev(0));
      this.tablePlot.setColumnName(index++, Pecos.getColNameVel(0));
      this.tablePlot.setColumnCount(index);

      pointHandler = new PickHandler();
      pointHandler.addListener(this);

      extentHandler = new ObjectPicker();
      extentHandler.keepSelection = false;
      extentHandler.addListener(this);

      plotPanel.getCanvas().addEventHandler(extentHandler);
      plotPanel.getCanvas().addEventHandler(pointHandler);

      // Clears what refreshPlot just drew, so the model plots appear only after the next
      // refreshPlot call.
      plotPanel.getCanvas().clear();

      this.updatePlot();
    } catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  protected JComponent buildControlPanel()
  {
    try
    {
      LinearLayoutWidget vertical = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

      double w = 1200;
      double h = 10000;
      if (!RefractionModel.getInstance().units_feet())
      {
        w = 360;
        h = 3000;
      }

      // Time mode is selected by default; changing either radio or pressing Enter in the spacing
      // field triggers computeTable through actionPerformed.
      GridLayoutWidget gridLayout = vertical.createGridLayoutWidget(3, strings[0], 0);
      {
        int c = 0;
        gridLayout.addSimple(c++, depthRadio, timeRadio);
        gridLayout.addSimple(c++, new JLabel(strings[23]), sampleSpacingField);
        timeGroup.add(depthRadio);
        timeGroup.add(timeRadio);
        sampleSpacingField.addActionListener(this);
        depthRadio.addActionListener(this);
        timeRadio.addActionListener(this);
        timeRadio.setSelected(true);
      }

      // The first model starts selected and the layer combo starts disabled; actionPerformed
      // enables the combo only while the second model is selected.
      LinearLayoutWidget modelLayout = vertical.createVertical(0, strings[8], 0);
      {
        modelLayout.addComponent(firstModelRadio, 0);
        modelLayout.addComponent(secondModelRadio, 0);
        modelLayout.addComponent(layerCombo, 0);
        refreshButton = modelLayout.createButton(strings[5], this, 0);
        resetButton = modelLayout.createButton(strings[11], this, 0);
        layerCombo.setPreferredSelected(strings[3]);
        layerCombo.setEnabled(false);
        layerCombo.listener().addListener(this);
        modelGroup.add(firstModelRadio);
        modelGroup.add(secondModelRadio);
        firstModelRadio.setSelected(true);
        firstModelRadio.addActionListener(this);
        secondModelRadio.addActionListener(this);
      }

      // Applied before plotPanel is added, so the plot panel keeps its own font size.
      Tools_FontChanger.changeSizeOfFont(vertical, -2, null, true);

      plotPanel = new PlotPanel(true);
      plotPanel.setToolsVisible(false, false);
      vertical.addComponent(plotPanel, 10);
      return vertical;
    } catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
      return null;
    }
  }

  protected JComponent buildRightPanel()
  {
    try
    {
      return this.buildRangePanel();
    } catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
      return null;
    }
  }

  protected JComponent buildRangePanel()
  {
    try
    {
      LinearLayoutWidget layoutWidget = new LinearLayoutWidget(
          LinearLayoutWidget.Direction.Vertical, 0, null);
      {
        LinearLayoutWidget hlayout = layoutWidget.createHorizontal(3, null, 0);
        {
          // Ten entries formatted with 1 to 10; index 3 (the entry formatted with 4) is selected,
          // which updatePlot turns into 4 columns.
          for (int i = 1; i <= 10; i++)
            rangeCombo.addItem(String.format(strings[13], i));
          rangeCombo.setSelectedIndex(3);
          hlayout.addComponent(rangeCombo, 0);
          rangeCombo.addItemListener(this);
          hlayout.createLabel(strings[4], 2, 0);
          computeButton = hlayout.createButton(strings[18], this, 0);
          hlayout.addStretch(10);
        }
        Tools_FontChanger.changeSizeOfFont(hlayout, -2, null, true);
        layoutWidget.addComponent(tablePlot, 10);
      }
      return layoutWidget;
    } catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
      return null;
    }
  }

  protected int modelIndex = 1;

  @Override
  public int getTabIndex()
  {
    return this.modelIndex;
  }

  @Override
  public void setTabIndex(int index)
  {
    this.modelIndex = index;
  }

  @Override
  public void itemStateChanged(ItemEvent evt)
  {
    try
    {
      // A JComboBox reports both the deselected and the selected item, so one change runs
      // updatePlot twice.
      if (evt.getSource() == rangeCombo)
      {
        this.updatePlot();
      }
    } catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void handleParameterWidgetChanged(Object object_)
  {

  }

  /**
   * Replaces the combo contents with ColumnLogger's current layer names; called at construction
   * and from the refresh button.
   */
  protected void reloadLayers()
  {
    try
    {
      ArrayList<String> layerList = ColumnLogger.getLayerNames();
      layerCombo.setStringArray(layerList);
    } catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void actionPerformed(ActionEvent evt)
  {
    try
    {
      // The compute button, both mode radios and the spacing field all lead to a full recompute;
      // the model radios and the reset button only rebuild the canvas.
      if (evt.getSource() == computeButton)
      {
        this.computeTable();
      } else if (evt.getSource() == timeRadio || evt.getSource() == depthRadio
          || evt.getSource() == sampleSpacingField)
      {
        this.computeTable();
      } else if (evt.getSource() == refreshButton)
        this.reloadLayers();
      else if (firstModelRadio == evt.getSource() || secondModelRadio == evt.getSource()
          || resetButton == evt.getSource())
      {
        this.layerCombo.setEnabled(this.secondModelRadio.isSelected());
        this.refreshPlot();
      }
    } catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  protected void updatePlot()
  {
    try
    {
      // The selected index plus one is the column count, so picking the entry formatted with 4
      // (index 3) shows 4 columns.
      this.tablePlot.setColumnCount(this.rangeCombo.getSelectedIndex() + 1);

      RefractionModel.getInstance().getCurrent().update();
      this.tablePlot.setTable(table);
      this.tablePlot.repaint();
    } catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  protected void computeTable()
  {
    try
    {
      // The wait cursor is set in its own try block, so a failure there does not stop the
      // computation, and the middle block catches its own exceptions, so the cursor restore below
      // still runs.
      if (SharedApplicationData.singleton().appFrame() != null)
        SharedApplicationData.singleton().appFrame().setCursor(
            Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    } catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }

    try
    {
      table = new Table_Memory();
      table.setName(strings[12]);

      // Dividing the span by count - 1 (199) puts the first sample exactly at (x1, y1) and the
      // last exactly at (x2, y2); for x1 = 0 and x2 = 398, xinc is 2 and x runs 0, 2, ..., 398.
      int count = 200;
      double xstart = extentHandler.x1;
      double ystart = extentHandler.y1;
      double xinc = extentHandler.x2 - extentHandler.x1;
      double yinc = extentHandler.y2 - extentHandler.y1;

      // Copies the same endpoints so the canvas line matches the segment that was sampled.
      refractionLine.x1 = extentHandler.x1;
      refractionLine.y1 = extentHandler.y1;
      refractionLine.x2 = extentHandler.x2;
      refractionLine.y2 = extentHandler.y2;
      refractionLine.visible = true;

      xinc /= (count - 1.0);
      yinc /= (count - 1.0);
      int xcol = table.column_append(strings[24], DataType.Double);
      int ycol = table.column_append(strings[14], DataType.Double);

      for (int i = 0; i < count; i++)
      {
        int row = table.row_increment();
        double x = xstart + xinc * i;
        double y = ystart + yinc * i;
        table.putDouble(row, xcol, x);
        table.putDouble(row, ycol, y);
      }

      // fillTable receives the spacing and true while time mode is selected, false while depth
      // mode is selected.
      double spacing = Tools_Widget.extractDouble(sampleSpacingField, 50, 1, 1000);
      boolean timeSelected = this.timeRadio.isSelected();
      ColumnLogger.fillTable(table, spacing, timeSelected);

      this.updatePlot();
    } catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }

    try
    {
      if (SharedApplicationData.singleton().appFrame() != null)
        SharedApplicationData.singleton().appFrame().setCursor(
            Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    } catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void handleGenericObjectListener(Object source, Object parent)
  {
    try
    {
      if (source == this.layerCombo)
      {
        this.refreshPlot();
      } else if (source == this.extentHandler)
      {
        // Recomputes only when the drag has finished; refreshPlot is needed afterwards so the
        // now-visible refractionLine is put back on the cleared canvas, and updatePlot repeats the
        // call computeTable already made.
        if (this.extentHandler.dragging == false)
        {
          this.computeTable();
          this.updatePlot();
          this.refreshPlot();
        }
      }
    } catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  protected void refreshPlot()
  {
    try
    {
      // Writes a line to standard output on every refresh.
      System.out.println(strings[1]);

      Canvas canvas = plotPanel.getCanvas();
      // The title is blanked on every refresh; only the second-model branch sets it, to the
      // selected layer name.
      plotPanel.setTitle("");
      canvas.clear();

      // Both radios share modelGroup, so at most one of the two branches adds plots on a given
      // refresh.
      if (firstModelRadio.isSelected())
      {
        LinePlot linePlot = ColumnLogger.createPlot(strings[7]);
        linePlot.symbol = Java2D_PointSymbol.FilledSquare;
        canvas.addPaintable(linePlot, -9999);
        linePlot = ColumnLogger.createPlot(strings[16]);
        linePlot.symbol = Java2D_PointSymbol.FilledSquare;
        canvas.addPaintable(linePlot, -9999);
      }

      if (secondModelRadio.isSelected())
      {
        String selected = this.layerCombo.getSelectedString();
        plotPanel.setTitle(selected);
        LinePlot linePlot = ColumnLogger.createLayerPlot(strings[22], selected);
        canvas.addPaintable(linePlot, -9999);
        linePlot = ColumnLogger.createLayerPlot(strings[20], selected);
        canvas.addPaintable(linePlot, -9999);
      }
      // Added after the model plots on every refresh because canvas.clear removed it; every
      // paintable here uses the same -9999 argument.
      canvas.addPaintable(refractionLine, -9999);
      canvas.getStyles().setLayerKind(LayerKind.Basemap);
      canvas.redraw();
    } catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Fills the 25-entry strings table that every label, title and icon path in this class reads.
   * Each chunk is preceded by a length character; each character in a chunk is XORed with key ^
   * mask. Two passes run, each with its own buffer, starting chunk length and key, and the loop
   * stops after the second pass runs out of chunks.
   */
  static
  {
    String[] decoded = new String[25];
    // Pre-filling with empty strings means any slot no chunk reaches is "" rather than null.
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u0015';
    int pos = -1;
    int key = 57;
    boolean secondPart = false;
    while (true)
    {
      pos++;
      // A chunk is taken only if all of it fits in the buffer; otherwise an empty array is
      // processed.
      char[] chars = (pos + chunkLength <= packed.length() ? packed.substring(pos, pos + chunkLength) : "").toCharArray();
      for (int i = 0; i < chars.length; i++)
      {
        int mask;
        // The mask repeats every 7 characters by position within the chunk, not within the whole
        // buffer.
        switch (i % 7)
        {
        case 0:
          mask = 6;
          break;
        case 1:
          mask = 74;
          break;
        case 2:
          mask = 112;
          break;
        case 3:
          mask = 48;
          break;
        case 4:
          mask = 121;
          break;
        case 5:
          mask = 66;
          break;
        default:
          mask = 71;
          break;
        }
        // For key 57 and mask 6, each such character is XORed with 57 ^ 6 = 63.
        chars[i] = (char) (chars[i] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      // pos moves past the chunk to the next length character; the pos++ at the top of the loop
      // then steps over it to the chunk's first character.
      if ((pos += chunkLength) < packedLength)
      {
        chunkLength = packed.charAt(pos);
        continue;
      }
      if (secondPart)
        break;
      // the second group of strings is decoded with another key
      secondPart = true;
      packed = "";
      packedLength = "".length();
      chunkLength = '\u0014';
      pos = -1;
      key = 91;
    }
    strings = decoded;
  }

  /**
   * Final and assigned once in the static block, which runs when the class initializes, before the
   * instance field initializers that read it.
   */
  private static final String[] strings;
}
