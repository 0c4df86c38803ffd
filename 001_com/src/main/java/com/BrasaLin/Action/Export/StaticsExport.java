package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalc;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Java2D.Paintables.CurvePaintable;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class StaticsExport extends BaseAction
  {
    public boolean enabled = false;
    public boolean filterEnabled = false;
    public double nearOffset;
    public double midOffset;
    public double farOffset;
    public double datum;
    public double minDelay;
    public CurvePaintable filter = null;
    protected DelayTimeCalc shotDelayTime;
    protected DelayTimeCalc receiverDelayTime;
    HashMap_Integer shotPicks;
    HashMap_Integer receiverPicks;
    
    public String fileName;

    private static final String[] STRINGS;
   
    public StaticsExport()
      {
        nearOffset = 3000;
        midOffset = 6000;
        farOffset = 8000;
        datum = 0;
        minDelay = -600;
        shotDelayTime = new DelayTimeCalc();
        receiverDelayTime = new DelayTimeCalc();
        shotPicks = new HashMap_Integer();
        receiverPicks = new HashMap_Integer();
        runsInBackground = true;
        actionName = STRINGS[11];
        modifiesData = false;
        actionFlags = 512;
      }
   
    @Override
    protected void onParametersLoaded() {
    }

    protected void applyStaticCorrections(Ensemble ensemble)
      {
        try
          {
            shotDelayTime.layerCount = 2;
            shotDelayTime.velocities[0] = nearOffset;
            shotDelayTime.velocities[1] = midOffset;
            shotDelayTime.velocities[2] = farOffset;
            receiverDelayTime.layerCount = 2;
            receiverDelayTime.velocities[0] = nearOffset;
            receiverDelayTime.velocities[1] = midOffset;
            receiverDelayTime.velocities[2] = farOffset;
            EnsembleHeaderDictionary ebcdic = ensemble.dictionary();
            ebcdic.getEntryIndex(STRINGS[0], STRINGS[30]);
            int receiverShotDelayTimeIdx = ensemble.dictionary().getEntryIndex(STRINGS[27], STRINGS[3]);
            ensemble.dictionary().getEntryIndex(STRINGS[5], STRINGS[6]);
            int shotShotDelayTimeIdx = ensemble.dictionary().getEntryIndex(STRINGS[31], STRINGS[20]);
            int staticIdx = ensemble.dictionary().getEntryIndex(STRINGS[4], STRINGS[12]);
            int offsetIdx = ensemble.dictionary().getEntryIndex(STRINGS[15], STRINGS[26]);
            for (int j = 0; j < ensemble.traceCount(); j++)
              {
                Column_Abstract header = ensemble.trace(j).header();
                float offset = (float) header.getDouble(offsetIdx);
                shotDelayTime.thicknesses[0] = header.getDouble(shotShotDelayTimeIdx) - datum;
                shotDelayTime.thicknesses[1] = datum - minDelay;
                float shotDelayCorrNearOffset = (float) shotDelayTime.delayCorrection(1);
                float shotDelayCorrFarOffset = (float) shotDelayTime.delayCorrection(2);
                receiverDelayTime.thicknesses[0] = header.getDouble(receiverShotDelayTimeIdx) - datum;
                receiverDelayTime.thicknesses[1] = datum - minDelay;
                float receiverDelayCorrNearOffset = (float) receiverDelayTime.delayCorrection(1);
                float receiverDelayCorrFarOffset = (float) receiverDelayTime.delayCorrection(2);
                float nearOffsetTime = 1000 * offset / (float) nearOffset;
                float midOffsetTime = 1000 * offset / (float) midOffset + shotDelayCorrNearOffset + receiverDelayCorrNearOffset;
                nearOffsetTime = Math.min(nearOffsetTime, midOffsetTime);
                float farOffsetTime = 1000 * offset / (float) farOffset + shotDelayCorrFarOffset + receiverDelayCorrFarOffset;
                nearOffsetTime = Math.min(nearOffsetTime, farOffsetTime);
                header.putFloat(staticIdx, nearOffsetTime);
              }
          }
        catch (Exception e)
          {
            ExceptionMonitor.add(e);
          }
      }

    protected void writeTableRows(BufferedWriter writer, Table_Abstract table, String description, String idColumnName,
            HashMap_Integer picks)
      {
        try
          {
            int idIdx = table.column_indexOfColumn(idColumnName);
            table.column_indexOfColumn(STRINGS[6]);
            int xlocIdx = table.column_indexOfColumn(STRINGS[1]);
            int ylocIdx = table.column_indexOfColumn(STRINGS[25]);
            int sttaticIdx = table.column_indexOfColumn(STRINGS[20]);
            int fidIdx = table.column_indexOfColumn(STRINGS[13]);
            int sidIdx = table.column_indexOfColumn(STRINGS[21]);
            int qidIdx = table.column_indexOfColumn(STRINGS[22]);
            int stringName = -9999;
            int aliasIdx = -9999;
            if (table.column_exists(STRINGS[7]))
              {
                stringName = table.column_indexOfColumn(STRINGS[19]);
              }
            if (table.column_exists(STRINGS[9]))
              {
                aliasIdx = table.column_indexOfColumn(STRINGS[2]);
              }
            for (int i = 0; i < table.row_count(); i++)
              {
                int id = table.getInt(i, idIdx);
                int fid = table.getInt(i, fidIdx);
                int sid = table.getInt(i, sidIdx);
                int qid = table.getInt(i, qidIdx);
                double xloc = table.getDouble(i, xlocIdx);
                double yloc = table.getDouble(i, ylocIdx);
               
                if ((filter == null) || !filterEnabled || filter.contains(xloc, yloc))
                  {
                    picks.put(id, i);
                    writer.write(description);
                    writer.write(Integer.toString(id) + " ");
                    writer.write(Integer.toString(fid) + " ");
                    writer.write(Integer.toString(sid) + " ");
                    writer.write(Integer.toString(qid) + " ");
                    writer.write(table.getString(i, xlocIdx) + " ");
                    writer.write(table.getString(i, ylocIdx) + " ");
                    writer.write(table.getString(i, sttaticIdx) + " ");
                    if (stringName >= 0)
                      {
                        writer.write(table.getString(i, stringName) + " ");
                      }
                    else
                      {
                        writer.write(STRINGS[28]);
                      }
                    if (aliasIdx >= 0)
                      {
                        writer.write(table.getString(i, aliasIdx) + " ");
                      }
                    else
                      {
                        writer.write(STRINGS[10]);
                      }
                    writer.newLine();
                  }
              }
          }
        catch (Exception e)
          {
            ExceptionMonitor.add(e);
          }
      }
   
    @Override
    public boolean execute(IProgressMonitor progressMonitor)
      {
        try
          {
            RefractionModel model = RefractionModel.getInstance();
            BufferedWriter textWriter = new BufferedWriter(new FileWriter(fileName));
            Table_Abstract shotTable = model.shotTable();
            writeTableRows(textWriter, shotTable, STRINGS[18], STRINGS[14], shotPicks);
            Table_Abstract receiverTable = model.receiverTable();
            writeTableRows(textWriter, receiverTable, STRINGS[8], STRINGS[16], receiverPicks);
            ITraceTable traceTable = model.traceData().traceTable();
            int sidIdx = traceTable.column_indexOfColumn(STRINGS[29]);
            int ridIdx = traceTable.column_indexOfColumn(STRINGS[23]);
            int traceRefractionStaticIdx = traceTable.column_indexOfColumn(STRINGS[24]);
            for (long i = 0; i < traceTable.rowCount(); i++)
              {
                int sid = traceTable.getInt(i, sidIdx);
                int rid = traceTable.getInt(i, ridIdx);
                float value = traceTable.getFloat(i, traceRefractionStaticIdx);
                if (value > 0 && shotPicks.containsKey(sid) && receiverPicks.containsKey(rid))
                  {
                    textWriter.write(STRINGS[17]);
                    textWriter.write(Integer.toString(sid) + " ");
                    textWriter.write(Integer.toString(rid) + " ");
                    textWriter.write(Float.toString(value));
                    textWriter.newLine();
                  }
                if (i % 20000 == 0)
                  {
                    progressMonitor.setPercentDone(100.0 * i / traceTable.rowCount());
                  }
              }
            textWriter.close();
          }
        catch (Exception e)
          {
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            hasError = true;
            return false;
          }
        return true;
      }

    // Decodes the packed string table: two XOR-encoded blocks of length-prefixed chunks.
    static
      {
        String[] strings = new String[32];
        java.util.Arrays.fill(strings, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\b';
        int position = -1;
        int key = 26;
        boolean lastBlock = false;
        while (true)
          {
            position++;
            char[] chars = packed.substring(Math.min(position, packed.length()), Math.min(position + chunkLength, packed.length())).toCharArray();
            for (int k = 0; k < chars.length; k++)
              {
                int mask;
                switch (k % 7)
                  {
                    case 0:
                        mask = 8;
                        break;
                    case 1:
                        mask = 66;
                        break;
                    case 2:
                        mask = 95;
                        break;
                    case 3:
                        mask = 61;
                        break;
                    case 4:
                        mask = 68;
                        break;
                    case 5:
                        mask = 121;
                        break;
                    default:
                        mask = 39;
                        break;
                  }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
              }
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength)
              {
                chunkLength = packed.charAt(position);
                continue;
              }
            if (lastBlock)
              {
                break;
              }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0006';
            position = -1;
            key = 21;
            lastBlock = true;
          }
        STRINGS = strings;
      }
  }
