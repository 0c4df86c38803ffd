/*
 * Shows a modal dialog that collects a source column, two numeric parameters and a new column
 * name, then runs a DelayTimeAnalysis over the current trace table when OK is pressed. The
 * constructor builds and shows the dialog. Because the dialog is application-modal, the
 * constructor returns only after the dialog is disposed, so callers read confirmed afterwards. The
 * analysis runs synchronously inside the OK handler with this dialog as its monitor, which is how
 * progress reaches setPercentDone.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.DelayTimeAnalysis;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeFile;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class ProcessingParamsDialog extends JDialog implements ActionListener,
		GenericObjectListener.Listener, ITraceTableScannerMonitor {

	protected RefractionModel app;
	protected DelayTimeModel model;
	protected DelayTimeFile steps;
	protected JProgressBar progressBar = new JProgressBar();

	protected JTextField heightField = new JTextField(labels[12]);
	protected JTextField widthField = new JTextField(labels[2]);
	protected JTextField nameField = new JTextField(labels[7]);
	protected ComboStringListWrapper columnCombo = new ComboStringListWrapper();
	protected JButton okButton = new JButton(labels[8]);
	protected JButton cancelButton = new JButton(labels[4]);
	/**
	 * Set true only on the OK path, after submit returns; submit catches its own exceptions, so a
	 * failed analysis still leaves this true.
	 */
	public boolean confirmed = false;

	public ProcessingParamsDialog() {
		try {
			app = RefractionModel.getInstance();
			model = app.getDelayTimeModel();
			steps = model.getDelaySteps();

			getContentPane().setLayout(new BorderLayout());
			{
				GridLayoutWidget grid = new GridLayoutWidget(3,
						null);
				{
					int row = 0;
					grid.addSimple(row++, new JLabel(labels[0]),
							columnCombo);
					grid.addSimple(row++, new JLabel(labels[5]),
							heightField);
					grid.addSimple(row++, new JLabel(labels[9]),
							widthField);
					grid.addSimple(row++, new JLabel(labels[6]),
							nameField);
				}
				{
					// The combo's choices come from the trace table's column list, queried with
					// labels[1].
					ArrayList<String> list = app.getTraceData().traceTable()
							.columns(labels[1]);
					columnCombo.setStringArray(list);

				}
				LinearLayoutWidget buttonLayout = new LinearLayoutWidget(
						LinearLayoutWidget.Direction.Horizontal, 3,
						null);
				{
					buttonLayout.addComponent(okButton, 0);
					buttonLayout.addComponent(cancelButton, 0);

				}
				buttonLayout.addComponent(progressBar, 10);
				{
					okButton.addActionListener(this);
					cancelButton.addActionListener(this);
				}
				// labels[10] and labels[11] serve as the BorderLayout constraint strings that
				// place the grid and the button row.
				getContentPane().add(grid, labels[10]);
				getContentPane().add(buttonLayout, labels[11]);
				setModalityType(ModalityType.APPLICATION_MODAL);
				this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
				this.pack();
				setTitle(labels[3]);
				setLocationRelativeTo(null);
				// With APPLICATION_MODAL set, this call blocks until dispose, so all layout and
				// listeners must be in place before it.
				this.setVisible(true);
				this.requestFocus();
			}

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

	}

	private static final String[] labels;
	// Decodes the encoded string table: two length-prefixed blocks, each
	// character XOR-ed with the block salt and a rotating key.
	static {
		String[] decoded = new String[13];
		// Slots that the loop never reaches hold empty strings instead of null.
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = 12;
		int pos = -1;
		int salt = 81;
		boolean secondPart = false;
		for (;;) {
			pos++;
			// Stops as soon as the next block would run past the end of the current data.
			if (pos + chunkLength > data.length()) break;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int idx = 0; idx < chars.length; idx++) {
				int key;
				switch (idx % 7) {
				case 0:
					key = 91;
					break;
				case 1:
					key = 44;
					break;
				case 2:
					key = 29;
					break;
				case 3:
					key = 34;
					break;
				case 4:
					key = 97;
					break;
				case 5:
					key = 115;
					break;
				default:
					key = 35;
					break;
				}
				chars[idx] = (char) (chars[idx] ^ (salt ^ key));
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				// The character right after each block gives the length of the next block.
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			// After the first data string is exhausted, the loop restarts once on the second data
			// string with its own length and salt.
			data = "";
			dataLength = data.length();
			chunkLength = 5;
			pos = -1;
			salt = 101;
			secondPart = true;
		}
		labels = decoded;
	}

	@Override
	public void setPercentDone(double pct) {
		try {
			// The value is clamped to 0..99.99 and scaled by ten, e.g. 42.5 gives 425, 150 gives
			// 999 after truncation, and -3 gives 0.
			pct = Math.max(pct, 0.0);
			pct = Math.min(pct, 99.99);
			progressBar.setValue((int) (10.0D * (double) pct));
			// The job runs on the event thread, so an ordinary repaint request would wait until it
			// finished; painting immediately shows progress while the job is still running.
			progressBar.paintImmediately(0, 0, 500, 30);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void setMessage(String message) {
	}

	public void handleGenericObjectListener(Object source, Object args) {
	}

	protected void submit() {
		try {
			double width = Tools_Widget.extractDouble(widthField, 500.0D,
					100.0D, 2000.0D);
			double height = Tools_Widget.extractDouble(heightField, 140.0D,
					1.0D, 2000.0D);

			String colName = nameField.getText();
			String column = columnCombo.getSelectedString();
			// The width value is reused as all three arguments to computeVelocity.
			double segmentLength = width;
			DelayTimeAnalysis traceFilterJob = new DelayTimeAnalysis(app
					.getTraceData().traceTable(), column, colName, height,
					width, app.computeVelocity(segmentLength, segmentLength,
							segmentLength));
			// Runs synchronously with this dialog as the scanner monitor, so progress arrives
			// through setPercentDone before this call returns.
			traceFilterJob.run(app.getTraceData().traceTable(), this);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == this.okButton) {
				submit();
				// confirmed is set after the job has finished; dispose then releases the blocked
				// constructor.
				this.confirmed = true;
				this.dispose();
			}
			if (e.getSource() == this.cancelButton) {
				this.dispose();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
