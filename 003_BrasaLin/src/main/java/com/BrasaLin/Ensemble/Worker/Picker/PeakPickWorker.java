/*
 * Runs peak picking on an ensemble and exposes the picked ensemble as this worker's single output.
 * editorWidget builds a tabbed Swing editor once. Its controls write their values back into params
 * through storeParameters, which can also broadcast a change notice. work reads threshold, limit
 * and range settings from params, picks on the given ensemble in place with EnsembleOps, and
 * registers the resulting pick for plotting. Labels and parameter keys are looked up by index in
 * the static strings table, and a static mode value chooses the run button's label.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsembleOps;
import com.BrasaLin.Refraction.PickMode;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Refraction.Picking.PickPanel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class PeakPickWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener
{
	/**
	 * Set by work to the ensemble it processed; outputValid reports false and output(0) returns
	 * null until work has run.
	 */
	protected Ensemble	pickedEnsemble	= null;
	protected float[]	sampleValues	= null;

	protected JTabbedPane	editorTabs;
	protected SliderWidget	thresholdSlider;
	protected JTextField	columnNameField;
	protected PickPanel		pickPanel;
	protected JButton		runButton;

	protected JCheckBox	extraCheck;

	protected JCheckBox	limitCheck;
	protected JTextField	limitField;

	protected JCheckBox	rangeCheck;
	protected JTextField	rangeField;

	protected JCheckBox	enabledCheck;
	protected JTextField	minField;
	protected JTextField	maxField;

	/**
	 * Reset to false each time the run button is pressed, before the run notice is broadcast.
	 */
	public boolean			cancelled	= false;

	protected String workerTitle=""+strings[57];
	
	{
		// The instance initialiser marks the worker as configurable, interactive and a pick
		// producer. It can read the strings table because static initialisation finishes before
		// any instance is created.
		try
		{
			userConfigurable = true;
			interactive = true;
			displayName = strings[56];
			category = strings[40];
			description = strings[47];
			pickProducer = true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public String uniqueID()
	{
		String str = ""+strings[43];
		return str;
	}

	public PeakPickWorker()
	{

	}

	@Override
	public void handleParameterWidgetChanged(Object widget)
	{
		try
		{
			// Every widget change saves the settings; because auto is true, storeParameters also
			// broadcasts a change notice.
			storeParameters(true);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void getParametersFromWidget()
	{
		try
		{
			// The widget fields stay null until editorWidget has run, so saving before then would
			// fail; returning keeps the stored parameters as they are.
			if (editorTabs == null)
				return;
			storeParameters(false);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public boolean hasEditorWidget()
	{
		return true;
	}

	@Override
	public JComponent editorWidget() throws Exception
	{
		// The static mode is read once per call, but it only matters on the first call, when the
		// run button label is chosen.
		int mode=PeakPickWorker.getMode();
		try
		{
			// The editor is built on the first call only; later calls return the cached tabs, so
			// widgets are not rebuilt from changed params.
			if (editorTabs == null)
			{
				RefractionModel		rc	= RefractionModel.getInstance();
				boolean					adv	= rc.isAdvanced();
				LinearLayoutWidget		vert;
				LinearLayoutWidget		horz;
				editorTabs = new JTabbedPane();
				vert = LinearLayoutWidget.vert(3, null);
				editorTabs.addTab(strings[38], vert);
				// slider
				double threshold = params.double_get(strings[27], 0.8);
				// The stored threshold, or 0.8 if there is none, is the starting value; the
				// remaining arguments 0.01 and 1.0 are passed with it to the slider.
				thresholdSlider = new SliderWidget(this, null, strings[27], 0, threshold, 0.01, 1.0);
				thresholdSlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(thresholdSlider, -1, null, true);
				vert.addComponent(thresholdSlider, 0);
				// column name
				columnNameField = new JTextField(strings[19]);
				columnNameField.addActionListener(this);
				// The column name field is visible but disabled; storeParameters still saves its
				// text.
				columnNameField.setEnabled(false);
				// pick
				pickPanel = new PickPanel();
				// Events from this panel reach handleGenericObjectListener, which ignores every
				// other source.
				pickPanel.getObjectListener().addListener(this);
				{
					horz = vert.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[58], 0);
					horz = horz.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
					horz.addComponent(new JLabel(strings[55]), 0);
					horz.addComponent(columnNameField, 10);
					horz.addComponent(new JLabel(strings[5]), 0);
					horz.addComponent(pickPanel, 0);
					// run
					String textRunButton="";
					// Advanced mode with mode 0 gives strings[2]; advanced mode with any other
					// mode, or non-advanced mode, gives strings[4].
					if (adv)
					{
						textRunButton=""+strings[2];
						if (mode!=0)
							textRunButton=strings[4];
					}
					else
						textRunButton=strings[4];
					runButton = vert.createButton(textRunButton, this, 0);
				}
				vert.addStretch(10);
				// The second tab exists only in advanced mode. Otherwise limitCheck, limitField,
				// rangeCheck, rangeField and extraCheck stay null, which is why storeParameters
				// checks each of them.
				if (adv)
				{
					vert = LinearLayoutWidget.vert(3, null);
					editorTabs.addTab(strings[54], vert);
					limitCheck = new JCheckBox(strings[13]);
					boolean checked = params.bool_get(strings[15], false);
					limitCheck.setSelected(checked);
					limitCheck.addActionListener(this);
					double limit = params.double_get(strings[16], 200.0);
					limitField = new JTextField(strings[41]);
					limitField.addActionListener(this);
					horz = vert.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, strings[34], 0);
					horz.addComponent(new JLabel(strings[39]), 0);
					horz.addComponent(limitField, 10);
					horz.addComponent(limitCheck, 0);
					// rangeCheck
					{
						rangeCheck = new JCheckBox(strings[29]);
						rangeCheck.addActionListener(this);
						checked = params.bool_get(strings[42], false);
						rangeCheck.setSelected(checked);
						rangeField = new JTextField();
						rangeField.addActionListener(this);
						rangeField.setText(strings[35]);
						// A stored range value replaces the field's initial text only when the key
						// exists; the 100.0 fallback is never reached inside this branch.
						if (params.double_exists(strings[8]))
						{
							double value = params.double_get(strings[8], 100.0);
							rangeField.setText(Double.toString(value));
						}
						horz = vert.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, strings[0], 0);
						horz.addComponent(rangeCheck, 0);
						horz.addComponent(rangeField, 10);
						// The range field can be edited only while its checkbox is ticked;
						// storeParameters reapplies this after each change.
						rangeField.setEditable(rangeCheck.isSelected());
						rangeField.setEnabled(rangeCheck.isSelected());
					}
					horz = vert.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[14], 0);
					extraCheck = new JCheckBox(strings[33]);
					checked = params.bool_get(strings[20], false);
					extraCheck.setSelected(checked);
					extraCheck.addActionListener(this);
					horz.addComponent(extraCheck, 0);
					horz.addComponent(new JLabel(strings[6]), 0);
					vert.addStretch(10);
				}
				vert = LinearLayoutWidget.vert(3, null);
				editorTabs.addTab(strings[23], vert);
				// enable
				{
					int row = 0;
					GridLayoutWidget grid = vert.createGridLayoutWidget(0, strings[11], 0);
					enabledCheck = new JCheckBox(strings[49]);
					enabledCheck.setSelected(params.bool_get(strings[37], false));
					grid.addComponent(enabledCheck, row++, 1, 1.0, 10.0);
					minField = new JTextField(params.string_get(strings[26],""));
					maxField = new JTextField(params.string_get(strings[50], strings[21]));
					grid.addSimple(row++, new JLabel(strings[30]), minField);
					grid.addSimple(row++, new JLabel(strings[46]), maxField);
				}
				vert.addStretch(10);
				Tools_FontChanger.changeSizeOfFont(editorTabs, -2, null, true);
			}
			return editorTabs;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	/**
	 * Sets one boolean parameter to true; a failure is logged and not rethrown.
	 */
	public void setAutoRun()
	{
		try
		{
			params.bool_put(strings[7], true);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void handleGenericObjectListener(Object source, Object data)
	{
		try
		{
			if (source != pickPanel)
				return;
			// The pick panel change is broadcast only while the refraction model is in auto mode.
			if (RefractionModel.getInstance().autoMode)
				broadcast(this, strings[12]);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Copies widget values into params in a fixed order, then broadcasts if auto is true. Each
	 * inner try rethrows, so the first failure skips every later step and is logged once by the
	 * outer catch. The slider, the column, enable, min and max fields must already exist.
	 */
	protected void storeParameters(boolean auto)
	{
		try
		{
			try
			{
				params.double_put(strings[27], thresholdSlider.getDoubleValue());
				params.string_put(strings[52], columnNameField.getText());
				params.bool_put(strings[37], enabledCheck.isSelected());
				params.double_put(strings[26], Tools_Widget.extractDouble(minField, .0, .0, 1e6));
				params.double_put(strings[50], Tools_Widget.extractDouble(maxField, .0, .0, 1e6));
				// This and the advanced-tab controls below are null outside advanced mode, so they
				// are stored only when present.
				if (extraCheck != null)
					params.bool_put(strings[20], extraCheck.isSelected());
			}
			catch (Exception ex)	{ throw ex; }
			try
			{
				if (limitCheck != null)
					params.bool_put(strings[15], limitCheck.isSelected());
			}
			catch (Exception ex)	{ throw ex; }
			try
			{
				if (limitField != null)
					params.double_put(strings[16], Tools_Widget.extractDouble(limitField, 200.0, 1.0, 1000.0));
			}
			catch (Exception ex)	{ throw ex; }
			try
			{
				if (rangeCheck != null)
				{
					params.bool_put(strings[42], rangeCheck.isSelected());
					// The range value is saved even while its checkbox is unticked, so the last
					// typed value is kept.
					params.double_put(strings[8], Tools_Widget.extractDouble(rangeField, 100.0, 0.0, 200000.0));
					rangeField.setEditable(rangeCheck.isSelected());
					rangeField.setEnabled(rangeCheck.isSelected());
				}
			}
			catch (Exception ex)	{ throw ex; }
			try
			{
				if (auto)
					broadcast(this, strings[32]);
			}
			catch (Exception ex)	{ throw ex; }
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public String getColumnName()
	{
		try
		{
			return strings[19];
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return(""+"");
		}
	}

	@Override
	public void itemStateChanged(ItemEvent ie)
	{
		try
		{
			storeParameters(true);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent ae)
	{
		try
		{
			// Run button: saves without a change notice, then broadcasts the run notice. Any other
			// control saves and broadcasts a change notice.
			if (runButton == ae.getSource())
			{
				cancelled = false;
				storeParameters(false);
				broadcast(this, strings[10]);
			}
			else
				storeParameters(true);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Filters the ensemble if enabled, picks in place, and optionally adds pick points and trims
	 * the picks. A failure is logged and sets succeeded to false and errorMessage instead of being
	 * thrown.
	 */
	@Override
	protected void work(Ensemble ensemble) throws Exception
	{
		try
		{
			boolean	filterEnabled	= false;
			double	filterMin		= .0;
			// These defaults stay in force when range filtering is off, but filterEnabled then
			// remains false, so pickPeaks ignores the bounds.
			double	filterMax		= 100000;
			boolean isGeoSpark = false;
			try
			{
				if (ProjectSupport.rangeFilterEnabled)
				{
					ParameterTree	c	= params;
					filterEnabled	= c.bool_get(strings[53], false);
					filterMin		= c.double_get(strings[3], .0);
					filterMax		= c.double_get(strings[28], .0);
					try
					{
						if (filterEnabled)
							ensemble.filter(strings[9], strings[36], filterMin, filterMax);
					}
					catch (Exception ex)	{ throw ex; }
				}
			}
			catch (Exception ex)	{ throw ex; }
			boolean adv = false;
			if (!isGeoSpark)
			{
				RefractionModel rc = RefractionModel.getInstance();
				adv = rc.isAdvanced();
			}
			pickedEnsemble = ensemble;
			String	outputKey;
			{
				ParameterTree	c				= params;
				boolean			generateMid		= c.bool_get(strings[17], false);
				double			threshold		= c.double_get(strings[48], .8);
				// The threshold is clamped to the range 0.01 to 0.99: a stored 1.0 becomes 0.99,
				// and a stored 0 becomes 0.01.
				threshold = Math.max(threshold, .01);
				threshold = Math.min(threshold, .99);
				outputKey	= strings[1];
				String	pickType	= c.string_get(strings[18], PickMode.Peak.name());
				boolean	trough		= c.bool_get(strings[44], false);
				boolean	limitEnabled	= c.bool_get(strings[31], false);
				double	limit		= c.double_get(strings[22], 200.0);
				RefractionModel rm = RefractionModel.getInstance();
				try
				{
					// The pick mode comes from the shared RefractionModel, not from params; the
					// threshold and the limit are narrowed to float.
					EnsembleOps.pickPeaks(ensemble, outputKey, rm.getPickMode(), (float)threshold, limitEnabled, 0, (float)limit, filterEnabled, filterMin, filterMax);
					if (generateMid)
						EnsembleOps.addPickPoints(ensemble, outputKey, rm.getPickMode());
				}
				catch (Exception ex)	{ throw ex; }
				ParameterTree c2 = params;
				boolean graphFlag = c2.bool_get(strings[45], false);
				if (graphFlag)
				{
					double range = c2.double_get(strings[25], 100.0);
					// Keeps only picks between 0 and the stored range, 100 by default.
					EnsembleOps.limitPicks(ensemble, outputKey, 0.0F, (float)range);
				}
			}
			try
			{
				// The pick is always marked as required; a red filled-oval plot entry is added
				// only outside advanced mode.
				ensemble.pickPlotData().addRequiredPick(outputKey);
				if (!adv)
					ensemble.pickPlotData().add(outputKey, Color.red, 9, Java2D_PointSymbol.FilledOval);
			}
			catch (Exception ex)	{ throw ex; }
			// These fields report the new pick's name to the caller after a successful run.
			pickProduced = true;
			outputPickName = outputKey;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			succeeded = false;
			errorMessage = ex.getMessage();
		}
	}

	@Override
	public int outputCount()
	{
		return 1;
	}

	@Override
	public boolean outputValid(int index) throws Exception
	{
		try
		{
			// Only index 0 exists, and it becomes valid once work has stored an ensemble.
			if (index != 0)
				return false;
			if (pickedEnsemble == null)
				return false;
			return true;
		}
		catch (Exception e)	{ throw passThrough(e); }
	}

	@Override
	public String outputName(int index) throws Exception
	{
		try
		{
			// Index 0 gets its own name; any other index gets the fallback name after the try.
			if (index == 0)
				return(""+strings[51]);
		}
		catch (Exception e)	{ throw passThrough(e); }
		return(""+strings[24]);
	}

	@Override
	public Ensemble output(int index) throws Exception
	{
		try
		{
			if (index == 0)
				return pickedEnsemble;
			return null;
		}
		catch (Exception e)	{ throw passThrough(e); }
	}

	@Override
	public void reloadEditorWidgetFromParams()
	{
	}

	/**
	 * Returns its argument unchanged, so throw passThrough(e) rethrows the original exception.
	 */
	private static Exception passThrough(Exception e)
	{
		return e;
	}

	/**
	 * Shared by all instances; setMode on one worker changes the label and the mode code for every
	 * worker.
	 */
	private static int mode=0;
	public static void setMode(int mode_in) {mode=mode_in;}
	public static int getMode() {return mode;}
	public static int getModeCode() {
		// Mode 0 maps to 117; any other mode maps to 0.
		if (PeakPickWorker.getMode()==0) return 117;
		else return 0;
	}
	/**
	 * Filled once by the static block below; every label and parameter key in the class is read
	 * from this 59-slot array.
	 */
	private static final String[] strings;
	// Decodes the string table: length-prefixed XOR-encoded chunks in two parts
	static
	{
		final String[] strArray=new String[59];
		// Slots that the loop never reaches hold empty strings rather than null.
		java.util.Arrays.fill(strArray, "");
		int dupCounter=0;
		String finalLongStr="";
		int finalLongStrLength="".length();
		char subStrLength1=(char)54;
		int i=-1;
		int loopStatus=39;
		int actionKey=-1;
		i++;
		String substr=i+subStrLength1 > finalLongStr.length() ? "" : finalLongStr.substring(i,i+subStrLength1);
		// Each pass takes a chunk of subStrLength1 characters starting at i, or an empty chunk if
		// the chunk would run past the end, transforms it, interns it and stores it in the next
		// slot. The character after the chunk gives the next chunk's length.
		while(true)
		{
			final char[] locClearByteArray=substr.toCharArray();
			for (int midStrXORKey=0; midStrXORKey<locClearByteArray.length; midStrXORKey++)
			{
				int charShift;
				switch(midStrXORKey%7)
				{
					case 0:
						charShift=13;
						break;
					case 1:
						charShift=26;
						break;
					case 2:
						charShift=76;
						break;
					case 3:
						charShift=65;
						break;
					case 4:
						charShift=33;
						break;
					case 5:
						charShift=114;
						break;
					default:
						charShift=22;
						break;
				}
				// Each character is XORed with loopStatus XOR a constant that cycles with the
				// position modulo 7. For example, position 8 uses case 1, so the mask is 39^26 =
				// 61 in the first part and 21^26 = 15 in the second.
				locClearByteArray[midStrXORKey]=(char)(locClearByteArray[midStrXORKey]^(loopStatus^charShift));
			}
			final String decodedString=new String(locClearByteArray).intern();
			strArray[dupCounter++]=decodedString;
			i+=subStrLength1;
			// While characters remain, the next length is read at i. The first time the data runs
			// out, the state is reset for the second part and actionKey is set to 0; running out
			// again ends the loop.
			if(i<finalLongStrLength)
			{
				subStrLength1=finalLongStr.charAt(i);
			}
			else if(actionKey==0)
			{
				break;
			}
			else
			{
				// continue with the second part
				finalLongStr="";
				finalLongStrLength="".length();
				subStrLength1=(char)34;
				i=-1;
				loopStatus=21;
				actionKey=0;
			}
			i++;
			substr=i+subStrLength1 > finalLongStr.length() ? "" : finalLongStr.substring(i,i+subStrLength1);
		}
		// The static final field is assigned only after every slot is filled, so instance code
		// never sees a partial table.
		strings=strArray;
	}
}
