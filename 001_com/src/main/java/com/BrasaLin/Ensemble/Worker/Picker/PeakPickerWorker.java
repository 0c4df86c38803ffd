/*
 * Runs peak picking on an ensemble through EnsembleOps.pickPeaks and supplies a tabbed Swing
 * editor for the settings it uses, all kept in the inherited params store. Display text, parameter
 * keys and broadcast messages are taken from a static string table that is built once when the
 * class loads. The editor is built on first request, and its widgets copy their values into params
 * through writeParameters, which may also broadcast a message. work later reads those values back,
 * optionally range-filters the ensemble, then picks, adds points, limits picks and registers the
 * result for plotting. The processed ensemble is then exposed as the single output.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsembleOps;
import com.BrasaLin.Refraction.AppContext;
import com.BrasaLin.Refraction.PickMode;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Refraction.Picking.RefractionModeCombo;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Ensemble worker that also receives its own widget events: slider changes, button and text-field
 * actions, checkbox item changes and mode-combo notifications all end in writeParameters or a
 * broadcast.
 */
public class PeakPickerWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener,
        ItemListener, GenericObjectListener.Listener
//......................................................................................................................
{

    /**
     * Set by work and returned by output(0); it stays null until work has reached the assignment,
     * which makes outputValid(0) false.
     */
    protected Ensemble ensemble = null;
    protected float[] values = null;


    // parameter widget
    protected JTabbedPane tabs;
    protected SliderWidget thresholdSlider;
    protected JTextField columnField;
    protected RefractionModeCombo modeCombo;
    protected JButton runButton;
    protected JCheckBox extraCheckBox;
    protected JCheckBox flagCheckBox;
    protected JTextField valueField;
    protected JCheckBox rangeCheckBox;
    protected JTextField rangeField;
    protected JCheckBox enableCheckBox;
    protected JTextField lowField;
    protected JTextField highField;

    /**
     * Cleared when the run button is pressed; nothing shown here sets it back to true.
     */
    public boolean upToDate = false;

    protected String workerName;

    /**
     * Static, so every instance shares it; the class initializer sets it to 0, and editorWidget
     * and getRunCode read it.
     */
    private static int mode;

    /**
     * Filled once by the static initializer below; every lookup in this class indexes into it, so
     * all indexes used must stay below its length of 59.
     */
    private static final String[] strings;

    // Decodes the class's string table
    static
    {
        // Every slot is filled first, so any slot the loop does not reach still holds a non-null
        // string.
        String[] decoded = new String[59];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // The first chunk length is the code of this character; every later length is read from
        // the packed text itself.
        int chunkLength = '"';
        int pos = -1;
        // Puts the shared mode back to 0 whenever the class is initialized.
        setMode(0);

        int key = 122;
        boolean secondPart = false;
        while (true) {
            pos++;
            // Both ends are clamped with Math.min, so a chunk that runs past the end of the packed
            // text is cut short instead of throwing.
            char[] chars = packed.substring(Math.min(pos, packed.length()), Math.min(pos + chunkLength, packed.length())).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                // The mask repeats every 7 characters within a chunk, and each character is XORed
                // with key XOR mask, so the same character decodes differently depending on its
                // position and on the current key.
                switch (j % 7) {
                    case 0:
                        mask = 94;
                        break;
                    case 1:
                        mask = 7;
                        break;
                    case 2:
                        mask = 33;
                        break;
                    case 3:
                        mask = 52;
                        break;
                    case 4:
                        mask = 36;
                        break;
                    case 5:
                        mask = 36;
                        break;
                    default:
                        mask = 78;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            // Each chunk becomes the next entry in order; a chunk's position in the packed text
            // decides its index.
            decoded[count++] = new String(chars).intern();

            // pos moves past the chunk. If text remains, the character there gives the next chunk
            // length, and the pos++ at the top of the loop steps over that length character.
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            // When the first packed part runs out, the loop resets its state for a second part
            // with a new key and a new starting length, and it stops after that second part ends.
            if (secondPart)
                break;

            packed = "";
            packedLength = "".length();
            chunkLength = '\n';
            pos = -1;
            key = 30;
            secondPart = true;
        }   // end while

        strings = decoded;
    }

//......................................................................................................................
    public PeakPickerWorker()
    {
        super();

        // Set before the try block, so the name is present even if a later assignment fails.
        workerName = strings[0];

        try {
            // These flags and texts tell the ensemble framework that this worker takes input,
            // produces output and can be configured; an exception here is only recorded, and
            // construction still completes.
            acceptsInput = true;
            producesOutput = true;
            displayName = strings[56];
            category = strings[16];
            description = strings[45];
            configurable = true;

        }   // end try
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }   // end method PeakPickerWorker

    /**
     * A constant from the string table, identical for every instance.
     */
    @Override public String uniqueID()
    {
        return strings[29];

    }   //...................................................................................................................

    /**
     * Reached through the slider, whose constructor receives this object; it writes all settings
     * and broadcasts the change notice.
     */
    @Override
    public void handleParameterWidgetChanged(Object object)
    {
        try {
            writeParameters(true);

        }   // end try
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }//end handleParameterWidgetChanged()

    //......................................................................................................................
    @Override public void getParametersFromWidget()
    {
        try {
            // Without this guard writeParameters would dereference the slider and fields before
            // they exist, because it null-checks only the optional page 2 widgets.
            if (tabs == null)
                return;

            writeParameters(false);

        }   // end try
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }   //end getParametersFromWidget()


    //......................................................................................................................
    @Override
    public boolean hasEditorWidget()
    {
        return true;

    }   //end hasEditorWidget()

    //......................................................................................................................
    @Override
    public JComponent editorWidget() throws Exception
    {
        // Read once per call; it is used only while the widgets are first built, so a later
        // setMode does not relabel an existing button.
        int mode = PeakPickerWorker.getMode();

        try {
            // The whole editor is built only once per instance; later calls return the same tab
            // pane, and reloadEditorWidgetFromParams does not refresh it.
            if (tabs == null) {
                RefractionModel model = RefractionModel.getInstance();
                boolean advanced = model.isAdvanced();

                tabs = new JTabbedPane();

                LinearLayoutWidget page = LinearLayoutWidget.vert(3, null);
                tabs.addTab( strings[11], page);

                // The slider starts from the stored value under strings[9], or from 0.8 when
                // nothing is stored; writeParameters saves it back under the same key.
                double defaultValue = params.double_get( strings[9], 0.8 );
                thresholdSlider = new SliderWidget(this, null, strings[9], 0, defaultValue, 0.01, 1.0);
                thresholdSlider.setRangeLocked(false);
                int delta = -1;
                Tools_FontChanger.changeSizeOfFont(thresholdSlider, delta, null, true);
                page.addComponent(thresholdSlider, 0);

                columnField = new JTextField( strings[38] );
                columnField.addActionListener(this);
                // Disabled, so the user cannot edit it, although writeParameters still copies its
                // text into params under strings[41].
                columnField.setEnabled(false);

                modeCombo = new RefractionModeCombo();
                // Combo changes arrive at handleGenericObjectListener and not at actionPerformed.
                modeCombo.getListener().addListener(this);

                LinearLayoutWidget group =
                    page.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[37], 0);
                {
                    LinearLayoutWidget inner = group.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
                    inner.addComponent(new JLabel( strings[28]), 0);
                    inner.addComponent(columnField, 10);
                    inner.addComponent(new JLabel( strings[48]), 0);
                    inner.addComponent(modeCombo, 0);
                }

                // Button label rule: in advanced mode with mode 0 it is strings[10]; in advanced
                // mode with any other mode, or whenever advanced is false, it is strings[53].
                String buttonName = "";
                if (advanced) {
                    buttonName = strings[10];
                    if (mode != 0)
                        buttonName = strings[53];
                }
                else
                    buttonName = strings[53];
                runButton = page.createButton( buttonName, this, 0);

                page.addStretch(10);

                // PAGE 2
                if (advanced) {
                    int space = 3;
                    page = LinearLayoutWidget.vert(space, null);
                    tabs.addTab( strings[21], page);

                    flagCheckBox = new JCheckBox( strings[3]);

                    boolean checked = false;
                    checked = params.bool_get(strings[13], false);

                    flagCheckBox.setSelected(checked);
                    flagCheckBox.addActionListener(this);

                    double dvalue = 200.0;
                    dvalue = params.double_get( strings[55], dvalue );

                    valueField = new JTextField( strings[7] );
                    valueField.addActionListener(this);

                    group = page.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, strings[14], 0);
                    group.addComponent(new JLabel( strings[54]), 0);
                    group.addComponent(valueField, 10);
                    group.addComponent(flagCheckBox, 0);

                    rangeCheckBox = new JCheckBox( strings[23]);
                    rangeCheckBox.addActionListener(this);

                    checked = params.bool_get(strings[34], false);

                    rangeCheckBox.setSelected(checked);

                    String s = strings[40];

                    rangeField = new JTextField();
                    rangeField.addActionListener(this);
                    rangeField.setText(s);
                    // The default text in the range field is replaced only when a double is
                    // already stored under this key.
                    if (params.double_exists( strings[52])) {
                        dvalue = 100.0;
                        dvalue = params.double_get( strings[52], dvalue);
                        s = Double.toString(dvalue);
                        rangeField.setText(s);

                    }   // end if

                    group = page.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, strings[46], 0);
                    group.addComponent(rangeCheckBox, 0);
                    group.addComponent(rangeField, 10);
                    // Whether the range field can be edited follows its checkbox; writeParameters
                    // applies the same rule again after each change.
                    rangeField.setEditable(rangeCheckBox.isSelected());
                    rangeField.setEnabled(rangeCheckBox.isSelected());

                    group = page.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[50], 0);
                    extraCheckBox = new JCheckBox( strings[22]);

                    boolean tchecked = false;
                    tchecked =  params.bool_get(strings[42], false);

                    extraCheckBox.setSelected( tchecked );
                    extraCheckBox.addActionListener(this);
                    group.addComponent(extraCheckBox, 0);
                    group.addComponent(new JLabel( strings[47]), 0);
                    page.addStretch(10);

                }   // end if

                // PAGE 3
                page = LinearLayoutWidget.vert(3, null);
                tabs.addTab( strings[43], page);
                GridLayoutWidget grid = page.createGridLayoutWidget(0, strings[1], 0);
                int rr = 0;
                {
                    String str;
                    enableCheckBox = new JCheckBox( strings[36]);
                    enableCheckBox.setSelected( params.bool_get( strings[51], false ) );
                    grid.addComponent(enableCheckBox, rr, 1, 1.0, 10.0);
                    ++rr;

                    str = params.string_get( strings[49], "" );
                    lowField = new JTextField(str);

                    str = strings[15];
                    highField = new JTextField( params.string_get( strings[17], str ) );

                    grid.addSimple(rr, new JLabel( strings[44]), lowField);
                    ++rr;

                    grid.addSimple(rr, new JLabel( strings[39]), highField);
                    ++rr;
                }
                page.addStretch(10);
                int delta2 = -2;
                // Applied to the whole tab pane after the slider was already reduced by 1, so the
                // slider ends up smaller than the rest.
                Tools_FontChanger.changeSizeOfFont(tabs, delta2, null, true);

            }   // end if
            return tabs;

        }   // end try
        catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }   //end editorWidget()

    //......................................................................................................................
    public void markDirty()
    {
        try {
            params.bool_put( strings[2], true);

        }   // end try
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }   //end markDirty

    //......................................................................................................................
    @Override
    public void handleGenericObjectListener(Object source, Object event)
    {
        try {
            // only the mode combo is of interest here
            if (source == modeCombo) {
                AppContext context = AppContext.getInstance();

                if (context.autoMode)
                    broadcast(this, strings[32]);

            }   // end if

        }   // end try
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }   // end handleGenericObjectListener

    //......................................................................................................................
    protected void writeParameters(boolean runTrigger)
    {
        // Each inner block rethrows into this outer catch. A failure therefore skips every later
        // block, including the broadcast, and is only recorded.
        try {
            try {
                double dvalue;
                String str;
                double threshold;

                // The slider, column field, enable box and low and high fields are used without
                // null checks, so this method requires that editorWidget has already run.
                threshold = thresholdSlider.getDoubleValue();
                params.double_put( strings[9], threshold);

                str = columnField.getText();
                params.string_put( strings[41], str);

                boolean b = enableCheckBox.isSelected();
                params.bool_put( strings[51], b);

                // The text field is parsed with 0.0, 0.0 and 1.0e6 as extra arguments, and the
                // result is stored as a double under the same key that editorWidget reads as a
                // string.
                dvalue = Tools_Widget.extractDouble(lowField, 0.0, 0.0, 1.0e6);
                params.double_put( strings[49], dvalue);

                dvalue = Tools_Widget.extractDouble(highField, 0.0, 0.0, 1.0e6);
                params.double_put( strings[17], dvalue);

                // These checks let the method run in non-advanced mode, where the page 2 widgets
                // were never created.
                if (extraCheckBox != null) {
                    boolean checked = extraCheckBox.isSelected();
                    params.bool_put( strings[42], checked);

                }   // end if

            }   // end try
            catch (Exception e) {
                throw rethrow(e);
            }

            try {
                if (flagCheckBox != null) {
                    boolean checked = flagCheckBox.isSelected();
                    params.bool_put( strings[13], checked);

                }   // end if
            }   // end try
            catch (Exception e) {
                throw rethrow(e);
            }

            try {
                if (valueField != null) {
                    double value = 0;
                    // The arguments 200.0, 1.0 and 1000.0 go with this field; 200.0 matches the
                    // default editorWidget uses when reading strings[55].
                    value = Tools_Widget.extractDouble(valueField, 200.0, 1.0, 1000.0);

                    params.double_put( strings[55], value);

                }   // end if

            }   // end try
            catch (Exception e) {
                throw rethrow(e);
            }

            try {
                if (rangeCheckBox != null) {
                    boolean checked = rangeCheckBox.isSelected();
                    params.bool_put( strings[34], checked);

                    double value = 100.0;
                    // Stored with 100.0, 0 and 2e5 as arguments; editorWidget uses the same 100.0
                    // when it reads strings[52].
                    value = Tools_Widget.extractDouble(rangeField, value, 0, 2e5);
                    params.double_put( strings[52], value);
                    rangeField.setEditable(rangeCheckBox.isSelected());
                    rangeField.setEnabled(rangeCheckBox.isSelected());

                }   // end if
            }   // end try
            catch (Exception e) {
                throw rethrow(e);
            }

            // Only widget-change paths pass true. The run button path passes false and broadcasts
            // strings[12] itself, so one press sends exactly one message.
            try {
                if (runTrigger)
                    broadcast(this, strings[8]);


            }   // end try
            catch (Exception e) {
                throw rethrow(e);
            }

        }   // end try
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }   //end writeParameters

    //......................................................................................................................
    @Override
    public String getColumnName()
    {
        try {
            return strings[38];

        }   // end try
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return "";

    }   //end getColumnName

    //......................................................................................................................
    @Override
    public void itemStateChanged(ItemEvent event)
    {
        try {
            writeParameters(true);

        }   // end try
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }   //end itemStateChanged

    //......................................................................................................................
    @Override
    public void actionPerformed(ActionEvent event)
    {
        try {
            // Any other action source, such as Enter in a text field or a checkbox click, takes
            // the write-and-broadcast path in the else branch.
            if (this.runButton == event.getSource()) {
                upToDate = false;
                writeParameters(false);
                broadcast(this, strings[12]);

            }   // end if
            else
                writeParameters(true);

        }   // end try
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }   //end actionPerformed

    //......................................................................................................................
    protected void work(Ensemble ensemble) throws Exception
    {
        try {
            boolean filterFlag = false;
            double filterMin = 0;
            double filterMax = 100000.0;

            boolean runAsPlugin = false;

            try {
                // The range filter runs only when both the shared ProjectSupport switch and the
                // stored flag are on. Filtering happens before picking, and the same bounds are
                // also passed to pickPeaks.
                if (ProjectSupport.rangeFilterEnabled) {
                    filterFlag = params.bool_get( strings[18], false);
                    filterMin = params.double_get( strings[58], 0.0);
                    filterMax = params.double_get( strings[19], 0.0);

                    if (filterFlag) {
                        ensemble.filter(strings[30], strings[27], filterMin, filterMax);

                    }   // end if
                }
            }   // end try
            catch (Exception e) {
                throw rethrow(e);
            }

            boolean uniqueMode = false;
            if (!runAsPlugin) {
                // In advanced mode the red plot entry below is skipped; runAsPlugin is false here,
                // so the model is always consulted.
                RefractionModel model = RefractionModel.getInstance();
                uniqueMode = model.isAdvanced();
            }

            // Stored after the filter step, so if filtering throws, output keeps whatever ensemble
            // an earlier run left.
            this.ensemble = ensemble;

            // get parameters

            boolean addPointFlag = false;
            addPointFlag = params.bool_get( strings[31], false);

            // The threshold is clamped to 0.01 through 0.99: a stored 1.0 becomes 0.99, a stored 0
            // becomes 0.01, and 0.5 passes through unchanged.
            double threshold = params.double_get( strings[35], 0.8);
            threshold = Math.max(threshold, 0.01);
            threshold = Math.min(threshold, 0.99);

            String targetPickName = strings[24];
            params.string_get( strings[4], PickMode.Peak.name());

            boolean normValue = false;
            normValue = params.bool_get( strings[25], false);

            boolean softLimitsFlag = params.bool_get( strings[57], false);
            double softLimitsWindowFlag = params.double_get( strings[33], 200.0);

            // The pick mode comes from the application context, not from params, so the mode combo
            // affects picking through that shared context.
            PickMode pickMode = AppContext.getInstance().getPickMode();
            try {
                EnsembleOps.pickPeaks(ensemble, targetPickName,
                        pickMode, (float) threshold, softLimitsFlag, 0, (float) softLimitsWindowFlag,
                        filterFlag, filterMin, filterMax);


                // Points are added only after pickPeaks has produced picks under targetPickName,
                // and they use the same pick mode.
                if (addPointFlag)
                    EnsembleOps.addPickPoints(ensemble, targetPickName, pickMode);


            }   // end try
            catch (Exception e) {
                throw rethrow(e);
            }

            // When enabled, picks are limited to the range 0 through TValue, for example 0 to 100
            // when no value is stored.
            boolean tenable = params.bool_get( strings[5], false);
            if (tenable) {
                double TValue = 100.0;
                TValue = params.double_get( strings[26], TValue);

                EnsembleOps.limitPicks(ensemble, targetPickName, 0, (float) TValue);

            }   // end if

            // The pick is always registered as required. The red filled-oval plot entry, size 9,
            // is added only outside advanced mode.
            try {
                ensemble.pickPlotData().addRequiredPick(targetPickName);

                if (!uniqueMode)
                    ensemble.pickPlotData().add(targetPickName, Color.red, 9, Java2D_PointSymbol.FilledOval);

            }   // end try
            catch (Exception e) {
                throw rethrow(e);
            }

            // Reached only when every earlier step succeeded; any exception jumps to the catch and
            // leaves these unchanged.
            hasPickOutput = true;
            pickOutputName = targetPickName;

        }   // end try
        catch (Exception e) {
            // Failures are not thrown to the caller; the caller learns of them through
            // workSucceeded and workError.
            ExceptionMonitor.add(e);
            workSucceeded = false;
            workError = e.getMessage();
        }
    }   // end work

    //......................................................................................................................
    public int outputCount()
    {
        // Exactly one output slot, index 0, which the three methods below check.
        return 1;

    }   //end outputCount()

    //......................................................................................................................
    public boolean outputValid( int n ) throws Exception
    {
        try {
            // Only index 0 can be valid, and only once work has stored an ensemble.
            if (n != 0)
                return false;

            return (ensemble != null);

        }   // end try
        catch (Exception e) {
            throw rethrow(e);
        }

    }   //end outputValid

    //......................................................................................................................
    public String outputName( int n ) throws Exception
    {
        try {
            // Index 0 gets its real name, and every other index gets the fallback strings[20].
            if (n == 0)
                return strings[6];

        }   // end try
        catch (Exception e) {
            throw rethrow(e);
        }
        return strings[20];

    }   //end outputName()

    //......................................................................................................................
    @Override public Ensemble output( int n ) throws Exception
    {
        try {
            // Returns the ensemble object held from the last work call, or null for any other
            // index.
            if (n == 0)
                return ensemble;

            return null;
        }   // end try
        catch (Exception e) {
            throw rethrow(e);
        }

    }   //end output()

    //......................................................................................................................
    @Override public void reloadEditorWidgetFromParams()
    {

    }   //end reloadEditorWidgetFromParams()

    //......................................................................................................................
    public static void setMode( int mode )
    {
        // Changes a static field, so the new mode applies to every instance.
        PeakPickerWorker.mode = mode;
    }

    public static int getMode()
    {
        return mode;
    }

    public static int getRunCode()
    {
        // Returns 117 only while the shared mode is 0, and 0 for any other mode.
        if (getMode() == 0)
            return 117;
        return 0;
    }   //end getRunCode

    /**
     * Returns the same exception unchanged, so callers can write throw rethrow(e) and keep the
     * original type and stack trace.
     */
    private static Exception rethrow( Exception e )
    {
        return e;
    }

}
//==========================================================================================================================
