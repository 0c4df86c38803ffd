/*
 * Thins an ensemble to every N'th trace, keeping traces whose index is a multiple of N and
 * removing the rest in place. A text field in a lazily built editor feeds the count into the
 * worker's parameters through applyValue. The listener callbacks call it with broadcasting on, and
 * getParametersFromWidget calls it with broadcasting off. work reads the count, removes traces,
 * and keeps the ensemble so the single output can pass it on. Removal is skipped when
 * TraceRangeSelector2 reports pending handles, and afterwards pending handles are set whenever a
 * refraction session is active.
 */
package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/** 
 * Selects every N'th trace in an ensemble.
 * <br>*/
public class NthTraceSelector extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener
{
	/**
	 * Set by work and returned as output 0; it stays null until work runs, which keeps outputValid
	 * false.
	 */
	protected Ensemble ensemble = null;
    protected LinearLayoutWidget layout;
    protected JTextField valueField;
    private static final String[] STRINGS;
    
    // Decodes the string table used by this worker.
    static {
        // Slots the loop never fills keep an empty string rather than null, so lookups into the
        // table never yield null.
        String[] decoded = new String[10];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\n';
        int position = -1;
        int key = 35;
        boolean secondPart = false;
        int[] mask = {34, 73, 34, 18, 34, 73, 27};
        // Each pass takes a chunk of data and XORs every char with key XOR a repeating seven-entry
        // mask, then interns the result. The char right after a chunk gives the next chunk's
        // length. When the first block is used up, the loop switches once to a second block with
        // its own key and starting length, and stops after that block.
        while (true) {
            position++;
            // Stops before substring would run past the end of the current block.
            if (position + chunkLength > data.length()) break;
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
            chunkLength = '\u001a';
            position = -1;
            key = 12;
            secondPart = true;
        }
        STRINGS = decoded;
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // Constructor:
    
    /** 
     * Constructor.
     * <br>*/
    public NthTraceSelector() {
        try {
        	category = STRINGS[1];
        	title = STRINGS[8];
        	description = STRINGS[5];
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
        return STRINGS[6];
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // Parameter listener implementation:
    
    @Override
    public void handleParameterWidgetChanged(Object widget) {
        try {
            applyValue(true);
        
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Reads the field as an integer and stores it in parameters; broadcast true also notifies
     * listeners, false only saves.
     */
    protected void applyValue(boolean broadcast) {
        try {
            parameters.int_put(STRINGS[7], Tools_Widget.extractInteger(valueField,1,1,100));
            if (broadcast) broadcast(this,STRINGS[9]);
        
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    /////////////////////////////////////////////////////////////////////////////////////
    // Generic Object Listener implementation:
    
    @Override
    public void handleGenericObjectListener(Object source, Object data) {
        
    }
    
    /////////////////////////////////////////////////////////////////////////
    // Implementation
    
    @Override
    public void itemStateChanged(ItemEvent ev) {
        try {
            applyValue(true);
        
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        try {
            applyValue(true);
        
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    /////////////////////////////////////////////////////////////////////////
    // "parameters" page:
    
    @Override
    public void getParametersFromWidget() {
        try {
            // valueField exists only after editorWidget has built the layout, so saving earlier
            // would dereference null.
            if (layout == null) return;
            applyValue(false);
            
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
            // The widget is built on the first call and the same instance is returned afterwards.
            if (layout == null) {
                layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
                
                String str = parameters.string_get(STRINGS[0],STRINGS[4]);
                valueField = new JTextField(str);
                valueField.addActionListener(this);
                
                GridLayoutWidget gridWidget = layout.createGridLayoutWidget(3,0);
                gridWidget.addSimple(0,new JLabel(STRINGS[0]),valueField);
                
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
        // Fetched once before the loop, so one check decides whether any traces are removed in
        // this run.
        RefractionModel[] handles = TraceRangeSelector2.getPendingHandles();
        try {
            ensemble = ens;
            int N = parameters.int_get(STRINGS[0],10);
            
            // Walks from the last trace down so that removing trace i does not shift the indices
            // of traces still to be visited; when handles is non-null the body never runs.
            for (int i = ensemble.traceCount()-1; i >= 0 && handles == null; i--) {
                // Keeps indices that are multiples of N: with N = 3 and 7 traces, traces 6, 3 and
                // 0 stay and 5, 4, 2, 1 go. An N of 0 throws ArithmeticException, which the catch
                // below records.
                boolean remove = ((i % N) != 0);
                if (remove) ensemble.removeTrace(i);
            }

        } catch (Exception ex) {
            // Failures mark the run unsuccessful and keep the exception message instead of
            // propagating.
            ExceptionMonitor.add(ex);
            workSucceeded = false;
            workMessage = ex.getMessage();
        }

        // Sits outside the try, so it runs even when the removal loop failed.
        if (RefractionModel.activeSession() != null) {
            TraceRangeSelector2.setPendingHandles(new RefractionModel[2]);
        }
    }
	/////////////////////////////////////////////////////////////////////////
	// Outputs:
    
	@Override public int outputCount() { 
        return 1; 
    }
    
    @Override
    public boolean outputValid(int ordinal) throws Exception {
        // Only ordinal 0 exists.
        if (ordinal != 0) return false;
        return (ensemble != null);
    }

    @Override
    public String outputName(int ordinal) throws Exception {
        if (ordinal == 0) return STRINGS[2];
        return STRINGS[3];
    }

    @Override
    public Ensemble output(int ordinal) throws Exception {
        // The same ensemble object passed to work, with the removed traces gone.
        if (ordinal == 0) return ensemble;
        return null;
    }
    
    
}
