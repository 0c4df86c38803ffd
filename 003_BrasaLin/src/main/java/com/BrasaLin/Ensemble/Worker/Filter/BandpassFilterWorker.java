package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.Filter.FilterDesign;
import com.BrasaLin.Math.Filter.RecursiveFilter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class BandpassFilterWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
    protected RecursiveFilter filter;
    protected FilterDesign filterDesign;
    protected Ensemble outputEnsemble;
    protected float[] sampleBuffer;
    protected LinearLayoutWidget editorLayout;
    protected JTextField lowStopField;
    protected JTextField lowPassField;
    protected JTextField highPassField;
    protected JTextField highStopField;
    protected JTextField orderField;
    private static final String[] paramKeys;
    
    public BandpassFilterWorker() {
        filter = new RecursiveFilter();
        filterDesign = new FilterDesign();
        outputEnsemble = null;
        sampleBuffer = null;
        try {
            workerName = paramKeys[14];
            workerGroup = paramKeys[21];
            workerDescription = paramKeys[16];
            filter.setDesign(filterDesign);
            modifiesData = true;
            return;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return;
        }
    }
    
    @Override
    public String uniqueID() {
        try {
            return paramKeys[10];
        }
        catch (Exception ex) {
            throw ex;
        }
    }
    
    public void handleParameterWidgetChanged(final Object obj) {
        try {
            this.applyParameters(true);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        try {
            this.applyParameters(true);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    protected void applyParameters(final boolean notifyListeners) {
        try {
            if (editorLayout == null) {
                return;
            }
            final float lowStop = (float)Tools_Widget.extractDouble(lowStopField, 5.0, 0.0, 100.0);
            final float lowPass = (float)Tools_Widget.extractDouble(lowPassField, 10.0, lowStop, 120.0);
            final float highPass = (float)Tools_Widget.extractDouble(highPassField, 35.0, lowPass, 140.0);
            final float highStop = (float)Tools_Widget.extractDouble(highStopField, 45.0, highPass, 200.0);
            final ParameterTree tree = parameters;
            final String[] keys = paramKeys;
            tree.double_put(keys[2], lowStop);
            parameters.double_put(keys[13], lowPass);
            parameters.double_put(keys[19], highPass);
            parameters.double_put(keys[4], highStop);
            final int order = Tools_Widget.extractInteger(orderField, 21, 11, 121);
            try {
                parameters.int_put(keys[15], order);
                if (notifyListeners) {
                    this.broadcast(this, keys[11]);
                }
            }
            catch (Exception ex3) {
                throw ex3;
            }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return;
        }
    }
    
    @Override
    public void getParametersFromWidget() {
        try {
            if (editorLayout == null) {
                return;
            }
            this.applyParameters(false);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return;
        }
    }
    
    @Override
    public boolean hasEditorWidget() {
        try {
            return true;
        }
        catch (Exception ex) {
            throw ex;
        }
    }
    
    @Override
    public JComponent editorWidget() throws Exception {
        try {
            if (editorLayout == null) {
                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                final GridLayoutWidget gridLayoutWidget = editorLayout.createGridLayoutWidget(3, 0);
                final int order = parameters.int_get(paramKeys[15], 21);
                final float lowStop = (float)parameters.double_get(paramKeys[2], 5.0);
                final float lowPass = (float)parameters.double_get(paramKeys[13], 10.0);
                final float highPass = (float)parameters.double_get(paramKeys[19], 35.0);
                final float highStop = (float)parameters.double_get(paramKeys[4], 45.0);
                orderField = new JTextField(Integer.toString(order));
                lowStopField = new JTextField(Float.toString(lowStop));
                lowPassField = new JTextField(Float.toString(lowPass));
                highPassField = new JTextField(Float.toString(highPass));
                highStopField = new JTextField(Float.toString(highStop));
                orderField.addActionListener(this);
                lowStopField.addActionListener(this);
                lowPassField.addActionListener(this);
                highPassField.addActionListener(this);
                highStopField.addActionListener(this);
                gridLayoutWidget.addSimple(0, new JLabel(paramKeys[3]), orderField);
                gridLayoutWidget.addSimple(1, new JLabel(paramKeys[1]), lowStopField);
                gridLayoutWidget.addSimple(2, new JLabel(paramKeys[8]), lowPassField);
                gridLayoutWidget.addSimple(3, new JLabel(paramKeys[17]), highPassField);
                gridLayoutWidget.addSimple(4, new JLabel(paramKeys[7]), highStopField);
                editorLayout.addStretch(10);
            }
            return editorLayout;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
    
    protected void work(final Ensemble ensemble) throws Exception {
        final int[] flags = FilterFlags.get();
        try {
            outputEnsemble = ensemble;
            final ParameterTree tree = parameters;
            final String[] keys = paramKeys;
            final int order = tree.int_get(keys[18], 21);
            final float lowStop = (float)parameters.double_get(keys[20], 5.0);
            final float lowPass = (float)parameters.double_get(keys[6], 10.0);
            final float highPass = (float)parameters.double_get(keys[0], 35.0);
            final float highStop = (float)parameters.double_get(keys[5], 45.0);
            filterDesign.setBand(lowStop, lowPass, highPass, highStop);
            filter.setOrder(order);
            int i = 0;
            while (i < ensemble.traceCount()) {
                final EnsembleTrace trace = ensemble.trace(i);
                try {
                    if (flags == null) {
                        return;
                    }
                    if (!trace.hasData()) {
                        ++i;
                        continue;
                    }
                }
                catch (Exception ex2) {
                    throw ex2;
                }
                final FloatArrayWrapper data = trace.data();
                try {
                    if (sampleBuffer == null) {
                        sampleBuffer = new float[data.length()];
                    }
                    if (sampleBuffer.length != data.length()) {
                        sampleBuffer = new float[data.length()];
                    }
                }
                catch (Exception ex3) {
                    throw ex3;
                }
                data.copyToArray(sampleBuffer);
                filter.setSampleInterval(data.getSampleInterval());
                filter.apply(sampleBuffer, sampleBuffer.length);
                data.insertArray(sampleBuffer, sampleBuffer.length);
                ++i;
            }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            success = false;
            errorMessage = ex.getMessage();
        }
    }
    
    public int outputCount() {
        try {
            return 1;
        }
        catch (Exception ex) {
            throw ex;
        }
    }
    
    public boolean outputValid(final int n) throws Exception {
        try {
            if (n != 0) {
                return false;
            }
            return this.outputEnsemble != null;
        }
        catch (Exception ex2) {
            try {
                throw ex2;
            }
            catch (Exception ex) {
                throw ex2;
            }
        }
    }
    
    public String outputName(final int n) throws Exception {
        try {
            if (n == 0) {
                return paramKeys[12];
            }
        }
        catch (Exception ex2) {
            throw ex2;
        }
        return paramKeys[9];
    }
    
    @Override
    public Ensemble output(final int n) throws Exception {
        try {
            if (n == 0) {
                return outputEnsemble;
            }
            return null;
        }
        catch (Exception ex) {
            throw ex;
        }
    }
    
    public void reloadEditorWidgetFromParams() {
    }

    // Decode the string table
    static {
        final String[] keys = new String[22];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0007';
        int position = -1;
        int key = 59;
        boolean secondBlock = false;
        while (true) {
            position++;
            final char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0: {
                        mask = 19;
                        break;
                    }
                    case 1: {
                        mask = 56;
                        break;
                    }
                    case 2: {
                        mask = 85;
                        break;
                    }
                    case 3: {
                        mask = 87;
                        break;
                    }
                    case 4: {
                        mask = 58;
                        break;
                    }
                    case 5: {
                        mask = 43;
                        break;
                    }
                    default: {
                        mask = 44;
                        break;
                    }
                }
                chars[index] = (char)(chars[index] ^ (key ^ mask));
            }
            keys[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u0007';
            position = -1;
            key = 105;
            secondBlock = true;
        }
        paramKeys = keys;
    }
}
