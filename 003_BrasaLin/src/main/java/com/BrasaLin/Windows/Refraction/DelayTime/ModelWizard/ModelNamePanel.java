/*
 * Collects and checks the name of the delay-time model being created, writing the resulting path
 * into the model only while the name is valid. Every text edit, overwrite-checkbox toggle, refresh
 * and isComplete call reruns validateName, which updates a coloured status line and returns
 * whether the page may proceed. The overwrite checkbox is shown only when the target already
 * exists, and must be ticked for such a name to pass.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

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

public class ModelNamePanel extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage, DocumentListener {

/**
 * Ten status and label texts, built by the static block below.
 */
private static final String[] messages;

//decode the packed message strings
static {
	String[] decoded = new String[10];
	java.util.Arrays.fill(decoded, "");
	int count = 0;
	String packed = "";
	int packedLength = packed.length();
	char chunkLength = '\u001c';
	int pos = -1;
	int key = 58;
	boolean secondSegment = false;
	while (true) {
		pos++;
		// Same chunked scheme as the other panel, with its own key, masks and chunk lengths; a
		// chunk that would pass the end stops decoding.
		if (pos + chunkLength > packed.length()) break;
		char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
		for (int n = 0; n < chars.length; n++) {
			int mask;
			switch (n % 7) {
				case 0: mask = 12; break;
				case 1: mask = 14; break;
				case 2: mask = 47; break;
				case 3: mask = 57; break;
				case 4: mask = 61; break;
				case 5: mask = 63; break;
				default: mask = 60; break;
				}
			chars[n] = (char) (chars[n] ^ (key ^ mask));
			}
		decoded[count++] = new String(chars).intern();
		pos += chunkLength;
		if (pos < packedLength) {
			chunkLength = packed.charAt(pos);
			}
		else if (secondSegment) {
			break;
			}
		else {
			//continue with the second packed segment
			packed = "";
			packedLength = packed.length();
			chunkLength = '\b';
			pos = -1;
			key = 13;
			secondSegment = true;
			}
		}
	messages = decoded;
	}

protected DelayTimeModel2 model;
protected JTextField nameField = new JTextField(messages[9]);
protected JLabel statusLabel = new JLabel("");
protected JCheckBox overwriteCheckBox = new JCheckBox(messages[6]);
/**
 * Olive-like colour for the status line when an existing model will be overwritten; new names use
 * blue.
 */
protected Color successColor = new Color(150,150,0);

public ModelNamePanel(DelayTimeModel2 model) {
	super(Direction.Vertical, 3, null);
	
	try {
		this.model = model;
		
		
		this.nameField = this.createSubTextField(messages[2], messages[7], null);
		// The listener goes on the field returned by createSubTextField, so each insert or remove
		// revalidates.
		this.nameField.getDocument().addDocumentListener(this);
		this.addComponent(statusLabel, 0);
		this.addComponent(overwriteCheckBox, 0);
		overwriteCheckBox.setSelected(false);
		overwriteCheckBox.addActionListener(this);
		this.addStretch(10);
		
		// Run once here so the status line and model.name match the starting text.
		this.validateName();
		
		} catch (Exception e) {ExceptionMonitor.add(e);}
	}

@Override
public void refresh() {
	try {
		this.validateName();
		} catch (Exception e) {ExceptionMonitor.add(e);}
	}
public void actionPerformed(ActionEvent event) {
	try {
		if (event.getSource() == overwriteCheckBox) {
			this.validateName();			
			}
		} catch (Exception e) {ExceptionMonitor.add(e);}
    }
public void  itemStateChanged (ItemEvent event) {}

@Override public GenericObjectListener getListener() { return null; }
/**
 * Completeness is recomputed from the current text and checkbox, not cached.
 */
@Override public boolean isComplete() { return validateName(); }

@Override
public void saveValues() {
	try {
		// Only the correction mode is set here; the name was already stored by validateName.
		model.correctionMode = DelayTimeModel2.DelayCorrectionMode.Normal;
		} catch (Exception e) {ExceptionMonitor.add(e);}
	}
@Override public void reset() {}


/**
 * Returns true only when a path was accepted. For example, "ab" fails the length check; "Line1"
 * passes the letters-and-digits check and becomes messages[8] + "Line1", and if that exists it
 * passes only while the overwrite box is ticked.
 */
public boolean validateName() {
	try {
		// Cleared first so any failing path leaves no stale name from an earlier valid entry.
		model.name = "";
		String nameIn = nameField.getText();
		
		statusLabel.setText("");
		
		// Names shorter than three characters are rejected before any file check.
		if (nameIn.length() < 3) {
			statusLabel.setForeground(Color.red);
			statusLabel.setText(messages[3]);
			return false;
			}
		
		if (!Tools_Strings.isAlphaNumeric(nameIn, true, false)) {	//only allow numbers and letters
			statusLabel.setForeground(Color.red);
			statusLabel.setText(messages[1]);
			return false;
			}
		
		String absFilePath = messages[8] + nameIn;
		
		boolean exists = ColumnLogger.exists(absFilePath, true, true);
		
		// Hidden for new names, so a leftover tick only matters once the name points at an
		// existing file.
		overwriteCheckBox.setVisible(exists);
		if (exists) {
			if (overwriteCheckBox.isSelected()) {
				model.name = absFilePath;
				statusLabel.setForeground(successColor);
				statusLabel.setText(String.format(messages[5],absFilePath));
				return true;
				}
			else {
				statusLabel.setForeground(Color.red);
				statusLabel.setText(String.format(messages[4], absFilePath));
				return false;
				}
			}
		
		
		
		//the string looks fine
		model.name = absFilePath;
		statusLabel.setForeground(Color.blue);
		statusLabel.setText(String.format(messages[0],absFilePath));
		return true;
		
		

		} catch (Exception e) {ExceptionMonitor.add(e); }
	
	// Reached only when an exception was caught; the name then counts as invalid.
	return false;
	}

@Override public void insertUpdate(DocumentEvent arg0) {
	try {
		this.validateName();
		} catch (Exception e) {ExceptionMonitor.add(e);}
	}
/**
 * Deletions revalidate too, so shortening a valid name can make the page incomplete.
 */
@Override public void removeUpdate(DocumentEvent arg0) {
	try {
		this.validateName();
		} catch (Exception e) {ExceptionMonitor.add(e);}
	}
@Override public void changedUpdate(DocumentEvent arg0) {
	try {
		this.validateName();
		} catch (Exception e) {ExceptionMonitor.add(e);}
	}
}
