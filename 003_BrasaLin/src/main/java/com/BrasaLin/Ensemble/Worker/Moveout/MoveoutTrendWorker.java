/*
 * Applies the moveout trend held by the RefractionModel singleton to each ensemble passed to work,
 * and returns that same ensemble as its only output. The editor is an empty vertical layout. The
 * worker's reaction to outside changes is in handleMessenger, which turns a MoveoutTrendModified
 * message into a broadcast. After each run, the model is reset if MoveoutScanWorker's shared
 * integer array is null.
 */
package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class MoveoutTrendWorker 
    extends EnsembleWorker_Base 
    implements IParameterWidgetListener, Messenger.Listener, ActionListener
{
    
    //- Members -------------------------------------------------------------//
    
    protected Ensemble ensemble = null;
    protected float[] samples = null;
    
    //- Widgets and Components -----------------------------------------------//
    
    protected LinearLayoutWidget editorLayout;
    /**
     * Both actionPerformed and getParametersFromWidget do nothing with this box while it is null,
     * and editorWidget does not create it.
     */
    protected JCheckBox trendCheckBox;

    protected SliderWidget slider;
    
    
    //- Constructor ----------------------------------------------------------//
    
    public MoveoutTrendWorker()
    {
        try
        {
            title               = strings[5];
            category            = strings[6];
            description         = strings[7];
            enabled             = true;
            // receivesMessages is turned on alongside the display metadata; handleMessenger below
            // is the method that acts on incoming messages.
            receivesMessages    = true;
            
        } 
        catch (Exception e) { ExceptionMonitor.add(e); }
        finally {  }
    }
    
    
    /**
     * Every instance returns the same table entry as its identifier.
     */
    @Override
    public String uniqueID() { return strings[8]; }

    
    //- Interface: Messenger.Listener ---------------------------------------//
    
    @Override
    public void handleMessenger(Messenger.Message message, Object obj1, Object obj2)
    {
        try
        {
            // Only MoveoutTrendModified is acted on, by broadcasting a notification; all other
            // messages and both payload objects are ignored.
            if (message == Messenger.Message.MoveoutTrendModified)
                broadcast(this, strings[4]);
        }
        catch (Exception e) {  ExceptionMonitor.add(e);  }
        finally {  }
    }
    
    //- Interface: IParameterWidgetListener ---------------------------------//
    
    @Override
    public void handleParameterWidgetChanged(Object newValue)
    {
    }
    
    
    //- Interface: ActionListener -------------------------------------------//
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
        
            // Reacts only to the trend checkbox: it stores the box's state and then broadcasts.
            if (e.getSource() == trendCheckBox)
            {
                this.getParametersFromWidget();
                this.broadcast(this, strings[1]);
            }
        }
        catch (Exception ex) {  ExceptionMonitor.add(ex);  }
        finally {  }
    }
    
    
    //- Extends: EnsembleWorker_Base - Parameter Management -----------------//
    
    @Override
    public void getParametersFromWidget()
    {
        try
        {
            
            // Nothing is stored before the editor exists or while the checkbox is null.
            if (this.editorLayout == null) return;

            
            if (this.trendCheckBox != null)
                parameters.bool_put(strings[2], this.trendCheckBox.isSelected());
            
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
        finally {  }
    }
    
    
    //- Layout Widget Management ---------------------------------------------//
    
    @Override
    public boolean hasEditorWidget()
    {
        return true;
    }
    
    
    @Override
    public JComponent editorWidget()
        throws Exception
    {
        // The layout is built once and then cached. The inner catch rethrows unchanged so that the
        // outer catch can log the exception before throwing it to the caller.
        try
        {
            try
            {
                // Is this the first time that we are creating the editor 
                // widget?
                if (editorLayout == null)
                {
                    // Yes: Create and populate the editorLayout
                    editorLayout = 
                        new LinearLayoutWidget(
                            LinearLayoutWidget.Direction.Vertical, 0, null);


                    // The panel holds only a trailing stretch and no controls.
                    editorLayout.addStretch(10);
                }
            }
            catch (Exception ee) {  throw wrapError(ee);  }
            finally {  }

            return editorLayout;
        }
        catch (Exception ex) {  ExceptionMonitor.add(ex);  throw ex;  }
        finally {  }
    }
    
    //- Core Processing Implementation ---------------------------------------//

    protected void work(Ensemble ensemble) throws Exception
    {
        // Read once at the start of the run. Only whether it is null matters, and that decides
        // whether the model is reset after processing.
        int[] sourcePositions = MoveoutScanWorker.getSharedInts();
        
        try
        {
            // Keep a reference to the input ensemble
            this.ensemble = ensemble;

            parameters.bool_get(strings[0], false);
            
            // Applies the current moveout trend of the process-wide RefractionModel instance to
            // the stored ensemble, always passing true as the second argument. An exception is
            // logged and marks the run failed, while output(0) still returns the ensemble.
            RefractionModel.getInstance().getMoveoutTrend().
                apply(this.ensemble, true);
            
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);

            this.success = false;
            this.errorMessage = ex.getMessage();
        }
        finally { }
        

        // Runs after the apply whether or not it succeeded. When the shared array is null, the
        // model is reset with a new one-element array. An exception here is rethrown unchanged out
        // of work, because it lies outside the earlier catch.
        try { if(sourcePositions == null) RefractionModel.reset(new RefractionModel[1]);  }
        catch (Exception e1) {  throw wrapError(e1);  }
        finally { }
    }
    
    
    @Override
    public int outputCount() { return 1; }
    
    
    @Override
    public boolean outputValid(int output_index) 
    throws Exception
    {
        try
        {
            
            // Only index 0 exists, and it is valid once work has stored an ensemble.
            if (output_index != 0) return false;
            
            return (this.ensemble != null);
            
        }
        catch (Exception e) {  throw wrapError(e);  }
        finally { }
    }
    
    @Override
    public String outputName(int output_index) 
    throws Exception
    {
        // Index 0 gets its output name; any other index falls through to a second fixed string.
        try { if (output_index == 0) return strings[3]; }
        catch(Exception e) {  throw wrapError(e);  }
        finally {  }
        
        return strings[9];
    }    
    
    @Override
    public Ensemble output(int output_index)
    throws Exception
    {
        try
        {
            // Returns the ensemble that work received; other indices give null.
            if (output_index == 0)
                return this.ensemble;
            
            return null;
        }
        catch (Exception e) {  throw wrapError(e);  }
        finally { }
    }
    
    
    /**
     * Left empty, so parameter changes made elsewhere are not reflected back into the editor.
     */
    @Override public void reloadEditorWidgetFromParams() { /* Unsupported */ }
    
    
    /**
     * Returns its argument unchanged, so each throw wrapError(e) rethrows the original exception.
     */
    private static Exception wrapError(Exception e)
    {
        return e;
    }
    
    
    //- Auto Generated Content ----------------------------------------------//

    private static final String[] strings;

    // Decodes the string table used by this class
    static
    {
        // Fills a 10-entry table using the same chunked XOR scheme as the moveout worker's table,
        // but with its own keys, masks and starting lengths for the two sources.
        String[] decoded = new String[10];
        int count = 0;
        String source = "";
        int sourceLength = source.length();
        int chunkLength = 8;
        int position = -1;
        int key = 64;
        boolean secondSource = false;
        
        while (true)
        {
            position++;
            char[] chars = source.substring(position, position + chunkLength).toCharArray();
            
            for (int index = 0; index < chars.length; index++)
            {
                int mask;
                switch (index % 7)
                {
                    case 0:  mask = 57;  break;
                    case 1:  mask = 15;  break;
                    case 2:  mask = 45;  break;
                    case 3:  mask = 77;  break;
                    case 4:  mask = 38;  break;
                    case 5:  mask = 84;  break;
                    default: mask = 110; break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            
            decoded[count++] = new String(chars).intern();
            
            position += chunkLength;
            if (position < sourceLength)
            {
                chunkLength = source.charAt(position);
                continue;
            }
            
            if (secondSource) break;
            
            source = "";
            sourceLength = source.length();
            chunkLength = 36;
            position = -1;
            key = 58;
            secondSource = true;
        }
        
        strings = decoded;
    }
}
