package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget.Direction;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeFile;
import com.BrasaLin.Refraction.DelayTime.DelayTimeMethod;
import com.BrasaLin.Refraction.DelayTime.DelayTimeMethod.DelayTimeMode;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Windows.Shared.RadioButtonPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

@SuppressWarnings("serial")
/**
 * Dialog to collect options for delay time method
 */
public class DelayTimeOptionsDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
	private static final String[] STRINGS;

	static {
		String[] decoded = new String[20];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0004';
		int pos = -1;
		outer: while (true) {
			int key = 47;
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
								chunkLength = '#';
								pos = -1;
								break;
						}
						key = 9;
						pos++;
						chunk = (pos + chunkLength <= packed.length() ? packed.substring(pos, pos + chunkLength) : "");
						stage = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 125;
							break;
						case 1:
							mask = 30;
							break;
						case 2:
							mask = 91;
							break;
						case 3:
							mask = 29;
							break;
						case 4:
							mask = 47;
							break;
						case 5:
							mask = 117;
							break;
						default:
							mask = 20;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}

	protected RefractionModel project;
	protected DelayTimeModel dataSource;
	protected DelayTimeFile defaults;
	protected JTextField maxOffsetField = new JTextField(STRINGS[0]);
	protected JTextField gateSizeField = new JTextField(STRINGS[16]);
	protected JCheckBox applyCheckBox = new JCheckBox(STRINGS[14]);
	protected JTextField smoothingField = new JTextField(STRINGS[2]);
	protected JCheckBox useUpholeBox = new JCheckBox(STRINGS[5]);
	protected RadioButtonPanel methodPanel;
	protected RadioButtonPanel optionPanel;
	protected JButton okButton = new JButton(STRINGS[15]);
	protected JButton cancelButton = new JButton(STRINGS[9]);
	public boolean accepted=false;
	public DelayTimeOptionsDialog() {
		try {
			project = RefractionModel.getInstance();
			dataSource = project.getDelayTimeProvider();
			defaults = dataSource.getDefaults();
			getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget column = new LinearLayoutWidget(Direction.Vertical, 0, null);
			JLabel warning = new JLabel(STRINGS[13]);
			column.addComponent(warning,0);
			warning.setForeground(Color.red);
			JLabel message = new JLabel(STRINGS[7]);
			column.addComponent(message,0);
			GridLayoutWidget grid = column.createGridLayoutWidget(0, STRINGS[8], 0);
			int i = 0;
			grid.addSimple(i++, new JLabel(STRINGS[18]), maxOffsetField);
			grid.addSimple(i++, new JLabel(STRINGS[10]), gateSizeField);
			grid.addSimple(i++, new JLabel(""), useUpholeBox);
			grid.addSimple(i++, new JLabel(STRINGS[11]), smoothingField);
			useUpholeBox.setSelected(true);
			methodPanel = new RadioButtonPanel(Direction.Vertical,STRINGS[1],DelayTimeMode.values()[0].Description,
					DelayTimeMode.values()[1].Description,DelayTimeMode.values()[2].Description);
			column.addComponent(methodPanel, 0);
			optionPanel=new RadioButtonPanel(Direction.Vertical,STRINGS[6],STRINGS[12],STRINGS[17]);
			column.addComponent(optionPanel,0);
			LinearLayoutWidget buttons = new LinearLayoutWidget(Direction.Horizontal, 3, null);
			buttons.addComponent(okButton, 0);
			buttons.addComponent(cancelButton, 0);
			buttons.addStretch(10);
			// add listeners
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			// add layout
			getContentPane().add(column, STRINGS[3]);
			getContentPane().add(buttons, STRINGS[19]);
			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(HIDE_ON_CLOSE);
			pack();
			setTitle(STRINGS[4]);
			setLocationRelativeTo(null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	public boolean isUseUphole() {
		return useUpholeBox.isSelected();
	}
	public double getSmoothing() {
		return Tools_Widget.extractDouble(smoothingField,2.0,1.0,100.0);
	}
	public double getMaxOffset() {
		return Tools_Widget.extractDouble(maxOffsetField,1000.0, 1.0, 20000.0);
	}

	public double getGateSize() {
		return Tools_Widget.extractDouble(gateSizeField,30.0, 1.0,100.0);
	}

	public DelayTimeMode getUpholeMethod() {
		if (methodPanel.getSelectedIndex()==1)
			return DelayTimeMode.JustUseUpholeTime;
		else if (methodPanel.getSelectedIndex()==2)
			return DelayTimeMode.None;
		else
			return DelayTimeMode.SoftwareDeterminesBest;
	}
	public boolean isJustUseUpholeTime(){
		try {
			return (optionPanel.getSelectedIndex()==1);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}
	@Override
	public void handleGenericObjectListener(Object o, Object data) {
		
	}
	public void showWithCurrentSettings() {
		try {
			accepted = false;
			 DelayTimeMode mode=project.getDelayTimeMode();
			 int index=DelayTimeMethod.toIndex(mode);
			 methodPanel.selectIndex(index);
			setVisible(true);
			requestFocus();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			if (event.getSource() == okButton) {
				int index=methodPanel.getSelectedIndex();
				DelayTimeMode mode=DelayTimeMethod.fromIndex(index);
				project.setDelayTimeMode(mode);
				accepted = true;
				dispose();
			}
			if (event.getSource()==cancelButton) {
				dispose();
			}
		} catch (Exception e) {ExceptionMonitor.add(e);}
	}
}
