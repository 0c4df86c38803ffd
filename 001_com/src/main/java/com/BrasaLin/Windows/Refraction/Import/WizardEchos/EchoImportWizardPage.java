package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.IntegerParseException;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class EchoImportWizardPage extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener
{
	protected EchoImportSettings settings;

	protected JCheckBox enableCheckBox;

	protected JTextField frequencyField;
	protected JTextField bandwidthField;
	protected JCheckBox offsetEnableBox;
	protected JTextField offsetField;
	protected JTextField depthField;
	protected JCheckBox sampleCountEnableBox;
	protected JTextField sampleCountField;
	protected JCheckBox echoEnableBox;
	protected JTextField echoDelayField;
	protected JTextField echoWidthField;
	protected JCheckBox secondEchoBox;
	protected JTextField secondEchoDelayField;
	protected JTextField gainField;
	protected JCheckBox[] layerBoxes;
	protected JComboBox[] layerCombos;
	protected JTextField[] layerStartFields;
	protected JTextField[] layerEndFields;
	protected GridLayoutWidget layerGrid;
	protected int layerCount = 3;

	private static final String[] strings;

	// decodes the string table, stored in two blocks with their own keys
	static
	{
		String[] decoded = new String[34];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int length = data.length();
		char chunkLength = '\u0003';
		int position = -1;
		int key = 8;
		boolean secondBlock = false;
		while (true)
		{
			position++;
			char[] chars = (position + chunkLength <= data.length() ? data.substring(position, position + chunkLength) : "").toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 31;
						break;
					case 1:
						mask = 95;
						break;
					case 2:
						mask = 32;
						break;
					case 3:
						mask = 57;
						break;
					case 4:
						mask = 23;
						break;
					case 5:
						mask = 21;
						break;
					default:
						mask = 62;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < length)
			{
				chunkLength = data.charAt(position);
				continue;
			}
			if (secondBlock)
				break;
			secondBlock = true;
			data = "";
			length = data.length();
			chunkLength = '7';
			position = -1;
			key = 117;
		}
		strings = decoded;
	}

	public EchoImportWizardPage(EchoImportSettings settings)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);

		enableCheckBox = new JCheckBox(strings[3]);

		frequencyField = new JTextField(strings[23]);
		bandwidthField = new JTextField("");
		offsetEnableBox = new JCheckBox(strings[31]);
		offsetField = new JTextField("");
		depthField = new JTextField(strings[20]);
		sampleCountEnableBox = new JCheckBox(strings[30]);
		sampleCountField = new JTextField("");
		echoEnableBox = new JCheckBox(strings[14]);
		echoDelayField = new JTextField(strings[1]);
		echoWidthField = new JTextField(strings[21]);
		secondEchoBox = new JCheckBox(strings[10]);
		secondEchoDelayField = new JTextField(strings[0]);
		gainField = new JTextField(strings[5]);

		try
		{
			this.settings = settings;

			addComponent(createSignalSection(), 0);
			addComponent(createReflectionSection(), 0);
			addComponent(createDetectionSection(), 0);
			addStretch(10);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void handleGenericObjectListener(Object source, Object data)
	{
		try
		{
			refreshEnabledState();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void refreshEnabledState()
	{
		String flowToken = EchoImportSettings.getFlowToken();
		try
		{
			boolean descriptionMatches = this.settings.description.equalsIgnoreCase(strings[2]);
			boolean enabled = this.enableCheckBox.isSelected();

			int layer = 0;
			while (true)
			{
				if (layer < this.layerCount)
				{
					this.layerBoxes[layer].setEnabled(this.enableCheckBox.isSelected());
					this.layerCombos[layer].setEnabled(this.enableCheckBox.isSelected());
					this.layerStartFields[layer].setEnabled(this.enableCheckBox.isSelected());
					this.layerEndFields[layer].setEnabled(this.enableCheckBox.isSelected());
					layer++;
					if (flowToken != null)
						continue;
					break;
				}

				this.frequencyField.setEnabled(this.enableCheckBox.isSelected());
				this.bandwidthField.setEnabled(this.enableCheckBox.isSelected());

				this.sampleCountField.setEnabled(this.sampleCountEnableBox.isSelected());
				break;
			}

			this.offsetField.setEnabled(this.offsetEnableBox.isSelected() && this.enableCheckBox.isSelected());
			this.depthField.setEnabled(this.offsetEnableBox.isSelected() && this.enableCheckBox.isSelected());

			if (descriptionMatches && enabled)
			{
				this.echoEnableBox.setEnabled(true);
			}
			else
			{
				this.echoEnableBox.setSelected(false);
				this.echoEnableBox.setEnabled(false);
				if (flowToken == null)
					this.echoEnableBox.setEnabled(true);
			}
			this.echoDelayField.setEnabled(descriptionMatches && this.echoEnableBox.isSelected());
			this.echoWidthField.setEnabled(descriptionMatches && this.echoEnableBox.isSelected());

			this.secondEchoBox.setEnabled(enabled);

			if (!enabled)
				this.secondEchoBox.setSelected(false);
			this.gainField.setEnabled(this.secondEchoBox.isSelected());
			this.secondEchoDelayField.setEnabled(this.secondEchoBox.isSelected());

			ArrayList<float[]> pointList = new ArrayList<>();

			int comboIndex = 0;
			while (true)
			{
				if (comboIndex < pointList.size())
				{
					float[] point = pointList.get(comboIndex);
					comboIndex++;
					if (flowToken != null)
						continue;
					break;
				}
				comboIndex = 0;
				break;
			}

			while (comboIndex < this.layerCount)
			{
				populateComboBox(this.layerCombos[comboIndex]);
				comboIndex++;
				if (flowToken == null)
					return;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			handleGenericObjectListener(null, null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected JComponent createDetectionSection()
	{
		try
		{
			JLabel warningLabel = new JLabel(strings[33]);
			warningLabel.setForeground(Color.red);

			LinearLayoutWidget panel = LinearLayoutWidget.vert(3, strings[26]);
			panel.addComponent(warningLabel, 0);
			panel.addComponent(this.secondEchoBox, 0);
			panel.addHorzPair(new JLabel(strings[11]), 0, this.secondEchoDelayField, 10);
			panel.addHorzPair(new JLabel(strings[6]), 0, this.gainField, 10);

			this.secondEchoDelayField.setEnabled(false);
			this.gainField.setEnabled(false);

			this.secondEchoBox.addActionListener(this);
			this.secondEchoBox.setEnabled(false);

			return panel;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	protected JComponent createReflectionSection()
	{
		try
		{
			JLabel warningLabel = new JLabel(strings[18]);
			warningLabel.setForeground(Color.red);

			LinearLayoutWidget panel = LinearLayoutWidget.vert(3, strings[12]);
			panel.addComponent(warningLabel, 0);
			panel.addComponent(new JLabel(strings[13]), 0);
			panel.addComponent(this.echoEnableBox, 0);
			panel.addHorzPair(new JLabel(strings[22]), 0, this.echoDelayField, 10);
			panel.addHorzPair(new JLabel(strings[8]), 0, this.echoWidthField, 10);

			this.echoDelayField.setEnabled(false);
			this.echoWidthField.setEnabled(false);

			this.echoEnableBox.addActionListener(this);
			this.echoEnableBox.setEnabled(false);

			return panel;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	protected JComponent createSignalSection()
	{
		String flowToken = EchoImportSettings.getFlowToken();
		try
		{
			LinearLayoutWidget panel = LinearLayoutWidget.vert(3, strings[28]);
			panel.addComponent(new JLabel(strings[32]), 0);
			panel.addComponent(this.enableCheckBox, 0);

			GridLayoutWidget grid = panel.createGridLayoutWidget(0, 0);
			int row = 0;
			grid.addSimple(row++, new JLabel(strings[24]), this.frequencyField);
			grid.addSimple(row++, new JLabel(strings[4]), this.bandwidthField);
			grid.addSimple(row++, new JLabel(" "), this.offsetEnableBox);
			grid.addSimple(row++, new JLabel(strings[29]), this.offsetField);
			grid.addSimple(row++, new JLabel(strings[9]), this.depthField);
			grid.addSimple(row++, new JLabel(" "), this.sampleCountEnableBox);
			grid.addSimple(row++, new JLabel(strings[19]), this.sampleCountField);
			this.sampleCountField.setEnabled(this.sampleCountEnableBox.isSelected());

			this.frequencyField.setEnabled(false);
			this.bandwidthField.setEnabled(false);
			this.offsetField.setEnabled(false);
			this.depthField.setEnabled(false);
			this.sampleCountEnableBox.addActionListener(this);
			this.enableCheckBox.addActionListener(this);
			this.offsetEnableBox.addActionListener(this);

			this.layerBoxes = new JCheckBox[this.layerCount];
			this.layerCombos = new JComboBox[this.layerCount];
			this.layerStartFields = new JTextField[this.layerCount];
			this.layerEndFields = new JTextField[this.layerCount];
			this.layerGrid = panel.createGridLayoutWidget(0, strings[16], 0);

			row = 0;
			this.layerGrid.addSimple(row++, new JLabel(""), new JLabel(strings[17]), new JLabel(strings[7]), new JLabel(strings[25]), 1, 2, 2, 2);

			int layer = 0;
			while (true)
			{
				if (layer < this.layerCount)
				{
					this.layerBoxes[layer] = new JCheckBox(strings[27]);
					this.layerCombos[layer] = new JComboBox<>();
					this.layerStartFields[layer] = new JTextField("");
					this.layerEndFields[layer] = new JTextField("");
					this.layerGrid.addSimple(row++, this.layerBoxes[layer], this.layerCombos[layer], this.layerStartFields[layer], this.layerEndFields[layer], 0, 2, 2, 2);
					layer++;
					if (flowToken != null)
						continue;
					break;
				}
				layer = 0;
				break;
			}

			while (layer < this.layerCount)
			{
				this.layerBoxes[layer].setEnabled(this.enableCheckBox.isSelected());
				this.layerCombos[layer].setEnabled(this.enableCheckBox.isSelected());
				this.layerStartFields[layer].setEnabled(this.enableCheckBox.isSelected());
				if (flowToken == null)
					return this;
				this.layerEndFields[layer].setEnabled(this.enableCheckBox.isSelected());
				layer++;
			}

			return panel;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	void populateComboBox(JComboBox combo)
	{
		String flowToken = EchoImportSettings.getFlowToken();
		try
		{
			Object previousSelection = combo.getSelectedItem();
			combo.removeAllItems();
			if (this.settings.pecosFile == null)
				return;
			this.settings.pecosFile.openPecosRAF();
			int count = this.settings.pecosFile.getHeaderTable().getEntryCount();
			ArrayList<String> names = new ArrayList<>();
			int nameIndex = 0;
			while (true)
			{
				if (nameIndex < count)
				{
					String name = this.settings.pecosFile.getHeaderTable().getEntryName(nameIndex);
					names.add(name);
					nameIndex++;
					if (flowToken != null)
						continue;
					break;
				}
				Collections.sort(names);
				count = names.size();
				break;
			}

			int selectedIndex;
			int itemIndex = 0;
			while (true)
			{
				if (itemIndex < count)
				{
					String name = names.get(itemIndex);
					boolean excluded = name.equalsIgnoreCase(strings[15]);
					if (flowToken == null)
					{
						selectedIndex = excluded ? 1 : 0;
						break;
					}
					if (!excluded)
						combo.addItem(name);
					itemIndex++;
					continue;
				}
				selectedIndex = -1;
				break;
			}

			int itemCount;
			findPrevious:
			{
				if (previousSelection != null)
				{
					int total = combo.getItemCount();
					for (int item = 0; item < total; item++)
					{
						String itemText = combo.getItemAt(item).toString();
						boolean matches = itemText.equals(previousSelection);
						if (flowToken == null)
						{
							itemCount = matches ? 1 : 0;
							break findPrevious;
						}
						if (matches)
							selectedIndex = item;
					}
				}
				itemCount = combo.getItemCount();
			}

			if (itemCount > 0)
			{
				if (selectedIndex >= 0)
				{
					combo.setSelectedIndex(selectedIndex);
					if (flowToken == null)
						combo.setSelectedIndex(0);
				}
				else
				{
					combo.setSelectedIndex(0);
				}
			}
			this.settings.pecosFile.closePecosRAF();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void reset()
	{
	}

	@Override
	public GenericObjectListener getListener()
	{
		return null;
	}

	@Override
	public boolean isComplete()
	{
		return true;
	}

	@Override
	public void saveValues()
	{
		String flowToken = EchoImportSettings.getFlowToken();
		try
		{
			applyFields:
			{
				try
				{
					this.settings.headerFields.clear();

					if (this.enableCheckBox.isSelected())
					{
						for (int layer = 0; layer < this.layerCount; layer++)
						{
							if (flowToken == null)
								break applyFields;
							if (this.layerBoxes[layer].isSelected())
							{
								IntegerParseException.SegyField segyField = new IntegerParseException.SegyField();

								segyField.type = this.layerCombos[layer].getSelectedItem().toString();
								segyField.startByte = Tools_Widget.extractInteger(this.layerStartFields[layer], 1, -999999999, 999999999);
								segyField.byteCount = Tools_Widget.extractInteger(this.layerEndFields[layer], 1, -999999999, 999999999);

								this.settings.headerFields.add(segyField);
							}
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				this.settings.verbose = this.sampleCountEnableBox.isSelected();
				this.settings.bytesPerSample = Tools_Widget.extractInteger(this.sampleCountField, 2, 2, 50);
				this.settings.autoDetect = this.enableCheckBox.isSelected();
				this.settings.maxOffset = (float) Tools_Widget.extractDouble(this.frequencyField, 2000.0D, 200.0D, 10000.0D);
				this.settings.offsetStep = (float) Tools_Widget.extractDouble(this.bandwidthField, 4.0D, 2.0D, 8.0D);
				this.settings.flipPolarity = this.offsetEnableBox.isSelected();
				this.settings.startOffset = (float) Tools_Widget.extractDouble(this.offsetField, 0.0D, 0.0D, 50000.0D);
				this.settings.endOffset = (float) Tools_Widget.extractDouble(this.depthField, 20000.0D, 0.0D, 510000.0D);

				this.settings.skipHeader = this.echoEnableBox.isSelected();
				this.settings.delayTime = (0.5F * (float) Tools_Widget.extractDouble(this.echoWidthField, 200.0D, 40.0D, 1000.0D));
				this.settings.timeWindow = (float) Tools_Widget.extractDouble(this.echoDelayField, 5000.0D, 800.0D, 10000.0D);

				this.settings.useCache = this.secondEchoBox.isSelected();
				this.settings.firstTrace = (float) Tools_Widget.extractDouble(this.secondEchoDelayField, 100.0D, 40.0D, 1000.0D);
			}
			this.settings.shotSpacing = (float) Tools_Widget.extractDouble(this.gainField, 10.0D, 1.0D, 99.0D);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void refresh()
	{
		try
		{
			refreshEnabledState();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
