/*
 * An ensemble worker with a Swing editor that collects two numeric values and a name, stores them
 * in the inherited parameters, and during work checks the name and calls EnsembleOps.pickLargest
 * on the input ensemble with the two values as floats. Edits in the editor pass through
 * saveWidgetValues into the parameters and can broadcast a change, while the action button
 * broadcasts a separate message. work keeps its input as the only output, so outputValid and
 * output depend on work having run. Every display string and parameter key is read from the
 * cStrings table, which the static initializer fills before any instance exists.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsembleOps;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ValuePickerWorker 
       extends EnsembleWorker_Base
       implements IParameterWidgetListener,
                  ActionListener, ItemListener
{
    /**
     * Set by work to its input and returned as output 0; it stays null until work runs.
     */
    protected Ensemble ensemble = null;
    protected float[] floatValues = null;
    /**
     * Built lazily by editorWidget; null means the editor does not exist yet, which
     * saveWidgetValues and getParametersFromWidget test before they touch the text fields.
     */
    protected LinearLayoutWidget layout;
    protected SliderWidget slider;
    /**
     * Created in the same block as layout, so they are non-null whenever layout is.
     */
    protected JTextField firstValueField,secondValueField,nameField;
    /**
     * actionPerformed compares the event source to this button by identity to tell a button press
     * apart from Enter in a value field.
     */
    protected JButton actionButton;
    protected String columnTitle;
    
    public ValuePickerWorker()
    {
        // Assigned outside the try; the remaining fields are set inside it, so a failure is logged
        // to ExceptionMonitor and construction still completes.
        columnTitle = cStrings[7];
        try
        {
            description = cStrings[20];
            category = cStrings[9];
            displayName = cStrings[12];
            configurable = true;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    // ==========================================
    // == Normal methods ========================
    // ==========================================

    @Override
    public String uniqueID()
    {
        return cStrings[3];
    }    

    /* Respond to parameter widget changing */

    public void handleParameterWidgetChanged(Object sender)
    {
        try
        {
            // Passing true makes the save also broadcast the change to listeners.
            saveWidgetValues(true);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    /** Get any values from the given widget and place them in
     *  the parameter list.
     */
    
    @Override
    public void getParametersFromWidget()
    {
        try
        {
            // Without the editor there are no fields to read, so the stored parameters are left as
            // they are.
            if (layout == null)
                return;

            // Passing false stores the values without broadcasting.
            saveWidgetValues(false);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    @Override
    public boolean hasEditorWidget()
    {
        return true;
    }
    
    @Override
    public JComponent editorWidget()
        throws Exception
    {
        try
        {
            GridLayoutWidget grid;
            int y;

            // Built only once; later calls return the same layout, so field contents persist
            // between openings.
            if (layout == null)
            {
                RefractionModel rc = RefractionModel.getInstance();
                rc.initialize();

                layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);

                // ---------------------------------------------
                // -- Value fields -----------------------------
                // ---------------------------------------------
               
                grid = layout.createGridLayoutWidget(3, 0);                
                // Row counter: each addSimple uses it and then increments it, so the three label
                // and field pairs land on rows 0, 1 and 2.
                y = 0;

                firstValueField = new JTextField("");
                secondValueField = new JTextField(cStrings[17]);
                nameField = new JTextField(cStrings[8]);
                
                grid.addSimple(y++, new JLabel(cStrings[22]), firstValueField);
                grid.addSimple(y++, new JLabel(cStrings[13]), secondValueField);
                grid.addSimple(y++, new JLabel(cStrings[19]), nameField);
                
                // The texts given to the constructors are replaced at once by stored parameter
                // values, or by the defaults here when a key is absent.
                firstValueField.setText(
                    parameters.string_get(cStrings[18],""));

                secondValueField.setText(
                    parameters.string_get(cStrings[11],cStrings[1]));

                nameField.setText(
                    parameters.string_get(cStrings[19],cStrings[8]));
                
                // Only the two value fields get listeners, so Enter in them saves and broadcasts;
                // the name field is saved only when some other save happens.
                firstValueField.addActionListener(this);
                secondValueField.addActionListener(this);
                
                layout.createGapLabel(20);
                
                actionButton = layout.createButton(cStrings[5],this,0);
                

                layout.addStretch(10);
                

                // Called after every child has been added, so the smaller font reaches all the
                // widgets created above.
                Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);
           }
            
            return layout;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            // Logged and then rethrown so the caller still sees the failure.
            throw e;
        }
    }    
    
    protected void saveWidgetValues(boolean notifyListeners)
    {
        try
        {
            if (layout == null)
                return;

            // Each value field is parsed by Tools_Widget.extractDouble with the extra arguments
            // 0.0, 0.0 and 5000.0 and stored as a double; the name is stored as raw text.
            parameters.double_put(cStrings[2],Tools_Widget.extractDouble(
                firstValueField, 0.0, 0.0, 5000.0));

            parameters.double_put(cStrings[16],Tools_Widget.extractDouble(
                secondValueField, 0.0, 0.0, 5000.0));
             
            parameters.string_put(cStrings[19],nameField.getText());
            
            if (notifyListeners)
                broadcast(this,cStrings[14]);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    

    
    /* Respond to an item state change */
    public void itemStateChanged(ItemEvent e)
    {
        try
        {
            saveWidgetValues(true);
        }
        catch(Exception ee)
        {
            ExceptionMonitor.add(ee);
        }
    }

    /* Respond to the action button being pressed or Enter being hit
       in one of the value fields. */
    
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // A button press only broadcasts its own message without saving; any other source,
            // Enter in a value field, saves and broadcasts the change.
            if (actionButton == e.getSource())
                 broadcast(this,cStrings[4]);
             else saveWidgetValues(true);
        }
        catch(Exception ee)
        {
            ExceptionMonitor.add(ee);
        }
    }

    @Override
    public String getColumnName()
    {
        try
        {
            // Uses a default when the key is missing; if the lookup throws, a different table
            // string is returned instead.
            return parameters.string_get(cStrings[10], cStrings[21]);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            return cStrings[8];
        }
    }
    
    protected void work(Ensemble input)
        throws Exception
    {
        // Read before the try so the value is still available to the mode update after it.
        int mode = ModeCounter.getMode();
        try
        {
            RefractionModel rc = RefractionModel.getInstance();
            rc.initialize();

            // Stored before validation, so output 0 is the input even when the name is rejected.
            ensemble = input;

            // Missing keys fall back to 0.0 and 50.0.
            double firstValue  = parameters.double_get(cStrings[18],0.0);
            double secondValue = parameters.double_get(cStrings[11],50.0);
            String name  = parameters.string_get(cStrings[19],cStrings[8]);
            
            // Example: a one-character name such as "A" is rejected with an error message, while
            // "AB" passes this check and goes on to the alphanumeric test.
            if (name.length() < 2)
            {
                workSucceeded = false;
                errorMessage = cStrings[0];
                // Returning here also skips the mode update below, whereas the catch path falls
                // through to it.
                return;
            }
            
            if (!Tools_Strings.isAlphaNumeric(name, true, false))
            {
                workSucceeded = false;
                errorMessage = cStrings[15];
                return;
            }
            
            // The doubles are narrowed to float; the call receives input itself, the same object
            // that is later returned as output 0.
            EnsembleOps.pickLargest(input,name,(float)firstValue,(float)secondValue);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);

            // Failures are recorded through workSucceeded and errorMessage rather than thrown.
            workSucceeded = false;
            errorMessage = e.getMessage();
        }
        try
        {
            // The mode advances by one only when RefractionModel.current() is non-null; exceptions
            // here propagate unchanged through passThrough.
            if (RefractionModel.current() != null)
                { try { ModeCounter.setMode(mode+1); } catch(Exception inner) { throw passThrough(inner); } }
        }
        catch(Exception e)
            { throw passThrough(e); }
    }       
   
    /**
     * Only index 0 is a real output.
     */
    public int outputCount() { return 1; }
    
    public boolean outputValid(int output)
        throws Exception
    {
        try
        {
            // Example: index 1 gives false, and index 0 gives true only after work has stored an
            // ensemble.
            if (output != 0)
                 return false;

             return ensemble != null;
        }
        catch(Exception e)
        {
            try { throw passThrough(e); } catch(Exception rethrown) { throw passThrough(rethrown); }
        }
    }
    
    public String outputName(int output)
        throws Exception
    {
        try
        {
            // Index 0 gets its own name; any other index falls through to a generic string.
            if (output == 0)
                return cStrings[23];
        }
        catch(Exception e)
            { throw passThrough(e); }
        return cStrings[6];
    }
    
    public Ensemble output(int output)
        throws Exception
    {
        try
        {
            if (output != 0)
                return null;

            return ensemble;        
        }
        catch(Exception e)
            { throw passThrough(e); }
    }

    /**
     * Empty, so after the first build the fields are not refreshed from parameters; only
     * editorWidget's initial setup loads them.
     */
    @Override
    public void reloadEditorWidgetFromParams() {
    }
    
    
    
    

    /**
     * Returns its argument unchanged, so throw passThrough(e) rethrows the same exception object.
     */
    private static Exception passThrough(Exception in)
        { return in; }

    private static final String[] cStrings;

    static
    {
        // Every slot starts as an empty string, so slots that are never filled read as "" rather
        // than null.
        String[] strings = new String[24];
        java.util.Arrays.fill(strings, "");
        int index = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        // Each chunk's length is held as a char; the first comes from this literal and later ones
        // are read from the character just before each chunk.
        char chunkLength = '$';
        int position = -1;
        outer: while (true)
        {
            int key = 121;
            position++;
            // When the next chunk would run past the end of the data, the table is published as it
            // stands and decoding stops.
            if (position + chunkLength > encoded.length()) { cStrings = strings; break; }
            String chunk = encoded.substring(position, position + chunkLength);
            int pass = -1;
            while (true)
            {
                int currentPass = pass;
                int passCopy = pass;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                char[] buffer = chars;
                int keyCopy = key;
                int charIndex = 0;
                while (true)
                {
                    int count = charCount;
                    char[] bufferCopy = buffer;
                    int keyValue = keyCopy;
                    charCount = count;
                    if (count <= charIndex)
                    {
                        // The fully transformed chunk is interned and stored in the next slot in
                        // order.
                        String decoded = new String(buffer).intern();
                        int countCopy = charCount;
                        // The first round has pass -1 and uses the default branch, which moves on
                        // to the next chunk while data remains; case 0 stores its string and ends
                        // decoding entirely.
                        switch (currentPass)
                        {
                            case 0:
                                strings[index++] = decoded;
                                if ((position += chunkLength) < encodedLength)
                                {
                                    chunkLength = encoded.charAt(position);
                                    break;
                                }
                                cStrings = strings;
                                break outer;
                            default:
                                strings[index++] = decoded;
                                if ((position += chunkLength) < encodedLength)
                                {
                                    chunkLength = encoded.charAt(position);
                                    continue outer;
                                }
                                encoded = "";
                                encodedLength = "".length();
                                chunkLength = '\f';
                                position = -1;
                                break;
                        }
                        key = 40;
                        position++;
                        chunk = encoded.substring(position, position + chunkLength);
                        pass = 0;
                        break;
                    }
                    char[] target = buffer;
                    int currentKey = keyCopy;
                    int targetIndex = charIndex;
                    char original = target[targetIndex];
                    int mask;
                    // The mask repeats every 7 characters, so for example index 8 uses the same
                    // mask as index 1.
                    switch (charIndex % 7)
                    {
                        case 0:
                            mask = 39;
                            break;
                        case 1:
                            mask = 22;
                            break;
                        case 2:
                            mask = 48;
                            break;
                        case 3:
                            mask = 94;
                            break;
                        case 4:
                            mask = 86;
                            break;
                        case 5:
                            mask = 124;
                            break;
                        default:
                            mask = 37;
                            break;
                    }
                    // Each character is XORed in place with the current key combined with the
                    // position mask.
                    target[targetIndex] = (char) (original ^ (currentKey ^ mask));
                    charIndex++;
                }
            }
        }
    }

}
