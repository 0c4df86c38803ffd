/*
 * A vertical panel holding two grouped radio buttons and three HeaderKeySelector rows; the first
 * radio sits above the shot and receiver rows, the second above the name row. Any radio click or
 * row change is rebroadcast through listeners with this widget as sender and a null value, so
 * receivers read state back through the getters. bindings ties the radios and rows to parameter
 * keys, which is what loadParameters and reset act on. sortEnsemble uses only the shot and
 * receiver rows, while the name row is read through getSelectedName and getSelectedValue.
 */
package com.BrasaLin;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class EnsembleSortWidget
	extends LinearLayoutWidget 
	implements ActionListener, GenericObjectListener.Listener {

	protected FieldOwner bindings = new FieldOwner();
	/**
	 * Starts as Shot until setPickPlane replaces it; the rows are only told a plane when
	 * setPickPlane runs.
	 */
	protected PickPlaneEnum pickPlane = PickPlaneEnum.Shot; // Default to shot plane

	protected EnsembleGroupManager groupManager = new EnsembleGroupManager();
	protected GenericObjectListener listeners = new GenericObjectListener();

	public EnsembleGroupManager getGroupManager() {
		return groupManager;
	}

	public GenericObjectListener getListener() { return this.listeners; }
	
	
	protected JRadioButton primaryButton;
	protected JRadioButton secondaryButton;
	
	/**
	 * The group makes the two radios exclusive, so isPrimarySelected is false exactly when the
	 * secondary radio is chosen.
	 */
	protected ButtonGroup radioGroup = new ButtonGroup();
	
	protected HeaderKeySelector shotRow;
	protected HeaderKeySelector receiverRow;
	protected HeaderKeySelector nameRow;

	public EnsembleSortWidget()
	{
		super(LinearLayoutWidget.Direction.Vertical, 4, null);

		try {
			primaryButton = new JRadioButton(strings[13]);
			secondaryButton = new JRadioButton(strings[11]);
			primaryButton.addActionListener(this);
			secondaryButton.addActionListener(this);

			radioGroup.add(primaryButton);
			radioGroup.add(secondaryButton);
			
			// setSelected fires no ActionEvent, so no broadcast happens during construction even
			// though the listener is already attached.
			primaryButton.setSelected(true);
			
			nameRow = new HeaderKeySelector(3, strings[14]);
			shotRow = new HeaderKeySelector(3, strings[2]);
			// The shot and receiver rows get a default header for each of the two planes; the name
			// row gets none.
			shotRow.setDefaultHeader(PickPlaneEnum.Shot, strings[5], strings[3]);
			shotRow.setDefaultHeader(PickPlaneEnum.Receiver, strings[8], strings[3]);
			receiverRow = new HeaderKeySelector(3, strings[12]);
			receiverRow.setDefaultHeader(PickPlaneEnum.Shot, strings[5], strings[10]);
			receiverRow.setDefaultHeader(PickPlaneEnum.Receiver, strings[8], strings[10]);

			// Registering here is what routes row edits into handleGenericObjectListener.
			shotRow.getChangeListener().addListener(this);
			receiverRow.getChangeListener().addListener(this);
			nameRow.getChangeListener().addListener(this);

			addComponent(primaryButton, 0);
			addComponent(shotRow, 0);
			addComponent(receiverRow, 0);
			createGapLabel(15);
			addComponent(secondaryButton, 0);
			addComponent(nameRow, 0);
			createGapLabel(15);
			
			addStretch(12);
			
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

			// Parameters for group sorting widgets.
			bindings.addRadioGroup(strings[9], 0);
			bindings.addRadioButton(strings[9], primaryButton);
			bindings.addRadioButton(strings[9], secondaryButton);
			bindings.addHeaderSelector(strings[1], nameRow, strings[0], strings[4]);
			// The shot and receiver bindings reuse the same key and type strings given as their
			// defaults above, so reset and the defaults agree.
			bindings.addHeaderSelector(strings[7], shotRow, strings[5], strings[3]);
			bindings.addHeaderSelector(strings[6], receiverRow, strings[5], strings[10]);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Choosing a name also moves the selection to the secondary radio; that switch itself raises
	 * no ActionEvent.
	 */
	public void setNameAndValue(String nameKey, String value)
	{
		try {
			nameRow.setHeader(nameKey, value);
			secondaryButton.setSelected(true);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public String getSelectedName()
	{
		return nameRow.getHeaderName();
	}

	public String getSelectedValue()
	{
		return nameRow.getHeaderType();
	}
	
	public boolean isPrimarySelected()
	{
		return primaryButton.isSelected();
	}
	
	/**
	 * A null ensemble is a no-op. The shot row's type picks the sort: if it matches any of three
	 * type strings, ignoring case, it sorts by integer on the shot key then the receiver key;
	 * otherwise it sorts by double on the shot key alone and ignores the receiver row.
	 */
	public void sortEnsemble(Ensemble ens)
	{
		try {
			if (ens == null) return;

			String type = shotRow.getHeaderType();
			boolean sortInt = type.equalsIgnoreCase(strings[3]) ||
				type.equalsIgnoreCase(strings[10]) ||
				type.equalsIgnoreCase(strings[15]);

			if (sortInt)
			{
				ens.sortInt(0, shotRow.getHeaderName(), shotRow.getHeaderType(), receiverRow.getHeaderName(), receiverRow.getHeaderType());
			}
			else {
				ens.sortDouble(0, shotRow.getHeaderName(), shotRow.getHeaderType());
			}
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * All three rows get the same dictionary, so they offer the same headers.
	 */
	public void applyHeaders(EnsembleHeaderDictionary dict)
	{
		try {
			shotRow.setDictionary(dict);
			receiverRow.setDictionary(dict);
			nameRow.setDictionary(dict);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void loadParameters(ParameterTree ptree)
	{
		try {
			bindings.load(ptree.ParameterTree_get(strings[16]));
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void reset()
	{
		try {
			bindings.resetValues();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Stores the plane, then pushes it to each row in turn.
	 */
	public void setPickPlane(PickPlaneEnum pickable)
	{
		try {
			pickPlane = pickable;
			shotRow.applyPickPlane(pickable);
			receiverRow.applyPickPlane(pickable);
			nameRow.applyPickPlane(pickable);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			listeners.broadcast(this, null);
		}
		catch (Exception e1) {
			ExceptionMonitor.add(e1);
		}
	}

	/**
	 * Sender and value are ignored; this and actionPerformed send the same event, so receivers
	 * can't tell which control changed.
	 */
	public void handleGenericObjectListener(Object sender, Object value) {
		try {
			listeners.broadcast(this, null);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Filled once at class load, before any constructor indexes into it; 17 entries, indices 0 to
	 * 16.
	 */
	private static final String[] strings;
	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
		strings = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++)
			strings[i] = decode(encoded[i]);
	}

	// Undoes the XOR masking of the widget labels and keys.
	private static String decode(String s)
	{
		// Each char is XORed with one of five keys picked by its index mod 5, e.g. index 7 gives 7
		// % 5 = 2 and key 90; XOR with the same key twice restores the char, and intern makes
		// equal results share one instance.
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5) {
				case 0: key = 103; break;
				case 1: key = 48; break;
				case 2: key = 90; break;
				case 3: key = 120; break;
				default: key = 45; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
