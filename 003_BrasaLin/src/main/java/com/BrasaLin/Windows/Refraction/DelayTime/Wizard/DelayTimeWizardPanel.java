/*
 * Implements a wizard page for editing delay-time settings, spread over six cards: trigger, delay,
 * channel, mode, source and frequency. A list on the left picks which card a CardLayout shows, and
 * valueChanged keeps settings.currentCard in step with that choice. reset rebuilds that list, adds
 * the frequency card only under a run-end channel condition, and mutes valueChanged while it swaps
 * the model. Edits stay in the widgets until saveValues parses them and writes them into the
 * shared DelayTimeSettings. refresh reloads the polygon settings from RefractionModel and hides
 * the usage boxes while the polygon is not ready; the handlers shown catch exceptions and pass
 * them to ExceptionMonitor.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.ColumnLogger;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Acts as the WizardPage itself, listens to the section list for card switching, and handles
 * clicks from the two buttons that reload column names.
 */
public class DelayTimeWizardPanel extends LinearLayoutWidget implements
		WizardPage, ListSelectionListener, ActionListener {

	/**
	 * Shared by all instances and by UsageComboBox; reset reads it before rebuilding the list and
	 * clears it once an active session exists.
	 */
	private static String currentLabel;

	/**
	 * UI strings filled once by the static initializer below; the constructor, initComboBox and
	 * actionPerformed pick entries by fixed index.
	 */
	private static final String[] texts;

	// decodes the texts of this page
	static {
		// Pre-filled so every slot is non-null even if the data yields fewer than 22 strings.
		String[] decoded = new String[22];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		setCurrentLabel("");
		String data = "";
		int length = data.length();
		// Holds the length of the next piece; the first length is given here, and each later
		// length is read from the data character that follows the previous piece.
		char chunk = '\u001a';
		int key = 79;
		boolean lastPart = false;
		int pos = -1;
		while (true) {
			pos++;
			// Ends the current block once the next piece would run past the end of the data.
			if (pos + chunk > length)
				break;
			char[] chars = data.substring(pos, pos + chunk).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				// The mask cycles with period 7 over a character's position within its piece and
				// is XORed with the block key; applying XOR again with the same value restores the
				// input.
				switch (k % 7) {
				case 0:
					mask = 69;
					break;
				case 1:
					mask = 54;
					break;
				case 2:
					mask = 108;
					break;
				case 3:
					mask = 32;
					break;
				case 4:
					mask = 1;
					break;
				case 5:
					mask = 57;
					break;
				default:
					mask = 26;
					break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			// pos now points at the length character after the piece; the loop's pos++ then steps
			// past it onto the first character of the next piece.
			if ((pos += chunk) < length) {
				chunk = data.charAt(pos);
				continue;
			}
			// When the first block runs out, the loop switches once to a second block with its own
			// starting length and key; lastPart stops it after that block.
			if (lastPart)
				break;
			// second block of encoded texts
			data = "";
			length = data.length();
			chunk = '\u0016';
			key = 81;
			lastPart = true;
			pos = -1;
		}
		texts = decoded;
	}

	/**
	 * The settings object this page reads from and writes to; saveValues, reset, refresh and
	 * valueChanged all change it.
	 */
	protected DelayTimeSettings settings;
	protected JList<String> sectionList = new JList<String>();
	protected JPanel cardPanel = new JPanel();
	protected CardLayout cardLayout = new CardLayout();

	protected LinearLayoutWidget triggerPanel;
	protected JTextField triggerField = new JTextField(texts[14]);
	protected JComboBox<String> triggerModeBox = new JComboBox<String>();

	protected LinearLayoutWidget delayPanel;
	protected JTextField delayStartField = new JTextField(texts[5]);
	protected JTextField delayEndField = new JTextField(texts[5]);
	protected JComboBox<String> delayModeBox = new JComboBox<String>();

	protected LinearLayoutWidget frequencyPanel;
	protected JTextField lowFrequencyField = new JTextField(texts[5]);
	protected JTextField highFrequencyField = new JTextField(texts[16]);

	protected LinearLayoutWidget channelPanel;
	protected JTextField rateField = new JTextField(texts[5]);
	protected JComboBox<String> rateModeBox = new JComboBox<String>();
	protected ComboStringListWrapper channelList = new ComboStringListWrapper();
	protected JButton addChannelButton;

	protected ComboStringListWrapper sourceList = new ComboStringListWrapper();
	protected LinearLayoutWidget sourcePanel;
	protected JButton refreshSourceButton;

	protected LinearLayoutWidget modePanel;
	protected JComboBox<String> modeBox = new JComboBox<String>();

	/**
	 * Set by reset so that swapping the list model and selection does not run valueChanged while
	 * the list is half rebuilt.
	 */
	protected boolean suppressSelection = false;

	public DelayTimeWizardPanel(DelayTimeSettings settings) {
		super(Direction.Horizontal, 3, null);
		try {
			this.settings = settings;

			// build all the subPanels

			String[] texts = DelayTimeWizardPanel.texts;

			// triggerPanel
			triggerPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
			// delayPanel
			delayPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
			// channelPanel
			channelPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
			// modePanel
			modePanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
			// sourcePanel
			sourcePanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
			// frequencyPanel
			frequencyPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);

			sourcePanel.addComponent(new JLabel(texts[11]), 0);

			sourcePanel.addComponent(sourceList, 0);
			refreshSourceButton = sourcePanel.createButton(texts[7], this, 0);

			sourcePanel.addStretch(100);

			// The source choices are the logger's column names as they stand when the page is
			// built; refreshSourceButton reloads them.
			sourceList.setStringArray(ColumnLogger.getColumnNames());

			// modePanel
			modeBox.addItem(texts[3]);
			modeBox.addItem(texts[2]);

			modeBox.setSelectedIndex(0);

			modePanel.addComponent(new JLabel(texts[17]), 0);
			modePanel.addComponent(modeBox, 0);
			modePanel.addStretch(100);

			// channelPanel
			channelPanel.addComponent(new JLabel(texts[12]), 0);

			channelPanel.addComponent(rateField, 0);
			channelPanel.createGapLabel(10);
			channelPanel.addComponent(rateModeBox, 0);
			channelPanel.createGapLabel(10);
			channelPanel.addComponent(new JLabel(texts[6]), 0);
			channelPanel.addComponent(channelList, 0);
			addChannelButton = channelPanel.createButton(texts[4], this, 0);

			channelPanel.addStretch(100);

			ArrayList<String> actChans;
			actChans = ColumnLogger.getColumnNames();
			// A leading entry is put at index 0, so saveValues treats index 0 as "not single
			// channel" and index 1 or above as a named channel.
			actChans.add(0, texts[1]);
			channelList.setStringArray(actChans);
			// Visibility comes from settings.polygon at build time; refresh updates it later. If
			// polygon is null, the exception is caught inside initComboBox.
			initComboBox(rateModeBox);

			// frequency panel
			frequencyPanel.addComponent(new JLabel(texts[19]), 0);

			frequencyPanel.addComponent(lowFrequencyField, 0);
			frequencyPanel.addComponent(new JLabel(texts[9]), 0);
			frequencyPanel.addComponent(highFrequencyField, 0);
			frequencyPanel.addStretch(100);

			// delayPanel
			delayPanel.addComponent(new JLabel(texts[15]), 0);

			delayPanel.addComponent(delayStartField, 0);
			delayPanel.addComponent(new JLabel(texts[20]), 0);
			delayPanel.addComponent(delayEndField, 0);
			delayPanel.createGapLabel(10);
			delayPanel.addComponent(this.delayModeBox, 0);
			delayPanel.addStretch(100);

			initComboBox(this.delayModeBox);

			// triggerPanel
			triggerPanel.addComponent(new JLabel(texts[8]), 0);

			triggerPanel.addComponent(triggerField, 0);
			triggerPanel.createGapLabel(10);
			triggerPanel.addComponent(triggerModeBox, 0);

			triggerPanel.addStretch(100);

			initComboBox(triggerModeBox);

			// setup cards
			cardPanel.setLayout(cardLayout);

			// fill in the card names and build the list
			DefaultListModel<String> order = new DefaultListModel<String>();
			// The list entries are the card names themselves, so the selected value can be passed
			// straight to cardLayout.show.
			order.addElement(this.settings.triggerCard);
			order.addElement(this.settings.delayCard);
			order.addElement(this.settings.channelCard);
			order.addElement(this.settings.modeCard);
			order.addElement(this.settings.sourceCard);
			order.addElement(this.settings.frequencyCard);

			// fill in the cards themselves

			cardPanel.add(triggerPanel, this.settings.triggerCard);
			cardPanel.add(this.delayPanel, this.settings.delayCard);
			cardPanel.add(channelPanel, this.settings.channelCard);
			cardPanel.add(modePanel, this.settings.modeCard);
			cardPanel.add(this.sourcePanel, this.settings.sourceCard);
			cardPanel.add(frequencyPanel, this.settings.frequencyCard);

			// now build the whole panel
			sectionList.getSelectionModel().setSelectionMode(
					ListSelectionModel.SINGLE_SELECTION);
			// Registered before the model is set, so the selection made at the end of the
			// constructor shows the first card through valueChanged.
			sectionList.getSelectionModel().addListSelectionListener(this);
			sectionList.setModel(order);

			LinearLayoutWidget sectionPanel = createLinearLayoutWidget(
					Direction.Vertical, 3, null, 0);

			sectionPanel.addComponent(new JLabel(texts[13]), 0);

			JScrollPane scrollPane = new JScrollPane(sectionList);
			sectionPanel.addComponent(scrollPane, 10);

			createGapLabel(30);

			addComponent(cardPanel, 10);

			// Fires valueChanged, which records the trigger card as current and shows it.
			sectionList.setSelectedIndex(0);

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void refresh() {
		try {
			// Reloads the polygon settings each time the page is shown; when the polygon is not
			// ready the usage boxes are hidden and forced back to index 0, which toPolygonUsage
			// reads as NotUsed.
			settings.polygon = RefractionModel.getInstance().getSettings();
			triggerModeBox.setVisible(settings.polygon.isReady());
			rateModeBox.setVisible(settings.polygon.isReady());
			delayModeBox.setVisible(settings.polygon.isReady());
			if (!settings.polygon.isReady()) {
				triggerModeBox.setSelectedIndex(0);
				rateModeBox.setSelectedIndex(0);
				delayModeBox.setSelectedIndex(0);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public GenericObjectListener getListener() {
		return null;
	}

	@Override
	public boolean isComplete() {
		return true;
	}

	@Override
	public void saveValues() {
		try {
			// source
			settings.source = this.sourceList.getSelectedString();
			settings.upholeMode = this.modeBox.getSelectedIndex() == 0;
			settings.sampleRate = Tools_Widget.extractDouble(this.rateField, 1000.0, 1.0,
					1E07);
			settings.sampleRateMode = this.toPolygonUsage(this.rateModeBox);
			// Index 0 is the leading entry added in the constructor, so only a real column name
			// gives a single-channel setting.
			settings.is_single_channel = this.channelList.getSelectedIndex() >= 1;
			settings.channelname = channelList.getSelectedString();

			settings.cutoffWave = Tools_Widget.extractDouble(this.delayStartField, 0.0,
					-1e20, 1e20);
			settings.reflectiveWave = Tools_Widget.extractDouble(this.delayEndField, 0.0,
					-1e20, 1e20);
			settings.shotDelayMode = this.toPolygonUsage(this.delayModeBox);

			settings.threshold = Tools_Widget.extractDouble(this.triggerField, 0.0, -1e20,
					1e20);
			settings.triggerMode = this.toPolygonUsage(this.triggerModeBox);

			settings.lowFrequency = Tools_Widget.extractDouble(this.lowFrequencyField,
					1000.0, 100.0, 20000.0);
			settings.highFrequency = Tools_Widget.extractDouble(this.highFrequencyField,
					1000.0, 100.0, 20000.0);

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

	}

	@Override
	public void reset() {
		String label = getCurrentLabel();
		try {
			// The frequency card is shown only when the run-end channel page is used and
			// usedRunEndChannel is 0.
			boolean runEndChannelPageUsed = settings.runEndChannelPageUsed
					&& settings.usedRunEndChannel == 0;

			// Muted so setModel and setSelectedIndex below do not fire valueChanged; the card is
			// shown explicitly instead.
			suppressSelection = true;
			int index = sectionList.getSelectedIndex();
			DefaultListModel<String> order = new DefaultListModel<String>();
			order.addElement(settings.triggerCard);
			order.addElement(settings.delayCard);
			order.addElement(settings.channelCard);
			order.addElement(settings.modeCard);
			order.addElement(settings.sourceCard);

			if (runEndChannelPageUsed) {
				order.addElement(settings.frequencyCard);
			}
			// keep the index within the five cards unless a label is set
			if (!runEndChannelPageUsed || label == null)
				index = Math.min(index, 4);
			sectionList.setModel(order);
			sectionList.setSelectedIndex(index);

			settings.currentCard = (String) sectionList.getSelectedValue();
			cardLayout.show(cardPanel, settings.currentCard);
			suppressSelection = false;

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		// Cleared again after the catch so a thrown exception cannot leave card switching muted.
		suppressSelection = false;
		if (RefractionModel.getActiveSession() != null)
			setCurrentLabel("");
	}

	/**
	 * The order of the three entries matches toPolygonUsage: index 0 is NotUsed, 1 Inside, 2
	 * Outside.
	 */
	protected void initComboBox(JComboBox<String> comboBox) {
		try {
			comboBox.addItem(texts[10]);
			comboBox.addItem(texts[18]);
			comboBox.addItem(texts[0]);
			comboBox.setSelectedIndex(0);

			comboBox.setVisible(settings.polygon.isReady());
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		try {
			RefractionModel.getInstance();
			// Compares by identity with the stored button fields; the add-channel button rebuilds
			// the channel list with a leading entry at index 0, the other button reloads the
			// source list.
			if (ae.getSource() == addChannelButton) {
				ArrayList<String> actChans;
				actChans = ColumnLogger.getColumnNames();
				actChans.add(0, texts[21]);
				channelList.setStringArray(actChans);
			} else if (ae.getSource() == refreshSourceButton) {
				sourceList.setStringArray(ColumnLogger.getColumnNames());
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent lse) {
		try {
			if (suppressSelection)
				return;
			// Uses the selected list value as the card key, since the list entries are the card
			// names.
			settings.currentCard = (String) sectionList.getSelectedValue();
			cardLayout.show(cardPanel, settings.currentCard);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Any other index, including -1 for no selection, leaves the result as NotUsed.
	 */
	protected PolygonUsage toPolygonUsage(JComboBox<String> box) {
		PolygonUsage result = PolygonUsage.NotUsed;
		try {

			if (box.getSelectedIndex() == 1)
				result = PolygonUsage.Inside;
			else if (box.getSelectedIndex() == 2)
				result = PolygonUsage.Outside;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return result;

	}

	public static void setCurrentLabel(String label) {
		currentLabel = label;
	}

	public static String getCurrentLabel() {
		return currentLabel;
	}

	/**
	 * A combo box of three usage choices whose labels come from its own decoded table, built like
	 * the outer one but from a single block with a fixed key of 114.
	 */
	protected class UsageComboBox extends JComboBox<String> {

		private static final String[] labels;

		// decodes the entries of this box
		static {
			String[] decoded = new String[3];
			java.util.Arrays.fill(decoded, "");
			int count = 0;
			String data = "";
			int length = data.length();
			char chunk = '\u0012';
			int pos = -1;
			while (true) {
				pos++;
				if (pos + chunk > length)
					break;
				char[] chars = data.substring(pos, pos + chunk).toCharArray();
				for (int k = 0; k < chars.length; k++) {
					int mask;
					switch (k % 7) {
					case 0:
						mask = 47;
						break;
					case 1:
						mask = 70;
						break;
					case 2:
						mask = 109;
						break;
					case 3:
						mask = 44;
						break;
					case 4:
						mask = 23;
						break;
					case 5:
						mask = 23;
						break;
					default:
						mask = 48;
						break;
					}
					chars[k] = (char) (chars[k] ^ (114 ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				if ((pos += chunk) >= length)
					break;
				chunk = data.charAt(pos);
			}
			labels = decoded;
		}

		public UsageComboBox() {
			super();
			String label = DelayTimeWizardPanel.getCurrentLabel();

			// Labels are added in the order 0, 2, 1, so the box position differs from the table
			// index for the last two.
			addItem(labels[0]);
			addItem(labels[2]);
			addItem(labels[1]);
			if (label == null)
				RefractionModel.setContexts(new RefractionModel[5]);
		}

		public PolygonUsage getSelectedUsage() {
			// Maps the selected position straight to the PolygonUsage constant with the same
			// ordinal; no selection (-1) throws ArrayIndexOutOfBoundsException.
			return PolygonUsage.values()[getSelectedIndex()];
		}
	}

}
