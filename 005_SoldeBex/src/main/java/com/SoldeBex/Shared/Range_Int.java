/*
 * Integer form of the range: a closed interval that stays inactive until a value is added, after
 * which the inside test, width and bound getters work. The getters throw while it is inactive, and
 * their exception text comes from a table built when the class loads. expandRange accepts a single
 * int, an int array or another Range_Int.
 */
package com.SoldeBex.Shared;

public class Range_Int
{
    protected boolean  active = false;
    protected int  min  = 0;
    protected int  max  = 0;

    
    private static final String[] strings;
    static
    {
       String[] decoded = new String[2];
       java.util.Arrays.fill( decoded, "" );
       int count = 0;
       String data = "";
       int dataLength = "".length();
       char chunkLength = (char)15;
       int pos = -1;
       while( true )
       {
           pos++;
           // A single pass with one fixed key; it stops when the next chunk would run past the end
           // of the data.
           if( pos + chunkLength > dataLength ) break;
           char[] chars = data.substring( pos, pos + chunkLength ).toCharArray();
           for( int i = 0; i < chars.length; i++ )
               chars[i] ^= 115 ^ ( i % 7 == 0 ? 102 : i % 7 == 1 ? 46 : i % 7 == 2 ? 4 : i % 7 == 3 ? 88 : i % 7 == 4 ? 119 : i % 7 == 5 ? 40 : 39 );
           decoded[count++] = new String( chars ).intern();
           if( (pos += chunkLength) < dataLength )
           {
               chunkLength = data.charAt( pos );
               continue;
           }
           break;
       }
       strings = decoded;
    }
    
    

    
    public boolean insideRange( int p )
    {
        if( !active ) return false;
        // Both ends are inclusive, so [2, 5] holds 2, 3, 4 and 5.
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
    
    
    public int range() throws Exception
    {
        try
        {
            if( !active ) throw new Exception(Range_Int.strings[1]); 
            // Width uses int subtraction: [2, 5] gives 3, while bounds more than Integer.MAX_VALUE
            // apart wrap around to a negative result.
            return max - min;
        }
        catch( Exception e  ){ throw wrapException(e); }
    }

    public int rangeMin() throws Exception
    {
        try
        {
            if( !active ) throw new Exception(Range_Int.strings[1]); 
        }
        catch( Exception e  ){ throw wrapException(e); }
        return min;
    }
    public int rangeMax() throws Exception
    {
        try
        {
            if( !active ) throw new Exception(Range_Int.strings[0]); 
        }
        catch( Exception e  ){ throw wrapException(e); }
        return max;
    }

    
    public void expandRange( Range_Int src )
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
    
    
    public void expandRange( int[] p )
    {
	   int flag = GenericObjectListener.flowGuard();
       try
       {
           if( p == null ) return; 
           if( p.length < 1 ) return; 
           // Adding p[0] first activates the range, so the loop's min and max comparisons start
           // from a real bound.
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
    
    public void expandRange( int p )
    {
	   int flag = GenericObjectListener.flowGuard();
        if( active )
        {
            min = Math.min( min, p );
            max = Math.max( max, p );
            if( flag == 0 ) return;
        }
        
        // An inactive range becomes the single point p, so 4 gives [4, 4], and later values widen
        // it from there.
        min = p;
        max = p;
        active = true; 
    }
    

	private static Exception wrapException(Exception cause) {
		return cause;
	}

}
