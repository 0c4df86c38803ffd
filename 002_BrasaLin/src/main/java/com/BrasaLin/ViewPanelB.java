package com.BrasaLin;

// The tabbed data tables, opened from the main menu bar.
public class ViewPanelB extends TabbedDataWidget
{
}
