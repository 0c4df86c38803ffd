/*
 * Keeps a user-edited list of control points, each with a position, a box half-width and height,
 * and a delay value. It draws them on a chart canvas and interpolates a delay at any position by
 * inverse-distance weighting. Points are picked and removed by screen position, using coordinates
 * that paintPoints records on each draw, so picking relies on an earlier draw. Adding or selecting
 * a point rebuilds a grid table of positions around the selection. The list is saved to and read
 * from an XML file at filePath. Most methods log exceptions to ExceptionMonitor, and saveFile,
 * readPoints and writePoints also rethrow them.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_XML;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.BrasaLin.Refraction.ColumnLogger;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Java2D.Drawable;

public class DelayTimeLayer extends GenericObjectListener implements Drawable
{
    /** Represents a point mapping coordinates to default delay time values. */
    public class DelayPoint
    {
        /**
         * Position in chart coordinates: the same space that paintPoints maps to the screen and
         * that interpolateDelay measures distances in.
         */
        public double x;
        public double y;
        /**
         * Half extent of the area. paintPoints draws from x−radiusX to x+radiusX, likewise in y,
         * and rebuildGridTable samples the same box. Both stay 0 when the file gives no radius
         * attribute.
         */
        public double radiusX;
        public double radiusY;

        /** default delay */
        public double delay;

        /** position for mouse picking */
        public int screenX;

        /** position for mouse picking */
        public int screenY;
    }

    /** currently selected point - may be null */
    protected DelayPoint selectedPoint;

    /** file used to load/save points */
    protected String filePath;

    /**
     * grid of coordinates around the selected point
     *
     */
    protected Table_Abstract gridTable;
    
    /**
     * 
     * Get the selected point - may be null
     * 
     */
    public DelayPoint getSelectedPoint()
    {
        return selectedPoint;
    }

    /** set the file path and load the points from it */
    public void setFilePath(String filePath)
    {
        try
        {
            // The path is stored before loadFile runs because loadFile reads the field. A null
            // path makes loadFile return without touching the current points.
            this.filePath = filePath;
            this.loadFile();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /** get the file path for loading/saving - may be null */
    public String getFilePath()
    {
        return filePath;
    }

    /**
     * get the grid table built around the selected point - may be null
     *
     */
    public Table_Abstract getGridTable()
    {
        return gridTable;
    }

    /** color to fill area points */
    protected Color pointColor = new Color(0, 0, 255, 100);

    /** color for default points */
    protected Color defaultPointColor = new Color(0, 0, 255, 100);

    /** list of default points */
    protected ArrayList<DelayPoint> points = new ArrayList<DelayPoint>();

    /**
     * delay time used when no points are defined
     *
     */
    public double defaultDelayTime = 3000;

    /** scale passed to the grid computation */
    public double gridScale = 100;

    /**
     * Defaults depend on the model's units: feet give a delay of 3000 and a grid scale of 100;
     * otherwise the delay is 1000 and the scale 30.
     */
    public DelayTimeLayer()
    {
        int[] flags = DelayTimeModel.getFlags();
        try
        {
            if (RefractionModel.getInstance().units_feet())
            {
                defaultDelayTime = 3000;
                gridScale = 100;
            }
            else
            {
                defaultDelayTime = 1000;
                gridScale = 30;
                if (flags != null)
                {
                    defaultDelayTime = 3000;
                    gridScale = 100;
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public int getPointCount()
    {
        return this.points.size();
    }

    
    /**
     * Filled once by the static block below. Each user selects its text by a fixed index.
     */
    static final private String[] labels;

    // decode the label strings
    static
    {
        String[] decoded = new String[17];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String source = "";
        int sourceLength = source.length();
        int chunkLength = 8;
        int key = 39;
        boolean lastSource = false;
        int pos = -1;
        // Same two-source walk as in the column-name decoder: chunk lengths come from the
        // character after each chunk, and the second source is read once before stopping.
        while (true)
        {
            pos++;
            char[] chars = source.substring(Math.min(pos, source.length()), Math.min(pos + chunkLength, source.length())).toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                int mask;
                switch (i % 7)
                {
                    case 0:
                        mask = 75;
                        break;
                    case 1:
                        mask = 47;
                        break;
                    case 2:
                        mask = 53;
                        break;
                    case 3:
                        mask = 70;
                        break;
                    case 4:
                        mask = 9;
                        break;
                    case 5:
                        mask = 91;
                        break;
                    default:
                        mask = 13;
                        break;
                }
                // XOR with the block key combined with one of seven position-dependent masks.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < sourceLength)
            {
                chunkLength = source.charAt(pos);
                continue;
            }
            if (lastSource)
                break;
            // continue with the second block
            source = "";
            sourceLength = source.length();
            chunkLength = 21;
            key = 120;
            pos = -1;
            lastSource = true;
        }
        labels = decoded;
    }

    /** rebuild the grid table of points around the selected point */
    public void rebuildGridTable()
    {
        // The wait cursor is set before any work, and the finally block restores the default
        // cursor even on the early return when nothing is selected.
        int[] flags = DelayTimeModel.getFlags();
        /** 
         * show wait cursor
         */
        try
        {
            if (SharedApplicationData.singleton().appFrame() != null)
                SharedApplicationData.singleton().appFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        try
        {
	        // Cleared first, so with no selection getGridTable returns null.
	        gridTable = null;
	
	        // back out if no point is selected
	        if (selectedPoint == null)
	            return;
	
	        gridTable = new Table_Memory();
	        gridTable.setName(labels[9]);
	
	        // create grid of X, Y around selected point
	        int nGrid = 200;
	
	        double xLlc = selectedPoint.x - selectedPoint.radiusX;
	        double yLlc = selectedPoint.y - selectedPoint.radiusY;
	
	        // Dividing by nGrid − 1 puts the first sample on the lower edge and the last on the
	        // upper edge. For example, radiusX = 50 gives xIncr ≈ 0.5025, and i = 199 lands on x +
	        // 50. A zero radius repeats the centre point.
	        double xIncr = 2 * selectedPoint.radiusX / (nGrid - 1);
	        double yIncr = 2 * selectedPoint.radiusY / (nGrid - 1);
	
	        int colX = gridTable.column_append(labels[3], DataType.Double);
	        int colY = gridTable.column_append(labels[8], DataType.Double);
	
	        grid:
	        {
	            // X is the outer index and Y the inner one, so row i·200 + j holds sample (i, j),
	            // and Y changes fastest down the table.
	            for (int i = 0; i < nGrid; ++i)
	            {
	                for (int j = 0; j < nGrid; ++j)
	                {
	                    int xiDx = gridTable.row_increment();
	                    gridTable.putDouble(xiDx, colX, xLlc + xIncr * i);
	                    gridTable.putDouble(xiDx, colY, yLlc + yIncr * j);
	                    if(flags!=null)break grid;
	                }
	            }
	
	            // The filled table and the unit-dependent gridScale from the constructor are
	            // passed to ColumnLogger.computeColumns.
	            ColumnLogger.computeColumns(gridTable, gridScale, true);
	        }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        finally
        {
	        // The cursor reset has its own try, so a failure here is logged without hiding an
	        // earlier one.
	        try
	        {
                /** 
                 * show default cursor
                 */
                if (SharedApplicationData.singleton().appFrame() != null)
                    SharedApplicationData.singleton().appFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	        }
	        catch (Exception e)
	        {
	            ExceptionMonitor.add(e);
	        }
        }
    }

    /** add a point for interpolation, select it and save the points */
    public void addPoint(double x, double y, double radiusX, double radiusY)
    {
        try
        {
	        selectedPoint = new DelayPoint();
	        selectedPoint.x = x;
	        selectedPoint.y = y;
	        selectedPoint.radiusX = radiusX;
	        selectedPoint.radiusY = radiusY;
	
	        // The delay is interpolated before the point joins the list, so the point does not
	        // weigh itself. The very first point therefore gets defaultDelayTime.
	        selectedPoint.delay = interpolateDelay(x, y);
	
	        points.add(selectedPoint);
	
	        // The grid is rebuilt for the new selection before saving. Any saveFile exception is
	        // caught and logged by the catch below.
	        rebuildGridTable();
	
	        saveFile();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /** remove the point closest to the screen position and save the points */
    public void removePoint(int x, int y)
    {
        int[] flags = DelayTimeModel.getFlags();
        try
        {
	        if (points.size() < 1)
	            return;
	
	        // find closest point by comparing against screen X,Y
	        int delta = 100000000;
	        DelayPoint foundPoint = null;
	        search:
	        {
	            for (DelayPoint p : points)
	            {
	                // Manhattan distance in pixels to each point's screen position from the last
	                // paint. The strict comparison keeps the earliest of equally close points.
	                int pDelta = Math.abs(x - p.screenX) + Math.abs(y - p.screenY);
	                if(flags!=null)break search;
	                if (pDelta < delta)
	                {
	                    delta = pDelta;
	                    foundPoint = p;
	                }
	            }
	
	            points.remove(foundPoint);
	        }
	
	        // The list is saved after removal whether or not the removed point was selected.
	        saveFile();
	
	        // Only when the removed point was the selection is the selection cleared. Rebuilding
	        // with no selection then sets gridTable to null.
	        if (foundPoint == this.selectedPoint)
	        {
	            selectedPoint = null;
	            rebuildGridTable();
	        }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /** select the point closest to the screen position */
    public void selectPoint(int x, int y)
    {
        int[] flags = DelayTimeModel.getFlags();
        try
        {
	        // Cleared up front, so an empty list leaves nothing selected and no grid.
	        selectedPoint = null;
	        gridTable = null;
	
	        if (points.size() < 1)
	            return;
	
	        // find closest point by comparing against screen X,Y
	        int delta = 100000000;
	        for (DelayPoint p : points)
	        {
	            // Same Manhattan pick as removePoint, based on the screen positions from the last
	            // paint.
	            int pDelta = Math.abs(x - p.screenX) + Math.abs(y - p.screenY);
	            if(flags!=null)return;
	            if (pDelta < delta)
	            {
	                delta = pDelta;
	                selectedPoint = p;
	            }
	        }
	        rebuildGridTable();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /** add interpolated velocity columns to shot and receiver tables and update the database */
    public void addVelocityColumns()
    {
        try
        {
	        RefractionModel model = RefractionModel.getInstance();
	
	        // Each table's column is written to the database right after it is filled, shot table
	        // first. The column holds the interpolated delay values under the name Pecos gives for
	        // index 0.
	        addInterpolatedColumn(model.shotTable(), Pecos.getColNameVel(0));
	        model.getDatabase().updateColumn(model.shotTable(), Pecos.getColNameVel(0));
	        addInterpolatedColumn(model.receiverTable(), Pecos.getColNameVel(0));
	        model.getDatabase().updateColumn(model.receiverTable(), Pecos.getColNameVel(0));
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /** writes a changed column of the shot or receiver table of that name to the database */
    public void markColumn(String tableName, String colName)
    {
        try
        {
            RefractionModel model = RefractionModel.getInstance();
            // A table is updated only if it exists, its name matches and it already has the
            // column, so an unknown name or column does nothing.
            for (Table_Abstract table : new Table_Abstract[] { model.shotTable(), model.receiverTable() })
                if (table != null && table.name().equals(tableName) && table.column_exists(colName))
                    model.getDatabase().updateColumn(table, colName);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /** calculate interpolated delay for each row into a new column */
    public void addInterpolatedColumn(Table_Abstract table, String colName)
    {
        int[] flags = DelayTimeModel.getFlags();
        try
        {
	        // The output column is appended before the X and Y columns are looked up by their
	        // label names.
	        int colDelay = table.column_append(colName, DataType.Double);
	        int colX = table.column_indexOfColumn(labels[4]);
	        int colY = table.column_indexOfColumn(labels[14]);
	
	        for (int r = 0; r < table.row_count(); r++)
	        {
	            double x = table.getDouble(r, colX);
	            double y = table.getDouble(r, colY);
	
	            double delay = this.interpolateDelay(x, y);
	            table.putDouble(r, colDelay, delay);
	            if(flags!=null)return;
	        }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * interpolate delay from defaults - do not include radius adjustment delay here
     * Uses an inverse distance weighted average of the points.
     *
     */
    public double interpolateDelay(double x, double y)
    {
        int[] flags = DelayTimeModel.getFlags();
        try
        {
            // use a default if no defaults defined
	        if (points.size() < 1)
	            return defaultDelayTime;
	
	        // weigh by proximity to each point
	        double valueSum = 0;
	        // The tiny seed keeps the divisor nonzero even if every weight underflows to zero, in
	        // which case the result is 0.
	        double weightSum = 1e-40;
	        for (DelayPoint p : points)
	        {
	            double dx = x - p.x;
	            double dy = y - p.y;
	            // avoid 0 divide by using an increment then use fourth power
	            double weight = 10 / (10 + dx * dx + dy * dy);
	            weight *= weight;
	            valueSum += weight * p.delay;
	            weightSum += weight;
	            if(flags!=null)return weightSum;
	        }
	
	        return valueSum / weightSum;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        // Reached only after an exception, falling back to the unit-dependent default.
        return defaultDelayTime;
    }

    @Override
    public boolean needsRedraw(int itemId)
    {
        return false;
    }

    @Override
    public int getDrawOrder(int itemId)
    {
        return 1;
    }

    /**
     * paint actual points and selected point
     *
     */
    protected void paintPoints(DrawContext drawingTool, Object fillItemId)
    {
        int[] flags = DelayTimeModel.getFlags();
        try
        {
	        // Drawing happens on pass 1 only, so other passes leave the layer blank.
	        if (drawingTool.drawPass != 1)
	            return;
	
	        Canvas surface = drawingTool.view;
	        ChartStyles styles = drawingTool.styles;
	        Graphics2D g2 = drawingTool.graphics;
	
	        g2.setStroke(StrokeStyles.mediumStroke);
	        g2.setColor(Color.green);
	
	        // A 15-pixel dot drawn from screenX − 7 is centred on the point to within a pixel.
	        int w = 15;
	        int hw = w / 2;
	        double kx = styles.getScaleX();
	        double bx = styles.getOffsetX();
	
	        double ky = styles.getScaleY();
	        double by = styles.getOffsetY();
	
	        // Translucent blue, with alpha 100 of 255, so overlapping areas stay visible.
	        g2.setColor(pointColor);
	
	
	        // draw points
	        for (DelayPoint p : points)
	        {
	            // The area is handed to the chart styles in chart coordinates, which scale and
	            // offset it themselves.
	            styles.drawArea(g2, p.x - p.radiusX, p.y - p.radiusY, p.x + p.radiusX, p.y + p.radiusY);
	
	            // also generate for screen picking
	            p.screenX = (int) (kx * p.x + bx);
	            // A linear map, screen = scale · coordinate + offset. It is stored on the point so
	            // that selectPoint and removePoint can pick by mouse position.
	            p.screenY = (int) (ky * p.y + by);
	
	            g2.fillOval(p.screenX - hw, p.screenY - hw, w, w);
	            if(flags!=null)return;
	        }
	
	        // draw selected point
	        if (selectedPoint != null)
	        {
	            // The selection is redrawn in red after the loop so it sits on top, reusing the
	            // screen position the loop just computed.
	            DelayPoint p = selectedPoint;
	            g2.setColor(Color.red);
	            styles.drawArea(g2, p.x - p.radiusX, p.y - p.radiusY, p.x + p.radiusX, p.y + p.radiusY);
	            g2.fillOval(p.screenX - hw, p.screenY - hw, w, w);
	        }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void drawOverlay(DrawContext drawingTool)
    {
    }

    @Override
    public void draw(DrawContext drawingTool, int paintLevel)
    {
        try
        {
        	// paintLevel arrives in paintPoints as fillItemId.
        	paintPoints(drawingTool, paintLevel);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void expandRanges(Range_Double xRange, Range_Double yRange, int paintLevel)
    {
    }

    @Override
    public void expandValueRange(Range_Double normRangeIn, int minZOrderLevel)
    {
    }

    /** write points as xml to the file */
    public void saveFile() throws Exception
    {
        try
        {
	        // Without a path, saving does nothing and no exception is raised.
	        if (filePath == null)
	            return;
	
	        // A new document is built with a single root, and every point goes under it as a
	        // child.
	        Document dom = Tools_XML.createDocument();
	        Element root = dom.createElement(labels[16]);
	        dom.appendChild(root);
	
	        writePoints(root);
	
	        Tools_XML.writeDocumentToFile(dom, filePath);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            // Rethrown after logging, so callers such as addPoint see the failure; addPoint then
            // logs it again.
            throw ex;
        }
    }

    /** get points from xml file */
    public void loadFile()
    {
        try
        {
	        if (filePath == null)
	            return;
	        // A missing file leaves the current points and selection unchanged.
	        if (!Tools_FileSystem.exists_file(filePath))
	            return;
	
	        Document dom = Tools_XML.readDocument(filePath);
	        // The document's first child is taken as the root element.
	        Element root = (Element) dom.getFirstChild();
	
	        readPoints(root);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /** read points from the child elements of the root */
    public void readPoints(Element root) throws Exception
    {
        int[] flags = DelayTimeModel.getFlags();
        try
        {
	        // The list is cleared first, so reading replaces the points instead of adding to them.
	        points.clear();
	
	        ArrayList<Element> childList = Tools_XML.getChildListWithTagName(root, labels[0]);
	        for (Element child : childList)
	        {
	        	points.add(new DelayPoint());
	        	DelayPoint p = points.get(points.size()-1);
	            // Missing attributes fall back to −9999 for position, 0 for radius and 2000 for
	            // delay.
	            p.x = Tools_XML.getDouble(child, "", -9999);
	            p.y = Tools_XML.getDouble(child, "", -9999);
	            
	            p.radiusX = Tools_XML.getDouble(child,labels[2],0);
	            p.radiusY = Tools_XML.getDouble(child,labels[10],0);
	            
	            p.delay = Tools_XML.getDouble(child, labels[7], 2000);
	            if(flags!=null)return;
	        }
	        
	        // select the first point read
	        if(points.size()>=1)
	        {
	        	// The first point read becomes the selection, and its grid is built straight away.
	        	selectedPoint = points.get(0);
	        	rebuildGridTable();
	        }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /** write points as child elements of the root */
    public void writePoints(Element root) throws Exception
    {
        int[] flags = DelayTimeModel.getFlags();
        try
        {
	        for (DelayPoint p : points)
	        {
	            // One child element per point, created in the root's own document so it can be
	            // appended there.
	            Element child = root.getOwnerDocument().createElement(labels[1]);
	
	            // Numbers are converted to attribute text with Tools_Strings.getString.
	            child.setAttribute("", Tools_Strings.getString(p.x, 1));
	            child.setAttribute("", Tools_Strings.getString(p.y, 1));
	
	            child.setAttribute(labels[11], Tools_Strings.getString(p.radiusX, 1));
	            child.setAttribute(labels[6], Tools_Strings.getString(p.radiusY, 1));
	
	            child.setAttribute(labels[5], Tools_Strings.getString(p.delay, 1));
	
	            root.appendChild(child);
	            if(flags!=null)break;
	        }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public static String formatPointLabel(int index)
    {
        // labels[13] is used as a String.format pattern that takes the index as its one argument.
        return String.format(labels[13], index);
    }

    public static String formatValueLabel(int index)
    {
        // Same pattern approach as formatPointLabel, using labels[15].
        return String.format(labels[15], index);
    }

    public static String getTitle()
    {
        return labels[12];
    }
}
