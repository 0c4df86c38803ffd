package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Tools.ButtonIcon;
import com.BrasaLin.Tools.ToolIcons;
import com.BrasaLin.Windows.Java2D.Paintables.FftAmplitudeAttribute;
import com.BrasaLin.Windows.Shared.StateHolder;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class EnsembleOptionsWidget extends LinearLayoutWidget implements ActionListener,GenericObjectListener.Listener
{
	protected JCheckBox firstColorCheck;
	protected JButton firstColorButton;
	protected Color firstColor;
	protected JCheckBox secondColorCheck;
	protected JButton secondColorButton;
	protected Color secondColor;
	protected JCheckBox optionCheck;
	protected JCheckBox sizeCheck;
	protected JTextField widthField;
	protected JTextField heightField;
	protected GenericObjectListener changeBroadcaster;
	protected JCheckBox flagCheck;
	protected JRadioButton firstRadio;
	protected JRadioButton secondRadio;
	protected ButtonGroup radioGroup;
	protected JTextField countField;
	protected StateHolder stateHolder;
	private static final String[] texts;

	// Decodes the widget's string table from two packed parts
	static
	{
		String[] decoded=new String[27];
		java.util.Arrays.fill(decoded, "");
		int count=0;
		String packed="";
		int packedLength="".length();
		char partLength='\u0003';
		int pos=-1;
		int key=51;
		boolean secondPart=false;
		while(true)
		{
			pos++;
			char[] chars=(pos+partLength <= packed.length() ? packed.substring(pos,pos+partLength) : "").toCharArray();
			for(int k=0;k<chars.length;k++)
			{
				int mask;
				switch(k%7)
				{
					case 0:
						mask=127;
						break;
					case 1:
						mask=112;
						break;
					case 2:
						mask=65;
						break;
					case 3:
						mask=101;
						break;
					case 4:
						mask=56;
						break;
					case 5:
						mask=107;
						break;
					default:
						mask=84;
						break;
				}
				chars[k]=(char)(chars[k]^(key^mask));
			}
			decoded[count++]=new String(chars).intern();
			if((pos+=partLength)<packedLength)
			{
				partLength=packed.charAt(pos);
				continue;
			}
			if(secondPart)
				break;
			packed="";
			packedLength="".length();
			partLength='\u0015';
			pos=-1;
			key=58;
			secondPart=true;
		}
		texts=decoded;
	}

	public GenericObjectListener getChangeBroadcaster()
	{
		return changeBroadcaster;
	}

	public void setDimensions(double width,double height)
	{
		try
		{
			widthField.setText(Double.toString(width));
			heightField.setText(Double.toString(height));
		}
		catch(Exception exc)
		{
			ExceptionMonitor.add(exc);
		}
	}

	public EnsembleOptionsWidget(String title)
	{
		super(LinearLayoutWidget.Direction.Vertical,0,texts[13]);
		firstColorCheck=new JCheckBox(texts[19]);
		firstColor=Color.BLACK;
		secondColorCheck=new JCheckBox(texts[5]);
		secondColor=Color.RED;
		optionCheck=new JCheckBox(texts[14]);
		sizeCheck=new JCheckBox(texts[26]);
		widthField=new JTextField("");
		heightField=new JTextField("");
		changeBroadcaster=new GenericObjectListener();
		flagCheck=new JCheckBox(texts[7]);
		firstRadio=new JRadioButton(texts[9]);
		secondRadio=new JRadioButton(texts[24]);
		radioGroup=new ButtonGroup();
		countField=new JTextField("");
		stateHolder=new StateHolder();
		try
		{
			LinearLayoutWidget panel=createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,0,null,0),panel2=null;

			panel.addComponent(firstColorCheck,0);
			firstColorCheck.setSelected(true);
			firstColorCheck.addActionListener(this);
			firstColorButton=ToolIcons.addButtonToLayout(panel,ButtonIcon.Color,texts[8],this);
			panel.addStretch(10);
			panel.addComponent(secondColorCheck,0);
			secondColorCheck.setSelected(false);
			secondColorCheck.addActionListener(this);
			secondColorButton=ToolIcons.addButtonToLayout(panel,ButtonIcon.Color,texts[6],this);
			panel=createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,0,null,0);
			panel.addComponent(new JLabel(texts[2]),0);
			panel.addComponent(widthField,10);
			panel.addComponent(new JLabel(texts[17]),0);
			panel.addComponent(heightField,10);
			panel.addComponent(sizeCheck,0);

			heightField.addActionListener(this);
			widthField.addActionListener(this);
			sizeCheck.addActionListener(this);
			sizeCheck.setSelected(true);
			addComponent(optionCheck,0);
			optionCheck.addActionListener(this);
			optionCheck.setSelected(true);
			addComponent(flagCheck,0);
			flagCheck.addActionListener(this);
			flagCheck.setSelected(false);
			panel2=createVertical(0,texts[21],0);
			try
			{
				panel2.addComponent(firstRadio,0);
				panel2.addComponent(secondRadio,0);
				firstRadio.addActionListener(this);
				radioGroup.add(firstRadio);
				secondRadio.addActionListener(this);
				radioGroup.add(secondRadio);
				firstRadio.setSelected(true);
				panel2.addHorzPair(new JLabel(texts[25]),0,countField,10);
				countField.addActionListener(this);
				countField.setEnabled(secondRadio.isSelected());
				if(title==null)
					addStretch(10);
			}
			catch(Exception err)
			{
				throw wrapException(err);
			}
			Tools_FontChanger.changeSizeOfFont(this,-2,null,true);
			stateHolder.addCheckBox(texts[10],optionCheck,true);
			stateHolder.addCheckBox(texts[23],secondColorCheck,false);
			stateHolder.addCheckBox(texts[3],firstColorCheck,true);
			stateHolder.addCheckBox(texts[20],sizeCheck,true);
			stateHolder.addCheckBox(texts[18],flagCheck,false);
			stateHolder.addTextField(texts[1],countField,"");
			stateHolder.addTextField(texts[22],widthField,texts[0]);
			stateHolder.addTextField(texts[12],heightField,texts[11]);
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}


	public void handleGenericObjectListener(Object widget,Object ob)
	{
	}

	public void setOptionChecked(boolean checked)
	{
		try
		{
			optionCheck.setSelected(checked);
		}
		catch(Exception exc)
		{
			ExceptionMonitor.add(exc);
		}
	}

	public void loadSettings(ParameterTree tree)
	{
		try
		{
			stateHolder.load(tree.ParameterTree_get(texts[15]));
		}
		catch(Exception exc)
		{
			ExceptionMonitor.add(exc);
		}
	}

	public void storeParameters()
	{
		stateHolder.store();
	}

	public void refreshSettings()
	{
		try
		{
			stateHolder.refresh();
		}
		catch(Exception exc)
		{
			ExceptionMonitor.add(exc);
		}
	}

	public void selectCountOption()
	{
		try
		{
			secondRadio.setSelected(true);
			countField.setEnabled(true);
		}
		catch(Exception exc)
		{
			ExceptionMonitor.add(exc);
		}
	}

	public void setColorChecks(boolean secondChecked,boolean firstChecked)
	{
		secondColorCheck.setSelected(secondChecked);
		firstColorCheck.setSelected(firstChecked);
	}

	public void setSizeChecked(boolean checked)
	{
		try
		{
			sizeCheck.setSelected(checked);
		}
		catch(Exception exc)
		{
			ExceptionMonitor.add(exc);
		}
	}

	public void applySettings(FftAmplitudeAttribute attribs)
	{
		try
		{
			attribs.sizeEnabled=sizeCheck.isSelected();
			attribs.height=(float)Tools_Widget.extractDouble(heightField,1.2,1.,20.);
			attribs.width=(float)Tools_Widget.extractDouble(widthField,1.2,.5,20.);
			attribs.optionEnabled=optionCheck.isSelected();
			attribs.firstColorEnabled=firstColorCheck.isSelected();
			attribs.firstColor=firstColor;
			attribs.secondColorEnabled=secondColorCheck.isSelected();
			attribs.secondColor=secondColor;
			attribs.flag=flagCheck.isSelected();
			attribs.firstRadioSelected=firstRadio.isSelected();
			attribs.count=Tools_Widget.extractInteger(countField,5,2,20);
		}
		catch(Exception exc)
		{
			ExceptionMonitor.add(exc);
		}
	}

	public void setColors(Color color1,Color color2)
	{
		try
		{
			secondColor=color2;
			firstColor=color1;
		}
		catch(Exception exc)
		{
			ExceptionMonitor.add(exc);
		}
	}

	@Override
	public void actionPerformed(ActionEvent ev)
	{
		try
		{
			Color ret;
			if(ev.getSource()==secondColorButton)
			{
				ret=JColorChooser.showDialog(this,texts[16],secondColor);
				if(ret==null)
					return;
				secondColor=ret;
			}
			if(ev.getSource()==firstColorButton)
			{
				ret=JColorChooser.showDialog(this,texts[4],firstColor);
				if(ret==null)
					return;
				firstColor=ret;
			}
			countField.setEnabled(secondRadio.isSelected());
			changeBroadcaster.broadcast(this,null);
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}


	private static Exception wrapException(Exception err)
	{
		return err;
	}
}
