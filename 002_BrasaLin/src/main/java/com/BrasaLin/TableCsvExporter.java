/*
 * Writes the shared refraction model's trace table to a text file in a subdirectory of the project
 * path: one header line of column names, then one line per row. execute opens the file and writes
 * the header, adding a type suffix to each Int, Float, Double or Long column. It then writes each
 * row's cells from getString and reports progress through the monitor every thousand rows. Any
 * exception is logged to the exception monitor and recorded in failureReason and failed, and
 * execute then returns false. Captions, the parameter key, the subdirectory and the suffixes all
 * come from a string table decoded when the class is initialized.
 */
package com.BrasaLin;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.io.BufferedWriter;
import java.io.FileWriter;
import com.BrasaLin.Refraction.RefractionModel;

public class TableCsvExporter extends AbstractWorkerTask {
    /**
     * Sets the inherited task settings: input required, no output written, batch size 512, and the
     * task name from the string table.
     */
    public TableCsvExporter() {
        requiresInput = true;
        taskName = strings[0];
        writesOutput = false;
        batchSize = 512;
    }

    @Override
    protected void afterLoad() {}

    @Override
    public boolean execute(IProgressMonitor monitor) {
        final boolean bypass = SeismicTraceExporter.bypassFlag;
        try {
            String baseFileName = parameters.string_get(strings[2], strings[1]);
            RefractionModel appContext = RefractionModel.instance();
            ITraceTable table = appContext.getTraceData().traceTable();
            String projectPath = appContext.projectPath();
            String exportPath = Tools_FileSystem.confirmSubDirectoryExists(projectPath, strings[6]);
            // The output path is the export directory, the base name from the parameters and the
            // suffix strings[4], joined with nothing between them.
            String outputFileName = exportPath + "" + baseFileName;
            outputFileName += strings[4];
            monitor.setMessage_Level1(strings[3]);
            BufferedWriter writer = new BufferedWriter(new FileWriter(outputFileName));

            for (int i = 0; i < table.column_count(); i++) {
                if(bypass) break;
                if(i >= 1) writer.write("");  // Separator between columns
                String columnName = table.column_name(i);
                // At most one of these checks matches, since each compares the same column type;
                // columns of any other type keep their bare name.
                if(table.column_type(i) == DataType.Int)    columnName += strings[7];
                if(table.column_type(i) == DataType.Float)  columnName += strings[8];
                if(table.column_type(i) == DataType.Double) columnName += strings[5];
                if(table.column_type(i) == DataType.Long)   columnName += strings[9];

                writer.write(columnName);
            }
            if(!bypass || table.column_count() == 0)
                writer.newLine();

            // rowCount is read again on every pass, and each row's cells are written in column
            // order starting from 0.
            for(long i = 0; i < table.rowCount(); i++)
            {
                if(bypass) return(false);
                for(int j = 0; j < table.column_count(); j++)
                {
                    if(j >= 1) writer.write("");  // Separator between columns
                    writer.write(table.getString(i, j));
                }
                writer.newLine();
                // Progress is updated at rows 0, 1000, 2000 and so on. For example, with 4999
                // rows, row 2000 reports 100 * 2000 / 5000 = 40 percent, and adding one to the row
                // count keeps the value below 100.
                if(i % 1000 == 0)
                    monitor.setPercentDone(100.0 * (double) i / (double) (table.rowCount() + 1));
            }

            // Closing flushes the buffered lines to the file before success is reported.
            writer.close();
            return(true);
        }
        catch(java.lang.Exception ex) {
            ExceptionMonitor.add(ex);
            failureReason = ex.getMessage();
            failed = true;
        }
        return(false);
    }

    private static final String[] strings;
    // Decodes the XOR-encoded string table
    static
    {
        // Ten slots cover indices 0 to 9 used by the exporter.
        String[] temp = new String[10];
        int index = -1;
        String variableName = "";
        int variableNumber = -1;
        final int m = 5;
        decode:
        while(true)
        {
            index++;
            char[] chars = variableName.toCharArray();
            for(int i = 0, n = chars.length; i < n; i++) {
                final char c = chars[i];
                // The key cycles with the character position modulo 5, using a different set of
                // five values from the options panel's table.
                switch(i % m) {
                case (0):  chars[i] = (char)(c ^  89);  break;
                case (1):  chars[i] = (char)(c ^   4);  break;
                case (2):  chars[i] = (char)(c ^  31);  break;
                case (3):  chars[i] = (char)(c ^  82);  break;
                default:   chars[i] = (char)(c ^  40);  break;
                }
            }
            String decodedString = (new String(chars)).intern();

            // variableNumber starts at -1, so the default branch stores slot 0 first, and cases 0
            // to 8 then store slots 1 to 9. Case 9 exits before storing, so the final pass's
            // result is dropped and index stops at 10 without being written.
            switch(variableNumber)
            {
            case (0):   temp[index] = decodedString;  index = 1;  variableName = "";  variableNumber = 1;  continue;
            case (1):   temp[index] = decodedString;  index = 2;  variableName = "";  variableNumber = 2;  continue;
            case (2):   temp[index] = decodedString;  index = 3;  variableName = "";  variableNumber = 3;  continue;
            case (3):   temp[index] = decodedString;  index = 4;  variableName = "";  variableNumber = 4;  continue;
            case (4):   temp[index] = decodedString;  index = 5;  variableName = "";  variableNumber = 5;  continue;
            case (5):   temp[index] = decodedString;  index = 6;  variableName = "";  variableNumber = 6;  continue;
            case (6):   temp[index] = decodedString;  index = 7;  variableName = "";  variableNumber = 7;  continue;
            case (7):   temp[index] = decodedString;  index = 8;  variableName = "";  variableNumber = 8;  continue;
            case (8):   temp[index] = decodedString;  index = 9;  variableName = "";  variableNumber = 9;  continue;
            case (9):   break decode;
            default:
                temp[index] = decodedString;
                index = 0;
                variableName = "";
                variableNumber = 0;
                break;
            }
        }
        strings = temp;
    }
}
