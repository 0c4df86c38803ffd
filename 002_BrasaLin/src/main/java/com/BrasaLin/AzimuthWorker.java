/*
 * Wraps the ensemble azimuth-and-offset computation as an interactive worker step with one output.
 * The framework calls work with an ensemble; it keeps that ensemble, runs
 * Tools_Ensemble.computeAzimuthAndOffset on it, and sets success to false with a message if that
 * returns false or throws. Output 0 then hands the same ensemble on, and output queries depend on
 * that stored reference. There is no editor widget, so the widget hooks do nothing.
 */
package com.BrasaLin;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;

import javax.swing.JComponent;

public class AzimuthWorker extends EnsembleWorker_Base implements IParameterWidgetListener
{
    protected   Ensemble                    ensemble=null;
    /**
     * Filled once at class load by running each stored entry through decode; the title,
     * description, category, ID, messages and output names all read from fixed indices.
     */
    private static final String[] STRINGS;
    static {
        String[] encoded={"","","","","","","",""};
        STRINGS=new String[encoded.length];
        for (int i=0; i<encoded.length; i++)
            STRINGS[i]=decode(encoded[i]);
    }

    // Undo the XOR applied to the stored text
    private static String decode(String text)
    {
        char[] chars=text.toCharArray();
        for (int i=0; i<chars.length; i++) {
            int key;
            // The key cycles through five values by character position, so characters 0, 5, 10…
            // share one key; XOR with the same key restores the original character.
            switch (i%5) {
                case 0:  key=79;  break;
                case 1:  key=108; break;
                case 2:  key=57;  break;
                case 3:  key=77;  break;
                default: key=87;  break;
            }
            chars[i]=(char)(chars[i]^key);
        }
        return new String(chars).intern();
    }

    public AzimuthWorker()
    {
        try {
            title=STRINGS[4];
            description=STRINGS[2];
            category=STRINGS[3];
            interactive=true;
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }
    
    @Override public String uniqueID()
    {
        return STRINGS[7];
    }
    
    public void handleParameterWidgetChanged(Object hint) { }
    @Override public void getParametersFromWidget() { }
    @Override public boolean hasEditorWidget() { return false; }
    @Override public JComponent editorWidget() throws Exception

    {
        try {
            // hasEditorWidget returns false, so this is only reached if a caller ignores that; the
            // exception is logged and then rethrown to the caller.
            throw new Exception(STRINGS[5]);
        } catch (Exception e) { ExceptionMonitor.add(e); throw e; }
    }
    
    protected void work(Ensemble ensembleIn) throws Exception

    {
        try {
            // The ensemble is stored before the computation runs, so outputValid(0) turns true
            // even when success is later set false.
            ensemble=ensembleIn;
            if (!Tools_Ensemble.computeAzimuthAndOffset(ensembleIn)) {
                success=false;
                errorMessage=STRINGS[6];
            }
        } catch (Exception e) { ExceptionMonitor.add(e); success=false; errorMessage=e.getMessage(); }
    }
    
    public int     outputCount() { return 1; }
    public boolean outputValid(int index) throws Exception

    {
        switch(index) {
            // Only index 0 exists: outputValid(0) is false until work has run once, and
            // outputValid(1) is always false.
            case 0: return (ensemble!=null);
            default: return false;
        }
    }
    
    public String outputName(int index) throws Exception

    {
        switch(index) {
            // Any index other than 0, including negatives, falls through to the second name.
            case 0: return STRINGS[0];
        }
        return STRINGS[1];
    }
    
    @Override public Ensemble output(int index) throws Exception

    {
        switch(index) {
            case 0: return ensemble;
        }
        return null;
    }
    
    public void reloadEditorWidgetFromParams()
    {

    }
}
