package com.BrasaLin;

import java.awt.Component;

import javax.swing.JOptionPane;

// Asks whether to close the project; the answer is in accepted.
public class ConfirmCloseDialog
{
	public final boolean accepted;

	public ConfirmCloseDialog(Component parent)
	{
		accepted = JOptionPane.showConfirmDialog(parent, "", "", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
	}
}
