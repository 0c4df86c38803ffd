package com.BrasaLin;

// The identifier page, opened from the main menu bar.
public class ViewPanelI extends AlphanumericFieldWidget
{
}
