/*
 * Lets the user choose which traces of an ensemble to pick: all of them, those of one shot or one
 * line, or those whose header value in a chosen table and column lies between a minimum and a
 * maximum. Changes to the controls are rebroadcast to this widget's own listeners. Owners then
 * call countSelectedTraces to preview how many traces match, and applySelection to write the
 * choice into each trace's paintInfo flags. Shot and line modes read delay-time data from the
 * RefractionModel singleton and entries from the ensemble's header dictionary. The suppressEvents
 * flag is set while code changes the controls, so the combo item listener stays quiet during those
 * changes.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.HybridGLI.HybridGliModel;
import com.BrasaLin.Windows.Ensemble.TableColumnWidget;
import com.BrasaLin.Windows.Shared.ComponentBinder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class PickingWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener, ItemListener, MouseListener  {

	/**
	 * The four radios are added to buttonGroup in the constructor, so selecting one deselects the
	 * others; the selected radio decides which branch countSelectedTraces and applySelection take.
	 */
	protected JRadioButton allRadio = new JRadioButton(stringTable[29]);
	protected JRadioButton rangeRadio = new JRadioButton(stringTable[19]);
	protected JRadioButton shotRadio = new JRadioButton(stringTable[5]);
	protected JRadioButton lineRadio = new JRadioButton(stringTable[23]);
	protected ButtonGroup buttonGroup = new ButtonGroup();
	/**
	 * Holds the last plane passed to setPickPlane and starts as Shot; the same value is forwarded
	 * to ensembleSelector.
	 */
	protected PickPlaneEnum pickPlane = PickPlaneEnum.Shot;

	protected LinearLayoutWidget shotRow;
	protected JComboBox<String> shotCombo = new JComboBox<String>();
	protected LinearLayoutWidget lineRow;
	protected JComboBox<String> lineCombo = new JComboBox<String>();
	protected LinearLayoutWidget rangeRow;
	/**
	 * Supplies the table and column read in range mode, and its listener is wired to this widget
	 * so that its changes reach handleGenericObjectListener.
	 */
	protected TableColumnWidget ensembleSelector;
	protected JTextField minField = new JTextField("");
	protected JTextField maxField = new JTextField(stringTable[22]);

	protected ComponentBinder formBinder = new ComponentBinder();
	protected GenericObjectListener listeners = new GenericObjectListener();
	/**
	 * True only inside selectRange, selectAllTraces and selectShotMode, and reset in their finally
	 * blocks; itemStateChanged returns early while it is set.
	 */
	protected boolean suppressEvents = false;


	public PickingWidget(String label) {
		super(Direction.Vertical, 3, label);

		// Any exception while building the controls is reported to ExceptionMonitor instead of
		// being thrown, so construction still returns a widget.
		try {
			ensembleSelector = new TableColumnWidget(3, stringTable[27]);
			ensembleSelector.getListener().addListener(this);

			buttonGroup.add(allRadio);
			buttonGroup.add(rangeRadio);
			buttonGroup.add(shotRadio);
			buttonGroup.add(lineRadio);
			// The text fields fire on Enter and the radios fire on click; both go to
			// actionPerformed, which updates rangeRow and broadcasts.
			minField.addActionListener(this);
			maxField.addActionListener(this);
			allRadio.addActionListener(this);
			rangeRadio.addActionListener(this);
			shotRadio.addActionListener(this);
			lineRadio.addActionListener(this);
			addComponent(allRadio, 0);
			allRadio.setSelected(true);

			createGapLabel(20);

			addComponent(shotRadio, 0);
			shotRow = createHorizontal(0, null, 0);
			shotRow.addComponent(new JLabel(stringTable[26]), 0);
			shotRow.addComponent(shotCombo, 10);
			// Index 0 is a separate first entry and indexes 1 to 9 are formatted with their own
			// number, so a selected index equals the shot number it stands for, and 0 means every
			// shot.
			shotCombo.addItem(stringTable[10]);
			for (int i=1; i<10; i++)
				shotCombo.addItem(String.format(stringTable[28], i));
			shotCombo.setSelectedIndex(0);
			// The item listener is added after setSelectedIndex(0), so the initial selection does
			// not trigger a broadcast.
			shotCombo.addItemListener(this);

			createGapLabel(20);

			addComponent(lineRadio, 0);
			lineRow = createHorizontal(0, null, 0);
			lineRow.addComponent(new JLabel(stringTable[14]), 0);
			lineRow.addComponent(lineCombo, 10);
			lineCombo.addItem(stringTable[17]);
			for (int i=1; i<10; i++)
				lineCombo.addItem(String.format(stringTable[7], i));
			lineCombo.setSelectedIndex(0);
			lineCombo.addItemListener(this);

			createGapLabel(20);

			addComponent(rangeRadio, 0);
			rangeRow = createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null, 0);
			rangeRow.addComponent(ensembleSelector, 0);
			{
			LinearLayoutWidget rangeRow2 = rangeRow.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
			rangeRow2.addComponent(new JLabel(stringTable[13]), 0);
			rangeRow2.addComponent(minField, 10);
			rangeRow2.addComponent(new JLabel(stringTable[15]), 0);
			rangeRow2.addComponent(maxField, 10);
			}
			// Selection starts on allRadio, so the range controls begin disabled.
			rangeRow.setEnabled(rangeRadio.isSelected());

			addStretch(10);

			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

			// Registers each control under a key so that loadParameters can fill them and reset
			// can clear them through formBinder; all four radios share one key.
			formBinder.bind(stringTable[20], shotCombo, 0);
			formBinder.bind(stringTable[8], lineCombo, 0);
			formBinder.bind(stringTable[18], 0);
			formBinder.bind(stringTable[0], allRadio);
			formBinder.bind(stringTable[0], shotRadio);
			formBinder.bind(stringTable[0], lineRadio);
			formBinder.bind(stringTable[0], rangeRadio);
			formBinder.bind(stringTable[21], ensembleSelector, stringTable[11], stringTable[1]);
			formBinder.bind(stringTable[12], minField, "");
			formBinder.bind(stringTable[3], maxField, stringTable[24]);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}


	public boolean isShotSelected() {
		return shotRadio.isSelected();
	}


	/**
	 * Hands the subtree fetched from parms to formBinder, which sets the bound controls.
	 */
	public void loadParameters(ParameterTree parms) {
		try {
			formBinder.bind(parms.ParameterTree_get(stringTable[9]));
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}


	public void reset() {
		try {
			formBinder.clear();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}


	/**
	 * Returns how many traces the current mode matches, giving 0 for a null ensemble, missing
	 * delay data, a missing header entry or an exception. Line mode also clears flag i on every
	 * trace, and shot mode rewrites flag h.
	 */
	public int countSelectedTraces(Ensemble ensemble) {
		try {
			if (ensemble == null)
				return 0;
			else if (allRadio.isSelected()) {
				return ensemble.traceCount();
			}
			else if (lineRadio.isSelected()) {
				HybridGliModel hybrid = RefractionModel.getInstance().getHybridGli();
				if (hybrid.getDelayTimes().size() < 1)
					return 0;
				// addHeader runs before the dictionary lookup, and the containsEntry check after
				// it returns 0 if the header entry is still absent.
				hybrid.getDelayTimes().addHeader(ensemble, stringTable[25]);
				if (!ensemble.dictionary().containsEntry(stringTable[4], stringTable[25]))
					return 0;
				int lineIndex = lineCombo.getSelectedIndex();
				int lineHeader = ensemble.dictionary().getEntryIndex(stringTable[4], stringTable[25]);
				int count = 0;
				for (int i=0; i<ensemble.traceCount(); i++) {
					EnsembleTrace trace = ensemble.trace(i);
					int line = trace.header().getInt(lineHeader);
					trace.paintInfo.i = false;
					// A trace is counted when its line value is at least 1 and either equals the
					// combo index or the index is 0. For example, index 3 counts only lines equal
					// to 3, index 0 counts every line from 1 upward, and a value of 0 is never
					// counted.
					if (line >= 1 && (line == lineIndex || lineIndex == 0))
						count++;
				}
				return count;
			}
			else if (shotRadio.isSelected()) {
				DelayTimeModel delay = RefractionModel.getInstance().getDelayTimeModel();
				if (delay.getDelaySteps().getCount() < 1)
					return 0;
				if (!ensemble.dictionary().containsEntry(stringTable[4], stringTable[16]))
					return 0;
				int shotIndex = shotCombo.getSelectedIndex();
				int shotHeader = ensemble.dictionary().getEntryIndex(stringTable[4], stringTable[16]);
				int count = 0;
				for (int i=0; i<ensemble.traceCount(); i++) {
					EnsembleTrace trace = ensemble.trace(i);
					int shot = trace.header().getInt(shotHeader);
					trace.paintInfo.i = false;
					trace.paintInfo.h = false;
					if (shot >= 1 && (shot == shotIndex || shotIndex == 0)) {
						count++;
						// Only matched traces end with h set; every other trace had it cleared
						// above.
						trace.paintInfo.h = true;
					}
				}
				return count;
			}
			else if (rangeRadio.isSelected()) {
				String rangeTable = ensembleSelector.getSelectedTable();
				String rangeColumn = ensembleSelector.getSelectedColumn();
				if (!ensemble.dictionary().containsEntry(rangeTable, rangeColumn))
					return 0;
				int rangeHeader = ensemble.dictionary().getEntryIndex(rangeTable, rangeColumn);
				// Both bounds come from the text fields on each call, so edits count even without
				// pressing Enter.
				double minRangeValue = Tools_Widget.extractDouble(minField, 0.0, -1e30, 1e30);
				double maxRangeValue = Tools_Widget.extractDouble(maxField, 0.0, -1e30, 1e30);
				int count = 0;
				for (int i=0; i<ensemble.traceCount(); i++) {
					EnsembleTrace trace = ensemble.trace(i);
					double rangeValue = trace.header().getDouble(rangeHeader);
					// Both bounds are inclusive: with 2.0 and 5.0, a value of 5.0 is counted and
					// 5.1 is not. If min is greater than max, nothing matches.
					if (rangeValue >= minRangeValue && rangeValue <= maxRangeValue)
						count++;
				}
				return count;
			}
			else
				return 0;
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return 0;
		}
	}


	/**
	 * Writes the current selection into each trace's paintInfo flags. Every trace first gets i and
	 * h set, and then the chosen mode narrows them.
	 */
	public void applySelection(Ensemble ensemble) {
		try {
			if (ensemble == null)
				return;
			// All mode and every early return leave this state in place, so every trace keeps both
			// flags set.
			for (int i=0; i<ensemble.traceCount(); i++) {
				EnsembleTrace trace = ensemble.trace(i);
				trace.paintInfo.i = true;
				trace.paintInfo.h = true;
			}
			if (lineRadio.isSelected()) {
				HybridGliModel hybrid = RefractionModel.getInstance().getHybridGli();
				// Without delay times the widget switches itself to allRadio, and the traces stay
				// fully flagged.
				if (hybrid.getDelayTimes().size() < 1) {
					allRadio.setSelected(true);
					return;
				}
				hybrid.getDelayTimes().addHeader(ensemble, stringTable[2]);
				if (!ensemble.dictionary().containsEntry(stringTable[4], stringTable[25]))
					return;
				int lineIndex = lineCombo.getSelectedIndex();
				int lineHeader = ensemble.dictionary().getEntryIndex(stringTable[4], stringTable[25]);
				for (int i=0; i<ensemble.traceCount(); i++) {
					EnsembleTrace trace = ensemble.trace(i);
					int line = trace.header().getInt(lineHeader);
					// Line mode rewrites only i, so h keeps the true value set by the first loop.
					trace.paintInfo.i = false;
					if (line >= 1 && (line == lineIndex || lineIndex == 0))
						trace.paintInfo.i = true;
				}
			}
			else if (shotRadio.isSelected()) {
				DelayTimeModel delay = RefractionModel.getInstance().getDelayTimeModel();
				if (delay.getDelaySteps().getCount() < 1) {
					allRadio.setSelected(true);
					return;
				}
				if (!ensemble.dictionary().containsEntry(stringTable[4], stringTable[6]))
					return;
				int shotIndex = shotCombo.getSelectedIndex();
				int shotHeader = ensemble.dictionary().getEntryIndex(stringTable[4], stringTable[16]);
				for (int i=0; i<ensemble.traceCount(); i++) {
					EnsembleTrace trace = ensemble.trace(i);
					int shot = trace.header().getInt(shotHeader);
					trace.paintInfo.i = false;
					trace.paintInfo.h = false;
					if (shot >= 1 && (shot == shotIndex || shotIndex == 0)) {
						trace.paintInfo.i = true;
						trace.paintInfo.h = true;
					}
				}
			}
			else if (rangeRadio.isSelected()) {
				String rangeTable = ensembleSelector.getSelectedTable();
				String rangeColumn = ensembleSelector.getSelectedColumn();
				if (!ensemble.dictionary().containsEntry(rangeTable, rangeColumn))
					return;
				int rangeHeader = ensemble.dictionary().getEntryIndex(rangeTable, rangeColumn);
				double minRangeValue = Tools_Widget.extractDouble(minField, 0.0, -1e30, 1e30);
				double maxRangeValue = Tools_Widget.extractDouble(maxField, 0.0, -1e30, 1e30);
				for (int i=0; i<ensemble.traceCount(); i++) {
					EnsembleTrace trace = ensemble.trace(i);
					double rangeValue = trace.header().getDouble(rangeHeader);
					// Range mode assigns i from the inclusive bound test and leaves h set for
					// every trace.
					trace.paintInfo.i = rangeValue >= minRangeValue && rangeValue <= maxRangeValue;
				}
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}


	@Override
	public void mouseClicked(MouseEvent e) {
	}


	@Override
	public void mouseEntered(MouseEvent e) {
	}


	@Override
	public void mouseExited(MouseEvent e) {
	}


	@Override
	public void mousePressed(MouseEvent e) {
	}


	@Override
	public void mouseReleased(MouseEvent e) {
	}


	public void applyHeaderDictionary(EnsembleHeaderDictionary dictionary) {
		try {
			ensembleSelector.setDictionary(dictionary);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}


	public GenericObjectListener getListener() {
		return listeners;
	}


	/**
	 * The bounds check uses shotCombo, and lineCombo also holds ten entries, so the same index is
	 * valid for both.
	 */
	public void selectShot(int shot) {
		try {
			if (shot < 0 || shot >= shotCombo.getItemCount())
				return;
			shotCombo.setSelectedIndex(shot);
			// suppressEvents is not set here, so each combo whose index actually changes fires
			// item events, and itemStateChanged broadcasts them.
			lineCombo.setSelectedIndex(shot);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}


	public void setPickPlane(PickPlaneEnum plane) {
		try {
			pickPlane = plane;
			ensembleSelector.setPlane(plane);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}


	/**
	 * Sets the range controls and range mode while suppressEvents is set, then broadcasts once
	 * only if notify is true.
	 */
	public void selectRange(String table, String column, double min, double max, boolean notify) {
		try {
			suppressEvents = true;
			ensembleSelector.setPreferredSelections(table, column);
			minField.setText(Double.toString(min));
			maxField.setText(Double.toString(max));
			rangeRadio.setSelected(true);
			// With notify false, listeners get no broadcast from this call itself.
			if (notify)
				listeners.broadcast(this, null);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		finally {
			// The finally block clears the flag even after an exception, so later item events are
			// not silenced.
			suppressEvents = false;
		}
	}


	public void selectAllTraces(boolean notify) {
		try {
			suppressEvents = true;
			allRadio.setSelected(true);
			if (notify)
				listeners.broadcast(this, null);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		finally {
			suppressEvents = false;
		}
	}


	public void selectShotMode(boolean notify) {
		try {
			suppressEvents = true;
			shotRadio.setSelected(true);
			// Index 0 selects the all-shots entry, so shot mode starts by matching every shot
			// number of at least 1.
			shotCombo.setSelectedIndex(0);
			if (notify)
				listeners.broadcast(this, null);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		finally {
			suppressEvents = false;
		}
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// Runs for both radio clicks and Enter in the bound fields, and keeps the range
			// controls enabled only while range mode is selected.
			rangeRow.setEnabled(rangeRadio.isSelected());
			listeners.broadcast(this, null);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}


	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			// During a select method the combo changes are skipped here; that method broadcasts
			// once itself if asked.
			if (suppressEvents)
				return;
			listeners.broadcast(this, null);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}


	/**
	 * Relays changes from ensembleSelector without checking suppressEvents, so selector changes
	 * always reach this widget's listeners.
	 */
	public void handleGenericObjectListener(Object sender, Object arguments) {
		try {
			listeners.broadcast(this, null);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}


	/**
	 * Filled once by the static initializer below, which must finish before the instance field
	 * initializers that index into it run.
	 */
	private static final String[] stringTable;

	// Decodes the encoded string table: chunks are XOR-masked with a per-part key and a 7-entry pattern.
	static {
		String[] table = new String[30];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		int chunkLength = 6;
		int position = -1;
		int key = 29;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			for (int i=0; i<chars.length; i++) {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 44;
						break;
					case 1:
						mask = 12;
						break;
					case 2:
						mask = 99;
						break;
					case 3:
						mask = 33;
						break;
					case 4:
						mask = 49;
						break;
					case 5:
						mask = 6;
						break;
					default:
						mask = 127;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			table[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < length) {
				// After each chunk, the character at the current position gives the length of the
				// next chunk; position is then advanced by one before the next substring is taken.
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastPart)
				break;
			// The second part is decoded with its own first chunk length and key, and reaching its
			// end breaks the loop.
			lastPart = true;
			encoded = "";
			length = encoded.length();
			chunkLength = 9;
			position = -1;
			key = 10;
		}
		stringTable = table;
	}

}
