/*
 * Wraps a linear moveout as an ensemble worker with one output, the ensemble it was last given.
 * The editor widget holds a velocity slider and checkboxes; a change in any of them is copied into
 * the shared `parameters` store by getParametersFromWidget and then broadcast. work later reads
 * that same store, so the widget and the processing step share state only through `parameters`.
 * work calls Tools_Ensemble to shift the ensemble, using the zero-mean variant when that flag is
 * set. Failures are reported through workSucceeded and workErrorMessage, not thrown.
 */
package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class LinearMoveoutWorker extends EnsembleWorker_Base
       implements IParameterWidgetListener,ActionListener
{

//  ---------------------------------------------------------------------
//  parameter strings
//  ---------------------------------------------------------------------

    private static final String strings[];
    static {
        // the strings are stored encoded in two blocks of length-prefixed
        // chunks and decoded once when the class is loaded
        String decoded[] = new String[25];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\b';
        int pos = -1;
        int key = 111;
        boolean lastBlock = false;
        // Each pass decodes one chunk; when the first block runs out, the loop resets its state
        // with a second key and runs once more, then stops on the second exhaustion.
        while (true) {
            pos++;
            char chars[] = data.substring(Math.min(pos, data.length()), Math.min(pos + chunkLength, data.length())).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:  mask = 87;  break;
                    case 1:  mask = 118; break;
                    case 2:  mask = 41;  break;
                    case 3:  mask = 23;  break;
                    case 4:  mask = 18;  break;
                    case 5:  mask = 72;  break;
                    default: mask = 121; break;
                }
                // The XOR value depends on the character's position within its chunk, cycling
                // every seven characters.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastBlock)
                break;
            data = "";
            dataLength = "".length();
            chunkLength = '\b';
            pos = -1;
            key = 56;
            lastBlock = true;
        }
        strings = decoded;
    }

    protected Ensemble ensemble = null;
    protected float [] values = null;
    protected LinearLayoutWidget layout;
    protected SliderWidget slider;
    protected javax.swing.JCheckBox checkBox,checkBox3,checkBox2;

    /**
     * Only identity fields are set here; parameters and widgets are created lazily elsewhere.
     */
    public  LinearMoveoutWorker ()
    {
        super();
        try {

            workerName   = strings[14];
            workerLabel  = strings[11];
            workerGroup  = strings[1];
            workerEnabled = true;

        } catch (Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }
    }

    public String uniqueID()
    {
        return strings[24];
    }

    /**
     * Fires for slider changes, because the slider is built with this object as its listener; the
     * store is updated before the broadcast so listeners see the new velocity.
     */
    public void   handleParameterWidgetChanged(Object object)
    {
        try {

            getParametersFromWidget();
            broadcast(this,strings[12]);
            return;

        } catch (Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }
    }

    /**
     * Only checkBox3 and checkBox2 lead to a store update and broadcast; events from checkBox,
     * which only createEditorWidget makes, are ignored.
     */
    public void actionPerformed(ActionEvent e)
    {
        try {

            try {

                if (e.getSource() == checkBox3) {
                    getParametersFromWidget();
                    broadcast(this,strings[6]);
                }

            } catch (Exception err) {
                throw passThrough(err);
            }

            try {

                if (e.getSource() == checkBox2) {
                    getParametersFromWidget();
                    broadcast(this,strings[6]);
                }

            } catch (Exception err) {
                throw passThrough(err);
            }

        } catch (Exception error) {
            com.SoldeBex.Shared.ExceptionMonitor.add(error);
        }
    }

    /**
     * Does nothing until an editor widget has been built; once the slider exists, both builders
     * have also created checkBox2 and checkBox3, so those reads are not null.
     */
    public    void      getParametersFromWidget ()
    {
        try {

            if (layout == null)   return;
            if (slider == null)   return;

            // The keys written here are the ones work reads, so the velocity and both flags reach
            // the next run of work.
            parameters.double_put(strings[14],slider.getDoubleValue());
            parameters.bool_put(strings[0],
                       checkBox2.isSelected());
            parameters.bool_put(strings[18],
                       checkBox3.isSelected());

        } catch (Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }

    }

    public boolean                 hasEditorWidget()
    {
        return true;
    }

    /**
     * Builds the widget once and caches it in `layout`, which createEditorWidget shares; whichever
     * builder runs first decides the contents, and later calls to either builder return that same
     * component.
     */
    public javax.swing.JComponent  editorWidget() throws Exception
    {
        try {

            if (layout == null) {

                layout = new LinearLayoutWidget(
                        LinearLayoutWidget.Direction.Vertical,0,null);

                // Defaults apply when the store has no entry: 2000 for the velocity and false for
                // both flags.
                double  vel      = parameters.double_get(strings[14] ,2000);
                boolean zeromean = parameters.bool_get(strings[0],false);
                boolean reverse  = parameters.bool_get(strings[18],false);

                // The slider starts at the stored velocity, and the numbers 100 and 30000 are
                // passed with it; the range is then left unlocked.
                slider = new SliderWidget(this,null,strings[2],0,
                     vel,100,30000);
                slider.setRangeLocked(false);

                checkBox3 = new javax.swing.JCheckBox(strings[9]);
                checkBox3.setSelected(reverse);
                checkBox3.addActionListener(this);
                layout.addComponent(checkBox3,0);

                Tools_FontChanger.changeSizeOfFont(slider,-1,null,true);
                layout.addComponent(slider,0);

                layout.createGapLabel(20);
                layout.addComponent(
                        new JLabel(strings[20]),0);

                checkBox2 = new javax.swing.JCheckBox(strings[7]);
                checkBox2.setSelected(zeromean);
                checkBox2.addActionListener(this);
                layout.addComponent(checkBox2,0);

                layout.addStretch(10);
            }

            return layout;

        } catch (Exception err) {
            com.SoldeBex.Shared.ExceptionMonitor.add(err);
            throw err;
        }
    }

    /**
     * Alternative builder that also adds an extra checkbox, always unselected, and reads its
     * initial values under other keys than editorWidget and work use.
     */
    public JComponent createEditorWidget(boolean x) throws Exception
    {
        try {

            if (layout == null) {

                layout = new LinearLayoutWidget(
                        LinearLayoutWidget.Direction.Vertical,0,null);

                double  vel      = parameters.double_get(strings[4] ,2000);
                boolean zeromean = parameters.bool_get(strings[23],false);
                boolean reverse  = parameters.bool_get(strings[17],false);

                slider = new SliderWidget(this,null,strings[21],0,
                                          vel,100,30000);
                slider.setRangeLocked(false);

                Tools_FontChanger.changeSizeOfFont(slider,-1,null,true);

                checkBox =
                    new javax.swing.JCheckBox(strings[15]);
                checkBox.setSelected(false);
                checkBox.addActionListener(this);

                checkBox3 =
                    new javax.swing.JCheckBox(strings[13]);
                checkBox3.setSelected(reverse);
                checkBox3.addActionListener(this);

                layout.addComponent(checkBox,0);
                layout.addComponent(checkBox3,0);
                layout.addComponent(slider,0);
                layout.addComponent(
                        new JLabel(strings[3]),0);
                checkBox2 =
                        new javax.swing.JCheckBox(strings[10]);
                checkBox2.setSelected(zeromean);
                checkBox2.addActionListener(this);
                layout.addComponent(checkBox2,0);

                layout.addStretch(10);
            }

            return layout;

        } catch (Exception err) {
            com.SoldeBex.Shared.ExceptionMonitor.add(err);
            throw err;
        }
    }

    /**
     * Stores the ensemble first, so outputValid and output report it even when the step returns
     * early or fails.
     */
    protected void work(Ensemble e) throws Exception
    {
        int [] stats = MoveoutSupport.getState();
        boolean failures = true;
        try {

            ensemble = e;

            boolean reverse  = parameters.bool_get(strings[18],false);
            // This flag defaults to true; when false the method returns with the ensemble
            // unshifted and the success state unchanged.
            boolean doit = parameters.bool_get(strings[22],true);
            if (!doit)  return;

            double  vel      = parameters.double_get(strings[14],0.0);
            boolean zeromean = parameters.bool_get(strings[0],false);
            // A velocity whose magnitude is below 0.001, including the default 0.0 when nothing
            // was stored, is rejected before any shift is tried. For example, 0.0005 fails here,
            // and the error message is set.
            if (java.lang.Math.abs(vel) < 0.001) {
                workSucceeded = false;
                workErrorMessage = strings[19];
                return;
            }

            // The apply calls return true on success, so `failures` actually holds a success flag,
            // and false leads to the error below.
            failures = false;
            if (zeromean) {
                failures = Tools_Ensemble.applyLinearMoveout_ZeroMean(e,vel,reverse);
                if (stats == null)
                  failures = Tools_Ensemble.applyLinearMoveout(e,vel,reverse);
            } else
                failures = Tools_Ensemble.applyLinearMoveout(e,vel,reverse);

            try {

                // A false result from the apply call marks the work as failed, with a fixed
                // message.
                if (! failures) {
                    workSucceeded = false;
                    workErrorMessage = strings[5];
                }

            } catch (Exception err) {
                throw passThrough(err);
            }

        } catch (Exception error) {
            // Any exception from the parameter reads or the apply calls is logged and turned into
            // a failed result carrying the exception's message.
            com.SoldeBex.Shared.ExceptionMonitor.add(error);
            workSucceeded = false;
            workErrorMessage = error.getMessage();
        }

        // This step runs only when the block above completed or caught an exception; the early
        // returns for a disabled step or a near-zero velocity skip it. It resets MoveoutSupport
        // state only while a RefractionModel instance exists.
        try {

            if (RefractionModel.peekInstance() != null)
                MoveoutSupport.setState(new int[4]);

        } catch (Exception error) {
            throw passThrough(error);
        }
    }

    public    int           outputCount()
    {
        return 1;
    }

    /**
     * Only index 0 exists, and it is valid once work has been handed an ensemble.
     */
    public    boolean       outputValid(int index) throws Exception
    {
        try {

            if (index != 0)      return false;
            return               ensemble != null;

        } catch (Exception err) {
            throw passThrough(err);
        }
    }

    /**
     * Index 0 gets the output's name; any other index gets a fallback string instead of an error.
     */
    public    String        outputName (int index) throws Exception
    {
        try {

            if (index == 0)      return strings[16];

        } catch (Exception err) {
            throw passThrough(err);
        }

        return strings[8];
    }

    public    Ensemble         output(int index) throws Exception
    {
        try {

            if (index == 0)      return ensemble;
            return                      null;

        } catch (Exception err) {
            throw passThrough(err);
        }
    }

    public    void   reloadEditorWidgetFromParams()
    {
    }

    /**
     * Returns its argument unchanged, so `throw passThrough(e)` rethrows the same exception.
     */
    private static Exception passThrough(Exception e) { return e; }

}
