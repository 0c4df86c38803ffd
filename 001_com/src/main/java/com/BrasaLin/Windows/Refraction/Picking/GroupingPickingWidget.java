package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Ensemble.EnsembleDefaults;
import com.BrasaLin.Windows.Shared.StateHolder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/** A widget that lets the user choose how to group traces */
public class GroupingPickingWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener
{
	/** Holds parameter names */
	protected StateHolder binder = new StateHolder();

	/** The current pick plane action */
	protected PickPlaneEnum pickPlane = PickPlaneEnum.Shot;

	/** Name of the first header */
	protected String firstHeader;

	/** Name of the second header */
	protected String secondHeader;

	/** The ensemble header dictionary */
	protected EnsembleHeaderDictionary headerDictionary = new EnsembleHeaderDictionary();

	/** The current ensemble */
	protected Ensemble ensemble = null;

	/** Responsible for splitting up the ensemble into sub-groups */
	protected EnsembleGroupManager groupManager = new EnsembleGroupManager();

	/** Internal flags */
	protected boolean valid = true;

	/** Broadcasts change to listeners */
	protected GenericObjectListener changeBroadcaster = new GenericObjectListener();

	/** Make no groups */
	protected JRadioButton noGroupingRadio = new JRadioButton(Strings[5]);

	/** Group traces based on the value of a specified integer header */
	protected JRadioButton integerRadio = new JRadioButton(Strings[11]);

	/** Group traces into a fixed count of buffers */
	protected JRadioButton countRadio = new JRadioButton(Strings[13]);

	/** Group radios belong to this */
	protected ButtonGroup radioGroup = new ButtonGroup();

	/** Select the header to group by */
	protected EnsembleDefaults integerPicker;

	/** The desired count of buffers when using count */
	protected JTextField countField = new JTextField(Strings[14]);

	/** Internal flag */
	protected boolean updating = false;

	/** Decoded strings */
	private static final String[] Strings;

	static
	{
		String[] decoded = new String[17];
		java.util.Arrays.fill(decoded, "");
		int count = decodePart("", 19, 67, decoded, 0);
		decodePart("", 12, 126, decoded, count);
		Strings = decoded;
	}

	/** Constructor */
	public GroupingPickingWidget()
	{
		super(LinearLayoutWidget.Direction.Vertical, 4, null);

		try {

			// Register listeners

			noGroupingRadio.addActionListener(this);
			integerRadio.addActionListener(this);
			countRadio.addActionListener(this);
			countField.addActionListener(this);

			// Create integer picker

			integerPicker = new EnsembleDefaults(0, Strings[0]);
			integerPicker.getPicker().addListener(this);

			integerPicker.setDefaults(PickPlaneEnum.Shot, Strings[1], Strings[9]);
			integerPicker.setDefaults(PickPlaneEnum.Receiver, Strings[6], Strings[8]);
			integerPicker.setDefaults(PickPlaneEnum.Bin, Strings[4], Strings[8]);

			// Group radios so only one is selected

			radioGroup.add(noGroupingRadio);
			radioGroup.add(integerRadio);
			radioGroup.add(countRadio);

			// Add to layout

			this.addComponent(noGroupingRadio, 0); this.createGapLabel(12);
			this.addComponent(integerRadio, 0); this.addComponent(integerPicker, 0); this.createGapLabel(12);
			this.addComponent(countRadio, 0);

			GridLayoutWidget gridWidget = createGridLayoutWidget(3, 0);
			gridWidget.addSimple(0, new JLabel(Strings[2]), countField);

			this.createGapLabel(12); this.addStretch(10);

			// Set initial state

			integerRadio.setSelected(true);

			integerPicker.setEnabled(true);
			countField.setEnabled(false);

			// Adjust font size

			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

			// Bind parameter names

			binder.addControl(Strings[10], countField, Strings[7]);
			binder.addValue(Strings[3], 1);

			binder.addControl(Strings[12], noGroupingRadio);
			binder.addControl(Strings[12], integerRadio);
			binder.addControl(Strings[12], countRadio);
			binder.addControl(Strings[16], integerPicker, Strings[4], Strings[8]);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** Broadcasts changes to listeners */
	public GenericObjectListener getChangeBroadcaster()
	{
		return this.changeBroadcaster;
	}

	/** Makes sure the no-grouping radio button gets selected */
	public void selectNoGrouping()
	{
		try {
			noGroupingRadio.setSelected(true);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** Returns whether no grouping is selected */
	public boolean isNoGroupingSelected()
	{
		return noGroupingRadio.isSelected();
	}

	/** Sets the ensemble to work with, and rebuilds the groups */
	public void setEnsemble(Ensemble ensemble)
	{
		try {
			if (null == ensemble) {
				return;
			}

			this.ensemble = ensemble;

			integerPicker.setDictionary(ensemble.dictionary());

			updateGroups();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** Loads the state of the widget from the specified parameter */
	public void loadParameters(ParameterTree parameters)
	{
		try {
			binder.loadState(parameters.ParameterTree_get(Strings[15]));
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** Resets the widget's state */
	public void reset()
	{
		try {
			binder.clear();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** Allows other objects to set the pick plane */
	public void setPickPlane(PickPlaneEnum pickPlane)
	{
		try {
			this.pickPlane = pickPlane;

			integerPicker.setPickPlane(pickPlane);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** Gets the current group manager */
	public EnsembleGroupManager getGroupManager()
	{
		return this.groupManager;
	}

	/** Updates the groups based on header values */
	public void updateGroups()
	{
		try {

			// Inject the ensemble

			this.groupManager.setParentEnsemble(ensemble);

			// Use the selected option

			if (noGroupingRadio.isSelected()) {
				groupManager.prepareNoGrouping();
			}
			else if (countRadio.isSelected()) {
				int count = Tools_Widget.extractInteger(countField, 100, 10, 1000);
				groupManager.prepareGroupsBasedOnCount(count);
			}
			else {
				String firstName  = integerPicker.getFirstName();
				String secondName = integerPicker.getSecondName();
				groupManager.prepareGroupsBasedOnInteger(firstName, secondName);
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** Selects the no-grouping option, but doesn't update groups */
	public void selectNoGroupingQuietly()
	{
		try {
			updating = true; {
				noGroupingRadio.setSelected(true);
			}
			updating = false;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		updating = false;
	}

	/** Selects the integer option, but doesn't update groups */
	public void selectIntegerQuietly()
	{
		try {
			updating = true; {
				integerRadio.setSelected(true);
			}
			updating = false;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		updating = false;
	}

	/** Handles a new event from a sub-control of this widget */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try {

			// Enable/disable according to what was chosen

			integerPicker.setEnabled(integerRadio.isSelected());
			countField.setEnabled(countRadio.isSelected());

			// Update the groups, and tell others

			updateGroups();
			changeBroadcaster.broadcast(this, null);
		}
		catch (Exception e2) { ExceptionMonitor.add(e2); }
	}

	/** Listens to the sub-widget */
	public void handleGenericObjectListener(Object emitter, Object info)
	{
		try {
			if (emitter != integerPicker) {
				return;
			}

			// Only changes from the picker are passed on

			changeBroadcaster.broadcast(this, null);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	// String decoding support

	/** Decodes length-prefixed chunks of one encoded part into target, returns the new count */
	private static int decodePart(String encoded, int firstLength, int key, String[] target, int count)
	{
		int position = -1;
		int length = firstLength;
		while (true) {
			position++;
			char[] chars = (position + length <= encoded.length() ? encoded.substring(position, position + length) : "").toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
					case 0: mask = 92; break;
					case 1: mask = 22; break;
					case 2: mask = 102; break;
					case 3: mask = 64; break;
					case 4: mask = 110; break;
					case 5: mask = 13; break;
					default: mask = 92; break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			target[count++] = new String(chars).intern();
			position += length;
			if (position >= encoded.length()) {
				return count;
			}
			length = encoded.charAt(position);
		}
	}
}
