/*
 * Runs a pick over an ensemble between a lower and an upper bound and records the result under a
 * name the user gives. editorWidget builds the Swing form once. After that, Enter in a bound
 * field, item changes and widget changes all go through storeParameters, which writes the field
 * values into parameters and may broadcast. work reads the bounds and the name back from
 * parameters, checks the name, passes the ensemble to EnsembleOps.pickLargest and then advances
 * the run code held by PeakPickerWorker. The one output slot exposes the ensemble given to the
 * last work call.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsembleOps;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class PickerWorker3 extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener
{
	protected LinearLayoutWidget layout;
	protected SliderWidget slider;
	protected JTextField lowerField;
	protected JTextField upperField;
	protected JTextField nameField;
	protected JButton actionButton;
	protected String label;

	/**
	 * work sets this to the ensemble it was given. It stays null until the first run, and
	 * outputValid(0) tests exactly that.
	 */
	protected Ensemble outputEnsemble=null;
	protected float samples[]=null;

	/**
	 * The static block below fills this once. Every label, key, default and message lookup in this
	 * class indexes into it.
	 */
	private static final String[] STRINGS;

	// Decodes the string table: length-prefixed chunks, each XOR-masked
	// with a per-block key and a repeating seven-entry mask.
	static
	{
		String[] decoded = new String[24];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		// Length of the first chunk; each later length is read from the char that follows the
		// previous chunk.
		int chunkLength = '\t';
		int position = -1;
		int key = 37;
		boolean lastBlock = false;
		while (true)
		{
			// Steps past the length prefix so the substring starts at the chunk's first char. The
			// Math.min clamps keep substring in range at the end of the data.
			position++;
			char[] chars = data.substring(Math.min(position, data.length()), Math.min(position + chunkLength, data.length())).toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 7)
				{
					case 0: mask = 25; break;
					case 1: mask = 26; break;
					case 2: mask = 40; break;
					case 3: mask = 67; break;
					case 4: mask = 31; break;
					case 5: mask = 30; break;
					default: mask = 96; break;
				}
				// Each char is XORed with the block key combined with the mask for its index mod
				// 7.
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataLength)
			{
				chunkLength = data.charAt(position);
				continue;
			}
			// Two blocks are read. When the first runs out, the loop switches to the second with
			// key 107, and it stops when that one ends too.
			if (lastBlock) break;
			data = "";
			dataLength = "".length();
			chunkLength = '$';
			position = -1;
			key = 107;
			lastBlock = true;
		}
		STRINGS = decoded;
	}

	//    /////////////////////////////////////////////////////////////////////
	public String uniqueID() {return STRINGS[19];}
	//    /////////////////////////////////////////////////////////////////////
	public PickerWorker3()
	{
		label = STRINGS[9];
		try
		{     
			// A failure while setting the descriptive fields is logged, not thrown, so
			// construction always completes.
			displayName =STRINGS[1];    	
			category =STRINGS[12];  
			description =STRINGS[0]; 
			enabled =true; 
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}

	}

	//    /////////////////////////////////////////////////////////////////////
	public void handleParameterWidgetChanged(Object source)
	{
		try
		{
			storeParameters(true);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	//    /////////////////////////////////////////////////////////////////////
	public void getParametersFromWidget()
	{
		try
		{
			// Before editorWidget has run there are no fields to read, so nothing is stored.
			if (layout==null) return;	
			storeParameters(false);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	//    /////////////////////////////////////////////////////////////////////
	public boolean hasEditorWidget()
	{
		return true;   
	}

	//    /////////////////////////////////////////////////////////////////////
	public javax.swing.JComponent editorWidget() throws Exception
	{
		try
		{
			// The form is built only on the first call and later calls return the same layout. A
			// non-null layout is also what lets storeParameters read the fields.
			if (layout==null)
			{
				RefractionModel.instance().initialize();
				layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);

				GridLayoutWidget g = layout.createGridLayoutWidget(3,0);

				lowerField = new JTextField("");
				upperField = new JTextField(STRINGS[2]);
				nameField = new JTextField(STRINGS[18]);

				// Row counter: the three addSimple calls put lower, upper and name in rows 0, 1
				// and 2.
				int index=0;

				g.addSimple(index++,new JLabel(STRINGS[8]), lowerField);
				g.addSimple(index++,new JLabel(STRINGS[13]), upperField);
				g.addSimple(index++,new JLabel(STRINGS[21]), nameField);

				// Fields are filled from saved parameters, falling back to empty, STRINGS[23] and
				// STRINGS[18] when a key is absent.
				lowerField.setText(parameters.string_get(STRINGS[15],""));
				upperField.setText(parameters.string_get(STRINGS[4],STRINGS[23]));
				nameField.setText(parameters.string_get(STRINGS[21], STRINGS[18]));

				// Only the two bound fields get listeners, so Enter there stores and broadcasts.
				// Name edits are read at the next store.
				lowerField.addActionListener(this);
				upperField.addActionListener(this);

				layout.createGapLabel(20);
				String caption = STRINGS[20];
				actionButton = layout.createButton(caption, this, 0);

				layout.addStretch(10);

				Tools_FontChanger.changeSizeOfFont(layout,-2,null,true);

			}
			return layout;
		}
		catch (Exception ex)
		{
			// The exception is logged and then rethrown, so the caller still sees the failure.
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	protected void storeParameters(boolean broadcast)
	{
		try
		{
			if (layout==null) return;

			// Both text fields are parsed through Tools_Widget.extractDouble, with 0.0, 0.0 and
			// 5000.0 as the extra arguments.
			parameters.double_put(STRINGS[3] 
					,Tools_Widget.extractDouble(lowerField, 0.0, 0.0, 5000.0)
					);

			parameters.double_put(STRINGS[14] ,
					Tools_Widget.extractDouble(upperField, 0.0, 0.0, 5000.0)
					);

			parameters.string_put(STRINGS[17] ,nameField.getText());

			// With broadcast false, as when called from getParametersFromWidget, the values are
			// stored silently.
			if (broadcast)
			{
				broadcast(this, STRINGS[6]);

			}            
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	//    /////////////////////////////////////////////////////////////////////
	public void itemStateChanged(ItemEvent inp0)
	{
		try
		{
			storeParameters(true);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	//    /////////////////////////////////////////////////////////////////////
	public void actionPerformed(java.awt.event.ActionEvent event)
	{
		try
		{
			// The button only broadcasts its own notice and stores nothing. Any other source is a
			// bound field and triggers a store plus a broadcast.
			if (actionButton == event.getSource())
			{
				broadcast(this, STRINGS[11]);	
			}
			else storeParameters(true);         
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	//    /////////////////////////////////////////////////////////////////////
	public void reloadEditorWidgetFromParams()
	{
	}


	//    /////////////////////////////////////////////////////////////////////
	public String getColumnName()
	{
		try
		{      
			// Falls back to STRINGS[5] when no name is stored, and to STRINGS[18] if the lookup
			// throws.
			return parameters.string_get(STRINGS[21],STRINGS[5]);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		return STRINGS[18];
	}

	//    /////////////////////////////////////////////////////////////////////
	protected void work(Ensemble g) throws Exception
	{

		// The run code is captured before the pick, so the value passed on later is exactly one
		// more than at entry.
		int runCode=PeakPickerWorker.getRunCode();


		try
		{
			RefractionModel.instance().initialize();

			float  lower, upper;
			String name;

			// This is assigned before validation, so output 0 reports valid even when the name
			// checks below reject the run.
			outputEnsemble=g;

			lower = (float) parameters.double_get(STRINGS[15] ,0.0);
			// Upper defaults to 50.0 and lower to 0.0 when unset; both are narrowed to float.
			upper = (float) parameters.double_get(STRINGS[4] ,50.0);
			name  = parameters.string_get(STRINGS[21],STRINGS[18]);


			// A name needs at least two chars: "a" fails here, while "ab" goes on to the
			// alphanumeric check. Either failure returns at once and skips the run-code step.
			if (name.length() < 2)
			{
				success=false;
				errorMessage=STRINGS[22];
				return;
			}
			if (!Tools_Strings.isAlphaNumeric(name,true,false))
			{
				success=false;
				errorMessage=STRINGS[10];
				return;
			}

			EnsembleOps.pickLargest(g, name,lower,upper);

		}
		catch (Exception ex)
		{
			// An exception from the pick is logged and becomes success=false with its message, and
			// control then carries on into the run-code step.
			ExceptionMonitor.add(ex);
			success=false;
			errorMessage=ex.getMessage();
		}      

		try
		{
			RefractionModel o=RefractionModel.current();         
			// The run code advances only while a current RefractionModel exists; otherwise
			// PeakPickerWorker is left untouched.
			if (o!=null)
			{
				runCode++;

				PeakPickerWorker.setMode(runCode);
			}

		}
		catch (Exception fwdEx)
		{
			throw fwdEx;
		}  
	}

	//    /////////////////////////////////////////////////////////////////////
	public int  outputCount() {return 1;}
	//    /////////////////////////////////////////////////////////////////////
	public boolean outputValid(int index) throws Exception
	{
		try
		{
			// Only index 0 exists; any other index is reported invalid, which matches outputCount
			// of 1.
			if (index==0) return outputEnsemble!=null;
			return false;
		}
		catch (Exception fwdEx)
		{
			try {throw fwdEx;}
			catch(Exception infwdEx) { throw fwdEx;}

		}  
	}

	//    /////////////////////////////////////////////////////////////////////
	public String outputName(int index) throws Exception
	{
		try
		{
			return (index==0)?STRINGS[16]:STRINGS[7];
		}
		catch (Exception fwdEx) {throw fwdEx;}  
	}

	//    /////////////////////////////////////////////////////////////////////
	public Ensemble output(int index) throws Exception
	{
		try
		{
			// Index 0 returns the last worked ensemble, or null before any run; other indices give
			// null.
			return (index==0)?outputEnsemble:null;

		}
		catch (Exception fwdEx) {throw fwdEx;}  
	}

}
