package com.BrasaLin;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JDialog;

// Shows the about window in a dialog over the parent.
public class AboutDialog extends JDialog
{
	public AboutDialog(Frame owner, String title, Component parent, boolean modal)
	{
		super(owner, title, modal);
		add(new AboutWindow());
		setSize(700, 500);
		setLocationRelativeTo(parent);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setVisible(true);
	}
}
