package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.GLI.ModelSaveCommand;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Applies the refraction model's time shifts to each ensemble trace.
 */
public class ModelTimeShiftWorker2 extends EnsembleWorker_Base
        implements IParameterWidgetListener,
        ActionListener,
        GenericObjectListener.Listener,
        Messenger.Listener {
    protected Ensemble ensemble = null;
    protected float[] shifts = null;
    protected LinearLayoutWidget widget = null;
    protected int missingValue = -9999;

    public void handleMessenger(Messenger.Message message, Object sender, Object data) {
    }

    public void handleGenericObjectListener(Object sender, Object message) {
    }

    public ModelTimeShiftWorker2()
    {
        super();
        try {
            usesMessenger = true;
            workerName = strings[7];
            workerGroup = strings[6];
            workerDescription = strings[4];
            outputSharesInputCoords_ = true;
            modifiesInput = true;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID()
    {
        return strings[18];
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try {
            getParametersFromWidget();

            broadcast(this, strings[5]);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void handleParameterWidgetChanged(Object parm)
    {
    }

    @Override
    public void getParametersFromWidget()
    {
        try {
            if (widget == null) return;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void setEnabled(boolean i)
    {
        try {
            parameters.bool_put(strings[15], i);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    // interface implementation
    @Override
    public boolean hasEditorWidget()
    {
        return true;
    }

    // interface implementation
    @Override
    public javax.swing.JComponent editorWidget() throws Exception {
        try {
            if (widget == null) {
                widget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                Messenger.singleton().addListener(this);
            }
            return widget;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    protected void work(Ensemble e) throws Exception {
        try {
            ensemble = e;
            if (ensemble.traceCount() < 1) return;

            // get the model; validate
            if (RefractionModel.instance().getGLIModel().getLayer() == null) return;
            ModelSaveCommand model = new ModelSaveCommand();

            if (!model.isPrepared())
            {
                model.prepare();
            }

            for(int i = 1; i <= model.layerCount(); i++)
            {
                model.prepareLayer(i);
            }

            // the result of this lookup is not used
            parameters.bool_get(strings[1], true);

            // validate we have a model to work on.
            if (model == null)
            {
                // no model;
                errorMessage = strings[16];
                succeeded = false;
                return;
            }

            // look up the header columns
            EnsembleHeaderDictionary d = ensemble.dictionary();
            int rcvKey = d.getEntryIndex(strings[20], strings[10]);

            // default value for src layer
            int src = -9999;
            // see if we've got src values in the ensemble
            if (ensemble.dictionary().containsEntry(strings[0], strings[8])) {
                src = ensemble.dictionary().getEntryIndex(strings[0], strings[12]);
            }

            int rcv = d.getEntryIndex(strings[19], strings[2]);
            int rcv_lyr = -9999;
            if (ensemble.dictionary().containsEntry(strings[17], strings[13])) {
                rcv_lyr = ensemble.dictionary().getEntryIndex(strings[17], strings[14]);
            }

            // now add the columns
            d.addEntry(strings[3], strings[23], DataType.Double);
            d.addEntry(strings[9], strings[21], DataType.Double);

            EnsembleTrace t;
            float zt = 0;
            float zs = 0;

            boolean isVert = false;
            boolean isZero = false;
            int s = 0;
            int r = 0;
            // now loop through and produce the corrected data
            for(int i = 0; i < ensemble.traceCount(); i++) {
                t = ensemble.trace(i);

                // vertical?
                isVert = false;
                if (t.header().getBool(rcvKey)) isVert = true;
                else if (t.header().getBool(rcv)) isVert = true;
                isZero = isVert;

                s = t.header().getInt(src);
                r = t.header().getInt(rcv_lyr);

                zt = 0;
                zs = 0;

                // vertical traces are not shifted
                if (!isZero) {
                    // get the shift and apply it to the trace
                    try {
                        zt = (float)1000 * (float)model.timeShift(s, r);
                        t.data().addShiftToFirstSampleCoord(-zt);
                    }
                    catch(Exception ee)
                    {
                        zt = 0;
                    }
                }
            }
        }
        catch (Exception ee) {
            ExceptionMonitor.add(ee);
            succeeded = false;
            errorMessage = ee.getMessage();
        }
    }

    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int a) throws Exception {
        try {if (a != 0) return false;
            return (ensemble != null);
        } catch (Exception e) {throw e; }
    }

    public String outputName(int a) throws Exception {
        try {if (a == 0) return strings[22];} catch (Exception e) {throw e; }
        return strings[11];
    }

    @Override
    public Ensemble output(int a) throws Exception {
        try {if (a == 0) return ensemble;
        } catch (Exception e) {throw e; }
        return null;
    }

    public void reloadEditorWidgetFromParams() {

    }

    private static final String[] strings;

    // decodes the string table
    static {
        String[] decoded = new String[24];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0004';
        int position = -1;
        outer: while (true) {
            int key = 51;
            position++;
            if (position + chunkLength > data.length()) { strings = decoded; break; }
            String chunk = data.substring(position, position + chunkLength);
            int phase = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int chunkKey = key;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (phase) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(position);
                                    break;
                                }
                                strings = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(position);
                                    continue outer;
                                }
                                data = "";
                                dataLength = "".length();
                                chunkLength = '\u0007';
                                position = -1;
                                break;
                        }
                        key = 91;
                        position++;
                        chunk = data.substring(position, position + chunkLength);
                        phase = 0;
                        break;
                    }
                    char current = chars[index];
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 114;
                            break;
                        case 1:
                            mask = 38;
                            break;
                        case 2:
                            mask = 65;
                            break;
                        case 3:
                            mask = 59;
                            break;
                        case 4:
                            mask = 51;
                            break;
                        case 5:
                            mask = 52;
                            break;
                        default:
                            mask = 47;
                            break;
                    }
                    chars[index] = (char) (current ^ (chunkKey ^ mask));
                    index++;
                }
            }
        }
    }
}
