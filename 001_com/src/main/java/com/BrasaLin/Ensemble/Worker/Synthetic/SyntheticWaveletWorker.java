/*
 * Generates a synthetic ensemble: for every trace of the input, it overwrites the samples with one
 * or two decaying cosine wavelets whose times come from header values and three editable
 * parameters. The editor widget is built lazily, and its text fields feed the parameter tree
 * through updateParameters, which does nothing until that widget exists. Pressing Enter in a field
 * stores the values and broadcasts, while other paths store them silently. work reads the
 * parameters, fills each trace and keeps the ensemble as the single output, so output and
 * outputValid report it only after work has run. Labels, keys and identifiers all come from a
 * static string table decoded at class load.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SyntheticWaveletWorker extends EnsembleWorker_Base implements ActionListener
{
    protected Ensemble ensemble = null;

    protected LinearLayoutWidget editorLayout = null;


    protected JTextField spareField, offsetField;
    protected JTextField lowerLimitField;
    protected JTextField upperLimitField;

    /**
     * Filled once by the static block; every label, parameter key, dictionary entry name and
     * identifier in the class is an index into it, so indices must stay within its 19 entries.
     */
    private static final String[] STRINGS;

    // String table: each encoded part holds chunks, every chunk after the first prefixed by its length.
    static
    {
        // The fill keeps unused slots non-null; count advances once per chunk, so the encoded
        // parts must not yield more than 19 chunks in total.
        String[] decoded = new String[19];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String[] encoded = { "", "" };
        int[] firstChunkLengths = { 9, 2 };

        for (int part = 0; part < encoded.length; ++part)
        {
            String source = encoded[part];
            int position = 0;
            // The first chunk of each part takes its length from firstChunkLengths; each later
            // length is read from the char just before that chunk.
            int chunkLength = firstChunkLengths[part];

            while (true)
            {
                // Both substring bounds are clamped to the source length, so a length that runs
                // past the end yields a shorter or empty chunk instead of throwing.
                decoded[count++] = decodeChunk(source.substring(Math.min(position, source.length()), Math.min(position + chunkLength, source.length())));
                position += chunkLength;
                if (position >= source.length()) break;
                // The char's numeric value is the length of the next chunk, and position then
                // steps past it.
                chunkLength = source.charAt(position);
                ++position;
            }
        }

        STRINGS = decoded;
    }


    /**
     * Each char is XORed with 127 ^ mask, where the mask repeats with period 7 over the chunk
     * position, so applying the same transform twice restores the input; the result is interned.
     */
    private static String decodeChunk(String chunk)
    {
        char[] chars = chunk.toCharArray();

        for (int k = 0; k < chars.length; ++k)
        {
            int mask;
            switch (k % 7)
            {
                case 0: mask = 121; break;
                case 1: mask = 72; break;
                case 2: mask = 92; break;
                case 3: mask = 89; break;
                case 4: mask = 121; break;
                case 5: mask = 41; break;
                default: mask = 20; break;
            }
            chars[k] = (char) (chars[k] ^ (127 ^ mask));
        }

        return new String(chars).intern();
    }


    /**
     * Constructor.
     */
    public SyntheticWaveletWorker()
    {
        super();

        try
        {
            // These inherited fields classify and show the worker; an Exception here is recorded
            // rather than thrown, so construction still completes.
            categoryName = STRINGS[10];
            subCategoryName = STRINGS[15];
            displayName = STRINGS[0];
            selectable = true;
            hidden = false;
            experimental = false;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    
    @Override
    public String uniqueID()
    {
        return STRINGS[8];
    }
    
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // Runs when Enter is pressed in any of the three fields: it stores the values and then
            // notifies listeners.
            updateParameters(true);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    @Override
    public void getParametersFromWidget()
    {
        try
        {
            // Stores the field values without broadcasting.
            updateParameters(false);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    public void updateParameters(boolean broadCast)
    {
        try
        {
            // Before editorWidget has built the fields, this returns without touching params, so
            // work then relies on whatever params already hold.
            if (editorLayout == null) return;
            
            // Each field is parsed by Tools_Widget.extractDouble with its own three numbers; the
            // broadcast below happens only after all three values are stored.
            params.double_put(STRINGS[18], Tools_Widget.extractDouble(offsetField, 50.0, -9000.0, 9000.0));
            params.double_put(STRINGS[16], Tools_Widget.extractDouble(lowerLimitField, 2500.0, 600.0, 9000.0));
            params.double_put(STRINGS[17], Tools_Widget.extractDouble(upperLimitField, 6000.0, 1000.0, 25000.0));
            
            if (broadCast) broadcast(this, STRINGS[13]);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }


    @Override
    public boolean hasEditorWidget()
    {
        return true;
    }
    
    
    @Override
    public JComponent editorWidget()
        throws Exception
    {
        try
        {
            if (editorLayout == null)
            {
                // Assigned first so that getParametersFromWidget at the end gets past the null
                // check in updateParameters.
                editorLayout = LinearLayoutWidget.vert(3, null);

                double lowerLimitDefault = params.double_get(STRINGS[3], 2400.0);
                double upperLimitDefault = params.double_get(STRINGS[1], 6000.0);
                double offsetDefault = params.double_get(STRINGS[2], 0.0);

                offsetField = new JTextField(Double.toString(offsetDefault));
                lowerLimitField = new JTextField(Double.toString(lowerLimitDefault));
                upperLimitField = new JTextField(Double.toString(upperLimitDefault));

                offsetField.addActionListener(this);
                lowerLimitField.addActionListener(this);
                upperLimitField.addActionListener(this);

                GridLayoutWidget grid = editorLayout.createGridLayoutWidget(3, STRINGS[7], 0);

                int row = 0;

                grid.addSimple(row++, new JLabel(STRINGS[9]), offsetField);
                grid.addSimple(row++, new JLabel(STRINGS[3]), lowerLimitField);
                grid.addSimple(row++, new JLabel(STRINGS[1]), upperLimitField);

                editorLayout.addStretch(10);

                // Copies the newly built field values back into params once, without broadcasting.
                getParametersFromWidget();
            }

            return editorLayout;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            // Rethrown after recording so the caller also sees the failure.
            throw e;
        }
    }


    public void reloadEditorWidgetFromParams()
    {
    }


    protected void work(Ensemble ens)
        throws Exception
    {
        try
        {
            // Stored before the empty check, so an empty ensemble still counts as a valid output.
            ensemble = ens;
            
            if (ens.traceCount() < 1)
            {
                return;
            }
            
            updateParameters(false);
             
            double lowerLimit = params.double_get(STRINGS[3], 2400.0);
            double upperLimit = params.double_get(STRINGS[1], 6000.0);
            double offsetDefault = params.double_get(STRINGS[2], 0.0);
            // With the fallbacks 2400 and 6000 this is sqrt(36,000,000 - 5,760,000) / 14,400,000 ≈
            // 5499 / 14,400,000 ≈ 0.000382 per unit of distance; if the lower limit exceeds the
            // upper one, the root is NaN.
            double veloPerFeet = Math.sqrt(upperLimit * upperLimit - lowerLimit * lowerLimit) / (upperLimit * lowerLimit);
            
            int offsetIndex = ens.dictionary().getEntryIndex(STRINGS[6], STRINGS[2]);
            int recDepthIndex = ens.dictionary().getEntryIndex(STRINGS[4], STRINGS[2]);
            int timeDepthIndex = ens.dictionary().getEntryIndex(STRINGS[5], STRINGS[11]);
            
            // Each output trace is replaced by 400 samples at 4 ms, spanning 0 to 1.596 s; the
            // single buffer s2 is reused for every trace.
            float sampleInterval = 4.0f;
            int nSamples = 400;
            float[] s2 = new float[nSamples];
            
            for (int i=0; i<ens.traceCount(); ++i)
            {
                final EnsembleTrace trace = ens.trace(i);
                
                final double offset = trace.header().getDouble(offsetIndex);
                final double recDepth = trace.header().getDouble(recDepthIndex);
                final double timeDepth = trace.header().getDouble(timeDepthIndex);
                
                // Clamped to at least 1, so a header value at or below the offset parameter still
                // gives a small positive delay.
                final double sd = Math.max(1.0, offset - offsetDefault);
                final double rd = Math.max(1.0, recDepth - offsetDefault);
                
                double st = sd * veloPerFeet;
                double rt = rd * veloPerFeet;
                
                double st2 = (timeDepth / lowerLimit);
                // The second arrival adds both distance delays; for example, timeDepth 3000 with
                // limits 2400 and 6000 puts st2 at 1.25 s and rt2 at 0.5 s plus those delays.
                double rt2 = (timeDepth / upperLimit) + st + rt;
                     
                for (int j=0; j<nSamples; ++j)
                {
                    s2[j] = 0.0f;
                     
                    // Tsec is the distance in seconds between sample j's time and the first
                    // arrival.
                    float Tsec = (float) Math.abs(st2 - (j * 0.001 * sampleInterval));
                     
                    // A cosine with a 7 ms divisor damped by an exponential with a 12 ms divisor:
                    // it equals 1 at the arrival and fades on both sides, and is scaled by 3
                    // below.
                    float p = (float) (Math.cos(Tsec / 0.007f)
                                       * Math.exp(0.0 - (Tsec / 0.012f)));
                     
                    s2[j] += (3.0f * p);
                     
                    // The second wavelet is added only when it arrives earlier than the first.
                    if (rt2 < st2)
                    {
                        Tsec = (float) Math.abs(rt2 - (j * 0.001 * sampleInterval));
                         
                        p = (float) (Math.cos(Tsec / 0.007f)
                                     * Math.exp(0.0 - (Tsec / 0.012f)));
                         
                        s2[j] += (3.0f * p);
                    }
                }
                 
                // Written once all 400 samples are computed and before the next trace refills s2;
                // the first sample sits at time 0.
                trace.data().insertArray(s2, nSamples);
                trace.data().setFirstSampleCoord(0.0f);
                trace.data().setSampleInterval(sampleInterval);
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            // Failure is reported through workOk and workMessage instead of being thrown, and
            // traces already processed keep their new data.
            workOk = false;
            workMessage = e.getMessage();
        }
    }


    public int outputCount()
    {
        return 1;
    }


    public boolean outputValid(int outputIndex)
        throws Exception
    {
        try
        {
            switch (outputIndex)
            {
                // True once work has stored an ensemble, whatever the outcome of its processing.
                case 0: { return ensemble != null; }
                default: return false;
            }
        }
        catch (Exception e)
        {
            throw e;
        }
    }


    public String outputName(int outputIndex)
        throws Exception
    {
        try
        {
            switch (outputIndex)
            {
                case 0: { return STRINGS[12]; }
            }
        }
        catch (Exception e)
        {
            throw e;
        }

        // Any index other than 0 gets this fallback name.
        return STRINGS[14];
    }

    
    @Override
    public Ensemble output(int outputIndex)
        throws Exception
    {
        try
        {
            switch (outputIndex)
            {
                // Returns the input ensemble itself, whose traces work has overwritten in place.
                case 0: { return ensemble; }
                default: return null;
            }
        }
        catch (Exception e)
        {
            throw e;
        }
    }
}
