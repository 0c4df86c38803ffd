package com.BrasaLin.Tools;

// the tool buttons: the image file (under the icon folder), the text shown without an image and the tooltip
public enum ButtonIcon
{
	Add, Basemap, Color, Delete, DeleteAll, Diagram, FileNew, FileOpen, FileSave, FileSaveAs, PickControl, Profile, Refresh, Sequence, Snapshot, Wiggle, Plain, Toggle, Alt, Busy, Idle, Run, Stop;

	public final String Bitmap = name() + ".png", DefaultText = name(), ToolTip = name();
}
