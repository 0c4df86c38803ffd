package com.BrasaLin.Windows.Refraction.Uphole;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.Uphole.UpholeConfig;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class NameEntryPanel
extends LinearLayoutWidget
implements WizardPage, ActionListener, GenericObjectListener.Listener,
DocumentListener, ItemListener {
	protected UpholeConfig model;
	protected boolean inputValid = false;
	protected LinearLayoutWidget mainPanel =
			new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3,
					(String) null);
	protected LinearLayoutWidget rowPanel =
			new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3,
					(String) null);
	protected LinearLayoutWidget nameRow =
			new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3,
					messages[1]);
	protected JTextField nameField = new JTextField("");
	protected LinearLayoutWidget sourceRow =
			new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3,
					messages[10]);
	protected ComboStringListWrapper sourceCombo = new ComboStringListWrapper();
	protected JComboBox<String> modeCombo = new JComboBox<>();
	protected JLabel statusLabel = new JLabel(" ", 0);
	protected JLabel titleLabel = new JLabel(messages[3]);
	protected GridLayoutWidget columnGrid = new GridLayoutWidget(3, messages[6]);
	protected int pageIndex;

	public NameEntryPanel(UpholeConfig config) {
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		try {
			this.model = config;

			addComponent(this.mainPanel, 0);
			this.mainPanel.addComponent(this.titleLabel, 0);
			this.titleLabel.setForeground(Color.blue);

			this.mainPanel.addComponent(new JLabel(" ", 0), 10);

			this.mainPanel.addComponent(this.nameRow, 0);
			this.nameRow.addComponent(this.nameField, 0);
			this.nameField.getDocument().addDocumentListener(this);
			this.mainPanel.addComponent(this.sourceRow, 0);

			this.sourceRow.addComponent(this.sourceCombo, 0);
			this.sourceCombo.setStringArray(
					RefractionModel.getInstance().getDatabase().getTableNames());
			this.sourceCombo.addActionListener(this);

			this.mainPanel.addComponent(this.statusLabel, 0);
			this.statusLabel.setForeground(Color.red);
			this.mainPanel.addComponent(this.columnGrid, 0);
			for(int n = 0; n < 10; n++) {
				JLabel lbl = new JLabel(" ");
				this.columnGrid.addComponent(lbl, n, 1);
			}
			populateColumns();
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}


	protected void populateColumns() {
		try {
			String fileName = this.sourceCombo.getSelectedString();
			if ((fileName.length() <= 0) ||
					(!RefractionModel.getInstance().getDatabase().tableExists(
							fileName))) {
				return;
			}
			String tableName = messages[9] + fileName;
			Table_Abstract srcTable =
					RefractionModel.getInstance().getDatabase().openTable(
							this.sourceCombo.getSelectedString(),
							tableName, 1);
			ArrayList<String> colNames = srcTable.column_listOfNames();

			this.columnGrid.removeAll();
			if(colNames.size() < 2) {
				this.statusLabel.setText(messages[0]);
				this.statusLabel.setForeground(Color.red);
				this.inputValid = false;
			} else
				this.inputValid = true;
			int n = 0;
			for(String str : colNames) {
				JLabel lbl = new JLabel(str);
				this.columnGrid.addComponent(lbl, n, 1);
				if(this.inputValid)
					lbl.setForeground(Color.blue);
				else
					lbl.setForeground(Color.red);
				n++;
			}
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void validateInput() {
		try {
			this.inputValid = false;
			String val = this.nameField.getText();
			if(val.length() < 1) {
				this.statusLabel.setText(messages[7]);
				this.statusLabel.setForeground(Color.red);
				return;
			}
			if(!Tools_Strings.isAlphaNumeric(val, true, false)) {
				this.statusLabel.setText(messages[8]);
				this.statusLabel.setForeground(Color.red);
				return;
			}
			if(Tools_Strings.startsWithNumber(val)) {
				this.statusLabel.setText(messages[5]);
				this.statusLabel.setForeground(Color.red);
				return;
			}
			val = this.sourceCombo.getSelectedString();
			if(val.length() < 1) {
				this.statusLabel.setText(messages[2]);
				this.statusLabel.setForeground(Color.red);
				return;
			}
			this.statusLabel.setText(messages[4]);
			this.statusLabel.setForeground(Color.blue);
			this.inputValid = true;
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void saveValues() {
		try {
			this.model.sourceName = this.sourceCombo.getSelectedString();
			this.model.outputName = this.nameField.getText();
			this.model.firstModeSelected = (this.modeCombo.getSelectedIndex() == 0);
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void refresh() {
	}

	@Override
	public void reset() {
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		try {
			validateInput();
			if(evt.getSource() == this.sourceCombo)
				populateColumns();
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean isComplete() {
		return this.inputValid;
	}

	@Override
	public GenericObjectListener getListener() {
		return null;
	}

	public void handleGenericObjectListener(Object source, Object data) {
		try {
			validateInput();
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}


	@Override
	public void insertUpdate(DocumentEvent e) {
		try {
			validateInput();
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}


	@Override
	public void removeUpdate(DocumentEvent e) {
		try {
			validateInput();
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}


	@Override
	public void changedUpdate(DocumentEvent e) {
		try {
			validateInput();
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			validateInput();
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	private static final String[] messages;

	// Decodes the message table from its packed form.
	static {
		String[] decoded = new String[11];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char partLength = '\u001d';
		int pos = -1;
		outer: while(true) {
			int key = 124;
			pos++;
			if(pos + partLength > packed.length()) {messages = decoded; break;}
			String part = packed.substring(pos, pos + partLength);
			int stage = -1;
			while(true) {
				char[] chars = part.toCharArray();
				int charCount = chars.length;
				int idx = 0;
				while(true) {
					if(charCount <= idx) {
						String value = new String(chars).intern();
						switch(stage) {
							case 0:
								decoded[count++] = value;
								if((pos += partLength) < packedLength) {
									partLength = packed.charAt(pos);
									break;
								}
								messages = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if((pos += partLength) < packedLength) {
									partLength = packed.charAt(pos);
									continue outer;
								}
								packed = "";
								packedLength = ""
										.length();
								partLength = '\u000e';
								pos = -1;
								break;
						}
						key = 20;
						pos++;
						part = packed.substring(pos, pos + partLength);
						stage = 0;
						break;
					}
					int mask;
					switch(idx % 7) {
						case 0:
							mask = 4;
							break;
						case 1:
							mask = 49;
							break;
						case 2:
							mask = 120;
							break;
						case 3:
							mask = 55;
							break;
						case 4:
							mask = 107;
							break;
						case 5:
							mask = 8;
							break;
						default:
							mask = 101;
							break;
					}
					chars[idx] = (char) (chars[idx] ^ (key ^ mask));
					idx++;
				}
			}
		}
	}

}
