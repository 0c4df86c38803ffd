/*
 * Keeps an ordered list of Range_Double intervals and tests whether a value falls in any of them;
 * add builds each interval from a min and max pair.
 */
package com.SoldeBex.Shared;

import java.util.ArrayList;

/**
 * This object stores a list of ranges.
 *
 */
public class Range_Double_List
{

    protected ArrayList<Range_Double> ranges = new ArrayList<Range_Double>();
    
    
    
    public boolean insideList( double p )
    {
	   int flag = GenericObjectListener.flowCheck();
        // True if the value lies inside any of the ranges
        try
        {
		   // Inactive ranges never match, because insideRange returns false for them.
		   for (Range_Double R : ranges) {
			  boolean b; try{b=R.insideRange( p );}catch(Exception e){throw wrapException(e);}
			  if( flag == 0 ) return b;
			  else if( b ) return true;
		   }
        }
        catch( Exception e ){ e.printStackTrace(); }
        return false;
    }
    
    
    
    public int size()
    {
        return ranges.size();
    }

    /**
     * Returns the range at pos, or prints the trace and returns null when pos is out of bounds.
     */
    public Range_Double get( int pos )
    {
        try{ return ranges.get( pos ); }
        catch( Exception e ) { e.printStackTrace(); }
        return null;
    }
    public void clear()
    {
        ranges.clear();
    }
    
    
    public void add( double min, double max )
    {
        // The first expandRange call activates the new range, so every stored range is active.
        Range_Double r = new Range_Double();
        r.expandRange( max );
        r.expandRange( min );
        ranges.add(r);
    }

	private static Exception wrapException(Exception cause) {
		return cause;
	}

}
