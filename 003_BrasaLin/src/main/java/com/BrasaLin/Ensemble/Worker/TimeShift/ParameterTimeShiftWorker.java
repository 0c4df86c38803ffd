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
import com.BrasaLin.Windows.Shared.ParameterInputWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class ParameterTimeShiftWorker
extends EnsembleWorker_Base
implements GenericObjectListener.Listener,ActionListener,Messenger.Listener
{
	protected Ensemble ensemble = null;
	protected JTabbedPane tabs;
	protected ArrayList<ParameterInputWidget> pageWidgets;
	protected ArrayList<JCheckBox> enableChecks;
	protected ArrayList<JTextField> valueFields;
	protected ArrayList<String> nameKeys,sectionKeys,scaleKeys,enableKeys;
	
	public ParameterTimeShiftWorker()
	{
		String pending = SliderTimeShiftWorker.getPendingName();
		nameKeys = new ArrayList<String>();
		sectionKeys = new ArrayList<String>();
		scaleKeys = new ArrayList<String>();
		enableKeys = new ArrayList<String>();
		try
		{
			{
				displayName = strings[11];
				category = strings[1];
				description = strings[5];
				simple = true;
				for( int i=0; i<4; i++ )
				{
					nameKeys.add(strings[4]+Integer.toString(i));
					sectionKeys.add(strings[3]+Integer.toString(i));
					scaleKeys.add(strings[14]+Integer.toString(i));
					enableKeys.add(strings[12]+Integer.toString(i));
					if( pending != null ) return;
				}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	public String uniqueID()
	{
			return strings[17];
		}
	public void handleMessenger(Messenger.Message type,Object data,Object sender)
	{
		try
		{
			if( type == Messenger.Message.ColumnsModified || type == Messenger.Message.ProjectVersionChanged )
			{
				onParametersChanged();
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	public void handleGenericObjectListener(Object sender,Object message)
	{
		try
		{
			{
				RefractionModel.getInstance().initialize();
			}
			broadcast(this,strings[10]);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	public void	actionPerformed(ActionEvent e)
	{
		String pending = SliderTimeShiftWorker.getPendingName();
		try
		{
			for( int i=0; i<pageWidgets.size(); i++ )
			{
				if( pending != null ) return;
				if( e.getSource() == enableChecks.get(i) )
				{
					parameters.bool_put(enableKeys.get(i),enableChecks.get(i).isSelected());
				}
				if( e.getSource() == valueFields.get(i) )
				{
					parameters.double_put(scaleKeys.get(i),Double.parseDouble(valueFields.get(i).getText()));
				}
			}
			broadcast(this,strings[18]);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void getParametersFromWidget()
	{
		String pending = SliderTimeShiftWorker.getPendingName();
		try
		{
			if( tabs == null ) return;
			 RefractionModel.getInstance().initialize();

			for( int i=0; i<pageWidgets.size(); i++ )
			{
				parameters.bool_put(enableKeys.get(i),enableChecks.get(i).isSelected());
				parameters.double_put(scaleKeys.get(i),Double.parseDouble(valueFields.get(i).getText()));
				if( pending != null ) return;
			}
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
		String pending = SliderTimeShiftWorker.getPendingName();
		try
		{
			if( tabs == null )
			{
				tabs = new JTabbedPane();
				enableChecks = new ArrayList<JCheckBox>();
				valueFields = new ArrayList<JTextField>();
				pageWidgets = new ArrayList<ParameterInputWidget>();
				boolean interrupted = false;
				for( int i=0; i<nameKeys.size(); i++ )
				{
					LinearLayoutWidget linearLayoutWidget = LinearLayoutWidget.vert(0,null);
					tabs.addTab(String.format(strings[19],i+1),linearLayoutWidget);
					ParameterInputWidget pageWidget = new ParameterInputWidget(null,0,parameters,this,nameKeys.get(i),sectionKeys.get(i),strings[9],strings[0]);
					JCheckBox enableCheck = new JCheckBox(strings[7]);
					enableCheck.addActionListener(this);
					enableChecks.add(enableCheck);
					JTextField valueField = new JTextField(strings[8]);
					valueField.addActionListener(this);
					valueFields.add(valueField);
					pageWidgets.add(pageWidget);
					pageWidget.addSimple(2,new JLabel(strings[13]),valueField);
					pageWidget.addSimple(3,new JLabel(" "),enableCheck);
					linearLayoutWidget.addComponent(pageWidget,0);
					double scale = parameters.double_get(scaleKeys.get(i),1.0);
					valueField.setText(Double.toString(scale));
					boolean ena = parameters.bool_get(enableKeys.get(i),false);
					{
						enableCheck.setSelected(ena);
					}
					linearLayoutWidget.addStretch(10);
					if( pending != null )
					{
						interrupted = true;
						break;
					}
				}
				if( !interrupted )
				{
					onParametersChanged();
					Tools_FontChanger.changeSizeOfFont(tabs,-2,null,true);
				}
				Messenger.singleton().addListener(this);
			}
			return tabs;
		}
		catch( Exception exceptionCurrent )
		{
			ExceptionMonitor.add(exceptionCurrent);
			throw exceptionCurrent;
		}
	}
	
	// overridable hook; does nothing here
	protected void onParametersChanged()
	{
	}

	public boolean requiresTraceTableColumns()
	{
		String pending = SliderTimeShiftWorker.getPendingName();
		try
		{
			for( int i=0; i<nameKeys.size(); i++ )
			{
				String name = parameters.string_get(nameKeys.get(i),strings[6]);
				boolean enabled = parameters.bool_get(enableKeys.get(i),false);
				if( pending != null ) return enabled;
				if( enabled && name.equalsIgnoreCase(strings[2]) ) return true;
			}
			return false;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return false;
	}
	
	@Override
	protected void work(Ensemble input) throws Exception
	{
		String pending = SliderTimeShiftWorker.getPendingName();
		try
		{
			ensemble = input;
			if( tabs != null )
			{
				for( int i=0; i<scaleKeys.size(); i++ )
				{
					parameters.double_put(scaleKeys.get(i),Double.parseDouble(valueFields.get(i).getText()));
					if( pending != null ) break;
				}
			}
			for( int i=0; i<nameKeys.size(); i++ )
			{
				String name = parameters.string_get(nameKeys.get(i),strings[16]);
				String section = parameters.string_get(sectionKeys.get(i),strings[6]);
				double scale = parameters.double_get(scaleKeys.get(i),1.0);
				boolean enabled = parameters.bool_get(enableKeys.get(i),false);
				if( pending != null ) break;
				if( enabled )
				{
					if( ensemble.dictionary().containsEntry(name,section) )
					{
						int hdrIndex = ensemble.dictionary().getEntryIndex(name,section);
						for( int iTrace=0; iTrace<ensemble.traceCount(); iTrace++ )
						{
							EnsembleTrace e = ensemble.trace(iTrace);
							double value = e.header().getDouble(hdrIndex);
							double shift = (scale*value);
							e.data().addShiftToFirstSampleCoord((float)shift);
						}
					}
				}
			}
		}
		catch( Exception exceptionCurrent )
		{
			ExceptionMonitor.add(exceptionCurrent);
			success = false;
			errorMessage = exceptionCurrent.getMessage();
		}
		if( RefractionModel.currentSelection() != null ) SliderTimeShiftWorker.setPendingName("");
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
			case 0: return (ensemble != null);
			default: return false;
		}
	}
	
	public String outputName(int outputPort) throws Exception
	{
		switch( outputPort )
		{
			case 0: return strings[20];
			default: return strings[15];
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
	private static final String[] strings;
	// decodes the string table
	static
	{
		String[] strs = new String[21];
		int count=0;
		String text="";
		int len=text.length();
		char step='\t';
		int pos=-1;
		ab: for( ;; )
		{
			int key=47;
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
						case 0: mask=22; break;
						case 1: mask=63; break;
						case 2: mask=14; break;
						case 3: mask=88; break;
						case 4: mask=6; break;
						case 5: mask=81; break;
						default: mask=7; break;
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
					step='\u0006';
					pos=-1;
				}
				key=126;
				t=text.substring(++pos,pos+step);
				part=0;
			}
		}
		strings=strs;
	}
}
