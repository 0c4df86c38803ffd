package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.RadioChoicePanel;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Shared.FileListWidget;
import com.BrasaLin.Windows.Shared.PathWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class DirectoryPickerDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

	protected JButton cancelButton = new JButton(strings[5]);
	protected JButton confirmButton = new JButton(strings[8]);
	
    protected FileChooserWidget pathSelector;
	protected PathChooser statusPanel = new PathChooser(3, PathChooser.ConfigAccess.Statics);
	protected FileListWidget itemListPanel = new FileListWidget(strings[2]);
	protected PathWidget filterField = new PathWidget(3, strings[0]);
	protected RadioChoicePanel stretchWidget = new RadioChoicePanel(3);

    
	public DirectoryPickerDialog() {
		super();
		
		try {
			// Create core
			this.getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			
			// Top panel
			layout.addComponent(this.statusPanel, 0);
			
			// Path selector
			String homeDir = SharedApplicationData.singleton().homeSubDirectory(strings[3]);
			this.pathSelector = new FileChooserWidget(true, 3, strings[4], this);
			this.pathSelector.setPath(homeDir);
			layout.addComponent(this.pathSelector, 0);
			
			// Filter row and item list
			LinearLayoutWidget row = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
			row.addComponent(this.filterField, 10);
			row.addComponent(this.stretchWidget, 10);
			layout.addComponent(this.itemListPanel, 10);
			
			// Bottom buttons
			LinearLayoutWidget buttonTile = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonTile.addComponent(this.cancelButton, 0);
			buttonTile.addComponent(this.confirmButton, 0);
			this.cancelButton.addActionListener(this);
			this.confirmButton.addActionListener(this);			
			buttonTile.addStretch(10);
			
			// Main window
		    this.getContentPane().add(layout, strings[7]);
			this.getContentPane().add(buttonTile, strings[6]);
			this.setModalityType(ModalityType.APPLICATION_MODAL);
		    this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	        this.setSize(650, 700);	        
	        this.setTitle(strings[1]);
	        this.setLocationRelativeTo(null);

	        // Make visible
	        this.setVisible(true);
		    this.requestFocus();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	protected boolean canConfirm() {
		try {
			// Check for a valid path	
			if (!this.statusPanel.isPathValid()) return false;
			
			// Check for at least one listed item
			if (this.itemListPanel.getItems().size() < 1) return false;
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}
	
	@Override
	public void handleGenericObjectListener(Object messageObject, Object contentObject) {

	}


	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == this.cancelButton) {
				this.dispose();
				return;
			}
			
			if (e.getSource() == this.confirmButton) {
				this.dispose();
				return;
			}			
		} catch (Exception e2) {
			ExceptionMonitor.add(e2);
		}
	}
	
	final static private String[] strings;

	// Decodes the dialog's string table
	static {
		String[] decoded = new String[9];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char segmentLength = '\u0011';
		int position = -1;
		outer: while (true) {
			int key = 16;
			position++;
			if (position + segmentLength > source.length()) { strings = decoded; break; }
			String segment = source.substring(position, position + segmentLength);
			int stage = -1;
			while (true) {
				char[] chars = segment.toCharArray();
				int charCount = chars.length;
				for (int index = 0; index < charCount; index++) {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 68;
							break;
						case 1:
							mask = 2;
							break;
						case 2:
							mask = 47;
							break;
						case 3:
							mask = 102;
							break;
						case 4:
							mask = 30;
							break;
						case 5:
							mask = 18;
							break;
						default:
							mask = 115;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (stage) {
					case 0:
						decoded[count++] = value;
						if ((position += segmentLength) < sourceLength) {
							segmentLength = source.charAt(position);
							break;
						}
						strings = decoded;
						break outer;
					default:
						decoded[count++] = value;
						if ((position += segmentLength) < sourceLength) {
							segmentLength = source.charAt(position);
							continue outer;
						}
						source = "";
						sourceLength = "".length();
						segmentLength = '\u0006';
						position = -1;
						break;
				}
				key = 33;
				position++;
				segment = source.substring(position, position + segmentLength);
				stage = 0;
			}
		}
	}
}
