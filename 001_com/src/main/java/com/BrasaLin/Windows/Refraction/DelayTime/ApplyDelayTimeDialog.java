package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget.Direction;
import com.BrasaLin.Data.TraceTable.DelayTimeCorrection;
import com.BrasaLin.Math.ExecutionFlags;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class ApplyDelayTimeDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, ITraceTableScannerMonitor {
	private static final String[] STRINGS;

	static {
		String[] decoded = new String[16];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0007';
		int pos = -1;
		outer: while (true) {
			int key = 20;
			pos++;
			String chunk = (pos + chunkLength <= packed.length() ? packed.substring(pos, pos + chunkLength) : "");
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (stage) {
							case 0:
								decoded[count++] = value;
								if ((pos += chunkLength) < packedLength) {
									chunkLength = packed.charAt(pos);
									break;
								}
								STRINGS = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((pos += chunkLength) < packedLength) {
									chunkLength = packed.charAt(pos);
									continue outer;
								}
								packed = "";
								packedLength = "".length();
								chunkLength = '\u0003';
								pos = -1;
								break;
						}
						key = 127;
						pos++;
						chunk = (pos + chunkLength <= packed.length() ? packed.substring(pos, pos + chunkLength) : "");
						stage = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 24;
							break;
						case 1:
							mask = 110;
							break;
						case 2:
							mask = 30;
							break;
						case 3:
							mask = 87;
							break;
						case 4:
							mask = 65;
							break;
						case 5:
							mask = 43;
							break;
						default:
							mask = 41;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}

	protected RefractionModel project;
	protected ComboStringListWrapper columnCombo = new ComboStringListWrapper();
	protected JProgressBar progressBar = new JProgressBar();
	protected JTextField surfaceVelocityField = new JTextField(STRINGS[3]);
	protected JTextField datumVelocityField = new JTextField(STRINGS[14]);
	protected JTextField outputNameField = new JTextField(STRINGS[8]);
	protected JTextField replacementVelocityField = new JTextField(STRINGS[7]);
	protected JTextField halfWidthField = new JTextField(STRINGS[11]);
	protected JButton okButton = new JButton(STRINGS[0]);
	protected JButton cancelButton = new JButton(STRINGS[10]);
	
	public boolean applied=false;
	public ApplyDelayTimeDialog() {
		try {
			 project=RefractionModel.getInstance();

			// create window
			getContentPane().setLayout(new BorderLayout());
			//
			// Create layout.
			//
			GridLayoutWidget layout = new GridLayoutWidget(3,null);
			int i=0;
			layout.addSimple(i++, new JLabel(STRINGS[9]), columnCombo);
			layout.addSimple(i++, new JLabel(STRINGS[5]), surfaceVelocityField);
			layout.addSimple(i++, new JLabel(STRINGS[4]), datumVelocityField);
			layout.addSimple(i++, new JLabel(STRINGS[13]), outputNameField);
			layout.addSimple(i++, new JLabel(STRINGS[6]), replacementVelocityField);
			layout.addSimple(i++, new JLabel(STRINGS[1]), halfWidthField);
            // setup combo.
			ArrayList<String> columns = project.getTraceData().traceTable().columns();
			columnCombo.setStringArray(columns);
			LinearLayoutWidget buttons = new LinearLayoutWidget(Direction.Horizontal, 3, null);
			buttons.addComponent(okButton,0);
			buttons.addComponent(cancelButton, 0);
			buttons.addComponent(progressBar, 10);
			// add listeners
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			// add layout
			getContentPane().add(layout, STRINGS[12]);
			getContentPane().add(buttons, STRINGS[15]);
			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			pack();
			setTitle(STRINGS[2]);
			setLocationRelativeTo(null);
			setVisible(true);
			requestFocus();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void handleGenericObjectListener(Object o, Object data) {
	
	}

	protected void applyCorrection() {
		// a non-null stop request ends the scan early
		String[] stopRequest=ConfigProvider.getFlags();
		try {
			double datumVelocity = Tools_Widget.extractDouble(datumVelocityField, 500, 100, 2000);
			double surfaceVelocity=	Tools_Widget.extractDouble(surfaceVelocityField, 140, 1, 5000);	// surface layer velocity.
			double replacementVelocity = Tools_Widget.extractDouble(replacementVelocityField, 3000, 300, 19000);
			double halfWidth = Tools_Widget.extractDouble(halfWidthField, 100, 1, 2000);
			String outputName = outputNameField.getText();
			String column = columnCombo.getSelectedString();
			// compute datum correction.
			DelayTimeCorrection delayTimeTable = new DelayTimeCorrection(project.getTraceData().traceTable(),column,outputName,surfaceVelocity,datumVelocity,project.createTraceParams(datumVelocity, datumVelocity, datumVelocity));
			delayTimeTable.run(project.getTraceData().traceTable(),this,true);
			// apply correction.
			ExecutionFlags  result=delayTimeTable.getResult();
			// read the delay-time data.
			double minAllowed = replacementVelocity-2.0*halfWidth;
			double maxAllowed = replacementVelocity+2.0*halfWidth;
			float delayTimeAve = result.getAverage();
			float delayTimeSTD= result.standardDeviation;
			float[][] delayTimeData = result.getValues();
			outer:
			for (int i = 0; i < result.numInline(); i++) {
				if (stopRequest != null) return;
				inner:
				for (int j = 0; j < result.numCrossline(); j++) {
					float value = delayTimeData[i][j];
					float diff = value - delayTimeAve;
					double newValue = replacementVelocity + halfWidth*diff / delayTimeSTD;
					newValue=Math.min(newValue, maxAllowed);
					newValue=Math.max(newValue, minAllowed);
					delayTimeData[i][j] = (float) newValue;
					if (stopRequest != null) break inner;
				}
				if (stopRequest != null)break outer;
			}		
			delayTimeTable.finish();
		} catch (Exception e) {ExceptionMonitor.add(e);}
	}
	@Override
	public void setPercentDone(double percent) {
		try {
			percent = Math.max(percent, 0.0);
			percent = Math.min(percent, 99.99);
			progressBar.setValue((int)((percent*10.0)));
			progressBar.paintImmediately(0, 0, 500, 30);
		} catch (Exception e) {ExceptionMonitor.add(e);}
	}
	@Override
	public void setMessage(String message) {
		
	}
	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			if (event.getSource() == okButton) {
				applyCorrection();
				applied=true;
				dispose();
			}
			if (event.getSource()==cancelButton) {
				dispose();
			}
		} catch (Exception e) {ExceptionMonitor.add(e);}
	}
}
