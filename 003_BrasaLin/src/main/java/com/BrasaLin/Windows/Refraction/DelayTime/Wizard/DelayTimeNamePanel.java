package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.ColumnLogger;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Wizard page for setting the delay time calculation name.
 *
 */
public class DelayTimeNamePanel extends LinearLayoutWidget
	implements ItemListener, ActionListener, WizardPage, DocumentListener
{
	/**
	 * Delay time calculation model that stores the configuration settings.
	 */
	protected DelayTimeModel2 settings;
	
	/**
	 * Text field for entering the name of the calculation configuration.
	 */
	protected JTextField nameField;
	
	/**
	 * Label used to indicate whether the entered calculation configuration
	 * name is valid.
	 */
	protected JLabel statusLabel;
	
	/**
	 * Check box that can be used to overwrite an existing calculation configuration.
	 */
	protected JCheckBox checkBox;
	
	/**
	 * Color used for drawing the overwrite message.
	 */
	protected Color statusColor;
	
	/**
	 * Constructor for the DelayTimeNamePanel class.
	 * @param settings the delay time calculation model that stores the configuration
	 * settings.
	 */
	public DelayTimeNamePanel (final DelayTimeModel2 settings)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		
		// Initialize UI elements
		this.nameField = new JTextField(DelayTimeNamePanel.messages[4]);
		this.statusLabel = new JLabel("");
		this.checkBox = new JCheckBox(DelayTimeNamePanel.messages[3]);
		this.statusColor = new Color(150, 150, 0);
		
		try
		{
			this.settings = settings;
			
			this.nameField = this.createSubTextField(
					DelayTimeNamePanel.messages[2], DelayTimeNamePanel.messages[1], null);
			this.nameField.getDocument().addDocumentListener(this);
			
			this.addComponent(this.statusLabel, 0);
			
			this.addComponent(this.checkBox, 0);
			this.checkBox.setSelected(false);
			this.checkBox.addActionListener(this);
			
			this.addStretch(10);

			this.validateName();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Re-validates the entered name.
	 */
	@Override
	public void refresh()
	{
		try
		{
			this.validateName();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Performs a re-validation of the entered name.
	 * @see ActionListener#actionPerformed(ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == this.checkBox)
				this.validateName();
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}

	/**
	 * Not currently used by this wizard page.
	 * @see ItemListener#itemStateChanged(ItemEvent)
	 */
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		
	}
	
	/**
	 * Returns a reference to the listener object associated with the wizard page.
	 */
	@Override
	public GenericObjectListener getListener()
	{
		return null;
	}
	
	/**
	 * Returns a Boolean flag determining if the wizard page contains valid data.
	 */
	@Override
	public boolean isComplete()
	{
		return this.validateName();
	}
	
	/**
	 * Applies changes made in the wizard page to the settings object.
	 */
	@Override
	public void saveValues()
	{
		try
		{
			this.settings.correctionMode = DelayTimeModel2.DelayCorrectionMode.Normal;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Not currently used by this wizard page.
	 * @see WizardPage#reset()
	 */
	@Override
	public void reset()
	{
		
	}
	
	/**
	 * Validates the calculation configuration name entered by the user.
	 * @return true if the name entered is valid, false otherwise.
	 */
	public boolean validateName()
	{
		try
		{
			this.settings.name = "";
			
			// Get the proposed name from the text field:
			String name = this.nameField.getText();
			this.statusLabel.setText("");
			
			// Make sure the name is not empty or too short
			if (name.length() < 3)
			{
				this.statusLabel.setForeground(Color.red);
				this.statusLabel.setText(DelayTimeNamePanel.messages[0]);
				return false;
			}
			
			// Make sure the name does not contain any illegal characters:
			else if (!Tools_Strings.isAlphaNumeric(name, true, false))
			{
				this.statusLabel.setForeground(Color.red);
				this.statusLabel.setText(DelayTimeNamePanel.messages[7]);
				return false;
			}
			
			// Check if a calculation with the given name exists:
			name = DelayTimeNamePanel.messages[5] + name;
			boolean nameExists = ColumnLogger.exists(name, true, true);
			this.checkBox.setVisible(nameExists);
			
			if (nameExists)
			{
				if (this.checkBox.isSelected())
				{
					// User has chosen to overwrite existing calculation with same name
					this.settings.name = name;
					
					// Draw message to screen:
					this.statusLabel.setForeground(this.statusColor);
					this.statusLabel.setText(String.format(
							DelayTimeNamePanel.messages[6], name));
					
					return true;
				}
				else
				{
					// User cannot overwrite existing calculation with same name
					this.statusLabel.setForeground(Color.red);
					this.statusLabel.setText(String.format(
							DelayTimeNamePanel.messages[8], name));
					
					return false;
				}
			}
			else
			{
				// The entered calculation name does not exist yet:
				this.settings.name = name;
				
				// Draw message to screen:
				this.statusLabel.setForeground(Color.blue);
				this.statusLabel.setText(String.format(
						DelayTimeNamePanel.messages[9], name));
				
				return true;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}
	
	/**
	 * Event handler method for the document events raised when the user enters text into the name field
	 * text field.
	 * @see DocumentListener#insertUpdate(DocumentEvent)
	 */
	@Override
	public void insertUpdate(DocumentEvent e)
	{
		try
		{
			this.validateName();
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}

	/**
	 * Event handler method for the document events raised when the user deletes text from the name field
	 * text field.
	 * @see DocumentListener#removeUpdate(DocumentEvent)
	 */
	@Override
	public void removeUpdate(DocumentEvent e)
	{
		try
		{
			this.validateName();
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}

	/**
	 * Event handler method for the document events raised when attributes of the name field
	 * text change.
	 * @see DocumentListener#changedUpdate(DocumentEvent)
	 */
	@Override
	public void changedUpdate(DocumentEvent e)
	{
		try
		{
			this.validateName();
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}

	private static final String[] messages;
	
	// Decodes the message texts from their stored form.
	static
	{
		String[] result = new String[10];
		java.util.Arrays.fill(result, "");
		int count = 0;
		
		String data = "";
		int dataLength = data.length();
		int chunkLength = 36;
		int position = -1;
		int key = 110;
		boolean secondPart = false;
		
		while (true)
		{
			position++;
			if (position + chunkLength > data.length()) break;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				switch (index % 7)
				{
				case 0:
					mask = 121;
					break;
				case 1:
					mask = 58;
					break;
				case 2:
					mask = 62;
					break;
				case 3:
					mask = 36;
					break;
				case 4:
					mask = 95;
					break;
				case 5:
					mask = 13;
					break;
				default:
					mask = 109;
					break;
				}
				chars[index] = (char)(chars[index] ^ (key ^ mask));
			}
			
			result[count++] = new String(chars).intern();
			
			position += chunkLength;
			if (position < dataLength)
			{
				chunkLength = data.charAt(position);
				continue;
			}
			
			if (secondPart)
				break;
			
			// Continue with the second block of data:
			secondPart = true;
			data = "";
			dataLength = data.length();
			chunkLength = 32;
			position = -1;
			key = 83;
		}
		messages = result;
	}
}
