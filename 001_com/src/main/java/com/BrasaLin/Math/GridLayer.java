/*
 * Copies a 2-D float matrix and draws every cell as a filled rectangle colored by the draw
 * context's color map, with cells placed in data coordinates from setOrigin and setCellSize. The
 * row index runs along x and the column index along y. The constructor scans the minimum and
 * maximum once, expandValueRange reports them to the chart, and expandRanges reports the
 * data-space extent of the grid.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.ColorMap;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;

import java.awt.Graphics2D;

/**
 Builds a Drawable-chart Layer directly from a matrix of values
 Set the origin and cell sizes for proper placement relative to the data coordinate system

 */
public class GridLayer implements Drawable
   {
   /**
    * Private copy owned by the layer, so later changes to the caller's array do not show up here.
    */
   protected float values[][];
   /**
    * Start at opposite extremes so the first value scanned replaces both minimum and maximum.
    */
   protected float maxValue=-Float.MAX_VALUE;
   protected float minValue=Float.MAX_VALUE;

   /**
    * When true, expandValueRange rescans values before reporting. The constructor clears it after
    * its own scan.
    */
   protected boolean dirty=true;

   protected int rowCount, columnCount;
   /**
    * With these defaults, cell (row, col) is one data unit wide and high, centered on x = row.
    */
   protected double originX=0, originY=0, cellWidth=1, cellHeight=1;

   public boolean visible=true;

   /**
    * The column count comes from row 0. A shorter later row throws, extra entries in a longer row
    * are ignored, and an empty outer array throws. Every failure is recorded with ExceptionMonitor
    * and rethrown.
    */
   public GridLayer(float valuesArray[][]) throws Exception
      {
      try
         {
         rowCount=valuesArray.length;
         columnCount=valuesArray[0].length;

         values= new float[rowCount][columnCount];
         for (int row=0; row<rowCount; row++)
            {
            for (int col=0; col<columnCount; col++)
               {
               values[row][col]=valuesArray[row][col];
               maxValue= Math.max(maxValue, values[row][col]);
               minValue= Math.min(minValue, values[row][col]);
               }
            }

         dirty=false;
         }
      catch (Exception e) { ExceptionMonitor.add(e); throw e; }
      }

   /**
    * Placement settings only take effect on the next draw or expandRanges call. The value range
    * does not depend on them, so dirty is left alone.
    */
   public void setCellSize(double width, double height)
      {
      this.cellWidth=width;
      this.cellHeight=height;
      }

   public void setOrigin(double x, double y)
      {
      this.originX=x;
      this.originY=y;
      }

   /**
    * The layer index is ignored; redraw depends only on the public visible flag.
    */
   @Override
   public boolean needsRedraw(int a)
      {
      return visible;
      }

   @Override
   public int getDrawOrder(int a)
      {
      return 0;
      }

   @Override
   public void draw(DrawContext drawContext, int layer)
      {
      try
         {
	      if (drawContext.abortCode!=0) return;
         if (values==null) return;

         DrawContext c=drawContext;
         ColorMap colorMapDef=c.colorMap;
         ChartStyles chartStyles=c.styles;
         Graphics2D g2d=c.graphics;

         // Pixels are computed as offset + data*scale, so these scales are pixels per data unit.
         double dataPerPixel_x=chartStyles.getScaleX();
         double pixelOrigin_x= chartStyles.getOffsetX();

         double dataPerPixel_y=chartStyles.getScaleY();
         double pixelOrigin_y= chartStyles.getOffsetY();

         //make pixels out of the data
         int cellWidth_pix= 1 + (int) (0.5 + this.cellWidth*dataPerPixel_x);      //at least 1 pixel or resolution will display nothing
         // The width (the line above) is round(cellWidth*scale) + 1. The height takes abs after
         // adding 0.5, so a flipped y scale still gives a positive height. For example, cellHeight
         // 1 and scale -10 give abs(-9.5) = 9.5, truncated to 9, plus 2 = 11 pixels.
         int cellHeight_pix= 2 + (int) Math.abs(0.5 + this.cellHeight*dataPerPixel_y);   //at least 1 pixel or resolution will display nothing !!!

         for (int row=0; row<rowCount; row++)
            {
            for (int col=0; col<columnCount; col++)
               {
               // x is the cell's low-x edge and y is offset half a cell upward. With the defaults,
               // row 2 and col 3 give x = 1.5 and y = 3.5.
               double x = originX -0.5*this.cellWidth + row*this.cellWidth;
               double y = originY +0.5*this.cellHeight + col*this.cellHeight;

               // The cast truncates toward zero rather than rounding.
               int pixelX=  (int) ( pixelOrigin_x + x*dataPerPixel_x);
               int pixelY=  (int) ( pixelOrigin_y + y*dataPerPixel_y);

               boolean visible=colorMapDef.isDrawn(values[row][col]);
               if (visible)      //cells the color map does not draw are skipped
                  {
                  g2d.setColor(colorMapDef.getColor(values[row][col]));
                  g2d.fillRect(pixelX, pixelY, cellWidth_pix, cellHeight_pix);
                  }
               }
            }
         }
      catch (Exception e)  {  ExceptionMonitor.add(e);  }
      }

   @Override
   public void expandValueRange(Range_Double rangeX, int layer)
      {
      try
         {
         // After the first call the cached extremes are reused until dirty is set again.
         if (dirty)
            {
            maxValue=-Float.MAX_VALUE;
            minValue=Float.MAX_VALUE;

            for (int row=0; row<rowCount; row++)
               {
               for (int col=0; col<columnCount; col++)
                  {
                  maxValue= Math.max(maxValue, values[row][col]);
                  minValue= Math.min(minValue, values[row][col]);
                  }
               }
            dirty=false;
            }

         // Both extremes are fed in, so the chart's value range covers every cell value.
         rangeX.expandRange(maxValue);
         rangeX.expandRange(minValue);
         }
      catch (Exception e) { ExceptionMonitor.add(e);}
      }

   @Override
   public void expandRanges(Range_Double rangeX, Range_Double rangeY, int layer)
      {
      try
         {
         if (values==null) return;
         // The grid spans from half a cell before the first center to half a cell past the last.
         // For example, origin 0, width 1 and 3 rows give x from -0.5 to 2.5.
         rangeX.expandRange(originX -0.5*this.cellWidth);
         rangeX.expandRange(originX +0.5*this.cellWidth + (rowCount-1)*this.cellWidth);
         rangeY.expandRange(originY -0.5*this.cellHeight);
         rangeY.expandRange(originY +0.5*this.cellHeight + (columnCount-1)*this.cellHeight);
         }
      catch (Exception e) { ExceptionMonitor.add(e);}
      }

   @Override
   public void drawOverlay(DrawContext drawContext)
      {
      }
   }
