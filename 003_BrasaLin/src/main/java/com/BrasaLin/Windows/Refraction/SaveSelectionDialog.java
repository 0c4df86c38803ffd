/*
 * Shows a modal selection dialog over a ProjectListWidget, built and made visible inside the
 * constructor. The constructor therefore returns only after the user closes the dialog, and the
 * caller then reads the public result fields. On OK with a selection, read-only mode copies the
 * selected names into selectedItems. Otherwise the single selected name is stored both in the
 * shared overrides map and in selectedName. In both modes it sets confirmed, the static Pecos.B
 * flag and checkedOption.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.RadioButtonPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * A modal dialog for selecting entries from a list panel.
 * In read-only mode several entries can be returned; otherwise the selected
 * name is stored in the shared application data.
 */
public class SaveSelectionDialog 
extends JDialog
implements ActionListener, GenericObjectListener.Listener
{

	protected JButton okButton = new JButton(labels[11]);
	protected JButton cancelButton = new JButton(labels[1]);
	protected JCheckBox optionCheckBox = new JCheckBox(labels[5]);
	protected JCheckBox applyCheckBox = new JCheckBox(labels[14]);
	protected ProjectListWidget selectionPanel;
	protected boolean readOnly = false;
	public RadioButtonPanel progressWidget = null;
	/**
	 * Remains false when the dialog is cancelled or closed.
	 */
	public boolean confirmed = false;
	/**
	 * In read-only mode the option box is never added, so it cannot be clicked and this stays at
	 * its unselected value.
	 */
	public boolean checkedOption = false;
	public String selectedName = "";
	/**
	 * Replaced by the panel's own list on a read-only OK rather than filled in place.
	 */
	public ArrayList<String> selectedItems = new ArrayList<>();


	
	public SaveSelectionDialog(
			boolean showWorkingWidget,
			boolean readOnly
			)
	{
		super();	
		try {
			
			//====  create widgets  ====
			this.getContentPane().setLayout(new BorderLayout());
			this.selectionPanel = new ProjectListWidget();
			this.readOnly = readOnly;
			
			LinearLayoutWidget northWidget = new LinearLayoutWidget( LinearLayoutWidget.Direction.Horizontal, 3, null );
			northWidget.addComponent( this.okButton, 0 );
			northWidget.addComponent( this.cancelButton, 0 );
			if (!this.readOnly) {
				northWidget.addComponent( this.optionCheckBox, 0 );
			}
			northWidget.addComponent( this.applyCheckBox, 0 );
			applyCheckBox.setSelected(false);
			
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			northWidget.addStretch(10);
			
			// Always created and set to index 0 so the public field is usable, even when
			// showWorkingWidget keeps it off screen.
			this.progressWidget=new RadioButtonPanel(LinearLayoutWidget.Direction.Horizontal, null, labels[0], labels[4]);
			if (showWorkingWidget)
				northWidget.addComponent( this.progressWidget, 0 );
			this.progressWidget.selectIndex(0);

			
			if (this.readOnly) {
				JLabel readOnlyLabel = new JLabel( labels[6] );
				readOnlyLabel.setForeground( Color.red );
				Font font = readOnlyLabel.getFont();
				// Enlarges the warning label by three points and makes it bold.
				readOnlyLabel.setFont( new Font(
						labels[9],
						Font.BOLD,
						font.getSize()+3
						) );
				getContentPane().add( readOnlyLabel, labels[2] );
				this.okButton.setText(labels[8]);
			}
			this.getContentPane().add(this.selectionPanel, labels[10]);
			this.getContentPane().add(northWidget, labels[13]);
			
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			pack();
			// The fixed 1200x500 size replaces the packed size.
			setSize(1200, 500);
			if (this.readOnly) {
				this.setTitle(labels[12]);
			} else {
				this.setTitle(labels[7]);
			}
			this.setLocationRelativeTo(null);
			// The dialog is application-modal, so this call blocks until it is disposed, and the
			// code after it runs only then.
			setVisible(true);
			requestFocus();
			
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	
		
	}
	
	
	//================
	//====  Events  ===
	//================
	@Override
	public void actionPerformed(ActionEvent event)
	{
		try {
			
			if (event.getSource() == this.okButton) {
				if (!selectionPanel.hasSelection()) {
					// With nothing selected the dialog stays open, and no result field changes.
					JOptionPane.showMessageDialog(null, labels[15], "", JOptionPane.ERROR_MESSAGE);
					return;
				}
				if (this.readOnly) {
					this.selectedItems = selectionPanel.getSelectedNames();
				} else {
					HashMap<String,String> data = SharedApplicationData.singleton().overrides;
					String name = selectionPanel.getSelectedName();
					// The name is written into the shared overrides map and mirrored in
					// selectedName for the caller.
					data.put(labels[3], name);
					this.selectedName = name;
				}
				this.confirmed = true;
				// Set in both modes, so a confirm in read-only mode also updates this shared
				// static flag.
				Pecos.B = this.applyCheckBox.isSelected();
				checkedOption = this.optionCheckBox.isSelected();
				this.dispose();
				
				return;
			}

			
			if (event.getSource() == this.cancelButton) {
				//====  Close dialog  ====
				this.dispose();
			}

		
		
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	
	
	}
	
	
	//==============================
	//====  Object Monitors  =======
	//==============================
	public void handleGenericObjectListener(Object object, Object event)
	{
		
	}





/**
 * Static initialisation runs before instances exist, so the field initialisers above can read
 * these entries.
 */
private static final String[] labels = decodeLabels();

	// Decodes the label table: each blob is a run of chunks, every chunk after
	// the first preceded by a character holding its length.
	private static String[] decodeLabels()
	{
		String[] decoded = new String[16];
		// Slots that the decoding does not reach keep a non-null value.
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String[] blobs = { "", "" };
		char[] firstLengths = { '&', '"' };
		int[] keys = { 29, 36 };
		int[] mask = { 89, 58, 79, 29, 2, 38, 1 };
		for (int part = 0; part < blobs.length; part++) {
			String blob = blobs[part];
			int chunkLength = firstLengths[part];
			int pos = 0;
			while (true) {
				if (pos + chunkLength > blob.length()) break;
				char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
				for (int i = 0; i < chars.length; i++) {
					// The seven-entry mask restarts for each chunk, and it is combined with the
					// key of the current part.
					chars[i] = (char) (chars[i] ^ (keys[part] ^ mask[i % 7]));
				}
				decoded[count++] = new String(chars).intern();
				pos += chunkLength;
				if (pos >= blob.length()) break;
				chunkLength = blob.charAt(pos);
				pos++;
			}
		}
		return decoded;
	}

}
