/*
 * Applies the shifts of the shared RefractionModel's moveout trend to each ensemble it is given,
 * and keeps that ensemble as its single output. It listens on the Messenger, and when the trend is
 * modified it broadcasts, so that consumers can rerun with the new trend. Its editor is an empty
 * vertical layout, and work takes its input from the RefractionModel singleton, not from editable
 * parameters. Errors in work are logged and reported through workSucceeded and workErrorMessage.
 */
package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

public class MoveoutTrendWorker extends EnsembleWorker_Base
       implements IParameterWidgetListener,Messenger.Listener,ActionListener
{

//  ---------------------------------------------------------------------
//  parameter strings
//  ---------------------------------------------------------------------

    private static final String strings[];
    static {
        // the strings are stored encoded in two blocks of length-prefixed
        // chunks and decoded once when the class is loaded
        String decoded[] = new String[10];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '$';
        int pos = -1;
        int key = 113;
        boolean lastBlock = false;
        while (true) {
            pos++;
            char chars[] = data.substring(Math.min(pos, data.length()), Math.min(pos + chunkLength, data.length())).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:  mask = 32;  break;
                    case 1:  mask = 42;  break;
                    case 2:  mask = 39;  break;
                    case 3:  mask = 123; break;
                    case 4:  mask = 29;  break;
                    case 5:  mask = 38;  break;
                    default: mask = 101; break;
                }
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
            key = 26;
            lastBlock = true;
        }
        strings = decoded;
    }

    protected Ensemble ensemble = null;
    protected float [] values = null;
    protected LinearLayoutWidget layout;
    protected JCheckBox  checkBox;
    protected SliderWidget slider;

    /**
     * Setting messengerListening is what makes this worker receive handleMessenger calls for
     * model-wide messages.
     */
    public  MoveoutTrendWorker ()
    {
        super();
        try {

            workerName   = strings[2];
            workerLabel  = strings[6];
            workerGroup  = strings[1];
            workerEnabled = true;
            messengerListening = true;

        } catch (Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }
    }

    public String uniqueID()
    {
        return strings[0];
    }

    /**
     * Reacts only to MoveoutTrendModified and ignores every other message; the broadcast tells
     * listeners that this worker's output depends on the changed trend.
     */
    public void handleMessenger(Messenger.Message    message,
                                Object sender, Object data)
    {
        try {

            if (message != Messenger.Message.MoveoutTrendModified)
                return;
            broadcast(this,strings[5]);

        } catch (Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }
    }

    /**
     * Left empty because the editor builds no parameter widgets that would call it.
     */
    public void   handleParameterWidgetChanged (Object other)
    {

    }

    /**
     * Only events from `checkBox` are handled; the store is updated before the broadcast so
     * listeners read the current state.
     */
    public void actionPerformed(ActionEvent e)
    {
        try {

            if (e.getSource() == checkBox) {
                getParametersFromWidget();
                broadcast(this,strings[8]);
                return;
            }

        } catch (Exception error) {
            com.SoldeBex.Shared.ExceptionMonitor.add(error);
        }

    }

    /**
     * Writes nothing until the editor layout exists, and the null check on `checkBox` keeps the
     * write optional, since editorWidget never creates one.
     */
    public    void      getParametersFromWidget ()
    {
        try {

            if (layout == null)
                return;

            if (checkBox != null) {
                parameters.bool_put(strings[9],checkBox.isSelected());
            }

        } catch (Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }
    }

    public boolean                 hasEditorWidget()
    {
        return true;
    }

    /**
     * Builds the layout once and caches it, so repeated calls return the same component, which
     * holds only a stretch.
     */
    public javax.swing.JComponent  editorWidget() throws Exception
    {
        try {

            if (layout == null) {

                layout = new LinearLayoutWidget(
                        LinearLayoutWidget.Direction.Vertical,0,null);

                layout.addStretch(10);
            }

            return layout;

        } catch (Exception err) {
            com.SoldeBex.Shared.ExceptionMonitor.add(err);
            throw err;
        }
    }


    /**
     * Stores the ensemble before shifting it, so output index 0 is set even when the shift throws.
     */
    protected void work(Ensemble e) throws Exception
    {
        try {

            ensemble = e;

            parameters.bool_get(strings[4],false);
            // getInstance is used here, unlike LinearMoveoutWorker, which only peeks, so the shift
            // always goes through the shared model's current moveout trend.
            RefractionModel model = RefractionModel.getInstance();
            model.getMoveoutTrend().applyShifts(ensemble,true);

        } catch (Exception error) {
            com.SoldeBex.Shared.ExceptionMonitor.add(error);
            workSucceeded = false;
            workErrorMessage = error.getMessage();
        }
    }

    public    int           outputCount()
    {
        return 1;
    }

    /**
     * Index 0 is valid once work has stored an ensemble; every other index is invalid.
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
     * Index 0 has the output's name; other indexes get a fallback string, not an exception.
     */
    public    String        outputName (int index) throws Exception
    {
        try {

            if (index == 0)      return strings[7];

        } catch (Exception err) {
            throw passThrough(err);
        }

        return strings[3];
    }

    /**
     * Returns the same ensemble object work shifted in place, or null for any index other than 0.
     */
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
     * Hands the exception back unchanged, so each catch that throws it rethrows the original.
     */
    private static Exception passThrough(Exception e) { return e; }


}
