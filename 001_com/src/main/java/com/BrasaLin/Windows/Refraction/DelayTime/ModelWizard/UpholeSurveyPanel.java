package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Chooser;
import com.BrasaLin.Refraction.Uphole.RefractionPlot;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

// Takes the value of a layer's slot from an uphole survey file: the fitted velocity for a velocity slot, the fitted
// depth (or delay) otherwise, the same at every shot and receiver.
public class UpholeSurveyPanel extends JPanel
{
	protected ModelRecord record;
	protected ModelSlot slot;
	protected RefractionPlot survey = new RefractionPlot();
	protected JLabel valueLabel = new JLabel(" ");
	protected JButton openButton = new JButton("..."), applyButton = new JButton("");
	private boolean loaded;

	public UpholeSurveyPanel(ModelRecord record, ModelSlot slot)
	{
		super(new FlowLayout(FlowLayout.LEFT));
		this.record = record;
		this.slot = slot;
		add(openButton);
		add(valueLabel);
		add(applyButton);
		openButton.addActionListener(e -> open());
		applyButton.addActionListener(e -> apply());
	}

	protected double value() { return slot == ModelSlot.Velocity ? survey.estimateI : survey.estimateJ; }

	protected void open()
	{
		try
		{
			String name = Tools_Chooser.getFileName();
			if (name == null)
				return;
			survey.loadFull(name);
			loaded = true;
			valueLabel.setText(Double.toString(value()));
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void apply()
	{
		if (!loaded)
			return;
		ModelNode node = record.getNode(slot);
		node.fill(value());
		node.getSettings().value = valueLabel.getText();
	}
}
