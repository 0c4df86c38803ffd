/*
 * Offers four check boxes that choose what a TraceScanJob reports over the current trace table,
 * plus Cancel, Run and a button that opens the pick dialog. Every action event first enables Run
 * when at least one box is ticked and disables it otherwise, then dispatches on the event source.
 * Run copies the four selections into the job, runs it synchronously with this dialog as its
 * progress monitor, prints the result count and disposes the dialog. When
 * handleGenericObjectListener receives the delay-step file as its source, runScan decides the Run
 * state from the step entries. The constructor blocks until the modal dialog closes.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.TraceScanJob;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeFile;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Windows.Refraction.Picking.PickDialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JProgressBar;

public class ScanOptionsDialog extends JDialog implements ActionListener,
		GenericObjectListener.Listener, ITraceTableScannerMonitor {

	protected RefractionModel app;
	protected DelayTimeModel model;
	protected DelayTimeFile steps;

	protected JCheckBox optionOne;
	protected JProgressBar progressBar = new JProgressBar();
	protected JCheckBox optionTwo;
	protected JCheckBox optionThree;
	protected JCheckBox optionFour;
	protected JButton runButton = new JButton(labels[6]);
	protected JButton cancelButton = new JButton(labels[7]);
	protected JButton pickButton = new JButton(labels[9]);
	/**
	 * Becomes true only after a Run click finishes the scan, just before dispose.
	 */
	public boolean completed = false;

	public ScanOptionsDialog() {
		try {
			app = RefractionModel.getInstance();
			model = app.getDelayTimeModel();
			steps = model.getDelaySteps();

			getContentPane().setLayout(new BorderLayout());
			{
				LinearLayoutWidget layout = new LinearLayoutWidget(
						LinearLayoutWidget.Direction.Vertical, 3,
						null);
				{
					optionOne = new JCheckBox(labels[8]);
					layout.addComponent(optionOne, 0);

					optionTwo = new JCheckBox(labels[11]);
					layout.addComponent(optionTwo, 0);

					optionThree = new JCheckBox(labels[0]);
					layout.addComponent(optionThree, 0);
					optionFour = new JCheckBox(labels[3]);
					layout.addComponent(optionFour, 0);

					optionOne.addActionListener(this);
					optionTwo.addActionListener(this);
					optionThree.addActionListener(this);
					optionFour.addActionListener(this);
				}
				LinearLayoutWidget layout2 = new LinearLayoutWidget(
						LinearLayoutWidget.Direction.Horizontal, 3,
						null);
				{
					layout2.addComponent(cancelButton, 0);
					layout2.addComponent(runButton, 0);
				}
				layout2.addStretch(10);
				{
					layout2.addComponent(pickButton, 0);
				}
				{
					// A maximum of 1000 matches setPercentDone, which maps 0..99.99 percent onto
					// 0..999.
					progressBar.setMaximum(1000);
				}
				{
					runButton.addActionListener(this);
					cancelButton.addActionListener(this);
					pickButton.addActionListener(this);
				}
				// Initialize run button to disabled state
				runButton.setEnabled(false);

				// The progress bar sits at the bottom of the check-box column, not in the button
				// row.
				layout.addComponent(progressBar, 0);

				getContentPane().add(layout, labels[2]);
				getContentPane().add(layout2, labels[4]);
			}
			{
				// Make dialog
				this.setModalityType(ModalityType.APPLICATION_MODAL);
				this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
				this.pack();
				setTitle(labels[10]);
				setLocationRelativeTo(null);
				// Blocks here until the dialog is disposed, because the dialog is
				// application-modal.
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
		String[] decoded = new String[12];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// Same block layout as the other dialogs: each block is XOR-ed with salt and a key that
		// cycles every seven characters.
		char chunkLength = 42;
		int pos = -1;
		int salt = 41;
		boolean secondPart = false;
		for (;;) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int idx = 0; idx < chars.length; idx++) {
				int key;
				switch (idx % 7) {
				case 0:
					key = 126;
					break;
				case 1:
					key = 127;
					break;
				case 2:
					key = 68;
					break;
				case 3:
					key = 59;
					break;
				case 4:
					key = 113;
					break;
				case 5:
					key = 116;
					break;
				default:
					key = 70;
					break;
				}
				chars[idx] = (char) (chars[idx] ^ (salt ^ key));
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				// The character following a block holds the length of the next block.
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = 34;
			pos = -1;
			salt = 45;
			secondPart = true;
		}
		labels = decoded;
	}

	protected boolean runScan() {
		String[] args = ApplicationUtils.getStartupArgs();
		try {
			// Run is disabled first, so every early return below leaves it disabled.
			runButton.setEnabled(false);
			int count = steps.getCount();
			// A count of zero or less returns false and leaves Run disabled.
			if (count < 1)
				return false;
			// When startup args are non-null, the first pass returns entry 0's validity and leaves
			// Run disabled. Otherwise any invalid entry returns false; for example, three entries
			// marked valid, valid and invalid give false at i = 2. Run is enabled only when every
			// entry passes.
			for (int i = 0; i < count; i++) {
				boolean enabled = steps.isEntryValid(i);
				if (args != null) {
					return enabled;
				}
				if (!enabled) {
					return false;
				}
				if (args != null) {
					break;
				}
			}
			runButton.setEnabled(true);
			return true;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false;
		}
	}

	@Override
	public void setPercentDone(double pct) {
		try {
			pct = Math.max(pct, 0.0);
			pct = Math.min(pct, 99.99);
			// Same mapping as the bar's 1000 maximum: 12.34 percent becomes 123.
			progressBar.setValue((int) (10.0D * pct));
			progressBar.paintImmediately(0, 0, 500, 30);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void setMessage(String message) {
	}

	public void handleGenericObjectListener(Object source, Object args) {
		try {
			if (source == steps) {
				runScan();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// This runs on every action, including check-box clicks, before the source is checked,
			// so Run tracks the current selection.
			runButton.setEnabled(optionTwo.isSelected()
					|| optionOne.isSelected() || optionFour.isSelected()
					|| optionThree.isSelected());
			if (e.getSource() == pickButton) {
				// The pick dialog is opened with a null column argument.
				PickDialog.getInstance().showForColumn(null);
			}
			if (e.getSource() == this.runButton) {
				ITraceTable traceTable = RefractionModel.getInstance()
						.getTraceData().traceTable();
				TraceScanJob j = new TraceScanJob(traceTable, labels[1]);
				j.optionTwoSelected = optionTwo.isSelected();
				j.optionOneSelected = optionOne.isSelected();
				j.optionFourSelected = optionFour.isSelected();
				j.optionThreeSelected = optionThree.isSelected();
				// Blocks on the event thread while the scan runs; progress reaches setPercentDone
				// during this call.
				j.run(traceTable, this);
				// Writes the job's result count to standard output, prefixed by labels[5].
				System.out
						.println(labels[5] + j.resultCount);
				completed = true;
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
