/*
 * Builds a modal dialog with one row per entry counted in the delay-time file, each row holding a
 * numbered label, a text field and an edit button. Because setVisible on an application-modal
 * dialog blocks, the constructor does not return until the dialog is closed. Pressing a row's edit
 * button reads that row's field, sends two formatted commands for the matching column to the
 * settings' command processor, refreshes the settings and writes two history lines. The close
 * button or closing the window disposes the dialog.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.History;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DelayValuesDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
	protected JButton closeButton = new JButton(strings[7]);
	/**
	 * Buttons and fields are added in step, so index r in both lists belongs to row r;
	 * actionPerformed relies on this pairing.
	 */
	protected ArrayList<JButton> editButtons = new ArrayList<JButton>();
	protected ArrayList<JTextField> valueFields = new ArrayList<JTextField>();
	
	public DelayValuesDialog() {
		super();
		
		try {
			getContentPane().setLayout(new BorderLayout());

			RefractionModel settings = RefractionModel.getInstance();
			
			// The row count is read once here; with a count of zero the grid is empty and only the
			// close button is shown.
			int n = settings.getDelayTimeFile().getCount();
			int i = 1;
			
			GridLayoutWidget layout = new GridLayoutWidget(3);
			
			for(int r=0; r<n; r++) {
				// With i fixed at 1, row 0 is labelled with 1, row 1 with 2, and so on.
				String layerName = String.format(strings[10], i + r);
				JTextField valueField = new JTextField(strings[9]);
				JButton editButton = new JButton(strings[0]);
				
				editButton.addActionListener(this);
				
				this.editButtons.add(editButton);
				this.valueFields.add(valueField);
				
				layout.addComponent(new JLabel(layerName), r, 0, 1.0, 0.0);
				layout.addComponent(valueField,            r, 1, 1.0, 2.0);
				layout.addComponent(editButton,            r, 2, 1.0, 0.0);
			}

			// Create the close button panel.
			LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttons.addStretch(10);
			buttons.addComponent(this.closeButton, 0);
			buttons.addStretch(10);
			
			this.closeButton.addActionListener(this);
			
			this.getContentPane().add(layout,  strings[2]);
			this.getContentPane().add(buttons, strings[4]);
			
			this.setModalityType(JDialog.ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			this.pack();
			// Adds 100 pixels of width to the packed size, leaving room to widen the text fields.
			this.setSize(getSize().width + 100, getSize().height);
			this.setTitle(strings[3]);
			this.setLocationRelativeTo(null);
			// Showing the dialog here means callers just construct it; control comes back to them
			// only after dispose.
			this.setVisible(true);
			this.requestFocus();
		} catch (Exception exception) { 
			ExceptionMonitor.add(exception); 
		}
	}
	
	@Override
	public void handleGenericObjectListener(Object sender, Object param) { 
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			RefractionModel settings = RefractionModel.getInstance();
			
			// Linear search for the clicked edit button; its index selects the field to read.
			for(int i=0; i<editButtons.size(); i++) {
				if(event.getSource() == editButtons.get(i)) {
					double velocity = Tools_Widget.extractDouble(valueFields.get(i), 2000.0, 10.0, 50000.0);
					
					// The column index is i+1, matching the one-based number shown in that row's
					// label.
					String coveLayer = Pecos.getColNameVel(i+1);
					String message = String.format(strings[6], coveLayer, velocity);

					settings.getCommandProcessor().process(message);
					
					message = String.format(strings[1], coveLayer, velocity);
					
					// Both commands are processed before refresh, so the refresh sees the effect
					// of both.
					settings.getCommandProcessor().process(message);
					
					settings.refresh();
					
					History historyList = settings.getProject().getHistory();
					
					historyList.addWithTime(strings[8]);
					historyList.add(coveLayer + strings[5] + Double.toString(velocity));
				}
			}
			
			if(event.getSource() == closeButton) {
				dispose();
			}
		}	catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	private static final String[] strings;

	// Decodes the string table from two packed parts. Each part is a run of
	// segments separated by length characters; every segment is XORed with
	// the part's key and a seven-entry mask.
	static {
		final int[] mask = { 121, 47, 5, 112, 79, 92, 120 };
		String[] decoded = new String[11];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int segmentLength = 5;
		int key = 55;
		int position = -1;
		boolean lastPart = false;
		while (true) {
			position++;
			// A segment that would run past the end of the packed text is taken as empty instead
			// of throwing.
			char[] chars = (position + segmentLength <= packed.length() ? packed.substring(position, position + segmentLength) : "").toCharArray();
			for (int k = 0; k < chars.length; k++) {
				chars[k] = (char) (chars[k] ^ (key ^ mask[k % 7]));
			}
			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < packedLength) {
				// The character after a segment is read as the next segment's length.
				segmentLength = packed.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			segmentLength = 7;
			key = 18;
			position = -1;
			lastPart = true;
		}
		strings = decoded;
	}
}
