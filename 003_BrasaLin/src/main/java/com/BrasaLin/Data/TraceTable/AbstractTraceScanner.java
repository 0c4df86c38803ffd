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
import java.util.Iterator;

public abstract class AbstractTraceScanner {
    protected RefractionModel context;
    protected HashMap_Integer shotRowMap;
    protected Table_Abstract shotTable;
    protected HashMap_Integer receiverRowMap;
    protected Table_Abstract receiverTable;
    protected DelayTimeFile delayTime;
    protected int delayCount;
    protected ITraceTableScannerMonitor monitor;
    protected ITraceTable traceTable;
    protected long rowIndex;
    protected int angleColumn;
    protected int timeColumn;
    protected int qualityColumn;
    protected int apColumn;
    protected int shotColumn;
    protected int receiverColumn;
    protected int sectionColumn;
    protected int levelColumn;
    protected int shotXColumn;
    protected int shotYColumn;
    protected int shotZColumn;
    protected int weightColumn;
    protected int shotValidColumn;
    protected int receiverIdColumn;
    protected int receiverGroupColumn;
    protected int receiverXColumn;
    protected int receiverYColumn;
    protected int receiverZColumn;
    protected int receiverValidColumn;
    protected ArrayList<ScanColumn> addedRequests;
    protected ArrayList<ScanColumn> selectedColumns;
    protected CurvePaintable region;
    protected boolean hasRegion;
    public boolean shotRegionEnabled;
    public boolean altRegionEnabled;
    public boolean receiverRegionEnabled;
    public boolean midRegionEnabled;
    public boolean midRegionCheck;
    public boolean extraFlag;
    protected boolean shotInRegion;
    protected boolean receiverInRegion;
    protected boolean midInRegion;
    protected int qualityValue;
    protected long currentTime;
    protected int shotIndex;
    protected int shotRow;
    protected double shotX;
    protected double shotY;
    protected double shotZ;
    protected double weight;
    protected boolean shotValid;
    protected int section;
    protected int level;
    protected int receiverIndex;
    protected int receiverRow;
    protected double receiverX;
    protected double receiverY;
    protected double receiverZ;
    protected boolean receiverValid;
    protected int receiverId;
    protected int receiverGroup;
    protected double midX;
    protected double midY;
    protected double distance;
    protected double azimuth;
    protected float angle;
    protected int delayIndex;
    protected int apValue;
    protected int bandColumn;
    protected int orderColumn;
    protected int bandValue;
    protected int orderValue;
    private static String[] stringPool;
    private static final String[] columnNames;

    public abstract void processRow() throws Exception;

    public abstract void finish() throws Exception;

    public static void setStringPool(String[] value) {
        stringPool = value;
    }

    public static String[] getStringPool() {
        return stringPool;
    }

    private static Exception wrapException(Exception e) {
        return e;
    }

    public static class ScanColumn {
        public String name;
        public String column;
        public double min;
        public double max;
        public int columnIndex;
        public Table_Abstract table;
        public boolean indexed = false;
        public boolean isTimeColumn = false;
        public double value;
        public boolean inRange;
    }

    // Decodes the column name table from two length-prefixed encoded strings.
    static {
        String[] decoded = new String[32];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        setStringPool((String[]) null);
        String encoded = "";
        int encodedLength = "".length();
        char partLength = '\n';
        int position = -1;
        outer:
        while (true) {
            int key = 57;
            position++;
            if (position + partLength > encoded.length()) { columnNames = decoded; break; }
            String part = encoded.substring(position, position + partLength);
            int mode = -1;
            while (true) {
                char[] chars = part.toCharArray();
                for (int idx = 0; idx < chars.length; idx++) {
                    int mask;
                    switch (idx % 7) {
                        case 0:
                            mask = 54;
                            break;
                        case 1:
                            mask = 66;
                            break;
                        case 2:
                            mask = 29;
                            break;
                        case 3:
                            mask = 4;
                            break;
                        case 4:
                            mask = 54;
                            break;
                        case 5:
                            mask = 82;
                            break;
                        default:
                            mask = 33;
                            break;
                    }
                    chars[idx] = (char) (chars[idx] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (mode) {
                    case 0:
                        decoded[count++] = value;
                        if ((position += partLength) < encodedLength) {
                            partLength = encoded.charAt(position);
                            break;
                        }
                        columnNames = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((position += partLength) < encodedLength) {
                            partLength = encoded.charAt(position);
                            continue outer;
                        }
                        encoded = "";
                        encodedLength = "".length();
                        partLength = '\u0006';
                        position = -1;
                        break;
                }
                key = 83;
                position++;
                part = encoded.substring(position, position + partLength);
                mode = 0;
            }
        }
    }

    public void addRequest(String inName, String inColumn, double minVal, double maxVal) {
        try {
            if (inName == null || inColumn == null) {
                return;
            }
            ScanColumn scanColumn = new ScanColumn();
            scanColumn.name = inName;
            scanColumn.column = inColumn;
            scanColumn.min = minVal;
            scanColumn.max = maxVal;
            this.addedRequests.add(scanColumn);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public int getSelectedCount() {
        return this.selectedColumns.size();
    }

    public ScanColumn getSelected(int index) {
        try {
            return this.selectedColumns.get(index);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    public ScanColumn findSelected(String name, String column) {
        String[] stacktrace = getStringPool();
        try {
            try {
                if (name == null || column == null) {
                    return null;
                }
                Iterator<ScanColumn> iterator = this.selectedColumns.iterator();
                while (iterator.hasNext()) {
                    ScanColumn scanColumn = iterator.next();
                    try {
                        if (name.equalsIgnoreCase(scanColumn.name) && column.equalsIgnoreCase(scanColumn.column)) {
                            return scanColumn;
                        }
                    } catch (Exception e) {
                        throw wrapException(e);
                    }
                    if (stacktrace != null) {
                        return null;
                    }
                }
                return null;
            } catch (Exception e2) {
                throw wrapException(e2);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    public AbstractTraceScanner() {
        this.addedRequests = new ArrayList<>();
        this.selectedColumns = new ArrayList<>();
        this.hasRegion = false;
        this.shotRegionEnabled = false;
        this.altRegionEnabled = false;
        this.receiverRegionEnabled = false;
        this.midRegionEnabled = false;
        this.midRegionCheck = false;
        this.extraFlag = false;
        this.shotInRegion = false;
        this.receiverInRegion = false;
        this.midInRegion = false;
        this.timeColumn = -9999;
        this.qualityColumn = -9999;
        this.apColumn = -9999;
        this.qualityValue = -99999;
        this.currentTime = -99999L;
        this.delayIndex = 0;
        this.apValue = 0;
        this.bandColumn = -9999;
        this.orderColumn = -9999;
        this.bandValue = -9999999;
        this.orderValue = -9999999;
        if (RefractionModel.peekInstance() != null) {
            setStringPool(new String[5]);
        }
    }

    public void scan(ITraceTable table, ITraceTableScannerMonitor monitor) throws Exception {
        try {
            scanTable(table, monitor, false);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public void scanTable(ITraceTable table, ITraceTableScannerMonitor monitor, boolean pass2only) throws Exception {
        String[] stacktrace = getStringPool();
        try {
            try {
                this.traceTable = table;
                this.context = RefractionModel.getInstance();
                this.region = this.context.getCurve();
                this.hasRegion = this.region.isClosed();
                if (!this.hasRegion) {
                    this.shotRegionEnabled = false;
                    this.altRegionEnabled = false;
                    this.receiverRegionEnabled = false;
                    this.midRegionEnabled = false;
                    this.midRegionCheck = false;
                    this.extraFlag = false;
                }
            } catch (Exception e) {
                throw wrapException(e);
            }
            try {
                this.delayTime = this.context.getDelayTimeModel().getDelaySteps();
                this.delayCount = this.delayTime.getCount();
                this.shotRowMap = this.context.shotIndexMap();
                this.shotTable = this.context.shotTable();
                this.shotXColumn = this.shotTable.column_indexOfColumn(columnNames[23]);
                this.shotYColumn = this.shotTable.column_indexOfColumn(columnNames[25]);
                this.shotZColumn = this.shotTable.column_indexOfColumn(columnNames[16]);
                this.shotValidColumn = this.shotTable.column_indexOfColumn(columnNames[31]);
                this.sectionColumn = this.shotTable.column_indexOfColumn(columnNames[19]);
                this.levelColumn = this.shotTable.column_indexOfColumn(columnNames[22]);
                this.weightColumn = -9999;
                if (this.shotTable.column_exists(columnNames[26])) {
                    this.weightColumn = this.shotTable.column_indexOfColumn(columnNames[8]);
                }
            } catch (Exception e) {
                throw wrapException(e);
            }
            try {
                this.receiverRowMap = this.context.receiverIndexMap();
                this.receiverTable = this.context.receiverTable();
                this.receiverXColumn = this.receiverTable.column_indexOfColumn(columnNames[24]);
                this.receiverYColumn = this.receiverTable.column_indexOfColumn(columnNames[21]);
                this.receiverZColumn = this.receiverTable.column_indexOfColumn(columnNames[1]);
                this.receiverValidColumn = this.receiverTable.column_indexOfColumn(columnNames[29]);
                this.receiverIdColumn = this.receiverTable.column_indexOfColumn(columnNames[0]);
                this.receiverGroupColumn = this.receiverTable.column_indexOfColumn(columnNames[11]);
                if (this.traceTable.column_exists(columnNames[18])) {
                    this.bandColumn = this.traceTable.column_indexOfColumn(columnNames[6]);
                }
            } catch (Exception e) {
                throw wrapException(e);
            }
            try {
                if (this.traceTable.column_exists(columnNames[10])) {
                    this.orderColumn = this.traceTable.column_indexOfColumn(columnNames[27]);
                }
            } catch (Exception e) {
                throw wrapException(e);
            }
            try {
                this.shotColumn = this.traceTable.column_indexOfColumn(columnNames[17]);
                this.receiverColumn = this.traceTable.column_indexOfColumn(columnNames[9]);
                this.angleColumn = this.traceTable.column_indexOfColumn(columnNames[2]);
                if (this.traceTable.column_exists(columnNames[28])) {
                    this.apColumn = this.traceTable.column_indexOfColumn(columnNames[13]);
                }
            } catch (Exception e) {
                throw wrapException(e);
            }
            try {
                if (this.traceTable.column_exists(columnNames[3])) {
                    this.qualityColumn = this.traceTable.column_indexOfColumn(columnNames[30]);
                }
            } catch (Exception e) {
                throw wrapException(e);
            }
            try {
                if (this.traceTable.column_exists(columnNames[20])) {
                    this.timeColumn = this.traceTable.column_indexOfColumn(columnNames[4]);
                }
            } catch (Exception e) {
                throw wrapException(e);
            }

            // Resolve each requested column against the trace, shot or receiver table.
            Iterator<ScanColumn> iterator = this.addedRequests.iterator();
            int mismatchCount;
            while (true) {
                if (iterator.hasNext()) {
                    ScanColumn req = iterator.next();
                    try {
                        req.table = null;
                        req.indexed = false;
                        req.isTimeColumn = false;
                        boolean bUseCurrentTable = req.name.equalsIgnoreCase(columnNames[14]);
                        mismatchCount = bUseCurrentTable ? 1 : 0;
                        if (stacktrace != null) {
                            break;
                        }
                        if (bUseCurrentTable) {
                            if (table.column_exists(req.column)) {
                                req.columnIndex = table.column_indexOfColumn(req.column);
                                req.indexed = true;
                                this.selectedColumns.add(req);
                            }
                            if (req.column.equalsIgnoreCase(columnNames[15])) {
                                req.isTimeColumn = true;
                                this.selectedColumns.add(req);
                            }
                        }
                        if (req.name.equalsIgnoreCase(columnNames[12])) {
                            if (this.shotTable.column_exists(req.column)) {
                                req.table = this.shotTable;
                                req.columnIndex = this.shotTable.column_indexOfColumn(req.column);
                                this.selectedColumns.add(req);
                            }
                        }
                        if (req.name.equalsIgnoreCase(columnNames[5])) {
                            if (this.receiverTable.column_exists(req.column)) {
                                req.table = this.receiverTable;
                                req.columnIndex = this.receiverTable.column_indexOfColumn(req.column);
                                this.selectedColumns.add(req);
                            }
                        }
                    } catch (Exception e) {
                        throw wrapException(e);
                    }
                    if (stacktrace == null) {
                        continue;
                    }
                }
                mismatchCount = 0;
                break;
            }

            // Optionally count rows whose time value differs from the row index.
            if (pass2only && this.timeColumn >= 0) {
                try {
                    this.rowIndex = 0L;
                    int compareResult;
                    while (true) {
                        if (this.rowIndex < this.traceTable.rowCount()) {
                            long rowTime = this.traceTable.getLong(this.rowIndex, this.timeColumn);
                            compareResult = Long.compare(rowTime, this.rowIndex);
                            if (stacktrace != null) {
                                break;
                            }
                            if (compareResult != 0) {
                                mismatchCount++;
                            }
                            this.rowIndex++;
                            if (stacktrace == null) {
                                continue;
                            }
                        }
                        compareResult = mismatchCount;
                        break;
                    }
                    if (compareResult >= 1) {
                        System.out.println(columnNames[7] + mismatchCount);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            this.rowIndex = 0L;
            while (true) {
                if (this.rowIndex < this.traceTable.rowCount()) {
                    this.apValue = -9999;
                    if (stacktrace != null) {
                        break;
                    }
                    try {
                        if (this.apColumn >= 0) {
                            this.apValue = this.traceTable.getInt(this.rowIndex, this.apColumn);
                        }
                        this.qualityValue = -99999;
                        if (this.qualityColumn >= 0) {
                            this.qualityValue = this.traceTable.getInt(this.rowIndex, this.qualityColumn);
                        }
                        this.currentTime = -9999L;
                        if (this.timeColumn >= 0) {
                            this.currentTime = this.traceTable.getLong(this.rowIndex, this.timeColumn);
                        }
                        if (this.orderColumn >= 0) {
                            this.orderValue = this.traceTable.getInt(this.rowIndex, this.orderColumn);
                        }
                        if (this.bandColumn >= 0) {
                            this.bandValue = this.traceTable.getInt(this.rowIndex, this.bandColumn);
                        }
                        this.angle = this.traceTable.getInt(this.rowIndex, this.angleColumn);
                        this.shotIndex = this.traceTable.getInt(this.rowIndex, this.shotColumn);
                        this.receiverIndex = this.traceTable.getInt(this.rowIndex, this.receiverColumn);
                    } catch (Exception e) {
                        throw wrapException(e);
                    }
                    if (this.receiverRowMap.containsKey(this.receiverIndex) && this.shotRowMap.containsKey(this.shotIndex)) {
                        try {
                            this.receiverRow = this.receiverRowMap.get(this.receiverIndex);
                            this.shotRow = this.shotRowMap.get(this.shotIndex);
                            this.receiverId = this.receiverTable.getInt(this.receiverRow, this.receiverIdColumn);
                            this.receiverGroup = this.receiverTable.getInt(this.receiverRow, this.receiverGroupColumn);
                            this.receiverX = this.receiverTable.getDouble(this.receiverRow, this.receiverXColumn);
                            this.receiverY = this.receiverTable.getDouble(this.receiverRow, this.receiverYColumn);
                            this.receiverZ = this.receiverTable.getDouble(this.receiverRow, this.receiverZColumn);
                            this.receiverValid = this.receiverTable.getBool(this.receiverRow, this.receiverValidColumn);
                            this.section = this.shotTable.getInt(this.shotRow, this.sectionColumn);
                            this.level = this.shotTable.getInt(this.shotRow, this.levelColumn);
                            this.shotX = this.shotTable.getDouble(this.shotRow, this.shotXColumn);
                            this.shotY = this.shotTable.getDouble(this.shotRow, this.shotYColumn);
                            this.shotZ = this.shotTable.getDouble(this.shotRow, this.shotZColumn);
                            this.shotValid = this.shotTable.getBool(this.shotRow, this.shotValidColumn);
                            if (this.weightColumn >= 0) {
                                this.weight = this.shotTable.getDouble(this.shotRow, this.weightColumn);
                                if (stacktrace != null) {
                                    this.weight = 0.0d;
                                }
                            } else {
                                this.weight = 0.0d;
                            }
                        } catch (Exception e) {
                            throw wrapException(e);
                        }
                        this.midX = 0.5d * (this.receiverX + this.shotX);
                        this.midY = 0.5d * (this.receiverY + this.shotY);
                        double shotDeltaX = this.receiverX - this.shotX;
                        double dy = this.receiverY - this.shotY;
                        try {
                            this.distance = Math.sqrt((shotDeltaX * shotDeltaX) + (dy * dy));
                            this.azimuth = 0.0d;
                            if (this.distance > 0.1d) {
                                this.azimuth = Math.atan2(dy, shotDeltaX);
                            }
                            if (this.delayCount >= 1) {
                                this.delayIndex = this.delayTime.findBin(this.midX, this.midY, this.distance);
                            }
                        } catch (Exception e) {
                            throw wrapException(e);
                        }
                        Iterator<ScanColumn> it = this.selectedColumns.iterator();
                        while (true) {
                            if (it.hasNext()) {
                                ScanColumn req2 = it.next();
                                if (stacktrace != null) {
                                    break;
                                }
                                try {
                                    if (req2.table == this.shotTable) {
                                        req2.value = this.shotTable.getDouble(this.shotRow, req2.columnIndex);
                                    }
                                    if (req2.table == this.receiverTable) {
                                        req2.value = this.receiverTable.getDouble(this.receiverRow, req2.columnIndex);
                                    }
                                    if (req2.indexed) {
                                        req2.value = table.getFloat(this.rowIndex, req2.columnIndex);
                                    }
                                    if (req2.isTimeColumn) {
                                        req2.value = this.distance;
                                    }
                                    double dMin = req2.min - 1.0E-10d;
                                    double dMax = req2.max + 1.0E-10d;
                                    req2.inRange = req2.value >= dMin && req2.value <= dMax;
                                } catch (Exception e) {
                                    throw wrapException(e);
                                }
                                if (stacktrace == null) {
                                    continue;
                                }
                            }
                            try {
                                if (this.hasRegion) {
                                    if (this.shotRegionEnabled) {
                                        this.shotInRegion = this.region.contains(this.shotX, this.shotY);
                                    }
                                    if (this.receiverRegionEnabled) {
                                        this.receiverInRegion = this.region.contains(this.receiverX, this.receiverY);
                                    }
                                    if (this.midRegionCheck) {
                                        this.midInRegion = this.region.contains(this.midX, this.midY);
                                    }
                                }
                            } catch (Exception e) {
                                throw wrapException(e);
                            }
                            processRow();
                            break;
                        }
                        if (this.rowIndex % 50000 == 0) {
                            double rowCount = this.traceTable.rowCount();
                            double percDone = (100.0d * this.rowIndex) / rowCount;
                            try {
                                if (monitor != null) {
                                    monitor.setPercentDone(percDone);
                                }
                            } catch (Exception e) {
                                throw wrapException(e);
                            }
                        }
                    }
                    this.rowIndex++;
                    if (stacktrace == null) {
                        continue;
                    }
                }
                this.traceTable.saveCurrentSection();
                break;
            }
            finish();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
}
