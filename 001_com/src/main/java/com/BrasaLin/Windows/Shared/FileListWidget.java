package com.BrasaLin.Windows.Shared;

// A list of file names the user picks with a file chooser.
public class FileListWidget extends StringListWidget
{
	public FileListWidget(String title)
	{
		super(title);
	}
}
