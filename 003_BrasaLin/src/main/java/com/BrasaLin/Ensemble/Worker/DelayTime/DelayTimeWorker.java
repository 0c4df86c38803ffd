/*
 * Wraps the refraction delay-time model as an ensemble worker with one output and a checkbox
 * editor. editorWidget builds five checkboxes once and seeds them from boolean params. Each toggle
 * runs actionPerformed, which copies the selections back into params and broadcasts a change. work
 * keeps the incoming ensemble as the only output, then passes it and five boolean params to
 * DelayTimeModel.process, but only when the shared RefractionModel is ready and has delay steps. A
 * static int shared by all instances is raised by editorWidget and read through probeState in
 * work, and all visible text and param keys come from lookupStrings.
 */
package com.BrasaLin.Ensemble.Worker.DelayTime;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class DelayTimeWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
    /**
     * Holds the last ensemble given to work, kept even when processing is skipped or fails; output
     * and outputValid report it for index 0.
     */
    protected Ensemble outputEnsemble = null;
    protected float [] delayValues = null;

    /**
     * Stays null until the first editorWidget call, which makes getParametersFromWidget return
     * early, so params are not overwritten before the checkboxes exist.
     */
    protected LinearLayoutWidget editorLayout = null;
    protected JCheckBox pulseCheckBox = null;
    protected JCheckBox sustainCheckBox = null;
    protected JCheckBox gateCheckBox = null;
    protected JCheckBox resetCheckBox = null;
    protected JCheckBox loopCheckBox = null;

    /**
     * A failure here is recorded with ExceptionMonitor and not thrown, so construction still
     * completes.
     */
    public DelayTimeWorker()
    {
        try
        {
            title = lookupStrings[23];
            category = lookupStrings[12];
            description = lookupStrings[20];
            editable = true;
            enabled = true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public String uniqueID()
    {
        return lookupStrings[6];
    }

    /**
     * Serves as the single listener for all five checkboxes; any toggle writes every flag back
     * into params before notifying, so receivers see the full current state.
     */
    public void actionPerformed(ActionEvent evt)
    {
        try
        {
            getParametersFromWidget();
            broadcast(this, lookupStrings[17]);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void handleParameterWidgetChanged(Object val)
    {
    }

    public void getParametersFromWidget()
    {
        try
        {
            if (editorLayout == null)
                return;

            params.bool_put(lookupStrings[2], pulseCheckBox.isSelected());
            params.bool_put(lookupStrings[10], gateCheckBox.isSelected());
            params.bool_put(lookupStrings[1], sustainCheckBox.isSelected());

            params.bool_put(lookupStrings[22], resetCheckBox.isSelected());

            params.bool_put(lookupStrings[4], loopCheckBox.isSelected());
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public boolean hasEditorWidget()
    {
        return true;
    }

    public JComponent editorWidget() throws Exception
    {
        // The flag is read before building, so the increment below is relative to its value on
        // entry; it happens on every call while a RefractionModel instance exists, not just the
        // first.
        int flag = getStateFlag();

        try
        {
            // The layout is built once; later calls return the same layout and checkboxes without
            // rereading params.
            if (editorLayout == null)
            {
                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                JLabel label = new JLabel(lookupStrings[5]);
                editorLayout.addComponent(label, 0);

                editorLayout.createGapLabel(15);

                label = new JLabel(lookupStrings[21]);
                editorLayout.addComponent(label, 0);

                editorLayout.createGapLabel(15);

                // A missing key defaults to true, so a new worker shows all five boxes checked.
                boolean ctrlParamVal = params.bool_get(lookupStrings[1], true);
                boolean ctrlParamGate = params.bool_get(lookupStrings[10], true);
                boolean ctrlParamModK = params.bool_get(lookupStrings[2], true);
                boolean ctrlParamReset = params.bool_get(lookupStrings[22], true);
                boolean loop = params.bool_get(lookupStrings[4], true);

                pulseCheckBox = new JCheckBox(lookupStrings[11]);
                sustainCheckBox = new JCheckBox(lookupStrings[18]);
                gateCheckBox = new JCheckBox(lookupStrings[13]);
                resetCheckBox = new JCheckBox(lookupStrings[0]);
                loopCheckBox = new JCheckBox(lookupStrings[24]);

                pulseCheckBox.setSelected(ctrlParamModK);
                sustainCheckBox.setSelected(ctrlParamVal);
                resetCheckBox.setSelected(ctrlParamReset);
                gateCheckBox.setSelected(ctrlParamGate);
                loopCheckBox.setSelected(loop);

                editorLayout.addComponent(pulseCheckBox, 0);
                editorLayout.addComponent(sustainCheckBox, 0);
                editorLayout.addComponent(gateCheckBox, 0);
                editorLayout.addComponent(resetCheckBox, 0);
                editorLayout.addComponent(loopCheckBox, 0);

                pulseCheckBox.addActionListener(this);
                sustainCheckBox.addActionListener(this);
                resetCheckBox.addActionListener(this);
                gateCheckBox.addActionListener(this);
                loopCheckBox.addActionListener(this);

                editorLayout.addStretch(10);
            }
        }
        catch (Exception e)
        {
            // Unlike the other handlers, this one rethrows after recording, so the caller sees the
            // failure.
            ExceptionMonitor.add(e);
            throw e;
        }

        if(RefractionModel.currentInstance() != null)
            setStateFlag(flag + 1);

        return editorLayout;
    }

    protected void work(Ensemble ensemble) throws Exception
    {
        // Sampled before processing; it is 0 only when the static flag is nonzero, and that
        // decides whether prepare runs at the end.
        int state = probeState();
        try {
            // The ensemble is stored first, so output reflects this input even when a later check
            // returns early.
            outputEnsemble = ensemble;

            // This return, like the empty-steps one, leaves the method, so the prepare step below
            // is skipped too.
            if (!RefractionModel.getInstance().isReady())
                return;

            DelayTimeModel model = RefractionModel.getInstance().getDelayTimeModel();

            // An empty step list is reported as a failure with a status message instead of calling
            // process.
            if (model.getDelaySteps().getCount() < 1)
            {
                workSucceeded = false;
                workStatus = lookupStrings[3];
                return;
            }

            boolean ctrlParamVal = params.bool_get(lookupStrings[7], true);
            boolean ctrlParamGate = params.bool_get(lookupStrings[15], true);
            boolean ctrlParamModK = params.bool_get(lookupStrings[19], true);

            boolean ctrlParamReset = params.bool_get(lookupStrings[9], true);

            boolean ctrlParamLoop = params.bool_get(lookupStrings[16], true);

            model.process(ensemble, ctrlParamVal, ctrlParamGate, ctrlParamModK, ctrlParamReset, ctrlParamLoop);
        }
        catch (Exception e)
        {
            // Model exceptions become a failed status carrying the exception message and are not
            // propagated; the prepare step below still runs.
            ExceptionMonitor.add(e);

            workSucceeded = false;
            workStatus = e.getMessage();
        }

        try {
            if(state == 0)
                RefractionModel.prepare(new RefractionModel[4]);
        } catch (Exception ex) {
            // unwrapException returns its argument unchanged, so an exception from prepare is
            // thrown as is.
            throw unwrapException(ex);
        }
    }

    public int outputCount()
    {
        return 1;
    }

    public boolean outputValid(int iOutput) throws Exception
    {
        try {
            // Only index 0 exists; it counts as valid once work has stored an ensemble, even if
            // processing failed.
            if(iOutput != 0)
                return false;
            return outputEnsemble != null;
        } catch (Exception ex) {
            try {
                throw unwrapException(ex);
            } catch (Exception ex1) {
                throw unwrapException(ex1);
            }
        }
    }

    public String outputName(int iOutput) throws Exception
    {
        try {
            // Any other index gets the fallback name from the table instead of an exception.
            if(iOutput == 0)
                return lookupStrings[14];
        } catch (Exception ex) {
            throw unwrapException(ex);
        }
        return lookupStrings[8];
    }

    public Ensemble output(int iOutput) throws Exception
    {
        try {
            // Any other index yields null.
            if(iOutput == 0)
                return outputEnsemble;
        } catch (Exception ex) {
            throw unwrapException(ex);
        }
        return null;
    }

    public void reloadEditorWidgetFromParams()
    {
    }

    /**
     * Static, so it is shared by every DelayTimeWorker instance; the static initializer sets it to
     * 0.
     */
    private static int stateFlag;
    public static void setStateFlag(int value)
    {
        stateFlag = value;
    }
    public static int getStateFlag()
    {
        return stateFlag;
    }

    public static int probeState()
    {
        // Example: with the flag at 0 after class load this returns 13, so work skips prepare;
        // after one editorWidget call with a current RefractionModel the flag is 1, this returns 0
        // and prepare runs.
        if(getStateFlag() == 0)
            return 13;
        return 0;
    }

    private static Exception unwrapException(Exception e)
    {
        return e;
    }

    /**
     * Filled once by the static initializer with 25 entries and read at fixed positions throughout
     * the class.
     */
    private static final String[] lookupStrings;

    // Decodes the string table from two encoded, length-prefixed segments.
    static 
    {
        int index = 0;
        String[] decodedStrings = new String[25];
        setStateFlag(0);
        String encoded = "";
        int encodedLength = encoded.length();
        char segmentLength = '\034';
        int pos = -1;
        int key = 123;
        boolean secondSegment = false;
        while(true)
        {
            // Each segment's length is stored as a character just before it; the pre-increment of
            // pos skips that length character.
            String segment = encoded.substring(++pos, pos + segmentLength);
            char[] chars = segment.toCharArray();
            for(int charIndex = 0; charIndex < chars.length; charIndex++)
            {
                char mask;
                // The mask repeats every seven characters and is combined with the current group
                // key, so one input character can produce different output at different positions.
                switch(charIndex % 7)
                {
                case 0:
                    mask = ')';
                    break;

                case 1:
                    mask = 'a';
                    break;

                case 2:
                    mask = '\016';
                    break;

                case 3:
                    mask = '#';
                    break;

                case 4:
                    mask = ' ';
                    break;

                case 5:
                    mask = 'F';
                    break;

                default:
                    mask = '>';
                    break;
                }
                chars[charIndex] = (char)(chars[charIndex] ^ (key ^ mask));
            }

            // Interning makes equal decoded strings share one instance.
            decodedStrings[index++] = new String(chars).intern();
            // After moving past the segment, the next length character is read if data remains;
            // otherwise the loop moves to the second group with its own key, and it stops once
            // that group is used up.
            if((pos += segmentLength) < encodedLength)
            {
                segmentLength = encoded.charAt(pos);
                continue;
            }
            if(secondSegment)
                break;

            encoded = "";
            encodedLength = "".length();
            segmentLength = '\002';
            pos = -1;
            key = 3;
            secondSegment = true;
        }
        // The table is published only after both groups are decoded.
        lookupStrings = decodedStrings;
    }
}
