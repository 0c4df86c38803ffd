/*
 * Merges one named header value from an ensemble into the trace table held by the shared
 * RefractionModel. The constructor sets labels from the class's string table. work() stores the
 * incoming ensemble, reads the header name from the parameters and calls mergeHeaderValue only
 * when the model is ready. The output methods then expose that same ensemble as the single output
 * at index 0. Failures inside work() are recorded with ExceptionMonitor and mark the run
 * unsuccessful instead of propagating.
 */
package com.BrasaLin.Ensemble.Worker.Output;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionModel;

import javax.swing.JComponent;

/**
 * Single-trace worker with no editor widget; its only state is the last ensemble passed to work().
 */
public class HeaderMerger extends  EnsembleWorker_Base {

    protected Ensemble ensemble = null;
    private static final String[] STRINGS;

    // Encoded string table, decoded once when the class is loaded
    static {
        // All eight slots are pre-filled, so no entry is ever null even if a slot is never
        // assigned by the loop.
        String[] table = new String[8];
        java.util.Arrays.fill(table, "");
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        char chunkLength = '"';
        int key = 95;
        int pos = -1;
        boolean lastBlob = false;
        while (true) {
            pos++;
            // Ends a pass once the next chunk would run past the end of the current text.
            if (pos + chunkLength > blob.length()) break;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 120;
                        break;
                    case 1:
                        mask = 67;
                        break;
                    case 2:
                        mask = 78;
                        break;
                    case 3:
                        mask = 104;
                        break;
                    case 4:
                        mask = 90;
                        break;
                    case 5:
                        mask = 4;
                        break;
                    default:
                        mask = 15;
                        break;
                }
                // Each char is XORed with the pass key combined with a mask that repeats every
                // seven positions.
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            table[count++] = new String(chars).intern();
            pos += chunkLength;
            // The char right after each chunk gives the next chunk's length; past the end, the
            // first pass switches to the second text with its own length and key, and the second
            // pass ends the loop.
            if (pos < blobLength) {
                chunkLength = blob.charAt(pos);
                continue;
            }
            if (lastBlob) {
                break;
            }
            blob = "";
            blobLength = blob.length();
            chunkLength = '\u001f';
            key = 52;
            pos = -1;
            lastBlob = true;
        }
        STRINGS = table;
    }

    public HeaderMerger() {
        try {
            // Indexes 3, 0 and 1 supply the display label, menu label and class name that the base
            // class fields hold.
            mLabel=STRINGS[3];
            mMenuLabel= STRINGS[0];
            mClassName= STRINGS[1];
            mIsSingleTrace= true;
            mIsLabOnly= false;
        } catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID() {
        return STRINGS[6];
    }

    /** Sets the header name. */
    public void setHeaderName(String str) {
        try {
            mParameters.string_put(STRINGS[2], str);
        } catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }



    @Override
    public void getParametersFromWidget() {
        return;
    }



    @Override
    public boolean hasEditorWidget() {
        return false;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        return null;
    }


    /**
     * Returns silently on null input, leaving any previously stored ensemble in place.
     */
    protected void work(Ensemble input) throws Exception {
        try {
            if(input==null) {
                return;
            }

            // Stored before the readiness check, so outputValid(0) reports true even when the
            // model was not ready and nothing was merged.
            ensemble=input;
            // Defaults to an empty name when the parameter is absent.
            String valueName=mParameters.string_get(STRINGS[7],"");

            RefractionModel refrContext=RefractionModel.getInstance();
            if(refrContext.isReady()==false) {
                return;
            }

            ITraceTable thTable=refrContext.getTraceData().traceTable();
            thTable.mergeHeaderValue(ensemble,valueName);

        } catch(Exception e) {
            ExceptionMonitor.add(e);
            // mSuccess and mErrorMessage carry the failure to the caller; the ensemble field still
            // holds the input stored above.
            this.mSuccess=false;
            this.mErrorMessage=e.getMessage();
        }

    }

    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int index) throws Exception {

        try {
            // Only index 0 exists, matching outputCount(); it is valid once work() has stored a
            // non-null ensemble.
            if(index==0)
                return ensemble!=null;

            return false;
        } catch(Exception e) {
            throw e;
        }

    }

    public String outputName(int index) throws Exception {
        try {
            if(index==0)
                return STRINGS[4];

            // Any index other than 0 gets the fallback name.
            return STRINGS[5];
        } catch(Exception e) {
            throw e;
        }

    }

    @Override
    public Ensemble output(int index) throws Exception {
        try {
            // Hands back the same object given to work(), not a copy.
            if(index==0)
                return ensemble;

            return null;
        } catch(Exception e) {
            throw e;
        }

    }


    public void reloadEditorWidgetFromParams() {

    }



}
