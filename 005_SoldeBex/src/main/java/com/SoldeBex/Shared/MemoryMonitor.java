/*
 * Reports JVM memory use from two sources: the platform MemoryMXBean for heap and non-heap pools,
 * and the Runtime object for total, free and max memory. singleton() creates one shared instance
 * lazily, and the constructor captures both sources for every later query. The used_* methods
 * return raw byte counts. The print_* methods write one line per figure to standard output, each
 * prefixed by the caller's text and scaled to megabytes. Each method catches its own exceptions
 * and prints the trace instead of failing.
 */
package com.SoldeBex.Shared;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;

public class MemoryMonitor
{
   Runtime runtime;
   MemoryMXBean memoryBean;

   protected static MemoryMonitor instance;

   protected MemoryMonitor()
   {
	   try {   
	       runtime = Runtime.getRuntime();
	       memoryBean = ManagementFactory.getMemoryMXBean();
	   } catch (Exception e) {e.printStackTrace();}
   }

   /**
    * The first call builds the instance and later calls return that same object; null comes back
    * only if an exception escapes the creation.
    */
   public static MemoryMonitor singleton()
   {
       try {   
           try{ if( instance == null ) instance = new MemoryMonitor(); }catch(Exception e){throw wrapException(e);}
           return instance;
       } catch (Exception e) {e.printStackTrace();}
       return null;
   }

   public long used_bean()
   {
       try {   
           // Heap bytes in use, as reported by the memory bean; returns 0 if the bean is unset or
           // the call throws.
           return memoryBean.getHeapMemoryUsage().getUsed();
       } catch (Exception e) {e.printStackTrace();}
       return 0;
   }

   public long used_runtime()
   {
       try {   
           // Used memory is what the JVM currently holds minus its free part, so 256 MB held with
           // 96 MB free gives 160 MB used; all figures are bytes.
           long current = runtime.totalMemory();
           long free = runtime.freeMemory();
           
           long used = current - free;
           
           
           return used;
       } catch (Exception e) {e.printStackTrace();}
       return 0;
   }


   public void print_bean( String prefix )
   {
	   
	   try {
	       // Figures are divided by 1048576 (1024 × 1024) with integer division, so they print as
	       // whole megabytes rounded down; 3,000,000 bytes prints as 2.
	       MemoryUsage memoryUsage_heap = memoryBean.getHeapMemoryUsage();
	       System.out.println( prefix + strings[11]);
	       System.out.println( prefix + strings[7] + (memoryUsage_heap.getInit() / 1048576) + strings[4]);
	       System.out.println( prefix + strings[5] + (memoryUsage_heap.getUsed() / 1048576) + strings[16]);
	       System.out.println( prefix + strings[1] + (memoryUsage_heap.getCommitted() / 1048576) + strings[16]);
	       System.out.println( prefix + strings[8] + (memoryUsage_heap.getMax() / 1048576) + strings[16]);
	
	       MemoryUsage memoryUsage_nonheap = memoryBean.getNonHeapMemoryUsage();
	       try {System.out.println( prefix + strings[0]);}catch(Exception e){throw wrapException(e);}
	       System.out.println( prefix + strings[15] + (memoryUsage_nonheap.getInit() / 1048576) + strings[16]);
	       System.out.println( prefix + strings[13] + (memoryUsage_nonheap.getUsed() / 1048576) + strings[16]);
	       System.out.println( prefix + strings[17] + (memoryUsage_nonheap.getCommitted() / 1048576) + strings[16]);
	       // The non-heap maximum is -1 when undefined, so that case prints a fixed text instead
	       // of a negative size.
	       System.out.println( prefix + strings[6] + (memoryUsage_nonheap.getMax() == -1 ? strings[14] : (memoryUsage_nonheap.getMax() / 1048576) + strings[16]));
	   
   } catch (Exception e) {e.printStackTrace();}
   
   }


   public void print_runtime( String prefix )
   {
	   
	   try {
	       // maxMemory is the limit the JVM may grow to, while totalMemory is what it holds now
	       // and can rise toward that limit.
	       long maxMemory = runtime.maxMemory();
	       long current  = runtime.totalMemory();
	       long free  = runtime.freeMemory();
	       
	       long used = current - free;
	       
	       System.out.println(prefix + strings[2]);
           System.out.println(prefix + strings[10] + (maxMemory/1048576 ) + strings[16]);
	       System.out.println(prefix + strings[3] + (current/1048576 ) + strings[16]);
	       System.out.println(prefix + strings[9] + (free/1048576 ) + strings[16]);
	       System.out.println(prefix + strings[12] + (used/1048576 ) + strings[16]);
	       
	} catch (Exception e) {e.printStackTrace();}
   }

	/**
	 * Returns its argument unchanged, so each rethrow passes on the original exception.
	 */
	private static Exception wrapException(Exception cause) {
		return cause;
	}

   private static final String[] strings;
   static
   {
       // Fills the table in order by cutting chunks from the data: the first chunk's length is set
       // here and each later length comes from the character after the previous chunk. Each
       // character is transformed with the pass key and its position mod 7, and a chunk that would
       // run past the end stops the pass.
       String[] decoded = new String[18];
       java.util.Arrays.fill( decoded, "" );
       int count = 0;
       String data = "";
       int dataLength = "".length();
       char chunkLength = (char)19;
       int pos = -1;
       int key = 46;
       boolean secondPart = false;
       while( true )
       {
           pos++;
           if( pos + chunkLength > dataLength ) break;
           char[] chars = data.substring( pos, pos + chunkLength ).toCharArray();
           for( int i = 0; i < chars.length; i++ )
               chars[i] ^= key ^ ( i % 7 == 0 ? 95 : i % 7 == 1 ? 78 : i % 7 == 2 ? 90 : i % 7 == 3 ? 15 : i % 7 == 4 ? 52 : i % 7 == 5 ? 26 : 11 );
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
           chunkLength = (char)3;
           pos = -1;
           key = 102;
       }
       strings = decoded;
       instance = null;
   }

}
