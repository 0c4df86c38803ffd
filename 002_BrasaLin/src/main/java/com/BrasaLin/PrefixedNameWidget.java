/*
 * Wizard page that collects a name in a text field and, when the wizard asks whether the page is
 * complete, validates it and writes it into the shared WidgetSettings. The constructor stores the
 * prefix, settings and selector and lays out a label, the field and a red status label in a grid.
 * The remaining callbacks either do nothing or return fixed values, so isComplete is where the
 * page has its only effect.
 */
package com.BrasaLin;

import com.BrasaLin.Windows.Wizard.WizardPage;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget.Direction;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class PrefixedNameWidget extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener, ItemListener
{
	
	WidgetSettings settings;
	SourceSelector  selector;
	
	JTextField nameField = new JTextField();
	JLabel nameLabel = new JLabel(strings[3]);
	
	JLabel statusLabel  = new JLabel(strings[4]);
	
	String prefix;
	
	public PrefixedNameWidget(String prefix, WidgetSettings settings, SourceSelector fileSelector, String defaultName)
	{
		
		super(Direction.Vertical,3,null);
		
		try
		{
			
			this.prefix = prefix;
		
			selector = fileSelector;
		
			this.settings = settings;
	
			GridLayoutWidget option = createGridLayoutWidget(0,"",10);
		
			// The label and the field are both pinned to a fixed 200×40 size by setting the same
			// minimum and maximum.
			Dimension dim = new Dimension();
			dim.height = 40;
			dim.width = 200;
		
			// defaultName is used both as the component name and as the initial text.
			nameField.setName(defaultName);
		
			nameLabel.setMaximumSize(dim);
			nameField.setMaximumSize(dim);
		
			nameLabel.setMinimumSize(dim);
			nameField.setMinimumSize(dim);
						
			statusLabel.setForeground(Color.red);
		
			nameField.setText(defaultName);
		
			option.addComponent(nameLabel, 0, 0);
			option.addComponent(nameField, 0, 1);
			option.addComponent(statusLabel, 2, 0);
		
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		
	}

	@Override
	public void refresh() {
		
	}
	
	/**
	 * Always true; the real name check is in isComplete.
	 */
	public boolean isReady(){return true;}

	@Override
	public void reset() {
		
	}

	@Override
	public void saveValues() {
		
	}

	/**
	 * A successful call overwrites settings.name as a side effect. An empty field shows a status
	 * message and returns false. When prefix equals strings[2], the text is stored with strings[1]
	 * in front; otherwise it is stored unchanged. A null prefix or null settings throws inside the
	 * try block and gives false.
	 */
	@Override
	public boolean isComplete() {
		
		try
		{
			
			String validName = nameField.getText();
		
			if (validName.length()<1)
			{
				statusLabel.setText(strings[0]);
				return false;
			}
		
			if (prefix.equals(strings[2]))
			{
				validName = strings[1]+validName;
			}
			
			settings.name = validName;
			
			// Cleared so an earlier empty-name warning disappears once a valid name is accepted.
			statusLabel.setText("");
			
			return true;
			
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
		
	}

	public void handleGenericObjectListener(Object sender,Object params)
	{
			
		
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		
	
		
	}

	@Override
	public GenericObjectListener getListener()
	{
		return null;
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		
	}
	
	private static final String[] strings;
	
	// strings are stored XOR-masked and unmasked when the class is loaded
	static
	{
		
		String[] encoded = new String[] {
				"",
				"",
				"",
				"",
				""
		};
		
		strings = new String[encoded.length];
		
		for (int n=0; n<encoded.length; n++)
		{
			
			char[] chars = encoded[n].toCharArray();
			
			for (int k=0; k<chars.length; k++)
			{
				int mask;
				// Characters are masked by position modulo 5, each with one of this class's five
				// values.
				switch (k % 5)
				{
					case 0: mask = 82; break;
					case 1: mask = 30; break;
					case 2: mask = 85; break;
					case 3: mask = 70; break;
					default: mask = 73; break;
				}
				chars[k] = (char)(chars[k] ^ mask);
			}
			
			strings[n] = new String(chars).intern();
			
		}
		
	}
	
}
