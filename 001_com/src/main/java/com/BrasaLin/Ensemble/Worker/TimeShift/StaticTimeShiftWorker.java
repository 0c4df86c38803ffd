package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Ensemble.EnsembleSettingsWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

public class StaticTimeShiftWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener,ActionListener, Messenger.Listener, IParameterWidgetListener
{	
	protected Ensemble ensemble = null;
  protected SliderWidget shiftSlider;
  protected EnsembleSettingsWidget firstTabPanel, secondTabPanel, thirdTabPanel;
protected LinearLayoutWidget editorPanel;
  protected boolean traceFlaggingEnabled = true;
static private String pendingTag = null;

//----------------------------------------------------------------------------
// isA
//----------------------------------------------------------------------------
public String uniqueID() { return(lookupStrings[8]); } 

//----------------------------------------------------------------------------
// Constructor
//----------------------------------------------------------------------------
public StaticTimeShiftWorker()
  { super();
    try
    { label = lookupStrings[11];
      group = lookupStrings[4];
      description = lookupStrings[17];
      enabled = true;
    }
    catch(Exception e) { ExceptionMonitor.add(e); }
  }

//----------------------------------------------------------------------------
// handleParameterWidgetChanged
//----------------------------------------------------------------------------
public void handleParameterWidgetChanged(Object source)
  { try
    { getParametersFromWidget();
      broadcast(this, lookupStrings[9]);
    }
    catch(Exception e) { ExceptionMonitor.add(e); }
  }

//----------------------------------------------------------------------------
// handleMessenger
//----------------------------------------------------------------------------
public void handleMessenger(Messenger.Message msg, Object arg1, Object arg2) 
  { }
  
//----------------------------------------------------------------------------
// handleGenericObjectListener
//----------------------------------------------------------------------------
public void handleGenericObjectListener(Object source, Object dataObject) 
  { try
    { getParametersFromWidget();
      broadcast(this, lookupStrings[18]);
    }
    catch(Exception e) { ExceptionMonitor.add(e); }
  }
  
//----------------------------------------------------------------------------
// actionPerformed
//----------------------------------------------------------------------------
public void actionPerformed(ActionEvent actionEvent) 
  { try
    { broadcast(this,lookupStrings[9]);
    }
    catch(Exception e) { ExceptionMonitor.add(e); }
  }
  
//----------------------------------------------------------------------------
// getParametersFromWidget
//----------------------------------------------------------------------------
public void getParametersFromWidget()
  { try
    { if(editorPanel == null) return;
      
      try
      { double val = shiftSlider.getDoubleValue();
        parameters.double_put(lookupStrings[15],val);
        if(firstTabPanel != null)
          { firstTabPanel.saveParameters(); }
      }
      catch(Exception e) { throw e; }
      
      try
      { if(secondTabPanel != null)
          { secondTabPanel.saveParameters(); }
      }
      catch(Exception e) { throw e; }
      
      try
      { if(thirdTabPanel != null)
          { thirdTabPanel.saveParameters(); }
      }
      catch(Exception e) { throw e; }
    }
    catch(Exception e) { ExceptionMonitor.add(e); }
    return;
  }
  
//----------------------------------------------------------------------------
// hasEditorWidget
//----------------------------------------------------------------------------
public boolean hasEditorWidget() { return(true); } 

//----------------------------------------------------------------------------
// editorWidget
//----------------------------------------------------------------------------
public JComponent editorWidget() throws Exception
  { try
    { if(editorPanel == null)
        { editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
          
          // construct the slider
          double shiftVal = parameters.double_get(lookupStrings[0],0.0);
          shiftSlider = new SliderWidget(this, null, lookupStrings[24], 0,shiftVal,-2000.0, 2000.0);
          shiftSlider.setRangeLocked(true);
          Tools_FontChanger.changeSizeOfFont(shiftSlider,-1,null,true);
          editorPanel.addComponent(shiftSlider,0);  
          
          if(traceFlaggingEnabled)
            { editorPanel.createGapLabel(20);
              editorPanel.addComponent(new JLabel(lookupStrings[13]),0);
              JTabbedPane tabPane = new JTabbedPane();
              firstTabPanel = new EnsembleSettingsWidget(0,null,parameters.ParameterTree_get(lookupStrings[14]));
              tabPane.addTab(lookupStrings[3], firstTabPanel);
              secondTabPanel = new EnsembleSettingsWidget(0,null,parameters.ParameterTree_get(lookupStrings[5]));
              tabPane.addTab(lookupStrings[22], secondTabPanel);
              thirdTabPanel = new EnsembleSettingsWidget(0,null,parameters.ParameterTree_get(lookupStrings[12]));
              tabPane.addTab(lookupStrings[23], thirdTabPanel);
              editorPanel.addComponent(tabPane,0);
            }
          editorPanel.addStretch(10);       
        }
      return(editorPanel);
    }
    catch(Exception e) { ExceptionMonitor.add(e); throw e; }
  }

//----------------------------------------------------------------------------
// reloadEditorWidgetFromParams
//----------------------------------------------------------------------------
public void reloadEditorWidgetFromParams()
  { }

//----------------------------------------------------------------------------
// requiresTraceTableColumns
//----------------------------------------------------------------------------
public boolean requiresTraceTableColumns() { return(false); }

//----------------------------------------------------------------------------
// flagTracesFromParams
//----------------------------------------------------------------------------
protected boolean flagTracesFromParams(Ensemble ens, ParameterTree pt)
  { try
    { boolean active = pt.bool_get(lookupStrings[19],false);
      if(!active) return(false);
      
      String tableName_s = pt.string_get(lookupStrings[6],lookupStrings[7]);
      String compareOp_s = pt.string_get(lookupStrings[2],lookupStrings[1]);
      double min_f = pt.double_get(lookupStrings[20],-1.0e20);
      double max_f = pt.double_get(lookupStrings[26],-1.0e20);
      Tools_Ensemble.flagTracesForInputEnsemble(ens, tableName_s, compareOp_s, min_f, max_f);
      return(true);
    }
    catch(Exception e) { ExceptionMonitor.add(e); return(false); }
  }

//----------------------------------------------------------------------------
// work
//----------------------------------------------------------------------------
protected void work(Ensemble ens) throws Exception
  { String uniqueID_s = getPendingTag();
    try
    { ensemble=ens;
      boolean flagTracesPresent_b = false;
      boolean flag0 = false;
      boolean flag1 = false;
      boolean flag2 = false;
      
      Tools_Ensemble.clearFlagTracesForInputEnsemble(ens);
      
      if(traceFlaggingEnabled)
        { ParameterTree pt = parameters.ParameterTree_get(lookupStrings[16]);
          flag0 = flagTracesFromParams(ens,pt); 
          
          pt = parameters.ParameterTree_get(lookupStrings[27]);
          flag1 = flagTracesFromParams(ens,pt);
          
          pt = parameters.ParameterTree_get(lookupStrings[10]);
          flag2 = flagTracesFromParams(ens,pt);
        }
          
      flagTracesPresent_b = (flag0 || flag1 || flag2);
      
      double staticShift = parameters.double_get(lookupStrings[0],0.0);
      
      for(int i=0; i<ens.traceCount(); i++)
        { EnsembleTrace trace = ens.trace(i);
          boolean addShift = true;
          if(uniqueID_s != null) break;
          if(flagTracesPresent_b) addShift=trace.flagged;
          if(addShift && trace.hasData())
          { FloatArrayWrapper data = trace.data();
            data.addShiftToFirstSampleCoord((float) staticShift);
          }
          if(uniqueID_s != null) break;
        }
    }
    catch(Exception e) 
      { ExceptionMonitor.add(e);
        success = false;
        errorMessage = e.getMessage();
      }
   }

//----------------------------------------------------------------------------
// outputCount
//----------------------------------------------------------------------------
public int outputCount() { return(1); } 

//----------------------------------------------------------------------------
// outputValid
//----------------------------------------------------------------------------
public boolean outputValid(int index) throws Exception
  { try
    { if(index != 0) return(false);
      return(ensemble != null);
    }
    catch(Exception e) { throw e; }
  }

//----------------------------------------------------------------------------
// outputName
//----------------------------------------------------------------------------
public String outputName(int index) throws Exception
  { try
    { if(index == 0) return(lookupStrings[25]);
    }
    catch(Exception e) { throw e; }
    return(lookupStrings[21]);
  }

//----------------------------------------------------------------------------
// output
//----------------------------------------------------------------------------
public Ensemble output(int index) throws Exception
  { try
    { if(index == 0) return(ensemble);
    }
    catch(Exception e) { throw e; }
    return(null);
  }
  
//----------------------------------------------------------------------------
// setPendingTag
//----------------------------------------------------------------------------
public static void setPendingTag(String id_s) 
  { pendingTag = id_s;
  }

//----------------------------------------------------------------------------
// getPendingTag
//----------------------------------------------------------------------------
public static String getPendingTag() 
  { return(pendingTag);
  }


static private final String lookupStrings[];

//----------------------------------------------------------------------------
// decode the lookup strings from two encoded blocks
//----------------------------------------------------------------------------
static
  { String[] decoded_a = new String[28];
    java.util.Arrays.fill(decoded_a, "");
    int count = 0;
    String block_s = "";
    int blockLength = "".length();
    char segmentLength = '\u0005';
    setPendingTag((String) null);
    int pos = -1;
    int key = 29;
    boolean lastBlock = false;
    while(true)
      { pos++;
        char[] chars = block_s.substring(Math.min(pos, block_s.length()), Math.min(pos + segmentLength, block_s.length())).toCharArray();
        for(int j=0; j<chars.length; j++)
          { int mask;
            switch(j % 7)
              { case 0: mask = 30; break;
                case 1: mask = 50; break;
                case 2: mask = 11; break;
                case 3: mask = 68; break;
                case 4: mask = 113; break;
                case 5: mask = 125; break;
                default: mask = 11; break;
              }
            chars[j] = (char) (chars[j] ^ (key ^ mask));
          }
        decoded_a[count++] = new String(chars).intern();
        pos += segmentLength;
        if(pos < blockLength)
          { segmentLength = block_s.charAt(pos);
            continue;
          }
        if(lastBlock) break;
        block_s = "";
        blockLength = "".length();
        segmentLength = '\u0007';
        pos = -1;
        key = 95;
        lastBlock = true;
      }
    lookupStrings = decoded_a;
  }


}	// end of StaticTimeShiftWorker
