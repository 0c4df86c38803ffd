/*
 * A vertical wizard page that stacks a statics path chooser, a name selector and a point selector
 * above a grid holding an enable checkbox, a width field, a six-entry choice box and a count
 * field. The shared DictionaryHolder is only written when saveValues copies each control into it.
 * The page counts as complete only when the statics path is valid. Exceptions during construction,
 * the completion check and saving go to ExceptionMonitor and are not rethrown.
 */
package com.BrasaLin;

import com.BrasaLin.Windows.Refraction.PathChooser;
import com.BrasaLin.Windows.Wizard.WizardPage;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.GenericObjectListener.Listener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget.Direction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class SettingsPanel3 extends LinearLayoutWidget implements WizardPage, ActionListener, Listener {
	protected DictionaryHolder settings;
	protected PathChooser staticsSelector = new PathChooser(3, PathChooser.ConfigAccess.Statics);
	protected NameSelector nameSelector = new NameSelector(3, strings[6]);
	protected PointSelector pointSelector = new PointSelector(3);
	protected JCheckBox enabledCheckBox = new JCheckBox(strings[4]);
	protected JTextField widthField = new JTextField(strings[10]);
	protected JComboBox<String> choiceBox = new JComboBox<String>();
	protected JTextField countField = new JTextField(strings[7]);

	// constructor

	public SettingsPanel3(DictionaryHolder settings) {
		super(Direction.Vertical, 3, null);
		try {
			this.settings = settings;
			// root pane
			addComponent(staticsSelector, 0);
			addComponent(nameSelector, 0);
			addComponent(pointSelector, 0);
			// grid
			enabledCheckBox.setSelected(false);
			GridLayoutWidget gridWidget = createGridLayoutWidget(0, strings[3], 0);	
			// index numbers the grid rows. Each addSimple call fills the next row with a leading
			// label, the control and a trailing label.
			int index=0;
			gridWidget.addSimple(index++,new JLabel(" "), enabledCheckBox, new JLabel(" "));
			gridWidget.addSimple(index++,new JLabel(strings[13]), widthField, new JLabel(" "));
			gridWidget.addSimple(index++,new JLabel(strings[1]),choiceBox,new JLabel(strings[15]));
			gridWidget.addSimple(index++,new JLabel(strings[0]),countField,new JLabel(strings[14], SwingConstants.LEFT));
			//fill the combobox
			choiceBox.addItem(strings[12]);
			choiceBox.addItem(strings[5]);
			choiceBox.addItem(strings[11]);
			choiceBox.addItem(strings[2]);
			choiceBox.addItem(strings[9]);
			choiceBox.addItem(strings[8]);
			// final
			addStretch(10);
			// listeners
			nameSelector.getChangeListener().addListener(this);
		} catch (Exception e) {
			// A failure here leaves the panel holding whichever components were already added.
			ExceptionMonitor.add(e);
		} 
	}

	/**
	 * The handler is empty, so name changes reported through the registered listener have no
	 * effect on this page.
	 */
	public void handleGenericObjectListener(Object source, Object value) {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// An action event is forwarded with a null source and a null value.
			handleGenericObjectListener(null,null);
		} catch (Exception e2) {
			ExceptionMonitor.add(e2);
		}
	}

	@Override
	public GenericObjectListener getListener() {
		return null;
	}

	// WizardPage

	@Override
	public boolean isComplete() {
		try {
			// Only the statics path decides completion; the name, point and grid fields are not
			// checked.
			return staticsSelector.isPathValid();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		// This is reached only after an exception, so a failed check counts as incomplete.
		return false;
	}

	/**
	 * Refresh and reset do nothing, so the controls are never filled from settings.
	 */
	@Override
	public void refresh() {
	}

	@Override
	public void saveValues() {
		try {
			// Fields are assigned one after another, so an exception partway through leaves the
			// earlier fields of settings already updated.
			settings.name = nameSelector.getSelectedName();
			settings.staticsPath = staticsSelector.getPath();
			settings.point = pointSelector.getSelectedPoint();
			// extractDouble is given a default of 25.0 and bounds of 10.0 and 200.0, and its
			// double result is narrowed to float.
			settings.width = (float) Tools_Widget.extractDouble(widthField, 25.0, 10.0, 200.0);
			settings.enabled = enabledCheckBox.isSelected();
			settings.choice = 1 + choiceBox.getSelectedIndex();
			// The count is read with a default of 0 and bounds of 0 and 100000.
			settings.count= Tools_Widget.extractInteger(countField, 0, 0, 100000);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void reset() {
	}

	// strings

	private static final String[] strings;

	// decodes the obfuscated string table
	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
		int[] key = { 102, 3, 117, 42, 48 };
		strings = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for (int position = 0; position < chars.length; position++) {
				// The key repeats every five characters, so position 6 uses key[1].
				chars[position] = (char) (chars[position] ^ key[position % key.length]);
			}
			strings[index] = new String(chars).intern();
		}
	}
}
