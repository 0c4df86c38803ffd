/*
 * Runs each ensemble from a source worker through a chain of processing workers and hands the
 * result out as a resettable iterator. Worker 0 of the sequence must be an ensemble source;
 * workers 1 onward each take the previous worker's output and run on it in index order. Setup is
 * lazy: the first call to next() or reset() runs prepareWorker once through ensureStarted, and any
 * error found there is stored and rethrown as an exception. Progress and the secondary message are
 * copied from the source worker after each full pass through the chain.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.ResetableIterator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Ensemble.Worker.Import.ImportOptions;

public class EnsembleSequenceIterator implements ResetableIterator<Ensemble> {
    RefractionModel owner;
    Ensemble currentEnsemble;
    boolean loop;
    /**
     * Index 0 is read as the source, and indices 1 to size-1 are applied to each ensemble in that
     * order.
     */
    protected EnsembleWorker_Sequence sequence;


    protected EnsembleWorker_Base inputWorker;
    boolean finished;
    String errorMessage;
    String sourceName;

    /**
     * started guards the one-time preparation; ready records whether that preparation succeeded,
     * and next() refuses to run while it is false.
     */
    boolean started = false;
    boolean ready = false;
    /**
     * Set from outside through setHalt to make hasNext() report false; reset() clears it.
     */
    boolean halted = false;
    String messageLevel2 = "";
    double percentDone;

    public EnsembleSequenceIterator(RefractionModel owner, boolean loop, EnsembleWorker_Sequence sequence, String sourceName) {
        this.owner = owner;
        this.loop = loop;
        this.sequence = sequence;
        this.sourceName = sourceName;
    }

    /**
     * Returns true only when the sequence is non-empty and its first worker is an ensemble source;
     * every failure path stores a message in errorMessage and sets finished instead of throwing.
     */
    protected boolean prepareWorker() {
        {
            try
            {
                if (sequence.size() < 1) {
                    errorMessage = strings[2];
                    finished = true;
                    return false;
                }

                inputWorker = sequence.worker(0);

                ParameterTree optionTree = inputWorker.parameterTree();
                String importMode = optionTree.string_get(strings[1], ImportOptions.ImportMode.Shot.name());

                if (inputWorker.isEnsembleSource())
                    return true;
                else {
                    errorMessage = strings[0];
                    finished = true;
                    return false;
                }

            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
                errorMessage = (ex.getMessage());
                finished = true;
                return false;
            }

        }
    }



    public boolean getHalt() {
        return halted;
    }

    public void setHalt(boolean value) {
        halted = value;
    }

    public String getMessageLevel2()
    {
        return messageLevel2;
    }
    public double getPercentDone()
    {
        return percentDone;
    }

    /**
     * inputWorker is assigned only by prepareWorker, so next() or reset() must run before the
     * first call here.
     */
    public boolean hasNext() throws Exception {

            return (inputWorker.hasMoreEnsembles()) && (!halted);
        }


    @Override
    public Ensemble next() throws Exception {
        // When this is enabled, the loop below returns the output of worker 1 and skips later
        // workers and the progress update.
        boolean outputIntermediateEnsembles = ColumnLogger.isEnabled();



            ensureStarted();
            if (!ready)
                try
                {
                    throw new Exception(errorMessage);
                }
                catch (Exception ex)
                {
                    throw ex;
                }

            Ensemble ensemble = inputWorker.nextEnsemble();

            // Each worker's output(0) becomes the input of the next one, so a sequence of size 1
            // returns the source ensemble unchanged.
            for (int i = 1; i < sequence.size(); i++) {

                EnsembleWorker_Base nextWorker = sequence.worker(i);
                nextWorker.performWork(ensemble);
                ensemble = nextWorker.output(0);

                try {
                    if (outputIntermediateEnsembles){
                        return ensemble;
                    }
                } catch (Exception ex) {

                    throw ex;
                }
            }
            // Progress comes from the source worker, since it alone knows how many ensembles
            // remain.
            percentDone= inputWorker.percentDone();
            messageLevel2 = inputWorker.messageLevel2;
            return ensemble;
    }

    void ensureStarted() throws Exception {
        if (!started) {
            // started is set before preparing, so a failed preparation is not retried; later calls
            // to next() throw the stored message because ready stays false.
            started = true;
            boolean temp = prepareWorker();
            try {
                if (!temp) {
                    throw new Exception(errorMessage);
                }
            } catch (Exception ex) {
                throw ex;
            }
            ready = temp;
        }
    }

    /**
     * Preparation runs first so that inputWorker exists before it is rewound; the halt flag and
     * progress fields return to their initial values.
     */
    public void reset() throws Exception {
        ensureStarted();
        halted = false;
        messageLevel2 = "";
        percentDone =0;
        inputWorker.resetInputWorker();
    }

    private static final String strings[];

    // decodes the class's string table
    static {
        String[] result = new String[3];
        java.util.Arrays.fill(result, "");
        int index = 0;
        String s = "";
        int size = "".length();
        int batchSize = 32;
        int jobSize = -1;
        while (true) {
            jobSize++;
            // Each chunk starts one character past the previous end, and the character just after
            // a chunk gives the next chunk's length.
            char[] workData = s.substring(Math.min(jobSize, s.length()), Math.min(jobSize + batchSize, s.length())).toCharArray();
            for (int i = 0; workData.length > i; i++) {
                int workKey;
                switch (i % 7) {
                    case 0:
                        workKey = 114;
                        break;
                    case 1:
                        workKey = 13;
                        break;
                    case 2:
                        workKey = 78;
                        break;
                    case 3:
                        workKey = 117;
                        break;
                    case 4:
                        workKey = 89;
                        break;
                    case 5:
                        workKey = 79;
                        break;
                    default:
                        workKey = 46;
                        break;
                }
                // Each character is XORed with 52 combined with a key that cycles through seven
                // values by position.
                workData[i] = (char) (workData[i] ^ (52 ^ workKey));
            }
            result[index++] = new String(workData).intern();
            if ((jobSize += batchSize) < size) {
                batchSize = s.charAt(jobSize);
                continue;
            }
            strings = result;
            break;
        }
    }
}
