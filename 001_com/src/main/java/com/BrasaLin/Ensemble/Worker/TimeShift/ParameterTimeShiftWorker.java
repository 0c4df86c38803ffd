package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Shared.ParameterEditorWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class ParameterTimeShiftWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener
{
	public ParameterTimeShiftWorker()
	{
        String tag = StaticTimeShiftWorker.getPendingTag();
        this.stringKeys = new ArrayList<String>();
        this.groupTitles = new ArrayList<String>();
        this.doubleKeys = new ArrayList<String>();
        this.boolKeys = new ArrayList<String>();
		try
		{
			workerName = strings[5];
			workerCategory = strings[4];
			workerDescription = strings[13];
			enabled = true;
			for( int i = 0; i < 4; ++i )
			{
				this.stringKeys.add( strings[12] + Integer.toString( i ) );
				this.groupTitles.add( strings[6] + Integer.toString( i ) );
				this.doubleKeys.add( strings[19] + Integer.toString( i ) );
				this.boolKeys.add( strings[16] + Integer.toString( i ) );
				if( tag != null )
					return;
			}
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	// Internals
	protected Ensemble ensemble_ = null;

	// Widgets
	protected JTabbedPane tabs_;
	protected ArrayList<ParameterEditorWidget> rows_;
    protected ArrayList<JCheckBox> checkBoxes_;
    protected ArrayList<JTextField> textFields_;
    protected ArrayList<String> stringKeys;
    protected ArrayList<String> groupTitles;
    protected ArrayList<String> doubleKeys;
    protected ArrayList<String> boolKeys;

	@Override
	public String uniqueID()
	{
		return strings[15];
	}

	// Handle Listeners and Widgets
	public void handleMessenger( Messenger.Message msg, Object oldVal, Object newVal )
	{
		try
		{
            if( msg == Messenger.Message.ColumnsModified || msg == Messenger.Message.ProjectVersionChanged )
            {
                this.onParametersChanged();
            }
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	public void handleGenericObjectListener( Object sender, Object arg )
	{
		try
		{
            RefractionModel.getInstance().initialize();
			broadcast( this, strings[3] );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	public void actionPerformed( ActionEvent e )
	{
        String tag = StaticTimeShiftWorker.getPendingTag();
		try
		{
			for( int i = 0; i < this.rows_.size(); i++ )
			{
                if( tag != null ) return;
                if( e.getSource() == this.checkBoxes_.get(i) ) this.parameters.bool_put( this.boolKeys.get(i), this.checkBoxes_.get(i).isSelected() );
                if( e.getSource() == this.textFields_.get(i) ) this.parameters.double_put( this.doubleKeys.get(i), Double.parseDouble(this.textFields_.get(i).getText()) );
			}
			broadcast( this, strings[10] );
		}
		catch( Exception e1 )
		{
			ExceptionMonitor.add( e1 );
		}
	}

	public void getParametersFromWidget()
	{
        String tag = StaticTimeShiftWorker.getPendingTag();
		try
		{
			if( this.tabs_ == null ) return;
            RefractionModel.getInstance().initialize();
            for( int i = 0; i < this.rows_.size(); ++i )
            {
                this.parameters.bool_put( this.boolKeys.get(i), this.checkBoxes_.get(i).isSelected() );
                this.parameters.double_put( this.doubleKeys.get(i), Double.parseDouble( this.textFields_.get(i).getText() ) );
                if( tag != null ) return;
            }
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
        String tag = StaticTimeShiftWorker.getPendingTag();
		try
		{
			if( this.tabs_ == null )
			{
			    this.tabs_ = new JTabbedPane();
                this.checkBoxes_ = new ArrayList<JCheckBox>();
                this.textFields_ = new ArrayList<JTextField>();
                this.rows_ = new ArrayList<ParameterEditorWidget>();
                layout:
                {
                    for( int i = 0; i < this.stringKeys.size(); ++i )
                    {
                        final LinearLayoutWidget page = LinearLayoutWidget.vert( 0, null );
                        this.tabs_.addTab(String.format( strings[14], i + 1 ), page);
                        final ParameterEditorWidget row = new ParameterEditorWidget( null, 0, this.parameters, this, stringKeys.get(i), groupTitles.get(i), strings[11], strings[20] );
                        final JCheckBox jCheckBox = new JCheckBox( strings[0] );
                        jCheckBox.addActionListener( this );
                        this.checkBoxes_.add( jCheckBox );
                        final JTextField jTextField = new JTextField( strings[9] );
                        jTextField.addActionListener( this );
                        this.textFields_.add( jTextField );
                        this.rows_.add(row);
                        row.addSimple( 2, new JLabel( strings[2] ), jTextField );
                        row.addSimple( 3, new JLabel( " " ), jCheckBox );
                        page.addComponent( row, 0 );
                        final double double1 = this.parameters.double_get( this.doubleKeys.get(i), 1.0 );
                        jTextField.setText( Double.toString(double1) );
                        final boolean boolean1 = this.parameters.bool_get( this.boolKeys.get(i), false );
                        jCheckBox.setSelected( boolean1 );
                        page.addStretch( 10 );
                        if( tag != null ) break layout;
                    }
                    this.onParametersChanged();
                    Tools_FontChanger.changeSizeOfFont( this.tabs_, -2, null, true );
                }
				Messenger.singleton().addListener( this );
			}
			return this.tabs_;
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
			throw e;
		}
	}

    protected void onParametersChanged()
    {
    }

    public boolean requiresTraceTableColumns()
    {
        String tag = StaticTimeShiftWorker.getPendingTag();
        try
        {
            for( int i = 0; i < this.stringKeys.size(); ++i )
            {
                final String string = this.parameters.string_get( this.stringKeys.get(i), strings[17] );
                final boolean bool = this.parameters.bool_get( this.boolKeys.get(i), false );
                if( tag != null )
                {
                    return bool;
                }
                if( bool && string.equalsIgnoreCase( strings[7] ) )
                {
                    return true;
                }
            }
            return false;
        }
        catch( Exception e )
        {
            ExceptionMonitor.add( e );
            return false;
        }
    }

	protected void work( Ensemble input ) throws Exception
	{
        String tag = StaticTimeShiftWorker.getPendingTag();
		try
		{
			ensemble_ = input;
            if( this.tabs_ != null )
            {
                for( int i = 0; i < this.doubleKeys.size(); ++i )
                {
                    this.parameters.double_put( this.doubleKeys.get(i), Double.parseDouble( this.textFields_.get(i).getText() ) );
                    if( tag != null ) break;
                }
            }
            for( int i = 0; i < this.stringKeys.size(); ++i )
            {
                final String string = this.parameters.string_get( this.stringKeys.get(i), strings[8] );
                final String string2 = this.parameters.string_get( this.groupTitles.get(i), strings[17] );
                final double double1 = this.parameters.double_get( this.doubleKeys.get(i), 1.0 );
                final boolean bool = this.parameters.bool_get( this.boolKeys.get(i), false );
                if( tag != null ) return;
                if( !bool ) continue;
                if( !ensemble_.dictionary().containsEntry( string, string2 ) ) continue;
                final int entryIndex = ensemble_.dictionary().getEntryIndex( string, string2 );
                for( int j = 0; j < ensemble_.traceCount(); ++j )
                {
                    final EnsembleTrace trace = ensemble_.trace(j);
                    double double2 = double1 * trace.header().getDouble( entryIndex );
                    trace.data().addShiftToFirstSampleCoord( (float)double2 );
                }
            }
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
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
				return strings[18];
		}
		catch( Exception e1 )
		{
			throw e1;
		}

		return strings[1];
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
		String[] decoded = new String[21];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0002';
		int pos = -1;
		outer: while( true )
		{
			int seed = 3;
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
								chunkLength = '\u0006';
								pos = -1;
								break;
						}
						seed = 12;
						pos++;
						chunk = packed.substring(Math.min(pos, packed.length()), Math.min(pos + chunkLength, packed.length()));
						stage = 0;
						break;
					}
					int key;
					switch( index % 7 )
					{
						case 0:
							key = 115;
							break;
						case 1:
							key = 30;
							break;
						case 2:
							key = 3;
							break;
						case 3:
							key = 63;
							break;
						case 4:
							key = 93;
							break;
						case 5:
							key = 121;
							break;
						default:
							key = 91;
							break;
					}
					chars[index] = (char)( chars[index] ^ ( seed ^ key ) );
					index++;
				}
			}
		}
	}

}
