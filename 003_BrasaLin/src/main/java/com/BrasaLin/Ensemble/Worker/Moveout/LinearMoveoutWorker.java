/*
 * Applies a linear moveout to each ensemble passed to work and returns that same ensemble as its
 * single output. The moveout uses a velocity and two flags held in the shared parameters map. The
 * editor panel holds a velocity slider and checkboxes, and is built by either editorWidget or
 * buildEditorWidget. Slider changes, and clicks on the flip or zero-mean boxes, copy the widget
 * values into parameters through getParametersFromWidget and then broadcast a notification. work
 * reads those values back, rejects near-zero velocities and chooses between the zero-mean and
 * plain moveout routines of Tools_Ensemble. Failures are recorded in success and errorMessage
 * rather than thrown.
 */
package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class LinearMoveoutWorker 
    extends EnsembleWorker_Base 
    implements IParameterWidgetListener, ActionListener
{
    
    //- Members -------------------------------------------------------------//
    
    protected Ensemble ensemble = null;
    protected float[] samples = null;
    
    //- Widgets and Components -----------------------------------------------//
    
    protected LinearLayoutWidget editorLayout;

    /**
     * The slider and the checkboxes are created together inside the editor-building methods, so
     * they stay null until one of those methods has run.
     */
    protected SliderWidget velocitySlider;
    /**
     * Only buildEditorWidget creates this box, and it always starts unselected; actionPerformed
     * does not react to it and getParametersFromWidget does not store its state.
     */
    protected JCheckBox mirrorCheckBox;
    protected JCheckBox flipCheckBox;
    protected JCheckBox zeroMeanCheckBox;

    
    //- Constructor ----------------------------------------------------------//
    
    public LinearMoveoutWorker()
    {
        // Sets the display metadata from the class's string table; any exception is logged to
        // ExceptionMonitor rather than thrown from the constructor.
        try
        {
            title               = strings[4];
            category            = strings[13];
            description         = strings[7];
            enabled             = true;

            
        } 
        catch (Exception e) { ExceptionMonitor.add(e); }
        finally {  }
    }
    
    
    /**
     * Every instance returns the same table entry, so all instances share one identifier.
     */
    @Override
    public String uniqueID() { return strings[16]; }
    
    //- Interface: IParameterWidgetListener ---------------------------------//
    
    @Override
    public void handleParameterWidgetChanged(Object newValue)
    {
        // The slider calls this because it was given this object as its listener. The new value
        // argument is ignored because getParametersFromWidget rereads the slider itself before the
        // broadcast.
        try
        {
            this.getParametersFromWidget();
            
            this.broadcast(this, strings[9]);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
        finally {  }
    }
    
    
    //- Interface: ActionListener -------------------------------------------//
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // Each source check sits in its own try, and its catch rethrows the exception
            // unchanged through wrapError, so a failure ends up logged by the outer catch. An
            // exception in the first block skips the second check.
            try
            {
                // Only the flip and zero-mean boxes trigger a refresh. Both store every widget
                // value and send the same broadcast tag, which is a different tag from the one
                // used for slider changes.
                if (e.getSource() == this.flipCheckBox)
                {
                    this.getParametersFromWidget();
                    this.broadcast(this, strings[24]);
                }
            }
            catch (Exception ee) {  throw wrapError(ee);  }
            finally { }
            try
            {
                if (e.getSource() == this.zeroMeanCheckBox)
                {
                    this.getParametersFromWidget();
                    this.broadcast(this, strings[24]);
                }
            }
            catch (Exception ee) {  throw wrapError(ee);  }
            finally { }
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
            
            // Nothing can be read before the editor exists. The slider check also covers a layout
            // that was created when construction stopped before the slider was assigned.
            if (this.editorLayout == null) return;

            if (this.velocitySlider == null) return;
            
            
            // These are the same keys that work reads, so the next run uses these values: the
            // velocity as a double, then the zero-mean flag, then the flip flag.
            parameters.double_put (strings[4], this.velocitySlider.getDoubleValue());
            parameters.bool_put(strings[1], this.zeroMeanCheckBox.isSelected());
            parameters.bool_put(strings[0], this.flipCheckBox.isSelected());
            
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
        // The panel is built only on the first call and the cached layout is returned after that,
        // so later parameter changes are not pushed back into the widgets.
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

                
                // When the parameters map has no entry, the defaults are a velocity of 2000 and
                // unchecked boxes.
                double automatic_value = 
                    parameters.double_get(strings[6], 2000.0);
                
                boolean initial_zeromean = 
                    parameters.bool_get(strings[5], false);

                boolean initial_flip = 
                    parameters.bool_get(strings[15], false);
            
                // The slider starts at the stored or default velocity, with 100 and 30000 as its
                // bounds, and this object receives its change events.
                velocitySlider = 
                    new SliderWidget(
                        this, null, strings[12], 0,
                        automatic_value, 100.0, 30000.0);
                
                velocitySlider.setRangeLocked(false);
                
                flipCheckBox = new JCheckBox(strings[20]);
                flipCheckBox.setSelected(initial_flip);
                flipCheckBox.addActionListener(this);
                
                // Panel order is the flip box, the slider, a gap of 20, the caution label, the
                // zero-mean box, then a trailing stretch.
                editorLayout.addComponent(flipCheckBox, 0);
                
                Tools_FontChanger.changeSizeOfFont(velocitySlider, -1, null, true);
                editorLayout.addComponent(velocitySlider, 0);
                
                editorLayout.createGapLabel(20);
                
                JLabel cautionLabel = new JLabel(strings[18]);
                editorLayout.addComponent(cautionLabel, 0);

                zeroMeanCheckBox = new JCheckBox(strings[8]);
                zeroMeanCheckBox.setSelected(initial_zeromean);
                zeroMeanCheckBox.addActionListener(this);
                
                editorLayout.addComponent(zeroMeanCheckBox, 0);
                editorLayout.addStretch(10);
            }
        }
        catch (Exception ex) {  ExceptionMonitor.add(ex);  throw ex;  }
        finally {  }
                
                
        // Once the layout has been built, every later call returns this same instance.
        return editorLayout;
    }
    
    
    /**
     * Fills the same fields as editorWidget. Whichever of the two runs first decides the panel,
     * because both skip construction once editorLayout is set. This version adds a mirror checkbox
     * and reads the initial values under the keys that work uses.
     */
    public JComponent buildEditorWidget(boolean force_rebuild)
        throws Exception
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

                
                double automatic_value = 
                    parameters.double_get(strings[4], 2000.0);
                
                boolean initial_zeromean = 
                    parameters.bool_get(strings[1], false);

                boolean initial_flip = 
                    parameters.bool_get(strings[0], false);
            
                velocitySlider = 
                    new SliderWidget(
                        this, null, strings[21], 0,
                        automatic_value, 100.0, 30000.0);
                
                velocitySlider.setRangeLocked(false);
                
                Tools_FontChanger.changeSizeOfFont(velocitySlider, -1, null, true);                
                
                mirrorCheckBox = new JCheckBox(strings[10]);
                mirrorCheckBox.setSelected(false);
                mirrorCheckBox.addActionListener(this);
                
                flipCheckBox = new JCheckBox(strings[14]);
                flipCheckBox.setSelected(initial_flip);
                flipCheckBox.addActionListener(this);
                
                // Panel order is the mirror box, the flip box, the slider, the caution label, the
                // zero-mean box, then a stretch, with no gap label.
                editorLayout.addComponent(mirrorCheckBox, 0);
                
                editorLayout.addComponent(flipCheckBox, 0);

                editorLayout.addComponent(velocitySlider, 0);

                JLabel cautionLabel = new JLabel(strings[3]);
                editorLayout.addComponent(cautionLabel, 0);
                
                zeroMeanCheckBox = new JCheckBox(strings[19]);
                zeroMeanCheckBox.setSelected(initial_zeromean);
                zeroMeanCheckBox.addActionListener(this);
                
                editorLayout.addComponent(zeroMeanCheckBox, 0);
                editorLayout.addStretch(10);
                
            }
        }
        catch (Exception ex) {  ExceptionMonitor.add(ex);  throw ex;  }
        finally {  }
                
                
        return editorLayout;
    }
    
    
    
    //- Core Processing Implementation ---------------------------------------//

    protected void work(Ensemble ensemble) throws Exception
    {
        // Read once per run from MoveoutScanWorker. Only whether it is null matters here: a null
        // array makes the zero-mean branch also run the plain moveout.
        int[] sourcePositions = MoveoutScanWorker.getSharedInts();
        
        
        try
        {
            // The ensemble is stored before any check, so output(0) returns it and outputValid
            // reports true even when processing is skipped or fails below.
            this.ensemble = ensemble;
            boolean flip_border = 
                parameters.bool_get(strings[0], false);
                       
            // This flag defaults to true. When it is false, work returns at once, leaving success
            // and errorMessage untouched and making no moveout call.
            boolean refraction_processing = 
                parameters.bool_get(strings[23], true);
            if (!refraction_processing) return;
            
            // What is the moveout velocity?
            double velocity = 
                parameters.double_get(strings[4], 0.0);
            
            
            // Should the linear moveout be zero-mean?
            boolean zero_mean = 
                parameters.bool_get(strings[1], false);
            
            // Any magnitude below 0.001 is rejected as a failure, including the 0.0 default when
            // no velocity is stored. For example, 0.0005 fails, while -2000 is passed on to the
            // routines.
            if(Math.abs(velocity) < 0.001) 
            { 
                success = false; errorMessage = strings[11];
                return;
            }
            
            
            boolean result = false;
            // With zero-mean on, the zero-mean routine runs first. If the shared array is null,
            // the plain routine then runs on the same ensemble and its result replaces the first
            // one, so only the last call decides success.
            if(zero_mean) {
            	result =  
            			Tools_Ensemble.applyLinearMoveout_ZeroMean(ensemble, velocity, flip_border);
            
            	if(sourcePositions == null) {
            		result = Tools_Ensemble.applyLinearMoveout(ensemble, velocity, flip_border);
            	}
            
            }else {
            
            	result = Tools_Ensemble.applyLinearMoveout(ensemble, velocity, flip_border);
            }
            // A false result from the routine that ran last marks the run failed with a fixed
            // message; output(0) still returns the ensemble.
            try { if(!result) { success = false; errorMessage = strings[22]; }}
            catch (Exception e1) {  throw wrapError(e1);  }
            finally { }
            
            
        }
        catch (Exception ex)
        {
            // Any exception is logged and turned into a failed run whose message is the
            // exception's own message, so work does not throw for these.
            ExceptionMonitor.add(ex);

            this.success = false;
            this.errorMessage = ex.getMessage();
        }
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
            
            // Only index 0 exists, matching outputCount, and it becomes valid once work has stored
            // an ensemble.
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
        // Index 0 gets its output name; any other index falls through to a second fixed string
        // instead of throwing.
        try { if (output_index == 0) return strings[17]; }
        catch(Exception e) {  throw wrapError(e);  }
        finally {  }
        
        return strings[2];
    }    
    
    @Override
    public Ensemble output(int output_index)
    throws Exception
    {
        try
        {
            // Returns the same ensemble object that work received; every other index gives null.
            if (output_index == 0)
                return this.ensemble;
            
            return null;
        }
        catch (Exception e) {  throw wrapError(e);  }
        finally { }
    }
    
    
    /**
     * Left empty, so the editor's widgets keep the state they were built with when the parameters
     * change elsewhere.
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
        // Fills a 25-entry table by walking a source string in chunks. Each character is XOR-ed
        // with the key combined with one of seven masks, chosen by the character's position in the
        // chunk. The character after each chunk gives the next chunk's length. After the first
        // source, the loop switches to a second source with its own key and starting length.
        String[] decoded = new String[25];
        int count = 0;
        String source = "";
        int sourceLength = source.length();
        int chunkLength = 4;
        int position = -1;
        int key = 81;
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
                    case 0:  mask = 81; break;
                    case 1:  mask = 2;  break;
                    case 2:  mask = 87; break;
                    case 3:  mask = 4;  break;
                    case 4:  mask = 83; break;
                    case 5:  mask = 3;  break;
                    default: mask = 10; break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            
            // Each entry is interned, so equal entries share one instance.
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
            chunkLength = 2;
            position = -1;
            key = 75;
            secondSource = true;
        }
        
        strings = decoded;
    }
}
