package com.BrasaLin.Windows.Shared;

// A labelled path with a browse button.
public class PathWidget extends FolderChooserPanel
{
	public PathWidget(int spacing, String label)
	{
		super(spacing, label);
	}
}
