package com.BrasaLin;

// The flow settings dialog, opened from the main menu bar.
public class ToolDialogA extends SettingsDialog
{
}
