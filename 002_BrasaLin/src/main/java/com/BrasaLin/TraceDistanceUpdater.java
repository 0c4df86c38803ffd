/*
 * For each trace of the current ensemble, reads a shot coordinate and a receiver coordinate from
 * the trace header. When shotX lies strictly inside (-300, 300), it writes max(recrvX + fraction *
 * shotX, 0) into this tool's column of the shot or receiver table held by RefractionModel, and
 * records each write in history(). Both update methods follow the same steps and differ only in
 * the table, the index map and the first dictionary key used for the receiver field. The fraction
 * is the parameterWidget value read as a percentage.
 */
package com.BrasaLin;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Widget;
import com.BrasaLin.Refraction.RefractionModel;

/**
 * For every trace whose shotX lies strictly between -300 and 300, stores
 * max(recrvX + fraction * shotX, 0) in the shot or receiver table.
 */
public class TraceDistanceUpdater extends AbstractTool implements ComponentInfo {
	@Override
	public String getTitle() { return lookupStrings[6]; }
	@Override
	public String getDescription() { return lookupStrings[8]; }
	@Override
	public String getDetail() { return lookupStrings[5]; }
	@Override
	public boolean isAvailable() { return true; }
	public TraceDistanceUpdater() { super(1000); }
	
	@Override
	public void updateShotTable() {
		try
		{
			// An empty ensemble returns at once and no table is touched.
			if (ensemble.traceCount() < 1) return;
			RefractionModel app = RefractionModel.getInstance();
			String startingColumn = Pecos.getColNameDT(toolId);

			ensemble.dictionary().getEntryIndex(lookupStrings[2], lookupStrings[4]);  //result not used
            // The shotX field is looked up with the same key pair in both methods; only the recrvX
            // lookup differs.
            int shotIndex = ensemble.dictionary().getEntryIndex(lookupStrings[3], lookupStrings[1]);
            int recrvIndex = ensemble.dictionary().getEntryIndex(lookupStrings[2], lookupStrings[0]);
            HashMap_Integer hm =app.shotIndexMap(); 
            Table_Abstract df = app.shotTable();
            // The widget value is a percentage, so scaling by 0.01 turns 50 into a fraction of
            // 0.5.
            double extendBeyondOffsetPercent = 0.01 * Tools_Widget.extractDouble(parameterWidget, 50.0, 10.0, 100.0);

            // The column index is found once, outside the loop, because every write goes to the
            // same column.
            int startingColIndex = df.column_indexOfColumn(startingColumn);
            for (int i = 0; i < ensemble.traceCount(); i++)
            {
                EnsembleTrace trc = ensemble.trace(i);
                // The trace's StackTraceID selects its row in the shot table, so each trace writes
                // its own row.
                int index = hm.get(trc.StackTraceID);
                double shotX = trc.header().getDouble(shotIndex);
                double recrvX = trc.header().getDouble(recrvIndex);
                
            	double distance;
                  // Traces with shotX at or beyond ±300 are skipped, and their row keeps its
                  // previous value.
                  if (shotX > -300 && shotX < 300)
                  {
                      // With fraction 0.5 and shotX 100, recrvX -80 gives -30, which is clamped to
                      // 0, while recrvX 20 gives 70.
                      distance = Math.max(recrvX + (extendBeyondOffsetPercent * shotX),0.0);  
                      df.putDouble(index,startingColIndex, distance);
                      // Each stored distance is also logged per trace, together with the table key
                      // and the column name.
                      history().record(lookupStrings[2], startingColumn, trc.StackTraceID, distance);
                  }
            }
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void updateReceiverTable() {
		try {
			if (ensemble.traceCount() < 1) return;
			RefractionModel app = RefractionModel.getInstance();
            String startingColumn = Pecos.getColNameDT(toolId);

            ensemble.dictionary().getEntryIndex(lookupStrings[7], lookupStrings[4]);  //result not used
            int shotIndex = ensemble.dictionary().getEntryIndex(lookupStrings[3], lookupStrings[1]);
            int recrvIndex = ensemble.dictionary().getEntryIndex(lookupStrings[7], lookupStrings[0]);
            double extendBeyondOffsetPercent = 0.01 * Tools_Widget.extractDouble(parameterWidget, 50.0, 10.0, 100.0);
            
            // The receiver map and table replace the shot ones; otherwise the steps match
            // updateShotTable.
            HashMap_Integer hm = app.receiverIndexMap();
            Table_Abstract df = app.receiverTable();
            int startingColIndex = df.column_indexOfColumn(startingColumn);
            for (int i = 0; i < ensemble.traceCount(); i++)
            {
                EnsembleTrace trc = ensemble.trace(i);
                int index = hm.get(trc.StackTraceID);
                double shotX = trc.header().getDouble(shotIndex);
                double recrvX = trc.header().getDouble(recrvIndex);
                
                double distance;
	            // This is the same range rule as in the shot update, so traces outside it leave
	            // their receiver row unchanged.
	            if (shotX > -300 && shotX < 300)
	            {
	                    distance = Math.max(recrvX + (extendBeyondOffsetPercent * shotX),0.0);  
	                    df.putDouble(index,startingColIndex, distance);
	                    history().record(lookupStrings[7], startingColumn, trc.StackTraceID, distance);
	            }
            }
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	/**
	 * Nine text keys used for the title, description, detail and dictionary lookups, filled once
	 * when the class loads.
	 */
	private static final String[] lookupStrings;
	static {
	    String[] encoded = { "", "", "", "", "", "", "", "", "" };
	    String[] lookups = new String[encoded.length];
	    for (int n = 0; n < encoded.length; n++) {
	      char[] deobCharArray = encoded[n].toCharArray();
	      for (int i = 0; i < deobCharArray.length; i++) {
	        int dKey;
	        // Character i is XOR-ed with a key chosen by i mod 5, so the sixth character (i = 5)
	        // uses the same key as the first.
	        switch (i % 5) {
	          case 0:
	            dKey = 75;
	            break;
	          case 1:
	            dKey = 17;
	            break;
	          case 2:
	            dKey = 20;
	            break;
	          case 3:
	            dKey = 99;
	            break;
	          default:
	            dKey = 34;
	            break;
	        }
	        deobCharArray[i] = (char) (deobCharArray[i] ^ dKey);
	      }
	      lookups[n] = new String(deobCharArray).intern();
	    }
	    lookupStrings = lookups;
	 }
}
