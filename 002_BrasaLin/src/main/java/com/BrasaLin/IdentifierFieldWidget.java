/*
 * A Swing wizard page that reads a name from a text field, checks it, and writes a prefixed column
 * name into the shared model. Every text edit, checkbox click, refresh or completeness query
 * reruns validateInput. That method clears model.staticColumnName and sets it again only when the
 * text passes. The label's colour reports the outcome, and exceptions are passed to
 * ExceptionMonitor rather than thrown.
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

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class IdentifierFieldWidget extends LinearLayoutWidget implements ItemListener,ActionListener,WizardPage,DocumentListener{
	protected WeatheringCorrection model;
	/**
	 * This initial field is replaced in the constructor by the one createSubTextField builds.
	 */
	protected JTextField inputField = new JTextField(MESSAGES[6]);
	protected JLabel statusLabel = new JLabel("");
	protected JCheckBox optionCheckBox = new JCheckBox(MESSAGES[8]);
	/**
	 * Colour used only when an existing column name is accepted because the checkbox is ticked.
	 */
	protected Color statusColor = new Color(150,150,0);
	private static final String[] MESSAGES;
	
	static{
		String[] encoded = {"","","","","","","","",""};
		MESSAGES = new String[encoded.length];
		for(int i=0;i<encoded.length;i++){
			MESSAGES[i] = decode(encoded[i]);
		}
	}
	
	// XOR-decodes a stored message with a repeating five-value key.
	private static String decode(String s){
		char[] chars = s.toCharArray();
		for(int i=0;i<chars.length;i++){
			int key;
			switch(i%5){
				case 0: key = 10; break;
				case 1: key = 91; break;
				case 2: key = 40; break;
				case 3: key = 77; break;
				default: key = 47; break;
			}
			chars[i] = (char)(chars[i]^key);
		}
		return new String(chars).intern();
	}
	
	public IdentifierFieldWidget(WeatheringCorrection model){
		super(LinearLayoutWidget.Direction.Vertical,3,null);
		try{
			this.model = model;
			// The listener must be attached after this reassignment so that edits to the visible
			// field trigger validation.
			inputField = createSubTextField(MESSAGES[7],MESSAGES[6],null);
			inputField.getDocument().addDocumentListener(this);
			addComponent(statusLabel,0);
			addComponent(optionCheckBox,0);
			// Starting unticked means an already existing name is rejected until the user ticks
			// the box.
			optionCheckBox.setSelected(false);
			optionCheckBox.addActionListener(this);

			addStretch(10);
			
			// Runs once before display to set the label, the checkbox visibility and the model
			// field.
			validateInput();
		}
		catch(Exception e){ExceptionMonitor.add(e);}
	}
	@Override
	public void refresh(){
		try{
			validateInput();
		}
		catch(Exception e){ExceptionMonitor.add(e);}
	}
	@Override
	public void actionPerformed(ActionEvent e){
		try{
			if (e.getSource() == optionCheckBox) {
				validateInput();
			}
		}
		catch(Exception arg){ExceptionMonitor.add(arg);}
	}
	@Override
	public void itemStateChanged(ItemEvent e){}
	@Override
	public GenericObjectListener getListener(){return null;}
	@Override
	public boolean isComplete(){
		// Not a pure query: each call also rewrites model.staticColumnName and the status label.
		return validateInput();
	}
	@Override
	public void reset(){
		try{
			// Only the model's smoothing mode is restored; the text field and checkbox keep their
			// state.
			model.smoothingMode = SmoothingMode.Normal;
		}
		catch(Exception e){ExceptionMonitor.add(e);}
	}
	@Override
	public void saveValues(){}
	public boolean validateInput(){
		try{
			// Cleared first so that every rejecting return, and any exception, leaves the model
			// without a name.
			model.staticColumnName = "";
			String name = "";
			String text = inputField.getText();
			statusLabel.setText("");
			// For example, "ab" (length 2) stops here without a column lookup.
			if(text.length()<3){
				statusLabel.setForeground(Color.red);
				statusLabel.setText(MESSAGES[2]);
				return false;
			}
			if(!Tools_Strings.isAlphaNumeric(text,true,false)){
				statusLabel.setForeground(Color.red);
				statusLabel.setText(MESSAGES[3]);
				return false;
			}					
			name = MESSAGES[5]+text;
			boolean nameExists = GridLoader.columnExists(name, true, true);
			// The box is shown only for existing names; a tick left from earlier has no effect
			// while the name is new.
			optionCheckBox.setVisible(nameExists);
			if(nameExists && optionCheckBox.isSelected()){
				model.staticColumnName = name;
				statusLabel.setForeground(statusColor);
				statusLabel.setText(String.format(MESSAGES[0], name));
				return true;
			}
			if(nameExists){
				statusLabel.setForeground(Color.red);
				statusLabel.setText(String.format(MESSAGES[4], name));
				return false;
			}
			//else
			model.staticColumnName = name;
			statusLabel.setForeground(Color.blue);
			statusLabel.setText(String.format(MESSAGES[1], name));
			return true;
		}
		catch(Exception e){ExceptionMonitor.add(e);}
		// Reached only when an exception was caught above.
		return false;
	}
	@Override
	public void insertUpdate(DocumentEvent e){
		try{
			validateInput();
		}
		catch(Exception err){ExceptionMonitor.add(err);}
	}
	@Override
	public void removeUpdate(DocumentEvent e){
		try{
			validateInput();
		}
		catch(Exception err){ExceptionMonitor.add(err);}
	}
	@Override
	public void changedUpdate(DocumentEvent e){
		try{
			validateInput();
		}
		catch(Exception err){ExceptionMonitor.add(err);}
	}
}
