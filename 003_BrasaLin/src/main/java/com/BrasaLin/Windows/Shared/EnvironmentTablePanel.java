/*
 * Shows the process environment variables as a sorted two-column table of names and values.
 * EnvironmentTableModel copies System.getenv into parallel keys and values lists once, in its
 * constructor, and answers the table's queries from those lists. The panel installs the model and
 * then sizes the two columns. Header texts come from columnNames, filled at class load by unpack
 * and decode. How many entries are copied depends on whether the static width array in
 * ScrollableTablePanel is null.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/*****************************************************************************************************/
/**

	ScrollableTablePanel with EnvironmentTableModel
	EnvironmentTableModel derived from AbstractTableModel
		
	<code><b>EnvironmentTablePanel</b></code>
	
*/
/*****************************************************************************************************/


public class EnvironmentTablePanel extends ScrollableTablePanel {

	/*********************************************************************************************/
	/** EnvironmentTableModel **/
	/****************************/
	protected class EnvironmentTableModel extends AbstractTableModel {
	
		/**
		 * The lists are parallel: values.get(i) holds the value of the variable named keys.get(i),
		 * because values are read in the final order of keys.
		 */
		protected ArrayList< String >		keys, values;
	
		/*********************************************************************************************/
		/** class statics **/
		/*********************/
		private static final String		columnNames[] = new String[ 3 ];
		
		
		static {
		
			// Pre-filling with empty strings means any slot unpack does not reach holds an empty
			// string rather than null.
			java.util.Arrays.fill(columnNames, "");
			unpack( "", 5, 100, columnNames, 0 );
			
		}
	
	
		/*********************************************************************************************/
		/** class constructors **/
		/***************************/
		public EnvironmentTableModel() {
		
			// Only whether this shared array is null is used here. Null means every variable is
			// loaded; non-null means just the first.
			int			columnWidths[] = ScrollableTablePanel.getColumnWidths();
			
			keys = new ArrayList< String >();
			values = new ArrayList< String >();
			
			try {
			
				Map< String, String >		env = System.getenv();
				Iterator< String >		keyIterator = env.keySet().iterator();
				
				while ( true ) {
				
					if ( keyIterator.hasNext() ) {
					
						// With a non-null width array the loop stops after this first key and
						// skips the sort. With null it continues until the iterator is exhausted.
						keys.add( keyIterator.next() );
						
						if ( columnWidths != null ) {
							break;
						}
						if ( columnWidths == null  ) {
							continue;
						}
						
					}
					
					// Sorting before any value is read keeps the two lists aligned by index.
					Collections.sort( keys );
					
					break;
				
				}
				
				for ( String key: keys ) {
				
					// Values are looked up per sorted key, so each row pairs a name with its own
					// value.
					values.add( env.get( key ) );
					
					if ( columnWidths != null ) {
						break;
					}
					if ( columnWidths == null  ) {
						continue;
					}
					if ( columnWidths == null  ) {
						continue;
					}
					if ( columnWidths != null ) {
						break;
					}
				
				}
				
			} catch( Exception ex ) {
			
				// A failure keeps whatever was collected so far and is printed, not sent to
				// ExceptionMonitor.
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
			
				// Rows outside the list give an empty string. A column other than 0 or 1 falls
				// through to the single space below.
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
			
				// Column 0 takes entry 2 and column 1 takes entry 1; any other index gets entry 0.
				if ( col == 0 ) {
				
					return columnNames[ 2 ];
					
				} else if ( col == 1 ) {
					return columnNames[ 1 ];
					
				}
				
			} catch( Exception ex ) {
			
				ExceptionMonitor.add( ex );
				
			}
			
			return columnNames[ 0 ];
			
		}
		
		
		/*********************************************************************************************/
		/** string table decoding **/
		/*****************************/
		
		// packed layout: first chunk has the given length, each later chunk is preceded by a length char
		private static int unpack( String packed, int chunkLength, int seed, String target[], int count ) {
		
			int		pos = 0;
			
			while ( true ) {
			
				// This guard returns without writing when fewer characters remain than the next
				// chunk needs, so a short packed text leaves the remaining slots as they were.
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
				
				// This uses the same scheme as the other tables with its own key cycle. For seed
				// 100 at position 0 the mask is 41 ^ 100 = 77.
				switch ( i % 7 ) {
					case 0:
						key = 41;
						break;
					case 1:
						key = 29;
						break;
					case 2:
						key = 34;
						break;
					case 3:
						key = 125;
						break;
					case 4:
						key = 37;
						break;
					case 5:
						key = 94;
						break;
					default:
						key = 10;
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
	public EnvironmentTablePanel() {
	
		try {
		
			// The model must go in first: setColumnWidth ignores indices beyond the column model,
			// which only gains its two columns from the model.
			table.setModel( new EnvironmentTableModel() );
		
			setColumnWidth( 0, 400 );
			setColumnWidth( 1, 800 );
			
		} catch( Exception ex ) {
		
			ExceptionMonitor.add( ex );
			
		}
		
	}

}
