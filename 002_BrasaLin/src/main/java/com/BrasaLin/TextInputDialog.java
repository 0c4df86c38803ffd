package com.BrasaLin;

import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JOptionPane;

// Asks for a text; the answer (null when cancelled) is left in SharedApplicationData's SharedString.
public class TextInputDialog
{
	public TextInputDialog(Frame owner, String title, Component parent)
	{
		SharedApplicationData.singleton().SharedString = JOptionPane.showInputDialog(parent, "", title, JOptionPane.QUESTION_MESSAGE);
	}
}
