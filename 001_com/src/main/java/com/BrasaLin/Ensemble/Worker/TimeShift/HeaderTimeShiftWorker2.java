package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.ColumnLogger;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class HeaderTimeShiftWorker2 extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener
{
	protected LinearLayoutWidget editorPanel;
protected ComboStringListWrapper headerCombo;
protected Ensemble ensemble = null;


//---------------------------------------------
// isA
//---------------------------------------------
public String uniqueID() { return(lookupStrings[7]); } 

//---------------------------------------------
// Constructor
//---------------------------------------------
public HeaderTimeShiftWorker2() 
  { super();
    try
    { label       = lookupStrings[8];
      group       = lookupStrings[14];
      description = lookupStrings[10];
      enabled     = true;
    }
    catch(Exception e) { ExceptionMonitor.add(e); }
  }

//--------------------------------------------
// handleMessenger
//--------------------------------------------
public void handleMessenger(Messenger.Message msg, Object arg1, Object arg2) 
  { try
    { if(msg == Messenger.Message.ColumnsModified || msg == Messenger.Message.ProjectVersionChanged)
        { refreshHeaderChoices(); }
    }
    catch(Exception e) { ExceptionMonitor.add(e); }
  }

//--------------------------------------------
// handleGenericObjectListener
//--------------------------------------------
public void handleGenericObjectListener(Object source, Object dataObject) 
  { try
    { String id_s = headerCombo.getSelectedString();
      parameters.string_put(lookupStrings[9],id_s);
      broadcast(this,lookupStrings[5]);
    }
    catch(Exception e) { ExceptionMonitor.add(e); }
  }

//--------------------------------------------
// actionPerformed
//--------------------------------------------
public void actionPerformed(ActionEvent actionEvent) 
  { try
    { broadcast(this,lookupStrings[11]);
    }
    catch(Exception e) { ExceptionMonitor.add(e); }
  }

//--------------------------------------------
// getParametersFromWidget
//--------------------------------------------
public void getParametersFromWidget()
  { try
    { if(editorPanel == null) return;
      String id_s = headerCombo.getSelectedString();
      parameters.string_put(lookupStrings[4],id_s);
    }
    catch(Exception e) { ExceptionMonitor.add(e); }
    return;
  }
  
//---------------------------------------------
// hasEditorWidget
//---------------------------------------------
public boolean hasEditorWidget() { return(true); } 

//---------------------------------------------
// editorWidget
//---------------------------------------------
public JComponent editorWidget() throws Exception
  { try
    { if(editorPanel == null)
        { editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);

          // set up the header combo
          String name_s = parameters.string_get(lookupStrings[9],lookupStrings[3]);
          headerCombo = new ComboStringListWrapper();
          headerCombo.listener().addListener(this);
          headerCombo.setPreferredSelected(name_s);
          editorPanel.addComponent(new JLabel(lookupStrings[0]), 0);
          editorPanel.addComponent(headerCombo, 0);
          refreshHeaderChoices();

          editorPanel.addStretch(10);
          Messenger.singleton().addListener(this);
        }
      return(editorPanel);
    }
    catch(Exception e) { ExceptionMonitor.add(e); throw e; }
  }

//---------------------------------------------
// reloadEditorWidgetFromParams
//---------------------------------------------
public void reloadEditorWidgetFromParams() { }

//--------------------------------------------
// refreshHeaderChoices
//--------------------------------------------
protected void refreshHeaderChoices()
  { try
    { RefractionModel.getInstance().initialize();
      if(editorPanel == null) return;
      ArrayList<String> headerNames_a = null;
      if(AppType.isRefraction())
        { headerNames_a = ColumnLogger.columnNames(lookupStrings[1]); }
      if(AppType.isVelocity()) 
        { }
      
      Collections.sort(headerNames_a);
      headerCombo.setStringArray(headerNames_a);
    }
    catch(Exception e) { ExceptionMonitor.add(e); }
  }

//---------------------------------------------
// work
//---------------------------------------------
protected void work(Ensemble ens) throws Exception
  { String uniqueID_s = StaticTimeShiftWorker.getPendingTag();
    shiftTraces:
    try
    { ensemble = ens;
      if(editorPanel != null)
        { String id_s = headerCombo.getSelectedString();
          parameters.string_put(lookupStrings[9], id_s);
        }
      String id_s = parameters.string_get(lookupStrings[9],lookupStrings[15]);
      
      // shift by the header value from the first dictionary table
      if(ensemble.dictionary().containsEntry(lookupStrings[2],id_s))
        { int k = ensemble.dictionary().getEntryIndex(lookupStrings[12],id_s);
          for(int j=0; j<ensemble.traceCount(); j++)
            { EnsembleTrace trace = ensemble.trace(j);
              float shift_f = (float) trace.header().getDouble(k);
              trace.data().addShiftToFirstSampleCoord(shift_f);
              if(uniqueID_s != null) break shiftTraces;
            }
        }
        
      // shift by the header value from the second dictionary table
      if(ensemble.dictionary().containsEntry(lookupStrings[16],id_s))
        { int k = ensemble.dictionary().getEntryIndex(lookupStrings[13],id_s);
          for(int j=0; j<ensemble.traceCount(); j++)
            { EnsembleTrace trace = ensemble.trace(j);
              float shift_f = (float) trace.header().getDouble(k);
              trace.data().addShiftToFirstSampleCoord(shift_f);
              if(uniqueID_s != null) break;
            }
        }
    }
    catch(Exception e) 
      { ExceptionMonitor.add(e);
        success = false;
        errorMessage = e.getMessage();
      }
    
    try
    { // clear the pending tag when the refraction model has a current value
      if(RefractionModel.current() != null)
        { StaticTimeShiftWorker.setPendingTag("");
        }
    }
    catch(Exception e) { throw e; }
  }

//---------------------------------------------
// outputCount
//---------------------------------------------
public int outputCount() { return(1); } 

//---------------------------------------------
// outputValid
//---------------------------------------------
public boolean outputValid(int index) throws Exception
  { try
    { if(index != 0) return(false);
      return(ensemble != null);
    }
    catch(Exception e) { throw e; }
  }

//---------------------------------------------
// outputName
//---------------------------------------------
public String outputName(int index) throws Exception
  { try
    { if(index == 0) return(lookupStrings[17]);
    }
    catch(Exception e) { throw e; }
    return(lookupStrings[6]);
  }

//---------------------------------------------
// output
//---------------------------------------------
public Ensemble output(int index) throws Exception
  { try
    { if(index == 0) return(ensemble);
    }
    catch(Exception e) { throw e; }
    return(null);
  }


static private final String lookupStrings[];

//---------------------------------------------
// decode the lookup strings from two encoded blocks
//---------------------------------------------
static
  { String[] decoded_a = new String[18];
    java.util.Arrays.fill(decoded_a, "");
    int count = 0;
    String block_s = "";
    int blockLength = "".length();
    char segmentLength = '\u0016';
    int pos = -1;
    int key = 111;
    boolean lastBlock = false;
    while(true)
      { pos++;
        char[] chars = block_s.substring(Math.min(pos, block_s.length()), Math.min(pos + segmentLength, block_s.length())).toCharArray();
        for(int j=0; j<chars.length; j++)
          { int mask;
            switch(j % 7)
              { case 0: mask = 51; break;
                case 1: mask = 5; break;
                case 2: mask = 26; break;
                case 3: mask = 95; break;
                case 4: mask = 96; break;
                case 5: mask = 71; break;
                default: mask = 67; break;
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
        segmentLength = '\u0004';
        pos = -1;
        key = 51;
        lastBlock = true;
      }
    lookupStrings = decoded_a;
  }


}	// end of HeaderTimeShiftWorker2
