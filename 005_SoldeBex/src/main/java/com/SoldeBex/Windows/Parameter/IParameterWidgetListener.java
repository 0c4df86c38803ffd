/*
 * Callback receiving the widget whose value changed, such as SliderWidget.
 */
package com.SoldeBex.Windows.Parameter;

public interface IParameterWidgetListener
{
	void handleParameterWidgetChanged(Object widget);
}
