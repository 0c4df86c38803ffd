package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.StackCollection;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

/*
 * Dialog that collects traces from the data source onto one or several seismic lines
 */

public class TraceRunDialog extends JDialog implements ActionListener
{
	protected JTextField firstParamField;
	protected JTextField secondParamField;
	protected JProgressBar progressBar;
	protected JButton runButton;
	protected JButton closeButton;
	protected JTextField thirdParamField;
	protected JTextField fourthParamField;
	protected JCheckBox optionCheckBox;

	protected double startX;
	protected double startY;
	protected double endX;
	protected double endY;
	protected boolean multiRun;
	protected double spacing;
	protected int fold;

	/*
	 * Resulting line, set once processing completes
	 */
	public SeismicLine result;

	public TraceRunDialog(double startX, double startY, double endX, double endY, boolean multiRun, double spacing, int fold)
	{
		this.firstParamField = new JTextField(strings[24]);
		this.secondParamField = new JTextField(strings[15]);
		this.progressBar = new JProgressBar();
		this.runButton = new JButton(strings[6]);
		this.thirdParamField = new JTextField("");
		this.fourthParamField = new JTextField(strings[22]);
		this.optionCheckBox = new JCheckBox(strings[14]);
		this.spacing = 0.0;
		this.result = null;
		try
		{
			// Store the line geometry and options
			this.multiRun = multiRun;
			this.spacing = spacing;
			this.fold = fold;
			this.startX = startX;
			this.startY = startY;
			this.endX = endX;
			this.endY = endY;
			// Lay out the dialog
			this.getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget LeftPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			GridLayoutWidget dialogHelper = LeftPanel.createGridLayoutWidget(3, 0);
			ParameterTree parameters = RefractionModel.getModel().getParameters();
			this.firstParamField.setText(parameters.string_get(strings[16],strings[15]));
			this.secondParamField.setText(parameters.string_get(strings[5],strings[15]));
			this.thirdParamField.setText(parameters.string_get(strings[21],""));
			this.fourthParamField.setText(parameters.string_get(strings[18],strings[2]));
			
			dialogHelper.addSimple(0, new JLabel(strings[23]), this.firstParamField);
			dialogHelper.addSimple(1, new JLabel(strings[10]), this.secondParamField);
			dialogHelper.addSimple(2, new JLabel(strings[0]), this.thirdParamField);
			dialogHelper.addSimple(3, new JLabel(strings[19]), this.fourthParamField);
			if (this.multiRun == false)
			{
				if (RefractionModel.getModel().isOptionEnabled() == true)
				{
					LeftPanel.addComponent(this.optionCheckBox, 0);
				}
			}
			this.runButton.addActionListener(this);
			LeftPanel.addComponent(this.runButton, 0);
			LeftPanel.addComponent(this.progressBar, 0);
			// Place everything nicely
			LinearLayoutWidget RightPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

			RightPanel.addStretch(10);
			this.closeButton = RightPanel.createButton(strings[17], this, 0);
			RightPanel.addStretch(10);

			// Pack everything into ourselves
			getContentPane().add(LeftPanel, strings[20]);
			getContentPane().add(RightPanel, strings[11]);
			// Force the dialog to be modal
			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			this.pack();
			this.setTitle(strings[9]);
			this.setLocationRelativeTo(null);
			this.setVisible(true);
			this.requestFocus();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void runSingleShot()
	{
        int singleShot = OptionFlags.isSingleShot() ? 1 : 0;
		boolean saved_write_enable = false;
        try
		{
			StackCollection collection = RefractionModel.getModel().getStackCollection();
			saved_write_enable = RefractionModel.getModel().isWriteEnabled();
			RefractionModel.getModel().setWriteEnabled(false);
			String aline = collection.findFreeName();
			if (collection.isValidName(aline) == false) return;
			// Extract automatic values, but check against user input
			double dx = this.endX - this.startX;
			double dy = this.endY - this.startY;
			double d = Math.sqrt((dx * dx) + (dy * dy) + 1.0);
			double min_inc = d / 400.0;
			double max_inc = d / 40.0;
			double bin_x = Tools_Widget.extractDouble(this.firstParamField, 100.0, min_inc, max_inc);
			double bin_y = Tools_Widget.extractDouble(this.secondParamField, 100.0, 10.0, 1000.0);
			double min_offs = Tools_Widget.extractDouble(this.thirdParamField, 0.0, 0.0, 1000000.0);
			double max_offs = Tools_Widget.extractDouble(this.fourthParamField, 50000.0, min_offs + 1.0, min_offs + 1000000.0);
			RefractionModel refraction_model = RefractionModel.getModel();
			ParameterTree parameters = refraction_model.getParameters();
			parameters.string_put(strings[8], this.firstParamField.getText());
			parameters.string_put(strings[12], this.secondParamField.getText());
			parameters.string_put(strings[3], this.thirdParamField.getText());
			parameters.string_put(strings[4], this.fourthParamField.getText());
			refraction_model.saveParameters();
			ITraceTable table = refraction_model.getTraceData().traceTable();
			// Start processing our dataset, one slice at a time
			long records = table.rowCount();
			this.progressBar.setMaximum((int)(records / 10L));
			// Allocate our data storage for reading traces
			Ensemble ensemble = new Ensemble();
			// Create our trace line for processing
			String line_path = Tools_FileSystem.confirmSubDirectoryExists(collection.getPath(), aline);
			SeismicLine line = new SeismicLine(line_path, this.startX, this.startY, this.endX, this.endY, bin_x, bin_y);
			line.minOffset = min_offs;
			line.maxOffset = max_offs;
			line.flipX = RefractionModel.getModel().isFlipXEnabled();
			line.flipY = this.optionCheckBox.isSelected();
			// Set up our update bar
			int h = this.progressBar.getSize().height;
			int w = this.progressBar.getSize().width;
			RefractionModel.getModel().beginRun();
			processing:
			{
				for (long index = 0L; index < records; )
				{
					// Record our progress
					this.progressBar.setValue((int)(index / 10L));
					this.progressBar.paintImmediately(0, 0, w, h);
					// Perform the data processing
					refraction_model.readEnsemble(ensemble, index, 5000, true);
					line.collectTraces(ensemble);
					index += 5000L;
					// Moan about significant progress
					int k = (int)(index / 5000L);
					// Stop without saving when the flag is set
					if (singleShot != 0) break processing;
					if (k % 20 == 0)
					{
						double percent = (100.0 * index) / records;
						System.out.println(strings[13]+Double.toString(percent));
					}
				}
				// Record the results of our processing
				line.saveIndex();
				collection.reload();
				// Finish the run
				RefractionModel.getModel().endRun();
				this.result = line;
				this.dispose();
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		try
		{
			RefractionModel.getModel().setWriteEnabled(saved_write_enable);
			this.dispose();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		try
		{
			RefractionModel.getModel().endRun();
			this.dispose();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/*
	 * Processes a set of parallel lines centred on the selected one
	 */
	protected void runMultiShot()
	{
        int multiShot = OptionFlags.isMultiShot() ? 1:0;
		boolean saved_write_enable = false;
		try
		{
			StackCollection collection = RefractionModel.getModel().getStackCollection();
			saved_write_enable = RefractionModel.getModel().isWriteEnabled();
			RefractionModel.getModel().setWriteEnabled(false);
			// Extract automatic values, but check against user input
			int auto_index = collection.findFreeIndex();
			this.fold = Math.max(this.fold, 3);
			if (this.fold % 2 == 0) this.fold++;
			int center = this.fold / 2;
			double dx = this.endX - this.startX;
			double dy = this.endY - this.startY;
			double d = Math.sqrt((dx * dx) + (dy * dy) + 1.0);
			double min_inc = d / 400.0;
			double max_inc = d / 40.0;
			double bin_x = Tools_Widget.extractDouble(this.firstParamField, 100.0, min_inc, max_inc);
			double bin_y = Tools_Widget.extractDouble(this.secondParamField, 100.0, 10.0, 1000.0);
			double min_offs = Tools_Widget.extractDouble(this.thirdParamField, 0.0, 0.0, 1000000.0);
			double max_offs = Tools_Widget.extractDouble(this.fourthParamField, 50000.0, min_offs + 1.0, min_offs + 1000000.0);
			// Allocate our array of trace range lines
			double angle = Math.atan2(dy, dx);
			double perspective_angle = angle + (Math.PI / 2.0);
			double inc_x = this.spacing * Math.cos(perspective_angle);
			double inc_y = this.spacing * Math.sin(perspective_angle);
			ArrayList<SeismicLine> lines = new ArrayList<>();
			for (int index = -center; index <= center; index++)
			{
				// The file system storage name for our line
				int n = center + index;
				String multi_line = strings[7] + Integer.toString(auto_index + n);
				// Verify that we have the resource available to store our range line
				String full_multi_name = collection.getPath() + "" + multi_line;
				if (multiShot == 0) return;
				if (collection.isValidName(multi_line) == false) return;
				// Offset this line sideways from the selected one
				double current_x = this.startX + (index * inc_x);
				double current_y = this.startY + (index * inc_y);
				double current_endx = this.endX + (index * inc_x);
				double current_endy = this.endY + (index * inc_y);
				SeismicLine range_line = new SeismicLine(full_multi_name, current_x, current_y, current_endx, current_endy, bin_x, bin_y);
				range_line.minOffset = min_offs;
				range_line.maxOffset = max_offs;
				range_line.flipX = RefractionModel.getModel().isFlipXEnabled();
				range_line.flipY = false;
				lines.add(range_line);
			}
			// Collect traces on each of these lines
			RefractionModel model = RefractionModel.getModel();
			ITraceTable table = model.getTraceData().traceTable();
			// Process each slice of data, one at a time
			long records = table.rowCount();
			this.progressBar.setMaximum((int)(records / 100L));
			// Set up an ensemble to hold our collected data
			Ensemble ensemble = new Ensemble();
			// Determine the size of our update bar
			int h = this.progressBar.getSize().height;
			int w = this.progressBar.getSize().width;
			// Process each slice and distribute it to the lines
			for (long index = 0L; index < records; )
			{
				this.progressBar.setValue((int)(index / 100L));
				this.progressBar.paintImmediately(0, 0, w, h);
				model.readEnsemble(ensemble, index, 5000, true);
				for (SeismicLine range_line : lines)
				{
					range_line.collectTraces(ensemble);
				}
				index += 5000L;
				// Console Update
				int i = (int)(index / 5000L);
				if (i % 20 == 0)
				{
					double percent = (100.0 * index) / records;
					System.out.println(strings[1]+Double.toString(percent));
				}
			}
			// Save our ranged lines with default now since we've committed to them
			for (SeismicLine range_line : lines)
			{
				range_line.saveIndex();
			}
			// Reload the collection and report the centre line
			collection.reload();
			this.result = lines.get(center);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		try
		{
			RefractionModel.getModel().setWriteEnabled(saved_write_enable);
			this.dispose();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/*
	 * Override from the action listener, called when the user presses any button
	 */
	@Override
    public void actionPerformed(ActionEvent ae)
	{
		try
		{
			if (ae.getSource() == this.runButton)
			{
				if (this.multiRun == false)
				{
					this.runSingleShot();
					return;
				}
				this.runMultiShot();
				return;
			}
			if (ae.getSource() == this.closeButton)
			{
				this.dispose();
				return;
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/*
	 * Obfuscated string table, decoded once when the class loads
	 */
	private static final String[] strings;

	static {
		String[] decoded = new String[25];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String stringBlock = "";
		int blockLength = "".length();
		char chunkLength = 14;
		int off = -1;
		int mask = 74;
		boolean lastBlock = false;
		while (true){
			off++;
			char[] stringChars = (off + chunkLength <= stringBlock.length() ? stringBlock.substring(off, off + chunkLength) : "").toCharArray();
			for (int i = 0; i < stringChars.length; i++){
				int xorValue;
				switch (i % 7){
					case 0:
						xorValue = 95;
						break;
					case 1:
						xorValue = 10;
						break;
					case 2:
						xorValue = 23;
						break;
					case 3:
						xorValue = 96;
						break;
					case 4:
						xorValue = 64;
						break;
					case 5:
						xorValue = 99;
						break;
					default:
						xorValue = 28;
						break;
				}
				stringChars[i] = (char) (stringChars[i] ^ (mask ^ xorValue));
			}
			decoded[count++] = new String(stringChars).intern();
			// Each chunk is followed by the length of the next one
			if ((off += chunkLength) < blockLength){
				chunkLength = stringBlock.charAt(off);
				continue;
			}
			if (lastBlock){
				break;
			}
			// Move on to the second block, which uses its own mask
			lastBlock = true;
			stringBlock = "";
			blockLength = "".length();
			chunkLength = 25;
			off = -1;
			mask = 58;
		}
		strings = decoded;
	}
}
