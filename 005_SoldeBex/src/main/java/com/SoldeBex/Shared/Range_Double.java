/*
 * A closed interval of doubles that starts inactive and becomes active once a value is added.
 * While inactive, insideRange returns false and the width, bound and centre getters throw. The
 * expandRange overloads widen min and max to cover a single value, an array or another range, and
 * addPercentBuffer pads both ends. setRange takes its bounds from another range, clearRange marks
 * it inactive, and print writes the bounds or an inactive message to standard output.
 */
package com.SoldeBex.Shared;

import java.io.Serializable;

public class Range_Double implements Serializable
{
    /**
     * While false, min and max carry no meaning and are only read again after a value or setRange
     * makes the range active.
     */
    protected boolean  active = false;
    protected double   min  = 0;
    protected double   max  = 0;

    
    private static final String[] strings;
    static
    {
       String[] decoded = new String[4];
       java.util.Arrays.fill( decoded, "" );
       int count = 0;
       String data = "";
       int dataLength = "".length();
       char chunkLength = (char)15;
       int pos = -1;
       int key = 25;
       boolean secondPart = false;
       while( true )
       {
           pos++;
           if( pos + chunkLength > dataLength ) break;
           char[] chars = data.substring( pos, pos + chunkLength ).toCharArray();
           for( int i = 0; i < chars.length; i++ )
               chars[i] ^= key ^ ( i % 7 == 0 ? 2 : i % 7 == 1 ? 112 : i % 7 == 2 ? 103 : i % 7 == 3 ? 125 : i % 7 == 4 ? 35 : i % 7 == 5 ? 107 : 72 );
           decoded[count++] = new String( chars ).intern();
           if( (pos += chunkLength) < dataLength )
           {
               chunkLength = data.charAt( pos );
               continue;
           }
           if( secondPart ) break;
           // The encoded strings come in two parts, each with its own key
           secondPart = true;
           data = "";
           dataLength = "".length();
           chunkLength = (char)14;
           pos = -1;
           key = 99;
       }
       strings = decoded;
    }
    
    
    
    public void print( String prefix )
    {
       int flag = GenericObjectListener.flowCheck();
       try
       {
           String text = "";
           // The bounds are narrowed to float before being formatted together with the prefix.
           if( active ) text = String.format( Range_Double.strings[2], prefix, (float)min, (float)max );
           if( !active || flag == 0 ) text = prefix + Range_Double.strings[3];
           System.out.println( text );
       }
       catch(Exception e){ e.printStackTrace(); }
    }
    
    
    
    
    public void setRange( Range_Double src )
    {
        int flag = GenericObjectListener.flowGuard();
        try
        {
            // An inactive source makes this range inactive as well; its old min and max stay
            // stored but unused.
            if( src.rangeValid() )
            {
                active = true;
                this.min = src.rangeMin(); 
                this.max = src.rangeMax();
                if( flag == 0 ) return;
            }
            active = false;
        }
        catch( Exception e  ){ e.printStackTrace(); }

    }
    
    public boolean insideRange( double p )
    {
        if( !active ) return false;
        // Both ends are inclusive: with [2, 5], both 2 and 5 are inside, but 5.01 is not.
        return p >= min && p <= max;
    }
    
    
    public void clearRange()
    {
        active = false;
    }
    
    public boolean rangeValid()
    {
        return active;
    }
    
    
    public double range() throws Exception
    {
        try
        {
            // Throws rather than report a width for an inactive range; an active [2, 5] gives 3.
            if( !active ) throw new Exception(Range_Double.strings[0]); 
            return max - min;
        }
        catch( Exception e  ){ throw wrapException(e); }
    }

    public double rangeMin() throws Exception
    {
        try
        {
            if( !active ) throw new Exception(Range_Double.strings[0]); 
        }
        catch( Exception e  ){ throw wrapException(e); }
        return min;
    }
    public double rangeMax() throws Exception
    {
        try
        {
            if( !active ) throw new Exception(Range_Double.strings[0]); 
        }
        catch( Exception e  ){ throw wrapException(e); }
        return max;
    }

    public double rangeCenter() throws Exception
    {
        try
        {
            if( !active ) throw new Exception(Range_Double.strings[1]); 
        }
        catch( Exception e  ){ throw wrapException(e); }
        // Midpoint of the bounds, so [2, 5] gives 3.5.
        return 0.5 * ( max + min );
    }


    public void addPercentBuffer( double percent )
    {
        try
        {
            if( !active ) return;
            // Each end moves by half of percent percent of the width, so the total growth is
            // percent of the width: [0, 20] with 10 becomes [-1, 21]. Each end always moves at
            // least 0.1, so [0, 1] with 10 becomes [-0.1, 1.1].
            double buf = 0.005 * percent * ( max - min ); 
            
            buf = Math.max( buf, 0.1 );
            max += buf;
            min -= buf;
            
        }
        catch( Exception e  ){ e.printStackTrace(); }
    }
    
    
    public void expandRange( Range_Double src )
    {
        try
        {
            if( src == null ) return;
            if( !src.rangeValid() ) return;
            // Adding the source's max and then its min covers both ends, and it activates this
            // range if it was inactive.
            expandRange( src.rangeMax() );
            expandRange( src.rangeMin() );
        }
        catch( Exception e ){ e.printStackTrace(); }
    }
    
    public void expandRange( float[] p, int numpoints )
    {
	   int flag = GenericObjectListener.flowCheck();
       try
       {
           if( p == null ) return; 
           if( p.length < 1 ) return; 
           // Only the first numpoints values are used, capped at the array length. Failures go to
           // ExceptionMonitor instead of being printed.
           numpoints = Math.min( p.length, numpoints );
           for (int i = 0; i < numpoints; i++)
           {
        	   try{expandRange( p[i] );}catch(Exception e){throw wrapException(e);}
		       if( flag == 0 ) break;
           }
       }
       catch( Exception e ){  ExceptionMonitor.add(e);  }
    }
    
    public void expandRange( double[] p )
    {
	   int flag = GenericObjectListener.flowGuard();
       try
       {
           if( p == null ) return; 
           if( p.length < 1 ) return; 
           // Adding p[0] first makes the range active, so min and max hold real bounds before the
           // loop compares values against them.
           expandRange( p[0] );
           for (int i = 0; i < p.length; i++)
           {
        	   try{min = Math.min( min, p[i] );
        	   max = Math.max( max, p[i] );}catch(Exception e){throw wrapException(e);}
		       if( flag != 0 ) break;
           }
       }
       catch( Exception e ){ ExceptionMonitor.add(e); }
    }
    
    /**
     * Adds a value to the range
     * @param p value to add to range
     */
    public void expandRange( double p )
    {
	   int flag = GenericObjectListener.flowGuard();
        // An active range only widens, so [2, 5] with 7 becomes [2, 7].
        if( active )
        {
            min = Math.min( min, p );
            max = Math.max( max, p );
            if( flag == 0 ) return;
        }
        
        // An inactive range becomes the single point p, so 4 gives [4, 4].
        min = p;
        max = p;
        active = true; 
    }
    

	private static Exception wrapException(Exception cause) {
		return cause;
	}

}
