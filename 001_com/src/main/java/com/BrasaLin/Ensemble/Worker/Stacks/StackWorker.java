package com.BrasaLin.Ensemble.Worker.Stacks;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class StackWorker extends EnsembleWorker_Base implements IParameterWidgetListener,ActionListener,ItemListener {

	protected com.BrasaLin.Stack.SemblanceScanner stacker = new com.BrasaLin.Stack.SemblanceScanner();
	protected Ensemble ensemble = null;
	protected float weights[] = null;

	protected LinearLayoutWidget editorLayout;
	protected JTextField sizeField;
	protected JTextField spacingField;
	protected JTextField countField;

	private static final String[] STRINGS;

	// The string table is stored encoded in two packed blocks and decoded once at class load.
	static {
		String[] decoded = new String[19];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		count = decodeBlock(decoded, count, "", '\u0005', 67);
		count = decodeBlock(decoded, count, "", '\u001a', 50);
		STRINGS = decoded;
	}

	// Each packed block holds length-prefixed chunks; the first chunk's length is given separately.
	private static int decodeBlock(String[] target, int index, String packed, int firstLength, int key) {
		int chunkLength = firstLength;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(Math.min(pos, packed.length()), Math.min(pos + chunkLength, packed.length())).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				chars[k] = (char) (chars[k] ^ (key ^ maskFor(k % 7)));
			}
			target[index++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= packed.length())
				return index;
			chunkLength = packed.charAt(pos);
		}
	}

	private static int maskFor(int position) {
		switch (position) {
			case 0: return 46;
			case 1: return 113;
			case 2: return 94;
			case 3: return 120;
			case 4: return 120;
			case 5: return 107;
			default: return 84;
		}
	}

	public StackWorker() {
		try {
			category = STRINGS[8];
			subCategory = STRINGS[4];
			group = STRINGS[9];
			getDefaultsFromParams = true;
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add(e);
		}
	}

	public String uniqueID() { return STRINGS[17];}

	public void handleParameterWidgetChanged(Object whichWidget) {
		try {
			applyParameters();
		} catch ( Exception e ) {
			ExceptionMonitor.add(e);
		}
	}

	public void getParametersFromWidget()
	{
		try {
			if ( editorLayout == null )
				return;

			applyParameters();
		} catch ( Exception e ) {
			ExceptionMonitor.add(e);
		}
	}

	public boolean hasEditorWidget() { return true; }

	public JComponent editorWidget() throws Exception
	{
		try {
			if (editorLayout == null)
			{
				RefractionModel model = RefractionModel.getInstance();
				model.initialize();

				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);

				int layerCount = params.int_get(STRINGS[10],2);
				double size = params.double_get(STRINGS[16],48.0f);
				double spacing = params.double_get(STRINGS[11],16);

				sizeField = new JTextField(Double.toString(size));
				spacingField = new JTextField(Double.toString(spacing));
				countField = new JTextField(Integer.toString(layerCount));

				sizeField.addActionListener(this);
				spacingField.addActionListener(this);
				countField.addActionListener(this);

				GridLayoutWidget grid = editorLayout.createGridLayoutWidget(3,0);
				int line = 0;
				grid.addSimple(line++, new JLabel(STRINGS[14]),sizeField);
				grid.addSimple(line++, new JLabel(STRINGS[13]),spacingField);
				grid.addSimple(line++, new JLabel(STRINGS[3]),countField);
				editorLayout.addStretch(10);
				Tools_FontChanger.changeSizeOfFont(editorLayout,-2,null,true);
			}
		} catch ( Exception e ) {
			ExceptionMonitor.add(e);
			throw e;
		}
		return editorLayout;
	}

	protected void applyParameters()
	{
		try
		{
			int layers = Tools_Widget.extractInteger(this.countField,1, 1, 10);
			params.int_put(STRINGS[12],layers);

			double size = Tools_Widget.extractDouble(sizeField,100., 32, 500);
			params.double_put(STRINGS[18],size);

			double spacing = Tools_Widget.extractDouble(this.spacingField,8.0, 4, 64);
			params.double_put(STRINGS[2],spacing);

			broadcast(this,STRINGS[5]);
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add(e);
		}
	}

	public String getColumnName() {
		try {
			String name = params.string_get(STRINGS[1],"");

			return STRINGS[15] + name;
		} catch ( Exception e ) {
			ExceptionMonitor.add(e);
			return "";
		}
	}

	public void itemStateChanged(ItemEvent e) {
		try {
			applyParameters();
		} catch ( Exception e2 )
		{
			ExceptionMonitor.add(e2);
		}
	}

	public void actionPerformed(ActionEvent e) {
		try {
			applyParameters();
		} catch ( Exception ex ) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void work(Ensemble inputEnsemble) throws Exception {
		try {
			ensemble = inputEnsemble;

			int layers = params.int_get(STRINGS[10],2);
			double size = params.double_get(STRINGS[16],48.0);
			double spacing = params.double_get(STRINGS[11],16.0);
			double taper = params.double_get(STRINGS[7],0.0);

			spacing = Math.min(spacing,size / 2.0);

			stacker.stack(inputEnsemble, layers, (float) size, (float) spacing);
			stacker.setTaper(taper);
		} catch ( Exception e ) {
			ExceptionMonitor.add(e);
			workSucceeded = false;
			errorMessage = e.getMessage();
		}
	}

	public int outputCount() {
		return 1;
	}

	public boolean outputValid(int channel) throws Exception {
		try {
			if (channel != 0)
				return false;

			return (ensemble != null);
		} catch (Exception e) {
			throw e;
		}
	}

	public String outputName(int channel) throws Exception {
		try {
			if (channel == 0)
				return STRINGS[6];
		} catch (Exception e) {
			throw e;
		}
		return STRINGS[0];
	}

	public Ensemble output(int channel) throws Exception {
		try {
			if (channel == 0)
				return ensemble;
			return null;
		} catch (Exception e) {
			throw e;
		}
	}

	public void reloadEditorWidgetFromParams() {

	}
}
