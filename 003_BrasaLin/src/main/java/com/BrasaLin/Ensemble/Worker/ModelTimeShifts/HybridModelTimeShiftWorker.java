/*
 * Runs the hybrid refraction model's time-shift step as one ensemble worker: work stores the
 * incoming ensemble, returns early when the hybrid model's project name is empty, and otherwise
 * reads four boolean parameters and hands them, with the ensemble, to
 * HybridGliModel.applyTimeShifts. A lazily built editor panel shows four checkboxes seeded from
 * parameters, and each click copies all four back into parameters and broadcasts a change. The
 * single output is the ensemble reference stored by work. Display text, parameter keys and the
 * worker ID are all taken by index from a static string table filled when the class loads.
 */
package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.HybridGLI.HybridGliModel;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// applies the hybrid refraction model's time shifts to the ensemble
public class HybridModelTimeShiftWorker extends EnsembleWorker_Base
        implements IParameterWidgetListener,
        ActionListener  {
    /**
     * Set at the start of work and returned as output 0; it stays null until work runs, which
     * keeps outputValid(0) false.
     */
    protected Ensemble ensemble = null;
    protected float[] shifts = null;
    protected LinearLayoutWidget widget = null;
    /**
     * These checkboxes exist only after editorWidget has built the panel; each is paired with one
     * parameter key: first with strings[12], second with strings[2], third with strings[8] and
     * fourth with strings[10].
     */
    protected javax.swing.JCheckBox firstOptionBox;
    protected javax.swing.JCheckBox secondOptionBox;
    protected javax.swing.JCheckBox thirdOptionBox;
    protected javax.swing.JCheckBox fourthOptionBox;

    public HybridModelTimeShiftWorker()
    {
        super();
        try {
            // The static initializer fills the table before any constructor runs, so these indexed
            // lookups already see their final entries.
            workerName = strings[4];
            workerGroup = strings[19];
            workerDescription = strings[14];
            // Declares that the output reuses the input coordinates and that the worker changes
            // the ensemble it is given.
            outputSharesInputCoords_ = true;
            modifiesInput = true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID()
    {
        return strings[3];
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try {
            // Any checkbox click lands here, and all four boxes are read at once rather than just
            // the clicked one before the change message goes to listeners.
            getParametersFromWidget();

            broadcast(this, strings[11]);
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
            // get checkbox values.
            if (widget == null) return;

            // The null check above keeps this from touching checkboxes that editorWidget has not
            // created yet; the keys are written in a different order than the boxes are declared,
            // but each box keeps its own key.
            parameters.bool_put(strings[12], firstOptionBox.isSelected());
            parameters.bool_put(strings[8], thirdOptionBox.isSelected());
            parameters.bool_put(strings[2], secondOptionBox.isSelected());
            parameters.bool_put(strings[10], fourthOptionBox.isSelected());

        }
        catch (Exception e)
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
            // The panel is built only on the first call, and later calls return the same panel, so
            // the checkboxes and their listener registrations are made once.
            if (widget == null) {
                widget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                String s = strings[20];
                javax.swing.JLabel l = new javax.swing.JLabel(s);
                widget.addComponent(l, 0);

                widget.createGapLabel(15);

                s = strings[1];
                l = new javax.swing.JLabel(s);
                widget.addComponent(l, 0);
                widget.createGapLabel(15);

                // Each flag defaults to true when its key is absent, so on first use all four
                // boxes start ticked; b3 goes to the first box and b1 to the second below,
                // matching the keys getParametersFromWidget writes back.
                boolean b1 = parameters.bool_get(strings[2], true);
                boolean b2 = parameters.bool_get(strings[8], true);
                boolean b3 = parameters.bool_get(strings[12], true);
                boolean b4 = parameters.bool_get(strings[10], true);

                firstOptionBox = new javax.swing.JCheckBox(strings[0]);
                secondOptionBox = new javax.swing.JCheckBox(strings[18]);
                thirdOptionBox = new javax.swing.JCheckBox(strings[9]);
                fourthOptionBox = new javax.swing.JCheckBox(strings[7]);

                firstOptionBox.setSelected(b3);
                secondOptionBox.setSelected(b1);
                fourthOptionBox.setSelected(b4);
                thirdOptionBox.setSelected(b2);

                widget.addComponent(firstOptionBox, 0);
                widget.addComponent(secondOptionBox, 0);
                widget.addComponent(thirdOptionBox, 0);
                widget.addComponent(fourthOptionBox, 0);


                firstOptionBox.addActionListener(this);
                secondOptionBox.addActionListener(this);
                fourthOptionBox.addActionListener(this);
                thirdOptionBox.addActionListener(this);

                widget.addStretch(10);

            }
            return widget;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            // The error is logged and then rethrown, so the caller still sees the failure, unlike
            // the other methods here, which only log it.
            throw e;
        }
    }

    protected void work(Ensemble e) throws Exception {
        try {
            // The ensemble is stored before validation so outputValid and output still report it
            // when the early return skips the shift.
            ensemble = e;

            // get the model; validate
            if (RefractionModel.instance().getHybridGliModel().getProjectName().isEmpty()) return;

            // Four flags, each true when its key is absent, are passed to applyTimeShifts in the
            // order file1, file2, model1, model2.
            boolean file1 = parameters.bool_get(strings[5], true);
            boolean file2 = parameters.bool_get(strings[6], true);
            boolean model1 = parameters.bool_get(strings[13], true);
            boolean model2 = parameters.bool_get(strings[17], true);

            HybridGliModel hm = RefractionModel.instance().getHybridGliModel();
            hm.applyTimeShifts(e, file1, file2, model1, model2);

        }
        catch (Exception ee) {
            ExceptionMonitor.add(ee);
            // A failure does not propagate from work; it is logged and recorded in succeeded and
            // errorMessage for the caller to inspect.
            succeeded = false;
            errorMessage = ee.getMessage();
        }
    }

    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int a) throws Exception {
        // Only index 0 exists, and it is valid once work has stored an ensemble.
        try {if (a != 0) return false;
            return (ensemble != null);
        } catch (Exception e) {throw e; }
    }

    public String outputName(int a) throws Exception {
        // Index 0 gets its own name from the table, and any other index falls through to a
        // different entry.
        try {if (a == 0) return strings[16];} catch (Exception e) {throw e; }
        return strings[15];
    }

    @Override
    public Ensemble output(int a) throws Exception {
        // Every index other than 0 yields null.
        try {if (a == 0) return ensemble;
        } catch (Exception e) {throw e; }
        return null;
    }

    public void reloadEditorWidgetFromParams() {

    }

    private static final String[] strings;

    // decodes the string table
    static {
        // All 21 slots are pre-filled, so an index the loop never writes still holds a non-null
        // String.
        String[] decoded = new String[21];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // This is the length of the first chunk; after each chunk, the next character of data
        // gives the length of the following one.
        char chunkLength = '\u001b';
        int position = -1;
        outer: while (true) {
            int key = 94;
            position++;
            // When a chunk would run past the end of data, the table is published as it stands and
            // the loop stops.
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
                        // phase is -1 for chunks of the first data string and 0 for the second; in
                        // the first, running out of data switches to a second data string with key
                        // 7 and a new first chunk length, and in the second, running out ends the
                        // loop.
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
                                chunkLength = '\u001d';
                                position = -1;
                                break;
                        }
                        key = 7;
                        position++;
                        chunk = data.substring(position, position + chunkLength);
                        phase = 0;
                        break;
                    }
                    char current = chars[index];
                    int mask;
                    // Each character is XORed with the chunk key combined with one of seven masks
                    // picked by its position modulo 7, so the masks repeat every seven characters.
                    switch (index % 7) {
                        case 0:
                            mask = 116;
                            break;
                        case 1:
                            mask = 120;
                            break;
                        case 2:
                            mask = 69;
                            break;
                        case 3:
                            mask = 30;
                            break;
                        case 4:
                            mask = 81;
                            break;
                        case 5:
                            mask = 99;
                            break;
                        default:
                            mask = 101;
                            break;
                    }
                    chars[index] = (char) (current ^ (chunkKey ^ mask));
                    index++;
                }
            }
        }
    }
}
