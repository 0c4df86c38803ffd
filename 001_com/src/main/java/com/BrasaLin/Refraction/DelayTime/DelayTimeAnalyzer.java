package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;

import javax.swing.JOptionPane;

import com.BrasaLin.Refraction.RefractionModel;

public class DelayTimeAnalyzer {

    protected static DelayTimeAnalyzer instance = null;

    public static DelayTimeAnalyzer getInstance() {
        try {
            if (instance == null)
                instance = new DelayTimeAnalyzer();
            return instance;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);   return null;
        }
    }

    protected DelayTimeAnalyzer() {}

    public void moveColumn(int ifrom, int ito) {
        try {
            RefractionModel M = RefractionModel.getInstance();
            DelayTimeModel D = M.getDelayTimeProvider();
            DelayTimeFile A = D.getDelaySteps();
            int ncol = A.getCount();
            if (ito<1 || ito>ncol) return;
            if (ifrom<1 || ifrom>ncol) return;
            if (ito == ifrom) return;
            String msg = String.format(stringTable[9], ito, ifrom);
            msg += stringTable[3];
            int ianswer = JOptionPane.showConfirmDialog(null, msg,
                    stringTable[19], JOptionPane.YES_NO_OPTION);
            if (ianswer != JOptionPane.YES_OPTION) return;
            try {
                boolean movedLast = (ifrom == ncol);
                A.swap(ifrom, ito);
                D.invalidate();
                copyColumn(Pecos.getColNameDT(ifrom), Pecos.getColNameDT(ito));
                copyColumn(Pecos.getColNameDtAnisAz(ifrom), Pecos.getColNameDtAnisAz(ito));
                copyColumn(Pecos.getColNameDtAnisMag(ifrom), Pecos.getColNameDtAnisMag(ito));
                copyColumn(Pecos.getColNameElev(ifrom), Pecos.getColNameElev(ito));
                copyColumn(Pecos.getColNameError(ifrom), Pecos.getColNameError(ito));
                copyColumn(Pecos.getColNameVel(ifrom), Pecos.getColNameVel(ito));
                if (movedLast) {
                    M.getLayer().markColumn(stringTable[11], Pecos.getColNameDT(ifrom));
                    M.getLayer().markColumn(stringTable[11], Pecos.getColNameDtAnisAz(ifrom));
                    M.getLayer().markColumn(stringTable[11], Pecos.getColNameDtAnisMag(ifrom));
                    M.getLayer().markColumn(stringTable[11], Pecos.getColNameElev(ifrom));
                    M.getLayer().markColumn(stringTable[11], Pecos.getColNameError(ifrom));
                    M.getLayer().markColumn(stringTable[11], Pecos.getColNameVel(ifrom));
                    M.getLayer().markColumn(stringTable[12], Pecos.getColNameDT(ifrom));
                    M.getLayer().markColumn(stringTable[12], Pecos.getColNameDtAnisAz(ifrom));
                    M.getLayer().markColumn(stringTable[12], Pecos.getColNameDtAnisMag(ifrom));
                    M.getLayer().markColumn(stringTable[12], Pecos.getColNameElev(ifrom));
                    M.getLayer().markColumn(stringTable[12], Pecos.getColNameError(ifrom));
                    M.getLayer().markColumn(stringTable[12], Pecos.getColNameVel(ifrom));
                }
            } catch (Exception ex) {
                throw ex;
            }
            M.update();
            Messenger.broadcast(Messenger.Message.ColumnsModified, null, null);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void copyColumn(String src, String tgt) {
        try {
            System.out.println(stringTable[18]+src+stringTable[22]+tgt);
            RefractionModel M = RefractionModel.getInstance();
            if (M.receiverTable().column_exists(src)) {
                exchangeColumns(M.receiverTable(), src, tgt);
                M.getLayer().markColumn(M.receiverTable().name(), tgt);
            }
            if (M.shotTable().column_exists(src)) {
                exchangeColumns(M.shotTable(), src, tgt);
                M.getLayer().markColumn(M.shotTable().name(), tgt);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    // the steps were swapped, so their values change places too; a missing target column is added
    protected static void exchangeColumns(Table_Abstract table, String src, String tgt) {
        int from = table.column_indexOfColumn(src);
        int to = table.column_exists(tgt) ? table.column_indexOfColumn(tgt) : table.column_append(tgt, DataType.Double);
        for (int row = 0; row < table.row_count(); row++) {
            double value = table.getDouble(row, to);
            table.putDouble(row, to, table.getDouble(row, from));
            table.putDouble(row, from, value);
        }
    }

    // site-wise delay time analysis ===============================================================
    
    protected double[] Sw_absRes = new double[10];
    protected double[] Sw_plusRes = new double[10];
    protected double[] Sw_sumw = new double[10];



    public void computePickErrors(Ensemble E) {
        Column_Abstract C;
        float PI;
        double x, y, z;
        round_PI: {
            try {
                RefractionModel M = RefractionModel.getInstance();
                DelayTimeModel D = M.getDelayTimeProvider();
                if (E==null || D.getDelaySteps().getCount()<1) break round_PI;
                EnsembleSetup.getInstance().prepare(E);
                EnsembleHeaderDictionary dict_hdr = E.dictionary();
                int index_delaytime = dict_hdr.getEntryIndex(stringTable[23], stringTable[6]);
                DelayTimeMethod.getInstance().prepare(E);
                int index_qcstatic = E.dictionary().getEntryIndex(stringTable[12], stringTable[24]);
                int index_PI = E.dictionary().getEntryIndex(stringTable[23], stringTable[21]);
                int index_pickqc = E.dictionary().getEntryIndex(stringTable[23], stringTable[10]);
                int index_shotx = E.dictionary().getEntryIndex(stringTable[12], stringTable[1]);
                int index_shoty = E.dictionary().getEntryIndex(stringTable[12], stringTable[26]);
                int index_recx = E.dictionary().getEntryIndex(stringTable[11], stringTable[1]);
                int index_recy = E.dictionary().getEntryIndex(stringTable[11], stringTable[26]);
                E.prepDelayTimeAnalysisIndices();
                for (int k=0; k<E.traceCount(); k++) {
                    C = E.trace(k).header();
                    EnsembleTrace.DelayTimePickError ed = E.trace(k).delayTimePickErrorData();
                    ed.step = C.getInt(index_PI);
                    ed.error = -9999.0F;
                    PI = C.getFloat(index_pickqc);
                    if (ed.step<1 || !(PI>0.1F)) continue;
                    if (E.trace(k).l)
                        continue;
                    x = C.getDouble(index_shotx);
                    y = C.getDouble(index_shoty);
                    z = C.getDouble(index_recx);
                    x = z - x;
                    z = C.getDouble(index_recy);
                    y = z - y;
                    z = (float) Math.sqrt((x * x) + (y * y) + 1e-40);
                    float vH = C.getFloat(E.recvVelocityIndices[ed.step]);
                    float vB = C.getFloat(E.shotVelocityIndices[ed.step]);
                    float v = 1000.0F * (float) z / (0.5F * (vH + vB));
                    float Static_S_In = (float) C.getDouble(E.shotDelayIndices[ed.step]);
                    float Static_R_In = (float) C.getDouble(E.recvDelayIndices[ed.step]);
                    float Static_S_Out = C.getFloat(index_qcstatic);
                    float Static_R_Out = C.getFloat(index_delaytime);
                    PI = PI + Static_S_Out + Static_R_Out;
                    x = PI - (v + Static_S_In + Static_R_In);
                    ed.error = (float) Math.abs(x);
                }
            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
            }
        } //round_PI
    }
    
    // the fit of each trace's pick to the delay-time model, 1 for none, towards 0 past 20, 0 without a pick, into the trace column;
    // with update the shot and receiver delays are written too
    public void analyze(Ensemble E, String column, boolean update) {
        try {
            computePickErrors(E);
            int index = E.dictionary().addEntry(Tools_Ensemble.TraceTable, column, DataType.Double);
            for (int k = 0; k < E.traceCount(); k++) {
                float error = E.trace(k).delayTimePickErrorData().error;
                double glitch = error / 20.0;
                E.trace(k).header().putDouble(index, error < 0.0F ? 0.0 : 1.0 / (1.0 + glitch * glitch));
            }
            if (update) {
                analyzeShots(E, true);
                analyzeReceivers(E, true);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public boolean analyzeReceivers(Ensemble E, boolean doreceivers) {
        int n;
        Column_Abstract C;
        float PI;
        double x, y, z;
        boolean result = false;
        round_done: {
            try {
                RefractionModel M = RefractionModel.getInstance();
                DelayTimeModel D = M.getDelayTimeProvider();
                if (E==null || D.getDelaySteps().getCount()<1) break round_done;
                int ireceiver = Tools_Ensemble.isReceiverEnsemble(E);
                if (ireceiver<1) break round_done;
                for (int k = 0; k < Sw_plusRes.length; k++) {
                    Sw_absRes[k] = 0.0F;
                    Sw_plusRes[k] = 0.0F;
                    Sw_sumw[k] = 1e-40;
                }
                EnsembleSetup.getInstance().prepare(E);
                EnsembleHeaderDictionary dict_hdr = E.dictionary();
                int index_delaytime = dict_hdr.getEntryIndex(stringTable[23], stringTable[6]);
                DelayTimeMethod.getInstance().prepare(E);
                int index_qcstatic = E.dictionary().getEntryIndex(stringTable[12], stringTable[24]);
                int index_PI = E.dictionary().getEntryIndex(stringTable[23], stringTable[21]);
                int index_pickqc = E.dictionary().getEntryIndex(stringTable[23], stringTable[10]);
                int index_shotx = E.dictionary().getEntryIndex(stringTable[12], stringTable[1]);
                int index_shoty = E.dictionary().getEntryIndex(stringTable[12], stringTable[26]);
                int index_recx = E.dictionary().getEntryIndex(stringTable[11], stringTable[1]);
                int index_recy = E.dictionary().getEntryIndex(stringTable[11], stringTable[26]);
                E.prepDelayTimeAnalysisIndices();
                for (int k=0; k<E.traceCount(); k++) {
                    C = E.trace(k).header();
                    n = C.getInt(index_PI);
                    PI = C.getFloat(index_pickqc);
                    if (n<1 || !(PI>0.1F)) continue;
                    if (E.trace(k).l)
                        continue;
                    x = C.getDouble(index_shotx);
                    y = C.getDouble(index_shoty);
                    z = C.getDouble(index_recx);
                    x = z - x;
                    z = C.getDouble(index_recy);
                    y = z - y;
                    z = (float) Math.sqrt((x * x) + (y * y) + 1e-40);
                    float vH = C.getFloat(E.recvVelocityIndices[n]);
                    float vB = C.getFloat(E.shotVelocityIndices[n]);
                    float v = 1000.0F * (float) z / (0.5F * (vH + vB));
                    y = C.getDouble(E.shotDelayIndices[n]);
                    float Stat_S_In = (float) y;
                    y = C.getDouble(E.recvDelayIndices[n]);
                    float Stat_R_In = (float) y;
                    float Stat_R_Out = C.getFloat(index_qcstatic);
                    float Stat_S_Out = C.getFloat(index_delaytime);
                    PI = PI + Stat_R_Out + Stat_S_Out;
                    float res = PI - (v + Stat_S_In + Stat_R_In);
                    // residuals well beyond 20 get a small weight
                    float glitch = Math.abs(res) / 20.0F;
                    double weight = 1.0 / (1.0 + (glitch * glitch));
                    float plus = PI - v - Stat_S_In;
                    plus = Math.max(plus, 0.0F);
                    Sw_absRes[n] += Math.abs(res) * weight;
                    Sw_plusRes[n] += plus * weight;
                    Sw_sumw[n] += weight;
                }
                for (n = 0; n < Sw_plusRes.length; n++) {
                    if (Sw_sumw[n] > 0.5) {
                        result = true;
                        x = Sw_plusRes[n] / Sw_sumw[n];
                        y = Sw_absRes[n] / Sw_sumw[n];
                        int i_error = E.dictionary().getEntryIndex(stringTable[11],
                                Pecos.getColNameError(n));
                        for (int k = 0; k < E.traceCount(); k++) {
                            C = E.trace(k).header();
                            C.putDouble(E.recvDelayIndices[n], x);
                            C.putDouble(i_error, y);
                        }
                        if (doreceivers) {
                            String colname = Pecos.getColNameDT(n);
                            int row = M.receiverIndexMap().get(ireceiver);
                            int col = M.receiverTable().column_indexOfColumn(colname);
                            M.receiverTable().putDouble(row, col, x);
                            String msg = String.format(stringTable[17], colname, x, ireceiver);
                            M.getLayer().setFilePath(msg);
                            colname = Pecos.getColNameError(n);
                            col = M.receiverTable().column_indexOfColumn(colname);
                            M.receiverTable().putDouble(row, col, y);
                            msg = String.format(stringTable[2], colname, y, ireceiver);
                            M.getLayer().setFilePath(msg);
                        }
                    }
                }
            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
                result = false;
            }
        } //round_done
        return result;
    }

    public boolean analyzeShots(Ensemble E, boolean doshots) {
        int n;
        Column_Abstract C;
        float f;
        double x, y, z;
        boolean result = false;
        round_valid: {
            try {
                RefractionModel M = RefractionModel.getInstance();
                DelayTimeModel D = M.getDelayTimeProvider();
                if (E==null || D.getDelaySteps().getCount()<1) break round_valid;
                int ishot = Tools_Ensemble.isShotEnsemble(E);
                if (ishot<1) break round_valid;
                for (int k = 0; k < Sw_plusRes.length; k++) {
                    Sw_absRes[k] = 0.0F;
                    Sw_plusRes[k] = 0.0F;
                    Sw_sumw[k] = 1e-40;
                }
                EnsembleSetup.getInstance().prepare(E);
                EnsembleHeaderDictionary dict_hdr = E.dictionary();
                int index_delaytime = dict_hdr.getEntryIndex(stringTable[0], stringTable[20]);
                DelayTimeMethod.getInstance().prepare(E);
                int index_qcstatic = E.dictionary().getEntryIndex(stringTable[5], stringTable[16]);
                int index_PI = E.dictionary().getEntryIndex(stringTable[23], stringTable[25]);
                int index_pickqc = E.dictionary().getEntryIndex(stringTable[23], stringTable[4]);
                int index_shotx = E.dictionary().getEntryIndex(stringTable[12], stringTable[8]);
                int index_shoty = E.dictionary().getEntryIndex(stringTable[12], stringTable[13]);
                int index_recx = E.dictionary().getEntryIndex(stringTable[14], stringTable[1]);
                int index_recy = E.dictionary().getEntryIndex(stringTable[11], stringTable[26]);
                E.prepDelayTimeAnalysisIndices();
                for (int k=0; k<E.traceCount(); k++) {
                    C = E.trace(k).header();
                    n = C.getInt(index_PI);
                    f = C.getFloat(index_pickqc);
                    if (n<1 || !(f>0.1F)) continue;
                    if (E.trace(k).l)
                        continue;
                    x = C.getDouble(index_shotx);
                    y = C.getDouble(index_shoty);
                    z = C.getDouble(index_recx);
                    x = z - x;
                    z = C.getDouble(index_recy);
                    y = z - y;
                    z = (float) Math.sqrt((x * x) + (y * y) + 1e-40);
                    float vH = C.getFloat(E.recvVelocityIndices[n]);
                    float vB = C.getFloat(E.shotVelocityIndices[n]);
                    float v = 1000.0F * (float) z / (0.5F * (vH + vB));
                    y = C.getDouble(E.shotDelayIndices[n]);
                    float Stat_S_In = (float) y;
                    y = C.getDouble(E.recvDelayIndices[n]);
                    float Stat_R_In = (float) y;
                    float Stat_S_Out = C.getFloat(index_qcstatic);
                    float Stat_R_Out = C.getFloat(index_delaytime);
                    f = f + Stat_S_Out + Stat_R_Out;
                    float res = f - (v + Stat_S_In + Stat_R_In);
                    // residuals well beyond 60 get a small weight
                    float glitch = Math.abs(res) / 60.0F;
                    double weight = 1.0 / (1.0 + (glitch * glitch));
                    float plus = f - v - Stat_R_In;
                    plus = Math.max(plus, 0.0F);
                    Sw_absRes[n] += Math.abs(res) * weight;
                    Sw_plusRes[n] += plus * weight;
                    Sw_sumw[n] += weight;
                }
                for (n = 0; n < Sw_plusRes.length; n++) {
                    if (Sw_sumw[n] > 0.5) {
                        result = true;
                        x = Sw_plusRes[n] / Sw_sumw[n];
                        y = Sw_absRes[n] / Sw_sumw[n];
                        int i_error = E.dictionary().getEntryIndex(stringTable[12],
                                Pecos.getColNameError(n));
                        for (int k = 0; k < E.traceCount(); k++) {
                            C = E.trace(k).header();
                            C.putDouble(E.shotDelayIndices[n], x);
                            C.putDouble(i_error, y);
                        }
                        if (doshots) {
                            String colname = Pecos.getColNameDT(n);
                            int row = M.shotIndexMap().get(ishot);
                            int col = M.shotTable().column_indexOfColumn(colname);
                            M.shotTable().putDouble(row, col, x);
                            String msg = String.format(stringTable[7], colname, x, ishot);
                            M.getLayer().setFilePath(msg);
                            colname = Pecos.getColNameError(n);
                            col = M.shotTable().column_indexOfColumn(colname);
                            M.shotTable().putDouble(row, col, y);
                            msg = String.format(stringTable[15], colname, y, ishot);
                            M.getLayer().setFilePath(msg);
                        }
                    }
                }
            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
                result = false;
            }
        } //round_valid
        return result;
    }



    private static final String[] stringTable;
    // decodes the packed string table: two blocks, each a sequence of length-prefixed chunks
    static {
        String[] strings = new String[27];
        java.util.Arrays.fill(strings, "");
        int count = 0;
        String concatStr = "";
        int endIndex = "".length();
        char chunkLength = '\u0005';
        int offset = -1;
        int key = 21;
        boolean secondBlock = false;
        while (true) {
            offset++;
            char[] chars = concatStr.substring(Math.min(offset, concatStr.length()), Math.min(offset + chunkLength, concatStr.length())).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 40;
                        break;
                    case 1:
                        mask = 8;
                        break;
                    case 2:
                        mask = 74;
                        break;
                    case 3:
                        mask = 67;
                        break;
                    case 4:
                        mask = 65;
                        break;
                    case 5:
                        mask = 73;
                        break;
                    default:
                        mask = 11;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            strings[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < endIndex) {
                chunkLength = concatStr.charAt(offset);
                continue;
            }
            if (secondBlock) {
                break;
            }
            concatStr = "";
            endIndex = "".length();
            chunkLength = '\u0010';
            offset = -1;
            key = 55;
            secondBlock = true;
        }
        stringTable = strings;
        instance = null;
    }
    
}
