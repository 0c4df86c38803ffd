package com.BrasaLin.Seismic;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.RefractionHeaders;
import com.BrasaLin.Stack.EnsembleStore;
import com.BrasaLin.Stack.StackData;
import com.BrasaLin.Stack.StackModel;
import com.BrasaLin.Stack.ExecutionGuard;
import com.BrasaLin.Windows.Java2D.Paintables.GridPaintable;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

public class SeismicLine {

    public static class StackPoint {

        public double x;
        public double y;
        public int index;
        public int count;
        public String filePath;
        public ArrayList<com.BrasaLin.Seismic.QueryOrigin> samples;

        public StackPoint() {
            this.index = 0;
            this.count = 0;
            samples = new ArrayList<>();
        }
    }

    public static final String CONSTANT_TEXT;
    private static final String[] STRINGS;

    // Decodes the string table
    static {
        String[] decoded = new String[40];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\n';
        int position = -1;
        outer: while (true) {
            int key = 90;
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int n = 0; n < chars.length; n++) {
                    int mask;
                    switch (n % 7) {
                        case 0:
                            mask = 65;
                            break;
                        case 1:
                            mask = 107;
                            break;
                        case 2:
                            mask = 38;
                            break;
                        case 3:
                            mask = 42;
                            break;
                        case 4:
                            mask = 26;
                            break;
                        case 5:
                            mask = 42;
                            break;
                        default:
                            mask = 84;
                            break;
                    }
                    chars[n] = (char) (chars[n] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((position += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(position);
                            break;
                        }
                        STRINGS = decoded;
                        CONSTANT_TEXT = STRINGS[11];
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(position);
                            continue outer;
                        }
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\u0006';
                        position = -1;
                        break;
                }
                key = 103;
                position++;
                chunk = packed.substring(position, position + chunkLength);
                stage = 0;
            }
        }
    }

    protected ExecutionGuard listener;
    public void setListener(ExecutionGuard lsnr) { listener = lsnr; }
    public void onDispose() { }

    public int getFormatVersion() { return formatVersion; }
    protected int formatVersion = -9999;
    public boolean differsFrom(double sampleInterval)
    {
        try {  if (!indexFile.isReady())
                return true;
            if (Math.abs(sampleInterval - indexFile.getSampleInterval()) > 0.01)
                return true;
            else return false; }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return true; }
    }

    protected String indexPath;
    protected StackIndex indexFile;
    public StackIndex getIndexFile()
    {
        return indexFile;
    }

    protected String rootPath;
    public String getRootPath() { return rootPath; }
    protected String headerFilePath;
    protected String objectName;
    public String getObjectName() { return objectName; }
    protected String directory;
    public String getDirectory() { return directory; }
    protected EnsembleStore ensembleIO = new EnsembleStore();
    public String resolvePath(String traceName)
    {
        return directory + "" + traceName;
    }
    public ArrayList<String> listFiles()
    {
        try { return Tools_FileSystem.files(directory, false, false); }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return null;
        }
    }
    public ArrayList<String> listTraceFiles()
    {
        try { return Tools_FileSystem.files(traceDirectory, false, false); }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    public void writeTraceEnsemble(String name, Ensemble ensemble, float start, float interval, int count) throws Exception
    {
        try {
            String path = traceDirectory + "" + name;
            ensembleIO.write(path, ensemble, start, interval, count);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public void writeEnsemble(String name, Ensemble ensemble, float start, float interval, int count) throws Exception
    {
        try {
            String path = resolvePath(name);
            ensembleIO.write(path, ensemble, start, interval, count);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public Ensemble readTraceEnsemble(String name) throws Exception
    {
        try {
            String path = traceDirectory + "" + name;
            if (!Tools_FileSystem.exists_file(path))
                return null;
            Ensemble ensemble = ensembleIO.read(path);
            EnsembleHeaderDictionary dictionary = ensemble.dictionary();
            int pointIndexColumn = dictionary.addEntry(STRINGS[34], STRINGS[9], DataType.Int);
            int xColumn = ensemble.dictionary().addEntry(STRINGS[34], STRINGS[7], DataType.Double);
            int yColumn = ensemble.dictionary().addEntry(STRINGS[34], STRINGS[37], DataType.Double);
            // Tag each trace with its line point and that point's position
            for (int i = 0; i < ensemble.traceCount(); i++)
            {
                Column_Abstract header = ensemble.trace(i).header();
                double x = getPointX(i);
                double y = getPointY(i);
                header.putInt(pointIndexColumn, i);
                header.putDouble(xColumn, x);
                header.putDouble(yColumn, y);
            }
            return ensemble;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public Ensemble readEnsemble(String name) throws Exception
    {
        try {
            String path = resolvePath(name);
            if (!Tools_FileSystem.exists_file(path))
                return null;
            Ensemble ensemble = ensembleIO.read(path);
            EnsembleHeaderDictionary dictionary = ensemble.dictionary();
            int pointIndexColumn = dictionary.addEntry(STRINGS[34], STRINGS[24], DataType.Int);
            int xColumn = ensemble.dictionary().addEntry(STRINGS[34], STRINGS[26], DataType.Double);
            int yColumn = ensemble.dictionary().addEntry(STRINGS[34], STRINGS[28], DataType.Double);
            // Tag each trace with its line point and that point's position
            for (int i = 0; i < ensemble.traceCount(); i++)
            {
                Column_Abstract header = ensemble.trace(i).header();
                double x = getPointX(i);
                double y = getPointY(i);
                header.putInt(pointIndexColumn, i);
                header.putDouble(xColumn, x);
                header.putDouble(yColumn, y);
            }
            return ensemble;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    protected int sampleCount;
    public int getSampleCount() { return sampleCount; }

    protected int headerBytes = 40, traceRecordBytes = 24, fileHeaderBytes = 100;

    private static final int FILE_FLAG = 5777222;
    private static final int HEADER_FLAG = 8254829;
    private static final int FORMAT_VERSION = 1001;

    protected double azimuth;
    protected double extent;
    protected double spacing;
    protected double lineLength;
    public double getOriginXUTM() { return startX; }
    protected double startX;
    public double getEndXUTM() { return endX; }
    protected double endX;
    public double getOriginYUTM() { return startY; }
    protected double startY;
    public double getEndYUTM() { return endY; }
    protected double endY;

    protected float[] sampleBuffer;

    protected float sampleInterval = -9999f;
    public float getSampleInterval2() { return sampleInterval; }

    protected StackModel stack;
    public StackModel getStack() { return stack; }
    public boolean flipX = false, flipY = false;
    public int pointCount()
    {
        return points.size();
    }
    protected ArrayList<StackPoint> points = new ArrayList<>();
    public StackPoint getPoint(int index)
    {
        return points.get(index);
    }
    public double getPointX(int index)
    {
        return points.get(index).x;
    }
    public double getPointY(int index)
    {
        return points.get(index).y;
    }


    public boolean isNameAvailable(String line)
    {
        try {
            if (line == null)
                return false;
            line = Tools_Strings.removeCrap(line, true);
            if (line.length() < 2)
                return false;
            String fileName = traceDirectory + "" + line;
            if (Tools_FileSystem.exists_path(fileName))
                return false;
            else return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return false;
        }
    }
    public boolean validateName(String lineName)
    {
        try {
            if (lineName == null)
            {
                JOptionPane.showMessageDialog(null, STRINGS[3], "", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (lineName.length() < 3)
            {
                JOptionPane.showMessageDialog(null, STRINGS[18], "", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (!Tools_Strings.isAlphaNumeric(lineName, true, false))
            {
                JOptionPane.showMessageDialog(null, STRINGS[22], "", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (Tools_Strings.startsWithNumber(lineName))
            {
                JOptionPane.showMessageDialog(null, STRINGS[6], "", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            String fname = resolvePath(lineName);
            if (!Tools_FileSystem.exists_path(fname))
                return true;
            else {
                JOptionPane.showMessageDialog(null, STRINGS[36], "", JOptionPane.ERROR_MESSAGE);
                return false; } }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    protected String workDirectory = "";
    public String getWorkDirectory() { return workDirectory; }
    protected String traceDirectory = "";
    public String getTraceDirectory() { return traceDirectory; }

    public StackData getStackData() { return stackData; }
    protected StackData stackData;
    protected void initializeStorage()
    {
        try {
            workDirectory = Tools_FileSystem.confirmSubDirectoryExists(rootPath, STRINGS[12]);
            traceDirectory = Tools_FileSystem.confirmSubDirectoryExists(workDirectory, STRINGS[25]);
            String path = workDirectory + STRINGS[17];
            stack = new StackModel(path);
            path = workDirectory + STRINGS[4];
            stackData = new StackData(path, this.pointCount(), this);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public SeismicLine(String rPath) throws Exception {
        try {
            //Load the data layout from the header file
            rootPath = rPath;
            objectName = Tools_FileSystem.getObjectName(rootPath);
            directory = Tools_FileSystem.confirmSubDirectoryExists(rootPath, STRINGS[25]);
            headerFilePath = rootPath + STRINGS[19];
            indexPath = Tools_FileSystem.confirmSubDirectoryExists(rootPath, STRINGS[13]);
            indexFile = new StackIndex(indexPath);
            RandomAccessFile rafHeader = new RandomAccessFile(headerFilePath, STRINGS[32]);
            //Read the flag
            int flag = rafHeader.readInt();
            if (flag != FILE_FLAG)
            {
                rafHeader.close();
                throw new Exception(STRINGS[1]);
            }
            this.formatVersion = rafHeader.readInt();
            ByteBuffer_Shared.buffer(0, fileHeaderBytes);
            //Read the header data
            if (formatVersion == 1000 || formatVersion == FORMAT_VERSION)
            {
                sampleInterval = rafHeader.readFloat();
                sampleCount = rafHeader.readInt();
                traceRecordBytes = headerBytes + 2 * sampleCount;
                int pointCount = rafHeader.readInt();
                azimuth = rafHeader.readDouble();
                extent = rafHeader.readDouble();
                spacing = rafHeader.readDouble();
                lineLength = rafHeader.readDouble();
                startX = rafHeader.readDouble();
                startY = rafHeader.readDouble();
                endX = rafHeader.readDouble();
                endY = rafHeader.readDouble();
                double xStep = (endX - startX) / (pointCount - 1);
                double yStep = (endY - startY) / (pointCount - 1);
                //Create the point objects
                for (int i=0; i<pointCount; i++)
                {
                    StackPoint point = new StackPoint();
                    point.filePath = rPath + "" + String.format(STRINGS[35], i);
                    point.x = startX + i * xStep;
                    point.y = startY + i * yStep;
                    point.count = -9999;
                    point.index = -9999;
                    points.add(point);
                }
            } else { //unsupported version, close the file and throw an exception
                rafHeader.close();
                throw new Exception(STRINGS[20]); }
            rafHeader.close();
            //Tie in the storage and stack classes
            initializeStorage();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }


    public double minOffset = 0, maxOffset = 100000;

    public SeismicLine(String rPath, double pt1X, double pt1Y, double pt2X, double pt2Y, double pointSpacing, double stackExtent) throws Exception {
        try {
            rootPath = rPath;
            objectName = Tools_FileSystem.getObjectName(rootPath);
            directory = Tools_FileSystem.confirmSubDirectoryExists(rootPath, STRINGS[10]);
            headerFilePath = rootPath + STRINGS[15];
            indexPath = Tools_FileSystem.confirmSubDirectoryExists(rootPath, STRINGS[8]);
            indexFile = new StackIndex(indexPath);
            sampleCount = RefractionModel.getInstance().getSampleCount();
            double xExtent = pt2X - pt1X;
            double yExtent = pt2Y - pt1Y;
            double lineLength = Math.sqrt(xExtent * xExtent + yExtent * yExtent);
            azimuth = Math.atan2(yExtent, xExtent);
            int pointCount = (int) (lineLength / pointSpacing + 0.90);
            this.extent = stackExtent;
            this.spacing = pointSpacing;
            this.lineLength = pointSpacing * (pointCount - 1);
            startX = pt1X;
            startY = pt1Y;
            endX = startX + this.lineLength * Math.cos(azimuth);
            endY = startY + this.lineLength * Math.sin(azimuth);
            ByteBuffer headerBuffer = ByteBuffer_Shared.buffer(0, fileHeaderBytes);
            for (int i = 0; i < pointCount; i++)
            {
                double ptDistance = pointSpacing * i;
                StackPoint point = new StackPoint();
                point.index = i;
                point.count = 0;
                point.x = startX + ptDistance * Math.cos(azimuth);
                point.y = startY + ptDistance * Math.sin(azimuth);
                point.filePath = rPath + "" + String.format(STRINGS[5], point.index);
                headerBuffer.putDouble(0, point.x);
                headerBuffer.putDouble(8, point.y);
                headerBuffer.putInt(16, point.index);
                headerBuffer.putInt(20, point.count);
                RandomAccessFile rafTrace = new RandomAccessFile(point.filePath, STRINGS[32]);
                rafTrace.write(headerBuffer.array(), 0, fileHeaderBytes);
                rafTrace.close();
                points.add(point);
            } //end loop to create points
            traceRecordBytes = headerBytes + 2 * sampleCount;
            initializeStorage();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        } //end catch
    }

    public void readTrace(int pointIndex, Ensemble e) throws Exception {
        try {
            readTraceData(pointIndex, e, false); }
        catch (Exception es)
        {
            ExceptionMonitor.add(es);
            throw es; }
    }

    public GridPaintable buildStackPanel()
    {
        try {
            int largestIndex = stack.getTimeCount();
            float startTime = (float) stack.getStartTime();
            float endTime = (float) stack.getEndTime();
            float sInterval = (endTime - startTime) / (largestIndex - 1);
            stackData.prepare(startTime, sInterval, largestIndex);
            GridPaintable p = new GridPaintable(points.size(), largestIndex);
            for (int point = 0; point < points.size(); point ++)
            {
                float[] values = stackData.getTrace(point);
                for (int i=0; i<largestIndex; i++)
                    p.setValue(point, i, values[i]);
            }
            p.setAxis(startTime, sInterval);
            return p; }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return null;
        }
    }
    public GridPaintable buildSampleGrid()
    {
        try
        {
            GridPaintable grid = new GridPaintable(points.size(), sampleCount);
            if (listener.count() < 1)
                return grid;
            for (int p=0; p<pointCount(); p++)
            {
                StackPoint pt = points.get(p);
                for (int s=0; s<sampleCount; s++)
                {
                    double t = sampleInterval * s;
                    float value = (float) listener.valueAt(pt.x, pt.y, t);
                    grid.setValue(p, s, value);
                }
            }
            grid.setAxis(0.0, sampleInterval);
            return grid; }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return null;
    }

    public double distanceToNearest(double x, double y)
    {
        double minDist2 = 1.0e50;
        try {
            for (StackPoint p : points)
            {
                double dx = x - p.x;
                double dy = y - p.y;
                double dist2 = dx*dx + dy*dy;
                if (dist2 < minDist2)
                    minDist2 = dist2;
            }
            return Math.sqrt(minDist2 + 1.0e-40); }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return 1.0e50;
        }
    }

    public void applyToEnsemble(Ensemble line) throws Exception {
        try {
            RefractionHeaders.updateCoordinates(line);
            //find the offset and position header indices
            int hOffset = line.dictionary().getEntryIndex(STRINGS[34], STRINGS[38]);
            int xRecIndex = line.dictionary().getEntryIndex(STRINGS[34], STRINGS[2]);
            int yRecIndex = line.dictionary().getEntryIndex(STRINGS[34], STRINGS[23]);
            //values stored with each sample
            int groupIndex = line.dictionary().getEntryIndex(STRINGS[34], STRINGS[16]);
            int traceIdIndex = line.dictionary().getEntryIndex(STRINGS[34], STRINGS[0]);
            int timeIndex = line.dictionary().getEntryIndex(STRINGS[34], STRINGS[30]);

            double extent2 = extent * extent;
            double azimLineCos = Math.cos(azimuth);
            double azimLineSin = Math.sin(azimuth);
            //For each trace, see if it is near a line point and within the offset range
            float[] vals = new float[10];
            for (int i=0; i<line.traceCount(); i++)
            {
                EnsembleTrace t = line.trace(i);
                double traceOffset = t.header().getDouble(hOffset);
                if ( t.hasData() )
                {
                    if (traceOffset >= minOffset && traceOffset <= maxOffset)
                    {
                        if (sampleInterval < 0.01f)
                            sampleInterval = t.data().getSampleInterval();
                        double x = t.header().getDouble(xRecIndex);
                        double y = t.header().getDouble(yRecIndex);
                        if (flipX || flipY)
                        {
                            //Parametric projection onto the line
                            double dx = x - startX;
                            double dy = y - startY;
                            double lineDist = dx * azimLineCos + dy * azimLineSin;
                            x = startX + lineDist * azimLineCos;
                            y = startY + lineDist * azimLineSin;
                        }
                        for (StackPoint p : points)
                        {
                            double dx = p.x - x;
                            double dy = p.y - y;
                            double dist2 = dx * dx + dy * dy;
                            if (dist2 < extent2)
                            {
                                if (t.data().length() != vals.length)
                                    vals = new float[t.data().length()];
                                t.data().copyToArray(vals);
                                float absMax = t.data().absoluteMax();
                                absMax = Math.max(absMax, 1.0e-20f);
                                com.BrasaLin.Seismic.QueryOrigin od = new com.BrasaLin.Seismic.QueryOrigin();
                                od.samples = new short[sampleCount];
                                //Scale the trace into the 16 bit range
                                od.scale = 30000.0f / absMax;
                                int nsamp = Math.min(vals.length, sampleCount);
                                int i2 = 0;
                                for (i2 = 0; i2<nsamp; i2 ++)
                                    od.samples[i2] = (short) (od.scale * vals[i2]);
                                for (i2=nsamp; i2<sampleCount; i2++)
                                    od.samples[i2] = 0;
                                od.groupId = t.header().getInt(groupIndex);
                                od.traceId = t.header().getInt(traceIdIndex);
                                od.timeStamp = t.header().getInt(timeIndex);
                                p.samples.add(od);
                                p.count ++;
                            } //end if
                        } //end loop over stack points
                    } //end if
                }
            }
            //Check the total number of bytes in the stack pool
            int totalBytes = 0;
            for (StackPoint p : points)
                totalBytes += traceRecordBytes * p.samples.size();
            if (totalBytes > 20000000)
                flushSamples();
        } //end try block for apply function
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public void writeTraces(double sampleInterval, JProgressBar bar)
    {
        try {
            //If there is already an index, erase it
            Tools_FileSystem.deletePathIfExists(indexPath);
            indexPath = Tools_FileSystem.confirmSubDirectoryExists(rootPath, STRINGS[13]);
            indexFile.initialize(sampleInterval, headerBytes, traceRecordBytes, this.sampleInterval, sampleCount);
            Ensemble line = new Ensemble();
            bar.setMinimum(0);
            bar.setMaximum(this.pointCount());
            for (int pt = 0; pt < pointCount(); pt++)
            {
                bar.setValue(pt);
                bar.paintImmediately(0, 0, 555, 25);
                readTraceData( pt, line, true);
                RefractionModel.getInstance().process(line, false, false);
                indexFile.add(line);
            }
            bar.setValue(0);
            indexFile.finish(); }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    public float[][] amplitudes = null;
    public double originX, originY;
    public void readTraceData(int pointIndex, Ensemble line, boolean fullHeaders) throws Exception {
        try {
            line.clearTraces(false);
            StackPoint point = points.get(pointIndex);
            RandomAccessFile rafTrace = new RandomAccessFile(point.filePath, STRINGS[32]);
            //Read the entire file into the pool buffer
            int totalBytes = (int) rafTrace.length();
            if (point.count >= 0)
                totalBytes = fileHeaderBytes + point.count * traceRecordBytes;
            if (rafTrace.length() != totalBytes)
            {
                rafTrace.close();
                throw new Exception(STRINGS[21]);
            }
            ByteBuffer pool = ByteBuffer_Shared.buffer(0, totalBytes);
            rafTrace.read(pool.array(), 0, totalBytes);
            rafTrace.close();
            if (point.count < 0)
            {
                point.index = pool.getInt(16);
                point.count = pool.getInt(20);
            }
            //Dict entries
            int groupIndex = line.dictionary().addEntry(STRINGS[14], STRINGS[31], DataType.Int);
            int traceIdIndex = line.dictionary().addEntry(STRINGS[34], STRINGS[33], DataType.Int);
            int timeIndex = -9999;
            if (formatVersion >= FORMAT_VERSION)
                timeIndex = line.dictionary().addEntry(STRINGS[34], STRINGS[29], DataType.Long);
            if (sampleBuffer == null)
                sampleBuffer = new float[sampleCount];
            if (sampleBuffer.length != sampleCount)
                sampleBuffer = new float[sampleCount];
            for (int tc=0; tc<point.count; tc++)
            {
                int offset = fileHeaderBytes + tc * traceRecordBytes;
                int magic = pool.getInt(offset + 0);
                int groupId = pool.getInt(offset + 8);
                int traceId = pool.getInt(offset + 4);
                float amplMultiplier = pool.getFloat(offset + 12);
                if (magic != HEADER_FLAG)
                    throw new Exception(STRINGS[39]);
                EnsembleTrace t = line.addTrace();
                //Write header values
                t.header().putInt(groupIndex, groupId);
                t.header().putInt(traceIdIndex, traceId);
                //Write the time if required
                if (timeIndex >= 0)
                {
                    long timeMs = pool.getInt(offset + 16);
                    t.header().putLong(timeIndex, timeMs);
                }
                //read the short sample values
                int dataOffset = offset + headerBytes;
                for (int i=0; i<sampleCount; i++)
                {
                    short val16 = pool.getShort(dataOffset + i * 2);
                    sampleBuffer[i] = (float) val16 / amplMultiplier;
                }
                t.data().insertArray(sampleBuffer, sampleBuffer.length);
                t.data().setSampleInterval( sampleInterval );
                //Keep the raw bytes of the whole record
                if (fullHeaders)
                {
                    if (t.rawTraceRecord == null)
                        t.rawTraceRecord = ByteBuffer.allocate(traceRecordBytes);
                    if (t.rawTraceRecord.capacity() != traceRecordBytes)
                        t.rawTraceRecord = ByteBuffer.allocate(traceRecordBytes);
                    byte[] target = t.rawTraceRecord.array();
                    byte[] source = pool.array();
                    System.arraycopy(source, offset, target, 0, traceRecordBytes);
                }
            } //end loop over each trace of this point
            Tools_Ensemble.killTraces(line);
        } //end try block for reading from a file
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    protected void flushSamples()
    {
        try {
            int magic = HEADER_FLAG;
            for (StackPoint p : points)
            {
                if (p.samples.size() > 0)
                {
                    int bufferLength = p.samples.size() * traceRecordBytes;
                    ByteBuffer buffer = ByteBuffer_Shared.buffer(0, bufferLength);
                    //write information to each trace
                    for (int tc = 0; tc < p.samples.size(); tc++)
                    {
                        com.BrasaLin.Seismic.QueryOrigin ds = p.samples.get(tc);
                        int offset = tc * traceRecordBytes;
                        //Write the header values to the trace buffer
                        buffer.putInt(offset + 0, magic);
                        buffer.putInt(offset + 4, ds.traceId);
                        buffer.putInt(offset + 8, ds.groupId);
                        buffer.putFloat(offset + 12, ds.scale);
                        buffer.putInt(offset + 16, ds.timeStamp);
                        //Write the trace
                        offset += headerBytes;
                        for (int i=0; i<ds.samples.length; i++)
                            buffer.putShort(offset + i * 2, ds.samples[i]);
                    } //end loop to write each trace
                    //Append bytes to the file
                    RandomAccessFile fileStream = new RandomAccessFile(p.filePath, STRINGS[32]);
                    long fileEnd = fileStream.length();
                    fileStream.seek(fileEnd);
                    fileStream.write(buffer.array(), 0, bufferLength);
                    fileStream.close();
                    p.samples.clear();
                }
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void save()
    {
        try {
            flushSamples();
            //First update the trace count of every point file
            ByteBuffer headerBuffer = ByteBuffer_Shared.buffer(0, fileHeaderBytes);
            for (StackPoint p : points)
            {
                //Read the header of this file
                RandomAccessFile rafTrace = new RandomAccessFile(p.filePath, STRINGS[27]);
                rafTrace.read(headerBuffer.array(), 0, fileHeaderBytes);
                headerBuffer.getInt(16);
                //Write the updated values and save
                headerBuffer.putInt(20, p.count);
                rafTrace.seek(0);
                rafTrace.write(headerBuffer.array(), 0, fileHeaderBytes);
                rafTrace.seek(0);
                rafTrace.read(headerBuffer.array(), 0, fileHeaderBytes);
                headerBuffer.getInt(20);
                rafTrace.close();
            } //end loop for saving each trace
            //Next save the line information
            RandomAccessFile rafHeaderFile = new RandomAccessFile(headerFilePath, STRINGS[32]);
            //write the version
            formatVersion = FORMAT_VERSION;
            rafHeaderFile.writeInt( FILE_FLAG );
            rafHeaderFile.writeInt(formatVersion);
            switch (formatVersion)
            {
                case 1000:
                case 1001:
                {
                    //Write the header information out to the file
                    rafHeaderFile.writeFloat(sampleInterval);
                    rafHeaderFile.writeInt(sampleCount);
                    rafHeaderFile.writeInt(points.size());
                    rafHeaderFile.writeDouble(azimuth);
                    rafHeaderFile.writeDouble(extent);
                    rafHeaderFile.writeDouble(spacing);
                    rafHeaderFile.writeDouble(lineLength);
                    rafHeaderFile.writeDouble(startX);
                    rafHeaderFile.writeDouble(startY);
                    rafHeaderFile.writeDouble(endX);
                    rafHeaderFile.writeDouble(endY);
                }
                break;
            }
            rafHeaderFile.close(); }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
}
