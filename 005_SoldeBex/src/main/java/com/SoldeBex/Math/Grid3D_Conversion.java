package com.SoldeBex.Math;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.geom.Point2D;
import java.util.List;

// Conversion between grid and world coordinates
public class Grid3D_Conversion implements java.io.Serializable
{
    public double originX = 0;
    public double originY = 0;
    public int    inlineAtOrigin     = 0;  
    public int    crosslineAtOrigin  = 0;  
    public int    inlineIncrement    = 1;  
    public int    crosslineIncrement = 1;
    public double inlineBinSize      = 25;
    public double crosslineBinSize   = 25;
    public double inlineAngle        = 0; // radians
    protected double cosAngle    = 0;
    protected double sinAngle    = 0;
    protected double inverseInlineIncrement    = 1;
    protected double inverseCrosslineIncrement = 1;
    protected double inverseInlineBinSize      = 1;
    protected double inverseCrosslineBinSize   = 1;
    protected int inlineMin, inlineMax;
    protected int numInline;
    protected int crosslineMin, crosslineMax;
    protected int numCrossline;
    public double rangeMinL, rangeMinM;
    public double worldY, worldX;
    public double inlineAngle() { return inlineAngle; }
    public void setInlineAngle(double angle) { inlineAngle = angle; computeInternals(true); }
    // locations...
    public void setInlineAtOrigin(int _inlineAtOrigin) { inlineAtOrigin = _inlineAtOrigin; }
    public int inlineAtOrigin() { return inlineAtOrigin; }
    public void setCrosslineAtOrigin(int _crosslineAtOrigin) { crosslineAtOrigin = _crosslineAtOrigin; }
    public int crosslineAtOrigin() { return crosslineAtOrigin; }
    public int crosslineIncrement() { return crosslineIncrement; }
    public int inlineIncrement() { return inlineIncrement; }
    public void setBinCounts(int _numInline, int _numCrossline) 
    { 
        inlineMin = inlineMax = crosslineMin = crosslineMax = 0;
        numInline = _numInline;
        numCrossline = _numCrossline;
        inlineMax = inlineMin + numInline - 1;
        crosslineMax = crosslineMin + numCrossline - 1;
    }
    public int inlineMin() { return inlineMin; }
    public int inlineMax() { return inlineMax; }
    public int crosslineMin() { return crosslineMin; }
    public int crosslineMax() { return crosslineMax; }
    public void prepareRangeFinder() 
    {
        rangeMinL = rangeMinM = Double.MAX_VALUE;
        inlineMin     = crosslineMin     = Integer.MAX_VALUE;
        inlineMax     = crosslineMax     = Integer.MIN_VALUE;
    }
    public void addToRangeFinder(double x, double y)
    {
        setWorldLocation(x, y);
        inlineMin = Math.min(inlineMin, inlineCoord);
        inlineMax = Math.max(inlineMax, inlineCoord);
        crosslineMin = Math.min(crosslineMin, crosslineCoord);
        crosslineMax = Math.max(crosslineMax, crosslineCoord);
        rangeMinL = Math.min(rangeMinL, inlineDistance);
        rangeMinM = Math.min(rangeMinM, crosslineDistance);
        worldX = originX + rangeMinL * cosAngle - rangeMinM * sinAngle; 
        worldY = originY + rangeMinL * sinAngle + rangeMinM * cosAngle;
    }
    public void addToRangeFinder(double x, double y, double r)
    { 
        addToRangeFinder(x - r, y - r); 
        addToRangeFinder(x - r, y + r); 
        addToRangeFinder(x + r, y - r); 
        addToRangeFinder(x + r, y + r); 
    }
    public int numInline()     { return (inlineMax <= inlineMin) ? 0 : (inlineMax - inlineMin + 1); }
    public int numCrossline() { return (crosslineMax <= crosslineMin) ? 0 : (crosslineMax - crosslineMin + 1); }
    public Grid3D_Conversion()
    {
        inlineIncrement    = 1;  
        crosslineIncrement = 1;
        inlineBinSize      = 25;
        crosslineBinSize   = 25;
        inlineAngle        = 0; // radians
        cosAngle    = 0;
        sinAngle    = 0;
        inverseInlineIncrement    = 1;
        inverseCrosslineIncrement = 1;
        inverseInlineBinSize      = 1;
        inverseCrosslineBinSize   = 1;
        computeInternals(true);
        prepareRangeFinder();
    }
    public Grid3D_Conversion(double _originX, double _originY, int _inlineAtOrigin, int _crosslineAtOrigin, 
    int _inlineIncrement, int _crosslineIncrement, double _inlineBinSize, double _crosslineBinSize, double _inlineAngle)
    {
        originX = _originX;  
        originY = _originY;
        inlineAtOrigin       = _inlineAtOrigin;
        crosslineAtOrigin    = _crosslineAtOrigin;
        inlineIncrement      = _inlineIncrement;
        crosslineIncrement   = _crosslineIncrement;
        inlineBinSize        = _inlineBinSize;
        crosslineBinSize     = _crosslineBinSize;
        inlineAngle          = _inlineAngle;
        computeInternals(true);
        prepareRangeFinder();
    }
    @Override
    public Grid3D_Conversion clone()
    {
        Grid3D_Conversion r = new Grid3D_Conversion();
        r.originX = originX;  
        r.originY = originY;
        r.inlineAtOrigin       = inlineAtOrigin;
        r.crosslineAtOrigin    = crosslineAtOrigin;
        r.inlineIncrement      = inlineIncrement;
        r.crosslineIncrement   = crosslineIncrement;
        r.inlineBinSize        = inlineBinSize;
        r.crosslineBinSize     = crosslineBinSize;
        r.inlineAngle          = inlineAngle;
        r.computeInternals(true);
        return r;
    }
    public void setBinSize(double _inlineBinSize, double _crosslineBinSize) 
    { 
        inlineBinSize = _inlineBinSize;
        crosslineBinSize = _crosslineBinSize;
        computeInternals(true);
    }
    public double crosslineBinSize() { return crosslineBinSize; }
    public double inlineBinSize() { return inlineBinSize; }
    public void setOrigin(double _originX, double _originY) 
    { 
        originX = _originX;
        originY = _originY;
        computeInternals(true);
    }
    public double originX() { return originX; }
    public double originY() { return originY; }
    private static Exception wrapException(Exception e) { return e; }
    public void read(final java.io.RandomAccessFile f) throws Exception
    {
        try
        {
            // pick the Grid3D_Conversion identifier...
            int recognitionTag = 1000923;
            
            // read the recognition tag...
            if (recognitionTag != f.readInt()) 
                throw wrapException(new Exception(stringTable[11]));

	        // read the version key
            int version = f.readInt();

	        // read the data...
	        if (version != 1000) 
	            throw wrapException(new Exception(stringTable[13]));
	        
	        // ok, read the configuration...
            inlineAtOrigin       = f.readInt();
            crosslineAtOrigin    = f.readInt();
            inlineIncrement      = f.readInt();
            crosslineIncrement   = f.readInt();
            originX              = f.readDouble();
            originY              = f.readDouble();
            inlineBinSize        = f.readDouble();
            crosslineBinSize     = f.readDouble();
            inlineAngle          = f.readDouble();
            computeInternals(true);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
    public void save(java.io.RandomAccessFile f)
    {
        try
        {
            // define the recognition tag...
            int recognitionTag = 1000923;
            
            // define the current version
            int version = 1000;
            
            // write out the recognition tag...
            f.writeInt(recognitionTag);
        
            // write out the version key for this additional data...
            f.writeInt(version);
            
            if (version == 1000)
            {
                // write out the configuration
                f.writeInt(inlineAtOrigin);
                f.writeInt(crosslineAtOrigin);
                f.writeInt(inlineIncrement);
                f.writeInt(crosslineIncrement);
                f.writeDouble(originX);
                f.writeDouble(originY);
                f.writeDouble(inlineBinSize);
                f.writeDouble(crosslineBinSize);
                f.writeDouble(inlineAngle);
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    public void save(String propertiesFileName)
    {
        try
        {
            ParameterTree pt = new ParameterTree();
            pt.int_put(stringTable[10], inlineAtOrigin);
            pt.int_put(stringTable[0], crosslineAtOrigin);
            pt.int_put(stringTable[4], inlineIncrement);
            pt.int_put(stringTable[17], crosslineIncrement);
            pt.double_put(stringTable[19], originX);
            pt.double_put(stringTable[9], originY);
            pt.double_put(stringTable[18], inlineBinSize);
            pt.double_put(stringTable[15], crosslineBinSize);
            pt.double_put(stringTable[3], inlineAngle);
            pt.save(propertiesFileName);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    public void read(String propertiesFileName)
    {
        try
        {
            ParameterTree pt = new ParameterTree();
            pt.read(propertiesFileName);
            inlineAtOrigin = pt.int_get(stringTable[14], 0);
            crosslineAtOrigin = pt.int_get(stringTable[6], 0);
            inlineIncrement = pt.int_get(stringTable[7], 0);
            crosslineIncrement = pt.int_get(stringTable[5], 0);
            originX = pt.double_get(stringTable[20], 0.0);
            originY = pt.double_get(stringTable[8], 0.0);
            inlineBinSize = pt.double_get(stringTable[16], 0.0);
            crosslineBinSize = pt.double_get(stringTable[2], 0.0);
            inlineAngle = pt.double_get(stringTable[1], 0.0);
            computeInternals(true);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    public void computeInternals(boolean bClearRange)
    {
        try
        {
            // if the data isn't correct, fix it
            this.inlineIncrement = Math.max(inlineIncrement, 1);
            inverseInlineIncrement = 1.0 / (double)inlineIncrement;
            this.crosslineIncrement = Math.max(crosslineIncrement, 1);
            inverseCrosslineIncrement = 1.0 / (double)crosslineIncrement;
            cosAngle = Math.cos(inlineAngle); // (radians)
            sinAngle = Math.sin(inlineAngle); // (radians)
            this.inlineBinSize = Math.max(10.0, inlineBinSize);
            crosslineBinSize = Math.max(10.0, crosslineBinSize);
            inverseInlineBinSize = 1.0 / inlineBinSize;
            inverseCrosslineBinSize = 1.0 / crosslineBinSize;
            if (bClearRange) prepareRangeFinder();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    public double lastWorldX, lastWorldY;
    public double inlineDistance, crosslineDistance;
    public int inlineSteps, crosslineSteps;
    public int inlineCoord, crosslineCoord;
    public int inlineIndexFromMin, crosslineIndexFromMin;
    public void setWorldLocation(double worldX, double worldY)
    {
        try
        {
            lastWorldX = worldX;  // i.e. easting
            lastWorldY = worldY;  // i.e. northing
            
            double worldDX = worldX - originX;
            double worldDY = worldY - originY;
            
            // find the real world location relative to the origin, rotated so that it aligns with the grid...
            crosslineDistance = worldDY * cosAngle - worldDX * sinAngle;
            inlineDistance = worldDX * cosAngle + worldDY * sinAngle;
            
            // determine the inline and crossline number increments...
            inlineSteps = (int) Math.round(inlineDistance * inverseInlineBinSize);
            crosslineSteps = (int) Math.round(crosslineDistance * inverseCrosslineBinSize);

            // and the integral inline and crossline number...
            inlineCoord = inlineAtOrigin + inlineSteps * inlineIncrement;
            crosslineCoord = crosslineAtOrigin + crosslineSteps * crosslineIncrement;
            
            // now find the distance from the minimum in grid coordinates...
            inlineIndexFromMin = inlineCoord - inlineMin;
            crosslineIndexFromMin = crosslineCoord - crosslineMin;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    public void setInlineCrossline(int il, int cl)
    {
        try
        {
            inlineCoord = il;
            crosslineCoord = cl;

            // adjust the inline and crossline coordinates to steps...
            inlineSteps = (inlineCoord - inlineAtOrigin) / inlineIncrement;
            crosslineSteps = (crosslineCoord - crosslineAtOrigin) / crosslineIncrement;
            
            // now find the distance from the origin, rotated so that it aligns with the grid...
            inlineDistance = inlineSteps * inlineBinSize;
            crosslineDistance = crosslineSteps * crosslineBinSize;
            
            // now find the real world location relative to the origin, rotated so that it aligns with the grid...
            lastWorldX = originX + inlineDistance * cosAngle - crosslineDistance * sinAngle;
            lastWorldY = originY + inlineDistance * sinAngle + crosslineDistance * cosAngle;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    public double getWorldY(double inlineNum, double crosslineNum)
    {
        try
        {
            // adjust the inline and crossline coordinates to steps...
            inlineDistance = (inlineNum - inlineAtOrigin) * inverseInlineIncrement * inlineBinSize;
            crosslineDistance = (crosslineNum - crosslineAtOrigin) * inverseCrosslineIncrement * crosslineBinSize;
            
            // now find the real world location relative to the origin, rotated so that it aligns with the grid...
            return originY + inlineDistance * sinAngle + crosslineDistance * cosAngle;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return 0;
        }
    }
    public double getWorldX(double inlineNum, double crosslineNum)
    {
        try
        {
            // adjust the inline and crossline coordinates to steps...
            inlineDistance = (inlineNum - inlineAtOrigin) * inverseInlineIncrement * inlineBinSize;
            crosslineDistance = (crosslineNum - crosslineAtOrigin) * inverseCrosslineIncrement * crosslineBinSize;
            
            // now find the real world location relative to the origin, rotated so that it aligns with the grid...
            return originX + inlineDistance * cosAngle - crosslineDistance * sinAngle;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return 0;
        }
    }
    public int getMinInline() { return inlineMin; }
    public int getMinCrossline() { return crosslineMin; }
    public int getMaxInline() { return inlineMax; }
    public int getMaxCrossline() { return crosslineMax; }
    public int getCrosslineIncrement() { return crosslineIncrement; }
    public int getInlineIncrement() { return inlineIncrement; }
    public int getNumInline() { return numInline; }
    public int getNumCrossline() { return numCrossline; }        
    public void setGridRangeFromPoints(List<Point2D.Double> points, double incDistance) throws Exception
    {
        try
        {
            int size = points.size();
            
            // prepare the findRange scratch system
            prepareRangeFinder();
            
            // go through the list finding the min, max as the bounding box...
            for (int index = 0; index < size; index++)
            {
                Point2D.Double point = points.get(index);
                double x = point.x;
                double y = point.y;
                try
                {
                    addToRangeFinder(x, y, incDistance);
                }
                catch (Exception e)
                {
                    throw wrapException(e);
                }
            }
        }
        catch (Exception e)
        {
            throw e;
        }
    }  
    private static int monitorState[];
    public static void setMonitorState(int[] state) { monitorState = state; }
    public static int[] getMonitorState() { return monitorState; }
    
    // class Grid3D_Conversion has 21 strings defined
    private static final String[] stringTable;
    static
    {
        String[] table = new String[21];
        java.util.Arrays.fill(table, "");
        int stringID = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u000f';
        int position = -1;
        setMonitorState(null);
        LABEL_41:
        while (true)
        {
            int key = 124;
            position++;
            if (position + chunkLength > encodedLength) break;
            String chunk = encoded.substring(position, position + chunkLength);
            int part = -1;
            while (true)
            {
                char[] ca = chunk.toCharArray();
                int k;
                for (int i = 0, j = ca.length; i < j; ++i) 
                { 
                    switch(i%7) 
                    { 
                        case 0: k = 67; break; 
                        case 1: k = 94; break; 
                        case 2: k = 116; break; 
                        case 3: k = 38; break; 
                        case 4: k = 77; break; 
                        case 5: k = 50; break; 
                        default: k = 92; break; 
                    }
                    ca[i] ^= key ^ k; 
                }
                table[stringID++] = new String(ca).intern();
                if ((position += chunkLength) < encodedLength)
                {
                    // the next chunk length is stored in front of the chunk
                    chunkLength = encoded.charAt(position);
                    if (part != 0) continue LABEL_41;
                }
                else if (part == 0)
                {
                    break LABEL_41;
                }
                else
                {
                    encoded = "";
                    encodedLength = "".length();
                    chunkLength = '\u0007';
                    position = -1;
                }
                key = 74;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                part = 0;
            }
        }

        stringTable = table;
        inlineAngleKey = stringTable[3];
        crosslineBinSizeKey = stringTable[15];
        crosslineIncrementKey = stringTable[17];
        inlineBinSizeKey = stringTable[18];
        originXKey = stringTable[19];
        reservedKey = stringTable[12];
        inlineAtOriginKey = stringTable[10];
        originYKey = stringTable[9];
        inlineIncrementKey = stringTable[4];
        crosslineAtOriginKey = stringTable[0];
    }

    public static final String reservedKey, originXKey, originYKey, inlineAtOriginKey, crosslineAtOriginKey;
    public static final String inlineIncrementKey, crosslineIncrementKey, inlineBinSizeKey, crosslineBinSizeKey, inlineAngleKey;
}
