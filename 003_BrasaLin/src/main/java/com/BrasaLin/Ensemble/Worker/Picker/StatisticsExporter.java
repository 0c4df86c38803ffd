/*
 * Exports summary statistics about pairs of trace header values to a text file, as one worker in
 * an ensemble processing chain. editorWidget builds a grid with an output path, a browse button
 * and two text fields, and saveParameters copies their text into the worker's parameter store,
 * broadcasting only when asked. work reads a path and two entry names back from parameters, scans
 * the trace headers of the input ensemble, and writes the lowest, highest and average absolute
 * difference between the two named float entries. The editor must be built before saveParameters
 * has widgets to read.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.FileWriter;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class StatisticsExporter 
	extends EnsembleWorker_Base
	implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener
	{
	GridLayoutWidget layout = null;
	/**
	 * Read by the output accessors to decide whether output 0 is valid and what to return for it.
	 */
	Ensemble ensemble;
	JLabel pathLabel;
	JTextField pathField;
	JButton browseButton;
	JButton extraButton;
	JLabel firstLabel;
	JLabel secondLabel;
	JTextField firstField;
	JTextField secondField;
	/**
	 * Parameter keys under which saveParameters stores the three text fields; they are assigned at
	 * the end of the static block.
	 */
	static final String pathKey;
	static final String firstKey;
	static final String secondKey;
	private static final String[] encodedStrings;

	static
		{
		// decode the string table
		String[] decoded = new String[30];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int sourceLength = ""
				.length();
		char chunkLength = '\'';
		int position = -1;
		outer: while (true)
			{
			int seed = 15;
			position++;
			if (position + chunkLength > source.length()) break;
			String chunk = source.substring(position, position + chunkLength);
			int phase = -1;
			while (true)
				{
				char[] chars = chunk.toCharArray();
				int key = seed;
				int index = 0;
				while (true)
					{
					if (chars.length <= index)
						{
						String value = new String(chars).intern();
						switch (phase)
							{
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < sourceLength)
									{
									chunkLength = source.charAt(position);
									break;
									} // if
								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < sourceLength)
									{
									chunkLength = source.charAt(position);
									continue outer;
									} // if
								source = "";
								sourceLength = "".length();
								chunkLength = '\n';
								position = -1;
								break;
							} // switch
						seed = 32;
						position++;
						chunk = source.substring(position, position + chunkLength);
						phase = 0;
						break;
						} // if
					int mask;
					switch (index % 7)
						{
						case 0:
							mask = 51;
							break;
						case 1:
							mask = 96;
							break;
						case 2:
							mask = 19;
							break;
						case 3:
							mask = 73;
							break;
						case 4:
							mask = 14;
							break;
						case 5:
							mask = 10;
							break;
						default:
							mask = 97;
							break;
						} // switch
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
					} // while
				} // while
			} // while
		encodedStrings = decoded;
		// The key fields are filled only after the table is assigned, because each one is read out
		// of it.
		pathKey = encodedStrings[16];
		secondKey = encodedStrings[10];
		firstKey = encodedStrings[17];
		} // static
	
	public StatisticsExporter()
		{
		int mode = PeakPickWorker.getModeCode();
		day = false;
		active = false;
		workerName = encodedStrings[11];
		workerCategory = encodedStrings[7];
		workerDescription = encodedStrings[13];
		editable = true;
		// When the picker mode code is zero, a new five-slot context array is handed to
		// RefractionModel; other modes leave the contexts unchanged.
		if (mode == 0)
			RefractionModel.setContexts(new RefractionModel[5]);
		} // constructor

	public String uniqueID()
		{
		return encodedStrings[0];
		} // uniqueID

	public boolean hasEditorWidget()
		{
		return true;
		} // hasEditorWidget

	public JComponent editorWidget() 
		throws Exception
		{
		// Widgets are built once; later calls return the same grid with its current field
		// contents.
		if (layout == null)
			{
			layout = new GridLayoutWidget(3);
			pathLabel = layout.createLabel(encodedStrings[22], 0, 0);
			pathField = layout.createTextField("", 0, 1, 1.0, 1.0, 1, 1);
			// the button is used to browse for a new path
			browseButton = layout.createButton(encodedStrings[2], this, 0, 2);
			
			firstLabel = layout.createLabel(encodedStrings[4], 1, 0);
			firstField = layout.createTextField(encodedStrings[18], 1, 1, 1.0, 1.0, 1, 1);
			secondLabel = layout.createLabel(encodedStrings[14], 2, 0);
			secondField = layout.createTextField(encodedStrings[15], 2, 1, 1.0, 1.0, 1, 1);
			extraButton = layout.createButton(encodedStrings[28], this, 3, 0);
			// figure out the default path and supply it as a starting point
			String root = System.getProperty(encodedStrings[3]);
			// The default path is a system property value with a suffix appended; if the property
			// is unset, Java string concatenation makes the path start with "null".
			String path = root + encodedStrings[24];
			pathField.setText(path);
			// Stores the initial field contents without broadcasting, so building the editor does
			// not notify listeners.
			saveParameters(false);
			} // if

		return layout;
		} // editorWidget

	protected void saveParameters(boolean fireEvent)
		{
		try
			{
			// Reads the fields directly and assumes editorWidget has created them; a null field
			// here ends in a logged exception rather than a thrown one.
			parameters.string_put(pathKey, pathField.getText());
			parameters.string_put(firstKey, firstField.getText());
			parameters.string_put(secondKey, secondField.getText());
			if (fireEvent)
				broadcast(this, encodedStrings[26]);
			} // try
		catch (Exception err)
			{
			ExceptionMonitor.add(err);
			} // catch
		} // saveParameters

	public void getParametersFromWidget()
		{
		try
			{
			// Without a built editor there is nothing to copy, so the stored parameters are left
			// untouched.
			if (layout == null)
				return;
			saveParameters(false);
			} // try
		catch (Exception err)
			{
			ExceptionMonitor.add(err);
			} // catch
		} // getParametersFromWidget

	///////////////////////////////////////////////////////////////////////////////
	// Ensemble Processing
	///////////////////////////////////////////////////////////////////////////////
	protected void work(Ensemble input)
		throws Exception
		{
		// Read once per call; it decides below whether the loop stops after the first trace.
		int mode = PeakPickWorker.getModeCode();
		try
			{
			EnsembleHeaderDictionary dict = input.dictionary();
			// Header entry indices are resolved once from the dictionary, so each read inside the
			// loop is a plain indexed lookup.
			int isValidIndex = dict.getEntryIndex(encodedStrings[12], encodedStrings[5]);
			int error_IsPicked_Index = input.dictionary().getEntryIndex(encodedStrings[19], encodedStrings[27]);
			int error_FixBldNotFound_Index = input.dictionary().getEntryIndex(encodedStrings[23], encodedStrings[27]);
			String first = parameters.string_get(encodedStrings[21]);
			String second = parameters.string_get(encodedStrings[29]);
			String path = parameters.string_get(encodedStrings[6]);
			int firstIndex = input.dictionary().getEntryIndex(encodedStrings[20], first);
			int secondIndex = input.dictionary().getEntryIndex(encodedStrings[20], second);
			double sum = 0.0;
			double count = 0.0;
			// Starting values that the first accepted difference replaces in both; for example, a
			// first difference of 2.5 sets lowest and highest to 2.5.
			float lowest = Float.MAX_VALUE;
			float highest = -Float.MAX_VALUE;
			int state = 0;
			boolean stoppedEarly = false;
			for (int i = 0, ns = input.traceCount(); i < ns; i++)
				{
				boolean isPicked = false;
				boolean error_IsPicked = false;
				boolean error_FixBldNotFound = false;
				EnsembleTrace eTrace = input.trace(i);
				Column_Abstract header = eTrace.header();
				isPicked = header.getBool(isValidIndex);
				error_IsPicked = header.getBool(error_IsPicked_Index);
				error_FixBldNotFound = header.getBool(error_FixBldNotFound_Index);
				if (mode == 0)
					{
					// leave after the first trace, keeping its pick state
					state = isPicked ? 1 : 0;
					// Marks that state was set here, so it is not recomputed from count after the
					// loop; count is still zero at this point, so a written average would be 0/0,
					// which is NaN in double arithmetic.
					stoppedEarly = true;
					break;
					} // if
				// Any of the three flags set excludes the trace, so only traces with all three
				// false contribute to the statistics.
				if (isPicked || error_IsPicked || error_FixBldNotFound)
					continue;
				float pick1 = header.getFloat(firstIndex);
				float pick2 = header.getFloat(secondIndex);
				// Example: picks 10.5 and 8.0 give 2.5, and picks 3.0 and 7.0 give 4.0 after
				// Math.abs; these two traces leave lowest 2.5, highest 4.0, sum 6.5 and count 2.
				float difference = pick1 - pick2;
				difference = Math.abs(difference);
				if (difference < lowest)
					lowest = difference;
				if (difference > highest)
					highest = difference;
				sum += difference;
				count += 1.0;
				} // for
			if (!stoppedEarly)
				state = count > 0 ? 1 : 0;
			if (state > 0)
				{
				// Continuing the example, 6.5 / 2 gives an average of 3.25.
				double average = sum / count;
				// Opening with append set to false replaces any existing file at the path instead
				// of adding to it.
				FileWriter file = new FileWriter(path, false);
				PrintWriter out = new PrintWriter(file);
				out.printf(encodedStrings[25], lowest, highest, average);
				out.close();
				file.close();
				} // if
			} // try
		catch (Exception err)
			{
			// Failures are logged and recorded in the worker's success flag and error message
			// instead of being thrown to the caller.
			ExceptionMonitor.add(err);
			success = false;
			errorMessage = err.getMessage();
			} // catch
		} // work

	///////////////////////////////////////////////////////////////////////////////
	// Output Accessors
	///////////////////////////////////////////////////////////////////////////////
	public int outputCount()
		{
		return 1;	// 1 output
		} // outputCount

	public boolean outputValid(int index) throws Exception
		{
		try
			{
			switch (index)
				{
				// Index 0 is valid only while the ensemble field is non-null; every other index is
				// invalid.
				case 0: return ensemble != null;
				} // switch
			return false;
			} // try
		catch (Exception err)
			{
			throw err;
			} // catch
		} // outputValid

	public String outputName(int index)
		throws Exception
		{
		try
			{
			switch (index)
				{
				case 0: return encodedStrings[9];
				} // switch
			// Every index other than 0 gets the same fallback name.
			return encodedStrings[8];
			} // try
		catch (Exception err)
			{
			throw err;
			} // catch
		} // outputName

	public Ensemble output(int index)
		throws Exception
		{
		try
			{
			switch(index)
				{
				case 0:	return ensemble;
				// There is only one output, so any index other than 0 yields null.
				default: return null;
				} // switch
			} // try
		catch (Exception err)
			{
			throw err;
			} // catch
		} // output

	public void reloadEditorWidgetFromParams()
		{
		} // reloadEditorWidgetFromParams

	///////////////////////////////////////////////////////////////////////////////
	// Parameter Widget Listener
	// N.B. We don't currently hande anything, but are setup to receive events as
	//    necessary.
	///////////////////////////////////////////////////////////////////////////////
	public void handleParameterWidgetChanged(Object v)
		{
		} // handleParameterWidgetChanged

	///////////////////////////////////////////////////////////////////////////////
	// Action Listener
	///////////////////////////////////////////////////////////////////////////////
	public void actionPerformed(ActionEvent e)
		{
		try
			{
			if (e.getSource() == browseButton)
				{
				// The chooser result replaces the path field text and is saved with a broadcast,
				// so listeners see the new path.
				String path = Tools_Chooser.getSaveFileName(encodedStrings[1]);
				pathField.setText(path);
				saveParameters(true);
				} // if
			if (e.getSource() == extraButton)
				{
				} // if
			} // try
		catch (Exception err)
			{
			ExceptionMonitor.add(err);
			} // catch
		} // actionPerformed

	///////////////////////////////////////////////////////////////////////////////
	// Item Listener
	///////////////////////////////////////////////////////////////////////////////
	public void itemStateChanged(ItemEvent e)
		{
		} // itemStateChanged

	///////////////////////////////////////////////////////////////////////////////
	// Generic Object Listener
	///////////////////////////////////////////////////////////////////////////////
	public void handleGenericObjectListener(Object trigger, Object param)
		{
		} // handleGenericObjectListener
	} // StatisticsExporter
