package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Ensemble.EnsembleDefaults;
import com.BrasaLin.Windows.Shared.StateHolder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/** Widget for choosing between picking shot or receiver and other header names */
public class ShotReceiverPickingWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener
{
	/** Holds parameter names */
	protected StateHolder binder = new StateHolder();

	/** The current pick plane action */
	protected PickPlaneEnum pickPlane = PickPlaneEnum.Shot;

	/** Manages the groups */
	protected EnsembleGroupManager groupManager = new EnsembleGroupManager();

	/** Broadcasts changes to listeners */
	protected GenericObjectListener changeBroadcaster = new GenericObjectListener();

	/** Choose shot or receiver */
	protected JRadioButton primaryRadio;

	/** Choose alternate group header */
	protected JRadioButton secondaryRadio;

	/** The radio buttons are put into an exclusive group */
	protected ButtonGroup radioGroup = new ButtonGroup();

	/** Choose shot */
	protected EnsembleDefaults shotPicker;

	/** Choose receiver */
	protected EnsembleDefaults receiverPicker;

	/** Choose alternate group */
	protected EnsembleDefaults groupPicker;

	/** Decoded strings */
	private static final String[] Strings;

	static
	{
		String[] decoded = new String[22];
		java.util.Arrays.fill(decoded, "");
		int count = decodePart("", 8, 67, decoded, 0);
		decodePart("", 10, 22, decoded, count);
		Strings = decoded;
	}

	/** Constructor */
	public ShotReceiverPickingWidget()
	{
		super(LinearLayoutWidget.Direction.Vertical, 4, null);

		try {

			// Create the widgets

			primaryRadio = new JRadioButton(Strings[5]);
			secondaryRadio = new JRadioButton(Strings[19]);

			primaryRadio.addActionListener(this);
			secondaryRadio.addActionListener(this);

			radioGroup.add(primaryRadio);
			radioGroup.add(secondaryRadio);

			primaryRadio.setSelected(true);

			groupPicker = new EnsembleDefaults(3, Strings[16]);

			shotPicker = new EnsembleDefaults(3, Strings[12]);

			shotPicker.setDefaults(PickPlaneEnum.Shot, Strings[9], Strings[4]);
			shotPicker.setDefaults(PickPlaneEnum.Receiver, Strings[13], Strings[4]);

			receiverPicker = new EnsembleDefaults(3, Strings[3]);

			receiverPicker.setDefaults(PickPlaneEnum.Shot, Strings[0], Strings[8]);
			receiverPicker.setDefaults(PickPlaneEnum.Receiver, Strings[14], Strings[8]);

			shotPicker.getPicker().addListener(this);
			receiverPicker.getPicker().addListener(this);
			groupPicker.getPicker().addListener(this);

			// Add them to layout

			this.addComponent(primaryRadio, 0);
			this.addComponent(shotPicker, 0);
			this.addComponent(receiverPicker, 0);

			this.createGapLabel(15);

			this.addComponent(secondaryRadio, 0);
			this.addComponent(groupPicker, 0);

			this.createGapLabel(15);

			this.addStretch(12);

			// Adjust font size

			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

			// Bind parameter names

			binder.addValue(Strings[15], 0);

			binder.addControl(Strings[17], primaryRadio);
			binder.addControl(Strings[17], secondaryRadio);

			binder.addControl(Strings[6], groupPicker, Strings[21], Strings[10]);
			binder.addControl(Strings[7], shotPicker, Strings[0], Strings[4]);
			binder.addControl(Strings[2], receiverPicker, Strings[0], Strings[8]);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** Broadcasts changes to listeners */
	public GenericObjectListener getChangeBroadcaster()
	{
		return this.changeBroadcaster;
	}

	/** Selects a particular secondary header specified by firstHeader and secondHeader */
	public void setGroupSelection(String firstHeader, String secondHeader)
	{
		try {

			// Select the header

			groupPicker.setSelection(firstHeader, secondHeader);

			// Prefer to pick with a secondary header

			secondaryRadio.setSelected(true);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** Gets the name of the group header picked */
	public String getGroupHeaderName()
	{
		return groupPicker.getFirstName();
	}

	/** Gets the name of the secondary group picked */
	public String getGroupSecondaryName()
	{
		return groupPicker.getSecondName();
	}

	/** Gets whether the primary header gets used */
	public boolean isShotSelected()
	{
		return primaryRadio.isSelected();
	}

	/** Sorts an ensemble according to the current settings */
	public void sortEnsemble(Ensemble ensemble)
	{
		try {
			if (null == ensemble) {
				return;
			}

			// Sort the ensemble using the picked headers

			boolean useInt;

			String headerType = shotPicker.getSecondName();

			useInt =
			(
				headerType.equalsIgnoreCase(Strings[1]) ||
				headerType.equalsIgnoreCase(Strings[11]) ||
				headerType.equalsIgnoreCase(Strings[20])
			);

			if (useInt) {
				ensemble.sortInt
				(
					0,
					shotPicker.getFirstName(),
					shotPicker.getSecondName(),
					receiverPicker.getFirstName(),
					receiverPicker.getSecondName()
				);
			}
			else {

				// Otherwise sort using doubles only

				ensemble.sortDouble(0, shotPicker.getFirstName(), shotPicker.getSecondName());
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** Set the dictionary to use for reading headers */
	public void setDictionary(EnsembleHeaderDictionary dictionary)
	{
		try {
			shotPicker.setDictionary(dictionary);
			receiverPicker.setDictionary(dictionary);
			groupPicker.setDictionary(dictionary);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** Loads the state of the widget from the specified parameter */
	public void loadParameters(ParameterTree parameters)
	{
		try {
			binder.loadState(parameters.ParameterTree_get(Strings[18]));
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
			
			shotPicker.setPickPlane(pickPlane);
			receiverPicker.setPickPlane(pickPlane);
			groupPicker.setPickPlane(pickPlane);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** Gets the current group manager */
	public EnsembleGroupManager getGroupManager()
	{
		return this.groupManager;
	}

	/** Handles a new event from a sub-control of this widget */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try {
			changeBroadcaster.broadcast(this, null);
		}
		catch (Exception e2) { ExceptionMonitor.add(e2); }
	}

	/** Listens to sub-widget emitters */
	public void handleGenericObjectListener(Object emitter, Object info)
	{
		try {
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
					case 0: mask = 24; break;
					case 1: mask = 38; break;
					case 2: mask = 59; break;
					case 3: mask = 121; break;
					case 4: mask = 59; break;
					case 5: mask = 71; break;
					default: mask = 45; break;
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
