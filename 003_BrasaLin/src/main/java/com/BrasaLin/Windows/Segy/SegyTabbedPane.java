/*
 * Builds a two-tab pane over one Segy object and one Segy_Dictionary. The constructor hands the
 * same pair to a SegyHeaderTab and a SegyPreviewPanel and adds both as tabs. Tab titles come from
 * tabTitles, which the static block fills at class load through unpack and decode. Decoding XORs
 * each character with the seed combined with a key that repeats every seven positions, so the same
 * routine both encodes and decodes.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.JTabbedPane;


/**
	<code><b>SegyTabbedPane</b></code>
	
*/


public class SegyTabbedPane extends JTabbedPane {

	/*********************************************************************************************/
	/** variables **/
	/*****************/
	protected Segy			segy = new Segy();
	protected Segy_Dictionary		segyDictionary = new Segy_Dictionary();
	
	protected SegyHeaderTab		headerTab;
	protected SegyPreviewPanel		traceTab;
	

	/*********************************************************************************************/
	/** class statics **/
	/*********************/
	private static final String	tabTitles[] = new String[ 2 ];
	
	
	static {
	
		unpack( "", 17, 26, tabTitles, 0 );
		
	}
	
	
	/*********************************************************************************************/
	/** class constructors **/
	/***************************/
	public SegyTabbedPane() {
	
		try {
		
			// Both tabs receive the same segy and segyDictionary references. If the first
			// constructor throws, neither tab is added.
			headerTab = new SegyHeaderTab( this.segy, this.segyDictionary );
			traceTab = new SegyPreviewPanel( this.segy, this.segyDictionary );
		
			// Titles are taken in reverse table order: the header tab, shown first, uses entry 1,
			// and the preview uses entry 0.
			addTab( tabTitles[ 1 ], headerTab );
			addTab( tabTitles[ 0 ], traceTab );
			
		} catch( Exception ex ) {
		
			ExceptionMonitor.add( ex );
			
		}
		
	}
	
	
	/*********************************************************************************************/
	/** string table decoding **/
	/*****************************/
	
	// packed layout: first chunk has the given length, each later chunk is preceded by a length char
	private static int unpack( String packed, int chunkLength, int seed, String target[], int count ) {
	
		int		pos = 0;
		
		while ( true ) {
		
			// Each chunk is decoded into target[count], and the returned count is the next free
			// index, so a caller can keep filling from there.
			target[ count++ ] = decode( packed.substring( pos, pos + chunkLength ), seed );
			
			pos += chunkLength;
			
			if ( pos >= packed.length() ) {
				return count;
			}
			
			// The character after a chunk is read as the next chunk's length. For example, with
			// chunkLength 3, three characters followed by the char value 2 and two more characters
			// yield two entries.
			chunkLength = packed.charAt( pos++ );
			
		}
		
	}
	
	
	private static String decode( String text, int seed ) {
	
		char		chars[] = text.toCharArray();
		
		for ( int i = 0; i < chars.length; i++ ) {
		
			int		key;
			
			// The key cycles through seven values by position. Character 8 uses key 65, so with
			// seed 26 it is XORed with 65 ^ 26 = 91.
			switch ( i % 7 ) {
				case 0:
					key = 6;
					break;
				case 1:
					key = 65;
					break;
				case 2:
					key = 77;
					break;
				case 3:
					key = 40;
					break;
				case 4:
					key = 14;
					break;
				case 5:
					key = 68;
					break;
				default:
					key = 48;
					break;
			}
			
			chars[ i ] = (char) ( chars[ i ] ^ ( seed ^ key ) );
			
		}
		
		return new String( chars ).intern();
		
	}

}
