/*
 * Walks every row of a trace table, looks up each trace's shot and receiver rows in the refraction
 * model's shot and receiver tables, and derives midpoint, offset, azimuth and delay-time bin for
 * that pair. Range criteria added beforehand are resolved against the trace, shot or receiver
 * columns once per scan and then tested on every row, together with optional region containment.
 * All of these results live in protected fields that are overwritten row by row. A subclass reads
 * them in processRow as the current trace, and finish runs once after the loop. Call addCriterion
 * before scan; the matched-criteria accessors are meaningful only after a scan.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.DelayTime.DelayTimeFile;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Java2D.Paintables.CurvePaintable;

import java.util.ArrayList;

/**
 * Subclasses supply processRow and finish; everything they read about the current trace is set on
 * the protected fields before each processRow call.
 */
public abstract class TraceScanner
{
	protected RefractionModel  refraction;
    protected HashMap_Integer  shotRows;
    protected Table_Abstract   shotTable;
    protected HashMap_Integer  receiverRows;
    protected Table_Abstract   receiverTable;
    protected DelayTimeFile    delayTime;
    protected int              delayLevels;
    protected ITraceTableScannerMonitor
                               scannerMonitor;
    protected ITraceTable      traceTable;
    /**
     * Kept as a field so processRow can read the trace-table row being handled.
     */
    protected long             rowIndex;
    /**
     * Column indices below are resolved in scanTable; optional ones hold -9999 when absent, and
     * every read of them is guarded by a ">= 0" test.
     */
    protected int              traceColumn;
    protected int              timeColumn;
    protected int              qualityColumn;
    protected int              apColumn;
    protected int              shotIdColumn;
    protected int              receiverIdColumn;
    protected int              shotFirstColumn;
    protected int              shotSecondColumn;
    protected int              shotXColumn;
    protected int              shotYColumn;
    protected int              shotZColumn;
    protected int              shotAuxColumn;
    protected int              shotBoolColumn;
    protected int              receiverLineColumn;
    protected int              receiverPointColumn;
    protected int              receiverXColumn;
    protected int              receiverYColumn;
    protected int              receiverZColumn;
    protected int              receiverActiveColumn;
    /**
     * Every criterion passed to addCriterion, whether or not its column exists.
     */
    protected ArrayList<Criterion>
                               criteria;
    /**
     * Only the criteria that scanTable resolved to a column, or marked as computed; these are the
     * ones evaluated per row.
     */
    protected ArrayList<Criterion>
                               matchedCriteria;
    protected CurvePaintable   region;
    protected boolean          regionEnabled;
	/**
	 * Public switches for region tests; scanTable forces all six to false when the region curve is
	 * not closed.
	 */
	public boolean checkShotRegion;
	public boolean checkShotFlag;
	public boolean checkReceiverRegion;
	public boolean checkReceiverFlag;
	public boolean checkMidpointRegion;
	public boolean checkMidpointFlag;
	/**
	 * Updated only when the region is enabled and the matching check flag is on; otherwise it
	 * keeps its previous value, which starts false.
	 */
	protected boolean          shotInRegion;
    protected boolean          receiverInRegion;
    protected boolean          midpointInRegion;
    /**
     * Read from qualityColumn per row; -99999 when that column is absent.
     */
    protected int              channelNumber;
    /**
     * The constructor uses -99999L, but each scanned row resets it to -9999L before the optional
     * time read.
     */
    protected long             currentTime;
    protected int              shotId;
    protected int              shotRow;
    protected double           shotX;
    protected double           shotY;
    protected double           shotZ;
    protected boolean          shotBool;
    protected double           shotAux;
    protected int              shotFirst;
    protected int              shotSecond;
    protected int              receiverId;
    protected int              receiverRow;
    protected double           receiverX;
    protected double           receiverY;
    protected double           receiverZ;
    protected boolean          receiverBool;
    protected int              receiverFirst;
    protected int              receiverSecond;
    protected double           midX;
    protected double           midY;
    protected double           offset;
    protected double           azimuth;
    /**
     * Filled from an int column and widened to float.
     */
    protected float            traceIndex;
    /**
     * Recomputed only when the delay-time file has at least one level; otherwise it keeps its last
     * value, 0 at first.
     */
    protected int              binIndex;
    protected int              apIndex;
    protected int              sectionColumn;
    protected int              sectionIdColumn;
    /**
     * Section values are not reset per row, so they stay at -9999999 until a section column exists
     * and has been read.
     */
    protected int              sectionValue;
    protected int              sectionIdValue;

	/**
	 * Static, so one array is shared by every scanner; several loops stop early whenever it is
	 * non-null.
	 */
	private static String[] strings;
	/**
	 * Names are looked up by fixed position in scanTable, so the order of entries in this table
	 * matters.
	 */
	private static final String[] columnNames;

	/**
	 * Each chunk starts one character after its length character: with position at -1 and a length
	 * of 6, the first chunk is characters 0 to 5, the length is then read from character 6, and
	 * the next chunk starts at 7. Two passes run, with different seeds and start lengths.
	 */
	static
	{
	    // Decodes the packed string table: each entry is preceded by its length
	    // and xor-ed with a seed and a seven-step key.
	    String[] names = new String[32];
	    // Slots that are never filled stay as empty strings rather than null.
	    java.util.Arrays.fill(names, "");
	    int count = 0;
	    // Clears the shared strings array before the table is built.
	    setStrings((String[])null);
	    String packed = "";
	    int packedLength = packed.length();
	    char chunkLength = 6;
	    int position = -1;
	    int seed = 28;
	    boolean lastPart = false;
	    while(true)
	    {
	        position++;
	        String chunk = packed.substring(Math.min(position, packed.length()), Math.min(position + chunkLength, packed.length()));
	        char[] cs = chunk.toCharArray();
            for(int index = 0; index < cs.length; index++)
            {
                int     key;
                switch (index % 7)
                {
          	        case 0:  key = 13;  break;
        		    case 1:  key = 78;  break;
        		    case 2:  key = 48;  break;
        		    case 3:  key = 38;  break;
        		    case 4:  key = 54;  break;
        		    case 5:  key = 36;  break;
        		    default: key = 106; break;
                }
                cs[index] = (char)(cs[index] ^ (seed ^ key));
            }
            names[count++] = new String(cs).intern();
            // Moves past the chunk just read; while characters remain, the next one gives the
            // following chunk's length.
            if ( (position += chunkLength) < packedLength )
            {
                chunkLength = packed.charAt(position);
                continue;
            }
            // The second pass sets lastPart, so the loop ends after two packed inputs.
            if ( lastPart )
                break;
            packed = "";
            packedLength = packed.length();
            chunkLength = 8;
            position = -1;
            seed = 59;
            lastPart = true;
	    }
	    columnNames = names;
	}
	
	/**
	 * Optional columns and per-row values start at negative sentinels so unread data is
	 * distinguishable from real indices.
	 */
	public TraceScanner()
    {
        this.timeColumn = -9999;
        this.qualityColumn = -9999;
        this.apColumn = -9999;
        this.criteria = new ArrayList<Criterion>();
        this.matchedCriteria = new ArrayList<Criterion>();
        this.regionEnabled = false;
        this.checkShotRegion = false;
        this.checkShotFlag = false;
        this.checkReceiverRegion = false;
        this.checkReceiverFlag = false;
        this.checkMidpointRegion = false;
        this.checkMidpointFlag = false;
        this.shotInRegion = false;
        this.receiverInRegion = false;
        this.midpointInRegion = false;
        this.channelNumber = -99999;
        this.currentTime = -99999L;
        this.binIndex = 0;
        this.apIndex = 0;
        this.sectionColumn = -9999;
        this.sectionIdColumn = -9999;
        this.sectionValue = -9999999;
        this.sectionIdValue = -9999999;
        // When RefractionModel's shared strings are set, installing a non-null array here makes
        // scanTable call finish before handling any row.
        if ( RefractionModel.getStrings() != null )
            setStrings(new String[3]);
    }
    
    /**
     * Called once for each row whose shot and receiver ids were both found, after all derived
     * fields and criteria have been set.
     */
    public abstract void processRow() throws Exception;
    /**
     * Called after the row loop and after saveCurrentSection, or at once when the shared strings
     * array is non-null.
     */
    public abstract void finish() throws Exception;
    
    /**
     * Runs scanTable without the time-column diagnostic pass; a failure is recorded in
     * ExceptionMonitor and rethrown to the caller.
     */
    public void scan(ITraceTable traceTable, ITraceTableScannerMonitor scannerMonitor) throws Exception
    {
        try
        {
            this.scanTable(traceTable, scannerMonitor, false);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
    
    /**
     * isRecurring enables an extra pass that counts rows whose time value differs from their row
     * index before the main scan.
     */
    public void scanTable(ITraceTable traceTable, ITraceTableScannerMonitor scannerMonitor, boolean isRecurring) throws Exception
    {
        // Taken once, so a change to the shared array during the scan is not seen here.
        String[] strings = getStrings();
        try
        {
            this.traceTable = traceTable;
            this.refraction = RefractionModel.getInstance();
            this.region = this.refraction.getCurve();
            // Region tests need a closed curve; an open one disables them for this scan and clears
            // the check flags.
            this.regionEnabled = this.region.isClosed();
            if ( ! this.regionEnabled )
            {
            	this.checkShotRegion = false;
            	this.checkShotFlag = false;
                this.checkReceiverRegion = false;
                this.checkReceiverFlag = false;            	
                this.checkMidpointRegion = false;
                this.checkMidpointFlag = false;            	
            }
            this.delayTime = this.refraction.getDelayTimeFile();
            // The level count gates findBin below, so a file with no levels leaves binIndex
            // untouched.
            this.delayLevels = this.delayTime.getCount();
            this.shotRows = this.refraction.shotIndexMap();
            this.shotTable = this.refraction.shotTable();
            this.shotXColumn = this.shotTable.column_indexOfColumn(columnNames[9]);
            this.shotYColumn = this.shotTable.column_indexOfColumn(columnNames[15]);
            this.shotZColumn = this.shotTable.column_indexOfColumn(columnNames[5]);
            this.shotBoolColumn = this.shotTable.column_indexOfColumn(columnNames[12]);
            this.shotFirstColumn = this.shotTable.column_indexOfColumn(columnNames[25]);
            this.shotSecondColumn = this.shotTable.column_indexOfColumn(columnNames[27]);
            // Stays at -9999 unless the shot table has the optional auxiliary column, in which
            // case shotAux reads 0.0 per row.
            this.shotAuxColumn = -9999;
            if ( shotTable.column_exists(columnNames[4]) )
            	this.shotAuxColumn = this.shotTable.column_indexOfColumn(columnNames[21]);
            this.receiverRows = this.refraction.receiverIndexMap();
            this.receiverTable = this.refraction.receiverTable();
            this.receiverXColumn = this.receiverTable.column_indexOfColumn(columnNames[22]);
            this.receiverYColumn = this.receiverTable.column_indexOfColumn(columnNames[6]);
            this.receiverZColumn = this.receiverTable.column_indexOfColumn(columnNames[24]);
            this.receiverActiveColumn = this.receiverTable.column_indexOfColumn(columnNames[0]);
            this.receiverLineColumn = this.receiverTable.column_indexOfColumn(columnNames[16]);
            this.receiverPointColumn = this.receiverTable.column_indexOfColumn(columnNames[13]);
            if ( this.traceTable.column_exists(columnNames[1]) ) 
            	this.sectionColumn = this.traceTable.column_indexOfColumn(columnNames[11]);    
            if ( this.traceTable.column_exists(columnNames[28]) ) 
            	this.sectionIdColumn = this.traceTable.column_indexOfColumn(columnNames[20]);    
            // Shot id, receiver id and trace columns are looked up without an existence check,
            // unlike the optional columns around them.
            this.shotIdColumn = this.traceTable.column_indexOfColumn(columnNames[19]);
            this.receiverIdColumn = this.traceTable.column_indexOfColumn(columnNames[2]);
            this.traceColumn = this.traceTable.column_indexOfColumn(columnNames[26]);
            if ( this.traceTable.column_exists(columnNames[23]) )
            	this.apColumn = this.traceTable.column_indexOfColumn(columnNames[29]);
            if ( this.traceTable.column_exists(columnNames[8]) )
            	this.qualityColumn = this.traceTable.column_indexOfColumn(columnNames[14]);
            if ( this.traceTable.column_exists(columnNames[17]) )
            	this.timeColumn = this.traceTable.column_indexOfColumn(columnNames[3]);            
            // Reused as the diagnostic counter for the recurring pass below.
            int traceCount = 0;
            for(Criterion criterion : criteria)
            {
                // Per-scan resolution state is reset so a criterion is resolved again against the
                // tables of this scan.
                criterion.sourceTable = null;
                criterion.fromTrace = false;
                criterion.computed = false;
                // A criterion with this source refers to the trace table, either to a real column
                // or to the computed name checked below.
                boolean load = criterion.source.equalsIgnoreCase(columnNames[7]);
                if ( strings != null )
                {
                    traceCount = load ? 1 : 0;
                    break;
                }
                if ( load )
                {
                    if ( this.traceTable.column_exists(criterion.column) )
                    {
                        criterion.columnIndex = this.traceTable.column_indexOfColumn(criterion.column);
                        criterion.fromTrace = true;
                        this.matchedCriteria.add(criterion);
                    }
                    // A criterion with this column name is marked computed, and its per-row value
                    // becomes the shot-receiver offset.
                    if ( criterion.column.equalsIgnoreCase(columnNames[31]) )
                    {
                        criterion.computed = true;
                        this.matchedCriteria.add(criterion);
                    }
                }
                // Shot- and receiver-sourced criteria are matched only when their column exists;
                // otherwise they never appear in matchedCriteria.
                if ( criterion.source.equalsIgnoreCase(columnNames[18]) )
                    if ( this.shotTable.column_exists(criterion.column) )
                    {
                        criterion.sourceTable = this.shotTable;
                        criterion.columnIndex = this.shotTable.column_indexOfColumn(criterion.column);
                        this.matchedCriteria.add(criterion);
                    }
                if ( criterion.source.equalsIgnoreCase(columnNames[30]) )
                    if ( this.receiverTable.column_exists(criterion.column) )
                    {
                        criterion.sourceTable = this.receiverTable;
                        criterion.columnIndex = this.receiverTable.column_indexOfColumn(criterion.column);
                        this.matchedCriteria.add(criterion);
                    }
            }
            if ( isRecurring && timeColumn >= 0 ) // Count rows whose time value differs from their row index
            {
            	try
            	{
            	    int comparison = 0;
            	    boolean interrupted = false;
                    for(this.rowIndex=0; this.rowIndex<this.traceTable.rowCount(); this.rowIndex++)
                    {
                        // Zero when the stored time equals the row index; rows with times 0, 5, 2
                        // at indices 0, 1, 2 give traceCount 1.
                        comparison = Long.compare(this.traceTable.getLong(this.rowIndex,timeColumn), this.rowIndex);
                        if ( strings != null )
                        {
                            interrupted = true;
                            break;
                        }
                        if ( comparison != 0 ) 
                        	traceCount++;
                    }
                    // The message is printed only if at least one row differed.
                    if ( (interrupted ? comparison : traceCount) >= 1 )
                		System.out.println(columnNames[10] + traceCount);
            	}
            	catch(Exception e)
            	{
            	    e.printStackTrace();
            	}
            	
            }
            // rowCount is read again on every iteration, so a change in size during the scan
            // alters how many rows are read.
            for(this.rowIndex=0; this.rowIndex<this.traceTable.rowCount(); this.rowIndex++)
            {
            	// Per-row optional values are reset first so a missing column never leaves data
            	// from the previous trace.
            	this.apIndex = -9999;
            	if ( strings != null )
            	{
            	    this.finish();
            	    return;
            	}
                if ( this.apColumn >= 0 ) 
                	this.apIndex = this.traceTable.getInt(this.rowIndex,this.apColumn);
                this.channelNumber = -99999;
                if ( this.qualityColumn >= 0 ) 
                	this.channelNumber = this.traceTable.getInt(this.rowIndex,this.qualityColumn);
                this.currentTime = -9999L;
                if ( this.timeColumn >= 0 ) 
                	this.currentTime = this.traceTable.getLong(this.rowIndex,this.timeColumn);
                if ( this.sectionIdColumn >= 0 ) 
                	this.sectionIdValue = this.traceTable.getInt(this.rowIndex,this.sectionIdColumn);
                if ( this.sectionColumn >= 0 ) 
                	this.sectionValue = this.traceTable.getInt(this.rowIndex,this.sectionColumn);
                this.traceIndex = this.traceTable.getInt(this.rowIndex,this.traceColumn);
                this.shotId = this.traceTable.getInt(this.rowIndex,this.shotIdColumn);
                this.receiverId = this.traceTable.getInt(this.rowIndex,this.receiverIdColumn);
                // Skip traces whose receiver or shot is not in the tables
                if ( !this.receiverRows.containsKey(this.receiverId) ) continue;
                if ( !this.shotRows.containsKey(this.shotId) ) continue;
                // Both lookups are safe to unwrap here because containsKey passed above.
                this.receiverRow = this.receiverRows.get(this.receiverId);
                this.shotRow = this.shotRows.get(this.shotId);
                this.receiverFirst = this.receiverTable.getInt(this.receiverRow,this.receiverLineColumn);
                this.receiverSecond = this.receiverTable.getInt(this.receiverRow,this.receiverPointColumn);
                this.receiverX = this.receiverTable.getDouble(this.receiverRow,this.receiverXColumn);
                this.receiverY = this.receiverTable.getDouble(this.receiverRow,this.receiverYColumn);
                this.receiverZ = this.receiverTable.getDouble(this.receiverRow,this.receiverZColumn);
                this.receiverBool = this.receiverTable.getBool(this.receiverRow,this.receiverActiveColumn);
                this.shotFirst = this.shotTable.getInt(this.shotRow,this.shotFirstColumn);
                this.shotSecond = this.shotTable.getInt(this.shotRow,this.shotSecondColumn);
                this.shotX = this.shotTable.getDouble(this.shotRow,this.shotXColumn);
                this.shotY = this.shotTable.getDouble(this.shotRow,this.shotYColumn);
                this.shotZ = this.shotTable.getDouble(this.shotRow,this.shotZColumn);
                this.shotBool = this.shotTable.getBool(this.shotRow,this.shotBoolColumn);
                if ( this.shotAuxColumn >= 0 )
                    this.shotAux = this.shotTable.getDouble(this.shotRow,this.shotAuxColumn);
                else
                	this.shotAux = 0.0;
                // For shot (0,0) and receiver (30,40): midpoint (15,20), offset 50 and azimuth
                // atan2(40,30), about 0.927 radians.
                this.midX = 0.5 * (this.receiverX + this.shotX);
                this.midY = 0.5 * (this.receiverY + this.shotY);
                double xxx = this.receiverX - this.shotX;
                double yyy = this.receiverY - this.shotY;
                this.offset   = Math.sqrt(xxx*xxx + yyy*yyy);
                this.azimuth  = 0.0;
                // At offsets of 0.1 or less the azimuth stays 0.0, since the direction between
                // near-coincident points is not meaningful.
                if ( this.offset > 0.1 )
                    this.azimuth  = Math.atan2(yyy,xxx);
                if ( this.delayLevels >= 1 ) 
                	this.binIndex = this.delayTime.findBin(this.midX, this.midY, this.offset);
                // sourceTable is null for trace and computed criteria, so only one of the first
                // three branches applies; a computed one that is also fromTrace ends with the
                // offset, because that branch runs last.
                for(Criterion criterion : matchedCriteria)
                {
                    if ( criterion.sourceTable == this.shotTable ) 
                        criterion.value = this.shotTable.getDouble(this.shotRow,criterion.columnIndex);
                    if ( criterion.sourceTable == this.receiverTable )
                        criterion.value = this.receiverTable.getDouble(this.receiverRow,criterion.columnIndex);
                    if ( criterion.fromTrace )
                        criterion.value = this.traceTable.getFloat(this.rowIndex,criterion.columnIndex);
                    if ( criterion.computed )
                        criterion.value = this.offset;
                    // Bounds are inclusive and widened by 1e-10, so with min 10 and max 20 a value
                    // of 20.00000000005 is still in range.
                    double min = criterion.minValue - 0.0000000001;
                    double max = criterion.maxValue + 0.0000000001;
                    criterion.inRange = ((criterion.value >= min) && (criterion.value <= max));
                }
                if ( this.regionEnabled )
                {
                    if ( this.checkShotRegion )
                        this.shotInRegion = this.region.contains(this.shotX,this.shotY);
                    if ( this.checkReceiverRegion )
                        this.receiverInRegion = this.region.contains(this.receiverX,this.receiverY);
                    if ( this.checkMidpointRegion )
                        this.midpointInRegion = this.region.contains(this.midX,this.midY);
                }
               	// Skipped rows never reach this call or the progress report below.
               	this.processRow();
                // Progress is reported at row 0 and every 50000th handled row; at row 50000 of
                // 200000 it sends 25.0, and 100 is never sent from here.
                if ( (this.rowIndex % 50000L) == 0 )
            	{
                    long    total = this.traceTable.rowCount();
                    double doneFactor = 100.0 * (double)this.rowIndex / (double)total;
                    if ( scannerMonitor != null ) 
                    	scannerMonitor.setPercentDone(doneFactor);
            	}
            }
            // Saves the trace table's current section before the subclass finishes its own work.
            this.traceTable.saveCurrentSection();
            this.finish();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
    
	/**
	 * Silently ignores a null source or column; min and max are stored as given, and the criterion
	 * is resolved only at the next scan.
	 */
	public void addCriterion(String source, String column, double minValue, double maxValue)
	{
	    try
	    {
		    if ( !(source == null || column == null))
		    {
		        Criterion c = new Criterion();
		        c.source = source;
		        c.column = column;
		        c.minValue = minValue;
		        c.maxValue = maxValue;
		        this.criteria.add(c);
		    }
	    }
	    catch(Exception e)
	    {
	        ExceptionMonitor.add(e);
	    }
	}
	/**
	 * Zero until a scan has resolved at least one criterion.
	 */
	public int matchedCount()
	{
		return this.matchedCriteria.size();
	}
	/**
	 * An index outside the list is recorded in ExceptionMonitor and yields null instead of
	 * throwing.
	 */
	public Criterion getMatched(int index)
	{
	    Criterion returnObject = null;
	    try
	    {
	        returnObject = this.matchedCriteria.get(index);
	    }
	    catch(Exception e)
	    {
	        ExceptionMonitor.add(e);
	    }
	    return returnObject;
	}
	/**
	 * Returns the first matched criterion whose source and column both equal the arguments,
	 * ignoring case, or null when the arguments are null or nothing matches.
	 */
	public Criterion findMatched(String source, String column)
	{
		String[] strings = getStrings();
	    Criterion returnObject = null;
	    try
	    {
		    try
		    {
			    if ( source == null || column == null )
			        return returnObject;
		    }
		    catch(Exception e)
		    {
		        throw wrapException(e);
		    }
		    for(Criterion ss : this.matchedCriteria)
		    {
		    	try
		    	{
			        if ( source.equalsIgnoreCase(ss.source) && column.equalsIgnoreCase(ss.column) )
			        {
			            returnObject = ss;
			            break;
			        }
		    	}
		    	catch(Exception e)
		    	{
		    	    throw wrapException(e);
		    	}
		        // With the shared strings array set, only the first matched criterion is checked.
		        if ( strings != null ) break;
		    }
	    }
	    catch(Exception e)
	    {
	        ExceptionMonitor.add(e);
	    }
	    return returnObject;
	}
    /**
     * Holds the definition from addCriterion, the resolution that scanTable fills in, and the
     * value and inRange result of the current row.
     */
    public static class Criterion
    {
        public String           source;
        public String           column;
        public double           minValue;
        public double           maxValue;
        public int              columnIndex;
        public Table_Abstract   sourceTable;
        public boolean          fromTrace = false;
        public boolean          computed = false;
        public double           value;
        public boolean          inRange;
    }
    
    /**
     * Static, so setting it affects every scanner instance and the early-exit checks in scanTable
     * and findMatched.
     */
    public static void setStrings(String[] values)
    {
    	TraceScanner.strings = values;
    }
    
    public static String[] getStrings()
    {
        return TraceScanner.strings;
    }
	
	/**
	 * Returns its argument unchanged, so the outer handler records the original exception.
	 */
	private static Exception wrapException(Exception inner)
	{
		return inner;
	}
}
