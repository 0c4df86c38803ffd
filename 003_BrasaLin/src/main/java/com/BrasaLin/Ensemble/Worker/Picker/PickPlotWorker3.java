/*
 * Runs a refraction delay-time pick on an ensemble and exposes the result as this worker's single
 * output. work() checks that the shared RefractionModel is ready and has delay steps, then reads
 * five boolean options from the parameter tree and hands them to DelayTimeModel.process. It then
 * registers a required pick and a plot entry on the ensemble's pick plot data. editorWidget()
 * builds five checkboxes once. Each click saves every box into the parameter tree and broadcasts a
 * change. All labels, keys and names are looked up by index in a static string table built when
 * the class loads.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

/*************************************************************************************
 * Ensemble worker. This class will pick plot data.
 *************************************************************************************/
public class PickPlotWorker3 extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {
	
	/*=====================
	 * protected
	 *=====================*/
	protected Ensemble ensemble = null;
	protected float [] pickValues = null;
	
	/**
	 * Stays null until editorWidget() first runs. getParametersFromWidget() uses that null to tell
	 * whether the checkboxes exist yet.
	 */
	protected LinearLayoutWidget editorLayout;
	
	/**
	 * The five boxes are created together in editorWidget(), and this worker listens to each one.
	 * Each is saved to exactly one boolean parameter in getParametersFromWidget().
	 */
	protected JCheckBox primaryCheckBox;
	protected JCheckBox secondaryCheckBox;
	protected JCheckBox tertiaryCheckBox;
	protected JCheckBox quaternaryCheckBox;
	protected JCheckBox quinaryCheckBox;


	/**
	 * Every label, parameter key and name in this class is taken from this table by fixed index,
	 * so changing the order of entries changes which text each use gets.
	 */
	private static final String[] strings;

	// Decode the string table from its two encoded parts.
	static {
		// The table has 27 slots. Arrays.fill gives every slot a non-null value before the loop,
		// so slots the loop does not reach can still be read.
		String[] decoded = new String[27];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		// The length of each chunk is stored as a char. After a chunk is decoded, the char that
		// follows it gives the length of the next chunk.
		char chunkLength = '\u001b';
		int position = -1;
		int key = 109;
		boolean lastPart = false;

		// position is pre-incremented so that it steps past the length char just read. The loop
		// stops as soon as the remaining text is shorter than the expected chunk.
		while (true) {
			position++;
			if (position + chunkLength > encoded.length()) break;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				// The mask cycles through seven values by character index within the chunk. Each
				// char is XORed with key ^ mask, and applying the same XOR again would restore it.
				switch (index % 7) {
					case 0:
						mask = 8;
						break;
					case 1:
						mask = 59;
						break;
					case 2:
						mask = 110;
						break;
					case 3:
						mask = 51;
						break;
					case 4:
						mask = 56;
						break;
					case 5:
						mask = 66;
						break;
					default:
						mask = 35;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			// Each decoded chunk fills the next slot in order, so slot numbers follow chunk order
			// across both parts.
			decoded[count++] = new String(chars).intern();

			position += chunkLength;
			// If text remains, the char at position is the next chunk length, and position is left
			// pointing at it for the increment at the top.
			if (position < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}

			// lastPart is set only when switching to the second part, so the loop makes at most
			// two passes.
			if (lastPart) {
				break;
			}

			// Resets all cursor state and switches to the second encoded part, which uses its own
			// first chunk length and key.
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\u0011';
			position = -1;
			key = 6;
			lastPart = true;
		}
		strings = decoded;

	}

	/*********************************************************************************************
	 * Constructor
	 *********************************************************************************************/
	public
	PickPlotWorker3() {
		// Failures here are logged to ExceptionMonitor rather than thrown, so construction still
		// completes.
		try {
			workerName = strings[7];
			description = strings[1];
			category = strings[16];
			editorWidgetAvailable = true;
			requiresUserInput = true;

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	} // PickPlotWorker3

	/********************************************************************************************
	 * @return The unique id of this worker.
	 ********************************************************************************************/
	@Override
	public
	String uniqueID() {
		return strings[2];
	}

	/********************************************************************************************
	ActionListener interface
	@see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	********************************************************************************************/
	@Override
	public
	void actionPerformed(ActionEvent e) {
		
		// All five checkboxes share this listener, so a click on any box saves all five values.
		// Saving comes before broadcasting so that listeners read the updated parameter tree.
		try {
			
			// save parameter values to the parameter tree.
			getParametersFromWidget();
			
			// tell anyone who is listening for parameter widget changes
			broadcast(this, strings[8]);
			
		} catch (Exception e1) {
			ExceptionMonitor.add(e1);
		}
		
	} // actionPerformed

	/*********************************************************************************************
	 * Respond to a parameter change in a third-party parameter widget.
	 *********************************************************************************************/
	public
	void handleParameterWidgetChanged(Object object) {
	} // handleParameterWidgetChanged

	/********************************************************************************************
	 * Get parameter values from the editor widget. This stores the parameters in the parameter tree.
	 ********************************************************************************************/
	@Override
	public
	void getParametersFromWidget() {
		
		try {
			
			// Before editorWidget() has built the boxes, there is nothing to read, and calling
			// them would throw a NullPointerException.
			if (editorLayout == null) {
				return;
			}
			
			// These five keys come from the same table entries that work() reads, which is how
			// checkbox choices reach the pick.
			parameters.bool_put(strings[13], primaryCheckBox.isSelected());
			parameters.bool_put(strings[17], tertiaryCheckBox.isSelected());
			parameters.bool_put(strings[23], secondaryCheckBox.isSelected());
			parameters.bool_put(strings[9], quaternaryCheckBox.isSelected());
			parameters.bool_put(strings[21], quinaryCheckBox.isSelected());
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		
	} // getParametersFromWidget

	/*******************************************************************************************
	 * @return true if this worker provides an editor widget.
	 *******************************************************************************************/
	@Override
	public
	boolean hasEditorWidget() {
		return true;
	} // hasEditorWidget

	/******************************************************************************************
	 * Create the part of the graphical user interface that exposes the internals of this
	 * worker and makes them user editable. The widget is created once and reused.
	 * 
	 * @return Component The JComponent that can be used to edit the inner workings of this worker.
	 *******************************************************************************************/
	@Override
	public
	JComponent editorWidget() throws Exception {
		
		try {
			
			// The layout is built only on the first call. Later calls return the same component,
			// so checkbox state and listeners persist.
			if (editorLayout == null) {
				
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				
				/*===========================
				 * description
				 *===========================*/
				String temp = strings[14];
				JLabel tempLabel = new JLabel(temp);
				editorLayout.addComponent(tempLabel, 0);
				editorLayout.createGapLabel(15);
				
				temp = strings[15];
				tempLabel = new JLabel(temp);
				editorLayout.addComponent(tempLabel, 0);
				editorLayout.createGapLabel(15);
				
				/*===========================
				 * checkbox(es)
				 *===========================*/
				boolean createdSecondary = parameters.bool_get(strings[22], true);
				boolean createdTertiary = parameters.bool_get(strings[24], true);
				boolean createdPrimary = parameters.bool_get(strings[3], true);
				boolean createdQuaternary = parameters.bool_get(strings[10], true);
				boolean createdQuinary = parameters.bool_get(strings[26], true);
				
				primaryCheckBox = new JCheckBox(strings[0]);
				secondaryCheckBox = new JCheckBox(strings[19]);
				tertiaryCheckBox = new JCheckBox(strings[11]);
				quaternaryCheckBox = new JCheckBox(strings[5]);
				quinaryCheckBox = new JCheckBox(strings[12]);
				primaryCheckBox.setSelected(createdPrimary);
				secondaryCheckBox.setSelected(createdSecondary);
				quaternaryCheckBox.setSelected(createdQuaternary);
				tertiaryCheckBox.setSelected(createdTertiary);
				quinaryCheckBox.setSelected(createdQuinary);
				editorLayout.addComponent(primaryCheckBox, 0);
				editorLayout.addComponent(secondaryCheckBox, 0);
				editorLayout.addComponent(tertiaryCheckBox, 0);
				editorLayout.addComponent(quaternaryCheckBox, 0);
				editorLayout.addComponent(quinaryCheckBox, 0);
				
				// Listeners are attached only after the boxes are built and added to the layout.
				primaryCheckBox.addActionListener(this);
				secondaryCheckBox.addActionListener(this);
				quaternaryCheckBox.addActionListener(this);
				tertiaryCheckBox.addActionListener(this);
				quinaryCheckBox.addActionListener(this);
				
				/*===========================
				 * stretch
				 *===========================*/
				editorLayout.addStretch(10);
				
			}
			
			return editorLayout;
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			// After logging, the exception is rethrown so the caller still sees that the widget
			// could not be built.
			throw e;
		}
		
	} // editorWidget

	/********************************************************************************************
	 * Perform work using the input Ensemble and this worker's parameter set.
	 * @param ensemble Input ensemble.
	 ********************************************************************************************/
	protected
	void work(Ensemble ensemble) throws Exception {
		
		try {
			
			// The ensemble is stored before the readiness checks. outputValid(0) is therefore true
			// even when work() returns early.
			this.ensemble = ensemble;
			
			// If the model is not ready, work() returns without setting success or errorMessage.
			if (RefractionModel.getInstance().isReady() == false) {
				return;
			}
			
			DelayTimeModel tempModel = RefractionModel.getInstance().getDelayTimeModel();
			// A model with no delay steps is reported as a failure rather than processed.
			if (tempModel.getDelaySteps().getCount() < 1) {
				
				success = false;
				errorMessage = strings[6];
				return;
				
			}
			
			/*=================================================
			 * Use parameter settings to pick
			 *=================================================*/
			ParameterTree tree = parameters;
			// Every option defaults to true, so any parameter never saved counts as enabled.
			boolean doSecondary = tree.bool_get(strings[23], true);
			boolean doPrimary = parameters.bool_get(strings[13], true);
			boolean doQuaternary = parameters.bool_get(strings[9], true);
			boolean doTertiary = parameters.bool_get(strings[17], true);
			boolean doQuinary = parameters.bool_get(strings[21], true);
			
			// process receives the flags in this order: secondary, primary, quaternary, tertiary,
			// quinary.
			tempModel.process(ensemble, doSecondary,
					doPrimary, doQuaternary, doTertiary, doQuinary);
			
			// Runs only after process succeeds. It registers a required pick and a plot entry
			// drawn as a blue X with size 9.
			ensemble.pickPlotData().addRequiredPick(strings[25]);
			ensemble.pickPlotData().add(strings[18], Color.blue, 9, Java2D_PointSymbol.X);
			
		} catch (Exception e) {
			
			// Exceptions are not rethrown here. The failure is reported through success and
			// errorMessage, with the exception's message as the text.
			ExceptionMonitor.add(e);
			
			success = false;
			errorMessage = e.getMessage();
			
		}
		
	} // work

	/*******************************************************************************************
	 * @return The number of outputs of this worker.
	 *******************************************************************************************/
	public
	int outputCount() {
		// Only index 0 is a valid output, which matches the checks in outputValid, outputName and
		// output.
		return 1;
	} // outputCount

	/*******************************************************************************************
	 * @return true if the output at the given index is available.
	 *******************************************************************************************/
	public
	boolean outputValid(int index) throws Exception {
		
		try {
			
			// Any index other than 0 is invalid, including negative ones.
			if (index != 0) {
				return false;
			}
			
			return (ensemble != null);
			
		} catch (Exception e) {
			throw passException(e);
		}
		
	} // outputValid

	/*******************************************************************************************
	 * @return The name of the output at the given index.
	 *******************************************************************************************/
	public
	String outputName(int index) throws Exception {
		
		try {
			
			if (index == 0) {
				return strings[20];
			}
			
		} catch (Exception e) {
			throw passException(e);
		}
		
		// Reached for every index other than 0, which gets a fallback name.
		return strings[4];
		
	} // outputName

	/*******************************************************************************************
	 * @return The output ensemble at the given index, or null.
	 *******************************************************************************************/
	@Override
	public
	Ensemble output(int index) throws Exception {
		
		try {
			
			if (index == 0) {
				return ensemble;
			}
			
			// Any index other than 0 yields null rather than an exception.
			return null;
			
		} catch (Exception e) {
			throw passException(e);
		}
		
	} // output

	/*********************************************************************************************
	 * Reload the parameter widget from the saved parameters in the parameter tree.
	 *********************************************************************************************/
	public
	void reloadEditorWidgetFromParams() {
	} // reloadEditorWidgetFromParams

	/**
	 * Returns its argument unchanged, so throw passException(e) rethrows the original exception
	 * object.
	 */
	private static
	Exception passException(Exception e) {
		return e;
	} // passException

}
