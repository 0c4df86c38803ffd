package com.BrasaLin.Ensemble.Worker.Export;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyExportWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener
{
    // Output ensemble
    protected Ensemble outputEnsemble;

    // Editor widgets
    protected LinearLayoutWidget editor_Layout;
    protected FileChooserWidget fileNameWidget;
    protected FileChooserWidget headerWidget;
    protected JTextField traceCountField;
    protected JTextField ratioField;

    //Exporter instance
    protected Segy_Exporter exporter;
    private static final String[] paramKeys;
    public SegyExportWorker()
    {
        outputEnsemble = null;
        editor_Layout = null;
        exporter = null;
        try {
            workerName = paramKeys[15];
            workerGroup = paramKeys[7];
            workerDescription = paramKeys[2];
            defaultEnabled = false;
            modifiesData = false;
            return;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return;
        }
    }

    @Override
    public void handleGenericObjectListener(final Object arg0, final Object arg1) {
    }

    @Override
    public String uniqueID() {
        try {
            return paramKeys[6];
        }
        catch (Exception ex) {
            throw ex;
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
            if (editor_Layout == null) {
                editor_Layout = LinearLayoutWidget.vert(3, null);
                fileNameWidget = new FileChooserWidget(false, 3, paramKeys[4], this);
                headerWidget = new FileChooserWidget(false, 3, paramKeys[14], this);
                headerWidget.required = false;
                editor_Layout.addComponent(fileNameWidget, 0);
                editor_Layout.addComponent(headerWidget, 0);
                final GridLayoutWidget gridLayoutWidget = new GridLayoutWidget(3, null);
                traceCountField = new JTextField();
                ratioField = new JTextField();
                int row = 0;
                gridLayoutWidget.addSimple(row++, new JLabel(paramKeys[5]), traceCountField);
                gridLayoutWidget.addSimple(row++, new JLabel(paramKeys[0]), ratioField);
                editor_Layout.addComponent(gridLayoutWidget, 0);
                editor_Layout.addStretch(10);
                //Read config Parameters
                final String dictionaryFile = parameters.string_get(paramKeys[9], "");
                final String headerFile = parameters.string_get(paramKeys[8], "");
                final int traceCount = parameters.int_get(paramKeys[12], 500);
                double ratio = parameters.double_get(paramKeys[17], 4.0);
                ratio = Math.max(ratio, 1.0);
                ratio = Math.min(ratio, 10.0);
                ratioField.setText(Double.toString(ratio));
                fileNameWidget.setPath(dictionaryFile);
                headerWidget.setPath(headerFile);
                traceCountField.setText(Integer.toString(traceCount));
            }
            return editor_Layout;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    @Override
    public void getParametersFromWidget() {
        try {
            if (editor_Layout == null) {
                return;
            }
            //Write
            final ParameterTree tree = parameters;
            final String[] keys = paramKeys;
            tree.string_put(keys[13], fileNameWidget.getPath());
            parameters.string_put(keys[10], headerWidget.getPath());
            final int traceCount = Tools_Widget.extractInteger(traceCountField, 100, 0, 2000);
            parameters.int_put(keys[11], traceCount);
            final double ratio = Tools_Widget.extractDouble(ratioField, 4.0, 0.25, 10.0);
            parameters.double_put(keys[1], ratio);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return;
        }
    }

    protected void work(final Ensemble ensemble) throws Exception {
        ExportFlags.get();
        try {
            outputEnsemble = ensemble;
            if (sequence.type != EnsembleWorker_Sequence.SequenceType.Processing) {
                return;
            }
            //Open stream on first run
            if (exporter == null) {
                getParametersFromWidget();
                exporter = new Segy_Exporter();
                final String dictionaryFile = parameters.string_get(paramKeys[9], "");
                exporter.dictionary = new Segy_Dictionary();
                exporter.dictionary.setOpenFileName(dictionaryFile);
                exporter.headerFileName = parameters.string_get(paramKeys[8], "");
                exporter.traceCount = parameters.int_get(paramKeys[12], 500);
                exporter.ratio = (float)parameters.double_get(paramKeys[17], 4.0);
                exporter.prepareFile();
            }
            //Write ensemble to file
            exporter.appendEnsemble(ensemble);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            success = false;
            errorMessage = ex.getMessage();
        }
        try {
            if (RefractionModel.current() != null) {
                ExportFlags.set(new RefractionModel[4]);
            }
        }
        catch (Exception ex2) {
            throw ex2;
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
                return paramKeys[16];
            }
        }
        catch (Exception ex2) {
            throw ex2;
        }
        return paramKeys[3];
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
        final String[] keys = new String[18];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0014';
        int position = -1;
        int key = 20;
        boolean secondBlock = false;
        while (true) {
            position++;
            final char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0: {
                        mask = 24;
                        break;
                    }
                    case 1: {
                        mask = 74;
                        break;
                    }
                    case 2: {
                        mask = 78;
                        break;
                    }
                    case 3: {
                        mask = 15;
                        break;
                    }
                    case 4: {
                        mask = 42;
                        break;
                    }
                    case 5: {
                        mask = 32;
                        break;
                    }
                    default: {
                        mask = 96;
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
            key = 123;
            secondBlock = true;
        }
        paramKeys = keys;
    }
}
