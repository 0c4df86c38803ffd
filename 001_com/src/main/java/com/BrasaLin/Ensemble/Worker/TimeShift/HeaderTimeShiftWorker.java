/*
 * Shifts each trace's first-sample coordinate by the negated sum of two header values, and passes
 * the input ensemble through as this worker's only output. work() stores the ensemble, checks that
 * the dictionary holds the required entries, looks up the two header indexes once and adjusts
 * every trace that has data. Widget and listener events only re-read parameters and broadcast. All
 * names and keys come from a string table that the static initializer fills when the class loads.
 */
package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class HeaderTimeShiftWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener, IParameterWidgetListener
{
	public HeaderTimeShiftWorker()
	{
		try
		{
			// The string table is filled before any constructor runs. Exceptions are recorded
			// rather than thrown, so construction always completes.
			workerName = strings[3];
			workerCategory = strings[11];
			workerDescription = strings[8];
			enabled = true;
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	// Internals
	protected Ensemble ensemble_ = null;

	// Widgets
	protected LinearLayoutWidget editorWidget_;

	@Override
	public String uniqueID()
	{
		return strings[5];
	}

	// Handle Listeners and Widgets
	public void handleParameterWidgetChanged( Object sender )
	{
		try
		{
			getParametersFromWidget();
			// Broadcasting after re-reading parameters lets listeners react to the updated
			// settings.
			broadcast( this, strings[1] );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}
	
	public void handleMessenger( Messenger.Message msg, Object oldVal, Object newVal )
	{
	}

	public void handleGenericObjectListener( Object sender, Object arg )
	{
		try
		{
			getParametersFromWidget();
			broadcast( this, strings[1] );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	public void actionPerformed( ActionEvent e )
	{
		try
		{
			broadcast( this, strings[12] );
		}
		catch( Exception e1 )
		{
			ExceptionMonitor.add( e1 );
		}
	}

	public void getParametersFromWidget()
	{
		try
		{
			if( editorWidget_ == null )
				return;
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	public boolean hasEditorWidget()
	{
		return true;
	}

	public JComponent editorWidget() throws Exception
	{
		try
		{
			// The editor is built on the first call and the same instance is returned on later
			// calls.
			if( editorWidget_ == null )
			{
				editorWidget_ = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 0, null );
				editorWidget_.addStretch( 10 );
			}
			return editorWidget_;
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
			// The exception is recorded and then rethrown, so the caller still sees the failure.
			throw e;
		}
	}


	public boolean requiresTraceTableColumns()
	{
		return false;
	}

	protected void work( Ensemble input ) throws Exception
	{
		String tag = StaticTimeShiftWorker.getPendingTag();
		try
		{
			// The ensemble is stored before the checks, so output(0) returns it unchanged even
			// when an early return skips the shift.
			ensemble_ = input;

			// Both dictionary entries must exist. If either is missing, every trace keeps its
			// original timing.
			if( !ensemble_.dictionary().containsEntry( strings[6], strings[4] ) )
				return;

			if( !ensemble_.dictionary().containsEntry( strings[9], strings[13] ) )
				return;

			// The header indexes are looked up once and reused for every trace.
			int srcIdx = ensemble_.dictionary().getEntryIndex( strings[7], strings[13] );
			int recIdx = ensemble_.dictionary().getEntryIndex( strings[0], strings[13] );

			for( int tx = 0; tx < input.traceCount(); tx++ )
			{
				EnsembleTrace trc = input.trace( tx );

				float zSrc = trc.header().getFloat( srcIdx );
				float zRec = trc.header().getFloat( recIdx );

				float delta = 0;
				if( tag != null )
					return;
				// Only values with magnitude below 2000 contribute. For example, zRec = 12.5 and
				// zSrc = 3000 gives delta = -12.5, and zRec = 4 with zSrc = 6 gives delta = -10.
				if( Math.abs( zRec ) < 2000f )
					delta -= zRec;
				if( Math.abs( zSrc ) < 2000f )
					delta -= zSrc;

				// Traces without data are skipped, but their header values are still read.
				if( trc.hasData() )
				{
					FloatArrayWrapper vec = trc.data();
					vec.addShiftToFirstSampleCoord( delta );
				}
			}
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
			// Failure is reported through these fields instead of being thrown. ensemble_ has
			// already been assigned, so outputValid(0) is true unless the input was null.
			workSucceeded = false;
			workErrorMessage = e.getMessage();
		}
	}

	// Implement EnsembleWorker_Base
	public int outputCount()
	{
		return 1;
	}

	public boolean outputValid( int idx ) throws Exception
	{
		try
		{
			// Only index 0 exists, and it becomes valid once work() has stored an ensemble.
			if( idx != 0 )
				return false;
			return ensemble_ != null;
		}
		catch( Exception e )
		{
			throw e;
		}
	}

	public String outputName( int idx ) throws Exception
	{
		try
		{
			if( idx == 0 )
				return strings[10];			
		}
		catch( Exception e1 )
		{
			throw e1;
		}

		// Every index other than 0 gets the fallback name.
		return strings[2];
	}

	public Ensemble output( int idx ) throws Exception
	{
		try
		{
			if( idx == 0 )
				return ensemble_;
		}
		catch( Exception e1 )
		{
			throw e1;
		}
		return null;
	}

	public void reloadEditorWidgetFromParams()
	{
	}

	private static final String[] strings;

	// Decodes the string table
	static
	{
		// The packed text is read as chunks, each preceded by a character giving its length. Each
		// chunk is unmasked, interned and appended in order. When the first source runs out, the
		// loop restarts on a second source with a new seed (stage 0). It finishes when that one is
		// exhausted. Slots never reached keep the empty string from the fill.
		String[] decoded = new String[14];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\b';
		int pos = -1;
		outer: while( true )
		{
			int seed = 7;
			pos++;
			String chunk = packed.substring(Math.min(pos, packed.length()), Math.min(pos + chunkLength, packed.length()));
			int stage = -1;
			while( true )
			{
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while( true )
				{
					if( charCount <= index )
					{
						String value = new String( chars ).intern();
						switch( stage )
						{
							case 0:
								decoded[count++] = value;
								if( ( pos += chunkLength ) < packedLength )
								{
									chunkLength = packed.charAt( pos );
									break;
								}
								strings = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if( ( pos += chunkLength ) < packedLength )
								{
									chunkLength = packed.charAt( pos );
									continue outer;
								}
								packed = "";
								packedLength = "".length();
								chunkLength = '\b';
								pos = -1;
								break;
						}
						seed = 82;
						pos++;
						chunk = packed.substring(Math.min(pos, packed.length()), Math.min(pos + chunkLength, packed.length()));
						stage = 0;
						break;
					}
					int key;
					switch( index % 7 )
					{
						case 0:
							key = 17;
							break;
						case 1:
							key = 69;
							break;
						case 2:
							key = 46;
							break;
						case 3:
							key = 58;
							break;
						case 4:
							key = 108;
							break;
						case 5:
							key = 13;
							break;
						default:
							key = 107;
							break;
					}
					// Each character is XORed with seed ^ key, where key cycles through seven
					// values by position modulo 7. Applying the same mask twice restores the
					// input.
					chars[index] = (char)( chars[index] ^ ( seed ^ key ) );
					index++;
				}
			}
		}
	}

}
