package com.BrasaLin.Ensemble.Worker.Output;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.RefractionModel;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;

import javax.swing.JComponent;

public class HeaderTextWriter extends EnsembleWorker_Base {

    protected Ensemble ensemble = null;
    protected String directory="";
    protected String filePath="";
    protected PrintWriter writer;
    private static boolean suppressed =false; // when true, work() writes no header values
    private static final String[] STRINGS;

    // Encoded string table, decoded once when the class is loaded
    static {
        String[] table = new String[12];
        java.util.Arrays.fill(table, "");
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        char chunkLength = '\u0006';
        int key = 74;
        int pos = -1;
        boolean lastBlob = false;
        while (true) {
            pos++;
            if (pos + chunkLength > blob.length()) break;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 28;
                        break;
                    case 1:
                        mask = 95;
                        break;
                    case 2:
                        mask = 120;
                        break;
                    case 3:
                        mask = 18;
                        break;
                    case 4:
                        mask = 22;
                        break;
                    case 5:
                        mask = 91;
                        break;
                    default:
                        mask = 21;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            table[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < blobLength) {
                chunkLength = blob.charAt(pos);
                continue;
            }
            if (lastBlob) {
                break;
            }
            blob = "";
            blobLength = blob.length();
            chunkLength = '\b';
            key = 121;
            pos = -1;
            lastBlob = true;
        }
        STRINGS = table;
    }

    public HeaderTextWriter() {
        try {
            mLabel=STRINGS[1];
            mMenuLabel= STRINGS[11];
            mClassName= STRINGS[0];
            mIsSingleTrace= true;
            mIsLabOnly= false;
        } catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID() {
        return STRINGS[3];
    }

    /** Sets the header name. */
    public void setHeaderName(String str) {
        try {
            mParameters.string_put(STRINGS[6], str);
        } catch(Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    @Override
    public void getParametersFromWidget() {

    }



    @Override
    public boolean hasEditorWidget() {
        return false;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        return null;
    }


    protected void work(Ensemble input) throws Exception {

        boolean stopProcessing = isSuppressed();

        try {

            ensemble = input;
            String valueName = mParameters.string_get(STRINGS[8],"");

            if (!ensemble.dictionary().containsEntry(STRINGS[2],valueName)) {
                return;
            }

            if(mContext.variables.containsKey(STRINGS[10]) ==false) {
                return;
            }

            String fileDir = (String) mContext.variables.get(STRINGS[9]);
            try {
                if (fileDir.equalsIgnoreCase(directory) == false) {
                    //directory was changed

                    if (writer != null) {
                        writer.close();
                    }

                    directory = fileDir;
                    filePath = fileDir + "" + valueName;

                    if (Tools_FileSystem.exists_file(filePath) == true) {
                        Tools_FileSystem.deleteFile(filePath);
                    }

                    FileWriter fw = new FileWriter(filePath);
                    writer = new PrintWriter(new BufferedWriter(fw));
                }//if new directory
            } catch(Exception e) {
                throw e;
            }



            EnsembleHeaderDictionary hd=ensemble.dictionary();
            int idx=hd.getEntryIndex(STRINGS[4],valueName);
            DataType dt=ensemble.dictionary().getPreferredType(STRINGS[4],valueName);
            double dval=0.0;

            boolean isInt=false;
            int ival=0;

            for(int i=0; i<ensemble.traceCount(); i++) {

                EnsembleTrace trace=ensemble.trace(i);

                try {

                    if(stopProcessing==true) {
                        return;
                    }

                    if(dt==DataType.Int || dt==DataType.Short) {
                        isInt=true;
                        ival=trace.header().getInt(idx);
                    } else {
                        dval=trace.header().getDouble(idx);
                    }

                    if(isInt) {
                        writer.println(ival);
                    } else {
                        writer.println(dval);
                    }

                    if(stopProcessing == true) {
                        RefractionModel.setContexts(new RefractionModel[3]);
                    }


                } catch(Exception e) {
                    throw e;
                }

            }//trace loop


        } catch(Exception e) {
            ExceptionMonitor.add(e);
            this.mSuccess=false;
            this.mErrorMessage=e.getMessage();
        }

    }

    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int index) throws Exception {

        try {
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
                return STRINGS[5];

            return STRINGS[7];
        } catch(Exception e) {
            throw e;
        }

    }

    @Override
    public Ensemble output(int index) throws Exception {
        try {
            if(index==0)
                return ensemble;

            return null;
        } catch(Exception e) {
            throw e;
        }

    }


    public void reloadEditorWidgetFromParams() {

    }


    /** Suppresses the worker from writing header values when reached in the workflow.
     * The state is static, so it applies to all instances.
     * @param stop Set to true to stop processing
     */
    public static void setSuppressed(boolean stop) {
        HeaderTextWriter.suppressed = stop;
    }

    /**
     * Returns true if worker is suppressed. When suppressed, the header writing step will not occur even if reached in the workflow.
     * @see #setSuppressed(boolean)
     * @return state suppressed
     */
    public static boolean isSuppressed() {
        return suppressed;
    }

    /**
     * Returns true unless header writing is suppressed.
     * @return True if enabled, false otherwise
     */
    public static boolean isEnabled() {
        return !isSuppressed();
    }

}
