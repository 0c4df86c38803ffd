package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Java2D.Paintables.CurvePaintable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/** 
 * This class lets the user select traces from an ensemble by testing their
 * source, receiver and midpoint positions against a selection curve.
 * <br>*/
public class TraceRangeSelector extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener
{
    /////////////////////////////////////////////////////////////////////////
    // Members:
    
    protected Ensemble ensemble = null;
    protected LinearLayoutWidget layout;
    protected JCheckBox firstCheck, secondCheck, thirdCheck;
    private static final String[] STRINGS;
    
    // Decodes the string table used by this worker.
    static {
        String[] decoded = new String[20];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\b';
        int position = -1;
        int key = 3;
        boolean secondPart = false;
        int[] mask = {16, 17, 123, 116, 15, 84, 28};
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                chars[k] = (char) (chars[k] ^ (key ^ mask[k % 7]));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u000f';
            position = -1;
            key = 61;
            secondPart = true;
        }
        STRINGS = decoded;
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // Constructor:
    
    /**
     * Constructor.
     * <br>*/
    public TraceRangeSelector()
    {
        try {
        	category = STRINGS[19];
        	title = STRINGS[16];
        	description = STRINGS[18];
            standalone = false;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Communication ID.
     * <br>*/
    @Override
    public String uniqueID() {
        return STRINGS[15];
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // Parameter listener implementation:
    
    @Override
    public void handleParameterWidgetChanged(Object widget) {
        try {
            saveCheckboxes(true);
        
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    protected void saveCheckboxes(boolean broadcast) {
        try {
            parameters.bool_put(STRINGS[13],firstCheck.isSelected());
            parameters.bool_put(STRINGS[0],secondCheck.isSelected());
            parameters.bool_put(STRINGS[7],thirdCheck.isSelected());
            
            if (broadcast) broadcast(this,STRINGS[5]);
            
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    /////////////////////////////////////////////////////////////////////////////////////
    // Generic Object Listener implementation:
    
    @Override
    public void handleGenericObjectListener(Object source, Object data) {
        
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////
    // Listener implementation:
    
    @Override
    public void itemStateChanged(ItemEvent ev) {
        
    }
    
   @Override
    public void actionPerformed(ActionEvent ev) {
        try {
            saveCheckboxes(true);

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    /////////////////////////////////////////////////////////////////////////
    // "parameters" page:
    
    public void getParametersFromWidget() {
        try {
            if (layout == null) return;
            saveCheckboxes(false);
        
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    @Override
    public void reloadEditorWidgetFromParams() {
        
    }
    
    @Override
    public boolean hasEditorWidget() {
        return true;
    }
    
    @Override
    public JComponent editorWidget() throws Exception {
        try {
            if (layout == null) {
                layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
         
                firstCheck = new JCheckBox(STRINGS[3]);
                secondCheck = new JCheckBox(STRINGS[4]);
                thirdCheck = new JCheckBox(STRINGS[11]);
                
                firstCheck.addActionListener(this);
                secondCheck.addActionListener(this);
                thirdCheck.addActionListener(this);
        
                layout.addComponent(firstCheck,0);
                layout.addComponent(secondCheck,0);
                layout.addComponent(thirdCheck,0);
                
                layout.addStretch(10);
                Tools_FontChanger.changeSizeOfFont(layout,-2,null,true);
            }
            return layout;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
    
    /////////////////////////////////////////////////////////////////////////
    // Work function:
    
    @Override
    protected void work(Ensemble ens) throws Exception {
        RefractionModel[] handles = TraceRangeSelector2.getPendingHandles();
        try {
            ensemble = ens;
            boolean testSource = parameters.bool_get(STRINGS[8],false);
            boolean testReceiver = parameters.bool_get(STRINGS[10],false);
            boolean testMidpoint = parameters.bool_get(STRINGS[6],false);

            CurvePaintable curve = RefractionModel.instance().getCurve();
            if (curve == null) return;
            
            EnsembleHeaderDictionary dict = ensemble.dictionary();
            
            int x1 = dict.getEntryIndex(STRINGS[8],STRINGS[14]);
            int y1 = ensemble.dictionary().getEntryIndex(STRINGS[8],STRINGS[9]);
            
            int x2 = ensemble.dictionary().getEntryIndex(STRINGS[10],STRINGS[2]);
            int y2 = ensemble.dictionary().getEntryIndex(STRINGS[10],STRINGS[1]);
            
            for (int i = ensemble.traceCount()-1; i >= 0; --i) {
                double xx1 = ensemble.trace(i).header().getDouble(x1);
                double yy1 = ensemble.trace(i).header().getDouble(y1);
                double xx2 = ensemble.trace(i).header().getDouble(x2);
                double yy2 = ensemble.trace(i).header().getDouble(y2);
                
                double xm = 0.5 * (xx1 + xx2);
                double ym = 0.5 * (yy1 + yy2);
                
                boolean v1 = curve.contains(xx1,yy1);
                boolean v2 = curve.contains(xx2,yy2);
                boolean v3 = curve.contains(xm,ym);
                
                if (handles != null) return;
                
                boolean valid = true;
                if (testSource) valid = valid && v1;
                if (testReceiver) valid = valid && v2;
                if (testMidpoint) valid = valid && v3;
                
                if (!valid) ensemble.removeTrace(i);
            }

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            workSucceeded = false;
            workMessage = ex.getMessage();
        }
    }
	/////////////////////////////////////////////////////////////////////////
	// Outputs:
    
	@Override public int outputCount() { 
        return 1; 
    }
    
    @Override
    public boolean outputValid(int ordinal) throws Exception {
        if (ordinal != 0) return false;
        return (ensemble != null);
    }

    @Override
    public String outputName(int ordinal) throws Exception {
        if (ordinal == 0) return STRINGS[17];
        return STRINGS[12];
    }

    @Override
    public Ensemble output(int ordinal) throws Exception {
        if (ordinal == 0) return ensemble;
        return null;
    }
    
}
