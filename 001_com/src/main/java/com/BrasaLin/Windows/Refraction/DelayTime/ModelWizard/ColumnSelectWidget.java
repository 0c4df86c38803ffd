/*
 * A wizard page that lets the user pick which column feeds a delay time model and shows a one-line
 * summary of that choice. refresh rebuilds the combo box: a default entry first, then three
 * entries per column set, and it preselects the entry whose column matches columnName. Each combo
 * change runs updateSummary, which first calls saveValues to write the selection into the shared
 * DelayTimeModel as flags and a set number, then picks the label text from those flags. Call
 * setColumnName before refresh for the preselection to take effect.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.ColumnLogger;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/** A widget for allowing selection of a set of columns in the table as input for a delay time algorithm. */
public class ColumnSelectWidget extends LinearLayoutWidget implements ItemListener, WizardPage
{
	/**
	 * Model shared with the rest of the wizard; saveValues writes into it and updateSummary reads
	 * it back.
	 */
	protected DelayTimeModel    delayTime;
	protected JComboBox<String> columnCombo    = new JComboBox<>();
	/**
	 * Starts true so item events fired while the widget is built are ignored; refresh sets it to
	 * false once the items are in place.
	 */
	protected boolean           ignoreEvents   = true;
	protected JLabel            summaryLabel   = new JLabel();
	/**
	 * Column to preselect, compared case-insensitively; kept non-null by setColumnName.
	 */
	protected String            columnName     = "";
	        
	private static final String[] uiStrings;

	// Decodes the obfuscated UI string table.
	static
	{
		String[] strings = new String[ 10 ];
		java.util.Arrays.fill(strings, "");
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkLength = '\u0018';
		int position = -1;
		// Each chunk of chunkLength characters is XOR'd with the key and a mask chosen by
		// character index modulo 7, then stored in the next slot; the character after the chunk
		// gives the next chunk's length.
		decode: while ( true )
		{
			int key = 58;
			position++;
			String chunk = (position + chunkLength <= encoded.length() ? encoded.substring( position, position + chunkLength ) : "");
			int pass = -1;
			while ( true )
			{
				int mode = pass;
				int modeCopy = pass;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				char[] buffer = chars;
				int keyCopy = key;
				int charIndex = 0;
				while ( true )
				{
					int limit = charCount;
					char[] bufferAlias = buffer;
					int keyAlias = keyCopy;
					charCount = limit;
					if ( limit <= charIndex )
					{
						String decodedString = new String( buffer ).intern();
						int limitCopy = charCount;
						switch ( mode )
						{
							case 0:
								strings[ count++ ] = decodedString;
								if ( ( position += chunkLength ) < encodedLength )
								{
									chunkLength = encoded.charAt( position );
									break;
								}
								uiStrings = strings;
								break decode;
							default:
								strings[ count++ ] = decodedString;
								if ( ( position += chunkLength ) < encodedLength )
								{
									chunkLength = encoded.charAt( position );
									continue decode;
								}
								encoded = "";
								encodedLength = "".length();
								chunkLength = '\u0010';
								position = -1;
								break;
						}
						key = 3;
						position++;
						chunk = (position + chunkLength <= encoded.length() ? encoded.substring( position, position + chunkLength ) : "");
						pass = 0;
						break;
					}
					char[] target = buffer;
					int currentKey = keyCopy;
					int targetIndex = charIndex;
					char original = target[ targetIndex ];
					int mask;
					switch ( charIndex % 7 )
					{
						case 0:
							mask = 51;
							break;
						case 1:
							mask = 78;
							break;
						case 2:
							mask = 42;
							break;
						case 3:
							mask = 5;
							break;
						case 4:
							mask = 58;
							break;
						case 5:
							mask = 64;
							break;
						default:
							mask = 112;
							break;
					}
					target[ targetIndex ] = ( char ) ( original ^ ( currentKey ^ mask ) );
					charIndex++;
				}
			}
		}
	}
	
	public ColumnSelectWidget( DelayTimeModel algorithm )
	{
		super( Direction.Vertical, 3, null );
		
		try
		{
			delayTime = algorithm;
			
			createGapLabel( 10 );

			{
			LinearLayoutWidget subWidget = createLinearLayoutWidget( Direction.Horizontal, 3, null, 0 );
			
			subWidget.addComponent( new JLabel( uiStrings[ 8 ] ), 0 );
			subWidget.addComponent( columnCombo, 10 );
			
			columnCombo.addItemListener( this );
			}
			
			createGapLabel( 10 );
			
		    addComponent( summaryLabel, 0 );
		    
			// Fills the combo box before the summary is computed, so saveValues reads a real
			// selection.
			refresh();
			
			columnCombo.addItemListener( this );
			addStretch( 10 );
			
			updateSummary();
		}
		catch ( Exception error ){ ExceptionMonitor.add( error ); }
	}
		
	@Override
	public void refresh()
	{
		try
		{
		    // removeAllItems, addItem and setSelectedIndex all fire item events; without this flag
		    // each one would call saveValues partway through the rebuild.
		    ignoreEvents = true;
		    
		    columnCombo.removeAllItems();
		    columnCombo.addItem( uiStrings[ 9 ] );
		    columnCombo.setSelectedIndex( 0 );
		    
		    // Set entries are offered only when the velocity column for set 0 exists; otherwise
		    // the combo holds just the default entry.
		    if ( ColumnLogger.columnExists( Pecos.getColNameVel( 0 ), true, true ) )
		    {
		    	// Entries per set are ordered velocity, elevation, delay time, which is the order
		    	// saveValues decodes with index modulo 3.
		    	for( int index = 1; index <= delayTime.columnSetCount; index++ )
		    	{
		    		columnCombo.addItem( String.format( uiStrings[ 4 ], index ) );
		    		columnCombo.addItem( String.format( uiStrings[ 2 ], index ) );
		    		columnCombo.addItem( String.format( uiStrings[ 0 ], index ) );
		    	}
		    	
		    	// Selected index is 1 + 3 × (set − 1) plus 0, 1 or 2 for velocity, elevation or
		    	// delay time; for example, set 2 elevation gives 2 + 3 = 5. A later match
		    	// overrides an earlier one, and with no match the default entry stays selected.
		    	for( int index = 1; index <= delayTime.columnSetCount; index++ )
		    	{
		    		if ( columnName.equalsIgnoreCase( Pecos.getColNameVel( index ) ) )
		    		{
		    			columnCombo.setSelectedIndex( 1 + ( 3 * ( index - 1 ) ) );
		    		}
		    		
		    		if ( columnName.equalsIgnoreCase( Pecos.getColNameElev( index ) ) )
		    		{
		    			columnCombo.setSelectedIndex( 2 + ( 3 * ( index - 1 ) ) );
		    		}
		    		
		    		if ( columnName.equalsIgnoreCase( Pecos.getColNameDT( index ) ) )
		    		{
		    			columnCombo.setSelectedIndex( 3 + ( 3 * ( index - 1 ) ) );
		    		}
		    	}
		    }
		    
            ignoreEvents = false;
            
		    updateSummary();
		}
		catch( Exception error )
		{
			ExceptionMonitor.add( error );
		}
	}
	
	protected void updateSummary()
    {
    	try
		{
    		// Reads the current selection into the model first, so the flags tested below match
    		// the combo box.
    		saveValues();
    		
    		String summaryMessage = uiStrings[ 5 ];
    		
    		if ( delayTime.useElevation )
    		{
    			summaryMessage = uiStrings[ 6 ];
    		}
    		
    		if ( delayTime.useDelayTime )
    		{
    			summaryMessage = uiStrings[ 7 ];
    		}
    		
    		// Checked last, so velocity wins over delay time, which wins over elevation; the
    		// default entry gives velocity with set number 0 and shows the message at index 3,
    		// while a velocity set entry shows the one at index 1.
    		if ( delayTime.useVelocity )
    		{
    			summaryMessage = uiStrings[ 3 ];
    			
    			if ( delayTime.columnNumber >= 1 )
    				summaryMessage = uiStrings[ 1 ];
    		}
    		
		    summaryLabel.setText( summaryMessage );
        }
    	catch ( Exception error ){ ExceptionMonitor.add( error ); }
    }
	
	/** Sets the name of the column whose entry is preselected when the items are rebuilt.
	 * 
	 * @param name Name of the column; null is treated as empty.
	 */
	public void setColumnName( String name )
	{
		try
		{
			columnName = name;
			if ( columnName == null )
				columnName = "";
		}
		catch ( Exception error )
		{
			ExceptionMonitor.add( error );
		}
	}
	

	@Override
	public void itemStateChanged( ItemEvent e )
    {
		 try
		 {
		     // Skips events raised while refresh is rebuilding the items.
		     if ( ignoreEvents )
		         return;

		     updateSummary();
		 }
		 catch ( Exception error ){ ExceptionMonitor.add( error ); }
    }
    
	/**
	 * Returns no listener.
	 */
	@Override public GenericObjectListener getListener() { return null; }
	
	/** @return True, the widget is always valid. */
	@Override
	public boolean isComplete(){ return true; }

	/** Makes the user choices from the UI the model for computation. */
	@Override
	public void saveValues()
	{
		try
		{
			// Stores the displayed text of the selected entry.
			delayTime.selectedColumnLabel = ( String ) columnCombo.getSelectedItem();
			
			// All three flags are cleared first so exactly one ends up true.
			delayTime.useDelayTime = false;
			
			delayTime.useVelocity = false;
			delayTime.useElevation = false;
			
			// Index 0 is the default entry, and each later entry is one slot of a three-entry
			// group.
			int index = columnCombo.getSelectedIndex();
			
			if ( index >= 1 )
			{
				// Shifts to a zero-based slot; for example, index 5 becomes 4, 4 % 3 = 1 selects
				// elevation, and 1 + 4 / 3 = 2 is the set number.
				index--;
				
				delayTime.useVelocity = ( index % 3 == 0 );
				delayTime.useElevation = ( index % 3 == 1 );
				delayTime.useDelayTime = ( index % 3 == 2 );

				delayTime.columnNumber = 1 + ( index / 3 );
			}
			else
			{
				// The default entry, or no selection at all (index −1), falls back to velocity
				// with set number 0.
				delayTime.useVelocity = true;
				delayTime.columnNumber = 0;;
			}
		}
		catch ( Exception error ){ ExceptionMonitor.add( error ); }
	}

	/**
	 * Nothing to clear; the page keeps no state beyond the combo box.
	 */
	@Override
	public void reset(){}
}
