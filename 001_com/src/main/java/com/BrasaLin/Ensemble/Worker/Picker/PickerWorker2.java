package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsembleOps;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Ensemble worker that runs a pick on the input ensemble and passes the
 * ensemble along, with a tabbed parameter editor.
 */
public class PickerWorker2 extends EnsembleWorker_Base  implements IParameterWidgetListener,ActionListener, ItemListener
{
  protected Ensemble ensemble = null;  // this worker generates (passes along) one ensemble
  protected float []posits = null;
  protected JTabbedPane tabbedPane;
  protected SliderWidget slider;
  protected JTextField valueField;
  protected JComboBox<String> pick1Combo,pick2Combo;
  protected JButton act;
  protected JCheckBox chk;
  protected JTextField field1,field2;
  public boolean flag_gate=false;
  public double gate_min=0.0,gate_max=0.0;
  protected String title;
  private static final String[] STRINGS;

  // decodes the string table
  static {
      String[] decoded = new String[49];
      java.util.Arrays.fill(decoded, "");
      int count = 0;
      String data = "";
      int dataLength = ""
              .length();
      char chunkLength = '\u0005';
      int pos = -1;
      outer: while (true) {
          int key = 97;
          pos++;
          String chunk = data.substring(Math.min(pos, data.length()), Math.min(pos + chunkLength, data.length()));
          int pass = -1;
          while (true) {
              int passState = pass;
              int passCopy = pass;
              char[] chars = chunk.toCharArray();
              int charCount = chars.length;
              char[] buffer = chars;
              int bufferKey = key;
              int index = 0;
              while (true) {
                  int limit = charCount;
                  char[] bufferAlias = buffer;
                  int keyAlias = bufferKey;
                  charCount = limit;
                  if (limit <= index) {
                      String text = new String(buffer).intern();
                      int lengthCopy = charCount;
                      switch (passState) {
                          case 0:
                              decoded[count++] = text;
                              if ((pos += chunkLength) < dataLength) {
                                  chunkLength = data.charAt(pos);
                                  break;
                              }
                              STRINGS = decoded;
                              break outer;
                          default:
                              decoded[count++] = text;
                              if ((pos += chunkLength) < dataLength) {
                                  chunkLength = data.charAt(pos);
                                  continue outer;
                              }
                              data = "";
                              dataLength = "".length();
                              chunkLength = '\t';
                              pos = -1;
                              break;
                      }
                      key = 41;
                      pos++;
                      chunk = data.substring(Math.min(pos, data.length()), Math.min(pos + chunkLength, data.length()));
                      pass = 0;
                      break;
                  }
                  char[] target = buffer;
                  int currentKey = bufferKey;
                  int charIndex = index;
                  char original = target[charIndex];
                  int mask;
                  switch (index % 7) {
                      case 0:
                          mask = 104;
                          break;
                      case 1:
                          mask = 10;
                          break;
                      case 2:
                          mask = 124;
                          break;
                      case 3:
                          mask = 58;
                          break;
                      case 4:
                          mask = 108;
                          break;
                      case 5:
                          mask = 118;
                          break;
                      default:
                          mask = 69;
                          break;
                  }
                  target[charIndex] = (char) (original ^ (currentKey ^ mask));
                  index++;
              }
          }
      }
  }

  public PickerWorker2()
    {
     title = STRINGS[26];
     try {
          pick1Visible = true;
          pick1Field = STRINGS[15];
          pick2Field = STRINGS[19];
          pick2Label = STRINGS[11];
          pick2Visible = true;
         }
      catch(Exception e) { ExceptionMonitor.add(e); }
    }

  /** Identifies the worker. */
  public String uniqueID() { return STRINGS[5]; }

  /** Called when a parameter widget changes. */
    public void handleParameterWidgetChanged(Object widget)
    {
     try {
          applyParameters(true);
         }
      catch(Exception e) { ExceptionMonitor.add(e); }
    }

    public void getParametersFromWidget() {
  /** Stores the widget values in the parameter tree without broadcasting. **/
    try {
         if (tabbedPane==null) return;
         applyParameters(false);
        }
     catch(Exception e) { ExceptionMonitor.add(e); }
    } // getParametersFromWidget

    /** Has a GUI if user wants it. */
    public boolean hasEditorWidget() { return true; }

    /** Return the GUI. */
    public JComponent editorWidget() throws Exception
    {
     int runCode = PeakPickerWorker.getRunCode();
     try {
          if (tabbedPane==null)
            {
             RefractionModel refractionModel = RefractionModel.getInstance();
             boolean mice = refractionModel.isBatchMode();

             tabbedPane = new JTabbedPane();

             // create first tab page
             LinearLayoutWidget panel = LinearLayoutWidget.vert(3,null);
             tabbedPane.addTab(STRINGS[43],panel);
             String help = STRINGS[42];
             JLabel label = new JLabel(help);
             label.setBorder(BorderFactory.createRaisedBevelBorder());
             panel.addComponent(label,0);

             double winsize = params.double_get(STRINGS[6],20.0);
             slider = new SliderWidget(this,null,STRINGS[30],0,winsize,0.1,100.0);
             slider.setRangeLocked(true);
             Tools_FontChanger.changeSizeOfFont(slider,-1,null,true);
             panel.addComponent(slider,0);

             // create combo box widgets
             pick1Combo = new JComboBox<>();
             pick2Combo = new JComboBox<>();

             pick1Combo.addItem(STRINGS[31]);
             pick1Combo.addItem(STRINGS[9]);
             pick1Combo.addItem(STRINGS[28]);
             pick1Combo.addItem(STRINGS[34]);
             pick1Combo.addItem(STRINGS[20]);
             pick1Combo.addItem(STRINGS[47]);

             pick2Combo.addItem(STRINGS[31]);
             pick2Combo.addItem(STRINGS[48]);
             pick2Combo.addItem(STRINGS[7]);
             pick2Combo.addItem(STRINGS[1]);
             pick2Combo.addItem(STRINGS[23]);
             pick2Combo.addItem(STRINGS[17]);

             String p1 = params.string_get(STRINGS[41],STRINGS[7]);  
             String p2 = params.string_get(STRINGS[12],STRINGS[31]);  

             pick1Combo.setSelectedItem(p1);
             pick2Combo.setSelectedItem(p2);

             pick1Combo.addActionListener(this);
             pick2Combo.addActionListener(this);

             // layout the combo boxes
             LinearLayoutWidget lw = panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, STRINGS[8], 0);
             LinearLayoutWidget lwAmplitude = lw.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,0,null,0);
             lwAmplitude.addComponent(new JLabel(STRINGS[16]),0);
             lwAmplitude.addComponent(pick1Combo,10);
             LinearLayoutWidget lwPeak = lw.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,0,null,0);
             lwPeak.addComponent(new JLabel(STRINGS[36]),0);
             lwPeak.addComponent(pick2Combo,10);

             String pickText = "";

             if (mice)
               {
                pickText = STRINGS[40];
                if (runCode==0) pickText = STRINGS[24];
               }
             else
               pickText = STRINGS[24];

             act = panel.createButton(pickText,this,0);

             // create second tab page
             panel = LinearLayoutWidget.vert(3,null);
             tabbedPane.addTab(STRINGS[27],panel);

             GridLayoutWidget grid;
             grid = panel.createGridLayoutWidget(0,STRINGS[22],0);
             int row=0;

             chk = new JCheckBox(STRINGS[2]);
             chk.setSelected(params.bool_get(STRINGS[46], false));
             grid.addComponent(chk,row,1,1.0,10.0);
             row++;

             field1 = new JTextField(params.string_get(STRINGS[13],""));
             field2 = new JTextField(params.string_get(STRINGS[32],STRINGS[21]));
             grid.addSimple(row++,new JLabel(STRINGS[45]),field1);
             grid.addSimple(row++,new JLabel(STRINGS[4]),field2);

             panel.addStretch(10);

             Tools_FontChanger.changeSizeOfFont(tabbedPane,-2,null,true);
            }

         return tabbedPane;
        }
     catch(Exception e) { ExceptionMonitor.add(e); throw e; }
    }

    /** Sets the acknowledgement flag in the parameter tree. */
    public void acknowledge()
    {
     try {
          params.bool_put(STRINGS[10],true);
         }
      catch(Exception e) { ExceptionMonitor.add(e); }
    } // acknowledge

     /** Copies the widget values into the parameter tree, refreshes the gate
         settings and, if asked, broadcasts the change.
      */
    protected void applyParameters(boolean doBroadcast)
    {
     try {
          if (tabbedPane==null) return;

	     params.double_put(STRINGS[35],slider.getDoubleValue());

             params.string_put(STRINGS[14],pick1Combo.getSelectedItem().toString());
             params.string_put(STRINGS[12],pick2Combo.getSelectedItem().toString());
             params.bool_put(STRINGS[3],chk.isSelected());
             params.double_put(STRINGS[44],Tools_Widget.extractDouble(field1,0.0,0.0,1000000.0));
             params.double_put(STRINGS[29],Tools_Widget.extractDouble(field2,0.0,0.0,1000000.0));

             flag_gate = params.bool_get(STRINGS[3],false);
             gate_min  = params.double_get(STRINGS[44],0.0);
             gate_max  = params.double_get(STRINGS[29],1000000.0);

             if (doBroadcast)
               broadcast(this,STRINGS[18]);
        }
     catch(Exception e) { ExceptionMonitor.add(e); }
    }

    public String getColumnName()
    {
    	try {
    		 return params.string_get(STRINGS[25],STRINGS[37]);
           }
        catch(Exception e) { ExceptionMonitor.add(e); }
        return "";
    }

    /** Item state changed. */
    public void itemStateChanged(ItemEvent ev)
    {
     try {
          applyParameters(true);
         }
      catch(Exception e) { ExceptionMonitor.add(e); }
    }

    /** Button and combo box handling. */
    public void actionPerformed(ActionEvent ev)
    {
     try {
          if (act==ev.getSource())
            broadcast(this,STRINGS[33]);
          else
            applyParameters(true);
         }
      catch(Exception e) { ExceptionMonitor.add(e); }
    }

    /** The real work starts here. */
    protected void work(Ensemble ens) throws Exception
    {
     try {
          RefractionModel refractionModel = RefractionModel.getInstance();
          boolean mice = refractionModel.isBatchMode();

          ensemble = ens;

          double winsize = params.double_get(STRINGS[35],20.0);  // percent

             if (winsize<0.1) 
               winsize = 0.1;
             
             if (winsize>100.0)
               winsize = 100.0;

             String pick1Field=params.string_get(STRINGS[14],STRINGS[48]);
             String pick2Field=params.string_get(STRINGS[12],STRINGS[31]);

             params.bool_get(STRINGS[39],false);

             // search window as a fraction
             double sf = 0.01f * winsize;

         try {
    	         EnsembleOps.pickTraces(ens,pick1Field,pick2Field,(float)sf);

                 ens.pickPlotData().addRequiredPick(pick2Field);
                 if (!mice)
                    ens.pickPlotData().add(pick2Field,Color.red,9,Java2D_PointSymbol.FilledOval);
		        }
         catch(Exception e) { throw wrapException(e); }


          finished = true;
          pickFieldName = pick2Field;
        }
     catch(Exception e)
       {
        ExceptionMonitor.add(e);
        failed = false;
        failureMessage = e.getMessage();
       }
    }

    public int outputCount() { return 1; }
    public boolean outputValid(int k) throws Exception
    {
     try {
  	      if (k!=0) return false;
          if (ensemble==null) return false;
          return true;
         }
      catch(Exception e) { throw wrapException(e); }
    }
    public String outputName(int k) throws Exception
    {
     try {
     	  if (k==0) return STRINGS[38];
         }
      catch(Exception e) { throw wrapException(e); }
      return STRINGS[0];
    }
    public Ensemble output(int k) throws Exception
    {
     try {
  	      if (k==0) return ensemble;
  	      return null;
         }
      catch(Exception e) { throw wrapException(e); }
    }
    public void reloadEditorWidgetFromParams() { }

    private static Exception wrapException(Exception e) { return e; }
}
