package com.BrasaLin;

// The application dialog, opened from the main menu bar.
public class ToolDialogB extends ApplicationDialog
{
}
