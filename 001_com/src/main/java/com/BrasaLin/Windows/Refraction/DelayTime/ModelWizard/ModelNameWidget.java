/*
 * A wizard page where the user types a model name and sees immediately whether it is acceptable.
 * The text field's document listener runs validateInput on every insert, removal or attribute
 * change, and validateInput rewrites the status label in red or blue and returns the result.
 * isComplete delegates to validateInput, so the wizard can only treat the page as finished while
 * the name passes. saveValues and reset are empty, so the typed name stays in the text field only.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ModelNameWidget extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage, DocumentListener
{    
	/**
	 * The static initializer fills the table when the class is initialised, before any instance
	 * initializer reads it; the constructor replaces this field.
	 */
	protected JTextField   textField     = new JTextField( validationMessages[ 5 ] );
	protected JLabel       statusLabel   = new JLabel( "" );
	protected Color        warnColor     = new Color( 150, 150, 0 );
	
	private static final String  validationMessages[];

	// Decodes the obfuscated message table.
	static
	{
		String[] strings = new String[ 6 ];
		java.util.Arrays.fill(strings, "");
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkLength = ')';
		int position = -1;
		// Each chunk of chunkLength characters is XOR'd with the key and a mask chosen by
		// character index modulo 7, then stored in the next slot; the character after the chunk
		// sets the next chunk's length.
		decode: while ( true )
		{
			int key = 127;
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
								validationMessages = strings;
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
								chunkLength = '\r';
								position = -1;
								break;
						}
						key = 4;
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
							mask = 24;
							break;
						case 1:
							mask = 56;
							break;
						case 2:
							mask = 83;
							break;
						case 3:
							mask = 34;
							break;
						case 4:
							mask = 21;
							break;
						case 5:
							mask = 75;
							break;
						default:
							mask = 22;
							break;
					}
					target[ targetIndex ] = ( char ) ( original ^ ( currentKey ^ mask ) );
					charIndex++;
				}
			}
		}
	}
	
	public ModelNameWidget()
	{
		super( Direction.Vertical, 3, null );
		
		try
		{
			// The listener is attached to the field returned here, the one actually shown, so
			// every edit triggers validation.
			textField = createSubTextField( validationMessages[ 2 ], validationMessages[ 3 ], null );
			
			textField.getDocument().addDocumentListener( this );
			
			addComponent( statusLabel, 0 );
			
			addStretch( 10 );
			
			// Shows the status for the initial text before the user types anything.
			validateInput();
		}
		catch( Exception error )
		{
			ExceptionMonitor.add( error );
		}
	}
	
	/** Refreshes the page by re-validating the current input. */
	@Override
	public void refresh()
	{
		try
		{
			validateInput();
		}
		catch( Exception error )
		{
			ExceptionMonitor.add( error );
		}
	}
	
	/**
	 * Only the document listener reacts to input; action and item events are ignored.
	 */
	@Override
	public void actionPerformed( ActionEvent e ){}
	@Override
    public void itemStateChanged( ItemEvent e ){}
	@Override
	public GenericObjectListener getListener(){return null;}
	/**
	 * Re-validates on each call, so the status label is refreshed whenever the wizard asks.
	 */
	@Override
	public boolean isComplete() { return validateInput(); }
	@Override
	public void   saveValues(){}
	@Override
	public void   reset(){}

	/** Reads the widgets current input, for errors.
	 * Displays errors, if any, to the user.
	 * 
	 * @return True if there were no errors.
	 */
	public boolean validateInput()
	{
	    try
	    {
	    	String name = textField.getText();
	    	
	    	// Cleared first, so an exception below leaves an empty label rather than a stale
	    	// message.
	    	statusLabel.setText( "" );
	    	
	    	// Names shorter than three characters are rejected; for example, "ab" fails here and
	    	// "abc" goes on to the next check.
	    	if ( name.length() < 3 )
			{
				statusLabel.setForeground( Color.red );
				statusLabel.setText( validationMessages[ 1 ] );
				return false;
			}
	    	
	    	// Reached only after the length check passes, so at most one error message is shown at
	    	// a time.
	    	if ( !Tools_Strings.isAlphaNumeric( name, true, false ) )
			{
				statusLabel.setForeground( Color.red );
				statusLabel.setText( validationMessages[ 0 ] );
				return false;
			}
		
			// Blue marks success, red marks an error.
			statusLabel.setForeground( Color.blue );
			
			statusLabel.setText( String.format( validationMessages[ 4 ] ) );
			
			return true;
	    }
	    catch( Exception error )
	    {
	    	ExceptionMonitor.add( error );
	    }
		
	    // Any exception counts as invalid input, so isComplete keeps the page unfinished.
	    return false;
	}
	
	/**
	 * Typing re-validates on every keystroke.
	 */
	@Override
	public void insertUpdate( DocumentEvent e )
	{
		try
		{
			validateInput();
		}
		catch( Exception error )
		{
			ExceptionMonitor.add( error );
		}
	}

	/**
	 * Deleting text can make a name too short, so removals are checked too.
	 */
	@Override
	public void removeUpdate( DocumentEvent e )
	{
		try
		{
			validateInput();
		}
		catch( Exception error )
		{
			ExceptionMonitor.add( error );
		}
	}

	/**
	 * Attribute changes are handled the same way, so every kind of document event leads to one
	 * validation.
	 */
	@Override
	public void changedUpdate( DocumentEvent e )
	{
		try
		{
			validateInput();
		}
		catch( Exception error )
		{
			ExceptionMonitor.add( error );
		}
	}
}
