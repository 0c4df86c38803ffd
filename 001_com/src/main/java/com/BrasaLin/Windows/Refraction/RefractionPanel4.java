package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget.Direction;
import com.BrasaLin.Refraction.ColumnLogger;
import com.BrasaLin.Refraction.RefractionAnalysis;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.RangeChart;
import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Ensemble.SpacingMode;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOperation;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;
import com.BrasaLin.Windows.Java2D.Paintables.CmpGatherPaintable;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ModelEditHandler;
import com.BrasaLin.Windows.Shared.RadioButtonPanel;
import com.BrasaLin.Windows.Shared.ReportPanel;
import com.BrasaLin.Windows.Shared.LayerPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class RefractionPanel4 extends JSplitPane implements ActionListener, GenericObjectListener.Listener,IParameterWidgetListener
{

  


  protected Ensemble sourceEnsemble				= new Ensemble();
  protected Ensemble workEnsemble	            = new Ensemble();	
  protected Ensemble resultEnsemble		     	= new Ensemble();

  protected JTabbedPane tabbedPane              = new JTabbedPane();
  

  // Refraction offset view panel components

  protected JComboBox<String> offsetCombo = new JComboBox<String>();
 
  protected EnsembleOperation headerView;  
  protected EnsembleOptionsWidget wiggleView;
  protected SequenceWidget sequenceWidget;
  protected EnsembleWorker_Sequence sequenceWorker;  
  protected RangeChart startOffsetWidget;       
  protected RangeChart endOffsetWidget;

  // Refraction model  
  protected ModelEditHandler eventHandler = new ModelEditHandler();
  protected RefractionAnalysis refractionModel = new RefractionAnalysis();

  protected double selectedX;
  protected double selectedY;

  protected PlotPanel  					canvas                    = new PlotPanel(false);
  protected JButton                     refreshButton; 
  protected Drawable  basemapPaintable   = null;
  protected Drawable  overlayPaintable   = null;


  protected ClickHandler pickHandler;              
  protected KeyHandler keyHandler;

  protected boolean hasGatherView;
  
  protected LinearLayoutWidget layout;
  protected ReportPanel dataTab;
  protected ReportPanel infoTab;
  protected PlotPanel               modelTab                   = new PlotPanel(false);
  
  
  protected JRadioButton            basemapRadio                = new JRadioButton(strings[7]);  
  protected JRadioButton            binRadio                    = new JRadioButton(strings[38]);
  protected JRadioButton            shotRadio                   = new JRadioButton(strings[34]);
  protected ButtonGroup          radioGroup                  = new ButtonGroup();
  protected JTextField              crosslineField              = new JTextField(strings[2]);
  protected JTextField              offsetField                 = new JTextField(strings[24]);
  protected JTextField              inlineField                 = new JTextField(strings[18]);
  protected JButton                 applyButton;        
  
  
  protected SliderWidget 			offsetSlider;
  protected RadioButtonPanel correctionModeWidget;

 
   
  
  
  
  public RefractionPanel4(boolean isPlanView) {
	  
	  super(JSplitPane.HORIZONTAL_SPLIT);
	  
    try {

      
      hasGatherView = isPlanView;
  
      RefractionModel model =   RefractionModel.getInstance();
      refractionModel.attach(model.getModelData());
      
      eventHandler.model = refractionModel;
      
      setLeftComponent(createLeftPanel());
      setRightComponent(createRightPanel());      
      loadPaintables(); 
      refreshView();
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
   
 
  public void loadModel(String fileName) 
  {
    try
    {
      refractionModel.load(fileName);     
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  public void saveModel(String fileName) 
  {
    try
    {
      refractionModel.save(fileName);
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  
  public void refreshModel()
  {
    try
    {
      RefractionModel model = RefractionModel.getInstance();
      refractionModel.writeTo(model.getModelData());
      model.getModelStore().store(model.getModelData());
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
 

  
  
  
 
  protected JComponent createControlPanel() 
  {
    try {

      SparseCmpGatherManager cmpGatherManager = RefractionModel.getInstance().getSparseCmpGatherManager();

      LinearLayoutWidget topLayout    = new LinearLayoutWidget(Direction.Vertical, 0, null);         
      LinearLayoutWidget picksPanel   = topLayout.createVertical(3, strings[4], 0);

      picksPanel.addComponent(basemapRadio,0);
      picksPanel.addComponent(binRadio,0);
      picksPanel.addComponent(shotRadio,0);

      boolean enabled = cmpGatherManager.valid() && RefractionModel.getInstance().is3D(); 
      
      basemapRadio.setEnabled(enabled);
      if (enabled) basemapRadio.setSelected(true); else shotRadio.setSelected(true);
      
      
      basemapRadio.addActionListener(this);
      binRadio.addActionListener(this);      
      shotRadio.addActionListener(this);
      
      radioGroup.add(basemapRadio);
      radioGroup.add(binRadio);
      radioGroup.add(shotRadio);

      LinearLayoutWidget gatherLayout  = topLayout.createLinearLayoutWidget(Direction.Horizontal, 0,strings[36], 0);

      offsetCombo.addItem(strings[16]);

      if (RefractionModel.getInstance().is3D()) {

        for (int i = 1; i < 11; i++) {
          final int dx = i * 2 + 1;
          final String name = String.format(strings[27], dx, dx);                     
          offsetCombo.addItem(name);
        }
      }
      else {
        for (int i = 1; i < 11; i++) {
          final int dx = i * 2 + 1;
          final String name = String.format(strings[21], dx);                          
          offsetCombo.addItem(name);
        }
      }

      offsetCombo.setSelectedIndex(1);


      gatherLayout.addComponent(offsetCombo, 10);

      topLayout.createLabel(strings[25], 2, 0);
      topLayout.createLabel(strings[37], 2, 0);

      canvas.setToolsVisible(false,false);
      canvas.setToolbarVisible(false);
      topLayout.addComponent(canvas, 10);

      LinearLayoutWidget buttonLayout = topLayout.createLinearLayoutWidget(Direction.Horizontal, 0, null, 0);

      refreshButton  = buttonLayout.createButton(strings[47],this,0);      
      buttonLayout.addStretch(10);

      pickHandler = new ClickHandler(1);  pickHandler.addListener(this);
      keyHandler = new KeyHandler();            keyHandler.addListener(this);

      return topLayout;
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }

    return null;
  }



  
  protected JComponent createLeftPanel()
  {
    try { 

      sequenceWidget =
              new SequenceWidget(strings[43], EnsembleWorker_Sequence.SequenceType.Interactive);
      sequenceWorker = sequenceWidget.syncAndGetWorker();  
      sequenceWorker.addListener(this);

      wiggleView = new EnsembleOptionsWidget(null);      
      wiggleView.setColorChecks(false, true);
      wiggleView.setVisible(true);
      wiggleView.refreshSettings();
      
      LayerPanel layers = new LayerPanel();
      
      layers.addPanel(com.BrasaLin.Tools.ButtonIcon.Basemap, createControlPanel(), strings[0]);
      layers.addPanel(com.BrasaLin.Tools.ButtonIcon.Sequence, sequenceWidget, strings[33]);
      layers.addPanel(com.BrasaLin.Tools.ButtonIcon.Wiggle, wiggleView, strings[15]);

      return layers;
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }

    return null;
  }

  
  protected JComponent createRightPanel()
  {
    try
    {
	  JSplitPane splitPane1 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	 
      if (hasGatherView)  splitPane1.setLeftComponent(createGatherPanel());
      else splitPane1.setLeftComponent(createWiggleView());	
	
	  splitPane1.setRightComponent(createOffsetPanel());
	  splitPane1.setOneTouchExpandable(true);
	  splitPane1.setResizeWeight(1.0);

      tabbedPane.addTab(strings[13], splitPane1);  
      tabbedPane.addTab(strings[11], new RefractionGraphPanel(refractionModel, RefractionGraphPanel.Kind.Velocity));
     
      tabbedPane.addTab(strings[17], new RefractionGraphPanel(refractionModel, RefractionGraphPanel.Kind.Time));	  
	  
      return tabbedPane;
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }

	return null;	  
  }  
  
   
  
  protected  JComponent createGatherPanel()
  {
    try {

	  JSplitPane splitPane2 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	  splitPane2.setLeftComponent(createWiggleView()); 
		
      LinearLayoutWidget gatherLayout  = new LinearLayoutWidget(Direction.Vertical, 3, null);

      LinearLayoutWidget topLayout  = gatherLayout.createHorizontal(0, null, 0);
      GridLayoutWidget gridPanel   = topLayout.createGridLayoutWidget(0, 5);

      int n = 0;
      gridPanel.addSimple(n++, new JLabel(strings[1]), inlineField);
      gridPanel.addSimple(n++, new JLabel(strings[5]), crosslineField);
      gridPanel.addSimple(n++, new JLabel(strings[31]), offsetField);

      LinearLayoutWidget buttonLayout = topLayout.createVertical(0, null, 5);
      applyButton = buttonLayout.createButton(strings[45], this,0);
      buttonLayout.addStretch(10);

      JTabbedPane tabbedPane = new JTabbedPane();

      dataTab  = new ReportPanel();
      infoTab  = new ReportPanel();     

      tabbedPane.addTab(strings[22],modelTab);            
      tabbedPane.addTab(strings[30],dataTab);      
      tabbedPane.addTab(strings[9],infoTab);

      gatherLayout.addComponent(tabbedPane, 10);
      
      splitPane2.setRightComponent(gatherLayout);
       
      return splitPane2;
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }

    return null;
  }

  
  
  protected JComponent createWiggleView()
  {
    try
    {
      LinearLayoutWidget gatherLayout  = new LinearLayoutWidget(Direction.Vertical, 3, null);
      gatherLayout.addComponent(createSliderBar(),0);    
      
      headerView = new EnsembleOperation(1);
      headerView.setSpacingMode(SpacingMode.TraceHeader);
      headerView.setSpacingHeader(strings[40],strings[3]);
      headerView.setOptionsWidget(wiggleView);

      gatherLayout.addComponent(headerView,10);

      headerView.buildPanels();
      headerView.setLayer(0, eventHandler);
      eventHandler.active = true;
      eventHandler.addListener(this);
      
      return gatherLayout;
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }

    return null;
  }
  
    
  
  protected JComponent createSliderBar()
  {
    try {

      LinearLayoutWidget horizontalSliderGroup = new LinearLayoutWidget(Direction.Horizontal, 0, null);
 
      correctionModeWidget =  new RadioButtonPanel(Direction.Vertical, strings[8], strings[23], strings[35], strings[10]);
      correctionModeWidget.getListeners().addListener(this);
      horizontalSliderGroup.addComponent(correctionModeWidget, 2);

      offsetSlider = new SliderWidget(this, null,strings[19],0,3000.0, 1000.0, 22000.0);
      horizontalSliderGroup.addComponent(offsetSlider, 3);

    
      if (!hasGatherView) horizontalSliderGroup.addStretch(4);
    
      readControls();

      return horizontalSliderGroup;
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }

    return null;
  }


  
  
  protected JComponent createOffsetPanel()
  {
    try
    {
      LinearLayoutWidget offsetPanel = new LinearLayoutWidget(Direction.Vertical, 3, null);

      startOffsetWidget = new RangeChart(strings[46], strings[29]);
      startOffsetWidget.listeners().addListener(this);

      endOffsetWidget  = new RangeChart(strings[20],  strings[39]);
      endOffsetWidget.listeners().addListener(this);

      offsetPanel.addComponent(startOffsetWidget, 0);
      offsetPanel.addComponent(endOffsetWidget, 0);
      offsetPanel.addStretch(10);
     
      Tools_FontChanger.changeSizeOfFont(offsetPanel, -1, null, true);

      return offsetPanel;
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }

    return null;
  }
  
  
 

  protected void readControls()
  {
    try
    {
      refractionModel.applyLinearShift = (correctionModeWidget.getSelectedIndex() == 1);
      refractionModel.applyModelShift = (correctionModeWidget.getSelectedIndex() == 2);      
      refractionModel.reductionVelocity = offsetSlider.getDoubleValue();
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void handleParameterWidgetChanged(Object source) {
    try
    {
      if (source == offsetSlider)
      {
        readControls();
        updateEnsemble(false);
      }
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
 
  
  protected void loadPaintables() {
    try {
      basemapPaintable = ColumnLogger.loadPaintable(strings[32]);
      overlayPaintable = ColumnLogger.loadPaintable(strings[48]);
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  
  protected void refreshView()
  {
    try
    {
      Canvas  thisCanvas = canvas.getCanvas(); 

      thisCanvas.clearPaintables();
      thisCanvas.refresh();

      if (basemapPaintable != null) thisCanvas.addPaintable(basemapPaintable, -9999);
      if (overlayPaintable != null) thisCanvas.addPaintable(overlayPaintable, -9999);

      thisCanvas.addPaintable(refractionModel, RefractionAnalysis.Layer.Map.ordinal());

      if (basemapRadio != null && basemapRadio.isSelected())
      {
        SparseCmpGatherManager cmpGatherManager = RefractionModel.getInstance().getSparseCmpGatherManager();

        if (cmpGatherManager.size() > 0)
        {
          CmpGatherPaintable gatherPaintable = new CmpGatherPaintable(cmpGatherManager);
          thisCanvas.addPaintable(gatherPaintable, -9999);
        }
      }

      thisCanvas.getStyles().setLayerKind(ChartStyles.LayerKind.Basemap);

      thisCanvas.refresh();
      thisCanvas.refresh();
      thisCanvas.refresh();

      thisCanvas.addEventHandler(pickHandler);
      thisCanvas.addEventHandler(keyHandler);

    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }



  @Override
public void actionPerformed(ActionEvent e) {
    try
    {
      if (e.getSource() == applyButton) notifyChanged();

      else if (e.getSource() == refreshButton)
      {
        refractionModel.reset();

        sourceEnsemble.clearTraces(true);
        updateEnsemble(true);

        refreshView();
      }

      else if (e.getSource() == basemapRadio || e.getSource() == 
    		  shotRadio || e.getSource() == binRadio) refreshView();     
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }


  public void updateWiggle()
  {
    try
    {
      headerView.setEnsemble(0, resultEnsemble);
      headerView.setAxisRanges(0, true, 0.0, 0.0, true, 0.0, 0.0);
      headerView.resetZoom();
      headerView.addOverlay(0, refractionModel, RefractionAnalysis.Layer.Branch.ordinal());
      headerView.redraw();
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  
  
  protected void updateEnsemble(boolean scrollTop)
  {
    try
    {      
      if (sourceEnsemble == null)  resultEnsemble = null;
      else {
        sourceEnsemble.copyToOtherEnsemble(workEnsemble);
        resultEnsemble = sequenceWorker.work(workEnsemble);
      }

      applyShifts();

      if (scrollTop)  updateWiggle();
      else  headerView.refresh();
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
  
  
  // Shifts each trace by a linear moveout (mode 1) or by the model time at the midpoint (mode 2)
  protected void applyShifts()
  {
    try
    {
      if (correctionModeWidget.getSelectedIndex() == 0) return;
      if (resultEnsemble == null) return;

      final int offsetKey = resultEnsemble.dictionary().getEntryIndex(strings[26], strings[14]);       

      final int sxKey = resultEnsemble.dictionary().getEntryIndex(strings[41], strings[44]); 
      final int syKey = resultEnsemble.dictionary().getEntryIndex(strings[32], strings[28]); 

      final int gxKey = resultEnsemble.dictionary().getEntryIndex(strings[6], strings[12]); 
      final int gyKey = resultEnsemble.dictionary().getEntryIndex(strings[48], strings[42]); 

      if (correctionModeWidget.getSelectedIndex() == 1)
      {
        final double velocity = offsetSlider.getDoubleValue();

        for (int n = 0; n < resultEnsemble.traceCount(); n++)
        {
          FloatArrayWrapper g = resultEnsemble.trace(n).data();
          final double offset = resultEnsemble.trace(n).header().getDouble(offsetKey);         
          final float shiftTime = (float)(offset * 1000.0 /  velocity);
          g.addShiftToFirstSampleCoord(0.0f - shiftTime);
        }
      }

      else if (correctionModeWidget.getSelectedIndex() == 2)
      {
        for (int n = 0; n < resultEnsemble.traceCount(); n++)
        {
          EnsembleTrace gather = resultEnsemble.trace(n);

          FloatArrayWrapper g = gather.data();

          final double offset = gather.header().getDouble(offsetKey);

          final double sx = gather.header().getDouble(sxKey);
          final double sy = gather.header().getDouble(syKey);

          final double gx = gather.header().getDouble(gxKey);
          final double gy = gather.header().getDouble(gyKey);

          final double mx = 0.5 * (sx + gx);
          final double my = 0.5 * (sy + gy);

          final float shiftTime = refractionModel.getTime(mx, my, (float)(offset), true);
          g.addShiftToFirstSampleCoord(0.0f - shiftTime);
        }
      }
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }


public void notifyChanged() {

  }


  @Override
public void handleGenericObjectListener(Object source, Object arg)
  {
    try
    {
      if (source == correctionModeWidget)
      {
        readControls();
        updateEnsemble(true);
      }
      
      else if (source == eventHandler)
      {
        refractionModel.setPick(eventHandler.pickX, 
        		eventHandler.pickY, eventHandler.pickState);
        refractionModel.update();
        updateEnsemble(false);            
        notifyChanged();
      }
     
      else if (source == endOffsetWidget)
      {
        headerView.setYAxisRange(endOffsetWidget.getRangeMode(),
            endOffsetWidget.getMinimum(),
            endOffsetWidget.getMaximum());
      }  
      else if (source == startOffsetWidget)
      {
        headerView.setRange(startOffsetWidget.getRangeMode(),
            startOffsetWidget.getMinimum(),
            startOffsetWidget.getMaximum());
      } 
      else if (source == sequenceWorker)
      {
        if (sequenceWorker.status.changed) updateEnsemble(false);
      } 
      else if (source == keyHandler)
      {
        if (keyHandler.keyCode == KeyEvent.VK_R)
        {            
          refractionModel.editAt(keyHandler.x, keyHandler.y);
          refreshView();
          canvas.getCanvas().repaint();

          if (refractionModel.selectedCell == null)
          {
            sourceEnsemble.clearTraces(false);
            updateEnsemble(true);                  
          }            
        }        
      } 
      else if (source == pickHandler)  handleClick();	
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
  
  
  public void handleClick()
  {
    try
    {

      selectedX = pickHandler.worldX;
      selectedY = pickHandler.worldY;

      if (binRadio.isSelected())  
      {
        refractionModel.selectCell(pickHandler.screenX, pickHandler.screenY, selectedX, selectedY);
        refractionModel.update();
        selectedX = refractionModel.selectedCell.x;
        selectedY = refractionModel.selectedCell.y; 

        if (RefractionModel.getInstance().is3D())
        {
          Grid3D_Conversion  converter  = RefractionModel.getInstance().gridConversion(); 


          converter.setWorldLocation(selectedX, selectedY);            

          final int offsetType  = offsetCombo.getSelectedIndex();

          sourceEnsemble.clearTraces(false);

          RefractionModel.getInstance().ensemble_Bin3D(sourceEnsemble,converter.inlineCoord, converter.crosslineCoord, offsetType, true);
        }
        else {


          com.BrasaLin.Math.GridModel grid = RefractionModel.getInstance().getGridModel();
          final int binNo = grid.indexAt(selectedX, selectedY);

          final int offsetType  = offsetCombo.getSelectedIndex();

          sourceEnsemble.clearTraces(false);
          RefractionModel.getInstance().ensemble_Bin2D(sourceEnsemble, binNo, offsetType, true);                
        }
      }
      
      

      if (basemapRadio.isSelected())
      {
        SparseCmpGatherManager gatherManager = RefractionModel.getInstance().getSparseCmpGatherManager();  

        gatherManager.selectNearestCMP(pickHandler.worldX, pickHandler.worldY, sourceEnsemble);                     

        RefractionModel.getInstance().prepareEnsemble(sourceEnsemble, true, true);
        RefractionModel.getInstance().finishEnsemble(sourceEnsemble);

        refractionModel.selectNear(gatherManager.cmpX, gatherManager.cmpY, 100.0);            
      }      


      if (shotRadio.isSelected())
      {
        refractionModel.selectCell(pickHandler.screenX, pickHandler.screenY, selectedX, selectedY);
        refractionModel.update();
        selectedX = refractionModel.selectedCell.x;
        selectedY = refractionModel.selectedCell.y; 

        sourceEnsemble.clearTraces(true);

        RefractionModel.getInstance().shotTable().selectNearestSpatialPoint(selectedX, selectedY); 
        final int shotNo = RefractionModel.getInstance().shotTable().selectedShot;                    
        RefractionModel.getInstance().ensemble_Shot(sourceEnsemble, shotNo, true);
        RefractionModel.getInstance().finishEnsemble(sourceEnsemble);
      }         

      
      updateEnsemble(true);                               


      final Canvas  thisCanvas = canvas.getCanvas(); 

      thisCanvas.redraw();
      thisCanvas.repaint();
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }


  
  protected  void ensureLoaded()
  {
    try
    {
      if (!refractionModel.active) return;
      if (refractionModel.selectedCell.values == null)
      {
        refractionModel.setPicks(refractionModel.picks.length,refractionModel.picks, refractionModel.pickValues);
        refractionModel.update();
      }
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
  
  
  
  
  private static final String[] strings;

  // Decodes the string table from length-prefixed segments of two packed strings
  static {
    String[] table = new String[49];
    java.util.Arrays.fill(table, "");
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char segmentLength = '\u0007';
    int pos = -1;
    decode:
    while (true) {
      int key = 91;
      pos++;
      String segment = (pos + segmentLength <= packed.length() ? packed.substring(pos, pos + segmentLength) : "");
      int pass = -1;
      while (true) {
        char[] chars = segment.toCharArray();
        for (int n = 0; n < chars.length; n++) {
          int mask;
          switch (n % 7) {
            case 0:
              mask = 95;
              break;
            case 1:
              mask = 103;
              break;
            case 2:
              mask = 70;
              break;
            case 3:
              mask = 33;
              break;
            case 4:
              mask = 37;
              break;
            case 5:
              mask = 15;
              break;
            default:
              mask = 7;
              break;
          }
          chars[n] = (char) (chars[n] ^ (key ^ mask));
        }
        String value = new String(chars).intern();
        if (pass == 0) {
          table[count++] = value;
          if ((pos += segmentLength) < packedLength) {
            segmentLength = packed.charAt(pos);
          } else {
            break decode;
          }
        } else {
          table[count++] = value;
          if ((pos += segmentLength) < packedLength) {
            segmentLength = packed.charAt(pos);
            continue decode;
          }
          packed = "";
          packedLength = packed.length();
          segmentLength = '\n';
          pos = -1;
        }
        key = 88;
        pos++;
        segment = (pos + segmentLength <= packed.length() ? packed.substring(pos, pos + segmentLength) : "");
        pass = 0;
      }
    }
    strings = table;
  }
  
  
}
