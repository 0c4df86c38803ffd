package com.BrasaLin.Windows.Refraction.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JPanel;

// The GLI window in the main window: it takes over the content of a GLI dialog, which keeps handling its events.
public class Guard extends JPanel implements ApplicationFrame
{
	protected GLIDialog dialog;

	public Guard()
	{
		super(new BorderLayout());
		try
		{
			dialog = new GLIDialog();
			Container content = dialog.getContentPane();
			dialog.setContentPane(new JPanel());
			add(content, BorderLayout.CENTER);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public GLIDialog getDialog() { return dialog; }
}
