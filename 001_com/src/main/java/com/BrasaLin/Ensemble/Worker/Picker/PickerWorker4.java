/*
 * A pipeline worker that passes an ensemble, with five boolean options, to the refraction model's
 * delay-time provider. It then registers a required pick and a blue X-symbol plot series on that
 * ensemble and offers the same ensemble as its single output. The options live in the inherited
 * parameters map. The editor widget builds five check boxes seeded from that map, and each toggle
 * copies the box states back into parameters and broadcasts a notice. All text and keys come from
 * a static table filled at class load, and errors are reported to ExceptionMonitor.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class PickerWorker4 extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
	/**
	 * Holds the ensemble last passed to work; output(0) returns this same object, and outputValid
	 * reports true once it is non-null.
	 */
	protected Ensemble input = null;
	protected float [] values = null;
	
	/**
	 * Also serves as the built marker: editorWidget creates it once, and getParametersFromWidget
	 * returns early while it is null because the check boxes exist only after that.
	 */
	protected LinearLayoutWidget layout;
	protected JCheckBox checkBox1;
	protected JCheckBox checkBox2;
	protected JCheckBox checkBox3;
	protected JCheckBox checkBox4;
	protected JCheckBox checkBox5;
	/**
	 * Filled by the static initializer; indexes select ids, labels, parameter keys, messages and
	 * output names.
	 */
	private static final String[] strings;

	// Decodes the string table
	static
	{
		String[] table = new String[27];
		// Pre-filling keeps slots the decoder never reaches non-null.
		java.util.Arrays.fill(table, "");
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		char chunkLength = '\u0011';
		int pos = -1;
		// Reads data as length-prefixed chunks: each pass takes chunkLength characters after pos,
		// decodes them into the next table slot, then reads the character at pos + chunkLength as
		// the next chunk's length.
		outer: while (true)
		{
			int key = 2;
			pos++;
			String chunk = data.substring(Math.min(pos, data.length()), Math.min(pos + chunkLength, data.length()));
			// Stage -1 marks the first source; when it runs out, the default branch switches to a
			// second source with key 67 and stage 0, and exhausting that one publishes the table
			// and leaves the loop.
			int stage = -1;
			while (true)
			{
				int currentStage = stage;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true)
				{
					if (charCount <= index)
					{
						String decoded = new String(chars).intern();
						switch (currentStage)
						{
							case 0:
								table[count++] = decoded;
								if ((pos += chunkLength) < dataLength)
								{
									chunkLength = data.charAt(pos);
									break;
								}
								strings = table;
								break outer;
							default:
								table[count++] = decoded;
								if ((pos += chunkLength) < dataLength)
								{
									chunkLength = data.charAt(pos);
									continue outer;
								}
								data = "";
								dataLength = ""
										.length();
								chunkLength = 'K';
								pos = -1;
								break;
						}
						key = 67;
						pos++;
						chunk = data.substring(Math.min(pos, data.length()), Math.min(pos + chunkLength, data.length()));
						stage = 0;
						break;
					}
					char ch = chars[index];
					int mask;
					switch (index % 7)
					{
						case 0:
							mask = 79;
							break;
						case 1:
							mask = 53;
							break;
						case 2:
							mask = 121;
							break;
						case 3:
							mask = 38;
							break;
						case 4:
							mask = 118;
							break;
						case 5:
							mask = 56;
							break;
						default:
							mask = 56;
							break;
					}
					// Each character is XORed with key ^ mask, with mask chosen by index % 7, so
					// the same chunk decodes differently under each key.
					chars[index] = (char) (ch ^ (key ^ mask));
					index++;
				}
			}
		}
	}

	public String uniqueID()
	{
		return strings[2];
	}

	public PickerWorker4()
	{
		super();
		
		// Failures are logged rather than thrown, so construction still completes.
		try
		{
			displayName = strings[9];
			groupName = strings[12];
			shortName = strings[4];
			enabled = true;
			visible = true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) 
	{
		try
		{
			getParametersFromWidget();
			broadcast(this, strings[22]);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void handleParameterWidgetChanged(Object sender) 
	{
	}
	
	@Override
	public void getParametersFromWidget()
	{
		try
		{
    	if (layout == null)
    	{
    		return;
    	}
    	
    	parameters.bool_put(strings[3], checkBox1.isSelected());
    	parameters.bool_put(strings[13], checkBox3.isSelected());
    	parameters.bool_put(strings[18], checkBox2.isSelected());
    	parameters.bool_put(strings[15], checkBox4.isSelected());
    	parameters.bool_put(strings[24], checkBox5.isSelected());
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public boolean hasEditorWidget()
	{
		return true;
	}
	
	@Override
	public JComponent editorWidget() throws Exception
	{
		try
		{
    	if (layout == null)
    	{
    		layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
    		JLabel label = new JLabel(strings[25]);
    		layout.addComponent(label, 0);
    		layout.createGapLabel(15);
    		label = new JLabel(strings[1]);
    		layout.addComponent(label, 0);
    		layout.createGapLabel(15);

    		// Each option defaults to true when its key is absent.
    		boolean checkBox2Value = parameters.bool_get(strings[20], true);
    		boolean checkBox3Value = parameters.bool_get(strings[6], true);
    		boolean checkBox1Value = parameters.bool_get(strings[5], true);
    		boolean checkBox4Value = parameters.bool_get(strings[26], true);
    		boolean checkBox5Value = parameters.bool_get(strings[14], true);

    		checkBox1 = new JCheckBox(strings[17]);
    		checkBox2 = new JCheckBox(strings[21]);
    		checkBox3 = new JCheckBox(strings[10]);
    		checkBox4 = new JCheckBox(strings[23]);
    		checkBox5 = new JCheckBox(strings[8]);

    		checkBox1.setSelected(checkBox1Value);
    		checkBox2.setSelected(checkBox2Value);
    		checkBox4.setSelected(checkBox4Value);
    		checkBox3.setSelected(checkBox3Value);
    		checkBox5.setSelected(checkBox5Value);

    		layout.addComponent(checkBox1, 0);
    		layout.addComponent(checkBox2, 0);
    		layout.addComponent(checkBox3, 0);
    		layout.addComponent(checkBox4, 0);
    		layout.addComponent(checkBox5, 0);

    		checkBox1.addActionListener(this);
    		checkBox2.addActionListener(this);
    		checkBox4.addActionListener(this);
    		checkBox3.addActionListener(this);
    		checkBox5.addActionListener(this);

    		layout.addStretch(10);
    	}
    	return layout;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			// Rethrows after logging so the caller also sees the failure.
			throw ex;
		}
	}

	@Override
	protected void work(Ensemble ensemble) throws Exception
	{
		try
		{
			// Stored before the readiness check, so outputs report the ensemble even when the
			// model is not ready and work returns without touching success.
			input = ensemble;
			if (!RefractionModel.getInstance().isReady())
			{
				return;
			}

    	DelayTimeModel dt = RefractionModel.getInstance().getDelayTimeProvider();
    	// With no delay steps there is nothing to process, so the run is marked failed with a
    	// message.
    	if (dt.getDelaySteps().getCount() < 1)
    	{
    		success = false;
    		errorMessage = strings[19];
    		return;
    	}
    	
    	boolean checkBox2Value = parameters.bool_get(strings[20], true);
    	boolean checkBox1Value = parameters.bool_get(strings[5], true);
    	boolean checkBox4Value = parameters.bool_get(strings[26], true);
    	boolean checkBox3Value = parameters.bool_get(strings[6], true);
    	boolean checkBox5Value = parameters.bool_get(strings[14], true);

    	// The flags are passed in this fixed order; swapping them changes which option the
    	// provider receives.
    	dt.process(ensemble, 	checkBox2Value, checkBox1Value, checkBox4Value, checkBox3Value, checkBox5Value);

    	// The required pick and a size-9 blue X series are added after processing, on the ensemble
    	// that later becomes the output.
    	ensemble.pickPlotData().addRequiredPick(strings[0]);
    	ensemble.pickPlotData().add(strings[16],
    			Color.blue,
    			9,
    			Java2D_PointSymbol.X);
		}
		catch (Exception ex)
		{
			// Errors become a failed run carrying the exception's message instead of propagating.
			ExceptionMonitor.add(ex);
			success = false;
			errorMessage = ex.getMessage();
		}
	}

	public int outputCount()
	{
		return 1;
	}
	
	/**
	 * Only index 0 is valid, and only once work has stored an ensemble; for example, index 1
	 * always gives false.
	 */
	public boolean outputValid(int index) throws Exception
	{
		try
		{
    	if (index != 0)
    	{
    		return false;
    	}
    	return input != null;
		}
		catch (Exception ex)
		{
			throw unwrap(ex);
		}
	}

	public String outputName(int index) throws Exception
	{
		try
		{
    	// Index 0 gets the output's name; any other index falls through to a separate fallback
    	// string.
    	if (index == 0)
    	{
    		return strings[11];
    	}
		}
		catch (Exception ex)
		{
			throw unwrap(ex);
		}
		return strings[7];
	}

	public Ensemble output(int index) throws Exception
	{
		try
		{
    	if (index == 0)
    	{
    		return input;
    	}
    	return null;
		}
		catch (Exception ex)
		{
			throw unwrap(ex);
		}
	}

	@Override
	public void reloadEditorWidgetFromParams()
	{
	}

	/**
	 * Returns its argument as is, so the catch blocks rethrow the original exception.
	 */
	private static Exception unwrap(Exception e)
	{
		return e;
	}
}
