package com.BrasaLin;

// The selection panel, opened from the main menu bar.
public class ViewPanelD extends SelectionPanel
{
}
