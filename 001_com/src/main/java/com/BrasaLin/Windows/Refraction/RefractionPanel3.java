package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class RefractionPanel3 extends JSplitPane implements GenericObjectListener.Listener, IParameterWidgetListener, ActionListener, ITraceTableScannerMonitor
{
//GUI Components - Bottom Left
protected com.BrasaLin.Windows.Java2D.PlotPanel bottomCanvas = new com.BrasaLin.Windows.Java2D.PlotPanel(false);
protected com.BrasaLin.Windows.Java2D.PlotPanel sideCanvas = new com.BrasaLin.Windows.Java2D.PlotPanel(false);
protected com.BrasaLin.Windows.Java2D.RangeChart sourceLineSelector;
protected com.BrasaLin.Windows.Java2D.RangeChart receiverLineSelector;
protected JButton resetButton;
protected JTabbedPane tabs = new JTabbedPane();
protected com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveCurve interactiveModel = new com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveCurve();
//Inversion Tool
protected LinearLayoutWidget inversionLayout;
protected GridLayoutWidget inversionGrid;
protected JTextField velocityField = new JTextField(STRINGS[25]);
protected JTextField thicknessField = new JTextField(STRINGS[45]);
protected JButton inversionStartButton;
protected JButton inversionStopButton;
protected JProgressBar inversionProgress = new JProgressBar();
protected JRadioButton linearRadio = new JRadioButton(STRINGS[21]);
protected JRadioButton timeRadio = new JRadioButton(STRINGS[11]);
protected JRadioButton rayRadio = new JRadioButton(STRINGS[49]);
protected ButtonGroup modeGroup = new ButtonGroup();
protected JCheckBox smoothCheck = new JCheckBox(STRINGS[32]);
protected JTextField smoothField = new JTextField(STRINGS[50]);
protected JButton computeButton;
protected ComboStringListWrapper traceColumnCombo;
protected JProgressBar analysisProgress = new JProgressBar();
protected JProgressBar activeProgress;
protected JComboBox<String> binSizeCombo = new JComboBox<String>();
protected ComboStringListWrapper dataColumnCombo;
protected com.BrasaLin.Windows.Java2D.Drawable backgroundLayer = null;
protected com.BrasaLin.Windows.Java2D.Drawable overlayLayer = null;
protected com.BrasaLin.Windows.Java2D.UserEventHandler.ControlPointHandler pickHandler;
protected com.BrasaLin.Windows.Java2D.UserEventHandler.PickHandler keyHandler;
protected String selectedColumn = "";

protected Ensemble ensemble = new Ensemble();
protected com.BrasaLin.Windows.Java2D.Paintables.TraceLayer traceLayer = new com.BrasaLin.Windows.Java2D.Paintables.TraceLayer();
protected com.BrasaLin.Windows.Java2D.Paintables.ReferenceLineLayer referenceLayer = new com.BrasaLin.Windows.Java2D.Paintables.ReferenceLineLayer();
protected com.BrasaLin.Windows.Java2D.UserEventHandler.ModelEditHandler modelEventSource = new com.BrasaLin.Windows.Java2D.UserEventHandler.ModelEditHandler();
protected com.BrasaLin.Refraction.RefractionAnalysis refractionModel = new com.BrasaLin.Refraction.RefractionAnalysis();

protected double pickedX;
protected double pickedY;
protected com.BrasaLin.Windows.Java2D.RangeChart upperLineSelector;
protected com.BrasaLin.Windows.Java2D.RangeChart lowerLineSelector;
protected com.BrasaLin.Windows.Java2D.PlotPanel plotPanel = new com.BrasaLin.Windows.Java2D.PlotPanel(false);
private static final String[] STRINGS;

// Decodes the encoded string table
static
{
String[] strings = new String[53];
java.util.Arrays.fill(strings, "");
int count = 0;
String blob = "";
int blobLength = "".length();
char partLength = '\u0006';
int pos = -1;
int key = 90;
boolean lastBlob = false;
while(true)
{
pos++;
char[] chars = (pos + partLength <= blob.length() ? blob.substring(pos, pos + partLength) : "").toCharArray();
for(int i = 0; i < chars.length; i++)
{
int mask;
switch(i % 7)
{
case 0:
mask = 118;
break;
case 1:
mask = 61;
break;
case 2:
mask = 24;
break;
case 3:
mask = 59;
break;
case 4:
mask = 41;
break;
case 5:
mask = 12;
break;
default:
mask = 26;
break;
}
chars[i] = (char) (chars[i] ^ (key ^ mask));
}
strings[count++] = new String(chars).intern();
if((pos += partLength) < blobLength)
{
partLength = blob.charAt(pos);
continue;
}
if(lastBlob)
{
break;
}
blob = "";
blobLength = "".length();
partLength = '\u0004';
pos = -1;
key = 16;
lastBlob = true;
}
STRINGS = strings;
}

public RefractionPanel3()
{
super(JSplitPane.HORIZONTAL_SPLIT);
try
{
com.BrasaLin.Refraction.RefractionModel refraction = com.BrasaLin.Refraction.RefractionModel.getInstance();
refractionModel.attach(refraction.getModelData());
selectedColumn = STRINGS[38];

setRightComponent(createMainSplit());
setLeftComponent(createLeftPane());
loadLayers();
refreshMap();
}
catch(Exception ex)
{
ExceptionMonitor.add(ex);
}
}

protected JComponent createMainSplit()
{
try
{
JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
split.setLeftComponent(createTabs());
split.setRightComponent(createLineSelectorPanel());
split.setOneTouchExpandable(true);
return split;
}
catch(Exception ex)
{
ExceptionMonitor.add(ex);
return null;
}
}

protected JComponent createLineSelectorPanel()
{
try
{
LinearLayoutWidget vert = LinearLayoutWidget.vert(0, null);
LinearLayoutWidget layout = vert.createHorizontal(0, null, 0);
lowerLineSelector = new com.BrasaLin.Windows.Java2D.RangeChart(STRINGS[3], STRINGS[44]);
lowerLineSelector.listeners().addListener(this);
layout.addComponent(lowerLineSelector, 2);
upperLineSelector = new com.BrasaLin.Windows.Java2D.RangeChart(STRINGS[23], STRINGS[15]);
upperLineSelector.listeners().addListener(this);
layout.addComponent(upperLineSelector, 2);
plotPanel.setInteractive(false);
vert.addComponent(this.plotPanel, 10);
return vert;
}
catch(Exception ex)
{
ExceptionMonitor.add(ex);
return null;
}
}

protected JComponent createTabs()
{
try
{
LinearLayoutWidget vert, horz, section;
JComponent component;
vert = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
horz = vert.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
sourceLineSelector = new com.BrasaLin.Windows.Java2D.RangeChart(STRINGS[13], STRINGS[36]);
sourceLineSelector.listeners().addListener(this);
receiverLineSelector = new com.BrasaLin.Windows.Java2D.RangeChart(STRINGS[39], STRINGS[52]);
receiverLineSelector.listeners().addListener(this);
horz.addComponent(sourceLineSelector, 0);
horz.addComponent(receiverLineSelector, 0);
section = horz.createVertical(0, STRINGS[4], 0);
section.addComponent(this.smoothCheck, 0);
section.addHorzPair(new JLabel(STRINGS[17]), 0, this.smoothField, 10);
section.addStretch(10);
this.smoothCheck.addActionListener(this);
this.smoothField.addActionListener(this);
section = horz.createVertical(0, STRINGS[29], 0);
this.computeButton = section.createButton(STRINGS[35], this, 0);
this.traceColumnCombo = createColumnCombo();
section.addHorzPair(new JLabel(STRINGS[18]), 0, this.traceColumnCombo, 10);
section.addComponent(this.analysisProgress, 0);
this.analysisProgress.setMaximum(1000);
this.analysisProgress.setMinimum(0);
section.addStretch(10);
horz.addStretch(10);
Tools_FontChanger.changeSizeOfFont(horz, -2, null, true);
this.sideCanvas.setToolsVisible(true, true);
this.sideCanvas.setInteractive(false);
this.modelEventSource.addListener(this);
this.modelEventSource.active = true;
vert.addComponent(this.sideCanvas, 10);
tabs.addTab(STRINGS[6], vert);
component = new RefractionGraphPanel(this.refractionModel, RefractionGraphPanel.Kind.Velocity);
tabs.addTab(STRINGS[42], component);
component = new RefractionGraphPanel(this.refractionModel, RefractionGraphPanel.Kind.Time);
tabs.addTab(STRINGS[2], component);
return this.tabs;
}
catch(Exception ex)
{
ExceptionMonitor.add(ex);
return null;
}
}

protected JComponent createLeftPane()
{
try
{
JSplitPane split;
split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
split.setMinimumSize(new Dimension(300, 300));
split.setPreferredSize(new Dimension(300, 300));
split.setTopComponent(this.createInversionPanel());
split.setBottomComponent(this.createBottomPanel());
return split;
}
catch(Exception ex)
{
ExceptionMonitor.add(ex);
return null;
}
}

protected JComponent createBottomPanel()
{
try
{
LinearLayoutWidget layout, horz;
layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
layout.createLabel(STRINGS[40], 2, 0);
layout.createLabel(STRINGS[16], 2, 0);
this.bottomCanvas.setToolsVisible(false, false);
this.bottomCanvas.setInteractive(false);
layout.addComponent(this.bottomCanvas, 10);
horz = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
this.resetButton = horz.createButton(STRINGS[20], this, 0);
horz.addStretch(10);
this.pickHandler = new com.BrasaLin.Windows.Java2D.UserEventHandler.ControlPointHandler(1);
this.pickHandler.addListener(this);
this.keyHandler = new com.BrasaLin.Windows.Java2D.UserEventHandler.PickHandler();
this.keyHandler.addListener(this);
return layout;
}
catch(Exception ex)
{
ExceptionMonitor.add(ex);
return null;
}
}

protected JComponent createEmptyPanel()
{
try
{
return new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
}
catch(Exception ex)
{
ExceptionMonitor.add(ex);
return null;
}
}

protected JComponent createInversionPanel()
{
try
{
LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
LinearLayoutWidget widget = layout.createVertical(3, STRINGS[5], 0);
widget.addComponent(this.linearRadio, 0);
widget.addComponent(this.timeRadio, 0);
widget.addComponent(this.rayRadio, 0);
this.getInteractiveLayer().initialize();
boolean valid = com.BrasaLin.Refraction.RefractionModel.getInstance().isReady();
valid = valid ? this.getInteractiveLayer().isValid() : false;
this.linearRadio.setEnabled(valid);
this.linearRadio.setSelected(valid);
this.rayRadio.setSelected(!valid);
if(com.BrasaLin.Refraction.RefractionModel.getInstance().isReady())
{
this.inversionLayout = layout.createVertical(0, STRINGS[7], 0);
GridLayoutWidget grid = this.inversionLayout.createGridLayoutWidget(3, 0);
grid.addSimple(0, new JLabel(STRINGS[43]), this.velocityField);
grid.addSimple(1, new JLabel(STRINGS[37]), this.thicknessField);
this.inversionStartButton = this.inversionLayout.createButton(STRINGS[24], this, 0);
this.inversionStopButton = this.inversionLayout.createButton(STRINGS[46], this, 0);
this.inversionLayout.addComponent(this.inversionProgress, 0);
this.inversionProgress.setMaximum(1000);
this.inversionProgress.setMinimum(0);
}
this.linearRadio.addActionListener(this);
this.timeRadio.addActionListener(this);
this.rayRadio.addActionListener(this);
this.modeGroup.add(this.linearRadio);
this.modeGroup.add(this.timeRadio);
this.modeGroup.add(this.rayRadio);
if(com.BrasaLin.Refraction.RefractionModel.getInstance().isReady())
{
this.inversionGrid = layout.createGridLayoutWidget(0, STRINGS[1], 0);
}
else
{
this.inversionGrid = layout.createGridLayoutWidget(0, 0);
}
this.binSizeCombo.addItem(STRINGS[47]);
if(com.BrasaLin.Refraction.RefractionModel.getInstance().isReady())
{
for(int row = 1; row < 11; row++)
{
int mern = 2 * row + 1;
String message = String.format(STRINGS[33], mern, mern);
this.binSizeCombo.addItem(message);
}
}
else
{
for(int row = 1; row < 11; row++)
{
int pictorial = 2 * row + 1;
String message = String.format(STRINGS[8], pictorial);
this.binSizeCombo.addItem(message);
}
}
this.binSizeCombo.setSelectedIndex(2);
this.dataColumnCombo = this.createColumnCombo();
this.inversionGrid.addSimple(0, new JLabel(STRINGS[9]), this.binSizeCombo);
this.inversionGrid.addSimple(1, new JLabel(STRINGS[30]), this.dataColumnCombo);
Tools_Widget.setEnabled(this.inversionGrid, !this.linearRadio.isSelected(), true);
layout.addStretch(10);
Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);
return layout;
}
catch(Exception ex)
{
ExceptionMonitor.add(ex);
return null;
}
}

protected ComboStringListWrapper createColumnCombo()
{
try
{
ComboStringListWrapper combo = new ComboStringListWrapper(STRINGS[27]);
ITraceTable traceTable = com.BrasaLin.Refraction.RefractionModel.getInstance().getTraceData().traceTable();
ArrayList<String> columns = traceTable.columns(STRINGS[51]);
combo.setStringArray(columns);
combo.listener().addListener(this);
return combo;
}
catch(Exception ex)
{
ExceptionMonitor.add(ex);
return null;
}
}

protected com.BrasaLin.Windows.Java2D.Paintables.TomographyLayer getInteractiveLayer()
{
try
{
return com.BrasaLin.Refraction.RefractionModel.getInstance().getTomography();
}
catch(Exception ex)
{
ExceptionMonitor.add(ex);
return null;
}
}

public void onLayerSelected(String name)
{
try
{
this.refractionModel.select(name);
}
catch(Exception ex)
{
ExceptionMonitor.add(ex);
}
}

public void onLayerDeselected(String name)
{
try
{
this.refractionModel.deselect(name);
}
catch(Exception ex)
{
ExceptionMonitor.add(ex);
}
}

public void reloadModel()
{
try
{
com.BrasaLin.Refraction.RefractionModel refraction = com.BrasaLin.Refraction.RefractionModel.getInstance();
this.refractionModel.load(refraction.getSource());
refraction.getStore().update(refraction.getSource());
}
catch(Exception ex)
{
ExceptionMonitor.add(ex);
}
}

protected com.BrasaLin.JDBC.DatabaseConnection getDatabase()
{
try
{
com.BrasaLin.Refraction.RefractionModel refraction = com.BrasaLin.Refraction.RefractionModel.getInstance();
return refraction.getDatabaseConnection();
}
catch(Exception ex)
{
ExceptionMonitor.add(ex);
return null;
}
}

protected void resetInversion()
{
try
{
this.getInteractiveLayer().reset();
this.linearRadio.setEnabled(false);
this.linearRadio.setSelected(false);
Tools_Widget.setEnabled(this.inversionGrid, !this.linearRadio.isSelected(), true);
this.rayRadio.setSelected(true);
this.refreshMap();
}
catch(Exception ex)
{
ExceptionMonitor.add(ex);
}
}

@Override
public void setPercentDone(double percent)
{
try
{
if(this.activeProgress != null)
{
System.out.println(STRINGS[22] + percent);
this.activeProgress.setValue((int) (percent * 10.0));
this.activeProgress.paintImmediately(0, 0, 777, 33);
}
}
catch(Exception ex)
{
ExceptionMonitor.add(ex);
}
}

public void setMessage(String text)
{
}

protected void runTraceProcess()
{
try
{
if(this.refractionModel.countTraces(true) < 1)
{
JOptionPane.showMessageDialog(null, STRINGS[19], "", JOptionPane.ERROR_MESSAGE);
return;
}
final String column = this.traceColumnCombo.getSelectedString();
String message = STRINGS[31] + column + STRINGS[12];
int confirm = JOptionPane.showConfirmDialog(null, message, "", 0);
if(confirm != 0)
{
return;
}
this.activeProgress = this.analysisProgress;
float smooth = (float) Tools_Widget.extractDouble(this.smoothField, 40.0, 5.0, 2000.0);
com.BrasaLin.Data.TraceTable.ColumnProcessor procedure = new com.BrasaLin.Data.TraceTable.ColumnProcessor(column, smooth, this.refractionModel);
com.BrasaLin.Refraction.RefractionModel refraction = com.BrasaLin.Refraction.RefractionModel.getInstance();
ITraceTable traceTable = refraction.getTraceData().traceTable();
procedure.execute(traceTable, this);
this.activeProgress = null;
this.analysisProgress.setValue(0);
JOptionPane.showMessageDialog(null, STRINGS[10], "", JOptionPane.INFORMATION_MESSAGE);
}
catch(Exception ex)
{
ExceptionMonitor.add(ex);
}
}

protected void runTomographyInversion()
{
try
{
this.resetInversion();
this.getInteractiveLayer().reset();
this.linearRadio.setEnabled(false);
this.linearRadio.setSelected(false);
com.BrasaLin.Windows.Java2D.Paintables.TomographyLayer tomography = this.getInteractiveLayer();
double velocity = Tools_Widget.extractDouble(this.velocityField, 5000.0, 1.0, 20000.0);
double thickness = Tools_Widget.extractDouble(this.thicknessField, 300.0, 1.0, 10000.0);
tomography.setVelocity(velocity, thickness);
this.activeProgress = this.inversionProgress;
com.BrasaLin.Data.TraceTable.TomographyScanner proc = new com.BrasaLin.Data.TraceTable.TomographyScanner(tomography);
com.BrasaLin.Refraction.RefractionModel refraction = com.BrasaLin.Refraction.RefractionModel.getInstance();
ITraceTable traceTable = refraction.getTraceData().traceTable();
proc.execute(traceTable, this);
tomography.prepare();
tomography.finish();
this.activeProgress = null;
this.linearRadio.setEnabled(tomography.isValid());
this.linearRadio.setSelected(tomography.isValid());
Tools_Widget.setEnabled(this.inversionGrid, !this.linearRadio.isSelected(), true);
this.refreshMap();
this.inversionProgress.setValue(0);
this.ensemble.clearTraces(false);
this.refreshTraces();
}
catch(Exception ex)
{
ExceptionMonitor.add(ex);
}
}

// Action Handlers
@Override
public void actionPerformed(ActionEvent evt)
{
try
{
if(evt.getSource() == this.smoothCheck || evt.getSource() == this.smoothField)
{
this.refractionModel.smoothing = Tools_Widget.extractDouble(this.smoothField, 40.0, 5.0, 2000.0);
this.refractionModel.smoothEnabled = this.smoothCheck.isSelected();
this.sideCanvas.getCanvas().refresh();
}
else if(evt.getSource() == this.computeButton)
{
this.runTraceProcess();
}
else if(evt.getSource() == this.inversionStartButton)
{
this.runTomographyInversion();
}
else if(evt.getSource() == this.linearRadio)
{
Tools_Widget.setEnabled(this.inversionGrid, !this.linearRadio.isSelected(), true);
this.refreshMap();
if(this.linearRadio.isSelected())
{
this.refractionModel.reset();
this.ensemble.clearTraces(false);
this.refreshTraces();
}
}
else if(!(evt.getSource() != this.rayRadio && evt.getSource() != this.timeRadio))
{
Tools_Widget.setEnabled(this.inversionGrid, true, true);
this.refreshMap();
}
else if(evt.getSource() == this.resetButton)
{
this.refractionModel.reset();
this.refreshTraces();
this.refreshMap();
}
}
catch(Exception ex)
{
ExceptionMonitor.add(ex);
}
}

public void handleParameterWidgetChanged(Object source)
{
}

protected void updateTomographyModel()
{
try
{
this.interactiveModel.clear();
this.interactiveModel.active = false;
for(int i = 0; i < this.modelEventSource.count; i++)
{
this.interactiveModel.addPoint(this.modelEventSource.xValues[i], this.modelEventSource.yValues[i]);
}
this.interactiveModel.addPoint(this.modelEventSource.lastX, this.modelEventSource.lastY);
this.interactiveModel.finish();
com.BrasaLin.Windows.Java2D.Canvas canvas = this.plotPanel.getCanvas();
this.plotPanel.setTitle(STRINGS[48]);
this.plotPanel.setXLabel(STRINGS[34]);
com.BrasaLin.Windows.Java2D.Paintables.GridPaintable grid = new com.BrasaLin.Windows.Java2D.Paintables.GridPaintable();
grid.horizontalLines = grid.verticalLines = true;
grid.showLabels = true;
canvas.clearPaintables();
canvas.addLayer(this.interactiveModel, 2000);
canvas.addLayer(grid, 2000);
canvas.getStyles().setLayerKind(com.BrasaLin.Windows.Java2D.ChartStyles.LayerKind.Inverted);
canvas.refresh();
}
catch(Exception ex)
{
ExceptionMonitor.add(ex);
}
}

public void handleGenericObjectListener(Object source, Object context)
{
try
{
if(source == this.modelEventSource && this.modelEventSource.ready)
{
this.updateTomographyModel();
}
else if(source == this.modelEventSource)
{
if(!this.modelEventSource.ready)
{
this.refractionModel.applyPick(this.modelEventSource.pickX, this.modelEventSource.pickY, this.modelEventSource.pickZ);
this.refractionModel.compute();
this.refreshTraces();
}
}
else
{
if(source == this.lowerLineSelector)
{
this.plotPanel.getCanvas().getStyles().setYRange(this.lowerLineSelector.getMinimum(), this.lowerLineSelector.getMaximum(), this.lowerLineSelector.getStepValue());
this.plotPanel.getCanvas().refresh();
return;
}
if(source == this.upperLineSelector)
{
this.plotPanel.getCanvas().getStyles().setXRange(this.upperLineSelector.getMinimum(), this.upperLineSelector.getMaximum(), this.upperLineSelector.getStepValue());
this.plotPanel.getCanvas().refresh();
return;
}
if(source == this.dataColumnCombo)
{
this.selectedColumn = this.dataColumnCombo.getSelectedString();
this.refreshTraces();
}
if(source == this.keyHandler)
{
if(this.keyHandler.keyCode == 82)
{
this.refractionModel.editAt(this.keyHandler.x, this.keyHandler.y);
this.refreshMap();
this.bottomCanvas.getCanvas().repaint();
if(this.refractionModel.selectedCell == null)
{
this.ensemble.clearTraces(false);
this.refreshTraces();
}
}
}
else
{
if(source == this.pickHandler)
{
this.handleMapClick();
return;
}
if(source == this.sourceLineSelector || source == this.receiverLineSelector)
{
this.refreshTraces();
}
}
}
}
catch(Exception ex)
{
ExceptionMonitor.add(ex);
}
}

public void handleMapClick()
{
try
{
this.ensemble.clearTraces(false);
this.pickedX = this.pickHandler.worldX;
this.pickedY = this.pickHandler.worldY;
if(this.rayRadio.isSelected())
{
this.refractionModel.applyCorrection(this.pickHandler.x, this.pickHandler.y, this.pickedX, this.pickedY);
this.refractionModel.compute();
this.pickedX = this.refractionModel.selectedCell.x;
this.pickedY = this.refractionModel.selectedCell.y;
this.ensemble.clearTraces(true);
com.BrasaLin.Refraction.RefractionModel.getInstance().shotTable().selectNearestSpatialPoint(this.pickedX, this.pickedY);
int index = com.BrasaLin.Refraction.RefractionModel.getInstance().shotTable().selectedShot;
com.BrasaLin.Refraction.RefractionModel.getInstance().ensemble_Shot(this.ensemble, index, false);
}
else if(com.BrasaLin.Refraction.RefractionModel.getInstance().isReady())
{
if(this.linearRadio.isSelected())
{
this.getInteractiveLayer().setFromPick(this.ensemble, this.pickHandler.x, this.pickHandler.y);
this.refractionModel.applyCorrection(this.getInteractiveLayer().xStart, this.getInteractiveLayer().xEnd, this.getInteractiveLayer().yStart, this.getInteractiveLayer().yEnd);
this.refractionModel.compute();
}
else
{
this.refractionModel.applyCorrection(this.pickHandler.x, this.pickHandler.y, this.pickedX, this.pickedY);
this.refractionModel.compute();
Grid3D_Conversion converter = com.BrasaLin.Refraction.RefractionModel.getInstance().gridConversion();
converter.setWorldLocation(this.pickHandler.worldX, this.pickHandler.worldY);
int zed = this.binSizeCombo.getSelectedIndex();
com.BrasaLin.Refraction.RefractionModel.getInstance().ensemble_Bin3D(this.ensemble, converter.inlineCoord, converter.crosslineCoord, zed, false);
}
}
else
{
this.refractionModel.applyCorrection(this.pickHandler.x, this.pickHandler.y, this.pickedX, this.pickedY);
this.refractionModel.compute();
com.BrasaLin.Math.GridModel grid = com.BrasaLin.Refraction.RefractionModel.getInstance().getGridModel();
int p = grid.indexAt(this.pickHandler.worldX, this.pickHandler.worldY);
int q = this.binSizeCombo.getSelectedIndex();
com.BrasaLin.Refraction.RefractionModel.getInstance().ensemble_Bin2D(this.ensemble, p, q, false);
}
com.BrasaLin.Windows.Java2D.Canvas canvas;
this.refreshTraces();
canvas = this.bottomCanvas.getCanvas();
canvas.refresh();
canvas.repaint();
}
catch(Exception ex)
{
ExceptionMonitor.add(ex);
}
}

protected void loadLayers()
{
try
{
backgroundLayer = com.BrasaLin.Refraction.ColumnLogger.load(STRINGS[28]);
overlayLayer = com.BrasaLin.Refraction.ColumnLogger.load(STRINGS[26]);
}
catch(Exception ex)
{
ExceptionMonitor.add(ex);
}
}

protected void refreshTraces()
{
try
{
com.BrasaLin.Windows.Java2D.Canvas canvas = this.sideCanvas.getCanvas();
canvas.clearPaintables();
canvas.clear();
if(this.ensemble.traceCount() < 1)
{
canvas.refresh();
return;
}
this.traceLayer.setEnsemble(this.ensemble);
this.traceLayer.setTitles(STRINGS[14], STRINGS[0]);
this.traceLayer.setLabel(STRINGS[41], this.selectedColumn);
this.traceLayer.pointSize = 5;
this.traceLayer.color = Color.BLACK;
this.traceLayer.symbol = Java2D_PointSymbol.Plus;
this.traceLayer.filled = false;
this.traceLayer.offset = 0.0;
canvas.addLayer(this.traceLayer, -9999);
com.BrasaLin.Windows.Java2D.Paintables.ReferenceLineLayer refraction = this.referenceLayer;
refraction.enabled = true;
refraction.xMin = -200.0;
refraction.yMin = 0.0;
refraction.visible = true;
refraction.xMax = -100.0;
refraction.yMax = 0.0;
canvas.addLayer(this.referenceLayer, -9999);
this.refractionModel.smoothing = Tools_Widget.extractDouble(this.smoothField, 40.0, 5.0, 2000.0);
this.refractionModel.smoothEnabled = this.smoothCheck.isSelected();
canvas.addLayer(this.refractionModel, com.BrasaLin.Refraction.RefractionAnalysis.Layer.Branch.ordinal());
canvas.getStyles().setXRange(this.sourceLineSelector.getMinimum(), this.sourceLineSelector.getMaximum(), this.sourceLineSelector.getStepValue());
canvas.getStyles().setYRange(this.receiverLineSelector.getMinimum(), this.receiverLineSelector.getMaximum(), this.receiverLineSelector.getStepValue());
canvas.getStyles().setLayerKind(com.BrasaLin.Windows.Java2D.ChartStyles.LayerKind.Inverted);
canvas.refresh();
canvas.clearHandlers();
canvas.redraw();
canvas.addHandler(this.modelEventSource);
}
catch(Exception ex)
{
ExceptionMonitor.add(ex);
}
}

protected void refreshMap()
{
try
{
com.BrasaLin.Windows.Java2D.Canvas canvas = this.bottomCanvas.getCanvas();
canvas.clearPaintables();
canvas.clear();
if(this.backgroundLayer != null)
{
canvas.addLayer(this.backgroundLayer, -9999);
}
if(this.overlayLayer != null)
{
canvas.addLayer(this.overlayLayer, -9999);
}
if(this.linearRadio != null && this.getInteractiveLayer() != null && this.linearRadio.isSelected() && this.getInteractiveLayer().isValid())
{
canvas.addLayer(this.getInteractiveLayer(), -9999);
}
canvas.addLayer(this.refractionModel, com.BrasaLin.Refraction.RefractionAnalysis.Layer.Map.ordinal());
canvas.getStyles().setLayerKind(com.BrasaLin.Windows.Java2D.ChartStyles.LayerKind.Basemap);
canvas.refresh();
canvas.clearHandlers();
canvas.redraw();
canvas.addHandler(this.pickHandler);
canvas.addHandler(this.keyHandler);
}
catch(Exception ex)
{
ExceptionMonitor.add(ex);
}
}

protected void ensureModelComputed()
{
try
{
if(!this.refractionModel.active)
{
return;
}
if(this.refractionModel.selectedCell.values == null)
{
this.refractionModel.setPicks(this.refractionModel.picks.length, this.refractionModel.picks, this.refractionModel.pickValues);
this.refractionModel.compute();
}
}
catch(Exception ex)
{
ExceptionMonitor.add(ex);
}
}
}
