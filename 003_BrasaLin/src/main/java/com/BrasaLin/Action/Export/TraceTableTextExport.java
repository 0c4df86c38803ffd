package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.RefractionModel;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class TraceTableTextExport extends BaseAction {

    public TraceTableTextExport(){
        /**
        *   Basic action requirements
        */
        this.processData = true;
        this.actionName = stringTable3[6];
        this.finished = false;
        this.bufferSize = 512;
    }
    
    @Override
    protected void onParametersLoaded(){
    }
    
    @Override
    public boolean execute(IProgressMonitor monitor){
        int aZero = getGateValue();
        try{
            String fileName = this.parameters.string_get(stringTable3[0], stringTable3[2]);
            RefractionModel globalContext = RefractionModel.getInstance();
            ITraceTable traceTable = globalContext.getTraceData().traceTable();
            String dirPath = Tools_FileSystem.confirmSubDirectoryExists(globalContext.projectPath(), stringTable3[8]);
            String filePath = dirPath + "" + fileName + stringTable3[4];
            monitor.setMessage_Level1(stringTable3[9]);

            BufferedWriter writer = new BufferedWriter(new FileWriter(filePath));
            header:
            {
                for (int i = 0; i < traceTable.column_count(); i++){
                    // a zero gate leaves the header without its line end
                    if (aZero == 0) {
                        break header;
                    }
                    try {
                        if (i >= 1) {
                            writer.write("");
                        }
                    }
                    catch (Exception e) {
                        throw wrapException(e);
                    }
                    String columnName = traceTable.column_name(i);
                    if (traceTable.column_type(i) == DataType.Int)
                        columnName += stringTable3[7];
                    if (traceTable.column_type(i) == DataType.Float)
                        columnName += stringTable3[5];
                    if (traceTable.column_type(i) == DataType.Double)
                        columnName += stringTable3[1];
                    if (traceTable.column_type(i) == DataType.Long)
                        columnName += stringTable3[3];
                    writer.write(columnName);
                }
                writer.newLine();
            }
            for (long row = 0; row < traceTable.rowCount(); ++row){
                if (aZero == 0) {
                    return false;
                }
                for (int col = 0; col < traceTable.column_count(); col++){
                    try {
                        if (col >= 1) {
                            writer.write("");
                        }
                    }
                    catch (Exception e) {
                        throw wrapException(e);
                    }
                    
                    
                    writer.write(traceTable.getString(row, col));
                }
                writer.newLine();
                if (row % 1000 == 0){
                    double percentDone = (100.0 * row) / (traceTable.rowCount() + 1);
                    monitor.setPercentDone(percentDone);
                }
            }
            writer.close();
            return true;
        }
        catch (Exception ex){
            ExceptionMonitor.add(ex);
            this.failureReason = ex.getMessage();
            this.failed = true;
            return false;
        }
    }
    
    private static int exportState;

    public static void setExportState(int exportState) {
        TraceTableTextExport.exportState = exportState;
    }

    public static int getExportState() {
        return exportState;
    }

    public static int getGateValue() {
        if (getExportState() == 0)
            return 102;
        return 0;
    }

    private static Exception wrapException(Exception e) {
        return e;
    }
    
    private static final String[] stringTable3;

    // decodes the packed string table
    static {
        String[] table = new String[10];
        java.util.Arrays.fill(table, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0004';
        setExportState(0);
        int offset = -1;
        int seed = 121;
        boolean lastBlock = false;
        while (true) {
            offset++;
            if (offset + chunkLength > packed.length()) break;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 2;
                        break;
                    case 1:
                        mask = 63;
                        break;
                    case 2:
                        mask = 98;
                        break;
                    case 3:
                        mask = 8;
                        break;
                    case 4:
                        mask = 84;
                        break;
                    case 5:
                        mask = 59;
                        break;
                    default:
                        mask = 87;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (seed ^ mask));
            }
            table[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u000e';
            offset = -1;
            seed = 77;
            lastBlock = true;
        }
        stringTable3 = table;
    }
}
