/*
 * Lets the user pick how the delay model's datum is set (none, zero mean, or tied to another
 * model) and writes that choice into the shared model. The three radio buttons share one listener
 * that updates the model's mode at once and shows the tie row only while the tie option is
 * selected. reset fills the tie combo with sorted model names, and saveValues writes the mode
 * again along with the chosen tie name.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.ColumnLogger;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DelayModePanel extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage, DocumentListener
	{
	/**
	 * Label texts built by the static block below; indexes 0, 3 and 1 label the radios and index 2
	 * labels the tie row.
	 */
	private static final String[] messages;

	//decode the packed message strings
	static {
		String[] decoded = new String[5];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u001a';
		int pos = -1;
		int key = 48;
		boolean secondSegment = false;
		while (true) {
			pos++;
			// Each chunk starts one past the current position, and its length comes from the
			// character that follows the previous chunk; decoding stops when a chunk would run
			// past the end.
			if (pos + chunkLength > packed.length()) break;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int n = 0; n < chars.length; n++) {
				int mask;
				switch (n % 7) {
					case 0: mask = 91; break;
					case 1: mask = 112; break;
					case 2: mask = 52; break;
					case 3: mask = 11; break;
					case 4: mask = 113; break;
					case 5: mask = 38; break;
					default: mask = 70; break;
					}
				// Every character is XORed with the key XOR a mask that cycles through seven
				// values by position n % 7.
				chars[n] = (char) (chars[n] ^ (key ^ mask));
				}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			// If more text follows, that character sets the next chunk length; otherwise the loop
			// switches once to a second segment with its own key and starting length, and ends
			// when that segment is used up too.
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
				chunkLength = '%';
				pos = -1;
				key = 24;
				secondSegment = true;
				}
			}
		messages = decoded;
		}

	protected DelayModel model;
	protected JRadioButton noneRadio = new JRadioButton(messages[0]);
	protected JRadioButton zeroMeanRadio = new JRadioButton(messages[3]);
	protected JRadioButton tieRadio = new JRadioButton(messages[1]);
	/**
	 * Grouping the radios makes them mutually exclusive, so at most one mode branch below can
	 * match.
	 */
	protected ButtonGroup modeGroup = new ButtonGroup();
	protected LinearLayoutWidget tieRow;
	protected ComboStringListWrapper tieCombo;

public DelayModePanel(DelayModel model) {
	super(Direction.Vertical, 3, null);
	
	try {
		this.model = model;
		
		
		//Choose the delay model mode
		this.addComponent(noneRadio, 0);
		this.addComponent(zeroMeanRadio, 0);
		this.addComponent(tieRadio, 0);
		modeGroup.add(noneRadio);
		modeGroup.add(zeroMeanRadio);
		modeGroup.add(tieRadio);
		
		noneRadio.setSelected(true);
		// Written here so the model's mode matches the preselected radio before any click.
		model.datumMode = DelayTimeModel2.DatumMode.None;
		noneRadio.addActionListener(this);
		zeroMeanRadio.addActionListener(this);
		tieRadio.addActionListener(this);
		
		
		//tie options
			this.tieCombo = new ComboStringListWrapper();
			tieRow = this.createHorizontal(3, null, 0);
			tieRow.addComponent(new JLabel(messages[2]), 0);
			tieRow.addComponent(this.tieCombo, 10);
			// Hidden at start because None is preselected; actionPerformed shows it once the tie
			// radio is chosen.
			tieRow.setVisible(false);
		
		
		this.addStretch(10);
		
		
		} catch (Exception e) {ExceptionMonitor.add(e);}
	}

/**
 * Initializes the RefractionModel singleton before listing model names. The names are sorted in
 * natural String order, which is case-sensitive. If anything throws, it is reported and the combo
 * keeps its old list.
 */
protected void loadTieTargets() {
	try {
		RefractionModel.getInstance().initialize();
		ArrayList<String> files = ArrayHelper.listModelNames();
		Collections.sort(files);

		tieCombo.setStringArray(files);
		} catch (Exception e) {ExceptionMonitor.add(e);}
	}


@Override
public void refresh() {
	}
/**
 * Shared by all three radios, so each click maps the selected radio to a mode and toggles the tie
 * row.
 */
public void actionPerformed(ActionEvent event) {
	try {
		if (noneRadio.isSelected()) {model.datumMode = DelayTimeModel2.DatumMode.None;}
		if (zeroMeanRadio.isSelected()) {model.datumMode = DelayTimeModel2.DatumMode.ZeroMean;}
		if (tieRadio.isSelected()) {model.datumMode = DelayTimeModel2.DatumMode.TieToAnother;}
		tieRow.setVisible(tieRadio.isSelected());
		
		} catch (Exception e) {ExceptionMonitor.add(e);}
    }
public void  itemStateChanged (ItemEvent event) {}

@Override public void insertUpdate(DocumentEvent arg0) {}
@Override public void removeUpdate(DocumentEvent arg0) {}
@Override public void changedUpdate(DocumentEvent arg0) {}


/**
 * Any mode counts as complete, including tie with no target chosen.
 */
@Override public boolean isComplete() { return true; }

@Override
public void saveValues() {
	try {
		if (noneRadio.isSelected()) {model.datumMode = DelayTimeModel2.DatumMode.None;}
		if (zeroMeanRadio.isSelected()) {model.datumMode = DelayTimeModel2.DatumMode.ZeroMean;}
		if (tieRadio.isSelected()) {model.datumMode = DelayTimeModel2.DatumMode.TieToAnother;}
		// Copied on every save, even when the mode is not TieToAnother.
		model.tiedModelName = this.tieCombo.getSelectedString();
		} catch (Exception e) {ExceptionMonitor.add(e);}
	}
@Override public void reset() {
	try {
		// The tie list is built only on reset, so it shows the models present at that moment.
		this.loadTieTargets();
		} catch (Exception e) {ExceptionMonitor.add(e);}
	}
@Override public GenericObjectListener getListener() { return null; }
	
	
}
