/*
 * Swing editor and processing step that picks an event kind (Peak, Trough or NoEvent) and a time
 * delay, and applies them to an ensemble through EnsembleOps. The editor's slider and combo box
 * write their values into the inherited parameters store through saveWidgetValues, which can
 * broadcast the change to listeners. work later reads the pick style and delay from parameters,
 * checks the ensemble's dictionary, and keeps the ensemble so it can be handed back as the single
 * output. All labels, keys and messages come from the static strings table, which is filled once
 * when the class loads.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsembleOps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class RefractionPicker extends EnsembleWorker_Base
								 implements IParameterWidgetListener
											,ActionListener
											,ItemListener
{
	/**
	 * The most recent ensemble passed to work; output(0) returns it and outputValid(0) is true
	 * only once it is set.
	 */
	protected	Ensemble			ensemble			= null;
	protected	float[]				samples				= null;
	protected	LinearLayoutWidget	layout;
	protected	SliderWidget		slider;
	protected	JComboBox<String>	eventTypeCombo;
	protected	JButton				button;

	/**
	 * Indexed lookup for every label, parameter key and message used below; it holds 22 entries.
	 */
	private static final String[] strings;
	// Decodes the string table
	static {
		// Entries start as empty strings so any slot the loop never reaches is non-null.
		String[] decoded = new String[22];
		java.util.Arrays.fill(decoded, "");
		int index = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = (char) 16;
		int pos = -1;
		decode_done:
		while (true) {
			int seed = 117;
			pos++;
			// Each chunk is read at pos with a length taken from the character just before it,
			// clamped to the end of the source.
			String chunk = source.substring(Math.min(pos, source.length()), Math.min(pos + chunkLength, source.length()));
			int mode = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				for (int k = 0; k < charCount; k++) {
					int mask;
					switch (k % 7) {
						case 0: mask = 56; break;
						case 1: mask = 73; break;
						case 2: mask = 29; break;
						case 3: mask = 1; break;
						case 4: mask = 100; break;
						case 5: mask = 41; break;
						default: mask = 106;
					}
					// Each character is XORed with the seed combined with a mask that repeats
					// every 7 positions.
					chars[k] = (char) (chars[k] ^ (seed ^ mask));
				}
				String decodedChunk = new String(chars).intern();
				switch (mode) {
				case 0:
					decoded[index++] = decodedChunk;
					if ((pos += chunkLength) < sourceLength) {
						chunkLength = source.charAt(pos);
						break;
					}
					break decode_done;

				default:
					decoded[index++] = decodedChunk;
					if ((pos += chunkLength) < sourceLength) {
						chunkLength = source.charAt(pos);
						continue decode_done;
					}
					// first table done, continue with the second one
					source = "";
					sourceLength = "".length();
					chunkLength = (char) 29;
					pos = -1;
					break;
				}
				seed = 71;
				pos++;
				chunk = source.substring(Math.min(pos, source.length()), Math.min(pos + chunkLength, source.length()));
				mode = 0;
			}
		}
		strings = decoded;
	}

	/**
	 * Safe to read here because the static block finishes before any instance field initializer
	 * runs.
	 */
	protected String title = strings[3];


	public RefractionPicker( )
	{
		try
		{
			isScalable = true;
			description = strings[5];
			group = strings[0];
			keywords = strings[18];
			isMultiIO = true;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	} // end RefractionPicker

	@Override
	public String uniqueID( )
	{
		return(strings[20]);
	}

	// IParameterWidgetListener Implementation
	@Override
	public void handleParameterWidgetChanged(Object sender)
	{
		try		{ saveWidgetValues(true); }
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void getParametersFromWidget( )
	{
		try
		{
			// Without a built editor, slider and eventTypeCombo are still null, so reading them in
			// saveWidgetValues would fail.
			if (layout == null)
				return;
			saveWidgetValues(false);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	} // end getParametersFromWidget

	@Override
	public boolean hasEditorWidget( ) { return(true); }


	@Override
	public JComponent editorWidget( ) throws Exception
	{
		int mode = PeakPickerWorker.getMode();

		try {
			// The editor is built once and then reused, so widget state persists between calls.
			if (layout != null)
				return(layout);

			com.BrasaLin.Refraction.RefractionModel model = com.BrasaLin.Refraction.RefractionModel.getInstance();
			boolean isReady = model.isReady();

			layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

			        String txt;
			JLabel lbl;
			        txt = strings[14];

			lbl = new JLabel(txt);
			        lbl.setBorder(BorderFactory.createRaisedBevelBorder());
			layout.addComponent(lbl, 0);

			// Standard parameters
			        String style = parameters.string_get(strings[9], com.BrasaLin.Refraction.PickMode.Peak.name());
			        double s3 = parameters.double_get(strings[16],0);
			slider = new SliderWidget(this,null,strings[2],0,s3,-200,200);
			slider.setRangeLocked(false);
			Tools_FontChanger.changeSizeOfFont(slider, -1, null, true);
			layout.addComponent(slider,0);

			// Select the kind of event for this pick: Peak, Trough or NoEvent
			eventTypeCombo = new JComboBox<String>();
			eventTypeCombo.addItem(com.BrasaLin.Refraction.PickMode.Peak.name());
			eventTypeCombo.addItem(com.BrasaLin.Refraction.PickMode.Trough.name());
			eventTypeCombo.addItem(com.BrasaLin.Refraction.PickMode.NoEvent.name());

			// Default from parameters
			boolean chosen = false;
			// With mode 0 the stored style picks its own entry; otherwise selection falls to
			// NoEvent. For example, style Peak with mode 1 selects index 0, leaves chosen false,
			// skips Trough and ends on index 2.
			if (style.equalsIgnoreCase(com.BrasaLin.Refraction.PickMode.Peak.name()))
			{
				eventTypeCombo.setSelectedIndex(0);
				chosen = (mode == 0);
			}
			if (!chosen && style.equalsIgnoreCase(com.BrasaLin.Refraction.PickMode.Trough.name()))
			{
				eventTypeCombo.setSelectedIndex(1);
				chosen = (mode == 0);
			}
			if (!chosen)
				eventTypeCombo.setSelectedIndex(2);
			// The listener is added only after the initial selection, so setting the default does
			// not save or broadcast.
			eventTypeCombo.addItemListener(this);

			// Label the combo
			GridLayoutWidget grid = layout.createGridLayoutWidget(3,0);
			int nextIndex = 0;

			grid.addSimple(Integer.valueOf(nextIndex++),new JLabel(strings[9]),eventTypeCombo);
			layout.createGapLabel(20);

			txt = "";
			// The button gets the strings[12] label only when the model is ready and mode is 0;
			// every other case uses strings[21].
			if (isReady) {
				txt = strings[12];
				if (mode != 0)
					txt = strings[21];
			} else
				txt = strings[21];

			button = layout.createButton(txt,this,0);
			layout.addStretch(10);

			// Applied last so the smaller font covers the components added above.
			Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);

			return(layout);
		}
		catch (Exception e) { ExceptionMonitor.add(e); throw e; }
	} // end editorWidget

	@Override
	public void refresh( ) {  }

	protected void saveWidgetValues(boolean broadcast) {
		try {
			// Both widget values are copied into parameters on every save; broadcast is false only
			// for the quiet pull from getParametersFromWidget.
			parameters.double_put(strings[16],slider.getDoubleValue());
			parameters.string_put(strings[9], (String)eventTypeCombo.getSelectedItem());

			if (broadcast)
				this.broadcast(this, strings[6]);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	} // end saveWidgetValues

	@Override
	public String getColumnName( ) {
		String vel;
		// The column name is strings[1] followed by the stored value, which defaults to empty.
		try { vel = parameters.string_get(strings[19],""); return(strings[1] + vel); }
		catch (Exception e) {
			ExceptionMonitor.add(e);
			return("");
		}
	}

	// ItemListener Implementation
	@Override
	public void itemStateChanged(ItemEvent evt) {
		try {
			saveWidgetValues(true);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	} // end itemStateChanged

	// ActionListener Implementation
	@Override
	public void actionPerformed(ActionEvent evt) {
		try {
			// A click on the button only broadcasts a separate notice and does not save widget
			// values; any other action source saves and broadcasts.
			if (button == evt.getSource()) {
				broadcast(this, strings[4]);
				return;
			}
			saveWidgetValues(true);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	} // end actionPerformed

	@Override
	protected void work(Ensemble ensemble) throws Exception
	{
		PeakPickerWorker.getRunCode();

		try {
			com.BrasaLin.Refraction.RefractionModel model = com.BrasaLin.Refraction.RefractionModel.getInstance();
			model.isReady();

			// The ensemble is kept before the dictionary check, so it stays available as output
			// even when the check fails.
			this.ensemble = ensemble;

			double tDelay	= parameters.double_get(strings[13],0);
			String style	= parameters.string_get(strings[8], com.BrasaLin.Refraction.PickMode.Peak.name());

			// Without the required dictionary entry the step reports failure with a message and
			// leaves the ensemble unchanged.
			if (!this.ensemble.dictionary().containsEntry(strings[11], strings[7])) {
				success = false;
				errorMessage = strings[15];
				return;
			}

			// Any style that matches neither Trough nor NoEvent, ignoring case, falls back to
			// Peak.
			com.BrasaLin.Refraction.PickMode mode = com.BrasaLin.Refraction.PickMode.Peak;

			if (style.equalsIgnoreCase(com.BrasaLin.Refraction.PickMode.Trough.name()))
			{
				mode = com.BrasaLin.Refraction.PickMode.Trough;
			}

			if (style.equalsIgnoreCase(com.BrasaLin.Refraction.PickMode.NoEvent.name()))
				mode = com.BrasaLin.Refraction.PickMode.NoEvent;

			EnsembleOps.apply(ensemble, mode, (float)tDelay);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			success = false;
			errorMessage = e.getMessage();
		}
	} // end work

	// /////////////////// Multiple Ensemble Output Handling /////////////////////
	@Override public int outputCount( ) { return(1); }

	@Override public boolean outputValid(int index) throws Exception
	{
		try {
			// Only index 0 exists, matching outputCount.
			if (index != 0)
				return(false);
			else
				return(ensemble != null);
		}
		catch (Exception e) { throw wrapException(e); }
	} // end outputValid

	@Override public String outputName(int index) throws Exception
	{
		try { if (index == 0) return(strings[17]); }
		catch (Exception e) { throw wrapException(e); }
		// Any index other than 0 gets the strings[10] name.
		return(strings[10]);
	} // end outputName

	@Override
	public Ensemble output(int index) throws Exception
	{
		try { if (index == 0) return(ensemble); else return(null); }
		catch (Exception e) { throw wrapException(e); }
	} // end output(index)

	@Override public void reloadEditorWidgetFromParams( ) {  }

	private static Exception wrapException(Exception e) {
		// Returns the same exception, so the catch blocks above rethrow the original unchanged.
		return e;
	}

}
