package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.DelayTime.DelayGuide;
import com.BrasaLin.Windows.Shared.RadioButtonPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DelayParamDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
	protected RefractionModel settings;
	
	protected RadioButtonPanel optionGroup;
	protected JTextField valueField = new JTextField(strings[1]);
	
	protected JButton okButton = new JButton(strings[0]);
	protected JButton cancelButton = new JButton(strings[7]);

	public boolean confirmed = false;
	
	//Constructor
	public DelayParamDialog() {
		try {
			// Retrieve the reference to the settings.
			this.settings = RefractionModel.getInstance();
			
			// Create main layout for the dialog and stack the component widgets vertically.
			getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			
			// Create dialog controls.
			this.optionGroup = new RadioButtonPanel(
					LinearLayoutWidget.Direction.Vertical,
					strings[6],
				    DelayGuide.GuideType.values()[0].Description,
					DelayGuide.GuideType.values()[1].Description,
					DelayGuide.GuideType.values()[2].Description
					);

			// Add the controls to the main layout.
			mainLayout.addComponent(this.optionGroup, 0);
			mainLayout.addHorzPair(new JLabel(strings[3]), 0, this.valueField, 11);
			
			// Create OK and Cancel button panel.
			LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonPanel.addComponent(this.okButton, 0);
			buttonPanel.addComponent(this.cancelButton, 0);
			buttonPanel.addStretch(10);
			this.okButton.addActionListener(this);
			this.cancelButton.addActionListener(this);
			
			// Add the layout and button panel to this dialog's content pane.
			getContentPane().add(mainLayout, strings[2]);
			getContentPane().add(buttonPanel, strings[5]);
			
			// Set some dialog configuration.
			this.setModalityType(JDialog.ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			this.pack();
			this.setTitle(strings[4]);
			this.setLocationRelativeTo(null);
		} catch (Exception exception) { ExceptionMonitor.add(exception); }
	}

	//Refresh the dialog controls with the values stored in the settings and shows the dialog.
	public void refreshAndShow() {
		try {
			this.confirmed = false;
			
			try {
				double parameterValue = this.settings.getDelayParameter();
				this.valueField.setText(Double.toString(parameterValue));
			}
			catch(Exception e) { }
			
			try {
				DelayGuide.GuideType delayGuide = this.settings.getDelayGuideType();
				int selectedIndex = DelayGuide.indexOf(delayGuide);
				this.optionGroup.selectIndex(selectedIndex);
			}
			catch(Exception e) { }
			
			this.setVisible(true);
			this.requestFocus();
		} catch (Exception exception) { ExceptionMonitor.add(exception); }
	}
	
	@Override
	public void handleGenericObjectListener(Object sender, Object param) { }

	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			if (event.getSource() == this.okButton) {
				// Get the selected option.
				int selectedIndex = this.optionGroup.getSelectedIndex();
				// Retrieve the enum guide with the selected index.
				DelayGuide.GuideType delayGuide = DelayGuide.fromIndex(selectedIndex);
				// Store the selected guide to the settings.
				this.settings.setDelayGuideType(delayGuide);
				
				//Retrieve the parameter value
				double parameterValue = Tools_Widget.extractDouble(this.valueField, 5000.0, 100.0, 12000.0);
				//Store the parameter value to the settings
				this.settings.setDelayParameter(parameterValue);
				
				this.confirmed = true;
				this.dispose();
			}
			if (event.getSource() == this.cancelButton)
				this.dispose();
		} catch (Exception exception) { ExceptionMonitor.add(exception); }
	}
	
	private static final String[] strings;

	// Decodes the string table from two packed parts. Each part is a run of
	// segments separated by length characters; every segment is XORed with
	// the part's key and a seven-entry mask.
	static {
		final int[] mask = { 108, 28, 78, 1, 24, 41, 11 };
		String[] decoded = new String[8];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int segmentLength = 4;
		int key = 8;
		int position = -1;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chars = (position + segmentLength <= packed.length() ? packed.substring(position, position + segmentLength) : "").toCharArray();
			for (int k = 0; k < chars.length; k++) {
				chars[k] = (char) (chars[k] ^ (key ^ mask[k % 7]));
			}
			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < packedLength) {
				segmentLength = packed.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			segmentLength = 30;
			key = 112;
			position = -1;
			lastPart = true;
		}
		strings = decoded;
	}
}
