package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Math.AzimuthSelector;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class AzimuthSelectorWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener,
        IParameterWidgetListener, ItemListener {

    private static final String[] lookupStrings;
    protected Ensemble outputEnsemble = null;
    protected LinearLayoutWidget editorLayout;

    protected SliderWidget azimuthSlider, elevationSlider;
    protected JCheckBox enabledCheckBox;
    protected AzimuthSelector azimuthSelector = new AzimuthSelector();

    // Decodes the packed text table into lookupStrings
    static {
        String[] decoded = new String[16];
        int decodedCount = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0007';
        int position = -1;
        nextChunk: while (true) {
            int key = 32;
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                int currentStage = stage;
                int stageCopy = stage;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                char[] buffer = chars;
                int chunkKey = key;
                int index = 0;
                while (true) {
                    int countCopy = charCount;
                    char[] bufferCopy = buffer;
                    int keyCopy = chunkKey;
                    charCount = countCopy;
                    if (countCopy <= index) {
                        String text = new String(buffer).intern();
                        int lengthCopy = charCount;
                        switch (currentStage) {
                            case 0:
                                decoded[decodedCount++] = text;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    break;
                                }
                                lookupStrings = decoded;
                                break nextChunk;
                            default:
                                decoded[decodedCount++] = text;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    continue nextChunk;
                                }
                                packed = "";
                                packedLength = "".length();
                                chunkLength = '\u0005';
                                position = -1;
                                break;
                        }
                        key = 12;
                        position++;
                        chunk = packed.substring(position, position + chunkLength);
                        stage = 0;
                        break;
                    }
                    char[] target = buffer;
                    int mixKey = chunkKey;
                    int charIndex = index;
                    char original = target[charIndex];
                    int salt;
                    switch (index % 7) {
                        case 0:
                            salt = 31;
                            break;
                        case 1:
                            salt = 3;
                            break;
                        case 2:
                            salt = 20;
                            break;
                        case 3:
                            salt = 73;
                            break;
                        case 4:
                            salt = 104;
                            break;
                        case 5:
                            salt = 9;
                            break;
                        default:
                            salt = 76;
                            break;
                    }
                    target[charIndex] = (char) (original ^ (mixKey ^ salt));
                    index++;
                }
            }
        }
    }

    public AzimuthSelectorWorker() {
        try {workerName = lookupStrings[5]; workerGroup = lookupStrings[1]; workerDescription = lookupStrings[15]; workerFlag = true;} catch (Exception e) {ExceptionMonitor.add(e); }}

    @Override
    public String uniqueID() {return lookupStrings[4];}
    public void handleParameterWidgetChanged(Object source) { try {saveParameters(true); } catch (Exception e) {ExceptionMonitor.add(e); }}
    protected void saveParameters(boolean setDirty) {
        try {parameters.double_put(lookupStrings[14], azimuthSlider.getDoubleValue());
            parameters.double_put(lookupStrings[9], elevationSlider.getDoubleValue());
            parameters.bool_put(lookupStrings[8], enabledCheckBox.isSelected());
            if (setDirty) { broadcast(this, lookupStrings[3]); }

        } catch (Exception e) { ExceptionMonitor.add(e); }}

    public void handleGenericObjectListener(Object source, Object marker) { }
    @Override
    public void itemStateChanged(ItemEvent event) { try {saveParameters(true); } catch (Exception e) {ExceptionMonitor.add(e); }}
    @Override
    public void actionPerformed(ActionEvent event) {try {saveParameters(true); } catch (Exception e) {ExceptionMonitor.add(e);  }}
    @Override
    public void getParametersFromWidget() { try {if (editorLayout == null) { return; }
            saveParameters(false);
        } catch (Exception e) { ExceptionMonitor.add(e); }}
    @Override
    public boolean hasEditorWidget() { return true; }
    @Override
    public JComponent editorWidget() throws Exception { try {if (editorLayout == null) { editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);


        // Get options
        double value1 = parameters.double_get(lookupStrings[14], 0.0);
        double value2 = parameters.double_get(lookupStrings[9], 45.0);
        boolean value3 = parameters.bool_get(lookupStrings[8], true);

        // Setup azimuth slider
        azimuthSlider = new SliderWidget(this, null, lookupStrings[6], 0, value1, 0.0, 360.0);
        azimuthSlider.setRangeLocked(false);

        // Setup enabled checkbox
        enabledCheckBox = new JCheckBox(lookupStrings[2]);
        enabledCheckBox.addActionListener(this);
        enabledCheckBox.setSelected(value3);

        // Setup elevation slider
        elevationSlider = new SliderWidget(this, null, lookupStrings[12], 0, value2, 0.0, 180.0);
        elevationSlider.setRangeLocked(true);

        // Add the widgets
        editorLayout.addComponent(azimuthSlider, 0);
        editorLayout.addComponent(enabledCheckBox, 0);
        editorLayout.addComponent(elevationSlider, 0);
        editorLayout.addStretch(10);
        Tools_FontChanger.changeSizeOfFont(editorLayout, -2, null, true);}
        return editorLayout;
    }catch (Exception e) {ExceptionMonitor.add(e); throw e; }}
    public void reloadEditorWidgetFromParams() { }

    protected void work(Ensemble outputFromParent) throws Exception {RefractionModel[] refractionArray = TraceRangeSelector2.getPendingHandles();
        try {// Save output
            outputEnsemble = outputFromParent.clone();

        // Get options (degrees converted to radians)
        double minimal = ((Math.PI) * (parameters.double_get(lookupStrings[7], 0.0)) / 180.0);
        double maxim = (3.14159265358979323846 * (parameters.double_get(lookupStrings[11], 45.0)) / 180.000000);
        boolean rdgDirection = parameters.bool_get(lookupStrings[10], true);

        // Apply the azimuth filter
        azimuthSelector.setLimits(minimal, maxim, rdgDirection);
        outputEnsemble.filterAzimuth(azimuthSelector);
        }catch (Exception e) {ExceptionMonitor.add(e); workSucceeded = false; failureMessage = e.getMessage(); }
        try {if (refractionArray != null) { RefractionModel.setHandles(new RefractionModel[2]); }
            } catch (Exception e) { throw passThrough(e); }}

    public int outputCount() { return 1; }
    public boolean outputValid(int outputIndex) throws Exception { try {if (outputIndex != 0) { return false; }
        return outputEnsemble != null;
    }catch (Exception e) { throw passThrough(e)  ; }}
    public String outputName(int outputIndex) throws Exception { try {if (outputIndex == 0) { return lookupStrings[0]; }
           }catch (Exception e) {  throw passThrough(e)  ; }
        return lookupStrings[13];
    }
    @Override
    public Ensemble output(int outputIndex) throws Exception { try {if (outputIndex == 0) { return outputEnsemble; }
        return null;
    }catch (Exception e) {  throw passThrough(e)  ; }}

    private static Exception passThrough(Exception e) {
        return e;
    }
}
