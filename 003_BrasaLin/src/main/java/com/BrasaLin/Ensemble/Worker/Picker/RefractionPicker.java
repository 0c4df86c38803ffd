/*
 * An ensemble pipeline step that offers a small Swing editor (a threshold slider, an event-type
 * combo box and an action button) and, when run, picks events on the incoming ensemble with the
 * chosen RefractionModel and threshold. The editor writes widget values into the inherited
 * parameters store, and work reads the threshold and event choice back from that store before it
 * calls EnsembleBuilder.pickEvents. Changes to the slider and combo box store values and broadcast
 * a change notice, while the button broadcasts a separate notice and stores nothing. The ensemble
 * given to work becomes the single output.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsembleBuilder;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Ensemble worker that calculates refraction picks.
 */
public class RefractionPicker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener {
    
    /**
     * These editor widgets are built once, lazily, by editorWidget and stay null until then;
     * storeWidgetValues uses slider and eventCombo without a null check.
     */
    protected LinearLayoutWidget layout;
    protected SliderWidget slider;
    protected JComboBox< String > eventCombo;
    protected JButton button;
    
    
    /**
     * Holds the ensemble passed to the most recent work call, which is the same reference handed
     * to pickEvents; it stays null until work runs.
     */
    protected Ensemble outputEnsemble = null;
    protected float []samples = null;
    protected String label;

    /**
     * This text table is filled once by the static initializer, and the constructor, parameter
     * keys, output names and broadcast messages all read from it by index.
     */
    private static final String[] STRINGS;

    // Decodes the encoded string table.
    static
    {
        // There are 22 slots, so the loop must produce no more than 22 chunks in total.
        String[] strings = new String[22];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\b';
        int pos = -1;
        int key = 42;
        boolean secondBlock = false;
        while (true)
        {
            // Skips the length character, so each chunk starts one past the position that held its
            // length.
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            char[] chars = chunk.toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                int mask;
                switch (i % 7)
                {
                    case 0:
                        mask = 110;
                        break;
                    case 1:
                        mask = 109;
                        break;
                    case 2:
                        mask = 82;
                        break;
                    case 3:
                        mask = 103;
                        break;
                    case 4:
                        mask = 15;
                        break;
                    case 5:
                        mask = 107;
                        break;
                    default:
                        mask = 9;
                        break;
                }
                // The mask cycles with i mod 7 and is combined with the block key; for example, at
                // i = 8 in the first block, the mask is 109 and the character is XORed with 42 ^
                // 109 = 71.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            strings[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < dataLength)
            {
                // The character right after a chunk gives the length of the next chunk.
                chunkLength = data.charAt(pos);
                continue;
            }
            // When the first block is used up, the loop runs once more over a second block with
            // key 94, then stops.
            if (secondBlock)
                break;
            secondBlock = true;
            data = "";
            dataLength = "".length();
            chunkLength = '\b';
            pos = -1;
            key = 94;
        }
        STRINGS = strings;
    }

    /**
     * Sets the worker's metadata. Failures inside the try are recorded with ExceptionMonitor and
     * do not reach the caller.
     */
    public RefractionPicker()
    {
        label = STRINGS[13];
        
        try
        {
            enabled = true;
            category = STRINGS[9];
            title = STRINGS[11];
            description = STRINGS[8];
            visible = true;
        }
        catch (final Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID()
    {
        return STRINGS[4];
    }


    /**
     * This is the slider callback, so it stores the values and also broadcasts them.
     */
    @Override
    public void handleParameterWidgetChanged(Object remark)
    {
        try {
            storeWidgetValues( true );
        } 
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Does nothing before the editor exists. Otherwise it stores the values without broadcasting,
     * because the caller is pulling them rather than reacting to an edit.
     */
    @Override
    public void getParametersFromWidget()
    {
        try
        {
            if (layout == null)
                return;
            
            storeWidgetValues( false );
        }
        catch (final Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean hasEditorWidget()
    {
        return true;
    }

    /**
     * Builds the editor on the first call and returns the cached layout afterwards. Errors are
     * recorded and then rethrown.
     */
    @Override
    public JComponent editorWidget() throws Exception
    {
        try
        {
            if (layout == null)
            {
                RefractionModel pm_context = RefractionModel.getInstance();
                boolean pm_isEnabled = pm_context.isReady();

                layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                JLabel lbl = new JLabel(STRINGS[2]);
                lbl.setBorder(BorderFactory.createRaisedBevelBorder());
                layout.addComponent(lbl, 0);
                
                // restore the stored event and threshold
                String event = parameters.string_get( 
                    STRINGS[18], 
                    RefractionModel.Peak.name() );
                double threshold = parameters.double_get( 
                    STRINGS[15], 
                    0.0 );

                // The slider starts at the stored threshold within a range of -200 to 200; the
                // range is left unlocked.
                slider = new SliderWidget(this, null, STRINGS[16], 0, threshold, -200.0, 200.0);
                slider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(slider, -1, null, true);
                layout.addComponent(slider, 0);
                
                eventCombo = new JComboBox<String>();
                eventCombo.addItem( RefractionModel.Peak.name() );
                eventCombo.addItem( RefractionModel.Trough.name() );
                eventCombo.addItem( RefractionModel.NoEvent.name() );
                // The stored name is matched ignoring case, and any name other than Peak or Trough
                // selects NoEvent; for example, "trough" selects index 1 and "xyz" selects index
                // 2.
                if (event.equalsIgnoreCase( RefractionModel.Peak.name() ))
                    eventCombo.setSelectedIndex( 0 );
                else if (event.equalsIgnoreCase( RefractionModel.Trough.name() ))
                    eventCombo.setSelectedIndex( 1 );
                else 
                    eventCombo.setSelectedIndex( 2 );
                // The listener is attached after the initial selection, so restoring the saved
                // choice does not trigger a store and broadcast.
                eventCombo.addItemListener( this );
                
                GridLayoutWidget gridlayout = layout.createGridLayoutWidget(3, 0);
                gridlayout.addSimple(0, new JLabel( STRINGS[18] ), eventCombo);
                layout.createGapLabel( 20 );
                String scalarButtonText = "";
                // The button text depends on whether the RefractionModel instance was ready when
                // the editor was built; refresh is empty, so the text is not updated later.
                if (pm_isEnabled)
                	scalarButtonText = STRINGS[10];
                else
                	scalarButtonText = STRINGS[14];
                
                button = layout.createButton(
                    scalarButtonText, 
                    this, 
                    0);
                layout.addStretch(10);
                Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);
            }

            return layout;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    @Override
    public void refresh()
    {
    }

    /**
     * When broadcastChange is false, the values are stored silently; the editor callbacks pass
     * true and getParametersFromWidget passes false.
     */
    protected void storeWidgetValues( boolean broadcastChange )
    {
        try
        {
            parameters.double_put(STRINGS[6], slider.getDoubleValue());
            String choice = ((String) eventCombo.getSelectedItem());
            parameters.string_put(STRINGS[7], choice);
            if (broadcastChange )
                broadcast( this, STRINGS[20] );
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    @Override
    public void reloadEditorWidgetFromParams()
    {
    }

    /**
     * Returns a fixed prefix followed by the stored name, so a missing name yields only the
     * prefix. If an exception occurs, it returns an empty string.
     */
    @Override
    public String getColumnName() {
        final String output;
        try
        {
            String seriesSetName = parameters.string_get( STRINGS[5], "" );

            return STRINGS[12]+seriesSetName;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            output = "";
        }
        return output;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        try
        {
            storeWidgetValues( true );
        }
        catch (Exception e1)
        {
            ExceptionMonitor.add(e1);
        }
    }

    /**
     * A button press only broadcasts its own notice and returns early; any other source stores the
     * widget values and broadcasts a change.
     */
    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            if ( button == event.getSource() ){
                broadcast( this, STRINGS[21] );
                return ;
            }
            
            storeWidgetValues( true );
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Reads the threshold and event choice from the parameters, then requires a specific
     * dictionary entry on the ensemble before it picks events.
     */
    @Override
    protected void work( Ensemble ensemble ) throws Exception
    {
        try
        {
            RefractionModel pm_context = RefractionModel.getInstance();
            pm_context.isReady();

            // This is assigned before the dictionary check, so outputValid reports true even when
            // the check fails.
            outputEnsemble = ensemble;
            double threshold = parameters.double_get(STRINGS[15], 0.0);
            String event = parameters.string_get(STRINGS[18], RefractionModel.Peak.name());
            if ( !outputEnsemble.dictionary().containsEntry( STRINGS[17], STRINGS[0] )){
                // When the entry is missing, work marks the run as failed with a message and skips
                // picking.
                success = false;
                errorMessage = STRINGS[19];
                return;
            }

            // Unrecognised event names fall back to Peak here, whereas the editor maps them to
            // NoEvent.
            RefractionModel model = RefractionModel.Peak;
            if (event.equalsIgnoreCase(RefractionModel.Trough.name()))
                model = RefractionModel.Trough;
            else if (event.equalsIgnoreCase(RefractionModel.NoEvent.name()))
                model = RefractionModel.NoEvent;
            // The threshold is narrowed from double to float for pickEvents.
            EnsembleBuilder.pickEvents( ensemble, model, (float) threshold );
        }
        catch (Exception e)
        {
            // Exceptions are recorded, and the run is marked failed with the exception's message
            // instead of propagating.
            ExceptionMonitor.add(e);
            success = false;
            errorMessage = e.getMessage();
        }
    }

    @Override
    public int outputCount()
    {
        return 1;
    }

    /**
     * Only index 0 can be valid, and it becomes valid once work has stored an ensemble.
     */
    @Override
    public boolean outputValid(int index) throws Exception
    {
        try
        {
            if (index != 0)
                return false;

            return outputEnsemble != null;
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    /**
     * Index 0 gets the output's name, and every other index gets a second fixed name.
     */
    @Override
    public String outputName(int index) throws Exception
    {
        try
        {
            if (index==0)
                return STRINGS[1];
        }
        catch (Exception e)
        {
            throw e;
        }
        return STRINGS[3];
    }

    /**
     * Returns the stored ensemble for index 0 and null for any other index.
     */
    @Override
    public Ensemble output(int index) throws Exception
    {
        try
        {
            if (index == 0)
            {
                return outputEnsemble;
            }
            else
                return null;
        }
        catch (Exception e)
        {
            throw e;
        }
    }

 }
