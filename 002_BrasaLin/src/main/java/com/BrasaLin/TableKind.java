package com.BrasaLin;

// Tables that the table editor edits.
public enum TableKind
{
	Picks, Shots, Receivers
}
