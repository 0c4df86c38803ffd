/*
 * Builds a horizontal split view of a volume, with tabs on the left (sequence, ensemble options,
 * stack diagram and, when the volume's data type is supported, a map with selectors) and one
 * ensemble display slot per page on the right. Loading starts at a ModeSelector or a map click and
 * goes through loadSlot, which fills a slot's source ensemble from the volume. It then goes to
 * processSlot, which copies that ensemble, may run the shared sequence worker on the copy, and
 * shows the result. The panel listens to the selectors, map handlers, diagram, scale control,
 * worker and slots, and handleGenericObjectListener dispatches on which object sent each event.
 * The filters and slots lists share indexes, so selector i drives slot i.
 */
package com.BrasaLin.Windows.Volume.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Tools.ButtonIcon;
import com.BrasaLin.Volume.VolumeData;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOperation;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ControlPointHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointerEventHandler;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.RangeChart;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Shared.LayerPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

// view of a volume as a stack of ensemble images
public class StackVolumePanel extends JSplitPane 
	       implements GenericObjectListener.Listener, ItemListener, ActionListener, EnsembleOperation.Listener
  // ====================================================================================
{
  /**
   * Number of slots, and of selectors when the control panel is built. The constructor sets it to
   * 2 for a supported data type and 1 otherwise. It must be set before either create method runs,
   * because both loop on it.
   */
  protected int pageCount = 2;
  
  protected VolumeData volume;
  protected LayerPanel tabPanel = new LayerPanel();
  protected SequenceWidget sequence;
  protected EnsembleOptionsWidget ensembleWidget;
  protected VolumeStackWidget diagram;
  protected EnsembleWorker_Sequence worker;

  protected PlotPanel canvas = new PlotPanel(false);
  protected JLabel statusLabel = new JLabel(" ");
  protected ControlPointHandler pointerHandler = new ControlPointHandler(1);
  protected PointerEventHandler cursorHandler = new PointerEventHandler();
  protected RangeChart scaleControl;
  /**
   * Display slots, in the same order as filters. When the data type is unsupported this holds one
   * slot and filters stays empty.
   */
  protected ArrayList<EnsembleSlot> slots = new ArrayList<EnsembleSlot>();
  /**
   * One selector per slot, created only inside createControlPanel, so it is filled only for a
   * supported data type.
   */
  protected ArrayList<ModeSelector> filters = new ArrayList<ModeSelector>();

  /**
   * Static, so one value is shared by every panel instance. The static initializer sets it to 0.
   */
  private static int flowFlag;
  private static final String[] LABELS;

  /**
   * Each decode call returns the next free index, so the second call appends its entries after the
   * first call's. Arrays.fill leaves any entry that no chunk reaches as a non-null string.
   */
  static
  {
    setFlowFlag(0);
    String[] texts = new String[15];
    java.util.Arrays.fill(texts, "");
    int count = decode("", 15, 91, texts, 0);
    decode("", 21, 12, texts, count);
    LABELS = texts;
  }
  
// --------------------------------------------------------------------------------------------

  public StackVolumePanel(VolumeData vol)
  // --------------------------------------------------------------------------------------------
  {
    // The left side holds the tab panel and the right side holds the stacked slots.
    super(JSplitPane.HORIZONTAL_SPLIT);
    try
    {
      volume = vol;
      if (volume.isDataTypeSupported())
        pageCount = 2;
      else
        pageCount = 1;
        
      // The left pane must be built first. createLeftPane creates the ensembleWidget that every
      // EnsembleSlot constructor hands to setOptionsWidget, and it also creates the worker and
      // diagram that processSlot uses.
      setLeftComponent(createLeftPane());
      setRightComponent(createSlotPane());
      // This runs after the slots exist so that their paintables are put on the map.
      redraw();
      
      // Registration happens before attachHandlers so that the handlers already report to this
      // panel once they are installed on the canvas.
      cursorHandler.addListener(this);
      pointerHandler.addListener(this);
      attachHandlers();

      // With no map or selectors, nothing else would ever fill a slot. The whole volume is loaded
      // into slot 0 and processed with mode true, which sorts the traces and resets the zoom.
      if (!volume.isDataTypeSupported())
      {
        // without a map, load and show the first slot directly
        Ensemble ens = slots.get(0).sourceEnsemble;
        volume.populateEnsembleAll(ens, true);
        processSlot(0, true);
      }    
    }
    catch (Exception e) { ExceptionMonitor.add(e); }
  }

// --------------------------------------------------------------------------------------------

  protected JComponent createEnsemblePanel()
  // --------------------------------------------------------------------------------------------
  {
    // Returns null if building fails, after reporting the exception to ExceptionMonitor.
    try
    {
      LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
      ensembleWidget = new EnsembleOptionsWidget(LABELS[13]);
      panel.addComponent(ensembleWidget, 0);
      // The stretch takes up the leftover height so the options widget stays at the top.
      panel.addStretch(10);
      return panel;
    }
    catch (Exception e) { ExceptionMonitor.add(e); }
    return null;
  }

// --------------------------------------------------------------------------------------------

  protected JComponent createControlPanel()
  // --------------------------------------------------------------------------------------------
  {
    try
    {
      LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
      for (int slotno = 0; slotno < pageCount; ++slotno)
      {
        // Titles are numbered from 1. Slot index 0 is formatted with 1.
        String title = String.format(LABELS[4], slotno+1);
        ModeSelector modeSelector = new ModeSelector(title);
        // The panel hears every selector through its broadcaster, and the handler tells selectors
        // apart by object identity.
        modeSelector.getBroadcaster().addListener(this);
        filters.add(modeSelector);
        panel.addComponent(modeSelector, 0);
      }
      
      scaleControl = new RangeChart(LABELS[3], LABELS[14]);
      scaleControl.listeners().addListener(this);
      // The chart starts at 250 to 600. Moving it broadcasts to this panel, and the handler
      // applies the new range to every slot's Y axis.
      scaleControl.setRange(250.0, 600.0);
      panel.addComponent(scaleControl, 0);

      // This call runs before the status label and canvas are added to the panel.
      Tools_FontChanger.changeSizeOfFont(panel, -2, null, true); 
      panel.addComponent(statusLabel, 0);
      statusLabel.setBorder(BorderFactory.createRaisedBevelBorder());
      statusLabel.setForeground(Color.blue);    
    
      // The weight of 10 lets the map canvas take the stretch, while the controls above it keep
      // their natural height.
      panel.addComponent(canvas, 10);
      canvas.setToolbarVisible(false);

      
      panel.setPreferredSize(new Dimension(300,1200));
      panel.setMaximumSize(new Dimension(300,1200));
      return panel;    
      
    }
    catch (Exception e) { ExceptionMonitor.add(e); }
    return null;
  }

// --------------------------------------------------------------------------------------------

  protected JComponent createLeftPane()
  // --------------------------------------------------------------------------------------------
  {
    try
    {
      // The worker is taken from the sequence widget, so edits made in the Sequence tab change
      // what processSlot applies. Listening to it lets a change in the worker's state reprocess
      // the slots.
      sequence = new SequenceWidget(LABELS[1], EnsembleWorker_Sequence.SequenceType.Interactive);
      worker = sequence.syncAndGetWorker();
      worker.addListener(this);      
      diagram = new VolumeStackWidget();
      diagram.listener().addListener(this);
      
      // The map tab is added only for a supported data type, matching the early returns in
      // attachHandlers, redraw and loadSlot.
      if (volume.isDataTypeSupported())
        tabPanel.addPanel(ButtonIcon.Basemap, createControlPanel(), LABELS[9]);
      tabPanel.addPanel(ButtonIcon.Sequence, sequence, LABELS[5]);
      tabPanel.addPanel(ButtonIcon.Wiggle, createEnsemblePanel(), LABELS[0]);
      tabPanel.addPanel(ButtonIcon.Diagram, diagram, LABELS[7]);
      tabPanel.setPreferredSize(new Dimension(300,500));
      return tabPanel;
    }
    catch (Exception e) { ExceptionMonitor.add(e); }
    return null;
  }

// --------------------------------------------------------------------------------------------

  protected JComponent createSlotPane()
  // --------------------------------------------------------------------------------------------
  {
    try
    {
      // Every slot gets the same weight, so the slots share the height equally.
      LinearLayoutWidget panel = LinearLayoutWidget.vert(5, null);
      for (int slotno = 0; slotno < pageCount; ++slotno)
      {
        EnsembleSlot slot = new EnsembleSlot();
        slot.addListener(this);
        panel.addComponent(slot, 10);
        slots.add(slot);
      }
      return panel;
    }
    catch (Exception e) { ExceptionMonitor.add(e); }
    return null;
  }

// --------------------------------------------------------------------------------------------

  @Override
  public void onSequenceChanged(EnsembleOperation r, int index, boolean horizontal)
  // --------------------------------------------------------------------------------------------
  {
    try
    {
      redraw();
    }
    catch (Exception e) { ExceptionMonitor.add(e); }
  }

 // --------------------------------------------------------------------------------------------

  protected void attachHandlers()
  // --------------------------------------------------------------------------------------------
  {
    try
    {
      // Without a supported data type the map canvas is never shown, so no handlers are installed.
      if (!volume.isDataTypeSupported())
        return;
    
      Canvas plot = canvas.getCanvas();
      // Clearing first keeps repeated calls (redraw calls this every time) from stacking duplicate
      // handlers on the canvas.
      plot.clearHandlers();
      plot.addHandler(cursorHandler);
      plot.addHandler(pointerHandler);
      plot.enableHandlers();
    }
    catch (Exception e) { ExceptionMonitor.add(e); }
  }
    
  // --------------------------------------------------------------------------------------------

  protected void redraw()
  // --------------------------------------------------------------------------------------------
  {
    try
    {
      if (!volume.isDataTypeSupported())
        return;

      Canvas plot = canvas.getCanvas();
      // The geometry and slot layers are rebuilt from nothing on each redraw, so stale paintables
      // do not pile up.
      plot.clearPaintables();

      // basemap
      plot.clearHandlers();
      plot.addPaintable(volume.getGeometry(), -9999);
      
      for (EnsembleSlot slot : slots) {
        // The paintable takes whichever working ensemble the slot holds when redraw runs.
        // processSlot does not call redraw.
        slot.diagramData.ensemble = slot.workingEnsemble;
        plot.addPaintable(slot.diagramData, -9999);
      }
      // The canvas styles are set to the basemap layer kind before refresh and repaint run.
      plot.getStyles().setLayerKind(ChartStyles.LayerKind.Basemap);
      plot.refresh();

      plot.repaint();
      attachHandlers();
    }
    catch (Exception e) { ExceptionMonitor.add(e); }
  }
    
  // --------------------------------------------------------------------------------------------

  protected void loadSlot(int which)
  // --------------------------------------------------------------------------------------------
  {
    try
    {
      // Needs the filters list, which is empty when the data type is unsupported, so it stops
      // early in that case.
      if (!volume.isDataTypeSupported())
        return;
      
      EnsembleSlot slot = slots.get(which);
      // The selector's current mode and spinner value are copied into the slot, where they stay
      // until the next load.
      slot.mode = filters.get(which).getMode();
      slot.spinValue = filters.get(which).getValue();
      Ensemble ens = slot.sourceEnsemble;
      
      // The mode string picks how the volume fills the source ensemble. LABELS[12] uses
      // populateEnsembleByNumber and any other mode uses populateEnsembleByGroup, both with the
      // spinner value.
      if (slot.mode.equals(LABELS[12]))
        volume.populateEnsembleByNumber(ens, slot.spinValue, true);
      else
        volume.populateEnsembleByGroup(ens, slot.spinValue, true);

      // Mode true is passed because fresh data needs its traces sorted and its zoom reset.
      processSlot(which, true);
    }
    catch (Exception e) { ExceptionMonitor.add(e); }
  }
  
  // --------------------------------------------------------------------------------------------
  
  protected void updateDiagram()
  // --------------------------------------------------------------------------------------------
  {
    try
    {
      for (EnsembleSlot slot : slots)
      {
        // Each slot's working ensemble gets its headers updated with LABELS[6] and the slot is
        // then redrawn. This is the path taken when the diagram reports a model selection.
        diagram.updateEnsembleHeaders(slot.workingEnsemble, LABELS[6]);
        slot.refresh();
      }
  
    }
    catch (Exception e) { ExceptionMonitor.add(e); }    
  }
  
  // --------------------------------------------------------------------------------------------

  protected void processSlot(int which, boolean mode)
  // --------------------------------------------------------------------------------------------
  {
    try
    {
      // Runs the shown processing path for slot which. The caller must pass an index that exists
      // in slots.
      EnsembleSlot slot = slots.get(which);
      
      // protect against data contamination when drawing ensembles
      // (copy from source before applying processing to keep filter
      // effects from being applied to data repeatedly)
      slot.sourceEnsemble.copyToOtherEnsemble(slot.copyEnsemble);

      // With a supported data type, the selector's checkbox decides whether the worker runs.
      // Otherwise there is no selector and the worker always runs. When the checkbox is cleared,
      // workingEnsemble becomes copyEnsemble itself, so the next processSlot overwrites what is
      // shown in place.
      if (volume.isDataTypeSupported())
      {
        if (filters.get(which).isProcessingEnabled())
          slot.workingEnsemble = worker.work(slot.copyEnsemble);
        else 
          slot.workingEnsemble = slot.copyEnsemble;
      }
      else
        slot.workingEnsemble = worker.work(slot.copyEnsemble);

      // processSlot updates headers with LABELS[10], while updateDiagram uses LABELS[6] for the
      // same call.
      diagram.updateEnsembleHeaders(slot.workingEnsemble, LABELS[10]);
      slot.setEnsemble(0, slot.workingEnsemble);
      // Callers that loaded new data (loadSlot and the constructor) pass true to sort and reset
      // the zoom. Reprocessing passes false, which only refreshes the slot and does not sort or
      // reset the zoom.
      if (mode) 
      {
        slot.sortTraces(); 
        slot.resetZoom(); 
      }
      else
        slot.refresh();
    }
    catch (Exception e) { ExceptionMonitor.add(e); }
  }

  // --------------------------------------------------------------------------------------------

  public void actionPerformed(ActionEvent e)
  // --------------------------------------------------------------------------------------------
  {
  }
  
  // --------------------------------------------------------------------------------------------

  public void itemStateChanged(ItemEvent e)
  // --------------------------------------------------------------------------------------------
  {
  }

  // --------------------------------------------------------------------------------------------

  public void handleGenericObjectListener(Object src, Object data)
  // --------------------------------------------------------------------------------------------
  {
    // Dispatch depends on the identity of the source object. Each branch compares src against a
    // different object, so at most one of them matches one event.
    try
    {
      // handle update in a control for an ensemble loaded from a source 
      for (int i = 0; i < filters.size(); ++i)
      {
        // A selector message other than LABELS[8] or LABELS[11] is ignored and control falls
        // through to the later checks, none of which match a selector.
        if (src == filters.get(i)
        )
        {
          String msg = (String) data;
          if (msg.equalsIgnoreCase(LABELS[8]))
          {
            // A reload through loadSlot refills the source ensemble from the volume with the
            // selector's current mode and value.
            loadSlot(i);
            return;
          }
          if (msg.equalsIgnoreCase(LABELS[11]))
          {
            // Reprocessing runs the worker again on the data already loaded, without reading the
            // volume.
            processSlot(i, false);
            return;
          }
        }
      }

      // handle model selection
      if (src == diagram)
      {
          updateDiagram();
          return;
      }

      // move the selectors to the map position and reload the slots
      if (src == pointerHandler)
      {
        // The clicked map point is converted to a trace and a time. setValue gives the trace to
        // selectors in mode index 0 and the time to the others. The updating flag keeps those
        // selectors from broadcasting, so every slot is reloaded explicitly afterwards.
        int trace = volume.getGeometry().getTraceAt(pointerHandler.x, pointerHandler.y);
        int time  = volume.getGeometry().getTimeAt(pointerHandler.x, pointerHandler.y);
        for (ModeSelector selector : filters)
          selector.setValue(trace, time);
        for (int i = 0; i < filters.size(); ++i)
          loadSlot(i);
      }

      // report the map position in the status label
      if (src == cursorHandler)
      {
        // Hovering only updates the text and loads nothing. LABELS[2] is formatted with the trace
        // and then the time.
        int trace = volume.getGeometry().getTraceAt(cursorHandler.x, cursorHandler.y);
        int time  = volume.getGeometry().getTimeAt(cursorHandler.x, cursorHandler.y);
        String msg = String.format(LABELS[2], trace, time);
        statusLabel.setText(msg);
        return;
      }
      
      // apply the scale control to every slot
      if (src == scaleControl)
      {
        // All slots get the same minimum and maximum from the chart and are refreshed, so their
        // vertical scales stay matched.
        for (EnsembleOperation er : slots)
          { er.setYAxisRange(true, scaleControl.getMinimum(), scaleControl.getMaximum()); er.refresh(); }
      }
     
      // reprocess when the sequence worker reports a change
      if (src == worker) { if (worker.state.changed) {
        
          // Every slot is reprocessed with mode false, so the new sequence is applied and each
          // slot is refreshed without sorting or a zoom reset.
          for (int i = 0; i < slots.size(); ++i)
            processSlot(i, false);
      } }
    }
    catch (Exception e) { ExceptionMonitor.add(e); }
}
  
  // --------------------------------------------------------------------------------------------

  public static void setFlowFlag(int flag)
  {
    flowFlag = flag;
  }

  public static int getFlowFlag()
  {
    return flowFlag;
  }

  /**
   * With the static initializer setting the flag to 0, this returns 62 until setFlowFlag is called
   * with a non-zero value, after which it returns 0.
   */
  public static int getFlowCheck()
  {
    if (getFlowFlag() == 0)
      return 62;
    return 0;
  }

  // --------------------------------------------------------------------------------------------

  // decodes length-prefixed chunks of an encoded text into target, starting at count
  private static int decode(String encoded, int length, int key, String[] target, int count)
  {
    // Reads chunks one after another. The first chunk's length comes from the length parameter,
    // and each later chunk's length is the char code that follows the previous chunk. Each char is
    // XORed with key ^ mask, and the mask cycles through seven values by the char's position in
    // its chunk. For example, with key 91, position 0 and position 7 both use 91 ^ 24 = 67. target
    // needs room for every chunk, because count grows by one per chunk.
    int pos = 0;
    while (true)
    {
      // A chunk that would run past the end is not stored, and the count so far is returned.
      if (pos + length > encoded.length()) return count;
      char[] chars = encoded.substring(pos, pos + length).toCharArray();
      for (int i = 0; i < chars.length; ++i)
      {
        int mask;
        switch (i % 7)
        {
          case 0: mask = 24; break;
          case 1: mask = 54; break;
          case 2: mask = 9; break;
          case 3: mask = 105; break;
          case 4: mask = 52; break;
          case 5: mask = 104; break;
          default: mask = 33; break;
        }
        chars[i] = (char) (chars[i] ^ (key ^ mask));
      }
      // Interning lets equal results share one String instance.
      target[count++] = new String(chars).intern();
      pos += length;
      // The text ended exactly at the end of a chunk, so no length char follows.
      if (pos >= encoded.length())
        return count;
      length = encoded.charAt(pos);
      pos++;
    }
  }

  // ====================================================================================
  
  protected class EnsembleSlot extends EnsembleOperation
  // ====================================================================================
  {
    /**
     * sourceEnsemble is filled by the volume. copyEnsemble is refilled from the source before
     * every processing pass. workingEnsemble is what the slot shows: either the worker's result or
     * copyEnsemble itself.
     */
    public Ensemble sourceEnsemble = new Ensemble();
    public Ensemble copyEnsemble = new Ensemble();
    public Ensemble workingEnsemble = new Ensemble();
    /**
     * This paintable is the slot's layer on the map, and redraw points it at the working ensemble.
     */
    public EnsemblePaintable diagramData = new EnsemblePaintable();
    /**
     * The default mode, which loadSlot replaces with the selector's selected item.
     */
    public String mode = SLOT_LABELS[3];
    public int spinValue = 1;

    private static final String[] SLOT_LABELS;

    /**
     * Fills four entries with the same chained-chunk scheme as the outer decode, using this
     * class's own mask cycle.
     */
    static
    {
      String[] texts = new String[4];
      java.util.Arrays.fill(texts, "");
      int count = decode("", 5, 93, texts, 0);
      decode("", 6, 89, texts, count);
      SLOT_LABELS = texts;
    }
      
    public EnsembleSlot()
    // --------------------------------------------------------------------------------------------
    {
      super(1);
      try
      {
        // Axis setup depends on whether the RefractionModel singleton is ready. When ready, it
        // uses layout 0, axis types (0,1) and label 1. Otherwise it uses layout 1, axis types
        // (0,0) and label 0. Label 2 is used in both cases.
        if (RefractionModel.getInstance().isReady())
        {
          layoutMode = 0;
          setAxisTypes(0, 1);
          setAxisLabels(0, 0, SLOT_LABELS[1], SLOT_LABELS[2]);
        }
        else
        {
          layoutMode = 1;
          setAxisTypes(0, 0);
          setAxisLabels(0, 0, SLOT_LABELS[0], SLOT_LABELS[2]);
        }

        interactive = true;
        titleVisible = false;
        // Reads the outer ensembleWidget field, which createLeftPane has already set when the
        // constructor builds the left pane first.
        setOptionsWidget(ensembleWidget);
      }
      catch (Exception e) { ExceptionMonitor.add(e); }
    }

    // decodes length-prefixed chunks of an encoded text into target, starting at count
    private static int decode(String encoded, int length, int key, String[] target, int count)
    {
      // Same chunk layout as the outer decode, with a different mask cycle. For example, with key
      // 93, position 0 uses 93 ^ 9 = 84.
      int pos = 0;
      while (true)
      {
        if (pos + length > encoded.length()) return count;
        char[] chars = encoded.substring(pos, pos + length).toCharArray();
        for (int i = 0; i < chars.length; ++i)
        {
          int mask;
          switch (i % 7)
          {
            case 0: mask = 9; break;
            case 1: mask = 78; break;
            case 2: mask = 87; break;
            case 3: mask = 93; break;
            case 4: mask = 7; break;
            case 5: mask = 36; break;
            default: mask = 47; break;
          }
          chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        target[count++] = new String(chars).intern();
        pos += length;
        if (pos >= encoded.length())
          return count;
        length = encoded.charAt(pos);
        pos++;
      }
    }
    
  }
  
  // ====================================================================================

  protected class ModeSelector extends LinearLayoutWidget
     implements ItemListener, ChangeListener, ActionListener
  // ====================================================================================
  {
    /**
     * Static copies of selector labels, set in the static block. itemStateChanged broadcasts
     * modeOption when the combo box changes.
     */
    public static final String modeOption;
    public static final String rangeOption;
    
    public GenericObjectListener getBroadcaster() { return broadcaster; }
    protected GenericObjectListener broadcaster = new GenericObjectListener();
    
    protected JComboBox<String> modeBox = new JComboBox<String>();
    protected JSpinner valueSpinner = new JSpinner();
    protected JCheckBox enableBox;
    /**
     * Starts true so the spinner change events fired while the selector is being built are
     * ignored. refreshRange, called at the end of the constructor, clears it.
     */
    protected boolean updating = true;
    /**
     * Out-of-range starting values that refreshRange clamps to the range minimum. With a minimum
     * trace of 1, max(1, -99999) gives 1 as the first value shown.
     */
    protected int manualValue = -99999;
    protected int autoValue = -99999;
    
    /**
     * Stays null until refreshRange runs, and getValue and stateChanged check for that.
     */
    protected SpinnerNumberModel spinnerModel = null;

    private static final String[] SELECTOR_LABELS;

    /**
     * Seven entries are filled, and two of them are kept as the public static option strings.
     */
    static
    {
      String[] texts = new String[7];
      java.util.Arrays.fill(texts, "");
      int count = decode("", 6, 99, texts, 0);
      decode("", 25, 123, texts, count);
      SELECTOR_LABELS = texts;
      rangeOption = SELECTOR_LABELS[3];
      modeOption = SELECTOR_LABELS[2];
    }
    
    
    // --------------------------------------------------------------------------------------------
  
    public ModeSelector(String title)
    // --------------------------------------------------------------------------------------------
    {
      super(LinearLayoutWidget.Direction.Vertical, 0, title);
      try
      {
        LinearLayoutWidget panel = createHorizontal(0, null, 0);
        // Index 0 uses the trace range and the stored manual value. Index 1 uses the time range
        // and the stored automatic value.
        modeBox.addItem(SELECTOR_LABELS[0]);
        modeBox.addItem(SELECTOR_LABELS[1]);
        modeBox.setSelectedIndex(0);
        // The listener is added after the initial selection, so choosing index 0 here does not
        // trigger refreshRange or a broadcast.
        modeBox.addItemListener(this);
          
        valueSpinner.addChangeListener(this);

        panel.addComponent(modeBox, 10);
        panel.addComponent(valueSpinner, 10);
          
        enableBox = new JCheckBox(SELECTOR_LABELS[5]);
        // Processing starts enabled. Toggling the checkbox broadcasts SELECTOR_LABELS[6] through
        // actionPerformed.
        enableBox.setSelected(true);
        enableBox.addActionListener(this);
        this.addComponent(enableBox, 0);
        
        // Builds the first spinner model from the geometry and clears the updating flag.
        refreshRange();      
      }
      catch (Exception e) { ExceptionMonitor.add(e); }    
    } 
  
    // --------------------------------------------------------------------------------------------
  
    public void setValue(int manVal, int autoVal)
    // --------------------------------------------------------------------------------------------
    {
      // The value matching the current mode is shown. stateChanged is suppressed while updating,
      // so nothing is broadcast and manualValue and autoValue keep their previous values.
      try
      {
        updating = true;
        if (modeBox.getSelectedIndex() == 0)
          spinnerModel.setValue(new Integer(manVal));
        else
          spinnerModel.setValue(new Integer(autoVal));
        updating = false; 
      }     
      catch (Exception e) { ExceptionMonitor.add(e); }    
    }
    
    // --------------------------------------------------------------------------------------------
    
    public boolean isProcessingEnabled()
    // --------------------------------------------------------------------------------------------
    {
      // Read by processSlot to decide whether the worker runs on the slot's copy.
      return enableBox.isSelected();          
    }
    
    // --------------------------------------------------------------------------------------------
    
    public int getValue()
    // --------------------------------------------------------------------------------------------
    {
      // Returns -9999 when no model exists yet or when reading it fails.
      try 
      {
        if (spinnerModel == null)
          return -9999;
        return spinnerModel.getNumber().intValue();
      }
      catch (Exception e) { ExceptionMonitor.add(e); }
      return -9999;
    }
    
    // --------------------------------------------------------------------------------------------
    
    public String getMode()
    // --------------------------------------------------------------------------------------------
    {
      // Returns the selected combo item string, which loadSlot compares with LABELS[12].
      return (String)modeBox.getSelectedItem();
    }
    
    // --------------------------------------------------------------------------------------------
  
    public void refreshRange()
    // --------------------------------------------------------------------------------------------    
    {
      try
      {
        // setModel fires a change event, so updating is raised first to keep that event from
        // storing a value or broadcasting.
        updating = true;
        
        int min = 0, max = 10, val = 2;
        if (modeBox.getSelectedIndex() == 0)
        {
          min = volume.getGeometry().getMinTrace();
          max = volume.getGeometry().getMaxTrace();
          val = manualValue;
        }
        else
        {
          min = volume.getGeometry().getMinTime();
          max = volume.getGeometry().getMaxTime();
          val = autoValue;
        }
        
        // Clamps the remembered value into the new range. With a range of 10 to 200 and a stored
        // value of 250, the spinner starts at 200.
        val = Math.max(min, val);
        val = Math.min(max, val);
        // A new model with a step of 1 is built each time, because the range changes with the
        // mode.
        spinnerModel = new SpinnerNumberModel(val, min, max, 1);
        valueSpinner.setModel(spinnerModel);
        
        updating = false;
      }
      catch (Exception e) { ExceptionMonitor.add(e); }    
    }
  
    // --------------------------------------------------------------------------------------------
  
  public void actionPerformed(ActionEvent e)
  // --------------------------------------------------------------------------------------------
  {
    try
    {
      // Tells the outer panel that the checkbox changed, using SELECTOR_LABELS[6] as the message.
      broadcaster.broadcast(this, SELECTOR_LABELS[6]);
    }
    catch (Exception ex) { ExceptionMonitor.add(ex); }    
  }

    // --------------------------------------------------------------------------------------------
  
    @Override
    public void stateChanged(ChangeEvent e)
    // --------------------------------------------------------------------------------------------
    {
      try
      {
        // Skips changes that come from setValue, refreshRange or construction, and reacts only to
        // changes made by the user.
        if (updating)
          return;
        if (spinnerModel == null)
          return;

        // Stores the value under the current mode, so switching modes and back restores each
        // mode's last value through refreshRange.
        if (modeBox.getSelectedIndex() == 0)
          manualValue = spinnerModel.getNumber().intValue();
        else
          autoValue = spinnerModel.getNumber().intValue();
      
        // Reports a user change of the spinner value with SELECTOR_LABELS[4].
        broadcaster.broadcast(this, SELECTOR_LABELS[4]);
      }
      catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    // --------------------------------------------------------------------------------------------
  
    @Override
    public void itemStateChanged(ItemEvent e)
    // --------------------------------------------------------------------------------------------
    {  
      try
      {
        // A JComboBox selection change fires one event for the deselected item and one for the
        // selected item, so this runs twice per change. The range is rebuilt before the broadcast.
        refreshRange();
        broadcaster.broadcast(this, modeOption);
      }
      catch (Exception ex) { ExceptionMonitor.add(ex); }       
    }

    // decodes length-prefixed chunks of an encoded text into target, starting at count
    private static int decode(String encoded, int length, int key, String[] target, int count)
    {
      // Same chunk layout as the other decode methods, with its own mask cycle. For example, with
      // key 99, position 0 uses 99 ^ 68 = 39.
      int pos = 0;
      while (true)
      {
        if (pos + length > encoded.length()) return count;
        char[] chars = encoded.substring(pos, pos + length).toCharArray();
        for (int i = 0; i < chars.length; ++i)
        {
          int mask;
          switch (i % 7)
          {
            case 0: mask = 68; break;
            case 1: mask = 87; break;
            case 2: mask = 82; break;
            case 3: mask = 10; break;
            case 4: mask = 61; break;
            case 5: mask = 101; break;
            default: mask = 14; break;
          }
          chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        target[count++] = new String(chars).intern();
        pos += length;
        if (pos >= encoded.length())
          return count;
        length = encoded.charAt(pos);
        pos++;
      }
    }
  }
  
  // ====================================================================================
  
}
