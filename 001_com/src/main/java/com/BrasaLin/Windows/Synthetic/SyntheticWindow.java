package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.ParameterManager;
import com.SoldeBex.Windows.Parameter.Parameter_Grid;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Java2D.Paintables.CurvePaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointPickHandler;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Canvas;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public class SyntheticWindow extends JSplitPane implements ActionListener, GenericObjectListener.Listener {
  protected ParameterManager sourceParams;
  protected String sourceKey;
  protected JButton sourceButton;
  protected ParameterManager layerParams;
  protected String layerKey;
  protected JButton layerButton;
  protected ParameterManager pointParams;
  protected String pointKey;
  protected JButton pointButton;
  protected JButton adjustButton;
  protected JButton scaleButton;
  protected JButton clearButton;
  protected JButton openButton;
  protected JButton saveButton;
  protected ParameterManager waveParams;
  protected String waveKey;
  protected JButton waveButton;
  protected PlotPanel plotView;

  protected SyntheticDataset dataset; // will be updated with the action handlers
  protected PointPickHandler pointHandler; // to determine the selected points
  protected CurvePaintable curve;

  private static RefractionModel[] layers;
  private static final String[] TEXTS;

  // decodes the text table
  static {
    String[] decoded = new String[68];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    RefractionModel[] initialLayers = new RefractionModel[4];
    String source = "";
    int sourceLength = "".length();
    char chunkLength = '\u0006';
    setLayers(initialLayers);
    int pos = -1;
    outer:
    while (true) {
      int key = 10;
      pos++;
      String chunk = (pos + chunkLength <= source.length() ? source.substring(pos, pos + chunkLength) : "");
      int stage = -1;
      while (true) {
        char[] chars = chunk.toCharArray();
        for (int k = 0; k < chars.length; k++) {
          int mask;
          switch (k % 7) {
            case 0:
              mask = 107;
              break;
            case 1:
              mask = 60;
              break;
            case 2:
              mask = 55;
              break;
            case 3:
              mask = 14;
              break;
            case 4:
              mask = 52;
              break;
            case 5:
              mask = 86;
              break;
            default:
              mask = 53;
              break;
          }
          chars[k] = (char) (chars[k] ^ (key ^ mask));
        }
        String value = new String(chars).intern();
        switch (stage) {
          case 0:
            decoded[count++] = value;
            if ((pos += chunkLength) < sourceLength) {
              chunkLength = source.charAt(pos);
              break;
            }
            TEXTS = decoded;
            break outer;
          default:
            decoded[count++] = value;
            if ((pos += chunkLength) < sourceLength) {
              chunkLength = source.charAt(pos);
              continue outer;
            }
            source = "";
            sourceLength = "".length();
            chunkLength = '\u000f';
            pos = -1;
            break;
        }
        key = 107;
        pos++;
        chunk = (pos + chunkLength <= source.length() ? source.substring(pos, pos + chunkLength) : "");
        stage = 0;
      }
    }
  }

  public SyntheticWindow() {
    super(JSplitPane.HORIZONTAL_SPLIT);
    sourceKey = TEXTS[64];
    layerKey = TEXTS[3];
    pointKey = TEXTS[51];
    waveKey = TEXTS[9];
    dataset = new SyntheticDataset();
    LinearLayoutWidget vl;
    LinearLayoutWidget vl2;
    try {

      // tab folder on the left
      final JTabbedPane tabfolder = new JTabbedPane();
      // First tab
      final LinearLayoutWidget mainlayout = LinearLayoutWidget.vert(0, null);
      vl = mainlayout.createVertical(0, TEXTS[38], 0);
      sourceParams = new ParameterManager(null);

      Parameter_Grid g = sourceParams.create_Parameter_Grid(sourceKey, TEXTS[39]);
      g.addRow(TEXTS[41], TEXTS[57], TEXTS[45]);
      g.addRow(TEXTS[35], TEXTS[16], TEXTS[17]);
      g.addRow(TEXTS[12], TEXTS[36], TEXTS[63]);
      g.addRow(TEXTS[6], TEXTS[66], TEXTS[24]);
      vl.addComponent(sourceParams.editor(), 0);
      sourceButton = vl.createButton(TEXTS[43], this, 0);
      // Second group
      vl = mainlayout.createVertical(0, TEXTS[60], 0);
      layerParams = new ParameterManager(null);
      g = layerParams.create_Parameter_Grid(layerKey, TEXTS[29]);
      g.addRow(TEXTS[62], TEXTS[4], TEXTS[22]);
      g.addRow(TEXTS[65], TEXTS[0], TEXTS[26]);
      g.addRow(TEXTS[10], TEXTS[8], "");
      g.addRow(TEXTS[13], TEXTS[31], TEXTS[27]);
      g.addRow(TEXTS[28], TEXTS[49], TEXTS[47]);
      vl.addComponent(layerParams.editor(), 0);
      layerButton = vl.createButton(TEXTS[54], this, 0);
      // Third group
      vl = mainlayout.createVertical(0, TEXTS[61], 0);
      pointParams = new ParameterManager(null);
      g = pointParams.create_Parameter_Grid(pointKey, TEXTS[29]);
      g.addRow(TEXTS[37], TEXTS[30], TEXTS[46]);
      vl.addComponent(pointParams.editor(), 0);
      pointButton = vl.createButton(TEXTS[14], this, 0);
      adjustButton = vl.createButton(TEXTS[42], this, 0);
      // bottom row of buttons
      clearButton = mainlayout.createButton(TEXTS[59], this, 0);
      scaleButton = mainlayout.createButton(TEXTS[5], this, 0);
      mainlayout.addStretch(10);
      openButton = mainlayout.createButton(TEXTS[58], this, 0);
      saveButton = mainlayout.createButton(TEXTS[40], this, 0);
      mainlayout.addStretch(10);
      tabfolder.addTab(TEXTS[67], mainlayout);

      // Second tab
      final LinearLayoutWidget secondlayout = LinearLayoutWidget.vert(0, null);
      vl2 = secondlayout.createVertical(0, TEXTS[15], 0);
      waveParams = new ParameterManager(null);
      g = waveParams.create_Parameter_Grid(waveKey, TEXTS[29]);
      g.addRow(TEXTS[11], TEXTS[34], TEXTS[21]);
      g.addRow(TEXTS[23], TEXTS[18], TEXTS[55]);
      vl2.addComponent(waveParams.editor(), 0);
      waveButton = vl2.createButton(TEXTS[32], this, 0);
      secondlayout.addStretch(10);
      tabfolder.addTab(TEXTS[25], secondlayout);
      setLeftComponent(tabfolder);

      // plot panel on the right
      plotView = new PlotPanel(false);
      setRightComponent(plotView);

      pointHandler = new PointPickHandler();
      pointHandler.addListener(this);
      pointHandler.enabled = true;
      refreshPlot();
      initPlot();
      // make all fonts two points smaller
      Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
    } catch (final Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  /// Something has changed
  public void handleGenericObjectListener(final Object data, final Object signature) {
    final RefractionModel[] l = getLayers();
    try {
      if (data == pointHandler) {
        if (pointHandler.drawing) {
          return;
        }
        if (!pointHandler.closed) {
          return;
        }
        final int n = pointHandler.vertexCount(); // points selected
        if (pointHandler.vertexCount() < 3) {
          return; // select at least 3 points
        }
        this.curve = new CurvePaintable();
        curve.x = new double[n];
        curve.y = new double[n];
        curve.color = new Color(100, 100, 100, 100);
        for (int i = 0; i < n; ++i) {
          curve.x[i] = pointHandler.vertexX(i);
          curve.y[i] = pointHandler.vertexY(i);
          if (l == null) {
            return;
          }
        }

        refreshPlot();
      }
    } catch (final Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  /// initialize the plot canvas
  protected void initPlot() {
    try {
      final Canvas canvas = plotView.getCanvas();

      // initialization call
      canvas.clear();
      // setting the style theme
      canvas.redraw();

      canvas.addEventHandler(pointHandler);
    } catch (final Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  /// Set up the plot
  protected void refreshPlot() {
    try {
      final Canvas canvas = plotView.getCanvas();
      try {

        canvas.clear();
        canvas.addPaintable(this.dataset, -9999);
        if (this.curve != null) {
          canvas.addPaintable(this.curve, -9999);
        }
      } catch (final Exception e) {
        throw wrapException(e);
      }

      canvas.getStyles().setLayerKind(ChartStyles.LayerKind.Inverted);

      canvas.redraw();
    } catch (final Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    try {
      if (e.getSource() == openButton) {
        final String filename = Tools_Chooser.getFileName();
        if (filename == null) {
          return; // cancel
        }
        dataset.load(filename);
        refreshPlot();
      }

      if (e.getSource() == saveButton) {
        final String filename = Tools_Chooser.getSaveFileName(TEXTS[19]);
        if (filename == null) {
          return; // cancel
        }
        dataset.save(filename);
        refreshPlot();
      }

      if (e.getSource() == adjustButton) {
        if (curve == null) {
          return;
        }
        final double scale = pointParams.getGridDouble(pointKey, TEXTS[48], 0, 0, 50);
        dataset.adjustAlongCurve(curve, scale);
        refreshPlot();
      }

      if (e.getSource() == pointButton) {
        final double level = pointParams.getGridDouble(pointKey, TEXTS[48], 0, 0, 50);
        dataset.applyLevel(level);
        refreshPlot();
      }

      if (e.getSource() == waveButton) {
        final double velocity0 = waveParams.getGridDouble(waveKey, TEXTS[52], 2000, 500, 5000);
        final double width = waveParams.getGridDouble(waveKey, TEXTS[33], 2000, 500, 5000);
        dataset.addSurfaceWaves(TEXTS[50], velocity0, 0.001 * width, 25, 50, 1111);
        refreshPlot();
      }

      if (e.getSource() == clearButton) {
        if (curve == null) {
          return;
        }
        final String input = JOptionPane.showInputDialog(null, TEXTS[1], TEXTS[49], JOptionPane.PLAIN_MESSAGE);
        if (input == null) {
          return;
        }
        final double tolerance = Tools_Widget.extractDouble(input, 2000, 1000, 6000);
        dataset.clearAwayFromCurve(curve, tolerance);
        refreshPlot();
        return;
      }

      if (e.getSource() == scaleButton) {
        curve = null;
        refreshPlot();
        return;
      }

      if (e.getSource() == layerButton) {
        final double thickness0 = layerParams.getGridDouble(layerKey, TEXTS[4], 0, 0, 20000);
        final double layerstep = layerParams.getGridDouble(layerKey, TEXTS[0], thickness0 + 10, thickness0 + 5,
            thickness0 + 100000);
        final double velocity0 = layerParams.getGridDouble(layerKey, TEXTS[20], 0, 0, 6000);
        final double velocitystep = layerParams.getGridDouble(layerKey, TEXTS[44], velocity0 + 10, velocity0 + 10,
            226000);
        final double reversalSlope = layerParams.getGridDouble(layerKey, TEXTS[49], 2000, 1000, 6000);
        dataset.createLayeredModel(thickness0, layerstep, velocity0, velocitystep, reversalSlope);
        refreshPlot();
      }

      if (e.getSource() == sourceButton) {
        final double velocity0 = sourceParams.getGridDouble(sourceKey, TEXTS[53], 5000, 1000, 20000);
        final double velocity1 = sourceParams.getGridDouble(sourceKey, TEXTS[2], 3000, 600, 20000);
        final double velocity2 = sourceParams.getGridDouble(sourceKey, TEXTS[56], 1500, 1000, 5000);
        final double receiversOffset = sourceParams.getGridDouble(sourceKey, TEXTS[7], 5000, 1000, 5000);
        dataset.createFromSource(velocity0, velocity1, velocity2, receiversOffset);
        refreshPlot();
      }
    } catch (final Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  public static void setLayers(final RefractionModel[] l) {
    layers = l;
  }

  public static RefractionModel[] getLayers() {
    return layers;
  }

  private static Exception wrapException(final Exception ex) {
    return ex;
  }

}
