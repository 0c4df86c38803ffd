package com.BrasaLin.Windows.Refraction.Uphole;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.TravelTimeSolver;
import com.BrasaLin.Refraction.Uphole.RefractionPlot;
import com.BrasaLin.Refraction.Uphole.RefractionTrace;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.ChartCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.GridPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.LinePlot;
import com.BrasaLin.Windows.Java2D.Paintables.RangeMarker;
import com.BrasaLin.Windows.Java2D.Paintables.SelectionBox;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ControlPointHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ObjectPicker;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointerEventHandler;
import com.BrasaLin.Windows.Shared.Observer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class UpholePanel extends JSplitPane
    implements ActionListener, GenericObjectListener.Listener, ItemListener, Messenger.Listener, Observer.Listener, ApplicationFrame, ChangeListener
{
  @Override public String getTitle() { return strings[13]; }

  @Override public String getSubtitle() { return strings[39]; }

  @Override public String getTooltip() { return strings[32]; }

  @Override public boolean isAvailable() { return true; }


  protected JButton loadButton;
  protected JButton saveButton;
  protected JButton importButton;

  protected JCheckBox shotsCheck;
  protected JCheckBox receiversCheck;
  protected JButton computeButton;

  protected JComboBox modeCombo;

  protected RefractionPlot plot;
  protected PlotPanel mainPanel;

  protected ControlPointHandler pointHandler;
  protected PointerEventHandler pointerHandler;
  protected ObjectPicker picker;

  protected JTextField smoothingField;
  protected PlotPanel gridPanel;
  protected JTextField offsetField;
  protected JTextField spacingField;
  protected JComboBox methodCombo;
  protected JButton runButton;
  protected PlotPanel rightPanel;
  protected PlotPanel leftPanel;
  protected ChartCanvas canvas;

  public SelectionBox selection;

  public UpholePanel()
  {
    super(JSplitPane.HORIZONTAL_SPLIT);

    loadButton = new JButton(strings[24]);
    saveButton = new JButton(strings[34]);
    importButton = new JButton(strings[43]);

    shotsCheck = new JCheckBox(strings[14]);
    receiversCheck = new JCheckBox(strings[35]);
    computeButton = new JButton(strings[7]);
    modeCombo = new JComboBox();

    smoothingField = new JTextField(strings[15]);
    offsetField = new JTextField(strings[31]);
    spacingField = new JTextField(strings[0]);
    methodCombo = new JComboBox();
    runButton = new JButton(strings[18]);

    selection = new SelectionBox();

    try
    {
      plot = RefractionModel.getInstance().getPlot();

      pointHandler = new ControlPointHandler(1);
      pointHandler.addListener(this);

      pointerHandler = new PointerEventHandler();
      pointerHandler.addListener(this);

      picker = new ObjectPicker();
      picker.addListener(this);

      setLeftComponent(buildTopSplit());
      setRightComponent(buildTabs());

      ParameterTree parameters = RefractionModel.getInstance().getParameters().ParameterTree_get(strings[36]);
      double v = parameters.double_get(strings[22], 20.0);
      String s = Double.toString(v);
      smoothingField.setText(s);
      s = smoothingField.getText();

      applyParameters();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  protected JComponent buildControls() // may return null
  {
    try
    {
      LinearLayoutWidget column = LinearLayoutWidget.vert(0, null);
      column.addComponent(loadButton, 0);
      column.addComponent(saveButton, 0);
      column.addComponent(importButton, 0);
      importButton.addActionListener(this);
      loadButton.addActionListener(this);
      saveButton.addActionListener(this);

      column.addHorzPair(new JLabel(strings[1]), 1, smoothingField, 8);
      smoothingField.addActionListener(this);

      column.addStretch(10);

      LinearLayoutWidget row = LinearLayoutWidget.horz(0, null);
      row.addComponent(shotsCheck, 0);
      row.addComponent(receiversCheck, 0);
      row.addComponent(computeButton, 0);
      row.addStretch(10);

      column.addComponent(row, 0);
      shotsCheck.addActionListener(this);
      receiversCheck.addActionListener(this);
      computeButton.addActionListener(this);

      row = LinearLayoutWidget.horz(0, null);
      row.addComponent(new JLabel(strings[8]), 0);
      row.addComponent(modeCombo, 0);
      modeCombo.addItem(strings[26]);
      modeCombo.addItem(strings[33]);
      modeCombo.addActionListener(this);
      row.addStretch(10);
      column.addComponent(row, 0);

      return column;
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }

  protected JComponent buildPlotArea() //may return null
  {
    try
    {
      mainPanel = new PlotPanel(true);
      mainPanel.setAxesVisible(true, true);
      mainPanel.setToolsVisible(true, true);
      mainPanel.getCanvas().refresh();
      return mainPanel;
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }

  protected void refreshHandlers()
  {
    try
    {
      Canvas main = mainPanel.getCanvas();
      main.clearHandlers();

      Canvas grid = gridPanel.getCanvas();
      grid.clearHandlers();

      if(plot.traces.size() < 1)
        return;

      if(modeCombo.getSelectedIndex() == 0)
      {
        main.addHandler(pointHandler);
        main.addHandler(pointerHandler);

        grid.addHandler(pointHandler);
        grid.addHandler(pointerHandler);
      }
      else
      {
        main.addHandler(picker);

        grid.addHandler(picker);
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  protected void redrawMain()
  {
    try
    {
      Canvas c = mainPanel.getCanvas();
      c.clearPaintables();
      c.clearHandlers();

      if(shotsCheck.isSelected())
        c.addPaintable(createLayer(strings[27]), 0);

      if(receiversCheck.isSelected())
        c.addPaintable(createLayer(strings[12]), 0);

      c.addPaintable(plot, 0);

      c.addPaintable(selection, 1000);

      c.getStyles().setLayerKind(ChartStyles.LayerKind.Basemap);
      c.redraw();
      refreshHandlers();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  protected LinePlot createLayer(String what)
  {
    try
    {
      String val = what + strings[17];

      LinePlot layer = new LinePlot();
      layer.reset();
      layer.drawLines = false;

      RefractionModel model = RefractionModel.getInstance();

      if(what == strings[23])
      {
        layer.setTable(model.receiverTable());
        layer.symbol = Java2D_PointSymbol.Plus;
      }

      if(what == strings[5])
      {
        layer.setTable(model.shotTable());
        layer.symbol = Java2D_PointSymbol.HollowSquare;
      }

      layer.filled = false;
      layer.color = Color.LIGHT_GRAY;
      layer.labelled = false;
      layer.setXColumn(strings[2]);
      layer.setYColumn(strings[41]);

      return layer;
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
    return null;
  }

  protected JComponent buildTopSplit() // may return null
  {
    try
    {
      JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
      split.setTopComponent(buildControls());
      split.setBottomComponent(buildPlotArea());
      return split;
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }

  protected void refreshTravelTimes()
  {
    try
    {
      Canvas c = gridPanel.getCanvas();
      c.clearPaintables();
      c.clearHandlers();

      if(plot.traces.size() >= 1)
      {
        double tZone = Tools_Widget.extractDouble(offsetField, 0.0, 0.0, 2000.0);
        double spacing = Tools_Widget.extractDouble(spacingField, 100.0, 5.0, 1000.0);
        boolean flip = (methodCombo.getSelectedIndex() == 0);

        TravelTimeSolver solver = new TravelTimeSolver(plot, spacing, flip, tZone);

        c.addPaintable(solver, 0);

        c.addPaintable(selection, 1000);
      }

      c.addPaintable(plot, 2000);

      c.getStyles().setLayerKind(ChartStyles.LayerKind.Basemap);
      c.redraw();
      refreshHandlers();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  protected void refreshSections()
  {
    try
    {
      Canvas right = rightPanel.getCanvas();
      right.clearPaintables();
      right.clearHandlers();

      Canvas left = leftPanel.getCanvas();
      left.clearPaintables();
      left.clearHandlers();

      if(plot.selected == null)
        return;

      left.addPaintable(plot, 4001);

      right.addPaintable(plot, 4000);

      left.addPaintable(plot.selected, 1000);

      right.addPaintable(plot.selected, 2000);

      GridPaintable gp = new GridPaintable();
      gp.horizontalLines = true;
      gp.verticalLines = true;
      left.addPaintable(gp, 1000);

      left.addPaintable(plot.selected, 1000);

      gp = new GridPaintable();
      gp.horizontalLines = true;
      gp.verticalLines = true;
      right.addPaintable(gp, 1000);

      right.addPaintable(plot.selected, 2000);

      left.getStyles().setLayerKind(ChartStyles.LayerKind.Inverted);
      right.getStyles().setLayerKind(ChartStyles.LayerKind.Inverted);

      leftPanel.setXLabel(strings[20]);
      leftPanel.setYLabel(strings[9]);
      rightPanel.setXLabel(strings[25]);
      rightPanel.setYLabel(strings[30]);

      left.redraw();
      right.redraw();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  protected JComponent buildCanvasTab()
  {
    try
    {
      LinearLayoutWidget column = LinearLayoutWidget.vert(0, null);

      LinearLayoutWidget row = LinearLayoutWidget.horz(0, null);
      canvas = new ChartCanvas(2);
      row.addStretch(10);
      column.addComponent(row,0);
      column.addComponent(canvas, 10);
      return column;
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }

  protected JComponent buildGridTab() //may return null
  {
    try
    {
      LinearLayoutWidget column = LinearLayoutWidget.vert(0, null);
      gridPanel = new PlotPanel(false);
      gridPanel.setAxesVisible(true, true);
      gridPanel.setToolsVisible(true, true);
      gridPanel.getCanvas().refresh();

      LinearLayoutWidget row = LinearLayoutWidget.horz(0, null);

      methodCombo.addItem(strings[4]);
      methodCombo.addItem(strings[11]);
      row.addComponent(methodCombo, 1);
      row.addComponent(new JLabel(strings[40]), 0);
      row.addComponent(offsetField, 1);
      methodCombo.addActionListener(this);
      offsetField.addActionListener(this);

      row.addComponent(new JLabel(strings[28]), 0);
      row.addComponent(spacingField, 1);
      spacingField.addActionListener(this);

      row.addComponent(runButton, 1);
      runButton.addActionListener(this);
      row.addStretch(10);
      column.addComponent(row, 0);
      column.addComponent(gridPanel, 10);

      return column;
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }

  protected JComponent buildTabs() // may return null
  {
    try
    {
      JTabbedPane tabs = new JTabbedPane();

      JSplitPane split = new JSplitPane(1);

      rightPanel = new PlotPanel(false);
      rightPanel.setAxesVisible(true, true);
      rightPanel.setLegendVisible(false);
      rightPanel.setToolsVisible(true, true);
      rightPanel.getCanvas().refresh();

      leftPanel = new PlotPanel(false);
      leftPanel.setAxesVisible(true, true);
      leftPanel.setLegendVisible(false);
      leftPanel.setToolsVisible(true, true);
      leftPanel.getCanvas().refresh();

      rightPanel.setMinimumSize(new Dimension(300, 300));
      leftPanel.setMinimumSize(new Dimension(300, 300));

      split.setLeftComponent(leftPanel);
      split.setRightComponent(rightPanel);
      tabs.add(strings[16], split);


      tabs.add(strings[3], buildGridTab());

      tabs.add(strings[37], buildCanvasTab());

      return tabs;
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }

  @Override public void stateChanged(ChangeEvent e)
  {
  }

  @Override public void onCommand(Observer sender, String what)
  {
  }

  @Override public void handleMessenger(Messenger.Message what, Object sender, Object args)
  {
  }

  @Override public void itemStateChanged(ItemEvent e)
  {
  }

  protected void updateSelection()
  {
    try
    {
      canvas.clear();

      if(selection.x1 < -9999.0)
        return;

      selection.filled = false;
      selection.outlined = true;
      selection.lineStyle = 0;
      selection.color = Color.BLACK;

      RefractionModel.getInstance();
      if(plot.traces.size() < 1)
        return;

      RangeMarker rng = new RangeMarker(strings[38], selection.x1, selection.y1, selection.x2, selection.y2, 200);
      rng.setPlot(plot);

      canvas.getCanvas(0).addPaintable(rng, 2000);

      canvas.getCanvas(1).addPaintable(rng, 2000+1);

      GridPaintable gp = new GridPaintable();
      gp.horizontalLines = true;
      gp.verticalLines = false;

      canvas.getCanvas(0).addPaintable(gp, 1000);

      canvas.getCanvas(1).addPaintable(gp, 1000);

      canvas.setLayerKind(ChartStyles.LayerKind.Normal);
      canvas.redraw();

      Canvas c = mainPanel.getCanvas();
      c.redraw();

      c = gridPanel.getCanvas();
      c.redraw();
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  public void handleGenericObjectListener(Object sender, Object args)
  {
    try
    {
      Canvas c;

      if(sender == picker)
      {
        if(picker.dragging)
          return;

        if(plot.traces.size() >= 1)
        {
          selection.x1 = picker.x1;
          selection.y1 = picker.y1;
          selection.x2 = picker.x2;
          selection.y2 = picker.y2;
          updateSelection();
        }
        return;
      }

      if(sender == pointerHandler)
      {
        if(plot.traces.size() >= 1)
        {
          plot.computeSmoothing(pointerHandler.x, pointerHandler.y);

          c = rightPanel.getCanvas();
          c.redraw();

          c = leftPanel.getCanvas();
          c.redraw();
        }
        return;
      }

      if(sender == pointHandler)
      {
        plot.selectNearest(pointHandler.x, pointHandler.y);
        c = gridPanel.getCanvas();
        c.redraw();

        c = mainPanel.getCanvas();
        c.redraw();

        refreshSections();
      }
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  @Override public void actionPerformed(ActionEvent e)
  {
    try
    {
      if(e.getSource() == runButton || e.getSource() == spacingField || e.getSource() == offsetField || e.getSource() == methodCombo)
      {
        refreshTravelTimes();
      }

      if(e.getSource() == modeCombo)
      {
        refreshHandlers();
      }

      if(e.getSource() == smoothingField)
      {
        applyParameters();
        updateSelection();
      }

      if(e.getSource() == computeButton || e.getSource() == receiversCheck || e.getSource() == shotsCheck)
      {
        redrawMain();
      }

      if(e.getSource() == importButton)
      {
        importFile();
      }

      if(e.getSource() == loadButton)
      {
        loadFile();
      }

      if(e.getSource() == saveButton)
      {
        saveFile();
      }
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  protected void loadFile()
  {
    try
    {
      String path = Tools_Chooser.getFileName();

      RefractionModel model = RefractionModel.getInstance();

      model.getPlot().loadQuad(path);
      computeWeights();
      model.refresh();
      applyParameters();
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  protected void saveFile()
  {
    try
    {
      String path = Tools_Chooser.getFileName();

      RefractionModel model = RefractionModel.getInstance();

      model.getPlot().saveSummary(path);
      model.refresh();
      applyParameters();
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  protected void importFile()
  {
    try
    {
      String path = Tools_Chooser.getFileName();

      RefractionModel model = RefractionModel.getInstance();

      model.getPlot().loadPoints(path);
      computeWeights();
      model.refresh();
      applyParameters();
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  public void computeWeights()
  {
    try
    {
      RefractionModel model = RefractionModel.getInstance();

      RefractionPlot profile = model.getPlot();

      for(RefractionTrace trace : profile.traces)
      {
        double startTime = 0.0;
        double cWeight = 1e-20;

        for(int type = 0; type <= 1; type++)
        {
          Table_Abstract table = model.shotTable();
          if(type == 1)
            table = model.receiverTable();

          int xColumn = table.column_indexOfColumn(strings[29]);
          int yColumn = table.column_indexOfColumn(strings[21]);
          int topColumn = table.column_indexOfColumn(strings[42]);
          int omitColumn = table.column_indexOfColumn(strings[10]);

          double falloff = 1000000.0;

          //compute weights from shot point and receiver locations
          for(int row = 0; row < table.row_count(); row++)
          {
            boolean omitted = table.getBool(row, omitColumn);
            if(omitted)
              continue;

            double sx = table.getDouble(row, xColumn);
            double sy = table.getDouble(row, yColumn);
            double sz = table.getDouble(row, topColumn);

            double dx = sx - trace.x;
            double dy = sy - trace.y;
            double L = dx * dx + dy * dy;
            double w = falloff / (falloff + L * L);

            startTime += sz * w;
            cWeight += w;
          }
        }

        trace.z = startTime / cWeight;
      }
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  protected void applyParameters()
  {
    try
    {
      smoothingField.getText();
      double smooth = Tools_Widget.extractDouble(smoothingField, 10.0, 3.0, 100.0);

      plot.refreshAll();

      plot.setupGrid(150, smooth);
      redrawMain();
      refreshSections();

      RefractionModel model = RefractionModel.getInstance();
      ParameterTree parameters = model.getParameters();
      parameters = parameters.ParameterTree_get(strings[19]);

      parameters.double_put(strings[6], smooth);
      model.saveParameters();
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  private static final String[] strings;

  // decodes the string table
  static
  {
    String[] decoded = new String[44];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char partLength = '\u0003';
    int pos = -1;
    int key = 8;
    boolean secondBlock = false;

    while(true)
    {
      pos++;
      char[] chars = (pos + partLength <= data.length() ? data.substring(pos, pos + partLength) : "").toCharArray();

      for(int index = 0; index < chars.length; index++)
      {
        int mask;
        switch(index % 7)
        {
          case 0:
            mask = 124;
            break;
          case 1:
            mask = 119;
            break;
          case 2:
            mask = 67;
            break;
          case 3:
            mask = 34;
            break;
          case 4:
            mask = 54;
            break;
          case 5:
            mask = 67;
            break;
          default:
            mask = 70;
            break;
        }
        chars[index] = (char)(chars[index] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();

      if((pos += partLength) < dataLength)
      {
        partLength = data.charAt(pos);
        continue;
      }

      if(secondBlock)
        break;

      data = "";
      dataLength = "".length();
      partLength = '\t';
      pos = -1;
      key = 90;
      secondBlock = true;
    }

    strings = decoded;
  }
}
