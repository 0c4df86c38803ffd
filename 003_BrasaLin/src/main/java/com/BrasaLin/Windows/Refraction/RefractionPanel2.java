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
import com.BrasaLin.Windows.Shared.ScrollableTablePanel;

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

public class RefractionPanel2 extends JSplitPane implements ActionListener, GenericObjectListener.Listener, IParameterWidgetListener
{
    protected Ensemble rawEnsemble = new Ensemble();
    protected Ensemble workEnsemble = new Ensemble();
    
    protected Ensemble resultEnsemble = new Ensemble();
    
    protected JTabbedPane viewTabs = new JTabbedPane();
    
    protected JComboBox<String> binSelector = new JComboBox<String>();

    protected com.BrasaLin.Windows.Java2D.Ensemble.EnsemblePlot ensembleView;
    protected com.BrasaLin.Windows.Java2D.Ensemble.WigglePanel wiggleView;

    protected com.BrasaLin.Windows.Ensemble.Sequence.SequencePanel sequenceView;
    protected EnsembleWorker_Sequence sequenceWorker;
    
    protected com.BrasaLin.Windows.Java2D.LimitWidget firstLimitWidget;
    protected com.BrasaLin.Windows.Java2D.LimitWidget secondLimitWidget;

    protected com.BrasaLin.Windows.Java2D.UserEventHandler.PickHandler pickHandler = new com.BrasaLin.Windows.Java2D.UserEventHandler.PickHandler();

    protected com.BrasaLin.Refraction.RefractionModel refractionModel = new com.BrasaLin.Refraction.RefractionModel();
        
    protected double selectedX, selectedY;

	protected com.BrasaLin.Windows.Java2D.PlotPanel plotPanel = new com.BrasaLin.Windows.Java2D.PlotPanel(false);
	protected JButton clearButton;

    protected com.BrasaLin.Windows.Java2D.Paintables.ImagePaintable primaryPaintable = null;
    protected com.BrasaLin.Windows.Java2D.Paintables.ImagePaintable secondaryPaintable = null;

    protected com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler selectionEvent;
	protected com.BrasaLin.Windows.Java2D.UserEventHandler.KeyHandler keyEvent;
	
    protected boolean extended;
    
    protected LinearLayoutWidget layoutWidget;
    protected ScrollableTablePanel auxViewA;
    protected ScrollableTablePanel auxViewB;
    
    protected com.BrasaLin.Windows.Java2D.PlotPanel previewPanel = new com.BrasaLin.Windows.Java2D.PlotPanel(false);
    
    protected JRadioButton cmpRadio = new JRadioButton(lookupStrings[18]);
    protected JRadioButton binRadio = new JRadioButton(lookupStrings[41]);
    protected JRadioButton shotRadio = new JRadioButton(lookupStrings[5]);
    protected ButtonGroup modeGroup = new ButtonGroup();

    protected JTextField inlineField = new JTextField(lookupStrings[44]);
    protected JTextField crosslineField = new JTextField(lookupStrings[31]);
    protected JTextField binOffsetField = new JTextField(lookupStrings[39]);
    
    protected JButton runButton;
    
    protected SliderWidget offsetSlider;
    
    protected com.BrasaLin.Windows.Shared.RadioSelector modeSelector;

    public RefractionPanel2(boolean _extended)
    {
        super(JSplitPane.HORIZONTAL_SPLIT);

        try
        {
            extended = _extended;

            com.BrasaLin.Refraction.RefractionModel context = com.BrasaLin.Refraction.RefractionModel.getInstance();
            
            refractionModel.initialize(context.getProject());

			pickHandler.model = refractionModel;
			
			setLeftComponent(createPlotPanel());
			setRightComponent(createMainPanel());
			
			loadPaintables();
			
			refreshPlot();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void loadState(String path)
    {
    	try
    	{
    		refractionModel.load(path);
    	}
    	catch(Exception e)
    	{
    		ExceptionMonitor.add(e);
    	}
    }
    
    public void saveState(String path)
    {
    	try
    	{
    		refractionModel.save(path);
    	}
    	catch(Exception e)
    	{
    		ExceptionMonitor.add(e);
    	}
    }
    
    public void reloadData()
    {
    	try
    	{
    		com.BrasaLin.Refraction.RefractionModel context = com.BrasaLin.Refraction.RefractionModel.getInstance();
    		
            refractionModel.reload(context.getProject());
            
            context.getGeometry().load(context.getProject());
    	}
    	catch(Exception e)
    	{
    		ExceptionMonitor.add(e);
    	}
    }
    
    protected JComponent createControls()
    {
        try
        {
            SparseCmpGatherManager gatherManager = com.BrasaLin.Refraction.RefractionModel.getInstance().getSparseCmpGatherManager();

            LinearLayoutWidget layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

            {
				LinearLayoutWidget modeBox = layoutWidget.createVertical(3, lookupStrings[15], 0);
				
				{
					modeBox.addComponent(cmpRadio, 0);
					modeBox.addComponent(binRadio, 0);
					modeBox.addComponent(shotRadio, 0);
					
					boolean enabled = gatherManager.valid() && com.BrasaLin.Refraction.RefractionModel.getInstance().hasGrid();
					
					cmpRadio.setEnabled(enabled);
					
					if(enabled)
						cmpRadio.setSelected(true);
					else
						shotRadio.setSelected(true);
					
					cmpRadio.addActionListener(this);
					binRadio.addActionListener(this);
					shotRadio.addActionListener(this);
					
					modeGroup.add(cmpRadio);
					modeGroup.add(binRadio);
					modeGroup.add(shotRadio);
				}

				LinearLayoutWidget rowLayout = layoutWidget.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, lookupStrings[16], 0);
				
				{
					binSelector.addItem(lookupStrings[6]);
					
					if(com.BrasaLin.Refraction.RefractionModel.getInstance().hasGrid())
					{
						for(int n=1; n<=10; n++)
							binSelector.addItem(String.format(lookupStrings[36], 2*n+1, 2*n+1));
					}
					else
					{
						for(int n=1; n<=10; n++)
							binSelector.addItem(String.format(lookupStrings[48], 2*n+1));
					}

					binSelector.setSelectedIndex(1);
					
					rowLayout.addComponent(binSelector, 10);
				}

				layoutWidget.createLabel(lookupStrings[46], 2, 0);
				layoutWidget.createLabel(lookupStrings[7], 2, 0);
				
				plotPanel.setToolsVisible(false, false);
				plotPanel.setStatusVisible(false);
				
				layoutWidget.addComponent(plotPanel, 10);
			}

			{
				LinearLayoutWidget buttonLayout = layoutWidget.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);

				clearButton = buttonLayout.createButton(lookupStrings[29], this, 0);
				
				buttonLayout.addStretch(10);
			}  
			
			selectionEvent = new com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler(1);
			selectionEvent.addListener(this);
			
			keyEvent = new com.BrasaLin.Windows.Java2D.UserEventHandler.KeyHandler();
			keyEvent.addListener(this);
			
            return layoutWidget;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
        
        return null;
    }

    protected JComponent createPlotPanel()
    {
        try 
        {      
			sequenceView = new com.BrasaLin.Windows.Ensemble.Sequence.SequencePanel(lookupStrings[1], EnsembleWorker_Sequence.SequenceType.Interactive);
			
			sequenceWorker = sequenceView.syncAndGetWorker();
			
			sequenceWorker.addListener(this);

			wiggleView = new com.BrasaLin.Windows.Java2D.Ensemble.WigglePanel(null);
			wiggleView.setAxesVisible(false, true);
			wiggleView.setControlsVisible(true);
			wiggleView.initialize();
			
			com.BrasaLin.Windows.Shared.IconTabbedPane tabbedPane = new com.BrasaLin.Windows.Shared.IconTabbedPane();

			tabbedPane.addIconTab(com.BrasaLin.Tools.IconType.Basemap,   createControls(), lookupStrings[47]);
			tabbedPane.addIconTab(com.BrasaLin.Tools.IconType.Sequence,  sequenceView,   lookupStrings[20]);
			tabbedPane.addIconTab(com.BrasaLin.Tools.IconType.Wiggle,    wiggleView,    lookupStrings[0]);
			
			return tabbedPane;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }

        return null;
    }

    protected JComponent createMainPanel()
    {
        try
        {            
            JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            
            if(extended)
                splitPane.setLeftComponent(createGatherPanel());
            else
            	splitPane.setLeftComponent(createEnsemblePanel());
            
            splitPane.setRightComponent(createGraphPanel());
            splitPane.setOneTouchExpandable(true);
            splitPane.setResizeWeight(1.0);
            
            viewTabs.addTab(lookupStrings[28], splitPane);
            viewTabs.addTab(lookupStrings[17], new RefractionChartPanel(refractionModel, RefractionChartPanel.ChartType.Velocity));
            viewTabs.addTab(lookupStrings[30], new RefractionChartPanel(refractionModel, RefractionChartPanel.ChartType.Time));
            
            return viewTabs;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
        
        return null;
    }
    
    protected JComponent createGatherPanel()
    {
        try
        {
            JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            
            splitPane.setLeftComponent(createEnsemblePanel());
            
            LinearLayoutWidget layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            
            LinearLayoutWidget inputsWidget = layoutWidget.createHorizontal(0, null, 0);
            
            {
                GridLayoutWidget gridWidget = inputsWidget.createGridLayoutWidget(0, 5);
                
                int col = 0;
                
                gridWidget.addSimple(col++, new JLabel(lookupStrings[25]), binOffsetField);
                gridWidget.addSimple(col++, new JLabel(lookupStrings[33]),       inlineField);
                gridWidget.addSimple(col++, new JLabel(lookupStrings[40]),    crosslineField);
            }
            
            {
                LinearLayoutWidget linearWidget = inputsWidget.createVertical(0, null, 5);
                
                runButton = linearWidget.createButton(lookupStrings[42], this, 0);
                
                linearWidget.addStretch(10);
            }

            {
                JTabbedPane tabbedPane = new JTabbedPane();
                
                {   
                    auxViewA = new ScrollableTablePanel();

                    auxViewB = new ScrollableTablePanel();

                    tabbedPane.addTab(lookupStrings[2], previewPanel);
                    tabbedPane.addTab(lookupStrings[4], auxViewA);
                    tabbedPane.addTab(lookupStrings[12], auxViewB);   
                    
                    layoutWidget.addComponent(tabbedPane, 10);
                }
            }
                    
            splitPane.setRightComponent(layoutWidget);
            
            return splitPane;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
        
        return null;
    }
    
    protected JComponent createEnsemblePanel()
    {
        try
        {
			LinearLayoutWidget layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			
            layoutWidget.addComponent(createOffsetPanel(), 0);
            
            ensembleView = new com.BrasaLin.Windows.Java2D.Ensemble.EnsemblePlot(1);
            
            ensembleView.setHeaderMode(com.BrasaLin.Windows.Java2D.Ensemble.HeaderMode.TraceHeader);
            
            ensembleView.setHeaderKeys(lookupStrings[23], lookupStrings[21]);
            
            ensembleView.setWigglePanel(wiggleView);
            
            layoutWidget.addComponent(ensembleView, 10);
            
            ensembleView.initialize();

            ensembleView.setEventHandler(0, pickHandler);
            
            pickHandler.active = true;
            
            pickHandler.addListener(this);
            
            return layoutWidget;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
        
        return null;
    }

    protected JComponent createOffsetPanel()
    {
        try
        {
            LinearLayoutWidget layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);
            
            {
				modeSelector = new com.BrasaLin.Windows.Shared.RadioSelector(LinearLayoutWidget.Direction.Vertical, lookupStrings[27], lookupStrings[43], lookupStrings[24], lookupStrings[9]);
				
				modeSelector.getListener().addListener(this);

                layoutWidget.addComponent(modeSelector, 2);

                offsetSlider = new SliderWidget(this, null, lookupStrings[11], 0, 3000.0, 1000.0, 22000.0);

                layoutWidget.addComponent(offsetSlider, 3);
                
                if(!extended)
                	layoutWidget.addStretch(4);
            }
            
            readControlValues();
            
            return layoutWidget;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
        
        return null;
    }
    
    protected JComponent createGraphPanel()
    {
        try
        {
            LinearLayoutWidget layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            
            firstLimitWidget = new com.BrasaLin.Windows.Java2D.LimitWidget(lookupStrings[32], lookupStrings[37]);
            firstLimitWidget.getListener().addListener(this);
            
            secondLimitWidget = new com.BrasaLin.Windows.Java2D.LimitWidget(lookupStrings[14], lookupStrings[8]);
            secondLimitWidget.getListener().addListener(this);
            
            layoutWidget.addComponent(firstLimitWidget, 0);
            layoutWidget.addComponent(secondLimitWidget, 0);
            
            layoutWidget.addStretch(10);
                        
            Tools_FontChanger.changeSizeOfFont(layoutWidget, -1, null, true);
            
            return layoutWidget;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
        
        return null;
    }
   
    protected void readControlValues()
    {
        try
        {
			refractionModel.linearMoveout = (modeSelector.getSelectedIndex() == 1);
			
			refractionModel.modelMoveout = (modeSelector.getSelectedIndex() == 2);

            refractionModel.reductionVelocity = (double) offsetSlider.getDoubleValue();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    public void handleParameterWidgetChanged(Object source)
    {
        try
        { 
            if(source == offsetSlider)
            {
                readControlValues();
                updateResults(false);
            }
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected void loadPaintables()
    {
        try
        {
            primaryPaintable = com.BrasaLin.Refraction.PaintableLoader.load(lookupStrings[34]);
            secondaryPaintable = com.BrasaLin.Refraction.PaintableLoader.load(lookupStrings[10]);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    protected void refreshPlot()
    {
        try
        {
			com.BrasaLin.Windows.Java2D.Canvas context = plotPanel.getCanvas();

            context.clearPaintables();
            
            context.redraw();
            
            if(primaryPaintable != null)
            	context.addPaintable(primaryPaintable, -9999);

            if(secondaryPaintable != null)
            	context.addPaintable(secondaryPaintable, -9999);
            
			context.addPaintable(refractionModel, com.BrasaLin.Refraction.RefractionModel.DrawMode.Map.ordinal());

            if(cmpRadio != null && cmpRadio.isSelected())
            {
                SparseCmpGatherManager gatherManager = com.BrasaLin.Refraction.RefractionModel.getInstance().getSparseCmpGatherManager();
                
                if(gatherManager.size() > 0)
                {
                    com.BrasaLin.Windows.Java2D.Paintables.CmpGatherPaintable gatherPaintable = new com.BrasaLin.Windows.Java2D.Paintables.CmpGatherPaintable(gatherManager);
                
            		context.addPaintable(gatherPaintable, -9999);
                }
            }
            
            context.getStyles().setLayerKind(com.BrasaLin.Windows.Java2D.ChartStyles.LayerKind.Basemap);
            
            context.refresh();
    
            context.redraw();
            
            context.clearHandlers();

            context.addEventHandler(selectionEvent);
			context.addEventHandler(keyEvent);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
       
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
        	if(e.getSource() == runButton)
        	{
        		onRunRequested();
        	}
        	else if(e.getSource() == clearButton)
        	{
        		refractionModel.clear();
        		rawEnsemble.clearTraces(true);
                updateResults(true);
        		refreshPlot();
        	}
        	else if(e.getSource() == cmpRadio
        		 || e.getSource() == shotRadio
        		 || e.getSource() == binRadio)
        	{
        		refreshPlot();
        	}
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
	public void refreshEnsembleView()
	{
		try
		{
			ensembleView.setEnsemble(0, resultEnsemble);
			
			ensembleView.setScaling(0, true, 0, 0, true, 0, 0);
			
			ensembleView.resetZoom();
			
			ensembleView.addOverlay(0, refractionModel, com.BrasaLin.Refraction.RefractionModel.DrawMode.Branch.ordinal());
		
			ensembleView.refresh();
		}
		catch(Exception e)
		{
            ExceptionMonitor.add(e);
		}
	}
    
    protected void updateResults(boolean viewChanged)
    {
        try
        {
        	if(rawEnsemble == null)
        	{
        		resultEnsemble = null;
        	}
        	else
        	{
				rawEnsemble.copyToOtherEnsemble(workEnsemble);
				
				resultEnsemble = sequenceWorker.work(workEnsemble);
        	}

        	applyShifts();
        	
        	if(viewChanged)
        	{
        		refreshEnsembleView();
        	}
        	else
        	{
        		ensembleView.updateDisplay();
        	}
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }  
    }
    
    // Shifts each trace by its offset-based travel time: mode 1 uses the slider velocity, mode 2 the refraction model at the midpoint.
    protected void applyShifts()
    {
        try
        {
        	if(modeSelector.getSelectedIndex() == 0)
        		return;
        	
        	if(resultEnsemble == null)
        		return;

			int h0 = resultEnsemble.dictionary().getEntryIndex(lookupStrings[3],  lookupStrings[13]);
			
			int h1 = resultEnsemble.dictionary().getEntryIndex(lookupStrings[22], lookupStrings[38]);
			int h2 = resultEnsemble.dictionary().getEntryIndex(lookupStrings[22], lookupStrings[35]);
			
			int h3 = resultEnsemble.dictionary().getEntryIndex(lookupStrings[26],  lookupStrings[45]);
			int h4 = resultEnsemble.dictionary().getEntryIndex(lookupStrings[26],  lookupStrings[19]);

  			if(modeSelector.getSelectedIndex() == 1)
  			{
  				double v = offsetSlider.getDoubleValue();
  				
  				for(int t=0; t<resultEnsemble.traceCount(); t++)
  				{
  					FloatArrayWrapper trace = resultEnsemble.trace(t).data();
  					
  					double o = resultEnsemble.trace(t).header().getDouble(h0);
  	  				
  					float time = (float)(1000 * o / v);
					
  					trace.addShiftToFirstSampleCoord(0 - time);
  				}
  			}
  			else if(modeSelector.getSelectedIndex() == 2)
  			{
  				for(int t=0; t<resultEnsemble.traceCount(); t++)
  				{
  					EnsembleTrace eTrace = resultEnsemble.trace(t);
  					
  					FloatArrayWrapper trace = eTrace.data();
  					
  					double o = eTrace.header().getDouble(h0);
  					
  					double xs = eTrace.header().getDouble(h1);
  			  		double ys = eTrace.header().getDouble(h2);
  			  		
  					double xr = eTrace.header().getDouble(h3);
  			  		double yr = eTrace.header().getDouble(h4);
  			  		
  			  		double x = 0.5 * (xs + xr);
  			  		double y = 0.5 * (ys + yr);

  			  		float time = refractionModel.getTime(x, y, (float) o, true);
					
  					trace.addShiftToFirstSampleCoord(0 - time);
  				}
  			}
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }  
    }
    
	public void onRunRequested()
	{
		
	}

	@Override
	public void handleGenericObjectListener(Object source, Object object)
	{
		try
		{
			if(source == modeSelector)
			{
				readControlValues();
				updateResults(true);
			}
			else if(source == pickHandler)
			{
				refractionModel.addPick(pickHandler.pickX, pickHandler.pickY, pickHandler.pickZ);
				refractionModel.update();
				updateResults(false);
				onRunRequested();
			}
			else if(source == secondLimitWidget)
			{
				ensembleView.setSecondLimits(secondLimitWidget.isLimited(), secondLimitWidget.getMinimum(), secondLimitWidget.getMaximum());
			}
			else if(source == firstLimitWidget)
			{
				ensembleView.setFirstLimits(firstLimitWidget.isLimited(), firstLimitWidget.getMinimum(), firstLimitWidget.getMaximum());
			}
			else if(source == sequenceWorker)
			{
				if(sequenceWorker.settings.autoApply)
				{
					updateResults(false);
				}
			}
			else if(source == keyEvent)
			{
				if(keyEvent.keyCode == KeyEvent.VK_R)
				{
					refractionModel.removeNear(keyEvent.x, keyEvent.y);
					refreshPlot();
					plotPanel.getCanvas().repaint();
					
					if(refractionModel.selection == null)
					{
						rawEnsemble.clearTraces(false);
						updateResults(true);
					}
				}
			}
			else if(source == selectionEvent)
			{						
				handleSelection();
			}
		}
		catch(Exception e)
		{
            ExceptionMonitor.add(e);
		}
	}

    public void handleSelection()
    {
        try
        {
            selectedX = selectionEvent.worldX;
            selectedY = selectionEvent.worldY;

            if(binRadio.isSelected())
            {
                refractionModel.selectNearest(selectionEvent.screenX, selectionEvent.screenY, selectedX, selectedY);
                refractionModel.update();
            	
				selectedX = refractionModel.selection.x;
				selectedY = refractionModel.selection.y;

                if(com.BrasaLin.Refraction.RefractionModel.getInstance().hasGrid())
                {
					Grid3D_Conversion conversion = com.BrasaLin.Refraction.RefractionModel.getInstance().gridConversion();
					conversion.setWorldLocation(selectedX, selectedY);
	            	
	            	int range = binSelector.getSelectedIndex();
	            	
					rawEnsemble.clearTraces(false);
					
					com.BrasaLin.Refraction.RefractionModel.getInstance().ensemble_Bin3D(rawEnsemble, conversion.inlineIndex, conversion.crosslineIndex, range, true);
                }
                else
                {
                	com.BrasaLin.Math.BinMapper mapper = com.BrasaLin.Refraction.RefractionModel.getInstance().getMapper();
                	
                	int imapper = mapper.binIndexAt(selectedX, selectedY);
                	
	            	int range = binSelector.getSelectedIndex();
	            	
					rawEnsemble.clearTraces(false);
					
					com.BrasaLin.Refraction.RefractionModel.getInstance().ensemble_Bin2D(rawEnsemble, imapper, range, true);
                }
            }
            
            if(cmpRadio.isSelected())
            {
                SparseCmpGatherManager gatherManager = com.BrasaLin.Refraction.RefractionModel.getInstance().getSparseCmpGatherManager();
                
				gatherManager.selectNearestCMP(selectionEvent.worldX, selectionEvent.worldY, rawEnsemble);
				
				com.BrasaLin.Refraction.RefractionModel.getInstance().fillEnsemble(rawEnsemble, true, true);
				
				com.BrasaLin.Refraction.RefractionModel.getInstance().prepareEnsemble(rawEnsemble);
				
                refractionModel.selectAround(gatherManager.cmpX, gatherManager.cmpY, 100.0);
            }
            
            if(shotRadio.isSelected())
            {
                refractionModel.selectNearest(selectionEvent.screenX, selectionEvent.screenY, selectedX, selectedY);
                refractionModel.update();
            
				selectedX = refractionModel.selection.x;
				selectedY = refractionModel.selection.y;
	
                //--------------------------------------------------------------
                // Update the shot gather.
                //
				rawEnsemble.clearTraces(true);

            	com.BrasaLin.Refraction.RefractionModel.getInstance().shotTable().selectNearestSpatialPoint(selectedX, selectedY);
				int index = com.BrasaLin.Refraction.RefractionModel.getInstance().shotTable().selectedIndex;
				
				com.BrasaLin.Refraction.RefractionModel.getInstance().ensemble_Shot(rawEnsemble, index, true);
				
				com.BrasaLin.Refraction.RefractionModel.getInstance().prepareEnsemble(rawEnsemble);
            }

            updateResults(true);

            com.BrasaLin.Windows.Java2D.Canvas plotContext = plotPanel.getCanvas();

            plotContext.refresh();

            plotContext.repaint();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    protected void updateModelDisplay()
    {
        try
        {
            if(!refractionModel.hasPoints)
                return;

            if(refractionModel.selection.branches == null)
            {
                refractionModel.setPoints(refractionModel.points.length, refractionModel.points, refractionModel.pointValues);
                
                refractionModel.update();
            }
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    private static final String[] lookupStrings;
	static
	{
		// Decodes the string table from two length-prefixed encoded blocks.
		String[] strings = new String[49];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		int chunkLength = '\u0016';
		int pos = -1;
		int key = 53;
		boolean secondPart = false;
		while(true)
		{
			pos++;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			for(int i=0; i<chars.length; i++)
			{
				int mask;
				switch(i % 7)
				{
					case 0: mask = 34; break;
					case 1: mask = 32; break;
					case 2: mask = 19; break;
					case 3: mask = 126; break;
					case 4: mask = 85; break;
					case 5: mask = 7; break;
					default: mask = 80; break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			strings[count++] = new String(chars).intern();
			pos += chunkLength;
			if(pos < encodedLength)
			{
				chunkLength = encoded.charAt(pos);
				continue;
			}
			if(secondPart)
				break;
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\u0007';
			pos = -1;
			key = 55;
			secondPart = true;
		}
		lookupStrings = strings;
	}
}
