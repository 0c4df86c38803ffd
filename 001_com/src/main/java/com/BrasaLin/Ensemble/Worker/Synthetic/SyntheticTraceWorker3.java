/*
 * Generates synthetic traces into an incoming ensemble: for every trace it writes two midpoint
 * headers, then fills the trace data with a damped cosine pulse plus random noise. Where that
 * pulse sits in time depends on a chosen mode. The editor built by editorWidget holds text fields,
 * a radio selector and two column combos. Listeners on those widgets push their values into the
 * parameter tree through storeParameters and broadcast a change. work reads the values back,
 * derives a tapered linear ramp over a column range fetched from ColumnLogger, and shapes each
 * trace; the single output is the ensemble passed to work, so it stays null until work has run.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.RayTracer;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.ColumnLogger;
import com.BrasaLin.Windows.Shared.RadioButtonPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Acts as its own listener for text-field actions, radio and combo changes, and project-wide
 * messages, so every callback lands in the methods below and shares the widget fields.
 */
public class SyntheticTraceWorker3
extends EnsembleWorker_Base
implements GenericObjectListener.Listener, ActionListener, Messenger.Listener
        {
    /**
     * Set by work to the input ensemble and handed back by output; null until work first runs.
     */
    protected Ensemble ensemble = null;

    /**
     * Doubles as the built-once flag: storeParameters and reloadChoices return early while it is
     * null, and editorWidget builds widgets only when it is null.
     */
    protected LinearLayoutWidget editorLayout = null;

    /**
     * Index 0 enables the zero-mode field, 1 the primary low/high fields, 2 the secondary low/high
     * fields; 1 and 2 also enable the angle field.
     */
    protected RadioButtonPanel modeSelector;

    protected JTextField primaryLowField;           /**< Dialog widget text entries */
    protected JTextField primaryHighField;           /**< Dialog widget text entries */
    protected JTextField secondaryLowField;          /**< Dialog widget text entries */
    protected JTextField secondaryHighField;         /**< Dialog widget text entries */
    protected JTextField angleField;         /**< Dialog widget text entries */
    protected JTextField spacingField;      /**< Dialog widget text entries */
    protected JTextField zeroModeField;     /**< Dialog widget text entries */
    protected ComboStringListWrapper primaryCombo;
    protected ComboStringListWrapper secondaryCombo;

    protected JTextField upperLimitField;           /**< Dialog widget text entries */
    protected JTextField offsetField;           /**< Dialog widget text entries */

    /**
     * Filled by work on first use and never reset in this class, so later column edits do not
     * change the range used by later runs.
     */
    protected Range_Double primaryRange                 = null;
    protected Range_Double secondaryRange               = null;
protected RayTracer randomSource           = new RayTracer();

/**
 * Text table indexed by position; every name, key and label in this class is looked up here.
 */
private static final String[] STRINGS;

// Decodes the string table.
static
    {
    // 63 slots cover the highest index used below, 62; prefilling keeps any slot the decoder does
    // not reach from being null.
    String[] decoded = new String[63];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String source = "";
    int sourceLength = "".length();
    // Length of the first chunk; each later chunk length is read from the single character just
    // before that chunk.
    char chunkLength = '\t';
    int position = -1;
    outer:
    while (true)
        {
        // Key for the first run over the source; the second run switches to 73.
        int key = 100;
        position++;
        String chunk = source.substring(Math.min(position, source.length()), Math.min(position + chunkLength, source.length()));
        int pass = -1;
        while (true)
            {
            char[] chars = chunk.toCharArray();
            for (int index = 0; index < chars.length; index++)
                {
                int mask;
                // Each character is XORed with key ^ mask, with the mask cycling through seven
                // values by position within the chunk.
                switch (index % 7)
                    {
                    case 0:
                        mask = 62;
                        break;
                    case 1:
                        mask = 86;
                        break;
                    case 2:
                        mask = 80;
                        break;
                    case 3:
                        mask = 39;
                        break;
                    case 4:
                        mask = 101;
                        break;
                    case 5:
                        mask = 27;
                        break;
                    default:
                        mask = 122;
                        break;
                    }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
            String value = new String(chars).intern();
            // pass is -1 during the first run and 0 during the second; only the second run ends
            // the whole loop when its source is used up.
            if (pass == 0)
                {
                decoded[count++] = value;
                // Steps past the chunk; the character found there gives the next chunk length.
                if ((position += chunkLength) < sourceLength)
                    {
                    chunkLength = source.charAt(position);
                    }
                else
                    {
                    break outer;
                    }
                }
            else
                {
                decoded[count++] = value;
                if ((position += chunkLength) < sourceLength)
                    {
                    chunkLength = source.charAt(position);
                    continue outer;
                    }
                // First run exhausted: restart from the beginning with the second key.
                source = "";
                sourceLength = "".length();
                chunkLength = '\t';
                position = -1;
                }
            key = 73;
            position++;
            chunk = source.substring(Math.min(position, source.length()), Math.min(position + chunkLength, source.length()));
            pass = 0;
            }
        }
    STRINGS = decoded;
    }

/* ************************* constructor *************************************/
public SyntheticTraceWorker3()
    {
    // Any failure while setting the descriptive fields is recorded in ExceptionMonitor instead of
    // escaping the constructor.
    try {
        name = STRINGS[28];
        category = STRINGS[16];
        description = STRINGS[33];
        generator = true;
        inputRequired = false;
        hidden = false;
    } catch(Exception e) {ExceptionMonitor.add(e);}
    }

/* ************************* uniqueID ****************************************/
@Override
public String uniqueID()
        {
    // Fixed identifier taken from the table; it does not depend on any parameter.
    return STRINGS[18];
    }

/* ************************* handleMessenger *********************************/
@Override
    public void handleMessenger(Messenger.Message m1,Object a1,Object a2)
        {
    try {
        // Only column or project changes refresh the combo lists; other messages are ignored. The
        // listener is registered at the end of editorWidget, so this runs only after the widgets
        // exist.
        if(m1 == Messenger.Message.ColumnsModified ||
        m1 == Messenger.Message.ProjectVersionChanged)
            reloadChoices();
    } catch(Exception e) {ExceptionMonitor.add(e);}
        }

/* ************************** handleGenericObjectListener ********************/
@Override
    public void handleGenericObjectListener(Object src,Object imessage)
        {
    try {
        // Runs when the radio panel or either combo changes. storeParameters(true) saves every
        // field and broadcasts once; the two combo choices are then saved again under table
        // positions 22 and 31, which editorWidget and work read back, and a second broadcast
        // follows.
        storeParameters(true);

        String primarySelected = primaryCombo.getSelectedString();
        String secondarySelected = secondaryCombo.getSelectedString();
        int i = modeSelector.getSelectedIndex();

        // Enable disable manual entries
        primaryLowField.setEnabled(i == 1);
        primaryHighField.setEnabled(i == 1);
        secondaryHighField.setEnabled(i == 2);
        secondaryLowField.setEnabled(i == 2);
        angleField.setEnabled(i==1 || i==2);
        zeroModeField.setEnabled(i == 0);

        // Save choices in parameter tree
        parameters.string_put(STRINGS[22],primarySelected);
        parameters.string_put(STRINGS[31],secondarySelected);

        broadcast(this,STRINGS[11]);
    } catch(Exception e) {ExceptionMonitor.add(e);}
        }

/* **************************** reloadChoices ********************************/
protected void reloadChoices()
    {
try {
    // The model is initialized on every call, even before the editor exists, when the method
    // returns on the next line.
    RefractionModel.getInstance().initialize();
    if(editorLayout==null)return;
    ArrayList<String> choices = new ArrayList<String>();

    // Sort the primary choices

    if(AppType.isRefraction())
        {
        choices = ColumnLogger.columnNames(STRINGS[59]);
        }

    // Only the primary list is sorted; the secondary list keeps the order ColumnLogger returns.
    Collections.sort(choices);
    primaryCombo.setStringArray(choices);

    //    #############  SECONDARY #################################

    // Get secondary choices from the column names
    choices = ColumnLogger.allColumnNames();

    secondaryCombo.setStringArray(choices);

} catch(Exception e){
    ExceptionMonitor.add(e);
    }
    }

/* ************************** actionPerformed ********************************/
/**
Saves the widget values in the parameter tree
 */
@Override
    public void actionPerformed(ActionEvent e)
    {   
try {
    // Pressing Enter in any text field saves all fields and broadcasts, not only the edited one.
    storeParameters(true);
} catch(Exception exception) {ExceptionMonitor.add(exception);}
    }



/* ************************** getParametersFromWidget ************************/
@Override
    public void getParametersFromWidget()
        {
    try {
        // Saves without broadcasting; does nothing before editorWidget has built the fields.
        storeParameters(false);
    } catch(Exception e) {ExceptionMonitor.add(e);}
        }


/* ************************** storeParameters *********************************/
public void storeParameters(boolean saveParametersToTree)
        {
    try {
        // Without widgets there is nothing to read, so the tree keeps the values it already had
        // and work uses those.
        if(editorLayout == null)
        {
            return;
        }
        String primarySelected = primaryCombo.getSelectedString();
        String secondarySelected = secondaryCombo.getSelectedString();

        // Save choices in parameter tree
        try {
            // The inner catch passes the same exception through wrapException to the outer catch,
            // so one failed put skips the remaining puts and the broadcast.
            parameters.int_put(STRINGS[51],modeSelector.getSelectedIndex());
            parameters.string_put(STRINGS[1],primarySelected);
            parameters.string_put(STRINGS[52],secondarySelected);

            // Entries are written by table position; editorWidget and work read these settings
            // through their own positions, so renaming one side must be matched on the other.
            parameters.double_put(STRINGS[57],Tools_Widget.extractDouble(this.secondaryLowField,500., 200.,1000.));
            parameters.double_put(STRINGS[14],Tools_Widget.extractDouble(secondaryHighField,500., 200.,3000));
            parameters.double_put(STRINGS[61],Tools_Widget.extractDouble(primaryLowField,500., 200.,1000.));
            parameters.double_put(STRINGS[17],Tools_Widget.extractDouble(primaryHighField,500., 200.,3000));
            // Taper angle
            parameters.double_put(STRINGS[53],Tools_Widget.extractDouble(angleField,50., 5.,90.));
            parameters.double_put(STRINGS[41],Tools_Widget.extractDouble(zeroModeField,500., 200.,1000.));
            parameters.double_put(STRINGS[27],Tools_Widget.extractDouble(spacingField,1000.0,1000.,3000.));
            parameters.double_put(STRINGS[30],Tools_Widget.extractDouble(this.upperLimitField,5000.,1000.,30000));
            parameters.double_put(STRINGS[3],Tools_Widget.extractDouble(this.offsetField,10.,0.,100));

            // Notify listeners only when requested
            if(saveParametersToTree)
                broadcast(this,STRINGS[55]);

            } catch(Exception e) {throw wrapException(e);}

    } catch(Exception e) {ExceptionMonitor.add(e);}
        }
/* *************************** hasEditorWidget *****************************/
@Override
    public boolean hasEditorWidget()
        {
    // Always true, so callers may request editorWidget.
    return true;
        }

/* ************************editorWidget ************************************/
@Override
    public JComponent editorWidget() throws Exception
        {
    try {

        // Widgets are built once; later calls return the same layout, and the fields take their
        // values from the parameter tree only at this first build.
        if(editorLayout == null)
            {
            // Top level layout

            editorLayout = LinearLayoutWidget.vert(3,null);

            // Spacing
            double spacing = parameters.double_get(STRINGS[9],1000.);
            spacingField = new JTextField(Double.toString(spacing));
            spacingField.addActionListener(this);
            editorLayout.addHorzPair(new JLabel(STRINGS[32]),
                    0,spacingField,10);
            ///////////////////////////// MODE ///////////

            int primaryInterpolation = parameters.int_get(STRINGS[24],0);

            // The saved index picks the initially selected button.
            modeSelector = new RadioButtonPanel(LinearLayoutWidget.Direction.Horizontal,STRINGS[4],
                STRINGS[36],STRINGS[15],STRINGS[40]);
            modeSelector.selectIndex(primaryInterpolation);
            editorLayout.addComponent(modeSelector,0);
            // Added only after selectIndex, so setting the initial selection cannot reach
            // handleGenericObjectListener before the fields below exist.
            modeSelector.getListeners().addListener(this);
            int mode = modeSelector.getSelectedIndex();

            GridLayoutWidget layout = editorLayout.createGridLayoutWidget(0,0);
            int widgetRow = 0;

            // Primary low

            double primaryLow = parameters.double_get(STRINGS[8],500.);

            primaryLowField = new JTextField(Double.toString(primaryLow));
            primaryLowField.addActionListener(this);
            // Enabled state follows the same rule as handleGenericObjectListener: mode 1 for
            // primary, 2 for secondary, 0 for zero mode.
            primaryLowField.setEnabled(mode == 1);

            // Primary high

            double primaryHigh = parameters.double_get(STRINGS[0],500.);

            primaryHighField = new JTextField(Double.toString(primaryHigh));
            primaryHighField.addActionListener(this);
            primaryHighField.setEnabled(mode == 1);

            // Secondary high

            double secondaryHigh = parameters.double_get(STRINGS[6],500.);

            secondaryHighField = new JTextField(Double.toString(secondaryHigh));
            secondaryHighField.addActionListener(this);
            secondaryHighField.setEnabled(mode == 2);

            // Secondary low

            double secondaryLow = parameters.double_get(STRINGS[42],500.);

            secondaryLowField = new JTextField(Double.toString(secondaryLow));
            secondaryLowField.addActionListener(this);
            secondaryLowField.setEnabled(mode == 2);

            // Angle

            double ang = parameters.double_get(STRINGS[48],50.);

            this.angleField = new JTextField(Double.toString(ang));
            this.angleField.addActionListener(this);
            this.angleField.setEnabled(mode == 1 || mode == 2);;

            // Add in the line widgets to the layout

            layout.addSimple(widgetRow++,new JLabel(STRINGS[38]),primaryLowField);
            layout.addSimple(widgetRow++,new JLabel(STRINGS[50]),primaryHighField);
            layout.addSimple(widgetRow++,new JLabel(STRINGS[43]),secondaryHighField);
            layout.addSimple(widgetRow++,new JLabel(STRINGS[37]),secondaryLowField);
            layout.addSimple(widgetRow++,new JLabel(STRINGS[21]),this.angleField);


            // Zero mode

            double zeroMode = parameters.double_get(STRINGS[26],500.);

            zeroModeField = new JTextField(Double.toString(zeroMode));
            zeroModeField.addActionListener(this);
            zeroModeField.setEnabled(mode == 0);

            layout.addSimple(widgetRow++,new JLabel(STRINGS[20]),zeroModeField);

            // Saved choice

            String primarySelected = parameters.string_get(STRINGS[22],STRINGS[62]);
            String secondarySelected = parameters.string_get(STRINGS[31],STRINGS[58]);

            // The saved selection is given to each combo before reloadChoices fills its list
            // further down.
            primaryCombo = new ComboStringListWrapper();
            primaryCombo.listener().addListener(this);
            primaryCombo.setPreferredSelected(primarySelected);
            secondaryCombo = new ComboStringListWrapper();
            secondaryCombo.listener().addListener(this);
            secondaryCombo.setPreferredSelected(secondarySelected);


            // Combo box entry

            layout.addSimple(widgetRow++,new JLabel(STRINGS[2]),primaryCombo);

            //    *************************************** secondary**********
            layout.addSimple(widgetRow++,new JLabel(STRINGS[5]),secondaryCombo);

            double taperHz = parameters.double_get(STRINGS[34],5000.);
            double taperAmp = parameters.double_get(STRINGS[23],  0.);

            upperLimitField = new JTextField(Double.toString(taperHz));
            offsetField = new JTextField(Double.toString(taperAmp));

            upperLimitField.addActionListener(this);
            offsetField.addActionListener(this);

            layout.addSimple(widgetRow++,new JLabel(STRINGS[39]),upperLimitField);
            layout.addSimple(widgetRow++,new JLabel(STRINGS[10]),offsetField);


            // Must follow creation of both combos, because reloadChoices writes to them once
            // editorLayout is non-null.
            reloadChoices();    // adds choice to the drop down lists

            editorLayout.addStretch(10);
            Tools_FontChanger.changeSizeOfFont(editorLayout,-2,null,true);
            // Registered only now, so handleMessenger cannot call reloadChoices before the combos
            // exist; the values are then saved without a broadcast.
            Messenger.singleton().addListener(this);
            // Save current values to parameter tree
            getParametersFromWidget();

        }
        return editorLayout;

    } catch(Exception e) {ExceptionMonitor.add(e); throw e;}
        }
public void reloadEditorWidgetFromParams()
    {
    }

/* ************************** work ****************************************/
protected void work(Ensemble inputEnsemble) throws Exception
    {   
try { 
        // The ensemble is kept even when it has no traces, so outputValid reports true and output
        // returns it unchanged.
        ensemble = inputEnsemble;
        if(ensemble.traceCount()<1)
        {
            return;
        }

   try {
        
        // Saves the current widget values first, without broadcasting, so the reads below see
        // them; before the editor exists this does nothing.
        storeParameters(false);
        if(this.primaryRange == null)
        {
            // Column minimum and maximum from ColumnLogger, fetched on the first run only.
            this.primaryRange = ColumnLogger.columnRange(STRINGS[49],true,true);
        }
   } catch(Exception e) {throw wrapException(e);} 

   try {  
        
        if(this.secondaryRange == null)
        {
            this.secondaryRange = ColumnLogger.columnRange(STRINGS[19],true,true);
        }
   } catch(Exception e) {throw wrapException(e);}
        

        /////////// CHOICES ///////////////////
        int mode = parameters.int_get(STRINGS[24],0);

        double divLo = parameters.double_get(STRINGS[42],500.);
        double divHi = parameters.double_get(STRINGS[6],500.);

        // Primary choice 

        double y1 = parameters.double_get(STRINGS[8],500.);
        double y2 = parameters.double_get(STRINGS[0],500.);

        // Clamp the taper fraction to [0.1, 0.9]

        double taperOn = parameters.double_get(STRINGS[48],50.);
        // The angle entry is a percentage of the column range: 50 becomes 0.5, and results outside
        // 0.1 to 0.9 are held at those limits, so 5 gives 0.1.
        taperOn = Math.max(0.1,0.01*taperOn);

        taperOn = Math.min(taperOn,0.9);

        // Compute the primary low and high points at which the tapering stops, and the
        // linear f(x) = mx+b between them.

        double len = primaryRange.range();
        // The central taperOn fraction of the range is the ramp, with equal flat ends. Example:
        // range 0..1000 and taperOn 0.5 give tap 500, tapEnd 250, r1 250, r2 750; with y1 500 and
        // y2 900, m = 0.8 and b = 300, so a header of 500 maps to 700.
        double tap = taperOn*len;
        double tapEnd = 0.5*(len-tap);
        double r1 = primaryRange.rangeMin() + tapEnd;
        double r2 = primaryRange.rangeMax() - tapEnd;
        double m = ((y2-y1)/(r2-r1));
        double b = y1 - m*r1;

        // Secondary points where the tapering stops.

        double r3 = 0;
        double r4 = 0;
        // Mode 2 overwrites m and b with the secondary ramp, which runs from divHi at r3 down to
        // divLo at r4: range 0..1000, taperOn 0.5, divHi 800, divLo 400 give m = -0.8 and b =
        // 1000, so 500 maps to 600.
        if(mode == 2)
        {
        len = secondaryRange.range();
        tap = taperOn*len;
        tapEnd = 0.5*(len-tap);

        r3 = secondaryRange.rangeMin() + tapEnd;
        r4 = secondaryRange.rangeMax() - tapEnd;
        m = ((divLo-divHi)/(r4-r3));
        b = divHi - m*r3;
        }

        ////////////////////// HEADERS ///////////////////////

        int xindex = ensemble.dictionary().getEntryIndex(STRINGS[12],STRINGS[60]);
        int yindex = ensemble.dictionary().getEntryIndex(STRINGS[13],STRINGS[25]);
        int index2 = ensemble.dictionary().getEntryIndex(STRINGS[56],STRINGS[7]);
        int index4 = ensemble.dictionary().getEntryIndex(STRINGS[54],STRINGS[44]);
        int index5 = ensemble.dictionary().getEntryIndex(STRINGS[47],STRINGS[7]);
        int index3 = ensemble.dictionary().getEntryIndex(STRINGS[45],STRINGS[44]);


        // Writes the mean of two headers into the y entry and the mean of two others into the x
        // entry. This loop must finish before the synthesis loop, which reads yindex in mode 1 and
        // xindex in mode 2.
        for(int itrc = 0;itrc < inputEnsemble.traceCount();itrc++)
            {
            EnsembleTrace tr = inputEnsemble.trace(itrc);

            double tindex4 = tr.header().getDouble(index4);
            double tindex3 = tr.header().getDouble(index3);

            double freq = 0.5*(tindex4 + tindex3);
            tr.header().putDouble(yindex,freq);
            double tindex2 = tr.header().getDouble(index2);
            double tindex5 = tr.header().getDouble(index5);

            double mig = 0.5*(tindex2 + tindex5);
            try {
                tr.header().putDouble(xindex,mig);
            } catch(Exception e) {throw wrapException(e);}
            }

        // ############## COMPUTATIONAL PART ################

        double secondaryMax = parameters.double_get(STRINGS[9],1000.);

        double wztapmode = parameters.double_get(STRINGS[26],500.);
        double wztoo = parameters.double_get(STRINGS[34],5000.);
        double wzampoffset = parameters.double_get(STRINGS[23],0.);
        // uq1 scales the squared header ft so that ft equal to the upper limit adds exactly the
        // offset: upper 5000 and offset 10 give uq1 = 10/25e6, and ft 5000 then adds 10.
        double wztoo2 = wztoo*wztoo;
        double uq1 = wzampoffset / wztoo2;
        // Column names chosen in the combos; they pick which headers feed each trace's time shift
        // and noise level.
        String nom = parameters.string_get(STRINGS[22],"");
        String denom = parameters.string_get(STRINGS[31],STRINGS[58]);

        // Create a signal ----------------------------------------------------------
        double freqPer_ms = 4.0;
        // Sample count is the spacing setting at 4 ms per sample, rounded: the default 1000 gives
        // (int)(250.5) = 250 samples.
        int maxLen = (int)(0.5+secondaryMax/freqPer_ms);
        float ricker_fm = 0.007F;
        float ricker_time = 0.012F;

        // One buffer serves every trace; each sample is zeroed and rewritten in the loop below
        // before insertArray is called.
        float data[] = new float[maxLen];


            // Coords of this waveform
            float sampleCoord0_ms = 0.F;            // time of first sample
            double tstep_ms = freqPer_ms;

            // Two headers come from the nom column and two from the denom column; the nom pair
            // shifts the pulse in time and the denom pair sets the noise level.
            int dhitfg0 = ensemble.dictionary().getEntryIndex(STRINGS[45],nom);
            int dhitmg0 = ensemble.dictionary().getEntryIndex(STRINGS[54],nom);
            int dhitf0 = ensemble.dictionary().getEntryIndex(STRINGS[45],denom);
            int dhitf1 = ensemble.dictionary().getEntryIndex(STRINGS[54],denom);
            int index1 = ensemble.dictionary().getEntryIndex(STRINGS[13],STRINGS[46]);

            for(int itrc = 0;itrc < inputEnsemble.traceCount();itrc++)
            {
            EnsembleTrace t = inputEnsemble.trace(itrc);

            double tfg0 = t.header().getDouble(dhitfg0); 
            double tmg0 = t.header().getDouble(dhitmg0); 
            double ftf1 = t.header().getDouble(dhitf1); 
            double ftf0 = t.header().getDouble(dhitf0); 
            double ft = t.header().getDouble(index1);
            double ftsq = uq1 * ft * ft;

            // Mode 0 uses the zero-mode setting as the base time; modes 1 and 2 replace it from
            // the ramp.
            double z = wztapmode;

            if(mode == 1)   // primary
                {
                double tpg0 = t.header().getDouble(yindex);

                // Primary clipping outside the tapering points
                if(tpg0 <= r1)
                    {
                    z = y1;
                    }
                if(tpg0 >= r2)
                    {
                    z = y2;
                    }
                if(tpg0 >= r1 && tpg0 <= r2)
                    {
                    z = m*tpg0 + b;
                    }
                }

            if(mode == 2)   // secondary
                {
                double tx0 = t.header().getDouble(xindex);
                // Secondary clipping outside the tapering points
                if(tx0 <= r3)
                    {
                    z = divHi;
                    }
                if(tx0 >= r4)
                    {
                    z = divLo;
                    }
                if(tx0 >= r3 && tx0 <= r4)
                    {
                    z = m*tx0 + b;
                    }
                }


            // Damped cosine wavelet plus random noise
            for(int i=0;i< maxLen;i++)
                {
                data[i] = 0;
                // Pulse centre in ms: base time plus the two nom headers plus the ft term.
                double betaramp = z + tfg0 + tmg0 + ftsq;
                // Distance in seconds between sample i, at i*4 ms, and the centre; a centre of 500
                // ms puts the peak at i = 125.
                float xx = (float)Math.abs(0.001 * betaramp - i * 0.001 * freqPer_ms);

                // cos(xx/0.007) * exp(-xx/0.012) equals 1 at the centre and, because xx is an
                // absolute value, is symmetric around it.
                float x4 = (float)(Math.cos(xx/ricker_fm)
                    *Math.exp(0.-xx/ricker_time));
                                    
                float globalamp2 = (float)(ftf1 + ftf0);
                float GlobalRandomAmp2 = 2.F * globalamp2;
                // Math.random() lies in [0,1), so the noise lies in (-g, g], where g is the sum of
                // the two denom headers; with g = 0 the trace carries no noise.
                float noise = GlobalRandomAmp2*(0.5F - (float)Math.random());
                // Pulse and noise are scaled together by 100.
                data[i] += 100.0F * (x4+noise);                    
                }
            // Samples start at 0 ms and are 4 ms apart, matching the spacing used to size maxLen.
            t.data().insertArray(data,maxLen);
            t.data().setFirstSampleCoord((float)sampleCoord0_ms);
            t.data().setSampleInterval((float)tstep_ms);
            }

        } catch(Exception exception) {   
            // Any failure, including those rethrown by the inner blocks, marks the run
            // unsuccessful with the exception message instead of propagating.
            ExceptionMonitor.add(exception);			 
            this.success = false;
            this.errorMessage = exception.getMessage();
            }
        }

/* *************************** i/o ********************************************/



@Override
    public int outputCount()
        {
    return 1;
        }
    
public boolean outputValid(int outputIndex) throws Exception
    {
    try
        {
        // Only index 0 exists; it becomes valid once work has stored an ensemble.
        if(outputIndex != 0)
        {
            return false;
        }
        return ensemble != null;
        } catch(Exception e) {throw wrapException(e);}
    }
public String outputName(int outputIndex) throws Exception
        {
    try {
        if(outputIndex == 0)
        {
            return STRINGS[35];
        }
    } catch(Exception e) {throw wrapException(e);}
    // Every other index gets the fallback name.
    return STRINGS[29];
        }


    @Override
public Ensemble output(int outputIndex) throws Exception
        {
    try {
        if(outputIndex == 0)
        {
            return ensemble;
        }
    } catch(Exception e) {throw wrapException(e);}
    // null for any index other than 0.
    return null;
        }

private static Exception wrapException(Exception e)
    {
    // Returns the exception unchanged, so each throw wrapException(e) rethrows the original
    // exception.
    return e;
    }

        }
