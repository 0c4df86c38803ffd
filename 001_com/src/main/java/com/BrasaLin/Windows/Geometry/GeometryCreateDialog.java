/*
 * Shows a modal dialog that gathers a geometry path and three file paths and checks them as they
 * change, then builds and saves a GeometryIndex from them. Path-chooser broadcasts, item events
 * and button clicks all lead to updateStatus, which enables OK only when every check passes. On
 * OK, createGeometry stores parameters, sets the three column names from the fields, fills or
 * builds the tables according to the radio option, and saves. The caller reads confirmed and
 * resultName once showDialog returns.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.Windows.Refraction.PathChooser;
import com.BrasaLin.Windows.Shared.FilePathField;
import com.BrasaLin.Windows.Shared.RadioButtonPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class GeometryCreateDialog extends JDialog implements ActionListener, GenericObjectListener.Listener{
	
	/**
	 * Built once when the class loads; every label, message and parameter key below is looked up
	 * in this array by index.
	 */
	private static final String[] strings = decode("", "");

	protected PathChooser nameInput = new PathChooser(3, PathChooser.ConfigAccess.Geometry);
	protected JButton okButton;
	protected JButton cancelButton;
	protected FilePathField firstValueField;
	protected FilePathField secondValueField;
	protected FilePathField thirdValueField;
	protected JLabel statusLabel;
	protected RadioButtonPanel optionWidget;
	
	// Results
	public boolean confirmed;
	/**
	 * Set by actionPerformed and createGeometry; read by the owner after the modal showDialog call
	 * returns.
	 */
	public String resultName;
	
	
	public GeometryCreateDialog(Frame parent) {
		// The third argument makes the dialog modal, so setVisible in showDialog blocks until
		// dispose is called.
		super(parent, strings[1], true);
		statusLabel = new JLabel(strings[14], JLabel.CENTER);
		confirmed = false;
		try {
			LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);
			{
				// First row
				layout.addComponent(nameInput, 0);
				nameInput.configAccess = PathChooser.ConfigAccess.Geometry;
				// Edits to the path reach updateStatus through handleGenericObjectListener.
				nameInput.getBroadcaster().addListener(this);
				// Dynamic files
				GridLayoutWidget g = layout.createGridLayoutWidget(3, strings[3], 0);
				// The three fields sit in rows 0, 1 and 2 of the grid and each receives the dialog
				// itself.
				firstValueField = new FilePathField(g, 0, strings[16] , this);
				secondValueField = new FilePathField(g, 1, strings[8], this);
				thirdValueField = new FilePathField(g, 2, strings[6], this);
				// Options
				optionWidget = new RadioButtonPanel(LinearLayoutWidget.Direction.Horizontal, strings[17], strings[15], strings[4]);
				layout.addComponent(optionWidget, 0);
				// Bottom row
				LinearLayoutWidget horiz = layout.createHorizontal(0, null, 0);
				okButton = horiz.createButton(strings[9], this, 0);
				cancelButton = horiz.createButton(strings[2], this, 0);
				horiz.addComponent(statusLabel, 10);
			}
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(layout, strings[0]);
			// Closing the window only hides it, without touching confirmed.
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			pack();
			// pack sets the preferred size first, and the width is then increased by 200 pixels
			// while the height stays the same.
			setSize(getSize().width + 200, getSize().height);
			setLocationRelativeTo(null);
			firstValueField.pathField.setText(strings[20]);
			secondValueField.pathField.setText(strings[19]);
			thirdValueField.pathField.setText(strings[5]);
		} catch (Exception ex) {
			
			// A failure here is reported and not rethrown, so the dialog keeps whatever parts were
			// built.
			ExceptionMonitor.add(ex);
		}
	}
	
	
	/**
	 * Starts from the failing state (red label, OK disabled) and checks in a fixed order, name
	 * then first, second and third file. The first check that fails sets its message and leaves
	 * the block. For example, with a valid name and a missing second file, the message is
	 * strings[21], the third file is never checked and OK stays disabled. Only when all four
	 * checks pass does the label turn blue and OK become enabled.
	 */
	protected void updateStatus() {
		try {
			statusLabel.setForeground(Color.red);
			okButton.setEnabled(false);
			outer: {
				if (!nameInput.isPathValid()) {
					statusLabel.setText(strings[18]);
					break outer;
				}
				if (!firstValueField.fileExists()) {
					statusLabel.setText(strings[12]);
					break outer;
				}
				if (!secondValueField.fileExists()) {
					statusLabel.setText(strings[21]);
					break outer;
				}
				if (!thirdValueField.fileExists()) {
					statusLabel.setText(strings[10]);
					break outer;
				}
				statusLabel.setText(strings[11]);
				statusLabel.setForeground(Color.blue);
				okButton.setEnabled(true);
			}
			
		} catch (Exception ex) {
			
			ExceptionMonitor.add(ex);
		}
	}
	
	public void showDialog() {
		try {
			// Brings the OK state up to date with the fields before the blocking setVisible call.
			updateStatus();
			setVisible(true);
			requestFocus();
		} catch (Exception ex) {
			
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void handleGenericObjectListener(Object sender, Object args) { // override
		try {
			updateStatus();
		} catch (Exception ex) {
			
			ExceptionMonitor.add(ex);
		}
	}
	
	public void itemChanged(ItemEvent event) {
		try {
			updateStatus();
		} catch (Exception ex) {
			
			ExceptionMonitor.add(ex);
		}
	}
	
	protected void createGeometry(){
		int b = RuntimeFlags.isEnabled() ? 1 : 0;
		try {
			// Set before any index work, so it holds the path even if a later step throws.
			resultName = nameInput.getPath();
			// Create a new geometry
			GeometryIndex index = new GeometryIndex(resultName);
			importing: {
				// Stores the project type and the creation time as text in the index parameters.
				index.getParameters().string_put(strings[13], Pecos.ProjectTypeGeometry);
				index.getParameters().string_put(strings[7], new Date().toString());
				// Set values
				index.setColumnName(GeometryIndex.primaryColumnName, firstValueField.pathField.getText());
				index.setColumnName(GeometryIndex.secondaryColumnName, secondValueField.pathField.getText());
				index.setColumnName(GeometryIndex.tertiaryColumnName, thirdValueField.pathField.getText());
				// Import
				if (optionWidget.getSelectedIndex() == 0) {
					index.getTable(GeometryIndex.primaryColumnName).fill();
					index.getTable(GeometryIndex.secondaryColumnName).fill();
					index.getTable(GeometryIndex.tertiaryColumnName).fillAll();
					if(b != 0) break importing;
				}
				index.getTable(GeometryIndex.primaryColumnName).build();
				index.getTable(GeometryIndex.secondaryColumnName).build();
				index.getTable(GeometryIndex.tertiaryColumnName).buildAll();
			}
			// Runs after the import block, whichever branch it took.
			index.save();
			index.saveAll();
		} catch (Exception ex) {
			
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Revalidates on every action. createGeometry reports its own exceptions, so pressing OK sets
	 * confirmed to true even when that call ends early.
	 */
	public void actionPerformed(ActionEvent event) { // override
		try {
			updateStatus();
			if (event.getSource() == okButton) {
				createGeometry();
				confirmed = true;
				dispose();
			} else if (event.getSource() == cancelButton) {
				confirmed = false;
				dispose();
			}
		} catch (Exception ex) {
			
			ExceptionMonitor.add(ex);
		}
	}

	// Each segment holds length-prefixed chunks; the first chunk length of each segment is fixed
	private static String[] decode(String first, String second) {
		// Reads the first string in chunks, starting with a chunk length of 6 and key 85. The
		// character just after each chunk gives the length of the next one. When the first string
		// is used up, it moves to the second with key 124 and an opening length of 49. Each
		// character is XORed with the key combined with one of seven constants chosen by its
		// position modulo 7. For example, position 8 gives 8 % 7 = 1, so the mask is 85 ^ 52 = 97.
		// Slots that are never reached stay empty.
		String[] strs = new String[22];
		java.util.Arrays.fill(strs, "");
		{
			int index = 0;
			String val = first;
			boolean secondPart = false;
			int key = 85;
			int read_count = 6;
			int curr = -1;
			int mychar;
			while (true) {
				// A chunk that runs past the end of the string yields an empty token, which still
				// takes up a slot.
				String token = (curr + 1 + read_count <= val.length() ? val.substring(curr + 1, curr + 1 + read_count) : "");
				int x = 0;
				/* Decode */ {
					for (char c : token.toCharArray()) {
						mychar = c ^ (key ^ ((x % 7) == 0 ? 69 : (x % 7) == 1 ? 52 : (x % 7) == 2 ? 63 : (x % 7) == 3 ? 105 : (x % 7) == 4 ? 101 : (x % 7) == 5 ? 107 : 33));
						token = new StringBuilder(token).replace(x, x + 1, new Character((char) mychar).toString()).toString();
						x++;
					}
					token = token.intern();
				}
				strs[index++] = token;
				// curr now points at the length character that follows the chunk just read.
				curr = curr + 1 + read_count;
				if (curr < val.length()) {
					read_count = (int) val.charAt(curr);
				} else if (!secondPart) {
					secondPart = true;
					val = second;
					key = 124;
					read_count = 49;
					curr = -1;
				} else {
					break;
				}
			}
		}
		return strs;
	}

}
