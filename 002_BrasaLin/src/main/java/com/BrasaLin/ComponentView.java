package com.BrasaLin;

// The Segy header and trace tabs, opened from the component menu.
public class ComponentView extends AnalysisTabs
{
}
