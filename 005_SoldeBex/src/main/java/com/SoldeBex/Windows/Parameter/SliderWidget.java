/*
 * A horizontal row of optional check box, optional label, slider and text field that edit one
 * double between m_min and m_max. The slider runs over STEPS integer positions mapped linearly
 * onto the range. setValue pushes a value into slider and field with m_updating set, so the
 * slider's own change event is ignored; slider moves and field actions by the user update m_value
 * and notify the listeners. Listeners hear finished slider drags, accepted typed values and check
 * box toggles.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.math.BigDecimal;
import java.math.MathContext;

import javax.swing.JCheckBox;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SliderWidget extends LinearLayoutWidget implements ChangeListener, ActionListener, ItemListener
{
	protected static final int STEPS = 1000;

	protected ParameterWidgetListenerList m_listeners = new ParameterWidgetListenerList();
	protected JCheckBox m_check;
	protected JSlider m_slider;
	protected JTextField m_field;
	protected double m_value;
	protected double m_min;
	protected double m_max;
	protected boolean m_rangeLocked = true;
	protected boolean m_updating;

	// checkText gives the widget an on/off box when not null; orientation is the JSlider one
	public SliderWidget(IParameterWidgetListener listener, String checkText, String label, int orientation, double value, double min, double max)
	{
		super(Direction.Horizontal, 3, null);
		try
		{
			m_listeners.add(listener);
			// Bounds given in reverse are swapped, so m_min <= m_max holds from the start.
			m_min = Math.min(min, max);
			m_max = Math.max(min, max);
			if (checkText != null)
				m_check = createCheckBox(checkText, 0, this);
			if (label != null)
				createLabel(label, SwingConstants.LEFT, 0);
			m_slider = new JSlider(orientation, 0, STEPS, 0);
			m_slider.addChangeListener(this);
			addComponent(m_slider, 10);
			m_field = createTextField("", this, 2);
			m_field.setColumns(7);
			setValue(value);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public double getDoubleValue()
	{
		return m_value;
	}

	public boolean isCheckSelected()
	{
		return m_check != null && m_check.isSelected();
	}

	// a locked range clamps typed values, an unlocked one grows to take them
	public void setRangeLocked(boolean locked)
	{
		m_rangeLocked = locked;
	}

	protected void setValue(double value)
	{
		if (m_rangeLocked)
			value = Math.max(m_min, Math.min(m_max, value));
		else
		{
			m_min = Math.min(m_min, value);
			m_max = Math.max(m_max, value);
		}
		m_value = value;
		m_updating = true;
		// E.g. range [0, 10] and value 2.5 give position 250; a collapsed range puts the slider at
		// 0 rather than dividing by zero.
		m_slider.setValue(m_max > m_min ? (int) Math.round(STEPS * (value - m_min) / (m_max - m_min)) : 0);
		m_field.setText(format(value));
		m_updating = false;
	}

	protected String format(double value)
	{
		// Rounds the exact binary value to 6 significant digits, without exponent; e.g. 1234567
		// shows as "1234570", 0.1 as "0.1".
		return new BigDecimal(value).round(new MathContext(6)).stripTrailingZeros().toPlainString();
	}

	@Override
	public void stateChanged(ChangeEvent e)
	{
		if (m_updating)
			return;
		// The position is mapped back and round-tripped through format, so m_value equals the text
		// shown; e.g. [0, 1] at position 333 gives 0.333.
		m_value = Double.parseDouble(format(m_min + (m_max - m_min) * m_slider.getValue() / STEPS));
		m_field.setText(format(m_value));
		// During a drag only the field follows; listeners are told once the drag ends.
		if (!m_slider.getValueIsAdjusting())
			m_listeners.send(this);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			double parsed = Double.parseDouble(m_field.getText().trim());
			// Double.parseDouble accepts "NaN", so it is turned into a format error here and
			// handled like any bad text.
			if (Double.isNaN(parsed))
				throw new NumberFormatException(m_field.getText());
			setValue(parsed);
			m_listeners.send(this);
		}
		catch (NumberFormatException ex)
		{
			// Bad text restores the last accepted value's text, and no listener is told.
			m_field.setText(format(m_value));
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		m_listeners.send(this);
	}
}
