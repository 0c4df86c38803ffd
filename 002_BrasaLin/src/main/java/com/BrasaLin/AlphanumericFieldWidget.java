/*
 * Wizard page with one text field whose contents are checked on every edit and on each refresh,
 * and the result is shown in a coloured message label. The constructor builds the field, registers
 * the widget as the field's document listener and runs a first check. After that, the three
 * document callbacks, refresh and isComplete all call validateInput. The label therefore always
 * reflects the latest text, and the wizard's completion test and the visible message cannot
 * disagree.
 */
package com.BrasaLin;

import com.BrasaLin.Windows.Wizard.WizardPage;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class AlphanumericFieldWidget extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage, DocumentListener
{

	/**
	 * This line is legal even though strings is declared further down, because the static
	 * initializer fills it before any instance field initializer runs. The constructor replaces
	 * this field with the one returned by createSubTextField.
	 */
	protected JTextField inputField = new JTextField(strings[5]); 
	protected JLabel messageLabel = new JLabel("");
	
	protected Color statusColor = new Color(150,150,0);
	
	public AlphanumericFieldWidget()
	{
		
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		
		try
		{
		
			inputField = createSubTextField(strings[3], strings[4], null);
			// The listener is registered on the replacement field, so only edits to that field
			// trigger validation.
			inputField.getDocument().addDocumentListener(this);
		
			addStretch(10);
		
			// Checked once at the start so the message matches the initial text before the user
			// types anything.
			validateInput();
		
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		
	}

	@Override
	public void refresh() {
		
		try
		{
			validateInput();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		
	}

	@Override
	public GenericObjectListener getListener() {
		
		return null;
		
	}

	@Override
	public boolean isComplete() {
		
		return validateInput();
		
	}

	@Override
	public void reset() {
		
	}

	@Override
	public void saveValues() {
		
	}

	/**
	 * Rules are checked in order and the first failure wins: fewer than three characters, then the
	 * alphanumeric test. For example, "ab" fails on length and never reaches the second test. A
	 * failure paints the message red and returns false, and success paints it blue and returns
	 * true. Any exception is logged and treated as invalid input.
	 */
	public boolean validateInput()
	{
		
		try
		{
		
			String input = inputField.getText();
		
			messageLabel.setText("");
		
			int len = input.length();
		
			// A length of 0, 1 or 2 fails here, so an empty field is always reported as
			// incomplete.
			if (len<3)
			{
				messageLabel.setForeground(Color.red);
				messageLabel.setText(strings[2]);
				return false;
			}
		
			boolean alnum = Tools_Strings.isAlphaNumeric(input, true, false);
		
			if (!alnum)
			{
				messageLabel.setForeground(Color.red);
				messageLabel.setText(strings[1]);
				return false;
			}
		
			messageLabel.setForeground(Color.blue);
			messageLabel.setText(String.format(strings[0]));
		
			return true;
			
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
		
	}

	@Override
	public void insertUpdate(DocumentEvent e)
	{
		
		try
		{
			validateInput();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		
	}

	@Override
	public void removeUpdate(DocumentEvent e)
	{
		
		try
		{
			validateInput();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		
	}

	/**
	 * Attribute changes also re-run the check, so all three document callbacks behave the same
	 * way.
	 */
	@Override
	public void changedUpdate(DocumentEvent e)
	{
		
		try
		{
			validateInput();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		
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
				// Each character is XORed with one of five masks chosen by its position modulo 5,
				// so characters 0, 5, 10 and so on share the first mask.
				switch (k % 5)
				{
					case 0: mask = 31; break;
					case 1: mask = 75; break;
					case 2: mask = 38; break;
					case 3: mask = 56; break;
					default: mask = 58; break;
				}
				chars[k] = (char)(chars[k] ^ mask);
			}
			
			// Interning stores the canonical pooled instance of each decoded string.
			strings[n] = new String(chars).intern();
			
		}
		
	}
	
}
