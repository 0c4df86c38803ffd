/*
 * Builds a wizard page that shows a delay-time model's name and summary in red above a group of
 * mutually exclusive radio buttons. reset() fills the labels from the shared DelayTimeModel, then
 * shows and captions the first two radios according to which of its flags are set. saveValues()
 * maps the selected radio back onto the model's change field using the same flag checks. Every
 * failure is passed to ExceptionMonitor rather than thrown.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class DelayTimeChoicePage
extends LinearLayoutWidget
implements WizardPage
{
	/**
	 * Shared model handed in by the caller; reset() only reads it, while saveValues() writes its
	 * change field.
	 */
	protected DelayTimeModel settings;
	protected JLabel nameLabel = new JLabel("");
	protected JLabel summaryLabel = new JLabel("");
	protected JRadioButton weatheringRadio = new JRadioButton("");
	protected JRadioButton elevationRadio = new JRadioButton("");
	protected JRadioButton extraRadio = new JRadioButton("");
	
	public DelayTimeChoicePage(DelayTimeModel s)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		
		try
		{
			settings = s;
			
			nameLabel.setForeground(Color.red);
			summaryLabel.setForeground(Color.red);
			
			GridLayoutWidget layout = this.createGridLayoutWidget(3, 0);
			layout.addSimple(0, new JLabel(texts[4]), nameLabel);
			layout.addSimple(1, new JLabel(texts[6]), summaryLabel);
			
			this.createGapLabel(12);
			
			// The group keeps at most one of the three radios selected at a time.
			ButtonGroup radioButtons = new ButtonGroup();
			LinearLayoutWidget radioLayout = this.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null, 10);
			
			radioLayout.addComponent(weatheringRadio, 0);
			radioButtons.add(weatheringRadio);
			radioLayout.addComponent(elevationRadio, 0);
			radioButtons.add(elevationRadio);
			radioLayout.addComponent(extraRadio, 0);
			radioButtons.add(extraRadio);
			
			radioLayout.addStretch(10);
		}
		catch (Exception error)
		{
			ExceptionMonitor.add(error);
		}
	}
	
	@Override
	public void refresh() {}

	@Override
	public GenericObjectListener getListener()
	{
		return null;
	}

	@Override
	public boolean isComplete()
	{
		// Always complete, so this page never holds the wizard back.
		return true;
	}

	@Override
	public void saveValues()
	{
		try
		{
			// Starts from Nothing, so a selection that no enabled flag matches leaves no change.
			// Later blocks overwrite earlier ones, so the last match wins: with weatheringEnabled
			// and altElevationEnabled both set, elevationRadio gives ModifyElevations and
			// weatheringRadio gives ModifyWeathering.
			settings.change = DelayTimeModel.DelayChange.Nothing;
			
			if (settings.weatheringEnabled)
			{
				if (weatheringRadio.isSelected())
				{
					settings.change = DelayTimeModel.DelayChange.ModifyWeathering;
				}
			}
			
			if (settings.elevationEnabled)
			{
				// The <= 0 and >= 1 tests cover every int, so exactly one of these two blocks
				// applies when elevationEnabled is set.
				if (settings.elevationOption <= 0)
				{
					if (weatheringRadio.isSelected())
					{
						settings.change = DelayTimeModel.DelayChange.ModifyElevations;
					}
				}
			}
			
			if (settings.elevationEnabled)
			{
				if (settings.elevationOption >= 1)
				{
					if (elevationRadio.isSelected())
					{
						settings.change = DelayTimeModel.DelayChange.ModifyElevations;
					}
				}
			}
			
			if (settings.altElevationEnabled)
			{
				if (elevationRadio.isSelected())
				{
					settings.change = DelayTimeModel.DelayChange.ModifyElevations;
				}
			}
		}
		catch (Exception error)
		{
			ExceptionMonitor.add(error);
		}
	}

	@Override
	public void reset()
	{
		try
		{
			nameLabel.setText(settings.name);
			summaryLabel.setText(settings.getSummary());
			
			// Everything is hidden first, so only the branches that match the current flags bring
			// radios back.
			weatheringRadio.setVisible(false);
			elevationRadio.setVisible(false);
			extraRadio.setVisible(false);
			// Preselecting puts the group in a known state each time the page is reset.
			weatheringRadio.setSelected(true);
			
			if (settings.weatheringEnabled)
			{
				weatheringRadio.setText(texts[5]);
				elevationRadio.setText(texts[2]);
				
				weatheringRadio.setVisible(true);
				elevationRadio.setVisible(true);
			}
			
			if (settings.elevationEnabled)
			{
				if (settings.elevationOption <= 0)
				{
					weatheringRadio.setText(texts[7]);
					elevationRadio.setText(texts[3]);
					
					weatheringRadio.setVisible(true);
					elevationRadio.setVisible(true);
				}
			}
			
			if (settings.elevationEnabled)
			{
				if (settings.elevationOption >= 1)
				{
					weatheringRadio.setText(texts[9]);
					elevationRadio.setText(texts[0]);
					
					weatheringRadio.setVisible(true);
					elevationRadio.setVisible(true);
				}
			}
			
			// Runs last, so its captions replace any set above when several flags are on.
			if (settings.altElevationEnabled)
			{
				weatheringRadio.setText(texts[1]);
				elevationRadio.setText(texts[8]);
				
				weatheringRadio.setVisible(true);
				elevationRadio.setVisible(true);
			}
		}
		catch (Exception error)
		{
			ExceptionMonitor.add(error);
		}
	}
	
	private static final String[] texts;
	
	// Texts are stored XOR-encoded in length-prefixed chunks spread over two literals
	static
	{
		// Slots are prefilled so entries the loop never reaches are empty rather than null.
		String[] decoded = new String[10];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String[] sources = { "", "" };
		int[] seeds = { 77, 2 };
		int[] keys = { 50, 14, 49, 55, 122, 65, 91 };
		
		for (int part = 0; part < sources.length; ++ part)
		{
			String data = sources[part];
			int position = -1;
			// Only the first chunk's length is fixed here. After each chunk, the char at the new
			// position gives the next length, and the pre-increment steps over it.
			char chunkLength = '_';
			
			while (true)
			{
				++ position;
				// A chunk that would run past the end of the literal yields an empty string
				// instead of throwing.
				char[] chars = (position + chunkLength <= data.length() ? data.substring(position, position + chunkLength) : "").toCharArray();
				
				for (int n = 0; n < chars.length; ++ n)
				{
					chars[n] = (char) (chars[n] ^ (seeds[part] ^ keys[n % 7]));
				}
				
				// count runs across both literals, so the second literal's chunks follow the
				// first's in texts.
				decoded[count++] = new String(chars).intern();
				position += chunkLength;
				
				if (position >= data.length())
				{
					break;
				}
				
				chunkLength = data.charAt(position);
			}
		}
		
		texts = decoded;
	}
}
