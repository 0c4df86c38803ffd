package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

public class PaddedRectPool
{
    protected  ArrayList<Rectangle2D.Float>  rects=new ArrayList<Rectangle2D.Float>();
    protected  int                           count;
    protected  Rectangle2D.Float             probe;
    public     float                         margin=6f;

    public PaddedRectPool()
    {
        count=0;
        probe=new Rectangle2D.Float();
    }
    
    public boolean reserveRect(float x, float y, float width, float height)
    {
        try {
            Rectangle2D.Float   r;

            probe.x=x;                              // Check for overlap with all existing
            probe.y=y;
            probe.width =width;
            probe.height=height;

            for (int i=0; i<count; i++) {
                r=rects.get(i);
                if (r.intersects(probe))
                    return false;
            }
            
            r=null;                                 // Allocate a new rectangle

            if (count<rects.size()) {               // ..either reuse one in the pool
                r=rects.get(count);
                count++;
            } else {                                // ..or add a new one to the list
                r=new Rectangle2D.Float();          // (it will be reused in future)
                rects.add(r);
                count=rects.size();
            }

            r.x=x-margin;                           // Store the [margined] rectangle
            r.y=y-margin;                           // ..in our official list
            r.width =width +2*margin;
            r.height=height+2*margin;
            return true;
        } catch (Exception e) { ExceptionMonitor.add(e); }
        return false;
    }
    
    public void reset()
    {
        try {
            count=0;                                // Remove all rectangles from consideration
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }
}
