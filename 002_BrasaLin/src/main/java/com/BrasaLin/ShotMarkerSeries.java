/*
 * Draws a list of coloured circular markers on a plot. Each marker is tied to an integer key,
 * which is looked up in either the receiver or the shot table of the RefractionModel singleton,
 * chosen by the source string. Callers fill the list with addMarker and empty it with clear. draw
 * turns each marker's table coordinates into pixels using the plot area's scale and offset. The
 * remaining Layer methods report no visible item and no offset, and leave ranges unchanged.
 */
package com.BrasaLin;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Iterator;
import com.BrasaLin.Refraction.RefractionModel;

public class ShotMarkerSeries implements Layer
 {
  public void clear()
   {
     markers.clear();
   }

  public void addMarker(int key, Color color)
   {
     // The new marker gets this series as its owner, and its key and colour are set after
     // construction.
     ShotMarker m = new ShotMarker(this);
     m.key = key;
     m.color = color;
     markers.add(m);
   }

  /**
   * keyColumn is source plus a fixed suffix, so the key column read in draw depends on the source
   * given here.
   */
  public ShotMarkerSeries(String source)
   {
     this.source = source;
     keyColumn = source + strings[0];
   }

  @Override
  public boolean isVisible(int i)
   {
     return false;
   }

  @Override
  public int getOffset(int i)
   {
     return 0;
   }

  @Override
  public void adjustRange(Range_Double range, int axis)
   {
   }

  @Override
  public void adjustRanges(Range_Double xRange,
                           Range_Double yRange,
                           int axis)
   {
   }

  @Override
  public void draw(OtherEvent evt, int axis)
   {
     try
      {
        // Only pass 0 draws, and every other pass returns at once.
        if(evt.pass!=0)
          return;
        GraphContext gc = evt.context;
        PlotArea pa = evt.plotArea;
        Graphics2D g = evt.graphics;
        double xOut1;
        double xOut0;
        double yOut1;
        double yOut0;
        xOut1 = (double) pa.xScale();
        xOut0 = (double) pa.xOffset();
        yOut1 = (double) pa.yScale();
        yOut0 = (double) pa.yOffset();
        Table_Abstract table = null;
        HashMap_Integer keys = null;
        // source is compared case-insensitively. When it matches neither constant, table stays
        // null and draw returns without drawing.
        if(source.equalsIgnoreCase(strings[4]))
         {
           table = RefractionModel.getInstance().receiverTable();
           keys = RefractionModel.getInstance().receiverIndexMap();
         }
        if(source.equalsIgnoreCase(strings[2]))
         {
           table = RefractionModel.getInstance().shotTable();
           keys = RefractionModel.getInstance().shotIndexMap();
         }
        if(table==null)
          return;
        int key_index = table.column_indexOfColumn(keyColumn);
        int x_index = table.column_indexOfColumn(strings[3]);
        int y_index = table.column_indexOfColumn(strings[1]);
        // Marker size is the x scale times a ground size chosen by the unit setting, 205.0 in feet
        // and 60.0 otherwise, clamped to the range 13 to 33 pixels. For example, an xScale of 0.1
        // in feet gives 20 pixels, and the half-size of 10 centres the oval on the point.
        int mrkr_sz_int = (int) (xOut1*(RefractionModel.getInstance().units_feet() ? 205.0 : 60.0));
        mrkr_sz_int = Math.min(Math.max(mrkr_sz_int,13),33);
        int mrkr_sz_int_2 = mrkr_sz_int / 2;
        g.setStroke(MarkerStyle.stroke);
        Iterator iter_shot = markers.iterator();
        while (iter_shot.hasNext())
         {
           ShotMarker shot = (ShotMarker) iter_shot.next();
           // Markers whose key is not in the index map are skipped without error.
           if(keys.containsKey(shot.key))
            {
              int pos = keys.get(shot.key);
              double x_dbl = table.getDouble(pos,x_index);
              double y_dbl = table.getDouble(pos,y_index);
              // Each axis maps as scale times value plus offset, and the int cast truncates toward
              // zero.
              int x_int = (int) (xOut1*x_dbl + xOut0);
              int y_int = (int) (yOut1*y_dbl + yOut0);
              // The fill uses the marker's colour, and the black outline is drawn afterwards so
              // the edge shows over any fill.
              g.setColor(shot.color);
              g.fillOval(x_int-mrkr_sz_int_2,y_int-mrkr_sz_int_2,mrkr_sz_int,mrkr_sz_int);
              g.setColor(Color.BLACK);
              g.drawOval(x_int-mrkr_sz_int_2,y_int-mrkr_sz_int_2,mrkr_sz_int,mrkr_sz_int);
            }
         }
      }
       catch (Exception e)
      {
        ExceptionMonitor.add(e);
      }
   }

  @Override
  public void refresh(OtherEvent evt)
   {
   }

  protected ArrayList<ShotMarker> markers = new ArrayList<ShotMarker>();
  protected String source;
  protected String keyColumn;
  private static final String[] strings;
  /**
   * Fills the five constants with the same scheme as ShotDataLoader, using its own five-value XOR
   * key. Slots 0 to 4 are written in order as n advances.
   */
  static
   {
     String[] s = new String[5];
     int n = -1;
     int m = 0;
     int k = 0;
     String v = "";
     while (m<5)
      {
        char[] c = v.toCharArray();
        for (int x=0;x<c.length;x++)
         {
           int z;
           switch (x%5)
            {
              case 0: z = 7; break;
              case 1: z = 89; break;
              case 2: z = 64; break;
              case 3: z = 54; break;
              default: z = 30; break;
            }
           c[x] ^= z;
         }
        v = new String(c).intern();
        switch(n)
         {
           case 0: s[k] = v; k = 2; v = ""; ++n; continue;
           case 1: s[k] = v; k = 3; v = ""; ++n; continue;
           case 2: s[k] = v; k = 4; v = ""; ++n; continue;
           default: s[k] = v; k = 1; v = ""; ++n; continue;
           case 3: s[k] = v; ++m; break;
         }
      }
     strings = s;
   }
 }
