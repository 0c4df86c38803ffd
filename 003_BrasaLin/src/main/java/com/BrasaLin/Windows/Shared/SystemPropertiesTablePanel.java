/*
 * Shows the JVM's system properties as a sorted two-column table of names and values, and prints
 * the entries of one property to standard output. SystemPropertiesTableModel copies
 * System.getProperties into parallel keys and values lists once, in its constructor. While doing
 * so it records the values of the keys named by columnNames[1] and columnNames[3]. If the latter
 * is longer than five characters, both values go to Tools_Strings.tokenizer and each returned
 * entry is printed under the heading columnNames[5]. The panel installs the model and sizes its
 * two columns.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.table.AbstractTableModel;

/*****************************************************************************************************/
/**

	ScrollableTablePanel with SystemPropertiesTableModel
	SystemPropertiesTableModel derived from AbstractTableModel
		
	<code><b>SystemPropertiesTablePanel</b></code>
	
*/
/*****************************************************************************************************/


public class SystemPropertiesTablePanel extends ScrollableTablePanel {

	/*********************************************************************************************/
	/** SystemPropertiesTableModel **/
	/********************************/
	protected class SystemPropertiesTableModel extends AbstractTableModel {
	
		/**
		 * The lists are parallel: values.get(i) belongs to keys.get(i), because values are read in
		 * sorted key order.
		 */
		protected ArrayList< String >		keys, values;
	
		/*********************************************************************************************/
		/** class statics **/
		/*********************/
		private static final String		columnNames[] = new String[ 6 ];
		
		
		static {
		
			// One array holds the header texts at indices 0, 2 and 4 and the lookup keys and
			// heading at 1, 3 and 5. Slots not reached by unpack stay empty strings.
			java.util.Arrays.fill(columnNames, "");
			// The first call fills from index 0 and returns how many slots it wrote, and the
			// second starts there. If the first writes four entries, the second begins at index 4
			// with its own seed.
			int		count = unpack( "", 13, 126, columnNames, 0 );
			
			unpack( "", 5, 72, columnNames, count );
			
		}
		
		
		/*********************************************************************************************/
		/** class constructors **/
		/***************************/
		public SystemPropertiesTableModel() {
		
			super();
			
			String				classPathString = "";
			String				values_classPath = "";
			// Only null or non-null matters here. Null loads every property; non-null loads just
			// the first key and value and stops printing after one entry.
			int				columnWidths[] = ScrollableTablePanel.getColumnWidths();
			
			keys = new ArrayList< String >();
			values = new ArrayList< String >();
			
			try {
			
				Properties			properties = System.getProperties();
				Iterator< Object >		keyIterator = properties.keySet().iterator();
			
				while ( true ) {
				
					if ( keyIterator.hasNext() ) {
					
						// Properties keys are Objects, so each is converted with toString.
						keys.add( keyIterator.next().toString() );
						
						if ( columnWidths != null ) {
							break;
						}
						if ( columnWidths == null  ) {
							continue;
						}
						
					}
					
					Collections.sort( keys );
					
					break;
				
				}
				
				for ( String key: keys ) {
				
					// getProperty returns null when a value is not a String, so values can hold
					// null for such a key.
					String	value = properties.getProperty( key );
					
					values.add( value );
					
					try {
					
						// Keys match case-insensitively. If more than one key matches, the last
						// one in sorted order wins.
						boolean 	classPathFlag = key.equalsIgnoreCase( columnNames[ 1 ] );
						
						// This break leaves the for loop, not just the try block, so with a
						// non-null width array neither match is recorded.
						if ( columnWidths != null ) {
							break;
						}
						if ( classPathFlag ) {
							values_classPath = value;
						}
						if ( key.equalsIgnoreCase( columnNames[ 3 ] ) ) {
							classPathString = value;
						}
						
					} catch( Exception ex ) {
					
						ex.printStackTrace();
						
					}
					
					if ( columnWidths == null ) {
						continue;
					}
					
					break;
				
				}
				
				// The printout runs only when the value found for columnNames[3] is longer than
				// five characters. With no match it stays empty and nothing is printed.
				if ( classPathString.length() > 5 ) {
				
					ArrayList< String >		classPathList = Tools_Strings.tokenizer(
						classPathString, values_classPath, false
					);
				
					// The output is a heading line, then one line per entry from the tokenizer,
					// then a blank line.
					System.out.println( columnNames[ 5 ] );
					
					for ( String classpath: classPathList ) {

						System.out.println( classpath );
						
						if ( columnWidths != null ) {
							// Returning here ends the constructor after one printed entry and
							// skips the blank line.
							return;
						}
		
					}
					
					System.out.println( " " );
					
				}
				
			} catch( Exception ex ) {
			
				// Failures are printed. The keys and values collected so far remain for the table.
				ex.printStackTrace();
				
			}
			
		}
		
		
		/*********************************************************************************************/
		/** required table overrides **/
		/*******************************/
		@Override
		public int getRowCount() {
			return keys.size();
		}
		
		
		@Override
		public int getColumnCount() {
			return 2;
		}
		
		
		@Override
		public Object getValueAt( int row, int col ) {
		
			try {
			
				// As in the environment table, out-of-range rows give an empty string and unknown
				// columns a single space.
				if ( ( row < 0 ) || ( row >= keys.size() ) ) {
					return "";
				}
			
				if ( col == 0 ) {
					return keys.get( row );
					
				} else if ( col == 1 ) {
					return values.get( row );
				
				}
				
			} catch( Exception ex ) {
			
				ExceptionMonitor.add( ex );
				
			}
			
			return " ";
			
		}
		
		
		@Override
		public String getColumnName( int col ) {
		
			try {
			
				// Column 0 takes entry 0 and column 1 takes entry 2; any other index gets entry 4.
				if ( col == 0 ) {
				
					return columnNames[ 0 ];
					
				} else if ( col == 1 ) {
					return columnNames[ 2 ];
					
				}
				
			} catch( Exception ex ) {
			
				ExceptionMonitor.add( ex );
				
			}
			
			return columnNames[ 4 ];
			
		}
		
		
		/*********************************************************************************************/
		/** string table decoding **/
		/*****************************/
		
		// packed layout: first chunk has the given length, each later chunk is preceded by a length char
		private static int unpack( String packed, int chunkLength, int seed, String target[], int count ) {
		
			int		pos = 0;
			
			while ( true ) {
			
				if (pos + chunkLength > packed.length()) return count;
				target[ count++ ] = decode( packed.substring( pos, pos + chunkLength ), seed );
				
				pos += chunkLength;
				
				if ( pos >= packed.length() ) {
					return count;
				}
				
				chunkLength = packed.charAt( pos++ );
				
			}
			
		}
		
		
		private static String decode( String text, int seed ) {
		
			char		chars[] = text.toCharArray();
			
			for ( int i = 0; i < chars.length; i++ ) {
			
				int		key;
				
				// For seed 126 the mask at position 0 is 118 ^ 126 = 8; for seed 72 it is 118 ^ 72
				// = 62.
				switch ( i % 7 ) {
					case 0:
						key = 118;
						break;
					case 1:
						key = 53;
						break;
					case 2:
						key = 30;
						break;
					case 3:
						key = 107;
						break;
					case 4:
						key = 86;
						break;
					case 5:
						key = 58;
						break;
					default:
						key = 23;
						break;
				}
				
				chars[ i ] = (char) ( chars[ i ] ^ ( seed ^ key ) );
				
			}
			
			return new String( chars ).intern();
			
		}
		
		
	}
	
	
	/*********************************************************************************************/
	/** class constructors **/
	/***************************/
	public SystemPropertiesTablePanel() {
	
		try {
		
			// The model goes in before the widths, because setColumnWidth skips indices the column
			// model does not yet have.
			table.setModel( new SystemPropertiesTableModel() );
		
			setColumnWidth( 0, 400 );
			setColumnWidth( 1, 800 );
			
		} catch( Exception ex ) {
		
			ExceptionMonitor.add( ex );
			
		}
		
	}

}
