package com.BrasaLin;

// The survey file list, opened from the main menu bar.
public class ViewPanelA extends FileListPanel
{
}
