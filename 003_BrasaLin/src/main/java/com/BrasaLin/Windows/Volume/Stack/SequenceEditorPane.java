/*
 * Builds a horizontal split pane. Its left side holds tabs with a plot canvas, its controls and a
 * sequence editor, and its right side shows the processed signal. A click on the canvas picks a
 * location and fills volumeEnsemble from the volume. updateSignal then copies that ensemble, runs
 * the sequence worker on the copy and hands the result to the signal panel, and redraw repaints
 * the canvas layers with that result. The combo, buttons, text fields and worker all call back
 * into the listener methods here, which route to redraw, refreshColumns or updateSignal. Each
 * method with a body catches its own exceptions and passes them to ExceptionMonitor instead of
 * throwing.
 */
package com.BrasaLin.Windows.Volume.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Tools.ButtonIcon;
import com.BrasaLin.Volume.VolumeData;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;
import com.BrasaLin.Windows.Java2D.Paintables.LinePlot;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ControlPointHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointerEventHandler;
import com.BrasaLin.Windows.Shared.LayerPanel;
import com.BrasaLin.Windows.Signal.SignalPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class SequenceEditorPane extends JSplitPane implements ActionListener, GenericObjectListener.Listener, ItemListener {  
  
  /**
   * The steps run in this order because createSequencePane builds the control panel, which creates
   * columnCombo. refreshColumns reads that combo, so it must come after setLeftComponent. Instance
   * field initializers have already run before this body, so the canvas, handlers and text fields
   * exist.
   */
  public SequenceEditorPane(VolumeData volume_) {  
    super(JSplitPane.HORIZONTAL_SPLIT);
    
    try {
      volume = volume_;
      
      setLeftComponent(createSequencePane());
      setRightComponent(createRightPane());
      
      // This panel listens to both handlers, but only mouseHandler events trigger work.
      // pointerHandler just supplies the x and y coordinates that are read during that work.
      pointerHandler.addListener(this);
      mouseHandler.addListener(this);
                  
      registerListeners();
      refreshColumns();
    } catch(Exception ex) { ExceptionMonitor.add(ex); }
  }
  
  /**
   * Returns null if construction fails, after reporting the exception, so the split pane would get
   * a null right component.
   */
  protected JComponent createRightPane() {
    try {
      JTabbedPane tabs = new JTabbedPane();
      
      signalPanel = new SignalPanel();
      tabs.addTab(strings[2], signalPanel);
      
      return tabs;
    } catch(Exception ex) { ExceptionMonitor.add(ex); }
    return null;
  }
  /**
   * Lays out the text fields and checkbox in a grid, then the column combo and two buttons, with
   * the canvas added last. The font shrink is applied before the canvas is added, so it does not
   * reach the canvas.
   */
  protected JComponent createControlPanel() {
    try {
      LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);
      
      int row = 0;
      
      GridLayoutWidget controlPanel = layout.createGridLayoutWidget(0, strings[5], 0);
        controlPanel.addSimple(row++, new JLabel(strings[9]), sizeField);
        controlPanel.addSimple(row++,          new JLabel(strings[12]), spacingField);
        controlPanel.addSimple(row++,          new JLabel(" "), interpolateBox);
        // All three controls send ActionEvents to actionPerformed, which reruns updateSignal. The
        // text fields fire on Enter, not on every keystroke.
        spacingField.addActionListener(this);
        sizeField.addActionListener(this);
        interpolateBox.addActionListener(this);
        
      // columnCombo is created here rather than at its field declaration, so anything that reads
      // it must run after this method.
      columnCombo = new ComboStringListWrapper();
      columnCombo.listener().addListener(this);
        
      LinearLayoutWidget row2 = layout.createHorizontal(0, strings[13], 0);
      row2.addComponent(columnCombo, 10);

      
        row2 = layout.createHorizontal(0, null, 0);
      refreshButton = row2.createButton(strings[6], this, 10);
      redrawButton  = row2.createButton(strings[10], this, 10);
        
      Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);
      
      layout.addComponent(canvas, 10);
      canvas.setInteractive(true);
      
      return layout;
    } catch(Exception ex) { ExceptionMonitor.add(ex); }
    return null;
  }
  /**
   * Creates the sequence worker first, then calls createControlPanel for the first tab. The result
   * is the shared tabs field, so calling this twice would add the panels again.
   */
  protected JComponent createSequencePane() {
    try {
      
      sequenceWidget = new SequenceWidget(strings[0],EnsembleWorker_Sequence.SequenceType.Interactive);
      // The worker obtained here is the one updateSignal runs. This panel registers as its
      // listener so that edits in the sequence widget can recompute the signal.
      sequenceWorker = sequenceWidget.syncAndGetWorker();
      sequenceWorker.addListener(this);
      
      tabs.addPanel(ButtonIcon.Basemap,  createControlPanel(), strings[4]);
      tabs.addPanel(ButtonIcon.Sequence, sequenceWidget,       strings[8]);
      tabs.setPreferredSize(new  Dimension(300, 500));
      
      return tabs;
    } catch(Exception ex) { ExceptionMonitor.add(ex); }
    return null;
  }
  
  /**
   * Reloads the column names from the volume's table into the combo and then redraws, so the
   * plotted column follows the current selection.
   */
  protected void refreshColumns() {
    try {
      ArrayList<String> list = volume.getTable().column_listOfNames();
      columnCombo.setStringArray(list);
      redraw();
    } catch(Exception ex) { ExceptionMonitor.add(ex); }
  }    
  /**
   * Clears the canvas handlers before adding them back. Calling this repeatedly therefore does not
   * stack duplicate handlers.
   */
  protected void registerListeners() {
    try {
      Canvas plotCanvas = canvas.getCanvas();
      plotCanvas.clearHandlers();
      plotCanvas.addHandler(pointerHandler);
      plotCanvas.addHandler(mouseHandler);
      plotCanvas.enableHandlers();
    } catch(Exception ex) { ExceptionMonitor.add(ex); }
  }
  /**
   * Rebuilds every canvas layer from scratch. The steps are: clear, add the volume geometry (only
   * for supported data), add the point plot of the selected column, add the result ensemble, then
   * refresh and repaint.
   */
  protected void redraw() {
    try {
      Canvas plotCanvas = canvas.getCanvas();
      plotCanvas.clear();
      // clearHandlers removes interaction, so the registerListeners call at the end is required.
      // Without it, clicks stop working after the first redraw.
      plotCanvas.clearHandlers();
      
      if (volume.isDataTypeSupported()) plotCanvas.addPaintable(volume.getGeometry(), -9999);
            
      String whichColumn = columnCombo.getSelectedString();
      
      LinePlot points = new LinePlot();
      points.symbol = Java2D_PointSymbol.FilledOval;
      points.symbolSize = 3;
      points.filled = true;
      points.setTable(volume.getTable());
      points.setColumn(whichColumn);
      points.setXLabel(strings[11]);
      points.setYLabel(strings[14]);
      plotCanvas.addPaintable(points, -9999);
      
      // Reuses one paintable and points it at the latest resultEnsemble, which updateSignal may
      // have replaced since the last redraw.
      ensemblePaintable.ensemble = resultEnsemble;
      ensemblePaintable.visible = true;
      plotCanvas.addPaintable(ensemblePaintable, -9999);
      
      plotCanvas.getStyles().setLayerKind(ChartStyles.LayerKind.Basemap);
      
      plotCanvas.refresh();
      plotCanvas.repaint();
      
      registerListeners();
    } catch(Exception ex) { ExceptionMonitor.add(ex); }
  }
  
  @Override
  public void itemStateChanged(ItemEvent e) {  }
    
  /**
   * Fills volumeEnsemble from a trace/time pair and recomputes the signal before repainting. The
   * repaint happens last so the canvas shows the new result.
   */
  protected void applyEdit(int cdpX, int cdpY) {
    try {
      volume.populateEnsembleByPair(volumeEnsemble, cdpX, cdpY, true);
      updateSignal(true);
      redraw();
    } catch(Exception ex) { ExceptionMonitor.add(ex); }
  }
  /**
   * Does the same as applyEdit, but selects the data by a single index from getValueAt. This path
   * is used when the volume's data type is not supported for geometry.
   */
  protected void applyEditAt(int wellIndex) {
    try {
      volume.populateEnsembleByTrace(volumeEnsemble, wellIndex, true);
      updateSignal(true);
      redraw();
    } catch(Exception ex) { ExceptionMonitor.add(ex); }
  }
  
  protected void updateSignal(boolean doRun) {
    try {
      // The worker runs on copyEnsemble, not on volumeEnsemble. This keeps the ensemble loaded
      // from the volume separate from the processed output.
      volumeEnsemble.copyToOtherEnsemble(copyEnsemble);
      resultEnsemble = sequenceWorker.work(copyEnsemble);

      // The text field values are read again on every call, so a changed value takes effect at the
      // next update even if Enter was not pressed.
      signalPanel.windowSize = (float) Tools_Widget.extractDouble(sizeField,    64.0, 16.0, 2000.0);
      signalPanel.stepSize   = (float) Tools_Widget.extractDouble(spacingField,  8.0,  8.0, 2000.0);
      signalPanel.showMarkers = interpolateBox.isSelected();
      
      signalPanel.setEnsemble(resultEnsemble);
    } catch(Exception ex) { ExceptionMonitor.add(ex); }
  } 
  
  @Override
  public void handleGenericObjectListener(Object source, Object info) {
    try {
      // A combo change only redraws, because the selected column affects the point plot and not
      // the ensemble.
      if (source == columnCombo) {
        redraw();
        return;
      }
      if (source == mouseHandler) {
        // The same isDataTypeSupported check as in redraw decides how the click is interpreted. A
        // supported volume maps the pointer to a trace and a time. Otherwise, one value at the
        // pointer is used as an index.
        if (volume.isDataTypeSupported()) {
          int cdpX = volume.getGeometry().getTraceAt(pointerHandler.x, pointerHandler.y);
          int cdpY = volume.getGeometry().getTimeAt(pointerHandler.x, pointerHandler.y);
          
          // The message is formatted before the edit runs but shown only after it, so the status
          // reflects the location just applied.
          String msg = String.format(strings[7], cdpX, cdpY);
            applyEdit(cdpX, cdpY);
            statusLabel.setText(msg);
        } else {
          int wellIndex = volume.getValueAt(pointerHandler.x, pointerHandler.y);
          
          String msg = String.format(strings[1], wellIndex);
          applyEditAt(wellIndex);
          statusLabel.setText(msg);
        }
      } 
      if (source == pointerHandler) {
      }
      
      if (source == sequenceWorker) {
        // Worker notifications recompute the signal only when its state reports a change. This
        // path does not redraw the canvas.
        if (sequenceWorker.state.changed) updateSignal(false);
      }
    } catch(Exception e2) { ExceptionMonitor.add(e2); }
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    try {            
      // Checkbox and text field events recompute the signal. The refresh button reloads column
      // names, which also redraws, and the redraw button only repaints.
      if ((e.getSource() == interpolateBox)
        ) updateSignal(true);
      
      else if ((e.getSource() == sizeField) || (e.getSource() == spacingField)
        ) updateSignal(true);
      
      else if (e.getSource() == refreshButton) refreshColumns();
      else if (e.getSource() == redrawButton)  redraw();
    } catch(Exception ex) { ExceptionMonitor.add(ex); }
  }
  
  /**
   * Set once in the constructor. Every method reads it without a null check, relying on the
   * exception handlers.
   */
  protected VolumeData volume;
  
  protected LayerPanel tabs = new LayerPanel();
  
  protected SequenceWidget sequenceWidget;
  protected SignalPanel signalPanel;
  protected EnsembleWorker_Sequence sequenceWorker;
  
  /**
   * The PlotPanel wraps the Canvas that redraw and registerListeners work on through getCanvas.
   */
  protected PlotPanel canvas = new PlotPanel(true);
  protected JLabel statusLabel = new JLabel(" ");
  
  protected ControlPointHandler mouseHandler = new ControlPointHandler(1);
  protected PointerEventHandler pointerHandler = new PointerEventHandler();
  
  /**
   * This field reads strings at instance creation. That is valid because the static initializer
   * below has finished before any instance exists, even though it appears later in the file.
   */
  protected JCheckBox interpolateBox = new JCheckBox(strings[15]);
                      
  protected JTextField sizeField    = new JTextField(strings[3]); 
  protected JTextField spacingField = new JTextField("");
  
  protected ComboStringListWrapper columnCombo;
  
  protected JButton refreshButton;
  protected JButton redrawButton;
  
  public EnsemblePaintable ensemblePaintable = new EnsemblePaintable();
  
  /**
   * These three ensembles form the stages of one pipeline. volumeEnsemble is filled from the
   * volume, copyEnsemble is a copy given to the worker, and resultEnsemble is the worker output
   * shown in both panels.
   */
  public Ensemble  volumeEnsemble = new Ensemble();
  public Ensemble   copyEnsemble  = new Ensemble();
  public Ensemble resultEnsemble  = new Ensemble();
  
  private static final String[] strings;
  // Decodes the packed string table: each segment is XOR-ed with a seed and a 7-step key cycle
  static {
    // Sixteen slots are pre-filled with empty strings, so any index left unfilled still yields a
    // non-null value.
    String[] decoded = new String[16];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    // The first segment length is fixed. After each segment, the character at the next position
    // gives the following segment's length.
    char segmentLength = (char) 17;
    int pos = -1;
    outer:
    while(true){
      int seed = 67;
      pos++;
      // When fewer characters remain than the segment length, the table is published as filled so
      // far and the loop ends.
      if(pos + segmentLength > packedLength){ strings = decoded; break outer; }
      String segment = packed.substring(pos, pos + segmentLength);
      int mode = -1;
      while(true){
        char[] chars = segment.toCharArray();
        for(int j = 0; j < chars.length; j++){
          int key;
          switch(j % 7){
            case 0: key = 76; break;
            case 1: key = 109; break;
            case 2: key = 61; break;
            case 3: key = 29; break;
            case 4: key = 125; break;
            case 5: key = 58; break;
            default: key = 13; break;
          }
          chars[j] = (char) (chars[j] ^ (seed ^ key));
        }
        String value = new String(chars).intern();
        // The first pass uses mode -1 and takes the default branch. Passes after that use mode 0
        // and stop once the packed text runs out.
        switch(mode){
          case 0:
            decoded[count++] = value;
            if((pos += segmentLength) < packedLength){
              segmentLength = packed.charAt(pos);
              break;
            }
            strings = decoded;
            break outer;
          default:
            decoded[count++] = value;
            if((pos += segmentLength) < packedLength){
              segmentLength = packed.charAt(pos);
              continue outer;
            }
            packed = "";
            packedLength = "".length();
            segmentLength = (char) 4;
            pos = -1;
            break;
        }
        // Later segments use a different seed from the first one, while the seven-step key cycle
        // stays the same.
        seed = 10;
        pos++;
        if(pos + segmentLength > packedLength){ strings = decoded; break outer; }
        segment = packed.substring(pos, pos + segmentLength);
        mode = 0;
      }
    }
  }
  
}
