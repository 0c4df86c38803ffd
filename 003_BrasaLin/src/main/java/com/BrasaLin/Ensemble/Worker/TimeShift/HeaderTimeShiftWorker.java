/*
 * Shifts the time of each trace's first sample in an ensemble by the negated sum of two per-trace
 * header values, skipping either value whose magnitude reaches the limit. The work method modifies
 * the traces of the given ensemble in place and stores that same ensemble as the single output.
 * The editor panel is an empty vertical layout built on first request, and its change, action and
 * generic-listener callbacks only broadcast a message to notify listeners.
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

public class HeaderTimeShiftWorker
extends EnsembleWorker_Base
implements GenericObjectListener.Listener,ActionListener,Messenger.Listener,IParameterWidgetListener
{
	protected Ensemble ensemble = null;
	
	public HeaderTimeShiftWorker()
	{
		try
		{
			displayName = strings[1];
			category = strings[0];
			description = strings[13];
			simple = true;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	public String uniqueID()
	{
			return strings[10];
		}
	public void handleParameterWidgetChanged(Object sender)
	{
		try
		{
			getParametersFromWidget();
			// Sends the same message as actionPerformed; the generic-listener callback sends a
			// different one.
			broadcast(this,strings[12]);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	public void handleMessenger(Messenger.Message type,Object data,Object sender)
	{
	}
	public void handleGenericObjectListener(Object sender,Object message)
	{
		try
		{
			getParametersFromWidget();
			broadcast(this,strings[4]);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	public void	actionPerformed(ActionEvent e)
	{
		try
		{
			broadcast(this,strings[12]);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void getParametersFromWidget()
	{
		try
		{
			if( layoutWidget == null ) return;
		}
		catch( Exception exception )
		{
			ExceptionMonitor.add(exception);
		}
	}
	@Override
	public void reloadEditorWidgetFromParams()
	{
	}
	public boolean hasEditorWidget(){ return true; }
	
	@Override
	public JComponent editorWidget() throws Exception
	{
		try
		{
			if( layoutWidget == null )
			{
				// Built only on the first call; later calls return this same instance, which holds
				// only a stretch and no inputs.
				layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
					layoutWidget.addStretch(10);
			}
			return layoutWidget;
		}
		catch( Exception exceptionCurrent )
		{
			ExceptionMonitor.add(exceptionCurrent);
			throw exceptionCurrent;
		}
	}

	public boolean requiresTraceTableColumns()
	{
		return false;
	}
	
	@Override
	protected void work(Ensemble input) throws Exception
	{
		// Read once before processing, so a name set during the loop is not seen.
		String pending = SliderTimeShiftWorker.getPendingName();
		try
		{
			// Stored before any check, so output 0 is this ensemble even when the method returns
			// early without shifting anything.
			ensemble = input;
			{
				// Both dictionary entries must exist; otherwise the traces stay unshifted.
				if( !ensemble.dictionary().containsEntry(strings[11],strings[7]) ) return;
				if( !ensemble.dictionary().containsEntry(strings[5],strings[8]) ) return;
				int shotIndex = ensemble.dictionary().getEntryIndex(strings[9],strings[8]);
				int recIndex = ensemble.dictionary().getEntryIndex(strings[6],strings[8]);
				for( int iTrace=0; iTrace<input.traceCount(); iTrace++ )
				{
					EnsembleTrace e = input.trace(iTrace);
					float timeFix1 = e.header().getFloat(shotIndex);
					float timeFix2 = e.header().getFloat(recIndex);
					float timeFix = 0;
					// A non-null pending name makes the method return here on the first trace,
					// before any shift is applied.
					if( pending != null ) return;
					// values of 2000 or more are ignored
					if( Math.abs(timeFix1) < 2000.f )
					{
						// Subtracted rather than added. For example, with 12.5 and -3 the shift is
						// -12.5 + 3 = -9.5. With 2500 and -3, only the second value counts and the
						// shift is 3. Because the test uses the absolute value, -2500 is skipped
						// as well.
						timeFix -= timeFix1;
					}
					if( Math.abs(timeFix2) < 2000.f )
					{
						timeFix -= timeFix2;
					}
					// Traces without data are skipped, but their header values are still read.
					if( e.hasData() )
					{
						FloatArrayWrapper f = e.data();
						f.addShiftToFirstSampleCoord(timeFix);
					}
				}
			}
		}
		catch( Exception exceptionCurrent )
		{
			ExceptionMonitor.add(exceptionCurrent);
			// Traces shifted before the exception keep their shift, and the ensemble is still
			// offered as output.
			success = false;
			errorMessage = exceptionCurrent.getMessage();
		}
	}
	
	@Override
	public int outputCount()
	{
		return 1;
	}
	
	public boolean outputValid(int outputPort) throws Exception
	{
		switch( outputPort )
		{
			// True only once work has run at least once, whether or not it succeeded.
			case 0: return (ensemble != null);
			default: return false;
		}
	}
	
	public String outputName(int outputPort) throws Exception
	{
		switch( outputPort )
		{
			case 0: return strings[3];
			default: return strings[2];
		}
	}
	
	public Ensemble output(int outputPort) throws Exception
	{
		switch( outputPort )
		{
			case 0: return ensemble;
			default: return null;
		}
	}

	protected LinearLayoutWidget layoutWidget;
	
	private static final String[] strings;
	// decodes the string table
	static
	{
		String[] strs = new String[14];
		int count=0;
		String text="";
		int len=text.length();
		char step=',';
		int pos=-1;
		ab: for( ;; )
		{
			int key=105;
			// Each chunk's length comes from the character right after the previous chunk,
			// starting from the initial step value.
			String t=text.substring(++pos,pos+step);
			int part=-1;
			for( ;; )
			{
				char[] chars=t.toCharArray();
				for( int k=0; k<chars.length; k++ )
				{
					int mask;
					switch( k%7 )
					{
						case 0: mask=79; break;
						case 1: mask=103; break;
						case 2: mask=63; break;
						case 3: mask=55; break;
						case 4: mask=54; break;
						case 5: mask=35; break;
						default: mask=106; break;
					}
					chars[k]=(char)(chars[k]^(key^mask));
				}
				strs[count++]=new String(chars).intern();
				pos+=step;
				if( part==0 )
				{
					if( pos >= len ) break ab;
					step=text.charAt(pos);
				}
				else
				{
					if( pos < len )
					{
						step=text.charAt(pos);
						continue ab;
					}
					text="";
					len=text.length();
					step='\b';
					pos=-1;
				}
				key=23;
				t=text.substring(++pos,pos+step);
				part=0;
			}
		}
		strings=strs;
	}

}
