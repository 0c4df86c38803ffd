package com.BrasaLin;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class SummaryPanel extends LinearLayoutWidget {

    public StatsModel model;
	public ComboStringListWrapper comboWrapper;
    public JComboBox<String> comboBox;
	public ButtonGroup radioGroup;
	public JRadioButton firstRadio;
	public JRadioButton secondRadio;
	public JButton actionButton;
	public JTextField textField;

	public JLabel pageLabel;
	public JLabel countLabel;
	public JLabel totalLabel;
	public JLabel percentLabel;
	final QueryPanel owner;
	private static final String[]strings;
	static {
		String[] result = new String[13];
		int step = -1;
		String encoded = "";
		decode:
		while (true) {
			char[] chars = encoded.toCharArray();
			for (int position = 0; position < chars.length; position++) {
				char key;
				switch (position % 5) {
					case 0: {
						key = '7';
						break;
					}
					case 1: {
						key = 't';
						break;
					}
					case 2: {
						key = '9';
						break;
					}
					case 3: {
						key = 'R';
						break;
					}
					default: {
						key = '\u0007';
					}
				}
				chars[position] = (char) (chars[position] ^ key);
			}
			String decoded = new String(chars).intern();
			switch (step) {
				case 0: {
					result[1] = decoded;
					encoded = "";
					step = 1;
					break;
				}
				case 1: {
					result[2] = decoded;
					encoded = "";
					step = 2;
					break;
				}
				case 11: {
					result[12] = decoded;
					break decode;
				}
				case 2: {
					result[3] = decoded;
					encoded = "";
					step = 3;
					break;
				}
				case 3: {
					result[4] = decoded;
					encoded = "";
					step = 4;
					break;
				}
				case 4: {
					result[5] = decoded;
					encoded = "";
					step = 5;
					break;
				}
				case 5: {
					result[6] = decoded;
					encoded = "";
					step = 6;
					break;
				}
				case 6: {
					result[7] = decoded;
					encoded = "";
					step = 7;
					break;
				}
				case 7: {
				  result[8] = decoded;
				  encoded = "";
				  step = 8;
				  break;
				}
				case 8: {
					result[9] = decoded;
					encoded = "";
					step = 9;
					break;
				}
				case 9: {
					result[10] = decoded;
					encoded = "";
					step = 10;
					break;
				}
				case 10: {
					result[11] = decoded;
					encoded = "";
					step = 11;
					break;
				}
				default: {
					result[0] = decoded;
					encoded = "";
					step = 0;
				}
			}
		}
		strings = result;
	}

	public SummaryPanel(QueryPanel queryPanel, Color color, ActionListener actionListener) {
		super(LinearLayoutWidget.Direction.Horizontal, 0, null);
		owner = queryPanel;
		this.model = new StatsModel(this.owner);
		this.comboWrapper = new ComboStringListWrapper();
		this.comboBox = new JComboBox<>();
		this.radioGroup = new ButtonGroup();
		this.firstRadio = new JRadioButton(strings[9]);
		this.secondRadio = new JRadioButton(strings[8]);
		this.textField = new JTextField(strings[11]);
		this.pageLabel = new JLabel(" ");
		this.countLabel = new JLabel(" ");
		this.totalLabel = new JLabel(" ");
		this.percentLabel = new JLabel(" ");
		try {

			// main layout
			LinearLayoutWidget mainLayout = this.createVertical(0, null, 0);

			// combo selection
			LinearLayoutWidget attrLayout = mainLayout.createVertical(0,strings[6], 0);
			attrLayout.addComponent(this.comboWrapper, 0);
			attrLayout.addComponent(this.comboBox, 0);

			// radio buttons
			LinearLayoutWidget rangeLayout = mainLayout.createVertical(0, strings[7], 0);
			rangeLayout.addComponent(this.firstRadio, 0);
			rangeLayout.addComponent(this.secondRadio, 0);
			this.radioGroup.add(this.firstRadio);
			this.radioGroup.add(this.secondRadio);
			secondRadio.setSelected(true);
			this.firstRadio.addActionListener(actionListener);
			this.secondRadio.addActionListener(actionListener);

			// summary labels
			LinearLayoutWidget sumLayout = mainLayout.createVertical(0,strings[10], 0);
			sumLayout.addComponent(this.pageLabel, 0);
			sumLayout.addComponent(this.countLabel, 0);
			sumLayout.addComponent(this.totalLabel, 0);
			sumLayout.addComponent(this.percentLabel, 0);

			// button and text field
			LinearLayoutWidget outlierLayout = mainLayout.createVertical(0, strings[5], 0);
			actionButton = outlierLayout.createButton(strings[5], actionListener, 0);
			outlierLayout.addComponent(new JLabel(strings[12]),0);
			outlierLayout.addComponent(this.textField,0);

			// bottom stretch
			mainLayout.addStretch(10);

			// model
			this.addComponent(this.model,10);
			this.model.color = color;

		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}

	}

	public SummaryPanel() {
		this(null, Color.WHITE, null);
	}

	// the histogram of the traces' largest absolute amplitudes, in ten classes of the largest
	public void setEnsemble(Ensemble ensemble) {
		java.util.TreeMap<String, Integer> classes = new java.util.TreeMap<String, Integer>();
		float largest = 0f;
		for (int i = 0; i < ensemble.traceCount(); i++)
			largest = Math.max(largest, ensemble.trace(i).data().absoluteMax());
		for (int i = 0; i < ensemble.traceCount(); i++)
			classes.merge(Integer.toString(largest > 0f ? Math.min(9, (int)(10f * ensemble.trace(i).data().absoluteMax() / largest)) : 0), 1, Integer::sum);
		this.model.histogram = new StatsModel.Histogram(classes);
		this.model.repaint();
		this.clearLabels();
	}

    public void updatePage(int page) {
		int guard = AbstractTool.loopGuard;
		try {
			this.clearLabels();
			if (this.model.histogram == null) {
				return;
			}
			page = Math.min(Math.max(page, 0), this.model.histogram.counts.length - 1);
			int lowerSum = 0;
			int upperSum = 0;
			int index = 0;
			do {
				if (index > page) {
					index = page + 1;
					break;
				}
				lowerSum += this.model.histogram.counts[index];
				++index;
			} while (guard == 0);
			do {
				if (index >= this.model.histogram.counts.length) {
					index = upperSum + lowerSum;
					break;
				}
				upperSum += this.model.histogram.counts[index];
				++index;
			} while (guard == 0);
			// after a complete pass index holds the sum of both parts
			int total = index;
			double lowerPercent = 100.0 * (double)lowerSum / (0.001 + (double)total);
			double upperPercent = 100.0 * (double)upperSum / (0.001 + (double)total);
			String percentText = Tools_Strings.getString(lowerPercent, 3);
			this.pageLabel.setText(strings[4] + Integer.toString(page + 1));
			this.countLabel.setText(strings[3] + Integer.toString(lowerSum));
			this.totalLabel.setText(strings[1] + Integer.toString(upperSum));
			this.percentLabel.setText(strings[2] + percentText);
			return;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void clearLabels() {
		this.pageLabel.setText(strings[0]);
		this.countLabel.setText(strings[0]);
		this.totalLabel.setText(strings[0]);
		this.percentLabel.setText(strings[0]);
	}
}
