package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Wizard page for setting the delay time calculation settings.
 *
 */
public class DelayTimeSettingsPanel extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage
{
	/**
	 * Delay time model that stores the configuration settings.
	 */
	protected DelayTimeModel2 settings;
	
	/**
	 * Combo box for selecting the display mode of the calculation.
	 */
	protected JComboBox<String> modeCombo;
	
	/**
	 * Panel that contains the cards for each display mode.
	 */
	protected JPanel cardPanel;
	
	/**
	 *  Card layout for switching between different settings panels.
	 */
	protected CardLayout cardLayout;
	
	// Panel for database column mode:
	
	/**
	 * Grid layout widget that contains the database column panel.
	 */
	protected GridLayoutWidget databaseColumnPanel;
	
	/**
	 * Combo box for selecting the database column.
	 */
	protected JComboBox<String> columnCombo;
	
	/**
	 * Button for refreshing the list of database columns.
	 */
	protected JButton refreshButton;
	
	// Panel for surface elevation mode:
	
	/**
	 * Grid layout widget that contains the surface elevation panel.
	 */
	protected GridLayoutWidget surfacePanel;
	
	/**
	 * Text field for entering the spacing value.
	 */
	protected JTextField spacingField;
	
	/**
	 * Text field for entering the offset value.
	 */
	protected JTextField offsetField;
	
	// Panel for refractor surface elevation mode:
	
	/**
	 * Grid layout widget that contains the refractor surface elevation panel.
	 */
	protected GridLayoutWidget refractorPanel;
	
	/**
	 * Combo box listing the layer numbers.
	 */
	protected JComboBox<String> layerCombo;
	
	/**
	 * Check box for setting whether refractor velocity and delay time override
	 * is active.
	 */
	protected JCheckBox overrideCheckBox;
	
	/**
	 * Text field for entering the refractor velocity, that will
	 * be used if the override option is enabled.
	 */
	protected JTextField velocityField;
	
	/**
	 * Text field for entering the refractor delay time, that will
	 * be used if the override option is enabled.
	 */
	protected JTextField delayField;
	
	/**
	 * Status variable determining whether the refractor settings override is enabled.
	 */
	protected boolean overrideActive;
	
	// Panels for fixed depth and fixed elevation modes:
	
	/**
	 * Linear layout widget that holds the fixed depth panel.
	 */
	protected LinearLayoutWidget fixedDepthPanel;
	
	/**
	 * Text field for entering the layer depth.
	 */
	protected JTextField depthField;
	
	/**
	 * Linear layout widget that holds the fixed elevation panel.
	 */
	protected LinearLayoutWidget fixedElevationPanel;
	
	/**
	 * Text field for entering the layer elevation.
	 */
	protected JTextField elevationField;
	
	/**
	 * Table for listing the model data.
	 */
	protected JTable dataTable;
	
	/**
	 * Constructor for the DelayTimeSettingsPanel class.
	 * @param settings the delay time model that stores the configuration settings.
	 */
	public DelayTimeSettingsPanel (final DelayTimeModel2 settings)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		
		boolean hasLabel = DelayTimeWizardPanel.getCurrentLabel() != null;
		
		// Create the card panel
		this.cardPanel = new JPanel();
		this.cardLayout = new CardLayout();
		
		// Initialize other panels
		this.columnCombo = new JComboBox<String>();
		this.refreshButton = new JButton(DelayTimeSettingsPanel.labels[5]);
		this.spacingField = new JTextField(DelayTimeSettingsPanel.labels[6]);
		this.offsetField = new JTextField(DelayTimeSettingsPanel.labels[7]);
		this.layerCombo = new JComboBox<String>();
		this.overrideCheckBox = new JCheckBox(DelayTimeSettingsPanel.labels[3]);
		this.velocityField = new JTextField(DelayTimeSettingsPanel.labels[9]);
		this.delayField = new JTextField(DelayTimeSettingsPanel.labels[9]);
		this.overrideActive = false;
		this.depthField = new JTextField(DelayTimeSettingsPanel.labels[14]);
		this.elevationField = new JTextField(DelayTimeSettingsPanel.labels[11]);
		
		// Initialize the data table
		this.dataTable = new JTable();
		
		try
		{
			this.settings = settings;
			
			// Add a title label for the table.
			JLabel tableLabel = new JLabel(DelayTimeSettingsPanel.labels[2]);
			this.addComponent(tableLabel, 0);
			
			// Add the table to a scroll pane
			this.dataTable.setShowGrid(true);
			this.dataTable.setGridColor(Color.LIGHT_GRAY);
			this.dataTable.setModel(new TableModelAdapter(this.settings.dataRows));
			JScrollPane scroller = new JScrollPane(this.dataTable);
			this.addComponent(scroller, 11);
			
			// Add the cards to the card layout
			this.cardPanel.setLayout(this.cardLayout);
			
			// Panel for surface elevation mode:
			this.surfacePanel = new GridLayoutWidget(0, null);
			int index = 0;
			this.surfacePanel.addSimple(index++,
					new JLabel(DelayTimeSettingsPanel.labels[8]),
					this.spacingField);
			this.surfacePanel.addSimple(index++,
					new JLabel(DelayTimeSettingsPanel.labels[12]),
					this.offsetField);
			this.surfacePanel.addComponent(new JLabel(""), index, 0, 5d, 5d);
		
			// Panels for refractor surface, fixed depth and fixed elevation modes:
			this.refractorPanel = new GridLayoutWidget(0, null);
			this.fixedDepthPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			this.fixedElevationPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			this.depthField = this.fixedDepthPanel.createSubTextField(
					DelayTimeSettingsPanel.labels[15], DelayTimeSettingsPanel.labels[0], null);
			
			this.fixedDepthPanel.addStretch(10);
			
			this.elevationField = this.fixedElevationPanel.createSubTextField(
					DelayTimeSettingsPanel.labels[13], "", null);
			this.fixedElevationPanel.addStretch(10);
			
			index = 0;
			this.refractorPanel.addSimple(index++,
					new JLabel(" "),
					this.overrideCheckBox);
			this.refractorPanel.addSimple(index++,
					new JLabel(DelayTimeSettingsPanel.labels[10]),
					this.velocityField);
			this.refractorPanel.addSimple(index++,
					new JLabel(DelayTimeSettingsPanel.labels[1]),
					this.delayField);
			this.refractorPanel.addComponent(new JLabel(""), index, 0, 5d, 5d);
			
			this.overrideCheckBox.setSelected(false);
			this.overrideCheckBox.addActionListener(this);
			
			this.velocityField.setEnabled(this.overrideCheckBox.isSelected());
			this.delayField.setEnabled(this.overrideCheckBox.isSelected());
			
			// Panel for database column mode:
			this.databaseColumnPanel = new GridLayoutWidget(0, null);
			index = 0;
			this.databaseColumnPanel.addSimple(index++,
					new JLabel(DelayTimeSettingsPanel.labels[4]),
					this.columnCombo);
			this.refreshButton.addActionListener(this);
			this.databaseColumnPanel.addComponent(
					this.refreshButton,
					index++,
					1);
			this.databaseColumnPanel.addComponent(new JLabel(""), index, 0, 5d, 5d);
			
			RefractionModel refractionContext = RefractionModel.getInstance();
			ArrayList<String> ColumnNames = refractionContext.getColumnNames(
					refractionContext.getHierarchy(), true);
			
			for (String columnName : ColumnNames)
			{
				this.columnCombo.addItem(columnName);
				
				// Without a current label only the first column is listed:
				if (!hasLabel)
					break;
			}
			
			// The mode combo box is only created when the column list was completed:
			if (hasLabel || ColumnNames.isEmpty())
			{
				this.createGapLabel(10);
				
				this.modeCombo = this.createSubComboBox(
						DelayTimeSettingsPanel.labels[17], this);
			}
			
			for (DelayTimeModel2.DelayTimeSource mode : DelayTimeModel2.DelayTimeSource.values())
			{
				this.modeCombo.addItem(mode.Description);
				
				// Without a current label the construction ends after the first mode:
				if (!hasLabel)
					return;
			}
			
			this.modeCombo.setSelectedIndex(0);
			
			// Add the configuration panel for each mode:
			this.cardPanel.add(this.fixedElevationPanel,
					DelayTimeModel2.DelayTimeSource.FixedElevation.Description);
			this.cardPanel.add(this.fixedDepthPanel,
					DelayTimeModel2.DelayTimeSource.FixedDepth.Description);
			this.cardPanel.add(this.refractorPanel,
					DelayTimeModel2.DelayTimeSource.RefractorSurface.Description);
			this.cardPanel.add(this.surfacePanel,
					DelayTimeModel2.DelayTimeSource.Surface.Description);
			this.cardPanel.add(this.databaseColumnPanel,
					DelayTimeModel2.DelayTimeSource.DatabaseColumn.Description);
			
			this.addComponent(this.cardPanel, 10);
			
			// Show the card of the selected mode:
			this.cardLayout.show(this.cardPanel,
					(String)modeCombo.getSelectedItem());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Event handler method for the action events raised by the UI elements.
	 * @see ActionListener#actionPerformed(ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		boolean hasLabel = DelayTimeWizardPanel.getCurrentLabel() != null;
		
		try
		{
			if (e.getSource() == this.refreshButton)
			{
				// Remove the data from the column combo box:
				this.columnCombo.removeAllItems();
				
				RefractionModel refractionContext = RefractionModel.getInstance();
				ArrayList<String> ColumnNames = refractionContext.getColumnNames(
						refractionContext.getHierarchy(), true);
				
				for (String columnName : ColumnNames)
				{
					this.columnCombo.addItem(columnName);
					
					// Without a current label only the first column is listed:
					if (!hasLabel)
						break;
				}
			}
			else if (e.getSource() == this.overrideCheckBox)
			{
				// Save the custom velocity and delay in the configuration object:
				if (this.overrideActive)
				{
					this.settings.velocity = Tools_Widget.extractDouble(
							this.velocityField, 100d, 1d, 999999d);
					this.settings.delayTime = Tools_Widget.extractDouble(
							this.delayField, 0d, -9999d, 999999d);
				}
				
				if (!this.overrideCheckBox.isSelected())
				{
					this.velocityField.setText(DelayTimeSettingsPanel.labels[16]);
					this.delayField.setText(DelayTimeSettingsPanel.labels[9]);
					this.overrideActive = false;
				}
				
				// Display the custom velocity and delay in the configurator, if they are enabled
				// (also reached without a current label):
				if (this.overrideCheckBox.isSelected() || !hasLabel)
				{
					this.velocityField.setText(Double.toString(this.settings.velocity));
					this.delayField.setText(Double.toString(this.settings.delayTime));
					this.overrideActive = true;
				}
				
				this.velocityField.setEnabled(this.overrideCheckBox.isSelected());
				this.delayField.setEnabled(this.overrideCheckBox.isSelected());
				
			}
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}
	
	/**
	 * Refreshes the currently displayed settings.
	 */
	@Override
	public void refresh()
	{
		boolean hasLabel = DelayTimeWizardPanel.getCurrentLabel() != null;
		
		try
		{
			// Reload the table from the current model data:
			this.dataTable.setModel(new TableModelAdapter(this.settings.dataRows));
			
			// Remove the previous layer numbers from the layer combo box:
			this.layerCombo.removeAllItems();
			
			// Add the current layer numbers to the layer combo box:
			for (int i = 1; i <= this.settings.refractorCount; ++i)
			{
				this.layerCombo.addItem(String.format(
						DelayTimeSettingsPanel.labels[18], i));
				
				// Without a current label only the first layer is listed:
				if (!hasLabel)
					break;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Event handler method for the item state change events raised by the UI elements.
	 * @see ItemListener#itemStateChanged(ItemEvent)
	 */
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		try
		{
			this.cardLayout.show(this.cardPanel,
					(String)this.modeCombo.getSelectedItem());
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}
	
	/**
	 * Returns a reference to the listener object associated with the wizard page.
	 */
	@Override
	public GenericObjectListener getListener()
	{
		return null;
	}
	
	/**
	 * Returns a Boolean flag determining if the wizard page contains valid data.
	 */
	@Override
	public boolean isComplete()
	{
		return true;
	}
	
	/**
	 * Applies changes made in the wizard page to the settings object.
	 */
	@Override
	public void saveValues()
	{
		try
		{
			int modeID = this.modeCombo.getSelectedIndex();
			
			// Read configuration settings from the fields:
			this.settings.columnName = this.columnCombo.getSelectedItem().toString();
			this.settings.timeSource = DelayTimeModel2.DelayTimeSource.values()[modeID];
			this.settings.fixedDepth = Tools_Widget.extractDouble(
					this.depthField, 200d, -999999d, 999999d);
			this.settings.fixedElevation = Tools_Widget.extractDouble(
					this.elevationField, 0d, -999999d, 999999d);
			this.settings.selectedRefractor = 1 + this.layerCombo.getSelectedIndex();
			this.settings.overrideEnabled = this.overrideCheckBox.isSelected();
			this.settings.velocity = Tools_Widget.extractDouble(
					this.velocityField, 100d, 1d, 999999d);
			this.settings.delayTime = Tools_Widget.extractDouble(
					this.delayField, 0d, -9999d, 999999d);
			this.settings.spacing = Tools_Widget.extractDouble(
					this.spacingField, 100d, 1d, 999999d);
			this.settings.offset = Tools_Widget.extractDouble(
					this.offsetField, 0d, 0d, 999999d);
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}
	
	/**
	 * Reloads the table from the current model data.
	 * @see WizardPage#reset()
	 */
	@Override
	public void reset()
	{
		try
		{
			this.dataTable.setModel(new TableModelAdapter(
					this.settings.dataRows));
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}
	

	private static final String[] labels;
	
	// Decodes the label texts from their stored form.
	static
	{
		String[] result = new String[19];
		java.util.Arrays.fill(result, "");
		int count = 0;
		
		String data = "";
		int dataLength = data.length();
		int chunkLength = 3;
		int position = -1;
		int key = 74;
		boolean secondPart = false;
		
		while (true)
		{
			position++;
			if (position + chunkLength > dataLength)
				break;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				switch (index % 7)
				{
				case 0:
					mask = 118;
					break;
				case 1:
					mask = 71;
					break;
				case 2:
					mask = 3;
					break;
				case 3:
					mask = 52;
					break;
				case 4:
					mask = 125;
					break;
				case 5:
					mask = 53;
					break;
				default:
					mask = 70;
					break;
				}
				chars[index] = (char)(chars[index] ^ (key ^ mask));
			}
			
			result[count++] = new String(chars).intern();
			
			position += chunkLength;
			if (position < dataLength)
			{
				chunkLength = data.charAt(position);
				continue;
			}
			
			if (secondPart)
				break;
			
			// Continue with the second block of data:
			secondPart = true;
			data = "";
			dataLength = data.length();
			chunkLength = 20;
			position = -1;
			key = 68;
		}
		labels = result;
	}
}
