package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.RayTracer;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

//*******************************************************************************************************************

/**
 * Ensemble worker that fills each trace with random noise plus one synthetic wavelet per layer,
 * timed by a dispersion velocity model.
 * <p>
 * The user interface holds a fixed number of layer rows.
 */
public class SyntheticTraceWorker2 extends EnsembleWorker_Base implements ActionListener {

    protected Ensemble ensemble = null;
    protected LinearLayoutWidget editorLayout = null;

    protected ArrayList<JTextField>  frequencyFields;
    protected ArrayList<JTextField>  bandwidthFields;
    protected ArrayList<JTextField>  skewFields;
    protected ArrayList<JTextField>  phaseFields;
    protected ArrayList<JTextField> amplitudeFields;
    protected JTextField rateField;

    protected final static int SET_COUNT = 5;

    protected RayTracer mathUtil = new RayTracer();

    private final static String[] STRINGS;

    // decodes the string table
    static {
        String[] decoded = new String[19];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String source = "";
        int length = source.length();
        char chunkLength = '\u0007';
        int pos = -1;
        outer:
        while (true) {
            int key = 73;
            pos++;
            String chunk = source.substring(Math.min(pos, source.length()), Math.min(pos + chunkLength, source.length()));
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int k = 0; k < chars.length; k++) {
                    int mask;
                    switch (k % 7) {
                        case 0:
                            mask = 33;
                            break;
                        case 1:
                            mask = 72;
                            break;
                        case 2:
                            mask = 84;
                            break;
                        case 3:
                            mask = 55;
                            break;
                        case 4:
                            mask = 86;
                            break;
                        case 5:
                            mask = 100;
                            break;
                        default:
                            mask = 104;
                            break;
                    }
                    chars[k] = (char) (chars[k] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < length) {
                            chunkLength = source.charAt(pos);
                            break;
                        }
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < length) {
                            chunkLength = source.charAt(pos);
                            continue outer;
                        }
                        source = "";
                        length = source.length();
                        chunkLength = '\u0004';
                        pos = -1;
                        break;
                }
                key = 99;
                pos++;
                chunk = source.substring(Math.min(pos, source.length()), Math.min(pos + chunkLength, source.length()));
                stage = 0;
            }
        }
        STRINGS = decoded;
    }

    //***************************************************************************************************************
    public SyntheticTraceWorker2()
    {
        try
        {
            title=STRINGS[12];
            category=STRINGS[4];
            description=STRINGS[5];
            active=true;
            modified=false;
            locked=false;

        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    //***************************************************************************************************************
    @Override
    public String uniqueID()
    {
        return STRINGS[10];
    }

    //***************************************************************************************************************
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            storeParameters(true);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

    }

    //***************************************************************************************************************
    @Override
    public void getParametersFromWidget()
    {
        try
        {
            storeParameters(false);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    //***************************************************************************************************************
    public void storeParameters(boolean broadcastEvent)
    {
        double frequency,bandwidth,skew,phase,amplitude,lastFrequency;
        String[] flags= WorkerFlags.getFlags();
        try
        {
            if (editorLayout==null) return;

            parameters.double_put(STRINGS[13],Tools_Widget.extractDouble(rateField,3000,1000,6000));
            lastFrequency=500;
            for(int n=0;n<SET_COUNT;n++)
            {
                frequency=   Tools_Widget.extractDouble(frequencyFields.get(n),lastFrequency+100,lastFrequency+10,lastFrequency+5000);
                bandwidth=   Tools_Widget.extractDouble(bandwidthFields.get(n),400,10,5000);
                skew=        Tools_Widget.extractDouble(skewFields.get(n),0,-2,2);
                phase=       Tools_Widget.extractDouble(phaseFields.get(n),0,-360,360);
                amplitude=   Tools_Widget.extractDouble(amplitudeFields.get(n),0,0,20);

                parameters.double_put("" + Integer.toString(n),frequency);
                parameters.double_put("" + Integer.toString(n),bandwidth);
                parameters.double_put("" + Integer.toString(n),skew);
                parameters.double_put("" + Integer.toString(n),phase);
                parameters.double_put("" + Integer.toString(n),amplitude);

                lastFrequency=frequency;
                if(flags!=null) return;
            }
            if (broadcastEvent) broadcast(this,STRINGS[3]);

        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

    }

    //***************************************************************************************************************
    @Override
    public boolean hasEditorWidget()
    {
        return true;
    }

    //***************************************************************************************************************
    @Override
    public JComponent editorWidget() throws Exception
    {

        String[] flags= WorkerFlags.getFlags();

        try
        {
            if (editorLayout == null)
            {

                editorLayout=LinearLayoutWidget.vert(3,null);
                double rate= parameters.double_get(STRINGS[13], 3000);
                rateField=new JTextField(Double.toString(rate));
                rateField.addActionListener(this);
                editorLayout.addHorzPair(new JLabel(STRINGS[7]), 0,
                                         rateField, 10);

                frequencyFields=new ArrayList<JTextField>();
                bandwidthFields=new ArrayList<JTextField>();
                skewFields=new ArrayList<JTextField>();
                phaseFields=new ArrayList<JTextField>();
                amplitudeFields=new ArrayList<JTextField>();

                for(int n=0;n<SET_COUNT;n++)
                {
                    double frequency=  parameters.double_get(""+Integer.toString(n), 5000 + 500*n);
                    double bandwidth=  parameters.double_get(""+Integer.toString(n), 500 + 300*n);

                    frequencyFields.add(new JTextField(Double.toString(frequency)));
                    bandwidthFields.add(new JTextField(Double.toString(bandwidth)));
                    skewFields.add(new JTextField(0));
                    phaseFields.add(new JTextField(0));
                    amplitudeFields.add(new JTextField(0));

                    if(flags!=null) return editorLayout;

                }

                GridLayoutWidget gridLayout=editorLayout.createGridLayoutWidget(0,null,0);

                    int nextRow=0;
                    gridLayout.addSimple(nextRow++,
                              new JLabel(STRINGS[9]),
                              new JLabel(STRINGS[16]),
                              new JLabel(STRINGS[14]),
                              new JLabel(STRINGS[1]),
                              new JLabel(STRINGS[6]));

                    for(int n=0;n<SET_COUNT;n++)
                    {
                        bandwidthFields.get(n).addActionListener(this);
                        frequencyFields.get(n).addActionListener(this);
                        skewFields.get(n).addActionListener(this);
                        phaseFields.get(n).addActionListener(this);
                        amplitudeFields.get(n).addActionListener(this);

                        gridLayout.addSimple(nextRow++,
                                            frequencyFields.get(n),
                                            bandwidthFields.get(n),
                                            skewFields.get(n),
                                            phaseFields.get(n),
                                            amplitudeFields.get(n));

                    if(flags!=null) break;
                }

                if(flags==null)
                {
                    editorLayout.addStretch(10);

                    Tools_FontChanger.changeSizeOfFont(editorLayout, -2, null, true);
                }

                getParametersFromWidget();

            }

            return editorLayout;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
        Computes a velocity from frequency, horizontal distance, the direction dependent velocity and the dispersion gamma.
        Returns 0 when the squared result is not positive.
    */
    protected double dispersionVelocity(double frequency, double horizontal_distance, double anisotropy_modulated_vz, double overall_dispersion_gamma)
    {
        double scaledFrequencySquared = 1.0e-6 * frequency * frequency;
        double distanceSquared = horizontal_distance * horizontal_distance;
        double velocitySquared = anisotropy_modulated_vz * anisotropy_modulated_vz;
        double numerator = 2.0 * overall_dispersion_gamma * distanceSquared * distanceSquared;
        String[] flags = WorkerFlags.getFlags();
        double denominator = 1.0e-20 + scaledFrequencySquared * velocitySquared + (1.0 + 2.0*overall_dispersion_gamma) * distanceSquared;
        double v = scaledFrequencySquared + (distanceSquared - numerator / denominator) / velocitySquared;
        if (v > 0.0)
        {
            v=(1000)* Math.sqrt(v);
        }
        else
        {
            if (RefractionModel.currentModel()!=null)
                WorkerFlags.setFlags(new String[1]);

            v=0.0;
        }

        return v;
    }

    //***************************************************************************************************************
    protected void work(Ensemble sourceEnsemble) throws Exception
    {
        double sampleInterval ;
        float[] sampleAmplitudes;
        double gamma, horizontal_distance, azimuth;
        double time;
        int sampleCount;
        int offsetIndex,depthIndex;
        EnsembleTrace trace;
        float f,g;
        Random random=new Random();
        String[] flags= WorkerFlags.getFlags();

        try
        {

            ensemble=sourceEnsemble;
            if (sourceEnsemble.traceCount()<1) return;

            storeParameters(false);

            sampleInterval=4;
            sampleCount=(int)(0.5+ parameters.double_get(STRINGS[17], 3000)/ sampleInterval);
            sampleAmplitudes=new float[sampleCount];

            offsetIndex= sourceEnsemble.dictionary().getEntryIndex(STRINGS[8], STRINGS[2]);

            depthIndex= sourceEnsemble.dictionary().getEntryIndex(STRINGS[18], STRINGS[15]);

            for(int t=0;t<sourceEnsemble.traceCount() && flags==null;t++)
            {

                for(int s=0;s<sampleCount;s++) sampleAmplitudes[s]=0.4f*(0.5f-(float)random.nextDouble());

                trace= sourceEnsemble.trace(t);
                horizontal_distance=trace.header().getDouble(offsetIndex);
                azimuth=trace.header().getDouble(depthIndex);

                for(int layer=0;layer<SET_COUNT;layer++)
                {

                    gamma=  parameters.double_get(""+Integer.toString(layer), 0);

                    double v_z = parameters.double_get(""+Integer.toString(layer), 5000 + 500*layer);
                    double frequency = 0.001 * parameters.double_get(""+Integer.toString(layer), 1000);

                    double anisotropyAngle = parameters.double_get(""+Integer.toString(layer), 0);
                    double anisotropyPercent = parameters.double_get(""+Integer.toString(layer), 0);

                    anisotropyAngle = anisotropyAngle * Math.PI / 180.0;
                    double vxx = v_z * (1.0 + 0.01*anisotropyPercent);
                    double vzz = v_z * (1.0 - 0.01*anisotropyPercent);

                    double tmp_1 = Math.cos(anisotropyAngle - azimuth);
                    double tmp_2 = Math.sin(anisotropyAngle - azimuth);

                    double det_vol_modulated_vz = tmp_1*tmp_1 / (vxx*vxx) + tmp_2*tmp_2 / (vzz*vzz);
                    det_vol_modulated_vz = 1.0 / Math.sqrt(det_vol_modulated_vz);

                    time = dispersionVelocity(1000.0 * frequency, horizontal_distance, det_vol_modulated_vz, gamma);
                    time *= 0.001;

                    // add a decaying cosine wavelet centred on this layer's time
                    for(int s=0;s<sampleCount;s++)
                    {
                        f=(float)Math.abs((double)time - s * 0.001 *  sampleInterval);
                        g=(float)(Math.cos(f/0.007f)*Math.exp(0-f/0.012f));
                        sampleAmplitudes[s]+=5*g;
                    }

                    if(flags!=null) break;
                }

                trace.data().insertArray(sampleAmplitudes,sampleCount);
                trace.data().setSampleInterval((float)sampleInterval);
                trace.data().setFirstSampleCoord(0.0f);

                if(flags!=null) break;

            }

        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            valid = false;
            errorMessage = ex.getMessage();
        }
    }

    //***************************************************************************************************************
    public int outputCount()
    {
        return 1;
    }

    //***************************************************************************************************************
    public boolean outputValid(int index) throws Exception
    {
        boolean g;
        try
        {
            switch (index)
            {
                case 0:
                    g=ensemble!=null;
                    break;

                default:
                    g=false;
            }
            return g;
        }
        catch (Exception ex)
        {
            throw ex;
        }

    }

    //***************************************************************************************************************
    public String outputName(int index) throws Exception
    {
        try
        {
            switch (index)
            {
                case 0:
                    return STRINGS[0];

                default:
                    return STRINGS[11];
            }
        }
        catch (Exception ex)
        {
            throw ex;
        }


    }

    ///***************************************************************************************************************
    @Override
    public Ensemble output(int index) throws Exception
    {
        try
        {
            switch (index)
            {
                case 0:
                    return ensemble;

                default:
                    return null;
            }
        }
        catch (Exception ex)
        {
            throw ex;
        }

    }

    //***************************************************************************************************************
    public void reloadEditorWidgetFromParams()
    {
    }

}
